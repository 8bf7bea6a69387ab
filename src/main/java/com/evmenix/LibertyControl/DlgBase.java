/*
 * Base for dialog fragments built from a layout id, with OK and Cancel buttons. createDlg or
 * showDlg stores the layout id in the fragment arguments, and onCreateDialog inflates that layout,
 * letting a subclass set it up in onInitDialog. onStart replaces the OK handler so a click runs
 * readDlgValues and checkUserInput and dismisses only when the check passes. Every dismissal
 * reports miRes to the host activity through IDlgFinishedCallback.
 */
package com.evmenix.LibertyControl;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public abstract class DlgBase extends DialogFragment implements View.OnClickListener, DialogInterface.OnDismissListener {
    /**
     * Keeps its initial value unless OK passes checkUserInput, which sets
     * DialogInterface.BUTTON_POSITIVE.
     */
    private int miRes = -3;
    private static String KEY_LAYOUT_ID = "layoutid";

    /**
     * Does nothing when the dialog class cannot be instantiated.
     */
    public static <T extends DlgBase> void showDlg(Activity act, String sTag, int iLayoutId, Class<T> dlgClass) {
        DlgBase dlg = createDlg(iLayoutId, dlgClass);
        if(dlg != null)
            dlg.show(act.getFragmentManager(), sTag);
    }

    /**
     * Uses reflection, so T needs an accessible no-argument constructor. On failure it returns
     * null. The layout id goes into the fragment arguments rather than a field, so it is still
     * available when the fragment is recreated.
     */
    public static <T extends DlgBase> T createDlg(int iLayoutId, Class<T> dlgClass) {
        T dlg;
        try {
            dlg = dlgClass.newInstance();
        } catch (java.lang.InstantiationException | IllegalAccessException e) {
            return null;
        }

        Bundle args = new Bundle();
        args.putInt(KEY_LAYOUT_ID, iLayoutId);
        dlg.setArguments(args);
        return dlg;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Returns no dialog when there are no arguments or the fragment is detached from an
        // activity.
        Bundle args = getArguments();
        if(args == null || getActivity() == null)
            return null;
        int iLayoutId = args.getInt(KEY_LAYOUT_ID);
        final View dlgView = getActivity().getLayoutInflater().inflate(iLayoutId, null);
        // The OK listener is null here and replaced in onStart; this is what keeps OK from
        // dismissing the dialog before validation.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setPositiveButton(R.string.btn_ok, null)
                .setNegativeButton(R.string.btn_cancel, null);
        onInitDialog(builder, dlgView);
        builder.setView(dlgView);
        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The AlertDialog exists only after onCreateDialog, so the button can be reached no
        // earlier than onStart.
        AlertDialog d = (AlertDialog)getDialog();
        if(d != null) {
            Button theButton = d.getButton(DialogInterface.BUTTON_POSITIVE);
            if(theButton == null)
                return;
            theButton.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View view) {
        readDlgValues();
        // A failed check leaves the dialog open and miRes unchanged.
        if(checkUserInput()) {
            miRes = DialogInterface.BUTTON_POSITIVE;
            dismiss();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The host activity must implement IDlgFinishedCallback; otherwise this cast throws.
        IDlgFinishedCallback items = (IDlgFinishedCallback) getActivity();
        if(items != null)
            items.dlgFinished(this, miRes);
    }

    /**
     * Hooks for subclasses. onInitDialog runs before the view is attached to the builder, and
     * readDlgValues always runs before checkUserInput.
     */
    protected boolean checkUserInput() {
        return true;
    }
    protected void onInitDialog(AlertDialog.Builder bd, final View dlgView) {
    }
    protected void readDlgValues() {
    }
}
