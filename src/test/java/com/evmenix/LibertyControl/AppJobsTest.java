/*
 * Robolectric tests that drive the app's screens through AppTestBase helpers, covering jobs that
 * need no recorder. They cover startup and the log, room and template editing with input checks,
 * the settings screen's dependent preferences, the password gate, an export and import round trip,
 * the About dialog and the crash screen. Sett's statics live on between steps, so checks of what
 * was stored call Sett.ReadSett first. This makes them test the persisted values rather than those
 * held in memory.
 */
package com.evmenix.LibertyControl;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.preference.Preference;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The jobs that need no recorder, each driven through the app's screens. */
public class AppJobsTest extends AppTestBase
{
    private static MainActivity StartMain()
    {
        // setup() carries the activity through create, start and resume, so menus and views are
        // ready for use.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static void TapPref(MainPrefsActivity prefs, int iTitle)
    {
        // Finds the row by its title text before tapping, so the tests do not depend on the order
        // of preferences on the screen.
        TapRow(prefs.findViewById(android.R.id.list), PrefRow(prefs, iTitle));
    }

    private static Preference Pref(MainPrefsActivity prefs, String sKey)
    {
        // MainPrefsActivity places its fragment in android.R.id.content, so that id finds it.
        MainPrefsFragment frag = (MainPrefsFragment) prefs.getFragmentManager().findFragmentById(android.R.id.content);
        return frag.findPreference(sKey);
    }

    private static MainPrefsActivity OpenSettings(MainActivity main)
    {
        // Works only with no settings password stored; otherwise the menu opens a password dialog
        // instead of starting the activity, as PasswordGuardsSettings shows.
        ClickMenu(main, R.id.menu_main_options);
        return NextActivity(MainPrefsActivity.class);
    }

    @Test
    public void StartShowsMainScreenAndWritesLog() throws Exception
    {
        MainActivity main = StartMain();
        assertEquals("Liberty Control", main.getTitle().toString());
        assertEquals("Not connected", FileLine(main));
        assertEquals(View.INVISIBLE, RecButton(main).getVisibility());

        String sLog = new String(Files.readAllBytes(LogFile().toPath()), UTF_8);
        // The version line is accepted either at the very start of the log or after earlier lines,
        // so earlier content in the log file does not break the check.
        assertTrue(sLog.contains("\nLiberty Control v1.0\n") || sLog.startsWith("Liberty Control v1.0\n"));
        // Requires a line with a timestamp of a four-digit year, two-digit month and day, and a
        // time with milliseconds, followed by "UpdateState>>".
        assertTrue(sLog.matches("(?s).*\\n\\d{4}\\.\\d\\d\\.\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3} UpdateState>>\\n.*"));
    }

    @Test
    public void RoomsAddEditDeleteAndRefuseBadInput()
    {
        ActivityController<RoomsActivity> ctl = Robolectric.buildActivity(RoomsActivity.class).setup();
        RoomsActivity rooms = AddRoom(ctl.get(), "Room A", "10.0.0.1", "5002");
        AddRoom(rooms, "Room B", "10.0.0.2", "5003");
        // Each confirmed add dialog stores its room in Sett at once.
        assertEquals(2, Sett.m_Rooms.m_RoomDescrs.size());

        ClickMenu(rooms, R.id.menu_id_addroom);
        AlertDialog d = LatestDialog();
        // Each row holds a name, IP, port and the expected error. The second row expects " room a
        // " to clash with Room A, with the error showing the trimmed name.
        String[][] aBad = {
            { "A/B", "10.0.0.3", "5004", "The room name must not hold the character /." },
            { " room a ", "10.0.0.3", "5004", "A room named room a already exists." },
            { "Room C", "10.0.0", "5004", "Invalid IP address." },
            { "Room C", "10.0.0.3", "70000", "Invalid port: use 1 to 65535." },
        };
        for (String[] bad : aBad)
        {
            SetText(d, R.id.room_name_edt, bad[0]);
            SetText(d, R.id.room_ip_edt, bad[1]);
            SetText(d, R.id.room_port_edt, bad[2]);
            ClickButton(d, AlertDialog.BUTTON_POSITIVE);
            // The expected text has the error before the separator and nothing after it, so the
            // error dialog carries its text as the title with an empty message.
            assertEquals(bad[3] + "|", DialogText());
            Answer(AlertDialog.BUTTON_POSITIVE);
            // Dismissing the error must leave the add dialog open, which lets the next row reuse
            // the same fields.
            assertTrue(d.isShowing());
        }
        ClickButton(d, AlertDialog.BUTTON_NEGATIVE);
        // Cancelling after all the refusals adds nothing.
        assertEquals(2, Sett.m_Rooms.m_RoomDescrs.size());

        // edit Room B: the dialog starts from the stored room
        TapRow(rooms.getListView(), 1);
        ClickContextItem(R.id.room_ctx_menu_edit);
        d = LatestDialog();
        assertEquals("10.0.0.2", ((EditText) d.findViewById(R.id.room_ip_edt)).getText().toString());
        SetText(d, R.id.room_name_edt, "Room B2");
        SetText(d, R.id.room_port_edt, "6000");
        ClickButton(d, AlertDialog.BUTTON_POSITIVE);
        // Rereading from storage shows the edit was saved, not just held in memory; the room keeps
        // its index and its unedited IP.
        Sett.ReadSett();
        RoomDescr room = Sett.m_Rooms.m_RoomDescrs.get(1);
        assertEquals("Room B2 10.0.0.2 6000", room.m_sRoomName + " " + room.m_sRoomIP + " " + room.m_nRoomPort);

        // The deletion question is answered after the screen is recreated, and it must still
        // remove Room B2.
        DeleteSecondRowAcrossRecreate(ctl, R.id.room_ctx_menu_del, "Delete room|Delete the room Room B2?");
        assertEquals(1, Sett.m_Rooms.m_RoomDescrs.size());
        assertEquals("Room A", Sett.m_Rooms.m_RoomDescrs.get(0).m_sRoomName);
        // The recreated screen's list reflects the deletion.
        assertEquals(1, ctl.get().getListView().getAdapter().getCount());
    }

    @Test
    public void TemplatesAddEditCloneDelete()
    {
        ActivityController<TemplsActivity> ctl = Robolectric.buildActivity(TemplsActivity.class).setup();
        TemplsActivity templs = ctl.get();
        ClickMenu(templs, R.id.menu_id_addtempl);
        AlertDialog d = LatestDialog();
        SetText(d, R.id.templ_name_edt, "T1");
        SetText(d, R.id.templ_off_edt, "Officer1");
        SetText(d, R.id.templ_dep_edt, "Dep1");
        ClickButton(d, AlertDialog.BUTTON_POSITIVE);

        ClickMenu(templs, R.id.menu_id_addtempl);
        d = LatestDialog();
        // With every field empty, the dialog refuses and asks for a template name or an officer.
        ClickButton(d, AlertDialog.BUTTON_POSITIVE);
        assertEquals("Enter a template name or an officer.|", DialogText());
        Answer(AlertDialog.BUTTON_POSITIVE);
        // Dismisses the error, then cancels the second add dialog, so only T1 exists.
        ClickButton(d, AlertDialog.BUTTON_NEGATIVE);

        TapRow(templs.getListView(), 0);
        ClickContextItem(R.id.templ_ctx_menu_edit);
        d = LatestDialog();
        SetText(d, R.id.templ_name_edt, "T1x");
        ClickButton(d, AlertDialog.BUTTON_POSITIVE);

        TapRow(templs.getListView(), 0);
        // Cloning prefills the dialog from the source template, so only the name needs changing.
        ClickContextItem(R.id.templ_ctx_menu_clone);
        d = LatestDialog();
        assertEquals("Officer1", ((EditText) d.findViewById(R.id.templ_off_edt)).getText().toString());
        SetText(d, R.id.templ_name_edt, "T2");
        ClickButton(d, AlertDialog.BUTTON_POSITIVE);
        // The list's text shows the names: the clone went after the renamed original and left it
        // unchanged.
        assertEquals("[T1x, T2]", Sett.m_Templs.m_TemplDescrs.toString());

        Sett.ReadSett();
        TemplDescr t = Sett.m_Templs.m_TemplDescrs.get(1);
        // After a reread, the clone still has the source's officer and department.
        assertEquals("T2 Officer1 Dep1", t.m_sTemplName + " " + t.m_sOff + " " + t.m_sDep);

        DeleteSecondRowAcrossRecreate(ctl, R.id.templ_ctx_menu_del, "Delete template|Delete the template T2?");
        assertEquals("[T1x]", Sett.m_Templs.m_TemplDescrs.toString());
    }

    @Test
    public void SettingsScreenModesMuteAndPassword()
    {
        MainPrefsActivity prefs = OpenSettings(StartMain());
        // With template mode off, as in fresh preferences, both dependent preferences start
        // disabled.
        assertFalse(Pref(prefs, "LHSUsers").isEnabled());
        assertFalse(Pref(prefs, "Templs").isEnabled());

        TapPref(prefs, R.string.sett_templ_mode);
        assertTrue(Sett.IsTemplateMode());
        assertTrue(Pref(prefs, "LHSUsers").isEnabled());
        assertTrue(Pref(prefs, "Templs").isEnabled());

        TapPref(prefs, R.string.sett_lhs_users);
        assertTrue(Sett.IsLHSUsers());
        // Turning on LHS users disables the template list again, while template mode stays on.
        assertFalse(Pref(prefs, "Templs").isEnabled());

        TapPref(prefs, R.string.sett_allow_mute);
        assertTrue(Sett.IsMuteAllowed());

        TapPref(prefs, R.string.sett_psw);
        AlertDialog d = LatestDialog();
        SetText(d, R.id.edit_psw1, "abc");
        SetText(d, R.id.edit_psw2, "abd");
        ClickButton(d, AlertDialog.BUTTON_POSITIVE);
        // Mismatched entries keep the dialog open with its error line shown and leave the password
        // unchanged.
        assertTrue(d.isShowing());
        assertEquals(View.VISIBLE, d.findViewById(R.id.txt_err).getVisibility());
        assertEquals("", Sett.GetPassword());

        SetText(d, R.id.edit_psw2, "abc");
        ClickButton(d, AlertDialog.BUTTON_POSITIVE);
        assertFalse(d.isShowing());
        assertEquals("abc", Sett.GetPassword());
        // After a match, the dialog closes, the password is stored and the summary reports the
        // protection.
        assertEquals("Protected by a password", Pref(prefs, "SettPsw").getSummary().toString());
    }

    @Test
    public void PasswordGuardsSettings()
    {
        // Stores the password directly in the preferences, so the app starts already protected.
        MainApp.getUsedPrefs().edit().putString(Sett.SETT_KEY_SETT_PSW, "secret").commit();
        Sett.m_nEditedBM = 0;   // as a bookmark edit of an earlier session leaves it
        MainActivity main = StartMain();
        ClickMenu(main, R.id.menu_main_options);
        AlertDialog d = LatestDialog();

        SetText(d, R.id.edit_psw1, "nope");
        ClickButton(d, AlertDialog.BUTTON_POSITIVE);
        assertTrue(d.isShowing());
        // A wrong password keeps the dialog open and shows the error line.
        assertEquals(View.VISIBLE, d.findViewById(R.id.txt_err).getVisibility());
        // a keyboard action other than done comes without a key event and does not press OK
        ((EditText) d.findViewById(R.id.edit_psw1)).onEditorAction(EditorInfo.IME_ACTION_NEXT);
        assertTrue(d.isShowing());
        // No activity has been requested, so the settings screen has not been opened yet.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());

        SetText(d, R.id.edit_psw1, "secret");
        ClickButton(d, AlertDialog.BUTTON_POSITIVE);
        assertFalse(d.isShowing());
        // The right password closes the dialog and starts the settings screen.
        NextActivity(MainPrefsActivity.class);
    }

    @Test
    public void ExportThenImportSettings()
    {
        // Export and import read and write the external export directory, so both storage
        // permissions are granted up front.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AddRoom(null, "Room A", "10.0.0.1", "5002");
        MainApp.getUsedPrefs().edit().putBoolean(Sett.SETT_KEY_TEMPL_MODE, true)
                .putString(Sett.SETT_KEY_SETT_PSW, "pw").commit();
        MainActivity main = StartMain();
        // These values are set on Sett after the main screen has started, then WriteSett persists
        // them before the export.
        Sett.m_sQuickRoom = "Room A";
        Sett.m_sLastFile = "C:\\Recordings\\Rec0007.dcr";
        TemplDescr t = new TemplDescr();
        t.m_sTemplName = "T";
        t.m_sOff = "Off";
        t.m_sDep = "Dep";
        Sett.m_Templs.m_TemplDescrs.add(t);
        Sett.WriteSett();

        // export, then export again over the same file
        ClickMenu(main, R.id.menu_main_options);
        AlertDialog d = LatestDialog();
        SetText(d, R.id.edit_psw1, "pw");
        ClickButton(d, AlertDialog.BUTTON_POSITIVE);
        // The settings screen is built from the intent started by the correct password and kept as
        // a controller, so it can be paused and resumed after the import.
        ActivityController<MainPrefsActivity> prefsCtl = Robolectric.buildActivity(MainPrefsActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        TapPref(prefsCtl.get(), R.string.sett_exp);
        FileActivity exp = NextActivity(FileActivity.class);
        ((EditText) exp.findViewById(R.id.file_name)).setText("backup");
        exp.findViewById(R.id.do_exp).performClick();
        // Runs queued main-thread work so the export result and its toast are in place before the
        // checks.
        Idle();
        // The typed name "backup" gains the .xml extension inside Sett.m_sExpImpDir.
        File file = new File(Sett.m_sExpImpDir, "backup.xml");
        assertTrue(file.exists());
        assertEquals("The settings were exported to " + file.getPath(), ShadowToast.getTextOfLatestToast());
        exp.findViewById(R.id.do_exp).performClick();
        // A second export to the same name asks before overwriting; it is confirmed.
        assertEquals("Export settings|The file " + file.getPath() + " exists. Overwrite it?", DialogText());
        Answer(AlertDialog.BUTTON_POSITIVE);
        exp.finish();

        // everything changed, then imported back
        Sett.m_Rooms.m_RoomDescrs.clear();
        Sett.m_Templs.m_TemplDescrs.clear();
        Sett.m_sQuickRoom = "";
        Sett.m_sLastFile = "";
        Sett.WriteSett();
        // Template mode and the password are cleared directly in the preferences, so the import
        // must restore them.
        MainApp.getUsedPrefs().edit().putBoolean(Sett.SETT_KEY_TEMPL_MODE, false).putString(Sett.SETT_KEY_SETT_PSW, "").commit();

        TapPref(prefsCtl.get(), R.string.sett_imp);
        FileActivity imp = NextActivity(FileActivity.class);
        // In import mode the file screen hides its name field and save controls.
        assertEquals(View.GONE, imp.findViewById(R.id.save_group).getVisibility());
        ListView lv = imp.getListView();
        int iRow = 0;
        // Searches by file name because the export directory may list other files in any order.
        while (!((File) lv.getAdapter().getItem(iRow)).getName().equals("backup.xml"))
            iRow++;
        TapRow(lv, iRow);
        assertEquals("Import settings|Replace the settings with those in " + file.getPath() + "?", DialogText());
        Answer(AlertDialog.BUTTON_POSITIVE);
        // Confirming the import finishes the file screen.
        assertTrue(imp.isFinishing());
        // Pauses and resumes the settings screen after the import, before the stored values are
        // checked.
        prefsCtl.pause().resume();

        Sett.ReadSett();
        assertEquals("Room A", Sett.m_sQuickRoom);
        assertEquals("C:\\Recordings\\Rec0007.dcr", Sett.m_sLastFile);
        assertEquals("Room A 10.0.0.1 5002", Sett.m_Rooms.m_RoomDescrs.get(0).m_sRoomName + " "
                + Sett.m_Rooms.m_RoomDescrs.get(0).m_sRoomIP + " " + Sett.m_Rooms.m_RoomDescrs.get(0).m_nRoomPort);
        assertEquals("T Off Dep", Sett.m_Templs.m_TemplDescrs.get(0).m_sTemplName + " "
                + Sett.m_Templs.m_TemplDescrs.get(0).m_sOff + " " + Sett.m_Templs.m_TemplDescrs.get(0).m_sDep);
        assertTrue(Sett.IsTemplateMode());
        // The password survives the encryptString and decryptString round trip unchanged.
        assertEquals("pw", Sett.GetPassword());
    }

    @Test
    public void AboutShowsVersion()
    {
        ClickMenu(StartMain(), R.id.menu_main_about);
        AlertDialog d = LatestDialog();
        assertEquals("About Liberty Control", shadowOf(d).getTitle().toString());
        String sText = ((TextView) shadowOf(d).getView()).getText().toString();
        // The About text starts with the version followed by the rights line.
        assertTrue(sText.startsWith("Version 1.0\nAll rights reserved."));
    }

    @Test
    public void CrashScreenShowsTheException()
    {
        MainApp app = (MainApp) RuntimeEnvironment.getApplication();
        app.showCrashDisplayActivity(new IllegalStateException("boom"));
        CrashDisplayActivity crash = NextActivity(CrashDisplayActivity.class);
        String sText = ((TextView) crash.findViewById(R.id.text)).getText().toString();
        // The crash text names the exception class, then the file, method and line where it was
        // created, in this test.
        assertTrue(sText, sText.startsWith("java.lang.IllegalStateException in AppJobsTest.java (com.evmenix.LibertyControl.AppJobsTest.CrashScreenShowsTheException, line "));
        assertTrue(sText.endsWith("): boom"));
        crash.findViewById(R.id.btnClose).performClick();
        // The close button finishes the crash screen.
        assertTrue(crash.isFinishing());
    }
}
