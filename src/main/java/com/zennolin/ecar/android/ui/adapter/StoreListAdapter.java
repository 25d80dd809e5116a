/*
 * Binds each row map to a row view by pairing the value under mFrom[i] with the child whose id is
 * mTo[i], then choosing how to show it by the child's view type. getView builds each row once per
 * position, stores a View[] holder as its tag, and caches the row in viewMap, so later calls
 * rebind the same view. bindView walks the holder and dispatches. Strings go to text views or to
 * the shared ImageLoader, String[] values go to fillMatAttr or fillShopItems, and the auth flag
 * gets a label and a top icon.
 */
package com.zennolin.ecar.android.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.BeeFramework.BeeFrameworkApp;
import com.zennolin.ecar.android.utils.interactive.DPIUtil;
import com.zennolin.ecar.android.utils.StringHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.zennolin.ecar.android.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Store-list counterpart of AccountListAdapter. LinearLayout children are bound from String[]
 * values instead of plain strings.
 */
public class StoreListAdapter extends SimpleAdapter {
	private List<? extends Map<String, ?>> mData;

	private int mResource;

	private String[] mFrom;

	private int[] mTo;

	private ViewBinder mViewBinder;

	private Context tmpContext;

	private LayoutInflater mInflater;

	/**
	 * Keyed by list position. Entries are only added or overwritten here, so each position keeps
	 * its own row view for the adapter's lifetime.
	 */
	@SuppressLint("UseSparseArrays")
	private Map<Integer, View> viewMap = new HashMap<Integer, View>();

	protected ImageLoader imageLoader = ImageLoader.getInstance();

	public StoreListAdapter(Context context,
			List<? extends Map<String, ?>> data, int resource, String[] from,
			int[] to) {
		super(context, data, resource, from, to);
		mData = data;
		mResource = resource;
		mFrom = from;
		mTo = to;
		tmpContext = context;
		mInflater = (LayoutInflater) tmpContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// Reads the same list held by the superclass, so changes made to that list show up in the
		// count.
		return mData.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Row views are cached per position instead of recycling convertView
		View v = viewMap.get(position);

		// Only the first call for a position inflates and builds the holder. Later calls reuse the
		// cached view and its tag.
		if (v == null) {
			// With a null root, the layout_* attributes on the row's root element are not applied.
			v = mInflater.inflate(mResource, null);

			final int[] to = mTo;
			final int count = to.length;
			final View[] holder = new View[count];

			for (int i = 0; i < count; i++) {
				holder[i] = v.findViewById(to[i]);
			}

			v.setTag(holder);
		}

		// Binding runs on every call, so a cached view is refreshed with whatever map now sits at
		// that position.
		this.bindView(position, v);
		viewMap.put(position, v);
		return v;
	}

	private void bindView(int position, View rowView) {
		// A null row map returns early, leaving the view's earlier content in place.
		final Map dataSet = mData.get(position);
		if (dataSet == null) {
			return;
		}

		final ViewBinder binder = mViewBinder;
		// The tag must be the View[] built in getView, with one slot per id in mTo and in the same
		// order.
		final View[] holder = (View[]) rowView.getTag();
		final String[] from = mFrom;
		final int[] to = mTo;
		final int count = to.length;

		for (int i = 0; i < count; i++) {
			final View v = holder[i];
			if (v != null) {
				final Object data = dataSet.get(from[i]);
				// Only the binder and the fallback TextView path use this null-safe text. The
				// other branches call data.toString() directly.
				String text = data == null ? "" : data.toString();

				boolean bound = false;
				if (binder != null) {
					bound = binder.setViewValue(v, data, text);

				}

				if (!bound) {
					// CheckBox is tested before Checkable and TextView because a CheckBox matches
					// both of those as well.
					if (v instanceof CheckBox) {
						if (mResource == R.layout.mat_appoint_list_item) {
							Boolean authStatus = data.toString().equals("1");
							// Uncertified shops get an empty label here, not a separate text.
							this.setViewText((TextView) v, authStatus ? "认证商户"
									: "");
							((CheckBox) v).setChecked(authStatus);
						} else {
							((CheckBox) v).setText(data.toString());
						}
					} else if (v instanceof Checkable) {
						// Boolean.parseBoolean returns true only for "true", ignoring case, so
						// values such as "1" or "yes" leave the view unchecked.
						try {
							((Checkable) v).setChecked(Boolean
									.parseBoolean(data.toString()));
						} catch (Exception e) {
							throw new IllegalStateException(v.getClass()
									.getName()
									+ " should be bound to a Boolean, not a "
									+ data.getClass());
						}
					} else if (v instanceof TextView) {
						// The icon shown above the text follows the same "1" rule as the label.
						// setBounds is needed because setCompoundDrawables draws only within the
						// bounds already set on the drawable.
						if (v.getId() == R.id.txtAuthFlag
								&& mResource == R.layout.mat_appoint_list_item) {
							Boolean authStatus = data.toString().equals("1");
							this.setViewText((TextView) v, authStatus ? "认证商户"
									: "");
							Drawable topDrawable = tmpContext
									.getResources()
									.getDrawable(
											authStatus ? R.drawable.icon_shop_auth_logo
													: R.drawable.icon_shop_auth_logo_disabled);
							topDrawable.setBounds(0, 0,
									topDrawable.getMinimumWidth(),
									topDrawable.getMinimumHeight());
							((TextView) v).setCompoundDrawables(null,
									topDrawable, null, null);
						} else {
							// Covers every other TextView and any other layout. A null value shows
							// as an empty string.
							setViewText((TextView) v, text);
						}
					} else if (v instanceof ImageView) {
						if (data instanceof Drawable) {
							setViewImage((ImageView) v, (Drawable) data);
						} else if (data instanceof String) {
							setViewImage((ImageView) v, (String) data, null);
						} else if (data instanceof Integer) {
							// An Integer goes to SimpleAdapter's int overload. A Boolean, or any
							// other type, leaves the image unchanged.
							setViewImage((ImageView) v, (Integer) data);
						} else if (data instanceof Boolean) {

						}
					} else if (v instanceof LinearLayout) {
						// The value must be a String[] or null. Any other type throws
						// ClassCastException. Null and empty arrays are handled by the fill
						// methods.
						String[] ds = (String[]) data;
						if (v.getId() == R.id.llServiceContainer) {
							// The store id is read from the "id" key and must be a String or null.
							// A null or empty id hides the container.
							fillMatAttr(v, ds, (String) dataSet.get("id"));
						} else if (v.getId() == R.id.llShopItems) {
							fillShopItems(v, ds);
						}
					} else if (v instanceof RatingBar) {
						((RatingBar) v).setRating(Float.parseFloat(data
								.toString()));
					} else if ((v instanceof GridView) || (v instanceof Button)) {
					} else {
						// Any view type that none of the branches above matches aborts binding.
						// GridView and Button children are passed over without being changed.
						throw new IllegalStateException(v.getClass().getName()
								+ " is not a "
								+ " view that can be bounds by this SimpleAdapter");
					}
				}
			}
		}
	}

