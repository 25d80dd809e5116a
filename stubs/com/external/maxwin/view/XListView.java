// Stand-in for the maxwin XListView (the other version's pull-to-refresh list): a plain ListView
// with no pull gesture; refresh() and loadMore() call the listener, as a pull would when enabled.
// It holds one empty header row, as its callers count a row above the data (position - 1); the car
// list's variant (XListViewCart) has none, as its callers index the rows directly.
package com.external.maxwin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class XListView extends ListView {
	public interface IXListViewListener {
		void onRefresh(int id);

		void onLoadMore(int id);
	}

	private IXListViewListener listener;
	private int listenerId;
	private boolean pullRefresh = true, pullLoad = true;

	public XListView(Context context) {
		super(context);
		if (!(this instanceof XListViewCart)) {
			addHeaderView(new View(context));
		}
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (!(this instanceof XListViewCart)) {
			addHeaderView(new View(context));
		}
	}

	/** id is handed back to the listener's calls. */
	public void setXListViewListener(IXListViewListener listener, int id) {
		this.listener = listener;
		listenerId = id;
	}

	public void setPullRefreshEnable(boolean enable) {
		pullRefresh = enable;
	}

	public void setPullLoadEnable(boolean enable) {
		pullLoad = enable;
	}

	public void refresh() {
		if (pullRefresh && listener != null) {
			listener.onRefresh(listenerId);
		}
	}

	public void loadMore() {
		if (pullLoad && listener != null) {
			listener.onLoadMore(listenerId);
		}
	}

	/** There is no header showing the last refresh time, nor pull indicators to stop. */
	public void setRefreshTime() {
	}

	public void stopRefresh() {
	}

	public void stopLoadMore() {
	}
}
