/*
 * Shows a web page inside the app. The title and URL come from the launching Intent, and the
 * inherited token is appended to the URL as a query parameter. The loading dialog opens before the
 * page loads and closes when a page finishes. Links clicked inside the page load in this same
 * WebView, and back or the top-left button closes the screen.
 */
package com.dallavel.interracial.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.dallavel.interracial.R;

public class ActivityDefaultWeb extends ActivityBase {

    private String title,url;
    private WebView webview;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must run first, because SetNavTitle below needs the title read from the Intent.
        initParams();

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_defaultweb);
        SetContentLayout((LinearLayout) findViewById(R.id.layout));
        super.showTopLayout(true);
        super.SetNavTitle(title);
        super.SetIsShowLeftButton(true);
        super.SetLeftButtonBG(R.mipmap.ic_back);

        super.onCreate(savedInstanceState);
        initView();
        setView();
    }

    private void initView(){
        webview=findViewById(R.id.webview);
    }

    private void initParams(){
        title=getIntent().getStringExtra("title");
        url=getIntent().getStringExtra("url");
    }

    private void setView(){
        if (dialog_loading != null) dialog_loading.create().show();
        webview.setWebChromeClient(new WebChromeClient());
        // Returning true after loadUrl keeps followed links inside this WebView. Those later loads
        // use the link URL as it is, without the token.
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // This can run once for each page that finishes, and it always asks the dialog to
                // stop, even when it was not showing.
                if (dialog_loading != null) dialog_loading.DialogStop();
                super.onPageFinished(view, url);
            }
        });

        WebSettings settings = webview.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(false);
        settings.setLoadWithOverviewMode(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);

        // Picks the separator from the URL: "page" becomes "page?token=…", and "page?id=5" becomes
        // "page?id=5&token=…".
        webview.loadUrl(url+(url.contains("?") ? "&" : "?")+"token="+token);
    }

    @Override
    public void TopLeftButtonClick() {
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
