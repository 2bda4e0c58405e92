/*
 * Builds a confirmation dialog with an optional title, an optional message and up to two buttons.
 * The Builder setters store values that create() reads once. create() inflates the layout, sizes
 * the window from the screen width and hides empty texts and absent buttons. It then wires each
 * button to its DialogInterface listener, passing the dialog and BUTTON_POSITIVE or
 * BUTTON_NEGATIVE. The context must be an Activity, because create() casts it to read the display.
 */
package com.dallavel.interracial.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.dallavel.interracial.R;
import com.dallavel.interracial.utils.MarketUtils;

public class Dialog_Model extends Dialog {
	public Dialog_Model(Context context) {
		super(context);
	}

	public Dialog_Model(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		private Context context;
		private DialogInterface.OnClickListener positiveButtonClickListener;
		private DialogInterface.OnClickListener negativeButtonClickListener;
		private String ok;
		private String cancel;
		private String title;
		private String message;
		private boolean isCannel=true;
		/**
		 * Message alignment. 0 aligns left, 1 centers, and any other value leaves the gravity set
		 * by the layout.
		 */
		private int juzhong=1;//0 left, 1 center
		/**
		 * A color resource id, not a color value. 0 keeps the layout's own title color.
		 */
		private int titleColor=0;
		public Builder(Context context) {
			this.context = context;
		}
		public void setCannel(boolean isCannel) {
			this.isCannel=isCannel;
	    }
		public void setJuZhong(int juzhong) {
			this.juzhong=juzhong;
	    }

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}
		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}
		public Builder setPositiveButton(String ok,android.content.DialogInterface.OnClickListener listener) {
			this.ok = ok;
			this.positiveButtonClickListener = listener;
			return this;
		}
		public Builder setNegativeButton(String cancel,android.content.DialogInterface.OnClickListener listener) {
			this.cancel = cancel;
			this.negativeButtonClickListener = listener;
			return this;
		}
		public Builder setTitleColor(int color) {
			this.titleColor = color;
			return this;
		}
		
		public Dialog_Model create() {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final Dialog_Model dialog = new Dialog_Model(context, R.style.MyDialog);
			dialog.setCancelable(isCannel);
			View layout = inflater.inflate(R.layout.dialog_model, null);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			// Throws ClassCastException if the builder was given a context that is not an
			// Activity.
			Display display = ((Activity)context).getWindowManager().getDefaultDisplay();
		    WindowManager.LayoutParams layoutParams_Re = dialog.getWindow().getAttributes();    
		    // The window width becomes the display width minus dip2px(context, 100), which leaves
		    // space on both sides of the dialog.
		    layoutParams_Re.width = display.getWidth()-MarketUtils.dip2px(context, 100);   
		    TextView tv_title=(TextView)layout.findViewById(R.id.tv_title);
		    TextView tv_message=(TextView)layout.findViewById(R.id.tv_message);
		    // A null title and an empty title are treated alike: the view is set to GONE, so it
		    // takes no space. The message below follows the same rule.
		    if(title!=null&&!title.equals("")){
		    	tv_title.setVisibility(View.VISIBLE);
		    	tv_title.setText(title);
		    }else
		    	tv_title.setVisibility(View.GONE);
		    if(message!=null&&!message.equals("")){
		    	tv_message.setVisibility(View.VISIBLE);
		    	tv_message.setText(message);
		    }else
		    	tv_message.setVisibility(View.GONE);
		    if(juzhong==0){
		    	tv_message.setGravity(Gravity.LEFT);
		    }else if(juzhong==1){
		    	tv_message.setGravity(Gravity.CENTER);
		    }
		    // The value goes through getResources().getColor, so it must be a color resource id.
		    if(titleColor!=0)
		    	tv_title.setTextColor(context.getResources().getColor(titleColor));
		    View view_line=layout.findViewById(R.id.view_line);
			TextView tv_cancel=(TextView)layout.findViewById(R.id.tv_cancel);
			tv_cancel.setText(cancel);
			tv_cancel.setOnClickListener(new android.view.View.OnClickListener() {
					// 设置按钮的事件监听
					public void onClick(View v) {
						negativeButtonClickListener.onClick(dialog,
								DialogInterface.BUTTON_NEGATIVE);
					}
				});
			// A null cancel label hides both this button and the divider line. The click listener
			// stays attached, but a GONE view receives no clicks.
			if(cancel==null){
				view_line.setVisibility(View.GONE);
				tv_cancel.setVisibility(View.GONE);
			}
			TextView tv_ok=(TextView)layout.findViewById(R.id.tv_ok);
			tv_ok.setText(ok);
			tv_ok.setOnClickListener(new android.view.View.OnClickListener() {
					// 设置按钮的事件监听
					public void onClick(View v) {
						positiveButtonClickListener.onClick(dialog,
								DialogInterface.BUTTON_POSITIVE);
					}
				});
			// The two buttons share one divider, so a missing label on either button hides it, and
			// the remaining button shows without a separator.
			if(ok==null){
				view_line.setVisibility(View.GONE);
				tv_ok.setVisibility(View.GONE);
			}

			dialog.setContentView(layout);
			return dialog;
		}

	}
}
