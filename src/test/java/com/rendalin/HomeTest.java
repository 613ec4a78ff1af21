/*
 * Drives the home tab of the running app under Robolectric and checks what its tab bar, top-ads
 * gallery, ad list, pop-ups and dialogs show for the seeded ads. Each test starts the app through
 * AppRun and keeps the tab host and the home screen in fields. Every backend load is awaited by
 * polling a visible effect with AppRun.waitFor, usually a new adapter on the list. So a tap that
 * reloads must go through tapAndReload before its rows are read. Rows are read by asking the
 * adapter to build each view, not from the ListView's laid-out children.
 */
package com.rendalin;

import static com.rendalin.AppRun.press;
import static com.rendalin.AppRun.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.rendalin.activities.App4mobActivity;
import com.rendalin.activities.HomeActivity;
import com.rendalin.activities.ProfilActivity;
import com.rendalin.activities.PublishActivity;
import com.rendalin.activities.R;
import com.rendalin.activities.RendaLinActivity;
import com.rendalin.activities.SearchActivity;
import com.rendalin.activities.ShowAnnonce;
import com.rendalin.activities.SliderBarActivityDelegate;
import com.rendalin.dialog.VoitureDialog;
import com.rendalin.gcm.GCMIntentService;
import com.rendalin.object.Annonce;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Extends BackendTest for the backend the app talks to and its sql helper, which seeds extra rows
 * before the app starts.
 */
public class HomeTest extends BackendTest {

	/**
	 * Set by startHome, or directly by tests that never need the home list.
	 */
	private RendaLinActivity host;
	private HomeActivity home;

	/** Starts the app and waits for the home screen's first list. */
	private void startHome() throws Exception {
		host = AppRun.startApp();
		home = AppRun.tab(host);
		// The first adapter only appears once the backend answers, so reading rows before this
		// would see an empty list.
		AppRun.waitFor(() -> list().getAdapter() != null);
	}

	/**
	 * Looked up on every call so that helpers always see the view the home screen currently holds.
	 */
	private ListView list() {
		return (ListView) home.findViewById(R.id.list_annonce);
	}

	/** The text of one view of every row, as the list draws its rows. */
	private List<String> rows(int id) {
		// A null adapter yields an empty list. Otherwise there is exactly one text per counted
		// row, and each row must hold a TextView with this id.
		ListAdapter a = list().getAdapter();
		List<String> texts = new ArrayList<String>();
		for (int i = 0; a != null && i < a.getCount(); i++)
			texts.add(((TextView) a.getView(i, null, list()).findViewById(id)).getText().toString());
		return texts;
	}

	/** Taps a view, then waits until the list reloads (a new adapter, or none). */
	private void tapAndReload(Runnable tap) throws Exception {
		// Captured before the tap so that a reload which finishes during the tap still counts as a
		// change.
		final ListAdapter before = list().getAdapter();
		tap.run();
		// Compared by identity, so only a replaced adapter, or none, ends the wait. An adapter
		// that only grows in place, as paging does, never satisfies this.
		AppRun.waitFor(() -> list().getAdapter() != before);
	}

	/** Opens a QuickAction from its icon and taps its item at pos in the pop-up. */
	private void quickAction(int icon, int pos) throws Exception {
		// The pop-up is the application's latest popup window. Its content view's children are the
		// items, so pos 1 on the sort icon is the second item.
		home.findViewById(icon).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		tapAndReload(() -> ((ViewGroup) popup.getContentView()).getChildAt(pos).performClick());
		// The choice must also close the pop-up, not just reload the list.
		assertFalse(popup.isShowing());
	}

	private List<TextView> tabBar() {
		// Walks a fixed layout shape: the content's first child is the root, and the root's second
		// child holds the bar as its first child. Any change to that nesting breaks this helper.
		ViewGroup root = (ViewGroup) ((ViewGroup) host.findViewById(android.R.id.content)).getChildAt(0);
		ViewGroup bar = (ViewGroup) ((ViewGroup) root.getChildAt(1)).getChildAt(0);
		List<TextView> tabs = new ArrayList<TextView>();
		for (int i = 0; i < bar.getChildCount(); i++)
			tabs.add((TextView) bar.getChildAt(i));
		return tabs;
	}

