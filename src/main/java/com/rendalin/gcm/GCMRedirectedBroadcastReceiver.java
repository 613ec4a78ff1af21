/*
 * Makes the GCM library's broadcast receiver start GCMIntentService from this package, by
 * returning that class's canonical name instead of the library's default service name.
 */
package com.rendalin.gcm;

import android.content.Context;

import com.google.android.gcm.GCMBroadcastReceiver;

public class GCMRedirectedBroadcastReceiver extends GCMBroadcastReceiver
{

    /* (non-Javadoc)
     * @see com.google.android.gcm.GCMBroadcastReceiver#getGCMIntentServiceClassName(android.content.Context)
     */
    @Override
    protected String getGCMIntentServiceClassName(Context context)
    {
        return GCMIntentService.class.getCanonicalName();
    }

}
