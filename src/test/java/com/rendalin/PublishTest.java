package com.rendalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.rendalin.activities.FavouriteMyAnnonceActivity;
import com.rendalin.activities.PhotosActivity;
import com.rendalin.activities.PublishActivity;
import com.rendalin.activities.R;
import com.rendalin.activities.RendaLinActivity;
import com.rendalin.activities.ShowAnnonce;
import com.rendalin.dialog.AlertMessage;
import com.rendalin.dialog.VoitureDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.TreeSet;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

public class PublishTest extends BackendTest {

	@Test
	public void guestPublishesAnAdThroughTheForm() throws Exception {
		RendaLinActivity host = AppRun.startApp();
		PublishActivity p = openTab(host, "Publier");
		type(p, R.id.editTitre, "Clio à vendre");
		type(p, R.id.editDescription, "Bon état général");
		type(p, R.id.editTel, "22334455");
		pick(p, R.id.layout_categorie, 2);
		pick(p, R.id.layout_marque_model, 1); // Renault, then its models
		AppRun.waitFor(() -> showing().contains("Modèle"));
		VoitureDialog.pickerView.setCurrentItem(1); // Clio, the first real model
		click(ShadowDialog.getLatestDialog(), "OK");
		assertEquals("Renault / Clio", text(p, R.id.txt_marque_model));
		number(p, R.id.layout_prix, "15000");
		number(p, R.id.layout_km, "90000");
		p.findViewById(R.id.ve).performClick();
		p.findViewById(R.id.btn_publish).performClick();
		AppRun.waitFor(() -> showing().contains(p.getString(R.string.succes_pub)));
		click(ShadowDialog.getLatestDialog(), "OK");
		assertEquals("", text(p, R.id.editTitre));
		assertEquals("Clio à vendre|2|1|1|15000|90000|1|22334455|gr|0|null|", sql("SELECT titre, categorie_id,"
				+ " marque_id, modele_id, prix, km, vitre_elec, tel, nature, type, user_id, images FROM annonce WHERE id = 13"));
	}

	@Test
	public void signedInPublishWithAPhotoThenTheNextAdWithoutPhotosSendsNone() throws Exception {
		RendaLinActivity host = AppRun.startApp();
		signIn(host, "karim@exemple.tn");
		PublishActivity p = openTab(host, "Publier");
		assertEquals("karim@exemple.tn", text(p, R.id.editEmail));
		fillTheMinimum(p, "Kangoo utilitaire");
		p.findViewById(R.id.neuf).performClick();
		PhotosActivity ph = openPhotos(p);
		ph.findViewById(R.id.btnTelecharger2).performClick();
		assertEquals("Veuillez suivre l'ordre des photos.", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(ph).getNextStartedActivity());
		pickPicture(ph, R.id.btnTelecharger1);
		closePhotos(p, ph);
		assertEquals("1 photo", text(p, R.id.txt_photo));
		publishAndConfirm(p);

		type(p, R.id.editEmail, "karim@exemple.tn");
		fillTheMinimum(p, "Mégane sans photo");
		publishAndConfirm(p);
		assertEquals("1|par|0|1|0|karim@exemple.tn|1|#0000131_1.jpg", sql(
				"SELECT user_id, nature, type, neuve, km, email, existe_photo, images FROM annonce WHERE id = 13"));
		assertTrue(new File(backend.dossierPhotos(), "0000131_1.jpg").length() > 0);
		assertEquals("Mégane sans photo|1|0|", sql("SELECT titre, user_id, existe_photo, images FROM annonce WHERE id = 14"));
	}

