// Stand-in for the crash reporting service (it can't be had here): each log line and each
// report is written to android.util.Log.
package com.google.firebase.crash;

import android.util.Log;

public class FirebaseCrash {

    private static final String TAG = "FirebaseCrash";

    public static void logcat(int priority, String tag, String message) {
        // Only logcat; the real call also records it.
        Log.println(priority, tag, message);
    }

    public static void report(Throwable error) {
        Log.e(TAG, "report", error);
    }
}
