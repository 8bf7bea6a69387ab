package com.evmenix.LibertyControl;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ListActivity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

public class MainActivity extends ListActivity implements View.OnClickListener, IMsgFinishedCallback, IDlgFinishedCallback, AsyncTaskListener 
{
	// LED modes
	public static final int           LED_STATE_ON = 1;
	public static final int           LED_STATE_OFF = 2;
	public static final int           LED_STATE_BLINK = 3;
	
	private Button                    mBtnRecStop;
	private Button                    mBtnMute;

	private TextView                  mTxtFileName;
	private BMAdapter                 mBMAdapter;
	ArrayAdapter<TemplDescr>          mTemplAdapter; 
	// used after connection for system rooms - to select user
	ArrayAdapter<UserItem>            mUsersAdapter;

	// Drawables
	private Drawable                  mLampOn;
	private Drawable                  mLampOff;
	private Drawable                  mMainIcon;
	private Drawable                  mBtnRec;
	private Drawable                  mBtnRecDis;
	private Drawable                  mBtnStop;
	private Drawable                  mBtnEnter;

	private Handler                   m_BlinkTimerHandler;
	private Runnable                  m_BlinkTimerTask;
	
	// timer for event-based state refresh
	private Handler                   m_StateTimerHandler;
	private Runnable                  m_StateTimerTask;

	private boolean                   m_bBlinkOn = false;
	private boolean                   m_bIsEditDlg = false; // true while bookmark/case edit dialog is shown

	private AsyncTaskManager          mMainAsyncTaskManager;
	
	private AsyncProgressTask         mConnectTask = null;
	// non zero if we started connection and template recorder not yet started
	private long                      mStartTemplConnect = 0;
	private boolean                   mbNeedSendTemplInitial = false;
	private boolean                   mbNeedUsers = false; // if true we need to get users list after connection
	private boolean                   mbNeedCaseStru = false;
	private boolean                   mbWasTemplRec = false; // if true templ rec was started
	// template BM passed to server when adding case
	private BMModel                   mTemplBM = new BMModel(Sett.CASE_SPECIAL_ID_FOR_TEMPL, BMModel.BM_TYPE_CASE);
	// true if template connect was started manually
	private boolean                   mbManualConnect = true;
	private int                       miPrevBMs = -1;

