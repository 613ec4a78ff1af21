/*
 * Lets the signed-in user edit their profile and send it to the server. onCreate reads the global
 * user, decides between professional and private mode from whether a company name is present, and
 * fills the form. The validate button first asks presenceChangement whether anything differs, then
 * a confirmation dialog calls validerModificationDonnees, which checks the fields, builds a new
 * User in a ProgressTraitment and calls the matching WebService update. The server reply chooses
 * which dialog showMessage opens, by integer code. In professional mode a logo can be picked or
 * photographed into a temporary external-storage file, which onActivityResult reads back and
 * scales; modifLogo and presence_photo carry that logo state to the save.
 */
package com.rendalin.activities;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mopub.mobileads.MoPubView;
import com.rendalin.dialog.CustomDialog;
import com.rendalin.dialog.VoitureDialog;
import com.rendalin.global.constants.Constants;
import com.rendalin.object.User;
import com.rendalin.util.Base64;
import com.rendalin.util.BitmapManager;
import com.rendalin.util.ProgressTraitment;
import com.rendalin.webservice.WebService;
import com.rendalin.widget.MyToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Profile editor for the signed-in user (RendaLinActivity.user). There are two modes: a
 * professional account shows the company, second phone, fax, site and logo fields, and a private
 * account shows the phone-visibility checkbox. On success the edited copy replaces the global
 * user.
 */
