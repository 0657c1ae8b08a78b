/*
 * A single shared instance whose methods write debug lines under the EventTracker tag; update
 * carries no data, and logEvent logs the event name as given.
 */
package com.ixmenia.applocker.accessibility.analytics;

import android.util.Log;

/**
 * Stand-in for the analytics service, which is not part of this code: each call is only written
 * to the log.
 */
public class EventTracker {
    private static final String TAG = "EventTracker";
    private static final EventTracker INSTANCE = new EventTracker();

    public static EventTracker getInstance() {
        return INSTANCE;
    }

    public void update() {
        Log.d(TAG, "update");
    }

    public void logEvent(String event) {
        Log.d(TAG, "event " + event);
    }
}
