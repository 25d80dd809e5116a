// Stand-in for BeeFramework (the other version's framework): its pull-to-refresh list, used in
// layouts; the same as XListView.
package com.BeeFramework.view;

import android.content.Context;
import android.util.AttributeSet;

import com.external.maxwin.view.XListView;

public class MyListView extends XListView {
	public MyListView(Context context) {
		super(context);
	}

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
