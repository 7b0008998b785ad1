/*
 * Static helpers the screens call directly: app folders made on demand, number and extension
 * formatting, store, share and review intents, toasts, and the ad calls. Banner and native ads
 * pass one gate: a config whose ad status is 0 and areAdsDisabled returning false. The banner gets
 * its config from MyApplication.loadCachedAdsModel through a callback, and the native ad uses that
 * call's return value. Interstitials arrive already loaded and are only shown here, with
 * InterstitialListener turning the full-screen callbacks into the screen's three outcomes.
 */
package com.ixritec.vidbits;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.ixritec.vidbits.model.AdConfig;

import java.io.File;
import java.util.Locale;

/**
 * Shared helpers of the screens: app folders, counts, store and share intents, device info, toasts,
 * and every ad call.
 */
public class AdUtils {

    // A null (ad slot) entry follows every adInterval templates in the lists.
    public static int adInterval = 4;
    // Every tapsPerInterstitial-th template tap goes through an interstitial.
    public static Integer tapsPerInterstitial = 3;
    public static String developerName = "Ixritec";
    public static String supportEmail = "support@ixritec.example";
    /**
     * One shared Animation, fading from 40% to full opacity over 300 ms; it is built once, when
     * the class loads.
     */
    public static Animation fadeAnimation = newFadeAnimation();

    /**
     * For one showInterstitialAd call the listener hears either onAdShown and then onAdDismissed,
     * or onAdFailedToShow alone, which also covers a null ad.
     */
    public interface InterstitialListener {
        void onAdDismissed();

        void onAdShown();

        void onAdFailedToShow();
    }

    private static Animation newFadeAnimation() {
        Animation animation = new AlphaAnimation(0.4f, 1f);
        animation.setDuration(300);
        return animation;
    }

    public static void initialize(Context context) {
        MobileAds.initialize(context);
    }

    /**
     * A purchase check. Nothing in the app sells an ad-free version, so ads are never bought off.
     */
    public static boolean areAdsDisabled(Context context) {
        // Always false, so this check never stops any ad call below; only the other conditions
        // beside it do.
        return false;
    }

    // The folder <files>/<name>, made if missing.
    public static String getInternalDir(Context context, String name) {
        File dir = new File(context.getFilesDir(), name);
        // The mkdirs result is ignored: an existing folder also gives false, and the path is
        // returned either way.
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    // The folder <external movies>/<name>, made if missing: where exported videos go.
    public static String getDownloadFolder(Context context, String name) {
        File dir = new File(context.getExternalFilesDir(Environment.DIRECTORY_MOVIES), name);
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    // 999 stays "999"; 1500 gives "1.5K" and 2300000 "2.3M".
    public static String formatCount(int count) {
        // Counts below 1000, negative ones included, print as they are.
        if (count < 1000) {
            return String.valueOf(count);
        }
        if (count < 1000000) {
            // Locale.US keeps the decimal point a dot on devices whose locale writes a comma.
            return String.format(Locale.US, "%.1fK", count / 1000f);
        }
        return String.format(Locale.US, "%.1fM", count / 1000000f);
    }

    // The file extension of the path in upper case, "" when it has none.
    public static String getExtensionUpperCase(String path) {
        // lastIndexOf picks the final dot, so "clip.final.mp4" gives "MP4".
        int dot = path.lastIndexOf('.');
        return dot < 0 ? "" : path.substring(dot + 1).toUpperCase(Locale.US);
    }

    public static void openPlayStore(Context context, String packageName) {
        try {
            // The market: scheme opens the store app; when no app takes it, the same page opens as
            // a web link.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    public static void shareToWhatsApp(Activity activity, String path, boolean isVideo) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(isVideo ? "video/*" : "image/*");
        // The authority must be the one a FileProvider is registered under, and the file must lie
        // under one of that provider's configured paths.
        intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(activity, "com.ixritec.vidbits.provider", new File(path)));
        // Lets the receiving app read that content Uri.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Sending to this one package means an absent app throws ActivityNotFoundException instead
        // of showing a chooser; the catch turns that into a toast.
        intent.setPackage("com.whatsapp");
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, "WhatsApp is not installed", Toast.LENGTH_SHORT).show();
        }
    }

