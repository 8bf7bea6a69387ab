/*
 * Holds a template's name, off and dep strings, all starting empty; toString returns the name, or
 * m_sOff when the name is empty.
 */
package com.evmenix.LibertyControl;

public class TemplDescr {
    public String m_sTemplName;
    public String m_sOff;
    public String m_sDep;

    public TemplDescr() {
        m_sTemplName = "";
        m_sOff = "";
        m_sDep = "";
    }

    public final void CopyFrom(TemplDescr td) {
        m_sTemplName = td.m_sTemplName;
        m_sOff = td.m_sOff;
        m_sDep = td.m_sDep;
    }

    @Override
    public String toString() {
        String sres = m_sTemplName;
        if (sres.isEmpty()) sres = m_sOff;
        return sres;
    }

}
