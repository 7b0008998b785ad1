/*
 * Binds a list of video templates in which null entries are native ad slots, and sends taps on a
 * template's Lottie preview through interstitial ads before reporting them to an
 * ItemClickListener. The constructor loads the ad configuration. When its adStatus is 0, an
 * interstitial is preloaded and each ad slot loads its own native ad. A template row plays its
 * preview through BaseActivity.loadAndPlayTemplate and shows a premium badge and a favourite heart
 * backed by the Room favorite table. Tap gating uses two pieces of state: the per-adapter
 * firstTapHandled flag and the "maker_count" counter in AppPrefs, which outlives the adapter.
 */
package com.ixritec.vidbits.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.ixritec.vidbits.AdUtils;
import com.ixritec.vidbits.BaseActivity;
import com.ixritec.vidbits.MyApplication;
import com.ixritec.vidbits.R;
import com.ixritec.vidbits.activity.CategoryTemplateActivity;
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
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;

public class TemplateAdapter extends RecyclerView.Adapter<TemplateAdapter.TemplateViewHolder> {
   ArrayList<Template> templates;
   Activity activity;
   /**
    * The preloaded interstitial, or null while none is loaded. The load callbacks write it and the
    * tap callbacks read it.
    */
   InterstitialAd interstitialAd;
   ItemClickListener clickListener;
   /**
    * Ad configuration from MyApplication. A null value or a non-zero adStatus means no ads are
    * loaded.
    */
   private AdConfig adData;
   private final AppDatabase database;

   FirebaseAnalytics analytics;

   /**
    * Set on the first confirmed tap of this adapter instance, so a newly created adapter shows an
    * ad on its first tap again.
    */
   boolean firstTapHandled = false;

   public TemplateAdapter(Activity activity, ArrayList<Template> templates, ItemClickListener itemClickListener) {
      this.templates = templates;
      this.activity = activity;
      this.clickListener = itemClickListener;
      // The app's one Room database, shared by every adapter instance.
      database = AppDatabase.getInstance(activity);

      loadAdData();
   }

   /**
    * Attached to each template's Lottie view. It owns a GestureDetector and keeps the adapter and
    * holder so the static nested callbacks can reach them.
    */
   private static class TemplateTouchListener implements View.OnTouchListener {
      final TemplateAdapter adapter;
      private GestureDetector gestureDetector;
      final TemplateViewHolder holder;

      private static class GestureListener extends GestureDetector.SimpleOnGestureListener {
         final TemplateTouchListener touchListener;

         /**
          * Used for the first tap. After the interstitial closes, the tap is reported and a new
          * interstitial is requested, because a shown interstitial is not reused.
          */
         private static class TapAdCallback implements AdUtils.InterstitialListener {
            final GestureListener gestureListener;

            TapAdCallback(GestureListener gestureListener) {
               this.gestureListener = gestureListener;
            }

            @Override
            public void onAdDismissed() {
               TemplateTouchListener templateTouchListener = gestureListener.touchListener;
               // The position is read from the holder when the ad closes, not when the tap began,
               // so it reflects any change to the list in the meantime.
               templateTouchListener.adapter.clickListener.onItemClick(
                       templateTouchListener.holder.getAdapterPosition(),
                       templateTouchListener.holder
               );
               templateTouchListener.adapter.loadInterstitialAd();
            }

            @Override
            public void onAdFailedToShow() {
               // If the ad cannot be shown, the tap is still reported, but no new interstitial is
               // requested here.
               TemplateTouchListener templateTouchListener = gestureListener.touchListener;
               templateTouchListener.adapter.clickListener.onItemClick(
                       templateTouchListener.holder.getAdapterPosition(),
                       templateTouchListener.holder
               );
            }

            @Override
            public void onAdShown() {

            }
         }

         /**
          * Used when the tap counter reaches tapsPerInterstitial. It follows the same flow as
          * TapAdCallback, but clears the field before requesting the next interstitial.
          */
         private static class TapAdResetCallback implements AdUtils.InterstitialListener {
            final GestureListener gestureListener;

            TapAdResetCallback(GestureListener gestureListener) {
               this.gestureListener = gestureListener;
            }

