/*
 * Shows a popup with two number pickers for a minimum and a maximum age, kept at least 4 years
 * apart. The constructor builds the whole popup and dims the host Activity at once, and
 * showPopupWindow then places it above a given view. Save broadcasts the choiseagerange action
 * with int extras min and max. Cancel, back and outside touches only dismiss. Every dismissal
 * restores full Activity opacity through the dismiss listener.
 */
package com.dallavel.interracial.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dallavel.interracial.R;
import com.dallavel.interracial.utils.MarketUtils;

public class PopWindow_ChoiseAgeRange {
	private Context _context;
	private PopupWindow popupWindow;
	private LinearLayout layout;
	private TextView tv_cancel,tv_save;
	private NumberPicker numnerpick_min,numnerpick_max;
	/**
	 * Current picker values, updated by the change listeners. They seed the pickers and drive the
	 * 4-year gap check.
	 */
	private int min_age,max_age;
	/**
	 * popup 定义
	 * @param context Activity
	 * @param min 最小年龄
	 * @param max 最大年龄
	 */
	public PopWindow_ChoiseAgeRange(Context context,final int min,final int max) {
		super();
		this._context = context;
		this.min_age = min;
		this.max_age = max;
		initPopupWindows();
	}

	private void initPopupWindows() {
		LayoutInflater inflater = LayoutInflater.from(_context);
		View view = inflater.inflate(R.layout.pop_choiseagerange, null);
		// The root view must be focusable in touch mode to receive the back key handled by the
		// listener below.
		view.setFocusable(true);
		view.setFocusableInTouchMode(true);
		layout = (LinearLayout) view.findViewById(R.id.layout);
		tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
		tv_save = (TextView) view.findViewById(R.id.tv_save);
		numnerpick_min = (NumberPicker) view.findViewById(R.id.numnerpick_min);
		numnerpick_max = (NumberPicker) view.findViewById(R.id.numnerpick_max);

		// The height is fixed at dip2px(_context, 240). The final true makes the popup focusable,
		// so it receives key events.
		popupWindow = new PopupWindow(view,WindowManager.LayoutParams.MATCH_PARENT, MarketUtils.dip2px(_context, 240), true);
		popupWindow.setAnimationStyle(android.R.style.Animation_Activity);
		popupWindow.setFocusable(true);
		// An empty BitmapDrawable background is set together with setOutsideTouchable, so a touch
		// outside the popup dismisses it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		// Dimming happens here, at construction, not in showPopupWindow, and the OnDismissListener
		// below undoes it. The context must be an Activity for the cast in setBackgroundAlpha.
		setBackgroundAlpha(0.5f);
		view.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// The back key dismisses the popup and consumes the event. Other keys pass
				// through.
				if(keyCode==KeyEvent.KEYCODE_BACK){
					popupWindow.dismiss();
					return true;
				}
				return false;
			}
		});
		initNumberPick();

		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				setBackgroundAlpha(1f);
			}
		});
		tv_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		tv_save.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
            	Intent intent=new Intent();
            	intent.setAction("com.dallavel.interracial.choiseagerange");
            	// Values are read from the pickers at tap time, so they already include any
            	// adjustment made by the change listeners.
            	intent.putExtra("min", numnerpick_min.getValue());
            	intent.putExtra("max", numnerpick_max.getValue());
    			_context.sendBroadcast(intent);
				popupWindow.dismiss();
			}
		});


	}

	public boolean isShowing(){
		return popupWindow.isShowing();
	}
	public void showPopupWindow(View parent) {
		// Calling this again while the popup is shown does nothing, so the popup is never shown
		// twice at once.
		if (!popupWindow.isShowing()) {
			int width = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);
			int height = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);
			// Measured with UNSPECIFIED specs, so the layout reports its natural size without any
			// constraint.
			layout.measure(width, height);
			height = layout.getMeasuredHeight();
			width = layout.getMeasuredWidth();
			int[] location = new int[2];
			parent.getLocationOnScreen(location);
			// x is 0, and y is the parent's top on screen minus the measured height. For example,
			// a parent at y 1500 with a 600 px layout opens the popup at y 900.
			popupWindow.showAtLocation(parent, Gravity.NO_GRAVITY, 0,
					(location[1] - height));
		}
	}
	public void setBackgroundAlpha(float bgAlpha)
	{
		WindowManager.LayoutParams lp = ((Activity) _context).getWindow().getAttributes();
	    // The alpha applies to the whole Activity window: 0.5 dims it and 1 restores it.
	    lp.alpha = bgAlpha; //0.0-1.0
	    ((Activity) _context).getWindow().setAttributes(lp);
	}
	private void initNumberPick() {
		// The ranges match the 4-year gap. The lowest max, 22, is the lowest min 18 plus 4, and
		// the highest min 95 plus 4 is the highest max 99, so the listeners never push a picker
		// outside its range.
		numnerpick_min.setMinValue(18);
		numnerpick_min.setMaxValue(95);
		numnerpick_min.setValue(min_age);
		numnerpick_min.setWrapSelectorWheel(false);
		
		numnerpick_max.setMinValue(22);
		numnerpick_max.setMaxValue(99);
		numnerpick_max.setValue(max_age);
		numnerpick_max.setWrapSelectorWheel(false);

		// 保证最大年龄与最小年龄至少相差 4 岁
		numnerpick_min.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				min_age=newVal;
				// With max_age 30, moving min to 28 gives 32, which is above 30, so the max picker
				// and max_age jump to 32. setValue does not fire the other picker's listener, so
				// there is no feedback loop.
				if(newVal+4>max_age){
					numnerpick_max.setValue(newVal+4);
					max_age=newVal+4;
				}
			}
		});
		numnerpick_max.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				max_age=newVal;
				// The mirror case: with min_age 40, moving max to 42 gives 38, which is below 40,
				// so min is pulled down to 38.
				if(newVal-4<min_age){
					numnerpick_min.setValue(newVal-4);
					min_age=newVal-4;
				}
			}
		});
	}

}
