/*
 * Shows the car-wash index and per-day weather for the user's location and lets the user go on to
 * pick a wash store. A background task posts CleanQuery by stored city id or coordinates, keeps
 * the index, description and PM2.5 text in fields, and fills the shared data list with one map per
 * day. On success, the first day feeds a header, and the remaining days become list rows. A store
 * picked in WashStoreActivity is passed straight back to this activity's caller.
 */
package com.zennolin.ecar.android;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.zennolin.ecar.android.model.WashIndex;
import com.zennolin.ecar.android.net.HttpHelper;
import com.zennolin.ecar.android.ui.adapter.StoreListAdapter;
import com.zennolin.ecar.android.ui.view.MainTitle;
import com.zennolin.ecar.android.ui.view.WashIndexHeader;
import com.zennolin.ecar.android.utils.ResUtil;
import com.zennolin.ecar.android.utils.StringHelper;
import com.zennolin.ecar.android.utils.data.SPHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WashIndexActivity extends Activity {

	private MainTitle mainTitle;
	private ListView lvWeather;
	private TextView txtWashStore;
	/**
	 * Index, description and PM2.5 text from the response; written by the task and read in
	 * onPostExecute to build the header.
	 */
	private String wIndex;
	private String wDesc;
	private String pm25;

	List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
	StoreListAdapter adapter;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful return from the store screen is forwarded: its Intent becomes this
		// activity's result and the activity closes, while a cancelled return leaves it open.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case ContActivity.WASH_STORE_REQUEST_CODE:
				setResult(RESULT_OK, data);
				finish();
				break;
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Called before super.onCreate and setContentView, because window features must be
		// requested before any content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.wash_index);
		initCtrls();
	}

	private void initCtrls() {
		mainTitle = (MainTitle) findViewById(R.id.mainTitle);
		lvWeather = (ListView) findViewById(R.id.lvWeather);
		txtWashStore = (TextView) findViewById(R.id.txtWashStore);

		new washIndexTask().execute();

		mainTitle.setTitleText("洗车指数");
		mainTitle.HideThers();

		txtWashStore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(WashIndexActivity.this,
						WashStoreActivity.class);
				startActivityForResult(intent, ContActivity.WASH_STORE_REQUEST_CODE);
			}
		});
	}

	class washIndexTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... params) {

			String[] spVals = SPHelper.GetValueByKey(WashIndexActivity.this,
					new String[] { "latitude", "longitude", "locCityId" });

			// Stays -1 when the stored city id is empty or not a number, for example "abc", which
			// sends the request by coordinates instead.
			int _cityId = -1;

			if (!StringHelper.isNullOrEmpty(spVals[2]))
				try {
					_cityId = Integer.valueOf(spVals[2]);
				} catch (Exception e) {

				}

			// A parsed city id of 0 or below, such as a stored "0", also falls back to the lat and
			// lng pair from preferences.
			Map<String, String> map = ResUtil.getParams();

			// Query by city id when one is known, otherwise by coordinates
			if (_cityId > 0)
				map.put("cityid", spVals[2]);
			else {
				map.put("lat", spVals[0]);
				map.put("lng", spVals[1]);
			}

			try {
				String ret = HttpHelper.post(ResUtil.getReqUrl("CleanQuery"),
						ResUtil.encryParams(map), null);
				JSONObject jo = new JSONObject(ret);
				if (jo.getInt("code") == 0) {
					wIndex = jo.getString("zs");
					wDesc = jo.getString("des");
					pm25 = jo.getString("pm25");
					JSONArray jarr = jo.getJSONArray("weather");
					data.clear();

					int len = jarr.length();
					for (int i = 0; i < len; i++) {
						WashIndex washIndex = new WashIndex(
								jarr.getJSONObject(i));
						if (washIndex != null) {
							Map<String, Object> wmap = new HashMap<String, Object>();
							// Each date is parsed as yyyyMMddHHmmss and shown in the MM月dd日
							// pattern, with the weekday taken from the same value.
							wmap.put(
									"date",
									ResUtil.getCurTime(washIndex.getDate(),
											"yyyyMMddHHmmss", "MM月dd日"));
							wmap.put(
									"WEEK",
									ResUtil.getWeekDay(ResUtil.getCalendar(
											washIndex.getDate(),
											"yyyyMMddHHmmss")));
							wmap.put("pic", washIndex.getPic());
							wmap.put("wind", washIndex.getWind());
							wmap.put(
									"weather",
									getWeatherText(washIndex.getWind(),
											washIndex.getWeather()));
							wmap.put("temperature", washIndex.getTemperature());
							data.add(wmap);
						}
					}

					// An empty weather array yields no rows and falls through to return null, as
					// do a nonzero code and IO or JSON errors, so nothing is shown.
					if (data.size() > 0)
						return true;
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return null;
		}

		private String getWeatherText(String wind, String weather) {
			return wind + " " + weather;
		}

		@Override
		protected void onPostExecute(final Boolean result) {
			if (result != null && result) {
				// The first entry is today's weather and goes into the header
				Map<String, Object> wmap = data.get(0);
				// The header is added before setAdapter, and it takes the three response values
				// plus the first day's picture; that day is then removed so the rows start at the
				// next day.
				lvWeather
						.addHeaderView(new WashIndexHeader(
								WashIndexActivity.this, new String[] { wIndex,
										wDesc, pm25,
										wmap.get("pic").toString() }));
				data.remove(0);

				adapter = new StoreListAdapter(WashIndexActivity.this, data,
						R.layout.wash_index_list_item, new String[] { "date",
								"WEEK", "temperature", "weather", "pic" },
						new int[] { R.id.txtTime, R.id.txtWeek,
								R.id.txtTemperature, R.id.txtWeather,
								R.id.imgWeather });

				lvWeather.setAdapter(adapter);
			}
		}
	}
}
