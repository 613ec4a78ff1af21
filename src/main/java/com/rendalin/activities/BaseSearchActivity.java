/*
 * Builds a search form whose every criterion becomes an SQL fragment kept in the shared queries
 * array, with the chosen picker positions kept in lastValues. Taps on the rows open VoitureDialog
 * pickers through getPicker, get2Picker or the marque dialog, and their onOk callbacks write both
 * arrays and the row's text. Checkbox changes go through onCheckedChanged to onCheckListner, which
 * toggles a "=1" fragment. Choosing a marque loads its models through WebService inside a
 * ProgressTraitment and then opens a second picker. Slot 0 always holds the new/used clause, and
 * resetCriteria clears every other slot.
 */
package com.rendalin.activities;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.mopub.mobileads.MoPubView;
import com.rendalin.dialog.VoitureDialog;
import com.rendalin.global.constants.Constants;
import com.rendalin.object.AllProperties;
import com.rendalin.object.Propertie;
import com.rendalin.util.ProgressTraitment;
import com.rendalin.webservice.WebService;
import com.rendalin.widget.MyToast;

import java.util.ArrayList;

public class BaseSearchActivity extends BaseVoitureActivity implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	private LinearLayout layoutConfort, layoutExterieur, layoutSecurity;
	/**
	 * Track whether each collapsible section (comfort, exterior, security) is open, so the same
	 * image toggles between showing and hiding it.
	 */
	private boolean haveShownLayoutConfort = false,
			haveShownLayoutExterieurt = false, haveShownLayoutSecurity = false;
	private ImageView showLayoutConfort, showLayoutExterieur,
			showLayoutSecurity;
	private MoPubView moPubView;

	private Button neuve, occasion, reset;
	/**
	 * 1 after the new-car button was pressed and 0 for used cars; onResume reads it to give focus
	 * back to the matching button.
	 */
	private int xNeuve = 0;
	
	/**
	 * Name of the marque picked last, kept so the model dialog can show "marque / model" in the
	 * same row.
	 */
	String choosenMarque;

	/**
	 * Written by showModel's loading step and read when loading finishes; after a successful load
	 * it also holds the prepended "indifferent" entry at index 0.
	 */
	private ArrayList<Propertie> models;

	private Context context;
	/**
	 * Slot 0 is the where clause; each other criterion owns one slot, e.g. 1 category, 2 marque, 3
	 * model, 4 price, 5 registration date, 6 km, 7 to 16 single pickers, 17 to 34 checkboxes, 35
	 * seller type.
	 */
	public String[] queries = new String[40];
	/**
	 * Picker positions restored when a dialog is reopened, e.g. 1 marque, 2 and 3 price min and
	 * max, 4 and 5 date, 6 and 7 km.
	 */
	public Integer[] lastValues = new Integer[36];

	public String query = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.search);

		// Kept for the anonymous VoitureDialog subclasses, which need a Context.
		context = this;
		// Send View Analytics
		RendaLinActivity.sendAndSaveViewAnalytics("/Android: Chercher Une Annonce");
		// start initViews
		this.initViews();

		// Runs after setContentView because it looks the ad view up in the inflated layout.
		loadMoPubAd();

	}

	/**
	 * reset criteria of search
	 */
	public void resetCriteria() {

		// Starts at 1 so the new/used clause in slot 0 survives a reset.
		for (int i = 1; i < 40; i++) {
			queries[i] = "";
		}
		for (int i = 0; i < 36; i++) {
			lastValues[i] = 0;
		}
		clearText(R.id.txt_vendeur);
		clearText(R.id.txt_categorie);
		clearText(R.id.txt_marque_model);
		clearText(R.id.txt_prix);
		clearText(R.id.txt_date_imm);
		clearText(R.id.txt_km);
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

		// Unchecking a box that was checked fires onCheckedChanged, which clears that box's slot
		// again through onCheckListner.
		uncheck(R.id.accidente);
		uncheck(R.id.check_photo);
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

	}

	public void clearText(int txtId) {
		TextView txt = (TextView) findViewById(txtId);
		txt.setText("");
	}

	public void uncheck(int checkBoxId) {
		CheckBox check = (CheckBox) findViewById(checkBoxId);
		check.setChecked(false);
	}

	public void initViews() {
		// Gives every slot an empty fragment, so concatenating all of them adds nothing for unset
		// criteria.
		for (int i = 0; i < 40; i++)
			queries[i] = "";

		for (int i = 0; i < 36; i++)
			lastValues[i] = 0;

		// Matches the used-car default, with xNeuve left at 0.
		queries[0] = " where neuve=0";
		TextView title = (TextView) findViewById(R.id.title_bar);
		title.setText(getString(R.string.tab_bar3));

		layoutConfort = (LinearLayout) findViewById(R.id._confort);
		showLayoutConfort = (ImageView) findViewById(R.id.img_confort);
		showLayoutConfort.setOnClickListener(this);

		layoutExterieur = (LinearLayout) findViewById(R.id._exterieur);
		showLayoutExterieur = (ImageView) findViewById(R.id.img_exterieur);
		showLayoutExterieur.setOnClickListener(this);

		layoutSecurity = (LinearLayout) findViewById(R.id._security);
		showLayoutSecurity = (ImageView) findViewById(R.id.img_security);
		showLayoutSecurity.setOnClickListener(this);

		neuve = (Button) findViewById(R.id.neuf);
		neuve.setOnClickListener(this);
		occasion = (Button) findViewById(R.id.occasion);
		occasion.setOnClickListener(this);
		reset = (Button) findViewById(R.id.btn_renitialiser);
		reset.setOnClickListener(this);

		LinearLayout layoutCategorie = (LinearLayout) findViewById(R.id.layout_categorie);
		layoutCategorie.setOnClickListener(this);

		LinearLayout layoutCarburant = (LinearLayout) findViewById(R.id.layout_carburant);
		layoutCarburant.setOnClickListener(this);

		LinearLayout layoutMarque = (LinearLayout) findViewById(R.id.layout_marque_model);
		layoutMarque.setOnClickListener(this);

		LinearLayout layoutDateImm = (LinearLayout) findViewById(R.id.layout_date_imm);
		layoutDateImm.setOnClickListener(this);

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

		LinearLayout layoutVendeur = (LinearLayout) findViewById(R.id.layout_vendeur);
		layoutVendeur.setOnClickListener(this);

		CheckBox withPhoto = (CheckBox) findViewById(R.id.check_photo);
		withPhoto.setOnCheckedChangeListener(this);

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

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.occasion:
			occasion.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.occasion_h));
			neuve.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.neuf));
			// Switching back to used cars only restores the row visibility; criteria cleared when
			// new was chosen stay cleared.
			queries[0] = " where neuve = 0 ";
			xNeuve = 0;

			LinearLayout kmLayout = (LinearLayout) findViewById(R.id.layout_km);
			kmLayout.setVisibility(View.VISIBLE);
			LinearLayout annImatriculation = (LinearLayout) findViewById(R.id.layout_date_imm);
			annImatriculation.setVisibility(View.VISIBLE);
			LinearLayout accidente = (LinearLayout) findViewById(R.id.layout_accidente);
			accidente.setVisibility(View.VISIBLE);
			break;
		case R.id.neuf:
			neuve.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.neuf_h));
			occasion.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.occasion));
			// New cars hide the km, registration date and accident rows, and drop their criteria
			// (query slots 5, 6 and 31) so that hidden rows filter nothing.
			queries[0] = " where neuve = 1 ";
			xNeuve = 1;
			queries[5] = queries[6] = "";
			// Pickers 4 and 5 belong to the registration date and 6 and 7 to km, so reopened
			// dialogs start at "indifferent".
			lastValues[4] = lastValues[5] = lastValues[6] = lastValues[7] = 0;
			clearText(R.id.txt_date_imm);
			clearText(R.id.txt_km);
			// Clearing slot 31 happens through the checkbox listener, and only if the box was
			// checked.
			uncheck(R.id.accidente);
			
			LinearLayout kmLayout1 = (LinearLayout) findViewById(R.id.layout_km);
			kmLayout1.setVisibility(View.GONE);
			
			LinearLayout annImatriculation1 = (LinearLayout) findViewById(R.id.layout_date_imm);
			annImatriculation1.setVisibility(View.GONE);
			
			LinearLayout accidente1 = (LinearLayout) findViewById(R.id.layout_accidente);
			accidente1.setVisibility(View.GONE);
			break;
		case R.id.layout_type_interieur:
			// Each single picker passes its slot and its lastValues index, here slot 11 and
			// position 12.
			getPicker(R.id.txt_type_interieur, SplashScreen.listProperties
					.getTypeInterieur(),
					getString(R.string.choose_type_interieur),
					Constants.TYPE_INTERIEUR_ID, 11,
					12);
			break;
		case R.id.layout_nb_place:
			getPicker(R.id.txt_nb_place,
					new AllProperties().getPlaces(),
					getString(R.string.choose_places), Constants.NB_PLACE,
					12, 13);
			break;
		case R.id.layout_nb_porte:
			getPicker(R.id.txt_nb_porte,
					new AllProperties().getPortes(),
					getString(R.string.choose_portes), Constants.NB_PORTE,
					13, 14);
			break;
		case R.id.layout_peinture:
			getPicker(R.id.txt_peinture,
					SplashScreen.listProperties.getPeintures(),
					getString(R.string.choose_peinture), Constants.PEINTURE_ID,
					14, 15);
			break;
		case R.id.layout_couleur_interieur:
			getPicker(R.id.txt_couleur_interieur,
					SplashScreen.listProperties.getCouleurInterieur(),
					getString(R.string.choose_couleur_interieur),
					Constants.COULEUR_INTERIEUR_ID,
					15, 16);
			break;

		case R.id.layout_categorie:
			getPicker(R.id.txt_categorie,
					SplashScreen.listProperties.getCategories(),
					getString(R.string.choose_categorie),
					Constants.CATEGORIE_ID, 1, 0);
			break;
		case R.id.layout_marque_model:

			// Marque dialog handled inline instead of by getPicker because it also clears the
			// model and chains into showModel.
			VoitureDialog marqueDialog = new VoitureDialog(context) {
				TextView txtMarque = (TextView) BaseSearchActivity.this.findViewById(R.id.txt_marque_model);

				@Override
				public void onOk() {
					txtMarque.setText(SplashScreen.listProperties.getMarque()
							.get(pickerView.getCurrentItem()).getName());
					choosenMarque = SplashScreen.listProperties.getMarque().get(
							pickerView.getCurrentItem()).getName();
					// Saved before the branch, so reopening shows the last marque even when it was
					// "indifferent".
					lastValues[1] = pickerView.getCurrentItem();
					// Position 0 means any marque: both the marque and the model fragments are
					// removed.
					if (pickerView.getCurrentItem() != 0) {
						queries[2] = "  and marque_id = "
								+ SplashScreen.listProperties.getMarque().get(
										pickerView.getCurrentItem()).getId();
						// a model of the previous marque no longer applies
						queries[3] = "";
						// show other picker model
						showModel(SplashScreen.listProperties.getMarque().get(
								pickerView.getCurrentItem()).getId());
					} else {
						queries[2] = "";
						queries[3] = "";
					}
				}

			};
			Dialog marqueDialogBox = marqueDialog.getDialog(
					SplashScreen.listProperties.getMarque(),
					getString(R.string.choose_marque));
			// Restores the saved marque position on the picker built by getDialog, before the
			// dialog is shown.
			VoitureDialog.pickerView.setCurrentItem(lastValues[1]);
			marqueDialogBox.show();
			break;

		case R.id.layout_date_imm:
			// Range criterion: slot 5 holds the BETWEEN fragment, lastValues 4 and 5 hold the min
			// and max positions.
			get2Picker(R.id.txt_date_imm,
					new AllProperties().getDateImmatriculation(),
					getString(R.string.choose_date_imm),
					Constants.DATE_IMMATRICULATION,
					getString(R.string.date_min), getString(R.string.date_max),
					getString(R.string.date_imm), 5, 4, 5);
			break;

		case R.id.layout_km:
			get2Picker(R.id.txt_km, SplashScreen.listProperties.getKm(),
					getString(R.string.choose_km), Constants.KM,
					getString(R.string.km_min), getString(R.string.km_max),
					getString(R.string.km), 6, 6, 7);
			break;

		case R.id.layout_puissance:
			getPicker(R.id.txt_puissance,
					new AllProperties().getPuissance(),
					getString(R.string.choose_puisance), Constants.PUISSANCE,
					7, 8);
			break;

		case R.id.layout_carburant:
			getPicker(R.id.txt_carburant,
					SplashScreen.listProperties.getCarburants(),
					getString(R.string.choose_carburant),
					Constants.CARBURANT_ID, 8, 9);
			break;

		case R.id.layout_transmission:
			getPicker(R.id.txt_transmission,
					SplashScreen.listProperties.getTransmissions(),
					getString(R.string.choose_transmission),
					Constants.TRANSMISSION_ID, 9, 10);
			break;

		case R.id.layout_region:
			getPicker(R.id.txt_region,
					SplashScreen.listProperties.getRegions(),
					getString(R.string.choose_region), Constants.REGION_ID,
					10, 11);
			break;

		case R.id.layout_airbag:
			getPicker(R.id.txt_airbag,
					SplashScreen.listProperties.getAirbags(),
					getString(R.string.choose_airbag), Constants.AIRBAG_ID,
					16, 17);
			break;

		case R.id.img_confort:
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

		case R.id.layout_vendeur:
			// Seller type uses slot 35 and position 18, outside the ranges the other pickers use.
			getPicker(R.id.txt_vendeur,
					new AllProperties(context).getVendors(),
					getString(R.string.choose_vendor), Constants.TYPE,
					35, 18);
			break;

		case R.id.layout_prix:
			get2Picker(R.id.txt_prix, new AllProperties().getPrix(),
					getString(R.string.choose_prix), Constants.PRICE,
					getString(R.string.prix_min), getString(R.string.prix_max),
					getString(R.string.prix), 4, 2, 3);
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
		case R.id.btn_renitialiser:
			resetCriteria();
			break;

		}
	}

	public void showModel(int idMarque) {
		// The web call runs in onLoadStarted and the dialog is built in onLoadFinished, with the
		// models field carrying the list between them.
		ProgressTraitment prog = new ProgressTraitment(this) {

			@Override
			public void onLoadStarted() {
				WebService ws = new WebService(BaseSearchActivity.this);
				models = ws.getModel(idMarque);
			}

			@Override
			public void onLoadFinished() {
				// Three outcomes: a non-empty list opens the model picker, an empty list shows the
				// no-model toast, and null shows the loading-error toast.
				if (models != null && models.size() > 0) {
					VoitureDialog modelDialog = new VoitureDialog(BaseSearchActivity.this.context) {

						TextView txt = (TextView) BaseSearchActivity.this.findViewById(R.id.txt_marque_model);

						@Override
						public void onOk() {
							// Position 0 is the prepended "indifferent" entry: only the marque is
							// shown, and slot 3 stays as the marque dialog left it, empty.
							if (pickerView.getCurrentItem() == 0)
								txt.setText(choosenMarque);
							else {
								txt.setText(choosenMarque + " / "
										+ models.get(pickerView.getCurrentItem()).getName());
								queries[3] = "  and "
										+ Constants.MODEL_ID
										+ " = "
										+ models.get(pickerView
												.getCurrentItem()).getId();
							}
						}

					};
					// Prepending an entry with id 0 shifts the list so picker position i matches
					// models.get(i) and position 0 means any model.
					ArrayList<Propertie> temp = new ArrayList<Propertie>();
					temp.add(new Propertie(0, BaseSearchActivity.this.getString(R.string.indiff)));
					for (int i = 0; i < models.size(); i++) {
						temp.add(models.get(i));
					}
					models = temp;
					Dialog modelDialogBox = modelDialog.getDialog(models,
							BaseSearchActivity.this.getString(R.string.choose_model));
					modelDialogBox.show();
				} else if (models != null && models.size() == 0) {
					new MyToast(BaseSearchActivity.this.context,
							BaseSearchActivity.this.getString(R.string.no_model),
							Toast.LENGTH_SHORT);
				} else
					new MyToast(BaseSearchActivity.this.context,
							BaseSearchActivity.this.getString(R.string.error_loading),
							Toast.LENGTH_SHORT);

			}

		};
		prog.DoTraitemnt(getString(R.string.loading_models), "");
	}

	/**
	 * Range picker: both pickers share prop, position 0 means no bound, and onOk turns the two
	 * positions into one fragment for slot queryIndex.
	 */
	public void get2Picker(final int txtId, final ArrayList<Propertie> prop,
			final String title, final String dbField, final String min,
			final String max, final String valueName, final int queryIndex,
			final int picker1, final int picker2) {

		VoitureDialog pickerDialog = new VoitureDialog(context) {
			TextView txt;
			{
				txt = (TextView) BaseSearchActivity.this.findViewById(txtId);
			}

			@Override
			public void onOk() {
				String query = "";
				String msg = "";
				// Both at 0: no bound, the row reads "indifferent" and the slot gets an empty
				// fragment.
				if (pickerView1.getCurrentItem() == 0
						&& pickerView2.getCurrentItem() == 0) {
					msg = BaseSearchActivity.this.getString(R.string.indiff);
				} else if (pickerView1.getCurrentItem() == pickerView2
						.getCurrentItem()) {
					msg = valueName + ": "
							+ prop.get(pickerView1.getCurrentItem()).getName();
					int value = Integer.parseInt(prop.get(
							pickerView1.getCurrentItem()).getName());
					query = " and " + dbField + " = " + value;
				} else {

					// Only a max: the lower bound is 0, e.g. name "50000" gives BETWEEN 0 AND
					// 50000.
					if (pickerView2.getCurrentItem() != 0
							&& pickerView1.getCurrentItem() == 0) {
						int maxValue = Integer.parseInt(prop.get(
								pickerView2.getCurrentItem()).getName());
						query = "  and " + dbField + " BETWEEN " + " 0 AND "
								+ maxValue;
						msg = max + ": "
								+ prop.get(pickerView2.getCurrentItem())
										.getName();
					}
					// Only a min: the upper bound is Constants.MAX_PRICE, whatever field is
					// filtered.
					if (pickerView1.getCurrentItem() != 0
							&& pickerView2.getCurrentItem() == 0) {
						int minValue = Integer.parseInt(prop.get(
								pickerView1.getCurrentItem()).getName());
						query = "  and " + dbField + " BETWEEN "+" " + minValue + " AND "
								+ Constants.MAX_PRICE;
						msg = min + ": "
								+ prop.get(pickerView1.getCurrentItem())
										.getName();
					}
					// Both set and different: the names are used as given, min first, in BETWEEN.
					if (pickerView1.getCurrentItem() != 0
							&& pickerView2.getCurrentItem() != 0) {
						int minValue = Integer.parseInt(prop.get(
								pickerView1.getCurrentItem()).getName());
						int maxValue = Integer.parseInt(prop.get(
								pickerView2.getCurrentItem()).getName());
						query = "  and " + dbField + " BETWEEN " +" " + minValue + " AND "
								+ maxValue;
						msg = min
								+ ": "
								+ prop.get(pickerView1.getCurrentItem())
										.getName()
								+ " "
								+ max
								+ ": "
								+ prop.get(pickerView2.getCurrentItem())
										.getName();
					}
				}

				// Every outcome writes the slot, so an "indifferent" choice removes the earlier
				// range.
				queries[queryIndex] = query;
				lastValues[picker1] = pickerView1.getCurrentItem();
				lastValues[picker2] = pickerView2.getCurrentItem();
				txt.setText(msg);

			}
		};
		Dialog pickerDialogBox = pickerDialog.getDialog2Picker(prop, title,
				max, min);
		// Restores both saved positions after getDialog2Picker builds the pickers and before the
		// dialog is shown.
		VoitureDialog.pickerView1.setCurrentItem(lastValues[picker1]);
		VoitureDialog.pickerView2.setCurrentItem(lastValues[picker2]);

		pickerDialogBox.show();

	}

	/**
	 * Single picker: position 0 clears the slot, any other position filters dbField on that
	 * entry's id, not its name.
	 */
	public void getPicker(final int txtId, final ArrayList<Propertie> prop,
			final String title, final String dbField, final int queryIndex,
			final int picker) {

		VoitureDialog pickerDialog = new VoitureDialog(context) {

			TextView txt;
			{
				txt = (TextView) BaseSearchActivity.this.findViewById(txtId);
			}

			@Override
			public void onOk() {
				// The text shows the name even at position 0, which keeps the "indifferent" label
				// in the row.
				txt.setText(prop.get(pickerView.getCurrentItem()).getName());
				lastValues[picker] = pickerView.getCurrentItem();
				if (pickerView.getCurrentItem() != 0)
					queries[queryIndex] = " and " + dbField + " = "
							+ prop.get(pickerView.getCurrentItem()).getId();
				else
					queries[queryIndex] = "";

			}
		};
		Dialog pickerDialogBox = pickerDialog.getDialog(prop, title);
		VoitureDialog.pickerView.setCurrentItem(lastValues[picker]);
		pickerDialogBox.show();

	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Maps each box to its own slot, 17 for photos and 18 to 34 for the options; the slot
		// numbers must not overlap the pickers' slots.
		switch (buttonView.getId()) {

		case R.id.climatisation:
			onCheckListner(18, Constants.CLIMATISATION, isChecked);
			break;

		case R.id.radar:
			onCheckListner(19, Constants.RADAR, isChecked);
			break;

		case R.id.ve:
			onCheckListner(20, Constants.VITRE_ELECTRIQUE, isChecked);
			break;

		case R.id.gps:
			onCheckListner(21, Constants.GPS, isChecked);
			break;

		case R.id.to:
			onCheckListner(22, Constants.TOIT_OUVRANT, isChecked);
			break;

		case R.id.direction_assiste:
			onCheckListner(23, Constants.DIRECTION_ASSISTE, isChecked);
			break;

		case R.id.chauffage:
			onCheckListner(24, Constants.CHAUFFAGE_AUXILIAIRE, isChecked);
			break;

		case R.id.regulateur:
			onCheckListner(25, Constants.REGULATEUR, isChecked);
			break;

		case R.id.fermeture_centralise:
			onCheckListner(26, Constants.FERMETURE_CENTRALE, isChecked);
			break;

		case R.id.attache_remorque:
			onCheckListner(27, Constants.ATTACHE_REMORQUE, isChecked);
			break;

		case R.id.jantes:
			onCheckListner(28, Constants.JANTES_ALLIAGE, isChecked);
			break;

		case R.id.accidente:
			onCheckListner(31, Constants.VOITURE_ACCIDENTE, isChecked);
			break;

		case R.id.quatfoisquat:
			onCheckListner(30, Constants.QUAT_X_QUAT, isChecked);
			break;

		case R.id.abs:
			onCheckListner(32, Constants.ABS, isChecked);
			break;

		case R.id.phare_xenon:
			onCheckListner(33, Constants.PHARE_XENON, isChecked);
			break;

		case R.id.handicap:
			onCheckListner(34, Constants.ACCES_HANDICAP, isChecked);
			break;

		case R.id.check_photo:
			onCheckListner(17, Constants.WITH_PHOTO, isChecked);
			break;
		}

	}

	/**
	 * A checked box adds " and <field> =1" and an unchecked box empties the slot, so an unchecked
	 * option never filters.
	 */
	public void onCheckListner(int queryIndex, String dbField,
			boolean isChecked) {
		if (isChecked)
			queries[queryIndex] = " and " + dbField + " =1";
		else
			queries[queryIndex] = "";
	}

	/**
	 * Load MoPub Ad
	 */
	private void loadMoPubAd() {

		// Needs the inflated layout, so it is called only after setContentView.
		moPubView = (MoPubView) findViewById(R.id.adview);
		moPubView.setAdUnitId(getString(R.string.adunit_id));
		moPubView.loadAd();

	}

	@Override
	protected void onDestroy() {

		// The ad view is destroyed before the activity finishes its own teardown.
		moPubView.destroy();
		super.onDestroy();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Send View Analytics
		RendaLinActivity
				.sendAndSaveViewAnalytics("/Android: Chercher Une Annonce");

		// Focusable-in-touch-mode lets the button take focus on a touch screen, marking which of
		// new or used is active.
		if (xNeuve == 1) {
			neuve.setFocusableInTouchMode(true);
			neuve.requestFocus();
		} else {
			occasion.setFocusableInTouchMode(true);
			occasion.requestFocus();
		}

		ScrollView scroll = (ScrollView) findViewById(R.id.scrollSearch);

		// Scrolls after the focus request so the form always reopens at its top.
		scroll.scrollTo(0, 0);
	}

}
