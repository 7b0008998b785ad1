/*
 * Runs the home screen of the app. onCreate binds the views and attaches TemplateAdapter2 to the
 * templates list. It then loads the ad config, starts the Play in-app update check, shows the
 * AppUpdater dialog, builds the exit dialog and fetches banners and dashboard templates, or
 * finishes at once when there is no network. Pull-to-refresh runs both fetches again, and each
 * fetch stops the refresh spinner in its callback. The install-state listener registered in
 * checkForUpdate is removed in onDestroy, which relies on appUpdateManager having been created
 * during onCreate.
 */
package com.ixritec.vidbits.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ixritec.vidbits.AdUtils;
import com.ixritec.vidbits.BaseActivity;
import com.ixritec.vidbits.MyApplication;
import com.ixritec.vidbits.R;
import com.ixritec.vidbits.adapter.SliderAdapter;
import com.ixritec.vidbits.adapter.TemplateAdapter2;
import com.ixritec.vidbits.api.APIClient;
import com.ixritec.vidbits.model.AdConfig;
import com.ixritec.vidbits.model.Banner;
import com.ixritec.vidbits.network.response.CategoryResponse;
import com.ixritec.vidbits.network.response.TemplateCategory;
import com.ixritec.vidbits.view.AppPrefs;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.tasks.OnSuccessListener;
import com.github.javiersantos.appupdater.AppUpdater;
import com.google.gson.JsonObject;
import com.onesignal.OneSignal;
import com.smarteist.autoimageslider.IndicatorView.animation.type.IndicatorAnimationType;
import com.smarteist.autoimageslider.SliderView;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainActivity extends BaseActivity {

    private SwipeRefreshLayout refreshLayout;
    private Context context;
    /**
     * The same list instance is handed to TemplateAdapter2 in onCreate. loadDashboardTemplates
     * clears and refills it in place and then notifies the adapter, so this field must not be
     * pointed at a new list once the adapter exists.
     */
    public ArrayList<TemplateCategory> templates;
    private RecyclerView recyclerView;
    private TemplateAdapter2 templateAdapter;
    private SliderView sliderView;
    private ProgressBar sliderProgress;
    /**
     * Assigned in two places: from the return value of MyApplication.loadCachedAdsModel in
     * loadAppAd, and from the config passed to applyAdConfig.
     */
    public AdConfig appConfig;
    private ImageView moreMenuIcon, myCreationIcon, settingsIcon, premiumIcon, favoriteIcon;
    private CardView sliderCard;
    private ShimmerFrameLayout shimmerView;
    private Dialog exitDialog;
    private AppUpdateManager appUpdateManager;
    /**
     * Holds the last successfully loaded interstitial; it is set to null when a load fails.
     */
    private InterstitialAd interstitialAd;
    /**
     * Kept in a field so that the exact instance registered in checkForUpdate can be unregistered
     * in onDestroy.
     */
    InstallStateUpdatedListener installStateListener = state -> onInstallStateUpdate(state);

    /*
    * Bind ViewS
    */
    private void bindViews() {
        //binding Views
        moreMenuIcon = findViewById(R.id.imageview_more_menu);
        myCreationIcon = findViewById(R.id.myCreation);
        recyclerView = findViewById(R.id.recyclerview);
        sliderView = findViewById(R.id.imageSlider);
        sliderProgress = findViewById(R.id.sliderProgress);
        refreshLayout = findViewById(R.id.refreshLayout);
        favoriteIcon = findViewById(R.id.favorite);
        settingsIcon = findViewById(R.id.bt_settings);
        premiumIcon = findViewById(R.id.ivPremium);
        sliderCard = findViewById(R.id.cardview_slider);
        shimmerView = findViewById(R.id.shimmer_view_container);

    }
    /**
     * Stores the ad config and loads the interstitial ad. */
    private void applyAdConfig(AdConfig config) {
        // Stored first, because the ad unit id below is read from this field rather than from the
        // parameter.
        appConfig = config;

        // Any count mode other than 1 copies the config's ad interval into AdUtils.adInterval;
        // mode 1 leaves the current value.
        if (config != null && config.getAdMode() != 1) {
            AdUtils.adInterval = config.getAdInterval();
        }
        /**
         * Load the interstitial ad with the ad unit id from the config
         * */

        AdRequest adRequest = new AdRequest.Builder()
                .build();
        // The load is asynchronous, so interstitialAd keeps its earlier value until one of the
        // callbacks below runs.
        InterstitialAd.load(context, appConfig.getInterstitialAdId(), adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                // Qualified with MainActivity.this because the callback parameter has the same
                // name and would otherwise shadow the field.
                MainActivity.this.interstitialAd = interstitialAd;

            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                // No parameter shadows the name here, so this clears the activity's field and
                // drops any ad loaded earlier.
                interstitialAd = null;


            }
        });




    }
