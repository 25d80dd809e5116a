/*
 * A ListView subclass that adds no behaviour; both constructors only pass through, and the second
 * allows use from XML layouts.
 */
package com.zennolin.ecar.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 省市选择列表
 */
public class MSListView extends ListView {

	public MSListView(Context context) {
		super(context);
	}

	public MSListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
