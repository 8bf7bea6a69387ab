/*
 * Receives an AsyncProgressTask's progress messages and its completion.
 */
package com.evmenix.LibertyControl;

public interface AsyncTaskListener
{
	public void onTaskComplete(AsyncProgressTask task);
	public void onProgressStep(AsyncProgressTask task, String msg);
};