	/**
	 * Children are replaced only when there are entries. For example, if a cached row first binds
	 * {"a","b"} and later binds an empty array, it still shows "a" and "b".
	 */
	private void fillShopItems(View container, String[] ds) {
		if (ds != null && ds.length > 0) {
			// A single LayoutParams instance is shared by every TextView added in this call.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			((LinearLayout) container).removeAllViews();
			int paddingH = DPIUtil.dip2px(5);
			int paddingV = DPIUtil.dip2px(3);
			for (int j = 0; j < ds.length; j++) {
				TextView tv = new TextView(tmpContext);
				tv.setLayoutParams(params);
				tv.setText(ds[j]);
				tv.setTextColor(Color.GRAY);
				tv.setTextSize(16F);
				tv.setPadding(paddingH, paddingV, paddingH, paddingV);
				((LinearLayout) container).addView(tv);
			}
		}
	}

	/**
	 * The container is hidden when there are no entries or no store id. Nothing here makes it
	 * visible again. Margin and padding are raw pixels, not converted with dip2px. At most four
	 * entries are allowed, one per background in colorBgs.
	 */
	public void fillMatAttr(View container, String[] ds, String storeId) {
		if (ds != null && ds.length > 0 && !StringHelper.isNullOrEmpty(storeId)) {
			int[] colorBgs = { R.drawable.mat_appoint_list_pay_bg,
					R.drawable.mat_appoint_list_service_bg,
					R.drawable.mat_appoint_list_arrive_bg,
					R.drawable.mat_appoint_list_4s_bg };
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			int margin = 6;
			int paddingH = 4;
			int paddingV = 4;
			params.setMargins(margin, margin, margin, margin);
			params.gravity = Gravity.CENTER;
			((LinearLayout) container).removeAllViews();

			// Entry j takes colorBgs[j]. For example, {"x","y"} gets the pay background and then
			// the service background.
			for (int j = 0; j < ds.length; j++) {
				TextView tv = new TextView(tmpContext);
				tv.setLayoutParams(params);
				tv.setText(ds[j]);
				tv.setTextColor(Color.WHITE);
				tv.setBackgroundDrawable(tmpContext.getResources().getDrawable(
						colorBgs[j]));
				tv.setPadding(paddingH, paddingV, paddingH, paddingV);
				((LinearLayout) container).addView(tv);
			}
		} else {
			container.setVisibility(View.GONE);
		}
	}

	public void setViewImage(ImageView v, Drawable d) {
		v.setImageDrawable(d);
	}

	public void setViewImage(ImageView v, String url, String senderId) {
		// displayImage needs an initialized loader, so init runs before it on every call.
		imageLoader.init(ImageLoaderConfiguration.createDefault(tmpContext));
		// Unlike AccountListAdapter, the url is passed through as given, including null.
		imageLoader.displayImage(url, v, BeeFrameworkApp.options);
		// Makes the view visible whenever a String value is bound, whatever visibility the layout
		// gave it.
		v.setVisibility(View.VISIBLE);
	}

}
