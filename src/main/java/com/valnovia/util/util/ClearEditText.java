/*
 * Uses the right compound-drawable slot as a clear button: showClear sets or removes it on every
 * focus and text change, and onTouchEvent treats an up event over that slot as a clear request.
 */
package com.valnovia.util.util;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * An EditText that shows a clear icon at its right end while it has focus and holds text; a tap
 * on the icon empties it.
 */
public class ClearEditText extends EditText {
	private Drawable clear;

	public ClearEditText(Context context) {
		this(context, null);
	}

	public ClearEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Bounds must be set here because setCompoundDrawables draws with the drawable's existing
		// bounds.
		clear = context.getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
		clear.setBounds(0, 0, clear.getIntrinsicWidth(), clear.getIntrinsicHeight());
	}

	private void showClear() {
		// clear is still null while TextView's constructor sets the first text.
		if (clear != null) {
			Drawable[] d = getCompoundDrawables();
			// Left, top and bottom drawables are kept; only slot 2 changes, so the icon shows only
			// while focused and non-empty.
			setCompoundDrawables(d[0], d[1], hasFocus() && length() > 0 ? clear : null, d[3]);
		}
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		showClear();
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		showClear();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The icon check stops a tap in the right padding from clearing the text while the icon is
		// hidden; getTotalPaddingRight covers the icon width plus padding.
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
				&& event.getX() > getWidth() - getTotalPaddingRight()) {
			// Emptying the text calls onTextChanged, which removes the icon again.
			setText("");
		}
		// The event is still passed on so focus and cursor handling run as usual.
		return super.onTouchEvent(event);
	}
}
