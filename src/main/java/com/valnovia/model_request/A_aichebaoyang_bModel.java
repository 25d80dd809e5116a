/*
 * Requests one page of stores for a car model and mileage, filtered by city or by coordinates,
 * with order and filter options. On code 0 each store becomes a map row in the static data list.
 * Page 1 replaces the list and later pages append to it. isload records how many stores the latest
 * successful page held. OnMessageResponse fires after the rows are stored.
 */
package com.valnovia.model_request;

import android.content.Context;

import com.BeeFramework.model.BaseModel;
import com.BeeFramework.model.BeeCallback;
import com.BeeFramework.view.MyProgressDialog;
import com.valnovia.model_json.Constants_ectAPP;
import com.zennolin.ecar.android.model.StoreInfo;
import com.zennolin.ecar.android.utils.ResUtil;
import com.zennolin.ecar.android.utils.StringHelper;
import com.external.androidquery.AQuery;
import com.external.androidquery.callback.AjaxStatus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class A_aichebaoyang_bModel extends BaseModel {
	/**
	 * Accumulated rows across pages. Keys are id, name, address, distance, pic1, star, attr,
	 * matexplan, price, comcount and certified.
	 */
	public static List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
	/**
	 * Store count of the most recent code-0 page. 0 means that page was empty. It is left
	 * unchanged on a non-zero code.
	 */
	public static int isload;

	public A_aichebaoyang_bModel(Context context) {
		super(context);
	}

	public void getxichezhishu(final String modelId, final String km,
			final String cityid, final String lat, final String lng,
			final String order, final String filter, final int page) {
		BeeCallback<JSONObject> callback = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				A_aichebaoyang_bModel.this.callback(url, jo, status);
				if (jo != null) {
					// Only page 1 clears the list, so pages 2 and later append to what earlier
					// pages loaded.
					if (page == 1)
						data.clear();
					try {
						if (jo.getInt("code") == 0) {

							JSONArray jarr = jo.getJSONArray("storelist");
							isload = jarr.length();
							int len = jarr.length();

							for (int i = 0; i < len; i++) {
								StoreInfo store = null;
								try {
									store = new StoreInfo(
											jarr.getJSONObject(i));
								} catch (JSONException e) {
									e.printStackTrace();
								}
								Map<String, Object> hashMap = new HashMap<String, Object>();
								hashMap.put("id", store.getStoreId());
								hashMap.put("name", store.getName());
								hashMap.put("address", store.getAddress());
								hashMap.put("distance", store.getDistance());
								hashMap.put("pic1", store.getPic1());
								hashMap.put("star", store.getStar());
								hashMap.put("attr", store.getAttrs());
								hashMap.put("matexplan",
										store.getMatExplans());
								// The raw price is divided by 100 before formatting. For example,
								// 2550 becomes 25.5 and is then passed to
								// StringHelper.getPriceString.
								hashMap.put("price", StringHelper
										.getPriceString(store.getPrice()/100.00D));
								hashMap.put("comcount", store.getCommentNums());
								hashMap.put("certified", store.getCertified());

								data.add(hashMap);

							}
						}
						A_aichebaoyang_bModel.this.OnMessageResponse(url, jo,
								status);

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		};
		Map<String, String> map = ResUtil.getParams();
		map.put("modelid", "" + modelId);
		map.put("km", "" + km);
		// A non-null cityid wins, and lat/lng are then not sent. The coordinates are used only
		// when cityid is null.
		if (cityid != null)
			map.put("cityid", cityid);
		else {
			map.put("lat", lat);
			map.put("lng", lng);
		}
		map.put("order", order);
		map.put("filter", filter);
		map.put("page", page + "");

		callback.url(Constants_ectAPP.MatStoreList).type(JSONObject.class)
				.method(AQuery.METHOD_POST).params(ResUtil.encryParams(map));
		MyProgressDialog mPro = new MyProgressDialog(mContext, "请稍后...");
		aq.progress(mPro.mDialog).ajax(callback);
	}
}
