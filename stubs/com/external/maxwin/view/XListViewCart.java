// Stand-in for the maxwin XListView's variant for the car list (the other version's
// pull-to-refresh list): the same list with its own listener type.
package com.external.maxwin.view;

import android.content.Context;
import android.util.AttributeSet;

public class XListViewCart extends XListView {
	public interface IXListViewListenerCart extends IXListViewListener {
	}

	public XListViewCart(Context context) {
		super(context);
	}

	public XListViewCart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
