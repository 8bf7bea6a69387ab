/*
 * Wraps a native recorder-control object behind Java methods: the constructor runs a native init,
 * CreateLIRCtrl stores the native handle in m_lLIRCtrl, and every instance call then passes that
 * handle to its jni method. RefreshLIRCtrl copies connection, recorder, error and file state from
 * native code into public fields. ReadBookmarks and ReadUsers rebuild the bookmark and user lists
 * entry by entry, by index. Static helpers for string checks, room checks and logging call natives
 * with no handle. The handle is 0 until CreateLIRCtrl succeeds, so CreateLIRCtrl must run before
 * the instance calls.
 */
package com.evmenix.LibertyControl;

import java.util.ArrayList;

public class LIRCtrlJ 
{
	/**
	 * Handle to the native object; it is 0 until CreateLIRCtrl stores the value from
	 * jniCreateLIRCtrl, and it is passed as the first argument of every instance native call.
	 */
	public long m_lLIRCtrl = 0;
 
	/**
	 * Stays -1 until the first RefreshLIRCtrl copies the native LED state.
	 */
	public int m_iLEDState = -1;
	public int m_iRecState = 0;
	public int m_iRecEn = 0;
	
	public boolean m_bConnected = false; 
	public boolean m_bRecorderRunning = false;
	
	/**
	 * Set by RefreshLIRCtrl when the service error carries the critical prefix; nothing in this
	 * class sets it back to false.
	 */
	public boolean m_bCriticalErr = false;
	/**
	 * The socket and service errors are only fetched while empty, so a stored message is kept
	 * across refreshes until some caller empties it.
	 */
	public String  m_sSocketErr = "";
	public String  m_sServiceErr = "";
	
	public String  m_sFileName = "";
	public boolean m_bFileReadOnly;
	
	/**
	 * Final lists that ReadBookmarks and ReadUsers clear and refill in place, so references held
	 * by callers keep pointing at the current contents.
	 */
	public final ArrayList<BMModel> m_bookmarks = new ArrayList<BMModel>();
	public final ArrayList<UserItem> m_users = new ArrayList<UserItem>();

	public LIRCtrlJ()
	{
		// The native init runs before any handle exists; the handle itself is made separately by
		// CreateLIRCtrl.
		jniInitLIRCtrl();
	}

	public final String CreateLIRCtrl()
	{
		// Returns an empty string on success; any Throwable, including a missing native method, is
		// logged and returned as a formatted error message instead of being thrown.
		try
		{
			m_lLIRCtrl = jniCreateLIRCtrl();
			return "";
		}
		catch (Throwable e)
		{
			String sError = String.format(MainApp.getAppContext().getString(R.string.err_unexp_except), e.toString());
			Prot(sError);
			return sError;
		}
	}
	
	public final String StartConnect(String sAddress, int iPort, String sReserveHub)
	{
		return jniStartConnect(m_lLIRCtrl, sAddress, iPort, sReserveHub); 
	}
	
	public final void MakeDisconnect()
	{
		// The recording state fields are zeroed locally before the native disconnect, so they read
		// as cleared even before the next refresh.
		m_iRecState = 0;
		m_iRecEn = 0;
		
		jniDisconnect(m_lLIRCtrl);
	}

	public final String GetConnectionStage()
	{
		return jniGetConnectionStage(m_lLIRCtrl) ;
	}
	
	public final void ReqBMStruct()
	{
		jniReqBMStruct(m_lLIRCtrl);
	}
	
	public final void ReqUsers()
	{
		jniReqUserList(m_lLIRCtrl);
	}
	
	public final String GetCaseStru()
	{
		return jniGetCaseStru(m_lLIRCtrl);
	}
	
	public final boolean IsStateChanged()
	{
		return jniIsStateChanged(m_lLIRCtrl);
	}
	
	public final void SetStateChanged(boolean isChanged)
	{
		jniSetStateChanged(m_lLIRCtrl, isChanged);
	}
	
