/*
 * Drives the account tab through the app's own screens and checks each outcome both on screen and
 * in the backend database through sql(). Every test starts the app afresh through account(), which
 * also keeps the tab host in the static host so later steps can switch tabs or return to the
 * account tab. Steps follow a fixed order: a tap that opens a dialog, press() on one of its
 * buttons, then waitShown() when the answer needs a backend round trip. Stored passwords are
 * compared with md5() of the typed text, and seed data fixes the expected ids and counts.
 */
package com.rendalin;

import static com.rendalin.AppRun.next;
import static com.rendalin.AppRun.number;
import static com.rendalin.AppRun.pick;
import static com.rendalin.AppRun.press;
import static com.rendalin.AppRun.shown;
import static com.rendalin.AppRun.signIn;
import static com.rendalin.AppRun.tab;
import static com.rendalin.AppRun.tap;
import static com.rendalin.AppRun.text;
import static com.rendalin.AppRun.type;
import static com.rendalin.AppRun.waitShown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.rendalin.activities.EditProfilActivity;
import com.rendalin.activities.InscriptionActivity;
import com.rendalin.activities.ProfilActivity;
import com.rendalin.activities.PublishActivity;
import com.rendalin.activities.R;
import com.rendalin.activities.RendaLinActivity;
import com.rendalin.activities.ShowAccountActivity;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The account tab (ProfilActivity) and the screens it opens. */
public class AccountTest extends BackendTest {

	// ---- helpers

	/** the tab host of the app started by the test */
	static RendaLinActivity host;

	/**
	 * Starts a new app and switches to the tab labelled by tab_bar4; the cast to ProfilActivity
	 * rests on that tab hosting it. host is overwritten on every call, so it always refers to the
	 * app started last.
	 */
	static ProfilActivity account() throws Exception {
		host = AppRun.startApp();
		return tab(host, host.getString(R.string.tab_bar4));
	}

