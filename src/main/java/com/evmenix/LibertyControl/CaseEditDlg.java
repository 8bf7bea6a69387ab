/*
 * Runs an Android dialog for viewing, editing or creating one case record, laid out as up to ten
 * labelled rows plus a notes box, all driven by the shared case structure. onInitDialog loads the
 * working record mCurrBM from an existing record or builds a new one, and then initField turns
 * each row into plain text, a click-to-pick date or a spinner. Spinner choices and picked dates
 * are written into the rows' EditTexts, so readDlgValues can collect every value from those ten
 * EditTexts and the notes box alone. checkUserInput validates mCurrBM, so it sees the user's
 * entries only after readDlgValues has copied them in.
 */
package com.evmenix.LibertyControl;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

//====================================================================================================================================
public class CaseEditDlg extends DlgBase implements DatePickerDialog.OnDateSetListener, View.OnClickListener, AdapterView.OnItemSelectedListener
{
    // Date field support
    SimpleDateFormat sdf = new SimpleDateFormat(BMModel.myDateFormat, Locale.getDefault());
    /**
     * Holds the date the picker opens on. onClick seeds it from the field's text, and onDateSet
     * stores the user's choice. When a field's text does not parse, the picker opens on whatever
     * date this last held.
     */
    private Calendar myCalendar = Calendar.getInstance();
    /**
     * The EditText that receives the next picked date. onClick sets it, and it stays null when the
     * click was not on a date field, so onDateSet then does nothing.
     */
    private EditText mBMForDate = null;

    private EditText mBMCase;
    private EditText mBMOfficer;
    private EditText mBMSubject;
    private EditText mBMOccur;
    private EditText mBMInci;
    /**
     * Generic rows for field indexes 5 to 9, matched by position to the structure's fields list.
     */
    private EditText mBMF6, mBMF7, mBMF8, mBMF9, mBMF10;
    private EditText mBMNote;

    /**
     * True when either the file or the record is read-only. initField then locks every row.
     */
    boolean          mbReadOnly    = false;

    /**
     * Working copy that all edits go into. An existing record is brought in through CopyFrom, so
     * this is a separate object from the one GetBM returns.
     */
    public BMModel   mCurrBM       = new BMModel(-1, BMModel.BM_TYPE_CASE);
    /**
     * Read once from Sett when the dialog object is built. Its fields list decides how many rows
     * stay visible and what type each row is.
     */
    public CaseStru  mCaseStru     = Sett.m_CaseStru;

