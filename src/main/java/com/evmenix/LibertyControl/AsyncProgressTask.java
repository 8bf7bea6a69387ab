/*
 * Base for background tasks that report String progress and a Boolean result to one
 * IProgressTracker, remembering the latest message and the result so a tracker attached later is
 * brought up to date.
 */
package com.evmenix.LibertyControl;

import android.os.AsyncTask;

public
abstract class  AsyncProgressTask extends AsyncTask<Void, String, Boolean>
{
	/**
	 * Volatile so EndTask's write is seen by the thread running the task; EndTask only clears this
	 * flag.
	 */
	protected volatile boolean mRunning = true;	
	protected String mTag;
	
	private IProgressTracker mProgressTracker;
	private Boolean mResult;
	protected String mProgressMessage;
	
	public AsyncProgressTask(String sTag, String sInitialMessage)
	{
		mTag = sTag;
		mProgressMessage = sInitialMessage;
	}
	
	public String getTaskTag()
    {
    	return mTag;
    }
	
	public final void EndTask()
	{
		mRunning = false;
	}
	
	public void setProgressTracker(IProgressTracker tracker)
	{
		mProgressTracker = tracker;
		if (mProgressTracker != null)
		{
			mProgressTracker.onProgress(mProgressMessage);
			// A non-null mResult means onPostExecute already ran.
			if (mResult != null)
				mProgressTracker.onComplete();
		}
	}

	@Override
	protected void onCancelled()
	{
		mProgressTracker = null;
	}
	
	@Override
	protected void onProgressUpdate(String... progress)
	{
		mProgressMessage = progress[0];
		if (mProgressTracker != null && !isCancelled())
			mProgressTracker.onProgress(mProgressMessage);
	}

	@Override
	protected void onPostExecute(Boolean result)
	{
		mResult = result;
		if (mProgressTracker != null)
			mProgressTracker.onComplete();
		mProgressTracker = null;
	}
}
