/*
 * Stand-in for the Google Cloud Messaging client library (com.google.android.gcm), written from
 * the app's own calls (GCMIntentService).
 * GCMBaseIntentService does, on its worker thread, what a push broadcast asks: a REGISTRATION
 * with registration_id stores the id (GCMRegistrar) then calls onRegistered; one with
 * unregistered forgets the id then calls onUnregistered; one with error calls onError, except
 * SERVICE_NOT_AVAILABLE, which asks onRecoverableError and registers again when it answers true;
 * a RECEIVE (a push message) goes to onMessage. No back-off, no wake lock, no deleted-messages
 * notice.
 */
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import java.util.Arrays;

public abstract class GCMBaseIntentService extends IntentService {

    private final String[] senderIds;

    protected GCMBaseIntentService(String... senderIds) {
        super("GCMIntentService-" + Arrays.toString(senderIds));
        this.senderIds = senderIds;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Context context = getApplicationContext();
        String action = intent.getAction();
        if (GCMRegistrar.INTENT_REGISTRATION.equals(action)) {
            String regId = intent.getStringExtra(GCMRegistrar.EXTRA_REGISTRATION_ID);
            String unregistered = intent.getStringExtra(GCMRegistrar.EXTRA_UNREGISTERED);
            String error = intent.getStringExtra(GCMRegistrar.EXTRA_ERROR);
            if (regId != null) {
                GCMRegistrar.setRegistrationId(context, regId);
                onRegistered(context, regId);
            } else if (unregistered != null) {
                GCMRegistrar.setRegistrationId(context, "");
                onUnregistered(context, unregistered);
            } else if (error != null) {
                if ("SERVICE_NOT_AVAILABLE".equals(error)) {
                    if (onRecoverableError(context, error)) {
                        GCMRegistrar.register(context, senderIds);
                    }
                } else {
                    onError(context, error);
                }
            }
        } else if (GCMRegistrar.INTENT_RECEIVE.equals(action)) {
            onMessage(context, intent);
        }
    }

    /** A push message arrived; its payload is in the intent's extras. */
    protected abstract void onMessage(Context context, Intent intent);

    /** A registration or unregistration failed for good. */
    protected abstract void onError(Context context, String errorId);

    /** The app got a registration id. */
    protected abstract void onRegistered(Context context, String registrationId);

    /** The app's registration id was given up. */
    protected abstract void onUnregistered(Context context, String registrationId);

    /** A registration failed for now; answering true registers again. */
    protected boolean onRecoverableError(Context context, String errorId) {
        return true;
    }
}
