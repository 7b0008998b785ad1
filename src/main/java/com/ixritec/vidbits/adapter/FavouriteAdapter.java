/*
 * Shows saved favourites in a RecyclerView: null list entries become native ad rows, and other
 * entries become animated template rows with a delete button. The constructor reads the cached ad
 * config, and once the config arrives an interstitial is loaded. The first native ad that loads is
 * kept in a field and reused by later ad rows. A delete updates the list and the Room table at
 * once, but notifies the adapter only after a 300 ms fade. Touches on the animation go to
 * TouchListener, GestureListener and InterstitialCallback, which read and write activity, items
 * and interstitialAd directly, so these fields stay package-visible.
 */
package com.ixritec.vidbits.adapter;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.ixritec.vidbits.AdUtils;
import com.ixritec.vidbits.BaseActivity;
import com.ixritec.vidbits.MyApplication;
import com.ixritec.vidbits.R;
import com.ixritec.vidbits.activity.FavouriteActivity;
import com.ixritec.vidbits.model.AdConfig;
import com.ixritec.vidbits.model.Template;
import com.ixritec.vidbits.room.AppDatabase;
import com.ixritec.vidbits.room.entity.Favorite;
import com.ixritec.vidbits.view.AppPrefs;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;

import java.util.List;

public class FavouriteAdapter extends RecyclerView.Adapter<FavouriteAdapter.FavouriteViewHolder> {

    Activity activity;
    List<Favorite> items;
    InterstitialAd interstitialAd;
    /**
     * Set in two ways: synchronously from loadConfig's return value, and later through
     * onConfigReady. It stays null when ads are disabled.
     */
    private AdConfig config;
    /**
     * Shared by every ad row. Once it is set, bindAd inflates a new view around this same ad
     * instead of requesting another.
     */
    private NativeAd nativeAd;
    private final AppDatabase database;

    public FavouriteAdapter(Activity activity, List<Favorite> favouriteList) {
        this.activity = activity;
        this.items = favouriteList;
        // The app's one Room database, shared by every adapter instance.
        database = AppDatabase.getInstance(activity);
        AppPrefs.init(activity);
        // Must run after AppPrefs.init, since the ad-disabled check and the config loader may read
        // the preferences.
        loadConfig();
    }

    /**
     * Callback given to MyApplication.loadCachedAdsModel. The config is stored before
     * loadInterstitialAd runs because that method reads the interstitial id from it.
     */
    private void onConfigReady(AdConfig adConfig) {
        config = adConfig;
        loadInterstitialAd();
    }

    /**
     * Runs from the AdLoader callback and fills the holder that started the request. Keeping the
     * ad lets bindAd reuse it for other ad rows.
     */
    private void showNativeAd(FavouriteViewHolder viewHolder, NativeAd unifiedNativeAd) {
        nativeAd = unifiedNativeAd;
        RelativeLayout adPop = (RelativeLayout) activity.getLayoutInflater().inflate(R.layout.ad_creation, null);
        NativeAdView adView = adPop.findViewById(R.id.unified);
        AdUtils.populateNativeAdView(nativeAd, adView);
        viewHolder.adPlaceholder.removeAllViews();
        viewHolder.adPlaceholder.addView(adPop);
    }

    /**
     * Runs after the fade. The full notifyDataSetChanged rebinds every row, so each row's delete
     * listener captures its current favourite again.
     */
    private void onItemRemoved(FavouriteViewHolder viewHolder) {
        notifyItemRemoved(viewHolder.getAdapterPosition());
        notifyDataSetChanged();
    }

    private void onDeleteClicked(FavouriteViewHolder viewHolder, Favorite favourite, View v) {
        // The row's own favourite: until the fade ends, the row's position still counts the
        // entries removed before it, so a position would point at the next item. A second tap on
        // a row already removed does nothing.
        if (!items.contains(favourite)) return;
        Animation fadeOut = AnimationUtils.loadAnimation(activity, R.anim.fade_out);
        fadeOut.setDuration(300L);
        viewHolder.itemView.startAnimation(fadeOut);
        // The list and the database change before the fade finishes, so getItemCount already
        // reports the smaller size while the row is still fading.
        items.remove(favourite);
        database.favoriteDao().delete(favourite);
        // Waits for the fade's duration (300 ms) so the row can finish animating before the
        // adapter is told it is gone.
        new Handler(Looper.getMainLooper()).postDelayed(() -> onItemRemoved(viewHolder), fadeOut.getDuration());
    }

