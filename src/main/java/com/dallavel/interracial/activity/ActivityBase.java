/*
 * Serves as the common parent of the app's screens. It wraps each subclass's content layout in a
 * shared frame with a configurable top bar, creates two loading dialogs, opens the "setting"
 * preferences, and reads the token and the API base path. Subclasses call SetContentLayout and the
 * Set methods before super.onCreate, because onCreate reads those values once to build the bar.
 * Each instance also listens for a broadcast that starts a 30-second countdown on a background
 * thread; when the countdown reaches zero, a message to the main-thread handler launches the
 * in-app review flow.
 */
package com.dallavel.interracial.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.Task;
import com.dallavel.interracial.R;
import com.dallavel.interracial.common.Dialog_Loading;
import com.dallavel.interracial.common.Dialog_Loading_1;
import com.dallavel.interracial.net.ApiClient;
import com.dallavel.interracial.utils.MarketUtils;
import com.umeng.analytics.MobclickAgent;

public class ActivityBase extends Activity {

    private LinearLayout layout_top, layout_top_left, layout_top_right;
    private ImageView img_top_left, img_top_right;
    public TextView tv_title;
    private TextView tv_top_left, tv_top_right;
    protected View layout_bottom;
    private LinearLayout layout_content;
    private ViewGroup contentLayout;

    /**
     * These values are read only in onCreate, so changing them later does not touch the bar; after
     * creation, use the Show methods instead.
     */
    private String navTitle,leftTextviewStr,rightTextviewStr;
    private int topImgResource,leftButtonBG,rightButtonBG;
    /**
     * All the top bar flags default to false, so a subclass that sets none of them gets no top
     * bar.
     */
    private boolean isShowTopLayout = false;
    private boolean isShowLeftButton = false;
    private boolean isShowRightButton = false;
    private boolean isShowLeftTextview = false;
    private boolean isShowRightTextview = false;

    protected Dialog_Loading.Builder dialog_loading; //启动加载动画
    protected Dialog_Loading_1.Builder dialog_loading_1; //启动加载动画

    // 声明接收器
    private MyBroadcastReciver myReceiver;
    /**
     * The countdown thread from StartThread. It is kept so it can be interrupted when the message
     * arrives or when the screen is destroyed.
     */
    private Thread thread;
    /**
     * Seconds left before the review prompt. It is never reset, so once it has reached zero, a
     * later broadcast starts a thread whose loop ends at once without sending the message.
     */
    private int backtime = 30;

    protected SharedPreferences.Editor editor;
    protected SharedPreferences sp;

    /**
     * Read once in onCreate. While it is empty, StartThread does nothing.
     */
    protected String token;
    protected String base_path;

