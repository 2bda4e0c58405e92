/*
 * Checks that the web screen shows the title extra and loads the url extra with the stored login
 * token appended as a token query parameter. Starting the main screen logged in first stores the
 * token before the web screen is built.
 */
package com.dallavel.interracial;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.dallavel.interracial.activity.ActivityDefaultWeb;
import com.dallavel.interracial.activity.ActivityMain;
import com.dallavel.interracial.stub.api.ApiServerStub;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The web page. */
public class DefaultWebTest extends AppTestBase {

    @Test
    public void loadsUrlWithStoredTokenUnderTitle() {
        startLoggedIn(ApiServerStub.SEED_TOKEN, ActivityMain.class);
        Intent intent = new Intent(app, ActivityDefaultWeb.class).putExtra("title", "Terms").putExtra("url", "http://portal.example/terms");
        ActivityDefaultWeb web = Robolectric.buildActivity(ActivityDefaultWeb.class, intent).setup().get();
        assertEquals("Terms", ((TextView) web.findViewById(R.id.tv_title)).getText().toString());
        WebView view = web.findViewById(R.id.webview);
        // The token is appended with "?token=", so a url with no query of its own ends up with the
        // token as its only parameter.
        assertEquals("http://portal.example/terms?token=" + ApiServerStub.SEED_TOKEN, shadowOf(view).getLastLoadedUrl());
    }
}
