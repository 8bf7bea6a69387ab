/*
 * Plain holder for one room's name, IP address and port; its display text falls back to
 * emptyRoomName when the name is empty.
 */
package com.evmenix.LibertyControl;

public class RoomDescr {
    public static String emptyRoomName = "[Default room]";
    public String m_sRoomIP;
    public String m_sRoomName;
    public int m_nRoomPort;

    public RoomDescr(String roomName, String roomIP, int roomPort) {
        m_sRoomName = roomName;
        m_sRoomIP = roomIP;
        m_nRoomPort = roomPort;
    }

    @Override
    public String toString() {
        return m_sRoomName.length() > 0 ? m_sRoomName : emptyRoomName;
    }
}
