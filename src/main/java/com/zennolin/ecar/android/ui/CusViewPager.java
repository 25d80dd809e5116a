/*
 * While noScroll is set, both touch methods return false without calling ViewPager, so a drag
 * neither moves the pages nor is taken away from child views.
 */
package com.zennolin.ecar.android.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager whose swiping can be turned off, so pages change only from code.
 */
public class CusViewPager extends ViewPager {
	private boolean noScroll = false;

	public CusViewPager(Context context) {
		super(context);
	}

	public CusViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setNoScroll(boolean noScroll) {
		this.noScroll = noScroll;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// The && stops before super when noScroll is true, so the pager sees no part of the
		// gesture.
		return !noScroll && super.onTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return !noScroll && super.onInterceptTouchEvent(ev);
	}
}
