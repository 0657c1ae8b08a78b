/*
 * Keeps one screen-off receiver per registered context in a static map, so a second register call
 * for the same context does nothing until unregister removes it. unregister hands the receiver
 * that register created back to that same context, and a context that was never registered is
 * skipped.
 */
package com.ixmenia.applocker.AppLocker.util;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Finishes a registered activity when the screen turns off, so that no setup screen stays open
 * behind the device's lock.
 */
public class LockScreenMonitor {
    private static final Map<Context, BroadcastReceiver> receivers = new WeakHashMap<>();

    public static void register(final Context context) {
        if (receivers.containsKey(context)) {
            return;
        }
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                // Only an Activity can be finished; for any other context the receiver does
                // nothing.
                if (context instanceof Activity) {
                    ((Activity) context).finish();
                }
            }
        };
        receivers.put(context, receiver);
        context.registerReceiver(receiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
    }

    public static void unregister(Context context) {
        BroadcastReceiver receiver = receivers.remove(context);
        if (receiver != null) {
            context.unregisterReceiver(receiver);
        }
    }
}
