/*
 * Fetches the car brand list by POST and flattens it into the static data list for a sectioned
 * list. Each new group name gets one header row (datatype 0), followed by brand rows (datatype 1).
 * The static selector maps each group name to the index of its header row in data, so a side index
 * can jump to that group. Both fields are static, so every instance and reader sees the latest
 * response.
 */
package com.valnovia.model_request;

import android.content.Context;

import com.BeeFramework.model.BaseModel;
import com.BeeFramework.model.BeeCallback;
import com.BeeFramework.view.MyProgressDialog;
import com.zennolin.ecar.android.model.Brand;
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

public class A_brandModel extends BaseModel  {
	
	public static List<Map<String, Object>> data = new ArrayList<Map<String,Object>>();
	
	public static Map<String, Integer> selector = new HashMap<String, Integer>();
	
	public A_brandModel(Context context) {
		super(context);
	}

	/**
	 * Sends the request asynchronously. data and selector are refilled only later in the callback,
	 * so callers should read them after the response handler runs.
	 */
	public void getqichepinpai() {
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				A_brandModel.this.callback(url, jo, status);
				if (jo != null) {
					data.clear();
					selector.clear();
					JSONArray jarr;
					try {
						// A non-zero code leaves data and selector empty, since both were cleared
						// above, but the response is still passed on below.
						if (jo.getInt("code") == 0) {
							jarr = jo.getJSONArray("brandlist");
							Map<String, Object> dmap;
							Brand brand;
							HashMap<String,Integer> kmap = new HashMap<String,Integer>();
							int flag = 0;
							for (int i = 0, len = jarr.length(); i < len; i++) {
								brand  = new Brand(jarr.getJSONObject(i));
								dmap = new HashMap<String, Object>();
								if(null == kmap.get(brand.getGroupName())){
									kmap.put(brand.getGroupName(), 1);
									dmap.put("name", brand.getGroupName());
									dmap.put("datatype", 0);
									data.add(dmap);
									// flag counts every row added, headers and brands alike, so it
									// equals the header's position in data. For example, brands A1
									// and A2 in group A, then B1 in group B, give rows A, A1, A2,
									// B, B1 and selector A→0, B→3.
									selector.put(brand.getGroupName(), flag);
									flag++;
								}
								dmap = new HashMap<String, Object>();
								dmap.put("name", brand.getName());
								dmap.put("id", brand.getBrandId());
								dmap.put("groupname", brand.getGroupName());
								dmap.put("logo", brand.getLogo());
								dmap.put("datatype", 1);
								data.add(dmap);
								flag++;
							}
						}
						A_brandModel.this.OnMessageResponse(url, jo, status);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		};
		Map<String, String> map = ResUtil.getParams();
		cb.url(Constants_ectAPP.CarBrand).type(JSONObject.class).method(AQuery.METHOD_POST)
				.params(ResUtil.encryParams(map));
		MyProgressDialog mPro = new MyProgressDialog(mContext, "请稍后...");
		aq.progress(mPro.mDialog).ajax(cb);
	}
}
