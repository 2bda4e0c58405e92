/*
 * Shows a single-choice list dialog built from a string array at create() time. One centered
 * TextView per entry goes into layout_xuanxiang, with a separator line between entries, and the
 * entry at default_index is tinted purple. Tapping an entry stores its text and 1-based position
 * in the Builder, calls the listener from setChoiseButton, then dismisses; the caller reads
 * getChoiseContent and getChoiseIndex from the Builder inside that listener. The context must be
 * an Activity, and the listener must be set before a tap.
 */
package com.dallavel.interracial.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dallavel.interracial.R;
import com.dallavel.interracial.utils.MarketUtils;

public class Dialog_DanXuan extends Dialog{

	public Dialog_DanXuan(Context context) {
		super(context);
	}

	public Dialog_DanXuan(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		private Context context;
		private String[] defaultArr;
		private int default_index;
		private DialogInterface.OnClickListener choiseClickListener;
		private boolean isCannel = true;
		private String choiseContent;
		/**
		 * 1-based position of the tapped entry; it stays 0, and choiseContent stays null, until
		 * the first tap.
		 */
		private int choiseIndex;

		/**
		 * default_index is 0-based and is compared with the loop index; a value outside the array
		 * highlights no entry.
		 */
		public Builder(Context context, String[] defaultArr, int default_index) {
			this.context = context;
			this.defaultArr = defaultArr;
			this.default_index = default_index;
		}

		/**
		 * 设置Choise按钮
		 *
		 * @param listener
		 * @return
		 */
		public Builder setChoiseButton(
				DialogInterface.OnClickListener listener) {
			this.choiseClickListener = listener;
			return this;
		}

		public String getChoiseContent() {
			return choiseContent;
		}

		public int getChoiseIndex() {
			return choiseIndex;
		}

		/**
		 * 设置点击返回键是否能取消Dialog
		 *
		 * @param isCannel
		 */
		public void setCannel(boolean isCannel) {
			this.isCannel = isCannel;
		}

		public Dialog_DanXuan create() {

			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// 指定Dialog
			final Dialog_DanXuan dialog = new Dialog_DanXuan(context,
					R.style.MyDialog);

			dialog.setCancelable(isCannel);
			// dialog的layout和参数指定
			View layout = inflater.inflate(R.layout.dialog_danxuan, null);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(
					android.view.ViewGroup.LayoutParams.MATCH_PARENT,
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT));

			// 获取屏幕宽高
			Display display = ((Activity) context).getWindowManager()
					.getDefaultDisplay();
			WindowManager.LayoutParams attrs = dialog.getWindow().getAttributes();
			// If MarketUtils.dip2px(context, 100) returns 300 on a 1080-pixel-wide display, the
			// dialog is 780 pixels wide.
			int dialog_width = display.getWidth()
					- MarketUtils.dip2px(context, 100);
			attrs.width = dialog_width;

			LinearLayout layout_xuanxiang = (LinearLayout) layout
					.findViewById(R.id.layout_xuanxiang);

			// Vertical padding for each entry; the params object below is shared by every entry
			// TextView.
			int padding = MarketUtils.dip2px(context, 15);
			final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// One pixel high and as wide as the parent, used for every separator line.
			LinearLayout.LayoutParams params_line = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					1);

			// 先移除所有，如果原来有数据的话
			layout_xuanxiang.removeAllViewsInLayout();
			// With three entries and default_index 1, the container gets entry, line, entry, line,
			// entry, and only the second entry is purple; an empty array leaves the container
			// empty.
			for (int i = 0; i < defaultArr.length; i++) {
				final String content=defaultArr[i];
				// Copied into finals so each click listener keeps its own entry text and index.
				final int tempIndex=i;
				final TextView tv = new TextView(context);
				tv.setText(content);
				tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
				tv.setPadding(0, padding, 0, padding);
				tv.setGravity(Gravity.CENTER);
				tv.setLayoutParams(params);
				layout_xuanxiang.addView(tv);
				if (default_index == i) {
					tv.setTextColor(context.getResources().getColor(R.color.textcolor_purple));
				}else{
					tv.setTextColor(context.getResources().getColor(R.color.textcolor_black));
				}

				// 分隔线，最后一项之后不加
				if (i != defaultArr.length - 1) {
					View line = new View(context);
					line.setBackgroundColor(context.getResources().getColor(
							R.color.fengexian));
					line.setLayoutParams(params_line);
					layout_xuanxiang.addView(line);
				}

				tv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						choiseContent = content;
						// Tapping the first entry (i = 0) sets choiseIndex to 1.
						choiseIndex=tempIndex+1;// 从1开始
						// Both values are stored before the listener runs, so the getters already
						// return this tap's choice inside it.
						choiseClickListener.onClick(dialog,
								DialogInterface.BUTTON_NEGATIVE);
						dialog.dismiss();
					}
				});
			}

			dialog.setContentView(layout);
			return dialog;
		}

	}
}
