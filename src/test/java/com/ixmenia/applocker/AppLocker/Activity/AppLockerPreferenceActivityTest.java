/*
 * Drives the settings screen under Robolectric. Each test clicks list rows by position, drains the
 * main looper so posted work runs, and then checks LockSettings, the started intents, dialogs and
 * toasts. setUp clears the relock memory, which lives in a static field, so an unlock from one
 * test cannot reach the next. The row positions are fixed constants, so a change to the screen's
 * row order breaks these tests.
 */
package com.ixmenia.applocker.AppLocker.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.ixmenia.applocker.AppLocker.LockScreensTest.tapPattern;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.ixmenia.applocker.AppLocker.LockPatternActivity;
import com.ixmenia.applocker.AppLocker.LockScreenActivity;
import com.ixmenia.applocker.AppLocker.LockSettings;
import com.ixmenia.applocker.AppLocker.ServiceController;
import com.ixmenia.applocker.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The w411dp-h891dp qualifier gives a screen tall enough for all eleven rows to exist as list
 * children, which the lookups by child index rely on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class AppLockerPreferenceActivityTest {
    /**
     * Row positions; they equal child indexes only because every row is on screen.
     */
    private static final int SERVICE = 1, CHANGE_PASSWORD = 3, RELOCK = 4, RELOCK_TIME = 5, LOCK_TYPE = 6,
            RETRIEVAL = 8, RATE_US = 10;

    private AppLockerPreferenceActivity activity;
    private ListView list;
    private LockSettings settings;

    @Before
    public void setUp() {
        ServiceController.reset();
        // setup() runs create, start, resume and makes the window visible, so the list is laid out
        // and its children exist.
        activity = Robolectric.buildActivity(AppLockerPreferenceActivity.class).setup().get();
        list = (ListView) activity.findViewById(android.R.id.list);
        // A separate wrapper over the same preferences file, so it sees whatever the activity
        // writes.
        settings = new LockSettings(activity);
    }

    private void click(int position) {
        // The row position is passed as both the position and the id.
        list.performItemClick(list.getChildAt(position), position, position);
        // Runs whatever work the click posted to the main looper before the test makes its
        // assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String title(int position) {
        return ((TextView) list.getChildAt(position).findViewById(R.id.setting_item_title)).getText().toString();
    }

    private CheckBox check(int position) {
        return (CheckBox) list.getChildAt(position).findViewById(R.id.setting_item_check);
    }

    /**
     * Each call consumes one started intent and returns null once none remain.
     */
    private Intent nextStarted() {
        return shadowOf(activity).getNextStartedActivity();
    }

    private void pick(int position) {
        // Assumes the latest dialog is a list-style AlertDialog.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(dialog.getListView()).performItemClick(position);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void listShowsRowsAndBackCloses() {
        // Eleven children means every row is laid out, not only a visible slice.
        assertEquals(11, list.getChildCount());
        assertEquals(activity.getString(R.string.setting_item_service_enable), title(SERVICE));
        assertEquals(activity.getString(R.string.setting_item_service_rateus), title(RATE_US));
        activity.findViewById(R.id.back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void serviceRowTogglesSettingAndCheckBox() {
        // The service setting defaults to on when nothing is stored.
        assertTrue(check(SERVICE).isChecked());
        // Clicking the box and clicking the row both flip the setting, and after a row click the
        // box shows the new state.
        check(SERVICE).performClick();
        assertFalse(settings.isServiceEnabled());
        click(SERVICE);
        assertTrue(settings.isServiceEnabled());
        assertTrue(check(SERVICE).isChecked());
        click(SERVICE);
        assertFalse(check(SERVICE).isChecked());
    }

    @Test
    public void changePasswordOpensSetupOfTheLockType() {
        // With the default PIN lock the row starts SetPasswordActivity plainly; with pattern lock
        // it starts LockPatternActivity for a result, in create mode.
        click(CHANGE_PASSWORD);
        assertEquals(SetPasswordActivity.class.getName(), nextStarted().getComponent().getClassName());
        settings.setPasswordLock(false);
        click(CHANGE_PASSWORD);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(LockPatternActivity.ACTION_CREATE_PATTERN, started.intent.getAction());
        assertEquals(LockPatternActivity.class.getName(), started.intent.getComponent().getClassName());
    }

    @Test
    public void relockRowSetsTimeoutAsideAndForgetsTheUnlock() {
        // Turning relock on restores the saved timeout of 2, and a fresh unlock then lets the PIN
        // screen finish at once.
        click(RELOCK);
        assertTrue(settings.isRelockEnabled());
        assertEquals(2, settings.getRelockTimeout());
        ServiceController.unlocked();
        assertTrue(Robolectric.buildActivity(LockScreenActivity.class).setup().get().isFinishing());

        // Turning relock off sets the live timeout to 0 while keeping 2 aside; after turning it
        // back on the lock screen still asks, so the toggling forgot the earlier unlock.
        click(RELOCK);
        assertFalse(settings.isRelockEnabled());
        assertEquals(0, settings.getRelockTimeout());
        assertEquals(2, settings.getSavedRelockTimeout());
        click(RELOCK);
        assertEquals(2, settings.getRelockTimeout());
        assertFalse(Robolectric.buildActivity(LockScreenActivity.class).setup().get().isFinishing());
    }

    @Test
    public void relockTimeRowOffersTimeoutsOnlyWhileRelockIsOn() {
        // While relock is off the row does nothing and no dialog appears.
        click(RELOCK_TIME);
        assertNull(ShadowDialog.getLatestDialog());

        click(RELOCK);
        click(RELOCK_TIME);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        String[] entries = activity.getResources().getStringArray(R.array.relock_timeout_entries);
        assertEquals(entries.length, dialog.getListView().getCount());
        assertEquals(entries[3], dialog.getListView().getItemAtPosition(3));
        // Entry 1 is marked as the current choice for a 2-minute timeout; picking entry 3 stores
        // 10, which the row title then shows.
        assertEquals(1, dialog.getListView().getCheckedItemPosition());
        pick(3);
        assertEquals(10, settings.getRelockTimeout());
        assertEquals(activity.getString(R.string.setting_item_service_current_relocktime, 10), title(RELOCK_TIME));
    }

    @Test
    public void createdPatternSwitchesToPatternLockAndAsksForMail() {
        // Choice 1 in the lock type dialog starts pattern creation for a result.
        click(LOCK_TYPE);
        pick(1);
        Intent create = shadowOf(activity).getNextStartedActivityForResult().intent;
        ActivityController<LockPatternActivity> patternScreen = Robolectric.buildActivity(LockPatternActivity.class, create).setup();
        // Two rounds cover the first draw and its confirmation.
        for (int round = 0; round < 2; round++) {
            tapPattern(patternScreen.get(), "1235");
        }
        ShadowActivity created = shadowOf(patternScreen.get());
        assertEquals(Activity.RESULT_OK, created.getResultCode());

        // Feeding the result back switches to pattern lock, shows the created toast and, with no
        // mail address stored, opens SetMailActivity.
        shadowOf(activity).receiveResult(create, created.getResultCode(), created.getResultIntent());
        assertFalse(settings.isPasswordLock());
        assertEquals(activity.getString(R.string.str_lock_pattern_created_toast), ShadowToast.getTextOfLatestToast());
        assertEquals(SetMailActivity.class.getName(), nextStarted().getComponent().getClassName());

        // A compare intent carries no EXTRA_PATTERN, so the check falls back to the pattern in the
        // lockpattern preferences; finishing shows that the created pattern was stored there.
        Intent compare = new Intent(LockPatternActivity.ACTION_COMPARE_PATTERN, null, activity, LockPatternActivity.class);
        LockPatternActivity check = Robolectric.buildActivity(LockPatternActivity.class, compare).setup().get();
        tapPattern(check, "1235");
        assertTrue(check.isFinishing());

        // Once an address is stored, the same result no longer opens the mail screen.
        settings.setEmail("me@mail.com");
        shadowOf(activity).clearNextStartedActivities();
        shadowOf(activity).receiveResult(create, created.getResultCode(), created.getResultIntent());
        assertNull(nextStarted());
    }

    @Test
    public void retrievalAndRateRowsOpenTheirScreens() {
        click(RETRIEVAL);
        assertEquals(SetMailActivity.class.getName(), nextStarted().getComponent().getClassName());
        click(RATE_US);
        Intent rate = nextStarted();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // The store intent is built from the package name of the app under test.
        assertEquals("market://details?id=com.ixmenia.applocker", rate.getDataString());
    }
}
