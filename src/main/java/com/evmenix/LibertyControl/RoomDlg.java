/*
 * Dialog for adding or editing one room's name, IP address and port. onInitDialog prefills the
 * edits from the room at Sett.m_nEditedRoom, or from the last-used IP and port when that index is
 * negative, and restricts typing in the IP edit. readDlgValues copies the edits into the public
 * fields, which checkUserInput then validates.
 */
package com.evmenix.LibertyControl;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.widget.EditText;

public class RoomDlg extends DlgBase {

    private EditText mRoomName;
    private EditText mRoomIP;
    private EditText mRoomPort;

    /**
     * Filled only by readDlgValues and read by RoomsActivity.dlgFinished after the dialog is
     * accepted.
     */
    public String msRoomName = "";
    public String msRoomIP = "";
    public int mnRoomPort;

    @Override
    protected void onInitDialog(AlertDialog.Builder bldr, View v) {
        if (v != null) {
            mRoomName = (EditText) v.findViewById(R.id.room_name_edt);
            mRoomIP = (EditText) v.findViewById(R.id.room_ip_edt);
            mRoomPort = (EditText) v.findViewById(R.id.room_port_edt);
        }
        if (Sett.m_nEditedRoom >= 0) {
            RoomDescr rd = Sett.m_Rooms.m_RoomDescrs.get(Sett.m_nEditedRoom);
            mRoomName.setText(rd.m_sRoomName);
            mRoomIP.setText(rd.m_sRoomIP);
            mRoomPort.setText(String.valueOf(rd.m_nRoomPort));
            bldr.setTitle(R.string.edit_room_title);
        } else {
            mRoomIP.setText(Sett.m_sLastIP);
            mRoomPort.setText(String.valueOf(Sett.m_nLastPort));
            bldr.setTitle(R.string.add_room_title);
        }
        InputFilter inpf[] = new InputFilter[1];
        InputFilter ipFilter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end,
                                       Spanned dest, int dstart, int dend) {
                // Builds the text the edit would hold after the change and rejects the change by
                // returning an empty string if that text is not a partial dotted address.
                // Deletions skip the check, and returning null keeps the change as typed.
                if (end > start) {
                    String destTxt = dest.toString();
                    String resultingTxt = destTxt.substring(0, dstart)
                            + source.subSequence(start, end)
                            + destTxt.substring(dend);
                    // Allows one to four groups of up to three digits, with a trailing dot allowed
                    // after each of the first three, so 192.168. passes while 1.2.3.4. is refused.
                    if (!resultingTxt.matches("^\\d{1,3}(\\.(\\d{1,3}(\\.(\\d{1,3}(\\.(\\d{1,3})?)?)?)?)?)?"))
                        return "";
                    // split drops trailing empty pieces, so 192. yields just 192; typing 256 into
                    // any group is refused.
                    String[] splits = resultingTxt.split("\\.");
                    for (String split : splits) {
                        if (Integer.valueOf(split) > 255)
                            return "";
                    }
                }
                return null;
            }
        };
        inpf[0] = ipFilter;
        mRoomIP.setFilters(inpf);

    }

    @Override
    protected void readDlgValues() {
        // Reset so that an empty or non-numeric port ends up as 0; a parse failure still leaves
        // the name and IP already read.
        mnRoomPort = 0;
        try {
            if (mRoomName.getText() != null)
                msRoomName = mRoomName.getText().toString();
            if (mRoomIP.getText() != null)
                msRoomIP = mRoomIP.getText().toString();
            if (mRoomPort.getText() != null)
                mnRoomPort = Integer.parseInt(mRoomPort.getText().toString());
        } catch (NullPointerException | NumberFormatException ex) {
            //ignore
        }
        msRoomName = msRoomName.trim();
        msRoomIP = msRoomIP.trim();
    }

    @Override
    protected boolean checkUserInput() {
        boolean bretok = false;
        Activity act = getActivity();
        // Each check breaks out at the first failure, focusing that field and showing its warning,
        // in the order name, duplicate name, IP, port.
        do {
            // IsValidRoom returns an empty string for an acceptable name, otherwise the warning
            // text.
            String sMsgBad = LIRCtrlJ.IsValidRoom(msRoomName);
            if (sMsgBad.length() > 0) {
                mRoomName.requestFocus();
                MsgBox.showMsgBoxWarn(act, sMsgBad);
                break;
            }

            if (Sett.m_Rooms.CountRoomWithName(msRoomName, Sett.m_nEditedRoom) > 0) {
                String sroom = msRoomName;
                if (sroom.length() <= 0)
                    sroom = RoomDescr.emptyRoomName;
                mRoomName.requestFocus();
                MsgBox.showMsgBoxWarn(act, String.format(getString(R.string.err_room_exist), sroom));
                break;
            }
            if (!Utils.IsValidIP(msRoomIP)) {
                mRoomIP.requestFocus();
                MsgBox.showMsgBoxWarn(act, R.string.err_inv_ip);
                break;
            }

            if (!Utils.IsValidPort(mnRoomPort)) {
                mRoomPort.requestFocus();
                MsgBox.showMsgBoxWarn(act, R.string.err_inv_port);
                break;
            }

            bretok = true;
        } while (false);
        return bretok;
    }
}