    //创建一个Handler的对象
    private Handler handler = new Handler(){
        public void handleMessage(Message msg){
            // 401 is the code StartThread sends when the countdown ends; any other message is
            // ignored.
            if (msg.what == 401){
                if (thread != null){
                    thread.interrupt();
                    thread = null;
                }
                /** 执行控制弹窗要求用户评价应用的界面*/
                ShowReviewInApp();
                super.handleMessage(msg);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The base frame replaces the subclass's own content view, and the layout passed to
        // SetContentLayout is then added into layout_content. It must be set before this point, or
        // addView is given null.
        setContentView(R.layout.activity_base);
        ((LinearLayout) findViewById(R.id.layout_content)).addView(contentLayout);

        super.onCreate(savedInstanceState);

        // Both dialog builders are created here, so subclasses can use them after super.onCreate;
        // they stay non-null until onDestroy releases them.
        dialog_loading = new Dialog_Loading.Builder(ActivityBase.this);
        dialog_loading.setCannel(false);
        dialog_loading_1 = new Dialog_Loading_1.Builder(ActivityBase.this);
        dialog_loading_1.setCannel(false);

        sp = getSharedPreferences("setting", MODE_PRIVATE);
        token = sp.getString("token", "");
        // A JVM system property named by ApiClient.API_URL_PROPERTY overrides the base_path string
        // resource when it is set.
        base_path=System.getProperty(ApiClient.API_URL_PROPERTY, getResources().getString(R.string.base_path));

        // Each activity registers its own receiver, so every open ActivityBase screen starts its
        // own countdown when the broadcast arrives.
        myReceiver = new MyBroadcastReciver();
        IntentFilter intentFilter = new IntentFilter();
        // 将要接收的广播action 放入 intentFilter
        intentFilter.addAction("com.dallavel.interracial.start_showreviewinapp");
        // 注册
        registerReceiver(myReceiver, intentFilter);

        /**
         * 把状态栏修改成主题色
         */
        MarketUtils.setStatusBarColor(ActivityBase.this, R.color.textcolor_purple);

        initView();

        // An empty side is made INVISIBLE rather than GONE, so it keeps its space in the bar. The
        // click listeners are attached in either case.
        if(isShowTopLayout){
            layout_top.setVisibility(View.VISIBLE);
            tv_title.setText(navTitle);
            if(!isShowLeftButton&&!isShowLeftTextview){
                layout_top_left.setVisibility(View.INVISIBLE);
            }else{
                layout_top_left.setVisibility(View.VISIBLE);
                if(isShowLeftButton){
                    img_top_left.setVisibility(View.VISIBLE);
                    img_top_left.setImageResource(leftButtonBG);
                }else{
                    img_top_left.setVisibility(View.GONE);
                }

                if(isShowLeftTextview){
                    tv_top_left.setVisibility(View.VISIBLE);
                    tv_top_left.setText(leftTextviewStr);

                }else{
                    tv_top_left.setVisibility(View.GONE);
                }
            }

            layout_top_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TopLeftButtonClick();
                }
            });


            if(!isShowRightButton&&!isShowRightTextview){
                layout_top_right.setVisibility(View.INVISIBLE);
            }else{
                layout_top_right.setVisibility(View.VISIBLE);
                if(isShowRightButton){
                    img_top_right.setVisibility(View.VISIBLE);
                    img_top_right.setImageResource(rightButtonBG);
                }else{
                    img_top_right.setVisibility(View.GONE);
                }
                if(isShowRightTextview){
                    tv_top_right.setVisibility(View.VISIBLE);
                    tv_top_right.setText(rightTextviewStr);
                }else{
                    tv_top_right.setVisibility(View.GONE);
                }
            }
            layout_top_right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TopRightButtonClick();
                }
            });
        }
        else{
            layout_top.setVisibility(View.GONE);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registerReceiver call in onCreate. The review countdown ends, and both
        // dialogs are then stopped and released.
        unregisterReceiver(myReceiver);
        if (thread != null){
            thread.interrupt();
        }
        // Drops any queued 401 message, so the review flow cannot start after the screen is gone.
        handler.removeCallbacksAndMessages(null);
        if (dialog_loading != null){
            dialog_loading.DialogStop();
            dialog_loading = null;
        }
        if (dialog_loading_1 != null){
            dialog_loading_1.DialogStop();
            dialog_loading_1 = null;
        }
    }

    // 实现接收的广播
    public class MyBroadcastReciver extends BroadcastReceiver {
        /**
         * A receiver registered this way runs on the main thread. Each matching broadcast calls
         * StartThread, which creates a new thread every time.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.dallavel.interracial.start_showreviewinapp")){
                StartThread();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pairs with onPause below, so the Umeng analytics SDK is told each time a screen comes to
        // the front and leaves it.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private void initView() {
        layout_top = (LinearLayout) findViewById(R.id.layout_top);
        layout_top_left = (LinearLayout) findViewById(R.id.layout_top_left);
        layout_top_right = (LinearLayout) findViewById(R.id.layout_top_right);
        img_top_left = (ImageView) findViewById(R.id.img_top_left);
        img_top_right = (ImageView) findViewById(R.id.img_top_right);
        tv_top_left = (TextView) findViewById(R.id.tv_top_left);
        tv_top_right = (TextView) findViewById(R.id.tv_top_right);
        tv_title = (TextView) findViewById(R.id.tv_title);
        layout_bottom = findViewById(R.id.layout_bottom);
    }

    /**
     * Empty hooks that subclasses override to react to taps on the left and right sides of the top
     * bar.
     */
    public void TopLeftButtonClick() {
    }


    public void TopRightButtonClick() {
    }

    /**
     * Must be called before super.onCreate, where the layout is attached to the base frame.
     */
    public void SetContentLayout(ViewGroup layout) {
        contentLayout = layout;
    }
    public void SetNavTitle(String navTitle){
        this.navTitle = navTitle;
    }
    public void showTopLayout(boolean isShowTopLayout){
        this.isShowTopLayout = isShowTopLayout;
    }

    /**
     * Has the same effect as SetNavTitle and is likewise read only in onCreate; after creation,
     * ShowTopTitle writes to the view directly.
     */
    public void setTopTitle(String title){
        this.navTitle = title;
    }
    public void SetIsShowLeftButton(Boolean isShowLeftButton){
        this.isShowLeftButton = isShowLeftButton;
    }

    public void SetIsShowRightButton(Boolean isShowRightButton){
        this.isShowRightButton = isShowRightButton;
    }

    public void SetIsShowLeftTextview(Boolean isShowLeftTextview){
        this.isShowLeftTextview = isShowLeftTextview;
    }

    public void SetIsShowRightTextview(Boolean isShowRightTextview){
        this.isShowRightTextview = isShowRightTextview;
    }

    public void SetLeftButtonBG(int resource){
        this.leftButtonBG = resource;
    }

    public void SetRightButtonBG(int resource){
        this.rightButtonBG = resource;
    }

    public void SetLeftTextviewStr(String text){
        this.leftTextviewStr = text;
    }

    public void SetRightTextviewStr(String text){
        this.rightTextviewStr = text;
    }

    public void ShowTopTitle(String title){
        tv_title.setText(title);
    }

    /**
     * Unlike the Set methods, these act on the views at once and can be used after onCreate.
     * Showing also makes the side container visible, since onCreate may have made it INVISIBLE;
     * hiding affects only the image or the text, not the container.
     */
    public void ShowLeftButtonSetBG(Boolean show, int resource){
        if(show){
            layout_top_left.setVisibility(View.VISIBLE);
            img_top_left.setVisibility(View.VISIBLE);
            img_top_left.setImageResource(resource);
        }else{
            img_top_left.setVisibility(View.GONE);
        }
    }
    public void ShowRightButtonSetBG(Boolean show, int resource){
        if(show){
            layout_top_right.setVisibility(View.VISIBLE);
            img_top_right.setVisibility(View.VISIBLE);
            img_top_right.setImageResource(resource);
        }else{
            img_top_right.setVisibility(View.GONE);
        }
    }
    public void ShowLeftTextviewSetStr(Boolean show, String text){
        if(show){
            layout_top_left.setVisibility(View.VISIBLE);
            tv_top_left.setVisibility(View.VISIBLE);
            tv_top_left.setText(text);
        }else{
            tv_top_left.setVisibility(View.GONE);
        }
    }
    public void ShowRightTextviewSetStr(Boolean show,String text){
        if(show){
            layout_top_right.setVisibility(View.VISIBLE);
            tv_top_right.setVisibility(View.VISIBLE);
            tv_top_right.setText(text);
        }else{
           tv_top_right.setVisibility(View.GONE);
        }
    }

    /** 收到广播后启动评分倒计时线程 */
    public void StartThread(){
        // No countdown starts without a saved token, so the review prompt is offered only if the
        // token read in onCreate was non-empty.
        if (!TextUtils.isEmpty(token)){
            //创建子线程
            thread = new Thread(new Runnable(){
                public void run(){
                    // Sleeps one second per step. With backtime starting at 30, the message is
                    // sent after about 30 seconds, on the step where backtime reaches 0.
                    while(backtime > 0){
                        try {
                            Thread.sleep(1000);
                            backtime--;
                            if (backtime == 0){
                                //创建消息
                                Message message = new Message();
                                message.what = 401;
                                //发送消息
                                handler.sendMessage(message);
                            }
                        } catch (InterruptedException e) {
                            // An interrupt (the screen has closed) ends the countdown.
                            return;
                        }
                    }
                }
            });
            thread.start(); //启动子线程
        }
    }

    /**
     * 执行控制弹窗要求用户评价应用的界面
     */
    private void ShowReviewInApp(){
        // Asks Google Play for review info asynchronously and launches the review flow only if
        // that request succeeds; on failure nothing is shown. The last listener is empty, so the
        // result of the flow is not used.
        ReviewManager manager = ReviewManagerFactory.create(ActivityBase.this);
        Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
            @Override
            public void onComplete(Task<ReviewInfo> task) {
                if (task.isSuccessful()) {
                    ReviewInfo reviewInfo = task.getResult();
                    Task<Void> flow = manager.launchReviewFlow(ActivityBase.this, reviewInfo);
                    flow.addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override public void onComplete(Task<Void> task) {}
                    });
                }
            }
        });
    }
}
