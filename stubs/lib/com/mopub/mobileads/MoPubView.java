/*
 * Stand-in for the MoPub ad library (com.mopub.mobileads), written from the app's own calls.
 * MoPubView is the banner place of the layouts (R.id.adview). There is no ad server here, so no
 * ad ever loads: the view keeps its ad unit id and stays an empty view. No ad requests, no
 * listeners, no refresh.
 */
package com.mopub.mobileads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MoPubView extends FrameLayout {

    private String adUnitId;

    public MoPubView(Context context) {
        super(context);
    }

    public MoPubView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /** No ad server to ask: nothing is shown, the view stays empty. */
    public void loadAd() {
    }

    /** Releases the view's content; it shows nothing afterwards. */
    public void destroy() {
        removeAllViews();
        adUnitId = null;
    }
}
