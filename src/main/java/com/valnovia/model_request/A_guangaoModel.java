/*
 * Requests the version endpoint and reads two arrays from the reply. Banner entries are stored as
 * name/url maps in data, and ad strings as single-key maps in addata. Unlike most models here,
 * this one does not check a response code before parsing.
 */
package com.valnovia.model_request;

import android.content.Context;

import com.BeeFramework.model.BaseModel;
import com.BeeFramework.model.BeeCallback;
import com.BeeFramework.view.MyProgressDialog;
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

public class A_guangaoModel extends BaseModel {
	/**
	 * Banner rows, each with "name" and "url" keys, rebuilt on every non-null reply.
	 */
	public static List<Map<String, Object>> data = new ArrayList<Map<String,Object>>();
	/**
	 * Ad text rows, each a map with the single key "adstring".
	 */
	public static List<Map<String, Object>> addata = new ArrayList<Map<String,Object>>();
	public static String[] versionData = null;
	public static String[] startpageData = null;
	public static String[] adsData = null;
	public static String[] adstringData = null;
	
	public A_guangaoModel(Context context) {
		super(context);
	}
	private static final String UPDATE_SAVENAME = "ecar.apk";
	private static final String TAG = "MSHD2012." + "Version";
	private static final String PACKAGE_TAG = "com.zennolin.ecar.android";

	public void getguanggao() {
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				A_guangaoModel.this.callback(url, jo, status);
				if (jo != null) {
					data.clear();
					addata.clear();
					try {
						// getJSONArray throws if "banner" is absent, which skips both loops and
						// OnMessageResponse. data and addata then stay empty, since they were
						// cleared above.
						JSONArray jarr = jo.getJSONArray("banner");
						if(jarr!=null&&jarr.length()!=0){
							for (int i = 0; i < jarr.length(); i++) {
								Map<String, Object> map = new HashMap<String, Object>();
								map.put("name", jarr.getJSONObject(i).getString("name"));
								map.put("url", jarr.getJSONObject(i).getString("url"));
								data.add(map);
							}
						}
						// Parsed after the banners, so a reply missing "adstring" leaves data
						// filled but addata empty, and listeners are not notified.
						JSONArray jsarr1 = jo.getJSONArray("adstring");
						for (int i = 0; i < jsarr1.length(); i++) {
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("adstring", jsarr1.getString(i));
							addata.add(map);
						}
						A_guangaoModel.this.OnMessageResponse(url, jo, status);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		};
		Map<String, String> map = ResUtil.getParams();
		// mobiletype is fixed to "2" for every request from this model.
		map.put("mobiletype", "2");
		cb.url(Constants_ectAPP.Version).type(JSONObject.class).method(AQuery.METHOD_POST).params(ResUtil.encryParams(map));
		MyProgressDialog mPro = new MyProgressDialog(mContext, "请稍后...");
		aq.progress(mPro.mDialog).ajax(cb);
	}
}