	@Test
	public void tabHostShowsFiveTabsAndSwitchesOnTapAndBroadcast() throws Exception {
		host = AppRun.startApp();
		List<TextView> tabs = tabBar();
		assertEquals(5, tabs.size());
		String[] labels = { "Accueil", "Recherche", "Publier", "Mon espace", "A propos" };
		int[] icons = { R.drawable.home, R.drawable.search, R.drawable.publish, R.drawable.user, R.drawable.i };
		for (int i = 0; i < 5; i++) {
			assertEquals(labels[i], tabs.get(i).getText().toString());
			// Index 1 of getCompoundDrawables is the top drawable, so each icon sits above its
			// label and was built from the listed resource.
			assertEquals(icons[i], shadowOf(tabs.get(i).getCompoundDrawables()[1]).getCreatedFromResId());
		}
		Activity first = AppRun.tab(host);
		assertTrue(first instanceof HomeActivity);
		// each tab's screen sits in the host's content area, above the bar
		ViewGroup content = (ViewGroup) first.getWindow().getDecorView().getParent();
		// The screen's content area and the bar's third ancestor share one parent, which shows
		// that both live under one root.
		assertTrue(content.getParent() == tabs.get(0).getParent().getParent().getParent());
		final List<Integer> changes = new ArrayList<Integer>();
		// Records every index the host reports, including the change made by the broadcast at the
		// end.
		host.setDelegate(new SliderBarActivityDelegate() {
			@Override
			protected void onTabChanged(int tabIndex) {
				changes.add(tabIndex);
			}
		});
		// Index 0 stays null because the loop never taps the home tab. The home screen is checked
		// through first instead.
		Class<?>[] screens = { null, SearchActivity.class, PublishActivity.class, ProfilActivity.class,
				App4mobActivity.class };
		// The account tab (3) comes last so that its "later" button can be tapped right after.
		for (int i : new int[] { 1, 2, 4, 3 }) {
			tabs.get(i).performClick();
			assertEquals(screens[i], AppRun.tab(host).getClass());
			assertTrue(AppRun.tab(host).getWindow().getDecorView().getParent() == content);
			// Switching replaces the previous screen instead of stacking it, so the content area
			// always holds exactly one screen.
			assertEquals(1, content.getChildCount());
		}
		// The selected tab gets the lighter background and the others the darker one.
		assertEquals(0xFF737373, ((ColorDrawable) tabs.get(3).getBackground()).getColor());
		assertEquals(0xFF1A1A1A, ((ColorDrawable) tabs.get(0).getBackground()).getColor());
		// the account tab's "later" button sends ACTION_CHANGE_TAB back to the home tab
		AppRun.tab(host).findViewById(R.id.btn_plus_tard).performClick();
		AppRun.waitFor(() -> AppRun.tab(host) == first);
		// The final 0 comes from the broadcast, not from a tap, so the delegate also hears tab
		// changes that do not start on the bar.
		assertEquals(Arrays.asList(1, 2, 4, 3, 0), changes);
		// analytics started, and the push registration handed to the app's push service
		assertNotNull(RendaLinActivity.tracker);
		// The push registration shows up as the next started service, GCMIntentService.
		assertEquals(GCMIntentService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void homeShowsTopTenAndLatestAdsAndOpensThem() throws Exception {
		startHome();
		Gallery gallery = (Gallery) home.findViewById(R.id.galerytop);
		TextView title = (TextView) home.findViewById(R.id.txt_title_annonce);
		// The gallery title fills in asynchronously after the top ads load, so it is awaited
		// before being compared.
		AppRun.waitFor(() -> title.getText().length() > 0);
		assertEquals("Mercedes-Benz Classe C 220d", title.getText().toString());
		// Moving the selection changes the title below the gallery.
		gallery.setSelection(3);
		AppRun.waitFor(() -> "Kia Picanto neuve".equals(title.getText().toString()));
		gallery.performItemClick(null, 13, 13);
		Intent shown = shadowOf(home).getNextStartedActivity();
		assertEquals(ShowAnnonce.class.getName(), shown.getComponent().getClassName());
		// The ad travels to ShowAnnonce as a serializable extra, and only its id is compared.
		assertEquals(5, ((Annonce) shown.getSerializableExtra("annonce")).getIdAnnonce());

		List<String> used = rows(R.id.titre);
		// Used ads are the default view: nine rows, newest first.
		assertEquals(9, used.size());
		assertEquals("Volkswagen Polo à petit prix", used.get(0));
		assertEquals("Mercedes-Benz Classe E de collection", used.get(8));
		list().performItemClick(null, 1, 1);
		assertEquals(6, ((Annonce) shadowOf(home).getNextStartedActivity().getSerializableExtra("annonce")).getIdAnnonce());

		// The new-ads button replaces the adapter with the three new ads.
		tapAndReload(() -> home.findViewById(R.id.neuf).performClick());
		assertEquals(Arrays.asList("Toyota Corolla hybride neuve", "Kia Picanto neuve", "Peugeot 208 Active neuve"),
				rows(R.id.titre));
		list().performItemClick(null, 2, 2);
		assertEquals(2, ((Annonce) shadowOf(home).getNextStartedActivity().getSerializableExtra("annonce")).getIdAnnonce());
		tapAndReload(() -> home.findViewById(R.id.occasion).performClick());
		// Switching back gives the same nine titles in the same order as the first load.
		assertEquals(used, rows(R.id.titre));
	}

	@Test
	public void sortAndSellerQuickActionsReorderAndFilterTheList() throws Exception {
		startHome();
		TextView txtTrie = (TextView) home.findViewById(R.id.txtTrie);
		// Sort pop-up items: 0 is "Les plus récentes", 1 is "Les plus chères" and 2 is "Les moins
		// chères". The label next to the icon follows the choice.
		quickAction(R.id.imgTrie, 1);
		assertEquals("Les plus chères", txtTrie.getText().toString());
		// Prices are shown with a " DT" suffix and sorted numerically, so 128000 comes before
		// 89000.
		assertEquals(Arrays.asList("128000 DT", "89000 DT", "68000 DT", "45000 DT", "33000 DT", "24000 DT",
				"21500 DT", "17000 DT", "4500 DT"), rows(R.id.prix));
		quickAction(R.id.imgTrie, 2);
		assertEquals("Les moins chères", txtTrie.getText().toString());
		assertEquals("4500 DT", rows(R.id.prix).get(0));
		assertEquals("128000 DT", rows(R.id.prix).get(8));

		// Seller pop-up items: 1 is agencies and 2 is private sellers. The cheapest-first sort
		// chosen before still holds, so the three agency prices come out ascending as 45000,
		// 89000, 128000.
		quickAction(R.id.imgPartPro, 1);
		assertEquals(Arrays.asList("Agence", "Agence", "Agence"), rows(R.id.nature));
		assertEquals(Arrays.asList("45000 DT", "89000 DT", "128000 DT"), rows(R.id.prix));
		quickAction(R.id.imgPartPro, 2);
		// Six private sellers plus three agencies make the nine used ads.
		assertEquals(Arrays.asList("Particulier", "Particulier", "Particulier", "Particulier", "Particulier",
				"Particulier"), rows(R.id.nature));
		// Item 0 clears the seller filter, and resetting the sort brings back the nine ads in date
		// order.
		quickAction(R.id.imgPartPro, 0);
		quickAction(R.id.imgTrie, 0);
		assertEquals("Les plus récentes", txtTrie.getText().toString());
		assertEquals("Volkswagen Polo à petit prix", rows(R.id.titre).get(0));
		assertEquals(9, rows(R.id.titre).size());
	}

	@Test
	public void regionPickerFiltersTheList() throws Exception {
		startHome();
		TextView txtGouv = (TextView) home.findViewById(R.id.txtGouv);
		home.findViewById(R.id.imgRecherche).performClick();
		// The region picker is reached through VoitureDialog's static pickerView, which holds the
		// latest dialog's wheel.
		VoitureDialog.pickerView.setCurrentItem(4);
		tapAndReload(() -> press("OK"));
		assertEquals("Région : Sfax", txtGouv.getText().toString());
		// The label shows the chosen region, and only its two used ads remain.
		assertEquals(Arrays.asList("Sfax", "Sfax"), rows(R.id.region));
		// no new ad in Sfax: the message, and the used rows go
		tapAndReload(() -> home.findViewById(R.id.neuf).performClick());
		// An empty result shows the no_result toast and sets an empty list rather than keeping the
		// previous rows.
		assertEquals(home.getString(R.string.no_result), ShadowToast.getTextOfLatestToast());
		assertEquals(0, list().getCount());

		home.findViewById(R.id.imgRecherche).performClick();
		VoitureDialog.pickerView.setCurrentItem(0);
		tapAndReload(() -> press("OK"));
		assertEquals("Région : Indifférent", txtGouv.getText().toString());
		// The new-ads filter is still on, so clearing the region gives back the three new ads, not
		// the nine used ones.
		assertEquals(3, rows(R.id.region).size());
	}

	@Test
	public void voirPlusPagesUntilAPageComesBackEmpty() throws Exception {
		// 22 older used ads: 31 in all, a full page of 30 and one more on the next page
		sql("INSERT INTO annonce (titre, marque_id, prix, images, date_debut, updated_at)"
				+ " SELECT CONCAT('Ancienne ', seq), 1, 1000, '', '2026-01-01', '2026-01-01' + INTERVAL seq DAY"
				+ " FROM seq_1_to_22");
		startHome();
		// Thirty ads fill the first page, and the 31st row is the "voir plus" row at index 30.
		assertEquals(31, list().getAdapter().getCount());
		assertEquals(View.VISIBLE, list().getAdapter().getView(30, null, list()).findViewById(R.id.layoutVoirPlus)
				.getVisibility());
		// Paging appends to this same adapter, so the wait watches its count instead of using
		// tapAndReload.
		final ListAdapter adapter = list().getAdapter();
		list().performItemClick(null, 30, 30);
		// The second page holds the one remaining ad, which takes index 30, while "voir plus"
		// moves to index 31.
		AppRun.waitFor(() -> adapter.getCount() == 32);
		assertEquals("Ancienne 1", rows(R.id.titre).get(30));
		// the sort pop-up closed without a choice keeps the paging where it is
		home.findViewById(R.id.imgTrie).performClick();
		// Dismissing the sort pop-up without a choice leaves the page counter alone, so the next
		// tap asks for the page after the second.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
		list().performItemClick(null, 31, 31);
		String noMore = home.getString(R.string.no_more_result);
		AppRun.waitFor(() -> noMore.equals(ShadowToast.getTextOfLatestToast()));
		// An empty page shows no_more_result and adds nothing, so the count stays at 32.
		assertEquals(32, adapter.getCount());
	}

	@Test
	public void profileIconOpensTheAccountTabOrSignsOut() throws Exception {
		startHome();
		// Signed out, the profile icon switches to the account tab.
		home.findViewById(R.id.ic_profil).performClick();
		AppRun.waitFor(() -> AppRun.tab(host) instanceof ProfilActivity);
		final ProfilActivity profil = AppRun.tab(host);
		signIn(profil, "karim@exemple.tn");

		tabBar().get(0).performClick();
		assertTrue(AppRun.tab(host) == home);
		// The selected state of the profile icon marks a signed-in user.
		assertTrue(home.findViewById(R.id.ic_profil).isSelected());
		home.findViewById(R.id.ic_profil).performClick();
		List<String> texts = new ArrayList<String>();
		// Collects every text of the latest dialog, including its buttons, to find the question.
		collect(ShadowDialog.getLatestDialog().getWindow().getDecorView(), texts);
		assertTrue(texts.contains("Voulez-vous vous déconnecter ?"));
		press("OK");
		// OK clears the static isConnected flag and unselects the icon, and the user stays on the
		// home tab.
		assertFalse(RendaLinActivity.isConnected);
		assertFalse(home.findViewById(R.id.ic_profil).isSelected());
		assertTrue(AppRun.tab(host) == home);
	}

	/** Every text a view shows, buttons included. */
	private static void collect(View v, List<String> texts) {
		// A TextView is recorded before its children are visited, so texts come out in depth-first
		// order. Buttons are TextViews, so their labels are included.
		if (v instanceof TextView)
			texts.add(((TextView) v).getText().toString());
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			collect(((ViewGroup) v).getChildAt(i), texts);
	}
}
