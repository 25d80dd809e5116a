/*
 * Requests the car models for a product and flattens them into grouped rows in the static data
 * list. The first time a group name appears it gets a header row (datatype 0), and every model
 * gets a row (datatype 1) with its name, id and group. A JSONException while parsing any model
 * stops the loop and skips OnMessageResponse, leaving only the rows built so far.
 */
package com.valnovia.model_request;

import android.content.Context;

import com.BeeFramework.model.BaseModel;
import com.BeeFramework.model.BeeCallback;
import com.BeeFramework.view.MyProgressDialog;
import com.zennolin.ecar.android.model.CarModelInfo;
import com.valnovia.model_json.Constants_ectAPP;
import com.zennolin.ecar.android.utils.ResUtil;
import com.external.androidquery.AQuery;
import com.external.androidquery.callback.AjaxStatus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class A_brandModeModel extends BaseModel {
	/**
	 * For example, models in groups X, Y, X give header X, model, header Y, model, model, so a
	 * later X model follows the Y rows.
	 */
	public static List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();

	public A_brandModeModel(Context context) {
		super(context);
	}

	public void getqichepinpaichexing(final String productid) {
		BeeCallback<JSONObject> callback = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				A_brandModeModel.this.callback(url, jo, status);
				if (jo != null) {
					// Cleared on every non-null response before the code check.
					data.clear();
					try {
						
						// Tracks the group names that already have a header row; the value 1 is
						// only a marker.
						HashMap<String, Integer> kmap = new HashMap<String, Integer>();
						if (jo.getInt("code") == 0) {
							JSONArray jarr = jo.getJSONArray("modellist");
							int len = jarr.length();

							for (int i = 0; i < len; i++) {
								// Unlike the check list parser, a parse error here is not caught
								// per item and goes straight to the outer catch.
								CarModelInfo model = new CarModelInfo(jarr.getJSONObject(i));

								Map<String, Object> hashMap = new HashMap<String, Object>();
								if (kmap.get(model.getGroupname()) == null) {
									kmap.put(model.getGroupname(), 1);
									hashMap.put("name", model.getGroupname());
									hashMap.put("datatype", 0);
									data.add(hashMap);
								}
								hashMap = new HashMap<String, Object>();
								hashMap.put("name", model.getName());
								hashMap.put("id", model.getModelId());
								hashMap.put("groupname", model.getGroupname());
								
								hashMap.put("datatype", 1);
								data.add(hashMap);
							}
						}
						A_brandModeModel.this.OnMessageResponse(url, jo, status);

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		};
		Map<String, String> map = ResUtil.getParams();
		map.put("productid", productid);

		callback.url(Constants_ectAPP.CarModel).type(JSONObject.class)
				.method(AQuery.METHOD_POST).params(ResUtil.encryParams(map));
		MyProgressDialog mPro = new MyProgressDialog(mContext, "请稍后...");
		aq.progress(mPro.mDialog).ajax(callback);
	}
}
