/*
 * Walks the publish form, the photo screen, the user's ad list and the ad detail screen, checking
 * what dialogs and toasts show and what the backend stored, read back through sql as '|'-joined
 * columns. Robolectric does not start activities that the app starts by intent. Helpers therefore
 * take the next started intent, build the activity from it, and pass a finishing activity's result
 * back with giveBack. The fields profil, toShow and toPhotos carry that state between helpers
 * within one test: myAds must run before profil is reused, openAd before toShow is read, and
 * openPhotos before closePhotos. The seeded store holds twelve ads, so the first new ad gets id 13
 * and the next gets 14.
 */
package com.rendalin;

import static com.rendalin.AppRun.album;
import static com.rendalin.AppRun.giveBack;
import static com.rendalin.AppRun.number;
import static com.rendalin.AppRun.pick;
import static com.rendalin.AppRun.picture;
import static com.rendalin.AppRun.press;
import static com.rendalin.AppRun.shown;
import static com.rendalin.AppRun.signedIn;
import static com.rendalin.AppRun.tab;
import static com.rendalin.AppRun.text;
import static com.rendalin.AppRun.type;
import static com.rendalin.AppRun.waitShown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.rendalin.activities.FavouriteMyAnnonceActivity;
import com.rendalin.activities.PhotosActivity;
import com.rendalin.activities.PublishActivity;
import com.rendalin.activities.R;
import com.rendalin.activities.RendaLinActivity;
import com.rendalin.activities.ShowAnnonce;
import com.rendalin.dialog.AlertMessage;
import com.rendalin.global.constants.Constants;

