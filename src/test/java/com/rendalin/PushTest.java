/*
 * Checks push registration and incoming pushes. Starting the app registers with GCM, whose
 * receiver starts GCMIntentService. runGcmService runs that service under Robolectric until it
 * stops itself and returns its start intent, so a test can read what it was given. Registration is
 * checked through GCMRegistrar's stored state and the backend's push_token table. pushAndTap sends
 * a RECEIVE broadcast with a JSON message, runs the service, and finds the notification by its
 * text to return the intent its PendingIntent saved.
 */
package com.rendalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.google.android.gcm.GCMRegistrar;
import com.rendalin.activities.R;
import com.rendalin.activities.ShowAnnonce;
import com.rendalin.activities.SplashScreen;
import com.rendalin.activities.WebViewActivity;
import com.rendalin.gcm.GCMIntentService;
import com.rendalin.global.constants.Constants;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

public class PushTest extends BackendTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void startRegistersTheDeviceTokenWithTheBackend() throws Exception {
		// Robolectric gives no ANDROID_ID (null), a device has one
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
		AppRun.startApp();
		// The service's start intent carries the new registration id as registration_id.
		String token = runGcmService().getStringExtra("registration_id");
		assertEquals(token, GCMRegistrar.getRegistrationId(app));
		assertTrue(GCMRegistrar.isRegisteredOnServer(app));
		// The row pairs the device id with the token, type 1 and the app's push_app_id string.
		assertEquals("a1b2c3d4e5f60718|" + token + "|1|" + app.getString(R.string.push_app_id),
				sql("SELECT device_id, token, type, app_id FROM push_token"));
	}

	@Test
	public void anIdTheServerRefusesIsGivenUpAtTheNextStart() throws Exception {
		// the backend refuses a device without id
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "");
		AppRun.startApp();
		String token = runGcmService().getStringExtra("registration_id");
		// The refused id stays stored on the device but is not marked as registered on the server.
		assertFalse(GCMRegistrar.isRegisteredOnServer(app));
		// second start: an id not registered on the server is sent again, refused, then unregistered
		AppRun.startApp();
		// The service now gets the old token under unregistered, and the device forgets its id.
		assertEquals(token, runGcmService().getStringExtra("unregistered"));
		assertEquals("", GCMRegistrar.getRegistrationId(app));
		// the start after asks for a new id
		AppRun.startApp();
		assertNotEquals(token, runGcmService().getStringExtra("registration_id"));
		// No attempt with an empty device id reached the table.
		assertEquals("0", sql("SELECT COUNT(*) FROM push_token"));
	}

	@Test
	public void pushMessagesShowNotificationsThatOpenTheirTarget() throws Exception {
		// For example, "Nouvelle Mercedes" with this fragment becomes the message {"m":"Nouvelle
		// Mercedes","t":3,"i":6}.
		Intent ad = pushAndTap("Nouvelle Mercedes", "\"t\":3,\"i\":6");
		assertEquals(ShowAnnonce.class.getName(), ad.getComponent().getClassName());
		// Type 3 opens the ad whose id arrives as gcm_id, with comeFrom marking a notification as
		// the source.
		assertEquals(Constants.COME_FROM_NOTIF, ad.getIntExtra("comeFrom", -1));
		assertEquals(6, ad.getIntExtra("gcm_id", -1));

		Intent store = pushAndTap("Notre application", "\"t\":4,\"u\":\"https://play.google.com/store/apps/details?id=com.exemple\"");
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		// Type 4 turns the store's web link into a market link opened with ACTION_VIEW.
		assertEquals("market://details?id=com.exemple", store.getDataString());

		Intent page = pushAndTap("Promotion", "\"t\":2,\"u\":\"http://127.0.0.1:18080/promo.html\"");
		WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
		WebView view = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
		// Type 2 opens WebViewActivity, whose first content child is a WebView loading the given
		// address.
		assertEquals("http://127.0.0.1:18080/promo.html", shadowOf(view).getLastLoadedUrl());

		Intent simple = pushAndTap("Bonjour", "\"t\":1");
		// Type 1 carries only text and opens the app from its splash screen.
		assertEquals(SplashScreen.class.getName(), simple.getComponent().getClassName());

		// newer pushes of the same kinds: the older notifications still open their own ad and page
		pushAndTap("Nouveau Kia", "\"t\":3,\"i\":8");
		pushAndTap("Soldes", "\"t\":2,\"u\":\"http://127.0.0.1:18080/soldes.html\"");
		assertEquals(6, tap("Nouvelle Mercedes").getIntExtra("gcm_id", -1));
		assertEquals("http://127.0.0.1:18080/promo.html", tap("Promotion").getStringExtra("gcm_u"));
		// Each push adds its own notification, so all six are kept and none replaces an older one.
		assertEquals(6, shadowOf(notifications()).getAllNotifications().size());
	}

	/** Waits for the service the GCM receiver starts and runs it as the platform does, to its end. */
	private Intent runGcmService() throws Exception {
		final Intent[] started = new Intent[1];
		// Each started service is taken once, so every call waits for the next start.
		AppRun.waitFor(() -> (started[0] = shadowOf(app).getNextStartedService()) != null);
		assertEquals(GCMIntentService.class.getName(), started[0].getComponent().getClassName());
		// The service is created and given one start with flags 0 and startId 1, as the platform
		// would do.
		final Service service = Robolectric.buildService(GCMIntentService.class, started[0]).create().startCommand(0, 1).get();
		// Its work runs off the main thread, so the test waits until the service stops itself.
		AppRun.waitFor(() -> shadowOf(service).isStoppedBySelf());
		return started[0];
	}

	/** A push arrives (a second after the last one), then the user taps its notification. */
	private Intent pushAndTap(String message, String json) throws Exception {
		// Each push arrives one second after the previous one on the simulated clock.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
		// The broadcast is limited to the app's package and carries the package as its category,
		// so only the app's GCM receiver gets it.
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
				.addCategory(app.getPackageName()).putExtra("message", "{\"m\":\"" + message + "\"," + json + "}"));
		runGcmService();
		return tap(message);
	}

	/** The intent the notification showing this message opens. */
	private Intent tap(String message) {
		// The first notification whose text equals the message wins.
		for (Notification n : shadowOf(notifications()).getAllNotifications())
			if (message.equals(String.valueOf(shadowOf(n).getContentText())))
				return shadowOf(n.contentIntent).getSavedIntent();
		// No matching notification fails the test with the missing text.
		throw new AssertionError("no notification " + message);
	}

	private NotificationManager notifications() {
		return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}
}
