/*
 * Shows a bottom-anchored, full-width dialog with camera, list and cancel rows. The camera and
 * list rows call the listeners passed to setCameraButton and setListButton, with the dialog and
 * DialogInterface.BUTTON_NEGATIVE as arguments, and do not dismiss, so the caller decides whether
 * to close it; the cancel row only dismisses. Both listeners must be set before their rows are
 * tapped, since they are called without a null check.
 */
package com.dallavel.interracial.common;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.dallavel.interracial.R;

/**
 * 选择头像对话框
 *
 */
public class Dialog_ChoisePicture extends Dialog {

	public Dialog_ChoisePicture(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		private Context context;
		private boolean isCannel = true;
		private OnClickListener cameraButtonClickListener;
		private OnClickListener listButtonClickListener;

		public Builder(Context context) {
			this.context = context;
		}

		/**
		 * 设置拍照按钮
		 */
		public Builder setCameraButton(OnClickListener listener) {
			this.cameraButtonClickListener = listener;
			return this;
		}

		/**
		 * 设置相册按钮
		 */
		public Builder setListButton(OnClickListener listener) {
			this.listButtonClickListener = listener;
			return this;
		}

		/**
		 * 设置点击返回键是否能取消Dialog
		 */
		public void setCannel(boolean isCannel) {
			this.isCannel = isCannel;
		}

		public Dialog_ChoisePicture create() {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// 指定Dialog
			final Dialog_ChoisePicture dialog = new Dialog_ChoisePicture(context, R.style.dialog_bottom_full);
			dialog.setCanceledOnTouchOutside(true);
			dialog.setCancelable(isCannel);
			Window window = dialog.getWindow();
			// Together with the MATCH_PARENT width set at the end, this pins the dialog to the
			// bottom edge across the full screen width.
			window.setGravity(Gravity.BOTTOM); //此处可以设置dialog显示的位置
			window.setWindowAnimations(R.style.share_animation);
			//dialog的layout和参数指定
			View layout = inflater.inflate(R.layout.dialog_choisepicture, null);
			
			TextView tv_camera = (TextView) layout.findViewById(R.id.tv_camera);
			TextView tv_list = (TextView) layout.findViewById(R.id.tv_list);
			TextView tv_cancel = (TextView) layout.findViewById(R.id.tv_cancel);
			
			tv_camera.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// BUTTON_NEGATIVE is passed for both rows, so one listener shared by both rows
					// cannot tell them apart from its second argument.
					cameraButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
				}
			});
			tv_list.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
				}
			});
			
			tv_cancel.setOnClickListener(new View.OnClickListener() {
								
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			window.setContentView(layout);

			// Makes the window span the screen width and only as tall as its content.
			window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
			return dialog;
		}
	}
}
