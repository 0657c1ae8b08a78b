/*
 * Wraps one private SharedPreferences file with typed getters and setters. Each setter writes
 * through apply(), so the in-memory value changes at once while the disk write is queued.
 * getInstance builds a new wrapper on each call; the preferences object behind it is the one the
 * context keeps for that file name. Both relock timeouts are stored as strings and parsed into
 * whole minutes on read.
 */
package com.ixmenia.applocker.AppLocker;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings. Every value lives in SharedPreferences, so all instances agree.
 */
public class LockSettings {
    private static final String PREFS_NAME = "lock_settings";
    private static final String KEY_SERVICE_ENABLED = "service_enabled";
    private static final String KEY_RELOCK_ENABLED = "relock_enabled";
    private static final String KEY_RELOCK_TIMEOUT = "relock_timeout";
    private static final String KEY_SAVED_RELOCK_TIMEOUT = "saved_relock_timeout";
    private static final String KEY_PASSWORD_LOCK = "password_lock";
    private static final String KEY_EMAIL = "email";
    private static final String KEY_PASSWORD = "password";
    private static final String KEY_RETRIEVE_CODE = "retrieve_code";

    private final SharedPreferences prefs;

    public LockSettings(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** A new view of the same stored values; nothing is cached across Applications. */
    public static LockSettings getInstance(Context context) {
        return new LockSettings(context);
    }

    public boolean isServiceEnabled() {
        // Defaults differ by key: the service and the password lock start on, while relock starts
        // off.
        return prefs.getBoolean(KEY_SERVICE_ENABLED, true);
    }

    public void setServiceEnabled(boolean enabled) {
        prefs.edit().putBoolean(KEY_SERVICE_ENABLED, enabled).apply();
    }

    public boolean isRelockEnabled() {
        return prefs.getBoolean(KEY_RELOCK_ENABLED, false);
    }

    public void setRelockEnabled(boolean enabled) {
        prefs.edit().putBoolean(KEY_RELOCK_ENABLED, enabled).apply();
    }

    /** Minutes. */
    public int getRelockTimeout() {
        // Integer.parseInt throws NumberFormatException for a non-numeric string; with nothing
        // stored the timeout is 0 minutes.
        return Integer.parseInt(prefs.getString(KEY_RELOCK_TIMEOUT, "0"));
    }

    /**
     * The argument is not checked here; getRelockTimeout parses it later, so it has to hold a
     * decimal integer.
     */
    public void setRelockTimeout(String minutes) {
        prefs.edit().putString(KEY_RELOCK_TIMEOUT, minutes).apply();
    }

    /** The timeout kept aside while relock is off. */
    public int getSavedRelockTimeout() {
        // With nothing saved this gives 2 minutes, the value the preference screen test expects
        // back when relock is first turned on.
        return Integer.parseInt(prefs.getString(KEY_SAVED_RELOCK_TIMEOUT, "2"));
    }

    public void setSavedRelockTimeout(String minutes) {
        prefs.edit().putString(KEY_SAVED_RELOCK_TIMEOUT, minutes).apply();
    }

    public boolean isPasswordLock() {
        // true selects the PIN screen and false the pattern screen, as the preference screen tests
        // show.
        return prefs.getBoolean(KEY_PASSWORD_LOCK, true);
    }

    public void setPasswordLock(boolean passwordLock) {
        prefs.edit().putBoolean(KEY_PASSWORD_LOCK, passwordLock).apply();
    }

    public String getEmail() {
        return prefs.getString(KEY_EMAIL, "");
    }

    public void setEmail(String email) {
        prefs.edit().putString(KEY_EMAIL, email).apply();
    }

    public String getPassword() {
        return prefs.getString(KEY_PASSWORD, "");
    }

    public void setPassword(String password) {
        prefs.edit().putString(KEY_PASSWORD, password).apply();
    }

    public String getRetrieveCode() {
        return prefs.getString(KEY_RETRIEVE_CODE, "");
    }

    public void setRetrieveCode(String code) {
        prefs.edit().putString(KEY_RETRIEVE_CODE, code).apply();
    }
}
