package haibison.android.lockpattern.utils;

import android.content.Context;

/**
 * Stand-in for the lock pattern library's settings class, which no registry here serves: only
 * the member the app calls. The flag is read by com.ixmenia.applocker.AppLocker.LockPatternActivity.
 */
public class AlpSettings {
    public static class Security {
        /** Switches auto-save on or off: whether the pattern screen stores the pattern it creates. */
        public static void setAutoSavePattern(Context context, boolean autoSave) {
            context.getSharedPreferences("lockpattern", Context.MODE_PRIVATE).edit()
                    .putBoolean("auto_save_pattern", autoSave).apply();
        }
    }
}
