/*
 * At startup the Application starts analytics, push notifications, AppPrefs and the ads SDK, then
 * fetches the ad configuration from the server. The first entry of that response is saved as JSON
 * in AppPrefs under "ADMOB_ADS_MODEL", the key loadCachedAdsModel reads back. A tapped
 * notification opens either a browser, the splash screen with a category tag, or the main
 * activity, depending on its payload.
 */
package com.ixritec.vidbits;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import com.ixritec.vidbits.activity.MainActivity;
import com.ixritec.vidbits.activity.SplashActivity;
import com.ixritec.vidbits.api.APIClient;
import com.ixritec.vidbits.model.AdConfig;
import com.ixritec.vidbits.view.AppPrefs;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.onesignal.OSNotificationOpenedResult;
import com.onesignal.OneSignal;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MyApplication extends Application {

    /**
     * Assigned in onCreate; setAdMobAppId reads the package manager through it.
     */
    public Context appContext;

    /**
     * Returns null when Gson produces no object from the stored string. The callback runs
     * synchronously and only when a config is found.
     */
    public static AdConfig loadCachedAdsModel(Context context, AdsModelCallback callback) {
        AppPrefs.init(context);
        AdConfig adConfig = new Gson().fromJson(AppPrefs.getString("ADMOB_ADS_MODEL"), AdConfig.class);
        if (adConfig != null) {
            if (callback != null) {
                callback.onAdsModelLoaded(adConfig);
            }
            return adConfig;
        }
        return null;
    }

    private void fetchAdsData() {

        final JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("app", "com.downloader");
        // The request is keyed by this package name. A failed call or an unsuccessful response
        // leaves the earlier cached config in place.
        Call<List<AdConfig>> call = APIClient.createService().getAdsData(getPackageName());
        call.enqueue(new Callback<List<AdConfig>>() {
            @Override
            public void onResponse(Call<List<AdConfig>> call, Response<List<AdConfig>> response) {
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        List<AdConfig> allAdsModels = new ArrayList<>(response.body());
                        AppPrefs.init(getApplicationContext());
                        // Only the first element is used. The app id is applied only when the
                        // status is 0, but the element is saved whatever its status. A null
                        // element is stored as Gson's "null", which reads back as null.
                        if (!allAdsModels.isEmpty()) {
                            AdConfig adConfig = allAdsModels.get(0);
                            if (adConfig != null) {
                                if (adConfig.getAdStatus() == 0) {
                                    setAdMobAppId(adConfig);
                                }
                            }
                            saveAdsModel(adConfig);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<List<AdConfig>> call, Throwable t) {

            }
        });
    }

    private void saveAdsModel(AdConfig mAdsModel) {
        AppPrefs.putString("ADMOB_ADS_MODEL", new Gson().toJson(mAdsModel));
    }

    /**
     * Writes the server's app id into the metadata bundle of this package's ApplicationInfo. A
     * missing bundle throws a NullPointerException, which is caught and printed.
     */
    private void setAdMobAppId(AdConfig mAdsModel) {
        ApplicationInfo applicationInfo = null;
        try {
            applicationInfo = appContext.getPackageManager().getApplicationInfo(appContext.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = applicationInfo.metaData;
            bundle.putString("com.google.android.gms.ads.APPLICATION_ID", mAdsModel.getAppId());
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this;
        FirebaseAnalytics.getInstance(this);

        OneSignal.initWithContext(appContext);
        // OneSignal Initialization
        OneSignal.setAppId("YOUR_ONESIGNAL_APP_ID");
        AppPrefs.init(appContext);
        OneSignal.setNotificationOpenedHandler(new NotificationOpenedHandler());
        MobileAds.initialize(appContext);
        // Runs last, after AppPrefs and MobileAds are initialised. The result arrives
        // asynchronously in the Retrofit callback.
        fetchAdsData();
    }

    public interface AdsModelCallback {
        void onAdsModelLoaded(AdConfig adConfig);
    }

    private class NotificationOpenedHandler implements OneSignal.OSNotificationOpenedHandler {

        @Override
        public void notificationOpened(OSNotificationOpenedResult result) {

            String launchUrl = result.getNotification().getLaunchURL();
            JSONObject additionalData = result.getNotification().getAdditionalData();

            try {
                // A launch url containing "http" opens in a browser and stops there. Without a
                // url, the additional data decides the target, and with no data nothing happens.
                if (launchUrl != null && launchUrl.contains("http")) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                    browserIntent.setData(Uri.parse(launchUrl));
                    // started from the application context, so a new task is required
                    browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(browserIntent);
                    return;
                } else if (additionalData == null) {
                    return;
                }
                // optString returns an empty string when the key is absent, so a payload without
                // catName goes to MainActivity.
                String catName = additionalData.optString("catName");
                Intent mainIntent;
                if (!catName.isEmpty()) {
                    mainIntent = new Intent(getApplicationContext(), SplashActivity.class);
                    mainIntent.putExtra("tag_search", catName);
                    mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mainIntent.putExtra("notify", true);
                    mainIntent.putExtra("category", true);
                } else {
                    mainIntent = new Intent(getApplicationContext(), MainActivity.class);
                    mainIntent.putExtra("notify", true);
                    // The task is cleared so MainActivity starts fresh with the notify flag, and
                    // NO_HISTORY keeps it off the back stack.
                    mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    mainIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
                            | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                }
                startActivity(mainIntent);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
