/*
 * Drives the filter screen opened from the main screen and checks each choice the user makes
 * there: gender, orientation, location and age range. For each choice it checks the label on the
 * screen, the value stored under the filter_ preference keys, and the main screen's first spark
 * once the filter closes. Location arrives either through the location picker's lists or through
 * the broadcast that picker sends, which sendLocation posts directly. Age comes from a popup with
 * two linked number pickers, set through their own text fields by pick.
 */
package com.dallavel.interracial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dallavel.interracial.activity.ActivityChoiseLocation;
import com.dallavel.interracial.activity.ActivityFilter;
import com.dallavel.interracial.activity.ActivityMain;
import com.dallavel.interracial.model.City;
import com.dallavel.interracial.model.Country;
import com.dallavel.interracial.model.LocationInfo;
import com.dallavel.interracial.model.State;
import com.dallavel.interracial.stub.api.ApiServerStub;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The filter screen. */
public class FilterTest extends AppTestBase {
    /**
     * The main screen that openFilter started, kept so that tests can read its spark name after
     * the filter screen has saved and finished.
     */
    private ActivityMain main;

    private ActivityFilter openFilter() {
        // Committed synchronously before the main screen starts, so the value is already stored
        // when that screen is created.
        prefs().edit().putInt("not_pop_up", 1).commit();
        main = startLoggedIn(ApiServerStub.SEED_TOKEN, ActivityMain.class);
        main.findViewById(R.id.layout_filter).performClick();
        // The click starts the filter screen, and next returns that started activity typed as
        // ActivityFilter.
        return next(ActivityFilter.class);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Types a value into the picker's own field, as the user would, and leaves it. */
    private static void pick(NumberPicker picker, int value) {
        // A NumberPicker keeps its typed input in an EditText child. Setting the text and sending
        // IME_ACTION_DONE makes the picker parse and apply the value the way a typed entry is
        // confirmed, so the screen's value-change handling runs, including the four-year rule.
        for (int i = 0; i < picker.getChildCount(); i++) {
            if (picker.getChildAt(i) instanceof EditText) {
                EditText in = (EditText) picker.getChildAt(i);
                // The field takes focus first so that the done action ends an edit on this picker,
                // as it would on a device.
                in.requestFocus();
                in.setText(String.valueOf(value));
                in.onEditorAction(EditorInfo.IME_ACTION_DONE);
            }
        }
    }

    private PopupWindow ageRange(ActivityFilter filter) {
        filter.findViewById(R.id.layout_age).performClick();
        // The age row opens a popup window rather than an activity, and Robolectric's shadow
        // application records the latest popup shown.
        return shadowOf(app).getLatestPopupWindow();
    }

    @Test
    public void savedFilterReachesServerPrefsAndMainLists() {
        ActivityFilter filter = openFilter();
        // Waiting for the first spark under the default filter means that the later change to
        // Diego can only come from the saved filter.
        waitFor(() -> text(main, R.id.tv_spark_name).length() > 0);
        assertEquals("Anywhere", text(filter, R.id.tv_location));
        assertEquals("18 - 99 years", text(filter, R.id.tv_age));
        // The resource id the drawable was created from shows which icon is set: female starts on,
        // male starts off.
        assertEquals(R.mipmap.ic_gender_female_on, shadowOf(((ImageView) filter.findViewById(R.id.img_gender_female)).getDrawable()).getCreatedFromResId());
        filter.findViewById(R.id.img_gender_male).performClick();
        assertEquals(R.mipmap.ic_gender_male_on, shadowOf(((ImageView) filter.findViewById(R.id.img_gender_male)).getDrawable()).getCreatedFromResId());
        filter.findViewById(R.id.tv_orientation_gay).performClick();
        filter.findViewById(R.id.tv_orientation_bisexual).performClick();

        filter.findViewById(R.id.layout_location).performClick();
        ActivityChoiseLocation loc = next(ActivityChoiseLocation.class);
        ListView countries = loc.findViewById(R.id.listview_country);
        waitFor(() -> countries.getAdapter() != null);
        // Position 2 in the country list and position 1 in the state list give the Canada and
        // Ontario pair that the label check below expects.
        ChoiseLocationTest.tap(countries, 2);
        loc.findViewById(R.id.tv_state).performClick();
        ListView states = loc.findViewById(R.id.listview_state);
        waitFor(() -> states.getAdapter() != null);
        ChoiseLocationTest.tap(states, 1);
        loc.findViewById(R.id.tv_top_save).performClick();
        // Lets the picker's save reach the filter screen before the location label is read.
        idleFor(100);
        assertEquals("Ontario, Canada", text(filter, R.id.tv_location));

        PopupWindow pop = ageRange(filter);
        // 30 and 40 are ten years apart, more than the four-year gap, so setting one picker does
        // not move the other.
        pick(pop.getContentView().findViewById(R.id.numnerpick_min), 30);
        pick(pop.getContentView().findViewById(R.id.numnerpick_max), 40);
        pop.getContentView().findViewById(R.id.tv_save).performClick();
        idleFor(100);
        assertFalse(pop.isShowing());
        assertEquals("30 - 40 years", text(filter, R.id.tv_age));

        // Saving ends with the screen finishing, so waiting for isFinishing ensures the
        // preferences have been written before they are read.
        filter.findViewById(R.id.tv_save).performClick();
        waitFor(filter::isFinishing);
        assertEquals("Ontario, Canada", prefs().getString("filter_location", ""));
        // A state-level choice stores type 2, against 1 for a country and 3 for a city in the
        // tests below.
        assertEquals(2, prefs().getInt("filter_locationType", 0));
        assertEquals(30, prefs().getInt("filter_minAge", 0));
        assertEquals(40, prefs().getInt("filter_maxAge", 0));
        // Both genders read 1 because male was turned on and female stayed on from its default.
        assertEquals(1, prefs().getInt("filter_male", 0));
        assertEquals(1, prefs().getInt("filter_female", 0));
        assertEquals(1, prefs().getInt("filter_gay", 0));
        // The getInt default is 1 here, so reading 0 proves that straight was written as off
        // rather than left unset.
        assertEquals(0, prefs().getInt("filter_straight", 1));
        // The main screen reloads its lists with the saved filter, and its first spark changes to
        // Diego.
        waitFor(() -> text(main, R.id.tv_spark_name).equals("Diego"));
    }

    /**
     * Skips the picker screen by broadcasting a LocationInfo on the action the filter screen
     * listens to, then idles so the receiver updates the label.
     */
    private void sendLocation(Country country, State state, City city) {
        LocationInfo info = new LocationInfo();
        info.country = country;
        info.state = state;
        info.city = city;
        app.sendBroadcast(new Intent("com.dallavel.interracial.choiselocation").putExtra("locationInfo", info));
        idleFor(100);
    }

    @Test
    public void eachLocationLevelGivesItsLabelAndTypeAndAFailedSaveKeepsTheScreen() {
        ActivityFilter filter = openFilter();
        Country canada = new Country();
        canada.id = 3;
        canada.name = "Canada";
        State ontario = new State();
        ontario.id = 7;
        ontario.name = "Ontario";
        City city = new City();
        city.id = 999;
        city.name = "Nowhere";
        // The label lists the levels from most specific to country: state and country give
        // "Ontario, Canada", country alone gives "Canada", and adding a city puts it first.
        sendLocation(canada, ontario, null);
        assertEquals("Ontario, Canada", text(filter, R.id.tv_location));
        sendLocation(canada, null, null);
        assertEquals("Canada", text(filter, R.id.tv_location));
        sendLocation(canada, ontario, city);
        assertEquals("Nowhere, Ontario, Canada", text(filter, R.id.tv_location));
        // With city id 999 the server answers "Unknown location". The screen stays open and the
        // stored location keeps its "Anywhere" value.
        filter.findViewById(R.id.tv_save).performClick();
        waitFor(() -> "Unknown location".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(filter.isFinishing());
        assertEquals("Anywhere", prefs().getString("filter_location", ""));

        // The same City object is changed to one the server accepts. The save then stores type 3
        // and the city's own id, 12.
        city.id = 12;
        city.name = "Toronto";
        sendLocation(canada, ontario, city);
        filter.findViewById(R.id.tv_save).performClick();
        waitFor(filter::isFinishing);
        assertEquals(3, prefs().getInt("filter_locationType", 0));
        assertEquals(12, prefs().getInt("filter_locationId", 0));
        assertEquals("Toronto, Ontario, Canada", prefs().getString("filter_location", ""));
    }

    @Test
    public void storedFilterIsShownAndKeptWhenOnlyAToggleChanges() {
        // The stored filter is written after the main screen starts but before the filter screen
        // opens, so the values shown come from what that screen reads when it opens.
        prefs().edit().putInt("not_pop_up", 1).commit();
        main = startLoggedIn(ApiServerStub.SEED_TOKEN, ActivityMain.class);
        prefs().edit().putInt("filter_locationId", 3).putInt("filter_locationType", 1).putString("filter_location", "Canada")
                .putInt("filter_minAge", 30).putInt("filter_maxAge", 40).putInt("filter_straight", 1).commit();
        main.findViewById(R.id.layout_filter).performClick();
        ActivityFilter filter = next(ActivityFilter.class);
        assertEquals("Canada", text(filter, R.id.tv_location));
        assertEquals("30 - 40 years", text(filter, R.id.tv_age));
        TextView straight = filter.findViewById(R.id.tv_orientation_straight);
        // White text marks a toggle as on and the hint colour marks it as off, so one tap on
        // straight turns it off.
        assertEquals(app.getColor(R.color.white), straight.getCurrentTextColor());
        straight.performClick();
        assertEquals(app.getColor(R.color.textcolor_hint), straight.getCurrentTextColor());
        // Only the toggle changed, so the location id, type, label and age read back from the
        // preferences must be saved unchanged.
        filter.findViewById(R.id.tv_save).performClick();
        waitFor(filter::isFinishing);
        assertEquals(3, prefs().getInt("filter_locationId", 0));
        assertEquals(1, prefs().getInt("filter_locationType", 0));
        assertEquals("Canada", prefs().getString("filter_location", ""));
        assertEquals(30, prefs().getInt("filter_minAge", 0));
        assertEquals(0, prefs().getInt("filter_straight", 1));
        waitFor(() -> text(main, R.id.tv_spark_name).equals("Ivy"));
    }

    @Test
    public void agePickersKeepFourYearsApartAndCancelSendsNothing() {
        ActivityFilter filter = openFilter();
        PopupWindow pop = ageRange(filter);
        NumberPicker min = pop.getContentView().findViewById(R.id.numnerpick_min), max = pop.getContentView().findViewById(R.id.numnerpick_max);
        // With no stored filter the pickers start at the full range of 18 and 99.
        assertEquals(18, min.getValue());
        assertEquals(99, max.getValue());
        pick(max, 50);
        // A minimum of 48 is less than four below the maximum of 50, so the maximum is pushed up
        // to 48 + 4 = 52.
        pick(min, 48);
        assertEquals(52, max.getValue());
        // A maximum of 30 falls below the minimum of 48, so the minimum is pushed down to 30 - 4 =
        // 26.
        pick(max, 30);
        assertEquals(26, min.getValue());
        // Cancel closes the popup without applying the picker values, so the label keeps 18 - 99.
        pop.getContentView().findViewById(R.id.tv_cancel).performClick();
        idleFor(100);
        assertFalse(pop.isShowing());
        assertEquals("18 - 99 years", text(filter, R.id.tv_age));

        pop = ageRange(filter);
        // 95 is exactly four below the maximum of 99, so neither picker moves and the save shows
        // 95 - 99.
        pick(pop.getContentView().findViewById(R.id.numnerpick_min), 95);
        pop.getContentView().findViewById(R.id.tv_save).performClick();
        idleFor(100);
        assertEquals("95 - 99 years", text(filter, R.id.tv_age));
    }
}
