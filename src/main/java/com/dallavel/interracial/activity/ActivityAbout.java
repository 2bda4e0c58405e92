/*
 * Shows the about screen. It has a contact line with the e-mail address in purple, rendered from
 * HTML, and a line with the app version from MarketUtils. Both the back key and the top-left
 * button close the screen.
 */
package com.dallavel.interracial.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dallavel.interracial.R;
import com.dallavel.interracial.utils.MarketUtils;

public class ActivityAbout extends ActivityBase{
    private Context mContext;

    private TextView tv_email_address, tv_version;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The top bar settings go to ActivityBase before super.onCreate, because its onCreate
        // reads them and moves this layout into its own frame. Views are looked up only after that
        // call.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_about);
        RelativeLayout layout_content = (RelativeLayout) findViewById(R.id.layout);
        super.SetContentLayout(layout_content);
        super.showTopLayout(true);
        super.SetNavTitle(getResources().getString(R.string.about));
        super.SetIsShowLeftButton(true);
        super.SetLeftButtonBG(R.mipmap.ic_back);
        super.SetIsShowRightButton(false);
        super.SetIsShowRightTextview(false);
        super.onCreate(savedInstanceState);

        mContext = this;

        /** 初始化相关信息 */
        initView();

        setView();
    }

    private void initView(){
        tv_email_address = (TextView)findViewById(R.id.tv_email_address);
        tv_version = (TextView)findViewById(R.id.tv_version);
    }

    private void setView(){
        // Html.fromHtml renders the font tag, so only the address part takes the purple color; the
        // tip text keeps the TextView's own color.
        String html_email_address = getResources().getString(R.string.about_tip_2) + " <font color='#931FD6'>" + getResources().getString(R.string.email_address) + "</font>";
        tv_email_address.setText(Html.fromHtml(html_email_address));
        tv_version.setText(getResources().getString(R.string.version) + " " + MarketUtils.GetClientVersion(mContext));
    }

    @Override
    public void TopLeftButtonClick() {
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen and returns true so the key is consumed; every other key falls
        // through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK){
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
