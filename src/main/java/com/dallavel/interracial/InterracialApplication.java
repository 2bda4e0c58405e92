/*
 * Sets up process-wide state when the app starts. It initializes the API client and the Umeng
 * common library, keeps a static reference to itself, and records in the "setting" preferences
 * whether the app is in the foreground. Each return to the foreground also broadcasts a user-info
 * refresh action.
 */
package com.dallavel.interracial;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.dallavel.interracial.common.ForegroundCallbacks;
import com.dallavel.interracial.net.ApiClient;
import com.umeng.commonsdk.UMConfigure;

public class InterracialApplication extends Application {

    private SharedPreferences.Editor editor;
    private SharedPreferences sp;
    /**
     * Once onCreate has run, instance and mContext both hold this same object; before that, both
     * are null.
     */
    private static InterracialApplication instance;
    private static InterracialApplication mContext;

    public static InterracialApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ApiClient.init();
        mContext = this;
        instance = this;
        /**
         * 初始化common库
         * 参数1:上下文，不能为空
         * 参数2:设备类型，日志统计中只会统计手机类型的设备
         * 参数3:Push推送业务的secret, 填充Umeng Message Secret对应信息
         */
        UMConfigure.init(getGlobalContext(), UMConfigure.DEVICE_TYPE_PHONE, "");
        // The listener reads sp only inside its callbacks, so sp, which is assigned below, must be
        // set before the first visibility change is reported.
        initAppStatusListener();

        sp = getSharedPreferences("setting", MODE_PRIVATE);
    }

    public static Context getGlobalContext() {
        return mContext;
    }

    private void initAppStatusListener(){
        ForegroundCallbacks.init(this).addListener(new ForegroundCallbacks.Listener() {
            @Override
            public void onBecameForeground() {
                editor = sp.edit();
                editor.putInt("is_in_app",1); //1 在前台
                editor.apply();
                // The flag is written before the refresh broadcast goes out. apply updates the
                // in-memory preferences at once, so receivers can already read is_in_app as 1.
                Intent intent = new Intent();
                intent.setAction("com.dallavel.interracial.refreshuserinfo_1");
                getGlobalContext().sendBroadcast(intent);
            }

            @Override
            public void onBecameBackground() {
                editor = sp.edit();
                editor.putInt("is_in_app",0); //0 不在前台
                editor.apply();
            }
        });
    }
}
