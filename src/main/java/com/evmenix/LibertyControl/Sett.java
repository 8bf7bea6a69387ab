/*
 * Static, process-wide store for settings and for state passed between screens. ReadSett loads
 * rooms, templates and last-used values from MainApp.getUsedPrefs. It must run before WriteSett,
 * which writes them back and would otherwise find m_Rooms and m_Templs null. Screens hand values
 * to each other through the public statics; for example, RoomsActivity sets m_nEditedRoom and
 * RoomDlg reads it. GetPassword and the Is methods read preferences on every call instead of
 * caching.
 */
package com.evmenix.LibertyControl;

import android.content.SharedPreferences;

public class Sett {

    /**
     * Written on every WriteSett under SETT_KEY_SETT_VERS; ReadSett does not read it back.
     */
    public static final int SETT_VERS = 2;
    public static final String SETT_KEY_SETT_VERS = "SettVers";

    public static final int APP_MODE_COMMON = 0;
    public static final int APP_MODE_TEMPL = 1;
    public static final int APP_MODE_USERS = 2;

    public static final int VIEW_MODE_BM = 0;
    public static final int VIEW_MODE_TEMPL = 1;
    public static final int VIEW_MODE_ENTER = 2;
    public static final int VIEW_MODE_USERS = 3;

    public static int m_iViewMode = VIEW_MODE_BM;
    public static int m_iAppMode = APP_MODE_COMMON;
    /**
     * Index of the template opened in TemplDlg, or -1 for a new one; with m_bCloneTempl set, an
     * existing index is shown as a clone.
     */
    public static int m_nEditedTempl = -1;
    public static boolean m_bCloneTempl = false;
    public static int m_nActiveTempl = -1;
    /**
     * -1 means a new room is being added; otherwise it is the index into m_Rooms of the room being
     * edited.
     */
    public static int m_nEditedRoom = -1;
    public static String m_sQuickRoom;
    public static String m_sLastIP;
    public static int m_nLastPort;
    public static String m_sLastFile;
    public static String m_sExpImpDir;
    public static String m_sExpImpFile;

    public static final String SETT_KEY_QUICK_ROOM = "LastRoom";
    public static final String SETT_KEY_SRV_IP = "SrvIP";
    public static final String SETT_KEY_SRV_PORT = "SrvPort";
    public static final String SETT_KEY_SETT_PSW = "SettPsw";

    public static final String PREDEF_MASTER_PSW = "YOUR_MASTER_PASSWORD";

    public static final String SETT_KEY_TEMPL_MODE = "TemplMode";
    public static final String SETT_KEY_LHS_USERS = "LHSUsers";

    public static final String SETT_KEY_SETT_ALLOWMUTE = "SettMute";

    public static final String SETT_KEY_LAST_FILE = "lastfile";
    public static final String SETT_KEY_EXPIMP_DIR = "expimpdir";
    public static final String SETT_KEY_EXPIMP_FILE = "expimpfile";

    public static final String DEF_EXP_FILE_NAME = "lc_opt";

    public static final String SETT_KEY_ROOMS = "rooms";

    public static final String SETT_KEY_ROOMS_LIST_ENTRY = "Rooms";

    public static final String SETT_KEY_TEMPLS = "templates2";

    public static final String SETT_KEY_FILES_LIST_ENTRY = "Files";

    public static final String SETT_KEY_TEMPLS_LIST_ENTRY = "Templs";

    public static int m_nToEditCase = -1;

    /**
     * Distinct negative codes; the initial -1 of m_nToEditCase equals CASE_SPECIAL_ID_ADD_SIMPLE.
     */
    public static final int CASE_SPECIAL_ID_ADD_SIMPLE = -1;
    public static final int CASE_SPECIAL_ID_NEW_FILE = -2;
    public static final int CASE_SPECIAL_ID_FOR_TEMPL = -3;
    public static final int CASE_SPECIAL_ID_FOR_USER = -4;
    public static CaseStru m_CaseStru = new CaseStru();

