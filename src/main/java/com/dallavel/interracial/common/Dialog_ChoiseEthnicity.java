/*
 * Shows a dialog of nine ethnicity toggles and one check image, seeded from SharedPreferences, and
 * on save sends the toggle values to this app's receivers in a broadcast. The Builder constructor
 * reads nine "filter_*" ints and "not_pop_up"; create() inflates the layout, finds the views,
 * paints them, and wires the click listeners. Each listener flips one of the Builder's int fields
 * and repaints through setView_ethnicity or setView_check, so those fields are the state shared by
 * the listeners, the repaint methods and the save handler. Save writes only "not_pop_up" back to
 * preferences; the nine flags leave only as intent extras.
 */
package com.dallavel.interracial.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallavel.interracial.R;
import com.dallavel.interracial.utils.MarketUtils;

/**
 * Plain themed Dialog; all setup, state and event handling live in the nested Builder.
 */
public class Dialog_ChoiseEthnicity extends Dialog {

	public Dialog_ChoiseEthnicity(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		private Context mContext;
		/**
		 * Defaults to true, so the back key cancels the dialog unless setCannel(false) is called
		 * before create().
		 */
		private boolean isCannel = true;
		/**
		 * Assigned in create(); tv_ethnicity_1 to tv_ethnicity_9 pair in order with white, black,
		 * asian, middleEastern, hispanicLatin, nativeAmerican, pacificIslander, india and other.
		 */
		private TextView tv_ethnicity_1, tv_ethnicity_2, tv_ethnicity_3,
				tv_ethnicity_4, tv_ethnicity_5, tv_ethnicity_6,
				tv_ethnicity_7, tv_ethnicity_8, tv_ethnicity_9;
		private SharedPreferences sp;
		private SharedPreferences.Editor editor;
		/**
		 * Selection flags: the repaint treats exactly 1 as selected and any other value as
		 * unselected, and a tap turns 1 into 0 and any other value into 1, so a stored 2 shows
		 * unselected and becomes 1 on the first tap.
		 */
		private int white, black, asian, middleEastern, hispanicLatin,
				nativeAmerican, pacificIslander, india, other;
		/**
		 * A value of 0 shows the check-off icon and any other value the check-on icon; a tap turns
		 * 0 into 1 and anything else into 0.
		 */
		private int not_pop_up = 0;
		private ImageView img_check;

		/**
		 * Missing keys read as 0, so on a first run every toggle starts unselected and the check
		 * starts off.
		 */
		public Builder(Context context, SharedPreferences sp) {
			this.mContext = context;
			this.sp = sp;
			white = sp.getInt("filter_white", 0);
			black = sp.getInt("filter_black", 0);
			asian = sp.getInt("filter_asian", 0);
			middleEastern = sp.getInt("filter_middleEastern", 0);
			hispanicLatin = sp.getInt("filter_hispanicLatin", 0);
			nativeAmerican = sp.getInt("filter_nativeAmerican", 0);
			pacificIslander = sp.getInt("filter_pacificIslander", 0);
			india = sp.getInt("filter_india", 0);
			other = sp.getInt("filter_other", 0);

			not_pop_up = sp.getInt("not_pop_up", 0);
		}

		/**
		 * 设置点击返回键是否能取消Dialog
		 * 
		 * @param isCannel
		 */
		public void setCannel(boolean isCannel) {
			this.isCannel = isCannel;
		}

		public Dialog_ChoiseEthnicity create() {
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// 指定Dialog
			final Dialog_ChoiseEthnicity dialog = new Dialog_ChoiseEthnicity(
					mContext, R.style.MyDialog);
			// Applies the flag as it is at this moment; calling setCannel after create() does not
			// change this dialog.
			dialog.setCancelable(isCannel);
			// dialog的layout和参数指定
			View layout = inflater.inflate(R.layout.dialog_choiseethnicity,
					null);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT));

			// 获取屏幕宽高
			Display display = ((Activity) mContext).getWindowManager()
					.getDefaultDisplay();
			WindowManager.LayoutParams attrs = dialog.getWindow().getAttributes();
			// The width is the display width minus MarketUtils.dip2px(mContext, 60); for example,
			// if that call returns 180 on a 1080-pixel-wide display, the dialog is 900 pixels
			// wide.
			int dialog_width = display.getWidth()
					- MarketUtils.dip2px(mContext, 60);
			attrs.width = dialog_width;

