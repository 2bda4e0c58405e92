/*
 * Builds a two-choice dialog for a user page. Tapping report or block sends a broadcast with the
 * matching app action and then closes the dialog. The dialog does no other work: receivers
 * registered for those actions react, and the intents carry no extras. create() casts the context
 * to Activity to read the display and size the window.
 */
package com.dallavel.interracial.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.dallavel.interracial.R;
import com.dallavel.interracial.utils.MarketUtils;

public class Dialog_OperateUser extends Dialog {
	public Dialog_OperateUser(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		private Context mContext;
		private boolean isCannel=true;
		public Builder(Context context) {
			this.mContext = context;
		}
		public void setCannel(boolean isCannel) {
			this.isCannel=isCannel;
	    }

		
		public Dialog_OperateUser create() {
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final Dialog_OperateUser dialog = new Dialog_OperateUser(mContext, R.style.MyDialog);
			dialog.setCancelable(isCannel);
			View layout = inflater.inflate(R.layout.dialog_operateuser, null);
			// MATCH_PARENT width lets the content fill the window, whose width is set a few lines
			// below.
			dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			Display display = ((Activity)mContext).getWindowManager().getDefaultDisplay();
		    WindowManager.LayoutParams layoutParams_Re = dialog.getWindow().getAttributes();    
		    // The window width becomes the display width minus dip2px(mContext, 100).
		    layoutParams_Re.width = display.getWidth()-MarketUtils.dip2px(mContext, 100);   
		    TextView tv_report = (TextView)layout.findViewById(R.id.tv_report_user);
			TextView tv_block = (TextView)layout.findViewById(R.id.tv_block_user);

			tv_report.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// 举报
					Intent intent=new Intent();
					intent.setAction("com.dallavel.interracial.userpage_report");
					mContext.sendBroadcast(intent);
					// Dismissing right after sending means a single tap both triggers the action
					// and closes the menu.
					dialog.dismiss();
				}
			});
			
			tv_block.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// 屏蔽
					Intent intent=new Intent();
					intent.setAction("com.dallavel.interracial.userpage_block");
					mContext.sendBroadcast(intent);
					dialog.dismiss();
				}
			});


			dialog.setContentView(layout);
			return dialog;
		}

	}
}
