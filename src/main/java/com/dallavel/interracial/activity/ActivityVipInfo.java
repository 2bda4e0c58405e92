/*
 * Shows the user's current membership plan with its store price and expiry date. The work runs as
 * a chain of callbacks: onCreate initializes BillingManager, onBillingInitialized calls
 * GetVIPInfo, its success calls GetVIPLevel, which loads the SKU ids and calls getPrice_premium,
 * and that posts message 101 to iapHandler, which fills the views. The loading dialog opened in
 * GetVIPInfo is stopped by whichever failure callback fires or by the handler. BillingManager is
 * released in onDestroy, and the change-plan button opens ActivityPayVIP.
 */
package com.dallavel.interracial.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.SkuDetails;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.dallavel.interracial.R;
import com.dallavel.interracial.common.BillingManager;
import com.dallavel.interracial.model.VIPInfo;
import com.dallavel.interracial.net.ApiClient;
import com.dallavel.interracial.net.BaseCallback;
import com.dallavel.interracial.net.Result;
import com.dallavel.interracial.utils.DoubleUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class ActivityVipInfo extends ActivityBase implements View.OnClickListener {

    //Views
    private RelativeLayout container;
    private Context mContext;
    private TextView tv_date, tv_flag, tv_price, tv_price_sub;
    private TextView tv_change_plan;
    private ImageView img_vip_title;

    /**
     * Set only by the GetVIPInfo success callback; the handler reads its productId and date.
     */
    private VIPInfo vipInfo;
    /**
     * SKU ids from GetVIPLevel are appended here and the list is never cleared, so each call adds
     * to what is already held.
     */
    private ArrayList<String> sku_list_premium;
    /**
     * Filled by getPrice_premium and read on the handler's thread.
     */
    private List<SkuDetails> skuDetailsList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_vipinfo);

        container = (RelativeLayout) findViewById(R.id.layout);
        SetContentLayout(container);
        super.showTopLayout(true);
        super.SetNavTitle(getResources().getString(R.string.your_membership));
        super.SetIsShowLeftButton(true);
        super.SetLeftButtonBG(R.mipmap.ic_back);
        super.SetIsShowRightButton(false);
        super.SetIsShowRightTextview(false);
        super.onCreate(savedInstanceState);
        mContext = this;
        sku_list_premium = new ArrayList<>();

        initView();
        InitGooglePay();
    }

    @Override
    protected void onDestroy() {
        // Releases the billing connection before the base teardown.
        BillingManager.release();
        super.onDestroy();
    }

    private void initView() {
        tv_date = (TextView) findViewById(R.id.tv_date);
        img_vip_title = (ImageView) findViewById(R.id.img_vip_title);
        tv_flag = (TextView) findViewById(R.id.tv_flag);
        tv_price = (TextView) findViewById(R.id.tv_price);
        tv_price_sub = (TextView) findViewById(R.id.tv_price_sub);
        tv_change_plan = (TextView) findViewById(R.id.tv_change_plan);
        tv_change_plan.setOnClickListener(this);

    }

    /**
     * 初始化谷歌支付
     */
    private void InitGooglePay() {
        // GetVIPInfo runs only from onBillingInitialized, so no server call is made unless billing
        // initializes. The other callbacks only log.
        BillingManager.init(this, new BillingProcessor.IBillingHandler() {
            @Override
            public void onProductPurchased(String s, TransactionDetails transactionDetails) {
                Log.w("GooglePay", "onProductPurchased:" + s);
            }

            @Override
            public void onPurchaseHistoryRestored() {
                Log.w("GooglePay", "onPurchaseHistoryRestored");
            }

            @Override
            public void onBillingError(int i, Throwable throwable) {
                Log.w("GooglePay", "onBillingError:" + throwable.getMessage());
            }

            @Override
            public void onBillingInitialized() {
                Log.w("GooglePay", "onBillingInitialized");
                GetVIPInfo();
            }
        });
    }

    /**
     * 获取VIP 信息
     */
    private void GetVIPInfo() {
        if (dialog_loading != null) {
            dialog_loading.create().show();
        }
        // The token comes from the base activity.
        ApiClient.getApiService().GetVIPInfo(token).enqueue(new BaseCallback<VIPInfo>() {
            @Override
            protected void onSuccess(Call<Result<VIPInfo>> call, VIPInfo data) {
                // On success the loading dialog is kept open on purpose, because the chain
                // continues with GetVIPLevel and the handler stops it.
                if (data != null) {
                    vipInfo = data;
                    GetVIPLevel();
                }
            }

            @Override
            protected void onFail(Call<Result<VIPInfo>> call, Throwable t, Response<Result<VIPInfo>> response) {
                if (dialog_loading != null) {
                    dialog_loading.DialogStop();
                }
                super.onFail(call, t, response);
            }
        });
    }

    /**
     * 获取谷歌支付套餐金额
     */
    private void GetVIPLevel() {
        ApiClient.getApiService().GetVIPLevel(token).enqueue(new BaseCallback<List<String>>() {
            @Override
            protected void onSuccess(Call<Result<List<String>>> call, List<String> data) {
                // getPrice_premium runs after any successful response, even one with a null list,
                // and uses whatever ids the list holds.
                if (data != null) {
                    for (int i = 0; i < data.size(); i++) {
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

    /**
     * The handler message is sent only when at least one SKU detail comes back. Otherwise the
     * chain stops here and the container stays hidden.
     */
    private void getPrice_premium() {
        skuDetailsList = BillingManager.getSkuDetailList(sku_list_premium);
        if (skuDetailsList != null && skuDetailsList.size() > 0) {
            iapHandler.sendEmptyMessage(101);
        }
    }


    /**
     * Created with the no-argument constructor during activity construction, so the handler is
     * bound to the main looper and its view updates run on the UI thread.
     */
    Handler iapHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 101:
                    // The block fills in only when exactly three SKU details are present. Any
                    // other count leaves the loading dialog up and the container hidden.
                    if (skuDetailsList != null && skuDetailsList.size() == 3) {
                        for (int i = 0; i < skuDetailsList.size(); i++) {
                            SkuDetails details = skuDetailsList.get(i);
                            if (!details.productId.equals(vipInfo.productId)) continue;
                            // Only the SKU of the user's plan fills the block. The per-period figure is
                            // priceValue split to 2 decimals, for example 30.00 over 30 gives 1.00
                            // per day, and 60.00 over 6 gives 10.00 per month.
                            if (vipInfo.productId.equals("1.month.vip.membership")) {
                                img_vip_title.setImageResource(R.mipmap.ic_vip_title_1_month_title);
                                tv_flag.setText(getResources().getString(R.string.basic));
                                tv_price.setText(details.priceText);
                                tv_price_sub.setText(getResources().getString(R.string.only) + " " + DoubleUtils.div(details.priceValue, 30, 2) + " / " + getResources().getString(R.string.day));

                            } else if (vipInfo.productId.equals("3.months.vip.membership")) {
                                img_vip_title.setImageResource(R.mipmap.ic_vip_title_3_month_title);
                                tv_flag.setText(getResources().getString(R.string.popular));
                                tv_price.setText(details.priceText);
                                tv_price_sub.setText(getResources().getString(R.string.only) + " " + DoubleUtils.div(details.priceValue, 3, 2) + " / " + getResources().getString(R.string.month));

                            } else if (vipInfo.productId.equals("6.months.vip.membership")) {
                                img_vip_title.setImageResource(R.mipmap.ic_vip_title_6_month_title);
                                tv_flag.setText(getResources().getString(R.string.best_valued));
                                tv_price.setText(details.priceText);
                                tv_price_sub.setText(getResources().getString(R.string.only) + " " + DoubleUtils.div(details.priceValue, 6, 2) + " / " + getResources().getString(R.string.month));
                            }
                        }
                        // This runs after the loop whether or not a SKU matched, and shows only
                        // the first ten characters of vipInfo.date.
                        tv_date.setText(vipInfo.date.substring(0, 10));
                        if (dialog_loading != null) {
                            dialog_loading.DialogStop();
                        }
                        container.setVisibility(View.VISIBLE);
                    }
                    break;
            }
        }
    };

    @Override
    public void TopLeftButtonClick() {
        this.finish();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        // Starts ActivityPayVIP without finishing this screen, so back returns here.
        if (v == tv_change_plan) {
            Intent intent = new Intent();
            intent.setClass(mContext, ActivityPayVIP.class);
            startActivity(intent);
        }
    }
}