            @Override
            public void onAdDismissed() {
               TemplateTouchListener templateTouchListener = gestureListener.touchListener;
               templateTouchListener.adapter.clickListener.onItemClick(
                       templateTouchListener.holder.getAdapterPosition(),
                       templateTouchListener.holder
               );
               templateTouchListener.adapter.interstitialAd = null;
               templateTouchListener.adapter.loadInterstitialAd();
            }

            @Override
            public void onAdFailedToShow() {
               TemplateTouchListener templateTouchListener = gestureListener.touchListener;
               templateTouchListener.adapter.clickListener.onItemClick(
                       templateTouchListener.holder.getAdapterPosition(),
                       templateTouchListener.holder
               );
            }

            @Override
            public void onAdShown() {

            }
         }

         GestureListener(TemplateTouchListener touchListener) {
            this.touchListener = touchListener;
         }

         /**
          * onSingleTapConfirmed fires only after the double-tap timeout passes with no second tap,
          * because SimpleOnGestureListener also acts as the detector's double-tap listener.
          */
         @Override
         public boolean onSingleTapConfirmed(MotionEvent e) {
            // The first confirmed tap shows an ad without touching maker_count.
            if (!touchListener.adapter.firstTapHandled) {
               touchListener.adapter.firstTapHandled = true;
               AdUtils.showInterstitialAd(
                       touchListener.adapter.activity,
                       touchListener.adapter.interstitialAd,
                       new TapAdCallback(this)
               );
            } else {
               // After the first tap, an interstitial is shown only every n-th tap
               int tapCount = AppPrefs.getInt("maker_count") + 1;
               // Example with tapsPerInterstitial 3 and a stored count of 1: this tap stores 2 and
               // opens the template. The next tap stores 3, which matches, so the count is reset
               // to 0 and the ad is shown.
               AppPrefs.putInt("maker_count", tapCount);
               // This is an exact match. A stored count already above tapsPerInterstitial keeps
               // growing and never triggers the ad branch.
               if (AdUtils.tapsPerInterstitial != tapCount) {
                  touchListener.adapter.clickListener.onItemClick(
                          touchListener.holder.getAdapterPosition(),
                          touchListener.holder
                  );
               } else {
                  // The count is reset before the ad is shown, so the cycle restarts even if the
                  // ad fails to show.
                  AppPrefs.putInt("maker_count", 0);
                  AdUtils.showInterstitialAd(
                          touchListener.adapter.activity,
                          touchListener.adapter.interstitialAd,
                          new TapAdResetCallback(this)
                  );
               }
            }
            return true;
         }

         @Override
         public boolean onSingleTapUp(MotionEvent e) {
            super.onSingleTapUp(e);
            return true;
         }
      }

      TemplateTouchListener(TemplateAdapter adapter, TemplateViewHolder holder) {
         this.adapter = adapter;
         this.holder = holder;
         gestureDetector = new GestureDetector(adapter.activity, new GestureListener(this));
      }

      @Override
      public boolean onTouch(View v, MotionEvent event) {
         // Every touch event, not just taps, goes to the detector and restarts the 300 ms press
         // animation on the whole row.
         gestureDetector.onTouchEvent(event);
         Animation animation = AnimationUtils.loadAnimation(adapter.activity, R.anim.anim_test);
         animation.setDuration(300);
         holder.itemView.startAnimation(animation);
         // Returning true consumes the touch, so the Lottie view's own click handling never runs
         // and the detector is the only way a tap gets through.
         return true;
      }
   }

   private void onAdDataReceived(AdConfig adData) {
      this.adData = adData;
      // adStatus 0 is the enabled state. Any other value, or a null config, stops here without
      // loading an interstitial.
      if (adData == null || adData.getAdStatus() != 0) return;
      AdRequest adRequest =
              new AdRequest.Builder().build();
      InterstitialAd.load(
              activity,
              this.adData.getInterstitialAdId(),
              adRequest,
              new InterstitialAdLoadCallback() {
                 @Override
                 public void onAdFailedToLoad(LoadAdError adError) {
                    interstitialAd = null;
                 }

                 @Override
                 public void onAdLoaded(InterstitialAd ad) {
                    interstitialAd = ad;
                 }
              }
      );
   }

