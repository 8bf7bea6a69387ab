package com.evmenix.LibertyControl;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void starts() {
        MainActivity act = Robolectric.setupActivity(MainActivity.class);
        assertNotNull(act);
        System.out.println("TITLE " + act.getTitle());
        System.out.println("FN " + ((android.widget.TextView) act.findViewById(R.id.filename)).getText());
    }
}