    // refresh parameters
	public final synchronized void RefreshLIRCtrl(boolean bReadBookmark)
	{
		// Synchronized so that concurrent refreshes don't interleave their field updates; entry
		// and exit markers go to the log.
		Prot("RefreshLIRCtrl>>");
		
		// Any Throwable from a native call is logged and swallowed; fields assigned before the
		// failing call keep their new values and the rest keep the previous ones.
		try
		{
			// The native call returns an int, and only 1 counts as connected.
			m_bConnected = (jniIsConnected(m_lLIRCtrl) == 1); 
			m_bRecorderRunning = jniIsRecorderRunning(m_lLIRCtrl);
			m_iLEDState = jniGetLEDState(m_lLIRCtrl);
			m_iRecState = jniGetRecState(m_lLIRCtrl);
			m_iRecEn = jniGetRecEn(m_lLIRCtrl);

			if (m_sSocketErr.length() <= 0)
				m_sSocketErr = jniGetSocketErr(m_lLIRCtrl); 
			if (m_sServiceErr.length() <= 0)
			{
				m_sServiceErr = jniGetServiceErr(m_lLIRCtrl);
				// a "%&*" prefix marks a critical error
				if (m_sServiceErr.startsWith("%&*")) 
				{
					// Example: "%&*Lost link" sets the critical flag and leaves "Lost link" after
					// the three prefix characters are dropped.
					m_bCriticalErr = true;
					m_sServiceErr = m_sServiceErr.substring(3);
				}
			}
			
			m_sFileName = jniGetFileName(m_lLIRCtrl);
			m_bFileReadOnly = jniIsFileReadOnly(m_lLIRCtrl);

			// Bookmarks are only re-read on request, because ReadBookmarks clears the list and
			// fetches every entry again.
			if (bReadBookmark)
			{
				ReadBookmarks();
			}				
		}
		catch (Throwable e)
		{
			String sError = String.format(MainApp.getAppContext().getString(R.string.err_unexp_except), e.toString());
			
			Prot(sError);
		}
		
		Prot("RefreshLIRCtrl<<"); 
	}
	
	public final void ReadBookmarks()
	{
		// The list is cleared first, so a native count of 0 leaves it empty; otherwise jniFillBM
		// fills one new BMModel for each index from 0 to iNum-1.
		m_bookmarks.clear();
		
		int iNum = jniGetNumbOfBookmarks(m_lLIRCtrl);
		
		for (int i = 0; i < iNum; i++)
		{
			BMModel item = new BMModel();
			
			jniFillBM(m_lLIRCtrl, i, item);
			
			// Windows line breaks in the display text become single newlines, e.g. "a\r\nb" turns
			// into "a\nb".
			item.sDispString = item.sDispString.replace("\r\n", "\n");
			
			m_bookmarks.add(item);
		}
	}
	
	public final boolean HasUsers()
	{
		return jniHasUsers(m_lLIRCtrl);
	}

	public final boolean SuppUsers()
	{
		return jniLHSSuppUsers(m_lLIRCtrl);
	}
	
	public final void ReadUsers()
	{
		// Rebuilt from scratch: for each index the short and full names come from the same native
		// call with the flag false and then true, followed by the default department and each
		// department by index.
		m_users.clear();
		
		int iNum = jniGetNumbOfUsers(m_lLIRCtrl);
		
		for (int i = 0; i < iNum; i++)
		{
			UserItem user = new UserItem();
			
			user.sName = jniGetUserName(m_lLIRCtrl, i, false);
			user.sFullName = jniGetUserName(m_lLIRCtrl, i, true);
			
			user.sDefDep = jniGetUserDefDep(m_lLIRCtrl, i);
			
			int iNumOfDeps = jniGetUserNumbOfDeps(m_lLIRCtrl, i);
			
			for (int iDep = 0; iDep < iNumOfDeps; iDep++)
				user.aDeps.add(jniGetUserDep(m_lLIRCtrl, i, iDep));
			
			m_users.add(user);
		}
	}
	
	public final void StartStopRecording(boolean bStart, boolean bPauseResume)
	{
		jniStartStopRecording(m_lLIRCtrl, bStart, bPauseResume);
	}
	
	public final void SetMute(boolean bMute)
	{
		jniSetMute(m_lLIRCtrl, bMute);
	}
	
	public final void NewDCRFile()
	{
		jniNewFile(m_lLIRCtrl);
	}
	
	public final void CloseDCRFile()
	{
		jniCloseFile(m_lLIRCtrl);
	}
	
	public final void OpenDCRFile(String sFilePath)
	{
		jniOpenFile(m_lLIRCtrl, sFilePath);
	}
	
	// add edit bookmark
	public final void AddEditBM(int iIndex, String sTags)
	{
		jniAddEditBM(m_lLIRCtrl, iIndex, sTags);
	}
	
	public final BMModel GetBM(int iIndex)
	{
		// Reads only the list cached by the last ReadBookmarks; an out-of-range index gives null,
		// e.g. with 3 bookmarks both 3 and -1 return null.
		BMModel bmModel = null;
		
		if (iIndex >= 0 && iIndex < m_bookmarks.size())
		{
			bmModel = m_bookmarks.get(iIndex);
		} 
		
		return bmModel;		 
	}
	
