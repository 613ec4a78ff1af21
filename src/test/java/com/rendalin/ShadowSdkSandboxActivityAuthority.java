/*
 * Answers false for every intent without reading the context, so no intent is treated as an SDK
 * sandbox activity while LocalActivityManager starts activities under Robolectric.
 */
package com.rendalin;

import android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority;
import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Robolectric leaves the system context null, which breaks LocalActivityManager.startActivity. */
@Implements(value = SdkSandboxActivityAuthority.class, isInAndroidSdk = false)
public class ShadowSdkSandboxActivityAuthority {
	@Implementation
	protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
		return false;
	}
}