   /**
    * Each slot holds its own native ad. destroy() is called on the ad the slot showed before the
    * new one replaces it, so ads still shown in other slots stay.
    */
   private void showNativeAd(TemplateViewHolder templateViewHolder, NativeAd nativeAd) {

      if (templateViewHolder.nativeAd != null) {
         templateViewHolder.nativeAd.destroy();
      }
      templateViewHolder.nativeAd = nativeAd;
      RelativeLayout adView =
              (RelativeLayout) activity.getLayoutInflater().inflate(R.layout.native_ad_list, null);
      AdUtils.populateNativeAdView(nativeAd, adView.findViewById(R.id.unified));
      // Clearing the container first keeps a single ad view per slot when a holder is bound again.
      templateViewHolder.adContainer.removeAllViews();
      templateViewHolder.adContainer.addView(adView);
   }

   private void toggleFavourite(int position, TemplateViewHolder holder, View v) {
      // The Favorite copies the template's fields. The string id is parsed as an int and is the
      // same key passed to exists.
      Favorite favorite = new Favorite();
      Template template = templates.get(position);
      favorite.setVideoUrl(template.getVideoUrl());
      favorite.setId(Integer.parseInt(template.getId()));
      favorite.setCategory(template.getCategory());
      favorite.setPreviewUrl(template.getPreviewUrl());
      favorite.setThumbnailUrl(template.getThumbnailUrl());
      favorite.setSoundUrl(template.getSoundUrl());
      favorite.setDownloadCount(template.getDownloadCount());
      favorite.setPremium(template.isPremium());
      favorite.setTags(template.getTags());
      favorite.setName(template.getName());
      favorite.setJsonUrl(template.getJsonUrl());
      favorite.setZipUrl(template.getZipUrl());
      holder.favouriteView.setImageResource(R.drawable.ic_like_fill);

      // exists returns 1 when a favorite with this id is stored. That value removes it; any other
      // value adds it.
      int isFav = database.favoriteDao().exists(Integer.parseInt(template.getId()));

      if (isFav == 1) {
         database.favoriteDao().delete(favorite);
         holder.favouriteView.setImageResource(R.drawable.ic_favorite);
      } else {
         holder.favouriteView.setImageResource(R.drawable.ic_like_fill);
         database.favoriteDao().insert(favorite);
         // Analytics is logged only when adding, as the event FAVORITE with the template name. An
         // exception there is printed and does not undo the insert.
         try {
            analytics = FirebaseAnalytics.getInstance(activity);
            Bundle params = new Bundle();
            params.putString("FAVORITE", template.getName());
            analytics.logEvent("FAVORITE", params);
         } catch (Exception e) {
            e.printStackTrace();
         }
      }
   }

   /**
    * Requests a new interstitial with the interstitial id from adData. The field stays null until
    * the load callback fills it.
    */
   final void loadInterstitialAd() {
      if (interstitialAd != null) {
         interstitialAd = null;
      }
      AdRequest adRequest =
              new AdRequest.Builder().build();
      InterstitialAd.load(
              activity,
              adData.getInterstitialAdId(),
              adRequest,
              new InterstitialAdLoadCallback() {
                 @Override
                 public void onAdFailedToLoad(LoadAdError adError) {
                    interstitialAd = null;
                 }

                 @Override
                 public void onAdLoaded(InterstitialAd ad) {
                    interstitialAd = ad;
                 }
              }
      );
   }

   private void loadNativeAd(TemplateViewHolder templateViewHolder, AdConfig adData) {
      if (adData == null || adData.getAdStatus() != 0) {
         Log.i("Ads", "Ads not enabled");
      } else {
         AdLoader.Builder adLoaderBuilder =
                 new AdLoader.Builder(activity, adData.getNativeAdId());

         // Each loaded native ad goes to this holder, replacing and destroying the one it showed
         // before.
         adLoaderBuilder.forNativeAd(nativeAd -> showNativeAd(templateViewHolder, nativeAd));

         NativeAdOptions.Builder builder = new NativeAdOptions.Builder();

         VideoOptions.Builder videoOptions =
                 new VideoOptions.Builder();
         videoOptions.setStartMuted(true);

         builder.setVideoOptions(videoOptions.build());
         adLoaderBuilder.withNativeAdOptions(builder.build());

         // This runs on every bind of an ad slot, so a slot that scrolls back into view loads a
         // new ad.
         adLoaderBuilder
                 .build()
                 .loadAd(new AdRequest.Builder().build());
      }
   }

