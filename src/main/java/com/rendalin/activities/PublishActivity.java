/*
 * Runs a form for publishing a car announcement or editing one, all held in the shared annonce
 * field. initViews finds the views, wires them to this activity and ends in initializeannonce,
 * which either fills the form from a serialized Annonce extra or starts a new one. Picker dialogs,
 * number dialogs and check boxes write into annonce, and the chosen picker rows are kept in
 * lastValues so each picker reopens where it was left. Photos return from PhotosActivity as up to
 * six bitmaps with per-slot modified flags. publish validates the form, refreshes the user
 * profile, copies the text fields into annonce and sends it through WebService as an update or a
 * new publication, and the reply string chooses between a success dialog and a retry dialog.
 */
package com.rendalin.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.mopub.mobileads.MoPubView;
import com.rendalin.dialog.AlertMessage;
import com.rendalin.dialog.VoitureDialog;
import com.rendalin.global.constants.Constants;
import com.rendalin.object.AllProperties;
import com.rendalin.object.Annonce;
import com.rendalin.object.Propertie;
import com.rendalin.util.Base64;
import com.rendalin.util.ProgressTraitment;
import com.rendalin.webservice.WebService;
import com.rendalin.widget.MyToast;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

/**
 * Form for publishing a new car announcement or editing one passed as the "annonce" extra. Every
 * field feeds the annonce, which is sent through WebService.
 */
