/*
 * Robolectric tests of SplashScreen. Before the tab host opens, it loads the top ten ads and the
 * property lists into static fields. The tests cover a normal start, no network, leaving during
 * the load, and a backend with no ads.
 */
package com.rendalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;

import com.rendalin.activities.HomeActivity;
import com.rendalin.activities.R;
import com.rendalin.activities.RendaLinActivity;
import com.rendalin.activities.SplashScreen;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class StartTest extends BackendTest {

	@Test
	public void startLoadsTopTenAndListsThenOpensTheTabHost() throws Exception {
		RendaLinActivity host = AppRun.startApp();
		assertEquals(10, SplashScreen.topTen.size());
		// The region list gets an "Indifférent" head ahead of the backend's regions.
		assertEquals("Indifférent", SplashScreen.listProperties.getRegions().get(0).getName());
		assertEquals("Tunis", SplashScreen.listProperties.getRegions().get(1).getName());
		assertTrue(AppRun.tab(host) instanceof HomeActivity);
	}

	@Test
	public void withoutConnectionShowsTheNoConnectionScreen() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the splash shows its no-connection background and hides the
		// progress bar.
		shadowOf(cm).setActiveNetworkInfo(null);
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		assertEquals(View.GONE, splash.findViewById(R.id.progress).getVisibility());
		assertEquals(R.drawable.pas_d_connexion,
				shadowOf(splash.findViewById(R.id.layout_splash).getBackground()).getCreatedFromResId());
	}

	@Test
	public void leavingWhileItLoadsOpensNothing() throws Exception {
		// Cleared so the wait sees the list this run loads, not one left by an earlier test.
		SplashScreen.listProperties = null;
		ActivityController<SplashScreen> controller = Robolectric.buildActivity(SplashScreen.class).setup();
		controller.get().onBackPressed();
		controller.pause().stop().destroy();
		// the load ends: the lists get their "Indifférent" head, and no screen opens
		AppRun.waitFor(() -> SplashScreen.listProperties != null
				&& "Indifférent".equals(SplashScreen.listProperties.getRegions().get(0).getName()));
		// The activity was destroyed before the load ended, so any screen it opened would appear
		// here.
		assertEquals(null, shadowOf(controller.get()).getNextStartedActivity());
	}

	@Test
	public void emptyTopTenShowsTheErrorAndCloses() throws Exception {
		// With no ads left, the top ten is empty and the splash closes after error_loading.
		sql("DELETE FROM favori");
		sql("DELETE FROM annonce");
		final SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		AppRun.waitFor(() -> splash.isFinishing());
		assertEquals(splash.getString(R.string.error_loading), ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(splash).getNextStartedActivity());
	}
}
