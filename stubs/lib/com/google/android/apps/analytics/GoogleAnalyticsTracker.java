/*
 * Stand-in for the Google Analytics library for Android (com.google.android.apps.analytics),
 * written from the app's own calls (RendaLinActivity). There is no analytics service here: the
 * tracker keeps the session it was started with (account id, dispatch period) and the page views
 * it is given; dispatch() hands the waiting page views over to the list of dispatched ones,
 * which is where a real tracker would send them. No network, no events, no custom variables, no
 * timed dispatch.
 */
package com.google.android.apps.analytics;

import android.content.Context;

import java.util.ArrayList;

public class GoogleAnalyticsTracker {

    private static GoogleAnalyticsTracker instance;

    private String accountId;
    private int dispatchPeriod;
    private final ArrayList<String> pending = new ArrayList<String>();
    private final ArrayList<String> dispatched = new ArrayList<String>();

    private GoogleAnalyticsTracker() {
    }

    public static synchronized GoogleAnalyticsTracker getInstance() {
        if (instance == null) {
            instance = new GoogleAnalyticsTracker();
        }
        return instance;
    }

    public synchronized void startNewSession(String accountId, int dispatchPeriod, Context context) {
        this.accountId = accountId;
        this.dispatchPeriod = dispatchPeriod;
    }

    public synchronized void trackPageView(String page) {
        pending.add(page);
    }

    /** Hands the waiting page views over; false when there is no session or nothing to hand over. */
    public synchronized boolean dispatch() {
        if (accountId == null || pending.isEmpty()) {
            return false;
        }
        dispatched.addAll(pending);
        pending.clear();
        return true;
    }

    public synchronized void stopSession() {
        accountId = null;
        dispatchPeriod = 0;
    }
}