// in-App Update

    private void checkForUpdate() {
        // The manager is stored because onRestartClick and onDestroy use this same instance.
        appUpdateManager = AppUpdateManagerFactory.create(this);
        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(new OnSuccessListener<AppUpdateInfo>() {
            @Override
            public void onSuccess(AppUpdateInfo updateInfo) {
                Log.e("AVAILABLE_VERSION_CODE", "" + updateInfo.availableVersionCode());
                // 2: update available, 1: immediate update
                if (updateInfo.updateAvailability() == 2 && updateInfo.isUpdateTypeAllowed(1)) {
                    try {
                        // Starts the immediate update flow (type 1), hosted by this activity, with
                        // request code 121.
                        appUpdateManager.startUpdateFlowForResult(updateInfo, 1, MainActivity.this, 121);
                    } catch (IntentSender.SendIntentException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        // Registered straight after the info request, so install state changes are reported
        // whether or not the flow above starts. onDestroy unregisters it.
        appUpdateManager.registerListener(installStateListener);
    }

    /**
     * Called for every install state change through installStateListener; only the downloaded
     * status brings up the restart snackbar.
     */
    private void onInstallStateUpdate(InstallState state) {
        // 11: update downloaded
        if (state.installStatus() == 11) {
            showUpdateSnackbar();
        } else {
            Log.e("UPDATE", "Not downloaded yet");
        }
    }

// On Click Events

    private void openFavourites(View view) {
        startActivity(new Intent(context, FavouriteActivity.class));
    }

    /**
     * Handler for pull-to-refresh. Both loads call setRefreshing(false) in their own callbacks, so
     * the spinner stops as soon as either request finishes.
     */
    private void refreshAll() {
        loadBanners();
        loadDashboardTemplates();
    }

    private void onRestartClick(View view) {
        // Asks Play Core to install the downloaded update, which restarts the app.
        appUpdateManager.completeUpdate();
    }


    private void exitApp(View view) {
        finish();
    }

    private void dismissExitDialog(View view) {
        // The guard means a tap on No does nothing if the dialog is already hidden.
        if (exitDialog.isShowing()) {
            exitDialog.dismiss();
        }
    }
    private void showUpdateSnackbar() {
        // Indefinite length, so the snackbar stays on screen until the user taps Restart or it is
        // dismissed.
        Snackbar snackbar = Snackbar.make(
                findViewById(android.R.id.content),
                R.string.update_almost_finished,
                Snackbar.LENGTH_INDEFINITE);

        snackbar.setAction(getString(R.string.restart), view -> onRestartClick(view));

        snackbar.show();
    }

    /**
     * Loads the dashboard templates.
     */
    private void loadDashboardTemplates() {
        // The list is hidden and the shimmer placeholder shown until one of the callbacks below
        // restores the list.
        refreshLayout.setVisibility(View.INVISIBLE);
        shimmerView.setVisibility(View.VISIBLE);
        shimmerView.startShimmer();
        // Clearing and notifying before the request removes the old rows at once, so a refresh
        // never shows stale and new categories mixed together.
        templates.clear();
        templateAdapter.notifyDataSetChanged();
        JsonObject params = new JsonObject();
        // Only page 1 is requested, with an empty search string, so the dashboard shows the first
        // page of categories.
        params.addProperty("app", "com.ixritec.vidbits");
        params.addProperty("page", 1);
        params.addProperty("search", "");
        APIClient.createService()
                .getDashboardTemplate(params)
                .enqueue(new Callback<CategoryResponse>() {
                    @Override
                    public void onResponse(Call<CategoryResponse> call, Response<CategoryResponse> response) {
                        // Success and failure restore the same visibility state; only a successful
                        // response with a body also appends categories.
                        shimmerView.stopShimmer();
                        shimmerView.setVisibility(View.GONE);
                        refreshLayout.setVisibility(View.VISIBLE);
                        refreshLayout.setRefreshing(false);
                        if (response.isSuccessful() && response.body() != null) {
                            templates.addAll(response.body().categories);
                            templateAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onFailure(Call<CategoryResponse> call, Throwable t) {
                        shimmerView.stopShimmer();
                        shimmerView.setVisibility(View.GONE);
                        refreshLayout.setVisibility(View.VISIBLE);
                        refreshLayout.setRefreshing(false);
                    }
                });

    }

 /**
     * Shows the app update dialog.
     */
    public void showUpdateDialog() {
        AppUpdater updateDialog = new AppUpdater(this);
        updateDialog.setTitleOnUpdateAvailable(R.string.update_title);
        updateDialog.setContentOnUpdateAvailable(R.string.update_content);
        updateDialog.setButtonUpdate("Update Now");
        // The dialog cannot be cancelled by the user.
        updateDialog.setButtonDoNotShowAgain(null);
        updateDialog.setButtonDismiss(null);
        updateDialog.setCancelable(false);
        updateDialog.dismiss();
        updateDialog.start();
    }

 /**
     * Loads the banners into the auto image slider.
     */
    public void loadBanners() {
        JsonObject params = new JsonObject();
        params.addProperty("app", "com.ixritec.vidbits");

        APIClient.createService()
                .getAllBanners(params)
                .enqueue(new Callback<List<Banner>>() {
                    @Override
                    public void onResponse(Call<List<Banner>> call, Response<List<Banner>> response) {
                        refreshLayout.setRefreshing(false);
                        if (response.isSuccessful() && response.body() != null) {
                            // The response body is copied into a new list before it is handed to
                            // the slider adapter.
                            List<Banner> list = new ArrayList<>(response.body());
                            SliderAdapter adapter = new SliderAdapter(context, list);
                            sliderView.setSliderAdapter(adapter);
                            sliderView.setIndicatorEnabled(true);
                            sliderView.setAutoCycle(true);
                            sliderView.setIndicatorAnimation(IndicatorAnimationType.FILL);
                            // The slider progress bar is hidden only on a successful response; on
                            // an error response or a failure it keeps its current visibility.
                            sliderProgress.setVisibility(View.GONE);

                            // The card is shown only when at least one banner arrived; for
                            // example, an empty list of banners hides it.
                            if (!list.isEmpty()) {
                                sliderCard.setVisibility(View.VISIBLE);
                            } else {
                                sliderCard.setVisibility(View.GONE);
                            }
                        } else {
                            sliderCard.setVisibility(View.GONE);
                        }

                    }

                    @Override
                    public void onFailure(Call<List<Banner>> call, Throwable t) {
                        // As for an error response: no banners, so no card and no refresh spinner.
                        refreshLayout.setRefreshing(false);
                        sliderCard.setVisibility(View.GONE);
                    }
                });

    }

 /**
     * Loads the ad config unless the app is ad free.
     */
    public void loadAppAd() {
        // When ads are disabled nothing is loaded, so appConfig stays as it was and no
        // interstitial is requested.
        if (!AdUtils.areAdsDisabled(context)) {
            // The config is taken from the return value and also passed to applyAdConfig through
            // the callback, which sets appConfig again and starts the interstitial load.
            appConfig = MyApplication.loadCachedAdsModel(context, config -> {
                applyAdConfig(config);
            });



        }
    }

 /**
     * Builds the exit dialog.
     */
    public void showExitDialog() {
        // Built once during onCreate and reused: onBackPressed only shows this instance and never
        // creates a new one.
        exitDialog = new Dialog(this);
        // No title, requested on both the dialog and its window.
        exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        exitDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        exitDialog.setContentView(R.layout.dialog_exit_screen);
        // Transparent, so only the layout's own background shows.
        exitDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Neither an outside touch nor the back key closes the dialog, so only Yes or No can close
        // it.
        exitDialog.setCanceledOnTouchOutside(false);
        exitDialog.setCancelable(false);
        TextView yesBtn = exitDialog.findViewById(R.id.tv_yes);
        TextView backBtn = exitDialog.findViewById(R.id.tv_no);
        // Yes finishes this activity; No only hides the dialog.
        yesBtn.setOnClickListener(view -> exitApp(view));

        backBtn.setOnClickListener(view -> dismissExitDialog(view));

    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is never called, so the back key only opens the exit dialog; leaving
        // the screen goes through the dialog's Yes button.
        if (!this.isFinishing()) {
            if (exitDialog != null) {
                exitDialog.show();
            }

        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Called after super; appUpdateManager is set by checkForUpdate during onCreate, before
        // any early finish.
        appUpdateManager.unregisterListener(installStateListener);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Set before bindViews and the loads, because every later step passes this field as the
        // Context.
        context = this;
        bindViews();
        // Created before the adapter so that the adapter receives the list instance the loads
        // later fill.
        templates = new ArrayList<>();
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        templateAdapter = new TemplateAdapter2(context, templates);
        recyclerView.setAdapter(templateAdapter);
        loadAppAd();
        checkForUpdate();
        showUpdateDialog();
        AdUtils.initialize(context);
        // Only builds the exit dialog; it is shown later from onBackPressed.
        showExitDialog();
        AppPrefs.init(this);



        favoriteIcon.setOnClickListener(view -> openFavourites(view));

        myCreationIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, MyCreationActivity.class));
            }
        });

        settingsIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, SettingActivity.class));

            }
        });

        moreMenuIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both the settings icon and the more-menu icon open SettingActivity.
                startActivity(new Intent(context, SettingActivity.class));

            }
        });

        checkAndRequestPermissions();
        premiumIcon.setOnClickListener(view -> {
        });
        // Without a network the activity finishes straight after setting itself up, and nothing is
        // fetched.
        if (isNetworkAvailable(context)) {
            loadBanners();
            loadDashboardTemplates();
        } else {
            finish();
        }

        refreshLayout.setOnRefreshListener(() -> refreshAll());

        try {
            // Tags the push-notification user with the device's ANDROID_ID and a fixed version
            // string of "1.3". Any exception is printed, so a failure here does not stop onCreate.
            OneSignal.sendTag("device_id", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
            OneSignal.sendTag("version", "1.3");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