   public void loadAdData() {
      if (!AdUtils.areAdsDisabled(activity)) {
         // adData takes the value that loadCachedAdsModel returns. Its callback passes a config to
         // onAdDataReceived, which stores it again and preloads an interstitial.
         adData = MyApplication.loadCachedAdsModel(activity, adModel -> onAdDataReceived(adModel));
      }
   }

   @Override
   public void onBindViewHolder(TemplateViewHolder holder, int position) {
      int viewType = holder.getItemViewType();
      if (viewType == 0) {
         // Ad slots have no template, so view type 0 only loads a native ad.
         loadNativeAd(holder, this.adData);
      } else if (viewType == 1) {

         try {
            Template template = templates.get(holder.getAdapterPosition());

            // The count is stored as a string. Integer.valueOf parses it and formatCount turns it
            // into display text.
            holder.downloadCountView.setText(AdUtils.formatCount(Integer.valueOf(template.getDownloadCount())));

            // The cast ties this adapter to CategoryTemplateActivity. Any other host throws here,
            // and the catch leaves the row with only the count set.
            CategoryTemplateActivity activity = (CategoryTemplateActivity) this.activity;
            BaseActivity.loadAndPlayTemplate(
                    activity,
                    holder.lottieView,
                    template,
                    holder.loadingAnim
            );
            // The heart icon is set for both cases on each bind, so a recycled row does not keep
            // another template's state.
            int isfav = database.favoriteDao().exists(Integer.parseInt(template.getId()));
            if (isfav == 1) {
               holder.favouriteView.setImageResource(R.drawable.ic_like_fill);
            } else {
               holder.favouriteView.setImageResource(R.drawable.ic_favorite);
            }

            if (template.isPremium()) {
               holder.premiumView.setVisibility(View.VISIBLE);
            } else {
               holder.premiumView.setVisibility(View.GONE);
            }

            // A new touch listener, with its own GestureDetector, is attached on every bind and
            // replaces the one from the previous template.
            holder.lottieView.setOnTouchListener(new TemplateTouchListener(this, holder));
            // The click passes the bind-time position to toggleFavourite, which reads the template
            // at that index.
            holder.favouriteView.setOnClickListener(v -> toggleFavourite(position, holder, v));
         } catch (Exception e) {
            e.printStackTrace();
         }
      }
   }

   @Override
   public TemplateViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View itemView;
      if (viewType == 0) {
         // View type 0 gets the ad layout and all other types get the big template layout. Both
         // use the same holder class.
         itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ad_view, parent, false);
      } else {
         itemView =
                 LayoutInflater.from(parent.getContext()).inflate(R.layout.item_template_big, parent, false);
      }
      return new TemplateViewHolder(itemView);
   }

   public void setTemplates(ArrayList<Template> templates) {
      // The list reference is kept, not copied. The full refresh rebinds every row, including ad
      // slots, which then load new native ads.
      this.templates = templates;
      notifyDataSetChanged();
   }

   @Override
   public int getItemCount() {
      return this.templates.size();
   }

   // A null entry marks the slot of a native ad
   @Override
   public int getItemViewType(int position) {
      Template template = templates.get(position);
      if (template != null) {
         return 1;
      }
      return 0;
   }

   public interface ItemClickListener {
      void onItemClick(int position, TemplateViewHolder holder);
   }

   /**
    * One holder class serves both layouts, so views missing from the inflated layout stay null. Ad
    * rows use only adContainer and nativeAd; template rows use the other fields.
    */
   public class TemplateViewHolder extends RecyclerView.ViewHolder {
      LottieAnimationView loadingAnim;
      public LottieAnimationView lottieView;
      ImageView favouriteView;
      ImageView premiumView;
      TextView downloadCountView;
      private final FrameLayout adContainer;
      private NativeAd nativeAd;

      public TemplateViewHolder(View view) {
         super(view);
         this.loadingAnim = view.findViewById(R.id.loading_anim);
         this.favouriteView = view.findViewById(R.id.favourite);
         this.lottieView = view.findViewById(R.id.lottie);
         this.premiumView = view.findViewById(R.id.ivPremium);
         this.adContainer = view.findViewById(R.id.fl_adplaceholder);
         this.downloadCountView = view.findViewById(R.id.downloadTextCount);
      }
   }
}
