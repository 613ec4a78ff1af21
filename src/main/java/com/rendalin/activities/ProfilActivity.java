/*
 * Account screen that shows either an email/password login form or, once signed in, the member
 * menu. The static connection state in RendaLinActivity decides which one appears. Login, the
 * password reminder and the member's ad and favourite lists each run a web-service call through a
 * ProgressTraitment: onLoadStarted stores the result in a field, and onLoadFinished reads it back
 * to update the screen or open another activity. Every outcome the user must see goes through
 * showMessage, which maps an integer code to an AlertMessage dialog whose buttons may start
 * further actions. initViews, onResume and logout all re-sync the form visibility and the header
 * through verifyIcProfil.
 */
package com.rendalin.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mopub.mobileads.MoPubView;
import com.rendalin.dialog.AlertMessage;
import com.rendalin.global.constants.Constants;
import com.rendalin.object.Annonce;
import com.rendalin.object.User;
import com.rendalin.util.ProgressTraitment;
import com.rendalin.webservice.WebService;
import com.rendalin.widget.MyToast;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

public class ProfilActivity extends BaseVoitureActivity implements View.OnClickListener {

	private MoPubView moPubView;
	/**
	 * Shared with other screens: a successful login sets it, and it is cleared whenever this
	 * screen finds no connection or the user logs out.
	 */
	public static User user = null;
	private EditText emailEdit, passwordEdit;
	private LinearLayout authentificatLayout;
	/**
	 * Inputs and results of the background calls, written in onLoadStarted and read back in
	 * onLoadFinished.
	 */
	private String sMail, sMdp, resultMdpOublie;
	private Context context;
	/**
	 * Filled by getAnnonce. Only a flag goes in the intent to FavouriteMyAnnonceActivity, so the
	 * list itself stays in these static fields.
	 */
	public static ArrayList<Annonce> myAnnonces;
	public static ArrayList<Annonce> myFavourites;
	/**
	 * -1 means the screen was opened without extras. Any other value makes a successful login
	 * finish this activity with result code 1000 and the original intent. If extras exist but lack
	 * the annonce_id key, Bundle.getInt returns 0, so that path is taken too.
	 */
	private int annonceId = -1;
	/**
	 * Points at whichever list getAnnonce just loaded, so onLoadFinished can test it without
	 * knowing which call ran.
	 */
	private ArrayList<Annonce> temp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.profil_layout);
		context = this;
		RendaLinActivity.sendAndSaveViewAnalytics("/Android: Compte (authentification + menu)");
		loadMoPubAd();
		if (this.getIntent().getExtras() != null) {
			annonceId = this.getIntent().getExtras().getInt("annonce_id");
		}
		initViews();
	}

	public void initViews() {
		Button home = (Button) findViewById(R.id.menu_home);
		home.setOnClickListener(this);
		Button search = (Button) findViewById(R.id.menu_search);
		search.setOnClickListener(this);
		Button profil = (Button) findViewById(R.id.menu_profil);
		profil.setOnClickListener(this);
		Button favourite = (Button) findViewById(R.id.menu_favourite);
		favourite.setOnClickListener(this);
		Button annonces = (Button) findViewById(R.id.menu_annonces);
		annonces.setOnClickListener(this);
		Button publish = (Button) findViewById(R.id.menu_publish);
		publish.setOnClickListener(this);
		Button connectionBtn = (Button) findViewById(R.id.btn_connexion);
		connectionBtn.setOnClickListener(this);
		Button inscriptionBtn = (Button) findViewById(R.id.btn_inscription);
		inscriptionBtn.setOnClickListener(this);
		Button plustardBtn = (Button) findViewById(R.id.btn_plus_tard);
		plustardBtn.setOnClickListener(this);
		TextView forgetPassword = (TextView) findViewById(R.id.txt_mdp_oublie);
		forgetPassword.setOnClickListener(this);
		emailEdit = (EditText) findViewById(R.id.edit_email);

		// Prefills the email field with the address stored after the last successful login, so a
		// returning user only types the password.
		SharedPreferences settings = getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE);
		String sPreferedUserMail = settings.getString(Constants.PREFS_USER, "");
		emailEdit.setText(sPreferedUserMail + "");

		passwordEdit = (EditText) findViewById(R.id.edit_mdp);
		// Keeps the keyboard closed when the screen opens.
		InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(emailEdit.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(passwordEdit.getWindowToken(), 0);

		authentificatLayout = (LinearLayout) findViewById(R.id.authentification_layout);
		// When not connected, the static user is cleared so an object left from an earlier session
		// is not reused.
		if (RendaLinActivity.isConnected) {
			authentificatLayout.setVisibility(View.GONE);
		} else {
			authentificatLayout.setVisibility(View.VISIBLE);
			ProfilActivity.user = null;
		}
		verifyIcProfil();
		ImageView imgIcProfil = (ImageView) findViewById(R.id.ic_profil);
		imgIcProfil.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		// Authentification
		case R.id.btn_connexion:
			InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(emailEdit.getWindowToken(), 0);
			imm.hideSoftInputFromWindow(passwordEdit.getWindowToken(), 0);
			authentificate();
			break;
		case R.id.btn_inscription:
			showMessage(Constants.SUBSCRIBE);
			break;
		case R.id.btn_plus_tard:
			// Sends the same tab-change broadcast as the home button, with index 0.
			Intent intentPlusTard = new Intent(RendaLinActivity.ACTION_CHANGE_TAB);
			intentPlusTard.putExtra(RendaLinActivity.CURRENT_TAB_INDEX, 0);
			sendBroadcast(intentPlusTard);
			break;
		case R.id.txt_mdp_oublie:
			showMessage(Constants.SEND_PASSWORD);
			break;
		case R.id.ic_profil:
			// The profile icon offers logout only when a session exists; otherwise the tap does
			// nothing.
			if (RendaLinActivity.isConnected)
				showMessage(Constants.DECONNECT);
			break;

		// Top bar
		case R.id.menu_search:
			// Tabs are changed by broadcasting ACTION_CHANGE_TAB with an index in
			// CURRENT_TAB_INDEX (1 for search, 2 for publish, 0 for home) rather than by starting
			// an activity.
			Intent intentSearch = new Intent(RendaLinActivity.ACTION_CHANGE_TAB);
			intentSearch.putExtra(RendaLinActivity.CURRENT_TAB_INDEX, 1);
			sendBroadcast(intentSearch);
			break;
		case R.id.menu_publish:
			Intent intentPublish = new Intent(RendaLinActivity.ACTION_CHANGE_TAB);
			intentPublish.putExtra(RendaLinActivity.CURRENT_TAB_INDEX, 2);
			sendBroadcast(intentPublish);
			break;
		case R.id.menu_home:
			Intent intentHome = new Intent(RendaLinActivity.ACTION_CHANGE_TAB);
			intentHome.putExtra(RendaLinActivity.CURRENT_TAB_INDEX, 0);
			sendBroadcast(intentHome);
			break;
		case R.id.menu_annonces:
			// Both list buttons share getAnnonce; the flag picks favourites (true) or the user's
			// own ads (false).
			getAnnonce(false);
			break;
		case R.id.menu_profil:
			Intent intent = new Intent(context, ShowAccountActivity.class);
			startActivity(intent);
			break;
		case R.id.menu_favourite:
			getAnnonce(true);
			break;
		}
	}

	// Authentification
	private void authentificate() {
		sMail = emailEdit.getText().toString().trim();
		sMdp = passwordEdit.getText().toString().trim();
		if (sMail != null && sMail.length() > 6 && sMail.contains("@") && sMail.contains(".") && sMdp != null
				&& sMdp.length() >= 4) {
			ProgressTraitment prog = new ProgressTraitment(this) {

				@Override
				public void onLoadStarted() {
					WebService ws = new WebService(ProfilActivity.this);
					// Only the hashed password is sent, and the returned User goes straight into
					// the static field that onLoadFinished checks.
					ProfilActivity.user = ws.ServiceAuthentification(sMail, hashMd5(sMdp), new User());
				}

				@Override
				public void onLoadFinished() {
					// A login counts only if a user came back with a positive id and reports
					// itself connected. Anything else, including a null from the web service,
					// shows the authentication-failure dialog.
					if (ProfilActivity.user != null && ProfilActivity.user.getId() > 0
							&& ProfilActivity.user.isConnected()) {
						// The session is published to the rest of the app before this screen is
						// updated, because verifyIcProfil reads RendaLinActivity.isConnected.
						RendaLinActivity.isConnected = true;
						RendaLinActivity.user = ProfilActivity.user;
						authentificatLayout.setVisibility(View.GONE);
						verifyIcProfil();
						// Clears the password field so the password does not stay in it after
						// login.
						passwordEdit.setText("");
						RendaLinActivity.user = ProfilActivity.user;
						SharedPreferences settings = ProfilActivity.this.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = settings.edit();
						// Saves the email so initViews can prefill it next time; commit writes
						// synchronously.
						editor.putString(Constants.PREFS_USER, RendaLinActivity.user.getEmail());
						editor.commit();
						// When the screen was opened for an ad, control returns to the caller
						// right after login instead of staying on the menu.
						if (annonceId != -1) {
							ProfilActivity.this.setResult(1000, ProfilActivity.this.getIntent());
							ProfilActivity.this.finish();
						}
					} else
						showMessage(Constants.AUTHENTIF_FAIL);
				}
			};
			prog.DoTraitemnt(getString(R.string.loging), "");
		} else {
			showMessage(222);
		}
	}

	/**
	 * Returns the lowercase hex MD5 of the password's bytes in the platform default charset, or
	 * null if MD5 is unavailable. BigInteger.toString(16) drops leading zeros, so a digest
	 * starting with byte 0x0a gives 31 characters rather than 32.
	 */
	private String hashMd5(String pwd) {
		MessageDigest digest;
		String hash = null;
		try {
			digest = MessageDigest.getInstance("MD5");
			digest.update(pwd.getBytes());
			hash = new BigInteger(1, digest.digest()).toString(16);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return hash;
	}

	// show message
	private void showMessage(int msg) {

		// Each integer code maps to one dialog, and unknown codes show nothing. Dialogs whose two
		// buttons have empty bodies only inform the user.
		switch (msg) {
		case Constants.AUTHENTIF_FAIL:// fail authentification
			AlertMessage failAuthentifDialog = new AlertMessage(ProfilActivity.this) {

				@Override
				public void onOk() {
				}

				@Override
				public void onCancel() {
				}
			};
			failAuthentifDialog.show(getString(R.string.fail_auth), getString(R.string.title_fail));

			break;
		case 222:// expected data
			AlertMessage errorDataDialog = new AlertMessage(ProfilActivity.this) {

				@Override
				public void onOk() {
				}

				@Override
				public void onCancel() {
				}
			};
			errorDataDialog.show(getString(R.string.expected_data), getString(R.string.title_expected_data));

			break;
		case Constants.SUBSCRIBE:// subscribe
			AlertMessage subscribeDialog = new AlertMessage(ProfilActivity.this) {

				@Override
				public void onOk() {
					// OK registers a professional account and Cancel a private one. Both open
					// InscriptionActivity and differ only in isProfessionnel.
					Intent intentInscri = new Intent(context, InscriptionActivity.class);
					intentInscri.putExtra("isProfessionnel", true);
					ProfilActivity.this.startActivity(intentInscri);
				}

				@Override
				public void onCancel() {
					Intent intentInscri = new Intent(context, InscriptionActivity.class);
					intentInscri.putExtra("isProfessionnel", false);
					ProfilActivity.this.startActivity(intentInscri);
				}
			};
			subscribeDialog.showCancelable(getString(R.string.sub_pro_par), getString(R.string.subscribe),
					getString(R.string.pro_vendor), getString(R.string.part_vendor));

			break;

		case 51:// success send password
			AlertMessage SuccesspasswordDialog = new AlertMessage(ProfilActivity.this) {

				@Override
				public void onOk() {
				}

				@Override
				public void onCancel() {
				}
			};
			SuccesspasswordDialog.show(getString(R.string.sucess_send_password), getString(R.string.forget_password));

			break;
		case 53:// fail send password
			AlertMessage failPasswordDialog = new AlertMessage(ProfilActivity.this) {

				@Override
				public void onOk() {
					// Retry reruns sendPassword, which reads the email field again, so the user
					// may correct it first.
					sendPassword();
				}

				@Override
				public void onCancel() {
				}
			};
			failPasswordDialog.showCancelable(getString(R.string.problem_send_password),
					getString(R.string.forget_password), getString(R.string.retry), getString(R.string.cancel));

			break;
		case Constants.SEND_PASSWORD:// send mot de passe oublie
			AlertMessage sendpasswordDialog = new AlertMessage(ProfilActivity.this) {

				@Override
				public void onOk() {
					sendPassword();
				}

				@Override
				public void onCancel() {
				}
			};
			sendpasswordDialog.showCancelable(getString(R.string.send_password), getString(R.string.forget_password),
					getString(R.string.validate), getString(R.string.cancel));

			break;

		case Constants.DECONNECT:// send deconnect
				AlertMessage deconnectDialog = new AlertMessage(ProfilActivity.this) {

					@Override
					public void onOk() {
						// Logout clears both the local and the shared session state but leaves the
						// saved email in preferences, so the field stays prefilled.
						ProfilActivity.user = null;
						RendaLinActivity.isConnected = false;
						RendaLinActivity.user = null;
						authentificatLayout.setVisibility(View.VISIBLE);
						verifyIcProfil();
					}

					@Override
					public void onCancel() {
					}
				};
				deconnectDialog.showCancelable(getString(R.string.msg_deconnect), getString(R.string.title_deconnect),
						getString(R.string.ok), getString(R.string.cancel));

			break;

		case 1001:// error mail for password
			AlertMessage erroMailPasswordDialog = new AlertMessage(ProfilActivity.this) {

				@Override
				public void onOk() {
				}

				@Override
				public void onCancel() {
				}
			};
			erroMailPasswordDialog.show(getString(R.string.email_not_found), getString(R.string.forget_password));

			break;

		default:
			break;
		}

	}

	/**
	 * Requires RendaLinActivity.user to be set, because its id selects whose list is fetched,
	 * starting at offset 0.
	 */
	public void getAnnonce(final boolean isfavourite) {
		ProgressTraitment prog = new ProgressTraitment(this) {

			@Override
			public void onLoadStarted() {
				if (isfavourite) {
					myFavourites = new WebService(ProfilActivity.this).getMesFavoris(RendaLinActivity.user.getId(), 0);
					temp = myFavourites;
				} else {
					myAnnonces = new WebService(ProfilActivity.this).getMesAnnonces(RendaLinActivity.user.getId(), 0);
					temp = myAnnonces;
				}
			}

			@Override
			public void onLoadFinished() {

				// A non-empty list opens FavouriteMyAnnonceActivity, and an empty list shows a
				// toast naming which list is empty. A null result is treated as a loading error.
				if (temp != null && temp.size() > 0) {
					Intent intent = new Intent(context, FavouriteMyAnnonceActivity.class);
					if (isfavourite) {
						intent.putExtra("isfavourite", true);
					} else
						intent.putExtra("isfavourite", false);
					ProfilActivity.this.startActivity(intent);
				} else if (temp != null && temp.size() == 0) {
					String msg = "";
					if (isfavourite)
						msg = ProfilActivity.this.getString(R.string.empty_favoris);
					else
						msg = ProfilActivity.this.getString(R.string.empty_annonce);
					new MyToast(context, msg, Toast.LENGTH_SHORT);
				} else
					new MyToast(context, ProfilActivity.this.getString(R.string.error_loading), Toast.LENGTH_SHORT);
			}

		};
		prog.DoTraitemnt(getString(R.string.loading), "");
	}

	/**
	 * Asks the web service to send a password reminder for the email in the field, after the same
	 * local email check as login (more than 6 characters, with an @ and a dot).
	 */
	public void sendPassword() {
		sMail = emailEdit.getText().toString().trim();
		if (sMail != null && sMail.length() > 6 && sMail.contains("@") && sMail.contains(".")) {
			ProgressTraitment prog = new ProgressTraitment(ProfilActivity.this) {

				@Override
				public void onLoadStarted() {
					resultMdpOublie = new WebService(ProfilActivity.this).getPassword(sMail);
				}

				@Override
				public void onLoadFinished() {
					// Server replies map to dialogs: ok gives success (51); null, the text null or
					// an empty string give the retryable failure (53); any other text is taken as
					// an unknown email (1001).
					if (resultMdpOublie != null && resultMdpOublie.equals("ok"))
						showMessage(51);
					else if (resultMdpOublie != null && (resultMdpOublie == null || !resultMdpOublie.equals("null"))
							&& (resultMdpOublie == null || !resultMdpOublie.equals("")))
						showMessage(1001);
					else
						showMessage(53);

				}
			};
			prog.DoTraitemnt(getString(R.string.loading), "");
		} else {
			showMessage(222);
		}
	}

	/**
	 * Keeps the header in step with the session. When connected, the icon is selected, the profile
	 * layout shown and the title set to Mon Espace; otherwise the icon is deselected, the layout
	 * hidden and the title blank.
	 */
	private void verifyIcProfil() {
		ImageView imgIcProfil = (ImageView) findViewById(R.id.ic_profil);
		LinearLayout layoutIcProfil = (LinearLayout) findViewById(R.id.layout_ic_profil);
		TextView txtTitle = (TextView) findViewById(R.id.title_bar);
		if (RendaLinActivity.isConnected) {
			imgIcProfil.setSelected(true);
			layoutIcProfil.setVisibility(View.VISIBLE);
			txtTitle.setText("Mon Espace");
		} else {
			imgIcProfil.setSelected(false);
			layoutIcProfil.setVisibility(View.GONE);
			txtTitle.setText("");
		}
	}

	private void loadMoPubAd() {
		moPubView = (MoPubView) findViewById(R.id.adview);
		moPubView.setAdUnitId(getString(R.string.adunit_id));
		moPubView.loadAd();
	}

	@Override
	protected void onDestroy() {
		// The ad view is destroyed before super.onDestroy so it is released together with the
		// activity.
		moPubView.destroy();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		RendaLinActivity.sendAndSaveViewAnalytics("/Android: Compte (authentification + menu)");
		// Repeats the session check from initViews, because the shared static state can change on
		// other screens while this one is paused.
		if (RendaLinActivity.isConnected) {
			authentificatLayout.setVisibility(View.GONE);
		} else {
			authentificatLayout.setVisibility(View.VISIBLE);
			ProfilActivity.user = null;
		}
		verifyIcProfil();
	}

}
