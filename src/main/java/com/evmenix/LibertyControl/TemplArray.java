/*
 * Keeps the template list and converts it to and from a JSON array of objects with the keys name,
 * off and dep, e.g. [{"name":"A","off":"1","dep":""}]. That array is stored as one preference
 * string under Sett.SETT_KEY_TEMPLS.
 */
package com.evmenix.LibertyControl;

import android.content.SharedPreferences;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TemplArray {

    /**
     * List order is the order written to and read from JSON; TemplDlg and Sett.m_nEditedTempl
     * address entries by index into it.
     */
    public ArrayList<TemplDescr> m_TemplDescrs;

    public static final String TAG_KEY_TEMPL_NAME = "name";
    public static final String TAG_KEY_OFF = "off";
    public static final String TAG_KEY_DEP = "dep";

    public final void DeleteTempl(int nPos) {
        // An index outside the list is ignored.
        if (nPos >= 0 && nPos < m_TemplDescrs.size())
            m_TemplDescrs.remove(nPos);
        SortTempl();
    }

    public TemplArray() {
        m_TemplDescrs = new ArrayList<>();
    }

    public final void ReadTemplsFromPrefs(SharedPreferences sp) {
        // A missing key reads as an empty string, which yields an empty list.
        String sa = sp.getString(Sett.SETT_KEY_TEMPLS, "");
        ReadTemplsFromString(sa);
    }

    public final void WriteTemplsToPrefs(SharedPreferences.Editor spe) {
        String sJson = WriteTemplsToString();
        // sJson is null only when building the JSON failed, and then the stored value is left as it
        // was.
        if (sJson != null) {
            spe.putString(Sett.SETT_KEY_TEMPLS, sJson);
        }
    }


    // returns false on a JSON parse error
    public final boolean ReadTemplsFromString(String inj) {
        boolean bres = false;
        try {
            // The list is cleared first, so a parse error leaves only the items read before it. An
            // empty string gives an empty list and true; inj must not be null.
            m_TemplDescrs.clear();
            if (inj.length() > 0) {
                JSONArray jarr = new JSONArray(inj);

                for (int i = 0; i < jarr.length(); ++i) {
                    JSONObject ji = jarr.getJSONObject(i);
                    TemplDescr ti = new TemplDescr();
                    // Missing keys become empty strings instead of failing the parse.
                    ti.m_sTemplName = ji.optString(TAG_KEY_TEMPL_NAME,"");
                    ti.m_sOff = ji.optString(TAG_KEY_OFF, "");
                    ti.m_sDep = ji.optString(TAG_KEY_DEP, "");
                    m_TemplDescrs.add(ti);
                }
            }
            bres = true;
        } catch (JSONException ex) {
            LIRCtrlJ.Prot(String.format("ReadRoomsFromPrefs exept (%1$s)", ex.toString()));
        }
        return bres;
    }

    public final String WriteTemplsToString() {
        // Stays null if any put fails, which WriteTemplsToPrefs uses to keep the stored value.
        String sJson = null;
        JSONArray jra = new JSONArray();
        try {
            for (TemplDescr rd : m_TemplDescrs) {
                JSONObject json = new JSONObject();

                json.put(TAG_KEY_TEMPL_NAME, rd.m_sTemplName);
                json.put(TAG_KEY_OFF, rd.m_sOff);
                json.put(TAG_KEY_DEP, rd.m_sDep);
                jra.put(json);
            }
            sJson = jra.toString();
        } catch (JSONException ex) {
            LIRCtrlJ.Prot(String.format("WriteRoomsToPrefs exept (%1$s)", ex.toString()));
        }
        return sJson;
    }

    public final void SortTempl() {
    }
}
