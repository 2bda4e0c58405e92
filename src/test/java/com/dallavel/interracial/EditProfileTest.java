/*
 * Tests the profile editor opened from my profile, and its area chooser dialog with the cached
 * country list. Single-choice fields are answered through pick, the birthday through the date
 * dialog, and the location through area and choose, which wait for each server-filled level. The
 * save test then checks the stored preferences and my profile's redrawn rows. Other tests check
 * the birthday picker's bounds and the chooser's rules. The last test shows that the second
 * opening works with the server stopped.
 */
package com.dallavel.interracial;

import static com.dallavel.interracial.ProfileMineTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import com.dallavel.interracial.activity.ActivityEditProfile;
import com.dallavel.interracial.activity.ActivityProfileMine;
import com.dallavel.interracial.common.Dialog_ChoiseArea;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Instant;
import java.time.LocalDate;
import java.time.Period;
import java.time.ZoneId;
import java.util.ArrayList;

/** Edit profile, with the area chooser and its country cache. */
public class EditProfileTest extends AppTestBase {

    private ActivityEditProfile open(ActivityProfileMine p) {
        p.findViewById(R.id.img_top_edit).performClick();
        p.findViewById(R.id.img_edit_aboutme).performClick();
        return next(ActivityEditProfile.class);
    }

    /** Taps the row of a single-choice dialog. */
    private static void pick(String label) {
        ArrayList<View> rows = new ArrayList<>();
        // Searches the latest dialog's whole view tree for views whose text matches the label and
        // clicks the first match.
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(rows, label, View.FIND_VIEWS_WITH_TEXT);
        rows.get(0).performClick();
    }