	/**
	 * Hashes the UTF-8 bytes of s and renders the digest as lowercase hex; the BigInteger with
	 * signum 1 keeps the value non-negative, so no minus sign appears. Tests compare the result
	 * with the stored mdp column, so it must match what the app writes for the same text.
	 */
	static String md5(String s) throws Exception {
		return new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))).toString(16);
	}

	/** picks a logo from the album; the form shows it */
	static void pickLogo(Activity a) throws Exception {
		// The album answer writes no file (written is false) and returns an empty intent, so the
		// logo area must stay hidden. The camera step after it writes a JPEG to the requested
		// path, and the area must then show. The album step runs first so the hidden state is
		// checked before any file exists.
		assertEquals(Intent.ACTION_PICK, AppRun.photo(a, R.id.btnParcourirLogo, "Album", false, new Intent()).getAction());
		assertEquals(View.GONE, a.findViewById(R.id.layoutImgLogo).getVisibility()); // the gallery wrote nothing
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, AppRun.camera(a, R.id.btnParcourirLogo).getAction());
		assertEquals(View.VISIBLE, a.findViewById(R.id.layoutImgLogo).getVisibility());
	}

	// ---- sign in, wrong sign-in, forgotten password, sign out

	@Test
	public void signInShowsTheMenu() throws Exception {
		// signIn waits for RendaLinActivity.isConnected, so the checks below see the screen after
		// the backend answered; the id and pseudo are read from the static user the app fills in.
		ProfilActivity p = signIn(account(), "karim@exemple.tn");
		assertEquals(View.GONE, p.findViewById(R.id.authentification_layout).getVisibility());
		assertEquals(View.VISIBLE, p.findViewById(R.id.layout_ic_profil).getVisibility());
		assertEquals("Mon Espace", ((TextView) p.findViewById(R.id.title_bar)).getText().toString());
		assertEquals(1, RendaLinActivity.user.getId());
		assertEquals("karim", RendaLinActivity.user.getPseudo());
		// A successful sign-in empties the password field.
		assertEquals("", ((EditText) p.findViewById(R.id.edit_mdp)).getText().toString());
		assertFalse(p.isFinishing()); // opened as the tab, not for a favourite
	}

	@Test
	public void wrongOrIncompleteSignInIsRefused() throws Exception {
		ProfilActivity p = account();
		type(p, R.id.edit_email, "karim@exemple.tn");
		type(p, R.id.edit_mdp, "mauvais1");
		tap(p, R.id.btn_connexion);
		// A wrong password for a known mail is refused only once the backend has answered, hence
		// waitShown; pressing OK closes that alert before the next attempt.
		waitShown(p.getString(R.string.fail_auth));
		press("OK");
		// The message is read right after the tap, without waitFor, so the refusal of a
		// three-character password must already be on screen.
		type(p, R.id.edit_mdp, "abc");
		tap(p, R.id.btn_connexion);
		assertTrue(shown().contains(p.getString(R.string.expected_data)));
		assertFalse(RendaLinActivity.isConnected);
		assertEquals(View.VISIBLE, p.findViewById(R.id.authentification_layout).getVisibility());
	}

	@Test
	public void forgottenPasswordSendsANewOneToAKnownMailOnly() throws Exception {
		ProfilActivity p = account();
		type(p, R.id.edit_email, "personne@exemple.tn");
		// An unknown mail must produce email_not_found and write nothing to outbox; sql returns
		// the count as the string "0".
		tap(p, R.id.txt_mdp_oublie);
		press(p.getString(R.string.validate));
		waitShown(p.getString(R.string.email_not_found));
		assertEquals("0", sql("SELECT COUNT(*) FROM outbox"));
		press("OK");
		type(p, R.id.edit_email, "karim@exemple.tn");
		tap(p, R.id.txt_mdp_oublie);
		press(p.getString(R.string.validate));
		waitShown(p.getString(R.string.sucess_send_password));
		// The new password follows the first ": " in the mail body; a body ending in ": ab12cd"
		// yields "ab12cd" once trimmed. Its md5 must equal the stored mdp, and signing in with it
		// must succeed.
		String mail = sql("SELECT body FROM outbox WHERE recipient = 'karim@exemple.tn'");
		String sent = mail.substring(mail.indexOf(": ") + 2).trim();
		assertEquals(md5(sent), sql("SELECT mdp FROM `user` WHERE id = 1"));
		press("OK");
		type(p, R.id.edit_mdp, sent);
		tap(p, R.id.btn_connexion);
		AppRun.waitFor(() -> RendaLinActivity.isConnected);
	}

	@Test
	public void signOutAsksFirst() throws Exception {
		ProfilActivity p = signIn(account(), "karim@exemple.tn");
		tap(p, R.id.ic_profil);
		// Tapping the profile icon asks before signing out, and Annuler must leave the session as
		// it was.
		assertTrue(shown().contains(p.getString(R.string.msg_deconnect)));
		press("Annuler");
		assertTrue(RendaLinActivity.isConnected);
		tap(p, R.id.ic_profil);
		// Confirming clears both static fields of RendaLinActivity and brings back the sign-in
		// form on the same activity.
		press("OK");
		assertFalse(RendaLinActivity.isConnected);
		assertEquals(null, RendaLinActivity.user);
		assertEquals(View.VISIBLE, p.findViewById(R.id.authentification_layout).getVisibility());
	}

	// ---- subscribe

	static InscriptionActivity subscribeScreen(String kind) throws Exception {
		// The subscribe button offers a choice, and kind is the label of the button pressed
		// ("Particulier" or "Agence" here). The screen returned is built from the intent
		// ProfilActivity started, which next() checks is an InscriptionActivity.
		ProfilActivity p = account();
		tap(p, R.id.btn_inscription);
		press(kind);
		return next(p, InscriptionActivity.class);
	}

	/**
	 * Types a fixed pseudo, the password "secret9" and an address. pwd2 is the confirmation, so
	 * any other value makes the two passwords differ unless editMdp is retyped afterwards. tel may
	 * be left empty or made short to trigger the phone check.
	 */
	static void fill(Activity a, String mail, String pwd2, String tel) {
		type(a, R.id.editPseudo, "nadia");
		type(a, R.id.editEmail, mail);
		type(a, R.id.editMdp, "secret9");
		type(a, R.id.editMdp2, pwd2);
		type(a, R.id.editAdresse, "5 rue de Rome");
		type(a, R.id.editTel, tel);
	}

	@Test
	public void subscribeAsPrivateSeller() throws Exception {
		InscriptionActivity s = subscribeScreen("Particulier");
		assertEquals(s.getString(R.string.subscribe_par), ((TextView) s.findViewById(R.id.title_bar)).getText().toString());
		fill(s, "nadia@exemple.tn", "Médina99", "55123456");
		// Retyping editMdp after fill makes both fields read "Médina99", so the confirmation
		// matches.
		type(s, R.id.editMdp, "Médina99");
		((CheckBox) s.findViewById(R.id.checkVisibiliteTel)).setChecked(true);
		// Row 5 of the region picker is stored as region_id 5, as the query below checks.
		pick(s, R.id.editRegion, 5);
		tap(s, R.id.btnValider);
		waitShown(s.getString(R.string.subscribe_succes));
		// Columns are joined in order: ispro 0 for a private seller, the pseudo, the hash, region
		// 5, phone visibility 1 from the checked box, then the phone.
		assertEquals("0|nadia|" + md5("Médina99") + "|5|1|55123456", sql("SELECT CONCAT_WS('|', ispro, pseudo, mdp,"
				+ " region_id, visibilite_tel, tel) FROM `user` WHERE email = 'nadia@exemple.tn'"));
		press("OK");
		// Closing the success alert finishes the subscribe screen. host still shows the account
		// tab, so tab(host) returns it for the sign-in.
		assertTrue(s.isFinishing());
		// every byte of the accented password counts at sign-in
		signIn(tab(host), "nadia@exemple.tn", "Médina99");
	}

	@Test
	public void subscribeAsAgencyWithALogo() throws Exception {
		InscriptionActivity s = subscribeScreen("Agence");
		assertEquals(s.getString(R.string.subscribe_pro), ((TextView) s.findViewById(R.id.title_bar)).getText().toString());
		fill(s, "info@garage.tn", "secret9", "71000111");
		type(s, R.id.editRaisonSociale, "Garage du Lac");
		type(s, R.id.editSiteWeb, "www.garage.tn");
		pickLogo(s);
		tap(s, R.id.btnValider);
		waitShown(s.getString(R.string.subscribe_succes));
		// The logo is stored as logo4.jpg: after the three seeded users this user is the fourth,
		// just as logo2.jpg goes with user 2 in the agency edit test.
		assertEquals("1|Garage du Lac|www.garage.tn|logo4.jpg", sql("SELECT CONCAT_WS('|', ispro, raison_sociale,"
				+ " site, logo) FROM `user` WHERE email = 'info@garage.tn'"));
		// The camera's JPEG must have been copied into the backend's logo folder, not only named
		// in the row.
		assertTrue(new File(backend.dossierLogos(), "logo4.jpg").length() > 0);
	}

	@Test
	public void subscribeRefusesATakenMailAndBadFields() throws Exception {
		InscriptionActivity s = subscribeScreen("Particulier");
		// User 1's seeded mail is already taken; the backend reports it, so the message is
		// awaited.
		fill(s, "karim@exemple.tn", "secret9", "");
		tap(s, R.id.btnValider);
		waitShown(s.getString(R.string.exist_mail));
		press("OK");
		fill(s, "nadia@exemple.tn", "autre99", "5512");
		// Both faults, a confirmation other than "secret9" and a four-digit phone, must be
		// reported together in the one alert shown at once.
		tap(s, R.id.btnValider);
		String msg = shown();
		assertTrue(msg, msg.contains(s.getString(R.string.password2_error)) && msg.contains(s.getString(R.string.tel_size)));
		// The seed's three users remain, so no refused attempt inserted a row.
		assertEquals("3", sql("SELECT COUNT(*) FROM `user`"));
	}

	// ---- my account, profile edit, password

	static ActivityController<ShowAccountActivity> myAccount(String mail) throws Exception {
		// Returns the controller rather than the activity so a test can pause and resume the
		// account screen around an edit; setup() takes it through create, start and resume.
		ProfilActivity p = signIn(account(), mail);
		tap(p, R.id.menu_profil);
		return Robolectric.buildActivity(ShowAccountActivity.class, shadowOf(p).getNextStartedActivity()).setup();
	}

	@Test
	public void showMyAccount() throws Exception {
		// The seeded agency account's fields, in order: pseudo, mail, region name, phone, company
		// name, second phone and website; its logo view must be visible too.
		ShowAccountActivity a = myAccount("contact@autoplus.tn").get();
		assertEquals("autoplus|contact@autoplus.tn|Sousse|73225500|Auto Plus SARL|73225501|www.autoplus.tn",
				String.join("|", text(a, R.id.editPseudo), text(a, R.id.editEmail), text(a, R.id.editRegion),
						text(a, R.id.editTel), text(a, R.id.editRaisonSociale), text(a, R.id.editTel2),
						text(a, R.id.editSiteWeb)));
		assertEquals(View.VISIBLE, a.findViewById(R.id.proLogo).getVisibility());
	}

	/** taps save on the profile editor, confirms, and waits for the success message */
	static void save(EditProfilActivity e) throws Exception {
		// Order matters: the first tap only asks for confirmation, the save button of that dialog
		// sends the change, and the success alert comes after the backend answers. Closing that
		// alert finishes the editor.
		tap(e, R.id.btnValider);
		press(e.getString(R.string.save));
		waitShown(e.getString(R.string.success_change_personnel_data));
		press("OK");
		assertTrue(e.isFinishing());
	}

	@Test
	public void editPrivateProfileThenChangePassword() throws Exception {
		ActivityController<ShowAccountActivity> ac = myAccount("karim@exemple.tn");
		ShowAccountActivity a = ac.get();
		tap(a, R.id.btnValider);
		// The account screen is paused while the editor runs, and the phone read after resume()
		// shows that it displays the saved value again.
		ac.pause();
		EditProfilActivity e = next(a, EditProfilActivity.class);
		type(e, R.id.editTel, "98000111");
		((CheckBox) e.findViewById(R.id.checkVisibiliteTel)).setChecked(false);
		save(e);
		// the region was not picked again: it stays Tunis
		assertEquals("98000111|0|1", sql("SELECT CONCAT_WS('|', tel, visibilite_tel, region_id) FROM `user` WHERE id = 1"));
		ac.resume();
		assertEquals("98000111", text(a, R.id.editTel));
		tap(a, R.id.btnModifMdp);
		// The change-password form is a dialog on the account screen, the latest one after the
		// tap; its three fields take the old password, the new one and the confirmation.
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.editModifMdp1)).setText("test1234");
		((EditText) d.findViewById(R.id.editModifMdp2)).setText("nouveàu9");
		((EditText) d.findViewById(R.id.editModifMdp3)).setText("nouveàu9");
		press("Valider");
		waitShown(a.getString(R.string.succes_change_password));
		// The stored hash equals md5 of the accented new password, so the app hashed the same
		// UTF-8 bytes.
		assertEquals(md5("nouveàu9"), sql("SELECT mdp FROM `user` WHERE id = 1"));
	}

	@Test
	public void changePasswordChecksTheOldOneAndTheConfirmation() throws Exception {
		ShowAccountActivity a = myAccount("karim@exemple.tn").get();
		tap(a, R.id.btnModifMdp);
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.editModifMdp1)).setText("mauvais1");
		((EditText) d.findViewById(R.id.editModifMdp2)).setText("nouveau9");
		((EditText) d.findViewById(R.id.editModifMdp3)).setText("nouveau9");
		press("Valider");
		// A wrong old password is refused while the form stays open, so d is reused below.
		assertTrue(shown().contains(a.getString(R.string.real_password_error)));
		press("OK");
		((EditText) d.findViewById(R.id.editModifMdp1)).setText("test1234");
		((EditText) d.findViewById(R.id.editModifMdp3)).setText("nouveau8");
		// Once the alert is closed it is still ShadowDialog's latest dialog, so the form is
		// pressed through d. Only the confirmation changed, to "nouveau8", which no longer matches
		// "nouveau9".
		press(d, "Valider");
		assertTrue(shown().contains(a.getString(R.string.password2_error)));
		// Neither attempt changed the seed password.
		assertEquals(md5("test1234"), sql("SELECT mdp FROM `user` WHERE id = 1"));
	}

	@Test
	public void editAgencyProfileWithALogoThenPublishAsAgency() throws Exception {
		ShowAccountActivity a = myAccount("contact@autoplus.tn").get();
		tap(a, R.id.btnValider);
		EditProfilActivity e = next(a, EditProfilActivity.class);
		type(e, R.id.editSiteWeb, "autoplus.tn");
		pickLogo(e);
		save(e);
		// Only the site and the logo changed, so region 3 and the company name are kept; user 2's
		// logo is named logo2.jpg.
		assertEquals("autoplus.tn|logo2.jpg|3|Auto Plus SARL", sql("SELECT CONCAT_WS('|', site, logo, region_id,"
				+ " raison_sociale) FROM `user` WHERE id = 2"));
		assertTrue(new File(backend.dossierLogos(), "logo2.jpg").length() > 0);
		// the agency's next ad is still an agency ad
		PublishActivity pub = tab(host, host.getString(R.string.tab_bar2));
		type(pub, R.id.editTitre, "Clio neuve");
		type(pub, R.id.editDescription, "Garantie 3 ans");
		pick(pub, R.id.layout_marque_model, 1);
		// Brand row 1 opens a second picker for the model, which must be showing before pick(1)
		// turns its wheel.
		waitShown(pub.getString(R.string.choose_model));
		pick(1);
		number(pub, R.id.layout_prix, "42000");
		tap(pub, R.id.btn_publish);
		waitShown(pub.getString(R.string.succes_pub));
		// The new ad gets id 13 after the seeded ones; type 1 and nature pro mark it as an agency
		// ad of user 2.
		assertEquals("1|pro|2", sql("SELECT CONCAT_WS('|', type, nature, user_id) FROM annonce WHERE id = 13"));
	}

	@Test
	public void editProfileRules() throws Exception {
		ShowAccountActivity a = myAccount("karim@exemple.tn").get();
		tap(a, R.id.btnValider);
		EditProfilActivity e = next(a, EditProfilActivity.class);
		// Saving with nothing changed is refused at once, before any confirmation dialog.
		tap(e, R.id.btnValider);
		assertTrue(shown().contains(e.getString(R.string.no_update_done)));
		press("OK");
		// Another seeded user's mail is refused by the backend after the confirmation.
		type(e, R.id.editEmail, "sonia@exemple.tn");
		tap(e, R.id.btnValider);
		press(e.getString(R.string.save));
		waitShown(e.getString(R.string.exist_mail));
		press("OK");
		type(e, R.id.editEmail, "karim@exemple.tn");
		// With the mail restored, a four-digit phone fails the length check after confirmation, so
		// nothing is written and the row keeps its seeded mail and phone.
		type(e, R.id.editTel, "9812");
		tap(e, R.id.btnValider);
		press(e.getString(R.string.save));
		assertTrue(shown().contains(e.getString(R.string.tel_size)));
		assertEquals("karim@exemple.tn|98123456", sql("SELECT CONCAT_WS('|', email, tel) FROM `user` WHERE id = 1"));
	}
}
