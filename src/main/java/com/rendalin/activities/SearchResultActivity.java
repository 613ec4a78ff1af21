/*
 * Lists the search results passed in by SearchActivity and loads further pages on demand.
 * initViews reads the serialized result list and the query from the intent and binds them to an
 * AnnonceAdapter. Tapping a result opens ShowAnnonce, and tapping past the last result calls
 * viewMore. viewMore advances the offset in limit, fetches the next page with the same query and
 * appends it to the displayed list, setting limiteStop once a page comes back empty.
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
import com.rendalin.global.constants.Constants;
import com.rendalin.object.Annonce;
import com.rendalin.util.BitmapManager;
import com.rendalin.util.ProgressTraitment;
import com.rendalin.webservice.WebService;
import com.rendalin.widget.MyToast;

import java.util.ArrayList;

public class SearchResultActivity extends Activity {

	private Context context;
	private ListView list;
	private ArrayList<Annonce> annonces;
	private AnnonceAdapter adapt;
	private MoPubView moPubView;
	private String query;
	/**
	 * Becomes true after an empty page; from then on the extra row only shows a toast.
	 */
	private boolean limiteStop = false;
	/**
	 * Offset of the last requested page: 0 for the page received at start, 30 after the first
	 * viewMore, 60 after the second.
	 */
	private int limit = 0;
	private int size = 0;
	ArrayList<Annonce> moreAnnonces;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_result);
		RendaLinActivity.sendAndSaveViewAnalytics("/Android: Resultat Recherche");
		initViews();
	}

	public void initViews() {
		
		loadMoPubAd();
		context = this;
		TextView title = (TextView) findViewById(R.id.title_bar);
		title.setText(getString(R.string.title_result_search));
		list = (ListView) findViewById(R.id.list_annonce);
		// Requires the query and annonces extras put by SearchActivity; without extras, getExtras
		// returns null and this line throws.
		query = getIntent().getExtras().getString("query");
		Bundle bn = new Bundle();
		bn = getIntent().getExtras();
		annonces = new ArrayList<Annonce>();
		annonces = (ArrayList<Annonce>) bn.getSerializable("annonces");
		// viewMore appends to annonces and then calls notifyDataSetChanged to refresh the list.
		adapt = new AnnonceAdapter(this, annonces);
		list.setAdapter(adapt);

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, final int index, long arg3) {
				if (index < annonces.size()) {
					Intent intent = new Intent(context, ShowAnnonce.class);
					Bundle b = new Bundle();
					b.putSerializable("annonce", annonces.get(index));
					intent.putExtras(b);
					intent.putExtra("comeFrom", Constants.COME_FROM_SEARCH);
					startActivity(intent);
				} else {
					// the row past the results loads the next page
					if (limiteStop)
						new MyToast(context, getString(R.string.no_more_result), Toast.LENGTH_SHORT);
					else
						viewMore();
				}
			}
		});
	}

	private void loadMoPubAd() {
		moPubView = (MoPubView) findViewById(R.id.adview);
		moPubView.setAdUnitId(getString(R.string.adunit_id));
		moPubView.loadAd();
	}

	@Override
	protected void onDestroy() {
		moPubView.destroy();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		RendaLinActivity.sendAndSaveViewAnalytics("/Android: Resultat Recherche");
		// BitmapManager is a shared singleton, so the placeholder is set again each time this
		// screen comes back.
		BitmapManager.INSTANCE.setPlaceholder(BitmapFactory.decodeResource(this.getResources(), R.drawable.image));
	}

	public void viewMore() {
		// The offset advances before the request. On a loading error it steps back by 30, so the
		// next tap asks for the same page again.
		limit = limit + 30;

		ProgressTraitment prog = new ProgressTraitment(this) {

			@Override
			public void onLoadStarted() {
				WebService ws = new WebService(SearchResultActivity.this);
				moreAnnonces = ws.getSearchedAnnonces(limit, query);
			}

			@Override
			public void onLoadFinished() {

				// moreAnnonces decides the outcome: items are appended one by one, an empty page
				// ends paging through limiteStop, and null counts as an error.
				if (moreAnnonces != null && moreAnnonces.size() > 0) {
					for (int i = 0; i < moreAnnonces.size(); i++)
						annonces.add(moreAnnonces.get(i));
					adapt.notifyDataSetChanged();
					size = annonces.size();
				} else if (moreAnnonces != null && moreAnnonces.size() == 0) {
					new MyToast(context, SearchResultActivity.this.getString(R.string.no_more_result), Toast.LENGTH_SHORT);
					limiteStop = true;
				} else {
					new MyToast(context, SearchResultActivity.this.getString(R.string.error_loading), Toast.LENGTH_SHORT);
					limit = limit - 30;

				}

			}

		};
		prog.DoTraitemnt(getString(R.string.search), "");
	}

}
