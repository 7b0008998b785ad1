/*
 * Declares the Retrofit endpoints, resolved against the client's base URL. POST calls send a Gson
 * JsonObject body and are parsed into category, template or banner types; GET calls pass query
 * parameters.
 */
package com.ixritec.vidbits.api;

import com.ixritec.vidbits.model.AdConfig;
import com.ixritec.vidbits.model.Banner;
import com.ixritec.vidbits.network.response.CategoryResponse;
import com.ixritec.vidbits.network.response.TemplateResponse;
import com.google.gson.JsonObject;

import okhttp3.ResponseBody;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface ApiServiceInterface {

    /**
     * The Accept and Content-Type headers apply only to the method they annotate, so each JSON
     * POST repeats them.
     */
    @Headers({
            "Accept: application/json",
            "Content-Type: application/json"
    })

    @POST("getDashboardTemplate.php")
    Call<CategoryResponse> getDashboardTemplate(@Body JsonObject jsonObject);

    /**
     * Returns the raw ResponseBody, so no converter parses it. The id is sent as the query
     * parameter id.
     */
    @GET("addCreated.php")
    Call<ResponseBody> updateTemplateDownloadCount(@Query("id") String id);

    @Headers({
            "Accept: application/json",
            "Content-Type: application/json"
    })

    @POST("getTemplates.php")
    Call<TemplateResponse> getSearchedTemplates(@Body JsonObject jsonObject);

    @Headers({
            "Accept: application/json",
            "Content-Type: application/json"
    })

    @POST("getAllBanners.php")
    Call<List<Banner>> getAllBanners(@Body JsonObject jsonObject);

    @GET("getAllAds.php")
    Call<List<AdConfig>> getAdsData(@Query("app") String app);

    @Headers({
            "Accept: application/json",
            "Content-Type: application/json"
    })
    @POST("getallcategory.php")
    Call<CategoryResponse> getAllCategory(@Body JsonObject body);

}
