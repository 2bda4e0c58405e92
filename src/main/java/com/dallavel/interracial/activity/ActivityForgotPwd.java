/*
 * Shows the activity_forgotpwd layout under a top bar with only a back button, and sets up no
 * listeners or data of its own beyond the base configuration.
 */
package com.dallavel.interracial.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.LinearLayout;

import com.dallavel.interracial.R;

public class ActivityForgotPwd extends ActivityBase {

    private Context mContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_forgotpwd);
        SetContentLayout((LinearLayout)findViewById(R.id.layout));
        super.showTopLayout(true);
        super.SetNavTitle(getResources().getString(R.string.login));
        super.SetIsShowLeftButton(true);
        super.SetLeftButtonBG(R.mipmap.ic_back);
        super.SetIsShowRightButton(false);
        super.SetIsShowRightTextview(false);
        super.onCreate(savedInstanceState);

        mContext=this;
    }

    @Override
    public void TopLeftButtonClick() {
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true after finish() consumes the key, so the base class does not also handle
        // it; behavior matches the top-left button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
