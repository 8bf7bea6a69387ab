/*
 * Dialog for the note of a BMModel: it shows the entry at index Sett.m_nEditedBM, or starts empty
 * when that index is negative, and returns the edited text in msNote.
 */
package com.evmenix.LibertyControl;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

public class BMEditDlg extends DlgBase
{
	public String msNote;
	private EditText mBMNote;
	
	public BMEditDlg()
	{
		msNote = "";
	}

	@Override
	protected void onInitDialog(AlertDialog.Builder builder, View view)
	{
		if (view == null) return;
		mBMNote = (EditText)view.findViewById(R.id.bm_notes_edt);

		LIRCtrlJ lirCtrl = MainApp.m_LIRCtrl;
		if (lirCtrl == null) return;

        BMModel bm;
        boolean bReadOnly = false;

        if (Sett.m_nEditedBM >= 0)
        {
            bm = lirCtrl.GetBM(Sett.m_nEditedBM);
            if (bm != null)
            {
                // The note is read-only when the open file or the entry itself is marked
                // read-only; the title then reads view instead of edit.
                bReadOnly = lirCtrl.m_bFileReadOnly || bm.bReadOnly;
                String sNote = bm.sNote;
                // Line breaks are shown as LF here and turned back into CRLF in readDlgValues.
                mBMNote.setText(sNote.replace("\r\n", "\n"));
            }
        }
		builder.setTitle((Sett.m_nEditedBM <0) ? R.string.editbm_dlg_title_add : (bReadOnly) ? R.string.editbm_dlg_title_view : R.string.editbm_dlg_title_edit);
        if (bReadOnly) Utils.setETReadOnly(mBMNote);
	}
	
	@Override
	protected void readDlgValues()
	{
		CharSequence text = mBMNote.getText();
		if (text != null) msNote = text.toString().replace("\n","\r\n");
	}

	@Override
	protected boolean checkUserInput()
	{
		return true;
	}
}
