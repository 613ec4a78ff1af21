/*
 * Stand-in for the Google Cloud Messaging client library (com.google.android.gcm), written from
 * the app's own calls (RendaLinActivity, GCMManager, GCMIntentService).
 * GCMRegistrar keeps the app's push state in the app's SharedPreferences (PREFERENCES below):
 * the registration id and the "registered on the push server" flag. The push server is not
 * rebuilt, so register() makes the registration id itself and hands it to the app as the
 * library would, in a REGISTRATION broadcast to the app's package (extra registration_id), which
 * the app's GCMBroadcastReceiver passes to its GCMBaseIntentService; unregister() sends the same
 * broadcast with the extra unregistered. No retries with back-off, no app-version check, no
 * expiry of the server flag.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public final class GCMRegistrar {

    /** The app's SharedPreferences file that holds the push state. */
    static final String PREFERENCES = "com.google.android.gcm";
    private static final String PROPERTY_REG_ID = "regId";
    private static final String PROPERTY_ON_SERVER = "onServer";

    static final String INTENT_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    static final String INTENT_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    static final String EXTRA_REGISTRATION_ID = "registration_id";
    static final String EXTRA_UNREGISTERED = "unregistered";
    static final String EXTRA_ERROR = "error";

    private GCMRegistrar() {
    }

    /** Every device can take the pushes of this stand-in: nothing to refuse. */
    public static void checkDevice(Context context) {
    }

    /** The stored registration id, or "" when the app has none. */
    public static String getRegistrationId(Context context) {
        return getPreferences(context).getString(PROPERTY_REG_ID, "");
    }

    /**
     * Gets a registration id for the app: a new one is made here (no push server) and sent to the
     * app's package as the REGISTRATION broadcast the library would cause.
     */
    public static void register(Context context, String... senderIds) {
        Intent intent = registrationIntent(context);
        intent.putExtra(EXTRA_REGISTRATION_ID, "APA91-" + UUID.randomUUID());
        context.sendBroadcast(intent);
    }

    /** Forgets the registration id and tells the app with an "unregistered" REGISTRATION broadcast. */
    public static void unregister(Context context) {
        String oldId = getRegistrationId(context);
        setRegistrationId(context, "");
        Intent intent = registrationIntent(context);
        intent.putExtra(EXTRA_UNREGISTERED, oldId);
        context.sendBroadcast(intent);
    }

    /** Nothing is held between calls (no receiver, no pending retry), so there is nothing to release. */
    public static void onDestroy(Context context) {
    }

    public static boolean isRegisteredOnServer(Context context) {
        return getPreferences(context).getBoolean(PROPERTY_ON_SERVER, false);
    }

    public static void setRegisteredOnServer(Context context, boolean flag) {
        getPreferences(context).edit().putBoolean(PROPERTY_ON_SERVER, flag).commit();
    }

    /** Stores the registration id ("" = none); a changed id is not yet known to the push server. */
    static void setRegistrationId(Context context, String regId) {
        SharedPreferences prefs = getPreferences(context);
        SharedPreferences.Editor editor = prefs.edit().putString(PROPERTY_REG_ID, regId);
        if (!regId.equals(prefs.getString(PROPERTY_REG_ID, ""))) {
            editor.putBoolean(PROPERTY_ON_SERVER, false);
        }
        editor.commit();
    }

    /** A REGISTRATION broadcast for the app, addressed as the push service addresses it. */
    private static Intent registrationIntent(Context context) {
        Intent intent = new Intent(INTENT_REGISTRATION);
        intent.setPackage(context.getPackageName());
        intent.addCategory(context.getPackageName());
        return intent;
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
