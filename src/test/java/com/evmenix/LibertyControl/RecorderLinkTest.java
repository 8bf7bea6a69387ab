/*
 * Exercises the link between the main screen and the recorder through the screen itself:
 * connecting from the options menu or the rooms submenu, failed and lost connections, the record,
 * pause, stop and mute buttons, the lamp icon in the action bar, the File menu, bookmarks, and
 * disconnecting when the activity pauses. Most tests start with StartWithRecorder and Connect from
 * the shared base, then act by clicking menus or buttons. They wait with WaitFor until the screen
 * or MainApp.m_LIRCtrl shows the recorder's answer, since that answer arrives separately from the
 * click. MainApp.m_sResumeRoom is checked after each way of leaving a connection: it stays set
 * only when the activity is paused, and a resume reconnects to it.
 */
package com.evmenix.LibertyControl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.preference.Preference;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.net.ServerSocket;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Connecting to the recorder stand-in and driving it from the main screen. */
public class RecorderLinkTest extends AppTestBase
{
    private static int LampIcon(MainActivity main)
    {
        // Reads the action bar's home icon and asks Robolectric which drawable resource created
        // it, so tests can compare it with R.drawable.lamp_on and lamp_off.
        ImageView home = main.getWindow().getDecorView().findViewById(android.R.id.home);
        return shadowOf(home.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void ConnectToLastRoomThenDisconnect() throws Exception
    {
        MainActivity main = StartWithRecorder(false, false);
        ClickMenu(main, R.id.menu_main_connectlast);
        // The progress dialog is shown at once, before the connection finishes, so it can be read
        // straight after the click.
        ProgressDialog progress = (ProgressDialog) LatestDialog();
        assertEquals("Connecting to 127.0.0.1:" + m_iPort + "…",
                shadowOf(progress).getMessage().toString());
        WaitConnected(main);
        assertFalse(progress.isShowing());
        assertEquals("Liberty Control: Room 1", main.getTitle().toString());
        assertEquals("No file is open", FileLine(main));
        // A successful connection stores the room for resuming.
        assertEquals("Room 1", MainApp.m_sResumeRoom);
        // The same menu item toggles between the two states: once connected its title becomes
        // Disconnect, and the next click disconnects.
        assertEquals("Disconnect", OptionsMenu(main).findItem(R.id.menu_main_connectlast).getTitle().toString());

        ClickMenu(main, R.id.menu_main_connectlast);
        // A manual disconnect takes effect at once with no wait, clears the resume room, and the
        // file line still names the last room.
        assertFalse(MainApp.m_LIRCtrl.m_bConnected);
        assertNull(MainApp.m_sResumeRoom);
        assertEquals("Liberty Control", main.getTitle().toString());
        assertEquals("Not connected (room Room 1)", FileLine(main));
    }

    @Test
    public void ConnectFromRoomsMenu() throws Exception
    {
        MainActivity main = StartWithRecorder(false, false);
        // The second room uses the same port, so both entries reach the same recorder; item 1 of
        // the submenu is the new room.
        AddRoom(null, "Room 2", "127.0.0.1", String.valueOf(m_iPort));
        MenuItem rooms = OptionsMenu(main).findItem(R.id.menu_main_rooms);
        assertEquals(2, rooms.getSubMenu().size());
        ClickMenuItem(main, rooms.getSubMenu().getItem(1));
        WaitConnected(main);
        assertEquals("Liberty Control: Room 2", main.getTitle().toString());
        // Connecting from the submenu also stores that room in Sett.m_sQuickRoom.
        assertEquals("Room 2", Sett.m_sQuickRoom);
    }

    @Test
    public void FailedConnectShowsWhy() throws Exception
    {
        int iPort;
        // Binding port 0 gets a free port, and closing the socket again leaves nothing listening
        // there, so the connect is refused.
        try (ServerSocket free = new ServerSocket(0))
        {
            iPort = free.getLocalPort();
        }
        AddRoom(null, "Nowhere", "127.0.0.1", String.valueOf(iPort));
        // The activity is built directly and no recorder is started.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ClickMenu(main, R.id.menu_main_connectlast);
        // The wait ends once the progress dialog has been replaced by the error box.
        WaitFor(() -> !(LatestDialog() instanceof ProgressDialog));
        // The message is Cannot connect to host:port followed by the system's reason for the
        // failure.
        assertEquals("Liberty Control|Cannot connect to 127.0.0.1:" + iPort + ": Connection refused", DialogText());
        assertFalse(MainApp.m_LIRCtrl.m_bConnected);
        assertNull(MainApp.m_sResumeRoom);
        assertEquals("Liberty Control", main.getTitle().toString());
    }

    @Test
    public void RecordStopAndLamp() throws Exception
    {
        MainActivity main = Connect(StartWithRecorder(false, false));
        // With no file open the record button is hidden; after a new file it reads Record and the
        // lamp is off.
        assertEquals(View.INVISIBLE, RecButton(main).getVisibility());
        ClickMenuItem(main, FileMenuItem(main, R.id.file_menu_new));
        WaitFor(() -> FileLine(main).equals("Rec0001"));
        assertEquals(View.VISIBLE, RecButton(main).getVisibility());
        assertEquals("Record", RecButton(main).getText().toString());
        assertEquals(R.drawable.lamp_off, LampIcon(main));

        RecButton(main).performClick();
        WaitFor(() -> RecButton(main).getText().toString().equals("Stop"));
        assertEquals(R.drawable.lamp_on, LampIcon(main));

        // paused by someone else at the recorder: the lamp blinks
        Tell(m_iPort, "REC\t0\t1");
        // Blinking is checked by sampling the icon twice, 500 ms apart, and expecting it to have
        // flipped, whichever phase it started in.
        WaitFor(() -> MainApp.m_LIRCtrl.m_iLEDState == MainActivity.LED_STATE_BLINK);
        IdleFor(500);
        int iFirst = LampIcon(main);
        IdleFor(500);
        assertEquals(iFirst == R.drawable.lamp_on ? R.drawable.lamp_off : R.drawable.lamp_on, LampIcon(main));

        // While paused, Record resumes and the lamp turns steady on; the second click stops, which
        // leaves the file open.
        RecButton(main).performClick();
        WaitFor(() -> MainApp.m_LIRCtrl.m_iLEDState == MainActivity.LED_STATE_ON);
        RecButton(main).performClick();
        WaitFor(() -> RecButton(main).getText().toString().equals("Record"));
        assertEquals(R.drawable.lamp_off, LampIcon(main));
        assertEquals("Rec0001", FileLine(main));
    }

    @Test
    public void MuteAndUnmuteWhenAllowed() throws Exception
    {
        // The allow-mute setting is written before the activity starts; with it on, the mute
        // button shows only while recording.
        MainApp.getUsedPrefs().edit().putBoolean(Sett.SETT_KEY_SETT_ALLOWMUTE, true).commit();
        MainActivity main = Connect(StartWithRecorder(false, false));
        Button mute = main.findViewById(R.id.button_mute);
        ClickMenuItem(main, FileMenuItem(main, R.id.file_menu_new));
        WaitFor(() -> RecButton(main).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, mute.getVisibility());

        RecButton(main).performClick();
        WaitFor(() -> mute.getVisibility() == View.VISIBLE);
        assertEquals("Mute", mute.getText().toString());
        mute.performClick();
        WaitFor(() -> mute.getText().toString().equals("Unmute"));
        // Muting does not clear the record bit, so the state holds both flags.
        assertEquals(Sett.REC_STATEF_REC | Sett.REC_STATEF_MUTE, MainApp.m_LIRCtrl.m_iRecState);
        mute.performClick();
        WaitFor(() -> mute.getText().toString().equals("Mute"));

        MainApp.getUsedPrefs().edit().putBoolean(Sett.SETT_KEY_SETT_ALLOWMUTE, false).commit();
        // This click stops the recording, after which the mute button is gone.
        RecButton(main).performClick();
        WaitFor(() -> mute.getVisibility() == View.GONE);
    }

    @Test
    public void FileMenuNewCloseOpenLast() throws Exception
    {
        MainActivity main = Connect(StartWithRecorder(false, false));
        ClickMenuItem(main, FileMenuItem(main, R.id.file_menu_new));
        WaitFor(() -> FileLine(main).equals("Rec0001"));
        // The last file is kept as the recorder's full path, while the file line shows only the
        // bare name, with no folder or extension.
        assertEquals("C:\\Recordings\\Rec0001.dcr", Sett.m_sLastFile);

        ClickMenuItem(main, FileMenuItem(main, R.id.file_menu_close));
        WaitFor(() -> FileLine(main).equals("No file is open"));
        // With no file open, Close is disabled.
        assertFalse(FileMenuItem(main, R.id.file_menu_close).isEnabled());

        MenuItem open = FileMenuItem(main, R.id.file_menu_open);
        assertEquals("Open Rec0001", open.getTitle().toString());
        ClickMenuItem(main, open);
        WaitFor(() -> FileLine(main).equals("Rec0001"));

        // a file the recorder does not know: its error is shown once
        Sett.m_sLastFile = "C:\\Old\\Gone";
        // Changing m_sLastFile directly changes the Open title at once, to the part after the last
        // backslash.
        assertEquals("Open Gone", FileMenuItem(main, R.id.file_menu_open).getTitle().toString());
        ClickMenuItem(main, FileMenuItem(main, R.id.file_menu_open));
        WaitFor(() -> DialogText().equals("Liberty Control|Unknown file: C:\\Old\\Gone"));
        Answer(AlertDialog.BUTTON_POSITIVE);
        // After the error is dismissed, a NEW sent from outside causes further state updates; the
        // same dialog object staying the latest proves the error was not shown a second time.
        AlertDialog shown = LatestDialog();
        Tell(m_iPort, "NEW");
        WaitFor(() -> FileLine(main).equals("Rec0002"));
        assertTrue(shown == LatestDialog());
    }

    @Test
    public void BookmarksAddEditViewDelete() throws Exception
    {
        MainActivity main = Connect(StartWithRecorder(false, false));
        ClickMenuItem(main, FileMenuItem(main, R.id.file_menu_new));
        WaitFor(() -> FileLine(main).equals("Rec0001"));
        ListView list = main.getListView();

        // The second note holds a tab, a backslash and a newline, to prove they survive the trip
        // through the recorder.
        String[] aNotes = { "first", "tab\there\\back\nslash" };
        for (String sNote : aNotes)
        {
            int n = list.getAdapter().getCount();
            ClickMenu(main, R.id.menu_main_addbm);
            AlertDialog d = LatestDialog();
            assertEquals("Add bookmark", shadowOf(d).getTitle().toString());
            SetText(d, R.id.bm_notes_edt, sNote);
            ClickButton(d, AlertDialog.BUTTON_POSITIVE);
            WaitFor(() -> list.getAdapter().getCount() == n + 1);
        }
        BMModel bm = (BMModel) list.getAdapter().getItem(1);
        // The stored note has its newline as \r\n, while the display string keeps \n.
        assertEquals("tab\there\\back\r\nslash", bm.sNote);
        assertEquals("tab\there\\back\nslash", bm.sDispString);
        // sTime is a clock time, and sOffs is zero because no recording ran.
        assertTrue(bm.sTime.matches("\\d\\d:\\d\\d:\\d\\d") && bm.sOffs.equals("00:00:00"));
        // Bookmarks added from this menu are of the other type, not cases.
        assertEquals(BMModel.BM_TYPE_OTHER, bm.nBMType);

        // view and edit the first one
        TapRow(list, 0);
        ClickContextItem(R.id.bm_ctx_menu_edit);
        AlertDialog d = LatestDialog();
        assertEquals("Edit bookmark", shadowOf(d).getTitle().toString());
        EditText note = d.findViewById(R.id.bm_notes_edt);
        assertEquals("first", note.getText().toString());
        note.setText("first edited");
        ClickButton(d, AlertDialog.BUTTON_POSITIVE);
        WaitFor(() -> ((BMModel) list.getAdapter().getItem(0)).sDispString.equals("first edited"));
        TapRow(list, 0);
        // The row's own note view shows the edited text; the negative answer closes the dialog
        // that the tap opened.
        View row = list.getChildAt(0);
        assertEquals("first edited", ((TextView) row.findViewById(R.id.note)).getText().toString());
        Answer(AlertDialog.BUTTON_NEGATIVE);

        TapRow(list, 1);
        ClickContextItem(R.id.bm_ctx_menu_del);
        // Delete asks for confirmation first, and the count drops to one only after the positive
        // answer.
        assertEquals("Delete|Delete the selected bookmark?", DialogText());
        Answer(AlertDialog.BUTTON_POSITIVE);
        WaitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("first edited", ((BMModel) list.getAdapter().getItem(0)).sNote);
    }

    @Test
    public void LeavingDisconnectsAndComingBackReconnects() throws Exception
    {
        MainActivity main = Connect(StartWithRecorder(false, false));
        // Pausing the activity disconnects but keeps Room 1 for resuming, unlike a manual
        // disconnect.
        m_ctl.pause();
        assertFalse(MainApp.m_LIRCtrl.m_bConnected);
        assertEquals("Room 1", MainApp.m_sResumeRoom);

        // On resume the app reconnects to that room by itself.
        m_ctl.resume();
        WaitFor(() -> MainApp.m_LIRCtrl.m_bConnected);
        WaitConnected(main);
        assertEquals("Room 1", MainApp.m_sResumeRoom);
    }

    @Test
    public void ImportIsRefusedWhileConnected() throws Exception
    {
        MainActivity main = Connect(StartWithRecorder(false, false));
        ClickMenu(main, R.id.menu_main_options);
        MainPrefsActivity prefs = NextActivity(MainPrefsActivity.class);
        ListView lv = prefs.findViewById(android.R.id.list);
        // PrefRow finds the list row of the import preference, which is disabled while connected,
        // with the reason given in its summary.
        Preference item = (Preference) lv.getAdapter().getItem(PrefRow(prefs, R.string.sett_imp));
        assertFalse(item.isEnabled());
        assertEquals("Disconnect first to import settings", item.getSummary().toString());
    }

    @Test
    public void LostConnectionIsReported() throws Exception
    {
        MainActivity main = Connect(StartWithRecorder(false, false));
        // Stopping the recorder closes the link from the far side; the app reports the loss,
        // clears the resume room and resets its title.
        StopRecorder();
        WaitFor(() -> !MainApp.m_LIRCtrl.m_bConnected);
        assertEquals("Liberty Control|Error: The connection to the recorder was lost.", DialogText());
        assertNull(MainApp.m_sResumeRoom);
        assertEquals("Liberty Control", main.getTitle().toString());
    }
}
