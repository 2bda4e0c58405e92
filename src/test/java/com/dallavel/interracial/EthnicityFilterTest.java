/*
 * Tests the ethnicity filter dialog that the main screen opens by itself, and the effect of saving
 * it. ethnicityDialog finds the dialog and choose taps numbered labels and saves it. The tests
 * then follow the broadcast it sends, the filter preferences and the reload of both tabs. A stored
 * location goes with the save, a filter that matches nobody shows the empty notes, and a server
 * refusal leaves the old filter. The don't-show-again flag stops the automatic popup but keeps the
 * top filter icon working.
 */
package com.dallavel.interracial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;

import com.dallavel.interracial.activity.ActivityMain;
import com.dallavel.interracial.common.Dialog_ChoiseEthnicity;
import com.dallavel.interracial.recyclerview.SwipeRecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** The ethnicity filter dialog of the main screen. */
public class EthnicityFilterTest extends AppTestBase {

    /** The ethnicity dialog shown last, or null. */
    static Dialog ethnicityDialog() {
        Dialog found = null;
        // Later dialogs overwrite found, so the last ethnicity dialog shown wins, even if it has
        // been dismissed.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof Dialog_ChoiseEthnicity) found = d;
        return found;
    }

    /** Toggles the dialog's ethnicities (labels 1-9) and saves. */
    static void choose(Dialog dialog, int... labels) {
        int[] ids = {R.id.tv_ethnicity_1, R.id.tv_ethnicity_2, R.id.tv_ethnicity_3, R.id.tv_ethnicity_4, R.id.tv_ethnicity_5,
                R.id.tv_ethnicity_6, R.id.tv_ethnicity_7, R.id.tv_ethnicity_8, R.id.tv_ethnicity_9};
        // Labels are 1-based, so label l taps ids[l - 1]; a label given twice is tapped twice.
        for (int l : labels) dialog.findViewById(ids[l - 1]).performClick();
        dialog.findViewById(R.id.tv_save).performClick();
    }

    @Test
    public void savedChoiceReloadsBothTabs() {
        ActivityMain main = openMain();
        SwipeRecyclerView list = MainListTest.openList(main, this);
        // Before filtering, the list tab holds three profiles.
        assertEquals(3, list.getAdapter().getItemCount());
        main.findViewById(R.id.layout_spark).performClick();
        choose(ethnicityDialog(), 3, 8);
        // The choice reaches this app's receivers only.
        assertEquals(app.getPackageName(), shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> "com.dallavel.interracial.filter_ethnicity".equals(i.getAction())).findFirst().get().getPackage());
        // Saving reloads the spark card and shrinks the list from three profiles to two.
        waitFor(() -> SparkTest.text(main, R.id.tv_spark_name).equals("Chloe"));
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        // Labels 3 and 8 store filter_asian and filter_india as 1, and an untouched ethnicity is
        // stored as 0.
        assertEquals(1, prefs().getInt("filter_asian", 0));
        assertEquals(1, prefs().getInt("filter_india", 0));
        assertEquals(0, prefs().getInt("filter_black", 0));
        main.findViewById(R.id.layout_list).performClick();
        idleFor(100);
        assertEquals("Ivy", MainListTest.name(list, 0, 1));
    }

    @Test
    public void theStoredLocationGoesWithTheSave() {
        ActivityMain main = openMain();
        // A stored location id and type are sent with the ethnicities; after the only matching
        // profile is passed, the spark tab shows its empty note.
        prefs().edit().putInt("filter_locationId", 5).putInt("filter_locationType", 1).commit();
        choose(ethnicityDialog(), 3, 8);
        waitFor(() -> SparkTest.text(main, R.id.tv_spark_name).equals("Chloe"));
        SparkTest.pass(main, this);
        waitFor(() -> main.findViewById(R.id.layout_spark_noinfo).getVisibility() == View.VISIBLE);
    }

    @Test
    public void aFilterThatSelectsNobodyShowsTheEmptyNotes() {
        ActivityMain main = openMain();
        // Label 1 alone matches nobody, so both tabs end up showing their empty notes.
        choose(ethnicityDialog(), 1);
        waitFor(() -> main.findViewById(R.id.layout_spark_noinfo).getVisibility() == View.VISIBLE);
        main.findViewById(R.id.layout_list).performClick();
        waitFor(() -> main.findViewById(R.id.layout_list_noinfo).getVisibility() == View.VISIBLE);
    }

    @Test
    public void aRefusedSaveKeepsTheOldFilter() throws Exception {
        ActivityMain main = openMain();
        // Location id 999 makes the stub server refuse the save.
        prefs().edit().putInt("filter_locationId", 999).putInt("filter_locationType", 1).commit();
        choose(ethnicityDialog(), 3);
        // There is no change to wait for, so the test alternates idling the main looper with real
        // sleeps for about 300 ms, giving the reply time to arrive.
        for (int i = 0; i < 30; i++) { idleFor(10); Thread.sleep(10); }
        assertEquals(0, prefs().getInt("filter_asian", 0));
        assertEquals("Bella", SparkTest.text(main, R.id.tv_spark_name));
    }

    @Test
    public void dontShowAgainSticksButTheIconStillOpensIt() {
        openMain();
        Dialog first = ethnicityDialog();
        // The check icon marks don't-show-again; saving with no labels then stores filter_white as
        // 0 and not_pop_up as 1.
        first.findViewById(R.id.img_check).performClick();
        choose(first);
        waitFor(() -> prefs().getInt("filter_white", -1) == 0);
        assertEquals(1, prefs().getInt("not_pop_up", 0));
        ActivityMain again = Robolectric.buildActivity(ActivityMain.class).setup().get();
        // A newly built main screen shows no new dialog, so the latest one is still the first;
        // only the top filter icon opens another.
        assertSame(first, ethnicityDialog());
        again.findViewById(R.id.img_top_filter).performClick();
        assertNotSame(first, ethnicityDialog());
    }
}
