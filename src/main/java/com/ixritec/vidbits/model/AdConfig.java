/*
 * Gson fills these private fields from the ad-settings JSON by the keys named in @SerializedName,
 * and the class offers only getters. A key missing from the JSON leaves its field at the Java
 * default: null for the ids, and 0 for status, mode and interval. For example, JSON without
 * ad_interval gives getAdInterval() 0.
 */
package com.ixritec.vidbits.model;

import com.google.gson.annotations.SerializedName;

/**
 * One app's ad settings from getAllAds.php. Status 0 enables ads; mode 1 keeps the default ad
 * spacing, any other mode spaces list ads every adInterval entries.
 */
public class AdConfig {

    @SerializedName("app_id")
    private String appId;

    @SerializedName("banner_id")
    private String bannerAdId;

    @SerializedName("interstitial_id")
    private String interstitialAdId;

    @SerializedName("native_id")
    private String nativeAdId;

    @SerializedName("status")
    private int adStatus;

    @SerializedName("ad_mode")
    private int adMode;

    @SerializedName("ad_interval")
    private int adInterval;

    public String getAppId() {
        return appId;
    }

    public String getBannerAdId() {
        return bannerAdId;
    }

    public String getInterstitialAdId() {
        return interstitialAdId;
    }

    public String getNativeAdId() {
        return nativeAdId;
    }

    public int getAdStatus() {
        return adStatus;
    }

    public int getAdMode() {
        return adMode;
    }

    public int getAdInterval() {
        return adInterval;
    }
}
