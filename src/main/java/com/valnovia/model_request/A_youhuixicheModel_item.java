/*
 * Fetches the details of one car-wash store by id and exposes them through the static store field
 * for the screen that shows them.
 */
package com.valnovia.model_request;

import android.content.Context;

import com.BeeFramework.model.BaseModel;
import com.BeeFramework.model.BeeCallback;
import com.BeeFramework.view.MyProgressDialog;
import com.valnovia.model_json.Constants_ectAPP;
import com.zennolin.ecar.android.model.StoreInfo;
import com.zennolin.ecar.android.utils.ResUtil;
import com.external.androidquery.callback.AjaxStatus;
import com.external.androidquery.AQuery;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class A_youhuixicheModel_item extends BaseModel {
	
	/**
	 * Null after any non-null reply that had a non-zero code, an empty store object or a parse
	 * error, so readers must check for null.
	 */
	public static StoreInfo store = null;//店铺详情
	
	public A_youhuixicheModel_item(Context context) {
		super(context);
	}

	public void getxichezhishu(final String storeid) {
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				A_youhuixicheModel_item.this.callback(url, jo, status);
				if (jo != null) {
					// Reset before parsing, so a failed or empty reply does not leave the previous
					// store's details visible.
					store = null;
					JSONObject jsobject;
					try {
						if (jo.getInt("code") == 0) {
							jsobject = jo.getJSONObject("store");
							if(jsobject.length()!=0){
								store =  new StoreInfo(jsobject);
							}
						}
						A_youhuixicheModel_item.this.OnMessageResponse(url, jo, status);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

		};
		Map<String, String> map = ResUtil.getParams();
		map.put("storeid", storeid);
		cb.url(Constants_ectAPP.CleanStoreDetail).type(JSONObject.class).method(AQuery.METHOD_POST)
				.params(ResUtil.encryParams(map));
		MyProgressDialog mPro = new MyProgressDialog(mContext, "请稍后...");
		aq.progress(mPro.mDialog).ajax(cb);
	}
}
