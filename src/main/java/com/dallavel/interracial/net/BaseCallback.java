package com.dallavel.interracial.net;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.dallavel.interracial.InterracialApplication;
import com.dallavel.interracial.R;
import com.dallavel.interracial.activity.ActivityLogOrReg;
import com.dallavel.interracial.utils.MarketUtils;
import com.dallavel.interracial.utils.VLog;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class BaseCallback <T> implements Callback<Result<T>> {

    protected abstract void onSuccess(Call<Result<T>> call, T data);

    @Override
    public final void onResponse(Call<Result<T>> call, Response<Result<T>> response) {
        if (response.isSuccessful()) {
            Result<T> result = response.body();
            if (result != null && result.isSuccessful()) {
                onSuccess(call, result.data);
            } else
                onFail(call, null, response);
        } else
            onFail(call, null, response);
    }

    @Override
    public final void onFailure(Call<Result<T>> call, Throwable t) {
        onFail(call, t, null);
    }

    protected void onFail(Call<Result<T>> call, Throwable t, Response<Result<T>> response) {
        VLog.w("onFail, t: %s, response: %s", t, response);
        Context cxt = InterracialApplication.getGlobalContext();
        if (t != null || response == null) {
            Toast.makeText(cxt, R.string.network_error, Toast.LENGTH_SHORT).show();
        } else if (!response.isSuccessful()) {
            if(response.code() == 403){
                SharedPreferences pref = cxt.getSharedPreferences("setting", Context.MODE_PRIVATE);
                MarketUtils.ClearUserInfo(pref);
                Intent intent = new Intent(cxt, ActivityLogOrReg.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                cxt.startActivity(intent);
            }
            else
                Toast.makeText(cxt, String.valueOf(response.code()), Toast.LENGTH_SHORT).show();
        } else {
            Result<T> result = response.body();
            if (result != null && !result.isSuccessful())
                Toast.makeText(cxt, result.error, Toast.LENGTH_SHORT).show();
        }
    }
}
