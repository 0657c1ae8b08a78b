/*
 * The state is one static field, so it lives only as long as the process and every lock screen in
 * it sees the same value. elapsedRealtime keeps counting through sleep and ignores wall-clock
 * changes.
 */
package com.ixmenia.applocker.AppLocker;

import android.content.Context;
import android.os.SystemClock;
import android.text.format.DateUtils;

/**
 * The lock service's relock memory: the time of the last successful unlock. While relock is on
 * and that unlock is younger than the relock timeout, the lock screens let the user through.
 */
public class ServiceController {
    private static final long NONE = -1;
    private static long lastUnlock = NONE;

    public static void unlocked() {
        lastUnlock = SystemClock.elapsedRealtime();
    }

    /** Forgets the last unlock, so the next lock screen asks again. */
    public static void reset() {
        lastUnlock = NONE;
    }

    public static boolean isRelockPassing(Context context) {
        LockSettings settings = LockSettings.getInstance(context);
        // Worked case: a timeout of 2 gives 120000 ms, so an unlock 119 seconds ago passes and one
        // 120 seconds ago does not; a timeout of 0 never passes.
        return lastUnlock != NONE && settings.isRelockEnabled()
                && SystemClock.elapsedRealtime() - lastUnlock < settings.getRelockTimeout() * DateUtils.MINUTE_IN_MILLIS;
    }
}
