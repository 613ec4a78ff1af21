/*
 * Prints the home screen instead of asserting on it. It starts the app as the launcher would,
 * waits until the list has at least one row, then writes the titles from SplashScreen.topTen and
 * one line per list row. Each row line joins six of the row's fields with " | ".
 */
package com.rendalin;

import android.view.View;
import android.widget.TextView;
import android.widget.ListView;

import com.rendalin.activities.HomeActivity;
import com.rendalin.activities.R;
import com.rendalin.activities.RendaLinActivity;
import com.rendalin.activities.SplashScreen;
import com.rendalin.object.Annonce;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The app's start on this machine: runs SplashScreen from the launcher intent against the running
 * backend (stubs/backend/start.sh), lets it open the tab host and prints the home screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSdkSandboxActivityAuthority.class)
public class Launcher {

	@Test
	public void start() throws Exception {
		RendaLinActivity host = AppRun.startApp();
		final HomeActivity home = AppRun.tab(host);
		final ListView list = (ListView) home.findViewById(R.id.list_annonce);
		// Waits for a non-empty list, not just an adapter, so the printout never shows a list that
		// is still empty.
		AppRun.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		System.out.println("== Top 10");
		// topTen is static on SplashScreen and filled during the start, so it can be read without
		// a reference to the splash activity.
		for (Annonce a : SplashScreen.topTen)
			System.out.println("  " + a.getTitre());
		System.out.println("== " + home.getString(R.string.tab_bar1) + " : annonces");
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			StringBuilder line = new StringBuilder();
			// Fields in print order: title, brand and model, price, region, date and seller type.
			// Each must be a TextView in the row.
			for (int id : new int[] { R.id.titre, R.id.marque_model, R.id.prix, R.id.region, R.id.date, R.id.nature })
				line.append(" | ").append(((TextView) row.findViewById(id)).getText());
			// Every field is prefixed with " | ", so substring(3) drops the separator in front of
			// the first one.
			System.out.println("  " + line.substring(3));
		}
	}
}
