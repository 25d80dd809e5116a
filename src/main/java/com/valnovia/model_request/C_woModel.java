/*
 * Fetches a list through an encrypted POST and fills the shared static data list with one map per
 * named entry; savetouxaing sends the same request but its handler only forwards the result. Each
 * request starts from the base map returned by ResUtil.getParams, encrypts it, and shows a
 * progress dialog while the call runs. A non-null response goes first to the model's own callback
 * and then to OnMessageResponse.
 */
package com.valnovia.model_request;

import android.content.Context;

import com.BeeFramework.model.BaseModel;
import com.BeeFramework.model.BeeCallback;
import com.BeeFramework.view.MyProgressDialog;
import com.valnovia.model_json.Constants_ectAPP;
import com.zennolin.ecar.android.model.DiscInfo;
import com.zennolin.ecar.android.utils.ResUtil;
import com.zennolin.ecar.android.utils.StringHelper;
import com.external.androidquery.callback.AjaxStatus;
import com.external.androidquery.AQuery;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class C_woModel extends BaseModel{
	/**
	 * Static, so every instance and every reader share this one list. getfanxian replaces its
	 * contents only when the response code is 0, so a failed response leaves the previous entries
	 * in place.
	 */
	public static List<Map<String, Object>> data=new ArrayList<Map<String,Object>>();
	
	public C_woModel(Context context){
		super(context);
	}
	
	
	public void getfanxian() {
		BeeCallback<JSONObject> cb=new  BeeCallback<JSONObject>(){
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				C_woModel.this.callback(url, jo, status);
				try {
					if(jo!=null){
						int errorCode =jo.getInt("code");
						if (errorCode == 0){
							data.clear();
							JSONArray jarr = jo.getJSONArray("list");
							  int len = jarr.length();
							  for (int i=0; i<len; i++){
							      DiscInfo disc = new DiscInfo(jarr.getJSONObject(i));
							      // Entries with a null or empty name are skipped, so the list can
							      // be shorter than the received array.
							      if (disc != null && !StringHelper.isNullOrEmpty(disc.getName())){
								          Map<String, Object> dmap = new HashMap<String, Object>();
								          dmap.put("_id", disc.getDiscId());
								          dmap.put("name", disc.getName());
								          dmap.put("link", disc.getLink());
								          dmap.put("logo", disc.getLogo());
								          data.add(dmap);
								      }
							  }
							
						}
						// Runs for any code, not only 0. It is skipped when the response is null
						// or when a JSON read throws.
						OnMessageResponse(url,jo,status);
						}
							
					}catch (JSONException e) {
					      e.printStackTrace();
					}
				}
		};
		
		Map<String,String> params = ResUtil.getParams();
		cb.url(Constants_ectAPP.Find).type(JSONObject.class).method(AQuery.METHOD_POST).params(ResUtil.encryParams(params)); 
		MyProgressDialog mPro = new MyProgressDialog(mContext, "请稍后...");
		
		aq.progress(mPro.mDialog).ajax(cb);
	
	}

	public void savetouxaing() {
		BeeCallback<JSONObject> cb=new  BeeCallback<JSONObject>(){
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				C_woModel.this.callback(url, jo, status);
				try {
					if(jo!=null){
						// The value is thrown away, but reading it still matters: a response
						// without a code throws here, which skips OnMessageResponse.
						jo.getInt("code");
						OnMessageResponse(url,jo,status);
						}
							
					}catch (JSONException e) {
					      e.printStackTrace();
					}
				}
		};
		
		Map<String,String> params = ResUtil.getParams();
		
		// Same endpoint and same parameters as getfanxian; only the response handling differs.
		cb.url(Constants_ectAPP.Find).type(JSONObject.class).method(AQuery.METHOD_POST).params(ResUtil.encryParams(params)); 
		MyProgressDialog mPro = new MyProgressDialog(mContext, "请稍后...");
		
		aq.progress(mPro.mDialog).ajax(cb);
	
	}
}
