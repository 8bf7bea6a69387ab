/*
 * Settings screen: on creation it puts a new MainPrefsFragment into the activity's content area as
 * its only content.
 */
package com.evmenix.LibertyControl;

import android.app.Activity;
import android.os.Bundle;

// settings screen: shows MainPrefsFragment
public class MainPrefsActivity extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        getFragmentManager().beginTransaction()
            .replace(android.R.id.content, new MainPrefsFragment()).commit();
    }
}
