package com.dallavel.interracial.net;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public class ApiClient {

    private static final String API_BASE_URL = "https://api.example/";
    /** System property that points the app at another API server (runs and tests on this machine). */
    public static final String API_URL_PROPERTY = "interracial.api.url";
    private static ApiService sApiService;

    public static void init() {
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS);

        httpClient.addInterceptor(new AddHeaderInterceptor());

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty(API_URL_PROPERTY, API_BASE_URL))
                .client(httpClient.build())
                .addConverterFactory(InterConvertFactory.create())
                .build();

        sApiService = retrofit.create(ApiService.class);
    }

    public static ApiService getApiService() {
        return sApiService;
    }
}
