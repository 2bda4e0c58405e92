/*
 * Shows the account settings screen. On creation it fetches the user's notification settings from
 * the server, and only when a non-null result arrives does it show the content container and draw
 * the email and push switches and the hide-profile label. Every tap goes through onClick, which
 * opens another screen, sends a server request, or asks for confirmation first. Each request
 * method shows the loading dialog, enqueues a Retrofit call, and stops the dialog in both
 * callbacks before changing any state. So the notification switches and the stored "hide" flag
 * change only after the server accepts. Deleting the profile and logging out end the same way:
 * stored user info is cleared, a logout broadcast is sent, the login-or-register screen opens and
 * this screen finishes.
 */
package com.dallavel.interracial.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dallavel.interracial.R;
import com.dallavel.interracial.common.Dialog_Model;
import com.dallavel.interracial.model.NotificationInfo;
import com.dallavel.interracial.net.ApiClient;
import com.dallavel.interracial.net.BaseCallback;
import com.dallavel.interracial.net.Result;
import com.dallavel.interracial.utils.MarketUtils;

import retrofit2.Call;
import retrofit2.Response;

public class ActivitySettings extends ActivityBase implements OnClickListener{

	private Context mContext;
	
	private RelativeLayout container;
	
	private ImageView img_email_notification,img_push_notification;
	private RelativeLayout layout_change_email,layout_change_password,layout_hide_profile,layout_delete_profile,layout_about;
	private TextView tv_hide_profile,tv_logout;
	
	/**
	 * Last notification settings from the server. It stays null until GetUserSetting succeeds, and
	 * is then updated in place after each accepted SetUserSetting.
	 */
	private NotificationInfo notificationInfo;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The no-title feature is requested before setContentView, since Android only accepts
		// window feature requests before content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_settings);
        
        container = (RelativeLayout) findViewById(R.id.layout);
        SetContentLayout(container);
        super.showTopLayout(true);
        super.SetNavTitle(getResources().getString(R.string.settings));
        super.SetIsShowLeftButton(true);
        super.SetLeftButtonBG(R.mipmap.ic_back);
        super.SetIsShowRightButton(false);
        super.SetIsShowRightTextview(false);
        super.onCreate(savedInstanceState);
        mContext = this;
     
