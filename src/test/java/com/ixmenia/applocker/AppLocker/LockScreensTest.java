/*
 * Robolectric tests of the PIN lock screen and the pattern screen in its create and compare modes.
 * Each test drives the screen's views and checks toasts, messages, the next started activity and
 * the result handed back. Before each test, ServiceController's remembered unlocks are cleared, so
 * a relock grant from one test cannot let another test's lock screen through.
 */
package com.ixmenia.applocker.AppLocker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ixmenia.applocker.AppLocker.Activity.RetrivePswActivity;
import com.ixmenia.applocker.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The PIN lock screen and the pattern screen. */
@RunWith(RobolectricTestRunner.class)
public class LockScreensTest {
    /**
     * Used to store the PIN and the relock options before a lock screen is built.
     */
    private final LockSettings settings = new LockSettings(RuntimeEnvironment.getApplication());

    @Before
    public void forgetUnlocks() {
        // Without this, an unlock left over from an earlier test could make a new lock screen
        // finish at once.
        ServiceController.reset();
    }

    /**
     * Cells '1' to '9' map to grid children 0 to 8, so "1478" taps children 0, 3, 6 and 7, then
     * presses OK.
     */
    public static void tapPattern(LockPatternActivity screen, String cells) {
        for (char cell : cells.toCharArray()) {
            ((ViewGroup) screen.findViewById(R.id.pattern_grid)).getChildAt(cell - '1').performClick();
        }
        screen.findViewById(R.id.pattern_ok).performClick();
    }

    private static LockPatternActivity patternScreen(String action, String pattern) {
        // Sets an explicit class and an action; the action alone picks create or compare mode.
        Intent intent = new Intent(action, null, RuntimeEnvironment.getApplication(), LockPatternActivity.class);
        if (pattern != null) {
            // The pattern goes in as a char array. With null it is left out, which is what create
            // mode is built with.
            intent.putExtra(LockPatternActivity.EXTRA_PATTERN, pattern.toCharArray());
        }
        return Robolectric.buildActivity(LockPatternActivity.class, intent).setup().get();
    }

    private static String message(LockPatternActivity screen) {
        return ((TextView) screen.findViewById(R.id.pattern_msg)).getText().toString();
    }

    @Test
    public void pinScreenUnlocksOnTheRightPinAndRelockLetsThrough() {
        settings.setPassword("1234");
        settings.setRelockEnabled(true);
        // The relock timeout is stored as a string.
        settings.setRelockTimeout("5");
        LockScreenActivity screen = Robolectric.buildActivity(LockScreenActivity.class).setup().get();
        EditText pin = (EditText) screen.findViewById(R.id.lock_pin);
        pin.setText("4321");
        screen.findViewById(R.id.lock_ok).performClick();
        assertEquals(screen.getString(R.string.str_wrong_pwd_toast), ShadowToast.getTextOfLatestToast());
        // A wrong PIN clears the field and leaves the screen open.
        assertEquals("", pin.getText().toString());
        assertFalse(screen.isFinishing());
        screen.findViewById(R.id.lock_forgot).performClick();
        assertEquals(RetrivePswActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        pin.setText("1234");
        screen.findViewById(R.id.lock_ok).performClick();
        assertTrue(screen.isFinishing());
        // Right after the correct PIN, a new lock screen finishes at once, because relock lets the
        // app through within its timeout.
        assertTrue(Robolectric.buildActivity(LockScreenActivity.class).setup().get().isFinishing());
    }

    @Test
    public void createdPatternIsConfirmedAndReturned() {
        LockPatternActivity screen = patternScreen(LockPatternActivity.ACTION_CREATE_PATTERN, null);
        // Three cells are rejected as too short; the four-cell "1478" is then accepted as a first
        // entry.
        tapPattern(screen, "123");
        assertEquals(screen.getString(R.string.str_pattern_too_short), message(screen));
        tapPattern(screen, "1478");
        // The confirmation differs, so the screen says so and forgets the first entry.
        tapPattern(screen, "1479");
        assertEquals(screen.getString(R.string.str_pattern_unlike), message(screen));
        tapPattern(screen, "1478");
        // Still open, because after a mismatch this "1478" counted as a new first entry, not as
        // the confirmation.
        assertFalse(screen.isFinishing());
        tapPattern(screen, "1478");
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The result hands back the confirmed cells as the same char array extra used for input.
        assertArrayEquals("1478".toCharArray(),
                shadowOf(screen).getResultIntent().getCharArrayExtra(LockPatternActivity.EXTRA_PATTERN));
    }

    @Test
    public void comparedPatternMustMatch() {
        LockPatternActivity screen = patternScreen(LockPatternActivity.ACTION_COMPARE_PATTERN, "2586");
        // One cell off from the stored "2586" gives the wrong-pattern toast and the screen stays.
        tapPattern(screen, "2589");
        assertEquals(screen.getString(R.string.str_pattern_wrong_toast), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        screen.findViewById(R.id.pattern_forgot).performClick();
        assertEquals(RetrivePswActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        tapPattern(screen, "2586");
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
    }
}
