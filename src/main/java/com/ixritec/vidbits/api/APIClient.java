/*
 * Builds the Retrofit service for the app's HTTP calls. Its base URL comes from baseUrlFromJNI in
 * the native-lib library, which is loaded when the class is first used.
 */
package com.ixritec.vidbits.api;

import okhttp3.OkHttpClient;

import java.util.concurrent.TimeUnit;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class APIClient {

    public static Retrofit retrofit;

    static {
        System.loadLibrary("native-lib");
    }

    public static native String getFilterComplex(String key);

    public static native String baseUrlFromJNI();

    public static ApiServiceInterface createService() {
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        httpClient.readTimeout(60, TimeUnit.SECONDS);
        httpClient.connectTimeout(60, TimeUnit.SECONDS);

        // Each call builds a new Retrofit instance and overwrites the static retrofit field.
        retrofit = new Retrofit.Builder()
                .baseUrl(baseUrlFromJNI())
                .addConverterFactory(GsonConverterFactory.create())
                .client(httpClient.build())
                .build();
        return retrofit.create(ApiServiceInterface.class);
    }

}