    /** Opens the area chooser from the location row; waits for it when the countries are fetched. */
    private Dialog area(ActivityEditProfile e) {
        // Remembering the previous latest dialog makes the wait end only when a new area chooser
        // appears, not an earlier one.
        Dialog before = ShadowDialog.getLatestDialog();
        e.findViewById(R.id.layout_location).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() instanceof Dialog_ChoiseArea);
        return ShadowDialog.getLatestDialog();
    }

    /** Taps the chooser's row of that name once the list holds it. */
    private void choose(Dialog area, String name) {
        ListView list = area.findViewById(R.id.listview_data);
        // A one-element array lets the lambda hand the matching row out, since a lambda cannot
        // assign a local; when the wait ends, it holds the match.
        View[] row = new View[1];
        waitFor(() -> {
            // Rows are rebuilt from the adapter on every poll, so the search sees the list's
            // current level once a fetch has replaced it.
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                row[0] = list.getAdapter().getView(i, null, list);
                if (((TextView) row[0].findViewById(R.id.tv_name)).getText().toString().equals(name)) return true;
            }
            return false;
        });
        row[0].performClick();
    }

    private static LocalDate day(long millis) {
        // Converts a picker bound in epoch millis to a day in the system zone, the same zone
        // LocalDate.now uses.
        return LocalDate.ofInstant(Instant.ofEpochMilli(millis), ZoneId.systemDefault());
    }

    @Test
    public void savesTheEditedProfileAndRedrawsMyProfile() {
        ActivityProfileMine p = openMyProfile();
        ActivityEditProfile e = open(p);
        e.findViewById(R.id.layout_ethnicity).performClick();
        pick("Asian");
        e.findViewById(R.id.img_gender_female).performClick();
        e.findViewById(R.id.layout_orientation).performClick();
        pick("Bisexual");
        e.findViewById(R.id.layout_birthday).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so month 2 is March, which is saved as 1995-03-04.
        date.updateDate(1995, 2, 4);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Dialog area = area(e);
        area.findViewById(R.id.layout_country).performClick();
        // Choosing a country loads its states, and a state its cities, inside the same dialog.
        choose(area, "United States");
        choose(area, "Texas");
        choose(area, "Austin");
        area.findViewById(R.id.tv_save).performClick();
        idleFor(100);
        assertEquals("Austin, Texas, United States", text(e, R.id.tv_location));
        assertEquals("1995-03-04", text(e, R.id.tv_birthday));

        e.findViewById(R.id.tv_save).performClick();
        // Female is stored as gender 2; waiting for that value covers the save request.
        waitFor(() -> prefs().getInt("user_gender", 0) == 2);
        assertEquals(app.getString(R.string.successfully), ShadowToast.getTextOfLatestToast());
        // Asian and Bisexual are both stored as 4, and a place chosen down to a city as location
        // type 3.
        assertEquals(4, prefs().getInt("user_ethnicity", 0));
        assertEquals(4, prefs().getInt("user_orientation", 0));
        assertEquals("1995-03-04", prefs().getString("user_birthday", ""));
        assertEquals(3, prefs().getInt("user_locationType", 0));
        idleFor(600);
        assertTrue(e.isFinishing());
        assertEquals("Austin, Texas, United States", text(p, R.id.tv_userinfo_location));
        assertEquals("Asian", text(p, R.id.tv_userinfo_ethnicity));
        // The age shown is the whole number of years from the birthday to today.
        assertEquals(Period.between(LocalDate.of(1995, 3, 4), LocalDate.now()).getYears() + " - Female", text(p, R.id.tv_age_gender));
    }

    @Test
    public void birthdayPickerStartsAtTheStoredDayWithinEighteenToNinetyNineYears() {
        ActivityEditProfile e = open(openMyProfile());
        e.findViewById(R.id.layout_birthday).performClick();
        DatePicker picker = ((DatePickerDialog) ShadowDialog.getLatestDialog()).getDatePicker();
        // The picker opens at the stored birthday, 1990-05-12; getMonth is zero-based, hence the
        // +1.
        assertEquals(LocalDate.of(1990, 5, 12), LocalDate.of(picker.getYear(), picker.getMonth() + 1, picker.getDayOfMonth()));
        // The latest allowed day is exactly 18 years ago, and the earliest is 99 years ago.
        assertEquals(LocalDate.now().minusYears(18), day(picker.getMaxDate()));
        assertEquals(LocalDate.now().minusYears(99), day(picker.getMinDate()));
    }

    @Test
    public void chooserSavesOnlyACityAndANewCountryClearsStateAndCity() {
        ActivityEditProfile e = open(openMyProfile());
        Dialog area = area(e);
        area.findViewById(R.id.layout_country).performClick();
        choose(area, "United States");
        choose(area, "Texas");
        // Saving with a state but no city keeps the dialog open.
        area.findViewById(R.id.tv_save).performClick();
        assertTrue(area.isShowing());
        choose(area, "Austin");
        area.findViewById(R.id.layout_country).performClick();
        choose(area, "Canada");
        // Choosing another country clears the state and city labels.
        assertEquals("", ((TextView) area.findViewById(R.id.tv_state)).getText().toString());
        assertEquals("", ((TextView) area.findViewById(R.id.tv_city)).getText().toString());
        area.findViewById(R.id.tv_save).performClick();
        idleFor(100);
        assertTrue(area.isShowing());
        // The incomplete choice is never saved, so the location row keeps the seed place.
        assertEquals("Los Angeles, California, United States", text(e, R.id.tv_location));
    }

    @Test
    public void countryListIsCachedAfterTheFirstFetch() {
        ActivityProfileMine p = openMyProfile();
        ActivityEditProfile first = open(p);
        // The first chooser fetches the countries. The second, opened with the server stopped,
        // still lists all six from the cache.
        area(first).dismiss();
        first.finish();
        server.stop();
        ActivityEditProfile second = open(p);
        Dialog area = area(second);
        area.findViewById(R.id.layout_country).performClick();
        assertEquals(6, ((ListView) area.findViewById(R.id.listview_data)).getAdapter().getCount());
    }
}
