/*
 * Receives GCM push callbacks and turns each data message into a status-bar notification.
 * onMessage parses the JSON in the intent's "message" extra, fills defaults for missing keys, and
 * passes the values to displayNotification, which gets the tap's PendingIntent from
 * RedirectionMaster. onRegistered sends the new registration id and the device's ANDROID_ID to
 * GCMManager.register, which sets the registered-on-server flag only on a SUCCESS reply;
 * onUnregistered clears that flag locally.
 */
package com.rendalin.gcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;
import com.rendalin.activities.R;
import com.rendalin.gcm.manager.GCMManager;
import com.rendalin.global.constants.Constants;
import com.rendalin.util.JsonUtils;

import org.json.JSONObject;

public class GCMIntentService extends GCMBaseIntentService
{
    public GCMIntentService()
    {
        // GCM sender id
        super("YOUR_GCM_SENDER_ID");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onError(Context context, String errorId)
    {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onMessage(Context context, Intent intent)
    {
        if (context != null)
        {
            try
            {
                // The payload must be a JSON string under the "message" extra; a missing extra or
                // malformed JSON throws here, the catch below logs it, and no notification is
                // shown.
                JSONObject result = new JSONObject(intent.getStringExtra("message"));

                // A missing "t" yields -1, which matches no TypeNotif value, so RedirectionMaster
                // takes its last branch and the tap opens SplashScreen; a missing "m" falls back
                // to the app name.
                int type = JsonUtils.getIntAttribute("t", result, -1);
                String message = JsonUtils.getStringAttribute(Constants.SETTINGS_GCM.MESSAGE, result, context.getString(R.string.app_name));

                String url = JsonUtils.getStringAttribute("u", result, "");
                // For an ID notification this value becomes both the PendingIntent request code
                // and the "gcm_id" extra, so different ad ids keep separate pending intents.
                int gcm_id = JsonUtils.getIntAttribute("i", result, -1);

                displayNotification(context, message, type, gcm_id, url);
            }
            catch (Exception e)
            {
            	e.printStackTrace();
            }

        }

    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onRegistered(Context context, String regId)
    {
        if (context != null)
        {
            // send the device id and the registration token to the web service
            GCMManager.register(context, getUIDDevice(context), regId);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onUnregistered(Context context, String regId)
    {
        if (context != null)
        {
            // mark the device as no longer registered on the server
            GCMRegistrar.setRegisteredOnServer(context, false);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean onRecoverableError(Context context, String errorId)
    {
        return super.onRecoverableError(context, errorId);
    }


    /**
     * The notification id comes from the current time cast to int and passed through Math.abs, so
     * a new push adds a notification instead of replacing the last one; auto-cancel removes it
     * once tapped.
     */
    private void displayNotification(Context context, String message, int type, int gcm_id, String url)
    {

        // open the notification service to display the notif at the status bar
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        // set params notification to open an annonce, the store, a url or the app
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.drawable.ic_launcher)
                .setTicker(context.getString(R.string.app_name))
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
                .setContentIntent(RedirectionMaster.redirect(context, type, gcm_id, url))
                .setAutoCancel(true);

        // Notify the notification
        notificationManager.notify(Math.abs((int) System.currentTimeMillis()), mBuilder.getNotification());

    }


    /**
     * onRegistered sends this value as the device id, and GCMManager.register skips the request
     * entirely when it is null.
     */
    public static String getUIDDevice(Context context)
    {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

}
