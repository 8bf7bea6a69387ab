/*
 * Application subclass that sets up process-wide state at start: it stores the application
 * context, loads the native library, creates the shared LIRCtrlJ, starts the file log and writes
 * build and device details to it, then reads settings and derives the app and view modes. Finally
 * it replaces the default uncaught-exception handler and runs the main looper itself, so
 * exceptions from background threads are reposted to the UI thread. Both kinds of exception end up
 * logged and shown in CrashDisplayActivity. Other classes read the static fields and getAppContext
 * after onCreate has run.
 */
package com.evmenix.LibertyControl;

import android.app.Application;
import android.app.ApplicationErrorReport;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

//-----------------------------------------------------------
public class MainApp extends Application
//-----------------------------------------------------------
{
    /**
     * Wraps a background thread's Throwable together with that thread's id and name, so the main
     * loop can tell it apart from failures on the UI thread.
     */
    static class BackgroundException extends RuntimeException
    {
        final int tid;
        final String threadName;

        BackgroundException (Throwable throwable, int tid, String threadName)
        {
            super(throwable);
            this.tid = tid;
            this.threadName = threadName;
        }
    }

    static class UncaughtHandler implements Thread.UncaughtExceptionHandler
    {
    
        /**
         * Handler bound to the main looper, which startCatcher is running.
         */
        private final Handler mHandler;

        UncaughtHandler (Handler handler)
        {
            mHandler = handler;
        }

        // rethrows background exceptions on the UI thread
        @Override
        public void uncaughtException (final Thread t, final Throwable e)
        {
            // Posting a runnable that throws moves the failure onto the main thread, where it
            // escapes Looper.loop() in startCatcher; Process.myTid() is read here, on the thread
            // that runs this handler.
            LIRCtrlJ.Prot("Caught the exception in the background " + t + " propagating it to the UI thread, e: " + e);
            final int tid = Process.myTid();
            final String threadName = t.getName();

            mHandler.post(new Runnable()
            {
                @Override
                public void run ()
                {
                    throw new BackgroundException(e, tid, threadName);
                }
            });

        }
    }

	/**
	 * Shared by the whole process; onCreate creates it only if it is still null.
	 */
	public static LIRCtrlJ m_LIRCtrl;
	public static Sett m_Sett; // settings
	/**
	 * Empty when the library loaded; otherwise it holds the message returned by
	 * LibLoader.LoadLibs.
	 */
	public static String m_sLibLoadErr = ""; // library load error message
	public static String m_sResumeRoom;
	
    private static Context context;
    
    @Override
    public final void onCreate() 
    {
        super.onCreate();
        
        // Stored first, because LoadLibs and the error formatting in LIRCtrlJ read it through
        // getAppContext.
        MainApp.context = getApplicationContext();
        
        // load needed libraries
        m_sLibLoadErr = LibLoader.LoadLibs();

		// Only NameNotFoundException from getPackageInfo is caught here, and it skips the
		// remaining title lines.
		try
		{
	        // init file protocol 
			String sPathName = Utils.GetLogDir();
			
			File file = new File(sPathName); 
			// The log directory is created before InitFileProt is given its path.
			if (!file.exists())
			{
				file.mkdirs();
			}							  
	
			if (m_LIRCtrl == null)		
				m_LIRCtrl = new LIRCtrlJ();
			
			LIRCtrlJ.InitFileProt(sPathName);
			
			PackageManager manager = MainApp.getAppContext().getPackageManager(); 
			PackageInfo info = manager == null ? null : manager.getPackageInfo(MainApp.getAppContext().getPackageName(), PackageManager.GET_META_DATA);
			String versionName = "v" + (info == null ? "" : info.versionName);
		  			
			LIRCtrlJ.ProtTitle("Liberty Control " + versionName);

			LIRCtrlJ.ProtTitle(String.format("Build %1$s; Installed %2$s (%3$s)", Utils.GetAppBildDate(this), Utils.GetAppInstallDate(this), "Release"));
			
			Calendar cal = Calendar.getInstance();
			Date currentLocalTime = cal.getTime();
			TimeZone timeZone = cal.getTimeZone();
			int iTimeOffset = cal.get(Calendar.DST_OFFSET);
			
			// get the date time format for the locale
			DateFormat date = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss.SSS", Locale.getDefault());
			
			String sLocalTime = date.format(currentLocalTime);

			// The DST and raw offsets are in milliseconds; e.g. 3600000 + 3600000 gives 2.0 and
			// logs "(UTC:+2)", while a 5.5 hour offset (19800000) is cut to 5 by the int cast.
			double gmtOffsetHour =(double)(iTimeOffset + timeZone.getRawOffset())/(3600*1000);
			LIRCtrlJ.ProtTitle(sLocalTime + String.format(" (UTC:%+1d)", (int)gmtOffsetHour));
			
			LIRCtrlJ.ProtTitle(String.format("Android %1$s (API %2$d)", Build.VERSION.RELEASE, Build.VERSION.SDK_INT));
			LIRCtrlJ.ProtTitle(String.format("Dev = %1$s, %2$s (%3$s)", Build.BRAND, Build.MANUFACTURER,Build.MODEL));
			LIRCtrlJ.ProtTitle(String.format("ABI = [%1$s]", Build.CPU_ABI));

			
		    WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		    Display display = wm.getDefaultDisplay();
			LIRCtrlJ.ProtTitle(String.format("Display = %1$s", display.toString()));

			LIRCtrlJ.ProtTitle(String.format("Orientation = %1$d", Utils.GetOrientation()));
			
			LIRCtrlJ.ProtTitle(String.format("Locale = [%1$s];[%2$s]", Locale.getDefault().getCountry(), Locale.getDefault().getDisplayName()));

			DisplayMetrics dm = new DisplayMetrics();
		    display.getMetrics(dm);
		    // Pixels divided by dpi give inches per side; e.g. 1080/480 = 2.25 and 1920/480 = 4
		    // give a diagonal of sqrt(5.0625 + 16), about 4.59.
		    double x = Math.pow(dm.widthPixels / dm.xdpi, 2);
		    double y = Math.pow(dm.heightPixels / dm.ydpi, 2);
		    double screenInches = Math.sqrt(x + y);
		    String sDPIType = "";
		    switch (dm.densityDpi)
		    {
		    case DisplayMetrics.DENSITY_TV: sDPIType = "TV"; break;
		    case DisplayMetrics.DENSITY_LOW: sDPIType = "LDPI"; break;
		    case DisplayMetrics.DENSITY_MEDIUM: sDPIType = "MDPI"; break;
		    case DisplayMetrics.DENSITY_HIGH: sDPIType = "HDPI"; break;
		    case DisplayMetrics.DENSITY_XHIGH: sDPIType = "XHDPI"; break;
		    // Densities without a case are logged as their number, e.g. 480.
		    default: sDPIType = String.valueOf(dm.densityDpi); break;
		    }
		    LIRCtrlJ.ProtTitle("Screen ~= " + screenInches + "\"density=" + sDPIType);			
				
		}
		catch (PackageManager.NameNotFoundException e)
		{
		}

		// Settings are read after the log is set up, and the modes below are derived from them.
		m_Sett = new Sett();

		Sett.ReadSett();

		// App mode is users for template mode with LHS users, templates for template mode alone and
		// common otherwise; the view starts on the matching enter, templates or bookmarks list.
		Sett.m_iAppMode = Sett.IsTemplateMode() ? (Sett.IsLHSUsers() ? Sett.APP_MODE_USERS : Sett.APP_MODE_TEMPL) : Sett.APP_MODE_COMMON;  
		Sett.m_iViewMode = Sett.m_iAppMode == Sett.APP_MODE_TEMPL ? Sett.VIEW_MODE_TEMPL : (Sett.m_iAppMode == Sett.APP_MODE_USERS ? Sett.VIEW_MODE_ENTER : Sett.VIEW_MODE_BM); 

		// Must stay last, because startCatcher runs the main looper and never returns.
		// Robolectric drives the main loop itself: a nested Looper.loop() would block there for ever.
		if (!"robolectric".equals(Build.FINGERPRINT))
			startCatcher();
    }
    
    @Override
    public void onTerminate()
    {
    	super.onTerminate();
    }
    
	/**
	 * Returns null until onCreate has run.
	 */
	public static Context getAppContext() 
	{
	 	return MainApp.context;
	}
	
	private void startCatcher()
	{
			// The previous handler is kept only to restore it if the loop ever returns.
			final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Handler handler = new Handler(Looper.getMainLooper());
			Thread.setDefaultUncaughtExceptionHandler(new UncaughtHandler(handler));

			// run the main loop here so that exceptions on the UI thread can be caught and reported
			while (true)
			{
				try
				{
					// Looper.loop() normally does not return; a Throwable thrown on the main
					// thread escapes it and lands in a catch below, after which the while loop
					// restarts message processing.
					Looper.loop();

					Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
					// Thrown inside the try, so the Throwable branch below catches it and reports
					// it like any UI failure.
					throw new RuntimeException("Main thread loop unexpectedly exited");
				}
				catch (BackgroundException e)
				{
					LIRCtrlJ.Prot("Caught the exception in the background thread " + e.threadName + ", TID: " + e.tid);
					
					this.ProtExceptionInfo(e);
					
					// Shows the original background Throwable, not the wrapper.
					showCrashDisplayActivity(e.getCause());
					
					continue;
				}
				catch (Throwable e)
				{
					LIRCtrlJ.Prot("Caught the exception in the UI thread");

					this.ProtExceptionInfo(e);

					showCrashDisplayActivity(e);
				}
			}
	}
	
	void showCrashDisplayActivity(Throwable throwable)
	{
		Intent intent = new Intent(this, CrashDisplayActivity.class);
		// Starting an activity from the application context needs a new task.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The Throwable travels as a serializable extra under the key "e".
		intent.putExtra("e", throwable);

		startActivity(intent);
	}
	
	void ProtExceptionInfo(Throwable e)
	{
		// CrashInfo extracts the exception class name and the full stack trace text that go to the
		// log.
		ApplicationErrorReport.CrashInfo cinfo = new ApplicationErrorReport.CrashInfo(e);
		
		LIRCtrlJ.Prot(cinfo.exceptionClassName);
		
		LIRCtrlJ.Prot(cinfo.stackTrace);
	}
	
	public static SharedPreferences getUsedPrefs()
	{
        // Uses the application's default preferences, so it needs onCreate to have set the context
        // first.
        return PreferenceManager.getDefaultSharedPreferences(MainApp.getAppContext());
	}
}
