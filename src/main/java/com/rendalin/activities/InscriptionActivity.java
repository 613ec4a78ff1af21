/*
 * Runs the account sign-up screen in two modes, private or professional, chosen by a boolean extra
 * on the launching intent. intiViews reads that mode and wires the form; the professional mode
 * also shows extra fields and a logo picker whose image comes back through onActivityResult. When
 * the form is submitted, the fields are read into string fields and validated, and each invalid
 * field is marked with an error background. A User is then built and sent to the web service
 * inside a ProgressTraitment, and the reply string picks which AlertMessage dialog is shown next.
 */
package com.rendalin.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mopub.mobileads.MoPubView;
import com.rendalin.dialog.AlertMessage;
import com.rendalin.dialog.VoitureDialog;
import com.rendalin.global.constants.Constants;
import com.rendalin.object.User;
import com.rendalin.util.Base64;
import com.rendalin.util.ProgressTraitment;
import com.rendalin.webservice.WebService;
import com.rendalin.widget.MyToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Pattern;

public class InscriptionActivity extends Activity implements
		View.OnClickListener {

	/**
	 * Name of the temporary image file in the external storage root. It gets a fresh timestamped
	 * name before each album or camera launch and is read back in onActivityResult; being static,
	 * it is shared by every instance.
	 */
	private static String TEMP_PHOTO_FILE;
	private Context context;
	private boolean isProfessionnel;
	private MoPubView moPubView;
	private User user;
	private String sPseudo;
	private String sEmail;
	private String sMdp;
	private String sMdp2;
	private String sAdresse;
	/**
	 * Set by the region picker; -1 means no region was chosen and is sent as is.
	 */
	private int regionId = -1;
	private String sTel;
	private String sTel2;
	private String sFax;
	private String sSite;
	private String sRaisonSociale;
	/**
	 * Phone visibility flag for private accounts: 1 when the checkbox is ticked, 0 otherwise.
	 */
	private int vTel;
	private EditText editRegion;
	/**
	 * Raw reply of the subscribe call; onLoadFinished replaces it with its trimmed form.
	 */
	private String sResultat;
	/**
	 * Built up by the verify methods, one message per failed field, and shown after a fixed prefix
	 * in the BAD_DATA dialog.
	 */
	private String errorMsg;
	private ImageView img;
	private LinearLayout layoutImg;
	/**
	 * True only while mBitmap holds a logo that the user has picked and not removed; SubscribePro
	 * sends a logo only when both are set.
	 */
	private boolean presence_photo;
	private Bitmap mBitmap;
	private String sLogo;
	/**
	 * Static, so it outlives this instance; intiViews releases any earlier pool before making a
	 * new one.
	 */
	private static SoundPool soundPool;
	private static int clickSoundId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.inscription);
		context = this;
		loadMoPubAd();
		// intiViews sets isProfessionnel, so it has to run before the analytics branch below.
		intiViews();
		if (isProfessionnel)
			RendaLinActivity.sendAndSaveViewAnalytics("/Android: Inscription (Professionnel)");
		else
			RendaLinActivity.sendAndSaveViewAnalytics("/Android: Inscription (Particulier)");
	}

	private void playSound(int n) {
		// Caps the count at one, so any non-zero n plays the click once and zero plays nothing.
		// For example, n = 5 gives min(1, 5) = 1.
		int play = Math.min(1, Math.abs(n));
		for (int i = 0; i < play; i++)
			soundPool.play(clickSoundId, 0.03f, 0.03f, 0, 0, 1f);
	}

	/**
	 * Every mode wires the region field and the two bottom buttons; only the private mode sets up
	 * click sounds and the phone visibility checkbox.
	 */
	private void intiViews() {
		presence_photo=false;
		editRegion = (EditText) findViewById(R.id.editRegion);
		editRegion.setOnClickListener(this);
		// The launching intent must carry extras, or getExtras() returns null and this call
		// throws.
		isProfessionnel = getIntent().getExtras()
				.getBoolean("isProfessionnel");
		if (isProfessionnel)
			InitViewPro();
		else{
			TextView txtTitle = (TextView) findViewById(R.id.title_bar);
			txtTitle.setText(getString(R.string.subscribe_par));
			// Setup to play click sounds (the static pool of an earlier screen is released first):
			if (soundPool != null)
				soundPool.release();
			soundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 0);
			// SoundPool loads asynchronously, so a click made before loading completes may play
			// nothing.
			clickSoundId = soundPool.load(context, R.raw.click_sound, 1);
			CheckBox checkVisibiliteTel = (CheckBox) findViewById(R.id.checkVisibiliteTel);
			checkVisibiliteTel
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							playSound(5);
						}
					});
		}
		Button btn = (Button) findViewById(R.id.btnValider);
		btn.setOnClickListener(this);
		Button btnAnnuler = (Button) findViewById(R.id.btnAnnuler);
		btnAnnuler.setOnClickListener(this);
	}

	/**
	 * Shows the professional-only rows, hides the phone visibility row and keeps the logo preview
	 * views for onActivityResult and the remove button.
	 */
	private void InitViewPro() {
		TextView txtTitle = (TextView) findViewById(R.id.title_bar);
		if (isProfessionnel)
			txtTitle.setText(getString(R.string.subscribe_pro));
		LinearLayout layoutRaisonSociale = (LinearLayout) findViewById(R.id.proRaisonSociale);
		layoutRaisonSociale.setVisibility(View.VISIBLE);
		LinearLayout layoutTel2 = (LinearLayout) findViewById(R.id.proTel2);
		layoutTel2.setVisibility(View.VISIBLE);
		LinearLayout layoutFax = (LinearLayout) findViewById(R.id.proFax);
		layoutFax.setVisibility(View.VISIBLE);
		LinearLayout layoutSiteWeb = (LinearLayout) findViewById(R.id.proSiteWeb);
		layoutSiteWeb.setVisibility(View.VISIBLE);
		LinearLayout layoutVisibiliteTel = (LinearLayout) findViewById(R.id.layoutVisibiliteTel);
		layoutVisibiliteTel.setVisibility(View.GONE);
		LinearLayout layoutLogo = (LinearLayout) findViewById(R.id.proLogo);
		layoutLogo.setVisibility(View.VISIBLE);
		Button btn = (Button) findViewById(R.id.btnParcourirLogo);
		btn.setOnClickListener(this);
		layoutImg = (LinearLayout) findViewById(R.id.layoutImgLogo);
		img = (ImageView) findViewById(R.id.imgLogo);

		Button btnImg = (Button) findViewById(R.id.btnSupprimerLogo);
		btnImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing both the bitmap and the flag makes the next SubscribePro send no logo.
				mBitmap = null;
				presence_photo = false;
				layoutImg.setVisibility(View.GONE);
			}
		});

	}

	@Override
	public void onClick(View v) {
		// The submit button picks the sign-up flow by mode; the cancel button just closes the
		// screen.
		switch (v.getId()) {
		case R.id.editRegion:
			getRegion();
			break;
		case R.id.btnParcourirLogo:
			showMessage(Constants.LOGO);
			break;
		case R.id.btnValider:
			if (isProfessionnel)
				SubscribePro();
			else
				SubscribeParticular();
			break;
		case R.id.btnAnnuler:
			finish();
			break;
		}
	}

	/**
	 * Shows the dialog for one outcome code; every dialog is built with a fresh anonymous
	 * AlertMessage whose onOk and onCancel hold the follow-up action.
	 */
	public void showMessage(int id) {
		switch (id) {
		case Constants.BAD_DATA:
			AlertMessage badDataDialog = new AlertMessage(context) {
				@Override
				public void onOk() {
					// Clears the messages after they have been read, although each verify pass
					// sets errorMsg to an empty string anyway.
					errorMsg = null;
				}

				@Override
				public void onCancel() {
				};
			};
			badDataDialog.show(
					getString(R.string.main_msg) + errorMsg,
					getString(R.string.bad_data));
			break;
		case Constants.SUBSCRIBE_FAIL:
			AlertMessage failDialog = new AlertMessage(context) {

				@Override
				public void onOk() {
					// Retry runs the whole submit again, so the form is read and validated afresh
					// instead of reusing the previous User.
					if (isProfessionnel)
						SubscribePro();
					else
						SubscribeParticular();
				}

				@Override
				public void onCancel() {
				};
			};
			failDialog.showCancelable(
					getString(R.string.subscribe_problem),
					getString(R.string.subscribe), getString(R.string.retry),
					getString(R.string.cancel));
			break;
		case Constants.SUBSCRIBE_SUCCES:
			AlertMessage sucessDialog = new AlertMessage(context) {

				@Override
				public void onOk() {
					// The toast appears only when the reply is something other than "ok" and
					// longer than two characters; in every case the screen closes.
					if (!sResultat.equals("ok") && sResultat.length() > 2) {
						new MyToast(InscriptionActivity.this.context,
								getString(R.string.fail_logo),
								Toast.LENGTH_SHORT);
					}
					finish();
				}

				@Override
				public void onCancel() {
				};
			};
			sucessDialog.show(
					getString(R.string.subscribe_succes),
					getString(R.string.subscribe));
			break;
		case Constants.EXIST_MAIL:
			AlertMessage ExistMailDialog = new AlertMessage(context) {
				@Override
				public void onOk() {
					// Marks the email field with the error background so the user knows which
					// entry the server rejected.
					EditText edit = (EditText) InscriptionActivity.this.findViewById(R.id.editEmail);
					edit.setBackgroundDrawable(InscriptionActivity.this.getResources().getDrawable(
							R.drawable.cell_text_err));
				}

				@Override
				public void onCancel() {
				};
			};
			ExistMailDialog.show(getString(R.string.exist_mail),
					getString(R.string.subscribe));
			break;
		case Constants.LOGO:
			// The positive button opens the gallery and the negative one opens the camera; both
			// write to a new temp file and use Constants.LOGO as the request code, which
			// onActivityResult matches.
			AlertMessage LogoDialog = new AlertMessage(context) {

				@Override
				public void onOk() {
					// A new name for each launch keeps an older temp file from being read as the
					// new result.
					TEMP_PHOTO_FILE = "temp_logo_"
							+ String.valueOf(System.currentTimeMillis()) + ".jpg";
					Intent photoPickerIntent = new Intent(Intent.ACTION_PICK,
							android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					photoPickerIntent.setType("image/*");
					photoPickerIntent.putExtra("crop", "true");
					// getTempUri creates the empty file before the intent starts; it is null when
					// external storage is not mounted.
					photoPickerIntent.putExtra(MediaStore.EXTRA_OUTPUT,
							getTempUri());
					photoPickerIntent.putExtra("outputFormat",
							Bitmap.CompressFormat.JPEG.toString());
					startActivityForResult(photoPickerIntent, Constants.LOGO);
				}

				@Override
				public void onCancel() {
					TEMP_PHOTO_FILE = "temp_logo_agence"
							+ String.valueOf(System.currentTimeMillis()) + ".jpg";
					Intent intentP = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					intentP.putExtra("crop", "true");
					intentP.putExtra(MediaStore.EXTRA_OUTPUT, getTempUri());
					intentP.putExtra("outputFormat",
							Bitmap.CompressFormat.JPEG.toString());
					startActivityForResult(intentP, Constants.LOGO);
				}

			};
			LogoDialog.showCancelable(getString(R.string.choice_photo),
					getString(R.string.logo), getString(R.string.album),
					getString(R.string.camera));
			break;
		}
	}

	/**
	 * Returns the MD5 digest of the input as lowercase hex, or null when the algorithm is
	 * unavailable. getBytes uses the platform default charset.
	 */
	private String hashMd5(String input) {
		MessageDigest messageDigest;
		try {
			messageDigest = MessageDigest.getInstance("MD5");
			messageDigest.update(input.getBytes());
			// Signum 1 keeps the number positive, but BigInteger drops leading zeros, so a digest
			// whose first byte is 0x0f yields 31 hex digits instead of 32.
			input = new BigInteger(1, messageDigest.digest()).toString(16);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			input = null;
		}
		return input;
	}

	/**
	 * Gives the Uri of the temp file, or null when getTempFile returned null because storage is
	 * not mounted.
	 */
	private Uri getTempUri() {
		File file = getTempFile();
		return file != null ? Uri.fromFile(getTempFile()) : null;
	}

	/**
	 * Creates an empty file named TEMP_PHOTO_FILE in the external storage root. An IOException
	 * from createNewFile is ignored and the File is still returned.
	 */
	private File getTempFile() {
		File file = null;
		if (isSDCARDMounted()) {
			file = new File(Environment.getExternalStorageDirectory(),
					TEMP_PHOTO_FILE);
			try {
				file.createNewFile();
			} catch (IOException e) {
			}
		}
		return file;
	}

	/**
	 * Besides answering, shows the no_memory toast whenever external storage is not mounted.
	 */
	private boolean isSDCARDMounted() {
		boolean isMounted = false;
		if (Environment.getExternalStorageState()
				.equals(Environment.MEDIA_MOUNTED)) {
			isMounted = true;
		} else {
			new MyToast(context, getString(R.string.no_memory),
					Toast.LENGTH_SHORT);
		}
		return isMounted;
	}

	/**
	 * mBitmap must be non-null here; it is compressed as JPEG at quality 90 and the bytes are
	 * Base64 encoded for the User logo.
	 */
	private String encodePhoto() {
		ByteArrayOutputStream bao = new ByteArrayOutputStream();
		mBitmap.compress(Bitmap.CompressFormat.JPEG, 90, bao);
		byte[] ba = bao.toByteArray();
		return Base64.encodeBytes(ba);
	}

	/**
	 * Checks email, phone and passwords in that order, so errorMsg lists problems in the same
	 * order. Each field gets the error or normal background on every pass, which clears marks left
	 * by an earlier attempt. Needs sEmail, sTel, sMdp and sMdp2 already read; sTel must be
	 * non-null.
	 */
	private boolean verifyData() {
		errorMsg = "";
		boolean valide = true;
		if (sEmail == null || sEmail.length() == 0) {
			valide = false;
			EditText edit = (EditText) findViewById(R.id.editEmail);
			edit.setBackgroundDrawable(context.getResources().getDrawable(
					R.drawable.cell_text_err));
			errorMsg += getString(R.string.email_error);
		} else {
			if (sEmail.length() < 6 || !sEmail.contains("@")
					|| !sEmail.contains(".")) {
				valide = false;
				EditText edit = (EditText) findViewById(R.id.editEmail);
				edit.setBackgroundDrawable(context.getResources().getDrawable(
						R.drawable.cell_text_err));
				errorMsg += getString(R.string.valide_email_error);
			} else {

				EditText edit = (EditText) findViewById(R.id.editEmail);
				edit.setBackgroundDrawable(context.getResources().getDrawable(
						R.drawable.cell_text_long));
			}
		}
		// The phone is optional: an empty value passes, while 1 to 7 characters fail, so "0612345"
		// fails and "06123456" passes.
		if (sTel.length() > 0 && sTel.length() < 8) {
			valide = false;
			EditText edit = (EditText) findViewById(R.id.editTel);
			edit.setBackgroundDrawable(context.getResources().getDrawable(
					R.drawable.cell_text_err));
			errorMsg += getString(R.string.tel_size);
		} else {

			EditText edit = (EditText) findViewById(R.id.editTel);
			edit.setBackgroundDrawable(context.getResources().getDrawable(
					R.drawable.cell_text_long));
		}
		if ((sMdp == null) || (sMdp.length() == 0)) {
			valide = false;
			EditText edit = (EditText) findViewById(R.id.editMdp);
			edit.setBackgroundDrawable(context.getResources().getDrawable(
					R.drawable.cell_text_err));
			errorMsg += getString(R.string.empty_password_error);
		} else {
			if (sMdp.length() < 4) {
				valide = false;
				EditText edit = (EditText) findViewById(R.id.editMdp);
				edit.setBackgroundDrawable(context.getResources().getDrawable(
						R.drawable.cell_text_err));
				errorMsg += getString(R.string.password_error);
			} else {
				EditText edit = (EditText) findViewById(R.id.editMdp);
				edit.setBackgroundDrawable(context.getResources().getDrawable(
						R.drawable.cell_text_long));
				// Compared only after the first password is long enough, and the confirmation
				// field is emptied on mismatch so it must be typed again.
				if (!sMdp.equals(sMdp2)) {
					valide = false;
					EditText edit2 = (EditText) findViewById(R.id.editMdp2);
					edit2.setText("");
					edit2.setBackgroundDrawable(context.getResources()
							.getDrawable(R.drawable.cell_text_err));
					errorMsg += getString(R.string.password2_error);
				} else {
					EditText edit2 = (EditText) findViewById(R.id.editMdp2);
					edit2.setBackgroundDrawable(context.getResources()
							.getDrawable(R.drawable.cell_text_long));
				}
			}
		}
		return valide;
	}
	
	/**
	 * Same rules as verifyData, but the password is checked before the phone, and a company name
	 * of at least two characters is also required.
	 */
	private boolean VerifyDataPro() {
		boolean valide = true;
		errorMsg = "";
		
		if (sEmail == null || sEmail.length() == 0) {
			valide = false;
			EditText edit = (EditText) findViewById(R.id.editEmail);
			edit.setBackgroundDrawable(context.getResources().getDrawable(
					R.drawable.cell_text_err));
			errorMsg += getString(R.string.email_error);
		} else {
			if (sEmail.length() < 6 || !sEmail.contains("@")
					|| !sEmail.contains(".")) {
				valide = false;
				EditText edit = (EditText) findViewById(R.id.editEmail);
				edit.setBackgroundDrawable(context.getResources().getDrawable(
						R.drawable.cell_text_err));
				errorMsg += getString(R.string.valide_email_error);
			} else {

				EditText edit = (EditText) findViewById(R.id.editEmail);
				edit.setBackgroundDrawable(context.getResources().getDrawable(
						R.drawable.cell_text_long));
			}
		}
		if ((sMdp == null) || (sMdp.length() == 0)) {
			valide = false;
			EditText edit = (EditText) findViewById(R.id.editMdp);
			edit.setBackgroundDrawable(context.getResources().getDrawable(
					R.drawable.cell_text_err));
			errorMsg += getString(R.string.empty_password_error);
		} else {
			if (sMdp.length() < 4) {
				valide = false;
				EditText edit = (EditText) findViewById(R.id.editMdp);
				edit.setBackgroundDrawable(context.getResources().getDrawable(
						R.drawable.cell_text_err));
				errorMsg += getString(R.string.password_error);
			} else {
				EditText edit = (EditText) findViewById(R.id.editMdp);
				edit.setBackgroundDrawable(context.getResources().getDrawable(
						R.drawable.cell_text_long));
				if (!sMdp.equals(sMdp2)) {
					valide = false;
					EditText edit2 = (EditText) findViewById(R.id.editMdp2);
					edit2.setText("");
					edit2.setBackgroundDrawable(context.getResources()
							.getDrawable(R.drawable.cell_text_err));
					errorMsg += getString(R.string.password2_error);
				} else {
					EditText edit2 = (EditText) findViewById(R.id.editMdp2);
					edit2.setBackgroundDrawable(context.getResources()
							.getDrawable(R.drawable.cell_text_long));
				}
			}
		}
		if (sTel.length() > 0 && sTel.length() < 8) {
			valide = false;
			EditText edit = (EditText) findViewById(R.id.editTel);
			edit.setBackgroundDrawable(context.getResources().getDrawable(
					R.drawable.cell_text_err));
			errorMsg += getString(R.string.tel_size);
		} else {

			EditText edit = (EditText) findViewById(R.id.editTel);
			edit.setBackgroundDrawable(context.getResources().getDrawable(
					R.drawable.cell_text_long));
		}
		if (sRaisonSociale == null || sRaisonSociale.length() < 2) {
			valide = false;
			EditText edit = (EditText) findViewById(R.id.editRaisonSociale);
			edit.setBackgroundDrawable(context.getResources().getDrawable(
					R.drawable.cell_text_err));
			errorMsg += getString(R.string.rs_error);
		} else {
			EditText edit = (EditText) findViewById(R.id.editRaisonSociale);
			edit.setBackgroundDrawable(context.getResources().getDrawable(
					R.drawable.cell_text_long));
		}
		return valide;
	}

	/**
	 * Reads and trims every form field into the string fields, validates them, and only then
	 * builds the User and calls the web service.
	 */
	private void SubscribeParticular() {
		CheckBox checkVisibiliteTel = (CheckBox) findViewById(R.id.checkVisibiliteTel);
		if (checkVisibiliteTel.isChecked())
			vTel = 1;
		else
			vTel = 0;
		EditText editPseudo = (EditText) findViewById(R.id.editPseudo);
		sPseudo = editPseudo.getText().toString().trim();
		EditText editEmail = (EditText) findViewById(R.id.editEmail);
		sEmail = editEmail.getText().toString().trim();
		EditText editMdp = (EditText) findViewById(R.id.editMdp);
		sMdp = editMdp.getText().toString().trim();
		EditText editMdp2 = (EditText) findViewById(R.id.editMdp2);
		sMdp2 = editMdp2.getText().toString().trim();
		EditText editAdresse = (EditText) findViewById(R.id.editAdresse);
		sAdresse = editAdresse.getText().toString().trim();
		EditText editTel = (EditText) findViewById(R.id.editTel);
		sTel = editTel.getText().toString().trim();
		if (verifyData()) {
			user = new User();
			// An empty pseudo is replaced before sending, so the server never gets an empty one
			// from this form.
			if (sPseudo.length() == 0)
				sPseudo = "anonyme";
			user.setPseudo(sPseudo);
			user.setEmail(sEmail);
			// The password is sent only as the hex digest from hashMd5, never as typed.
			user.setPassword(hashMd5(sMdp));
			user.setAdresse(sAdresse);
			user.setTel(sTel);
			user.setRegionId(regionId);
			user.setVisibiliteTel(vTel);
			
			ProgressTraitment prog = new ProgressTraitment(context) {

				@Override
				public void onLoadStarted() {
					WebService ws = new WebService(InscriptionActivity.this);
					// The reply is kept in sResultat so that onLoadFinished can read it.
					sResultat = ws.subscribe(user);
				}

				@Override
				public void onLoadFinished() {
					// A missing reply or the literal text "null" counts as failure; otherwise the
					// trimmed reply is compared with the two known answers, and anything else also
					// counts as failure.
					if (sResultat == null || sResultat.equals("null")) {
						showMessage(Constants.SUBSCRIBE_FAIL);
					} else {
						sResultat = sResultat.trim();
						if (sResultat.equals("ok"))
							showMessage(Constants.SUBSCRIBE_SUCCES);
						else if (sResultat.equals("email existant"))
							showMessage(Constants.EXIST_MAIL);
						else
							showMessage(Constants.SUBSCRIBE_FAIL);
					}
				}
			};
			prog.DoTraitemnt(getString(R.string.subscribing), "");
		} else {
			showMessage(Constants.BAD_DATA);
		}
	}

	/**
	 * Unlike the private flow, the User (logo included) is built before validation, so the logo is
	 * encoded even when validation then fails.
	 */
	private void SubscribePro() {
		EditText editPseudo = (EditText) findViewById(R.id.editPseudo);
		sPseudo = editPseudo.getText().toString().trim();
		EditText editEmail = (EditText) findViewById(R.id.editEmail);
		sEmail = editEmail.getText().toString().trim();
		EditText editMdp = (EditText) findViewById(R.id.editMdp);
		sMdp = editMdp.getText().toString().trim();
		EditText editMdp2 = (EditText) findViewById(R.id.editMdp2);
		sMdp2 = editMdp2.getText().toString().trim();
		EditText editAdresse = (EditText) findViewById(R.id.editAdresse);
		sAdresse = editAdresse.getText().toString().trim();
		EditText editTel = (EditText) findViewById(R.id.editTel);
		sTel = editTel.getText().toString().trim();
		EditText editRaisonSociale = (EditText) findViewById(R.id.editRaisonSociale);
		sRaisonSociale = editRaisonSociale.getText().toString().trim();
		EditText editTel2 = (EditText) findViewById(R.id.editTel2);
		sTel2 = editTel2.getText().toString().trim();
		EditText editFax = (EditText) findViewById(R.id.editFax);
		sFax = editFax.getText().toString().trim();
		EditText editSiteWeb = (EditText) findViewById(R.id.editSiteWeb);
		sSite = editSiteWeb.getText().toString().trim();
		sLogo=null;
		user = new User();
		// The flag and the bitmap must both be set; a removed logo clears both.
		if (presence_photo && mBitmap!=null){
			sLogo=encodePhoto();
			user.setLogo(sLogo);
		}
		if (sPseudo.length() == 0)
			sPseudo = "anonyme";
		user.setPseudo(sPseudo);
		user.setEmail(sEmail);
		user.setPassword(hashMd5(sMdp));
		user.setAdresse(sAdresse);
		user.setTel(sTel);
		user.setTel2(sTel2);
		user.setRegionId(regionId);
		user.setRaisonSocial(sRaisonSociale);
		user.setFax(sFax);
		user.setSite(sSite);
		if (VerifyDataPro()) {
			ProgressTraitment prog = new ProgressTraitment(context) {

				@Override
				public void onLoadStarted() {
					WebService ws = new WebService(InscriptionActivity.this);
					sResultat = ws.subscribePro(user);
				}

				@Override
				public void onLoadFinished() {
					if (sResultat == null || sResultat.equals("null")) {
						showMessage(Constants.SUBSCRIBE_FAIL);
					} else {
						sResultat = sResultat.trim();
						if (sResultat.equals("ok"))
							showMessage(Constants.SUBSCRIBE_SUCCES);
						else if (sResultat.equals("email existant"))
							showMessage(Constants.EXIST_MAIL);
						else
							showMessage(Constants.SUBSCRIBE_FAIL);
					}
				}
			};
			prog.DoTraitemnt(getString(R.string.subscribing), "");
		} else {
			showMessage(Constants.BAD_DATA);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed picks leave the current logo and flags as they were.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case Constants.LOGO:
				// The logo is read from the temp file: a camera given EXTRA_OUTPUT returns no data,
				// and a pick that wrote nothing there keeps the current logo.
				if (new File(Environment.getExternalStorageDirectory(), TEMP_PHOTO_FILE).length() > 0) {
					String filePath = Environment.getExternalStorageDirectory()
							+ "/" + TEMP_PHOTO_FILE;
					mBitmap = null;
					BitmapFactory.Options options = new BitmapFactory.Options();
					// Decodes at one quarter of the width and height, to keep the bitmap small in
					// memory before scaling.
					options.inSampleSize = 4;
					options.inJustDecodeBounds = false;
					mBitmap = BitmapFactory.decodeFile(filePath, options);
					float density = getResources().getDisplayMetrics().density;
					// The preview is 100 dp tall in pixels, and the width keeps the aspect ratio:
					// at density 2.0 the height is 200, and a 400x300 decode gives a width of
					// (200*400)/300 = 266.
					int newHeight = (int) (100 * density);
					int newWidth = (int) ((((double) (newHeight * mBitmap
							.getWidth())) / (double) mBitmap.getHeight()));
					mBitmap = Bitmap.createScaledBitmap(mBitmap, newWidth,
							newHeight, true);
					img.setImageBitmap(mBitmap);
					layoutImg.setVisibility(View.VISIBLE);
					// Marks the logo as present so that SubscribePro sends it.
					presence_photo = true;
				}
				break;
			}
		}
	}
	
	/**
	 * Opens a picker over the regions loaded by SplashScreen; the same index is used to read both
	 * the id and the name.
	 */
	public void getRegion() {
		VoitureDialog dialog = new VoitureDialog(context) {
			@Override
			public void onOk() {
				// Remembers the position so that the next opening starts on it.
				lastitem = pickerView.getCurrentItem();
				// Position 0 means no region: regionId goes back to -1 and the field is emptied.
				if (pickerView.getCurrentItem() != 0) {
					regionId = SplashScreen.listProperties.getRegions().get(pickerView.getCurrentItem()).getId();
					editRegion
							.setText(SplashScreen.listProperties.getRegions().get(pickerView.getCurrentItem()).getName());
				} else {
					regionId = -1;
					editRegion.setText("");
				}
			}

		};
		Dialog d = dialog.getDialog(SplashScreen.listProperties.getRegions(),
				getString(R.string.choose_region));
		// pickerView is read statically from VoitureDialog to restore the last position before the
		// dialog is shown.
		VoitureDialog.pickerView.setCurrentItem(lastitem);
		d.show();
	}

	/**
	 * Starts at 0, the no-region position, for each new instance.
	 */
	private int lastitem = 0;

	@SuppressWarnings("unused")
	private boolean checkEmail(String email) {
		// matches() tests the whole string, so text before or after a valid address fails.
		return EMAIL_ADDRESS_PATTERN.matcher(email).matches();
	}

	public final Pattern EMAIL_ADDRESS_PATTERN = Pattern
			.compile("[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}" + "\\@"
					+ "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}" + "("
					+ "\\."
					+ "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25}"
					+ ")+");

	/**
	 * The ad view comes from the layout, so this needs setContentView to have run; the ad unit id
	 * comes from string resources.
	 */
	private void loadMoPubAd() {
		moPubView = (MoPubView) findViewById(R.id.adview);
		moPubView.setAdUnitId(getString(R.string.adunit_id));
		moPubView.loadAd();
	}

	@Override
	protected void onDestroy() {
		// Destroys the ad view before the activity itself is torn down.
		moPubView.destroy();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reports the screen again each time the activity returns to the foreground, using the
		// mode that intiViews read.
		if (isProfessionnel)
			RendaLinActivity.sendAndSaveViewAnalytics("/Android: Inscription (Professionnel)");
		else
			RendaLinActivity.sendAndSaveViewAnalytics("/Android: Inscription (Particulier)");
	}
}
