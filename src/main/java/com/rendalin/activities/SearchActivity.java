/*
 * Search form screen that joins the criteria held by BaseSearchActivity into one query string and
 * fetches the first page of results. The web call fills annonces, and the result screen then
 * receives both the list and the query so it can request more pages.
 */
package com.rendalin.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.rendalin.object.Annonce;
import com.rendalin.util.ProgressTraitment;
import com.rendalin.webservice.WebService;
import com.rendalin.widget.MyToast;

import java.util.ArrayList;

public class SearchActivity extends BaseSearchActivity {

	private Context context;
	ArrayList<Annonce> annonces;
	Annonce annonceQuery;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// context is set after the listener is attached. It is read only inside callbacks, which
		// run after onCreate returns.
		customInitViews();
		context = this;
	}

	public void customInitViews() {
		Button chercher = (Button) findViewById(R.id.btn_chercher);
		chercher.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getAnnonce();
			}
		});
	}

	public void getAnnonce() {
		ProgressTraitment prog = new ProgressTraitment(this) {

			@Override
			public void onLoadStarted() {
				// query is reset on each search because it is inherited and would otherwise keep
				// the previous text. The loop reads the first 40 entries of queries, so that array
				// must hold at least 40.
				query = "";
				WebService ws = new WebService(SearchActivity.this);
				// concatenate every search criterion into one query string
				for (int i = 0; i < 40; i++)
					query += queries[i];
				annonces = ws.getSearchedAnnonces(0, query);
			}

			@Override
			public void onLoadFinished() {

				// Offset 0 is the first page. Results go to SearchResultActivity together with the
				// query, while an empty list or null gives a toast instead.
				if (annonces != null && annonces.size() > 0) {

					Intent intent = new Intent(context, SearchResultActivity.class);
					Bundle b = new Bundle();
					b.putSerializable("annonces", annonces);
					intent.putExtras(b);
					intent.putExtra("query", query);
					SearchActivity.this.startActivity(intent);
				} else if (annonces != null && annonces.size() == 0) {
					new MyToast(context, SearchActivity.this.getString(R.string.no_result), Toast.LENGTH_SHORT);
				} else
					new MyToast(context, SearchActivity.this.getString(R.string.error_loading), Toast.LENGTH_SHORT);

			}

		};
		prog.DoTraitemnt(getString(R.string.loading), "");
	}

}
