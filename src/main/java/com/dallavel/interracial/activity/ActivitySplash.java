/*
 * Shows a splash screen with the app version, then after a delay opens either the main screen or
 * the login-or-register screen. With no stored token it schedules login-or-register straight away.
 * With a token it first fetches the user info, saves it on success or clears it on failure, and
 * only then schedules the matching screen. Navigation runs through mHandler messages, so onDestroy
 * can cancel any that are still pending.
 */
package com.dallavel.interracial.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dallavel.interracial.R;
import com.dallavel.interracial.model.UserInfo;
import com.dallavel.interracial.net.ApiClient;
import com.dallavel.interracial.net.BaseCallback;
import com.dallavel.interracial.net.Result;
import com.dallavel.interracial.utils.MarketUtils;
import com.umeng.analytics.MobclickAgent;

import retrofit2.Call;
import retrofit2.Response;

public class ActivitySplash extends ActivityBase {

	private Context mContext;
	
	/**
	 * Each screen change runs this many milliseconds after it is decided. With a token, that is
	 * after the server reply, so the splash lasts the request time plus 2000 ms.
	 */
	private static final long SPLASH_DELAY_MILLIS = 2000;
	private static final int GO_HOME = 1000;
	private static final int GO_LogOrReg = 1001;
	/**
	 * Dispatches the two delayed navigation messages; other message codes fall through unhandled.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GO_HOME:
				goHome();
				break;
			case GO_LogOrReg:
				goLogOrReg();
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	private int no_id;
	
	private TextView tv_version;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_splash);
		RelativeLayout container = (RelativeLayout) findViewById(R.id.layout);
		SetContentLayout(container);
		super.showTopLayout(false);
		super.onCreate(savedInstanceState);
		// Sets the normal scenario type for the Umeng analytics agent.
		MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);
		mContext = this;
		
		initParam();
		initView();
		setView();
		init();
	}

	private void initParam() {
		// Defaults to 0, which goHome treats as nothing to pass on.
		no_id = getIntent().getIntExtra("no_id", 0);
	}

	private void initView() {
		tv_version = (TextView) findViewById(R.id.tv_version);
	}
	
	private void setView(){
		tv_version.setText(getResources().getString(R.string.version)+" "+MarketUtils.GetClientVersion(mContext));
	}
	
	private void init() {
		// An empty or missing token skips the server check entirely.
		token = sp.getString("token", "");
		if (TextUtils.isEmpty(token)) {
			mHandler.sendEmptyMessageDelayed(GO_LogOrReg, SPLASH_DELAY_MILLIS);
		} else {
			GetUserInfo();
		}
	}

	private void goHome() {
		Intent intent = new Intent(ActivitySplash.this, ActivityMain.class);
		// Only a positive no_id is forwarded to the main screen.
		if (no_id>0) {
			intent.putExtra("no_id", no_id);
		}
		startActivity(intent);
		this.finish();
	}
	
	private void goLogOrReg() {
		Intent intent = new Intent(ActivitySplash.this, ActivityLogOrReg.class);
		startActivity(intent);
		this.finish();
	}

	private void GetUserInfo() {
		Call<Result<UserInfo>> call = ApiClient.getApiService().GetUserInfo();
		call.enqueue(new BaseCallback<UserInfo>() {
			@Override
			protected void onSuccess(Call<Result<UserInfo>> call, UserInfo userInfo) {

				// User info from the reply is saved before the home screen is scheduled.
				MarketUtils.SaveUserInfo(sp, userInfo);

				// A reply that comes after the splash has gone opens no screen.
				if (!isDestroyed()) mHandler.sendEmptyMessageDelayed(GO_HOME, SPLASH_DELAY_MILLIS);
			}

			@Override
			protected void onFail(Call<Result<UserInfo>> call, Throwable t, Response<Result<UserInfo>> response) {

				MarketUtils.ClearUserInfo(sp);
				
				if (!isDestroyed()) mHandler.sendEmptyMessageDelayed(GO_LogOrReg, SPLASH_DELAY_MILLIS);
			}
		});
	}

	@Override
	protected void onDestroy() {
		// The pending delay opens no screen once the splash is gone, and no longer holds it.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	
}
