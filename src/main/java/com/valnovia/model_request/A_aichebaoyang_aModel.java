/*
 * Sends three POST requests for a maintenance flow: a check list for a car model and mileage,
 * saving the user's car, and creating an order. Each method builds its parameter map from
 * ResUtil.getParams, passes it through ResUtil.encryParams, and runs the request through aq with a
 * progress dialog. Each response goes first to the base callback. On code 0, the parsed result is
 * stored in a static field shared by every instance, and then OnMessageResponse is called. Readers
 * should read data, isSave or rel only after that notification.
 */
package com.valnovia.model_request;

import android.content.Context;

import com.BeeFramework.model.BaseModel;
import com.BeeFramework.model.BeeCallback;
import com.BeeFramework.view.MyProgressDialog;
import com.zennolin.ecar.android.model.CheckInfo;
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

public class A_aichebaoyang_aModel extends BaseModel {
	/**
	 * Flattened rows for a grouped list. Each group name gets one header row (datatype 0) the
	 * first time it appears, and every item gets a row (datatype 1). For example, items in groups
	 * A, A, B give header A, item, item, header B, item.
	 */
	public static List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
	public static boolean isSave=false;
	/**
	 * Two-element result of the last order attempt: {"0", order number} on success, {"-1", server
	 * message} on any other code.
	 */
	public static String[] rel;

	public A_aichebaoyang_aModel(Context context) {
		super(context);
	}

	public void getqichepinpai(final String modelid, final String distance) {
		BeeCallback<JSONObject> callback = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				A_aichebaoyang_aModel.this.callback(url, jo, status);
				if (jo != null) {
					// Cleared on every non-null response before the code is checked, so a non-zero
					// code leaves the list empty.
					data.clear();
					try {
						if (jo.getInt("code") == 0) {
							// Remembers which group names already have a header row, so each group
							// gets only one.
							HashMap<String, Integer> kmap = new HashMap<String, Integer>();
							JSONArray jarr = jo.getJSONArray("checklist");
							int len = jarr.length();

							for (int i = 0; i < len; i++) {
								CheckInfo orders = null;
								try {
									orders = new CheckInfo(jarr.getJSONObject(i));
								} catch (JSONException e) {
									e.printStackTrace();
								}
								Map<String, Object> hashMap = new HashMap<String, Object>();
								if (kmap.get(orders.getGroupname()) == null) {
									kmap.put(orders.getGroupname(), 1);
									hashMap.put("name", orders.getGroupname());
									hashMap.put("datatype", 0);
									data.add(hashMap);
								}
								hashMap = new HashMap<String, Object>();
								hashMap.put("name", orders.getName());
								hashMap.put("groupname", orders.getGroupname());
								hashMap.put("remark", orders.getRemark());
								hashMap.put("result", orders.getResult());

								hashMap.put("datatype", 1);
								data.add(hashMap);
							}
						}
						// Runs after the rows are built, whatever the code, so listeners must
						// check the code themselves. A JSONException thrown before this line skips
						// the notification.
						A_aichebaoyang_aModel.this.OnMessageResponse(url,
								jo, status);

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		};
		Map<String, String> map = ResUtil.getParams();
		map.put("modelid", modelid);
		// The distance argument is sent under the key "km".
		map.put("km", distance);

		callback.url(Constants_ectAPP.MatCheckList).type(JSONObject.class)
				.method(AQuery.METHOD_POST).params(ResUtil.encryParams(map));
		MyProgressDialog mPro = new MyProgressDialog(mContext, "请稍后...");
		aq.progress(mPro.mDialog).ajax(callback);
	}
	public void getsaveaiche(final String cid, final String carmodelid) {
		BeeCallback<JSONObject> callback = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				A_aichebaoyang_aModel.this.callback(url, jo, status);
				if (jo != null) {
					try {
						if (jo.getInt("code") == 0) {
							// Only ever set to true here; a failed save leaves the previous value
							// unchanged.
							isSave=true;
						}
						A_aichebaoyang_aModel.this.OnMessageResponse(url,
								jo, status);

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		};
		Map<String, String> map = ResUtil.getParams();
		map.put("cid", cid);
		map.put("carmodelid", carmodelid);

		callback.url(Constants_ectAPP.SaveUserCar).type(JSONObject.class)
				.method(AQuery.METHOD_POST).params(ResUtil.encryParams(map));
		MyProgressDialog mPro = new MyProgressDialog(mContext, "请稍后...");
		aq.progress(mPro.mDialog).ajax(callback);
	}
	/**
	 * orderData is positional: store id, optional user car id, distance, expected time as
	 * yyyyMMddHHmm, service type, address, invoice title, pid. It needs at least eight entries.
	 */
	public void getsaveOrder(final String cid,String usercarid,
							 String[] orderData,String platenumber) {
		BeeCallback<JSONObject> callback = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				A_aichebaoyang_aModel.this.callback(url, jo, status);
				try {
					// A null response leaves rel holding the result of an earlier call.
					if (jo != null) {

						if (jo.getInt("code") == 0) {
							String orderNo=jo.getString("orderno");
							rel= new String[]{"0",orderNo};
						} else {
							rel= new String[]{"-1",jo.getString("message")};
						}

						A_aichebaoyang_aModel.this.OnMessageResponse(url,
								jo, status);

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		Map<String, String> map = ResUtil.getParams();
		map.put("cid", cid);

		map.put("storeid", orderData[0]);
		// A null or one-character orderData[1] falls back to the usercarid argument. For example,
		// "0" sends usercarid, while "123" sends "123".
		if(orderData[1]==null||orderData[1].length()==1)
			map.put("usercarid", usercarid);
		else
			map.put("usercarid", orderData[1]);

		map.put("distance", orderData[2]);
		// The expected time is passed to ResUtil.getCurTime with yyyyMMddHHmm as the input pattern
		// and yyyyMMddHHmmss as the output pattern.
		map.put("expdate", ResUtil.getCurTime(orderData[3],"yyyyMMddHHmm","yyyyMMddHHmmss"));
		map.put("servicetype", orderData[4]);
		// Only address, invoice title and plate number go through ResUtil.UrlEncode; the other
		// values are put in raw before the whole map is encrypted.
		map.put("address", ResUtil.UrlEncode(orderData[5]));
		map.put("invoicetitle", ResUtil.UrlEncode(orderData[6]));
		map.put("pid", orderData[7]);
		map.put("platenumber",ResUtil.UrlEncode(platenumber));

		callback.url(Constants_ectAPP.CreateMatOrder).type(JSONObject.class)
				.method(AQuery.METHOD_POST).params(ResUtil.encryParams(map));
		MyProgressDialog mPro = new MyProgressDialog(mContext, "请稍后...");
		aq.progress(mPro.mDialog).ajax(callback);
	}
}
