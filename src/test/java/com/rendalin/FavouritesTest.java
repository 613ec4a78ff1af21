/*
 * Tests favourites from both ends: adding one from an ad opened on the home tab, and listing and
 * removing them from the account menu. Activities the app starts are taken from the shadow queue
 * and built by hand. Results of finished screens are handed back with giveBack. Ids and counts
 * rest on the seed: user 1 already has ad 6 as a favourite, and the home list begins with ads 10
 * and 6.
 */
package com.rendalin;

import static com.rendalin.AppRun.giveBack;
import static com.rendalin.AppRun.next;
import static com.rendalin.AppRun.press;
import static com.rendalin.AppRun.shown;
import static com.rendalin.AppRun.signIn;
import static com.rendalin.AppRun.signedIn;
import static com.rendalin.AppRun.tab;
import static com.rendalin.AppRun.tap;
import static com.rendalin.AppRun.waitShown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.rendalin.activities.FavouriteMyAnnonceActivity;
import com.rendalin.activities.HomeActivity;
import com.rendalin.activities.ProfilActivity;
import com.rendalin.activities.R;
import com.rendalin.activities.RendaLinActivity;
import com.rendalin.activities.ShowAnnonce;
import com.rendalin.global.constants.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Favourites: add from ShowAnnonce (signing in first when needed), list with paging, remove. */
public class FavouritesTest extends BackendTest {

	static void tapRow(ListView list, int row) {
		// Gets the row's view from the adapter and clicks the list with row as both position and
		// id, so the row need not have been laid out.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
	}

	/** taps this row of the home list (used ads, newest first: 10, 6, 3 ...) and opens the ad */
	static ShowAnnonce openFromHome(RendaLinActivity host, int row) throws Exception {
		HomeActivity home = tab(host, host.getString(R.string.tab_bar1));
		final ListView list = (ListView) home.findViewById(R.id.list_annonce);
		// The home list fills in the background, so the tap waits for a non-empty adapter.
		AppRun.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		tapRow(list, row);
		Intent i = shadowOf(home).getNextStartedActivity();
		assertEquals(Constants.COME_FROM_HOME, i.getIntExtra("comeFrom", -1));
		return Robolectric.buildActivity(ShowAnnonce.class, i).setup().get();
	}

	static String favourites(int user) throws Exception {
		// Returns the user's favourite ad ids in ascending order, such as "6,10". GROUP_CONCAT
		// over no rows gives NULL, which sql() returns as null.
		return sql("SELECT GROUP_CONCAT(annonce_id ORDER BY annonce_id) FROM favori WHERE user_id = " + user);
	}

	@Test
	public void addAFavouriteAsksToSignInFirst() throws Exception {
		ShowAnnonce ad = openFromHome(AppRun.startApp(), 0);
		assertEquals(View.VISIBLE, ad.findViewById(R.id.favoris).getVisibility());
		// Before any sign-in, the favourite button asks the user to sign in first.
		tap(ad, R.id.favoris);
		String asked = shown();
		assertTrue(asked, asked.contains(ad.getString(R.string.connect_to_add)) && asked.contains(ad.getString(R.string.ask_to_connect)));
		press("OK");
		// OK opens the account screen for this ad, passing row 0's id 10 as annonce_id.
		Intent login = shadowOf(ad).getNextStartedActivity();
		assertEquals(10, login.getIntExtra("annonce_id", -1));
		ProfilActivity p = Robolectric.buildActivity(ProfilActivity.class, login).setup().get();
		signIn(p, "karim@exemple.tn");
		// Opened this way, the account screen finishes after sign-in, unlike the account tab in
		// AccountTest.
		assertTrue(p.isFinishing());
		// Once its result reaches the ad, the ad is added to the signed-in user's favourites, and
		// 10 joins the seeded 6.
		giveBack(p, ad, login);
		waitShown(ad.getString(R.string.add_favourite_succes));
		assertEquals("6,10", favourites(1));
	}

