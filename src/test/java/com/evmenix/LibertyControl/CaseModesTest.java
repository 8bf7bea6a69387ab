/*
 * Drives the case dialog end to end through the screen: each test starts the app with a recorder,
 * opens the case dialog from a menu or a list row, fills its fields, and then checks the bookmark
 * list that comes back. As the assertions show, the two flags of StartWithRecorder select the
 * plain mode (false, false), the template mode (true, false) and the users mode (true, true). The
 * private helpers hold the shared steps: waiting for the case dialog, picking a spinner entry by
 * text, reading a row as a BMModel, and connecting with a new file open. State is read from the
 * shared statics MainApp.m_LIRCtrl and Sett, so every check that depends on the recorder's answer
 * goes through WaitFor first.
 */
package com.evmenix.LibertyControl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Cases, the template recorder and the users mode, against the recorder stand-in. */
public class CaseModesTest extends AppTestBase
{
    private static String Text(AlertDialog d, int iId)
    {
        // The cast covers labels and EditText fields alike; an id of another view kind throws
        // ClassCastException, and an id not in the dialog gives null and then a
        // NullPointerException.
        return ((TextView) d.findViewById(iId)).getText().toString();
    }

    private static AlertDialog WaitCaseDialog() throws Exception
    {
        // The case dialog is recognised by its field table, so a message box or progress dialog
        // that is still the latest one does not end the wait early.
        WaitFor(() -> LatestDialog() != null && LatestDialog().isShowing() && LatestDialog().findViewById(R.id.tbl_fields) != null);
        return LatestDialog();
    }

    private static void Pick(AlertDialog d, int iSpinner, String sValue)
    {
        Spinner spin = d.findViewById(iSpinner);
        // Items are compared with equals, so the spinner must hold strings; if several match, the
        // last one wins, and if none match, the selection stays as it was and nothing fails here.
        for (int i = 0; i < spin.getAdapter().getCount(); i++)
            if (spin.getAdapter().getItem(i).equals(sValue))
                spin.setSelection(i);
        // Runs the work posted by setSelection before the caller reads or submits the dialog.
        Idle();
    }

    private static BMModel Bookmark(MainActivity main, int i)
    {
        // The adapter item is cast to BMModel, so this is only called once the list shows
        // bookmarks and not template or user rows.
        return (BMModel) main.getListView().getAdapter().getItem(i);
    }

    private static MainActivity ConnectWithFile(MainActivity main) throws Exception
    {
        Connect(main);
        // A case needs an open file, so a new file is made right after connecting; waiting for
        // Rec0001 makes sure the recorder's answer has reached the screen before the test goes on.
        ClickMenuItem(main, FileMenuItem(main, R.id.file_menu_new));
        WaitFor(() -> FileLine(main).equals("Rec0001"));
        return main;
    }

    @Test
    public void AddCaseWithEachKindOfFieldThenEditIt() throws Exception
    {
        MainActivity main = ConnectWithFile(StartWithRecorder(false, false));
        ClickMenu(main, R.id.menu_main_addcase);
        AlertDialog d = WaitCaseDialog();
        assertEquals("Add case", shadowOf(d).getTitle().toString());
        assertEquals(6, ((TableLayout) d.findViewById(R.id.tbl_fields)).getChildCount());
        assertEquals("Case No.:*", Text(d, R.id.field_case_txt));
        assertEquals("Notes:", Text(d, R.id.bm_notes_txt));
        assertEquals(View.GONE, d.findViewById(R.id.field_subject).getVisibility());
        // The expected date is built with the same pattern and default locale, so the check holds
        // on whatever day the test runs.
        assertEquals(new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault()).format(new Date()), Text(d, R.id.field_inci));

        ClickButton(d, AlertDialog.BUTTON_POSITIVE);
        // DialogText joins title and message with a bar, as the other tests show, so here the
        // error text is the title and the message is empty.
        assertEquals("The field Case No. is required.|", DialogText());
        // Dismissing the error makes the case dialog current again; it stays open for the next
        // attempt.
        Answer(AlertDialog.BUTTON_POSITIVE);

