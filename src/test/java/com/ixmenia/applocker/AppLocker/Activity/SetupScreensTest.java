/*
 * Robolectric tests that drive the PIN setup screen and the mail setup screen through their
 * buttons, then check what they saved in LockSettings, which toast they showed, which activity
 * they started next and whether they finished. Every test builds a fresh activity, and the helpers
 * read its views directly. The shared settings object reads back what the screens wrote. The last
 * test sends a screen-off broadcast to two setup screens that are in different lifecycle states.
 */
package com.ixmenia.applocker.AppLocker.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.ixmenia.applocker.AppLocker.ApplicationListActivity;
import com.ixmenia.applocker.AppLocker.LockSettings;
import com.ixmenia.applocker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The PIN and e-mail screens, and their closing when the screen turns off. */
@RunWith(RobolectricTestRunner.class)
public class SetupScreensTest {
    /**
     * Indexed by digit value, so DIGITS[d] must be the button for d; the order 0 to 9 matters to
     * type().
     */
    private static final int[] DIGITS = {R.id.number_button_0, R.id.number_button_1, R.id.number_button_2,
            R.id.number_button_3, R.id.number_button_4, R.id.number_button_5, R.id.number_button_6,
            R.id.number_button_7, R.id.number_button_8, R.id.number_button_9};

    /**
     * Works on the application context, so it reads back what the screens stored. One test also
     * writes through it before typing.
     */
    private final LockSettings settings = new LockSettings(RuntimeEnvironment.getApplication());

    private static void type(SetPasswordActivity screen, String digits) {
        for (char digit : digits.toCharArray()) {
            // digit - '0' turns '3' into index 3. Any character other than 0 to 9 would fall
            // outside the array and throw.
            screen.findViewById(DIGITS[digit - '0']).performClick();
        }
        // Moves the main looper clock 200 ms on, so any task the screen posted for up to that long
        // after the last key runs before the test checks it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    private static String message(SetPasswordActivity screen) {
        return ((TextView) screen.findViewById(R.id.txt_msg)).getText().toString();
    }

    /**
     * Gives 0 to 4, one for each of the four PIN dots that is shown as selected.
     */
    private static int dotsSelected(SetPasswordActivity screen) {
        int selected = 0;
        for (int id : new int[]{R.id.psw_button_1, R.id.psw_button_2, R.id.psw_button_3, R.id.psw_button_4}) {
            selected += screen.findViewById(id).isSelected() ? 1 : 0;
        }
        return selected;
    }