public class PublishActivity extends BaseVoitureActivity implements View.OnClickListener,
	CompoundButton.OnCheckedChangeListener {

	/**
	 * Holds this activity so that the anonymous AlertMessage and MyToast subclasses below can be
	 * given a Context without naming the outer class.
	 */
	private Context context;
	/**
	 * Set only by setNeuf and setOccasion and copied into the announcement by publish;
	 * resetCriteria and onResume also read it to choose which condition button takes focus.
	 */
	private int xNeuve = 0; /* 1: neuf, 0: occasion */

	/**
	 * Turns true in initializeannonce as soon as the launching intent carries any extras. It then
	 * selects the edit title, the extra photo data sent to PhotosActivity, updateAnnonce instead
	 * of publish, keeping annonce on reset, and finishing the screen after a successful save.
	 */
	private boolean comefromedit = false;

	/**
	 * Filled by WebService.getModel in showModel's onLoadStarted and read in its onLoadFinished. A
	 * non-empty list is replaced there by a copy with an extra first entry before it reaches the
	 * picker.
	 */
	private ArrayList<Propertie> models;

	/**
	 * The six photo slots returned by PhotosActivity. They are passed back to it each time it is
	 * opened. A null slot counts as empty in onActivityResult and is skipped by publish.
	 */
	private Bitmap bitmap1;
	private Bitmap bitmap2;
	private Bitmap bitmap3;
	private Bitmap bitmap4;
	private Bitmap bitmap5;
	private Bitmap bitmap6;
	/**
	 * Filled by validateData with the trimmed title text.
	 */
	private String titre;
	private EditText editEmail, editTitre, editDescription, editTel, editPseudo, editAdresse;
	private TextView txtPrix, txtKm;
	/**
	 * Built up by validateData, one message per failed check. The BAD_DATA dialog shows it after
	 * the main_msg prefix and sets it to null on OK.
	 */
	private String errorMsg;
	/**
	 * Reply string of the last publish or update. onLoadFinished trims it, and the success
	 * dialog's onOk reads it again.
	 */
	private String sResultat;
	/**
	 * reset points to the same btn_renitialiser view as the local resetBtn in initViews.
	 */
	private Button btnNeuve, btnOccasion, reset;
	/**
	 * Starts as the free type for guests. loadUserProfile switches it to the agency or private
	 * type for a signed-in user.
	 */
	private String natureAnnonce = Constants.ANNONCE_GRATUITE;
	/**
	 * 1 for a professional account and 0 otherwise. When it is 1, publish forces the phone to be
	 * visible.
	 */
	private int typeAnnonce = 0; // particulier
	/**
	 * -1 means no signed-in user has been seen. loadUserProfile compares the current user's id
	 * with it to find out whether the user has changed.
	 */
	private int userId = -1;

	/**
	 * The phone-visibility box. publish reads its state directly instead of relying on the value
	 * its listener wrote.
	 */
	private CheckBox checkVisibiliteTel;
	private MoPubView moPubView;

	/**
	 * Base64 JPEG strings made by publish from the matching bitmaps. They stay set until
	 * resetCriteria clears them.
	 */
	private String photo1, photo2, photo3, photo4, photo5, photo6;

	/**
	 * Three option groups that can be collapsed, each shown or hidden by the image next to it.
	 */
	private LinearLayout layoutConfort, layoutExterieur, layoutSecurity;
	private ImageView showLayoutConfort, showLayoutExterieur, showLayoutSecurity;
	/**
	 * Each group starts collapsed. The flag, the group's visibility and its plus/minus icon are
	 * changed together in onClick.
	 */
	private boolean haveShownLayoutConfort = false;
	private boolean haveShownLayoutExterieurt = false;
	private boolean haveShownLayoutSecurity = false;

	/**
	 * This screen's own announcement. It is replaced on each initializeannonce and written by
	 * the pickers, check boxes and dialogs.
	 */
	public Annonce annonce;

	/**
	 * Picker row last chosen for each property, indexed by the Constants codes that are also
	 * passed to getPicker. initializeannonce and resetCriteria set all 36 entries to 0, which is
	 * the first row of any list.
	 */
	public Integer[] lastValues = new Integer[36];

	/* check if user has photo or not to add while publishing */
	private int avec_ph = 0;

	/*
	 * to check if sent photo is the same as before if the photo didn't change
	 * we don't send it
	 */
	private int image1_modif = 0;
	/**
	 * Each imageN_modif flag comes back from PhotosActivity as imgN_modif, is passed back to it
	 * when editing, and is sent to updateAnnonce in the same slot order as the photos.
	 * resetCriteria sets all six to 0.
	 */
	private int image2_modif = 0;
	private int image3_modif = 0;
	private int image4_modif = 0;
	private int image5_modif = 0;
	private int image6_modif = 0;

	/**
	 * for click sound on check boxes
	 */
	private static SoundPool soundPool;
	/**
	 * Sample id returned by soundPool.load. Like the pool itself it is static and is replaced on
	 * each initViews.
	 */
	private static int clickSoundId;

	/**
	 * price and km use -1 for no value. Both are filled from the number dialogs or the edited
	 * announcement, setNeuf forces km to 0, and publish copies both into annonce.
	 */
	private int price = -1;
	private int km = -1;
	/**
	 * Brand name saved when a brand is picked. It becomes the prefix of the label once a model is
	 * picked.
	 */
	String choosenMarque;

	/**
	 * setContentView has to come before loadMoPubAd and initViews, because both look up views in
	 * the publish layout.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.publish);
		context = this;
		loadMoPubAd();
		// initViews ends with initializeannonce, which is where comefromedit is set, so the
		// analytics choice below must come after it.
		initViews();
		// Send the screen view to analytics
		if (comefromedit)
			RendaLinActivity.sendAndSaveViewAnalytics("/Android: Modifier Mon Annonce");
		else
			RendaLinActivity.sendAndSaveViewAnalytics("/Android: Publier Une Annonce");
	}

	/**
	 * Scans in order and returns the position of the first property whose name equals name, or -1
	 * if none does. Example: for names [A, B, B] and "B" it returns 1, and for "C" it returns -1.
	 * Callers store the result in lastValues so a picker can reopen on that row.
	 */
	private int getPropertyIndex(ArrayList<Propertie> properties, String name) {
		int i = 0, index = -1;
		boolean found = false;
		while (i < properties.size() && !found) {
			if (properties.get(i).getName().equals(name)) {
				index = i;
				found = true;
			}
			i++;
		}
		return index;
	}

	/**
	 * Same scan as getPropertyIndex, but returns the id of the first entry whose name matches. The
	 * -1 returned for an unknown name is stored as the unset reference by setText.
	 */
	private int getPropertyId(ArrayList<Propertie> properties, String name) {
		int i = 0, id = -1;
		boolean found = false;
		while (i < properties.size() && !found) {
			if (properties.get(i).getName().equals(name)) {
				id = properties.get(i).getId();
				found = true;
			}
			i++;
		}
		return id;
	}

	/**
	 * Can only check a box: any value other than 1 leaves the box as it is. Checking it calls
	 * onCheckedChanged, which writes 1 back into annonce and plays the click.
	 */
	private void setChecked(int checkBoxId, int value) {
		CheckBox check = (CheckBox) findViewById(checkBoxId);
		if (value == 1)
			check.setChecked(true);
	}

	private void initializeannonce() {
		// Called last from initViews, so every view and listener used below already exists. The
		// edit branch must assign annonce before setProperty, because setText writes resolved ids
		// into it.
		TextView title = (TextView) findViewById(R.id.title_bar);

		/* Set default values */
		for (int i = 0; i < 36; i++)
			lastValues[i] = 0;

		/*
		 * Editing an existing announcement: fill the form with its data
		 */
		if (getIntent().getExtras() != null) {
			// Any extras at all switch the form to edit mode, and the announcement is then read
			// from the "annonce" key.
			comefromedit = true;
			setExitOnKeyDownFalse();
			title.setText(getString(R.string.edit_publish));
			// Replaces annonce with the passed object before the calls below, so the setters in
			// setText and onCheckedChanged act on the announcement being edited.
			annonce = (Annonce) getIntent().getExtras().getSerializable("annonce");

			/* Set data to view */
			setProperty(R.id.txt_categorie, SplashScreen.listProperties.getCategories(), Constants.CATEGORIE_CODE, annonce.getCategorie());
			// Registration dates, power, seats and doors are matched against a new AllProperties,
			// while the other rows are matched against the shared SplashScreen.listProperties.
			setProperty(R.id.txt_date_imm, new AllProperties().getDateImmatriculation(), Constants.DATE_IMMATRICULATION_CODE,
				annonce.getsDateImmat());
			setProperty(R.id.txt_puissance, new AllProperties().getPuissance(), Constants.PUISSANCE_CODE,
				annonce.getPuissance());
			setProperty(R.id.txt_carburant, SplashScreen.listProperties.getCarburants(), Constants.CARBURANT_CODE,
				annonce.getCarburant());
			setProperty(R.id.txt_transmission, SplashScreen.listProperties.getTransmissions(), Constants.TRANSMISSION_CODE,
				annonce.getTransmission());
			setProperty(R.id.txt_region, SplashScreen.listProperties.getRegions(), Constants.REGION_CODE, annonce.getRegion());
			setProperty(R.id.txt_type_interieur, SplashScreen.listProperties.getTypeInterieur(),
				Constants.TYPE_INTERIEUR_CODE, annonce.getTypeInterieur());
			// Seats and doors are ints turned into text so they can be matched by name. Example: a
			// stored 0 becomes "0", which setText treats as unset, so the label shows "--" and the
			// reference becomes -1.
			setProperty(R.id.txt_nb_place, new AllProperties().getPlaces(), Constants.NB_PLACE_CODE, "" + annonce.getNbPlace());
			setProperty(R.id.txt_nb_porte, new AllProperties().getPortes(), Constants.NB_PORTE_CODE, "" + annonce.getNbPorte());
			setProperty(R.id.txt_peinture, SplashScreen.listProperties.getPeintures(), Constants.PEINTURE_CODE,
				annonce.getCouleur());
			setProperty(R.id.txt_couleur_interieur, SplashScreen.listProperties.getCouleurInterieur(),
				Constants.COULEUR_INTERIEUR_CODE, annonce.getCouleurInterieur());
			setProperty(R.id.txt_airbag, SplashScreen.listProperties.getAirbags(), Constants.AIRBAG_CODE, annonce.getAirbag());

			// Each stored 1 checks its box, which calls onCheckedChanged and writes the same value
			// back into annonce.
			setChecked(R.id.accidente, annonce.getAcidente());
			setChecked(R.id.climatisation, annonce.getClimatisation());
			setChecked(R.id.radar, annonce.getRadarRecul());
			setChecked(R.id.ve, annonce.getVitreElectrique());
			setChecked(R.id.gps, annonce.getGps());
			setChecked(R.id.to, annonce.getToitOuvrant());
			setChecked(R.id.direction_assiste, annonce.getDirectionAssiste());
			setChecked(R.id.chauffage, annonce.getChauffage());
			setChecked(R.id.regulateur, annonce.getRegulateur());
			setChecked(R.id.fermeture_centralise, annonce.getFermetureCentrale());
			setChecked(R.id.attache_remorque, annonce.getAttacheRemaorque());
			setChecked(R.id.jantes, annonce.getJantesalliages());
			setChecked(R.id.quatfoisquat, annonce.getQuatFoisQuat());
			setChecked(R.id.abs, annonce.getAbs());
			setChecked(R.id.phare_xenon, annonce.getPhareXenon());
			setChecked(R.id.handicap, annonce.getAccesHandicape());
			checkVisibiliteTel.setChecked(annonce.getVisibiliteTel() == 1);

			TextView marqueTxt = (TextView) findViewById(R.id.txt_marque_model);
			String marque = annonce.getMarque();
			String model = annonce.getModel();
			// A model of null, "0", "" or "null" is shown as empty. Example: brand "X" with model
			// "0" gives the label "X--".
			if (model == null || model.equals("0") || model.equals("") || model.equals("null") || model == "null")
				model = "";
			else
				model = annonce.getModel();

			// Only the brand row is restored here, by name. The model row is computed later in
			// showModel once the model list is loaded.
			lastValues[Constants.MARQUE_CODE] = getPropertyIndex(SplashScreen.listProperties.getMarque(), annonce.getMarque());
			marqueTxt.setText(marque + "--" + model);

			// For the title and description, "0", "" and "null" are shown as "--" and any other
			// text is shown unchanged.
			setText(editTitre, annonce.getTitre());

			setText(editDescription, annonce.getDescription());
			// km shows "--" only for -1. The field is taken only when the stored value is
			// positive, so a stored 0 displays "0" and leaves km at -1.
			setText(txtKm, "" + annonce.getKm());
			if (annonce.getKm() > 0)
				km = annonce.getKm();
			// The same rule as km applies to the price: a stored -1 shows "--", and only a
			// positive price is copied into the price field.
			setText(txtPrix, "" + annonce.getPrix());
			if (annonce.getPrix() > 0)
				price = annonce.getPrix();

			TextView txt = (TextView) findViewById(R.id.txt_photo);
			// The label counts the photos already stored and uses "photo" only for exactly one.
			// avec_ph is not set here, so publish encodes new bitmaps only after PhotosActivity
			// returns some.
			if (annonce.getListPhoto() != null && annonce.getListPhoto().length > 0) {
				if (annonce.getListPhoto().length == 1)
					txt.setText(annonce.getListPhoto().length + " photo");
				else
					txt.setText(annonce.getListPhoto().length + " photos");
			} else
				txt.setText("0 photo");

			// This runs after the km step, so for a new car setNeuf resets km to 0 and clears the
			// accident flag whatever was stored.
			if (annonce.getNeuve() == 1)
				setNeuf();
			else
				setOccasion();

		} else {
			// With no extras the screen uses the publish title and starts a fresh announcement.
			title.setText(getString(R.string.tab_bar2));
			annonce = new Annonce(true);
		}
	}

	/**
	 * Set text to view
	 */
	public void setText(TextView txt, String propertie) {
		// Switches on the view id. For each picker row, an unset value (null, "0", "" or "null")
		// shows "--" and stores -1 in the matching annonce reference; otherwise the name is shown
		// and its id is looked up by name. Price and km treat "-1" rather than "0" as unset and
		// only change the view. Ids with no case are left alone.
		switch (txt.getId()) {

			case R.id.txt_prix:
				if (propertie == null || propertie.equals("-1") || propertie.equals("") || propertie.equals("null")
					|| propertie == "null")
					txt.setText("--");
				else
					txt.setText(propertie);
				break;

			case R.id.txt_type_interieur:

				if (propertie == null || propertie.equals("0") || propertie.equals("")
					|| propertie.equals("null") || propertie == "null") {
					annonce.setRefTypeInterieur(-1);
					txt.setText("--");
				} else {
					txt.setText(propertie);
					// A name missing from the list still appears in the label, but getPropertyId
					// returns -1 and that becomes the stored reference.
					annonce.setRefTypeInterieur(getPropertyId(SplashScreen.listProperties.getTypeInterieur(),
						propertie));
				}

				break;

			case R.id.txt_nb_place:

				if (propertie == null || propertie.equals("0") || propertie.equals("")
					|| propertie.equals("null") || propertie == "null") {
					annonce.setNbPlace(-1);
					txt.setText("--");
				} else {
					txt.setText(propertie);
					// Seats are matched against AllProperties. Example: "5" stores the id of the
					// entry named "5".
					annonce.setNbPlace(getPropertyId(new AllProperties().getPlaces(), propertie));
				}

				break;

			case R.id.txt_nb_porte:

				if (propertie == null || propertie.equals("0") || propertie.equals("")
					|| propertie.equals("null") || propertie == "null") {
					annonce.setNbPorte(-1);
					txt.setText("--");
				} else {
					txt.setText(propertie);
					annonce.setNbPorte(getPropertyId(new AllProperties().getPortes(), propertie));
				}

				break;

			case R.id.txt_peinture:

				if (propertie == null || propertie.equals("0") || propertie.equals("")
					|| propertie.equals("null") || propertie == "null") {
					annonce.setRefCouleur(-1);
					txt.setText("--");
				} else {
					txt.setText(propertie);
					annonce.setRefCouleur(getPropertyId(SplashScreen.listProperties.getPeintures(), propertie));
				}
				break;

			case R.id.txt_couleur_interieur:

				if (propertie == null || propertie.equals("0") || propertie.equals("")
					|| propertie.equals("null") || propertie == "null") {
					annonce.setRefCouleurInterieur(-1);
					txt.setText("--");
				} else {
					txt.setText(propertie);
					annonce.setRefCouleurInterieur(getPropertyId(SplashScreen.listProperties.getCouleurInterieur(),
						propertie));
				}
				break;

			case R.id.txt_categorie:

				if (propertie == null || propertie.equals("0") || propertie.equals("") || propertie.equals("null")
					|| propertie == "null") {
					txt.setText("--");
					annonce.setRefCategorie(-1);
				} else {
					txt.setText(propertie);
					annonce.setRefCategorie(getPropertyId(SplashScreen.listProperties.getCategories(), propertie));
				}

				break;

			case R.id.txt_date_imm:

				// The registration date also counts "-1" as unset, in addition to the usual empty
				// values.
				if (propertie == null || propertie.equals("0") || propertie.equals("") || propertie.equals("null")
					|| propertie == "null" || propertie.equals("-1")) {
					annonce.setDateImmatriculation(-1);
					txt.setText("--");
				} else {
					txt.setText(propertie);
					annonce.setDateImmatriculation(getPropertyId(new AllProperties().getDateImmatriculation(), propertie));
				}
				break;

			case R.id.txt_km:

				// km only changes the label here. The km field itself is set by initializeannonce
				// or the km dialog.
				if (propertie == null || propertie.equals("-1") || propertie.equals("")
					|| propertie.equals("null") || propertie == "null") {
					txt.setText("--");
				} else {
					txt.setText(propertie);
				}
				break;

			case R.id.txt_puissance:

				if (propertie == null || propertie.equals("0") || propertie.equals("")
					|| propertie.equals("null") || propertie == "null") {
					// Power is stored as text: "-1" when unset, otherwise the matched id written
					// as a string.
					annonce.setPuissance("-1");
					txt.setText("--");
				} else {
					txt.setText(propertie);
					annonce.setPuissance("" + getPropertyId(new AllProperties().getPuissance(), propertie));
				}
				break;

			case R.id.txt_carburant:

				if (propertie == null || propertie.equals("0") || propertie.equals("") || propertie.equals("null")
					|| propertie == "null") {
					annonce.setRefCarburant(-1);
					txt.setText("--");
				} else {
					txt.setText(propertie);
					annonce.setRefCarburant(getPropertyId(SplashScreen.listProperties.getCarburants(), propertie));
				}
				break;

			case R.id.txt_transmission:

				if (propertie == null || propertie.equals("0") || propertie.equals("") || propertie.equals("null")
					|| propertie == "null") {
					annonce.setRefTransmission(-1);
					txt.setText("--");
				} else {
					txt.setText(propertie);
					annonce.setRefTransmission(getPropertyId(SplashScreen.listProperties.getTransmissions(),
						propertie));
				}
				break;

			case R.id.txt_region:

				if (propertie == null || propertie.equals("0") || propertie.equals("") || propertie.equals("null")
					|| propertie == "null") {
					annonce.setRefRegion(-1);
					txt.setText("--");
				} else {
					txt.setText(propertie);
					annonce.setRefRegion(getPropertyId(SplashScreen.listProperties.getRegions(), propertie));
				}
				break;

			case R.id.txt_airbag:
				if (propertie == null || propertie.equals("0") || propertie.equals("") || propertie.equals("null")
					|| propertie == "null") {
					annonce.setRefAirbag(-1);
					txt.setText("--");
				} else {
					txt.setText(propertie);
					annonce.setRefAirbag(getPropertyId(SplashScreen.listProperties.getAirbags(), propertie));
				}
				break;

			case R.id.editTitre:
				if (propertie == null || propertie.equals("0") || propertie.equals("") || propertie.equals("null")
					|| propertie == "null")
					txt.setText("--");
				else
					txt.setText(propertie);
				break;

			case R.id.editDescription:
				if (propertie == null || propertie.equals("0") || propertie.equals("") || propertie.equals("null")
					|| propertie == "null")
					txt.setText("--");
				else
					txt.setText(propertie);
				break;
		}
	}

	/**
	 * set property in TextView
	 * 
	 * @param txtId
	 *        : ID of the TextView to update
	 * @param prop
	 *        : list of property
	 * @param typeProperty
	 *        : index in lastValues to differentiate between properties
	 * @param name
	 *        : name of the property to show
	 */
	private void setProperty(int txtId, ArrayList<Propertie> prop, int typeProperty, String name) {
		// The row index is stored before the text is set. A name missing from prop leaves -1 in
		// lastValues, and getPicker later passes that to setCurrentItem.
		TextView txt = (TextView) findViewById(txtId);
		lastValues[typeProperty] = getPropertyIndex(prop, name);
		setText(txt, name);
	}

	public void initViews() {
		// The pool is static and is rebuilt each time the views are set up; the previous one is
		// released first.
		if (soundPool != null)
			soundPool.release();
		// Up to 10 streams on the system audio stream. The click sample is loaded with priority 1.
		soundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 0);
		clickSoundId = soundPool.load(this, R.raw.click_sound, 1);

		editEmail = (EditText) findViewById(R.id.editEmail);
		editPseudo = (EditText) findViewById(R.id.editPseudo);
		editTel = (EditText) findViewById(R.id.editTel);
		editAdresse = (EditText) findViewById(R.id.editAdresse);

		// The box first gets a listener that only plays the click. Because of this, a check made
		// by loadUserProfile on the next lines is not written into annonce.
		checkVisibiliteTel = (CheckBox) findViewById(R.id.checkVisibiliteTel);
		checkVisibiliteTel.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				playSound(5);
			}
		});
		// Runs once the four contact fields and the visibility box exist. userId is still -1 at
		// this point, so any signed-in user counts as new and the box takes the profile's
		// visibility setting.
		loadUserProfile();
		// The title, description, km and price views are found after loadUserProfile, which does
		// not use them.
		editTitre = (EditText) findViewById(R.id.editTitre);
		editDescription = (EditText) findViewById(R.id.editDescription);
		txtKm = (TextView) findViewById(R.id.txt_km);
		txtPrix = (TextView) findViewById(R.id.txt_prix);

		// The form opens with the used-car (occasion) button selected, matching the default xNeuve
		// of 0.
		btnNeuve = (Button) findViewById(R.id.neuf);
		btnNeuve.setSelected(false);
		btnNeuve.setOnClickListener(this);
		btnOccasion = (Button) findViewById(R.id.occasion);
		btnOccasion.setSelected(true);
		btnOccasion.setOnClickListener(this);
		// Each toggle image is wired to onClick, which shows or hides the group below it.
		layoutConfort = (LinearLayout) findViewById(R.id._confort);
		showLayoutConfort = (ImageView) findViewById(R.id.img_confort);
		showLayoutConfort.setOnClickListener(this);
		layoutExterieur = (LinearLayout) findViewById(R.id._exterieur);
		showLayoutExterieur = (ImageView) findViewById(R.id.img_exterieur);
		showLayoutExterieur.setOnClickListener(this);
		layoutSecurity = (LinearLayout) findViewById(R.id._security);
		showLayoutSecurity = (ImageView) findViewById(R.id.img_security);
		showLayoutSecurity.setOnClickListener(this);

		// Publish and reset buttons go to onClick, which calls publish or resetCriteria.
		Button validerBtn = (Button) findViewById(R.id.btn_publish);
		validerBtn.setOnClickListener(this);
		Button resetBtn = (Button) findViewById(R.id.btn_renitialiser);
		resetBtn.setOnClickListener(this);

		// Each property row opens a picker or number dialog through onClick.
		LinearLayout layoutCategorie = (LinearLayout) findViewById(R.id.layout_categorie);
		layoutCategorie.setOnClickListener(this);

		LinearLayout layoutCarburant = (LinearLayout) findViewById(R.id.layout_carburant);
		layoutCarburant.setOnClickListener(this);

		LinearLayout layoutMarque = (LinearLayout) findViewById(R.id.layout_marque_model);
		layoutMarque.setOnClickListener(this);

		LinearLayout layoutDateImm = (LinearLayout) findViewById(R.id.layout_date_imm);
		layoutDateImm.setOnClickListener(this);

		LinearLayout layoutPhotos = (LinearLayout) findViewById(R.id.layout_with_photo);
		layoutPhotos.setOnClickListener(this);

		LinearLayout layoutKm = (LinearLayout) findViewById(R.id.layout_km);
		layoutKm.setOnClickListener(this);

		LinearLayout layoutPrix = (LinearLayout) findViewById(R.id.layout_prix);
		layoutPrix.setOnClickListener(this);

		LinearLayout layoutPuissance = (LinearLayout) findViewById(R.id.layout_puissance);
		layoutPuissance.setOnClickListener(this);

		LinearLayout layoutTransmission = (LinearLayout) findViewById(R.id.layout_transmission);
		layoutTransmission.setOnClickListener(this);

		LinearLayout layoutRegion = (LinearLayout) findViewById(R.id.layout_region);
		layoutRegion.setOnClickListener(this);

		LinearLayout layoutTypeInterieur = (LinearLayout) findViewById(R.id.layout_type_interieur);
		layoutTypeInterieur.setOnClickListener(this);

		LinearLayout layoutPlaces = (LinearLayout) findViewById(R.id.layout_nb_place);
		layoutPlaces.setOnClickListener(this);

		LinearLayout layoutPortes = (LinearLayout) findViewById(R.id.layout_nb_porte);
		layoutPortes.setOnClickListener(this);

		LinearLayout layoutPeinture = (LinearLayout) findViewById(R.id.layout_peinture);
		layoutPeinture.setOnClickListener(this);

		LinearLayout layoutCouleurInterieur = (LinearLayout) findViewById(R.id.layout_couleur_interieur);
		layoutCouleurInterieur.setOnClickListener(this);

		LinearLayout layoutAirbag = (LinearLayout) findViewById(R.id.layout_airbag);
		layoutAirbag.setOnClickListener(this);

		// Every feature box reports to onCheckedChanged, which maps the box id to a 0/1 setter on
		// annonce.
		CheckBox climatisation = (CheckBox) findViewById(R.id.climatisation);
		climatisation.setOnCheckedChangeListener(this);

		CheckBox radar = (CheckBox) findViewById(R.id.radar);
		radar.setOnCheckedChangeListener(this);

		CheckBox ve = (CheckBox) findViewById(R.id.ve);
		ve.setOnCheckedChangeListener(this);

		CheckBox gps = (CheckBox) findViewById(R.id.gps);
		gps.setOnCheckedChangeListener(this);

		CheckBox to = (CheckBox) findViewById(R.id.to);
		to.setOnCheckedChangeListener(this);

		CheckBox directionAssiste = (CheckBox) findViewById(R.id.direction_assiste);
		directionAssiste.setOnCheckedChangeListener(this);

		CheckBox chauffage = (CheckBox) findViewById(R.id.chauffage);
		chauffage.setOnCheckedChangeListener(this);

		CheckBox regulateur = (CheckBox) findViewById(R.id.regulateur);
		regulateur.setOnCheckedChangeListener(this);

		CheckBox fermetureCentralise = (CheckBox) findViewById(R.id.fermeture_centralise);
		fermetureCentralise.setOnCheckedChangeListener(this);

		CheckBox attacheremorque = (CheckBox) findViewById(R.id.attache_remorque);
		attacheremorque.setOnCheckedChangeListener(this);

		CheckBox jantes = (CheckBox) findViewById(R.id.jantes);
		jantes.setOnCheckedChangeListener(this);

		CheckBox QuatXQuat = (CheckBox) findViewById(R.id.quatfoisquat);
		QuatXQuat.setOnCheckedChangeListener(this);

		CheckBox accidente = (CheckBox) findViewById(R.id.accidente);
		accidente.setOnCheckedChangeListener(this);

		CheckBox abs = (CheckBox) findViewById(R.id.abs);
		abs.setOnCheckedChangeListener(this);

		CheckBox xenon = (CheckBox) findViewById(R.id.phare_xenon);
		xenon.setOnCheckedChangeListener(this);

		CheckBox handicape = (CheckBox) findViewById(R.id.handicap);
		handicape.setOnCheckedChangeListener(this);

		// This is the same view as checkVisibiliteTel. From here on its changes also go through
		// onCheckedChanged and update annonce.
		CheckBox telVisibilite = (CheckBox) findViewById(R.id.checkVisibiliteTel);
		telVisibilite.setOnCheckedChangeListener(this);

		reset = (Button) findViewById(R.id.btn_renitialiser);
		reset.setOnClickListener(this);
		// Runs last so that the edit data can check boxes through listeners that are already
		// attached.
		initializeannonce();
	}

	@Override
	public void onClick(View v) {

		// Picker rows pass the same Constants code as both the annonce field to update and the
		// lastValues slot. Price and km open number dialogs instead.
		switch (v.getId()) {

			// Switches between new and used; each setter also changes button images, hidden rows
			// and some annonce values.
			case R.id.occasion:
				setOccasion();
				break;
			case R.id.neuf:
				setNeuf();
				break;

			case R.id.layout_type_interieur:
				getPicker(R.id.txt_type_interieur, SplashScreen.listProperties.getTypeInterieur(),
					getString(R.string.choose_type_interieur), Constants.TYPE_INTERIEUR_CODE, Constants.TYPE_INTERIEUR_CODE);
				break;

			case R.id.layout_nb_place:
				getPicker(R.id.txt_nb_place, SplashScreen.listProperties.getPlaces(),
					getString(R.string.choose_places), Constants.NB_PLACE_CODE, Constants.NB_PLACE_CODE);
				break;

			case R.id.layout_nb_porte:
				getPicker(R.id.txt_nb_porte, SplashScreen.listProperties.getPortes(),
					getString(R.string.choose_portes), Constants.NB_PORTE_CODE, Constants.NB_PORTE_CODE);
				break;

			case R.id.layout_peinture:
				getPicker(R.id.txt_peinture, SplashScreen.listProperties.getPeintures(),
					getString(R.string.choose_peinture), Constants.PEINTURE_CODE, Constants.PEINTURE_CODE);
				break;

			case R.id.layout_couleur_interieur:
				getPicker(R.id.txt_couleur_interieur, SplashScreen.listProperties.getCouleurInterieur(),
					getString(R.string.choose_couleur_interieur), Constants.COULEUR_INTERIEUR_CODE, Constants.COULEUR_INTERIEUR_CODE);
				break;
			case R.id.layout_categorie:
				getPicker(R.id.txt_categorie, SplashScreen.listProperties.getCategories(),
					getString(R.string.choose_categorie), Constants.CATEGORIE_CODE, Constants.CATEGORIE_CODE);
				break;
			case R.id.layout_marque_model:
				// Choosing a real brand here goes on to showModel, which loads that brand's models
				// and opens a second picker that writes to the same label.
				getPicker(R.id.txt_marque_model, SplashScreen.listProperties.getMarque(),
					getString(R.string.choose_marque), Constants.MARQUE_CODE, Constants.MARQUE_CODE);
				break;

			case R.id.layout_date_imm:
				getPicker(R.id.txt_date_imm, SplashScreen.listProperties.getDateImmatriculation(),
					getString(R.string.choose_date_imm), Constants.DATE_IMMATRICULATION_CODE, Constants.DATE_IMMATRICULATION_CODE);
				break;
			case R.id.layout_km:
				// Mileage is typed in a number dialog, not picked from a list.
				showMessage(Constants.KM_CODE);
				break;

			case R.id.layout_puissance:
				getPicker(R.id.txt_puissance, SplashScreen.listProperties.getPuissance(),
					getString(R.string.choose_puisance), Constants.PUISSANCE_CODE, Constants.PUISSANCE_CODE);
				break;
			case R.id.layout_carburant:
				getPicker(R.id.txt_carburant, SplashScreen.listProperties.getCarburants(),
					getString(R.string.choose_carburant), Constants.CARBURANT_CODE, Constants.CARBURANT_CODE);
				break;

			case R.id.layout_transmission:
				getPicker(R.id.txt_transmission, SplashScreen.listProperties.getTransmissions(),
					getString(R.string.choose_transmission), Constants.TRANSMISSION_CODE, Constants.TRANSMISSION_CODE);
				break;

			case R.id.layout_region:
				getPicker(R.id.txt_region, SplashScreen.listProperties.getRegions(),
					getString(R.string.choose_region), Constants.REGION_CODE, Constants.REGION_CODE);
				break;

			case R.id.layout_airbag:
				getPicker(R.id.txt_airbag, SplashScreen.listProperties.getAirbags(),
					getString(R.string.choose_airbag), Constants.AIRBAG_CODE, Constants.AIRBAG_CODE);
				break;

			case R.id.img_confort:
				// If the group is open, it is hidden and its icon set to plus; otherwise it is
				// shown and the icon set to minus. The flag records which state it is in.
				if (haveShownLayoutConfort) {
					layoutConfort.setVisibility(View.GONE);
					haveShownLayoutConfort = false;
					showLayoutConfort.setBackgroundResource(R.drawable.plus);
				} else {
					layoutConfort.setVisibility(View.VISIBLE);
					haveShownLayoutConfort = true;
					showLayoutConfort.setBackgroundResource(R.drawable.moin);
				}
				break;

			case R.id.img_exterieur:
				if (haveShownLayoutExterieurt) {
					layoutExterieur.setVisibility(View.GONE);
					haveShownLayoutExterieurt = false;
					showLayoutExterieur.setBackgroundResource(R.drawable.plus);
				} else {
					layoutExterieur.setVisibility(View.VISIBLE);
					haveShownLayoutExterieurt = true;
					showLayoutExterieur.setBackgroundResource(R.drawable.moin);
				}
				break;
			case R.id.layout_prix:
				showMessage(Constants.PRICE_CODE);
				break;

			case R.id.layout_with_photo:
				// Both branches pass all six bitmaps, nulls included, and a provenance tag. Edit
				// mode also passes the stored photo list and the six modified flags. The reply
				// comes back in onActivityResult.
				if (comefromedit) {
					Intent intent = new Intent(PublishActivity.this, PhotosActivity.class);
					if (intent.hasExtra("bitmap1"))
						intent.removeExtra("bitmap1");
					intent.putExtra("bitmap1", bitmap1);
					if (intent.hasExtra("bitmap2"))
						intent.removeExtra("bitmap2");
					intent.putExtra("bitmap2", bitmap2);
					if (intent.hasExtra("bitmap3"))
						intent.removeExtra("bitmap3");
					intent.putExtra("bitmap3", bitmap3);
					if (intent.hasExtra("bitmap4"))
						intent.removeExtra("bitmap4");
					intent.putExtra("bitmap4", bitmap4);
					if (intent.hasExtra("bitmap5"))
						intent.removeExtra("bitmap5");
					intent.putExtra("bitmap5", bitmap5);
					if (intent.hasExtra("bitmap6"))
						intent.removeExtra("bitmap6");
					intent.putExtra("bitmap6", bitmap6);
					intent.putExtra("provenance", "editer");
					intent.putExtra("sPhotos", annonce.getListPhoto());
					if (intent.hasExtra("image1_modif"))
						intent.removeExtra("image1_modif");
					intent.putExtra("image1_modif", image1_modif);
					if (intent.hasExtra("image2_modif"))
						intent.removeExtra("image2_modif");
					intent.putExtra("image2_modif", image2_modif);
					if (intent.hasExtra("image3_modif"))
						intent.removeExtra("image3_modif");
					intent.putExtra("image3_modif", image3_modif);
					if (intent.hasExtra("image4_modif"))
						intent.removeExtra("image4_modif");
					intent.putExtra("image4_modif", image4_modif);
					if (intent.hasExtra("image5_modif"))
						intent.removeExtra("image5_modif");
					intent.putExtra("image5_modif", image5_modif);
					if (intent.hasExtra("image6_modif"))
						intent.removeExtra("image6_modif");
					intent.putExtra("image6_modif", image6_modif);
					// Request code 357. onActivityResult does not look at the request code, only
					// at the result code.
					startActivityForResult(intent, 357);
				} else {
					Intent intent = new Intent(PublishActivity.this, PhotosActivity.class);
					if (intent.hasExtra("bitmap1"))
						intent.removeExtra("bitmap1");
					intent.putExtra("bitmap1", bitmap1);
					if (intent.hasExtra("bitmap2"))
						intent.removeExtra("bitmap2");
					intent.putExtra("bitmap2", bitmap2);
					if (intent.hasExtra("bitmap3"))
						intent.removeExtra("bitmap3");
					intent.putExtra("bitmap3", bitmap3);
					if (intent.hasExtra("bitmap4"))
						intent.removeExtra("bitmap4");
					intent.putExtra("bitmap4", bitmap4);
					if (intent.hasExtra("bitmap5"))
						intent.removeExtra("bitmap5");
					intent.putExtra("bitmap5", bitmap5);
					if (intent.hasExtra("bitmap6"))
						intent.removeExtra("bitmap6");
					intent.putExtra("bitmap6", bitmap6);
					intent.putExtra("provenance", "publier");
					startActivityForResult(intent, 357);
				}
				break;

			case R.id.img_security:
				if (haveShownLayoutSecurity) {
					layoutSecurity.setVisibility(View.GONE);
					haveShownLayoutSecurity = false;
					showLayoutSecurity.setBackgroundResource(R.drawable.plus);
				} else {
					layoutSecurity.setVisibility(View.VISIBLE);
					haveShownLayoutSecurity = true;
					showLayoutSecurity.setBackgroundResource(R.drawable.moin);
				}
				break;

			case R.id.btn_publish:
				// publish validates the form before anything is sent.
				publish();
				break;

			case R.id.btn_renitialiser:
				resetCriteria();
				break;
		}
	}

	public void setNeuf() {
		// A new car hides the accident and mileage rows and sets km and the accident flag to 0, so
		// neither value from a used car is sent.
		xNeuve = 1;
		// The "_h" image marks the selected button and the plain image the other one.
		btnNeuve.setBackgroundDrawable(getResources().getDrawable(R.drawable.neuf_h));
		btnOccasion.setBackgroundDrawable(getResources().getDrawable(R.drawable.occasion));
		LinearLayout layoutAccidente = (LinearLayout) findViewById(R.id.layout_accidente);
		layoutAccidente.setVisibility(View.GONE);
		LinearLayout layoutkm = (LinearLayout) findViewById(R.id.layout_km);
		layoutkm.setVisibility(View.GONE);
		km = 0;
		annonce.setAcidente(0);
	}

	public void setOccasion() {
		// Shows the two rows again but does not restore km. After switching back from new, km
		// stays 0 until the km dialog sets it.
		xNeuve = 0;
		btnNeuve.setBackgroundDrawable(getResources().getDrawable(R.drawable.neuf));
		btnOccasion.setBackgroundDrawable(getResources().getDrawable(R.drawable.occasion_h));
		LinearLayout layoutAccident = (LinearLayout) findViewById(R.id.layout_accidente);
		layoutAccident.setVisibility(View.VISIBLE);
		LinearLayout layoutKm = (LinearLayout) findViewById(R.id.layout_km);
		layoutKm.setVisibility(View.VISIBLE);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The view id is used as the sound count; playSound caps it at one click.
		playSound(buttonView.getId());
		// Each feature id maps checked to 1 and unchecked to 0. Ids with no case only play the
		// click.
		switch (buttonView.getId()) {

			case R.id.checkVisibiliteTel:
				if (isChecked)
					annonce.setVisibiliteTel(1);
				else
					annonce.setVisibiliteTel(0);
				break;

			case R.id.climatisation:
				if (isChecked)
					annonce.setClimatisation(1);
				else
					annonce.setClimatisation(0);
				break;

			case R.id.radar:
				if (isChecked)
					annonce.setRadarRecul(1);
				else
					annonce.setRadarRecul(0);
				break;

			case R.id.ve:
				if (isChecked)
					annonce.setVitreElectrique(1);
				else
					annonce.setVitreElectrique(0);
				break;

			case R.id.gps:
				if (isChecked)
					annonce.setGps(1);
				else
					annonce.setGps(0);
				break;

			case R.id.to:
				if (isChecked)
					annonce.setToitOuvrant(1);
				else
					annonce.setToitOuvrant(0);
				break;

			case R.id.direction_assiste:
				if (isChecked)
					annonce.setDirectionAssiste(1);
				else
					annonce.setDirectionAssiste(0);
				break;

			case R.id.chauffage:
				if (isChecked)
					annonce.setChauffage(1);
				else
					annonce.setChauffage(0);
				break;

			case R.id.regulateur:
				if (isChecked)
					annonce.setRegulateur(1);
				else
					annonce.setRegulateur(0);
				break;

			case R.id.fermeture_centralise:
				if (isChecked)
					annonce.setFermetureCentrale(1);
				else
					annonce.setFermetureCentrale(0);
				break;

			case R.id.attache_remorque:
				if (isChecked)
					annonce.setAttacheRemaorque(1);
				else
					annonce.setAttacheRemaorque(0);
				break;

			case R.id.jantes:
				if (isChecked)
					annonce.setJantesalliages(1);
				else
					annonce.setJantesalliages(0);
				break;

			case R.id.accidente:
				if (isChecked)
					annonce.setAcidente(1);
				else
					annonce.setAcidente(0);
				break;

			case R.id.quatfoisquat:
				if (isChecked)
					annonce.setQuatFoisQuat(1);
				else
					annonce.setQuatFoisQuat(0);
				break;

			case R.id.abs:
				if (isChecked)
					annonce.setAbs(1);
				else
					annonce.setAbs(0);
				break;

			case R.id.phare_xenon:
				if (isChecked)
					annonce.setPhareXenon(1);
				else
					annonce.setPhareXenon(0);
				break;

			case R.id.handicap:
				if (isChecked)
					annonce.setAccesHandicape(1);
				else
					annonce.setAccesHandicape(0);
				break;
		}
	}

	/**
	 * 
	 * @param txtId
	 *        which represent the ID of the TextView to update
	 * @param prop
	 *        which represent the List of properties
	 * @param title
	 *        which represent the title of the dialog
	 * @param dbField
	 *        which represent the field in DB to update
	 * @param picker
	 *        which represent the index in lastValues of the picker
	 */
	public void getPicker(int txtId, ArrayList<Propertie> prop, String title, int dbField, int picker) {
		// Builds a one-off dialog whose onOk reads the selected row, saves it in
		// lastValues[picker] and, using dbField, updates the label and one annonce field. Row 0 of
		// every list means no choice: its name is still shown, but the reference becomes -1.
		// Example: choosing row 3 of the fuel list stores prop.get(3).getId() with
		// setRefCarburant.
		VoitureDialog dialog = new VoitureDialog(this) {

			@Override
			public void onOk() {
				// pickerView is a static field of VoitureDialog, so the dialog built below and the
				// setCurrentItem call after getDialog refer to the same picker.
				lastValues[picker] = pickerView.getCurrentItem();

				TextView txt = (TextView) PublishActivity.this.findViewById(txtId);
				switch (dbField) {
					case Constants.CATEGORIE_CODE:
						txt.setText(prop.get(pickerView.getCurrentItem()).getName());
						if (pickerView.getCurrentItem() != 0)
							annonce.setRefCategorie(prop.get(pickerView.getCurrentItem()).getId());
						else
							annonce.setRefCategorie(-1);
						break;
					case Constants.MARQUE_CODE:
						txt.setText(prop.get(pickerView.getCurrentItem()).getName());
						// A real brand also starts showModel for its models. Row 0 only sets
						// refMarque to -1 and leaves refModel unchanged.
						if (pickerView.getCurrentItem() != 0) {
							annonce.setRefMarque(prop.get(pickerView.getCurrentItem()).getId());
							choosenMarque = prop.get(pickerView.getCurrentItem()).getName();
							showModel(prop.get(pickerView.getCurrentItem()).getId());
						} else
							annonce.setRefMarque(-1);
						break;
					case Constants.MODEL_CODE:
						// The model label joins the saved brand name and the model name. Example:
						// brand "X" and model "Y" show "X / Y".
						txt.setText(choosenMarque + " / " + prop.get(pickerView.getCurrentItem()).getName());
						if (pickerView.getCurrentItem() != 0)
							annonce.setRefModel(prop.get(pickerView.getCurrentItem()).getId());
						else
							annonce.setRefModel(-1);
						break;
					case Constants.DATE_IMMATRICULATION_CODE:
						txt.setText(prop.get(pickerView.getCurrentItem()).getName());
						if (pickerView.getCurrentItem() != 0)
							annonce.setDateImmatriculation(prop.get(pickerView.getCurrentItem()).getId());
						else
							annonce.setDateImmatriculation(-1);
						break;
					case Constants.PUISSANCE_CODE:
						txt.setText(prop.get(pickerView.getCurrentItem()).getName());
						// Power goes into annonce as text: the id as a string, or "-1" for row 0.
						if (pickerView.getCurrentItem() != 0)
							annonce.setPuissance("" + prop.get(pickerView.getCurrentItem()).getId());
						else
							annonce.setPuissance("-1");
						break;
					case Constants.CARBURANT_CODE:
						txt.setText(prop.get(pickerView.getCurrentItem()).getName());
						if (pickerView.getCurrentItem() != 0)
							annonce.setRefCarburant(prop.get(pickerView.getCurrentItem()).getId());
						else
							annonce.setRefCarburant(-1);
						break;
					case Constants.TRANSMISSION_CODE:
						txt.setText(prop.get(pickerView.getCurrentItem()).getName());
						if (pickerView.getCurrentItem() != 0)
							annonce.setRefTransmission(prop.get(pickerView.getCurrentItem()).getId());
						else
							annonce.setRefTransmission(-1);
						break;
					case Constants.REGION_CODE:
						txt.setText(prop.get(pickerView.getCurrentItem()).getName());
						if (pickerView.getCurrentItem() != 0)
							annonce.setRefRegion(prop.get(pickerView.getCurrentItem()).getId());
						else
							annonce.setRefRegion(-1);
						break;
					case Constants.TYPE_INTERIEUR_CODE:
						txt.setText(prop.get(pickerView.getCurrentItem()).getName());
						if (pickerView.getCurrentItem() != 0)
							annonce.setRefTypeInterieur(prop.get(pickerView.getCurrentItem()).getId());
						else
							annonce.setRefTypeInterieur(-1);
						break;
					case Constants.NB_PLACE_CODE:
						txt.setText(prop.get(pickerView.getCurrentItem()).getName());
						if (pickerView.getCurrentItem() != 0)
							annonce.setNbPlace(prop.get(pickerView.getCurrentItem()).getId());
						else
							annonce.setNbPlace(-1);
						break;
					case Constants.NB_PORTE_CODE:
						txt.setText(prop.get(pickerView.getCurrentItem()).getName());
						if (pickerView.getCurrentItem() != 0)
							annonce.setNbPorte(prop.get(pickerView.getCurrentItem()).getId());
						else
							annonce.setNbPorte(-1);
						break;
					case Constants.PEINTURE_CODE:
						txt.setText(prop.get(pickerView.getCurrentItem()).getName());
						if (pickerView.getCurrentItem() != 0)
							annonce.setRefCouleur(prop.get(pickerView.getCurrentItem()).getId());
						else
							annonce.setRefCouleur(-1);
						break;

					case Constants.COULEUR_INTERIEUR_CODE:
						txt.setText(prop.get(pickerView.getCurrentItem()).getName());
						if (pickerView.getCurrentItem() != 0)
							annonce.setRefCouleurInterieur(prop.get(pickerView.getCurrentItem()).getId());
						else
							annonce.setRefCouleurInterieur(-1);
						break;

					case Constants.AIRBAG_CODE:
						txt.setText(prop.get(pickerView.getCurrentItem()).getName());
						if (pickerView.getCurrentItem() != 0)
							annonce.setRefAirbag(prop.get(pickerView.getCurrentItem()).getId());
						else
							annonce.setRefAirbag(-1);
						break;
				}
			}
		};
		// The saved row is applied after getDialog(prop, title) and before show, so the dialog
		// opens on the row last chosen for this picker.
		Dialog d = dialog.getDialog(prop, title);
		VoitureDialog.pickerView.setCurrentItem(lastValues[picker]);
		d.show();
	}

	public void showModel(final int idMarque) {
		// The models are fetched with WebService.getModel in onLoadStarted and handled in
		// onLoadFinished; the models field carries the list between the two callbacks.
		ProgressTraitment prog = new ProgressTraitment(this) {

			@Override
			public void onLoadStarted() {
				WebService ws = new WebService(PublishActivity.this);
				models = ws.getModel(idMarque);
			}

			@Override
			public void onLoadFinished() {
				// An empty list shows the no-model message and a null list shows the loading
				// error. Only a non-empty list opens the picker.
				if ((models != null) && (models.size() != 0)) {
					// Before the picker is opened, models is replaced by a copy with an
					// "indifferent" entry of id 0 in front, so position n maps to models.get(n).
					ArrayList<Propertie> temp = new ArrayList<Propertie>();
					// Position 0 of the picker is the indifferent entry with id 0; getPicker's
					// onOk treats row 0 as no model and stores -1.
					temp.add(new Propertie(0, getString(R.string.indiff)));
					for (int i = 0; i < models.size(); i++)
						temp.add(models.get(i));
					models = temp;
					// Stores the saved model's row for the model picker.
					if (annonce.getModel() != null)
						lastValues[Constants.MODEL_CODE] = getPropertyIndex(models, annonce.getModel());
					// Example: a server list [A, B] becomes [indiff, A, B], so a saved model "B"
					// reopens on row 2. MODEL_CODE is passed both as the field and as the
					// lastValues slot.
					getPicker(R.id.txt_marque_model, models, getString(R.string.choose_model), Constants.MODEL_CODE, Constants.MODEL_CODE);
				} else
					if ((models != null) && (models.size() == 0)) {
						// An empty list and a null list get different toasts, and neither opens a
						// picker.
						new MyToast(PublishActivity.this.context, getString(R.string.no_model), Toast.LENGTH_SHORT);
					} else {
						new MyToast(PublishActivity.this.context, getString(R.string.error_loading), Toast.LENGTH_SHORT);
					}
			}
		};
		// The two hooks above run through DoTraitemnt, with the model-loading message as the
		// title.
		prog.DoTraitemnt(getString(R.string.loading_models), "");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 753 is handled. It brings back the six bitmaps and the six modified
		// flags, read from the extras.
		switch (resultCode) {

			case 753:
				if (data != null) {
					bitmap1 = data.getParcelableExtra("mBitmap1");
					bitmap2 = data.getParcelableExtra("mBitmap2");
					bitmap3 = data.getParcelableExtra("mBitmap3");
					bitmap4 = data.getParcelableExtra("mBitmap4");
					bitmap5 = data.getParcelableExtra("mBitmap5");
					bitmap6 = data.getParcelableExtra("mBitmap6");
					image1_modif = data.getExtras().getInt("img1_modif");
					image2_modif = data.getExtras().getInt("img2_modif");
					image3_modif = data.getExtras().getInt("img3_modif");
					image4_modif = data.getExtras().getInt("img4_modif");
					image5_modif = data.getExtras().getInt("img5_modif");
					image6_modif = data.getExtras().getInt("img6_modif");

					// Counts the slots that are not null. Example: photos in slots 1 and 4 give nb
					// = 2, the label "2 photos" and avec_ph = 1. With no photo, avec_ph returns to
					// 0, so publish sends no new encodings.
					int nb = 0;
					if (bitmap1 != null)
						nb++;
					if (bitmap2 != null)
						nb++;
					if (bitmap3 != null)
						nb++;
					if (bitmap4 != null)
						nb++;
					if (bitmap5 != null)
						nb++;
					if (bitmap6 != null)
						nb++;
					if (nb > 0) {
						avec_ph = 1;
						TextView txtPhoto = (TextView) findViewById(R.id.txt_photo);
						String motPhoto = "photos";
						if (nb == 1)
							motPhoto = "photo";
						txtPhoto.setText(nb + " " + motPhoto);
					} else {
						avec_ph = 0;
						TextView txtPhoto = (TextView) findViewById(R.id.txt_photo);
						txtPhoto.setText("0 photo");
					}
				}
				break;

			default:
				break;
		}

	}

	/**
	 * Reads the signed-in user from RendaLinActivity's static fields. For a user it sets the
	 * announcement type, prefills the empty contact fields and decides whether the visibility row
	 * is shown; for a guest it restores the defaults.
	 */
	private void loadUserProfile() {
		if (RendaLinActivity.isConnected && RendaLinActivity.user != null) {
			// Compared before userId is overwritten, so it is true only on the first call for a
			// given account or after the account changed.
			boolean nouvelUtilisateur = userId != RendaLinActivity.user.getId();
			userId = RendaLinActivity.user.getId();
			// A professional account gets type 1 and the agency type, and its visibility row is
			// hidden.
			if (RendaLinActivity.user.getIsPro() == 1) {
				typeAnnonce = 1;
				natureAnnonce = Constants.ANNONCE_AGENCE;
				LinearLayout visibiliteTel = (LinearLayout) findViewById(R.id.layoutVisibiliteTel);
				visibiliteTel.setVisibility(View.GONE);
			} else {
				typeAnnonce = 0;
				natureAnnonce = Constants.ANNONCE_PARTICULIER;
			}

			// A company name longer than one character that is not "null" hides the visibility
			// row. Otherwise the row is shown, which overrides the hiding done just above for a
			// professional account without a company name.
			if (RendaLinActivity.user.getRaisonSocial() != null
				&& !RendaLinActivity.user.getRaisonSocial().trim().equals("null")
				&& RendaLinActivity.user.getRaisonSocial().trim().length() > 1) {
				LinearLayout layoutVisiTel = (LinearLayout) findViewById(R.id.layoutVisibiliteTel);
				layoutVisiTel.setVisibility(View.GONE);
			} else {
				LinearLayout layoutVisiTel = (LinearLayout) findViewById(R.id.layoutVisibiliteTel);
				layoutVisiTel.setVisibility(View.VISIBLE);
			}

			// Only empty fields are filled from the profile, so text typed by the user survives
			// the repeated calls from onResume and publish.
			if (editEmail.getText().toString().trim().length() == 0 && RendaLinActivity.user != null) {
				editEmail.setText(RendaLinActivity.user.getEmail());
				editEmail.setBackgroundDrawable(getResources().getDrawable(R.drawable.cell_text_long));
			}
			if (editAdresse.getText().toString().trim().length() == 0 && RendaLinActivity.user != null) {
				editAdresse.setText(RendaLinActivity.user.getAdresse());
				editAdresse.setBackgroundDrawable(getResources().getDrawable(R.drawable.cell_text_long));
			}
			if (editPseudo.getText().toString().trim().length() == 0 && RendaLinActivity.user != null) {
				editPseudo.setText(RendaLinActivity.user.getPseudo());
				editPseudo.setBackgroundDrawable(getResources().getDrawable(R.drawable.cell_text_long));
			}
			// The phone number is copied only if it is not "null" and is longer than two
			// characters.
			if (editTel.getText().toString().trim().length() == 0
				&& RendaLinActivity.user != null
				&& (RendaLinActivity.user.getTel() != null)
				&& !RendaLinActivity.user.getTel().equals("null") && RendaLinActivity.user.getTel().length() > 2) {
				editTel.setText(RendaLinActivity.user.getTel());
				editTel.setBackgroundDrawable(getResources().getDrawable(R.drawable.cell_text_long));
			}

			// The phone-visibility box takes the profile setting when this user is first seen here,
			// so the user's own choice survives later calls from onResume and publish.
			if (nouvelUtilisateur) {
				if (RendaLinActivity.user.getVisibiliteTel() == 1)
					checkVisibiliteTel.setChecked(true);
				else
					checkVisibiliteTel.setChecked(false);
			}
		} else {
			// Guests, also after a sign-out, have userId -1 and the default announcement type, and
			// the visibility row is shown.
			userId = -1;
			typeAnnonce = 0;
			natureAnnonce = Constants.ANNONCE_GRATUITE;
			LinearLayout layoutVisiTel = (LinearLayout) findViewById(R.id.layoutVisibiliteTel);
			layoutVisiTel.setVisibility(View.VISIBLE);
		}
	}

	private void playSound(int nicksChanged) {
		// Gives 0 or 1 plays: any non-zero argument, such as a view id or 5, plays the click once,
		// and 0 plays nothing. The volume is 0.03 on both channels, with no loop and normal rate.
		int sounds = Math.min(1, Math.abs(nicksChanged));
		for (int i = 0; i < sounds; i++) {
			soundPool.play(clickSoundId, 0.03f, 0.03f, 0, 0, 1);
		}
	}

	public void showMessage(int dialogId) {
		// Each case builds its own AlertMessage subclass whose onOk and onCancel act on this
		// activity's fields.
		switch (dialogId) {

			case Constants.PRICE_CODE:
				// On OK, a non-empty entry is parsed and written both to annonce and to price. An
				// empty entry sets both to -1 and clears the label. Either way the keyboard is
				// hidden and focus is pointed at the price title.
				AlertMessage priceDialog = new AlertMessage(context) {

					@Override
					public void onOk() {
						if (!edit.getText().toString().trim().equals("")) {
							annonce.setPrix(Integer.parseInt(edit.getText().toString().trim()));
							price = Integer.parseInt(edit.getText().toString().trim());
							txtPrix.setText(edit.getText().toString().trim());
							edit.setText("");
						} else {
							annonce.setPrix(-1);
							price = -1;
							txtPrix.setText("");
							edit.setText("");
						}

						InputMethodManager imm = (InputMethodManager) PublishActivity.this
							.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
						edit.setNextFocusDownId(R.id.txtTitrePublishPrix);
						edit.setNextFocusLeftId(R.id.txtTitrePublishPrix);
						edit.setNextFocusRightId(R.id.txtTitrePublishPrix);
						edit.setNextFocusUpId(R.id.txtTitrePublishPrix);
					}

					@Override
					public void onCancel() {
						InputMethodManager imm = (InputMethodManager) PublishActivity.this
							.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
						edit.setNextFocusDownId(R.id.txtTitrePublishPrix);
						edit.setNextFocusLeftId(R.id.txtTitrePublishPrix);
						edit.setNextFocusRightId(R.id.txtTitrePublishPrix);
						edit.setNextFocusUpId(R.id.txtTitrePublishPrix);
					}
				};

				// The dialog opens with the current price, so an unset price shows "-1".
				priceDialog.showNumberDialog(getString(R.string.publish_price), "" + price);

				break;

			case Constants.KM_CODE:
				// Unlike the price dialog, an empty entry here leaves km, annonce and the label
				// unchanged.
				AlertMessage KmDialog = new AlertMessage(context) {

					@Override
					public void onOk() {
						if (!edit.getText().toString().trim().equals("")) {
							annonce.setKm(Integer.parseInt(edit.getText().toString().trim()));
							km = Integer.parseInt(edit.getText().toString().trim());
							txtKm.setText(edit.getText().toString().trim());
							edit.setText("");
						}

						InputMethodManager imm = (InputMethodManager) PublishActivity.this
							.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
						edit.setNextFocusDownId(R.id.txtTitrePublishKm);
						edit.setNextFocusLeftId(R.id.txtTitrePublishKm);
						edit.setNextFocusRightId(R.id.txtTitrePublishKm);
						edit.setNextFocusUpId(R.id.txtTitrePublishKm);
					}

					@Override
					public void onCancel() {
						InputMethodManager imm = (InputMethodManager) PublishActivity.this
							.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
						edit.setNextFocusDownId(R.id.txtTitrePublishKm);
						edit.setNextFocusLeftId(R.id.txtTitrePublishKm);
						edit.setNextFocusRightId(R.id.txtTitrePublishKm);
						edit.setNextFocusUpId(R.id.txtTitrePublishKm);
					}
				};

				// The dialog opens with the current km: "-1" when unset, "0" for a new car.
				KmDialog.showNumberDialog(getString(R.string.choose_km), "" + km);

				break;

			case Constants.BAD_DATA:
				// Shows the error messages collected by validateData after the main_msg text and
				// clears them on OK.
				AlertMessage badDataDialog = new AlertMessage(context) {
					@Override
					public void onOk() {
						errorMsg = null;
					}

					@Override
					public void onCancel() {
					}
				};
				badDataDialog.show(getString(R.string.main_msg) + errorMsg, getString(R.string.bad_data));
				break;

			case Constants.PUBLISH_SUCCESS:
				// A reply of exactly "ok" shows nothing more. A longer reply that starts with "ok"
				// shows the fail_picture toast. In edit mode OK returns the edited result code
				// with the original intent and closes the screen with a fade.
				AlertMessage sucessDialog = new AlertMessage(context) {
					@Override
					public void onOk() {
						if (sResultat.startsWith("ok")) {
							if (sResultat.length() > 2)
								new MyToast(PublishActivity.this.context, getString(R.string.fail_picture), Toast.LENGTH_SHORT);
						}

						if (comefromedit) {
							setResult(Constants.RESULT_CODE_ANNONCE_EDITED, getIntent());
							finish();
							overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
						}
					}

					@Override
					public void onCancel() {
					}
				};
				sucessDialog.show(getString(R.string.succes_pub),
					getString(R.string.publish_title));
				break;

			case Constants.PUBLISH_FAIL:
				// Retry calls publish again, which validates again and sends the current form.
				AlertMessage failDialog = new AlertMessage(context) {
					@Override
					public void onOk() {
						publish();
					}

					@Override
					public void onCancel() {
					}
				};
				failDialog.showCancelable(getString(R.string.publish_problem),
					getString(R.string.publish_title), getString(R.string.retry),
					getString(R.string.cancel));
				break;

		}
	}

	/**
	 * Valider les données saisies par l'utilisateur
	 * 
	 * @return : si les données sont correct ou non
	 */
	public boolean validateData() {
		// Runs every check instead of stopping at the first failure, turns each failing field red
		// and the others back to normal, and appends one message per failure to errorMsg. The
		// title and description each need at least two characters after trimming, and a brand must
		// be set.
		boolean valide = true;
		errorMsg = "";

		titre = editTitre.getText().toString().trim();
		if (titre == null || titre.length() < 2) {
			valide = false;
			editTitre.setBackgroundDrawable(getResources().getDrawable(R.drawable.cell_text_err));
			errorMsg += getString(R.string.title_error);
		} else
			editTitre.setBackgroundDrawable(getResources().getDrawable(R.drawable.cell_text_long));

		String s = editDescription.getText().toString().trim();
		if (s == null || s.length() < 2) {
			valide = false;
			editDescription.setBackgroundDrawable(getResources().getDrawable(R.drawable.cell_text_err));
			errorMsg += getString(R.string.description_error);
		} else
			editDescription.setBackgroundDrawable(getResources().getDrawable(R.drawable.cell_text_long));

		if ((annonce.getRefMarque() == -1) || (annonce.getRefMarque() == 0)) {
			valide = false;
			errorMsg += getString(R.string.marque_error);
		}

		// The price is read back from its label. An empty label is an error, and non-numeric text
		// such as "--" fails parseInt, sets price to -1 and adds the value error.
		s = txtPrix.getText().toString().trim();
		if (s != null && s.length() > 0) {
			try {
				price = Integer.parseInt(s);
				txtPrix.setBackgroundDrawable(getResources().getDrawable(R.drawable.input_tex_2));
			} catch (NumberFormatException e) {
				valide = false;
				price = -1;
				txtPrix.setBackgroundDrawable(getResources().getDrawable(R.drawable.cell_text_err));
				errorMsg += getString(R.string.price_value_error);
			}
		} else {
			valide = false;
			price = -1;
			txtPrix.setBackgroundDrawable(getResources().getDrawable(R.drawable.cell_text_err));
			errorMsg += getString(R.string.prix_error);
		}

		if (!RendaLinActivity.isConnected) {
			String email = editEmail.getText().toString().trim();
			String tel = editTel.getText().toString().trim();
			if (email.length() == 0 && tel.length() == 0) {
				valide = false;
				errorMsg += getString(R.string.error_mail_tel_publish);
			} else {
				if (email.length() > 0 && (email.length() < 6 || !email.contains("@") || !email.contains("."))) {
					valide = false;
					editEmail.setBackgroundDrawable(getResources().getDrawable(R.drawable.cell_text_err));
					errorMsg += getString(R.string.valide_email_error);
				} else
					editEmail.setBackgroundDrawable(getResources().getDrawable(R.drawable.cell_text_long));

				if (tel.length() > 0 && tel.length() < 8) {
					valide = false;
					editTel.setBackgroundDrawable(getResources().getDrawable(R.drawable.cell_text_err));
					errorMsg += getString(R.string.tel_size);
				} else
					editTel.setBackgroundDrawable(getResources().getDrawable(R.drawable.cell_text_long));
			}
		} else {
			// A signed-in user must give an email, checked by the same rule. The phone stays
			// optional with the same eight-character minimum.
			String email = editEmail.getText().toString().trim();
			if (email == null || email.length() == 0) {
				valide = false;
				editEmail.setBackgroundDrawable(getResources().getDrawable(R.drawable.cell_text_err));
				errorMsg += getString(R.string.email_error);
			} else
				if (email.length() < 6 || !email.contains("@") || !email.contains(".")) {
					valide = false;
					editEmail.setBackgroundDrawable(getResources().getDrawable(R.drawable.cell_text_err));
					errorMsg += getString(R.string.valide_email_error);
				} else
					editEmail.setBackgroundDrawable(getResources().getDrawable(R.drawable.cell_text_long));

			String tel = editTel.getText().toString().trim();
			if (tel.length() > 0 && tel.length() < 8) {
				valide = false;
				editTel.setBackgroundDrawable(getResources().getDrawable(R.drawable.cell_text_err));
				errorMsg += getString(R.string.tel_size);
			} else
				editTel.setBackgroundDrawable(getResources().getDrawable(R.drawable.cell_text_long));
		}

		return valide;
	}

	/**
	 * Compresses the bitmap to JPEG at quality 90 in memory and returns the bytes as Base64 text
	 * using the app's Base64 class.
	 */
	private String encodePhoto(Bitmap mBitmap) {
		ByteArrayOutputStream bao = new ByteArrayOutputStream();
		mBitmap.compress(Bitmap.CompressFormat.JPEG, 90, bao);
		return Base64.encodeBytes(bao.toByteArray());
	}

	/**
	 * Add Announcement of user in DB with data
	 */
	public void publish() {

		if (validateData()) {
			// Re-reads the logged-in user so that typeAnnonce, natureAnnonce and userId are current when
			// they are copied into the announcement below.
			loadUserProfile();
			// just set pictures if exist
			if (avec_ph == 1) {
				if (bitmap1 != null)
					photo1 = encodePhoto(bitmap1);

				if (bitmap2 != null)
					photo2 = encodePhoto(bitmap2);

				if (bitmap3 != null)
					photo3 = encodePhoto(bitmap3);

				if (bitmap4 != null)
					photo4 = encodePhoto(bitmap4);

				if (bitmap5 != null)
					photo5 = encodePhoto(bitmap5);

				if (bitmap6 != null)
					photo6 = encodePhoto(bitmap6);

				annonce.setWithPhoto(1);
			}

			annonce.setTitre(editTitre.getText().toString().trim());
			annonce.setDescription(editDescription.getText().toString().trim());
			// The price and km fields override whatever the dialogs wrote into annonce. km is -1
			// if it was never entered and 0 for a new car.
			annonce.setPrix(price);
			annonce.setKm(km);

			String sPseudo = editPseudo.getText().toString().trim();
			// A pseudonym shorter than four characters is replaced by "anonyme". Example: "Bob" is
			// sent as "anonyme".
			if (sPseudo == null || sPseudo.length() == 0 || sPseudo.length() < 4)
				sPseudo = "anonyme";
			annonce.setPseudo(sPseudo);
			annonce.setTel(editTel.getText().toString().trim());
			annonce.setEmail(editEmail.getText().toString().trim());
			annonce.setAdresse(editAdresse.getText().toString().trim());
			annonce.setTypeAnnonce(typeAnnonce);
			annonce.setNatureAnnonce(natureAnnonce);
			annonce.setNeuve(xNeuve);

			// The box decides, as it may have been set before its listener or this annonce existed.
			// Professional accounts always publish with the phone visible, since their visibility
			// row is hidden.
			annonce.setVisibiliteTel(checkVisibiliteTel.isChecked() ? 1 : 0);
			if (typeAnnonce == 1)
				annonce.setVisibiliteTel(1);

			// onLoadStarted makes the web call and onLoadFinished reads the reply from sResultat.
			ProgressTraitment prog = new ProgressTraitment(this) {
				@Override
				public void onLoadStarted() {

					// Always six entries in slot order. A photoN string is only overwritten when
					// its bitmap is present, so a slot can carry a string encoded by an earlier
					// publish() of this form (resetCriteria clears them) or stay null.
					String[] photos = new String[] { photo1, photo2, photo3, photo4, photo5, photo6 };
					if (comefromedit) {
						// The modified flags are in the same slot order as photos, so entry n
						// describes photo n+1.
						int[] updatePicture = new int[] { image1_modif, image2_modif, image3_modif, image4_modif, image5_modif, image6_modif };
						sResultat = new WebService(PublishActivity.this).updateAnnonce(annonce, photos,
							updatePicture);
					} else
						sResultat = new WebService(PublishActivity.this).publish(annonce, userId, photos);
				}

				@Override
				public void onLoadFinished() {
					// A null reply or the literal "null" counts as failure. Otherwise the trimmed
					// reply must start with "ok" for success.
					if ((sResultat != null) && !sResultat.equals("null")) {

						sResultat = sResultat.trim();
						if (sResultat.startsWith("ok")) {
							// The form is reset before the success dialog opens. sResultat is
							// kept, so the dialog's onOk can still inspect it.
							resetCriteria();
							showMessage(Constants.PUBLISH_SUCCESS);
						} else
							showMessage(Constants.PUBLISH_FAIL);
					} else
						showMessage(Constants.PUBLISH_FAIL);
				}
			};
			prog.DoTraitemnt(getString(R.string.publishing), "");
		} else {
			showMessage(Constants.BAD_DATA);
		}
	}

	public void resetCriteria() {

		// Clears all picker rows, text fields, photos, encoded strings and modified flags. xNeuve
		// and the condition buttons are kept as they are.
		for (int i = 0; i < 36; i++)
			lastValues[i] = 0;

		editTitre.setText("");
		editDescription.setText("");
		txtPrix.setText("");
		price = -1;
		km = -1;
		txtKm.setText("");
		editPseudo.setText("");
		editEmail.setText("");
		editTel.setText("");
		editAdresse.setText("");

		// The photo label is set to empty, not to "0 photo".
		TextView txt = (TextView) findViewById(R.id.txt_photo);
		txt.setText("");
		bitmap1 = null;
		bitmap2 = null;
		bitmap3 = null;
		bitmap4 = null;
		bitmap5 = null;
		bitmap6 = null;
		photo1 = photo2 = photo3 = photo4 = photo5 = photo6 = null;
		avec_ph = 0;
		image1_modif = image2_modif = image3_modif = image4_modif = image5_modif = image6_modif = 0;

		// Only the labels are cleared here. The picker references in annonce are not reset, except
		// through the new Annonce in publish mode below.
		clearText(R.id.txt_categorie);
		clearText(R.id.txt_marque_model);
		clearText(R.id.txt_date_imm);
		clearText(R.id.txt_puissance);
		clearText(R.id.txt_carburant);
		clearText(R.id.txt_transmission);
		clearText(R.id.txt_region);
		clearText(R.id.txt_type_interieur);
		clearText(R.id.txt_nb_place);
		clearText(R.id.txt_nb_porte);

		clearText(R.id.txt_peinture);
		clearText(R.id.txt_couleur_interieur);
		clearText(R.id.txt_airbag);

		// Each uncheck calls onCheckedChanged, so the flags are set to 0 in the current annonce
		// before it is replaced. In edit mode that same annonce is kept with its flags cleared.
		uncheck(R.id.accidente);
		uncheck(R.id.accidente);
		uncheck(R.id.climatisation);
		uncheck(R.id.radar);
		uncheck(R.id.ve);
		uncheck(R.id.gps);
		uncheck(R.id.to);
		uncheck(R.id.direction_assiste);
		uncheck(R.id.chauffage);
		uncheck(R.id.regulateur);
		uncheck(R.id.fermeture_centralise);
		uncheck(R.id.attache_remorque);
		uncheck(R.id.jantes);
		uncheck(R.id.quatfoisquat);
		uncheck(R.id.abs);
		uncheck(R.id.phare_xenon);
		uncheck(R.id.handicap);

		// In edit mode the edited announcement is kept so that a later save still updates it.
		if (!comefromedit)
			annonce = new Annonce(true);

		// Focus goes to the selected condition button, and the scroll view returns to the top of
		// the form.
		if (xNeuve == 1) {
			btnNeuve.setFocusableInTouchMode(true);
			btnNeuve.requestFocus();
		} else {
			btnOccasion.setFocusableInTouchMode(true);
			btnOccasion.requestFocus();
		}
		// for scrolling
		ScrollView scroll = (ScrollView) findViewById(R.id.scrollPublier);
		scroll.scrollTo(0, 0);
	}

	public void clearText(int txtId) {
		// Sets the label to empty, not to the "--" that setText shows for an unset value.
		TextView txt = (TextView) findViewById(txtId);
		txt.setText("");
	}

	public void uncheck(int checkBoxId) {
		// Unchecking calls onCheckedChanged, so the matching annonce flag becomes 0 and the click
		// plays.
		CheckBox check = (CheckBox) findViewById(checkBoxId);
		check.setChecked(false);
	}

	/**
	 * Here we initialize the MoPub Ads
	 */
	private void loadMoPubAd() {
		// Reads the ad unit id from resources and starts loading the ad into the adview banner.
		moPubView = (MoPubView) findViewById(R.id.adview);
		moPubView.setAdUnitId(getString(R.string.adunit_id));
		moPubView.loadAd();
	}

	@Override
	protected void onDestroy() {
		// The ad view is destroyed before the base class tears down the activity.
		moPubView.destroy();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		// Sends the same analytics view as onCreate and resets the title field's background.
		super.onResume();
		if (comefromedit)
			RendaLinActivity.sendAndSaveViewAnalytics("/Android: Modifier Mon Annonce");
		else
			RendaLinActivity.sendAndSaveViewAnalytics("/Android: Publier Une Annonce");
		editTitre.setBackgroundDrawable(getResources().getDrawable(R.drawable.cell_text_long));

		// Only a new announcement is refreshed from the profile. An edited one keeps the contact
		// data already in the form.
		if (!comefromedit)
			loadUserProfile();
		// Restores focus to the selected condition button and scrolls back to the top, as
		// resetCriteria does.
		if (xNeuve == 1) {
			btnNeuve.setFocusableInTouchMode(true);
			btnNeuve.requestFocus();
		} else {
			btnOccasion.setFocusableInTouchMode(true);
			btnOccasion.requestFocus();
		}
		// for scrolling
		ScrollView scroll = (ScrollView) findViewById(R.id.scrollPublier);
		scroll.scrollTo(0, 0);
	}
}
