package com.evmenix.LibertyControl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.view.menu.MenuBuilder;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Drives the app's screens as a user does: menus, list taps, dialog fields and buttons. The app's
 * statics outlive a test (one sandbox), so each test ends disconnected.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase
{
    private Process m_recorder;
    protected ActivityController<MainActivity> m_ctl;
    protected int m_iPort;

    @After
    public void tearDown()
    {
        LIRCtrlJ lc = MainApp.m_LIRCtrl;
        lc.MakeDisconnect();
        lc.RefreshLIRCtrl(true);
        lc.m_sServiceErr = "";
        lc.m_sSocketErr = "";
        MainApp.m_sResumeRoom = null;
        Sett.m_bReconnectForTemplRec = false;
        Sett.m_bWaitCaseStru = false;
        Sett.m_bWaitUserList = false;
        Sett.m_selUser = null;
        Sett.m_nEditedBM = -1;
        if (m_recorder != null)
            m_recorder.destroy();
    }

    /** Starts the recorder stand-in on a free port of 127.0.0.1 and returns the port. */
    protected int StartRecorder(String... args) throws Exception
    {
        List<String> cmd = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java",
                "stubs/recorder/Recorder.java", "0"));
        cmd.addAll(List.of(args));
        m_recorder = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String sLine = new BufferedReader(new InputStreamReader(m_recorder.getInputStream())).readLine();
        assertNotNull("the recorder stand-in did not start", sLine);
        return Integer.parseInt(sLine.substring("listening on ".length()));
    }

    /** A room pointing at a fresh recorder stand-in, the app's modes, and the main screen. */
    protected MainActivity StartWithRecorder(boolean bTemplMode, boolean bUsers, String... recorderArgs) throws Exception
    {
        m_iPort = StartRecorder(recorderArgs);
        AddRoom(null, "Room 1", "127.0.0.1", String.valueOf(m_iPort));
        MainApp.getUsedPrefs().edit().putBoolean(Sett.SETT_KEY_TEMPL_MODE, bTemplMode)
                .putBoolean(Sett.SETT_KEY_LHS_USERS, bUsers).commit();
        m_ctl = Robolectric.buildActivity(MainActivity.class).setup();
        return m_ctl.get();
    }

    /** Says something to the recorder as a second client at the recorder would. */
    protected static void Tell(int iPort, String... lines) throws Exception
    {
        try (Socket s = new Socket("127.0.0.1", iPort))
        {
            OutputStream out = s.getOutputStream();
            out.write(("HELLO\tother\n" + String.join("\n", lines) + "\n").getBytes(StandardCharsets.UTF_8));
            out.flush();
            s.getInputStream().read();
        }
    }

    protected void StopRecorder() throws InterruptedException
    {
        m_recorder.destroy();
        m_recorder.waitFor();
    }

    protected static void Idle()
    {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void IdleFor(long lMs)
    {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(lMs));
    }

    /** Runs the main loop until the condition holds: the link and the recorder work on threads of their own. */
    protected static void WaitFor(BooleanSupplier cond) throws InterruptedException
    {
        long lEnd = System.currentTimeMillis() + 10000;
        while (!cond.getAsBoolean())
        {
            assertTrue("timed out", System.currentTimeMillis() < lEnd);
            IdleFor(100);
            Thread.sleep(20);
        }
    }

    /** The options menu as the action bar builds it, after onPrepareOptionsMenu. */
    protected static MenuBuilder OptionsMenu(Activity act)
    {
        MenuBuilder menu = new MenuBuilder(act);
        act.onCreateOptionsMenu(menu);
        act.onPrepareOptionsMenu(menu);
        return menu;
    }

    protected static void ClickMenuItem(Activity act, MenuItem item)
    {
        assertTrue(item.getTitle() + " is not shown", item.isVisible() && item.isEnabled());
        act.onOptionsItemSelected(item);
        Idle();
    }

    protected static void ClickMenu(Activity act, int iId)
    {
        MenuItem item = OptionsMenu(act).findItem(iId);
        assertNotNull(item);
        ClickMenuItem(act, item);
    }

    /** Taps a row of a list, laid out as on a screen. */
    protected static void TapRow(ListView lv, int iPos)
    {
        lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        lv.layout(0, 0, 480, 1600);
        lv.performItemClick(lv.getChildAt(iPos - lv.getFirstVisiblePosition()), iPos, lv.getItemIdAtPosition(iPos));
        Idle();
    }

    protected static AlertDialog LatestDialog()
    {
        Idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Title and message of the latest dialog. */
    protected static String DialogText()
    {
        AlertDialog d = LatestDialog();
        return shadowOf(d).getTitle() + "|" + shadowOf(d).getMessage();
    }

    protected static void ClickButton(Dialog d, int iWhich)
    {
        ((AlertDialog) d).getButton(iWhich).performClick();
        Idle();
    }

    protected static void Answer(int iWhich)
    {
        ClickButton(LatestDialog(), iWhich);
    }

    /** Picks an item of the context menu that the last tap opened. */
    protected static void ClickContextItem(int iId)
    {
        ListView lv = LatestDialog().getListView();
        for (int i = 0; i < lv.getAdapter().getCount(); i++)
        {
            MenuItem item = (MenuItem) lv.getAdapter().getItem(i);
            if (item.getItemId() == iId)
            {
                assertTrue(item.getTitle() + " is disabled", item.isEnabled());
                lv.performItemClick(null, i, i);
                Idle();
                return;
            }
        }
        fail("no such context menu item");
    }

    protected static void SetText(Dialog d, int iId, String sText)
    {
        ((EditText) d.findViewById(iId)).setText(sText);
    }

    /** Starts the activity that the app asked for last, as the system does. */
    protected static <T extends Activity> T NextActivity(Class<T> cls)
    {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(intent);
        assertTrue(intent.getComponent().getClassName().equals(cls.getName()));
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /**
     * Deletes the second row of a list screen after its question, with the screen recreated (as
     * a turn does) while the question is open, then rereads the settings.
     */
    protected static void DeleteSecondRowAcrossRecreate(ActivityController<? extends ListActivity> ctl, int iDelItem, String sQuestion)
    {
        TapRow(ctl.get().getListView(), 1);
        ClickContextItem(iDelItem);
        assertEquals(sQuestion, DialogText());
        ctl.recreate();
        Answer(AlertDialog.BUTTON_POSITIVE);
        Sett.ReadSett();
    }

    /** Settings > Rooms > Add, as a user fills it in. Returns the rooms screen. */
    protected static RoomsActivity AddRoom(RoomsActivity rooms, String sName, String sIP, String sPort)
    {
        if (rooms == null)
            rooms = Robolectric.buildActivity(RoomsActivity.class).setup().get();
        ClickMenu(rooms, R.id.menu_id_addroom);
        AlertDialog d = LatestDialog();
        SetText(d, R.id.room_name_edt, sName);
        SetText(d, R.id.room_ip_edt, sIP);
        SetText(d, R.id.room_port_edt, sPort);
        ClickButton(d, AlertDialog.BUTTON_POSITIVE);
        return rooms;
    }

    protected static void WaitConnected(MainActivity main) throws Exception
    {
        WaitFor(() -> main.getTitle().toString().startsWith("Liberty Control: "));
    }

    protected static MainActivity Connect(MainActivity main) throws Exception
    {
        ClickMenu(main, R.id.menu_main_connectlast);
        WaitConnected(main);
        return main;
    }

    protected static String FileLine(MainActivity main)
    {
        return ((TextView) main.findViewById(R.id.filename)).getText().toString();
    }

    protected static Button RecButton(MainActivity main)
    {
        return main.findViewById(R.id.button_rec_stop);
    }

    protected static MenuItem FileMenuItem(MainActivity main, int iId)
    {
        return OptionsMenu(main).findItem(R.id.menu_main_file).getSubMenu().findItem(iId);
    }

    /** Position of the preference with that title on the settings screen. */
    protected static int PrefRow(MainPrefsActivity prefs, int iTitle)
    {
        ListView lv = prefs.findViewById(android.R.id.list);
        String sTitle = prefs.getString(iTitle);
        for (int i = 0; i < lv.getAdapter().getCount(); i++)
        {
            Object item = lv.getAdapter().getItem(i);
            if (item instanceof Preference && sTitle.equals(((Preference) item).getTitle()))
                return i;
        }
        throw new AssertionError("no preference " + sTitle);
    }

    protected static File LogFile()
    {
        return new File(Utils.GetLogDir(), "lirctrl.log");
    }
}
