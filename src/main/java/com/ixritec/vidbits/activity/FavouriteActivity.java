package com.ixritec.vidbits.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.airbnb.lottie.LottieAnimationView;
import com.ixritec.vidbits.AdUtils;
import com.ixritec.vidbits.BaseActivity;
import com.ixritec.vidbits.MyApplication;
import com.ixritec.vidbits.R;
import com.ixritec.vidbits.adapter.FavouriteAdapter;
import com.ixritec.vidbits.model.AdConfig;
import com.ixritec.vidbits.room.AppDatabase;
import com.ixritec.vidbits.room.entity.Favorite;
import com.facebook.shimmer.ShimmerFrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists stored favourites in a two-column staggered grid, with null spacer entries between groups.
 */
public class FavouriteActivity extends BaseActivity {
    private RecyclerView recyclerView;
    private LinearLayout noDataLayout;
    private ImageView backButton;
    private LottieAnimationView lottieView;
    Context context;

    RelativeLayout contentLayout;

    private ShimmerFrameLayout shimmerLayout;
    private AdConfig adConfig;

    List<Favorite> favourites = new ArrayList<>();
    private AppDatabase database;


    private void initViews() {
        backButton = findViewById(R.id.back);
        recyclerView = findViewById(R.id.favorite_recycler);
        noDataLayout = findViewById(R.id.no_data);
        lottieView = findViewById(R.id.lottiAnimationNodata);
        lottieView.playAnimation();
        contentLayout=findViewById(R.id.relativelayout);
        shimmerLayout = findViewById(R.id.shimmer_view_container);
    }

    private void onConfigLoaded(AdConfig adConfig) {
        this.adConfig = adConfig;
        AdUtils.loadBannerAd(this, this.adConfig);
        if(adConfig!=null&&adConfig.getAdMode()!=1) {
            // adInterval is static, so this also changes the spacing used by other screens such
            // as CategoryTemplateActivity. It is applied only for a non-null config whose adMode
            // is not 1.
            AdUtils.adInterval = adConfig.getAdInterval();
        }
    }

    private void onBackClicked(View view) {
        onBackPressed();
    }

    private void showFavourites(){
        shimmerLayout.stopShimmer();
        shimmerLayout.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2,StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        FavouriteAdapter adapter = new FavouriteAdapter(this, favourites);
        recyclerView.setAdapter(adapter);
    }

    public void loadConfig() {
        // When ads are disabled no config is loaded, so onConfigLoaded never runs and neither the
        // banner nor the interval update happens.
        if(!AdUtils.areAdsDisabled(context))
            adConfig = MyApplication.loadCachedAdsModel(context,this::onConfigLoaded);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorite_list);
        context = this;
        initViews();
        loadConfig();

        backButton.setOnClickListener(this::onBackClicked);
        shimmerLayout.setVisibility(View.VISIBLE);
        shimmerLayout.startShimmer();
        // Favourites are read synchronously here, so the list is complete before the no-data check
        // and before showFavourites creates the adapter.
        loadFavourites();
        // Null spacers only appear once there are more than adInterval entries, so a size of 0
        // means no favourites were stored.
        noDataLayout.setVisibility(favourites.size() > 0 ? View.GONE : View.VISIBLE);
        showFavourites();
    }



    public void loadFavourites(){
        // The app's one database, so reopening the screen opens no further connections.
        database = AppDatabase.getInstance(context);
        List<Favorite> storedFavourites = database.favoriteDao().getAll();
        // A null entry is inserted after every AdUtils.adInterval favourites
        for(int i=0;i<storedFavourites.size();i++){
            // With adInterval 3 and 7 favourites the list becomes F0–F2, null, F3–F5, null, F6,
            // which is 9 entries. adInterval must not be 0, or the modulo throws
            // ArithmeticException.
            if(i%AdUtils.adInterval==0&&i!=0)
                favourites.add(null);

            favourites.add(storedFavourites.get(i));
        }
    }

}
