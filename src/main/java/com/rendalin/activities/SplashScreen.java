/*
 * Shown at launch, it checks connectivity and then fetches the top-ten listings and all search
 * property lists on a background thread. On the UI thread it puts a default "indifferent" entry at
 * the start of each property list and opens RendaLinActivity. It then loads a full-screen ad and
 * finishes once the ad is dismissed or fails, or is not ready when loaded. Screen size,
 * properties, regions and listings are kept in static fields that other activities read later, for
 * example mScreenWidth for logo sizing.
 */
package com.rendalin.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.rendalin.object.AllProperties;
import com.rendalin.object.Annonce;
import com.rendalin.object.Propertie;
import com.rendalin.object.Region;
import com.rendalin.util.ChecKConnection;
import com.rendalin.webservice.WebService;
import com.rendalin.widget.MyToast;

import java.util.ArrayList;

/**
 * Objet : Charger l'application à ses début et la prépâre à l'utilisation
 * (charger les propriétés + le top 10 des annonces)
 **/
public class SplashScreen extends Activity implements MoPubInterstitial.InterstitialAdListener {

	/**
	 * Set once in onCreate and read by other screens, so they are 0 until this activity has been
	 * created.
	 */
	public static int mScreenWidth;
	public static int mScreenHeight;
	private MoPubInterstitial mInterstitial;

	/** Définir tous les attributs static pour qu'ils soient accessible par la suite **/
	public static AllProperties listProperties;
	public static boolean started;
	public static ArrayList<Region> regions;
	public static ArrayList<Annonce> topTen;
	RelativeLayout mon_layout;
	boolean err;

	/** Cette méthode est appelée la 1ére fois **/
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.splashscreen);

		mScreenWidth = getScreenWidth();
		mScreenHeight = getScreenHeight();

		// vérifier si on a une connexion internet ou pas.
		ChecKConnection check = new ChecKConnection(SplashScreen.this);

		if (check.verifierconnexion()) {
			// Created on the main thread, so the runnable posted from the worker thread runs on
			// the UI thread, where views and startActivity may be used.
			final Handler uiThreadCallback = new Handler();

			new Thread() {
				public void run() {

					Looper.prepare();

					WebService ws = new WebService(SplashScreen.this);

					// Both calls are made one after the other on the worker thread. The static
					// fields are read only in the posted runnable, after both have returned.
					topTen = ws.getTop10();
					listProperties = ws.getProperties();

					uiThreadCallback.post(new Runnable() {
						public void run() {

							// Continuing needs the properties to be present and at least one
							// listing; otherwise a toast is shown and the splash finishes.
							if (listProperties != null
									&& listProperties.isNotNull() && topTen != null && !topTen.equals(null) && topTen.size() > 0) {

								// The second argument picks which setter addDefaultPropertie uses,
								// 0 for regions through 8 for interior colour.
								addDefaultPropertie(listProperties.getRegions(),
										0);
								addDefaultPropertie(listProperties.getCategories(), 1);
								addDefaultPropertie(listProperties.getCarburants(), 2);
								addDefaultPropertie(listProperties.getAirbags(), 3);
								addDefaultPropertie(listProperties.getPeintures(), 4);
								addDefaultPropertie(listProperties.getTransmissions(), 5);
								addDefaultPropertie(listProperties.getTypeInterieur(), 6);
								addDefaultPropertie(listProperties.getMarque(), 7);
								addDefaultPropertie(listProperties.getCouleurInterieur(), 8);

								// Afficher menu principal, sauf si l'utilisateur a quitté cet écran entre-temps
								if (isFinishing())
									return;
								startActivity(new Intent(SplashScreen.this, RendaLinActivity.class));
								
								// The splash stays alive behind RendaLinActivity until an
								// interstitial callback calls finish().
								loadInterstitialAd();
								
							} else {
								
								new MyToast(SplashScreen.this, getString(R.string.error_loading), Toast.LENGTH_SHORT);
								finish();
							}
						}
					});
				}
			}.start();
		} else {

			// pas de connexion donc on fixe l'image à pas de connexion
			// internet
			findViewById(R.id.layout_splash).setBackgroundResource(R.drawable.pas_d_connexion);

			// enlever barre de progression
			 findViewById(R.id.progress).setVisibility(View.GONE);
		}

	}

	protected void onPause() {
		super.onPause();

	}

	protected void onResume() {
		super.onResume();

	}

	// get the width of the screen
	public int getScreenWidth() {
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		return metrics.widthPixels;
	}

	// get the height of the screen
	public int getScreenHeight() {
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		return metrics.heightPixels;
	}

	// Method to add default value "Indifferent" at the head of the list
	// so that searches can use it as the default choice: [0, *Indiff*]
	public void addDefaultPropertie(ArrayList<Propertie> prop, int id) {
		// A new list is built and then swapped in, e.g. [A, B] becomes [Indiff(0), A, B]. A null
		// list throws, and calling twice for the same id adds a second default entry. An id
		// outside 0–8 builds the list but stores it nowhere.
		ArrayList<Propertie> temp = new ArrayList<Propertie>();

		Propertie p = new Propertie(0, getString(R.string.indiff));
		temp.add(p);
		
		for (int i = 0; i < prop.size(); i++) {
			temp.add(prop.get(i));
		}

		switch (id) {
		case 0:
			listProperties.setRegions(temp);
			break;
		case 1:
			listProperties.setCategories(temp);
			break;
		case 2:
			listProperties.setCarburants(temp);
			break;
		case 3:
			listProperties.setAirbags(temp);
			break;
		case 4:
			listProperties.setPeintures(temp);
			break;
		case 5:
			listProperties.setTransmissions(temp);
			break;

		case 6:
			listProperties.setTypeInterieur(temp);
			break;
		case 7:
			listProperties.setMarque(temp);
			break;
		case 8:
			listProperties.setCouleurInterieur(temp);
			break;
		default:
			break;
		}
	}
	
	private void loadInterstitialAd() {
        mInterstitial = new MoPubInterstitial(this, getString(R.string.adunit_full_id));
        mInterstitial.setInterstitialAdListener(this);
        mInterstitial.load();
    }
	
    @Override
    protected void onDestroy() {
        if (mInterstitial != null) {
            mInterstitial.destroy();
        }
        
        super.onDestroy();
    }

	@Override
	public void onInterstitialLoaded(MoPubInterstitial interstitial) {
		// A loaded ad that is not ready is skipped and the splash closes at once.
		if(interstitial.isReady()) {
			mInterstitial.show();
		} else {
			finish();
		}
	}

	@Override
	public void onInterstitialFailed(MoPubInterstitial interstitial,
			MoPubErrorCode errorCode) {
		// The splash closes whenever the ad fails to load, since the main screen is already open.
		finish();
	}

	@Override
	public void onInterstitialShown(MoPubInterstitial interstitial) {
	}

	@Override
	public void onInterstitialClicked(MoPubInterstitial interstitial) {
	}

	@Override
	public void onInterstitialDismissed(MoPubInterstitial interstitial) {
		// Once the ad has been shown and closed, the splash finishes and the main screen stays.
		finish();
	}
}
