/*
 * Shows either the user's favourite annonces or their own annonces in one list, chosen by the
 * "isfavourite" extra. initViews binds the list from ProfilActivity's static lists to an
 * AnnonceAdapter. Tapping an item opens ShowAnnonce for a result, and tapping past the end fetches
 * another page of 30 through viewMore. A delete result code sent back from ShowAnnonce makes
 * deleteFavourite or deleteAnnonce ask the web service to remove the item at posSelected. An "ok"
 * reply drops the item from the list, and a failure opens a dialog whose retry runs the same
 * delete again.
 */
package com.rendalin.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mopub.mobileads.MoPubView;
import com.rendalin.adapters.AnnonceAdapter;
import com.rendalin.dialog.AlertMessage;
import com.rendalin.global.constants.Constants;
import com.rendalin.object.Annonce;
import com.rendalin.util.BitmapManager;
import com.rendalin.util.ProgressTraitment;
import com.rendalin.webservice.WebService;
import com.rendalin.widget.MyToast;

import java.util.ArrayList;

public class FavouriteMyAnnonceActivity extends Activity {

	public static ArrayList<Annonce> myFavourites;
	public static ArrayList<Annonce> myAnnonces;
	private Context ctx;
	private ListView annoncesList;
	private AnnonceAdapter adapt;
	private ArrayList<Annonce> annonces;
	private ArrayList<Annonce> annonces_plus;
	/**
	 * Offset sent to the web service. It is raised by 30 before each page request and lowered
	 * again if the request fails.
	 */
	private int limit = 0;
	private String deleteResult;
	private boolean isFavourite;
	private MoPubView moPubView;
	/**
	 * Index of the last tapped annonce. The delete methods and their retries act on this index, so
	 * the list must still hold that item at this position when ShowAnnonce returns.
	 */
	private int posSelected;
	/**
	 * Set once a page comes back empty; after that, footer taps only show a toast.
	 */
	private boolean limiteStop = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before loadMoPubAd, because it looks up the ad view by id.
		this.setContentView(R.layout.my_favourite);
		loadMoPubAd();
		ctx = this;
		// initViews sets isFavourite, so it has to run before the analytics branch below.
		initViews();
		if (isFavourite) {
			RendaLinActivity.sendAndSaveViewAnalytics("/Android: Mes Favoris");
		} else {
			RendaLinActivity.sendAndSaveViewAnalytics("/Android: Mes Annonces");
		}
	}

	public void initViews() {
		TextView title = (TextView) findViewById(R.id.title_bar);
		Bundle b = getIntent().getExtras();
		// A missing key reads as false, which selects the "my annonces" mode.
		isFavourite = b.getBoolean("isfavourite");
		if (isFavourite) {
			// annonces refers to the same list object ProfilActivity holds, so the pages appended
			// and items removed here change that list too.
			annonces = ProfilActivity.myFavourites;
			title.setText(getString(R.string.favourite_title));
		} else {
			annonces = ProfilActivity.myAnnonces;
			title.setText(getString(R.string.myannonce_title));
		}
		annoncesList = (ListView) findViewById(R.id.list_annonce);
		adapt = new AnnonceAdapter(this, annonces);
		annoncesList.setAdapter(adapt);
		annoncesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only positions inside the list open the detail screen. The request code tells
				// onActivityResult which kind of delete a returned result may trigger.
				if (position < annonces.size()) {
					Intent intent = new Intent(ctx, ShowAnnonce.class);
					Bundle b = new Bundle();
					b.putSerializable("annonce", annonces.get(position));
					posSelected = position;
					if (isFavourite) {
						intent.putExtra("comeFrom", Constants.COME_FROM_MY_FAVOURITE);
						intent.putExtras(b);
						startActivityForResult(intent, Constants.REQUEST_CODE_FAVOURITE);
					}else {
						intent.putExtra("comeFrom", Constants.COME_FROM_MY_ANNONCES);
						intent.putExtras(b);
						startActivityForResult(intent, Constants.REQUEST_CODE_MY_ANNONCE);
					}
				} else {
					// A click past the last annonce loads the next page
					if (limiteStop) {
						new MyToast(ctx, getString(R.string.no_more_result), Toast.LENGTH_SHORT);
					} else {
						viewMore();
					}
				}
			}
		});

	}

	public void viewMore() {
		// Example: on the first tap limit goes from 0 to 30 and offset 30 is requested; if that
		// fails it drops back to 0, so the next tap asks for 30 again.
		limit = limit + 30;
		ProgressTraitment prog = new ProgressTraitment(this) {

			@Override
			public void onLoadStarted() {
				WebService ws = new WebService(FavouriteMyAnnonceActivity.this);
				if (isFavourite) {
					annonces_plus = ws.getMesFavoris(RendaLinActivity.user
							.getId(), limit);
				} else {
					annonces_plus = ws.getMesAnnonces(RendaLinActivity.user
							.getId(), limit);
				}

			}

			@Override
			public void onLoadFinished() {
				// Three outcomes: a non-empty page is appended; an empty page ends paging; null is
				// treated as a load error, and the offset is rolled back.
				if (annonces_plus != null && annonces_plus.size() > 0) {
					for (int i = 0; i < annonces_plus.size(); i++) {
						annonces.add(annonces_plus.get(i));
					}
					adapt.notifyDataSetChanged();
				} else if (annonces_plus != null && annonces_plus.size() == 0) {
					new MyToast(ctx, getString(R.string.no_more_result), Toast.LENGTH_SHORT);
					limiteStop = true;
				} else {
					new MyToast(ctx, getString(R.string.error_loading), Toast.LENGTH_SHORT);
					limit = limit - 30;

				}

			}
		};
		prog.DoTraitemnt(getString(R.string.loading), "");
	}

	public void deleteFavourite() {
		ProgressTraitment prog = new ProgressTraitment(this) {

			@Override
			public void onLoadStarted() {
				WebService ws = new WebService(FavouriteMyAnnonceActivity.this);
				// Reads posSelected when the delete runs, so a retry from the failure dialog
				// targets the same index.
				deleteResult = ws.deleteFavourite(RendaLinActivity.user
						.getId(), annonces.get(posSelected).getIdAnnonce());

			}

			@Override
			public void onLoadFinished() {
				// A null reply and the literal text "null" both count as failure. A trimmed reply
				// that starts with neither "ok" nor "ko" shows no message.
				if (deleteResult != null && !deleteResult.equals("null")) {
					deleteResult = deleteResult.trim();
					if (deleteResult.startsWith("ok")) {
						// The item is removed by index before the adapter is told, so the visible
						// row disappears at once.
						annonces.remove(posSelected);
						adapt.notifyDataSetChanged();
						showMessage(Constants.DELETE_FAVOURITE_SUCCESS);
					} else if (deleteResult.startsWith("ko")) {
						showMessage(Constants.DELETE_FAVOURITE_FAIL);
					}
				} else {
					showMessage(Constants.DELETE_FAVOURITE_FAIL);
				}
			}
		};
		prog.DoTraitemnt(getString(R.string.deleting_from_favourite), "");
	}
	public void deleteAnnonce() {
		ProgressTraitment prog = new ProgressTraitment(this) {

			@Override
			public void onLoadStarted() {
				WebService ws = new WebService(FavouriteMyAnnonceActivity.this);
				deleteResult = ws.deleteAnnonce(RendaLinActivity.user
						.getId(), annonces.get(posSelected).getIdAnnonce());

			}

			@Override
			public void onLoadFinished() {
				if (deleteResult != null && !deleteResult.equals("null")) {
					deleteResult = deleteResult.trim();
					if (deleteResult.startsWith("ok")) {
						annonces.remove(posSelected);
						adapt.notifyDataSetChanged();
						showMessage(Constants.DELETE_ANNONCE_SUCCESS);
					} else if (deleteResult.startsWith("ko")) {
						showMessage(Constants.DELETE_ANNONCE_FAIL);
					}
				} else {
					showMessage(Constants.DELETE_ANNONCE_FAIL);
				}
			}
		};
		prog.DoTraitemnt(getString(R.string.deleting_from_annnonce), "");
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case (Constants.REQUEST_CODE_FAVOURITE):
			if (resultCode == Constants.RESULT_CODE_DELETE_FAVOURITE) {
				deleteFavourite();
			}
			break;
		case (Constants.REQUEST_CODE_MY_ANNONCE):
				// Each result code is honoured only under the request code it belongs to.
				if (resultCode == Constants.RESULT_CODE_DELETE_MY_ANNONCE){
					deleteAnnonce();
			}else if (resultCode == Constants.RESULT_CODE_EDIT_MY_ANNONCE) {
					// An edit result closes this screen with a fade instead of refreshing the list
					// here.
					finish();
					overridePendingTransition(android.R.anim.fade_in,
							android.R.anim.fade_out);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Maps each delete outcome to a dialog. Success dialogs only inform the user; failure dialogs
	 * offer a retry that calls the matching delete again.
	 */
	private void showMessage(int msg) {
		AlertMessage mDialog;
		switch (msg) {
		case Constants.DELETE_FAVOURITE_SUCCESS:
			mDialog = new AlertMessage(this) {

				@Override
				public void onOk() {
				}

				@Override
				public void onCancel() {
				}
			};
			mDialog.show(getString(R.string.delete_favourite_succes),
					getString(R.string.delete_favourite_title));
			break;
		case Constants.DELETE_FAVOURITE_FAIL:
			mDialog = new AlertMessage(this) {

				@Override
				public void onOk() {
					deleteFavourite();
				}

				@Override
				public void onCancel() {
				}
			};
			mDialog.showCancelable(getString(R.string.delete_favourite_fail),
					getString(R.string.delete_favourite_title),
					getString(R.string.retry), getString(R.string.cancel));
			break;
		case Constants.DELETE_ANNONCE_SUCCESS:
			mDialog = new AlertMessage(this) {

				@Override
				public void onOk() {
				}

				@Override
				public void onCancel() {
				}
			};
			mDialog.show(getString(R.string.delete_annonce_succes),
					getString(R.string.delete_annonce_title));
			break;
		case Constants.DELETE_ANNONCE_FAIL:
			mDialog = new AlertMessage(this) {

				@Override
				public void onOk() {
					deleteAnnonce();
				}

				@Override
				public void onCancel() {
				}
			};
			mDialog.showCancelable(getString(R.string.delete_annonce_fail),
					getString(R.string.delete_annonce_title),
					getString(R.string.retry), getString(R.string.cancel));
			break;

		default:
			break;
		}

	}

	private void loadMoPubAd() {
		moPubView = (MoPubView) findViewById(R.id.adview);
		moPubView.setAdUnitId(getString(R.string.adunit_id));
		moPubView.loadAd();
	}

	@Override
	protected void onDestroy() {
		// The ad view is destroyed before the activity is torn down.
		moPubView.destroy();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Repeats the view tracking from onCreate, so the screen is logged again each time it
		// comes back to the foreground.
		if (isFavourite) {
			RendaLinActivity.sendAndSaveViewAnalytics("/Android: Mes Favoris");
		} else {
			RendaLinActivity.sendAndSaveViewAnalytics("/Android: Mes Annonces");
		}
		// The placeholder image is set on the shared BitmapManager singleton each time the screen
		// resumes, replacing whatever placeholder another screen may have set.
		BitmapManager.INSTANCE.setPlaceholder(BitmapFactory.decodeResource(
				getResources(), R.drawable.image));
	}

}