        // Views are bound before the fetch starts, because its callback draws into them.
        initView();
        GetUserSetting();
	}
	
	private void initView(){
		img_email_notification = (ImageView) findViewById(R.id.img_email_notification);
		img_push_notification = (ImageView) findViewById(R.id.img_push_notification);
		layout_change_email = (RelativeLayout) findViewById(R.id.layout_change_email);
		layout_change_password = (RelativeLayout) findViewById(R.id.layout_change_password);
		layout_hide_profile = (RelativeLayout) findViewById(R.id.layout_hide_profile);
		tv_hide_profile = (TextView) findViewById(R.id.tv_hide_profile);
		layout_delete_profile = (RelativeLayout) findViewById(R.id.layout_delete_profile);
		layout_about = (RelativeLayout) findViewById(R.id.layout_about);
		tv_logout = (TextView) findViewById(R.id.tv_logout);
		
		img_email_notification.setOnClickListener(this);
		img_push_notification.setOnClickListener(this);
		layout_change_email.setOnClickListener(this);
		layout_change_password.setOnClickListener(this);
		layout_hide_profile.setOnClickListener(this);
		layout_delete_profile.setOnClickListener(this);
		layout_about.setOnClickListener(this);
		tv_logout.setOnClickListener(this);
	}
	
	/**
	 * Only the value 1 counts as on; any other value, such as 0, shows the off switch.
	 */
	private void setView_notification(){
		if (notificationInfo.email==1) {
			img_email_notification.setImageResource(R.mipmap.ic_swith_on);
		}else{
			img_email_notification.setImageResource(R.mipmap.ic_swith_off);
		}
			
		if (notificationInfo.push==1) {
			img_push_notification.setImageResource(R.mipmap.ic_swith_on);
		}else{
			img_push_notification.setImageResource(R.mipmap.ic_swith_off);
		}
	}
	
	/**
	 * The label follows the locally stored "hide" flag, which defaults to false, so the row offers
	 * unhide only after a successful hide request has set it.
	 */
	private void setView_hide_profile(){
		if(sp.getBoolean("hide", false)){
			tv_hide_profile.setText(getResources().getString(R.string.unhide_profile));
		}else{
			tv_hide_profile.setText(getResources().getString(R.string.hide_profile));
		}
	}
	
	/**
	 * Loads the notification settings. The container is set visible only when a non-null result
	 * arrives.
	 */
	private void GetUserSetting() {
		if (dialog_loading!=null) {
			dialog_loading.create().show();
		}
		
		Call<Result<NotificationInfo>> call = ApiClient.getApiService().GetUserSetting();
		call.enqueue(new BaseCallback<NotificationInfo>() {
			@Override
			protected void onSuccess(Call<Result<NotificationInfo>> call, NotificationInfo t) {
				
				if (dialog_loading!=null) {
					dialog_loading.DialogStop();
				}

				// A null body stops the dialog but skips all drawing, so notificationInfo stays
				// unset.
				if (t!=null) {
					container.setVisibility(View.VISIBLE);
					notificationInfo = t;
					setView_notification();
					setView_hide_profile();
				}
			}
			
			@Override
			protected void onFail(Call<Result<NotificationInfo>> call, Throwable t,
									Response<Result<NotificationInfo>> response) {
				
				if (dialog_loading!=null) {
					dialog_loading.DialogStop();
				}
				
				// The dialog is stopped first, then the failure is passed on to BaseCallback's own
				// handling.
				super.onFail(call, t, response);
			}
		});
	}
	
	/**
	 * Takes both flags, push first, because the request always sends the full pair; onClick passes
	 * the untouched flag at its current value.
	 */
	private void SetUserSetting(final int push,final int email) {
		if (dialog_loading!=null) {
			dialog_loading.create().show();
		}
		
		Call<Result<Void>> call = ApiClient.getApiService().SetUserSetting(push, email);
		call.enqueue(new BaseCallback<Void>() {
			@Override
			protected void onSuccess(Call<Result<Void>> call, Void t) {
				if (dialog_loading!=null) {
					dialog_loading.DialogStop();
				}
				
				// The local copy changes only on success, so a failed request leaves the switches
				// showing the old values.
				notificationInfo.email = email;
				notificationInfo.push = push;
				setView_notification();
			}
			
			@Override
			protected void onFail(Call<Result<Void>> call, Throwable t, Response<Result<Void>> response) {
				if (dialog_loading!=null) {
					dialog_loading.DialogStop();
				}
				
				super.onFail(call, t, response);
			}
		});
	}
	
	/**
	 * Sends 1 to hide and 0 to unhide. Only after success is the "hide" flag written, true for 1
	 * and false for any other value, and the label redrawn.
	 */
	private void HideProfile(final int hide){
		if (dialog_loading!=null) {
			dialog_loading.create().show();
		}
		
		Call<Result<Void>> call = ApiClient.getApiService().HideProfile(hide);
		call.enqueue(new BaseCallback<Void>() {
			@Override
			protected void onSuccess(Call<Result<Void>> call, Void t) {
				if (dialog_loading!=null) {
					dialog_loading.DialogStop();
				}
				
				if (hide==1) {
					editor = sp.edit();
					editor.putBoolean("hide", true);
					editor.apply();
				}else{
					editor = sp.edit();
					editor.putBoolean("hide", false);
					editor.apply();
				}
				
				setView_hide_profile();
			}
			
			@Override
			protected void onFail(Call<Result<Void>> call, Throwable t, Response<Result<Void>> response) {
				if (dialog_loading!=null) {
					dialog_loading.DialogStop();
				}
				
				super.onFail(call, t, response);
			}
		});
	}
	
	/**
	 * On success the stored user info is cleared and the logout broadcast is sent so its receivers
	 * can react. Then the login-or-register screen starts and this one finishes.
	 */
	private void DeleteUserProfile() {
		if (dialog_loading!=null) {
			dialog_loading.create().show();
		}
		
		Call<Result<Void>> call = ApiClient.getApiService().DeleteUserProfile();
		call.enqueue(new BaseCallback<Void>() {
			@Override
			protected void onSuccess(Call<Result<Void>> call, Void t) {
				
				if (dialog_loading!=null) {
					dialog_loading.DialogStop();
				}
				
				MarketUtils.ClearUserInfo(sp);
				
				Intent intent = new Intent();
				intent.setAction("com.dallavel.interracial.logout");
				mContext.sendBroadcast(intent);
				
				Intent intent2 = new Intent();
				intent2.setClass(mContext, ActivityLogOrReg.class);
				startActivity(intent2);
				finish();
			}
			
			@Override
			protected void onFail(Call<Result<Void>> call, Throwable t, Response<Result<Void>> response) {
				if (dialog_loading!=null) {
					dialog_loading.DialogStop();
				}
				
				super.onFail(call, t, response);
			}
		});
	}
	
	@Override
	public void TopLeftButtonClick() {
		finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the screen directly and returns true so the key goes no further; other
		// keys get the default handling.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		// Views are matched by identity against the bound fields, so each branch handles exactly
		// one control.
		if (v==img_email_notification) {
			// Flips only the tapped flag and resends the other as it is. For example, with email 1
			// and push 0, tapping the email switch calls SetUserSetting(0, 0).
			if (notificationInfo.email==1) {
				SetUserSetting(notificationInfo.push, 0);
			}else{
				SetUserSetting(notificationInfo.push, 1);
			}
		}else if(v==img_push_notification){
			if (notificationInfo.push==1) {
				SetUserSetting(0, notificationInfo.email);
			}else{
				SetUserSetting(1, notificationInfo.email);
			}
		}else if(v==layout_change_email){
			startActivity(new Intent(mContext,ActivityChangeEmail.class));
		}else if(v==layout_change_password){
			startActivity(new Intent(mContext,ActivityChangePassword.class));
		}else if(v==layout_hide_profile){
			// The dialog text and the value sent depend on the current flag: when hidden, Yes
			// sends 0 to unhide; otherwise Yes sends 1 to hide.
			if (sp.getBoolean("hide", false)) {
				Dialog_Model.Builder builder_1 = new  Dialog_Model.Builder(mContext);  
				builder_1.setCannel(true);
				builder_1.setMessage(getResources().getString(R.string.hide_profile_tip_2));  
				builder_1.setNegativeButton(getResources().getString(R.string.cancel),new DialogInterface.OnClickListener() {
				    @Override  
				    public void onClick(DialogInterface dialog, int which) {
				        dialog.dismiss();
				    }  
				});  
				builder_1.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {@Override
				    public void onClick(DialogInterface dialog, int which) {
						HideProfile(0);
				        dialog.dismiss();
				    }  
				});
				builder_1.create().show();
			}else{
				Dialog_Model.Builder builder_1 = new  Dialog_Model.Builder(mContext);  
				builder_1.setCannel(true);
				builder_1.setMessage(getResources().getString(R.string.hide_profile_tip_1));  
				builder_1.setNegativeButton(getResources().getString(R.string.cancel),new DialogInterface.OnClickListener() {
				    @Override  
				    public void onClick(DialogInterface dialog, int which) {
				        dialog.dismiss();
				    }  
				});  
				builder_1.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {@Override
				    public void onClick(DialogInterface dialog, int which) {
						HideProfile(1);
				        dialog.dismiss();
				    }  
				});
				builder_1.create().show();
			}
		}else if(v==layout_delete_profile){
			// Deletion needs confirmation: only Yes starts the request, and Cancel just closes the
			// dialog.
			Dialog_Model.Builder builder_1 = new  Dialog_Model.Builder(mContext);  
			builder_1.setCannel(true);
			builder_1.setMessage(getResources().getString(R.string.delete_profile_tip));  
			builder_1.setNegativeButton(getResources().getString(R.string.cancel),new DialogInterface.OnClickListener() {
			    @Override  
			    public void onClick(DialogInterface dialog, int which) {
			        dialog.dismiss();
			    }  
			});  
			builder_1.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {@Override
			    public void onClick(DialogInterface dialog, int which) {
			    	DeleteUserProfile();
			        dialog.dismiss();
			    }  
			});
			builder_1.create().show();
		}else if(v==tv_logout){
			if (dialog_loading!=null) {
				dialog_loading.create().show();
			}
			// Logout makes no server request. The loading dialog shows for a fixed 1000 ms, then
			// the same cleanup as profile deletion runs through a Handler on the current thread's
			// looper.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if (dialog_loading!=null) {
						dialog_loading.DialogStop();
					}
					
					MarketUtils.ClearUserInfo(sp);
					
					Intent intent = new Intent();
					intent.setAction("com.dallavel.interracial.logout");
					mContext.sendBroadcast(intent);
					
					Intent intent2 = new Intent();
					intent2.setClass(mContext, ActivityLogOrReg.class);
					startActivity(intent2);
					finish();
				}
			}, 1000);
		}else if(v==layout_about){
			Intent intent = new Intent();
			intent.setClass(mContext, ActivityAbout.class);
			startActivity(intent);
		}
	}
	
}