    public static String getDeviceInfo() {
        return Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")";
    }

    public static void showCustomToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void requestReview(Activity activity) {
        ReviewManager manager = ReviewManagerFactory.create(activity);
        // Two steps: the review info is fetched first and the flow launches with it; a failed
        // fetch ends quietly with nothing shown.
        manager.requestReviewFlow().addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                manager.launchReviewFlow(activity, task.getResult());
            }
        });
    }

    /**
     * Shows the ad when there is one; the listener hears of its dismissal, or of its failure when
     * there is none to show.
     */
    public static void showInterstitialAd(Activity activity, InterstitialAd interstitialAd, InterstitialListener listener) {
        // The listener must not be null: every path calls it, and here it hears the failure
        // straight away.
        if (interstitialAd == null || areAdsDisabled(activity)) {
            listener.onAdFailedToShow();
            return;
        }
        // The callback is set before show so the showed, dismissed and failed events all reach the
        // listener.
        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdShowedFullScreenContent() {
                listener.onAdShown();
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                listener.onAdDismissed();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                listener.onAdFailedToShow();
            }
        });
        interstitialAd.show(activity);
    }

    // Fills the ad view's headline and hands it the ad.
    public static void populateNativeAdView(NativeAd nativeAd, NativeAdView adView) {
        // The given ad view must contain R.id.ad_headline, or headline is null and setText throws.
        TextView headline = adView.findViewById(R.id.ad_headline);
        headline.setText(nativeAd.getHeadline());
        adView.setHeadlineView(headline);
        adView.setNativeAd(nativeAd);
    }

    // A banner in the screen's banner_container, when the config enables ads.
    public static void loadBannerAd(Activity activity, AdConfig config) {
        ViewGroup container = activity.findViewById(R.id.banner_container);
        // An ad status other than 0 means no banner; a screen without banner_container is skipped
        // too.
        if (container == null || config == null || config.getAdStatus() != 0 || areAdsDisabled(activity)) {
            Log.i("Ads", "Banner not shown");
            return;
        }
        AdView adView = new AdView(activity);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(config.getBannerAdId());
        // Clearing first keeps repeated calls from stacking banners in one container.
        container.removeAllViews();
        container.addView(adView);
        adView.loadAd(new AdRequest.Builder().build());
    }

    // The stored config's banner.
    public static void loadAdsFromServer(Activity activity) {
        // The banner loads from within the callback, with whatever config it is handed; a null one
        // is skipped by loadBannerAd.
        MyApplication.loadCachedAdsModel(activity, config -> loadBannerAd(activity, config));
    }

    // A native ad into the placeholder, whose parent shows once the ad is in.
    public static void loadNativeAd(Activity activity, FrameLayout placeholder, RelativeLayout parent) {
        // Called with a null callback; only the returned config is used, and a null one hides the
        // slot.
        AdConfig config = MyApplication.loadCachedAdsModel(activity, null);
        if (config == null || config.getAdStatus() != 0 || areAdsDisabled(activity)) {
            parent.setVisibility(View.GONE);
            return;
        }
        new AdLoader.Builder(activity, config.getNativeAdId()).forNativeAd(nativeAd -> {
            // Inflated without attaching, then added after the placeholder is cleared, so a later
            // ad replaces the earlier one.
            View adLayout = activity.getLayoutInflater().inflate(R.layout.native_ad_list, placeholder, false);
            populateNativeAdView(nativeAd, adLayout.findViewById(R.id.unified));
            placeholder.removeAllViews();
            placeholder.addView(adLayout);
            // The parent turns visible only once an ad arrives; a failed load leaves its
            // visibility as it was.
            parent.setVisibility(View.VISIBLE);
        }).build().loadAd(new AdRequest.Builder().build());
    }
}
