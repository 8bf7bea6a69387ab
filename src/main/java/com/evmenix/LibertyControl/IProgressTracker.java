package com.evmenix.LibertyControl;

/**
 * Listener for textual progress updates and a final completion signal.
 */
public interface IProgressTracker
{
	/**
	 * 
	 * @param info - some info to display
	 */
	public void onProgress(String info);
	public void onComplete();	
}