    /**
     * Single-bit flags that can be OR-ed together and tested with AND, e.g. REC_ENF_REC |
     * REC_ENF_MUTE = 0x0009.
     */
    public static final int REC_ENF_REC = 0x0001;
    public static final int REC_ENF_PAUSE = 0x0002;
    public static final int REC_ENF_STOP = 0x0004;
    public static final int REC_ENF_MUTE = 0x0008;
    public static final int REC_ENF_BROAD = 0x0010;

    /**
     * A separate bit layout from the REC_ENF flags: mute is 0x0004 here but 0x0008 there, so the
     * two sets cannot be mixed.
     */
    public static final int REC_STATEF_REC = 0x0001;
    public static final int REC_STATEF_PAUSE = 0x0002;
    public static final int REC_STATEF_MUTE = 0x0004;
    public static final int REC_STATEF_BROAD = 0x0008;

    public static RoomArray m_Rooms;

    public static TemplArray m_Templs;

    public static UserItem m_selUser;

    public static int m_nEditedBM = -1;
    public static boolean m_bWaitCaseStru = false;
    public static boolean m_bWaitUserList = false;
    public static boolean m_bReconnectForTemplRec = false;

    public static void ReadSett() {


        SharedPreferences sp = MainApp.getUsedPrefs();

        // Fresh arrays are created on each read, replacing whatever lists were held before.
        m_Rooms = new RoomArray();
        m_Rooms.ReadRoomsFromPrefs(sp);

        m_Templs = new TemplArray();
        m_Templs.ReadTemplsFromPrefs(sp);

        m_sQuickRoom = sp.getString(SETT_KEY_QUICK_ROOM, "");
        m_sLastIP = sp.getString(SETT_KEY_SRV_IP, "");
        // 5002 is the port used when none has been saved yet; the export file name falls back to
        // DEF_EXP_FILE_NAME.
        m_nLastPort = sp.getInt(SETT_KEY_SRV_PORT, 5002);

        m_sLastFile = sp.getString(SETT_KEY_LAST_FILE, "");
        m_sExpImpDir = sp.getString(SETT_KEY_EXPIMP_DIR, "");
        m_sExpImpFile = sp.getString(SETT_KEY_EXPIMP_FILE, Sett.DEF_EXP_FILE_NAME);
    }

    public static void WriteSett() {
        SharedPreferences sp = MainApp.getUsedPrefs();
        SharedPreferences.Editor ed = sp.edit();

        ed.putInt(SETT_KEY_SETT_VERS, SETT_VERS);
        ed.putString(SETT_KEY_QUICK_ROOM, m_sQuickRoom);

        ed.putString(SETT_KEY_SRV_IP, m_sLastIP);
        ed.putInt(SETT_KEY_SRV_PORT, m_nLastPort);

        ed.putString(SETT_KEY_LAST_FILE, m_sLastFile);
        ed.putString(SETT_KEY_EXPIMP_DIR, m_sExpImpDir);
        ed.putString(SETT_KEY_EXPIMP_FILE, m_sExpImpFile);

        // The room and template lists are written through the same editor, so they are committed
        // together with the other values by apply.
        m_Rooms.WriteRoomsToPrefs(ed);
        m_Templs.WriteTemplsToPrefs(ed);

        // 'apply' writes asynchronously
        ed.apply();
    }

    public static String GetPassword() {

        return MainApp.getUsedPrefs().getString(SETT_KEY_SETT_PSW, "");
    }

    public static boolean IsTemplateMode() {

        return MainApp.getUsedPrefs().getBoolean(SETT_KEY_TEMPL_MODE, false);
    }

    public static boolean IsLHSUsers() {

        return MainApp.getUsedPrefs().getBoolean(SETT_KEY_LHS_USERS, false);
    }

    public static boolean IsMuteAllowed() {

        return MainApp.getUsedPrefs().getBoolean(SETT_KEY_SETT_ALLOWMUTE, false);
    }


}
