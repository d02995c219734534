package com.velveLia.ApiCalling;

import android.os.Handler;
import android.os.Looper;

import com.velveLia.BuildConfig;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * One Retrofit for the backend at BuildConfig.BASE_URL, or at the URL that the system property
 * "base.url" names (a backend on this machine). Answers are handed to the main thread.
 */
public class RetrofitClient {
    private static RetrofitClient instance;
    private final String baseUrl;
    private final Api api;

    private RetrofitClient(String baseUrl) {
        this.baseUrl = baseUrl;
        Handler handler = new Handler(Looper.getMainLooper());
        api = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(handler::post)
                .build()
                .create(Api.class);
    }

    public static synchronized RetrofitClient getInstance() {
        String baseUrl = System.getProperty("base.url", BuildConfig.BASE_URL);
        if (instance == null || !instance.baseUrl.equals(baseUrl)) {
            instance = new RetrofitClient(baseUrl);
        }
        return instance;
    }

    public Api getApi() {
        return api;
    }
}
