/*
 * A GridView that records, in the public isOnMeasure flag, whether it is between a measure pass
 * and the layout that follows it.
 */
package com.dallavel.interracial.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class MyGridView1 extends GridView {

	/**
	 * True from the start of onMeasure until the next onLayout. Other code can read it to tell
	 * whether a call happens while the grid is measuring.
	 */
	public boolean isOnMeasure;

	public MyGridView1(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MyGridView1(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyGridView1(Context context) {
		super(context);
	}

	/**
	 * 标记当前是否处于测量阶段（onMeasure 中为 true，onLayout 中复位）
	 */
	
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		isOnMeasure = true;
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		isOnMeasure = false;
		super.onLayout(changed, l, t, r, b);
	}
}