        // The spaces around the case number are dropped on save, as the later check of sCase
        // shows.
        SetText(d, R.id.field_case, " C-1 ");
        SetText(d, R.id.field_officer, "Bob");
        Pick(d, R.id.subj_spin, "Traffic");
        // ab12 has two digits where the pattern needs four, so saving is refused and the dialog
        // stays open.
        SetText(d, R.id.field_occur, "ab12");
        SetText(d, R.id.field_f6, "Jane");
        SetText(d, R.id.bm_notes_edt, "a note");
        ClickButton(d, AlertDialog.BUTTON_POSITIVE);
        assertEquals("The field Badge does not match the pattern [A-Z]{2}[0-9]{4}.|", DialogText());
        Answer(AlertDialog.BUTTON_POSITIVE);
        assertTrue(d.isShowing());

        // The lower-case letters pass because the value is upper-cased before matching, and AB1234
        // is what gets stored.
        SetText(d, R.id.field_occur, "ab1234");
        d.findViewById(R.id.field_inci).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months start at zero, so month 0 is January and the field then reads
        // 01/15.
        picker.updateDate(2026, 0, 15);
        ClickButton(picker, AlertDialog.BUTTON_POSITIVE);
        assertEquals("01/15/2026", Text(d, R.id.field_inci));
        ClickButton(d, AlertDialog.BUTTON_POSITIVE);
        assertFalse(d.isShowing());

        // The new case appears only after the recorder reports back, hence the wait for the first
        // row.
        WaitFor(() -> main.getListView().getAdapter().getCount() == 1);
        BMModel bm = Bookmark(main, 0);
        assertEquals(BMModel.BM_TYPE_CASE, bm.nBMType);
        // The department comes from the spinner pick and the badge is stored in its upper-cased
        // form.
        assertEquals("C-1|Bob|Traffic|AB1234|01/15/2026|Jane|a note", String.join("|",
                bm.sCase, bm.sOfficer, bm.sSubject, bm.sOccur, bm.sInciDate, bm.sCaseVal6, bm.sNote));
        // Each field is shown as name: value on its own line, followed by the note; the names come
        // from the case structure, which is why sSubject appears as Department and sOccur as
        // Badge.
        assertEquals("Case No.: C-1\nOfficer: Bob\nDepartment: Traffic\nBadge: AB1234\nIncident Date: 01/15/2026\n"
                + "Subject Name: Jane\na note", bm.sDispString);