	@Test
	public void alreadyAFavouriteIsNotAddedTwice() throws Exception {
		RendaLinActivity host = AppRun.startApp();
		signedIn(host, "karim@exemple.tn");
		// Row 1 is ad 6, already one of user 1's favourites.
		ShowAnnonce ad = openFromHome(host, 1);
		assertEquals("Mercedes-Benz Classe C 220d", ((TextView) ad.findViewById(R.id.txt_titre)).getText().toString());
		tap(ad, R.id.favoris);
		assertTrue(shown().contains(ad.getString(R.string.favourite_msg)));
		press("OK");
		// The backend reports the duplicate, and the list stays "6".
		waitShown(ad.getString(R.string.favourite_found));
		assertEquals("6", favourites(1));
	}

	/** taps "my favourites" in the account menu */
	static ProfilActivity myFavourites(String mail) throws Exception {
		// Returns the account screen, not the list, because the list starts only after the
		// favourites are fetched; callers wait for it.
		ProfilActivity p = signedIn(AppRun.startApp(), mail);
		tap(p, R.id.menu_favourite);
		return p;
	}

	@Test
	public void listMyFavouritesPageByPage() throws Exception {
		// 34 copies of ad 3 get ids from 13 on and all become favourites of user 1, alongside the
		// seeded 6: 35 in all.
		for (int i = 0; i < 34; i++)
			sql("INSERT INTO annonce (titre, nature, type, neuve, prix, km, images, user_id, date_debut, updated_at)"
					+ " SELECT CONCAT('Copie ', " + i + "), nature, type, neuve, prix, km, images, user_id, date_debut,"
					+ " updated_at FROM annonce WHERE id = 3");
		sql("INSERT INTO favori (user_id, annonce_id) SELECT 1, id FROM annonce WHERE id >= 13");
		ProfilActivity p = myFavourites("karim@exemple.tn");
		// peek leaves the intent in the queue for next() to take.
		AppRun.waitFor(() -> shadowOf(p).peekNextStartedActivity() != null);
		FavouriteMyAnnonceActivity f = next(p, FavouriteMyAnnonceActivity.class);
		assertEquals(f.getString(R.string.favourite_title), ((TextView) f.findViewById(R.id.title_bar)).getText());
		final ListView list = (ListView) f.findViewById(R.id.list_annonce);
		// The first page shows 31 rows, and tapping the last one, row 30, loads the rest: 36 rows
		// for the 35 favourites. Tapping the new last row, 35, finds nothing more, and the count
		// stays at 36.
		assertEquals(31, list.getAdapter().getCount());
		tapRow(list, 30);
		AppRun.waitFor(() -> list.getAdapter().getCount() == 36);
		tapRow(list, 35);
		AppRun.waitFor(() -> f.getString(R.string.no_more_result).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(36, list.getAdapter().getCount());
	}

	@Test
	public void noFavouritesYet() throws Exception {
		ProfilActivity p = myFavourites("sonia@exemple.tn");
		// A user without favourites gets a toast, and no list screen is started.
		AppRun.waitFor(() -> p.getString(R.string.empty_favoris).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(null, shadowOf(p).getNextStartedActivity());
	}

	@Test
	public void removeAFavourite() throws Exception {
		ProfilActivity p = myFavourites("karim@exemple.tn");
		AppRun.waitFor(() -> shadowOf(p).peekNextStartedActivity() != null);
		FavouriteMyAnnonceActivity f = next(p, FavouriteMyAnnonceActivity.class);
		ListView list = (ListView) f.findViewById(R.id.list_annonce);
		assertEquals(1, list.getAdapter().getCount());
		tapRow(list, 0);
		Intent open = shadowOf(f).getNextStartedActivity();
		ShowAnnonce ad = Robolectric.buildActivity(ShowAnnonce.class, open).setup().get();
		// An ad opened from the favourites list shows delete_layout.
		assertEquals(View.VISIBLE, ad.findViewById(R.id.delete_layout).getVisibility());
		tap(ad, R.id.delete_layout);
		assertTrue(shown().contains(ad.getString(R.string.delete_favourite_msg)));
		press("OK");
		// Confirming finishes the ad. giveBack passes its result to the list, which then shows the
		// success message and ends empty, and user 1 has no favourite left in the table.
		assertTrue(ad.isFinishing());
		giveBack(ad, f, open);
		waitShown(f.getString(R.string.delete_favourite_succes));
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(null, favourites(1));
	}
}