	@Test
	public void myAdsListsTheSignedInUsersAdsOrSaysThereAreNone() throws Exception {
		FavouriteMyAnnonceActivity mine = myAds(AppRun.startApp());
		assertEquals("Mes annonces", text(mine, R.id.title_bar));
		ListView list = mine.findViewById(R.id.list_annonce);
		assertEquals("Renault Clio 1.5 dCi bien entretenue", text(list.getAdapter().getView(0, null, list), R.id.titre));
		assertEquals("Peugeot 308 SW familiale", text(list.getAdapter().getView(1, null, list), R.id.titre));

		sql("DELETE FROM annonce WHERE user_id = 1");
		profil.findViewById(R.id.menu_annonces).performClick();
		AppRun.waitFor(() -> "Vous n'avez publié aucune annonce.".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(null, shadowOf(profil).getNextStartedActivity());
	}

	@Test
	public void editMyAdSendsTheChangedFieldsAndOnlyTheChangedPhotos() throws Exception {
		for (String nom : new String[] { "0000011_1.jpg", "0000012_2.jpg", "0000013_3.jpg" })
			picture(new File(backend.dossierPhotos(), nom));
		sql("UPDATE annonce SET images = '#0000011_1.jpg#0000012_2.jpg#0000013_3.jpg', existe_photo = 1,"
				+ " photo_version = 3 WHERE id = 1");
		String kept = "SELECT titre, categorie_id, marque_id, modele_id, date_immatriculation, km, puissance, carburant_id,"
				+ " transmision_id, region_id, type_interieur_id, nb_place, nb_portes, peinture_id, couleur_interieur_id,"
				+ " airbag_id, climatisation, abs, email, tel, user_id FROM annonce WHERE id = 1";
		String before = sql(kept);
		ShowAnnonce show = openAd(myAds(AppRun.startApp()), 0);
		show.findViewById(R.id.edit_layout).performClick();
		assertTrue(showing().contains("Voulez-vous modifier cette annonce ?"));
		click(ShadowDialog.getLatestDialog(), "OK");
		Intent toEdit = shadowOf(show).getNextStartedActivity();
		PublishActivity p = Robolectric.buildActivity(PublishActivity.class, toEdit).setup().get();
		assertEquals("Modifier l'annonce|Renault--Clio|21500|3 photos", text(p, R.id.title_bar) + "|"
				+ text(p, R.id.txt_marque_model) + "|" + text(p, R.id.txt_prix) + "|" + text(p, R.id.txt_photo));
		number(p, R.id.layout_prix, "20000");
		p.findViewById(R.id.ve).performClick(); // unchecks the electric windows
		PhotosActivity ph = openPhotos(p);
		pickPicture(ph, R.id.btnTelecharger2);
		ph.findViewById(R.id.btnSupprimer3).performClick();
		closePhotos(p, ph);
		publishAndConfirm(p);
		assertTrue(p.isFinishing());
		shadowOf(show).receiveResult(toEdit, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
		assertEquals(2022, shadowOf(show).getResultCode()); // back to my ads, which closes too
		assertEquals(before, sql(kept));
		assertEquals("20000|0|1|#0000011_1.jpg#0000012_4.jpg",
				sql("SELECT prix, vitre_elec, existe_photo, images FROM annonce WHERE id = 1"));
		assertEquals("[0000011_1.jpg, 0000012_4.jpg]", new TreeSet<String>(Arrays.asList(backend.dossierPhotos().list())).toString());
	}

	@Test
	public void deleteMyAdAfterTheConfirmation() throws Exception {
		FavouriteMyAnnonceActivity mine = myAds(AppRun.startApp());
		ShowAnnonce show = openAd(mine, 0);
		show.findViewById(R.id.delete_layout).performClick();
		assertTrue(showing().contains("Voulez-vous supprimer définitivement cette annonce ?"));
		click(ShadowDialog.getLatestDialog(), "OK");
		assertTrue(show.isFinishing());
		shadowOf(mine).receiveResult(toShow, shadowOf(show).getResultCode(), shadowOf(show).getResultIntent());
		AppRun.waitFor(() -> showing().contains("L'annonce a été supprimée."));
		ListView list = mine.findViewById(R.id.list_annonce);
		assertEquals("Peugeot 308 SW familiale", text(list.getAdapter().getView(0, null, list), R.id.titre));
		assertEquals("9", sql("SELECT id FROM annonce WHERE user_id = 1"));
	}

	@Test
	public void theFormListsEveryMissingOrWrongFieldAndStoresNothing() throws Exception {
		sql("INSERT INTO marque (id, nom) VALUES (7, 'Dacia')");
		RendaLinActivity host = AppRun.startApp();
		PublishActivity p = openTab(host, "Publier");
		p.findViewById(R.id.btn_publish).performClick();
		assertEquals(badData("- Le titre doit contenir au moins 2 caractères.\n"
				+ "- La description doit contenir au moins 2 caractères.\n- Veuillez choisir une marque.\n"
				+ "- Veuillez saisir un prix.\n- Veuillez saisir une adresse e-mail ou un numéro de téléphone.\n"), showing());
		click(ShadowDialog.getLatestDialog(), "OK");

		type(p, R.id.editTitre, "Logan");
		type(p, R.id.editDescription, "Sans modèle");
		pick(p, R.id.layout_marque_model, 7);
		AppRun.waitFor(() -> "Aucun modèle disponible pour cette marque.".equals(ShadowToast.getTextOfLatestToast()));
		number(p, R.id.layout_prix, "9000");
		type(p, R.id.editEmail, "ab@c");
		type(p, R.id.editTel, "1234");
		p.findViewById(R.id.btn_publish).performClick();
		assertEquals(badData("- L'adresse e-mail n'est pas valide.\n"
				+ "- Le numéro de téléphone doit contenir au moins 8 chiffres.\n"), showing());
		click(ShadowDialog.getLatestDialog(), "OK");

		signIn(host, "sonia@exemple.tn");
		p = openTab(host, "Publier");
		type(p, R.id.editEmail, "");
		type(p, R.id.editTel, "");
		p.findViewById(R.id.layout_prix).performClick();
		assertEquals("9000", AlertMessage.edit.getText().toString()); // opens on the current price
		AlertMessage.edit.setText("");
		click(ShadowDialog.getLatestDialog(), "OK");
		p.findViewById(R.id.btn_publish).performClick();
		assertEquals(badData("- Veuillez saisir un prix.\n- Veuillez saisir votre adresse e-mail.\n"), showing());
		assertEquals("12", sql("SELECT COUNT(*) FROM annonce"));
	}

	// ---- the user's gestures ----

	@SuppressWarnings("unchecked")
	private static <T extends Activity> T openTab(RendaLinActivity host, String label) throws Exception {
		find(host.getWindow().getDecorView(), label).performClick();
		AppRun.waitFor(() -> true);
		return (T) AppRun.tab(host);
	}

	private Activity profil;
	private Intent toShow;

	/** signs karim in and opens "my ads" from the account menu */
	private FavouriteMyAnnonceActivity myAds(RendaLinActivity host) throws Exception {
		signIn(host, "karim@exemple.tn");
		profil = AppRun.tab(host);
		profil.findViewById(R.id.menu_annonces).performClick();
		Intent[] next = new Intent[1];
		AppRun.waitFor(() -> (next[0] = shadowOf(profil).getNextStartedActivity()) != null);
		assertEquals(false, next[0].getBooleanExtra("isfavourite", true));
		return Robolectric.buildActivity(FavouriteMyAnnonceActivity.class, next[0]).setup().get();
	}

	/** taps the row and opens the ad it starts, with its edit and delete actions */
	private ShowAnnonce openAd(FavouriteMyAnnonceActivity mine, int position) {
		ListView list = mine.findViewById(R.id.list_annonce);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		toShow = shadowOf(mine).getNextStartedActivity();
		assertEquals(2, toShow.getIntExtra("comeFrom", -1));
		ShowAnnonce show = Robolectric.buildActivity(ShowAnnonce.class, toShow).setup().get();
		assertEquals(View.VISIBLE, show.findViewById(R.id.edit_layout).getVisibility());
		assertEquals(View.VISIBLE, show.findViewById(R.id.delete_layout).getVisibility());
		return show;
	}

	private static void signIn(RendaLinActivity host, String email) throws Exception {
		Activity profil = openTab(host, "Mon espace");
		type(profil, R.id.edit_email, email);
		type(profil, R.id.edit_mdp, "test1234");
		profil.findViewById(R.id.btn_connexion).performClick();
		AppRun.waitFor(() -> RendaLinActivity.isConnected);
	}

	/** title, description, Renault without a model, a price */
	private static void fillTheMinimum(PublishActivity p, String titre) throws Exception {
		type(p, R.id.editTitre, titre);
		type(p, R.id.editDescription, "Annonce de test");
		pick(p, R.id.layout_marque_model, 1);
		AppRun.waitFor(() -> showing().contains("Modèle"));
		click(ShadowDialog.getLatestDialog(), "OK");
		number(p, R.id.layout_prix, "30000");
	}

	private static void publishAndConfirm(PublishActivity p) throws Exception {
		p.findViewById(R.id.btn_publish).performClick();
		AppRun.waitFor(() -> showing().contains(p.getString(R.string.succes_pub)));
		click(ShadowDialog.getLatestDialog(), "OK");
	}

	private Intent toPhotos;

	private PhotosActivity openPhotos(PublishActivity p) {
		p.findViewById(R.id.layout_with_photo).performClick();
		toPhotos = shadowOf(p).getNextStartedActivity();
		return Robolectric.buildActivity(PhotosActivity.class, toPhotos).setup().get();
	}

	/** confirms the photo screen, whose result goes back to the form */
	private void closePhotos(PublishActivity p, PhotosActivity ph) {
		ph.findViewById(R.id.btnValider).performClick();
		shadowOf(p).receiveResult(toPhotos, shadowOf(ph).getResultCode(), shadowOf(ph).getResultIntent());
	}

	/** the slot's button, the album, and the gallery writes a picture where it was asked to */
	private static void pickPicture(PhotosActivity ph, int buttonId) throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ph.findViewById(buttonId).performClick();
		click(ShadowDialog.getLatestDialog(), "Album");
		Intent pick = shadowOf(ph).getNextStartedActivity();
		Uri out = pick.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		picture(new File(out.getPath()));
		shadowOf(ph).receiveResult(pick, Activity.RESULT_OK, new Intent());
	}

	private static void picture(File file) throws Exception {
		try (FileOutputStream f = new FileOutputStream(file)) {
			Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, f);
		}
	}

