/*
 * Stand-in for Google's old GCM client library (com.google.android.gcm), which no package
 * registry serves. Only the member the app calls: the registration id kept by the last
 * registration that GCMBaseIntentService received from the push host.
 */
package com.google.android.gcm;

import android.content.Context;

public final class GCMRegistrar {

    static final String PREFERENCES = "gcm_stub";
    static final String REGISTRATION_ID = "regId";

    private GCMRegistrar() {
    }

    /** The id of the last registration, "" before one. */
    public static String getRegistrationId(Context context) {
        // Unlike the GCM library, this stub never checks the app version; GCM resets the id to ""
        // after an app update.
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(REGISTRATION_ID, "");
    }

    static void setRegistrationId(Context context, String regId) {
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putString(REGISTRATION_ID, regId).commit();
    }
}
