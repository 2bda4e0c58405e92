// Stand-in for com.umeng.commonsdk.UMConfigure (Umeng analytics SDK set-up): nothing is sent anywhere.
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    public static void init(Context context, int deviceType, String pushSecret) {}
}