    @Override
    protected void onInitDialog(AlertDialog.Builder alert_builder, View v)
    {
        if (v == null)
            return;

        // Number of configured fields, used at the end to cut the table down. For example, with 7
        // fields, rows 7 onward are removed.
        int nMandatory = mCaseStru.fields.size();

        mBMCase    = (EditText)v.findViewById(R.id.field_case);
        mBMOfficer = (EditText)v.findViewById(R.id.field_officer);
        mBMSubject = (EditText)v.findViewById(R.id.field_subject);
        mBMOccur   = (EditText)v.findViewById(R.id.field_occur);
        mBMInci    = (EditText)v.findViewById(R.id.field_inci);

        mBMF6      = (EditText)v.findViewById(R.id.field_f6);
        mBMF7      = (EditText)v.findViewById(R.id.field_f7);
        mBMF8      = (EditText)v.findViewById(R.id.field_f8);
        mBMF9      = (EditText)v.findViewById(R.id.field_f9);
        mBMF10     = (EditText)v.findViewById(R.id.field_f10);

        mBMNote    = (EditText)v.findViewById(R.id.bm_notes_edt);

        // Without the controller, this returns before any row is initialised or trimmed, so the
        // rows keep their layout defaults.
        LIRCtrlJ lirCtrl = MainApp.m_LIRCtrl;
        if (lirCtrl == null)
            return;

        // A value of 0 or more is the index of an existing record. Negative values select how a
        // new record is started (the CASE_SPECIAL_ID_ values in Sett).
        if (Sett.m_nEditedBM >= 0)
        {
            BMModel bm = lirCtrl.GetBM(Sett.m_nEditedBM);
            if (bm == null)
                return;

            // Read-only if either the whole file or this record is marked so. The title switches
            // between the view and edit wording to match.
            mbReadOnly = lirCtrl.m_bFileReadOnly || bm.bReadOnly;
            alert_builder.setTitle(mbReadOnly? R.string.editcase_dlg_title_view: R.string.editcase_dlg_title_edit);

            mCurrBM.CopyFrom(bm);
        }
        else
        {
            TemplDescr ds = null;
            // The template branch sets no title here; it only picks the template descriptor, and
            // onStart relabels the positive button instead.
            if (Sett.m_nEditedBM == Sett.CASE_SPECIAL_ID_FOR_USER)
                alert_builder.setTitle(R.string.editcase_dlg_title_newf);
            else if (Sett.m_nEditedBM == Sett.CASE_SPECIAL_ID_FOR_TEMPL)
                ds = Sett.m_Templs.m_TemplDescrs.get(Sett.m_nActiveTempl);  // new one - just to refer to original templ
            else if (Sett.m_nEditedBM == Sett.CASE_SPECIAL_ID_NEW_FILE)
                alert_builder.setTitle(R.string.editcase_dlg_title_newf);
            else
                alert_builder.setTitle(R.string.editcase_dlg_title_add);

            // ds stays null in every branch except the template one, so only a template case gets
            // template values on top of the structure defaults.
            mCurrBM.FillWithCaseStruAndTempl(mCaseStru, ds);
            if (Sett.m_nEditedBM == Sett.CASE_SPECIAL_ID_FOR_USER && Sett.m_selUser != null) // Prefill default officer/dep
            {
                String sDefDep = Sett.m_selUser.sDefDep;
                // Falls back to the user's first department when no default is set. It stays empty
                // when the user has no departments at all.
                if (sDefDep.isEmpty() && Sett.m_selUser.aDeps.size() > 0)
                    sDefDep = Sett.m_selUser.aDeps.get(0);

                // A negative index means the structure has no officer or department field, so that
                // prefill is skipped.
                if (mCaseStru.iOffIdx >= 0)
                    mCurrBM.SetFieldVal(mCaseStru.iOffIdx, Sett.m_selUser.sName);
                if (mCaseStru.iDepIdx >= 0)
                    mCurrBM.SetFieldVal(mCaseStru.iDepIdx, sDefDep);
            }
        }

        // Indexes 0 to 9 are tied to fixed layout rows. Calls for indexes at or beyond the
        // structure's size return at once, and those rows are removed below.
        initField(v,  0, R.id.field_case_txt,    R.id.field_case,    R.id.case_spin);
        initField(v,  1, R.id.field_officer_txt, R.id.field_officer, R.id.off_spin);
        initField(v,  2, R.id.field_subject_txt, R.id.field_subject, R.id.subj_spin);
        initField(v,  3, R.id.field_occur_txt,   R.id.field_occur,   R.id.occur_spin);
        initField(v,  4, R.id.field_inci_txt,    R.id.field_inci,    R.id.inci_spin);

        initField(v,  5, R.id.field_f6_txt,      R.id.field_f6,      R.id.f6_spin);
        initField(v,  6, R.id.field_f7_txt,      R.id.field_f7,      R.id.f7_spin);
        initField(v,  7, R.id.field_f8_txt,      R.id.field_f8,      R.id.f8_spin);
        initField(v,  8, R.id.field_f9_txt,      R.id.field_f9,      R.id.f9_spin);
        initField(v,  9, R.id.field_f10_txt,     R.id.field_f10,     R.id.f10_spin);

        TextView  bm_notes_txt = (TextView)v.findViewById(R.id.bm_notes_txt);
        bm_notes_txt.setText(mCaseStru.sNotesName + ":");
        // The record stores notes with CRLF line breaks and the EditText uses LF. readDlgValues
        // converts them back, so an unchanged note round-trips.
        mBMNote.setText(mCurrBM.sNote.replace("\r\n", "\n"));

        // remove not available rows
        TableLayout tbl_main = (TableLayout) v.findViewById(R.id.tbl_fields);
        // Relies on the table's rows being in field-index order: every child from position
        // nMandatory to the end is removed.
        tbl_main.removeViews(nMandatory, tbl_main.getChildCount()-nMandatory);
    }

