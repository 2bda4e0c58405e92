/*
 * Tests the country, state and city chooser in the modes its callers open it with: from the filter
 * screen with an Anywhere row and country-only saving, and from registration, where a full city is
 * required. Lists fill from the stub server, so loaded waits until a list has an adapter and is
 * visible. names and tap build rows straight from the adapter, so they reach rows that are off
 * screen. A finished choice leaves the chooser as a broadcast carrying a LocationInfo, which sent
 * collects. VIP status, set on the server or in preferences, decides whether the city tab opens
 * after Anywhere is allowed.
 */
package com.dallavel.interracial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dallavel.interracial.activity.ActivityChoiseLocation;
import com.dallavel.interracial.activity.ActivityFilter;
import com.dallavel.interracial.activity.ActivityMain;
import com.dallavel.interracial.activity.ActivityPayVIP;
import com.dallavel.interracial.activity.ActivityRegister;
import com.dallavel.interracial.model.LocationInfo;
import com.dallavel.interracial.stub.api.ApiServerStub;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The location chooser. */
public class ChoiseLocationTest extends AppTestBase {

    /**
     * Builds every row with no recycled view and reads its name label, so the result is exactly
     * what the adapter would show, including rows that are not on screen.
     */
    static List<String> names(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            out.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tv_name)).getText().toString());
        return out;
    }

    /** Taps the row that the list's own adapter makes for position i. */
    static void tap(ListView list, int i) {
        // The row is built afresh and never attached to the list, so the click reaches only
        // whatever listener the adapter put on its item layout.
        list.getAdapter().getView(i, null, list).findViewById(R.id.layout_item).performClick();
    }

    /**
     * Returns the list only once the screen has given it an adapter and made it visible, which
     * happens after the server answers.
     */
    private ListView loaded(Activity a, int id) {
        ListView list = a.findViewById(id);
        waitFor(() -> list.getAdapter() != null && list.getVisibility() == View.VISIBLE);
        return list;
    }

    /** The chooser as the filter screen opens it. */
    private ActivityChoiseLocation forFilter() {
        // has_anywhere 1 adds the Anywhere row, and is_choise_all 0 lets a country alone be saved,
        // as the country-only test shows.
        Intent i = new Intent(app, ActivityChoiseLocation.class).putExtra("has_anywhere", 1).putExtra("is_choise_all", 0);
        return Robolectric.buildActivity(ActivityChoiseLocation.class, i).setup().get();
    }

    /**
     * Collects the LocationInfo of every broadcast with the chooser's action, in send order; an
     * empty result means no choice was sent.
     */
    private List<LocationInfo> sent() {
        List<LocationInfo> out = new ArrayList<>();
        for (Intent i : shadowOf(app).getBroadcastIntents())
            if ("com.dallavel.interracial.choiselocation".equals(i.getAction())) out.add((LocationInfo) i.getSerializableExtra("locationInfo"));
        return out;
    }

    @Test
    public void vipChoosesCountryStateAndCityForTheFilter() {
        // Server-side VIP status and the not_pop_up flag let the main screen open without the
        // ethnicity dialog and let the city tab open here.
        server.makeVip(ApiServerStub.SEED_EMAIL, ApiServerStub.PRODUCT_IDS[0]);
        prefs().edit().putInt("not_pop_up", 1).commit();
        startLoggedIn(ApiServerStub.SEED_TOKEN, ActivityMain.class).findViewById(R.id.layout_filter).performClick();
        ActivityFilter filter = next(ActivityFilter.class);
        filter.findViewById(R.id.layout_location).performClick();
        ActivityChoiseLocation loc = next(ActivityChoiseLocation.class);
        ListView countries = loaded(loc, R.id.listview_country);
        // The list starts with four leading countries, then Anywhere, then all six countries in
        // alphabetical order, so several names appear twice.
        assertEquals(Arrays.asList("United States", "United Kingdom", "Canada", "Austria", "Anywhere", "Austria", "Brazil",
                "Canada", "Germany", "United Kingdom", "United States"), names(countries));
        LinearLayout index = loc.findViewById(R.id.layout_tag_info);
        StringBuilder letters = new StringBuilder();
        // Child 0 is skipped because it is not a letter; the other children give one letter for
        // each starting letter in the list.
        for (int i = 1; i < index.getChildCount(); i++) letters.append(((TextView) index.getChildAt(i)).getText());
        assertEquals("ABCGU", letters.toString());
        // Child 3 is the letter C, and the list scrolls to the first row starting with it, Canada
        // at position 2; child 0 then scrolls back to the top.
        index.getChildAt(3).performClick();
        // Idling lets the smooth scroll settle before the first visible position is read.
        idleFor(2000);
        assertEquals(2, countries.getFirstVisiblePosition());
        index.getChildAt(0).performClick();
        idleFor(2000);
        assertEquals(0, countries.getFirstVisiblePosition());

        // Position 2 is Canada, whose states and then cities the next steps load.
        tap(countries, 2);
        loc.findViewById(R.id.tv_state).performClick();
        ListView states = loaded(loc, R.id.listview_state);
        assertEquals(Arrays.asList("British Columbia", "Ontario", "Quebec"), names(states));
        tap(states, 1);
        loc.findViewById(R.id.tv_city).performClick();
        ListView cities = loaded(loc, R.id.listview_city);
        assertEquals(Arrays.asList("Ottawa", "Toronto"), names(cities));
        tap(cities, 1);
        // With all three levels chosen, saving finishes the chooser, and the filter screen shows
        // the place as city, state, country.
        loc.findViewById(R.id.tv_top_save).performClick();
        assertTrue(loc.isFinishing());
        idleFor(100);
        assertEquals("Toronto, Ontario, Canada", ((TextView) filter.findViewById(R.id.tv_location)).getText().toString());
    }

    @Test
    public void countryOnlyModeSendsNothingIncompleteThenTheCountryOrAnywhere() {
        ActivityChoiseLocation loc = forFilter();
        ListView countries = loaded(loc, R.id.listview_country);
        // Tapping the state tab before any country is chosen leaves the country list in view, and
        // saving then sends nothing.
        loc.findViewById(R.id.tv_state).performClick();
        loc.findViewById(R.id.tv_top_save).performClick();
        assertTrue(sent().isEmpty());
        assertFalse(loc.isFinishing());
        assertEquals(View.VISIBLE, countries.getVisibility());
        // Position 6 is Brazil in the alphabetical part; in this mode a country tap keeps the
        // country list instead of moving on to states.
        tap(countries, 6);
        assertEquals(View.VISIBLE, countries.getVisibility());
        loc.findViewById(R.id.tv_top_save).performClick();
        LocationInfo got = sent().get(0);
        assertEquals("Brazil", got.country.name);
        assertNull(got.state);
        assertTrue(loc.isFinishing());

        // Anywhere goes without the state and city picked before it.
        prefs().edit().putBoolean("user_is_vip", true).commit();
        ActivityChoiseLocation any = forFilter();
        ListView anyCountries = loaded(any, R.id.listview_country);
        tap(anyCountries, 2);
        any.findViewById(R.id.tv_state).performClick();
        tap(loaded(any, R.id.listview_state), 1);
        any.findViewById(R.id.tv_city).performClick();
        tap(loaded(any, R.id.listview_city), 1);
        // Going back to countries and tapping position 4, Anywhere, sends the choice at once with
        // country id 0 and drops the state and city picked before.
        any.findViewById(R.id.tv_country).performClick();
        tap(anyCountries, 4);
        assertEquals(0, sent().get(1).country.id);
        assertEquals("Anywhere", sent().get(1).country.name);
        assertNull(sent().get(1).state);
        assertNull(sent().get(1).city);
        assertTrue(any.isFinishing());
    }

    @Test
    public void cityTabWithAnywhereNeedsVipElseShowsTheNoPlayNotice() {
        // Without VIP and with Anywhere allowed, tapping the city tab keeps the city list hidden.
        ActivityChoiseLocation loc = forFilter();
        tap(loaded(loc, R.id.listview_country), 0);
        loc.findViewById(R.id.tv_state).performClick();
        tap(loaded(loc, R.id.listview_state), 0);
        loc.findViewById(R.id.tv_city).performClick();
        idleFor(500);
        assertEquals(View.GONE, loc.findViewById(R.id.listview_city).getVisibility());
        // Without Play installed, no upgrade screen is started; a notice dialog shows the
        // zhifu_tip text instead.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(app.getString(R.string.zhifu_tip),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_message)).getText().toString());
    }

    @Test
    public void cityTabWithAnywhereOpensUpgradeWherePlayAnswers() throws Exception {
        // With Play installed, the same tap opens the VIP purchase screen, and the city list still
        // stays hidden.
        installPlay();
        ActivityChoiseLocation loc = forFilter();
        tap(loaded(loc, R.id.listview_country), 0);
        loc.findViewById(R.id.tv_state).performClick();
        tap(loaded(loc, R.id.listview_state), 0);
        loc.findViewById(R.id.tv_city).performClick();
        next(ActivityPayVIP.class);
        assertEquals(View.GONE, loc.findViewById(R.id.listview_city).getVisibility());
    }

    @Test
    public void registerNeedsCountryStateAndCityAndANewCountryDropsTheRest() {
        ActivityRegister reg = Robolectric.buildActivity(ActivityRegister.class).setup().get();
        reg.findViewById(R.id.layout_location).performClick();
        ActivityChoiseLocation loc = next(ActivityChoiseLocation.class);
        ListView countries = loaded(loc, R.id.listview_country);
        // Opened from registration there is no Anywhere row: four leading and six alphabetical
        // countries, ten in all.
        assertEquals(10, countries.getAdapter().getCount());
        assertFalse(names(countries).contains("Anywhere"));
        // Here a country tap moves straight to its states, and a state tap to its cities, without
        // tapping the tabs.
        tap(countries, 2);
        tap(loaded(loc, R.id.listview_state), 1);
        ListView cities = loaded(loc, R.id.listview_city);
        assertEquals(Arrays.asList("Ottawa", "Toronto"), names(cities));
        // Saving with a country and a state but no city sends nothing.
        loc.findViewById(R.id.tv_top_save).performClick();
        assertTrue(sent().isEmpty());

        loc.findViewById(R.id.tv_country).performClick();
        // Position 3 is Austria; a new country reloads the state list, so the test waits for its
        // names before reading them.
        tap(countries, 3);
        ListView states = loaded(loc, R.id.listview_state);
        waitFor(() -> names(states).contains("Salzburg"));
        assertEquals(Arrays.asList("Salzburg", "Tyrol", "Vienna"), names(states));
        loc.findViewById(R.id.tv_top_save).performClick();
        assertTrue(sent().isEmpty());
        // Position 2 of the states is Vienna; the city list then reloads to that state's single
        // city.
        tap(states, 2);
        waitFor(() -> names(cities).equals(Arrays.asList("Vienna")));
        tap(cities, 0);
        // Only a complete city, state and country choice is sent, and the register screen shows it
        // in that order.
        loc.findViewById(R.id.tv_top_save).performClick();
        idleFor(100);
        assertEquals("Vienna, Vienna, Austria", ((TextView) reg.findViewById(R.id.tv_location)).getText().toString());
    }

    @Test
    public void countriesThatFailToLoadHideTheList() {
        // With the server stopped the country request fails, and the chooser hides the list
        // instead of showing it empty.
        server.stop();
        ActivityChoiseLocation loc = forFilter();
        waitFor(() -> loc.findViewById(R.id.listview_country).getVisibility() == View.GONE);
    }
}
