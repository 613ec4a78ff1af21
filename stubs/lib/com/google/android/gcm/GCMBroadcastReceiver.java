/*
 * Stand-in for the Google Cloud Messaging client library (com.google.android.gcm), written from
 * the app's own calls (GCMRedirectedBroadcastReceiver).
 * GCMBroadcastReceiver receives the push broadcasts (REGISTRATION, RECEIVE) and hands each one,
 * with its action and extras, to the app's intent service named by
 * getGCMIntentServiceClassName (by default GCMIntentService in the app's package), which does
 * the work off the main thread. No wake lock is taken.
 */
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        intent.setClassName(context, getGCMIntentServiceClassName(context));
        context.startService(intent);
    }

    /** The full name of the app's GCMBaseIntentService subclass. */
    protected String getGCMIntentServiceClassName(Context context) {
        return context.getPackageName() + ".GCMIntentService";
    }
}
