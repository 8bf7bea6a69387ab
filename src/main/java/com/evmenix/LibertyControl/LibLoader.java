/*
 * Loads the native libraries listed in mLibNames once per process and returns an empty string on
 * success, or a formatted error that names the library that failed.
 */
package com.evmenix.LibertyControl;

import android.util.Log;

public class LibLoader
{
    private static final String[] mLibNames = { "lirctrl" };
    /**
     * Set only after every library has loaded, so a failed attempt is retried on the next call.
     */
    private static boolean mbLibsLoaded = false;
    
	public static String LoadLibs()  
	{
	   	if (mbLibsLoaded)
    		return "";
    	
	   	String sLibName = "";
        try
        {
        	for (String sLib : mLibNames)
        	{
        		sLibName = sLib;
            	
        		System.loadLibrary(sLibName);
        	}

        	mbLibsLoaded = true;
        }
        catch (Throwable e)
        {
               	// sLibName still holds the library whose load threw, so the message names that
               	// one.
               	String sError = String.format(MainApp.getAppContext().getString(R.string.err_failed_to_load_lib), sLibName, e.toString());

                Log.e("ERROR",  sError);
                
                return sError;
        }
		
        return "";
	}
}
