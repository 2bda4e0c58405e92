/*
 * Inflates the base and login layouts against the Robolectric application and checks that each
 * holds its key container view, so a layout that loses R.id.layout_content or R.id.layout fails
 * here on its own.
 */
package com.dallavel.interracial;

import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.view.LayoutInflater;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
    @Test
    public void inflatesBaseAndScreenLayouts() {
        Application app = RuntimeEnvironment.getApplication();
        // A null root inflates the layout detached, so findViewById searches only that layout's
        // own tree.
        View base = LayoutInflater.from(app).inflate(R.layout.activity_base, null);
        assertNotNull(base.findViewById(R.id.layout_content));
        View login = LayoutInflater.from(app).inflate(R.layout.activity_login, null);
        assertNotNull(login.findViewById(R.id.layout));
    }
}
