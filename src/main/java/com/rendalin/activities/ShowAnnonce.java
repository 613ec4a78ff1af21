/*
 * Shows one car ad in detail and offers actions on it. onCreate takes the ad from the launching
 * intent's serialized "annonce" extra or, when a "gcm_id" extra is present, fetches it from the
 * web service; both paths then build the satellite menu, read "comeFrom" and fill the screen in
 * initViews. The ad lives in the public static annonce field, which every handler reads, and
 * comeFrom decides which of the favourite, edit and delete controls show. Clicks go through
 * onClick into showMessage, whose dialogs run the next step: a web call, another activity, or a
 * result code returned to the caller before finishing. Sharing sends either an email chooser or an
 * intent to the Facebook sharing screen, both carrying the summary from textToShare.
 */
package com.rendalin.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mopub.mobileads.MoPubView;
import com.rendalin.dialog.AlertMessage;
import com.rendalin.global.constants.Constants;
import com.rendalin.object.Annonce;
import com.rendalin.share.FacebookEventObserver;
import com.rendalin.util.BitmapManager;
import com.rendalin.util.ImageAdapter;
import com.rendalin.util.ProgressTraitment;
import com.rendalin.webservice.WebService;
import com.rendalin.widget.MyToast;
import com.rendalin.widget.menusatellite.SatelliteMenu;
import com.rendalin.widget.menusatellite.SatelliteMenuItem;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Activity displays the view of a characteristics of a car
 */
public class ShowAnnonce extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener {

	private static final String SHARE_ACTION_LINK = "https://play.google.com/store/apps/details?id=com.rendalin.activities";
	private static final String SHARE_ACTION_LINK_iOS = "http://itunes.apple.com/tn/app/voitures-tunisie/id55973687?mt=8";
	/**
	 * Set to this activity in onCreate, so anonymous listeners and progress callbacks can show
	 * toasts and start intents with it.
	 */
	private Context context;

	/**
	 * The three action layouts are looked up in initViews and made visible there according to
	 * comeFrom; onClick tells them apart by view id.
	 */
	private LinearLayout editLayout;
	private LinearLayout deleteLayout;
	private LinearLayout favouriteLayout;

	/**
	 * Public and static, so it outlives this activity instance and is reachable from other
	 * classes. It is assigned before initViews runs, from the intent extra or from the first item
	 * of the web result, and it is null when that fetch returns nothing.
	 */
	public static Annonce annonce;
	/**
	 * Written in onLoadStarted of addToFavourite and read in onLoadFinished, so it carries the
	 * server's reply between the two callbacks.
	 */
	private String favouriteresult;

	private Gallery galerie;

	/**
	 * Public and static: showAnnonceForSameUser stores the web result here and starts the next
	 * activity without passing the list as an extra.
	 */
	public static ArrayList<Annonce> annonceForSameUser;
	/**
	 * Passed unchanged to getAnnoncesByUser as its limit argument.
	 */
	private int limit;

	/**
	 * Stays -1 until initViewsDefault or initViewsForNotif reads the "comeFrom" extra. Only the
	 * Constants values handled in initViews change which action layouts appear; any other value
	 * leaves them as the layout file defines them.
	 */
	private int comeFrom = -1;

