package com.rendalin.gcm;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.rendalin.activities.ShowAnnonce;
import com.rendalin.activities.SplashScreen;
import com.rendalin.activities.WebViewActivity;
import com.rendalin.gcm.manager.GCMManager;
import com.rendalin.global.constants.Constants;

public class RedirectionMaster
{

    /**
     * obj must be {Integer id, String url}, as passed by displayNotification. ID reads obj[0],
     * while STORE and URL read obj[1]. FLAG_UPDATE_CURRENT refreshes the extras of a PendingIntent
     * with the same request code and target, so ID and URL take theirs from the ad id and the url:
     * each notification opens its own ad or page. SIMPLE and unknown types fall to the last branch.
     */
    public static PendingIntent redirect(Context mContext, int type, Object... obj)
    {
        // open the annonce with the given id
        if (type == GCMManager.TypeNotif.ID.getValue())
            return PendingIntent.getActivity(mContext, (Integer) obj[0], new Intent(mContext, ShowAnnonce.class).putExtra("comeFrom", Constants.COME_FROM_NOTIF).putExtra("gcm_id", (Integer) obj[0]).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP), PendingIntent.FLAG_UPDATE_CURRENT);

        else if (type == GCMManager.TypeNotif.STORE.getValue())
            return PendingIntent.getActivity(mContext, 1301, getIntentGooglePlay((String) obj[1]), PendingIntent.FLAG_UPDATE_CURRENT);

        else if (type == GCMManager.TypeNotif.URL.getValue())
            return PendingIntent.getActivity(mContext, ((String) obj[1]).hashCode(), new Intent(mContext, WebViewActivity.class).putExtra("gcm_u", (String) obj[1]).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP), PendingIntent.FLAG_UPDATE_CURRENT);

        // simple default notification
        else
            return PendingIntent.getActivity(mContext, 1303, new Intent(mContext, SplashScreen.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP), PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private static Intent getIntentGooglePlay(String storeUrl)
    {
        if (storeUrl.contains("https://play.google.com/store/apps/"))
            return new Intent(Intent.ACTION_VIEW, Uri.parse(storeUrl.replace("https://play.google.com/store/apps/", "market://")));
        else if (storeUrl.contains("http://play.google.com/store/apps/"))
            return new Intent(Intent.ACTION_VIEW, Uri.parse(storeUrl.replace("http://play.google.com/store/apps/", "market://")));
        else
            return new Intent(Intent.ACTION_VIEW, Uri.parse(storeUrl));
    }
}
