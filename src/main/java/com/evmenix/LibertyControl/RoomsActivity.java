/*
 * Lists the rooms held in Sett.m_Rooms and lets the user add, edit or delete them. Adding or
 * editing sets Sett.m_nEditedRoom (-1 for a new room) and opens RoomDlg; deleting stores the row
 * in m_nRoomToDel and asks for confirmation. The two callbacks tell the dialogs apart by tag. Only
 * on the positive button do they change Sett.m_Rooms, save with Sett.WriteSett and rebuild the
 * list with fillRooms.
 */
package com.evmenix.LibertyControl;

import android.app.ActionBar;
import android.app.DialogFragment;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

public class RoomsActivity extends ListActivity
        implements IMsgFinishedCallback, IDlgFinishedCallback {

    public final static String TAG_EDIT_ROOM_DLG = "roomdlg";
    public final static String TAG_DEL_ROOM_MSG = "delroom";

    /**
     * Row chosen for deletion, kept until the confirmation is answered. It is saved in the
     * instance state so a recreated activity still deletes the right room.
     */
    private int m_nRoomToDel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null)
            m_nRoomToDel = savedInstanceState.getInt(TAG_DEL_ROOM_MSG);
        Window win = getWindow();
        // Window features must be requested before setContentView, so this call has to stay above
        // it.
        win.requestFeature(Window.FEATURE_ACTION_BAR);

        setContentView(R.layout.room_list);

        ListView lv = getListView();
        // The empty view is shown in place of the list when there are no rooms.
        lv.setEmptyView(findViewById(R.id.empty_rooms));
        registerForContextMenu(lv);

        fillRooms();

        ActionBar ab = getActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(TAG_DEL_ROOM_MSG, m_nRoomToDel);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        MenuItem mi1 = menu.add(0, R.id.menu_id_addroom, 0, R.string.add_room_title);
        mi1.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        mi1.setIcon(R.drawable.ic_action_add_person);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean rv = false;
        if (item.getItemId() == android.R.id.home) {
            finish();
            rv = true;
        } else if (item.getItemId() == R.id.menu_id_addroom) {
            // -1 tells RoomDlg and dlgFinished that a new room is being added.
            Sett.m_nEditedRoom = -1;
            DlgBase.showDlg(this, TAG_EDIT_ROOM_DLG, R.layout.room_dlg, RoomDlg.class);
            rv = true;
        }
        return rv;
    }

    protected final void fillRooms() {
        // The adapter gets an array copy, so later changes to the room list show only after
        // fillRooms runs again; each row shows the RoomDescr's toString.
        ArrayList<RoomDescr> al = Sett.m_Rooms.m_RoomDescrs;
        RoomDescr[] arr = al.toArray(new RoomDescr[al.size()]);
        ArrayAdapter<RoomDescr> aa =
                new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, arr);
        setListAdapter(aa);
    }

    @Override
    protected void onListItemClick(ListView lv, View v, int position, long id) {
        // The list is registered for context menus in onCreate, so a plain tap opens the same
        // edit/delete menu as a long press.
        openContextMenu(v); // Open context menu on click
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = this.getMenuInflater();
        inflater.inflate(R.menu.room_ctx_menu, menu);
        menu.setHeaderTitle(R.string.room_ctx_menu_name);

        // Assumes the menu comes from the list, whose menu info is an AdapterContextMenuInfo.
        AdapterContextMenuInfo info = (AdapterContextMenuInfo) menuInfo;

        int mc = menu.size();
        for (int i = 0; i < mc; ++i) {
            MenuItem mi = menu.getItem(i);
            switch (mi.getItemId()) {
                case R.id.room_ctx_menu_cancel:
                    mi.setEnabled(true);
                    break;
                case R.id.room_ctx_menu_edit:
                    mi.setEnabled(info.position >= 0);
                    break;
                case R.id.room_ctx_menu_del:
                    mi.setEnabled(info.position >= 0);
                    break;
                default:
                    break;
            }
        }


    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int id = item.getItemId();
        AdapterContextMenuInfo mi = (AdapterContextMenuInfo) item.getMenuInfo();
        switch (id) {
            case R.id.room_ctx_menu_edit:
                if (mi != null) {
                    // The clicked row index becomes the edited room, so RoomDlg prefills from it
                    // and dlgFinished replaces it.
                    Sett.m_nEditedRoom = mi.position;
                    DlgBase.showDlg(this, TAG_EDIT_ROOM_DLG, R.layout.room_dlg, RoomDlg.class);
                }
                return true;
            case R.id.room_ctx_menu_del:
                if (mi != null) {
                    DelRoom(mi.position);
                }
                return true;
            case R.id.room_ctx_menu_cancel:
                return true;
            default:
                break;
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Deletion waits for the user: the index is stored and the question shows the room's name, or
     * RoomDescr.emptyRoomName when the name is blank; msgFinished does the removal.
     */
    private void DelRoom(int nRoom) {
        ArrayList<RoomDescr> al = Sett.m_Rooms.m_RoomDescrs;
        m_nRoomToDel = nRoom;
        String xname = al.get(m_nRoomToDel).m_sRoomName;
        if (xname.length() <= 0) xname = RoomDescr.emptyRoomName;
        MsgBox.showMsgBoxQuest(this, TAG_DEL_ROOM_MSG
                , getString(R.string.del_room_quest_tit)
                , getString(R.string.del_room_quest_text, xname));
    }

    @Override
    public void msgFinished(DialogFragment dialog, int result) {
        String stag = dialog.getTag();
        LIRCtrlJ.Prot(String.format("dialogFinished (id=%1$s, res=%2$d)", stag, result));
        // Only a confirmed delete question removes the stored row; other buttons and tags leave
        // the rooms as they are.
        if (result == DialogInterface.BUTTON_POSITIVE) {
            if (stag != null && stag.equals(TAG_DEL_ROOM_MSG)) {
                Sett.m_Rooms.DeleteRoom(m_nRoomToDel);
                Sett.WriteSett();
                fillRooms();
            }
        }
    }

    @Override
    public void dlgFinished(DialogFragment dialog, int result) {
        String stag = dialog.getTag();
        LIRCtrlJ.Prot(String.format("dialogFinished (id=%1$s, res=%2$d)", stag, result));
        if (result == DialogInterface.BUTTON_POSITIVE) {
            if (stag != null && stag.equals(TAG_EDIT_ROOM_DLG)) {
                RoomDlg trd = (RoomDlg)dialog;
                // The entered IP and port become the defaults that RoomDlg prefills for the next
                // new room.
                Sett.m_sLastIP = trd.msRoomIP;
                Sett.m_nLastPort = trd.mnRoomPort;
                RoomDescr rd = new RoomDescr(trd.msRoomName, trd.msRoomIP, trd.mnRoomPort);
                // For example, an edit of row 2 replaces index 2 in place, while a new room (index
                // -1) is appended at the end.
                if (Sett.m_nEditedRoom >= 0)
                    Sett.m_Rooms.m_RoomDescrs.set(Sett.m_nEditedRoom, rd);
                else
                    Sett.m_Rooms.m_RoomDescrs.add(rd);
                Sett.WriteSett();
                fillRooms();
            }
        }
    }
}
