/*
 * Shows a fixed list of twelve hot city names in a CustomListView and reports a tapped city
 * through a HotCityClickListener. The constructor inflates the layout and starts a thread whose
 * only job is to post a message to a main-looper Handler. The adapter, click listener and list
 * height are therefore set later on the UI thread, after construction has returned. selCity fires
 * the same callback for a city given by name.
 */
package com.zennolin.ecar.android.ui;

import com.zennolin.ecar.android.utils.StringHelper;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.custom.vg.list.CustomAdapter;
import com.custom.vg.list.CustomListView;
import com.custom.vg.list.OnItemClickListener;
import com.zennolin.ecar.android.R;

public class BreachHotCity extends LinearLayout {
	private CustomListView lv;
	private Context context;
	public static final String[] hotCity = new String[] { "上海", "北京", "长沙",
			"武汉", "重庆", "福州", "宁波", "西安", "深圳", "杭州", "成都", "大连" };

	public BreachHotCity(Context context, AttributeSet attrs,
			HotCityClickListener callback) {
		super(context, attrs);
		this.context = context;
		this.callback = callback;
		LayoutInflater.from(context).inflate(R.layout.breach_q, this, true);
		lv = (CustomListView) findViewById(R.id.sexangleView);
		lv.setVisibility(View.VISIBLE);
		// The handler field is initialised before this constructor body runs, so the thread can
		// post to it; handleMessage checks for the presence of the bundle key, not its value.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Bundle bundle = new Bundle();
				try {
					bundle.putBoolean("showSexangleListView", true);
				} catch (Exception e) {
				} finally {
					Message msg = handler.obtainMessage();
					msg.setData(bundle);
					handler.sendMessage(msg);
				}
			}
		}).start();
	}

	private HotCityClickListener callback;
	private MainSexangleAdapter adapter;

	Handler handler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			try {
				if (msg.getData().containsKey("showSexangleListView")) {
					adapter = new MainSexangleAdapter(context, hotCity);
					lv.setDividerHeight(10);
					lv.setDividerWidth(10);
					lv.setAdapter(adapter);
					lv.setOnItemClickListener(new OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int pos, long id) {
							if (callback != null) {
								// pos indexes hotCity directly, matching the adapter built over
								// the same array.
								callback.onClick(hotCity[pos]);
							}
						}
					});
					if (adapter == null) {
						return;
					}
					// The height is the sum of each row's unconstrained measured height plus 10
					// per gap between rows, matching the divider height set above; for example,
					// twelve rows of 40 give 480 + 10 × 11 = 590.
					int totalHeight = 0;
					for (int i = 0; i < adapter.getCount(); i++) {
						View listItem = adapter.getView(i, null, lv);
						listItem.measure(0, 0);
						totalHeight += listItem.getMeasuredHeight();
					}

					// Requires the list's parent to be a LinearLayout, since its layout params are
					// cast to LinearLayout.LayoutParams.
					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) lv.getLayoutParams();
					params.height = totalHeight
							+ (10 * (adapter.getCount() - 1));
					lv.setLayoutParams(params);
				}
			} catch (Exception e) {
			}
		}
	};

	public BreachHotCity(Context context, AttributeSet attrs) {
		this(context, attrs, null);
	}

	public class MainSexangleAdapter extends CustomAdapter {

		public class ViewHolder {
			public TextView tv;
		}

		private Context con;
		private LayoutInflater inflater;

		private String[] citys;

		public MainSexangleAdapter(Context context, String[] citys) {
			this.con = context;
			this.citys = citys;
			this.inflater = LayoutInflater.from(this.con);
		}

		@Override
		public int getCount() {
			return citys.length;
		}

		@Override
		public Object getItem(int i) {
			// Returns the index rather than the city name; the click listener reads hotCity
			// itself.
			return i;
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int i, View v, ViewGroup p) {
			ViewHolder vh;
			if (v == null) {
				vh = new ViewHolder();
				v = this.inflater.inflate(
						R.layout.breach_query_car_location_item, p, false);
				// The row layout is the same one BreachLocation inflates; only txtCity is made
				// visible here.
				vh.tv = (TextView) v.findViewById(R.id.txtCity);
				vh.tv.setVisibility(View.VISIBLE);
				v.setTag(vh);
			} else {
				vh = (ViewHolder) v.getTag();
			}
			String city = citys[i];
			vh.tv.setText(city);
			return v;
		}
	}

	/**
	 * Fires the callback only on an exact match with a hot city name; a null or empty name, an
	 * unknown name or a missing listener does nothing.
	 */
	public void selCity(String cn) {
		if (callback == null || StringHelper.isNullOrEmpty(cn)) {
			return;
		}
		for (int i = 0; i < hotCity.length; i++) {
			if (hotCity[i].equals(cn)) {
				callback.onClick(hotCity[i]);
				return;
			}
		}
	}

	public HotCityClickListener getCallback() {
		return callback;
	}

	public void setCallback(HotCityClickListener callback) {
		this.callback = callback;
	}

	public interface HotCityClickListener {
		public void onClick(String city);
	}
}