    @Test
    public void samePinTwiceIsSavedAndAsksForMail() {
        SetPasswordActivity screen = Robolectric.buildActivity(SetPasswordActivity.class).setup().get();
        // Switched off first, so the assertTrue below shows that saving the PIN turned the lock on
        // rather than finding it already on.
        settings.setPasswordLock(false);
        type(screen, "1234");
        // After four digits the screen does not save yet; it asks for the same PIN again.
        assertEquals(screen.getString(R.string.str_set_pwd_confirm), message(screen));
        type(screen, "1234");
        assertEquals("1234", settings.getPassword());
        assertTrue(settings.isPasswordLock());
        assertTrue(screen.getSharedPreferences("data", Context.MODE_PRIVATE).getBoolean("isfirst", false));
        assertEquals(screen.getString(R.string.str_set_pwd_success_toast), ShadowToast.getTextOfLatestToast());
        // getNextStartedActivity takes the next queued intent off the shadow, so each call sees a
        // later start.
        assertEquals(SetMailActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void differentSecondPinStartsOver() {
        SetPasswordActivity screen = Robolectric.buildActivity(SetPasswordActivity.class).setup().get();
        type(screen, "1234");
        type(screen, "5678");
        // A mismatch shows the error toast and drops back to the first prompt.
        assertEquals(screen.getString(R.string.str_error_pwd_toast), ShadowToast.getTextOfLatestToast());
        assertEquals(screen.getString(R.string.str_set_pwd), message(screen));
        // Empty because nothing was saved; this relies on Robolectric giving each test a fresh
        // application with empty preferences.
        assertEquals("", settings.getPassword());
        // Starts over from the first prompt, so two matching entries of 5678 are now needed to
        // save.
        type(screen, "5678");
        type(screen, "5678");
        assertEquals("5678", settings.getPassword());
    }

    @Test
    public void deleteAndClearKeysUpdateTheDots() {
        SetPasswordActivity screen = Robolectric.buildActivity(SetPasswordActivity.class).setup().get();
        type(screen, "123");
        assertEquals(3, dotsSelected(screen));
        // Delete removes only the last digit: "123" becomes "12", and typing 4 then gives "124".
        screen.findViewById(R.id.btn_delete).performClick();
        assertEquals(2, dotsSelected(screen));
        type(screen, "4");
        // Reads the screen's password field directly, so that field must stay visible to this
        // package.
        assertEquals("124", screen.password);
        assertEquals(3, dotsSelected(screen));
        screen.findViewById(R.id.btn_clear).performClick();
        assertEquals(0, dotsSelected(screen));
        assertEquals("", screen.password);
    }

    @Test
    public void backOnFirstRunGoesHome() {
        SetPasswordActivity screen = Robolectric.buildActivity(SetPasswordActivity.class).setup().get();
        // With no PIN stored yet, back leaves through a HOME intent instead of returning to an
        // earlier screen.
        screen.onBackPressed();
        Intent home = shadowOf(screen).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void validMailIsSavedAndOpensTheAppList() {
        SetMailActivity screen = Robolectric.buildActivity(SetMailActivity.class).setup().get();
        EditText input = (EditText) screen.findViewById(R.id.emailInput);
        // Both the empty text and an address without an @ must give the same toast, store nothing
        // and start nothing.
        for (String invalid : new String[]{"", "not-an-address"}) {
            input.setText(invalid);
            screen.findViewById(R.id.next).performClick();
            assertEquals(screen.getString(R.string.str_set_email_error_toast), ShadowToast.getTextOfLatestToast());
            assertEquals("", settings.getEmail());
            assertNull(shadowOf(screen).getNextStartedActivity());
        }
        // An address with dots, a hyphen and several domain parts must pass the check.
        input.setText("jane.doe-x@mail.example.co.uk");
        screen.findViewById(R.id.next).performClick();
        assertEquals("jane.doe-x@mail.example.co.uk", settings.getEmail());
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(ApplicationListActivity.class.getName(), next.getComponent().getClassName());
        // The default of true makes this fail if the extra is missing, so the screen must put
        // false explicitly.
        assertFalse(next.getBooleanExtra(ApplicationListActivity.EXTRA_FIRST_OPEN, true));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void laterAndBackOpenTheAppList() {
        SetMailActivity later = Robolectric.buildActivity(SetMailActivity.class).setup().get();
        later.findViewById(R.id.later).performClick();
        assertEquals(ApplicationListActivity.class.getName(), shadowOf(later).getNextStartedActivity().getComponent().getClassName());
        // A second screen is used, so the intent started by the first button cannot be mistaken
        // for the one started by back.
        SetMailActivity back = Robolectric.buildActivity(SetMailActivity.class).setup().get();
        back.findViewById(R.id.back).performClick();
        assertEquals(ApplicationListActivity.class.getName(), shadowOf(back).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void openSetupScreensCloseWhenTheScreenTurnsOff() {
        SetPasswordActivity pin = Robolectric.buildActivity(SetPasswordActivity.class).setup().get();
        // Taken through pause and stop before the broadcast; the test expects only the screen that
        // is still in front to close.
        ActivityController<SetMailActivity> mail = Robolectric.buildActivity(SetMailActivity.class).setup().pause().stop();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // Runs the broadcast delivery that sendBroadcast queued on the main looper; without this
        // neither screen would have reacted yet.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(pin.isFinishing());
        assertFalse(mail.get().isFinishing());
    }
}