	/**
	 * Placeholder text shown for any missing property, used by setText and by the price, km and
	 * power fields.
	 */
	private String emptyPropertie = "--";
	// pub referance
	private MoPubView moPubView;
	//facebookEvent
	private FacebookEventObserver facebookEventObserver ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout has to be set before loadMoPubAd, because it looks up the ad view by id.
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.detail_annonce);
		context = this;
		RendaLinActivity.sendAndSaveViewAnalytics("/Android: Détail Annonce");
		loadMoPubAd();
		// Without extras there is no ad to show and no way to fetch one, so the activity closes at
		// once.
		if (getIntent().getExtras() != null) {

			// A "gcm_id" of -1, or a missing one, means the ad came as a serialized extra; any
			// other value is an ad id to fetch.
			if (getIntent().getIntExtra("gcm_id", -1) == -1)
				initViewsDefault();
			else {
				setAnnonce(getIntent().getIntExtra("gcm_id", -1));
			}

		} else finish();
	}

	/**
	 * methode which displays details for a given car referring to a push notification received
	 */
	private void initViewsForNotif() {
		// Same setup as initViewsDefault, but annonce has already been set by setAnnonce before
		// this runs.
		showmenu();
		comeFrom = getIntent().getExtras().getInt("comeFrom");
		initViews();
	}

	/**
	 * methode for displays details for a given car passed in the intent extras
	 */
	private void initViewsDefault() {
		showmenu();
		comeFrom = getIntent().getExtras().getInt("comeFrom");

		// Read before initViews, which dereferences annonce on its first field and so needs it
		// non-null.
		annonce = (Annonce) getIntent().getExtras().getSerializable("annonce");
		initViews();
	}

	/**
	 * get a car ad  from web : this methode is used when the activity is launched via push notification
	 *
	 * @param annonce_id
	 */
	private void setAnnonce(final int annonce_id) {
		// The fetch sits in onLoadStarted and the UI reaction in onLoadFinished; annonce is the
		// value they share.
		ProgressTraitment prog = new ProgressTraitment(ShowAnnonce.this) {
			private ArrayList<Annonce> newListAnnonces;

			@Override
			public void onLoadStarted() {
				WebService ws = new WebService(ShowAnnonce.this);
				newListAnnonces = ws.getSingleAnnonce(annonce_id);
				// A null or empty list leaves annonce null, so onLoadFinished shows the loading
				// error and closes the screen instead of calling initViews.
				if (newListAnnonces == null || newListAnnonces.size() == 0)
					annonce = null;
				else annonce = newListAnnonces.get(0);
			}

			@Override
			public void onLoadFinished() {

				if (annonce == null) {
					new MyToast(ShowAnnonce.this, getString(R.string.error_loading), Toast.LENGTH_SHORT);
					finish();
				} else {
					initViewsForNotif();
				}
			}
		};
		prog.DoTraitemnt(getString(R.string.loading), "");
	}

	/**
	 * intialization of views
	 */
	public void initViews() {
		TextView txtTitleBar = (TextView) findViewById(R.id.title_bar);
		// A neuve value of 0 marks a used car; every other value, including negatives, gives the
		// "new" title.
		if (annonce.getNeuve() == 0)
			txtTitleBar.setText("Occasion");
		else txtTitleBar.setText("Neuve");

		favouriteLayout = (LinearLayout) findViewById(R.id.favoris);
		favouriteLayout.setOnClickListener(this);
		editLayout = (LinearLayout) findViewById(R.id.edit_layout);
		editLayout.setOnClickListener(this);
		deleteLayout = (LinearLayout) findViewById(R.id.delete_layout);
		deleteLayout.setOnClickListener(this);

		// COME_FROM_HOME falls through to COME_FROM_SEARCH, so both show the favourite button. Own
		// ads get edit and delete; favourites get delete only. The notification case hides all
		// three controls.
		switch (comeFrom) {
			case Constants.COME_FROM_HOME:
			case Constants.COME_FROM_SEARCH: favouriteLayout.setVisibility(View.VISIBLE);
				break;
			case Constants.COME_FROM_MY_ANNONCES: {
				editLayout.setVisibility(View.VISIBLE);
				deleteLayout.setVisibility(View.VISIBLE);
			}
			break;
			case Constants.COME_FROM_MY_FAVOURITE:
				deleteLayout.setVisibility(View.VISIBLE);
				break;
			case Constants.COME_FROM_NOTIF: {
				favouriteLayout.setVisibility(View.GONE);
				deleteLayout.setVisibility(View.GONE);
				editLayout.setVisibility(View.GONE);
				deleteLayout.setVisibility(View.GONE);
			}
			break;
			default:
				break;
		}


		// The gallery is built only when at least one photo name exists, and only then gets the
		// click listener; otherwise it is hidden so no empty strip shows.
		if (annonce.getListPhoto() != null && annonce.getListPhoto().length > 0) {
			setGallery();
			galerie.setOnItemClickListener(this);
		} else {
			galerie = (Gallery) findViewById(R.id.galerieAnnonce);
			galerie.setVisibility(View.GONE);
		}

		TextView txtTitre = (TextView) findViewById(R.id.txt_titre);
		setText(txtTitre, annonce.getTitre());

		TextView txtDateDebut = (TextView) findViewById(R.id.txt_date_publication1);
		TextView txtDateSeparator = (TextView) findViewById(R.id.txt_date_publication2);
		TextView txtDateModif = (TextView) findViewById(R.id.txt_date_publication3);
		// The first ten characters are the date part, e.g. "YYYY-MM-DD hh:mm" gives "YYYY-MM-DD";
		// a shorter start date (null, "null") is kept whole and shows " -- ". A length above 8
		// counts as a real date; equal creation and change dates show only the creation line.
		String dateDebut = annonce.getsDateDebut();
		if (dateDebut != null && dateDebut.length() >= 10)
			dateDebut = dateDebut.substring(0, 10);
		if (dateDebut != null && !dateDebut.trim().equals("null") && dateDebut.trim().length() > 8)// only for published ad
			if (!dateDebut.equals(annonce.getsDateModif().substring(0, 10))) {
				txtDateDebut.setText(getString(R.string.created_at) + dateDebut);
				txtDateModif.setText(getString(R.string.updated_at) + annonce.getsDateModif().substring(0, 10));
			} else {
				txtDateDebut.setText(getString(R.string.created_at) + dateDebut);
				txtDateSeparator.setVisibility(View.GONE);
				txtDateModif.setVisibility(View.GONE);
			}
		else {
			txtDateDebut.setText(getString(R.string.created_at) + " -- ");
			txtDateSeparator.setVisibility(View.GONE);
			txtDateModif.setVisibility(View.GONE);
		}


		TextView txtPrix = (TextView) findViewById(R.id.txt_prix);
		// A price of 0 still shows as "0 DT"; only a negative price shows the placeholder.
		// textToShare, by contrast, leaves out a price of 0.
		if (annonce.getPrix() >= 0)
			txtPrix.setText(annonce.getPrix() + " DT");
		else txtPrix.setText(emptyPropertie);


		// When the description is empty, the whole description block is hidden instead of showing
		// the "--" placeholder.
		if (annonce.getDescription() == null || annonce.getDescription().equals("null") || annonce.getDescription().trim().length() <= 0) {
			LinearLayout layoutDesc = (LinearLayout) findViewById(R.id.layout_description);
			layoutDesc.setVisibility(View.GONE);
		} else {
			TextView txtDescription = (TextView) findViewById(R.id.txt_description);
			setText(txtDescription, "" + annonce.getDescription());
		}

		TextView txtCategorie = (TextView) findViewById(R.id.txt_categorie);
		setText(txtCategorie, annonce.getCategorie());

		TextView txtCarburant = (TextView) findViewById(R.id.txt_carburant);
		setText(txtCarburant, annonce.getCarburant());

		TextView txtMarque = (TextView) findViewById(R.id.txt_marque);
		setText(txtMarque, annonce.getMarque());

		TextView txtModel = (TextView) findViewById(R.id.txt_model);
		setText(txtModel, annonce.getModel());

		TextView txtDateImm = (TextView) findViewById(R.id.txt_date_imm);
		// The empty-string prefix turns the value into a string for setText; a value that prints
		// as "null" or "0" then shows as "--".
		setText(txtDateImm, "" + annonce.getsDateImmat());

		TextView txtKm = (TextView) findViewById(R.id.txt_km);
		if (annonce.getKm() >= 0)
			txtKm.setText(annonce.getKm() + " Km");
		else txtKm.setText(emptyPropertie);

		TextView txtPuissance = (TextView) findViewById(R.id.txt_puissance);
		String propertie = annonce.getPuissance();
		// Same empty set as setText, plus a unit suffix: "110" shows "110 chevaux", while "0" or
		// "-1" shows "--".
		if (propertie == null || propertie.equals("") || propertie.equals("null") || propertie.equals("0") || propertie.equals("-1"))
			txtPuissance.setText(emptyPropertie);
		else txtPuissance.setText(propertie + " chevaux");

		TextView txtTransmission = (TextView) findViewById(R.id.txt_transmission);
		setText(txtTransmission, annonce.getTransmission());

		TextView txtRegion = (TextView) findViewById(R.id.txt_region);
		setText(txtRegion, annonce.getRegion());

		TextView txtTypeInterieur = (TextView) findViewById(R.id.txt_type_interieur);
		setText(txtTypeInterieur, annonce.getTypeInterieur());

		TextView txtPlaces = (TextView) findViewById(R.id.txt_nb_place);
		// Numbers go through setText as strings, so 0 seats gives "0", which setText treats as
		// missing and shows as "--"; 5 shows "5".
		setText(txtPlaces, "" + annonce.getNbPlace());

		TextView txtPortes = (TextView) findViewById(R.id.txt_nb_porte);
		setText(txtPortes, "" + annonce.getNbPorte());

		TextView txtPeinture = (TextView) findViewById(R.id.txt_peinture);
		setText(txtPeinture, annonce.getCouleur());

		TextView txtCouleurInterieur = (TextView) findViewById(R.id.txt_couleur_interieur);
		setText(txtCouleurInterieur, annonce.getCouleurInterieur());

		TextView txtAirbag = (TextView) findViewById(R.id.txt_airbag);
		setText(txtAirbag, annonce.getAirbag());

		TextView climatisation = (TextView) findViewById(R.id.climatisation);
		// Each equipment flag follows the three-state code in setCheck.
		setCheck(climatisation, annonce.getClimatisation());

		TextView radar = (TextView) findViewById(R.id.radar);
		setCheck(radar, annonce.getRadarRecul());

		TextView ve = (TextView) findViewById(R.id.ve);
		setCheck(ve, annonce.getVitreElectrique());

		TextView gps = (TextView) findViewById(R.id.gps);
		setCheck(gps, annonce.getGps());

		TextView to = (TextView) findViewById(R.id.to);
		setCheck(to, annonce.getToitOuvrant());

		TextView directionAssiste = (TextView) findViewById(R.id.direction_assiste);
		setCheck(directionAssiste, annonce.getDirectionAssiste());

		TextView chauffage = (TextView) findViewById(R.id.chauffage);
		setCheck(chauffage, annonce.getChauffage());

		TextView regulateur = (TextView) findViewById(R.id.regulateur);
		setCheck(regulateur, annonce.getRegulateur());

		TextView fermetureCentralise = (TextView) findViewById(R.id.fermeture_centralise);
		setCheck(fermetureCentralise, annonce.getFermetureCentrale());

		TextView attacheremorque = (TextView) findViewById(R.id.attache_remorque);
		setCheck(attacheremorque, annonce.getAttacheRemaorque());

		TextView jantes = (TextView) findViewById(R.id.jantes);
		setCheck(jantes, annonce.getJantesalliages());

		TextView QuatXQuat = (TextView) findViewById(R.id.quatfoisquat);
		setCheck(QuatXQuat, annonce.getQuatFoisQuat());

		TextView accidente = (TextView) findViewById(R.id.accidente);
		setCheck(accidente, annonce.getAcidente());

		TextView abs = (TextView) findViewById(R.id.abs);
		setCheck(abs, annonce.getAbs());

		TextView xenon = (TextView) findViewById(R.id.phare_xenon);
		setCheck(xenon, annonce.getPhareXenon());

		TextView handicape = (TextView) findViewById(R.id.handicap);
		setCheck(handicape, annonce.getAccesHandicape());


		// Fills the seller block from the same annonce, after the car fields.
		showAnnoncerDetails();

		Button annonForUser = (Button) findViewById(R.id.btn_plus_annonce);
		// INVISIBLE rather than GONE keeps the button's space in the layout. Own ads, and ads
		// whose nature is "gr", offer no "more from this seller" action.
		if ((comeFrom == Constants.COME_FROM_MY_ANNONCES) || (annonce.getNatureAnnonce().equals("gr")))
			annonForUser.setVisibility(View.INVISIBLE);
		else
			annonForUser.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A user id of -1 or 0 means no known seller, so no request is made and a
					// toast explains there is nothing more to show.
					if ((annonce.getUserId() == -1) || (annonce.getUserId() == 0))
						new MyToast(context, getString(R.string.no_other_annonce_for_user), Toast.LENGTH_SHORT);
					else showAnnonceForSameUser(annonce.getUserId());
				}
			});
	}

	/**
	 * Three-state flag: 1 shows the "yes" string, 2 the "no" string, and any other value (0, -1,
	 * unset) shows "--".
	 */
	public void setCheck(TextView txt, int value) {
		if (value == 1)
			txt.setText(getString(R.string.yes));
		else if (value == 2)
			txt.setText(getString(R.string.no));
		else txt.setText("--");
	}

	/**
	 * methode initializing the menu
	 */
	public void showmenu() {

		// The ids given to the items (3 call, 2 email, 1 share) are the values eventOccured
		// switches on, so each id must match its case below.
		SatelliteMenu menu = (SatelliteMenu) findViewById(R.id.menu);
		List<SatelliteMenuItem> items = new ArrayList<SatelliteMenuItem>();
		items.add(new SatelliteMenuItem(3, R.drawable.tel));
		items.add(new SatelliteMenuItem(2, R.drawable.msg));
		items.add(new SatelliteMenuItem(1, R.drawable.partager));

		menu.addItems(items);

		menu.setOnItemClickedListener(new SatelliteMenu.SateliteClickedListener() {

			public void eventOccured(int id) {
				switch (id) {
					case 3:
						// A number must be longer than 7 characters after trimming: "12345678"
						// dials, "1234567" gives the not-found toast.
						if (annonce.getTel() == null || annonce.getTel().trim().equals("null") || annonce.getTel().trim().length() <= 7) {
							new MyToast(context, getString(R.string.not_found_data), Toast.LENGTH_SHORT);
						} else {
							Uri uri = Uri.parse("tel:" + annonce.getTel().trim());
							// ACTION_CALL places the call directly instead of opening the dialer,
							// which on Android needs the CALL_PHONE permission.
							Intent callIntent = new Intent(Intent.ACTION_CALL);
							callIntent.setData(uri);
							startActivity(callIntent);
						}
						break;
					case 2:
						if (annonce.getEmail() == null || annonce.getEmail().trim().equals("null") || annonce.getEmail().trim().length() <= 0) {
							new MyToast(context, getString(R.string.not_found_data), Toast.LENGTH_SHORT);
						} else {
							Intent sendMailIntent = new Intent(Intent.ACTION_SEND);
							sendMailIntent.setType("application/octet-stream");
							// The address goes into EXTRA_EMAIL as a one-element array, which is
							// the form that ACTION_SEND expects for recipients; the chooser lets
							// the user pick the mail app.
							sendMailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{annonce.getEmail().trim()});
							startActivity(Intent.createChooser(sendMailIntent, "Envoyer un e-mail avec:"));
						}
						break;
					case 1:
						// Sharing first asks by dialog whether to use email or Facebook; see the
						// SHARE_ANNONCE case in showMessage.
						showMessage(Constants.SHARE_ANNONCE);
						break;
				}
			}
		});

	}

	/**
	 * methode for showing details of advertiser
	 */
	public void showAnnoncerDetails() {
		TextView pseudoTxt = (TextView) findViewById(R.id.txt_pseudo);
		TextView raisonTxt = (TextView) findViewById(R.id.txt_raison_social);
		TextView websiteTxt = (TextView) findViewById(R.id.txt_site);
		TextView adresseTxt = (TextView) findViewById(R.id.txt_adresse);
		TextView telTxt = (TextView) findViewById(R.id.txt_tel);
		TextView emailTxt = (TextView) findViewById(R.id.txt_email);
		LinearLayout layoutSite = (LinearLayout) findViewById(R.id.layout_site);
		LinearLayout layoutraisonsocial = (LinearLayout) findViewById(R.id.layout_raison_social);

		// With no company name, the website and company rows are hidden together; their text views
		// are still filled below but stay out of view.
		if (annonce.getRaisonSociale() == null || annonce.getRaisonSociale().equals("") || annonce.getRaisonSociale().equals("null")) {
			layoutSite.setVisibility(View.GONE);
			layoutraisonsocial.setVisibility(View.GONE);
		}
		setText(pseudoTxt, annonce.getPseudo());
		setText(raisonTxt, annonce.getRaisonSociale());
		setText(websiteTxt, annonce.getUrlSite());
		setText(adresseTxt, annonce.getAdresse());
		// The phone row appears only when visibiliteTel is 1; with any other value the whole row
		// is hidden, not just blanked.
		if (annonce.getVisibiliteTel() == 1)
			setText(telTxt, annonce.getTel());
		else {
			LinearLayout visibiliteTel = (LinearLayout) findViewById(R.id.layout_tel);
			visibiliteTel.setVisibility(View.GONE);
		}
		setText(emailTxt, annonce.getEmail());
	}

	/**
	 * methode to show the gallery containing the car images
	 */
	public void setGallery() {
		galerie = (Gallery) findViewById(R.id.galerieAnnonce);
		// The placeholder is set on the shared BitmapManager singleton before the adapter is
		// created, so images still loading show this detail-size picture.
		BitmapManager.INSTANCE.setPlaceholder(BitmapFactory.decodeResource(getResources(), R.drawable.image_detail2));
		galerie.setAdapter(new ImageAdapter(this, annonce.getListPhoto()));
		// With more than two photos the gallery starts on the second one, so items show on both
		// sides of it; with one or two it stays on the first.
		if (!annonce.getListPhoto().equals(null) && annonce.getListPhoto().length > 2 && !annonce.getListPhoto()[1].equals(null))
			galerie.setSelection(1);

	}

	public void setText(TextView txt, String propertie) {
		// Treats null, "", the literal "null", "0" and "-1" as missing and shows "--"; any other
		// text is shown unchanged.
		if (propertie == null || propertie.equals("") || propertie.equals("null") || propertie.equals("0") || propertie.equals("-1"))
			txt.setText(emptyPropertie);
		else txt.setText(propertie);
	}

	/**
	 * methode called when a photo of the gallery is clicked
	 *
	 * @param parent
	 * @param view
	 * @param position
	 * @param id
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		AlertMessage image = new AlertMessage(this) {
			@Override
			public void onOk() {
			}

			@Override
			public void onCancel() {
			}
		};
		// The full image address is the PICTURE_URL resource prefix plus the photo name at the
		// clicked position; the same prefix is used in share_mail.
		image.showImage(annonce.getTitre(), (getString(R.string.PICTURE_URL) + annonce.getListPhoto()[position]));

	}

	/**
	 * For adding a car to the list of favorites
	 */
	public void addToFavourite() {
		// The web call sits in onLoadStarted and the reply handling in onLoadFinished;
		// favouriteresult carries the reply between them.
		ProgressTraitment prog = new ProgressTraitment(ShowAnnonce.this) {
			@Override
			public void onLoadStarted() {
				WebService ws = new WebService(ShowAnnonce.this);

				// This needs RendaLinActivity.user to be set. It is only reached from the
				// confirm dialog after the isConnected check, from a retry, or after the login
				// result.
				favouriteresult = ws.addToFavourite(RendaLinActivity.user.getId(), annonce.getIdAnnonce());

			}

			@Override
			public void onLoadFinished() {
				// A null reply or the text "null" counts as a connection failure and opens the
				// retry dialog.
				if (favouriteresult == null || favouriteresult.equals("null"))
					showMessage(Constants.ADD_FAVOURITE_FAIL); //erreur connexion

				else {
					// After trimming, a reply starting with "ok" is success, exactly "existant"
					// means already saved, and a reply starting with "ko" is a save failure; any
					// other reply opens no dialog.
					favouriteresult = favouriteresult.trim();
					if (favouriteresult.startsWith("ok")) {
						//enregistrement en favouris effectué
						showMessage(Constants.ADD_FAVOURITE_SUCCESS);
					} else if (favouriteresult.equals("existant")) {
						//existant
						showMessage(Constants.FAVOURITE_ALREADY_FOUND);
					} else if (favouriteresult.startsWith("ko"))
						//erreur enregistrement
						showMessage(Constants.ADD_FAVOURITE_FAIL);
				}

			}
		};
		prog.DoTraitemnt(getString(R.string.adding_to_favourite), "");

	}


	/**
	 * Some methods for displaying messages to the user via popups: errors notification, delete favoriate confirmation, delete car confirmation
	 * ...
	 *
	 * @param msg
	 */
	private void showMessage(int msg) {
		// Each case builds an AlertMessage whose onOk and onCancel hold the follow-up for that
		// message code; empty callbacks just close the dialog.
		AlertMessage dialog;
		switch (msg) {
			case Constants.ADD_FAVOURITE_SUCCESS:
				dialog = new AlertMessage(ShowAnnonce.this) {
					@Override
					public void onOk() {
					}

					@Override
					public void onCancel() {
					}
				};
				dialog.show(getString(R.string.add_favourite_succes), getString(R.string.add_favourite_title));
				break;

			case Constants.ADD_FAVOURITE_FAIL:
				dialog = new AlertMessage(ShowAnnonce.this) {
					@Override
					public void onOk() {
						// Retry repeats the whole web call, so pressing retry again after another
						// failure can loop through this dialog.
						addToFavourite();
					}

					@Override
					public void onCancel() {
					}
				};
				dialog.showCancelable(getString(R.string.favourite_fail), getString(R.string.add_favourite_title), getString(R.string.retry), getString(R.string.cancel));
				break;
			case Constants.FAVOURITE_ALREADY_FOUND:
				dialog = new AlertMessage(ShowAnnonce.this) {
					@Override
					public void onOk() {
					}

					@Override
					public void onCancel() {
					}
				};
				dialog.show(getString(R.string.favourite_found), getString(R.string.add_favourite_title));
				break;
			case Constants.ADD_TO_FAVOURITE:
				dialog = new AlertMessage(ShowAnnonce.this) {
					@Override
					public void onOk() {
						addToFavourite();
					}

					@Override
					public void onCancel() {
					}
				};
				dialog.showCancelable(getString(R.string.favourite_msg), getString(R.string.add_favourite_title), getString(R.string.ok), getString(R.string.cancel));
				break;
			case Constants.DELETE_FROM_FAVOURITE:
				dialog = new AlertMessage(ShowAnnonce.this) {
					@Override
					public void onOk() {
						// No deletion is done here: the caller gets this result code with the
						// original intent and decides what to do. The same holds for the own-ad
						// case below.
						setResult(Constants.RESULT_CODE_DELETE_FAVOURITE, getIntent());
						ShowAnnonce.this.finish();
						ShowAnnonce.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
					}

					@Override
					public void onCancel() {
					}
				};
				dialog.showCancelable(getString(R.string.delete_favourite_msg), getString(R.string.delete_favourite_title), getString(R.string.ok), getString(R.string.cancel));
				break;
			case Constants.DELETE_FROM_ANNONCE:
				dialog = new AlertMessage(ShowAnnonce.this) {
					@Override
					public void onOk() {
						setResult(Constants.RESULT_CODE_DELETE_MY_ANNONCE, getIntent());
						ShowAnnonce.this.finish();
						ShowAnnonce.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
					}

					@Override
					public void onCancel() {
					}
				};
				dialog.showCancelable(getString(R.string.delete_annonce_msg), getString(R.string.delete_annonce_title), getString(R.string.ok), getString(R.string.cancel));
				break;
			case Constants.EDIT_FROM_ANNONCE:
				dialog = new AlertMessage(ShowAnnonce.this) {
					@Override
					public void onOk() {
						// The ad is passed to the publish screen as a serialized extra, and the
						// result comes back in onActivityResult under REQUEST_CODE_EDIT_ANNONCE.
						Intent intent = new Intent(ShowAnnonce.this, PublishActivity.class);
						Bundle b = new Bundle();
						b.putSerializable("annonce", annonce);
						intent.putExtras(b);
						startActivityForResult(intent, Constants.REQUEST_CODE_EDIT_ANNONCE);
						overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
					}

					@Override
					public void onCancel() {
					}
				};
				dialog.showCancelable(getString(R.string.edit_annonce_msg), getString(R.string.edit_annonce_title), getString(R.string.ok), getString(R.string.cancel));
				break;
			case Constants.SHARE_ANNONCE:
				dialog = new AlertMessage(ShowAnnonce.this) {
					@Override
					public void onOk() {
						// share_mail may download the ad's photo, so it runs off the UI thread; the
						// chooser is started back on it.
						new Thread() {
							public void run() {
								final Intent partage = share_mail();
								runOnUiThread(new Runnable() {
									public void run() {
										startActivity(partage);
									}
								});
							}
						}.start();
					}

					@Override
					public void onCancel() {
						// In this dialog the cancel button is labelled for Facebook, so cancel
						// starts the Facebook share rather than just closing.
						startFacebookActivity() ;
					}
				};
				dialog.showCancelable(getString(R.string.share_with), getString(R.string.share), getString(R.string.share_email), getString(R.string.share_facebook));
				break;
			case Constants.CONNECT_TO_ADD:
				dialog = new AlertMessage(ShowAnnonce.this) {
					@Override
					public void onOk() {
						Intent intentConnect = new Intent(ShowAnnonce.this, ProfilActivity.class);
						// The profile screen gets the ad id; its result comes back under request
						// 1001, and onActivityResult adds the favourite when the result code is
						// 1000.
						intentConnect.putExtra("annonce_id", annonce.getIdAnnonce());
						startActivityForResult(intentConnect, 1001);
					}

					@Override
					public void onCancel() {
					}
				};
				dialog.showCancelable(getString(R.string.ask_to_connect), getString(R.string.connect_to_add), getString(R.string.ok), getString(R.string.cancel));
				break;
		}
	}

	/**
	 * listener implementation
	 *
	 * @param v
	 */

	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.favoris:
				// Only a connected user gets the add-favourite confirmation; others are asked to
				// log in first, which later leads back to addToFavourite.
				if (RendaLinActivity.isConnected) {
					showMessage(Constants.ADD_TO_FAVOURITE);
				} else {
					showMessage(Constants.CONNECT_TO_ADD);
				}
				break;
			case R.id.edit_layout:
				showMessage(Constants.EDIT_FROM_ANNONCE);
				break;
			case R.id.delete_layout:
				// The same delete control means "delete my ad" when opened from the user's own ads
				// and "remove from favourites" from any other source.
				if (comeFrom == Constants.COME_FROM_MY_ANNONCES) {
					showMessage(Constants.DELETE_FROM_ANNONCE);
				} else {
					showMessage(Constants.DELETE_FROM_FAVOURITE);
				}
				break;
			default:
				break;
		}

	}


	/**
	 * Get a bitmap image from data
	 *
	 * @param src
	 * @return
	 */
	public static Bitmap getBitmapFromURL(String src) {
		// Returns null when the connection or read throws an IOException, and also when
		// BitmapFactory cannot decode the stream.
		URL url;
		Bitmap bitmap = null;
		try {
			url = new URL(src);
			HttpURLConnection connection = (HttpURLConnection) url
					.openConnection();
			connection.setDoInput(true);
			connection.connect();
			InputStream input = connection.getInputStream();
			bitmap = BitmapFactory.decodeStream(input);
			input.close();
			connection.disconnect();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * sharing a car ad via email: builds the chooser, which the caller starts on the UI thread
	 */
	private Intent share_mail() {
		Bitmap mBitmap = null;
		// The ad's first photo is used only when withPhoto is 1 and the list is not empty;
		// otherwise, or when its download fails, the bundled image is sent.
		if (annonce.getWithPhoto() == 1 && annonce.getListPhoto() != null && annonce.getListPhoto().length > 0) {
			mBitmap = getBitmapFromURL(getString(R.string.PICTURE_URL) + annonce.getListPhoto()[0]);
		}
		if (mBitmap == null)
			mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.image);


		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// The bitmap is written as JPEG at quality 100 into memory, then copied to a file so the
		// mail app can attach it.
		mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);


		// The file sits at the root of external storage under a fixed name, so each share
		// overwrites the previous image.
		File f = new File(Environment
				.getExternalStorageDirectory() + File.separator + "temporary_file.jpg");
		// A write failure is only logged; the intent is still built and returned with its text and
		// subject.
		try {
			f.createNewFile();
			FileOutputStream fo = new FileOutputStream(f);
			fo.write(bytes.toByteArray());
			fo.close();


		} catch (IOException e) {
			e.printStackTrace();
		}

		String s = textToShare();
		String body = " J'ai découvert l'annonce  ci-jointe " +
				"à l'aide de l'application \"Voiture Tunisie\".<br><br>" +
				s +
				"<br><br>Pour plus d'annonces , je vous recommande cette application. </br>" +
				" Vous pouvez la télecharger sur Google Play : <a href='" + SHARE_ACTION_LINK + "'>Voiture Tunisie (Android)</a> " +
				", ou sur l'App Store : <a href='" + SHARE_ACTION_LINK_iOS + "'>Voiture Tunisie (iOS)</a>";

		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("image/jpeg");

		share.setType("application/octet-stream");
		share.putExtra(Intent.EXTRA_STREAM, Uri.parse("file:///sdcard/temporary_file.jpg"));
		share.putExtra(Intent.EXTRA_SUBJECT, annonce.getTitre());


		// Html.fromHtml turns the HTML body, including the summary from textToShare, into styled
		// text for mail apps that take rich text.
		share.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(body));
		share.putExtra(Intent.EXTRA_TITLE, "Voiture Tunisie V1.0 powered by Exemplar Studio");


		// The chooser is returned rather than started, because this method runs on a worker thread
		// and the caller starts it on the UI thread.
		return Intent.createChooser(share, "Share Image");
	}

	/**
	 * Builds an HTML fragment of the ad's details in which each line is added only when its value
	 * is non-null, not the literal "null" and not blank. An ad with only a title and a price of
	 * 12000 gives the title line, the price line "12000 DT", the Contact heading, and no seller
	 * lines.
	 */
	private String textToShare() {
		String s = "";
		if (annonce.getTitre() != null && !annonce.getTitre().trim().equals("null") && annonce.getTitre().trim().length() > 0)
			s = s + "<br><em>Titre : </em> " + annonce.getTitre();
		// Same date rule as the screen: the first 10 characters are the date, and a change date is
		// added only when it differs from the publish date.
		if (annonce.getsDateDebut() != null && annonce.getsDateDebut().length() >= 10 && !annonce.getsDateDebut().subSequence(0, 10).equals("null") && annonce.getsDateDebut().subSequence(0, 10).length() > 8) {
			if (!annonce.getsDateDebut().subSequence(0, 10).equals(annonce.getsDateModif().substring(0, 10)))
				s = s + "<br><em>Publiée le : </em> " + annonce.getsDateDebut().subSequence(0, 10) + " - <em>Modifiée le : </em> " + annonce.getsDateModif().subSequence(0, 10);
			else s = s + "<br><em>Publiée le : </em> " + annonce.getsDateDebut().subSequence(0, 10);
		}
		if (annonce.getPrix() > 0)
			s = s + "<br><em>Prix : </em> " + annonce.getPrix() + " DT";
		if (annonce.getMarque() != null && !annonce.getMarque().trim().equals("null") && annonce.getMarque().trim().length() > 0)
			s = s + "<br><em>Marque : </em> " + annonce.getMarque();
		if (annonce.getModel() != null && !annonce.getModel().trim().equals("null") && annonce.getModel().trim().length() > 0)
			s = s + "<br><em>Modèle : </em> " + annonce.getModel();
		if (annonce.getRegion() != null && !annonce.getRegion().trim().equals("null") && annonce.getRegion().trim().length() > 0)
			s = s + "<br><em>Région : </em> " + annonce.getRegion();
		if (annonce.getDescription() != null && !annonce.getDescription().trim().equals("null") && annonce.getDescription().trim().length() > 0)
			s = s + "<br><em>Description : </em> " + annonce.getDescription();
		s = s + "<br><br><em><strong><U>Contact</U></strong></em>";
		// The company line is added for "pr" ads that have a pseudo, or for "gr" ads of type 1; it
		// falls back to the pseudo when the company name is null.
		if ((annonce.getPseudo() != null && annonce.getNatureAnnonce().contains("pr"))
				|| (annonce.getNatureAnnonce().contains("gr") && annonce.getTypeAnnonce() == 1)) {
			String rs;
			if (annonce.getRaisonSociale() != null)
				rs = annonce.getRaisonSociale();
			else rs = annonce.getPseudo();


			if (rs != null && !rs.trim().equals("null") && rs.trim().length() > 0)
				s = s + "<br><em>Raison Sociale : </em> " + rs;
		}
		if (annonce.getPseudo() != null && !annonce.getPseudo().trim().equals("null") && annonce.getPseudo().trim().length() > 0)
			s = s + "<br><em>Pseudo : </em> " + annonce.getPseudo();
		if (annonce.getAdresse() != null && !annonce.getAdresse().trim().equals("null") && annonce.getAdresse().trim().length() > 0)
			s = s + "<br><em>Adresse : </em> " + annonce.getAdresse();
		// Uses the same more-than-7-characters rule as the call button, so the number is shared
		// only when it could also be dialled.
		if (annonce.getTel() != null && !annonce.getTel().trim().equals("null") && annonce.getTel().trim().length() > 7)
			s = s + "<br><em>Téléphone : </em> " + annonce.getTel().trim();
		if (annonce.getEmail() != null && !annonce.getEmail().trim().equals("null") && annonce.getEmail().trim().length() > 0)
			s = s + "<br><em>E-mail : </em> " + annonce.getEmail();
		return s + "<br><br>";
	}

	/**
	 * Passes the summary from textToShare as the link description, and the first photo name (not a
	 * full address) or an empty string as the picture.
	 */
	private void startFacebookActivity() {
		Intent intent = new Intent(ShowAnnonce.this, FacebookActivity.class);
		intent.putExtra("titreAnnonce", annonce.getTitre());
		intent.putExtra("POST_MESSAGE", "Voiture Tunisie");
		intent.putExtra("POST_LINK", SHARE_ACTION_LINK);
		intent.putExtra("POST_LINK_NAME", "Voiture Tunisie (Android)");
		intent.putExtra("POST_LINK_DESCRIPTION", textToShare());

		if (annonce.getListPhoto() != null && annonce.getListPhoto().length > 0)
			intent.putExtra("POST_PICTURE", (annonce.getListPhoto()[0]));
		else intent.putExtra("POST_PICTURE", "");
		startActivity(intent);
	}

	/**
	 * for getting the list of cars advertised by an advertiser
	 *
	 * @param idUser
	 */

	public void showAnnonceForSameUser(final int idUser) {
		// The fetch excludes the current ad by passing its id, and stores the list in the static
		// annonceForSameUser field.
		ProgressTraitment prog = new ProgressTraitment(ShowAnnonce.this) {
			@Override
			public void onLoadStarted() {
				WebService ws = new WebService(ShowAnnonce.this);
				annonceForSameUser = ws.getAnnoncesByUser(idUser, limit, annonce.getIdAnnonce());


			}

			@Override
			public void onLoadFinished() {
				// A non-empty list opens the list screen, which gets no extras; an empty list
				// shows "no other ads"; a null list shows the loading error.
				if (annonceForSameUser != null && annonceForSameUser.size() > 0) {
					Intent intent = new Intent(context, AnnoneSameUserActivity.class);
					startActivity(intent);
				} else if (annonceForSameUser != null && annonceForSameUser.size() == 0)
					new MyToast(context, getString(R.string.no_other_annonce_for_user), Toast.LENGTH_SHORT);
				else
					new MyToast(context, getString(R.string.error_loading), Toast.LENGTH_SHORT);
			}
		};
		prog.DoTraitemnt(getString(R.string.loading), "");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// An edited ad is passed up as RESULT_CODE_EDIT_MY_ANNONCE and this screen closes, so the
		// caller can refresh with the new data.
		if (requestCode == Constants.REQUEST_CODE_EDIT_ANNONCE && resultCode == Constants.RESULT_CODE_ANNONCE_EDITED) {
			setResult(Constants.RESULT_CODE_EDIT_MY_ANNONCE, getIntent());
			ShowAnnonce.this.finish();
			ShowAnnonce.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		} else if (resultCode == 1000) {
			addToFavourite();
		}

	}

	private void loadMoPubAd() {
		// Called from onCreate right after setContentView, since the view must already be in the
		// inflated layout.
		moPubView = (MoPubView) findViewById(R.id.adview);
		moPubView.setAdUnitId(getString(R.string.adunit_id));

		moPubView.loadAd();
	}

	@Override
	protected void onDestroy() {
		// The ad view is destroyed before super.onDestroy so its resources are released while the
		// activity still exists.
		moPubView.destroy();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		RendaLinActivity.sendAndSaveViewAnalytics("/Android: Détail Annonce");
		// The placeholder lives on the shared BitmapManager singleton, so it is set again each
		// time this screen comes back to the front.
		BitmapManager.INSTANCE.setPlaceholder(BitmapFactory.decodeResource(getResources(), R.drawable.image_detail2));
	}
}