import java.io.File;
import java.util.Arrays;
import java.util.TreeSet;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class PublishTest extends BackendTest {

	@Test
	public void guestPublishesAnAdThroughTheForm() throws Exception {
		RendaLinActivity host = AppRun.startApp();
		Activity account = signedIn(host, "contact@autoplus.tn");
		// The Publish tab's activity is kept across the tab switches and reused once the user is
		// signed out.
		PublishActivity p = tab(host, "Publier");
		tab(host, host.getString(R.string.tab_bar4));
		// The profile icon on the account screen asks for a sign-out confirmation, which
		// press("OK") accepts.
		AppRun.tap(account, R.id.ic_profil);
		press("OK"); // signed out: the form publishes as a guest again
		tab(host, "Publier");
		type(p, R.id.editTitre, "Clio à vendre");
		type(p, R.id.editDescription, "Bon état général");
		type(p, R.id.editTel, "22334455");
		// The category's list position 2 is stored as categorie_id 2 in the check below.
		pick(p, R.id.layout_categorie, 2);
		pick(p, R.id.layout_marque_model, 1); // Renault, then its models
		waitShown("Modèle");
		pick(1); // Clio, the first real model
		assertEquals("Renault / Clio", text(p, R.id.txt_marque_model));
		number(p, R.id.layout_prix, "15000");
		number(p, R.id.layout_km, "90000");
		// Toggles electric windows on, which is stored as vitre_elec 1.
		p.findViewById(R.id.ve).performClick();
		p.findViewById(R.id.btn_publish).performClick();
		waitShown(p.getString(R.string.succes_pub));
		press("OK");
		// A successful publish clears the form.
		assertEquals("", text(p, R.id.editTitre));
		// As a guest, user_id stays null, and with no photo the images column is empty.
		assertEquals("Clio à vendre|2|1|1|15000|90000|1|22334455|gr|0|null|", sql("SELECT titre, categorie_id,"
				+ " marque_id, modele_id, prix, km, vitre_elec, tel, nature, type, user_id, images FROM annonce WHERE id = 13"));
	}

	@Test
	public void signedInPublishWithAPhotoThenTheNextAdWithoutPhotosSendsNone() throws Exception {
		RendaLinActivity host = AppRun.startApp();
		signedIn(host, "karim@exemple.tn");
		PublishActivity p = tab(host, "Publier");
		// Signed in, the form starts with the account's e-mail address filled in.
		assertEquals("karim@exemple.tn", text(p, R.id.editEmail));
		fillTheMinimum(p, "Kangoo utilitaire");
		p.findViewById(R.id.neuf).performClick();
		PhotosActivity ph = openPhotos(p);
		// A gallery result with no data leaves slot 1 empty.
		AppRun.photo(ph, R.id.btnTelecharger1, "Album", false, new Intent()); // the gallery wrote nothing
		ph.findViewById(R.id.btnTelecharger2).performClick();
		assertEquals("Veuillez suivre l'ordre des photos.", ShadowToast.getTextOfLatestToast());
		// Slots must be filled in order, so slot 2 shows a toast and opens no picker while slot 1
		// is empty.
		assertEquals(null, shadowOf(ph).getNextStartedActivity());
		AppRun.camera(ph, R.id.btnTelecharger1);
		closePhotos(p, ph);
		// The form's photo label counts the photos confirmed on the photo screen.
		assertEquals("1 photo", text(p, R.id.txt_photo));
		// The phone-visibility box starts checked from the signed-in account.
		assertTrue(((CheckBox) p.findViewById(R.id.checkVisibiliteTel)).isChecked()); // karim shows his phone
		publishAndConfirm(p);

		// The cleared form lost the e-mail address, so it is typed again.
		type(p, R.id.editEmail, "karim@exemple.tn");
		fillTheMinimum(p, "Mégane sans photo");
		p.findViewById(R.id.checkVisibiliteTel).performClick(); // this one without the phone
		publishAndConfirm(p);
		// The first ad kept its one photo as a '#'-prefixed name in images, and existe_photo is 1.
		assertEquals("1|par|0|1|0|karim@exemple.tn|1|#0000131_1.jpg|1", sql("SELECT user_id, nature, type, neuve,"
				+ " km, email, existe_photo, images, visibilite_tel FROM annonce WHERE id = 13"));
		// The uploaded file exists on disk under the name stored in images and is not empty.
		assertTrue(new File(backend.dossierPhotos(), "0000131_1.jpg").length() > 0);
		// The second ad sends no images and has existe_photo 0, so the earlier ad's photo did not
		// carry over. The unchecked box stored visibilite_tel 0.
		assertEquals("Mégane sans photo|1|0||0", sql("SELECT titre, user_id, existe_photo, images, visibilite_tel"
				+ " FROM annonce WHERE id = 14"));
	}

	@Test
	public void myAdsListsTheSignedInUsersAdsOrSaysThereAreNone() throws Exception {
		FavouriteMyAnnonceActivity mine = myAds(AppRun.startApp());
		assertEquals("Mes annonces", text(mine, R.id.title_bar));
		ListView list = mine.findViewById(R.id.list_annonce);
		// The user's ads are listed in this order.
		assertEquals("Renault Clio 1.5 dCi bien entretenue", rowTitle(list, 0));
		assertEquals("Peugeot 308 SW familiale", rowTitle(list, 1));

		// Removes every ad of the signed-in user, who is user 1 in the store.
		sql("DELETE FROM annonce WHERE user_id = 1");
		profil.findViewById(R.id.menu_annonces).performClick();
		AppRun.waitFor(() -> "Vous n'avez publié aucune annonce.".equals(ShadowToast.getTextOfLatestToast()));
		// With no ads, the menu shows a toast instead of opening the list.
		assertEquals(null, shadowOf(profil).getNextStartedActivity());
	}

	@Test
	public void editMyAdSendsTheChangedFieldsAndOnlyTheChangedPhotos() throws Exception {
		// Three real picture files back the three names that the ad's images column is given
		// below.
		for (String nom : new String[] { "0000011_1.jpg", "0000012_2.jpg", "0000013_3.jpg" })
			picture(new File(backend.dossierPhotos(), nom));
		sql("UPDATE annonce SET images = '#0000011_1.jpg#0000012_2.jpg#0000013_3.jpg', existe_photo = 1,"
				+ " photo_version = 3, visibilite_tel = 0 WHERE id = 1");
		// The columns the edit must leave untouched, compared before and after as one joined
		// string.
		String kept = "SELECT titre, categorie_id, marque_id, modele_id, date_immatriculation, km, puissance, carburant_id,"
				+ " transmision_id, region_id, type_interieur_id, nb_place, nb_portes, peinture_id, couleur_interieur_id,"
				+ " airbag_id, climatisation, abs, email, tel, visibilite_tel, user_id FROM annonce WHERE id = 1";
		String before = sql(kept);
		RendaLinActivity host = AppRun.startApp();
		FavouriteMyAnnonceActivity mine = myAds(host);
		// The Publish tab's own form is taken before editing to show later that the two forms
		// share no choices.
		PublishActivity form = tab(host, "Publier");
		ShowAnnonce show = openAd(mine, 0);
		show.findViewById(R.id.edit_layout).performClick();
		assertTrue(shown().contains("Voulez-vous modifier cette annonce ?"));
		press("OK");
		Intent toEdit = shadowOf(show).getNextStartedActivity();
		// The edit form is built from the intent ShowAnnonce started, so it opens pre-filled with
		// ad 1.
		PublishActivity p = Robolectric.buildActivity(PublishActivity.class, toEdit).setup().get();
		assertEquals("Modifier l'annonce|Renault--Clio|21500|3 photos", text(p, R.id.title_bar) + "|"
				+ text(p, R.id.txt_marque_model) + "|" + text(p, R.id.txt_prix) + "|" + text(p, R.id.txt_photo));
		number(p, R.id.layout_prix, "20000");
		p.findViewById(R.id.ve).performClick(); // unchecks the electric windows
		PhotosActivity ph = openPhotos(p);
		// Replaces slot 2 from the album, and the next line empties slot 3, leaving slot 1 as it
		// was.
		album(ph, R.id.btnTelecharger2);
		ph.findViewById(R.id.btnSupprimer3).performClick();
		closePhotos(p, ph);
		publishAndConfirm(p);
		// Saving an edit finishes the form, and its result goes back to the detail screen.
		assertTrue(p.isFinishing());
		giveBack(p, show, toEdit);
		assertEquals(Constants.RESULT_CODE_EDIT_MY_ANNONCE, shadowOf(show).getResultCode()); // back to my ads, which closes too
		assertEquals(before, sql(kept));
		// Only the price, the windows flag and the photos changed. Slot 1 keeps its name, slot 2
		// has a new file and slot 3 is gone.
		assertEquals("20000|0|1|#0000011_1.jpg#0000012_4.jpg",
				sql("SELECT prix, vitre_elec, existe_photo, images FROM annonce WHERE id = 1"));
		// The folder holds exactly the two files still named in images, because the replaced and
		// deleted pictures were removed.
		assertEquals("[0000011_1.jpg, 0000012_4.jpg]", new TreeSet<String>(Arrays.asList(backend.dossierPhotos().list())).toString());
		// the Publish tab's form kept its own ad: none of the edited ad's choices go with the next one
		fillTheMinimum(form, "Twingo");
		publishAndConfirm(form);
		// CONCAT_WS skips NULLs, so an empty string means the new ad has none of the three set.
		assertEquals("", sql("SELECT CONCAT_WS('|', categorie_id, region_id, carburant_id) FROM annonce WHERE id = 13"));
	}

	@Test
	public void deleteMyAdAfterTheConfirmation() throws Exception {
		FavouriteMyAnnonceActivity mine = myAds(AppRun.startApp());
		ShowAnnonce show = openAd(mine, 0);
		show.findViewById(R.id.delete_layout).performClick();
		assertTrue(shown().contains("Voulez-vous supprimer définitivement cette annonce ?"));
		press("OK");
		// Confirming the delete finishes the detail screen, whose result then goes back to the
		// list.
		assertTrue(show.isFinishing());
		giveBack(show, mine, toShow);
		waitShown("L'annonce a été supprimée.");
		ListView list = mine.findViewById(R.id.list_annonce);
		assertEquals("Peugeot 308 SW familiale", rowTitle(list, 0));
		// Of the user's two ads, only id 9 is left in the store.
		assertEquals("9", sql("SELECT id FROM annonce WHERE user_id = 1"));
	}

	@Test
	public void theFormListsEveryMissingOrWrongFieldAndStoresNothing() throws Exception {
		// A brand with no models, used to show that a missing model does not block publishing.
		sql("INSERT INTO marque (id, nom) VALUES (7, 'Dacia')");
		RendaLinActivity host = AppRun.startApp();
		PublishActivity p = tab(host, "Publier");
		p.findViewById(R.id.btn_publish).performClick();
		// An empty form reports all five problems at once, in this order.
		assertEquals(badData("- Le titre doit contenir au moins 2 caractères.\n"
				+ "- La description doit contenir au moins 2 caractères.\n- Veuillez choisir une marque.\n"
				+ "- Veuillez saisir un prix.\n- Veuillez saisir une adresse e-mail ou un numéro de téléphone.\n"), shown());
		press("OK");

		type(p, R.id.editTitre, "Logan");
		type(p, R.id.editDescription, "Sans modèle");
		pick(p, R.id.layout_marque_model, 7);
		// A brand without models gives a toast instead of a model list.
		AppRun.waitFor(() -> "Aucun modèle disponible pour cette marque.".equals(ShadowToast.getTextOfLatestToast()));
		number(p, R.id.layout_prix, "9000");
		type(p, R.id.editEmail, "ab@c");
		type(p, R.id.editTel, "1234");
		p.findViewById(R.id.btn_publish).performClick();
		// Only the e-mail address and the phone number are reported now, so a brand without a
		// model passes.
		assertEquals(badData("- L'adresse e-mail n'est pas valide.\n"
				+ "- Le numéro de téléphone doit contenir au moins 8 chiffres.\n"), shown());
		press("OK");

		signedIn(host, "sonia@exemple.tn");
		p = tab(host, "Publier");
		// Both contact fields are cleared to reach the signed-in rule.
		type(p, R.id.editEmail, "");
		type(p, R.id.editTel, "");
		p.findViewById(R.id.layout_prix).performClick();
		assertEquals("9000", AlertMessage.edit.getText().toString()); // opens on the current price
		AlertMessage.edit.setText("");
		// Accepting the empty price dialog clears the price again.
		press("OK");
		p.findViewById(R.id.btn_publish).performClick();
		// Signed in, the e-mail address is required on its own, and a phone number does not
		// replace it.
		assertEquals(badData("- Veuillez saisir un prix.\n- Veuillez saisir votre adresse e-mail.\n"), shown());
		// None of the failed attempts stored a row, so the count stays at the seeded twelve.
		assertEquals("12", sql("SELECT COUNT(*) FROM annonce"));
	}

	// ---- the user's gestures ----

	private Activity profil;
	/**
	 * The intent openAd took from the list, needed by giveBack when the detail screen returns its
	 * result.
	 */
	private Intent toShow;

	/** signs karim in and opens "my ads" from the account menu */
	private FavouriteMyAnnonceActivity myAds(RendaLinActivity host) throws Exception {
		profil = signedIn(host, "karim@exemple.tn");
		profil.findViewById(R.id.menu_annonces).performClick();
		Intent[] next = new Intent[1];
		// The lambda can only capture effectively final variables, so the polled intent is stored
		// through a one-element array.
		AppRun.waitFor(() -> (next[0] = shadowOf(profil).getNextStartedActivity()) != null);
		// The default is true, so a missing extra fails here as well as a favourites list does.
		assertEquals(false, next[0].getBooleanExtra("isfavourite", true));
		return Robolectric.buildActivity(FavouriteMyAnnonceActivity.class, next[0]).setup().get();
	}

	/** taps the row and opens the ad it starts, with its edit and delete actions */
	private ShowAnnonce openAd(FavouriteMyAnnonceActivity mine, int position) {
		ListView list = mine.findViewById(R.id.list_annonce);
		// Passes the row view the adapter builds, for a click listener that reads the view.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		toShow = shadowOf(mine).getNextStartedActivity();
		// Only an ad opened from the user's own list shows edit and delete, which the next lines
		// check.
		assertEquals(Constants.COME_FROM_MY_ANNONCES, toShow.getIntExtra("comeFrom", -1));
		ShowAnnonce show = Robolectric.buildActivity(ShowAnnonce.class, toShow).setup().get();
		assertEquals(View.VISIBLE, show.findViewById(R.id.edit_layout).getVisibility());
		assertEquals(View.VISIBLE, show.findViewById(R.id.delete_layout).getVisibility());
		return show;
	}

	/** title, description, Renault without a model, a price */
	private static void fillTheMinimum(PublishActivity p, String titre) throws Exception {
		type(p, R.id.editTitre, titre);
		type(p, R.id.editDescription, "Annonce de test");
		pick(p, R.id.layout_marque_model, 1);
		waitShown("Modèle");
		press("OK");
		number(p, R.id.layout_prix, "30000");
	}

	private static void publishAndConfirm(PublishActivity p) throws Exception {
		p.findViewById(R.id.btn_publish).performClick();
		waitShown(p.getString(R.string.succes_pub));
		press("OK");
	}

	/**
	 * Set by openPhotos and read by closePhotos, so the two must be called in that order.
	 */
	private Intent toPhotos;

	private PhotosActivity openPhotos(PublishActivity p) {
		p.findViewById(R.id.layout_with_photo).performClick();
		toPhotos = shadowOf(p).getNextStartedActivity();
		return Robolectric.buildActivity(PhotosActivity.class, toPhotos).setup().get();
	}

	/** confirms the photo screen, whose result goes back to the form */
	private void closePhotos(PublishActivity p, PhotosActivity ph) {
		ph.findViewById(R.id.btnValider).performClick();
		// The photo screen's result goes back to the form, which updates its photo count from it.
		giveBack(ph, p, toPhotos);
	}

	private static String rowTitle(ListView list, int row) {
		return ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.titre)).getText().toString();
	}

	/** the texts the "bad data" dialog shows with these messages */
	private static String badData(String messages) {
		// The title, the intro line, the given messages and the OK button, in the form shown()
		// returns them.
		return "Données incorrectes\nVeuillez corriger les points suivants :\n" + messages + "\nOK\n";
	}
}
