/*
 * Builds the settings screen in code and keeps its items consistent with each other and with the
 * stored values. onCreate creates the checkboxes, the password dialog and the links to other
 * activities, then calls SetEnabling to apply the dependencies. While the fragment is resumed it
 * listens for preference changes, which refresh the password summary or rerun SetEnabling.
 * XMLOpts.m_bWasImport is shared with the import flow: onCreate clears it, and onResume, on
 * finding it set, writes the imported values into the preferences and the checkboxes.
 */
package com.evmenix.LibertyControl;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.view.View;

// main preferences fragment
public class MainPrefsFragment extends PreferenceFragment
    implements SharedPreferences.OnSharedPreferenceChangeListener 
{
    
    // called when created
    @Override 
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        // Cleared here so that onResume copies imported values only when the flag is set again
        // after this point.
        XMLOpts.m_bWasImport = false;
        PreferenceScreen Screen;
        Preference      Item;
        PreferenceCategory Category;
        String      sPsw;
        
        // Without a preference manager no screen can be created, so the fragment stays empty.
        if (getPreferenceManager() == null) 
            return;
        
        Activity Act = getActivity();
        Screen = getPreferenceManager().createPreferenceScreen(
                MainApp.getAppContext());
        SharedPreferences Prefs = MainApp.getUsedPrefs();
        if ((Act == null) || (Screen == null)) 
            return;
        
        // group of main options
        Category = new PreferenceCategory(Act);
        Category.setTitle(R.string.prefs_cat_opt);
        Screen.addPreference(Category);
        
        // template mode options
        CheckBoxPreference C = new CheckBoxPreference(MainApp.getAppContext());
        C.setKey("TemplMode");
        C.setTitle(R.string.sett_templ_mode);
        Screen.addPreference(C);

        // all users in LHS mode
        C = new CheckBoxPreference(MainApp.getAppContext());
        C.setKey("LHSUsers");
        C.setTitle(R.string.sett_lhs_users);
        Screen.addPreference(C);
        
        // settings password
        sPsw = Prefs.getString("SettPsw", "");
        // The summary shows only whether a password exists: a stored "abc" gives the protected
        // text, an empty string the none text; later changes go through UpdatePswSummary.
        PswDialogPreference P = new PswDialogPreference(Act, null);
        P.setKey("SettPsw");
        P.setTitle(R.string.sett_psw);
        P.setSummary((sPsw.length() > 0) ?
                R.string.sett_psw_summ_prot  :
                R.string.sett_psw_summ_none);
        P.setDialogTitle(R.string.sett_psw);
        Screen.addPreference(P);

        // rooms
        Item = new Preference(Act);
        Item.setKey("Rooms");
        Item.setTitle(R.string.sett_rooms);
        Item.setSummary(R.string.sett_rooms_summ);
        Item.setIntent(new Intent(MainApp.getAppContext(), RoomsActivity.class));
        Screen.addPreference(Item);
        
        // templates
        Item = new Preference(Act);
        Item.setKey("Templs");
        Item.setTitle(R.string.sett_templs);
        Item.setSummary(R.string.sett_templs_summ);
        Item.setIntent(new Intent(MainApp.getAppContext(), TemplsActivity.class));
        Screen.addPreference(Item);

        // group of import/export
        Category = new PreferenceCategory(Act);
        Category.setTitle(R.string.prefs_cat_expimp);
        Screen.addPreference(Category);
        
        // export
        Item = new Preference(Act);
        Item.setKey("Files");
        Item.setTitle(R.string.sett_exp);
        Item.setSummary(R.string.sett_exp_summ);
        Intent IExp = new Intent(MainApp.getAppContext(), FileActivity.class);
        // FileActivity receives isSave to choose between export (true) and import (false); both
        // items open the same activity.
        IExp.putExtra("isSave", true);
        Item.setIntent(IExp);
        Screen.addPreference(Item);
        
        // import
        Item = new Preference(Act);
        Item.setKey("Files");
        Item.setTitle(R.string.sett_imp);
        Item.setSummary(R.string.sett_imp_summ);
        Intent IImp = new Intent(MainApp.getAppContext(), FileActivity.class);
        IImp.putExtra("isSave", false);
        Item.setIntent(IImp);
        // Import is disabled while the controller is connected or a room is pending resume, and
        // the summary is swapped to explain why.
        if (MainApp.m_LIRCtrl.m_bConnected || (MainApp.m_sResumeRoom != null))
        {
            Item.setEnabled(false);
            Item.setSummary(R.string.sett_imp_summ_dis);
        }
        Screen.addPreference(Item);
           
        // group of recognition options
        Category = new PreferenceCategory(Act);
        Category.setTitle(R.string.prefs_cat_rec);
        Screen.addPreference(Category);
        
        // allow mute command
        C = new CheckBoxPreference(MainApp.getAppContext());
        C.setKey("SettMute");
        C.setTitle(R.string.sett_allow_mute);
        Screen.addPreference(C);
        
        // The screen must be attached before SetEnabling, which looks items up by key through
        // findPreference.
        setPreferenceScreen(Screen);

        // set enablings and dependencies
        SetEnabling();
        return;
    }
    
    // on resume
    @Override
    public void onResume() 
    {
        super.onResume();
        
        PreferenceScreen Screen = getPreferenceScreen();
        SharedPreferences Prefs = ((Screen != null) ?
            Screen.getSharedPreferences() : null);
            // Registered here and removed in onPause, so changes are handled only while the screen
            // is resumed; it comes before the import block so those writes also reach
            // onSharedPreferenceChanged.
            if (Prefs != null)
                Prefs.registerOnSharedPreferenceChangeListener(this);
            
        // import, update the preferences
        if (XMLOpts.m_bWasImport)
        {
            // Cleared first so the import is applied once even if onResume runs again.
            XMLOpts.m_bWasImport = false;
            
            if (Prefs != null)
            {
                SharedPreferences.Editor Ed = Prefs.edit();
                Ed.putBoolean("TemplMode",  XMLOpts.m_bTemplateMode);
                Ed.putBoolean("LHSUsers",   XMLOpts.m_bLHSUsers);
                // A null imported password leaves the stored one unchanged, while an empty string
                // would clear it.
                if (XMLOpts.m_sPsw != null)
                    Ed.putString("SettPsw", XMLOpts.m_sPsw);
                // commit writes synchronously, before the checkboxes are set from the stored
                // values.
                Ed.commit();
            }

            // update the dialog by the imported values
            ((CheckBoxPreference)findPreference("TemplMode")).
                setChecked(Sett.IsTemplateMode());
            ((CheckBoxPreference)findPreference("LHSUsers")).
                setChecked(Sett.IsLHSUsers());

            // set dependencies
            SetEnabling();
        }
    }
    
    // on pause
    @Override
    public void onPause() 
    {
        super.onPause();
        
        PreferenceScreen Screen = getPreferenceScreen();
        SharedPreferences Prefs = ((Screen != null) ?
            Screen.getSharedPreferences() : null);
            if (Prefs != null)
                Prefs.unregisterOnSharedPreferenceChangeListener(this);
    }
    
    // on view created
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
    }

    // change in shared prefs (see registered listener in onResume)
    public void onSharedPreferenceChanged(SharedPreferences Prefs, String key) 
    {
        // Only the password and the two mode keys matter here; other keys are ignored.
        if (key.equals("SettPsw"))
            UpdatePswSummary(Prefs);
        if (key.equals("TemplMode") || key.equals("LHSUsers"))
            SetEnabling();
    }

    // update summary of the password
    private void UpdatePswSummary(SharedPreferences Prefs)
    {
        PswDialogPreference P = 
                (PswDialogPreference)findPreference("SettPsw");
        // The lookup returns null if the screen was never built, and then nothing is updated.
        if (P != null)
            P.setSummary(
                (Prefs.getString("SettPsw", "").length() > 0) ?
                    R.string.sett_psw_summ_prot  :
                    R.string.sett_psw_summ_none);
    }

    // set dependencies and/or enabling
    private void SetEnabling()
    {
        // Expects all three items on the screen; the casts and calls do not check for null.
        CheckBoxPreference  C  = (CheckBoxPreference)findPreference("TemplMode");
        CheckBoxPreference  C2 = (CheckBoxPreference)findPreference("LHSUsers");
        Preference          P  = findPreference("Templs");
        
        // Example: TemplMode on and LHSUsers off enable both LHSUsers and Templs; turning LHSUsers
        // on disables Templs; turning TemplMode off disables both, whatever LHSUsers holds.
        C2.setEnabled(C.isChecked());
        P.setEnabled(C.isChecked() && !C2.isChecked());
    }
}
