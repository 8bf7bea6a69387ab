/*
 * Asks for the app password in a single-field dialog built on DlgBase: onInitDialog drops the
 * second password row, wires the keyboard action to the OK button and hides the error text;
 * readDlgValues copies the entry into msPsw and checkUserInput compares it with
 * Sett.GetPassword(). The error line is shown on a mismatch and hidden again as soon as the text
 * changes, through the TextWatcher callbacks.
 */
package com.evmenix.LibertyControl;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

public class AskPswDlg extends DlgBase
implements TextWatcher
{
	public String msPsw;

	private EditText mPsw1;
	private TextView mErrTxt;
	
	public AskPswDlg()
	{
		msPsw = "";
	}
	
	@Override
	protected void onInitDialog(AlertDialog.Builder builder, View view)
	{
		if (view != null)
		{
			TableLayout tbl = (TableLayout)view.findViewById(R.id.tbl_psw);
			// Removing raw_psw2 from tbl_psw leaves edit_psw1 as the only password entry.
			TableRow tr = (TableRow)view.findViewById(R.id.raw_psw2);
			tbl.removeView(tr);
			mPsw1 = (EditText)view.findViewById(R.id.edit_psw1);
			mPsw1.setImeActionLabel(getString(R.string.psw_done_btn), EditorInfo.IME_ACTION_DONE);
			
			mErrTxt = (TextView)view.findViewById(R.id.txt_err);
			mErrTxt.setText(R.string.err_psw_inval);
			mErrTxt.setVisibility(View.INVISIBLE);
			
			mPsw1.addTextChangedListener(this);
		}
		
		builder.setTitle(R.string.psw_ask_title);
		// keyboard "Enter" btn listener
		mPsw1.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
			@Override
			public boolean onEditorAction(TextView exampleView, int actionId, KeyEvent event)
			{
				// Returning true tells the editor the action was handled; any other action falls
				// through to default handling.
				boolean bConsumed = false;
				// IME actions can arrive with a null event, so the key code is read only when there is one.
				if ((actionId==EditorInfo.IME_ACTION_DONE) || (actionId==EditorInfo.IME_NULL) || (event!=null && event.getKeyCode()==KeyEvent.KEYCODE_ENTER))
				{
					// simulate click on ok button
					AlertDialog dlg = (AlertDialog)getDialog();
					// getDialog() may return null, in which case no click happens but the action
					// is still reported as consumed.
					Button btn = (dlg==null) ? null : dlg.getButton(DialogInterface.BUTTON_POSITIVE);
					if (btn != null)
						btn.performClick();
					bConsumed = true;
				}
				return bConsumed;
			} 
		});
	}

	@Override
	protected void readDlgValues()
	{
		try
		{
			// If either catch runs, msPsw keeps its previous value, initially empty.
			if (mPsw1.getText() !=null) msPsw = mPsw1.getText().toString();
		}
		catch (NullPointerException e) {}
		catch (NumberFormatException e) {}
	}

	@Override
	protected boolean checkUserInput()
	{
		// True means the entered text equals the stored password exactly (String.equals,
		// case-sensitive), which accepts the input.
		boolean bErr = false;
		
		String sAppPsw = Sett.GetPassword();
		// check the password
		if (msPsw.equals(sAppPsw)) // if password matches,
			bErr = true; 									// input is OK
		
		if (!bErr)
		{
			mPsw1.requestFocus();
			mErrTxt.setVisibility(View.VISIBLE);
		}
		return bErr;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{}

	@Override
	public void afterTextChanged(Editable s)
	{
		mErrTxt.setVisibility(View.INVISIBLE);
	}
}
