package com.evmenix.LibertyControl;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

public class AsyncTaskManager implements IProgressTracker, DialogInterface.OnCancelListener
{
	private Context mCtx;
	private final AsyncTaskListener mTaskListener;
	private AsyncProgressTask mAsyncTask;
	private ProgressDialog mProgressDialog;

	public AsyncTaskManager(Context ctx, AsyncTaskListener aListner)
	{
		mProgressDialog = null;
		mCtx = ctx;
		mTaskListener = aListner;
	}

	// Setup a new task
	public void setupTask(AsyncProgressTask task)
	{
		// Cancelling the dialog with Back routes to onCancel, which cancels the task.
		mProgressDialog = new ProgressDialog(mCtx);
		mProgressDialog.setCancelable(true);
		mProgressDialog.setOnCancelListener(this);
		mAsyncTask = task;
		// This calls onProgress at once with the initial message, which shows the dialog before
		// execute starts the task.
		mAsyncTask.setProgressTracker(this);
		if (mAsyncTask != null)
			mAsyncTask.execute();
	}

	@Override
	public void onProgress(String message)
	{
		// This should be called from the UI thread
		if (mAsyncTask != null)
		{
			if (!mProgressDialog.isShowing())
				mProgressDialog.show();
		}
		mProgressDialog.setMessage(message);
		mTaskListener.onProgressStep(mAsyncTask, message);
	}

	@Override
	public void onCancel(DialogInterface dialog)
	{
		// This should be called from the UI thread
		if (mAsyncTask != null)
			mAsyncTask.cancel(true);
		// Notify the task listener that we are done
		mTaskListener.onTaskComplete(mAsyncTask);
		// Clearing the task stops a later onProgress from reopening the dialog.
		mAsyncTask = null;
	}

	@Override
	public void onComplete()
	{
		mProgressDialog.dismiss();
		// Notify the task listener that we are done
		mTaskListener.onTaskComplete(mAsyncTask);
		mAsyncTask = null;
	}

	/**
	 * Detaches the task from this manager's dialog so it does not call into a dying context. The
	 * returned object is meant for handleRetainedTask.
	 */
	public Object retainTask()
	{
		// Stop tracking the progress
		if (mAsyncTask != null)
			mAsyncTask.setProgressTracker(null);
		// Return a handle to the task to be retained
		return mAsyncTask;
	}

	/**
	 * Reattaching replays the current message, and completion too if the task already ended, so
	 * the new dialog reflects the task's state.
	 */
	public void handleRetainedTask(Object retainedObj)
	{
		if (retainedObj instanceof AsyncProgressTask)
		{
			// Retrieve the retained task
			mAsyncTask = (AsyncProgressTask) retainedObj;
			mProgressDialog = new ProgressDialog(mCtx);
			mProgressDialog.setCancelable(true);
			mProgressDialog.setOnCancelListener(this);

			// And inform it to track our progress
			mAsyncTask.setProgressTracker(this);
		}
	}
}
