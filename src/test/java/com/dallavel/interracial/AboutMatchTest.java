/*
 * Robolectric tests of the screen that edits which ethnicities a user wants to match and the
 * user's declaration, opened from my profile through two edit buttons. They read each toggle's
 * state from its text colour and click toggles and save. They then check what the save did through
 * the app's preferences and whether the screen finishes.
 */
package com.dallavel.interracial;

import static com.dallavel.interracial.ProfileMineTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import com.dallavel.interracial.activity.ActivityAboutMatch;
import com.dallavel.interracial.activity.ActivityProfileMine;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** About match. */
public class AboutMatchTest extends AppTestBase {
    private static final int[] TOGGLES = {R.id.tv_ethnicity_1, R.id.tv_ethnicity_2, R.id.tv_ethnicity_3,
            R.id.tv_ethnicity_4, R.id.tv_ethnicity_5};

    private ActivityAboutMatch open(ActivityProfileMine p) {
        p.findViewById(R.id.img_top_edit).performClick();
        p.findViewById(R.id.img_edit_aboutmatch).performClick();
        return next(ActivityAboutMatch.class);
    }

    /** The chosen toggles, as "1"/"0" from the first to the fifth. */
    private String chosen(ActivityAboutMatch m) {
        StringBuilder s = new StringBuilder();
        for (int id : TOGGLES)
            s.append(((TextView) m.findViewById(id)).getCurrentTextColor() == app.getColor(R.color.white) ? 1 : 0);
        return s.toString();
    }

    @Test
    public void savesMatchEthnicitiesAndDeclaration() {
        ActivityProfileMine p = openMyProfile();
        ActivityAboutMatch m = open(p);
        // The seeded user starts with the first, second and fourth toggles chosen.
        assertEquals("11010", chosen(m));
        assertEquals("Hi, I am Alex. Happy to meet people of every background.", text(m, R.id.et_declaration));
        // Each click flips one toggle: the second turns off and the fifth turns on, so 11010
        // becomes 10011.
        m.findViewById(R.id.tv_ethnicity_2).performClick();
        m.findViewById(R.id.tv_ethnicity_5).performClick();
        assertEquals("10011", chosen(m));
        ((EditText) m.findViewById(R.id.et_declaration)).setText("  Kind people welcome.  ");
        m.findViewById(R.id.tv_save).performClick();
        // Saved as the chosen positions joined by commas, with the declaration's surrounding
        // spaces trimmed.
        waitFor(() -> prefs().getString("user_ethnicityMatch", "").equals("1,4,5"));
        assertEquals("Kind people welcome.", prefs().getString("user_declaration", ""));
        // Advances the main looper 600 ms before checking that the screen has finished and the
        // profile shows the new text.
        idleFor(600);
        assertTrue(m.isFinishing());
        assertEquals("Kind people welcome.", text(p, R.id.tv_declaration));
    }

    @Test
    public void noEthnicityOrAnEmptyDeclarationSendsNothing() {
        ActivityAboutMatch m = open(openMyProfile());
        // Turning off the three seeded choices leaves none chosen.
        for (int id : new int[]{R.id.tv_ethnicity_1, R.id.tv_ethnicity_2, R.id.tv_ethnicity_4})
            m.findViewById(id).performClick();
        assertEquals("00000", chosen(m));
        int dialogs = ShadowDialog.getShownDialogs().size();
        m.findViewById(R.id.tv_save).performClick();
        // Second try: one ethnicity chosen, but a declaration of only spaces.
        m.findViewById(R.id.tv_ethnicity_3).performClick();
        ((EditText) m.findViewById(R.id.et_declaration)).setText("   ");
        m.findViewById(R.id.tv_save).performClick();
        idleFor(600);
        // Neither save showed a new dialog or finished the screen, and the stored match list is
        // still the seeded 1,2,4.
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        assertFalse(m.isFinishing());
        assertEquals("1,2,4", prefs().getString("user_ethnicityMatch", ""));
    }
}
