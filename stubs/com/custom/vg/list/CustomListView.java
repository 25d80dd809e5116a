// Stand-in for the custom-vg flow list widget: a ViewGroup that lays out the adapter's views left
// to right, wrapping to a new row when a view does not fit, with the divider width between
// views and the divider height between rows, and reports taps to the item click listener.
package com.custom.vg.list;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class CustomListView extends ViewGroup {
	private int dividerWidth, dividerHeight;
	private OnItemClickListener listener;

	public CustomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDividerWidth(int width) {
		dividerWidth = width;
	}

	public void setDividerHeight(int height) {
		dividerHeight = height;
	}

	public void setOnItemClickListener(OnItemClickListener l) {
		listener = l;
	}

	public void setAdapter(final CustomAdapter adapter) {
		removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			final int pos = i;
			View v = adapter.getView(i, null, this);
			v.setOnClickListener(new OnClickListener() {
				public void onClick(View view) {
					if (listener != null) {
						listener.onItemClick(null, view, pos, adapter.getItemId(pos));
					}
				}
			});
			addView(v);
		}
	}

	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		measureChildren(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		int max = MeasureSpec.getMode(widthSpec) == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE : MeasureSpec.getSize(widthSpec);
		setMeasuredDimension(MeasureSpec.getSize(widthSpec), resolveSize(flow(max, false), heightSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		flow(r - l, true);
	}

	/** Walks the views in rows no wider than max, placing them if asked; returns the height used. */
	private int flow(int max, boolean place) {
		int x = 0, y = 0, rowHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View c = getChildAt(i);
			int w = c.getMeasuredWidth(), h = c.getMeasuredHeight();
			if (x > 0 && x + w > max) {
				x = 0;
				y += rowHeight + dividerHeight;
				rowHeight = 0;
			}
			if (place) {
				c.layout(x, y, x + w, y + h);
			}
			x += w + dividerWidth;
			rowHeight = Math.max(rowHeight, h);
		}
		return y + rowHeight;
	}
}