    final void loadInterstitialAd() {
        // Until the new load succeeds, the field is null. InterstitialCallback also sets it to
        // null before reloading.
        if (interstitialAd != null) interstitialAd = null;

        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(activity, config.getInterstitialAdId(), adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                // A failed load leaves no ad, and GestureListener then passes null to
                // AdUtils.showInterstitialAd.
                interstitialAd = null;
            }

            @Override
            public void onAdLoaded(@NonNull InterstitialAd ad) {
                interstitialAd = ad;
            }
        });
    }

    /**
     * Ads show only when the config exists and its ad status is exactly 0. Any other status only
     * logs.
     */
    private void bindAd(FavouriteViewHolder viewHolder, AdConfig adapterConfig) {
        if (adapterConfig != null && adapterConfig.getAdStatus() == 0) {
            // Each ad row bound before the first load returns starts its own request. Whichever ad
            // arrives last stays in nativeAd.
            if (nativeAd == null) {
                AdLoader.Builder builder = new AdLoader.Builder(activity, adapterConfig.getNativeAdId());
                builder.forNativeAd(unifiedNativeAd -> showNativeAd(viewHolder, unifiedNativeAd));
                NativeAdOptions.Builder optionsBuilder = new NativeAdOptions.Builder();
                VideoOptions.Builder videoBuilder = new VideoOptions.Builder();
                // Video ads start without sound.
                videoBuilder.setStartMuted(true);
                optionsBuilder.setVideoOptions(videoBuilder.build());
                builder.withNativeAdOptions(optionsBuilder.build());
                AdLoader adLoader = builder.build();

                AdRequest adRequest = new AdRequest.Builder().build();
                adLoader.loadAd(adRequest);
            } else {
                // Reuse path: a fresh ad_creation view is inflated around the existing ad and
                // replaces whatever the placeholder held.
                RelativeLayout adPop = (RelativeLayout) activity.getLayoutInflater().inflate(R.layout.ad_creation, null);
                NativeAdView adView = adPop.findViewById(R.id.unified);
                AdUtils.populateNativeAdView(nativeAd, adView);
                viewHolder.adPlaceholder.removeAllViews();
                viewHolder.adPlaceholder.addView(adPop);
            }
        } else {
            Log.i("Ads", "Ads not enabled");
        }
    }

    /**
     * Copies only path, id, title, name, thumbnail and premium, and the int id becomes its decimal
     * string. activity must be a BaseActivity, or the cast throws ClassCastException.
     */
    public static void openVideoDetail(Activity activity, Favorite favourite) {
        Template template = new Template();
        template.setPath(favourite.getPath());
        template.setId(Integer.toString(favourite.getId()));
        template.setTitle(favourite.getTitle());
        template.setName(favourite.getName());
        template.setThumbnail(favourite.getThumbnail());
        template.setPremium(favourite.isPremium());
        ((BaseActivity) activity).openTemplate(template, null);
    }

    /**
     * When ads are disabled, config stays null. bindAd then only logs, and no interstitial is ever
     * loaded.
     */
    public void loadConfig() {
        if (!AdUtils.areAdsDisabled(activity)) {
            config = MyApplication.loadCachedAdsModel(activity, this::onConfigReady);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull FavouriteAdapter.FavouriteViewHolder viewHolder, int i) {
        // Type 0 (null entry) binds an ad and type 1 binds a favourite; getItemViewType returns
        // only these two.
        int type = viewHolder.getItemViewType();
        if (type == 0) {
            bindAd(viewHolder, config);
        } else if (type == 1) {
            try {
                // Reads the holder's current position rather than i. Any exception in this block,
                // including the cast below, is printed and the row keeps its earlier content.
                Favorite fav = items.get(viewHolder.getAdapterPosition());
                Template template = new Template();
                template.setPath(fav.getPath());
                template.setTitle(fav.getTitle());
                template.setThumbnail(fav.getThumbnail());
                template.setCount(fav.getCount());
                template.setHeight(fav.getHeight());
                template.setWidth(fav.getWidth());
                template.setName(fav.getName());
                template.setDescription(fav.getDescription());
                template.setDuration(fav.getDuration());
                template.setPremium(fav.isPremium());

                // The hosting activity must be a FavouriteActivity. Otherwise the cast throws and
                // the catch below skips the rest of this row's binding.
                FavouriteActivity act = (FavouriteActivity) activity;

                BaseActivity.loadAndPlayTemplate(act, viewHolder.lottieView, template, viewHolder.loadingAnim);
                viewHolder.countText.setText(AdUtils.formatCount(fav.getCount()));
                viewHolder.favouriteButton.setImageResource(R.drawable.ic_delete);
                // A new TouchListener, with its own GestureDetector, is made on every bind.
                viewHolder.lottieView.setOnTouchListener(new TouchListener(this, viewHolder));
                // The delete listener captures this row's Favorite object, which onDeleteClicked
                // looks up in the list.
                viewHolder.favouriteButton.setOnClickListener(v -> onDeleteClicked(viewHolder, fav, v));

                if (fav.isPremium()) {
                    viewHolder.premiumBadge.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.premiumBadge.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @NonNull
    @Override
    public FavouriteAdapter.FavouriteViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int type) {
        // Only types 0 and 1 occur, so the null default is never passed to the holder.
        View view = null;
        if (type == 0) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.ad_view, viewGroup, false);
        } else if (type == 1) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_template_big, viewGroup, false);
        }
        return new FavouriteViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // null entries are ad slots
        Favorite item = items.get(position);
        if (item != null) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * Ad rows and template rows share this holder. findViewById returns null for ids missing from
     * the inflated layout, so only the fields of that row's own layout can be used.
     */
    public class FavouriteViewHolder extends RecyclerView.ViewHolder {
        ImageView favouriteButton, premiumBadge;
        LottieAnimationView loadingAnim;
        private final LottieAnimationView lottieView;
        TextView countText;
        private final FrameLayout adPlaceholder;

        public FavouriteViewHolder(@NonNull View itemView) {
            super(itemView);
            favouriteButton = itemView.findViewById(R.id.favourite);
            loadingAnim = this.itemView.findViewById(R.id.loading_anim);
            lottieView = itemView.findViewById(R.id.lottie);
            countText = this.itemView.findViewById(R.id.downloadTextCount);
            premiumBadge = this.itemView.findViewById(R.id.ivPremium);
            adPlaceholder = this.itemView.findViewById(R.id.fl_adplaceholder);

        }
    }
}