    /**
     * Returns the field type as this dialog actually shows it. For a user case the department field
     * becomes a list (CASEFT_LIST) when the user has more than one department. This must stay in step
     * with the same rule in initField, or spinner selections are not copied back.
     */
    private int GetUsedFieldType(int iFldIdx)
    {
        int iFType = mCaseStru.fields.get(iFldIdx).iFieldT;

        if (Sett.m_nEditedBM == Sett.CASE_SPECIAL_ID_FOR_USER && Sett.m_selUser != null)  // Allow select if multiple deps for user
            if (iFldIdx == mCaseStru.iDepIdx && Sett.m_selUser.aDeps.size() > 1)
                iFType = CaseStru.CASEFT_LIST;     // predefined values list

        return iFType;
    }

    protected final void initField(View v, int iFldIdx, int id_name_txt, int id_field_edt, int id_field_spin)
    {
        // Rows past the configured count are left untouched, because onInitDialog deletes them
        // afterwards.
        if (iFldIdx >= mCaseStru.fields.size())
            return;

        CaseStru.CaseField  cf  = mCaseStru.fields.get(iFldIdx);
        String              sN  = cf.sFieldName + ":";
        String              sV  = mCurrBM.GetFieldVal(iFldIdx);
        // In a template case the officer and department fields cannot be changed.
        boolean             bRO = mbReadOnly || (Sett.m_nEditedBM == Sett.CASE_SPECIAL_ID_FOR_TEMPL && (iFldIdx == mCaseStru.iOffIdx || iFldIdx == mCaseStru.iDepIdx));

        // A trailing asterisk on the label marks a field that checkField will refuse to leave
        // empty.
        if (cf.bRequired)
            sN += "*";

        TextView fld_name_txt = (TextView)v.findViewById(id_name_txt);
        EditText fld_edit_txt = (EditText)v.findViewById(id_field_edt);
        Spinner  fld_spin     = (Spinner) v.findViewById(id_field_spin);

        fld_name_txt.setText(sN);

        int iFType = cf.iFieldT;

        // User case: the officer is always read-only. The department is a choice list when the user
        // has several departments, and read-only when there is only one.
        if (Sett.m_nEditedBM == Sett.CASE_SPECIAL_ID_FOR_USER && Sett.m_selUser != null) // Prefill default officer/dep
        {
            // Keeps bRO if it was already set, and adds the officer row as always locked.
            if (bRO || iFldIdx == mCaseStru.iOffIdx)    // do not allow change user
                bRO = true;

            if (iFldIdx == mCaseStru.iDepIdx)           // autoselect or RO if 1 dep, else - allows to chose from existing list if >1
            {
                if (Sett.m_selUser.aDeps.size() > 1)
                    iFType = CaseStru.CASEFT_LIST;
                else                                    // one dep defined, took it
                    bRO = true;
            }
        }

        // Only list-type rows keep their spinner. Every other type uses the EditText.
        if (iFType != CaseStru.CASEFT_LIST)
            fld_spin.setVisibility(View.GONE);

        if (iFType == CaseStru.CASEFT_DATE)  // Date/Time field (picker)
        {
            // New records (negative m_nEditedBM) always start date fields at the current time
            // formatted with sdf, replacing any value that the structure or template filled in.
            if (Sett.m_nEditedBM < 0)
                sV = sdf.format(new Date(System.currentTimeMillis()));

                                                        // Here need to check if is '*' at end, but is date...
            boolean bSetFocusable = Sett.m_nEditedBM < 0;
            if(!bSetFocusable && sV.length() > 1 && sV.substring(sV.length()-1).equals("*"))
            {
                String sT = sV.substring(0, sV.length()-1);
                if(BMModel.ParseStringDate(sT) != null)
                {
                    sV = sT;
                    bSetFocusable = true;
                }
            }

            fld_edit_txt.setText(sV);
            if (bSetFocusable)
            {
                fld_edit_txt.setOnClickListener(this);
                // Without focus the keyboard cannot open, but clicks still reach onClick, which
                // opens the date picker.
                fld_edit_txt.setFocusable(false);   // disable typing but allow clicks
            }
            else
                fld_edit_txt.setSelection(fld_edit_txt.getText().length());
        }
        else if (iFType == CaseStru.CASEFT_LIST)  // predefined values list
        {
            // The EditText is hidden, not removed, and it still carries the chosen value that
            // readDlgValues reads.
            fld_edit_txt.setVisibility(View.GONE);
            fld_spin.setOnItemSelectedListener(this);
                                                    // fill spinner and select relevant
            List<String> aItems = new ArrayList<String>();
            boolean bExists = false;
            int     iFound = -1;
                                                    // If more than 1 department may choose between all
            ArrayList<String>  aUse = cf.fixvals;   // this is related to fixvals meaning predef values
            // For a user case, the department list comes from the user's own departments instead
            // of the field's predefined values.
            if (Sett.m_nEditedBM == Sett.CASE_SPECIAL_ID_FOR_USER && Sett.m_selUser != null)
                if (iFldIdx == mCaseStru.iDepIdx)
                    aUse = Sett.m_selUser.aDeps;

            int idx = 0;
            for (String sItem: aUse)
            {
                aItems.add(sItem);
                // Only the first equal entry is recorded, so with duplicates in the list the
                // earliest one is selected.
                if (!bExists && sItem.equals(sV))
                {
                    bExists = true;
                    iFound  = idx;
                }

                idx++;
            }

            // The current value is kept even when it is not in the list. For example, value "X"
            // with list [A, B] shows [X, A, B] with X selected.
            if (!bExists)
            {
                aItems.add(0, sV);    // add it first item, and it will be selected
                iFound = 0;
            }
            ArrayAdapter<String> aa = new ArrayAdapter<String>(MainApp.getAppContext(), android.R.layout.simple_spinner_item, aItems);
            aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            fld_spin.setAdapter(aa);
            // The hidden EditText is not given sV here. It gets the spinner's value only through
            // onItemSelected.
            fld_spin.setSelection(iFound);
        }
        else    // default/text field
        {
            fld_edit_txt.setText(sV);
            fld_edit_txt.setSelection(fld_edit_txt.getText().length());
        }

        if (bRO)
        {
            // Both widgets are locked because either one may be the visible control for this row.
            Utils.setETReadOnly(fld_edit_txt);
            fld_spin.setEnabled(false);     // this one does not have RO state
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // In a template case the positive button is relabelled to start recording. This runs in onStart,
        // where the dialog's buttons exist.
        if (Sett.m_nEditedBM == Sett.CASE_SPECIAL_ID_FOR_TEMPL)
        {
            // getDialog can return null, for example before the dialog is created, so the relabel
            // is skipped then.
            AlertDialog d = (AlertDialog)getDialog();
            if (d != null)
            {
                Button posBtn = d.getButton(AlertDialog.BUTTON_POSITIVE);
                if (posBtn != null)
                    posBtn.setText(R.string.btn_case_start_rec);
            }
        }
    }

    @Override
    protected void readDlgValues()
    {
        // Each value is copied only when the widget has text. Otherwise mCurrBM keeps the value
        // loaded in onInitDialog. This includes hidden rows, which still hold spinner picks.
        if (mBMCase.getText() != null)
            mCurrBM.sCase = mBMCase.getText().toString();

        if (mBMOfficer.getText() != null)
            mCurrBM.sOfficer = mBMOfficer.getText().toString();

        if (mBMSubject.getText() != null)
            mCurrBM.sSubject = mBMSubject.getText().toString();

        if (mBMOccur.getText() != null)
            mCurrBM.sOccur   = mBMOccur.getText().toString();

        if (mBMInci.getText() != null)
            mCurrBM.sInciDate= mBMInci.getText().toString();

        if (mBMF6.getText() != null)
            mCurrBM.sCaseVal6    = mBMF6.getText().toString();

        if (mBMF7.getText() != null)
            mCurrBM.sCaseVal7    = mBMF7.getText().toString();

        if (mBMF8.getText() != null)
            mCurrBM.sCaseVal8    = mBMF8.getText().toString();

        if (mBMF9.getText() != null)
            mCurrBM.sCaseVal9    = mBMF9.getText().toString();

        if (mBMF10.getText() != null)
            mCurrBM.sCaseVal10   = mBMF10.getText().toString();

        if (mBMNote.getText() != null)
            mCurrBM.sNote = mBMNote.getText().toString().replace("\n", "\r\n");


        // Trim all values
        mCurrBM.sCase    = mCurrBM.sCase.trim();
        mCurrBM.sOfficer = mCurrBM.sOfficer.trim();
        mCurrBM.sSubject = mCurrBM.sSubject.trim();
        mCurrBM.sOccur   = mCurrBM.sOccur.trim();
        mCurrBM.sInciDate= mCurrBM.sInciDate.trim();
        mCurrBM.sCaseVal6    = mCurrBM.sCaseVal6.trim();
        mCurrBM.sCaseVal7    = mCurrBM.sCaseVal7.trim();
        mCurrBM.sCaseVal8    = mCurrBM.sCaseVal8.trim();
        mCurrBM.sCaseVal9    = mCurrBM.sCaseVal9.trim();
        mCurrBM.sCaseVal10   = mCurrBM.sCaseVal10.trim();
    }

    protected final boolean checkField(int iFldIdx, EditText fld_edit_txt)
    {
        if (iFldIdx >= mCaseStru.fields.size())
            return true;

        Activity act = getActivity();
        CaseStru.CaseField  cf  = mCaseStru.fields.get(iFldIdx);
        String sVal = mCurrBM.GetFieldVal(iFldIdx);

        // The first missing required field takes focus and shows a warning naming that field.
        if (cf.bRequired && sVal.length() <= 0)
        {
            String sF = MainApp.getAppContext().getString(R.string.err_templ_fieldval_required);
            fld_edit_txt.requestFocus();
            MsgBox.showMsgBoxWarn(act, String.format(sF, mCaseStru.fields.get(iFldIdx).sFieldName));
            return false;
        }

        // validate regex template
        if (cf.iFieldT == CaseStru.CASEFT_TEMPL && fld_edit_txt.isEnabled())
        {
            // Checked only when the EditText is enabled, so rows disabled by setETReadOnly skip
            // this test.
            if (!LIRCtrlJ.IsStringMatchStandard(sVal, cf.sTempl))
            {
                String sF = MainApp.getAppContext().getString(R.string.err_templ_fieldval_standard);
                fld_edit_txt.requestFocus();
                MsgBox.showMsgBoxWarn(act, String.format(sF, mCaseStru.fields.get(iFldIdx).sFieldName, cf.sTempl));
                return false;
            }
            else
            {
                // standardise it
                String sTail = LIRCtrlJ.StringToStandard(sVal, cf.sTempl);
                fld_edit_txt.setText(sTail);
                mCurrBM.SetFieldVal(iFldIdx, sTail);
            }
        }

        return true;
    }

    @Override
    protected boolean checkUserInput()
    {
        // Fields are checked in index order and checking stops at the first failure, so at most
        // one warning appears per attempt.
        if (!checkField(0, mBMCase     ))   return false;
        if (!checkField(1, mBMOfficer  ))   return false;
        if (!checkField(2, mBMSubject  ))   return false;
        if (!checkField(3, mBMOccur    ))   return false;
        if (!checkField(4, mBMInci     ))   return false;

        if (!checkField(5, mBMF6       ))   return false;
        if (!checkField(6, mBMF7       ))   return false;
        if (!checkField(7, mBMF8       ))   return false;
        if (!checkField(8, mBMF9       ))   return false;
        if (!checkField(9, mBMF10      ))   return false;

        return true;
    }
    //======================================================================
    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        // Ignores a date set when no date field is targeted.
        if (mBMForDate == null)
            return;

        // DatePicker months are zero-based like Calendar's, so month passes through unchanged. The
        // time-of-day part stays as it was and is formatted by sdf too.
        myCalendar.set(Calendar.YEAR,  year);
        myCalendar.set(Calendar.MONTH, month);
        myCalendar.set(Calendar.DATE,  dayOfMonth);

        mBMForDate.setText(sdf.format(myCalendar.getTime()));
    }
    //======================================================================
    @Override
    public void onClick(View v) {
        // Cleared first so a target from an earlier click is never reused.
        mBMForDate  = null;
        // These tests use the configured field type. Only date rows get this click listener in
        // initField, and only when they were made picker-only.
        if (v.getId() == R.id.field_case    && mCaseStru.fields.get(0).iFieldT == CaseStru.CASEFT_DATE)    mBMForDate = mBMCase;
        if (v.getId() == R.id.field_officer && mCaseStru.fields.get(1).iFieldT == CaseStru.CASEFT_DATE)    mBMForDate = mBMOfficer;
        if (v.getId() == R.id.field_subject && mCaseStru.fields.get(2).iFieldT == CaseStru.CASEFT_DATE)    mBMForDate = mBMSubject;
        if (v.getId() == R.id.field_occur   && mCaseStru.fields.get(3).iFieldT == CaseStru.CASEFT_DATE)    mBMForDate = mBMOccur;
        if (v.getId() == R.id.field_inci    && mCaseStru.fields.get(4).iFieldT == CaseStru.CASEFT_DATE)    mBMForDate = mBMInci;

        if (v.getId() == R.id.field_f6      && mCaseStru.fields.get(5).iFieldT == CaseStru.CASEFT_DATE)    mBMForDate = mBMF6;
        if (v.getId() == R.id.field_f7      && mCaseStru.fields.get(6).iFieldT == CaseStru.CASEFT_DATE)    mBMForDate = mBMF7;
        if (v.getId() == R.id.field_f8      && mCaseStru.fields.get(7).iFieldT == CaseStru.CASEFT_DATE)    mBMForDate = mBMF8;
        if (v.getId() == R.id.field_f9      && mCaseStru.fields.get(8).iFieldT == CaseStru.CASEFT_DATE)    mBMForDate = mBMF9;
        if (v.getId() == R.id.field_f10     && mCaseStru.fields.get(9).iFieldT == CaseStru.CASEFT_DATE)    mBMForDate = mBMF10;

        // A click that is not on a date field goes to the base dialog's click handling.
        if (mBMForDate != null) {
            Activity act = getActivity();
            if (act == null)
                return;

            // When the field's current text parses, the picker opens on that date. Otherwise it
            // opens on myCalendar's previous value.
            Date d = BMModel.ParseStringDate(mBMForDate.getText().toString());
            if (d != null)
                myCalendar.setTime(d);

            DatePickerDialog dp = new DatePickerDialog(act, this
                                       , myCalendar.get(Calendar.YEAR)
                                       , myCalendar.get(Calendar.MONTH)
                                       , myCalendar.get(Calendar.DAY_OF_MONTH));
            dp.setTitle(R.string.inci_datePicker_title);
            dp.show();
        }
        else
            super.onClick(v);
    }
    //======================================================================
    //  select from list
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
    {
        // Ignores selections from anything other than a spinner.
        if (!(parent instanceof Spinner))   // not interested
            return;

        EditText ed = null;
        // The label is taken from the selected item, so an entry inserted at the top by initField
        // is copied the same way as a predefined one.
        String sVal = parent.getSelectedItem().toString();

        // Uses the displayed field type, not the configured one, so a department promoted to a
        // list in a user case is still copied.
        if (parent.getId() == R.id.case_spin    && GetUsedFieldType(0) == CaseStru.CASEFT_LIST) ed = mBMCase;
        if (parent.getId() == R.id.off_spin     && GetUsedFieldType(1) == CaseStru.CASEFT_LIST) ed = mBMOfficer;
        if (parent.getId() == R.id.subj_spin    && GetUsedFieldType(2) == CaseStru.CASEFT_LIST) ed = mBMSubject;
        if (parent.getId() == R.id.occur_spin   && GetUsedFieldType(3) == CaseStru.CASEFT_LIST) ed = mBMOccur;
        if (parent.getId() == R.id.inci_spin    && GetUsedFieldType(4) == CaseStru.CASEFT_LIST) ed = mBMInci;

        if (parent.getId() == R.id.f6_spin      && GetUsedFieldType(5) == CaseStru.CASEFT_LIST) ed = mBMF6;
        if (parent.getId() == R.id.f7_spin      && GetUsedFieldType(6) == CaseStru.CASEFT_LIST) ed = mBMF7;
        if (parent.getId() == R.id.f8_spin      && GetUsedFieldType(7) == CaseStru.CASEFT_LIST) ed = mBMF8;
        if (parent.getId() == R.id.f9_spin      && GetUsedFieldType(8) == CaseStru.CASEFT_LIST) ed = mBMF9;
        if (parent.getId() == R.id.f10_spin     && GetUsedFieldType(9) == CaseStru.CASEFT_LIST) ed = mBMF10;

        if (ed != null)
            ed.setText(sVal);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {}

}
