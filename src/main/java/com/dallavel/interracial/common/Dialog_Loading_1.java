/*
 * Builds a loading dialog with a round image turned by the turnaround animation, and can move the
 * dialog's window vertically. The Builder constructor that takes y stores a vertical offset, which
 * create() applies to the dialog window before inflating the content. DialogStop() dismisses the
 * dialog that the same Builder's create() last returned.
 */
package com.dallavel.interracial.common;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.dallavel.interracial.R;

public class Dialog_Loading_1 extends Dialog {
	public Dialog_Loading_1(Context context) {
		super(context);
	}

	public Dialog_Loading_1(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		private Context context;
		private Dialog_Loading_1 dialog;
		private boolean isCannel=true;
		/**
		 * Vertical window offset in pixels, passed as the y of the window's layout params. The
		 * default 0 leaves the window at its normal position.
		 */
		private int deviation_y=0;
		public Builder(Context context) {
			this.context = context;
		}
		/**
		 * 
		 * @param context
		 * @param y 距中心点距离
		 */
		public Builder(Context context,int y) {
			this.context = context;
			deviation_y=y;
		}
		public void setCannel(boolean isCannel) {
			this.isCannel=isCannel;
	    }

		
		public Dialog_Loading_1 create() {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			dialog = new Dialog_Loading_1(context, R.style.MyDialog_1);
			dialog.setCancelable(isCannel);
			// Only a positive offset is applied, so a y of 0 or below from the constructor leaves
			// the window where the theme places it.
			if(deviation_y>0){
				Window window = dialog.getWindow();  
				// A fresh LayoutParams is passed instead of the window's current one. x is pinned
				// at 0, so only the vertical position moves.
				WindowManager.LayoutParams wl = new WindowManager.LayoutParams();
				wl.x = 0;  //这两句设置了window的显示位置
				wl.y = deviation_y;
				window.setAttributes(wl);
			}
			View layout = inflater.inflate(R.layout.dialog_loading_1, null);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			ImageView img = (ImageView) layout.findViewById(R.id.img_round);  // ImageView 对象  
			Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(context, R.anim.turnaround);   
			LinearInterpolator lin = new LinearInterpolator();    
			hyperspaceJumpAnimation.setInterpolator(lin);  
			img.startAnimation(hyperspaceJumpAnimation);//开始动画  
			dialog.setContentView(layout);
			return dialog;
		}

		/**
		 * Does nothing if create() has not been called. Only the dialog from the most recent
		 * create() is dismissed.
		 */
		public void DialogStop() {
			if(dialog!=null)
				dialog.dismiss();
		}

	}
}
