/*
 * Entry screen offering sign-up and login over a three-page image carousel with page-indicator
 * dots. onCreate registers a receiver, then builds the pager, whose page listener updates
 * currentItem and redraws the dots. The receiver finishes this screen when the closelogorreg
 * broadcast arrives. Sign-up and login start their screens without finishing this one, and the
 * back key sends the whole task to the background instead of closing it.
 */
package com.dallavel.interracial.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dallavel.interracial.R;
import com.dallavel.interracial.utils.MarketUtils;

import java.util.ArrayList;
import java.util.List;

public class ActivityLogOrReg extends ActivityBase implements View.OnClickListener{

    private Context mContext;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_logorreg_1);
        SetContentLayout((RelativeLayout)findViewById(R.id.layout));
        super.showTopLayout(false);
        super.onCreate(savedInstanceState);

        // The receiver lets another screen close this one by broadcasting closelogorreg; because
        // it is not exported, other apps cannot send it.
        myReceiver = new MyBroadcastReciver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.dallavel.interracial.closelogorreg");
        ContextCompat.registerReceiver(this, myReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        mContext=this;

        MarketUtils.setStatusBarColor(this,R.color.white);

        initView();
        setView();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so this relies on onCreate having registered it.
        unregisterReceiver(myReceiver);
    }

    private MyBroadcastReciver myReceiver;
    public class MyBroadcastReciver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            String action=intent.getAction();
            if(action.equals("com.dallavel.interracial.closelogorreg")){
                finish();
            }
        }
    }

    private TextView tv_sign_up,tv_login;
    private ViewPager viewpager;
    private LinearLayout layout_dian;
    private void initView(){
        tv_sign_up=findViewById(R.id.tv_sign_up);
        tv_login=findViewById(R.id.tv_login);
        viewpager=findViewById(R.id.viewpager);
        layout_dian=findViewById(R.id.layout_dian);

        tv_sign_up.setOnClickListener(this);
        tv_login.setOnClickListener(this);
    }

    /**
     * Index of the page on screen, 0 to 2; setView_dian highlights the dot at this position.
     */
    private int currentItem=0;
    private void setView(){
        // The three pages are built once here. The adapter adds and removes these same ImageView
        // instances rather than creating new ones.
        List<ImageView> listView=new ArrayList<ImageView>();
        ImageView img1=new ImageView(mContext);
        img1.setImageResource(R.mipmap.ic_logorreg_bg_1);
        img1.setScaleType(ImageView.ScaleType.FIT_XY);
        listView.add(img1);
        ImageView img2=new ImageView(mContext);
        img2.setImageResource(R.mipmap.ic_logorreg_bg_2);
        img2.setScaleType(ImageView.ScaleType.FIT_XY);
        listView.add(img2);
        ImageView img3=new ImageView(mContext);
        img3.setImageResource(R.mipmap.ic_logorreg_bg_3);
        img3.setScaleType(ImageView.ScaleType.FIT_XY);
        listView.add(img3);
        MyViewPagerAdapter myViewPagerAdapter=new MyViewPagerAdapter(listView);
        viewpager.setAdapter(myViewPagerAdapter);
        // With three pages and a limit of 3 on each side, every page stays attached once created,
        // so destroyItem is not expected to run.
        viewpager.setOffscreenPageLimit(3);

        // Draws the dots for page 0 before any page-change callback fires.
        setView_dian();
        viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentItem=position;
                setView_dian();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    // Page indicator dots, the current page's dot highlighted
    private void setView_dian(){
        // Rebuilds the dots from scratch on every call. The loop count of 3 matches the three
        // pages added in setView, so adding a page means changing both.
        layout_dian.removeAllViewsInLayout();
        LinearLayout.LayoutParams param =new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        // A 5dp right margin converted to pixels; the same params object is shared by all three
        // dots.
        param.setMargins(0,0,MarketUtils.dip2px(mContext,5),0);
        for (int i=0;i<3;i++){
            ImageView img=new ImageView(mContext);
            if(i==currentItem){
                img.setImageResource(R.mipmap.ic_logorreg_dian_on);
            }else{
                img.setImageResource(R.mipmap.ic_logorreg_dian_off);
            }
            img.setLayoutParams(param);
            layout_dian.addView(img);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Moves the whole task to the background while keeping this activity alive; returning
            // true stops the base class from finishing it.
            moveTaskToBack(true);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        // Neither launch finishes this screen, so it stays in the back stack until the close
        // broadcast arrives.
        if(v==tv_sign_up){
            startActivity(new Intent(this,ActivityRegister.class));
        }else if(v==tv_login){
            startActivity(new Intent(this,ActivityLogin.class));
        }
    }

    /**
     * Serves the prebuilt ImageViews as pages. instantiateItem returns the view itself as the page
     * key, which is why isViewFromObject compares by identity.
     */
    public class MyViewPagerAdapter extends PagerAdapter{

        private List<ImageView> mListViews;

        public MyViewPagerAdapter(List<ImageView> mListViews) {
            this.mListViews=mListViews;
        }
        @Override
        public int getCount() {
            return mListViews.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0==arg1;
        }

        /**
         * Detaches the prebuilt view for this position from the pager; the view is kept in the
         * list for reuse.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager)container).removeView(mListViews.get(position));

        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Adds the existing view at child index 0 and returns that same view as the key
            // object.
            container.addView(mListViews.get(position),0);
            return mListViews.get(position);
        }

        /**
         * Left empty, so no saved pager state is restored.
         */
        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {

        }
    }


}
