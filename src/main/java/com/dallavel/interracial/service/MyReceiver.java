/*
 * A broadcast receiver whose onReceive does nothing, so every broadcast delivered to it is
 * accepted and then ignored.
 */
package com.dallavel.interracial.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MyReceiver extends BroadcastReceiver {
    public MyReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    }

}
