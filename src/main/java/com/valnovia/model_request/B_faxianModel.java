/*
 * Loads the discovery list and keeps each entry that has a non-empty name. Each kept entry becomes
 * a map of id, name, link and logo in the static data list.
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

public class B_faxianModel extends BaseModel {
	
	public static List<Map<String, Object>> data = new ArrayList<Map<String,Object>>();
	
	public B_faxianModel(Context context) {
		super(context);
	}

	public void getfanxian() {
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				B_faxianModel.this.callback(url, jo, status);
				try {
			    	if (jo != null) {
			    		 if (jo.getInt("code") == 0) {
			    			 // Clearing only on code 0 means a failed reply keeps the previous
			    			 // list, unlike the other models here, which clear on any non-null
			    			 // reply.
			    			 data.clear();
		 		    		 JSONArray jarr = jo.getJSONArray("list");
		 		    		 DiscInfo disc;
		 		    		 Map<String, Object> dmap;
		 		    		 for(int i=0,len = jarr.length();i<len;i++){
		 		    			disc = new DiscInfo(jarr.getJSONObject(i));
		 		    			// Entries whose name is null or empty are dropped, so positions in
		 		    			// data may not match positions in the server list.
		 		    			if(disc!=null&&StringHelper.isNullOrEmpty(disc.getName())==false){
		 		    				dmap = new HashMap<String, Object>();
			 		    			dmap.put("_id", disc.getDiscId());
			 		    			dmap.put("name", disc.getName());
			 		    			dmap.put("link", disc.getLink());
			 		    			dmap.put("logo", disc.getLogo());
			 		    			data.add(dmap);
		 		    			}
		 		    		 }
			    		 }
			    		 // Called for any non-null reply unless parsing throws; a null reply
			    		 // notifies nothing.
			    		 B_faxianModel.this.OnMessageResponse(url, jo, status);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		Map<String, String> params = ResUtil.getParams();
		cb.url(Constants_ectAPP.Find).type(JSONObject.class).method(AQuery.METHOD_POST)
				.params(ResUtil.encryParams(params));
		MyProgressDialog mPro = new MyProgressDialog(mContext, "请稍后...");
		// The progress dialog is attached through aq.progress, so the wait text shows while the
		// POST runs.
		aq.progress(mPro.mDialog).ajax(cb);
	}
}
