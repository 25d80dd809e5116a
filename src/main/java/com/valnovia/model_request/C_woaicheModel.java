/*
 * Loads, adds, deletes and sets the default car through encrypted POST requests, and publishes the
 * results in static fields shared by all instances. gethuoquaiche rebuilds the shared data list
 * from the car list and hands the default car to WelcomeActivity.ctuserInfo. getsaveaiche and
 * getdelOrdefaiche only raise a success flag. Every request adds its fields to the base map from
 * ResUtil.getParams, encrypts it and shows a progress dialog. A non-null response goes to the
 * model's callback before parsing, and then to OnMessageResponse if parsing does not throw.
 */
package com.valnovia.model_request;

import android.content.Context;

import com.BeeFramework.model.BaseModel;
import com.BeeFramework.model.BeeCallback;
import com.BeeFramework.view.MyProgressDialog;
import com.valnovia.activity.WelcomeActivity;
import com.zennolin.ecar.android.ui.adapter.UserCarListAdapter;
import com.zennolin.ecar.android.model.CarInfo;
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

public class C_woaicheModel extends BaseModel {
	/**
	 * Each map holds one car's fields, keyed by field name. The list is shared across instances.
	 */
	public static List<Map<String,Object>> data=new ArrayList<Map<String,Object>>();
	/**
	 * This class only ever sets these flags to true; it never sets them back to false.
	 */
	public static boolean isREMOVE=false,isSave=false;
	public C_woaicheModel(Context context) {
		super(context);
	}

	
	//获取爱车列表
	public void gethuoquaiche(String cid) {
		
	
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {

			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				C_woaicheModel.this.callback(url, jo, status);
				if (jo != null) {

					// Cleared before the code is checked, so an error response leaves the list
					// empty instead of keeping the old cars.
					data.clear();
					try {
						int code = jo.getInt("code");
						if (code == 0) {
							JSONArray jarr = jo.getJSONArray("carlist");

							for (int i = 0; i < jarr.length(); i++) {
								CarInfo carinfo = new CarInfo(jarr
										.getJSONObject(i));
								if (carinfo != null) {

									Map<String, Object> carMap = new HashMap<String, Object>();
									

									carMap.put("usercarid",
											carinfo.getUsercarid());
									carMap.put("logo", carinfo.getLogo());
									carMap.put("brandname",
											carinfo.getBrandname());
									carMap.put("modelname",
											carinfo.getModelname());
									carMap.put("productname",
											carinfo.getProductname());
									carMap.put("isdefault",
											carinfo.getIsdefault());
									carMap.put("platenumber",
											carinfo.getPlatenumber());
									// The flag is compared as the string "1". If several cars
									// carry it, the last one in list order is the one stored.
									if(carinfo.getIsdefault().equals("1"))
									WelcomeActivity.ctuserInfo.setCarInfo(carinfo);
									
									data.add(carMap);

								}
							}
						}
						OnMessageResponse(url, jo, status);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		};
		Map<String, String> map=ResUtil.getParams();
		map.put("cid", cid);
		cb.url(Constants_ectAPP.UserCarList).type(JSONObject.class).method(AQuery.METHOD_POST).params(ResUtil.encryParams(map));
		MyProgressDialog mPro = new MyProgressDialog(mContext, "请稍后...");

		aq.progress(mPro.mDialog).ajax(cb);
	}

	
	//添加车辆
	
	public void getsaveaiche(String cid,String carmodelid){
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {

			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				C_woaicheModel.this.callback(url, jo, status);
				if (jo != null) {
					try {
						int code = jo.getInt("code");
						if (code == 0) {
							// Raised only when the code is 0. Other codes still reach
							// OnMessageResponse.
							isSave=true;
						}
						OnMessageResponse(url, jo, status);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		};
		Map<String, String> map=ResUtil.getParams();
		map.put("cid", cid);
		map.put("carmodelid", carmodelid);
		cb.url(Constants_ectAPP.SaveUserCar).type(JSONObject.class).method(AQuery.METHOD_POST).params(ResUtil.encryParams(map));
		MyProgressDialog mPro = new MyProgressDialog(mContext, "请稍后...");

		aq.progress(mPro.mDialog).ajax(cb);
	}
	//默认车辆和删除车辆公用接口
	public void getdelOrdefaiche(String cid,String usercarid,int i){
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {

			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				C_woaicheModel.this.callback(url, jo, status);
				if (jo != null) {
					try {
						int code = jo.getInt("code");
						if (code == 0) {
							// Both actions raise this same flag, so it cannot tell a delete from a
							// default change.
							isREMOVE=true;
						}
						OnMessageResponse(url, jo, status);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		};
		Map<String, String> map=ResUtil.getParams();
		map.put("cid", cid);
		map.put("usercarid", usercarid);
		// Only the exact REMOVE constant selects deletion. Any other value of i makes the car the
		// default, using the same cid and usercarid parameters.
		if(i==UserCarListAdapter.REMOVE)
			cb.url(Constants_ectAPP.DelUserCar).type(JSONObject.class).method(AQuery.METHOD_POST).params(ResUtil.encryParams(map));
		else
			cb.url(Constants_ectAPP.SetDefaultUserCar).type(JSONObject.class).method(AQuery.METHOD_POST).params(ResUtil.encryParams(map));
		MyProgressDialog mPro = new MyProgressDialog(mContext, "请稍后...");

		aq.progress(mPro.mDialog).ajax(cb);
	}
}
