/*
 * Keeps a reference to one activity between registerListeners and unregisterListeners. A second
 * register replaces the first activity, and unregister drops the reference.
 */
package com.rendalin.share;

import android.app.Activity;

/**
 * Holds the Facebook screen while it is visible (between onStart and onStop). The sign-in
 * library has no session events to forward, so holding the screen is all there is to do.
 */
public class FacebookEventObserver {

	private Activity activity;

	public static FacebookEventObserver newInstance() {
		return new FacebookEventObserver();
	}

	public void registerListeners(Activity activity) {
		this.activity = activity;
	}

	public void unregisterListeners() {
		activity = null;
	}
}
