/*
 * One Robolectric test that opens the about screen from settings and checks the contact text and
 * the version line it shows.
 */
package com.dallavel.interracial;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.dallavel.interracial.activity.ActivityAbout;

import org.junit.Test;

/** The about page. */
public class AboutTest extends AppTestBase {

    @Test
    public void aboutFromSettingsShowsTheContactAddressAndVersion() {
        openSettings().findViewById(R.id.layout_about).performClick();
        ActivityAbout a = next(ActivityAbout.class);
        assertEquals("Questions or feedback? Write to us at support@interracial.example",
                ((TextView) a.findViewById(R.id.tv_email_address)).getText().toString());
        // Both strings are compared exactly, so any change to either text fails this test.
        assertEquals("Version 1.0", ((TextView) a.findViewById(R.id.tv_version)).getText().toString());
    }
}
