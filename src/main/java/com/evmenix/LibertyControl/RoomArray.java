/*
 * Holds the list of room descriptions and persists it as a JSON array of objects with name, ip and
 * port keys under the "rooms" preference. ReadRoomsFromPrefs hands the stored string to
 * ReadRoomsFromString, which rebuilds the list from scratch. WriteRoomsToPrefs stores the output
 * of WriteRoomsToString only when serialization succeeded. Name lookups are case-insensitive or go
 * through LIRCtrlJ.IsEqualRooms.
 */
package com.evmenix.LibertyControl;

import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RoomArray {
    public static final String TAG_KEY_IP = "ip";
    public static final String TAG_KEY_NAME = "name";
    public static final String TAG_KEY_PORT = "port";
    public ArrayList<RoomDescr> m_RoomDescrs;

    public RoomArray() {
        m_RoomDescrs = new ArrayList<>();
    }

    public final void SortRooms() {
    }

    /**
     * An index outside 0..size-1 leaves the list unchanged, but SortRooms is still called.
     */
    public final void DeleteRoom(int index) {
        if (index >= 0 && index < m_RoomDescrs.size()) {
            m_RoomDescrs.remove(index);
        }
        SortRooms();
    }

    /**
     * Returns the first case-insensitive match, or null when none matches; a null name throws from
     * compareToIgnoreCase.
     */
    public final RoomDescr GetRoomByName(String name) {
        for (RoomDescr roomDescr : m_RoomDescrs) {
            if (roomDescr.m_sRoomName.compareToIgnoreCase(name) == 0) {
                return roomDescr;
            }
        }
        return null;
    }

    // Counts rooms whose name matches, ignoring the room at skipIndex.
    public final int CountRoomWithName(String name, int skipIndex) {
        int count = 0;
        // A skipIndex of -1, or any index past the end, excludes nothing, so every match is
        // counted.
        for (int index = 0; index < m_RoomDescrs.size(); index++) {
            if (index != skipIndex && LIRCtrlJ.IsEqualRooms(m_RoomDescrs.get(index).m_sRoomName, name)) {
                count++;
            }
        }
        return count;
    }

    public final void ReadRoomsFromPrefs(SharedPreferences sharedPreferences) {
        // A missing "rooms" key defaults to an empty string, giving an empty list; the success
        // flag is discarded here.
        ReadRoomsFromString(sharedPreferences.getString("rooms", ""));
    }

    public final boolean ReadRoomsFromString(String json) {
        try {
            // The list is cleared first, so on a JSON error the rooms parsed before the bad entry
            // stay in the list while false is returned.
            m_RoomDescrs.clear();
            if (!(json.length() > 0)) {
                return true;
            }
            JSONArray rooms = new JSONArray(json);
            for (int i = 0; i < rooms.length(); i++) {
                JSONObject room = rooms.getJSONObject(i);
                // Each element must be an object with name, ip and an integer port; a missing key
                // throws JSONException.
                m_RoomDescrs.add(new RoomDescr(room.getString(TAG_KEY_NAME), room.getString(TAG_KEY_IP), room.getInt(TAG_KEY_PORT)));
            }
            return true;
        } catch (JSONException e) {
            LIRCtrlJ.Prot(String.format("ReadRoomsFromPrefs exept (%1$s)", e.toString()));
            return false;
        }
    }

    public final void WriteRoomsToPrefs(SharedPreferences.Editor editor) {
        String json = WriteRoomsToString();
        // When serialization fails, nothing is put for "rooms".
        if (json != null) {
            editor.putString("rooms", json);
        }
    }

    public final String WriteRoomsToString() {
        JSONArray rooms = new JSONArray();
        try {
            Iterator<RoomDescr> it = m_RoomDescrs.iterator();
            while (it.hasNext()) {
                RoomDescr descr = it.next();
                JSONObject room = new JSONObject();
                room.put(TAG_KEY_NAME, descr.m_sRoomName);
                room.put(TAG_KEY_IP, descr.m_sRoomIP);
                room.put(TAG_KEY_PORT, descr.m_nRoomPort);
                rooms.put(room);
            }
            return rooms.toString();
        } catch (JSONException e) {
            LIRCtrlJ.Prot(String.format("WriteRoomsToPrefs exept (%1$s)", e.toString()));
            return null;
        }
    }
}
