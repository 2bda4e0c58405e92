/*
 * Builds a loading dialog whose only content is an inflated layout with an image spun by the
 * turnaround animation. The Builder holds the cancelable flag, and create() builds and returns a
 * new dialog. DialogStop() later dismisses the dialog that create() last produced, so both calls
 * must go through the same Builder instance.
 */
package com.dallavel.interracial.common;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.dallavel.interracial.R;

public class Dialog_Loading extends Dialog {
	public Dialog_Loading(Context context) {
		super(context);
	}

	public Dialog_Loading(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		private Context context;
		private Dialog_Loading dialog;
		/**
		 * Whether the back key can cancel the dialog. Only create() reads it, so setCannel must be
		 * called before create().
		 */
		private boolean isCannel=true;
		public Builder(Context context) {
			this.context = context;
		}
		public void setCannel(boolean isCannel) {
			this.isCannel=isCannel;
	    }

		
		public Dialog_Loading create() {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			dialog = new Dialog_Loading(context, R.style.MyDialog_1);
			dialog.setCancelable(isCannel);
			View layout = inflater.inflate(R.layout.dialog_loading, null);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			ImageView img = (ImageView) layout.findViewById(R.id.img_round);
			Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(context, R.anim.turnaround);   
			// A linear interpolator keeps the spin at a constant speed, with no easing at the
			// start and end of each cycle.
			LinearInterpolator lin = new LinearInterpolator();    
			hyperspaceJumpAnimation.setInterpolator(lin);  
			img.startAnimation(hyperspaceJumpAnimation);// 开始旋转动画
			dialog.setContentView(layout);
			return dialog;
		}

		/**
		 * Does nothing until create() has run. After several create() calls, only the latest
		 * dialog is dismissed.
		 */
		public void DialogStop() {
			if(dialog!=null)
				dialog.dismiss();
		}

	}
}
