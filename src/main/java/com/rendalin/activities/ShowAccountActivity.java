/*
 * Shows the signed-in user's profile, read from the shared RendaLinActivity.user, and lets the
 * user change their password in a dialog. InitView fills the read-only fields, and InitViewPro
 * also shows the business fields and logo when a company name is present. The password flow runs
 * showMessage(222), which builds the dialog and binds the three edit fields, then validerModifMdp,
 * then verificationDonneesModifMdp, then a WebService call, and then showMessage with 333, 444 or
 * 555 to report the outcome. onResume clears the cached logo and rebuilds the view, so changes
 * made in EditProfilActivity appear when the user returns.
 */
package com.rendalin.activities;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mopub.mobileads.MoPubView;
import com.rendalin.dialog.CustomDialog;
import com.rendalin.object.User;
import com.rendalin.util.BitmapManager;
import com.rendalin.util.ProgressTraitment;
import com.rendalin.webservice.WebService;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Objet : Afficher les détails du compte Utilisateur(Particulier/professionnel) +
 * Pouvoir modifier le mot de passe
 **/
public class ShowAccountActivity extends Activity implements View.OnClickListener {

	/**
	 * Assigned from RendaLinActivity.user in InitView. It is the same object unless that static
	 * field has been reassigned since, so a password change through it is seen elsewhere.
	 */
	private User monUser;
	private boolean isProfessionnel;
	private ImageView img;
	private Context context;
	/**
	 * Holds the change-password dialog built for id 222, so the success dialog (444) can close it
	 * along with itself.
	 */
	private Dialog savedDialog;
	private LinearLayout layoutModifMdp;
	/**
	 * sModifMdp2 holds the hash of the new password that is sent to the server. sResultat holds
	 * the raw server reply, which is read in onLoadFinished.
	 */
	private String sModifMdp1, sModifMdp2, sModifMdp3, sLogo, sResultat;
	private ProgressDialog myProgressDialog;
	private MoPubView moPubView;

	final Handler uiThreadCallback = new Handler();
	/**
	 * Filled by verificationDonneesModifMdp and appended to main_msg in dialog 555. It is reset on
	 * each verification.
	 */
	private String errorMsg = "";
	/**
	 * These fields are bound only when dialog 222 is built. Before the first showMessage(222) they
	 * are null, so verification must never run earlier.
	 */
	private EditText editModifMdp1, editModifMdp2, editModifMdp3;
	private LinearLayout layoutImg;

