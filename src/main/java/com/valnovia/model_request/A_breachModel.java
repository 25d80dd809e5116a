/*
 * Loads the violation-lookup city configuration and builds two static lists. data holds one map
 * per province with its id, name, short name and city list. bcity holds the cities that
 * ProvinceInfo reports through its filter callback while parsing against the hot-city names in
 * BreachHotCity.hotCity. Both lists are cleared and rebuilt on each non-null reply.
 */
package com.valnovia.model_request;

import android.content.Context;

import com.BeeFramework.model.BaseModel;
import com.BeeFramework.model.BeeCallback;
import com.BeeFramework.view.MyProgressDialog;
import com.zennolin.ecar.android.model.CityInfo;
import com.valnovia.model_json.Constants_ectAPP;
import com.zennolin.ecar.android.model.ProvinceInfo;
import com.zennolin.ecar.android.ui.BreachHotCity;
import com.zennolin.ecar.android.utils.ResUtil;
import com.external.androidquery.callback.AjaxStatus;
import com.external.androidquery.AQuery;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class A_breachModel extends BaseModel {
	
	public static List<Map<String, Object>> data = new ArrayList<Map<String,Object>>();
	public static List<CityInfo> bcity = new ArrayList<CityInfo>();
	
	public A_breachModel(Context context) {
		super(context);
	}

	public void getbreach() {
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			public void callback(String url, final JSONObject jo, AjaxStatus status) {
				A_breachModel.this.callback(url, jo, status);
				if (jo != null) {
					data.clear();
					bcity.clear();
					try {
						if (jo.getInt("code") == 0) {
							JSONArray jarr = jo.getJSONArray("configs");
							// The hot-city array is wrapped once per response and handed to every
							// ProvinceInfo, so filtering uses the same names for all provinces.
							List<String> citys = Arrays.asList(BreachHotCity.hotCity);
							Map<String, Object> dmap;
							for (int i = 0; i < jarr.length(); i++) {
								ProvinceInfo pinfo = new ProvinceInfo(jarr.getJSONObject(i), citys, new ProvinceInfo.ICityFilter() {
									// Cities are appended in the order ProvinceInfo reports them,
									// across all provinces; pid is not stored.
									public void onHit(int pid, CityInfo ci) {
										bcity.add(ci);
									}
								});
								dmap = new HashMap<String, Object>();
								dmap.put("province_id", pinfo.getProvinceId());
								dmap.put("province_name", pinfo.getName());
								dmap.put("province_short_name", pinfo.getShortName());
								dmap.put("citys", pinfo.getCitys());
								data.add(dmap);
							}
						}
						// Also reached for a non-zero code, which leaves both lists empty. A
						// JSONException mid-loop skips this call and leaves the lists partly
						// filled.
						A_breachModel.this.OnMessageResponse(url, jo, status);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		};
		Map<String, String> map = ResUtil.getParams();
		cb.url(Constants_ectAPP.ViolationCityConfig).type(JSONObject.class).method(AQuery.METHOD_POST)
				.params(ResUtil.encryParams(map));
		MyProgressDialog mPro = new MyProgressDialog(mContext, "请稍后...");
		aq.progress(mPro.mDialog).ajax(cb);
	}
}
