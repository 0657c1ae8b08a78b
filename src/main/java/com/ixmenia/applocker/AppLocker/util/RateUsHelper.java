/*
 * Builds a market-scheme view intent with this app's package name as the id; with no app to handle
 * it, startActivity throws ActivityNotFoundException.
 */
package com.ixmenia.applocker.AppLocker.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens this app's page in the app store.
 */
public class RateUsHelper {
    public static void show(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + activity.getPackageName())));
    }
}