        // edit it
        TapRow(main.getListView(), 0);
        // Edit reopens the same dialog with the bookmark's values filled in.
        ClickContextItem(R.id.bm_ctx_menu_edit);
        d = WaitCaseDialog();
        assertEquals("Edit case", shadowOf(d).getTitle().toString());
        assertEquals("Bob", Text(d, R.id.field_officer));
        assertEquals("Traffic", ((Spinner) d.findViewById(R.id.subj_spin)).getSelectedItem());
        SetText(d, R.id.field_f6, "Janet");
        ClickButton(d, AlertDialog.BUTTON_POSITIVE);
        WaitFor(() -> "Janet".equals(Bookmark(main, 0).sCaseVal6));
        // Saving the edit must update row 0 in place rather than add a second row.
        assertEquals(1, main.getListView().getAdapter().getCount());
        assertEquals("C-1", Bookmark(main, 0).sCase);
    }

    @Test
    public void NewFileWithCase() throws Exception
    {
        MainActivity main = ConnectWithFile(StartWithRecorder(false, false));
        // This menu item makes a new file and its case in one step, so the file name moves on to
        // Rec0002 and the dialog's fields become that file's first bookmark.
        ClickMenuItem(main, FileMenuItem(main, R.id.file_menu_newbm));
        AlertDialog d = WaitCaseDialog();
        assertEquals("New file with case", shadowOf(d).getTitle().toString());
        SetText(d, R.id.field_case, "C-2");
        SetText(d, R.id.field_officer, "Ann");
        ClickButton(d, AlertDialog.BUTTON_POSITIVE);
        WaitFor(() -> FileLine(main).equals("Rec0002"));
        WaitFor(() -> main.getListView().getAdapter().getCount() == 1);
        // Without a Pick the department is Patrol and the badge is empty, which is the empty last
        // part of the joined text.
        assertEquals("C-2|Ann|Patrol|", String.join("|", Bookmark(main, 0).sCase, Bookmark(main, 0).sOfficer, Bookmark(main, 0).sSubject, Bookmark(main, 0).sOccur));
        // Unlike the template and users modes, this path does not start recording.
        assertEquals(0, MainApp.m_LIRCtrl.m_iRecState & Sett.REC_STATEF_REC);
    }

    /**
     * Adds one template to the shared Sett.m_Templs before the activity starts, and then opens its
     * case dialog from the template list. Officer and department come from the template and are
     * locked, and the positive button reads Start recording. The helper returns only once
     * recording is reported and the first bookmark holds the case, so both tests that use it begin
     * with an active recording.
     */
    private MainActivity StartTemplateRecording() throws Exception
    {
        TemplDescr t = new TemplDescr();
        t.m_sTemplName = "T1";
        t.m_sOff = "Off One";
        t.m_sDep = "Detectives";
        Sett.m_Templs.m_TemplDescrs.add(t);
        MainActivity main = StartWithRecorder(true, false);
        assertEquals("Select a template", FileLine(main));
        assertEquals("T1", main.getListView().getAdapter().getItem(0).toString());

        TapRow(main.getListView(), 0);
        AlertDialog d = WaitCaseDialog();
        assertEquals("Start recording", d.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        EditText off = d.findViewById(R.id.field_officer);
        assertEquals("Off One", off.getText().toString());
        assertFalse(off.isEnabled());
        assertEquals("Detectives", ((Spinner) d.findViewById(R.id.subj_spin)).getSelectedItem());
        assertFalse(d.findViewById(R.id.subj_spin).isEnabled());
        SetText(d, R.id.field_case, "C-9");
        SetText(d, R.id.field_occur, "xy0001");
        ClickButton(d, AlertDialog.BUTTON_POSITIVE);

        // Both the controller's flag and the button text are awaited, because the flag comes from
        // the link and the text only changes when the screen refreshes.
        WaitFor(() -> (MainApp.m_LIRCtrl.m_iRecState & Sett.REC_STATEF_REC) != 0);
        WaitFor(() -> RecButton(main).getText().toString().equals("Stop"));
        assertEquals("Rec0001", FileLine(main));
        BMModel bm = Bookmark(main, 0);
        assertEquals("C-9|Off One|Detectives", String.join("|", bm.sCase, bm.sOfficer, bm.sSubject));
        return main;
    }

    @Test
    public void TemplateRecorderRecordsThenDisconnectsOnStop() throws Exception
    {
        MainActivity main = StartTemplateRecording();
        // In template mode Stop ends the whole session: the link drops, the view goes back to the
        // template list, and no room is kept for resuming.
        RecButton(main).performClick();
        WaitFor(() -> !MainApp.m_LIRCtrl.m_bConnected);
        assertEquals("Select a template", FileLine(main));
        assertEquals(Sett.VIEW_MODE_TEMPL, Sett.m_iViewMode);
        assertNull(MainApp.m_sResumeRoom);
    }

    @Test
    public void TemplateRecordingThatNeverStartsEndsTheSession() throws Exception
    {
        MainActivity main = StartTemplateRecording();
        // Pausing the activity disconnects, so the recording is stopped at the recorder while the
        // app is away, and on resume the app reconnects to a recorder that is not recording.
        m_ctl.pause();
        assertFalse(MainApp.m_LIRCtrl.m_bConnected);
        // meanwhile the recording is stopped at the recorder
        Tell(m_iPort, "REC\t0\t0");
        m_ctl.resume();
        WaitFor(() -> MainApp.m_LIRCtrl.m_bConnected);
        // After reconnecting the app waits for the recording to return: it is still connected
        // after 20000 ms but has given up by 41000 ms, so its time limit lies between the two.
        IdleFor(20000);
        assertTrue(MainApp.m_LIRCtrl.m_bConnected);
        IdleFor(21000);
        assertFalse(MainApp.m_LIRCtrl.m_bConnected);
        assertEquals("Liberty Control|The recording did not start.", DialogText());
        assertNull(MainApp.m_sResumeRoom);
    }

    @Test
    public void UsersModePicksAUserAndRecords() throws Exception
    {
        MainActivity main = StartWithRecorder(true, true);
        assertEquals("Press Enter to start", FileLine(main));
        // In users mode the record button names the room to enter instead of reading Record.
        assertEquals("Enter Room 1", RecButton(main).getText().toString());

        RecButton(main).performClick();
        ListView list = main.getListView();
        // Pressing it connects and switches to VIEW_MODE_USERS; the list then holds two users,
        // each shown as name (full name).
        WaitFor(() -> Sett.m_iViewMode == Sett.VIEW_MODE_USERS);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("mbrown (Mary Brown)", list.getAdapter().getItem(1).toString());
        // The record button is hidden while a user is being picked.
        assertEquals(View.INVISIBLE, RecButton(main).getVisibility());

        // the case of a user with several departments; cancelling returns to the users
        TapRow(list, 1);
        AlertDialog d = WaitCaseDialog();
        assertEquals("New file with case", shadowOf(d).getTitle().toString());
        // The officer is the chosen user's name and cannot be edited.
        assertEquals("mbrown", Text(d, R.id.field_officer));
        assertFalse(d.findViewById(R.id.field_officer).isEnabled());
        ClickButton(d, AlertDialog.BUTTON_NEGATIVE);
        WaitFor(() -> Sett.m_iViewMode == Sett.VIEW_MODE_USERS);
        assertEquals("mbrown (Mary Brown)", list.getAdapter().getItem(1).toString());

        TapRow(list, 1);
        d = WaitCaseDialog();
        Spinner deps = d.findViewById(R.id.subj_spin);
        // With several departments the spinner starts on Traffic and stays enabled, unlike the
        // template case, where it is locked.
        assertEquals("Traffic", deps.getSelectedItem());
        assertTrue(deps.isEnabled());
        Pick(d, R.id.subj_spin, "Detectives");
        SetText(d, R.id.field_case, "C-5");
        SetText(d, R.id.field_occur, "xy0001");
        ClickButton(d, AlertDialog.BUTTON_POSITIVE);

        // Saving starts recording, and the case becomes the only bookmark.
        WaitFor(() -> (MainApp.m_LIRCtrl.m_iRecState & Sett.REC_STATEF_REC) != 0 && list.getAdapter().getCount() == 1);
        BMModel bm = Bookmark(main, 0);
        assertEquals("C-5|mbrown|Detectives", String.join("|", bm.sCase, bm.sOfficer, bm.sSubject));
    }

    @Test
    public void RecorderWithoutUsersIsRefused() throws Exception
    {
        // With --no-users the recorder refuses users, so pressing Enter shows the refusal, drops
        // the link and leaves the start screen unchanged.
        MainActivity main = StartWithRecorder(true, true, "--no-users");
        RecButton(main).performClick();
        WaitFor(() -> DialogText().equals("Liberty Control|The recorder does not support users."));
        assertFalse(MainApp.m_LIRCtrl.m_bConnected);
        assertEquals("Press Enter to start", FileLine(main));
    }
}
