/*
 * Preference that edits the settings password in a dialog with two entry fields and saves it only
 * when both entries match. onBindDialogView fills the fields from the stored value, showDialog
 * replaces the OK handler with a match check, and onDialogClosed stores the first field under the
 * preference key. Editing either field hides the mismatch message again.
 */
package com.evmenix.LibertyControl;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.DialogPreference;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class PswDialogPreference extends DialogPreference
    implements TextWatcher
{
    // constructor
    public PswDialogPreference(Context ctxt, AttributeSet attrs) 
    {
        super(ctxt, attrs);
        // Not persisted automatically; onDialogClosed writes the value itself through getEditor.
        setPersistent(false);
        setDialogLayoutResource(R.layout.psw_dlg);
    }
    
    // member variables
    private EditText mEditPsw1;
    private EditText mEditPsw2;
    private TextView mTxtErr;
    
    // bindings
    @Override
    protected void onBindDialogView(View view) 
    {
        super.onBindDialogView(view);
        mEditPsw1 = (EditText)view.findViewById(R.id.edit_psw1);
        mEditPsw2 = (EditText)view.findViewById(R.id.edit_psw2);
        mTxtErr   = (TextView)view.findViewById(R.id.txt_err);
        
        // Both fields start with the stored password, so confirming without edits keeps it; an
        // empty string means none is set.
        String sPsw = MainApp.getUsedPrefs().getString(getKey(), "");
        mEditPsw1.setText(sPsw);
        mEditPsw2.setText(sPsw);
        mTxtErr.setVisibility(View.INVISIBLE);
        
        // observe changes in the text fields
        mEditPsw1.addTextChangedListener(this);
        mEditPsw2.addTextChangedListener(this);
    }
    
    // dialog closed
    @Override
    protected void onDialogClosed(boolean bResult) 
    {
        super.onDialogClosed(bResult);
        
        if (bResult == true)
        {
            // commit result to the preferences
            SharedPreferences.Editor Ed = getEditor();
            if (Ed == null) return;
            // Only the first field is saved; the OK handler has already checked that it equals the
            // second.
            String sPsw = (mEditPsw1.getText() == null ?
                "" : mEditPsw1.getText().toString());
            Ed.putString(getKey(), sPsw);
            Ed.commit();
        }
    }
    
    // dialog shown
    protected void showDialog(Bundle state) 
    {
        super.showDialog(state);
        
        // get OK button
        final AlertDialog D = (AlertDialog)getDialog();
        // The button exists only after super.showDialog has shown the dialog; if it is missing,
        // the default OK handling stays.
        Button Btn = (D == null) ? null : D.getButton(DialogInterface.BUTTON_POSITIVE);
        if (Btn == null) return;
        
        // override click listener, to prevent closing dialog on wrong password
        Btn.setOnClickListener(new View.OnClickListener() {
            @Override 
            public void onClick(View v) {
                String sPsw1 = (mEditPsw1.getText() == null ?
                        "" : mEditPsw1.getText().toString());
                String sPsw2 = (mEditPsw2.getText() == null ?
                        "" : mEditPsw2.getText().toString());
                // Example: "abc" and "abd" show the error and keep the dialog open; "abc" twice
                // saves "abc"; two empty fields save "", which clears the password.
                if (sPsw1.equals(sPsw2))
                {
                    // close on ok.
                    D.dismiss();
	                // The replacement listener skips the default positive-click handling, so the
	                // save is run by calling onDialogClosed(true) directly.
	                onDialogClosed(true);
                }
                else
                    mTxtErr.setVisibility(View.VISIBLE);
            }
        });
    }
    
    // text listener: on text changed
    public void    afterTextChanged(Editable s) 
    { 
        // Any edit in either field hides the mismatch message until OK is pressed again.
        mTxtErr.setVisibility(View.INVISIBLE);
    }
    public void    beforeTextChanged(CharSequence s, int start, int count, int after) 
    { 
        
    }
    public void    onTextChanged(CharSequence s, int start, int before, int count) 
    { 
        
    }
}
