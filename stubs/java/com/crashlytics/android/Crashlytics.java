/*
 * Stand-in for Crashlytics crash reporting, a service that doesn't run here: it lets the app's
 * calls run and writes what they give to the log.
 */
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

    private static final String TAG = "Crashlytics";

    public static void setUserIdentifier(String identifier) {
        Log.d(TAG, "user identifier " + identifier);
    }

    public static void setUserEmail(String email) {
        Log.d(TAG, "user email " + email);
    }

    public static void setUserName(String name) {
        Log.d(TAG, "user name " + name);
    }

    public static void setString(String key, String value) {
        Log.d(TAG, key + " " + value);
    }
}