	@Override
    public void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);

        // initialize async task
        mMainAsyncTaskManager = new AsyncTaskManager(this, this);
        // maybe we were rotating?
        mConnectTask = ((AsyncProgressTask) getLastNonConfigurationInstance());
        // mConnectTask is what onRetainNonConfigurationInstance returned before the recreate, and
        // null on a fresh start. This lets a connect in progress survive a rotation.
        mMainAsyncTaskManager.handleRetainedTask(mConnectTask);

        setContentView(R.layout.main);
        
        mBtnRecStop = (Button)findViewById(R.id.button_rec_stop);
        mBtnRecStop.setOnClickListener(this);

        mBtnMute = (Button)findViewById(R.id.button_mute);
        mBtnMute.setOnClickListener(this);
        
        mTxtFileName = (TextView)findViewById(R.id.filename);
              
        mLampOn = getResources().getDrawable(R.drawable.lamp_on);
        mLampOff = getResources().getDrawable(R.drawable.lamp_off);
        mMainIcon = getResources().getDrawable(R.drawable.mainicon);
        
        mBtnRec = getResources().getDrawable(R.drawable.btn_rec);
        mBtnRecDis = getResources().getDrawable(R.drawable.btn_rec_dis);
        mBtnStop = getResources().getDrawable(R.drawable.btn_stop);
        mBtnEnter = getResources().getDrawable(R.drawable.btn_enter);
        
        ListView lv = getListView();
        // empty view
        lv.setEmptyView(findViewById(R.id.empty));
        // context menu
        registerForContextMenu(lv);

    	// On a library load error only the message is shown. Setup below still continues.
    	if (MainApp.m_sLibLoadErr.length() > 0)
    	{
    		Utils.MsgBoxErr(this, MainApp.m_sLibLoadErr);
    	}
    	else if (MainApp.m_LIRCtrl.m_lLIRCtrl == 0)
    	{
            // create socket-based library
            String sResErr = MainApp.m_LIRCtrl.CreateLIRCtrl();
            if (sResErr.length() > 0)
            {
            	Utils.MsgBoxErr(this, sResErr);
                // Returning here leaves the list adapters unset and no timers started.
                return;
            }
    	}
            
        // check library state
        MainApp.m_LIRCtrl.RefreshLIRCtrl(true);
        // check if we need to start periodic timer
        if (MainApp.m_LIRCtrl.m_bConnected)
        {
        	StartStateTimer();
        }
        
        if (MainApp.m_LIRCtrl.m_iLEDState == LED_STATE_BLINK)
        {
        	StartBlinkTimer();
        }
        
        // The adapter wraps the shared m_bookmarks list itself. Changes to that list show after
        // notifyDataSetChanged.
        if (null == mBMAdapter)
        {
        	// initialize bookmarks and adapter
            mBMAdapter = new BMAdapter(this, MainApp.m_LIRCtrl.m_bookmarks);
        }
        
    	CreateTemplAdapter();
    	
    	if (Sett.m_iViewMode == Sett.VIEW_MODE_BM)
		{
    		setListAdapter(mBMAdapter);
		}
    	
        // When the template recorder is to be reconnected, onResume starts the connect, so no
        // refresh is done here.
        if (!Sett.m_bReconnectForTemplRec)
        {
        	// check state
        	UpdateState();
        }            
    }

	/**
	 * The adapter holds a snapshot of the template list. After templates change it must be
	 * rebuilt, as onActivityResult does.
	 */
	private void CreateTemplAdapter()
	{
    	TemplDescr[] templDescrs = Sett.m_Templs.m_TemplDescrs.toArray(new TemplDescr[Sett.m_Templs.m_TemplDescrs.size()]);
        mTemplAdapter = new ArrayAdapter<TemplDescr>(this, android.R.layout.simple_list_item_1, templDescrs) 
        {
            public View getView(int position, View convertView,ViewGroup parent) 
            {
                View view = super.getView(position, convertView, parent);
                TextView text = (view == null) ? null : ((TextView) view.findViewById(android.R.id.text1));
                if (text != null) 
                {
                	text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 36);
                	text.setPadding(5, 16, 5, 16);
                }
                return view;
            }
        };
	}

	/**
	 * A snapshot of m_users. It is called right after ReadUsers fills the list.
	 */
	private void CreateUsersAdapter()
	{
    	UserItem[] usersDescrs = MainApp.m_LIRCtrl.m_users.toArray(new UserItem[MainApp.m_LIRCtrl.m_users.size()]);
        mUsersAdapter = new ArrayAdapter<UserItem>(this, android.R.layout.simple_list_item_1, usersDescrs) 
        {
            public View getView(int position, View convertView,ViewGroup parent) 
            {
                View view = super.getView(position, convertView, parent);
                TextView text = (view == null) ? null : (TextView) view.findViewById(android.R.id.text1);
                if (text != null) 
                {
                	text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
                	text.setPadding(5, 16, 5, 16);
                	
                    text.setMaxLines(1);
                    text.setEllipsize(TextUtils.TruncateAt.END);
                }
                return view;
            }
        };
	}	

	@Override
	public Object onRetainNonConfigurationInstance()
	{
		// Hands the running connect task to the recreated activity, which picks it up in onCreate.
		return mMainAsyncTaskManager.retainTask();
	}
	
    @Override
	public void onPause() 
    {
		super.onPause();
		
		// save settings
		Sett.WriteSett();
        LIRCtrlJ.Prot("MainActivity onPause: finishing="+isFinishing()+", dlg="+m_bIsEditDlg);
        
        // This must be computed before DoDisconnect below drops the connection. It records whether
        // onResume should reconnect the template recorder.
        Sett.m_bReconnectForTemplRec = MainApp.m_LIRCtrl.m_bConnected && (Sett.m_iAppMode == Sett.APP_MODE_TEMPL);
        
		// Not disconnected while an edit dialog is open or in template view mode. CheckViewMode
		// sets that mode only while disconnected.
		if (!m_bIsEditDlg && Sett.m_iViewMode != Sett.VIEW_MODE_TEMPL)
		{
			LIRCtrlJ.Prot("disconnect on pause");
			// disconnect from any room when activity is paused
			DoDisconnect(true);
			// update state
	        MainApp.m_LIRCtrl.RefreshLIRCtrl(true);
		}
	}
	

	@Override
	public void onResume() 
	{
        LIRCtrlJ.Prot("MainActivity onResume");
        
        LIRCtrlJ lc = MainApp.m_LIRCtrl;
        
        super.onResume();
		
		// get settings
        int iLastMode = Sett.m_iAppMode;
		Sett.ReadSett();
		// app mode: 0 - normal, 1 - template recorder, 2 - LHS users
		Sett.m_iAppMode = (Sett.IsTemplateMode() ? (Sett.IsLHSUsers() ? Sett.APP_MODE_USERS : Sett.APP_MODE_TEMPL) : Sett.APP_MODE_COMMON);

		// app mode changed - disconnect and switch lists
		if (iLastMode != Sett.m_iAppMode)
		{
			DoDisconnect(false);		
			// we need to create/remove adapters
			CheckViewMode();
		}
		
		// m_sResumeRoom is set only after a successful connect and cleared on user disconnects and
		// errors. A reconnect happens when disconnected, or when the template recorder was
		// connected at pause.
		if (MainApp.m_sResumeRoom != null && (!lc.m_bConnected || (Sett.m_iAppMode == Sett.APP_MODE_TEMPL && Sett.m_bReconnectForTemplRec)))
		{
			// In user selection the users connect is restarted instead of a plain reconnect.
			if (Sett.m_iAppMode == Sett.APP_MODE_USERS && Sett.m_iViewMode == Sett.VIEW_MODE_USERS)
			{
				UpdateState();
				// we need to show users for selected room
				StartConnectForUsers();
			}
			else
			{
				LIRCtrlJ.Prot("reconnect on resume");
				
				// reconnect after activity restore - probably we called Preferences
				DoConnect(MainApp.m_sResumeRoom);	
				
				// we started connection
        		mStartTemplConnect = SystemClock.uptimeMillis();
        		mbWasTemplRec = false;
			}
		}
		
		if (Sett.m_iViewMode == Sett.VIEW_MODE_TEMPL)
		{
			setListAdapter(mTemplAdapter);
		}
		
		if (lc.m_bConnected)
		{
			StartStateTimer();
		}
		
		// update file name in case we switched preferences
		UpdateFileName();
		
		// update rec stop button visibility
		UpdateRecButton();
		
		// Lets onPrepareOptionsMenu re-evaluate the items for the new state.
		invalidateOptionsMenu();
	}

	@Override
	public void onStop()
	{
        LIRCtrlJ.Prot("MainActivity onStop");
        
		super.onStop();
		
		// stop timer for state check
		StopStateTimer();
	}
	
	@Override
	protected void onDestroy()
	{
		LIRCtrlJ.Prot(String.format("MainActivity onDestroy (end=%1$d)", isFinishing()?1:0));
		if (isFinishing())
		{
			LIRCtrlJ.Prot(getClass().getName() + "::" + Thread.currentThread().getStackTrace()[2].getMethodName());
		}
		super.onDestroy();
 	}

	/////////////////////////////////////////////////////////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////////////////////////////////////////////////////////

	public static final int         SETT_ACTIVITY_REQUEST_CODE = 0;

	// message dialog tags
	public static final String      TAG_DEL_BM_MSG = "delbm"; // delete BM
	public static final String      TAG_EDIT_BM_DLG = "editbmdlg"; 
	public static final String      TAG_EDIT_CASE_DLG = "editcasedlg";
	public static final String      TAG_PSW_DLG = "askpsw";

	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.main_menu, menu);
	    int iRoomCount = Sett.m_Rooms.m_RoomDescrs.size();

	    if (iRoomCount > 0)
	    {
		    MenuItem item = menu.findItem(R.id.menu_main_rooms);
		    SubMenu subitem = (item == null) ? null : item.getSubMenu();
		    
		    if (null != subitem)
		    {
		        subitem.removeItem(R.id.menu_main_norooms);
		        
		        for (int i = 0; i < iRoomCount; i++)
		        {
		        	// Every room item shares menu_id_rooms. Its order is the room's index, which
		        	// onOptionsItemSelected uses to find the room.
		        	subitem.add(Menu.NONE, R.id.menu_id_rooms, i, Sett.m_Rooms.m_RoomDescrs.get(i).toString());
		        }
		    }
	    }
	    
	    return true;
	}  

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) 
	{
		LIRCtrlJ lc = MainApp.m_LIRCtrl;
		
		boolean bConnected = lc.m_bConnected;
		boolean bRecRunning = lc.m_bRecorderRunning;
		
	    // A bookmark can be added only in normal mode, with a writable file open and the recorder
	    // running.
	    boolean bAddBM = (lc.m_bConnected && bRecRunning && lc.m_sFileName.length() > 0) && !lc.m_bFileReadOnly;
	    bAddBM &= (Sett.m_iAppMode == Sett.APP_MODE_COMMON);
	    boolean bFileMenu = (lc.m_bConnected && bRecRunning) && (Sett.m_iAppMode == Sett.APP_MODE_COMMON);
	    // m_iRecState carries the REC_STATEF_ flags of Sett.
	    boolean bRecording = (lc.m_iRecState & Sett.REC_STATEF_REC) != 0;
	    
		MenuItem item = menu.findItem(R.id.menu_main_add_bm);
	    if (null != item)
	    {
	    	item.setVisible(bAddBM);
	    }

	    item = menu.findItem(R.id.menu_main_file);
	    if (null != item)
	    {
	    	item.setVisible(bFileMenu);
	    	if (bFileMenu)
	    	{
	    		MenuItem subitem;
	    		
		    	SubMenu subMenu = item.getSubMenu();
		    	// enable close if we have file
		    	boolean bHaveFile = (lc.m_sFileName.length() > 0);
		    	// enable open if we can have file and not recording and have last file name
		    	boolean bHaveLastName = Sett.m_sLastFile.length() > 0;

		    	if (null != subMenu)
		    	{
		    		subitem = subMenu.findItem(R.id.file_menu_close);
		    		if (subitem != null)
		    		{
		    			subitem.setEnabled(bHaveFile);
		    		}
		    		subitem = subMenu.findItem(R.id.file_menu_open);
		    		if (subitem != null)
		    		{
		    			subitem.setEnabled(!bRecording && bHaveLastName);
		    			
		    			if (!bHaveLastName)
		    			{
			    			subitem.setTitle(R.string.ctx_menu_file_open);
		    			}
		    			else
		    			{
		    				String sMenu = String.format(getString(R.string.ctx_menu_file_openname), Utils.GetPureFileName(Sett.m_sLastFile));
			    			subitem.setTitle(sMenu);		    				
		    			}
		    		}

		    		subitem = subMenu.findItem(R.id.file_menu_openrecent);
		    		if (subitem != null)
		    		{
		    			subitem.setEnabled(!bRecording);
		    			subitem.setVisible(false);
		    		}
		    	}
	    	}
	    }
	    
	    // update connect/disconnect
	    item = menu.findItem(R.id.menu_main_connectlast);
	    if (item != null)
	    {
	    	if (bConnected)
	    	{
	    	    item.setIcon(R.drawable.ic_action_dock_cancel);
	    	    item.setTitle(R.string.menu_item_disconnect);
	    	}
	    	else
	    	{
	    	    item.setIcon(R.drawable.ic_action_dock);
	    	    item.setTitle(R.string.menu_item_connect_last);
	    	}
	    	
	    	// In template and users modes the connect toggle is hidden while recording, and the
	    	// rooms menu is always hidden.
	    	if (Sett.m_iAppMode != Sett.APP_MODE_COMMON)
	    	{
	    		if (bConnected && bRecording)
	    		{
	    			item.setVisible(false);
	    		}
	    		// remove rooms menu
	    	    item = menu.findItem(R.id.menu_main_rooms);
	    	    if (item != null)
	    	    {
	    	    	item.setVisible(false);
	    	    }
	    	}
	    }
	    
	    return super.onPrepareOptionsMenu(menu);
	}  
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
	    // Read before any action, so the connect toggle acts on the state shown when the item was
	    // chosen.
	    boolean bConnected = MainApp.m_LIRCtrl.m_bConnected;
	    
	    if (item.getItemId() == R.id.menu_main_addbm) 
	    {
	    	AddEditBookmark(-1/*add*/);
	    }
	    else if (item.getItemId() == R.id.menu_main_addcase) 
	    {
	    	// Negative edit indices are markers, not list positions: -1 new case, -2 new case from
	    	// the File menu, -3 template case, -4 case for the selected user. The value is used in
	    	// UpdateState once the case structure arrives.
	    	Sett.m_nToEditCase = Sett.CASE_SPECIAL_ID_ADD_SIMPLE;
	    	ReqCaseStruct();
	    }
	    else if (item.getItemId() == R.id.file_menu_new) 
	    {
	    	// create new DCR
	    	MainApp.m_LIRCtrl.NewDCRFile();
		}
	    else if (item.getItemId() == R.id.file_menu_newbm) 
	    {
	    	// request case structure for new case
	    	Sett.m_nToEditCase = Sett.CASE_SPECIAL_ID_NEW_FILE;
	    	ReqCaseStruct();
		}
	    else if (item.getItemId() == R.id.file_menu_close) 
	    {
	    	// close current DCR
	    	MainApp.m_LIRCtrl.CloseDCRFile();
		}
		else if (item.getItemId() == R.id.file_menu_open) 
		{
	    	// open DCR starting from last filename specified in Sett
	    	MainApp.m_LIRCtrl.OpenDCRFile(Sett.m_sLastFile);
		}
		else if (item.getItemId() == R.id.file_menu_openrecent) 
		{
			// show recent files dialog
	    	MainApp.m_LIRCtrl.OpenDCRFile("");
		}
	    
	    if (item.getItemId() == R.id.menu_main_connectlast) 
	    {
	    	// disconnect or connect to the last used room
	    	if (bConnected)
	    	{
	    		// disconnect
				DoDisconnect(false);
				// Clearing the resume room keeps onResume from reconnecting after a manual
				// disconnect.
				MainApp.m_sResumeRoom = null;
	    	}
	    	else
	    	{
	    		mbManualConnect = true;
	            
	            String sRoom = Sett.m_sQuickRoom;
	    		RoomDescr room = Sett.m_Rooms.GetRoomByName(sRoom);
	    		
	    		// If no room is stored under the quick-room name, the first room is used. With no
	    		// rooms, DoConnect finds no room and returns.
	    		if (room == null && Sett.m_Rooms.m_RoomDescrs.size() > 0)
	    		{
	    			// last room was deleted - connect to first room in list
	    			sRoom = Sett.m_Rooms.m_RoomDescrs.get(0).m_sRoomName;
	    		}
	    		
	    		DoConnect(sRoom);
	    	}
	    }
	    
	    if (item.getItemId() == R.id.menu_id_rooms) 
	    {
	    	// connect from rooms menu
	    	RoomDescr room = Sett.m_Rooms.m_RoomDescrs.get(item.getOrder());
	    	if (null != room)
	    	{
	    		mbManualConnect = true;
	    		DoConnect(room.m_sRoomName);
	    	}
	    }
	    if (item.getItemId() == R.id.menu_main_options) 
		{
	    	// Without a password, preferences open directly. Otherwise the password dialog opens
	    	// them from dlgFinished on a positive answer.
	    	if (Sett.GetPassword().length() <= 0)
	    	{
		        Intent intent = new Intent(MainApp.getAppContext(), MainPrefsActivity.class);
		        startActivityForResult(intent, SETT_ACTIVITY_REQUEST_CODE);
	    	}
	    	else
	    	{
	    		DlgBase.showDlg(this, TAG_PSW_DLG, R.layout.psw_dlg, AskPswDlg.class);
	    	}
		}
	    else if (item.getItemId() == R.id.menu_main_about)
		{
            LIRCtrlJ.Prot("UI: about");

	        try 
	        {
	        	AlertDialog dlg = AboutDlg.create(this);
	        	if (dlg != null)
	        	{
	        		dlg.show();
	        	}
			} catch (PackageManager.NameNotFoundException e) {

			}
		}
	    
	    return true;
	}
	
    @Override
	protected void onSaveInstanceState(Bundle savedInstanceState) 
    {
	    super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) 
	{
		super.onRestoreInstanceState(savedInstanceState);
	}
			
	@Override
	protected void onListItemClick(ListView list, View view, int position, long id) 
	{
		// A tap opens the same context menu as a long press. In template and users modes, building
		// that menu starts the action itself.
		openContextMenu(view); // show context menu
	}


	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) 
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		
		MenuInflater inflater = getMenuInflater();
		
		LIRCtrlJ lc = MainApp.m_LIRCtrl;
		
		if (Sett.m_iViewMode == Sett.VIEW_MODE_TEMPL)
		{
			// first of all check if connected to server
			if (MainApp.m_LIRCtrl.m_bConnected)
			{
				// should never be
				return;
			}
			
			if (Sett.m_Rooms.m_RoomDescrs.size() <= 0)
			{
				Utils.MsgBoxErr(this,  R.string.err_templ_norooms);
				return;
			}
			
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
			// The chosen template index is stored before connecting, for use after the connect.
			Sett.m_nActiveTempl = info.position;

			StartConnectForTempl();
		}
		else if (Sett.m_iAppMode == Sett.APP_MODE_TEMPL)
		{
			// ignore
			return;
		}
		else if (Sett.m_iAppMode == Sett.APP_MODE_USERS)
		{
			if (MainApp.m_LIRCtrl.m_bConnected == false)
			{
				// do nothing
				return;
			}
			
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
			// The position indexes m_users, which matches the list only while the users adapter is
			// shown.
			Sett.m_selUser =  lc.m_users.get(info.position);
			ReqCaseStruct();
		}
		else
		{
			inflater.inflate(R.menu.bm_ctx_menu, menu);
			menu.setHeaderTitle(R.string.bm_ctx_menu_name);
			
		    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		    
		    // enable/disable menu items
		    for (int i = 0, cnt = menu.size(); i < cnt; i++)
		    {
		    	MenuItem item = menu.getItem(i);
		    	int id = item.getItemId();
		    	// get flag if editing is allowed
		    	boolean bEditAllowed = (info.position >= 0 && !lc.m_bFileReadOnly && !lc.m_bookmarks.get(info.position).bReadOnly);
		    		
		    	switch (id)
		    	{
		    	case R.id.bm_ctx_menu_edit:
		    		item.setEnabled(info.position >= 0);
		    		
		    		if (info.position >= 0)
		    		{
		    			BMModel bm = lc.m_bookmarks.get(info.position);
		    			// BM_TYPE_CASE marks a case; other types are plain bookmarks.
		    			if (bm.nBMType == BMModel.BM_TYPE_CASE)
		    			{
		    				item.setTitle(bEditAllowed ? R.string.editcase_dlg_title_edit : R.string.editcase_dlg_title_view);
		    			}
		    			else
		    			{
		    				item.setTitle(bEditAllowed ? R.string.editbm_dlg_title_edit : R.string.editbm_dlg_title_view);
		    			}
		    		}
		    		break;
		    	case R.id.bm_ctx_menu_del:
		    		item.setEnabled(bEditAllowed);
	    			
	    			if (info.position >= 0)
	    			{
		    			BMModel bm = lc.m_bookmarks.get(info.position);
		    			if (bm.nBMType == BMModel.BM_TYPE_CASE)
		    			{
				    		item.setTitle(R.string.ctx_menu_case_del);
		    			}
		    			else
		    			{
				    		item.setTitle(R.string.ctx_menu_bm_del);
		    			}
	    			}
		    		break;
		    	case R.id.bm_ctx_menu_cancel:
		    		item.setEnabled(true);
		    		break;
		    	}
		    }
		}
	}


	@Override
	public boolean onContextItemSelected(MenuItem item) 
	{
		int itemId = item.getItemId();
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        BMModel bm = (info == null) ? null : MainApp.m_LIRCtrl.GetBM(info.position);

        if (null == bm)
        	return true; // should never happen

        LIRCtrlJ.Prot(String.format("onContextItemSelected (id=%1$d)", itemId));
        
		switch (itemId) 
		{
	        case R.id.bm_ctx_menu_edit: 
	        {
	        	if (bm.nBMType == BMModel.BM_TYPE_CASE)
	        	{
	        		Sett.m_nToEditCase = info.position;
	        		ReqCaseStruct();
	        	}
	        	else
	        	{
	        		AddEditBookmark(info.position);
	        	}
	            return true;
	        }
	        
	        case R.id.bm_ctx_menu_del: 
	        {
	        	DelBM(info.position);
	            return true;
	        }
	        
	        case R.id.bm_ctx_menu_cancel:
	        {
	        	// do nothing here
	            return true;
	        }
	        
	        default:
	            return super.onContextItemSelected(item);
		}
	}
	
	private void DelBM(int iBMIdx)
	{
		// reserve index of bookmark/case index to edit 
	    Sett.m_nEditedBM = iBMIdx;
        // The index is kept in Sett because the question is answered later, in msgFinished.
        MsgBox.showMsgBoxQuest(this, TAG_DEL_BM_MSG, R.string.del_bm_quest_tit, R.string.del_bm_quest_text);
	}
	
	public void onClick(View v) 
	{
		LIRCtrlJ.Prot(String.format("onClick (id=%1$d)", v.getId()));
		
		LIRCtrlJ lc = MainApp.m_LIRCtrl;

		boolean bConnected = lc.m_bConnected;
		boolean bDCRRunning = lc.m_bRecorderRunning;
		
		switch (v.getId())
		{
		// In users mode while disconnected, this button acts as the enter button and starts the
		// users connect.
		case R.id.button_rec_stop:
			// check if we are not connected but for records
			if (!bConnected && Sett.m_iAppMode == Sett.APP_MODE_USERS)
			{
				// connect to room
				if (Sett.m_Rooms.m_RoomDescrs.size() <= 0)
				{
					Utils.MsgBoxErr(this,  R.string.err_templ_norooms);
					return;
				}
				
				StartConnectForUsers();
				
				break;
			}
			
			if (!bConnected || !bDCRRunning || lc.m_sFileName.length() <= 0)
			{
				break;
			}
			
			// start recording if not recording now, else stop
			boolean bStartRec = (lc.m_iRecState & Sett.REC_STATEF_REC) == 0;
			// Clearing mbManualConnect turns on the template timeout and the disconnect after
			// recording stops in CheckState. It also changes the button label.
			mbManualConnect = false;
			
			// second flag is set when stopping in template/users mode
			lc.StartStopRecording(bStartRec, !bStartRec && (Sett.m_iAppMode == Sett.APP_MODE_TEMPL || Sett.m_iAppMode == Sett.APP_MODE_USERS));
						
			break;
			
		case R.id.button_mute:
			boolean bMuted = (lc.m_iRecState & Sett.REC_STATEF_MUTE) != 0;
			lc.SetMute(!bMuted);
			break;
		}	
		
	}
	

	////////////////////////////////////////////////////////////////////////////
	// some timers block
	private static final int     STATE_TIMER_MSEC = 200;
	
	// interval to allow user connect template
	private static final int     INIT_TEMPLCONNECT_REC_INTERVAL = 40000; // 40 seconds

	public final void StartBlinkTimer()
	{
    	if (null == m_BlinkTimerHandler)
    	{
        	// initialize blinking timer
           	m_BlinkTimerHandler = new Handler();            	           	    
    	}
    	
    	if (null == m_BlinkTimerTask)
    	{
        	m_BlinkTimerTask = new Runnable() {  
                @Override  
                public void run() 
                { 
                	// change blink state
                	m_bBlinkOn = !m_bBlinkOn;
                	ActionBar ab = getActionBar();
                	if (ab != null)
                	{
                		ab.setIcon(m_bBlinkOn ? mLampOn : mLampOff);
                	}
                   	m_BlinkTimerHandler.postDelayed(m_BlinkTimerTask, 500);
              }  
            }; 
    	}

    	// UpdateLEDImg calls this on every refresh while blinking. Removing first keeps only one
    	// 500 ms toggle chain running.
    	m_BlinkTimerHandler.removeCallbacks(m_BlinkTimerTask);
        m_BlinkTimerHandler.postDelayed(m_BlinkTimerTask, 500);
	}

	public final void StopBlinkTimer()
	{
       if (null != m_BlinkTimerHandler) 
       {
    	   m_BlinkTimerHandler.removeCallbacks(m_BlinkTimerTask);
       }
    }
	
	/**
	 * Polls IsStateChanged and refreshes on events, normally every 200 ms. While a template or
	 * users connect is armed, it refreshes every 500 ms even without events, so the CheckState
	 * timeout can fire. The first run is after 100 ms.
	 */
	public final void StartStateTimer()
	{
		// start periodic timer
    	if (null == m_StateTimerHandler)
    	{
        	// initialize state timer
           	m_StateTimerHandler = new Handler();            	           	    
    	}
    	
    	if (null == m_StateTimerTask)
    	{
    		m_StateTimerTask = new Runnable() {  
                @Override  
                public void run() 
                { 
               		boolean bHaveEvents = MainApp.m_LIRCtrl.IsStateChanged();
               		int iNextEvent = STATE_TIMER_MSEC;
               		
                	if (bHaveEvents)
                	{
                		// reset the flag
                		MainApp.m_LIRCtrl.SetStateChanged(false);
                		UpdateState();
                		
                		// start timer for one event
                		iNextEvent = STATE_TIMER_MSEC;
                	}
                	else
                	{
                		// most probably we are waiting for some state for templates
                		if ((Sett.m_iAppMode == Sett.APP_MODE_TEMPL || Sett.m_iAppMode == Sett.APP_MODE_USERS) && (mStartTemplConnect > 0))
                		{
                			iNextEvent = 500;
                			// update to perform check for template recorder
                       		UpdateState();
                		}
                	}
                		
                	// StopStateTimer nulls the handler, so a DoDisconnect reached from UpdateState
                	// inside this run ends the polling chain here instead of reposting.
                	if (null != m_StateTimerHandler)
                	{
                		// restart timer
                		m_StateTimerHandler.postDelayed(m_StateTimerTask, iNextEvent);
                	}
              }  
            }; 
    	}

    	// Removing before posting keeps repeated calls to a single polling chain.
    	m_StateTimerHandler.removeCallbacks(m_StateTimerTask);
    	m_StateTimerHandler.postDelayed(m_StateTimerTask, 100);
	}
	
	public final void StopStateTimer()
	{
		if (null != m_StateTimerHandler)
		{
			m_StateTimerHandler.removeCallbacks(m_StateTimerTask);
		}
		
		// The handler is dropped but the task is kept; the next StartStateTimer creates a new
		// handler.
		m_StateTimerHandler = null;
	}
	
	public final void UpdateState()
	{
		LIRCtrlJ.Prot("UpdateState>>");

		LIRCtrlJ lc = MainApp.m_LIRCtrl;
		
		// refresh library
		lc.RefreshLIRCtrl(true);
		
		if (lc.m_sServiceErr.length() > 0)
		{
			String sErr = lc.m_sServiceErr;
			
			// The prefix is added only to a critical error that arrives while still connected.
			if (lc.m_bCriticalErr && lc.m_bConnected)
			{
				sErr = getString(R.string.err_prepend) + sErr;
			}
			
			Utils.MsgBoxErr(this, sErr);
			// clean the error
			lc.m_sServiceErr = "";
			
			// The error fields are cleared before DoDisconnect(false) because that call runs
			// UpdateState again. A still-set error would re-enter this branch. The early return
			// skips the UI refresh, since the nested call has already done it.
			if (lc.m_bCriticalErr)
			{
				// disconnect from the server
				lc.m_bCriticalErr = false;
				lc.m_sSocketErr = "";
				DoDisconnect(false);
				MainApp.m_sResumeRoom = null;
				return;
			}
			else
			{
				// error while waiting for user list
				if (Sett.m_bWaitUserList)
				{
					DoDisconnect(false);
					MainApp.m_sResumeRoom = null;
					return;
				}
			}
		}
		
		// A socket error is shown once and then cleared. The resume room is dropped, so onResume
		// does not reconnect.
		if (lc.m_sSocketErr.length() > 0)
		{
			String sErr = lc.m_sSocketErr;
			Utils.MsgBoxErr(this, getString(R.string.err_prepend) + sErr);
			// clean the error
			lc.m_sSocketErr = "";
			
	    	// need to set this
	    	MainApp.m_sResumeRoom = null;	 
		}
		
		// A true result means the connection state changed, so the library is refreshed again
		// before the wait flags below are read.
		boolean b = CheckState();
		
		if (b)
		{
			// call refresh again to get list of templates
			lc.RefreshLIRCtrl(true);
		}
		
		// Waits for users or case structure only make sense with a connection and a running
		// recorder.
		if (!lc.m_bConnected || !lc.m_bRecorderRunning)
		{
			Sett.m_bWaitUserList = false;
			Sett.m_bWaitCaseStru = false;
		}
		
		// need to analyze user list only if we got connection
		if (Sett.m_bWaitUserList)
		{
			// After DoDisconnect, the nested UpdateState clears m_bWaitUserList, because the
			// connection is gone.
			b = lc.SuppUsers();
			if (!b)
			{
				String sErr = getString(R.string.err_no_supp_users);
				
				DoDisconnect(false); // disconnects from server
				
				Utils.MsgBoxErr(this, sErr);
			}
			else if (lc.HasUsers())
			{
				// we got the list or can't get it
				Sett.m_bWaitUserList = false;
				
				lc.ReadUsers();
				
				// create new view
				if (MainApp.m_LIRCtrl.m_users.size() > 0)
				{
					CreateUsersAdapter();
					// and set it
					setListAdapter(mUsersAdapter);
				}
				else
				{
					String sErr = getString(R.string.err_no_room_users);
					// nobody excepting admin in the room
					DoDisconnect(false); // disconnects from server
					Utils.MsgBoxErr(this, sErr);
				}
			}
		}
		
		// now perform check if we got BM structure
		if (Sett.m_bWaitCaseStru)
		{
			// get structure
			String sStru = lc.GetCaseStru();
			// The wait flag is cleared as soon as any structure string arrives, even if parsing
			// fails, so a bad structure is not parsed again on later ticks.
			if (!sStru.isEmpty())
			{
				Sett.m_bWaitCaseStru = false;
			}
			
			if (!sStru.isEmpty() && Sett.m_CaseStru.ParseCaseStru(sStru) && Sett.m_CaseStru.IsStruValid())
			{
				// we got casestru
				if (Sett.m_iAppMode == Sett.APP_MODE_TEMPL || Sett.m_iAppMode == Sett.APP_MODE_COMMON)
				{
					// open dialog to edit
					AddEditCase(Sett.m_nToEditCase);
				}
				else if (Sett.m_iAppMode == Sett.APP_MODE_USERS)
				{
					if (Sett.m_selUser != null)
					{
						// check if already recording
						boolean bRecording =  ((lc.m_iRecState & Sett.REC_STATEF_REC) != 0);
			        	// A user case is refused while the recorder is already recording.
			        	if (bRecording)
			        	{
							DoDisconnect(false);			
							Utils.MsgBoxErr(this,  R.string.templ_rec_already_running); 
			        	}
			        	else
			        	{
			        		AddEditCase(Sett.CASE_SPECIAL_ID_FOR_USER);
			        	}
					}
				}
			}
		}
		
		// REC_ENF_MUTE in m_iRecEn, together with the setting, allows the mute button.
		if ((lc.m_iRecEn & Sett.REC_ENF_MUTE) != 0 && Sett.IsMuteAllowed())
		{
			// if mute allowed -> show it
			mBtnMute.setVisibility(View.VISIBLE);
			boolean bMuted = (lc.m_iRecState & Sett.REC_STATEF_MUTE) != 0;
			mBtnMute.setText(bMuted ? R.string.btn_unmute : R.string.btn_mute);
		}
		else
		{
			mBtnMute.setVisibility(View.GONE);
		}

		
		// check view mode
		CheckViewMode();
		
		// update led image
		UpdateLEDImg();
		// update file name
		UpdateFileName();
		
		// update rec stop button visibility
		UpdateRecButton();
		
		invalidateOptionsMenu();
		if (Sett.m_iViewMode == Sett.VIEW_MODE_BM)
		{
			// update data
			mBMAdapter.notifyDataSetChanged();

			// check if number of bookmarks has changed
			int cnt = getListView().getCount();
			// miPrevBMs starts at -1, so the first refresh in bookmark view always scrolls to the
			// bottom.
			if (miPrevBMs != cnt)
			{
				ScrollBMToBottom();
				miPrevBMs = cnt;
			}
		}

        if (!lc.m_bConnected)
        {
        	setTitle(R.string.app_name);
        }
        else
        {
        	// show room name in title bar
        	setTitle(getString(R.string.app_name) + ": " + (Sett.m_sQuickRoom.length() > 0 ? Sett.m_sQuickRoom : RoomDescr.emptyRoomName));
        }

    	LIRCtrlJ.Prot("UpdateState<<");
	}
	
	/**
	 * Returns true when it disconnected or reported a problem, so UpdateState refreshes the
	 * library again. Each request step below returns after a single action, so at most one server
	 * request is issued per timer tick.
	 */
	private boolean CheckState()
	{
		LIRCtrlJ lc = MainApp.m_LIRCtrl;
		
       	if (!lc.m_bConnected)
       	{
       		return false;
       	}
       		
		if (!lc.m_bRecorderRunning)
		{
			// little pause to allow start
			if (Sett.m_iAppMode == Sett.APP_MODE_TEMPL || Sett.m_iAppMode == Sett.APP_MODE_USERS)
			{
				try {
					// The recorder gets a single 500 ms pause and re-check to start before the
					// connection is dropped.
					Thread.sleep(500);
					// refresh component state
					lc.RefreshLIRCtrl(true);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				if (!lc.m_bRecorderRunning)
				{
					// if we are connected for template recorder - recorder must be well running!
					// we need to disconnect from server as we can't connect silently
					DoDisconnect(true);
			    	MainApp.m_sResumeRoom = null;
			    	Utils.MsgBoxErr(this,  String.format(getString(R.string.err_templ_rec_no_running), Sett.m_sQuickRoom.length() > 0 ? Sett.m_sQuickRoom : RoomDescr.emptyRoomName));
					return true;
				}
			}
			else
			{
				return false;
			}
		}

		// further checks only for template/users modes
		if (Sett.m_iAppMode != Sett.APP_MODE_TEMPL && Sett.m_iAppMode != Sett.APP_MODE_USERS)
		{
			return false;
		}

		// get current time
		long lCurrTime = SystemClock.uptimeMillis();
		boolean bRecording =  ((lc.m_iRecState & Sett.REC_STATEF_REC) != 0);

        // if we are connected and timer elapsed - we need to disconnect
        if (!bRecording && !mbManualConnect)
        {
        	long lInterval = INIT_TEMPLCONNECT_REC_INTERVAL;
        	
        	// && binds tighter than ||, so this reads (window elapsed and armed) or mbWasTemplRec.
        	// Example: armed at uptime 100000 and checked at 140001, the difference is 40001 >
        	// 40000, so the session ends with an error. If a recording was seen and has now
        	// stopped, it ends silently.
        	if (lCurrTime - mStartTemplConnect > lInterval && mStartTemplConnect != 0 || mbWasTemplRec)
        	{
        		if (!mbWasTemplRec)
        		{
        			// disconnect
    	        	Utils.MsgBoxErr(this, R.string.err_templ_rec_no_start);
        		}
        		
	        	DoDisconnect(true);
		    	MainApp.m_sResumeRoom = null;
		    	return true;
        	}
        }
		
		// update users list - if bConnected
		if (mbNeedUsers)
		{
			mbNeedUsers = false;
			// now get users
			ReqUserList();
			
			return false;
		}
		
		// get system bookmarks structure
		if (mbNeedCaseStru)
		{
			mbNeedCaseStru = false;
			
			lc.ReqBMStruct();
			
			return false;
		}
		
		// now perform check if we got BM structure
		if (mbNeedSendTemplInitial)
		{
			// get structure
			String sStru = lc.GetCaseStru();
			// The flag is kept, so later ticks keep checking until the structure arrives.
			if (sStru.isEmpty())
			{
				// just waiting for event to set
				return false;
			}

			mbNeedSendTemplInitial = false;
			
			// send CaseStru to template recorder
			if (Sett.m_CaseStru.ParseCaseStru(sStru) && Sett.m_CaseStru.IsStruValid())
			{
	        	boolean bAlreadyRecording =  ((lc.m_iRecState & Sett.REC_STATEF_REC) != 0);
	        	if (bAlreadyRecording)
	        	{
	        		// we are already recording!
	            	Utils.MsgBoxErr(this,R.string.templ_rec_already_running);
	            	return true;
	        	}

				// send CaseStru data to editor
				AddEditCase(Sett.CASE_SPECIAL_ID_FOR_TEMPL);
				
				return false;
			}
			else
			{
	        	// something failed - disconnect
	        	Utils.MsgBoxErr(this, R.string.err_inv_case_stru);
	        	DoDisconnect(true);
				MainApp.m_sResumeRoom = null;

	        	return true;
			}
		}
		
		// Once recording is seen, the timeout is disarmed and mbWasTemplRec is set. The later stop
		// then disconnects through the check above.
		if (bRecording)
		{
			// if Template recorder is already recording we don't need to start recording
			mStartTemplConnect = 0;
			mbWasTemplRec = true;
		}
				
		return false;
	}


	/**
	 * View modes: 0 bookmarks, 1 templates, 2 enter, 3 users. Each branch switches the list
	 * adapter only when the mode actually changes.
	 */
	private void CheckViewMode()
	{
		LIRCtrlJ lc = MainApp.m_LIRCtrl;
		
		// view mode: 0 - bookmarks, 1 - templates, 2 - enter, 3 - users
		// depending on current mode we need to create/restore adapters
		if (Sett.m_iAppMode == Sett.APP_MODE_COMMON)
		{
			if (Sett.m_iViewMode != Sett.VIEW_MODE_BM)
			{
				Sett.m_iViewMode = Sett.VIEW_MODE_BM;
				setListAdapter(mBMAdapter);
			}
		}
		else if (Sett.m_iAppMode == Sett.APP_MODE_TEMPL)
		{
			if (lc.m_bConnected && Sett.m_iViewMode == Sett.VIEW_MODE_TEMPL)
			{
				Sett.m_iViewMode = Sett.VIEW_MODE_BM;
				setListAdapter(mBMAdapter);
			}
			else if (!lc.m_bConnected && Sett.m_iViewMode != Sett.VIEW_MODE_TEMPL)
			{
				// we need to create/remove adapters
				MainApp.m_sResumeRoom = null;
				Sett.m_iViewMode = Sett.VIEW_MODE_TEMPL;
				setListAdapter(mTemplAdapter);
			}
		}
		else if (Sett.m_iAppMode == Sett.APP_MODE_USERS)
		{
			// The users-mode transitions depend on the connection, mbManualConnect and whether a
			// user is selected. At most one applies per call.
			if (lc.m_bConnected && Sett.m_iViewMode == Sett.VIEW_MODE_ENTER && !Sett.m_bWaitUserList && !mbManualConnect)
			{
				// show users list to select user
				Sett.m_iViewMode = Sett.VIEW_MODE_USERS;
				setListAdapter(mUsersAdapter);
			}
			else if (lc.m_bConnected && Sett.m_iViewMode == Sett.VIEW_MODE_USERS && Sett.m_selUser != null)
			{
				// user selected - show bookmarks
				Sett.m_iViewMode = Sett.VIEW_MODE_BM;
				setListAdapter(mBMAdapter);
			}
			else if (lc.m_bConnected && Sett.m_iViewMode == Sett.VIEW_MODE_BM && !mbManualConnect && Sett.m_selUser == null)
			{
				// back to selecting user
				Sett.m_iViewMode = Sett.VIEW_MODE_USERS;
				setListAdapter(mUsersAdapter);
			}
			else if (lc.m_bConnected && Sett.m_iViewMode == Sett.VIEW_MODE_ENTER && mbManualConnect)
			{
				// manual connect - show bookmarks
				Sett.m_iViewMode = Sett.VIEW_MODE_BM;
				setListAdapter(mBMAdapter);
			}
			else if (!lc.m_bConnected && Sett.m_iViewMode != Sett.VIEW_MODE_ENTER)
			{
				// remove previous list - might be for connected state
				MainApp.m_sResumeRoom = null;
				Sett.m_selUser = null;
				Sett.m_iViewMode = Sett.VIEW_MODE_ENTER;
				// With no adapter, the list shows its empty view.
				setListAdapter(null);
			}
		}
	}
	
	private void ReqUserList()
	{
		// send command to connector to get users list
		Sett.m_bWaitUserList = true;
		// request
		MainApp.m_LIRCtrl.ReqUsers();
		// update view
		UpdateFileName();
	}

	// send command to get bookmarks structure
	private void ReqCaseStruct()
	{
		Sett.m_bWaitCaseStru = true;
		// now send command to server
		MainApp.m_LIRCtrl.ReqBMStruct();
		// update view
		UpdateFileName();
	}
	
	private void UpdateLEDImg()
	{
		LIRCtrlJ lc = MainApp.m_LIRCtrl;
		
		ActionBar ab = getActionBar();
		if (ab == null)
			return;
		
		// The LED follows m_iLEDState only with a connection, a running recorder and an open file,
		// and not during user selection.
		if (lc.m_bConnected && lc.m_bRecorderRunning && Sett.m_iViewMode != Sett.VIEW_MODE_USERS && lc.m_sFileName.length() > 0)
		{
			if (lc.m_iLEDState != LED_STATE_BLINK)
			{
				StopBlinkTimer();
			}
			
			if (lc.m_iLEDState == LED_STATE_ON)
			{
				LIRCtrlJ.Prot("LED_STATE_ON");
				ab.setIcon(mLampOn);
			}
			else if (lc.m_iLEDState == LED_STATE_BLINK)
			{
				StartBlinkTimer();
				LIRCtrlJ.Prot("LED_STATE_BLINK");
			}
			else if (lc.m_iLEDState == LED_STATE_OFF)
			{
				LIRCtrlJ.Prot("LED_STATE_OFF");
				ab.setIcon(mLampOff);
			}
		}
		else
		{
			// if not recording we need to clean bookmarks!
			StopBlinkTimer();
			// This list is the one wrapped by mBMAdapter, so the bookmark view empties on the next
			// notifyDataSetChanged.
			lc.m_bookmarks.clear();
			LIRCtrlJ.Prot("LED_STATE_OFF*");
			// The lamp-off icon shows when connected outside user selection; otherwise the app
			// icon shows.
			ab.setIcon(lc.m_bConnected&&Sett.m_iViewMode!=Sett.VIEW_MODE_USERS ? mLampOff : mMainIcon);
		}
	}
	
	private void UpdateFileName()
	{
		LIRCtrlJ lc = MainApp.m_LIRCtrl;
		
    	RoomDescr selroom = Sett.m_Rooms.GetRoomByName(Sett.m_sQuickRoom);
    	
		if (!lc.m_bConnected)
		{
			if (Sett.m_iViewMode == Sett.VIEW_MODE_TEMPL || Sett.m_iViewMode == Sett.VIEW_MODE_USERS)
			{
				// nothing to record
				mTxtFileName.setText(R.string.filename_unconnected_templ);
			}
			else if (Sett.m_iViewMode == Sett.VIEW_MODE_ENTER)
			{
				// nothing to record
				mTxtFileName.setText(R.string.filename_unconnected_enter);
			}
			else if (selroom != null)
			{
				// just show which room is selected
				String sNum = String.format(getString(R.string.filename_unconnected_withroom), Sett.m_sQuickRoom.length() > 0 ? Sett.m_sQuickRoom : RoomDescr.emptyRoomName);
				mTxtFileName.setText(sNum);
			}
			else
			{
				mTxtFileName.setText(R.string.filename_unconnected);
			}
		}
		else if (!lc.m_bRecorderRunning)
		{
			mTxtFileName.setText(R.string.filename_norecorder);
		}
		else if (Sett.m_iAppMode == Sett.APP_MODE_USERS && Sett.m_bWaitUserList)
		{
	    	// we are waiting for user list
			mTxtFileName.setText(R.string.filename_waitusers);
		}
		else if (Sett.m_iViewMode == Sett.VIEW_MODE_USERS)
		{
			// show in instead of filename
			mTxtFileName.setText(R.string.filename_unconnected_templ);
		}
		else if (Sett.m_iAppMode == Sett.APP_MODE_TEMPL ? mbNeedSendTemplInitial
				: Sett.m_bWaitCaseStru)
		{
	    	// we are waiting for case bm_struct to start recording
			mTxtFileName.setText(R.string.filename_waitbmstru);
		}
		else if (lc.m_sFileName.length() <= 0)
		{
			boolean bRecording = (lc.m_iRecState & Sett.REC_STATEF_REC) != 0;
			if (!bRecording && !mbManualConnect && Sett.m_iAppMode == Sett.APP_MODE_TEMPL && !m_bIsEditDlg)
			{
				mTxtFileName.setText(R.string.filename_waiting_rec);
			}
			else
			{
				mTxtFileName.setText(R.string.filename_noopened);
			}
		}
		else 
		{
			// The last file is written to settings only when it changes, not on every refresh
			// tick.
			if (!Sett.m_sLastFile.equals(lc.m_sFileName))
			{
				Sett.m_sLastFile = lc.m_sFileName;
				Sett.WriteSett();
			}

			// file name
			String sName = Utils.GetPureFileName(lc.m_sFileName);
			mTxtFileName.setText(sName);
		}
	}

	private void UpdateRecButton()
	{
		LIRCtrlJ lc = MainApp.m_LIRCtrl;
		
		// enable/disable rec/stop button 
		boolean bHaveFile = (lc.m_bConnected && lc.m_bRecorderRunning && lc.m_sFileName.length() > 0) && !lc.m_bFileReadOnly; 
		
		if (Sett.m_iViewMode == Sett.VIEW_MODE_ENTER)
		{
			if (!lc.m_bConnected)
			{
				String sText = getString(R.string.enter_descr);
				// The first room name is appended because StartConnectForUsers always connects to
				// the first room.
				if (Sett.m_Rooms.m_RoomDescrs.size() > 0)
				{
					sText = sText + " " + Sett.m_Rooms.m_RoomDescrs.get(0).toString();
				}
				mBtnRecStop.setEnabled(true);
				mBtnRecStop.setText(sText);
				mBtnRecStop.setVisibility(View.VISIBLE);
				// set icon
				mBtnRecStop.setCompoundDrawablesWithIntrinsicBounds(mBtnEnter, null, null, null);		
			}
			else
			{
				mBtnRecStop.setVisibility(View.INVISIBLE);
			}
		}
		else if (Sett.m_iViewMode == Sett.VIEW_MODE_USERS)// we are in process of selecting user
		{
			// record button must be invisible to not get conflicts
			mBtnRecStop.setVisibility(View.INVISIBLE);
		}
		else
		{
			if (bHaveFile && lc.m_bConnected)
			{
				mBtnRecStop.setEnabled((lc.m_iRecEn & Sett.REC_ENF_REC) != 0);
	
				mBtnRecStop.setVisibility(View.VISIBLE);
	
				boolean bRecording = ((lc.m_iRecState & Sett.REC_STATEF_REC) != 0);
				// in template/users modes without manual connect the button stops
				boolean bShowStop = bRecording || Sett.m_iAppMode != Sett.APP_MODE_COMMON && !mbManualConnect;
				int nTextId = bShowStop ? R.string.stop_descr : R.string.record_descr;
				// update text
				mBtnRecStop.setText(nTextId);
				
				// set images
				mBtnRecStop.setCompoundDrawablesWithIntrinsicBounds(bShowStop ? mBtnStop : mBtnRec, null, null, null);		
			}
			else
			{
				mBtnRecStop.setEnabled(false);
				mBtnRecStop.setText(R.string.record_descr);
				// set visibility
				mBtnRecStop.setVisibility(View.INVISIBLE);
				// set image
				mBtnRecStop.setCompoundDrawablesWithIntrinsicBounds(mBtnRecDis, null, null, null);		
			}
		}
	}
	
	/////////////////////////////////////////////////////////////////////////////////
	// connect/disconnect from sound room server
	// roomName is the name of the room from settings
	private void DoConnect(String roomName)
	{
		// reset resume room 
		MainApp.m_sResumeRoom = null;
		
		RoomDescr room = Sett.m_Rooms.GetRoomByName(roomName);
		if (room == null)
			return;
		
		// if we have another room
		if (!Sett.m_sQuickRoom.equals(roomName))
		{
			// save selcted room
			Sett.m_sQuickRoom = roomName;
			Sett.WriteSett();
		}

		// prepare GUI for connection process
		// get address
		String ip = room.m_sRoomIP;
		int port = room.m_nRoomPort;

		// An empty result means the connect started. Any other text is an error shown to the user.
		String sResErr = MainApp.m_LIRCtrl.StartConnect(ip, port, roomName);
		
	    if (!sResErr.isEmpty())
	    {
	    	// show error
	        Utils.MsgBoxErr(this, sResErr);
	    	return;
	    }

	    // start async task
        mConnectTask = new AsyncProgressTask(TASK_TAG_CONNECT, String.format(getString(R.string.connecting_tit), ip, port)) {
            @Override
            protected Boolean doInBackground(Void... params) 
            {
                // This loop only keeps the progress dialog alive, publishing every 200 ms. The
                // connection result is read in onProgressStep.
                while (mRunning) 
                {
                    if (isCancelled()) 
                    {
                        return false;
                    }
                    
                    try 
                    {
                    	// update progress
                    	publishProgress(mProgressMessage);
                    	// wait a bit
                        Thread.sleep(200);

                    } 
                    catch (InterruptedException e) 
                    {
                        e.printStackTrace();
                        return false;
                    }
                }
                
                return true;
            }
        };
        mMainAsyncTaskManager.setupTask(mConnectTask);        
	    
	}
	
    public static final String TASK_TAG_CONNECT = "connect";

    @Override
    public void onProgressStep(AsyncProgressTask task, String step) 
    {
        if (task == mConnectTask) 
        {
        	String sCurStep = MainApp.m_LIRCtrl.GetConnectionStage();
        	
        	// GetConnectionStage returns "*" while connecting, "" on success and error text
        	// otherwise. Only the last two finish the task.
        	if (sCurStep.equals("*"))
        		// do nothing
        		return;
        	
        	// now complete task
	        mMainAsyncTaskManager.onComplete();
	        // The task is ended and cancelled before the result is handled, so it publishes no
	        // further steps.
	        task.EndTask();
	        // cancel task
	        task.cancel(true);
        	
        	if (sCurStep.equals(""))
        	{
        		// OK end connection
        		MainApp.m_sResumeRoom = Sett.m_sQuickRoom;
        		// start timer for state check
        		StartStateTimer();
        	}
        	else
        	{
        		// we failed connect - show error at the end
        		Utils.MsgBoxErr(this, sCurStep);
        		
            	UpdateState();
        	}
        }
    }
	

	@Override
	public void onTaskComplete(AsyncProgressTask task) 
	{
        if (null == task || task.isCancelled()) 
        {
            // A cancelled connect task also drops the library connection.
            if (task == mConnectTask)
	        {
            	MainApp.m_LIRCtrl.MakeDisconnect();
	        }
	        
	    	UpdateState();
        }
	}

	/**
	 * bNoDisp true skips the UpdateState refresh. onPause and CheckState pass it; CheckState
	 * itself runs inside UpdateState.
	 */
	private void DoDisconnect(boolean bNoDisp)
	{
		// don't ask servers from now!
    	mbNeedUsers = false;
		mbNeedCaseStru = false;
		mbNeedSendTemplInitial = false;

		// close connection
    	MainApp.m_LIRCtrl.MakeDisconnect();
    	
       	StopStateTimer();

       	if (!bNoDisp)
       	{
       		UpdateState();
       	}
       	
    	mStartTemplConnect = 0;
	}		

	
	private void AddEditBookmark(final int iEditedBM)
	{
		// reserve index of bm to edit 
	    Sett.m_nEditedBM = iEditedBM;
	    // show dialog
	    m_bIsEditDlg = true;
	    DlgBase.showDlg(this, TAG_EDIT_BM_DLG, R.layout.bmedit_dlg, BMEditDlg.class);
	}	

	/**
	 * Clearing the wait flag first stops UpdateState from opening this dialog again on the next
	 * timer tick.
	 */
	private void AddEditCase(final int iEditedBM)
	{
		// clear flag first of all
		Sett.m_bWaitCaseStru = false;
		
		// reserve index of bm to edit 
	    Sett.m_nEditedBM = iEditedBM;
	    // show dialog
	    m_bIsEditDlg = true;
        DlgBase.showDlg(this, TAG_EDIT_CASE_DLG, R.layout.caseedit_dlg, CaseEditDlg.class);
	}
	
	private void ScrollBMToBottom()
	{
		ListView list = getListView();
		list.setSelection(list.getCount() - 1);		
	}
	
	/**
	 * Reads index 0 without a check, so it needs a non-empty room list.
	 */
	private void StartConnectForUsers()
	{
		mbManualConnect = false;
		Sett.m_selUser = null;
		// just connect to first room
		DoConnect(Sett.m_Rooms.m_RoomDescrs.get(0).m_sRoomName);
		// after connection we need to get user list
		mbNeedUsers = true;
		mbNeedCaseStru = false;
		mbNeedSendTemplInitial = false;

		mbWasTemplRec = false;
	}
	
	private void StartConnectForTempl()
	{
		mbManualConnect = false;
		// just connect to first room
		DoConnect(Sett.m_Rooms.m_RoomDescrs.get(0).m_sRoomName);
		// we need to get CaseStru and send it to Recorder module
		mbNeedCaseStru = true;
		mbNeedSendTemplInitial = true;

		mbWasTemplRec = false;
	}
	
	// preferences activity send result
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) 
		{
            case SETT_ACTIVITY_REQUEST_CODE:
            {
            	// we may alter templates
            	if (Sett.m_iViewMode == Sett.VIEW_MODE_TEMPL)
            	{
            		// Only the adapter is rebuilt here. onResume, which follows this callback,
            		// sets it on the list in template view.
            		CreateTemplAdapter();
            	}
        		break;
            }
		}
		
	}


	@Override
	public void msgFinished(DialogFragment dlg, int dlgRes) 
	{
		// message box sends notification to the parent
		String sTag = dlg.getTag();
		
		LIRCtrlJ.Prot(String.format("dialogFinished (id=%1$s, res=%2$d)", sTag, dlgRes));
		
		// Only positive answers with a tag are acted on.
		if (dlgRes != Dialog.BUTTON_POSITIVE || sTag == null)
			return;

		if (sTag.equals(TAG_DEL_BM_MSG))
		{
			LIRCtrlJ lc = MainApp.m_LIRCtrl;
			if (lc != null)
			{
				// now find bookmark to delete
				BMModel bm = lc.GetBM(Sett.m_nEditedBM);
				if (bm != null)
				{
					// delete bookmark
					lc.DeleteBookmark(bm.nID);
				}
			}
		}
	}


	@Override
	public void dlgFinished(DialogFragment dlg, int dlgRes) 
	{
		// dialog sends notification to the parent
		String sTag = dlg.getTag();

		LIRCtrlJ.Prot(String.format("dialogFinished (id=%1$s, res=%2$d)", sTag, dlgRes));
		
		// reset flag
		m_bIsEditDlg = false;
		
		// check it we need to disconnect after template BM editor dialog
		if (dlgRes != Dialog.BUTTON_POSITIVE && sTag.equals(TAG_EDIT_CASE_DLG) && Sett.m_nEditedBM == Sett.CASE_SPECIAL_ID_FOR_TEMPL)
		{
			// disconnect
			DoDisconnect(false);
	    	// Cancelling the template case editor ends the template session. Clearing the resume
	    	// room keeps onResume from reconnecting.
	    	MainApp.m_sResumeRoom = null;
			return;
		}
		
		// user case dialog cancelled - back to user selection
		if (dlgRes != Dialog.BUTTON_POSITIVE && sTag.equals(TAG_EDIT_CASE_DLG) && Sett.m_nEditedBM == Sett.CASE_SPECIAL_ID_FOR_USER)
		{
			// With no selected user, CheckViewMode moves the connected view from bookmarks back to
			// the user list.
			Sett.m_selUser = null;
			UpdateState();
			return;
		}
		
		if (dlgRes != Dialog.BUTTON_POSITIVE || sTag == null)
			return;
		
        if (sTag.equals(TAG_PSW_DLG))
        {
        	startActivityForResult(new Intent(MainApp.getAppContext(), MainPrefsActivity.class), SETT_ACTIVITY_REQUEST_CODE);
        }
		
		// A non-negative index is turned into the bookmark's server id. A negative marker is
		// passed on as it is.
		int nCaseOrBMId = Sett.m_nEditedBM;
		if (Sett.m_nEditedBM < 0)
		{
			nCaseOrBMId = Sett.m_nEditedBM;
		}
		else
		{
			BMModel bm = MainApp.m_LIRCtrl.GetBM(Sett.m_nEditedBM);
			if (bm == null)
				return;

			nCaseOrBMId = bm.nID;
		}

		if (sTag.equals(TAG_EDIT_BM_DLG))
		{
			BMEditDlg dlg1 = (BMEditDlg) dlg;
			if (dlg1.msNote != null)
			{
				MainApp.m_LIRCtrl.AddEditBM(nCaseOrBMId, dlg1.msNote);			
			}
		}
		
		if (sTag.equals(TAG_EDIT_CASE_DLG))
		{
			// update templates
			if (!MainApp.m_LIRCtrl.m_bConnected || !MainApp.m_LIRCtrl.m_bRecorderRunning)
			{
				// shouldn't be
				return;
			}

			CaseEditDlg dlg1 = (CaseEditDlg) dlg;
			BMModel bm = dlg1.mCurrBM;

			// A user case is sent to the server as a template case.
			CaseDescr caseDescr = new CaseDescr();
			// copy structure
			caseDescr.CopyFromCaseStru(Sett.m_CaseStru);
			mTemplBM.CopyFrom(bm);

			// template case: start waiting for template recording
			if (Sett.m_nEditedBM == Sett.CASE_SPECIAL_ID_FOR_TEMPL)
			{
				// This arms the 40 s window in which CheckState expects the recorder to start
				// recording.
				mStartTemplConnect = SystemClock.uptimeMillis();
			}
					
			// now send command to server
			MainApp.m_LIRCtrl.AddCaseWithTempl(nCaseOrBMId != Sett.CASE_SPECIAL_ID_FOR_USER ? nCaseOrBMId : Sett.CASE_SPECIAL_ID_FOR_TEMPL, caseDescr, mTemplBM);
		}
	}	
	
}
