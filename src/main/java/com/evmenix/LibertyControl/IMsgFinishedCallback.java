/*
 * Callback through which a message dialog fragment reports its integer result.
 */
package com.evmenix.LibertyControl;

import android.app.DialogFragment;

public interface IMsgFinishedCallback 
{
	public void msgFinished(DialogFragment dialog, int result);	
}
