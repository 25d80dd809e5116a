/*
 * Stacks a full-size ViewPager and a bottom-centred row of dot ImageViews inside one FrameLayout.
 * viewList is the single store of pages: addViewItem appends to it, show() builds both the adapter
 * and one dot per entry from it, and the page-change listener reads its size. Dots are built only
 * in show(), so pages added after it get no dot until show() runs again. refreshIndicator keeps
 * the dot images in step with the selected page, and the same page change is passed on to
 * OnItemChangeListener.
 */
package com.draberia.CusImageIndicator.common.view;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Pages of views in a ViewPager with a row of dots at the bottom: ic_focus_select marks the page
 * shown, ic_focus the others. Pages are added by addViewItem (or setupLayoutByDrawable), then show()
 * binds them.
 */
public class ImageIndicatorView extends FrameLayout {

	/**
	 * Receives the tapped view and its zero-based index, which is fixed when the page is added.
	 */
	public interface OnItemClickListener {
		void OnItemClick(View view, int position);
	}

	/**
	 * Gets the newly selected zero-based position and the page count; the third of five pages
	 * reports (2, 5).
	 */
	public interface OnItemChangeListener {
		void onPosition(int position, int totalCount);
	}

	/**
	 * Pages in display order, so an index here is both the pager position and the position
	 * reported on click.
	 */
	private final List<View> viewList = new ArrayList<View>();
	private ViewPager viewPager;
	private LinearLayout indicateLayout;
	private OnItemClickListener onItemClickListener;
	private OnItemChangeListener onItemChangeListener;

	public ImageIndicatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ImageIndicatorView(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		// The pager is added first because a FrameLayout draws its children in order, which puts
		// the dot row on top of the pages.
		viewPager = new ViewPager(context);
		addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		indicateLayout = new LinearLayout(context);
		addView(indicateLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
		// ViewPager keeps a single listener of this kind, so setting another one through
		// getViewPager() replaces this one and the dots stop following the page.
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				refreshIndicator(position);
				if (onItemChangeListener != null) {
					onItemChangeListener.onPosition(position, viewList.size());
				}
			}
		});
	}

	public ViewPager getViewPager() {
		return viewPager;
	}

	/** Adds one ImageView page per drawable id, in array order. */
	public void setupLayoutByDrawable(Integer[] resArray) {
		for (Integer resId : resArray) {
			ImageView pageItem = new ImageView(getContext());
			pageItem.setScaleType(ImageView.ScaleType.CENTER_CROP);
			pageItem.setImageResource(resId);
			addViewItem(pageItem);
		}
	}

	/** Appends a page; a tap on it reports its index to the OnItemClickListener. */
	public void addViewItem(View view) {
		// Read before the add, so the first page gets 0 and the second 1, matching their places in
		// viewList. setOnClickListener below replaces any click listener the view already had.
		final int position = viewList.size();
		viewList.add(view);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onItemClickListener != null) {
					onItemClickListener.OnItemClick(v, position);
				}
			}
		});
	}

	/** Only the dot style exists here; callers pass 1 (the guide style), so the value changes nothing. */
	public void setIndicateStyle(int style) {
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.onItemClickListener = listener;
	}

	public void setOnItemChangeListener(OnItemChangeListener listener) {
		this.onItemChangeListener = listener;
	}

	/** Binds the pages added so far to the ViewPager and draws one dot per page. */
	public void show() {
		// Cleared first so that a second show() rebuilds exactly one dot per page instead of
		// adding a second row.
		indicateLayout.removeAllViews();
		for (int i = 0; i < viewList.size(); i++) {
			ImageView dot = new ImageView(getContext());
			// Padding is in pixels, not density-independent units.
			dot.setPadding(4, 4, 4, 4);
			indicateLayout.addView(dot);
		}
		viewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return viewList.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// Each page view is its own key, so the object returned by instantiateItem is
				// matched by identity.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				View view = viewList.get(position);
				// A view can have only one parent, so each page must be a distinct view with no
				// parent yet; destroyItem removes it again so it can be re-added when the page
				// comes back.
				container.addView(view);
				return view;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		// The dots have no image until this call; on a new pager the current item is 0, so the
		// first dot is the selected one.
		refreshIndicator(viewPager.getCurrentItem());
	}

	private void refreshIndicator(int position) {
		// Walks the dots rather than viewList, so before show() there is nothing to set, and a
		// position with no dot leaves every dot unselected.
		for (int i = 0; i < indicateLayout.getChildCount(); i++) {
			((ImageView) indicateLayout.getChildAt(i)).setImageResource(
					i == position ? R.drawable.ic_focus_select : R.drawable.ic_focus);
		}
	}
}