	/** Cette méthode est appelée la 1ére fois **/
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.mon_profil);
		context = this;

		RendaLinActivity.sendAndSaveViewAnalytics("/Android: Mon Profil (afficher détails + modifier mot de passe)");
		loadMoPubAd();

		// Must run after setContentView, since it looks up views in the mon_profil layout.
		InitView();

		Button btnValider = (Button) findViewById(R.id.btnValider);
		btnValider.setOnClickListener(this);

		Button btnModifMdp = (Button) findViewById(R.id.btnModifMdp);
		btnModifMdp.setOnClickListener(this);
	}

	/**
	 * Objet: Initialisation des widgets
	 **/
	private void InitView() {

		TextView title = (TextView) findViewById(R.id.title_bar);
		title.setText(getString(R.string.tab_bar4));

		// Re-read on every InitView call, so a profile edited and saved elsewhere is picked up on
		// resume.
		monUser = RendaLinActivity.user;
		String s = monUser.getRaisonSocial();
		// S'il ya une raison sociale donc c'est un professionnel
		if (s != null && !s.equals("null") && s.trim().length() > 0)
			isProfessionnel = true;
		else
			isProfessionnel = false;

		TextView editPseudo = (TextView) findViewById(R.id.editPseudo);
		s = monUser.getPseudo();
		// The same filter is used for every field: null, the literal text "null" and blank values
		// are skipped. In those cases the TextView keeps whatever text it already had.
		if (s != null && !s.trim().equals("null") && s.trim().length() > 0) {
			editPseudo.setText(s.trim());
		}

		TextView editEmail = (TextView) findViewById(R.id.editEmail);
		s = monUser.getEmail();
		if (s != null && !s.trim().equals("null") && s.trim().length() > 0) {
			editEmail.setText(s.trim());
		}

		TextView editRegion = (TextView) findViewById(R.id.editRegion);
		// A region id of -1 means no region, and the field is then left untouched.
		if (monUser.getRegionId() != -1) {
			editRegion.setText(monUser.getRegion());
		}

		TextView editAdresse = (TextView) findViewById(R.id.editAdresse);
		s = monUser.getAdresse();
		if (s != null && !s.trim().equals("null") && s.trim().length() > 0) {
			editAdresse.setText(s.trim());
		}

		TextView editTel = (TextView) findViewById(R.id.editTel);
		s = monUser.getTel();
		if (s != null && !s.trim().equals("null") && s.trim().length() > 0) {
			editTel.setText(s.trim());
		}

		// Business layouts are only ever switched to VISIBLE here; nothing in this class hides
		// them again.
		if (isProfessionnel)
			InitViewPro();
	}

	/**
	 * Objet: S'il ya une raison sociale donc c'est un professionnel afficher
	 * les autres attributs
	 **/
	private void InitViewPro() {

		LinearLayout layoutRaisonSociale = (LinearLayout) findViewById(R.id.proRaisonSociale);
		layoutRaisonSociale.setVisibility(View.VISIBLE);
		TextView editRaisonSociale = (TextView) findViewById(R.id.editRaisonSociale);
		String s = monUser.getRaisonSocial();
		if (s != null && !s.trim().equals("null") && s.trim().length() > 0)
			editRaisonSociale.setText(s.trim());

		LinearLayout layoutTel2 = (LinearLayout) findViewById(R.id.proTel2);
		layoutTel2.setVisibility(View.VISIBLE);
		TextView editTel2 = (TextView) findViewById(R.id.editTel2);
		s = monUser.getTel2();
		if (s != null && !s.trim().equals("null") && s.trim().length() > 0)
			editTel2.setText(s.trim());

		LinearLayout layoutFax = (LinearLayout) findViewById(R.id.proFax);
		layoutFax.setVisibility(View.VISIBLE);
		TextView editFax = (TextView) findViewById(R.id.editFax);
		s = monUser.getFax();
		if (s != null && !s.trim().equals("null") && s.trim().length() > 0)
			editFax.setText(s.trim());

		LinearLayout layoutSiteWeb = (LinearLayout) findViewById(R.id.proSiteWeb);
		layoutSiteWeb.setVisibility(View.VISIBLE);
		TextView editSiteWeb = (TextView) findViewById(R.id.editSiteWeb);
		s = monUser.getSite();
		if (s != null && !s.trim().equals("null") && s.trim().length() > 0)
			editSiteWeb.setText(s.trim());

		LinearLayout layoutLogo = (LinearLayout) findViewById(R.id.proLogo);
		layoutLogo.setVisibility(View.VISIBLE);
		img = (ImageView) findViewById(R.id.logo_img);
		s = monUser.getLogo();
		// The logo string only decides whether to load. The URL is built from the user id instead,
		// e.g. id 42 gives LOGOS_URL + "logo42.jpg", shown at screen width/4+20 by width/4
		// (140×120 on a 480px-wide screen). This relies on SplashScreen having set mScreenWidth.
		if (s != null && !s.trim().equals("null") && s.trim().length() > 6) {
			BitmapManager.INSTANCE
					.setPlaceholder(BitmapFactory.decodeResource(
							getResources(), R.drawable.image));
			BitmapManager.INSTANCE.loadBitmap(getString(R.string.LOGOS_URL)
					+ "logo" + monUser.getId() + ".jpg", img,
					SplashScreen.mScreenWidth / 4 + 20,
					SplashScreen.mScreenWidth / 4);
		}
	}

	/**
	 * Objet: Vérifier si les données saisies sont correctes avant la
	 * modification du mot de passe * (son ancien mdp, mot de passe de
	 * confirmation, confirmation de la confirmation du mot de passe)
	 **/
	private boolean verificationDonneesModifMdp() {
		// The checks are nested, so each one runs only if the previous one passed. errorMsg
		// therefore holds just the first failure, and only the fields checked so far get their
		// backgrounds changed.
		String oldPasswordHash, newPassword, confirmHash;

		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		boolean valide = true;
		errorMsg = "";

		oldPasswordHash = editModifMdp1.getText().toString().trim();
		// hashMd5 renders the digest as lowercase hex through BigInteger, so leading zero digits
		// are dropped and the result can be shorter than 32 characters. The stored password must
		// be in that same form for equals to match.
		oldPasswordHash = hashMd5(oldPasswordHash);
		// Vérification de l'ancien mot de passe
		if (!oldPasswordHash.equals(monUser.getPassword())) {
			valide = false;
			editModifMdp1.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.cell_text_err));
			errorMsg += getString(R.string.real_password_error);
		} else {
			sModifMdp1 = hashMd5(editModifMdp1.getText().toString().trim());

			// Vérification du nouveau mot de passe + la taille minimum
			newPassword = editModifMdp2.getText().toString().trim();
			// Length is measured after trim, so "abc " becomes "abc" (3 characters) and is
			// rejected by the 4-character minimum.
			if (newPassword == null || newPassword.length() < 4) {
				valide = false;
				editModifMdp2.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.cell_text_err));
				errorMsg += getString(R.string.password_error);
			} else {
				editModifMdp2.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.cell_text_long));
				sModifMdp2 = hashMd5(editModifMdp2.getText().toString().trim());
				imm.hideSoftInputFromWindow(editModifMdp2.getWindowToken(), 0);

				// Vérification de la confirmation du mot de passe
				// comparaison entre le mdp2 et le mdp3
				confirmHash = editModifMdp3.getText().toString().trim();
				confirmHash = hashMd5(confirmHash);
				// The confirmation is compared hash to hash with the new password, which matches
				// exactly when the trimmed texts are equal.
				if (confirmHash == null || !confirmHash.equals(sModifMdp2)) {
					valide = false;
					editModifMdp3.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.cell_text_err));
					errorMsg += getString(R.string.password2_error);
				} else {
					editModifMdp3.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.cell_text_long));
					sModifMdp3 = hashMd5(editModifMdp2.getText().toString()
							.trim());
					imm.hideSoftInputFromWindow(editModifMdp3.getWindowToken(),
							0);
				}
			}
		}
		return valide;
	}

	/**
	 * Objet: Modifier le mot de passe (son ancien mdp, mot de passe de
	 * confirmation, confirmation de la confirmation du mot de passe)
	 **/
	private void validerModifMdp() {

		// Nothing is sent unless all three checks pass. Otherwise dialog 555 lists the error.
		if (verificationDonneesModifMdp()) {
			ProgressTraitment prog = new ProgressTraitment(this) {
				public void onLoadStarted() {
					// The request runs in onLoadStarted and leaves its reply in the sResultat
					// field. onLoadFinished then reads that field, so the two callbacks share
					// state through it.
					sResultat = new WebService(ShowAccountActivity.this)
							.changePassword(monUser.getId(), sModifMdp2);
				}

				public void onLoadFinished() {
					// A null or literal "null" reply, or any trimmed reply other than "ok", leads
					// to dialog 333, which offers a retry.
					if (sResultat == null || sResultat.equals("null"))
						showMessage(333);
					else {
						sResultat = sResultat.trim();
						if (sResultat.equals("ok")) {
							showMessage(444);
							editModifMdp1.setText("");
							editModifMdp2.setText("");
							editModifMdp3.setText("");
							// Every held copy of the user gets the new hash, so a later change of
							// password checks the old password against it.
							monUser.setPassword(sModifMdp2);
							ProfilActivity.user.setPassword(sModifMdp2);
							RendaLinActivity.user.setPassword(sModifMdp2);
						} else
							showMessage(333);
					}
				}
			};
			prog.DoTraitemnt(getString(R.string.updating_password), "");
		} else
			showMessage(555);
	}

	/**
	 * Objet: Afficher message d'information aux utilisateurs
	 * 
	 * @param dialogId
	 *            : le numéro du message à afficher
	 **/
	public void showMessage(int dialogId) {

		// Only ids 222, 333, 444 and 555 assign a dialog. Any other value reaches show() with
		// dialog still null.
		Dialog dialog = null;
		switch (dialogId) {

		case (222):
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A fresh layout is inflated each time, so the edit-field members are rebound to this
			// dialog's widgets and start out empty.
			layoutModifMdp = (LinearLayout) inflater.inflate(
					R.layout.modif_mdp, null);

			editModifMdp1 = (EditText) layoutModifMdp
					.findViewById(R.id.editModifMdp1);
			editModifMdp2 = (EditText) layoutModifMdp
					.findViewById(R.id.editModifMdp2);
			editModifMdp3 = (EditText) layoutModifMdp
					.findViewById(R.id.editModifMdp3);

			CustomDialog.Builder dialogPerso222 = new CustomDialog.Builder(
					context);
			dialogPerso222
					.setTitle(getString(R.string.change_password))
					.setContentView(layoutModifMdp)
					.setPositiveButton("Valider",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									validerModifMdp();
								}
							})
					.setNegativeButton("Annuler",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// Cancel clears all three fields, restores their normal
									// backgrounds and hides the keyboard for each one before
									// closing.
									editModifMdp1.setText("");
									editModifMdp1
											.setBackgroundDrawable(getResources()
													.getDrawable(
															R.drawable.cell_text_long));

									InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
									imm.hideSoftInputFromWindow(
											editModifMdp1.getWindowToken(), 0);

									editModifMdp2.setText("");
									editModifMdp2
											.setBackgroundDrawable(getResources()
													.getDrawable(
															R.drawable.cell_text_long));

									InputMethodManager imm1 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
									imm1.hideSoftInputFromWindow(
											editModifMdp2.getWindowToken(), 0);

									editModifMdp3.setText("");
									editModifMdp3
											.setBackgroundDrawable(getResources()
													.getDrawable(
															R.drawable.cell_text_long));

									InputMethodManager imm2 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
									imm2.hideSoftInputFromWindow(
											editModifMdp3.getWindowToken(), 0);

									dialog.dismiss();
								}
							});

			dialog = dialogPerso222.create();

			savedDialog = dialog;
			break;
		case (333):

			CustomDialog.Builder dialogPerso333 = new CustomDialog.Builder(
					context);
			dialogPerso333
					.setTitle(getString(R.string.change_password))
					.setMessage(getString(R.string.problem_send_password))
					.setPositiveButton(getString(R.string.retry),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.dismiss();
									// Retry closes the error message and builds a brand-new
									// change-password dialog, so the user has to type all three
									// passwords again.
									showMessage(222);
								}
							})

					.setNegativeButton(getString(R.string.cancel),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.dismiss();
								}
							});

			dialog = dialogPerso333.create();
			break;

		case (444):

			CustomDialog.Builder dialogPerso444 = new CustomDialog.Builder(
					context);
			dialogPerso444
					.setTitle(getString(R.string.change_password))
					.setMessage(getString(R.string.succes_change_password))
					.setPositiveButton(getString(R.string.ok),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.dismiss();
									// Also closes the change-password dialog kept in savedDialog
									// when it was built as dialog 222.
									savedDialog.dismiss();
								}
							});

			dialog = dialogPerso444.create();
			break;

		case (555):

			CustomDialog.Builder dialogPerso555 = new CustomDialog.Builder(
					context);
			dialogPerso555
					.setTitle(getString(R.string.change_password))
					.setMessage(getString(R.string.main_msg) + errorMsg)
					.setPositiveButton(getString(R.string.ok),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.dismiss();
								}
							});

			dialog = dialogPerso555.create();
			break;
		}

		dialog.show();
	}

	/**
	 * Objet: Convertir le mot de passe saisi par l'utilisateur à sa version
	 * MD5
	 **/
	private String hashMd5(String pwd) {
		String hash = null;
		MessageDigest digest;
		try {
			digest = MessageDigest.getInstance("MD5");
			digest.update(pwd.getBytes());
			// Signum 1 makes the digest bytes read as a positive number, so toString(16) never
			// gives a minus sign.
			hash = new BigInteger(1, digest.digest()).toString(16);
		} catch (NoSuchAlgorithmException e) {
			// If MD5 is unavailable the method returns null.
			e.printStackTrace();
		}
		return hash;
	}

	/** Cette méthode permet de gérer les différents events **/
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btnValider:
			// Afficher l'écran de modification des informations
			Intent intent = new Intent(context, EditProfilActivity.class);
			// After the user edits the profile there, onResume reloads this screen.
			startActivity(intent);
			break;

		case R.id.btnModifMdp:
			showMessage(222);
			break;
		}
	}

	/** Load the adview **/
	private void loadMoPubAd() {
		moPubView = (MoPubView) findViewById(R.id.adview);
		moPubView.setAdUnitId(getString(R.string.adunit_id));
		moPubView.loadAd();
	}

	/** Cette méthode est appelée quand l'activity est détruite **/
	protected void onDestroy() {
		// Releases the ad view created in loadMoPubAd. This assumes onCreate reached that call.
		moPubView.destroy();
		super.onDestroy();
	}

	/**
	 * Cette méthode est appelée après la méthode onCreate ou une fois l'écran
	 * actif à nouveau
	 **/
	protected void onResume() {
		super.onResume();

		// Also sent in onCreate, so the first display records the view twice.
		RendaLinActivity.sendAndSaveViewAnalytics("/Android: Mon Profil (afficher détails + modifier mot de passe)");

		// Remove old logo from cache so the updated one is reloaded
		BitmapManager.INSTANCE.removeUrl(getString(R.string.LOGOS_URL)
				+ "logo" + monUser.getId() + ".jpg");
		// Runs after onCreate as well, so on first display the view is filled twice.
		InitView();
	}
}
