/*
 * Fetches the car series of one brand and flattens them into the static data list. The first time
 * a group name appears it gets a header row (datatype 0), and each series gets a row (datatype 1)
 * carrying its id and group name. The list is static and shared, and it is cleared on every
 * non-null response before being rebuilt.
 */
package com.valnovia.model_request;

import android.content.Context;

import com.BeeFramework.model.BaseModel;
import com.BeeFramework.model.BeeCallback;
import com.BeeFramework.view.MyProgressDialog;
import com.zennolin.ecar.android.model.CarProductInfo;
import com.valnovia.model_json.Constants_ectAPP;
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

public class A_brandSerialModel extends BaseModel {
	
	public static List<Map<String, Object>> data = new ArrayList<Map<String,Object>>();
	
	public A_brandSerialModel(Context context) {
		super(context);
	}

	/**
	 * brandid is sent as the "brandid" POST field alongside the common parameters. The work is
	 * asynchronous, and data is refilled only inside the callback.
	 */
	public void getqichepinpaichexi(final String brandid) {
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				A_brandSerialModel.this.callback(url, jo, status);
				if (jo != null) {
					data.clear();
					JSONArray jarr;
					try {
						HashMap<String,Integer> kmap = new HashMap<String,Integer>();
						if (jo.getInt("code") == 0) {
							jarr = jo.getJSONArray("productlist");
							Map<String, Object> dmap;
							CarProductInfo carp;
							for (int i = 0, len = jarr.length(); i < len; i++) {
								carp = new CarProductInfo(jarr.getJSONObject(i));
								dmap = new HashMap<String, Object>();
								// kmap only records which group names already have a header, so
								// each name gets exactly one header row, placed where that name
								// first appears.
								if(null == kmap.get(carp.getGroupname())){
									kmap.put(carp.getGroupname(), 1);
									dmap.put("name", carp.getGroupname());
									dmap.put("datatype", 0);
									data.add(dmap);
								}
								dmap = new HashMap<String, Object>();
								dmap.put("name", carp.getName());
								dmap.put("id", carp.getProductId());
								dmap.put("groupname", carp.getGroupname());
								dmap.put("datatype", 1);
								data.add(dmap);
							}
						}
						// Runs for any non-null reply, so on a non-zero code listeners are
						// notified with an empty data list; a JSONException skips it.
						A_brandSerialModel.this.OnMessageResponse(url, jo, status);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		};
		Map<String, String> map = ResUtil.getParams();
		map.put("brandid", brandid);
		cb.url(Constants_ectAPP.CarProduct).type(JSONObject.class).method(AQuery.METHOD_POST)
				.params(ResUtil.encryParams(map));
		MyProgressDialog mPro = new MyProgressDialog(mContext, "请稍后...");
		aq.progress(mPro.mDialog).ajax(cb);
	}
}