	private static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	private static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** taps a picker row, turns the wheel to the position and confirms */
	private static void pick(Activity a, int layoutId, int position) {
		a.findViewById(layoutId).performClick();
		VoitureDialog.pickerView.setCurrentItem(position);
		click(ShadowDialog.getLatestDialog(), "OK");
	}

	/** taps a row that opens the number dialog, types the value and confirms */
	private static void number(Activity a, int layoutId, String value) {
		a.findViewById(layoutId).performClick();
		AlertMessage.edit.setText(value);
		click(ShadowDialog.getLatestDialog(), "OK");
	}

	private static void click(Dialog d, String label) {
		find(d.getWindow().getDecorView(), label).performClick();
	}

	/** the texts the "bad data" dialog shows with these messages */
	private static String badData(String messages) {
		return "Données incorrectes\nVeuillez corriger les points suivants :\n" + messages + "\nOK\n";
	}

	/** the texts of the dialog shown last, or "" when none is showing */
	private static String showing() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() ? texts(d.getWindow().getDecorView()) : "";
	}

	private static String texts(View v) {
		String s = v instanceof TextView ? ((TextView) v).getText() + "\n" : "";
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				s += texts(((ViewGroup) v).getChildAt(i));
		return s;
	}

	private static View find(View v, String label) {
		if (v instanceof TextView && label.equals(((TextView) v).getText().toString()))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), label);
				if (f != null)
					return f;
			}
		return null;
	}

	/** the rows of the query, columns joined by "|", rows by "\n" */
	private static String sql(String query) throws Exception {
		String s = "";
		try (Connection c = backend.connexion(); java.sql.Statement st = c.createStatement()) {
			if (!st.execute(query))
				return "";
			ResultSet r = st.getResultSet();
			while (r.next())
				for (int i = 1; i <= r.getMetaData().getColumnCount(); i++)
					s += (i > 1 ? "|" : s.isEmpty() ? "" : "\n") + r.getString(i);
		}
		return s;
	}
}
