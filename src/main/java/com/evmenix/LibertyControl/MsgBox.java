/*
 * Shows warning, info and yes/no question dialogs and reports which button closed them to the
 * hosting activity. The static helpers resolve string ids, pack type, title and text into the
 * fragment arguments through createMsgBox and show the result; onCreateDialog rebuilds the
 * AlertDialog from those arguments. Button clicks and closeWithRes store the result in miRes, and
 * onDismiss passes it to the activity's msgFinished, so the activity must implement
 * IMsgFinishedCallback.
 */
package com.evmenix.LibertyControl;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;

// special control for showing messages, warnings and questions
public class MsgBox extends DialogFragment
    implements DialogInterface.OnClickListener, DialogInterface.OnDismissListener
{
    // types
    static public int MSGBOX_TYPE_WARN   = 1;
    static public int MSGBOX_TYPE_INFO   = 2;
    static public int MSGBOX_TYPE_QUEST  = 3;

    // keys to the arguments
    static private String KEY_TYPE  = "type";
    static private String KEY_TITLE = "title";
    static private String KEY_TEXT  = "text";
        
    // static methods for MessageBox calling
    // show warning with given string ID
    static public void showMsgBoxWarn(Activity Act, int iTextId)
    {
        // The single id is passed in the title position, so the box shows it as its title with no
        // message text.
        showMsgBoxWarn(Act, iTextId, 0);
    }
    static public void showMsgBoxWarn(Activity Act, 
            int iTitleId, int iTextId)
    {
        // An id of 0 means no string; the resulting null is skipped when the dialog is built.
        showMsgBoxWarn(Act, 
            (iTitleId == 0) ? null : Act.getString(iTitleId), 
            (iTextId  == 0) ? null : Act.getString(iTextId));
    }
    // show warning with given string text
    static public void showMsgBoxWarn(Activity Act, String sText)
    {
        // The string goes in the title position and the message stays empty.
        showMsgBoxWarn(Act, sText, null);
    }
    static public void showMsgBoxWarn(Activity Act, 
                    String sTitle, String sText)
    {
        // All warnings share the fragment tag "alert".
        MsgBox.createMsgBox(MSGBOX_TYPE_WARN,
            sTitle, sText).show(Act.getFragmentManager(), "alert");        
        return;
    }
    
    // show question with string title ID and texts
    static public void showMsgBoxQuest(Activity Act, String sTag,
            int iTitleId, int iTextId)
    {   
        showMsgBoxQuest(Act, sTag, 
            (iTitleId == 0) ? null : Act.getString(iTitleId), 
            (iTextId  == 0) ? null : Act.getString(iTextId));
        return;
    }
    // show question with string title and texts
    static public void showMsgBoxQuest(Activity Act, String sTag,
                    String sTitle, String sText)
    {
        // The caller's tag becomes the fragment tag, so msgFinished can tell questions apart
        // through the MsgBox it receives.
        MsgBox.createMsgBox(MSGBOX_TYPE_QUEST,
            sTitle, sText).show(Act.getFragmentManager(), sTag);        
        return;
    }    

    // create MessageBox dialog with given type, title and text
    static public MsgBox createMsgBox(int iType, 
            String sTitle, String sText)
    {
        MsgBox MB  = new MsgBox();
                    Bundle B   = new Bundle();
        // Kept in the arguments Bundle rather than fields so onCreateDialog can rebuild the dialog
        // after the fragment is recreated.
        B.putInt(   KEY_TYPE,  iType);
        B.putString(KEY_TITLE, sTitle);
        B.putString(KEY_TEXT,  sText);
        MB.setArguments(B);
        return MB;                    
    }

    // result of the dialog (button clicked)
    private int miRes = DialogInterface.BUTTON_NEGATIVE - 1;
    /**
     * Stores the result before dismiss, because onDismiss reports miRes to the activity.
     */
    public  void closeWithRes(int iRes)
    {
        miRes = iRes;
        dismiss();
    }
    
    // true while this dialog is shown
    private boolean mbShown = false;
    /**
     * Set only after show returns and cleared in onDismiss.
     */
    public  boolean isShown() { return mbShown; }
        
    // create content
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) 
    {
        Bundle Args = getArguments();
        String sTitle = null;
        String sText  = null;
        int    iType  = MSGBOX_TYPE_WARN;
        Activity Act = getActivity();
        // Without an activity there is no context for the builder, so no dialog is built.
        if (Act == null) return null;
        AlertDialog.Builder Bld = new AlertDialog.Builder(Act);

        // prepare built
        if (Args != null)
        {
            // A missing type reads as 0, which falls through to the warning branch below.
            iType  = Args.getInt(KEY_TYPE);
            sTitle = Args.getString(KEY_TITLE);
            sText  = Args.getString(KEY_TEXT);

            // set buttons
            if (iType == MSGBOX_TYPE_QUEST)
            {
                // Questions get Yes/No and no icon; info and any other type, warnings included,
                // get a single OK with an info or alert icon.
                Bld.setPositiveButton(R.string.btn_yes, this);
                Bld.setNegativeButton(R.string.btn_no,  this);
            }
            else if (iType == MSGBOX_TYPE_INFO)
            { 
                Bld.setIcon(android.R.drawable.ic_dialog_info);
                Bld.setPositiveButton(R.string.btn_ok, this);
            }
            else
            {
                Bld.setIcon(android.R.drawable.ic_dialog_alert);
                Bld.setPositiveButton(R.string.btn_ok, this);
            }
            
            // Every dialog that has arguments is logged with its type, title and text.
            LIRCtrlJ.Prot(String.format(
                "MsgBox (t=%1$d), [%2$s], [%3$s]",
                iType, sTitle, sText));
            
            // set content
            if ((sTitle != null) && (sTitle.length() > 0))
                Bld.setTitle(sTitle);
            if ((sText != null) && (sText.length() > 0))
                Bld.setMessage(sText);
        }
        
        return Bld.create();
    }

    // on any button of the dialog clicked
    public void onClick(DialogInterface Dlg, int iButton) 
    {
        // Records the button; the AlertDialog then dismisses itself and onDismiss passes the value
        // on.
        miRes = iButton;
    }
    
    // after showing
    public void show(FragmentManager mgr, String tag)
    {
        super.show(mgr, tag);
        mbShown = true;
    }
    
    // after dismissing
    public void onDismiss(DialogInterface Dlg)
    {
        // If the dialog closes without a button, for example by the back key, miRes keeps its
        // initial BUTTON_NEGATIVE - 1 = -3, which the positive (-1) and negative (-2) buttons used
        // here never report.
        mbShown = false;
        // The cast throws ClassCastException if the host activity does not implement
        // IMsgFinishedCallback; a null activity skips the callback.
        IMsgFinishedCallback Clb = (IMsgFinishedCallback)getActivity();
        if (Clb != null)
            Clb.msgFinished(this, miRes);
        super.onDismiss(Dlg);
    }
}
