package com.dallavel.interracial.net;

import android.content.Context;

import com.dallavel.interracial.InterracialApplication;
import com.dallavel.interracial.utils.MarketUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class AddHeaderInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Request.Builder builder = request.newBuilder();

        builder.header("X-APP-VERSION", MarketUtils.GetClientVersion(InterracialApplication.getGlobalContext()).replace(".", ""));
        builder.header("X-DEVICE-ID", InterracialApplication.getGlobalContext()
                .getSharedPreferences("setting", Context.MODE_PRIVATE).getString("device_token", ""));
        builder.header("X-APP-DEVICE", MarketUtils.getTelImei(InterracialApplication.getGlobalContext()));

        builder.header("token", InterracialApplication.getGlobalContext()
                .getSharedPreferences("setting", Context.MODE_PRIVATE).getString("token", ""));
        builder.header("client","2");

        Request newRequest = builder.build();
        return chain.proceed(newRequest);
    }
}
