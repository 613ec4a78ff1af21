/*
 * Shows the home screen: a gallery of the top-ten ads from the static SplashScreen.topTen list and
 * a paged list of recent ads, either used (neuve_flag 0) or new (neuve_flag 1), fetched through
 * WebService. The filter fields sortedby, region, agence_pro and neuve_flag are changed by the tab
 * buttons, the two quick-action menus and the region dialog. Each of these then calls
 * getRecentAnnonce, which reloads from offset 0. viewMore reuses the same filters with limit
 * raised by 30 and appends the page to the list the adapter already shows, so getRecentAnnonce
 * must have built that adapter first. Both loads run through ProgressTraitment: onLoadStarted
 * fetches the data and onLoadFinished updates the list and shows toasts.
 */
package com.rendalin.activities;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.mopub.mobileads.MoPubView;
import com.rendalin.adapters.AnnonceAdapter;
import com.rendalin.dialog.AlertMessage;
import com.rendalin.dialog.CustomDialog;
import com.rendalin.dialog.VoitureDialog;
import com.rendalin.global.constants.Constants;
import com.rendalin.object.Annonce;
import com.rendalin.util.BitmapManager;
import com.rendalin.util.ProgressTraitment;
import com.rendalin.webservice.WebService;
import com.rendalin.widget.ActionItem;
import com.rendalin.widget.MyToast;
import com.rendalin.widget.QuickAction;
import com.rendalin.widget.Top10Gallery;
import com.rendalin.widget.UiActionSheet;

import java.util.ArrayList;

/**
 * Cette activité représente la page d'accueil de l'application
 */
