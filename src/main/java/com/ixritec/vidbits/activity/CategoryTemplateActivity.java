/*
 * Shows the templates for one search term, taken from the intent, in a two-column staggered grid,
 * and pages more in from the template search API as the user scrolls. onCreate wires the views and
 * starts loading the ad config. When the intent has extras it also builds the grid, which fetches
 * page 1. fetchTemplates and loadMoreTemplates both append to the shared templates list that the
 * adapter renders, and only refreshContent clears it. The page and loading fields keep
 * scroll-driven requests to one page at a time, and the back button may show an interstitial
 * before leaving.
 */
package com.ixritec.vidbits.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ixritec.vidbits.AdUtils;
import com.ixritec.vidbits.BaseActivity;
import com.ixritec.vidbits.MyApplication;
import com.ixritec.vidbits.R;
import com.ixritec.vidbits.adapter.TemplateAdapter;
import com.ixritec.vidbits.api.APIClient;
import com.ixritec.vidbits.model.AdConfig;
import com.ixritec.vidbits.model.Template;
import com.ixritec.vidbits.network.response.TemplateResponse;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.JsonObject;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CategoryTemplateActivity extends BaseActivity {

    TemplateAdapter adapter;
    FirebaseAnalytics firebaseAnalytics;
    /**
     * Holds whatever loadCachedAdsModel returns at first, and is then overwritten when
     * onConfigLoaded runs.
     */
    public AdConfig config;

    /**
     * The 1-based page number sent with each request. It is raised before each scroll-driven load
     * and set back to 1 by refreshContent.
     */
    private int page=1;
    private StaggeredGridLayoutManager layoutManager;
    /**
     * "Latest" is replaced by the trimmed intent extra when the intent has extras.
     */
    private String searchTerm="Latest";
    private RecyclerView recyclerView;
    private LinearLayout noDataLayout;
    private SwipeRefreshLayout refreshLayout;
    private ShimmerFrameLayout shimmerLayout;
    private TextView searchedTermView;
    private ImageView backButton;
    private boolean loading=false;
    private int visibleItemCount;
    private int firstVisiblePosition;
    private int totalItemCount;
    /**
     * Stays null until a load succeeds, and is set back to null when a load fails.
     */
    private InterstitialAd interstitialAd;
    private Context context;
    /**
     * The adapter is built on this same list, so every clear or append here shows up after
     * notifyDataSetChanged.
     */
    ArrayList<Template> templates = new ArrayList<>();


    private void initViews(){
        backButton=findViewById(R.id.back);
        searchedTermView=findViewById(R.id.searched_term);
        refreshLayout=findViewById(R.id.refreshLayout);
        recyclerView=findViewById(R.id.recyclerview_template);
        noDataLayout=findViewById(R.id.no_data);
        shimmerLayout=findViewById(R.id.shimmer_view_container);
    }

    private void loadConfig() {
        // context must already be set, because onConfigLoaded passes it to the ad calls.
        config= MyApplication.loadCachedAdsModel(context,this::onConfigLoaded);
    }

    private void onConfigLoaded(AdConfig adConfig) {
        this.config = adConfig;
        AdUtils.loadBannerAd(this, config);
        // An interstitial is requested only when ads are enabled and adMode is 0. The banner call
        // above runs either way.
        if (!AdUtils.areAdsDisabled(context) && config.getAdMode()==0) {
            InterstitialAd.load(context, config.getInterstitialAdId(), new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    interstitialAd = null;
                }

                @Override
                public void onAdLoaded(InterstitialAd interstitialAd) {
                    CategoryTemplateActivity.this.interstitialAd = interstitialAd;
                }
            });
        }
    }


    /**
     * Starts over from page 1. The list is emptied and the adapter notified first, because
     * fetchTemplates appends rather than replaces. loading is cleared so that scrolling can page
     * again.
     */
    private void refreshContent(){
        templates.clear();
        adapter.notifyDataSetChanged();
        page=1;
        loading=false;
        fetchTemplates(searchTerm);
        refreshLayout.setRefreshing(false);
    }

    private void onBackClicked(View view){
        // The screen closes once the ad is dismissed or fails to show.
        AdUtils.showInterstitialAd(this, interstitialAd, new AdUtils.InterstitialListener() {
            @Override
            public void onAdDismissed() {
                onBackPressed();
            }

            // Does nothing, so leaving waits for onAdDismissed.
            @Override
            public void onAdShown() {

            }

            @Override
            public void onAdFailedToShow() {
                onBackPressed();
            }
        });
    }

    /**
     * Shows the shimmer and appends one page, built from the current page field, to templates.
     */
    private void fetchTemplates(String term){
        shimmerLayout.setVisibility(View.VISIBLE);
        shimmerLayout.startShimmer();
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("app","com.ixritec.vidbits");
        jsonObject.addProperty("page", page);
        jsonObject.addProperty("search", term);
        APIClient.createService().getSearchedTemplates(jsonObject).enqueue(new Callback<TemplateResponse>() {
            @Override
            public void onResponse(Call<TemplateResponse> call, Response<TemplateResponse> response) {
                shimmerLayout.stopShimmer();
                shimmerLayout.setVisibility(View.GONE);
                refreshLayout.setVisibility(View.VISIBLE);
                // An unsuccessful response or a null body leaves the list unchanged, with the
                // shimmer already hidden.
                if(response.isSuccessful()&&response.body()!=null){
                    TemplateResponse templateResponse=response.body();

                    // A null entry is inserted after every AdUtils.adInterval templates
                    for(int i=0;i<templateResponse.getTemplates().size();i++){
                        // With adInterval 4 and 10 templates this yields T0–T3, null, T4–T7,
                        // null, T8, T9, which is 12 entries. i restarts at 0 for every page, so
                        // the spacing restarts per page. adInterval must not be 0, or the modulo
                        // throws ArithmeticException.
                        if(i%AdUtils.adInterval==0&&i!=0)
                            templates.add(null);
                        templates.add(templateResponse.getTemplates().get(i));
                    }
                    adapter.notifyDataSetChanged();
                    refreshLayout.setRefreshing(false);
                    // The empty state appears only when the whole list is empty, not when a later
                    // page returns nothing.
                    if(templates.size()==0)
                        noDataLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(Call<TemplateResponse> call, Throwable t) {
                // The list is kept as it is, so earlier pages stay visible after a failed request.
                refreshLayout.setRefreshing(false);
                if(templates.size()==0)
                noDataLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Works like fetchTemplates, but without the shimmer, and it clears loading once a page
     * arrives.
     */
    private void loadMoreTemplates(String term){
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("app","com.ixritec.vidbits");
        jsonObject.addProperty("page", page);
        jsonObject.addProperty("search", term);
        APIClient.createService().getSearchedTemplates(jsonObject).enqueue(new Callback<TemplateResponse>() {
            @Override
            public void onResponse(Call<TemplateResponse> call, Response<TemplateResponse> response) {
                if(response.isSuccessful()&&response.body()!=null){
                    // The page has arrived, so scrolling to the end may ask for the next one.
                    loading=false;
                    TemplateResponse templateResponse=response.body();
                    for(int i=0;i<templateResponse.getTemplates().size();i++){
                        if(i % AdUtils.adInterval==0&&i!=0)
                            templates.add(null);

                        templates.add(templateResponse.getTemplates().get(i));
                    }
                    adapter.setTemplates(templates);
                    adapter.notifyDataSetChanged();
                }

            }

            @Override
            public void onFailure(Call<TemplateResponse> call, Throwable t) {
                if(templates.size()==0)
                    noDataLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    TemplateAdapter.ItemClickListener itemClickListener=new TemplateAdapter.ItemClickListener() {
        @Override
        public void onItemClick(int position, TemplateAdapter.TemplateViewHolder holder) {
            // position indexes templates, including the null slots inserted between pages'
            // entries.
            Template template=templates.get(position);
            openTemplate(template, holder.lottieView);
        }
    };

    private void setupRecyclerView(){
        adapter = new TemplateAdapter(this,templates,itemClickListener);
        // The grid has two vertical columns, so findFirstVisibleItemPositions returns one position
        // per column.
        layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener(){
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // For example, with 6 children on screen, 14 as the first column's first visible
                // position and 20 items in total, 6 + 14 >= 20, so the next page is requested.
                visibleItemCount = layoutManager.getChildCount();
                totalItemCount = layoutManager.getItemCount();
                int[] firstPositions = layoutManager.findFirstVisibleItemPositions(null);
                // Guards the [0] read. When no positions come back, firstVisiblePosition keeps its
                // previous value.
                if (firstPositions != null && firstPositions.length > 0) {
                    firstVisiblePosition = firstPositions[0];
                }
                // Once set, loading stays true until the page arrives or refreshContent resets
                // it, so scrolling requests one page at a time.
                if (!loading && (visibleItemCount+firstVisiblePosition) >= totalItemCount) {
                    loading = true;
                    page=page+1;
                    // loadMoreTemplates reads page when it runs, 100 ms later on the main thread,
                    // so it sends the value that was just incremented.
                    new Handler(getMainLooper()).postDelayed(()->loadNextPage(),100);
                }
            }

            private void loadNextPage(){
                loadMoreTemplates(searchTerm);
            }
        });
        // Without a network, no first page is fetched and the grid stays empty until the user
        // refreshes or scrolls.
        if (isNetworkAvailable(context)) {
            fetchTemplates(searchTerm);
        }
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keep the screen on while this activity is visible
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_category_template);
        initViews();
        // Set before loadConfig, which uses context.
        context=this;
        loadConfig();

        Intent intent = getIntent();
        if (intent.getExtras()!=null) {
            // The trimmed value is what gets searched and logged, while the title shows the extra
            // as given.
            searchTerm = intent.getStringExtra("tag_search").trim();
            searchedTermView.setText(intent.getStringExtra("tag_search"));
            setupRecyclerView();
        }

        refreshLayout.setOnRefreshListener(this::refreshContent);
        backButton.setOnClickListener(this::onBackClicked);
        try {
            // Obtain the FirebaseAnalytics instance.
            firebaseAnalytics = FirebaseAnalytics.getInstance(this);
            Bundle bundle = new Bundle();
            // When the intent has no extras, "Latest" is logged as the category.
            bundle.putString("CATEGORY", searchTerm);
            firebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