	public final void AddCaseWithTempl(int iRow, CaseDescr caseAttr, BMModel bmItem)
	{
		jniAddCaseWithTempl(m_lLIRCtrl, iRow, caseAttr, bmItem);
	}
	
	public final void DeleteBookmark(int iIndex)
	{
		jniDeleteBookmark(m_lLIRCtrl, iIndex);
	}
    
	/**
	 * The static helpers need no native handle, only the loaded library.
	 */
	public static boolean IsStringMatchStandard(String sValue, String sVrmFormat)
	{
		return jniIsStringMatchStandard(sValue, sVrmFormat);
	}

	public static String StringToStandard(String sValue, String sVrmFormat)
	{
		return jniStringToStandard(sValue, sVrmFormat);
	}
	
	public static String IsValidRoom(String sRoom)
	{	
		return jniIsValidRoom(sRoom);
	}

	public static boolean IsEqualRooms(String sRoom1, String sRoom2)
	{	
		return jniIsEqualRooms(sRoom1, sRoom2);
	}
	
	public static boolean InitFileProt(String sColPath)
	{
		return jniInitFileProt(sColPath);
	}
	
	public static boolean ProtTitle(String sMsg)
	{
		return jniProt(sMsg, true);
	}
	
	/**
	 * Prot and ProtTitle write to the same native log and differ only in the title flag passed to
	 * jniProt.
	 */
	public static boolean Prot(String sMsg)
	{
		return jniProt(sMsg, false);
	}

	public static native boolean jniInitFileProt(String sColPath);
	public static native boolean jniProt(String sMsg, boolean bTitle);
	public static native boolean jniIsStringMatchStandard(String sValue, String sVrmFormat);
	public static native String jniStringToStandard(String sValue, String sVrmFormat);
	public static native String jniIsValidRoom(String sRoom);
	public static native boolean jniIsEqualRooms(String sRoom1, String sRoom2);
	
	/**
	 * Instance natives take the handle from m_lLIRCtrl as lContext.
	 */
	public native void jniInitLIRCtrl();
	public native long jniCreateLIRCtrl();
	public native String jniStartConnect(long lContext, String sAddress, int iPort, String sReserveHub);
	public native void jniDisconnect(long lContext);
	public native String jniGetConnectionStage(long lContext);
	public native void jniReqBMStruct(long lContext); 
	public native void jniReqUserList(long lContext); 
	public native String jniGetCaseStru(long lContext); 
	
	public native boolean jniIsStateChanged(long lContext);
	public native void jniSetStateChanged(long lContext, boolean isChanged);
	
    public native int jniIsConnected(long lContext);
    public native boolean jniIsRecorderRunning(long lContext);
    public native int jniGetLEDState(long lContext);
    public native int jniGetRecState(long lContext);
    public native int jniGetRecEn(long lContext);
    
    public native String jniGetSocketErr(long lContext); 
    public native String jniGetServiceErr(long lContext);

    public native String jniGetFileName(long lContext);
    public native boolean jniIsFileReadOnly(long lContext);
    
    public native int jniGetNumbOfBookmarks(long lContext);
    /**
     * Fills the passed item in place; ReadBookmarks ignores the boolean result.
     */
    public native boolean jniFillBM(long lContext, int iIndex, final BMModel item);
    
    public native boolean jniHasUsers(long lContext);
    public native boolean jniLHSSuppUsers(long lContext);
    public native int jniGetNumbOfUsers(long lContext);
    public native String jniGetUserName(long lContext, int iIndex, boolean bGetFullUserName);
    public native String jniGetUserDefDep(long lContext, int iIndex);
    public native int jniGetUserNumbOfDeps(long lContext, int iIndex);
    public native String jniGetUserDep(long lContext, int iIndex, int iDepIndex);
    
    public native void jniAddCaseWithTempl(long lContext, int iRow, CaseDescr caseAttr, BMModel bmItem);
    public native void jniAddEditBM(long lContext, int iIndex, String sTags);
    
    public native void jniStartStopRecording(long lContext, boolean bStart, boolean bPauseResume);
    public native void jniSetMute(long lContext, boolean bMute);
    
    public native void jniCloseFile(long lContext);
    public native void jniNewFile(long lContext);
    public native void jniOpenFile(long lContext, String sFilePath);
    
    public native void jniDeleteBookmark(long lContext, int iIndex);
}