			// init
			tv_ethnicity_1 = (TextView) layout
					.findViewById(R.id.tv_ethnicity_1);
			tv_ethnicity_2 = (TextView) layout
					.findViewById(R.id.tv_ethnicity_2);
			tv_ethnicity_3 = (TextView) layout
					.findViewById(R.id.tv_ethnicity_3);
			tv_ethnicity_4 = (TextView) layout
					.findViewById(R.id.tv_ethnicity_4);
			tv_ethnicity_5 = (TextView) layout
					.findViewById(R.id.tv_ethnicity_5);
			tv_ethnicity_6 = (TextView) layout
					.findViewById(R.id.tv_ethnicity_6);
			tv_ethnicity_7 = (TextView) layout
					.findViewById(R.id.tv_ethnicity_7);
			tv_ethnicity_8 = (TextView) layout
					.findViewById(R.id.tv_ethnicity_8);
			tv_ethnicity_9 = (TextView) layout
					.findViewById(R.id.tv_ethnicity_9);
			img_check = (ImageView) layout.findViewById(R.id.img_check);
			TextView tv_save = (TextView) layout.findViewById(R.id.tv_save);
			// Runs after every findViewById above so the view fields are non-null; it paints the
			// initial state read in the constructor.
			setView_ethnicity();
			setView_check();
			// 设置点击事件
			tv_ethnicity_1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Two taps restore the starting value only when it started at 0 or 1.
					if (white == 1) {
						white = 0;
					} else {
						white = 1;
					}
					setView_ethnicity();
				}
			});
			// Same toggle as the first chip, applied to black; the chips that follow repeat it for
			// their own flags.
			tv_ethnicity_2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (black == 1) {
						black = 0;
					} else {
						black = 1;
					}
					setView_ethnicity();
				}
			});
			tv_ethnicity_3.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (asian == 1) {
						asian = 0;
					} else {
						asian = 1;
					}
					setView_ethnicity();
				}
			});
			tv_ethnicity_4.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (middleEastern == 1) {
						middleEastern = 0;
					} else {
						middleEastern = 1;
					}
					setView_ethnicity();
				}
			});
			tv_ethnicity_5.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (hispanicLatin == 1) {
						hispanicLatin = 0;
					} else {
						hispanicLatin = 1;
					}
					setView_ethnicity();
				}
			});
			tv_ethnicity_6.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (nativeAmerican == 1) {
						nativeAmerican = 0;
					} else {
						nativeAmerican = 1;
					}
					setView_ethnicity();
				}
			});
			tv_ethnicity_7.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (pacificIslander == 1) {
						pacificIslander = 0;
					} else {
						pacificIslander = 1;
					}
					setView_ethnicity();
				}
			});
			tv_ethnicity_8.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (india == 1) {
						india = 0;
					} else {
						india = 1;
					}
					setView_ethnicity();
				}
			});
			tv_ethnicity_9.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (other == 1) {
						other = 0;
					} else {
						other = 1;
					}
					setView_ethnicity();
				}
			});
			// Toggles the check flag in memory only; it reaches preferences only when save is
			// tapped, so closing the dialog any other way discards the change.
			img_check.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (not_pop_up == 0) {
						not_pop_up = 1;
					} else {
						not_pop_up = 0;
					}
					setView_check();
				}
			});
			tv_save.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// A fresh editor is taken on each save; apply() commits to disk in the
					// background, so the write may not be on disk yet when the broadcast goes out.
					editor = sp.edit();
					editor.putInt("not_pop_up", not_pop_up);
					editor.apply();
					Intent intent = new Intent();
					// Receivers registered for this action get each flag as an int extra, under
					// the keys that follow. Only this app's receivers get it.
					intent.setAction("com.dallavel.interracial.filter_ethnicity");
					intent.setPackage(mContext.getPackageName());
					intent.putExtra("white", white);
					intent.putExtra("black", black);
					intent.putExtra("asian", asian);
					intent.putExtra("middleEastern", middleEastern);
					intent.putExtra("hispanicLatin", hispanicLatin);
					intent.putExtra("nativeAmerican", nativeAmerican);
					intent.putExtra("pacificIslander", pacificIslander);
					intent.putExtra("india", india);
					intent.putExtra("other", other);
					mContext.sendBroadcast(intent);
					// Dismisses only after the broadcast is sent; until then the dialog stays up
					// while chips are toggled.
					dialog.dismiss();
				}
			});

			dialog.setContentView(layout);
			return dialog;
		}

		/**
		 * Repaints all nine toggles on every call rather than only the changed one: selected ones
		 * get the bg_ethnicity_1_yuanjiao background and white text, the rest the gray background
		 * and hint text color. It reads views assigned in create(), so calling it before create()
		 * would throw NullPointerException.
		 */
		private void setView_ethnicity() {
			if (white == 1) {
				tv_ethnicity_1
						.setBackgroundResource(R.drawable.bg_ethnicity_1_yuanjiao);
				tv_ethnicity_1.setTextColor(mContext.getResources().getColor(
						R.color.white));
			} else {
				tv_ethnicity_1
						.setBackgroundResource(R.drawable.bg_gray_yuanjiao);
				tv_ethnicity_1.setTextColor(mContext.getResources().getColor(
						R.color.textcolor_hint));
			}
			if (black == 1) {
				tv_ethnicity_2
						.setBackgroundResource(R.drawable.bg_ethnicity_1_yuanjiao);
				tv_ethnicity_2.setTextColor(mContext.getResources().getColor(
						R.color.white));
			} else {
				tv_ethnicity_2
						.setBackgroundResource(R.drawable.bg_gray_yuanjiao);
				tv_ethnicity_2.setTextColor(mContext.getResources().getColor(
						R.color.textcolor_hint));
			}
			if (asian == 1) {
				tv_ethnicity_3
						.setBackgroundResource(R.drawable.bg_ethnicity_1_yuanjiao);
				tv_ethnicity_3.setTextColor(mContext.getResources().getColor(
						R.color.white));
			} else {
				tv_ethnicity_3
						.setBackgroundResource(R.drawable.bg_gray_yuanjiao);
				tv_ethnicity_3.setTextColor(mContext.getResources().getColor(
						R.color.textcolor_hint));
			}
			if (middleEastern == 1) {
				tv_ethnicity_4
						.setBackgroundResource(R.drawable.bg_ethnicity_1_yuanjiao);
				tv_ethnicity_4.setTextColor(mContext.getResources().getColor(
						R.color.white));
			} else {
				tv_ethnicity_4
						.setBackgroundResource(R.drawable.bg_gray_yuanjiao);
				tv_ethnicity_4.setTextColor(mContext.getResources().getColor(
						R.color.textcolor_hint));
			}
			if (hispanicLatin == 1) {
				tv_ethnicity_5
						.setBackgroundResource(R.drawable.bg_ethnicity_1_yuanjiao);
				tv_ethnicity_5.setTextColor(mContext.getResources().getColor(
						R.color.white));
			} else {
				tv_ethnicity_5
						.setBackgroundResource(R.drawable.bg_gray_yuanjiao);
				tv_ethnicity_5.setTextColor(mContext.getResources().getColor(
						R.color.textcolor_hint));
			}
			if (nativeAmerican == 1) {
				tv_ethnicity_6
						.setBackgroundResource(R.drawable.bg_ethnicity_1_yuanjiao);
				tv_ethnicity_6.setTextColor(mContext.getResources().getColor(
						R.color.white));
			} else {
				tv_ethnicity_6
						.setBackgroundResource(R.drawable.bg_gray_yuanjiao);
				tv_ethnicity_6.setTextColor(mContext.getResources().getColor(
						R.color.textcolor_hint));
			}
			if (pacificIslander == 1) {
				tv_ethnicity_7
						.setBackgroundResource(R.drawable.bg_ethnicity_1_yuanjiao);
				tv_ethnicity_7.setTextColor(mContext.getResources().getColor(
						R.color.white));
			} else {
				tv_ethnicity_7
						.setBackgroundResource(R.drawable.bg_gray_yuanjiao);
				tv_ethnicity_7.setTextColor(mContext.getResources().getColor(
						R.color.textcolor_hint));
			}
			if (india == 1) {
				tv_ethnicity_8
						.setBackgroundResource(R.drawable.bg_ethnicity_1_yuanjiao);
				tv_ethnicity_8.setTextColor(mContext.getResources().getColor(
						R.color.white));
			} else {
				tv_ethnicity_8
						.setBackgroundResource(R.drawable.bg_gray_yuanjiao);
				tv_ethnicity_8.setTextColor(mContext.getResources().getColor(
						R.color.textcolor_hint));
			}
			if (other == 1) {
				tv_ethnicity_9
						.setBackgroundResource(R.drawable.bg_ethnicity_1_yuanjiao);
				tv_ethnicity_9.setTextColor(mContext.getResources().getColor(
						R.color.white));
			} else {
				tv_ethnicity_9
						.setBackgroundResource(R.drawable.bg_gray_yuanjiao);
				tv_ethnicity_9.setTextColor(mContext.getResources().getColor(
						R.color.textcolor_hint));
			}
		}

		/**
		 * Switches the check image between its off and on icons according to not_pop_up; like
		 * setView_ethnicity it needs create() to have assigned img_check.
		 */
		private void setView_check() {
			if (not_pop_up == 0) {
				img_check.setImageResource(R.mipmap.ic_filter_check_off);
			} else {
				img_check.setImageResource(R.mipmap.ic_filter_check_on);
			}
		}
	}
}
