/*
 * Asks the system connectivity service about the active network, using the Context kept from the
 * constructor on every check.
 */
package com.rendalin.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ChecKConnection {
	private Context context;

	public ChecKConnection(Context context) {
		this.context = context;
	}

	/**
	 * True when a network is connected.
	 */
	public boolean verifierconnexion() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network gives null, which counts as offline.
		return info != null && info.isConnected();
	}
}
