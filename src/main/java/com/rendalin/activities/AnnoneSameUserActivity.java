/*
 * Lists the other annonces of the same user, starting from the shared
 * ShowAnnonce.annonceForSameUser list and paging in more from the web service when a row past the
 * end of the list is tapped. Tapping a real row opens ShowAnnonce for that annonce and closes this
 * screen. Paging state lives in limit and limiteStop, which viewMore updates from the result of
 * its background load. A banner ad is loaded in onCreate and destroyed in onDestroy.
 */
package com.rendalin.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mopub.mobileads.MoPubView;
import com.rendalin.adapters.AnnonceAdapter;
import com.rendalin.object.Annonce;
import com.rendalin.util.ProgressTraitment;
import com.rendalin.webservice.WebService;
import com.rendalin.widget.MyToast;

import java.util.ArrayList;

public class AnnoneSameUserActivity extends Activity
	{

	    /**
	     * Holds the same list object as ShowAnnonce.annonceForSameUser rather than a copy, so
	     * viewMore appends into that shared static list in place.
	     */
	    private ArrayList<Annonce> annonces;
	    private ArrayList<Annonce> annonces_plus;

	    /**
	     * Offset passed to getAnnoncesByUser; raised by 30 before each request and lowered by 30
	     * when a request fails, so pages are asked for at 30, 60, 90 and so on.
	     */
	    private int limit = 0;
	    // set to true once the server returned no more annonces for this user
	    private boolean limiteStop = false;

	    private Context ctx;
        
	    private ListView mListView;
	    private AnnonceAdapter adapt;
	    private MoPubView moPubView;

	    

	    /** Called when the activity is first created. */
	    @Override
	    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_favourite);
		ctx = this;
		RendaLinActivity.sendAndSaveViewAnalytics("/Android: Annonces du même utilisateur");
		loadMoPubAd();
		initViews();
	    }


	    public void initViews() {
		TextView title = (TextView) findViewById(R.id.title_bar);
		title.setText(getString(R.string.annonce_user_title));
		// get the list view
		mListView = (ListView) findViewById(R.id.list_annonce);
		annonces = ShowAnnonce.annonceForSameUser;
		adapt = new AnnonceAdapter(this, annonces);
		mListView.setAdapter(adapt);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		    @Override
		    public void onItemClick(AdapterView<?> parent, final View view, int index,
			    long id) {
			// An index at or beyond the list size is treated as a request for more results rather
			// than an annonce.
			if (index < annonces.size()) {
			    Intent intent = new Intent(ctx, ShowAnnonce.class);
			    Bundle annonceBundle = new Bundle();
			    annonceBundle.putSerializable("annonce",
				    annonces.get(index));
			    intent.putExtra("comeFrom", 0);
			    intent.putExtras(annonceBundle);
			    startActivity(intent);
			    // With this screen finished, going back from the opened annonce does not return
			    // here.
			    finish();
			} else {
			    if (limiteStop) {
				new MyToast(ctx, getString(R.string.no_more_result), Toast.LENGTH_SHORT);
			    } else {
				viewMore();
			    }
			}
		    }

		});
	    }

	    /**
	     * display more annonces
	     */
	    public void viewMore() {
		// Incremented before the request so onLoadStarted sends the new offset.
		limit = limit + 30;
		ProgressTraitment prog = new ProgressTraitment(this) {

		    
			WebService ws;
			@Override
			public void onLoadStarted() {
				ws = new WebService(AnnoneSameUserActivity.this);
				// Runs as the load step of ProgressTraitment; sends the current annonce's user id,
				// the offset and the current annonce id, all read from ShowAnnonce.annonce.
				annonces_plus = ws.getAnnoncesByUser(ShowAnnonce.annonce.getUserId(), limit, ShowAnnonce.annonce.getIdAnnonce());
			}
			
			@Override
			public void onLoadFinished() {
				
				// Three outcomes: a non-empty page is appended and the adapter refreshed; an empty
				// page sets limiteStop so later taps only show the toast; a null result counts as
				// an error and rolls the offset back, e.g. a failed request at 60 returns limit to
				// 30 so the next tap asks for 60 again.
				if (annonces_plus != null && annonces_plus.size() > 0) {
				    for (int i = 0; i < annonces_plus.size(); i++)
					annonces.add(annonces_plus.get(i));
				    adapt.notifyDataSetChanged();
				} else if (annonces_plus != null && annonces_plus.size() == 0) {
				    new MyToast(ctx, getString(R.string.no_more_result), Toast.LENGTH_SHORT);
				    limiteStop = true;
				}
				else{
				    new MyToast(ctx, getString(R.string.error_loading), Toast.LENGTH_SHORT);
				    limit = limit - 30;
				}
			}
		};
		prog.DoTraitemnt(getString(R.string.loading), "");
		

	    }

	    @Override
	    protected void onResume() {
	        super.onResume();
	    	RendaLinActivity.sendAndSaveViewAnalytics("/Android: Annonces du même utilisateur");	
	    }   
	    
	    private void loadMoPubAd() {
	        moPubView = (MoPubView) findViewById(R.id.adview);
	        moPubView.setAdUnitId(getString(R.string.adunit_id));
	        moPubView.loadAd();
	    }
	    @Override
	    protected void onDestroy() {
	    	// Releases the ad view before the activity itself is torn down.
	    	moPubView.destroy();
	    	super.onDestroy();
	    }
	}
