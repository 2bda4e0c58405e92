/*
 * Sells VIP memberships: a four-tab screen shows a three-page "why" slider and one panel per
 * membership length, filled with store prices. Control runs as a chain of callbacks. Billing init
 * calls GetVIPLevel, the server's product ids go to BillingManager.getSkuDetailList, and handler
 * message 101 fills the panels and unlocks the tabs and button. "Upgrade now" takes the SkuDetails
 * stored in the shown panel's title image tag, asks the server for an order, then starts the
 * billing subscription. onActivityResult hands the store result to the BillingProcessor, whose
 * purchase callback sends the product id and purchase token to the server for verification.
 */
package com.dallavel.interracial.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.SkuDetails;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.dallavel.interracial.R;
import com.dallavel.interracial.common.BillingManager;
import com.dallavel.interracial.model.OrderInfo;
import com.dallavel.interracial.net.ApiClient;
import com.dallavel.interracial.net.BaseCallback;
import com.dallavel.interracial.net.Result;
import com.dallavel.interracial.utils.DoubleUtils;
import com.dallavel.interracial.utils.MarketUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class ActivityPayVIP extends ActivityBase implements View.OnClickListener {

    private Context mContext;
    private LinearLayout layout_why;
    private TextView tv_why, tv_6_months, tv_3_months, tv_1_month;
    private TextView tv_upgrade_now;
    /**
     * Read by setView_tab and the tab branches of onClick; starting at 1 makes the screen open on
     * the why tab, which is also the only tab that builds the slider.
     */
    private int index = 1;  // 1 why  2 6months  3 3months  4 1month
    private ImageView img_title_1, img_title_3, img_title_6;
    private TextView tv_flag_1, tv_flag_3, tv_flag_6;
    private TextView tv_vip_desc_1, tv_vip_desc_3, tv_vip_desc_6;
    private TextView tv_price_1, tv_price_3, tv_price_6;
    private TextView tv_price_sub_1, tv_price_sub_3, tv_price_sub_6;
    /**
     * Product ids returned by GetVIPLevel; it only grows, since onSuccess appends to it and
     * nothing clears it.
     */
    private ArrayList<String> sku_list_premium;
    private View layout_6_months, layout_3_months, layout_1_month;
    /**
     * Set by getPrice_premium from BillingManager and read by iapHandler when message 101 arrives.
     */
    private List<SkuDetails> skuDetailsList;

    /**
     * The Handler is built with no Looper, so it posts to the looper of the thread that creates
     * the activity. Each panel is filled there, and the tabs and button are enabled only after the
     * prices are in place.
     */
    Handler iapHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 101) {
                // Panels are filled only when exactly three SKUs come back. With any other count,
                // the tabs and "upgrade now" stay unclickable as set in initView.
                if (skuDetailsList != null && skuDetailsList.size() == 3) {
                    for (int i = 0; i < skuDetailsList.size(); i++) {
                        SkuDetails skuDetails = skuDetailsList.get(i);
                        // Matching is by exact product id. A SKU with any other id is skipped, and
                        // its panel keeps its layout defaults and has no tag.
                        if (skuDetails.productId.equals("1.month.vip.membership"))
                        {
                            img_title_1.setImageResource(R.mipmap.ic_vip_title_1_month_title);
                            tv_flag_1.setText(getResources().getString(R.string.basic));
                            tv_price_1.setText(skuDetails.priceText);

                            // price_sub
                            String price_sub = getResources().getString(R.string.only) + " " + DoubleUtils.div(skuDetails.priceValue, 30, 2) + " / " + getResources().getString(R.string.day);
                            // The per-day figure is the SKU's priceValue passed to DoubleUtils.div
                            // with 30 and 2, so a one-month membership is shown as a daily cost.
                            tv_price_sub_1.setText(price_sub);
                            // The tag is the only link between a panel and its SkuDetails; onClick
                            // reads it back to pick the product to buy.
                            img_title_1.setTag(skuDetails);
                            setView_xieyi(tv_vip_desc_1);
                        } else if (skuDetails.productId.equals("3.months.vip.membership"))
                        {
                            img_title_3.setImageResource(R.mipmap.ic_vip_title_3_month_title);
                            tv_flag_3.setText(getResources().getString(R.string.popular));
                            tv_price_3.setText(skuDetails.priceText);
                            // price_sub
                            String price_sub = getResources().getString(R.string.only) + " " + DoubleUtils.div(skuDetails.priceValue, 3, 2) + " / " + getResources().getString(R.string.month);
                            // Here the divisor is 3, so the three-month price is shown per month
                            // rather than per day.
                            tv_price_sub_3.setText(price_sub);
                            img_title_3.setTag(skuDetails);
                            setView_xieyi(tv_vip_desc_3);
                        } else if (skuDetails.productId.equals("6.months.vip.membership"))
                        {
                            img_title_6.setImageResource(R.mipmap.ic_vip_title_6_month_title);
                            tv_flag_6.setText(getResources().getString(R.string.best_valued));
                            tv_price_6.setText(skuDetails.priceText);
                            // price_sub
                            String price_sub = getResources().getString(R.string.only) + " " + DoubleUtils.div(skuDetails.priceValue, 6, 2) + " / " + getResources().getString(R.string.month);
                            // Divisor 6 gives the monthly figure for the six-month product.
                            tv_price_sub_6.setText(price_sub);
                            img_title_6.setTag(skuDetails);
                            setView_xieyi(tv_vip_desc_6);
                        }
                    }

                    // Re-enabling clicks here makes tab switching and buying wait until store
                    // prices have loaded.
                    tv_why.setClickable(true);
                    tv_6_months.setClickable(true);
                    tv_3_months.setClickable(true);
                    tv_1_month.setClickable(true);
                    tv_upgrade_now.setClickable(true);
                }
            }
        }
    };

    private String orderId;   // 订单号
    /**
     * Product id of the membership being bought, set from the panel tag in onClick before
     * RequestPay, which sends it to the server and then subscribes to it.
     */
    private String product_id;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must run before setContentView adds content to the window, so these
        // two lines cannot swap.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_payvip);
        RelativeLayout layout = (RelativeLayout)findViewById(R.id.layout);
        // The ActivityBase setters run before super.onCreate; the nav title, back button and
        // hidden right controls are configured here.
        SetContentLayout(layout);

        super.showTopLayout(true);
        super.SetNavTitle(getResources().getString(R.string.vip_membership));
        super.SetIsShowLeftButton(true);
        super.SetLeftButtonBG(R.mipmap.ic_back);
        super.SetIsShowRightButton(false);
        super.SetIsShowRightTextview(false);
        super.onCreate(savedInstanceState);

        // mContext must be set before setView_tab, which resolves colours and inflates pages
        // through it.
        mContext = this;
        sku_list_premium =new ArrayList<>();

        // initView comes first because setView_tab touches the views it looks up; the list above
        // must exist before GetVIPLevel's callback appends to it.
        initView();
        setView_tab();

        // Billing starts last; the price chain begins only once the processor reports it is
        // initialized.
        InitGooglePay();
    }

    @Override
    protected void onDestroy() {
        // Releases the billing connection before the activity is torn down.
        BillingManager.release();
        super.onDestroy();
    }


    private void initView(){
        tv_why = (TextView) findViewById(R.id.tv_why);
        tv_6_months = (TextView) findViewById(R.id.tv_6_months);
        tv_3_months = (TextView) findViewById(R.id.tv_3_months);
        tv_1_month = (TextView) findViewById(R.id.tv_1_month);
        tv_why.setOnClickListener(this);
        tv_6_months.setOnClickListener(this);
        tv_3_months.setOnClickListener(this);
        tv_1_month.setOnClickListener(this);

        layout_why = (LinearLayout) findViewById(R.id.layout_why);
        viewpager = (ViewPager) findViewById(R.id.viewpager);
        layout_why_dian = (LinearLayout) findViewById(R.id.layout_why_dian);
        layout_6_months = findViewById(R.id.layout_6_months);
        layout_3_months = findViewById(R.id.layout_3_months);
        layout_1_month = findViewById(R.id.layout_1_month);

        // Each membership panel reuses one layout, so the same ids are searched inside each panel
        // root to get three separate sets of views.
        img_title_1 = (ImageView) layout_1_month.findViewById(R.id.img_title);
        img_title_3 = (ImageView) layout_3_months.findViewById(R.id.img_title);
        img_title_6 = (ImageView) layout_6_months.findViewById(R.id.img_title);
        tv_flag_1 = (TextView)layout_1_month.findViewById(R.id.tv_flag);
        tv_flag_3 = (TextView)layout_3_months.findViewById(R.id.tv_flag);
        tv_flag_6 =(TextView) layout_6_months.findViewById(R.id.tv_flag);
        tv_price_1 = (TextView) layout_1_month.findViewById(R.id.tv_price);
        tv_price_3 = (TextView) layout_3_months.findViewById(R.id.tv_price);
        tv_price_6 = (TextView) layout_6_months.findViewById(R.id.tv_price);
        tv_price_sub_1 = (TextView) layout_1_month.findViewById(R.id.tv_price_sub);
        tv_price_sub_3 = (TextView) layout_3_months.findViewById(R.id.tv_price_sub);
        tv_price_sub_6 = (TextView) layout_6_months.findViewById(R.id.tv_price_sub);
        tv_vip_desc_1 = (TextView) layout_1_month.findViewById(R.id.tv_vip_desc);
        tv_vip_desc_3 = (TextView) layout_3_months.findViewById(R.id.tv_vip_desc);
        tv_vip_desc_6 = (TextView) layout_6_months.findViewById(R.id.tv_vip_desc);

        tv_upgrade_now = (TextView)findViewById(R.id.tv_upgrade_now);
        tv_upgrade_now.setOnClickListener(this);

        // Tabs and the buy button start disabled; iapHandler enables them once three SKUs are
        // shown.
        tv_why.setClickable(false);
        tv_6_months.setClickable(false);
        tv_3_months.setClickable(false);
        tv_1_month.setClickable(false);
        tv_upgrade_now.setClickable(false);
    }

    private void InitGooglePay(){
        // One listener drives the purchase flow: initialization triggers the price fetch and a
        // completed purchase triggers server verification.
        BillingManager.init(ActivityPayVIP.this, new BillingProcessor.IBillingHandler() {
            @Override
            public void onProductPurchased(String productId, TransactionDetails details) {
                Log.w("GooglePay", "onProductPurchased:" + productId);
                // Without TransactionDetails there is no purchase token to send, so verification
                // is skipped.
                if(details != null){
                    VerifyGooglePay(details.productId, details.purchaseToken);
                }
            }

            @Override
            public void onPurchaseHistoryRestored() {
                Log.w("GooglePay", "onPurchaseHistoryRestored");
            }

            @Override
            public void onBillingError(int errorCode, Throwable error) {
                Log.w("GooglePay", "onBillingError:" + (error != null ? error.getMessage() : String.valueOf(errorCode)));
            }

            @Override
            public void onBillingInitialized() {
                Log.w("GooglePay", "onBillingInitialized");
                // The server's product list is fetched only after billing is ready, because
                // getPrice_premium immediately asks BillingManager for SKU details.
                GetVIPLevel();
            }
        });
    }


    /**
     * Each branch sets all four tabs' background and text colour and shows exactly one content
     * area, so no state from the previous tab carries over.
     */
    private void setView_tab(){
        if(index == 1){
            tv_why.setBackgroundResource(R.drawable.bg_vip_tab_left_on);
            tv_6_months.setBackgroundResource(R.drawable.bg_vip_tab_mid_off);
            tv_3_months.setBackgroundResource(R.drawable.bg_vip_tab_mid_off);
            tv_1_month.setBackgroundResource(R.drawable.bg_vip_tab_right_off);
            tv_why.setTextColor(ContextCompat.getColor(mContext, R.color.white));
            tv_6_months.setTextColor(ContextCompat.getColor(mContext,R.color.bg_color_purple));
            tv_3_months.setTextColor(ContextCompat.getColor(mContext, R.color.bg_color_purple));
            tv_1_month.setTextColor(ContextCompat.getColor(mContext, R.color.bg_color_purple));
            layout_why.setVisibility(View.VISIBLE);
            layout_6_months.setVisibility(View.GONE);
            layout_3_months.setVisibility(View.GONE);
            layout_1_month.setVisibility(View.GONE);

            // The why slider is rebuilt on every visit to tab 1, which also resets it to its first
            // page.
            setView_why();
        }
        else if(index == 2){
            tv_why.setBackgroundResource(R.drawable.bg_vip_tab_left_off);
            tv_6_months.setBackgroundResource(R.drawable.bg_vip_tab_mid_on);
            tv_3_months.setBackgroundResource(R.drawable.bg_vip_tab_mid_off);
            tv_1_month.setBackgroundResource(R.drawable.bg_vip_tab_right_off);
            tv_why.setTextColor(ContextCompat.getColor(mContext, R.color.bg_color_purple));
            tv_6_months.setTextColor(ContextCompat.getColor(mContext, R.color.white));
            tv_3_months.setTextColor(ContextCompat.getColor(mContext,R.color.bg_color_purple));
            tv_1_month.setTextColor(ContextCompat.getColor(mContext, R.color.bg_color_purple));
            layout_why.setVisibility(View.GONE);
            layout_6_months.setVisibility(View.VISIBLE);
            layout_3_months.setVisibility(View.GONE);
            layout_1_month.setVisibility(View.GONE);
        }
        else if(index == 3){
            tv_why.setBackgroundResource(R.drawable.bg_vip_tab_left_off);
            tv_6_months.setBackgroundResource(R.drawable.bg_vip_tab_mid_off);
            tv_3_months.setBackgroundResource(R.drawable.bg_vip_tab_mid_on);
            tv_1_month.setBackgroundResource(R.drawable.bg_vip_tab_right_off);
            tv_why.setTextColor(ContextCompat.getColor(mContext, R.color.bg_color_purple));
            tv_6_months.setTextColor(ContextCompat.getColor(mContext,R.color.bg_color_purple));
            tv_3_months.setTextColor(ContextCompat.getColor(mContext, R.color.white));
            tv_1_month.setTextColor(ContextCompat.getColor(mContext, R.color.bg_color_purple));
            layout_why.setVisibility(View.GONE);
            layout_6_months.setVisibility(View.GONE);
            layout_3_months.setVisibility(View.VISIBLE);
            layout_1_month.setVisibility(View.GONE);
        }
        else if(index == 4){
            tv_why.setBackgroundResource(R.drawable.bg_vip_tab_left_off);
            tv_6_months.setBackgroundResource(R.drawable.bg_vip_tab_mid_off);
            tv_3_months.setBackgroundResource(R.drawable.bg_vip_tab_mid_off);
            tv_1_month.setBackgroundResource(R.drawable.bg_vip_tab_right_on);
            tv_why.setTextColor(ContextCompat.getColor(mContext, R.color.bg_color_purple));
            tv_6_months.setTextColor(ContextCompat.getColor(mContext,R.color.bg_color_purple));
            tv_3_months.setTextColor(ContextCompat.getColor(mContext, R.color.bg_color_purple));
            tv_1_month.setTextColor(ContextCompat.getColor(mContext, R.color.white));
            layout_why.setVisibility(View.GONE);
            layout_6_months.setVisibility(View.GONE);
            layout_3_months.setVisibility(View.GONE);
            layout_1_month.setVisibility(View.VISIBLE);
        }
    }

    private ViewPager viewpager;
    /**
     * Page shown in the why slider; setView_poing marks this position as the active dot.
     */
    private int currentIndex = 0;
    private LinearLayout layout_why_dian;

    /**
     * Three pages are inflated up front and kept in a list, so the adapter only attaches and
     * detaches existing views and never inflates.
     */
    private void setView_why(){
        LayoutInflater inflater = LayoutInflater.from(mContext);
        List<View> listviews = new ArrayList<>();

        View view;
        ImageView img_title, img_content;
        int count=3;

        for(int i=0;i<count;i++){
            // Inflating with a null parent leaves layout params to be assigned when ViewPager adds
            // the page.
            view = inflater.inflate(R.layout.item_vip_why_sub, null);
            img_title = (ImageView)view.findViewById(R.id.img_title);
            img_content = (ImageView)view.findViewById(R.id.img_content);

            if(i==0){
                img_title.setImageResource(R.mipmap.ic_vip_title_1);
                img_content.setImageResource(R.mipmap.ic_vip_upgrade1);
            }
            else if(i == 1){
                img_title.setImageResource(R.mipmap.ic_vip_title_2);
                img_content.setImageResource(R.mipmap.ic_vip_upgrade2);
            }
            else if(i == 2){
                img_title.setImageResource(R.mipmap.ic_vip_title_3);
                img_content.setImageResource(R.mipmap.ic_vip_upgrade3);
            }
            listviews.add(view);
        }

        viewpager.setAdapter(new MyViewPagerAdapter(listviews));
        // Resetting to 0 keeps the dots in step with the fresh adapter, which starts on page 0.
        currentIndex = 0;
        setView_poing(count);

        // setOnPageChangeListener replaces the previous listener, so repeated visits to tab 1 do
        // not stack listeners. Each page change redraws the dots.
        viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                currentIndex = position;
                setView_poing(count);
            }
            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {

            }
            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Rebuilds the dot row from scratch. For example, count 3 and currentIndex 1 give off, on, off
     * dots with a 5dp right margin each.
     */
    private void setView_poing(int count){
        // Clearing first keeps the row at count dots instead of appending a new set on every page
        // change.
        layout_why_dian.removeAllViewsInLayout();
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // One LayoutParams object is shared by all dots, since they all use the same size and
        // margin.
        lp.setMargins(0, 0, MarketUtils.dip2px(mContext,5), 0);

        ImageView img_dian;

        for(int i=0;i<count;i++){
            img_dian = new ImageView(mContext);
            if(i==currentIndex){
                img_dian.setImageResource(R.mipmap.ic_dian_on);
            }
            else{
                img_dian.setImageResource(R.mipmap.ic_dian_off);
            }
            img_dian.setLayoutParams(lp);
            layout_why_dian.addView(img_dian);
        }
    }

    /**
     * Pages are the views themselves: instantiateItem returns the view as its key, and
     * isViewFromObject checks identity against that key.
     */
    public class MyViewPagerAdapter extends PagerAdapter {
        private List<View> mListViews;

        public MyViewPagerAdapter(List<View> mListViews) {
            this.mListViews = mListViews;// 构造方法，参数是我们的页卡
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(mListViews.get(position));// 删除页卡
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) { // 这个方法用来实例化页卡
            // Index 0 puts the page first among the container's children; the same view object is
            // added back each time the page is needed.
            container.addView(mListViews.get(position), 0);// 添加页卡
            return mListViews.get(position);
        }

        @Override
        public int getCount() {
            return mListViews.size();// 返回页卡的数量
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * Empty override, so no adapter state is read back from a saved Parcelable.
         */
        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }
    }

    /**
     * Routes taps on a text span to an ordinary View.OnClickListener and draws the span underlined
     * in the textcolor_xieyi colour.
     */
    class Clickable extends ClickableSpan {
        private final View.OnClickListener mListener;
        public Clickable(View.OnClickListener l) {
            mListener=l;
        }
        @Override
        public void onClick(View v) {
            mListener.onClick(v);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(true);//文字下划线控制
            ds.setColor(getResources().getColor(R.color.textcolor_xieyi));// 设置字体颜色
        }
    }

    /**
     * Both listeners open ActivityDefaultWeb with a title and a page address in the extras; the
     * first opens the terms page, the second the policy page.
     */
    private View.OnClickListener clickListener_1 = new View.OnClickListener() {
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.setClass(mContext, ActivityDefaultWeb.class);
            intent.putExtra("title", getResources().getString(R.string.terms));
            intent.putExtra("url", "http://vendor.example/terms_of_use");
            startActivity(intent);
        }
    };
    private View.OnClickListener clickListener_2 = new View.OnClickListener() {
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.setClass(mContext, ActivityDefaultWeb.class);
            intent.putExtra("title", getResources().getString(R.string.policy));
            intent.putExtra("url", "http://vendor.example/privacy_policy");
            startActivity(intent);
        }
    };

    /**
     * Builds the panel's legal text as desc_1, terms and policy joined by "and", then a blank line
     * and desc_2, with the terms and policy words clickable.
     */
    private void setView_xieyi(TextView tv){
        String xieyi_1 = getResources().getString(R.string.vip_desc_1);
        String xieyi_2 = getResources().getString(R.string.vip_desc_2);
        String terms = getResources().getString(R.string.terms);
        String policy = getResources().getString(R.string.policy);
        String xieyi = xieyi_1+ " "+ terms + " and " + policy +"\n\n"+ xieyi_2;

        // indexOf finds the first match, so if the terms text also occurs inside vip_desc_1, the
        // link lands there. For example, with a 10-character vip_desc_1 and a 5-character terms
        // string, the span covers 11 to 16 and the policy text starts at 21.
        int pos_1 = xieyi.indexOf(terms);
        int pos_2 = pos_1 + terms.length();
        int pos_3 = xieyi.indexOf(policy);
        int pos_4 = pos_3+ policy.length();

        SpannableString spn = new SpannableString(xieyi);
        Clickable clickable_1 = new Clickable(clickListener_1);
        // Exclusive-exclusive spans do not grow when text is typed at their edges.
        spn.setSpan(clickable_1, pos_1,pos_2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        Clickable clickable_2 = new Clickable(clickListener_2);
        spn.setSpan(clickable_2, pos_3,pos_4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv.setText(spn);
        // Without LinkMovementMethod the TextView would not pass taps to ClickableSpans, and the
        // links would do nothing.
        tv.setMovementMethod(LinkMovementMethod.getInstance());
    }


    /**
     * Turns the stored product ids into SkuDetails through BillingManager and hands display to
     * iapHandler.
     */
    private void getPrice_premium(){
        skuDetailsList = BillingManager.getSkuDetailList(sku_list_premium);
        // An empty or null result sends no message, so the panels stay unfilled and the controls
        // disabled.
        if(skuDetailsList != null && skuDetailsList.size() > 0){
            iapHandler.sendEmptyMessage(101);
        }
    }


    /******************************************API****************************************************/
    private void GetVIPLevel() {
        if (dialog_loading != null) {
            dialog_loading.create().show();
        }
        // token here is a field not declared in this class; the call asks the server which product
        // ids to offer.
        Call<Result<List<String>>> call = ApiClient.getApiService().GetVIPLevel(token);
        call.enqueue(new BaseCallback<List<String>>() {
            @Override
            protected void onSuccess(Call<Result<List<String>>> call, List<String> data) {
                if (dialog_loading != null) {
                    dialog_loading.DialogStop();
                }
                // A null list adds nothing, but getPrice_premium still runs with whatever the list
                // already holds.
                if (data != null) {
                    for (int i=0; i<data.size(); i++){
                        sku_list_premium.add(data.get(i));
                    }
                }
                getPrice_premium();
            }

            @Override
            protected void onFail(Call<Result<List<String>>> call, Throwable t, Response<Result<List<String>>> response) {
                if (dialog_loading != null) {
                    dialog_loading.DialogStop();
                }
                super.onFail(call, t, response);
            }
        });
    }

    private void RequestPay() {
        if (dialog_loading != null) {
            dialog_loading.create().show();
        }
        // Registers a server order for product_id before the store purchase starts.
        Call<Result<OrderInfo>> call = ApiClient.getApiService().RequestPay(token, product_id);
        call.enqueue(new BaseCallback<OrderInfo>() {
            @Override
            protected void onSuccess(Call<Result<OrderInfo>> call, OrderInfo data) {
                if (dialog_loading != null) {
                    dialog_loading.DialogStop();
                }
                // data is read without a null check; the subscription starts only after the order
                // call succeeds.
                orderId = data.orderId;

                // Starts the store flow; its result comes back through onActivityResult and then
                // onProductPurchased.
                BillingManager.subscribe(product_id);
            }

            @Override
            protected void onFail(Call<Result<OrderInfo>> call, Throwable t, Response<Result<OrderInfo>> response) {
                if (dialog_loading != null) {
                    dialog_loading.DialogStop();
                }
                super.onFail(call, t, response);
            }
        });
    }

    /**
     * The token parameter hides the inherited token field, so the server receives the store
     * purchase token, not the session token.
     */
    private void VerifyGooglePay(String productid, String token) {
        if (dialog_loading != null) {
            dialog_loading.create().show();
        }
        Call<Result<Void>> call = ApiClient.getApiService().VerifyGooglePay(productid, token);
        call.enqueue(new BaseCallback<Void>() {
            @Override
            protected void onSuccess(Call<Result<Void>> call, Void data) {
                if (dialog_loading != null) {
                    dialog_loading.DialogStop();
                }
                Toast.makeText(mContext, getResources().getString(R.string.successfully), Toast.LENGTH_SHORT).show();
                Intent intent = new Intent();
                // After a verified purchase, this broadcast action signals other screens to
                // refresh user info.
                intent.setAction("com.dallavel.interracial.refreshuserinfo_1");
                mContext.sendBroadcast(intent);
            }

            @Override
            protected void onFail(Call<Result<Void>> call, Throwable t, Response<Result<Void>> response) {
                if (dialog_loading != null) {
                    dialog_loading.DialogStop();
                }
                super.onFail(call, t, response);
            }
        });
    }
    /******************************************API****************************************************/


    @Override
    public void TopLeftButtonClick() {
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen and returns true, so the key is not passed to the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }


    /**
     * Tab taps that hit the already selected tab return early, which keeps setView_why from
     * rebuilding the slider.
     */
    @Override
    public void onClick(View v) {
        if(v == tv_why){
            if(index==1){
                return;
            }
            index = 1;
            setView_tab();
            return;
        }
        if(v == tv_6_months){
            if(index==2){
                return;
            }
            index = 2;
            setView_tab();
            return;
        }
        if(v == tv_3_months){
            if(index==3){
                return;
            }
            index = 3;
            setView_tab();
            return;
        }
        if(v == tv_1_month){
            if(index==4){
                return;
            }
            index = 4;
            setView_tab();
            return;
        }
        if(v == tv_upgrade_now){
            // On the why tab, "upgrade now" only switches to the six-month tab through the
            // recursive call; no purchase starts.
            if(index==1){
                onClick(tv_6_months);
            }
            else if(index == 2){
                // A null tag means that panel's SKU was never loaded, and the tap is ignored.
                SkuDetails skuDetails = (SkuDetails)img_title_6.getTag();
                if(skuDetails != null){
                    product_id = skuDetails.productId;
                    RequestPay();
                }
            }
            else if(index == 3){
                SkuDetails skuDetails = (SkuDetails)img_title_3.getTag();
                if(skuDetails != null){
                    product_id = skuDetails.productId;
                    RequestPay();
                }
            }
            else if(index == 4){
                SkuDetails skuDetails = (SkuDetails)img_title_1.getTag();
                if(skuDetails != null){
                    product_id = skuDetails.productId;
                    RequestPay();
                }
            }
            return;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try{
            BillingProcessor iap = BillingManager.getBillingProcessor();
            // The BillingProcessor gets the first chance at the result; super sees it only when
            // the processor declines it. Any exception is caught and ignored, and then super is
            // not called either.
            if (!iap.handleActivityResult(requestCode, resultCode, data)) {
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
        catch (Exception e){
        }
    }
}
