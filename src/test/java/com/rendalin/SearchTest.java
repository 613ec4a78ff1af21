/*
 * Robolectric tests of the search tab. Each test starts the app, opens the "Recherche" tab, and
 * sets criteria by tapping rows and turning the picker wheels of VoitureDialog or UiActionSheet.
 * It then presses "chercher" and checks the ads that come back. A search either starts
 * SearchResultActivity, whose intent searchResults catches and runs, or shows a toast and starts
 * nothing, which searchFindsNothing checks. The expected ids depend on the backend's ads plus any
 * rows a test inserts with sql.
 */
package com.rendalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.rendalin.activities.R;
import com.rendalin.activities.SearchActivity;
import com.rendalin.activities.SearchResultActivity;
import com.rendalin.dialog.VoitureDialog;
import com.rendalin.object.Annonce;
import com.rendalin.widget.UiActionSheet;
import com.rendalin.widget.wheelview.WheelView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SearchTest extends BackendTest {

	/**
	 * Set only by openSearch. tap and text look up their views in it, so calling them before
	 * openSearch throws a NullPointerException.
	 */
	private SearchActivity search;

	/** Starts the app and taps the search tab. */
	private SearchActivity openSearch() throws Exception {
		return search = AppRun.tab(AppRun.startApp(), "Recherche");
	}

	private void tap(int id) {
		search.findViewById(id).performClick();
	}

	private String text(int id) {
		return ((TextView) search.findViewById(id)).getText().toString();
	}

	/** Presses OK on the latest dialog. */
	private static Dialog ok() {
		// Robolectric keeps the last dialog shown, so this is the picker the previous tap opened.
		// It is returned so a test can check whether OK closed it.
		Dialog d = ShadowDialog.getLatestDialog();
		AppRun.press(d, "OK");
		return d;
	}

	/** Taps "chercher" and opens the result screen the search starts. */
	private SearchResultActivity searchResults() throws Exception {
		tap(R.id.btn_chercher);
		// A one-element array is used because a lambda may capture only effectively final locals.
		// getNextStartedActivity removes the intent it returns, so the one the condition finds
		// must be stored here.
		final Intent[] next = new Intent[1];
		AppRun.waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		// Robolectric only records the started intent, so the result screen is built and run here
		// from it.
		return Robolectric.buildActivity(SearchResultActivity.class, next[0]).setup().get();
	}

	private static List<Integer> ids(SearchResultActivity result) {
		ListView list = (ListView) result.findViewById(R.id.list_annonce);
		List<Integer> ids = new ArrayList<Integer>();
		// Casts every row to Annonce, so it suits only lists without the extra "voir plus" row
		// that appears once 30 ads match.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			ids.add(((Annonce) list.getAdapter().getItem(i)).getIdAnnonce());
		return ids;
	}

	private void searchFindsNothing() throws Exception {
		// Old toasts are cleared so that one left by an earlier step cannot satisfy the wait.
		ShadowToast.reset();
		tap(R.id.btn_chercher);
		AppRun.waitFor(() -> search.getString(R.string.no_result).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void usedCarsUpTo5000FindOnlyThePolo() throws Exception {
		openSearch();
		tap(R.id.layout_prix);
		// After Indifférent the items step by 1000 from 0, so item n is (n - 1) * 1000 and item 6
		// gives 5000.
		VoitureDialog.pickerView2.setCurrentItem(6); // Indifférent, 0, 1000, ... 5000
		ok();
		assertEquals("Prix max: 5000", text(R.id.txt_prix));
		SearchResultActivity result = searchResults();
		assertEquals("Résultats de la recherche", ((TextView) result.findViewById(R.id.title_bar)).getText().toString());
		ListView list = (ListView) result.findViewById(R.id.list_annonce);
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Volkswagen Polo à petit prix", ((TextView) row.findViewById(R.id.titre)).getText().toString());
		assertEquals("4500 DT", ((TextView) row.findViewById(R.id.prix)).getText().toString());
	}

	@Test
	public void minAbovePriceMaxIsRefusedUntilMended() throws Exception {
		openSearch();
		tap(R.id.layout_prix);
		VoitureDialog.pickerView1.setCurrentItem(21); // 20000
		VoitureDialog.pickerView2.setCurrentItem(11); // 10000
		// By the same rule the minimum is 20000 and the maximum 10000. OK is refused, the dialog
		// stays open and no price is written.
		Dialog d = ok();
		assertEquals(search.getString(R.string.price_error), ShadowToast.getTextOfLatestToast());
		assertTrue(d.isShowing());
		assertEquals("", text(R.id.txt_prix));
		// Both bounds at 20000 are accepted and shown as a single "Prix" rather than a maximum.
		VoitureDialog.pickerView2.setCurrentItem(21);
		ok();
		assertFalse(d.isShowing());
		assertEquals("Prix: 20000", text(R.id.txt_prix));
		searchFindsNothing(); // no used ad at exactly 20000 DT
	}

	@Test
	public void brandThenModelFromTheBackend() throws Exception {
		// Brand 7 has no model rows, which the end of the test relies on.
		sql("INSERT INTO marque (id, nom) VALUES (7, 'Dacia')");
		openSearch();
		AppRun.pick(search, R.id.layout_marque_model, 1); // Renault
		// The model list comes from the backend, so the test waits until the latest dialog shows
		// "Modèle" before picking in it.
		AppRun.waitFor(() -> AppRun.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Modèle") != null);
		AppRun.pick(2); // Indifférent, Clio, Kangoo, Mégane
		assertEquals("Renault / Kangoo", text(R.id.txt_marque_model));
		assertEquals(List.of(7), ids(searchResults()));

		AppRun.pick(search, R.id.layout_marque_model, 7); // Dacia: no model
		// With no model to choose, a toast appears and the row holds the brand alone.
		AppRun.waitFor(() -> search.getString(R.string.no_model).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("Dacia", text(R.id.txt_marque_model));
	}

	@Test
	public void foldingSectionBoxesNewUsedAndReset() throws Exception {
		openSearch();
		View exterieur = search.findViewById(R.id._exterieur);
		assertEquals(View.GONE, exterieur.getVisibility());
		tap(R.id.img_exterieur);
		assertEquals(View.VISIBLE, exterieur.getVisibility());
		tap(R.id.quatfoisquat);
		// The 4x4 box alone matches ads 8 and 4, in this order.
		assertEquals(List.of(8, 4), ids(searchResults()));

		tap(R.id.neuf); // no new 4x4
		assertEquals(View.GONE, search.findViewById(R.id.layout_km).getVisibility());
		searchFindsNothing();

		// Reset unchecks the boxes but keeps the new-car choice, so every new ad comes back: 11, 5
		// and 2.
		tap(R.id.btn_renitialiser); // the box is cleared, new cars stay chosen
		assertFalse(((android.widget.CheckBox) search.findViewById(R.id.quatfoisquat)).isChecked());
		assertEquals(List.of(11, 5, 2), ids(searchResults()));
		tap(R.id.img_exterieur);
		assertEquals(View.GONE, exterieur.getVisibility());
	}

	@Test
	public void newCarsDropTheKmAndAccidentCriteriaTheyHide() throws Exception {
		openSearch();
		tap(R.id.layout_km);
		// After Indifférent the items step by 5000 from 0: item 3 is 10000 and item 11 is 50000.
		VoitureDialog.pickerView1.setCurrentItem(3); // Indifférent, 0, 5000, 10000
		VoitureDialog.pickerView2.setCurrentItem(11); // 50000
		ok();
		tap(R.id.accidente);
		// The km range and the accident box were set for used cars. Picking new cars must drop
		// both, because the results match plain new cars exactly.
		tap(R.id.neuf);
		assertEquals("", text(R.id.txt_km));
		assertEquals(List.of(11, 5, 2), ids(searchResults()));
	}

	@Test
	public void resultsPageBy30UntilTheEnd() throws Exception {
		// 25 copies of ad 7 push the matching ads past one page.
		for (int i = 0; i < 25; i++)
			sql("INSERT INTO annonce (titre, neuve, marque_id, modele_id, prix, user_id, images, date_debut, updated_at)"
					+ " SELECT titre, neuve, marque_id, modele_id, prix, user_id, images, date_debut, '2025-01-01'"
					+ " FROM annonce WHERE id = 7");
		openSearch();
		SearchResultActivity result = searchResults();
		final ListView list = (ListView) result.findViewById(R.id.list_annonce);
		assertEquals(31, list.getAdapter().getCount()); // 30 ads and "voir plus"
		// The tap on row 30 loads the next page. 35 rows means 34 ads plus the trailing row, and
		// tapping that row at 34 finds no more ads.
		list.performItemClick(null, 30, 30);
		AppRun.waitFor(() -> list.getAdapter().getCount() == 35);
		list.performItemClick(null, 34, 34);
		AppRun.waitFor(() -> result.getString(R.string.no_more_result).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(35, list.getAdapter().getCount());
	}

	@Test
	public void actionSheetPickersWriteTheChoice() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		UiActionSheet sheet = new UiActionSheet(activity, 480, 800);
		TextView txt = new TextView(activity);

		sheet.setCouleur(txt);
		// pw is static, so this is the popup the last setter opened. Its conteneur holds the
		// wheels.
		LinearLayout wheels = (LinearLayout) UiActionSheet.pw.getContentView().findViewById(R.id.conteneur);
		((WheelView) wheels.getChildAt(0)).setCurrentItem(3);
		UiActionSheet.pw.getContentView().findViewById(R.id.ok).performClick();
		// Item 3 of the colour wheel is "Bleu". OK writes it and closes the popup.
		assertEquals("Bleu", txt.getText().toString());
		assertFalse(UiActionSheet.pw.isShowing());

		sheet.setTwoPickerView(txt, new String[] { "1000", "5000", "20000" });
		wheels = (LinearLayout) UiActionSheet.pw.getContentView().findViewById(R.id.conteneur);
		((WheelView) wheels.getChildAt(0)).setCurrentItem(2);
		((WheelView) wheels.getChildAt(1)).setCurrentItem(1);
		// The two wheels index the array directly, with no head item: 2 is "20000" and 1 is
		// "5000". This reversed interval is refused, and the text keeps "Bleu".
		UiActionSheet.pw.getContentView().findViewById(R.id.ok).performClick();
		assertEquals("Veuillez choisir à nouveau l'intervalle", ShadowToast.getTextOfLatestToast());
		assertTrue(UiActionSheet.pw.isShowing());
		assertEquals("Bleu", txt.getText().toString());
		((WheelView) wheels.getChildAt(0)).setCurrentItem(1);
		((WheelView) wheels.getChildAt(1)).setCurrentItem(2);
		// Indexes 1 and 2 give 5000 to 20000, which is written as a range.
		UiActionSheet.pw.getContentView().findViewById(R.id.ok).performClick();
		assertEquals("entre 5000 et 20000", txt.getText().toString());
		assertFalse(UiActionSheet.pw.isShowing());
	}
}
