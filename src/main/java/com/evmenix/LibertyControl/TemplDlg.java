/*
 * Dialog for adding, editing or cloning a template, working on its own copy in mtd. onInitDialog
 * copies the template at Sett.m_nEditedTempl into mtd when that index is non-negative and shows
 * mtd in the three edits. readDlgValues writes the trimmed edit text back into mtd, and
 * checkUserInput validates it.
 */
package com.evmenix.LibertyControl;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;

public class TemplDlg extends DlgBase {

    /**
     * A copy of the edited entry, so typing in the dialog changes nothing in Sett.m_Templs by
     * itself.
     */
    public TemplDescr mtd = new TemplDescr();

    private EditText mTemplName;
    private EditText mOff;
    private EditText mDep;

    @Override
    protected void onInitDialog(AlertDialog.Builder bldr, View v) {
        Activity act = getActivity();
        if (Sett.m_nEditedTempl >= 0) {
            TemplDescr rd = Sett.m_Templs.m_TemplDescrs.get(Sett.m_nEditedTempl);
            mtd.CopyFrom(rd);
        }
        // A non-negative index with m_bCloneTempl gives the clone title, without it the edit
        // title; a negative index gives the add title.
        bldr.setTitle(Sett.m_nEditedTempl >= 0 ?
                (Sett.m_bCloneTempl ? R.string.clone_templ_title : R.string.edit_templ_title) :
                R.string.add_templ_title);

        do {
            // Without a view or activity the edits stay null and nothing is shown.
            if (v == null || act == null)
                break;
            mTemplName = (EditText) v.findViewById(R.id.templ_name_edt);
            mOff = (EditText) v.findViewById(R.id.templ_off_edt);
            mDep = (EditText) v.findViewById(R.id.templ_dep_edt);

            ArrayAdapter<CharSequence> fsa =
                    ArrayAdapter.createFromResource(act, R.array.field_types,
                            android.R.layout.simple_spinner_item);
            fsa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            ArrayAdapter<CharSequence> finci =
                    ArrayAdapter.createFromResource(act, R.array.field_types_inci,
                            android.R.layout.simple_spinner_item);
            finci.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            mTemplName.setText(mtd.m_sTemplName);
            mOff.setText(mtd.m_sOff);
            mDep.setText(mtd.m_sDep);
        } while (false);
    }


    @Override
    protected void readDlgValues() {
        // If the edits were never found, the NullPointerException is swallowed and mtd keeps its
        // earlier values.
        try {
            mtd.m_sTemplName = mTemplName.getText().toString();
            mtd.m_sOff = mOff.getText().toString();
            mtd.m_sDep = mDep.getText().toString();
        } catch (NullPointerException | NumberFormatException ex) {
            //ignore
        }
        mtd.m_sTemplName = mtd.m_sTemplName.trim();
        mtd.m_sOff = mtd.m_sOff.trim();
        mtd.m_sDep = mtd.m_sDep.trim();
    }

    @Override
    protected boolean checkUserInput() {
        boolean bretok = false;
        Activity act = getActivity();
        do {
            // At least one of name and off must be non-empty; e.g. an empty name with off A
            // passes, since toString then shows A.
            if (mtd.m_sTemplName.length() <= 0 && mtd.m_sOff.length() <= 0) {
                mTemplName.requestFocus();
                MsgBox.showMsgBoxWarn(act, R.string.err_templ_name_empty);
                break;
            }

            bretok = true;
        } while (false);
        return bretok;
    }
}
