/*
 * Robolectric tests that open ShowAnnonce, either from a home list row or from a notification
 * intent, and check its fields and the intents it starts. openFromHome waits for the home list,
 * taps a row and builds the ad screen from the intent that tap recorded. menu drives the satellite
 * menu through which calling, e-mail and sharing go. photosForAd6 writes real JPEG files into the
 * backend's photo folder, and red checks any loaded or attached bitmap by its middle pixel.
 */
package com.rendalin;

import static com.rendalin.AppRun.find;
import static com.rendalin.AppRun.next;
import static com.rendalin.AppRun.press;
import static com.rendalin.AppRun.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.rendalin.activities.AnnoneSameUserActivity;
import com.rendalin.activities.FacebookActivity;
import com.rendalin.activities.HomeActivity;
import com.rendalin.activities.R;
import com.rendalin.activities.ShowAnnonce;
import com.rendalin.global.constants.Constants;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The ad detail screen and sharing. Ad 6 is row 1 of the home list (used ads, newest first). */
public class ShowAnnonceTest extends BackendTest {

	/** Starts the app, taps the row of the home list and runs the ad screen it starts. */
	private static ShowAnnonce openFromHome(final int row) throws Exception {
		HomeActivity home = AppRun.tab(AppRun.startApp());
		final ListView list = (ListView) home.findViewById(R.id.list_annonce);
		// The home list fills only once the backend answers, so the wait needs an adapter with
		// more rows than the index tapped.
		AppRun.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > row);
		list.performItemClick(null, row, row);
		// The intent is only recorded, so the ad screen is built from it here.
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(Constants.COME_FROM_HOME, intent.getIntExtra("comeFrom", -1));
		return Robolectric.buildActivity(ShowAnnonce.class, intent).setup().get();
	}

	/** Opens the satellite menu and taps its item at this place (0 call, 1 e-mail, 2 share). */
	private static void menu(ShowAnnonce a, int item) {
		// Child 1 of the menu's first column opens the menu, and child 0 holds the items, which
		// are clicked by position.
		ViewGroup column = (ViewGroup) ((ViewGroup) a.findViewById(R.id.menu)).getChildAt(0);
		column.getChildAt(1).performClick();
		((ViewGroup) column.getChildAt(0)).getChildAt(item).performClick();
	}

	/** Publishes two red 64x48 photos for ad 6 as the backend stores them (files + images text). */
	private static void photosForAd6() throws Exception {
		// A solid red image lets the middle pixel stay red after JPEG loss. The images text lists
		// each file name after a '#'.
		BufferedImage red = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics g = red.getGraphics();
		g.setColor(java.awt.Color.RED);
		g.fillRect(0, 0, 64, 48);
		for (String name : new String[] { "0000061_0.jpg", "0000062_0.jpg" })
			ImageIO.write(red, "jpg", new File(backend.dossierPhotos(), name));
		sql("UPDATE annonce SET images = '#0000061_0.jpg#0000062_0.jpg', existe_photo = 1 WHERE id = 6");
	}

	private static boolean red(Bitmap b) {
		// Only the middle pixel is sampled, and the loose thresholds accept red after compression
		// and scaling.
		int p = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
		return Color.red(p) > 200 && Color.green(p) < 60 && Color.blue(p) < 60;
	}

	@Test
	public void adFromTheHomeListShowsEveryField() throws Exception {
		ShowAnnonce a = openFromHome(1);
		assertEquals("Occasion", text(a, R.id.title_bar));
		assertEquals("Mercedes-Benz Classe C 220d", text(a, R.id.txt_titre));
		assertEquals("128000 DT", text(a, R.id.txt_prix));
		assertEquals(a.getString(R.string.created_at) + "2026-12-08", text(a, R.id.txt_date_publication1));
		assertEquals(a.getString(R.string.updated_at) + "2026-12-14", text(a, R.id.txt_date_publication3));
		// ids and shown are parallel arrays: each view is checked against the string at the same
		// index, so both must change together.
		int[] ids = { R.id.txt_categorie, R.id.txt_marque, R.id.txt_model, R.id.txt_date_imm, R.id.txt_km,
				R.id.txt_puissance, R.id.txt_carburant, R.id.txt_transmission, R.id.txt_region,
				R.id.txt_type_interieur, R.id.txt_nb_place, R.id.txt_nb_porte, R.id.txt_peinture,
				R.id.txt_couleur_interieur, R.id.txt_airbag, R.id.txt_pseudo, R.id.txt_raison_social,
				R.id.txt_site, R.id.txt_tel, R.id.txt_email, R.id.abs, R.id.attache_remorque, R.id.phare_xenon,
				R.id.quatfoisquat, R.id.gps, R.id.accidente };
		String[] shown = { "Berline", "Mercedes-Benz", "Classe C", "2020", "65000 Km", "11 chevaux", "Diesel",
				"Automatique", "Tunis", "Cuir", "5", "4", "Noir", "Beige", "Frontaux et latéraux", "autoplus",
				"Auto Plus SARL", "www.autoplus.tn", "73225500", "contact@autoplus.tn", "Oui", "Non", "Oui", "Non",
				"Oui", "Non" };
		for (int i = 0; i < ids.length; i++)
			assertEquals(shown[i], text(a, ids[i]));
		assertEquals(View.VISIBLE, a.findViewById(R.id.favoris).getVisibility());
		// Ad 6 has no photos unless photosForAd6 ran, so the gallery is hidden.
		assertEquals(View.GONE, a.findViewById(R.id.galerieAnnonce).getVisibility());
	}

	@Test
	public void menuCallsWritesAndOffersToShare() throws Exception {
		ShowAnnonce a = openFromHome(1);
		menu(a, 0);
		Intent call = shadowOf(a).getNextStartedActivity();
		// Calling starts ACTION_CALL directly. The e-mail, by contrast, is wrapped in a chooser,
		// so it is read from EXTRA_INTENT.
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals(Uri.parse("tel:73225500"), call.getData());
		menu(a, 1);
		Intent mail = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] { "contact@autoplus.tn" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		menu(a, 2);
		// Sharing opens a dialog, not an activity, and its texts are found by searching the
		// dialog's view tree.
		View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		assertTrue(find(dialog, a.getString(R.string.share_with)) != null);
		assertTrue(find(dialog, a.getString(R.string.share_email)) instanceof android.widget.Button);
		assertTrue(find(dialog, a.getString(R.string.share_facebook)) instanceof android.widget.Button);
	}

	@Test
	public void galleryShowsThePhotosAndATapEnlargesOne() throws Exception {
		photosForAd6();
		ShowAnnonce a = openFromHome(1);
		AdapterView<?> gallery = (AdapterView<?>) a.findViewById(R.id.galerieAnnonce);
		assertEquals(View.VISIBLE, gallery.getVisibility());
		// Two names in the images text give two gallery items.
		assertEquals(2, gallery.getAdapter().getCount());
		// The tap opens a dialog with the ad title, and its large image loads afterwards, hence
		// the wait on the colour.
		gallery.performItemClick(null, 1, 1);
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(find(d.getWindow().getDecorView(), "Mercedes-Benz Classe C 220d") != null);
		final ImageView big = (ImageView) d.findViewById(R.id.imgGalerieAnnonce);
		AppRun.waitFor(() -> red(((BitmapDrawable) big.getDrawable()).getBitmap()));
	}

	@Test
	public void otherAdsOfTheSellerPageByThirty() throws Exception {
		ShowAnnonce a = openFromHome(1);
		// These ads are added after the screen opens but before the button is pressed, so the
		// seller list reads them.
		sql("INSERT INTO annonce (titre, nature, type, prix, km, user_id, images, date_debut, updated_at)"
				+ " SELECT CONCAT('Lot ', seq), 'pro', 1, 1000, 0, 2, '', '2026-01-01', '2026-01-01'"
				+ " FROM seq_1_to_30");
		a.findViewById(R.id.btn_plus_annonce).performClick();
		final Intent[] next = new Intent[1];
		AppRun.waitFor(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
		AnnoneSameUserActivity others = Robolectric.buildActivity(AnnoneSameUserActivity.class, next[0]).setup().get();
		assertEquals(a.getString(R.string.annonce_user_title), text(others, R.id.title_bar));
		final ListView list = (ListView) others.findViewById(R.id.list_annonce);
		// 31 rows: the first 30 ads and the row that asks for more.
		assertEquals(31, list.getAdapter().getCount());
		list.performItemClick(null, 30, 30);
		// 36 rows means 35 ads plus the trailing row. Tapping that row at 35 finds no more ads.
		AppRun.waitFor(() -> list.getAdapter().getCount() == 36);
		list.performItemClick(null, 35, 35);
		AppRun.waitFor(() -> a.getString(R.string.no_more_result).equals(ShadowToast.getTextOfLatestToast()));
		list.performItemClick(null, 0, 0);
		// A tap on an ad row, rather than the trailing one, starts ShowAnnonce for that ad.
		ShowAnnonce shown = Robolectric.buildActivity(ShowAnnonce.class, shadowOf(others).getNextStartedActivity()).setup().get();
		assertEquals("Toyota Corolla hybride neuve", text(shown, R.id.txt_titre));
	}

	@Test
	public void sellerWithoutOtherAdsAndGuestAdsHaveNoList() throws Exception {
		// Without ad 9, the seller of row 4 has no other ad, so the button shows a toast and
		// starts nothing.
		sql("DELETE FROM annonce WHERE id = 9");
		final ShowAnnonce a = openFromHome(4);
		assertEquals("Renault Clio 1.5 dCi bien entretenue", text(a, R.id.txt_titre));
		a.findViewById(R.id.btn_plus_annonce).performClick();
		AppRun.waitFor(() -> a.getString(R.string.no_other_annonce_for_user).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(null, shadowOf(a).getNextStartedActivity());
		ShowAnnonce guest = openFromHome(0);
		assertEquals("Volkswagen Polo à petit prix", text(guest, R.id.txt_titre));
		// For the ad in row 0 the button is not shown at all.
		assertEquals(View.INVISIBLE, guest.findViewById(R.id.btn_plus_annonce).getVisibility());
	}

	@Test
	public void adWithoutContactDataSaysSoInsteadOfCallingOrWriting() throws Exception {
		// Ad 10, in row 0, gets '7122' as phone and an empty e-mail, and the screen treats both as
		// missing.
		sql("UPDATE annonce SET tel = '7122', email = '' WHERE id = 10");
		ShowAnnonce a = openFromHome(0);
		menu(a, 0);
		assertEquals(a.getString(R.string.not_found_data), ShadowToast.getTextOfLatestToast());
		// Without the reset, the second check could pass on the toast left by the call.
		ShadowToast.reset();
		menu(a, 1);
		assertEquals(a.getString(R.string.not_found_data), ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void anUnpublishedAdHasNoDate() throws Exception {
		// The column must accept NULL before the publication date can be removed.
		sql("ALTER TABLE annonce MODIFY date_debut DATETIME NULL");
		sql("UPDATE annonce SET date_debut = NULL WHERE id = 8");
		Intent push = new Intent().putExtra("comeFrom", Constants.COME_FROM_NOTIF).putExtra("gcm_id", 8);
		final ShowAnnonce a = Robolectric.buildActivity(ShowAnnonce.class, push).setup().get();
		AppRun.waitFor(() -> "Kia Sportage 4x4 automatique".equals(text(a, R.id.txt_titre)));
		// A missing date shows as " -- " after the label, and the shared mail leaves out the
		// publication line.
		assertEquals(a.getString(R.string.created_at) + " -- ", text(a, R.id.txt_date_publication1));
		assertFalse(shareByMail(a).getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("Publiée le"));
	}

	@Test
	public void pushOpensTheAdByItsIdOrSaysItCannot() throws Exception {
		Intent push = new Intent().putExtra("comeFrom", Constants.COME_FROM_NOTIF).putExtra("gcm_id", 8);
		final ShowAnnonce a = Robolectric.buildActivity(ShowAnnonce.class, push).setup().get();
		AppRun.waitFor(() -> "Kia Sportage 4x4 automatique".equals(text(a, R.id.txt_titre)));
		// Opened from a notification, the screen hides the favourite button, the phone row and the
		// update date.
		assertEquals(View.GONE, a.findViewById(R.id.favoris).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.layout_tel).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.txt_date_publication3).getVisibility());
		assertEquals("Oui", text(a, R.id.quatfoisquat));
		push = new Intent().putExtra("comeFrom", Constants.COME_FROM_NOTIF).putExtra("gcm_id", 99);
		// Ad 99 is not in the backend, so the screen finishes itself after the error_loading
		// toast.
		final ShowAnnonce missing = Robolectric.buildActivity(ShowAnnonce.class, push).setup().get();
		AppRun.waitFor(() -> missing.isFinishing());
		assertEquals(a.getString(R.string.error_loading), ShadowToast.getTextOfLatestToast());
	}

	/** Shares by e-mail from the menu; the mail the chooser offers. */
	private static Intent shareByMail(final ShowAnnonce a) throws Exception {
		menu(a, 2);
		press(a.getString(R.string.share_email));
		final Intent[] chooser = new Intent[1];
		// The chooser is not started at once, so the test waits for it. The mail itself is the
		// chooser's EXTRA_INTENT.
		AppRun.waitFor(() -> (chooser[0] = shadowOf(a).getNextStartedActivity()) != null);
		return chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
	}

	@Test
	public void shareByMailAttachesTheAdsPhotoAndText() throws Exception {
		photosForAd6();
		ShowAnnonce a = openFromHome(1);
		Intent share = shareByMail(a);
		assertEquals("Mercedes-Benz Classe C 220d", share.getStringExtra(Intent.EXTRA_SUBJECT));
		String body = share.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
		assertTrue(body, body.contains("Prix : 128000 DT") && body.contains("Raison Sociale : Auto Plus SARL"));
		// The attachment is a copy on external storage. Its width of 64 and its red colour show it
		// is ad 6's first photo.
		assertEquals(Uri.parse("file:///sdcard/temporary_file.jpg"), share.getParcelableExtra(Intent.EXTRA_STREAM));
		File attached = new File(Environment.getExternalStorageDirectory(), "temporary_file.jpg");
		Bitmap sent = BitmapFactory.decodeFile(attached.getPath());
		assertEquals(64, sent.getWidth());
		assertTrue(red(sent));
		// the photo can't be downloaded any more: the app's own picture goes instead
		new File(backend.dossierPhotos(), "0000061_0.jpg").delete();
		// With that file gone, the mail still carries the same subject, but the attachment is no
		// longer red.
		assertEquals("Mercedes-Benz Classe C 220d", shareByMail(a).getStringExtra(Intent.EXTRA_SUBJECT));
		assertFalse(red(BitmapFactory.decodeFile(attached.getPath())));
	}

	@Test
	public void facebookScreenShowsTheTitleAndStaysWhenSignInFails() throws Exception {
		photosForAd6();
		ShowAnnonce a = openFromHome(1);
		menu(a, 2);
		press(a.getString(R.string.share_facebook));
		FacebookActivity fb = next(a, FacebookActivity.class);
		assertEquals("Mercedes-Benz Classe C 220d", text(fb, R.id.shareTitreAnnonce));
		final ImageView thumb = (ImageView) fb.findViewById(R.id.fb_thumb);
		// The Facebook screen loads the ad's photo as its thumbnail, hence the wait on its colour.
		AppRun.waitFor(() -> red(((BitmapDrawable) thumb.getDrawable()).getBitmap()));
		fb.findViewById(R.id.button_post).performClick();
		assertFalse(fb.isFinishing());
	}
}
