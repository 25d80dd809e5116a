/*
 * Queries a car-wash index for a latitude/longitude and stores the reply in static fields. The
 * index value, its description and the PM2.5 text are kept as strings. data holds one map per
 * forecast day, with formatted date, weekday, icon, wind, combined wind-and-weather text and
 * temperature range. Readers use these after the response handler runs.
 */
package com.valnovia.model_request;

import android.content.Context;

import com.BeeFramework.model.BaseModel;
import com.BeeFramework.model.BeeCallback;
import com.BeeFramework.view.MyProgressDialog;
import com.valnovia.model_json.Constants_ectAPP;
import com.zennolin.ecar.android.model.WashIndex;
import com.zennolin.ecar.android.utils.ResUtil;
import com.external.androidquery.callback.AjaxStatus;
import com.external.androidquery.AQuery;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class A_xichezhishuModel extends BaseModel {
	
	public static List<Map<String, Object>> data = new ArrayList<Map<String,Object>>();
	/**
	 * wIndex, wDesc and pm25 are set only on a reply with code 0; otherwise they keep the values
	 * from an earlier reply.
	 */
	public static String wIndex;
	public static String wDesc; 
	public static String pm25;
	
	public A_xichezhishuModel(Context context) {
		super(context);
	}

	/**
	 * The coordinates are passed through as strings under the keys lat and lng.
	 */
	public void getxichezhishu(final String latitude, final String longitude, String chengshi) {
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				A_xichezhishuModel.this.callback(url, jo, status);
				if (jo != null) {
					data.clear();
					JSONArray jarr;
					try {
						if (jo.getInt("code") == 0) {
							wIndex = jo.getString("zs");//洗车指数
							wDesc = jo.getString("des");//描述
							pm25 = jo.getString("pm25");//PM2.5指数
							jarr = jo.getJSONArray("weather");
							for (int i = 0; i < jarr.length(); i++) {
								WashIndex wi = new WashIndex(jarr.getJSONObject(i));
								if (wi != null) {
									Map<String, Object> wmap = new HashMap<String, Object>();
									// The raw date is parsed with the pattern yyyyMMddHHmmss and
									// reformatted as month and day. The weekday on the next line
									// is computed from the same date string.
									wmap.put("date", ResUtil.getCurTime(wi.getDate(), "yyyyMMddHHmmss", "MM月dd日"));//日期
									wmap.put("WEEK", ResUtil.getWeekDay(ResUtil.getCalendar(wi.getDate(), "yyyyMMddHHmmss")));//星期
									wmap.put("pic", wi.getPic());//气象图
									wmap.put("wind", wi.getWind());//风向
									wmap.put("weather", getWeatherText(wi.getWind(), wi.getWeather()));//风向与天气
									wmap.put("temperature", wi.getTemperature());//气温范围
									data.add(wmap);
								}
							}
						}
						A_xichezhishuModel.this.OnMessageResponse(url, jo, status);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

		};
		Map<String, String> map = ResUtil.getParams();
		map.put("lat", latitude);
		map.put("lng", longitude);
		cb.url(Constants_ectAPP.CleanQuery).type(JSONObject.class).method(AQuery.METHOD_POST)
				.params(ResUtil.encryParams(map));
		MyProgressDialog mPro = new MyProgressDialog(mContext, "请稍后...");
		aq.progress(mPro.mDialog).ajax(cb);
	}
	
	/**
	 * Joins wind and weather with a single space, e.g. "NW" and "Sunny" give "NW Sunny".
	 */
	private String getWeatherText(String wind, String weather) {
		return wind + " " + weather;
	}
}
