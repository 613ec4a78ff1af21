/*
 * Stand-in for the MoPub ad library (com.mopub.mobileads), written from the app's own calls
 * (SplashScreen). MoPubInterstitial is a full-screen ad. There is no ad server here, so load()
 * always ends, as an ad request would, a moment later on the main thread with
 * onInterstitialFailed(this, NO_FILL); the ad is never ready and show() shows nothing.
 * After destroy() the listener is no longer told anything.
 */
package com.mopub.mobileads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class MoPubInterstitial {

    public interface InterstitialAdListener {
        void onInterstitialLoaded(MoPubInterstitial interstitial);

        void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode);

        void onInterstitialShown(MoPubInterstitial interstitial);

        void onInterstitialClicked(MoPubInterstitial interstitial);

        void onInterstitialDismissed(MoPubInterstitial interstitial);
    }

    private final String adUnitId;
    private InterstitialAdListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public MoPubInterstitial(Activity activity, String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    /** Asks for an ad: none can be had, so the listener hears of the failure on the main thread. */
    public void load() {
        handler.post(new Runnable() {
            public void run() {
                if (listener != null) {
                    listener.onInterstitialFailed(MoPubInterstitial.this, MoPubErrorCode.NO_FILL);
                }
            }
        });
    }

    /** Never loaded, so never ready. */
    public boolean isReady() {
        return false;
    }

    /** Nothing loaded, so nothing to show. */
    public void show() {
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        listener = null;
    }
}