public class EditProfilActivity extends Activity implements OnClickListener {
	final Handler uiThreadCallback = new Handler();
	private ProgressDialog myProgressDialog;
	/**
	 * Static, so one pool is shared by every instance of this screen. It is created only in
	 * private mode, which is the only mode whose checkbox listener plays it.
	 */
	private static SoundPool soundPool;
	private static int clickSoundId;
	/**
	 * monUser refers to the same object as RendaLinActivity.user at creation. userModif is built
	 * on each save attempt and becomes the global user on success.
	 */
	private User monUser, userModif;
	private Context context;
	private EditText editModifMdp1, editModifMdp2, editModifMdp3;
	private TextView editRegion;
	private Bitmap mBitmap;
	/**
	 * Filled by verificationDonneesModifies, one message per failed rule, and shown by dialog
	 * 2220.
	 */
	private String errorMsg = "";
	/**
	 * -1 means no region; it matches picker index 0 in getRegion.
	 */
	private int idRegion = -1;
	private String region = "";
	private ImageView img;
	private CustomDialog.Builder dialogPerso111;
	private CustomDialog.Builder dialogPerso222;
	private CustomDialog.Builder dialogPerso2220;
	private CustomDialog.Builder dialogPerso333;
	private CustomDialog.Builder dialogPerso444;
	private CustomDialog.Builder dialogPerso555;
	private CustomDialog.Builder dialogPerso666;
	private CustomDialog.Builder dialogPerso777;
	private CustomDialog.Builder dialogPerso888;
	private CustomDialog.Builder dialogPerso999;
	private CustomDialog.Builder dialogPerso1010;
	private String sModifMdp1, sModifMdp2, sModifMdp3;
	/**
	 * Server reply, written in onLoadStarted and read in onLoadFinished and again by dialog 888's
	 * button.
	 */
	private String sResultat;
	/**
	 * Picker index last confirmed, restored each time the region dialog is reopened.
	 */
	private int lastitem = 0;
    /**
     * Derived from the company name in onCreate, not from the stored isPro value.
     */
    private boolean isProfessionnel;
	private boolean changeregion = false;
    private String sLogo;
    /**
     * True only while a newly loaded bitmap is waiting to be uploaded; the delete button resets
     * it.
     */
    private boolean presence_photo;
	private LinearLayout layoutImg;
	/**
	 * Timestamped name set before each picker or camera launch, so each launch writes to its own
	 * file.
	 */
	private static String TEMP_PHOTO_FILE;
	/**
	 * 0 while the logo is untouched; 1 after a pick or a delete. It is sent as is to
	 * updateUserPro.
	 */
	private int modifLogo;
	private MoPubView moPubView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.edit_profil);

		context = this;
		
		RendaLinActivity.sendAndSaveViewAnalytics("/Android: Editer Profil");

		loadMoPubAd();
		
		// State is reset before InitView, because InitView reads monUser and, in professional
		// mode, the delete listener writes these fields.
		presence_photo = false;
		modifLogo = 0;
		monUser = RendaLinActivity.user;
		idRegion = monUser.getRegionId();
		region = monUser.getRegion();
				
		String sraisonsocial = monUser.getRaisonSocial();
		
		// The literal text "null" counts as absent, as do null and blank values. For example, a
		// company name of "  " gives private mode.
		if ((sraisonsocial!=null)&&(!sraisonsocial.equals("null"))&&(sraisonsocial.trim().length()>0))
			isProfessionnel = true;
		else
			isProfessionnel = false;
		
		// Must run after monUser and isProfessionnel are set, since it picks the layout mode from
		// them.
		InitView();

		Button btnModifier = (Button) findViewById(R.id.btnValider);
		btnModifier.setOnClickListener(this);

		Button btnAnnuler = (Button) findViewById(R.id.btnAnnuler);
		btnAnnuler.setOnClickListener(this);
		
	}
		
	/**
	 * Fills the fields shared by both modes. Each value is shown only when it is non-null, not the
	 * literal "null" and non-blank after trimming; otherwise the field stays empty.
	 */
	private void InitView() {		
		
		TextView textTitle = (TextView) findViewById(R.id.title_bar);
		textTitle.setText(getString(R.string.tab_bar4));		

		editRegion = (TextView) findViewById(R.id.editRegion);
		editRegion.setOnClickListener(this);

		EditText editPseudo = (EditText) findViewById(R.id.editPseudo);
		String spseudo = monUser.getPseudo();
		if ((spseudo!=null)&&(!spseudo.trim().equals("null"))&&(spseudo.trim().length()>0))
			editPseudo.setText(spseudo.trim());
		

		// The region name is shown only when a region id is stored; -1 leaves the field empty.
		if (monUser.getRegionId()!=-1)
			editRegion.setText(monUser.getRegion());		

		EditText editEmail = (EditText) findViewById(R.id.editEmail);
		String semail = monUser.getEmail();
		if ((semail!=null)&&(!semail.trim().equals("null"))&&(semail.trim().length()>0))
			editEmail.setText(semail.trim());

		EditText editAdresse = (EditText) findViewById(R.id.editAdresse);
		String sadresse = monUser.getAdresse();
		if ((sadresse!=null)&&(!sadresse.trim().equals("null"))&&(sadresse.trim().length()>0))
			editAdresse.setText(sadresse.trim());

		EditText editTel = (EditText) findViewById(R.id.editTel);
		String stel = monUser.getTel();
		if ((stel!=null)&&(!stel.trim().equals("null"))&&(stel.trim().length()>0))
			editTel.setText(stel.trim());
		
		if (!isProfessionnel) {
			// Set Sound Effect (the static pool of an earlier screen is released first):
			if (soundPool != null)
				soundPool.release();
			// Up to 10 simultaneous streams on the system audio stream.
			soundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 0);
			clickSoundId = soundPool.load(this, R.raw.click_sound, 1);

			CheckBox checkVisibiliteTel  = (CheckBox) findViewById(R.id.checkVisibiliteTel);
			// Only the value 1 means visible; any other stored value leaves the box unchecked.
			if (monUser.getVisibiliteTel() == 1) // visible!
				checkVisibiliteTel.setChecked(true);
			else
				checkVisibiliteTel.setChecked(false);
			checkVisibiliteTel.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// playSound caps the count at 1, so this plays one click.
					playSound(5);
				}
			});
			
		} else InitViewPro();

	}

	/**
	 * Reveals the professional-only rows, pre-fills them with the same non-null, non-"null",
	 * non-blank test, hides the phone-visibility row and wires the logo buttons.
	 */
	private void InitViewPro() {

		LinearLayout layoutRaisonSociale = (LinearLayout) findViewById(R.id.proRaisonSociale);
		layoutRaisonSociale.setVisibility(View.VISIBLE);
		EditText editRaisonSociale = (EditText) findViewById(R.id.editRaisonSociale);
		String sraisonsociale = monUser.getRaisonSocial();
		if ((sraisonsociale!=null)&&(!sraisonsociale.trim().equals("null"))&&(sraisonsociale.trim().length()>0))
			editRaisonSociale.setText(sraisonsociale.trim());

		LinearLayout layoutTel2 = (LinearLayout) findViewById(R.id.proTel2);
		layoutTel2.setVisibility(View.VISIBLE);
		EditText editTel2 = (EditText) findViewById(R.id.editTel2);
		String stel2 = monUser.getTel2();
		if ((stel2!=null)&&(!stel2.trim().equals("null"))&&(stel2.trim().length()>0))
			editTel2.setText(stel2.trim());

		LinearLayout layoutFax = (LinearLayout) findViewById(R.id.proFax);
		layoutFax.setVisibility(View.VISIBLE);
		EditText editFax = (EditText) findViewById(R.id.editFax);
		String sfax = monUser.getFax();
		if ((sfax!=null)&&(!sfax.trim().equals("null"))&&(sfax.trim().length()>0))
			editFax.setText(sfax.trim());

		LinearLayout layoutSiteWeb = (LinearLayout) findViewById(R.id.proSiteWeb);
		layoutSiteWeb.setVisibility(View.VISIBLE);
		EditText editSiteWeb = (EditText) findViewById(R.id.editSiteWeb);
		String ssite = monUser.getSite();
		if ((ssite!=null)&&(!ssite.trim().equals("null"))&&(ssite.trim().length()>0))
			editSiteWeb.setText(ssite.trim());

		LinearLayout layoutVisibiliteTel = (LinearLayout) findViewById(R.id.layoutVisibiliteTel);
		layoutVisibiliteTel.setVisibility(View.GONE);

		LinearLayout layoutLogo = (LinearLayout) findViewById(R.id.proLogo);
		layoutLogo.setVisibility(View.VISIBLE);

		Button btnParcourirLogo = (Button) findViewById(R.id.btnParcourirLogo);
		btnParcourirLogo.setOnClickListener(this);
		layoutImg = (LinearLayout) findViewById(R.id.layoutImgLogo);
		img = (ImageView) findViewById(R.id.imgLogo);

		Button btnSupprimerLogo = (Button) findViewById(R.id.btnSupprimerLogo);
		// Deleting marks the logo as changed, so the save counts as a change, sends modifLogo 1
		// with no encoded image, and leaves the new user's logo unset.
		btnSupprimerLogo.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				mBitmap = null;
				presence_photo = false;
		        layoutImg.setVisibility(View.GONE);
		        modifLogo = 1;
			}
		});
		
		String logo = monUser.getLogo();
		
		// A stored logo string longer than 6 characters counts as present. The image URL is still
		// built from the user id, not from that string: for id 42 it ends in "logo42.jpg".
		if ((logo!=null)&&(!logo.trim().equals("null"))&&(logo.trim().length()>6))
		{
			layoutImg.setVisibility(View.VISIBLE);
			
			BitmapManager.INSTANCE.setPlaceholder(BitmapFactory.decodeResource(getResources(), R.drawable.image_detail));
			// The two size arguments come from the screen width. For a width of 480 they are 140
			// and 120.
			BitmapManager.INSTANCE.loadBitmap(
	        		getString(R.string.LOGOS_URL) + "logo" + monUser.getId() + ".jpg", 
	        		img, 
	        		(SplashScreen.mScreenWidth/4)+20, 
	        		SplashScreen.mScreenWidth/4);
			
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.editRegion:
				getRegion();
				break;
			case R.id.btnParcourirLogo:
				showMessage(Constants.LOGO);
				break;
			// Saving only starts from the confirmation dialog 555. When nothing differs, dialog
			// 666 reports that instead.
			case R.id.btnValider:
				if (presenceChangement())
					showMessage(555);
				else 
					showMessage(666);
				break;
			case R.id.btnAnnuler:
				this.finish();
				break;
			default:
				break;
		}
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        // A cancelled or failed pick leaves the current logo and its flags untouched.
        if (resultCode != RESULT_OK) return;

        switch (requestCode) {

            case Constants.LOGO:
                // The image is read back from the temp file named before launch, which the
                // picker or camera wrote through EXTRA_OUTPUT. The returned intent is not used: a
                // camera given EXTRA_OUTPUT returns none. A pick that wrote nothing there keeps the
                // current logo. TEMP_PHOTO_FILE is static, so the name survives recreation of this
                // activity within the same process.
                if (new File(Environment.getExternalStorageDirectory(), TEMP_PHOTO_FILE).length() > 0) {
                	String path = Environment.getExternalStorageDirectory() + "/" + TEMP_PHOTO_FILE;

                    mBitmap = null;
    		        BitmapFactory.Options options = new BitmapFactory.Options();
    		        // Decodes at a quarter of each dimension: a 2000x1500 image becomes 500x375.
    		        options.inSampleSize = 4;
    		        options.inJustDecodeBounds = false;
    		        mBitmap = BitmapFactory.decodeFile(path, options);
                    
                    // Scales to a height of 100 dp and keeps the aspect ratio. At density 2,
                    // hauteur is 200, and a 500x375 bitmap gets a width of 500*200/375 = 266 after
                    // truncation.
                    final float density = getResources().getDisplayMetrics().density;
                    final int hauteur = (int)(100 * density);
                    final double largeur = (double)(mBitmap.getWidth() * hauteur) / mBitmap.getHeight();
                    mBitmap = Bitmap.createScaledBitmap(mBitmap, (int)largeur, hauteur, true);
                    img.setImageBitmap(mBitmap);
                    layoutImg.setVisibility(View.VISIBLE);
                    // Both flags make the save encode this bitmap and count the logo as changed.
                    presence_photo = true;
            		modifLogo = 1;
                }
                break;
        }
    }
    
    /**
     * Compares each trimmed form value with the stored value, untrimmed. A stored null never
     * equals the form text, even empty text, so it counts as a change. The checkbox is compared in
     * both modes; the professional fields and the logo flag are compared only in professional
     * mode.
     */
    private boolean presenceChangement() {

    	boolean changed = false;
    	String s="";
		
		EditText editPseudo = (EditText) findViewById(R.id.editPseudo);
		s = editPseudo.getText().toString().trim();
		if (!s.equals(monUser.getPseudo()))
			changed = true;

		EditText editEmail = (EditText) findViewById(R.id.editEmail);
		s = editEmail.getText().toString().trim();
		if (!s.equals(monUser.getEmail()))
			changed = true;

		EditText editAdresse = (EditText) findViewById(R.id.editAdresse);
		s = editAdresse.getText().toString().trim();
		if (!s.equals(monUser.getAdresse()))
			changed = true;

		EditText editTel = (EditText) findViewById(R.id.editTel);
		s = editTel.getText().toString().trim();
		if (!s.equals(monUser.getTel()))
			changed = true;
		
		TextView editRegion = (TextView) findViewById(R.id.editRegion);
		s = editRegion.getText().toString().trim();
		if (!s.equals(monUser.getRegion()))
			changed = true;
		
		CheckBox checkVisibiliteTel  = (CheckBox) findViewById(R.id.checkVisibiliteTel);
		// Changed when exactly one of these is true: the stored value is 1, or the box is checked.
		if (((monUser.getVisibiliteTel() == 1)&&(!checkVisibiliteTel.isChecked()))
			||((monUser.getVisibiliteTel() != 1)&&(checkVisibiliteTel.isChecked())))
			changed = true;
		
		if (isProfessionnel) {
			EditText editRaisonSociale = (EditText) findViewById(R.id.editRaisonSociale);
			s = editRaisonSociale.getText().toString().trim();
			if (!s.equals(monUser.getRaisonSocial()))
				changed = true;

			EditText editTel2 = (EditText) findViewById(R.id.editTel2);
			s = editTel2.getText().toString().trim();
			if (!s.equals(monUser.getTel2()))
				changed = true;

			EditText editFax = (EditText) findViewById(R.id.editFax);
			s = editFax.getText().toString().trim();
			if (!s.equals(monUser.getFax()))
				changed = true;

			EditText editSiteWeb = (EditText) findViewById(R.id.editSiteWeb);
			s = editSiteWeb.getText().toString().trim();
			if (!s.equals(monUser.getSite()))
				changed = true;

			// Any pick or delete counts, even if the chosen image matches the old one.
			if (modifLogo==1)
				changed = true;
		}
		
		return changed;
    }

	/**
	 * Opens a picker over the shared region list. On OK, index 0 clears the region; any other
	 * index takes the id and name of that entry, so the entry at index 0 never supplies a region.
	 */
	public void getRegion() {
		VoitureDialog mDialog = new VoitureDialog(context) {
			public void onOk() {
				lastitem = pickerView.getCurrentItem();
				if (pickerView.getCurrentItem()!=0) {
					idRegion = SplashScreen.listProperties.getRegions().get(pickerView.getCurrentItem()).getId();
					editRegion.setText(SplashScreen.listProperties.getRegions().get(pickerView.getCurrentItem()).getName());
					region = editRegion.getText().toString().trim();
				} else {
					idRegion = -1;
					editRegion.setText("");
					region = "";
				}
			}
		};
		Dialog regionDialog = mDialog.getDialog(
				SplashScreen.listProperties.getRegions(), getString(R.string.choose_region));
		// Restores the last confirmed index through VoitureDialog's static pickerView, after
		// getDialog has built the dialog.
		VoitureDialog.pickerView.setCurrentItem(lastitem);
		regionDialog.show();
	}
	
	/**
	 * Encodes the logo, validates the form, then runs the update and hands the reply to
	 * showMessage. Retry from dialog 777 calls it again, so each attempt re-encodes and
	 * re-validates.
	 */
	private void validerModificationDonnees() {
		        
		sLogo = null;
        // sLogo stays null unless a new bitmap was loaded, which includes the case where the logo
        // was deleted.
        if (presence_photo && mBitmap != null) sLogo = encodePhoto();
        
		// When validation fails no request is sent; dialog 2220 lists errorMsg.
		if (verificationDonneesModifies()) {

			ProgressTraitment myProgressTraitment = new ProgressTraitment(EditProfilActivity.this) {
				@Override
				public void onLoadStarted() {

					WebService webService = new WebService(
							EditProfilActivity.this);

					// A fresh User is built from the form; the password hash, the account kind
					// and the connected flag are carried over from the stored user.
					userModif = new User();
					
					userModif.setId(monUser.getId());
					userModif.setPassword(monUser.getPassword());
					userModif.setIsPro(monUser.getIsPro());
					userModif.setConnected(monUser.isConnected());
					// These are the picker values if the picker was used, otherwise the stored
					// ones copied in onCreate.
					userModif.setRegionId(idRegion);
					userModif.setRegion(region);
					
					if (isProfessionnel) {
						
						EditText editPseudo = (EditText) findViewById(R.id.editPseudo);						
						userModif.setPseudo(editPseudo.getText().toString().trim());
						
						EditText editEmail = (EditText) findViewById(R.id.editEmail);
						userModif.setEmail(editEmail.getText().toString().trim());

						EditText editAdresse = (EditText) findViewById(R.id.editAdresse);
						userModif.setAdresse(editAdresse.getText().toString().trim());
						
						EditText editTel = (EditText) findViewById(R.id.editTel);
						userModif.setTel(editTel.getText().toString().trim());
						
						EditText editRaisonSociale = (EditText) findViewById(R.id.editRaisonSociale);
						userModif.setRaisonSocial(editRaisonSociale.getText().toString().trim());
						
						EditText editSiteWeb = (EditText) findViewById(R.id.editSiteWeb);
						userModif.setSite(editSiteWeb.getText().toString().trim());
						
						EditText editTel2 = (EditText) findViewById(R.id.editTel2);
						userModif.setTel2(editTel2.getText().toString().trim());
						
						EditText editFax = (EditText) findViewById(R.id.editFax);
						userModif.setFax(editFax.getText().toString().trim());

						// Unchanged logo keeps the stored name. A new photo is named from the id,
						// for example "logo42.jpg" for id 42. After a delete, no logo is set on
						// the new user.
						if (modifLogo==1)
						{
							if (presence_photo && mBitmap != null) 
					        	userModif.setLogo("logo" + monUser.getId() + ".jpg");
						}
						else
							userModif.setLogo(monUser.getLogo());
						
						sResultat = webService.updateUserPro(userModif, sLogo, modifLogo);
						
					} else {

						EditText editPseudo = (EditText) findViewById(R.id.editPseudo);
						userModif.setPseudo(editPseudo.getText().toString().trim());
						
						EditText editEmail = (EditText) findViewById(R.id.editEmail);
						userModif.setEmail(editEmail.getText().toString().trim());

						EditText editAdresse = (EditText) findViewById(R.id.editAdresse);
						userModif.setAdresse(editAdresse.getText().toString().trim());
						
						EditText editTel = (EditText) findViewById(R.id.editTel);
						userModif.setTel(editTel.getText().toString().trim());
						
						CheckBox checkVisibiliteTel  = (CheckBox) findViewById(R.id.checkVisibiliteTel);
						// The box maps back to the stored form: checked gives 1, unchecked gives
						// 0.
						userModif.setVisibiliteTel((checkVisibiliteTel.isChecked())?1:0);		
						sResultat = webService.updateUserParticulier(userModif);
					}
				}

				@Override
				public void onLoadFinished() {
					// A null reply or the text "null" is treated as failure and opens dialog 777,
					// which offers a retry.
					if (sResultat == null || sResultat.equals("null")) {
						showMessage(777);
					} else {
						sResultat = sResultat.trim();
						// Any reply starting with "ok" is success, and the edited user replaces
						// the global one. Dialog 888 then treats a longer "ok…" reply with a logo
						// change as a failed logo upload.
						if (sResultat.startsWith("ok")) {
							showMessage(888);
							RendaLinActivity.user = userModif;
						} else if (sResultat.equals("email existant"))
							showMessage(999);
						else
							showMessage(777);
					}
				}
			};
			myProgressTraitment.DoTraitemnt(getString(R.string.updating), "");

		} else {
			showMessage(2220);
		}
	}

	private boolean verificationDonneesModifies() {

		boolean valide = true;
		errorMsg = "";
		String s;

		EditText editEmail = (EditText) findViewById(R.id.editEmail);
		s = editEmail.getText().toString().trim();
		if (s==null||s.length() == 0) {
			valide = false;
			editEmail.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.cell_text_err));
			errorMsg += getString(R.string.email_error);
		} else if (s.length() < 6 || !s.contains("@") || !s.contains("."))  {
			valide = false;
			editEmail.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.cell_text_err));
			errorMsg += getString(R.string.valide_email_error);
		} else {
			editEmail.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.cell_text_long));
		}
		
		EditText editTel = (EditText) findViewById(R.id.editTel);
		s = editTel.getText().toString().trim();
		if (s.length() > 0 && s.length() < 8) {
			valide = false;
			editTel.setBackgroundDrawable(context.getResources().getDrawable(
					R.drawable.cell_text_err));
			errorMsg += getString(R.string.tel_size);
		} else {
			editTel.setBackgroundDrawable(context.getResources().getDrawable(
					R.drawable.cell_text_long));
		}
		
		if (isProfessionnel) {
			EditText editRaisonSociale = (EditText) findViewById(R.id.editRaisonSociale);
			s = editRaisonSociale.getText().toString().trim();
			if (s==null||s.length() < 2) {
				valide = false;
				editRaisonSociale.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.cell_text_err));
				errorMsg += getString(R.string.rs_error);
			} else {
				editRaisonSociale.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.cell_text_long));
			}
		}
		
		return valide;
	}

    /**
     * Returns a file Uri for the temp file, or null when external storage is not mounted, in which
     * case the launched intent gets a null EXTRA_OUTPUT.
     */
    private Uri getTempUri() {
    	File f = this.getTempFile();
    	if(f!=null) return Uri.fromFile(this.getTempFile());
    	else return null;
    }

    /**
     * Creates the empty file up front so it exists before the picker or camera writes to it. An
     * IOException is ignored and the File is still returned.
     */
    private File getTempFile() {
    	File f; 
        if(isSDCARDMounted()){
			f = new File(Environment.getExternalStorageDirectory(),TEMP_PHOTO_FILE);
			try {
				f.createNewFile();
			} catch (IOException e) {}
		} else return null;                        
        return f;
    }

    /**
     * Shows a toast when storage is not mounted, so callers need not report it themselves.
     */
    private boolean isSDCARDMounted(){
    	boolean valide = true;
		String status = Environment.getExternalStorageState();
        if(status.equals(Environment.MEDIA_MOUNTED)) valide = true;
        	else {
        		new MyToast(this, getString(R.string.no_memory), Toast.LENGTH_SHORT);
        		valide = false;
        	}
		return valide;
   }
    
    
    /**
     * JPEG at quality 90, returned as a Base64 string for updateUserPro.
     */
    private String encodePhoto() {
        ByteArrayOutputStream baos=new ByteArrayOutputStream();
        mBitmap.compress(Bitmap.CompressFormat.JPEG, 90, baos); 
        byte [] b=baos.toByteArray();
        return Base64.encodeBytes(b); 
      }
    
    /**
     * Returns the MD5 digest as lowercase hex. BigInteger drops leading zeros, so a digest
     * starting with a zero byte gives fewer than 32 characters. Returns null if MD5 is
     * unavailable.
     */
    private String hashMd5(String s) {
		MessageDigest m = null;
		String hash = null;
		try {
			m = MessageDigest.getInstance("MD5");
			m.update(s.getBytes());
			hash = new BigInteger(1, m.digest()).toString(16);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return hash;		
	}

	/**
	 * Plays min(1, |n|) clicks: 5 gives 1 and 0 gives none. Both channels are at volume 0.03, with
	 * no loop and normal rate.
	 */
	private void playSound(final int nicksChanged) {
		final int maxSounds = 1;
		final int sounds = Math.min(maxSounds, Math.abs(nicksChanged));

		for (int i = 0; i < sounds; ++i) {
			soundPool.play(clickSoundId, 0.03f, 0.03f, 0, 0, 1f);
		}
	}

	/**
	 * Builds and shows one dialog per code: Constants.LOGO, 555, 666, 777, 888, 999 or 2220. These
	 * are the only codes the callers in this class pass.
	 */
	public void showMessage(int dialog) {
		Dialog newDialog = null;
		switch (dialog) {
			case Constants.LOGO:
				dialogPerso1010 = new CustomDialog.Builder(this);
				dialogPerso1010
				.setTitle(getString(R.string.logo))
				.setMessage(getString(R.string.choice_photo))			
				.setPositiveButton(getString(R.string.album),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
		                        // A fresh name is chosen before getTempUri creates the file, so
		                        // onActivityResult reads only what this launch wrote.
		                        TEMP_PHOTO_FILE = "temp_logo_" + String.valueOf(System.currentTimeMillis()) + ".jpg";
								Intent photoPickerIntent = new Intent(Intent.ACTION_PICK,
					                    android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
								photoPickerIntent.setType("image/*");
								photoPickerIntent.putExtra("crop", "true");
								photoPickerIntent.putExtra(MediaStore.EXTRA_OUTPUT, getTempUri());
								photoPickerIntent.putExtra("outputFormat",	Bitmap.CompressFormat.JPEG.toString()); 
								startActivityForResult(photoPickerIntent, Constants.LOGO);	
							}
						})
				.setNegativeButton(getString(R.string.camera),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
		        				TEMP_PHOTO_FILE = "temp_logo_" + String.valueOf(System.currentTimeMillis()) + ".jpg";
			                	Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
			                	cameraIntent.putExtra("crop", "true");
			                	cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, getTempUri());
			                	cameraIntent.putExtra("outputFormat",	Bitmap.CompressFormat.JPEG.toString()); 
			                	startActivityForResult(cameraIntent, Constants.LOGO);	
							}
						}).setCancelable(true);
				newDialog = dialogPerso1010.create();
				break;	
			case 555:
				dialogPerso555 = new CustomDialog.Builder(this);
				dialogPerso555
						.setTitle(getString(R.string.change_personnel_data))
						.setMessage(getString(R.string.confirm_update))
						.setPositiveButton(getString(R.string.save),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
													dialog.dismiss();
													// The confirmed save; cancelling changes nothing.
													validerModificationDonnees();
										}
								})
						.setNegativeButton(getString(R.string.cancel), 
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
												dialog.dismiss();
									} 
								});
				newDialog = dialogPerso555.create();
				break;
			case 666:
				dialogPerso666 = new CustomDialog.Builder(this);
				dialogPerso666
						.setTitle(getString(R.string.no_update_done_title))
						.setMessage(getString(R.string.no_update_done))
						.setPositiveButton(getString(R.string.ok),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
														dialog.dismiss();
									}
								});
				newDialog = dialogPerso666.create();
				break;	
			case 777:
				dialogPerso777 = new CustomDialog.Builder(this);
				dialogPerso777
						.setTitle(getString(R.string.change_personnel_data))
						.setMessage(getString(R.string.fail_change_personnel_data))
						.setPositiveButton(getString(R.string.retry),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
													dialog.dismiss();
													validerModificationDonnees();
										}
								})
						.setNegativeButton(getString(R.string.cancel), 
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
												dialog.dismiss();
									} 
								});
				newDialog = dialogPerso777.create();
				break;	
			case 888:
				dialogPerso888 = new CustomDialog.Builder(this);
				dialogPerso888
						.setTitle(getString(R.string.change_personnel_data))
						.setMessage(getString(R.string.success_change_personnel_data))
						.setPositiveButton("OK",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
												dialog.dismiss();
												
												// Si le seul probleme est l'upload du logo
									            if ((!sResultat.equals("ok"))&&(sResultat.length()>2)&&(modifLogo==1)) {
									            	userModif.setLogo(null);
									            	monUser = userModif;
									            	ProfilActivity.user = userModif;
									            	RendaLinActivity.user = userModif;

									            	SharedPreferences settings = getSharedPreferences(Constants.PREFS_NAME, MODE_PRIVATE);
									        		SharedPreferences.Editor editor = settings.edit();
									        		
									          		// commit writes the preferences synchronously before
									          		// the screen finishes.
									          		editor.putString(Constants.PREFS_USER, monUser.getEmail());											
									        		editor.commit();	
									            	
									            	new MyToast(EditProfilActivity.this, getString(R.string.fail_logo), Toast.LENGTH_SHORT);
									            }
												
												// The screen closes after success whether or not the
												// logo branch ran.
												finish();
										}
								});
				newDialog = dialogPerso888.create();
				break;
			case 999:
				dialogPerso999 = new CustomDialog.Builder(this);
				dialogPerso999
						.setTitle(getString(R.string.change_personnel_data))
						.setMessage(getString(R.string.exist_mail))
						.setPositiveButton(getString(R.string.ok),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										// Marks the email field as the cause of the
										// duplicate-email rejection.
										EditText editEmail = (EditText) findViewById(R.id.editEmail);
										editEmail
												.setBackgroundDrawable(getResources()
														.getDrawable(
																R.drawable.cell_text_err));
										dialog.dismiss();
									}
								});
				newDialog = dialogPerso999.create();
				break;
			case 2220:
				dialogPerso2220 = new CustomDialog.Builder(this);
				dialogPerso2220
						.setTitle(getString(R.string.change_personnel_data))
						.setMessage(getString(R.string.main_msg) + errorMsg)
						.setPositiveButton(getString(R.string.ok),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
												dialog.dismiss();
									} 
								});
				newDialog = dialogPerso2220.create();
				break;	
		}
		newDialog.show();

	}
	
	/**
	 * Called from onCreate after setContentView, because the ad view is looked up in that layout.
	 */
	private void loadMoPubAd()
    {
		// Ad Unit Property
		moPubView = (MoPubView) findViewById(R.id.adview);
		moPubView.setAdUnitId(getString(R.string.adunit_id));
		moPubView.loadAd();
    }
	
	@Override
    protected void onDestroy() {
        // The ad view is destroyed before the activity's own teardown.
        moPubView.destroy();
        super.onDestroy();
    }
	
	@Override
	protected void onResume() {		
		super.onResume();		
		// Also runs right after onCreate, so a fresh start sends this screen view from both
		// methods.
		RendaLinActivity.sendAndSaveViewAnalytics("/Android: Editer Profil");
        
	}

}