public class HomeActivity extends BaseVoitureActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private int width;
    private int height;
    /**
     * The activity itself, kept so the anonymous callbacks can pass it to intents, toasts and the
     * adapter.
     */
    private Context ctx;
    private Button neuve;
    private Button occasion;
    private ImageView search;
    /**
     * The first list of each pair is what the adapter shows; the page list holds only the page just
     * fetched by viewMore until it is appended.
     */
    private ArrayList<Annonce> annonces_occasion, pageOccasion;
    private ArrayList<Annonce> annonces_neuves, pageNeuves;
    private ListView listannonces;
    private AnnonceAdapter adapt;
    private Resources resources;

    /**
     * Selects the active list and is also sent to the web service: 0 for the used-car list and
     * tab, 1 for the new-car list and tab.
     */
    private int neuve_flag = 0;
    /**
     * Count of ads in the active list after the last successful load. List rows at this index or
     * later are not ads and instead trigger viewMore.
     */
    private int size;
    private ImageView filter;
    private PopupWindow popUp;
    private CustomDialog.Builder regionDialog;

    /**
     * SQL ORDER BY fragment passed as is to getDernieresAnnonces. The default matches the
     * most-recent sort choice.
     */
    private String sortedby = " ORDER BY updated_at DESC ";
    /**
     * Region filter sent to the web service. The empty string stands for every region.
     */
    private String region = "";

    private ImageView sort;
    private ImageView profilBtn;

    /**
     * Action ids for the two quick-action menus. All six differ, so each listener can switch on
     * actionId alone.
     */
    private final static int les_plus_recentes = 1;
    private final static int les_plus_cheres = 2;
    private final static int les_moins_cheres = 3;
    private final static int agence_et_particulier = 4;
    private final static int agence_seulement = 5;
    private final static int particulier_seulement = 6;

    private QuickAction sortQuickAction;
    private QuickAction NatureQuickAction;
    /**
     * Poster-type filter passed to the web service: empty for both types, or one of the Constants
     * query values.
     */
    private String agence_pro = "";
    TextView txtTrie, txtGouv;

    /**
     * Offset of the last page requested, in steps of 30: it is 0 after getRecentAnnonce, then 30,
     * 60 and so on after each viewMore.
     */
    private int limit = 0;
    /**
     * Set once a page comes back empty. While it is true, tapping past the last ad only shows a
     * toast instead of fetching. getRecentAnnonce clears it.
     */
    private boolean limiteStop = false;

    private MoPubView moPubView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home);
        // google analytics
        RendaLinActivity.sendAndSaveViewAnalytics("/Android: Accueil");
        // The ad view is looked up in the layout, so it can only be loaded after setContentView.
        loadMoPubAd();
        // ctx must be set before initViews, because the first load and the list click listener
        // started there use it.
        ctx = this;
        initViews();
        // The quick actions are built after the views because their listeners write to txtTrie.
        OnPrepareQuick();
    }

    public void initViews() {
        // get the display
        Display display = getWindowManager().getDefaultDisplay();
        width = display.getWidth(); // deprecated
        height = display.getHeight(); // deprecated
        resources = getApplicationContext().getResources();
        listannonces = (ListView) findViewById(R.id.list_annonce);
        neuve = (Button) findViewById(R.id.neuf);
        occasion = (Button) findViewById(R.id.occasion);
        search = (ImageView) findViewById(R.id.imgRecherche);
        filter = (ImageView) findViewById(R.id.imgPartPro);
        sort = (ImageView) findViewById(R.id.imgTrie);
        profilBtn = (ImageView) findViewById(R.id.ic_profil);
        txtTrie = (TextView) findViewById(R.id.txtTrie);
        txtGouv = (TextView) findViewById(R.id.txtGouv);
        neuve.setOnClickListener(this);
        filter.setOnClickListener(this);
        occasion.setOnClickListener(this);
        search.setOnClickListener(this);
        sort.setOnClickListener(this);
        profilBtn.setOnClickListener(this);

        // Builds the gallery from the static SplashScreen.topTen list, so no request is made here.
        getTopten();

        // Starts the first fetch with the default filters: used cars, newest first, all regions
        // and both poster types.
        getRecentAnnonce();

        listannonces.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
                // Rows below size are ads of the active list. For example, with 30 ads loaded, a
                // tap on index 30 or beyond asks for the next page.
                if (index < size) {
                    Intent intent = new Intent(ctx, ShowAnnonce.class);
                    Bundle b = new Bundle();
                    // neuve_flag picks the list the index is read from, the same flag the last
                    // load used to fill it.
                    if (neuve_flag == 0) {
                        b.putSerializable("annonce", annonces_occasion.get(index));
                    } else {
                        b.putSerializable("annonce", annonces_neuves.get(index));
                    }
                    intent.putExtras(b);
                    intent.putExtra("comeFrom", Constants.COME_FROM_HOME);
                    startActivity(intent);
                } else {
                    if (limiteStop) {
                        new MyToast(ctx, resources.getString(R.string.no_more_result), Toast.LENGTH_SHORT);
                    } else {
                        viewMore();
                    }
                }
            }
        });
    }

    /**
     * Builds two parallel lists, holding the first photo entry and the title of each top-ten ad,
     * and hands them with the top10 view to Top10Gallery. Gallery taps come back to this
     * activity's onItemClick.
     */
    public void getTopten() {
        ArrayList<String> pictures = new ArrayList<String>();
        ArrayList<String> titles = new ArrayList<String>();
        for (int i = 0; i < SplashScreen.topTen.size(); i++) {
            // An ad without photos gets an empty string, so pictures and titles keep the same
            // length and index i stays aligned in both.
            if (SplashScreen.topTen.get(i).getListPhoto() != null && SplashScreen.topTen.get(i).getListPhoto().length > 0)
                pictures.add(SplashScreen.topTen.get(i).getListPhoto()[0]);
            else
                pictures.add("");

            titles.add(SplashScreen.topTen.get(i).getTitre());
        }

        View view = findViewById(R.id.top10);
        Top10Gallery firstTop10Gallery = new Top10Gallery(this, pictures, titles, view);
        firstTop10Gallery.getMyGallery().setOnItemClickListener(this);
    }

    /**
     * Fetches the next 30-ad page for the active tab with the current filters and appends it to
     * the shown list. It relies on adapt having been built by a successful getRecentAnnonce.
     */
    public void viewMore() {
        // The offset is raised before the request, so after the first page the request starts from
        // 30.
        limit = limit + 30;
        ProgressTraitment prog = new ProgressTraitment(this) {

            @Override
            public void onLoadStarted() {
                WebService ws = new WebService(HomeActivity.this);
                if (neuve_flag == 0) {
                    // The page goes into a separate list, so the shown list is only changed in
                    // onLoadFinished on success.
                    pageOccasion = ws.getDernieresAnnonces(limit, neuve_flag, agence_pro, sortedby, region);
                } else {
                    pageNeuves = ws.getDernieresAnnonces(limit, neuve_flag, agence_pro, sortedby, region);
                }
            }

            @Override
            public void onLoadFinished() {
                switch (neuve_flag) {
                    case 0:
                        // A non-empty page is copied onto the shown list and size grows with it,
                        // for example 30 + 30 = 60. An empty page means there are no more results
                        // and sets limiteStop. A null page is treated as a load failure.
                        if (pageOccasion != null && pageOccasion.size() > 0) {
                            for (int i = 0; i < pageOccasion.size(); i++) {
                                annonces_occasion.add(pageOccasion.get(i));
                            }
                            adapt.notifyDataSetChanged();
                            size = (annonces_occasion.size());
                        } else if (pageOccasion != null && pageOccasion.size() == 0) {
                            new MyToast(ctx, resources.getString(R.string.no_more_result), Toast.LENGTH_SHORT);
                            limiteStop = true;
                        } else {
                            new MyToast(ctx, resources.getString(R.string.error_loading), Toast.LENGTH_SHORT);
                            // Undo the step so a retry asks for the same offset again, e.g. 60
                            // back to 30. The tab shown stays the highlighted one.
                            limit = limit - 30;
                            neuve.setBackgroundDrawable(resources.getDrawable(R.drawable.neuf));
                            occasion.setBackgroundDrawable(resources.getDrawable(R.drawable.occasion_h));
                        }
                        break;
                    case 1:
                        // Same handling as the used-car branch, applied to the new-car lists.
                        if (pageNeuves != null && pageNeuves.size() > 0) {
                            for (int i = 0; i < pageNeuves.size(); i++) {
                                annonces_neuves.add(pageNeuves.get(i));
                            }
                            adapt.notifyDataSetChanged();
                            size = (annonces_neuves.size());
                        } else if (pageNeuves != null && pageNeuves.size() == 0) {
                            new MyToast(ctx, resources.getString(R.string.no_more_result), Toast.LENGTH_SHORT);
                            limiteStop = true;
                        } else {
                            new MyToast(ctx, resources.getString(R.string.error_loading), Toast.LENGTH_SHORT);
                            // As in the used-car branch, the offset goes back one step so the next
                            // tap retries the same page.
                            limit = limit - 30;
                            neuve.setBackgroundDrawable(resources.getDrawable(R.drawable.neuf_h));
                            occasion.setBackgroundDrawable(resources.getDrawable(R.drawable.occasion));
                        }
                        break;
                    default:
                        break;
                }
            }
        };

        prog.DoTraitemnt(resources.getString(R.string.search), "");
    }

    /**
     * Reloads the active tab from the first page with the current filters, replacing the shown
     * list and its adapter. Every filter or tab change calls it.
     */
    public void getRecentAnnonce() {
        // Resetting the offset and the end flag lets viewMore page again from 30 after any filter
        // change.
        limit = 0;
        limiteStop = false;
        ProgressTraitment prog = new ProgressTraitment(this) {

            @Override
            public void onLoadStarted() {
                WebService ws = new WebService(HomeActivity.this);
                if (neuve_flag == 0) {
                    // The result replaces the active list itself. A null result signals a failed
                    // request and an empty list means no results.
                    annonces_occasion = ws.getDernieresAnnonces(limit, neuve_flag, agence_pro, sortedby, region);
                } else {
                    annonces_neuves = ws.getDernieresAnnonces(limit, neuve_flag, agence_pro, sortedby, region);
                }
            }

            @Override
            public void onLoadFinished() {
                switch (neuve_flag) {
                    case 0:
                        if (annonces_occasion != null && annonces_occasion.size() != 0) {
                            // A new adapter is built over the fresh list, which is the same list
                            // object that viewMore later appends to.
                            adapt = new AnnonceAdapter(ctx, annonces_occasion);
                            listannonces.setAdapter(adapt);
                            size = (annonces_occasion.size());
                        } else {
                            if (annonces_occasion != null && annonces_occasion.size() == 0) {
                                new MyToast(ctx, resources.getString(R.string.no_result), Toast.LENGTH_SHORT);
                                // Clearing the adapter empties the screen, so ads loaded under the
                                // previous filters are not left showing.
                                listannonces.setAdapter(null);
                            } else {
                                new MyToast(ctx, resources.getString(R.string.error_loading), Toast.LENGTH_SHORT);
                                listannonces.setAdapter(null);
                                neuve.setBackgroundDrawable(resources.getDrawable(R.drawable.neuf_h));
                                occasion.setBackgroundDrawable(resources.getDrawable(R.drawable.occasion));
                            }

                        }
                        break;
                    case 1:
                        if (annonces_neuves != null && annonces_neuves.size() != 0) {
                            adapt = new AnnonceAdapter(ctx, annonces_neuves);
                            listannonces.setAdapter(adapt);
                            size = (annonces_neuves.size());
                        } else {
                            if (annonces_neuves != null && annonces_neuves.size() == 0) {
                                new MyToast(ctx, resources.getString(R.string.no_result), Toast.LENGTH_SHORT);
                                listannonces.setAdapter(null);
                            } else {
                                new MyToast(ctx, resources.getString(R.string.error_loading), Toast.LENGTH_SHORT);
                                listannonces.setAdapter(null);
                                neuve.setBackgroundDrawable(resources.getDrawable(R.drawable.neuf));
                                occasion.setBackgroundDrawable(resources.getDrawable(R.drawable.occasion_h));
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        };
        prog.DoTraitemnt(resources.getString(R.string.search), "");
    }

    /**
     * Handles clicks by view id: the region confirm button, the two tabs, the profile icon, the
     * filter and sort icons and the search icon.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ok:
                // Reads the region chosen on the static wheel of UiActionSheet and shows its name.
                // The "Toutes" entry is then mapped to an empty filter.
                region = SplashScreen.regions.get(UiActionSheet.wheel.getCurrentItem()).getName();
                txtGouv.setText("R\u00e9gion : " + region);
                if (region.equals("Toutes")) {
                    region = "";
                }
                limit = 0;
                getRecentAnnonce();
                popUp.dismiss();
                break;
            // region Title Bar
            case R.id.occasion:
                occasion.setBackgroundDrawable(resources.getDrawable(R.drawable.occasion_h));
                neuve.setBackgroundDrawable(resources.getDrawable(R.drawable.neuf));
                // The flag is set before reloading, so getRecentAnnonce fetches and fills the
                // used-car list.
                neuve_flag = 0;
                txtTrie.setGravity(Gravity.LEFT);
                txtGouv.setGravity(Gravity.LEFT);
                getRecentAnnonce();
                break;
            case R.id.neuf:
                neuve.setBackgroundDrawable(resources.getDrawable(R.drawable.neuf_h));
                occasion.setBackgroundDrawable(resources.getDrawable(R.drawable.occasion));
                neuve_flag = 1;
                // The sort and region labels are aligned to the side of the selected tab.
                txtTrie.setGravity(Gravity.RIGHT);
                txtGouv.setGravity(Gravity.RIGHT);
                getRecentAnnonce();
                break;
            case R.id.ic_profil:
                // A logged-in user is offered a logout. Otherwise a broadcast with
                // ACTION_CHANGE_TAB asks for tab index 3.
                if (RendaLinActivity.isConnected) {
                    showMessage(Constants.DECONNECT);
                } else {
                    Intent intent = new Intent(RendaLinActivity.ACTION_CHANGE_TAB);
                    intent.putExtra(RendaLinActivity.CURRENT_TAB_INDEX, 3);
                    sendBroadcast(intent);
                }
                break;
            case R.id.imgPartPro:
                NatureQuickAction.show(v);
                break;
            // endregion


            // region body bar
            case R.id.imgRecherche:

                VoitureDialog dialog = new VoitureDialog(ctx) {
                    @Override
                    public void onOk() {

                        // The picked index is looked up in the same region list that is given to
                        // the dialog below, so the positions line up. The indifferent entry
                        // becomes an empty filter.
                        region = SplashScreen.listProperties.getRegions().get(pickerView.getCurrentItem())
                                .getName();
                        txtGouv.setText("R\u00e9gion : " + region);
                        if (region.equals(HomeActivity.this.getString(R.string.indiff))) {
                            region = "";

                        }
                        limit = 0;
                        getRecentAnnonce();

                    }
                };
                dialog.getDialog(SplashScreen.listProperties.getRegions(),
                        getString(R.string.choose_region)).show();
                break;
            case R.id.imgTrie:
                sortQuickAction.show(v);
                break;
            // endregion
            default:
                break;
        }
    }

    /**
     * Shows a confirmation dialog for the given message code. Only Constants.DECONNECT is handled,
     * and its OK clears the login and refreshes the profile icon.
     */
    private void showMessage(int msg) {
        AlertMessage deconnectDialog;
        switch (msg) {
            case Constants.DECONNECT:
                // deconnexion
                deconnectDialog = new AlertMessage(this) {
                    @Override
                    public void onOk() {
                        // Clearing both the flag and the user logs out app-wide, since they are
                        // static on RendaLinActivity.
                        RendaLinActivity.isConnected = false;
                        RendaLinActivity.user = null;
                        verifyIcProfil();
                    }

                    // Cancelling leaves the login state untouched.
                    @Override
                    public void onCancel() {

                    }
                };
                deconnectDialog.showCancelable(getString(R.string.msg_deconnect), getString(R.string.title_deconnect),
                        getString(R.string.ok), getString(R.string.cancel));
                break;
            default:
                break;
        }
    }

    /**
     * Prepare Sort and nature actions
     */
    private void OnPrepareQuick() {
        // Sort Quick Action
        ActionItem itemLesPlusRecentes = new ActionItem(les_plus_recentes, getResources().getDrawable(
                R.drawable.plus_recentes));
        ActionItem itemLesPlusCheres = new ActionItem(les_plus_cheres, getResources().getDrawable(
                R.drawable.plus_cheres));
        ActionItem itemLesMoinsCheres = new ActionItem(les_moins_cheres, getResources().getDrawable(
                R.drawable.moins_cheres));

        // Each menu gets three items, whose ids come back as actionId in the listener.
        sortQuickAction = new QuickAction(this, 1);
        sortQuickAction.addActionItem(itemLesPlusRecentes);
        sortQuickAction.addActionItem(itemLesPlusCheres);
        sortQuickAction.addActionItem(itemLesMoinsCheres);

        //setup the action item click listener
        sortQuickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
            @Override
            public void onItemClick(QuickAction source, int pos, int actionId) {
                sortQuickAction.getActionItem(pos);

                // Each choice stores a new ORDER BY fragment and label, then reloads from the
                // first page, because the pages already shown used the old order.
                switch (actionId) {
                    case les_plus_recentes:
                        sortedby = " ORDER BY updated_at DESC ";
                        txtTrie.setText(resources.getString(R.string.sort_date));
                        getRecentAnnonce();
                        break;
                    case les_plus_cheres:
                        sortedby = " ORDER BY prix DESC ";
                        txtTrie.setText(resources.getString(R.string.sort_high));
                        getRecentAnnonce();
                        break;
                    case les_moins_cheres:
                        sortedby = " ORDER BY prix ASC ";
                        txtTrie.setText(resources.getString(R.string.sort_low));
                        getRecentAnnonce();
                        break;
                    default:
                        break;
                }
            }
        });

        // Nature Quick Action
        ActionItem itemProPart = new ActionItem(agence_et_particulier, getResources().getDrawable(
                R.drawable.agence_et_particulier));
        ActionItem itemPro = new ActionItem(agence_seulement, getResources().getDrawable(R.drawable.agence_uniquement));
        ActionItem itemPart = new ActionItem(particulier_seulement, getResources().getDrawable(
                R.drawable.particulier_uniquement));

        NatureQuickAction = new QuickAction(this, 1);
        NatureQuickAction.addActionItem(itemProPart);
        NatureQuickAction.addActionItem(itemPro);
        NatureQuickAction.addActionItem(itemPart);

        // setup the action item click listener
        NatureQuickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {


            @Override
            public void onItemClick(QuickAction source, int pos, int actionId) {
                NatureQuickAction.getActionItem(pos);
                // Changing the poster-type filter also reloads from the first page, for the same
                // reason as the sort change.
                switch (actionId) {
                    case agence_et_particulier:
                        agence_pro = "";
                        getRecentAnnonce();
                        break;

                    case agence_seulement:
                        agence_pro = Constants.QUERY_AGENCE_ONLY;
                        getRecentAnnonce();
                        break;

                    case particulier_seulement:
                        agence_pro = Constants.QUERY_SIMPLE_USER_ONLY;
                        getRecentAnnonce();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Verify Profil Icon
     */
    private void verifyIcProfil() {
        // The selected state of the profile icon mirrors the static login flag. It is called on
        // resume and after logout.
        if (RendaLinActivity.isConnected) {
            profilBtn.setSelected(true);
        } else {
            profilBtn.setSelected(false);
        }
    }


    private void loadMoPubAd() {
        // Binds the layout's ad view to the ad unit id from resources and starts loading an ad.
        moPubView = (MoPubView) findViewById(R.id.adview);
        moPubView.setAdUnitId(getString(R.string.adunit_id));
        moPubView.loadAd();
    }

    @Override
    protected void onDestroy() {
        // The ad view is destroyed before super.onDestroy runs.
        moPubView.destroy();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // google analytics
        RendaLinActivity.sendAndSaveViewAnalytics("/Android: Accueil");
        // Sets the placeholder on the BitmapManager singleton each time this screen returns to the
        // front.
        BitmapManager.INSTANCE.setPlaceholder(BitmapFactory.decodeResource(getResources(), R.drawable.image));
        // The login state may have changed while the screen was away, so the icon is checked
        // again.
        verifyIcProfil();
    }


    /**
     * Opens the tapped top-ten ad. Positions at or past the list size wrap by modulo: with 10 ads,
     * position 23 opens ad 3.
     */
    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
        int i;
        if (position >= SplashScreen.topTen.size()) {
            i = position % SplashScreen.topTen.size();
        } else {
            i = position;
        }
        Intent intent = new Intent(ctx, ShowAnnonce.class);
        Bundle b = new Bundle();
        b.putSerializable("annonce", SplashScreen.topTen.get(i));
        intent.putExtras(b);
        intent.putExtra("comeFrom", Constants.COME_FROM_HOME);
        startActivity(intent);
    }
}
