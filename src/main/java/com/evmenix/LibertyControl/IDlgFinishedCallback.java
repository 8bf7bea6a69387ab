/*
 * Callback through which a dialog fragment reports its integer result.
 */
package com.evmenix.LibertyControl;

import android.app.DialogFragment;

public interface IDlgFinishedCallback 
{
	public void dlgFinished(DialogFragment dialog, int result);	
	
}
