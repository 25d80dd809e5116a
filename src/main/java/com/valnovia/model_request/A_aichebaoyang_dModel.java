/*
 * Fetches a store profile by store id. On code 0 it parses the "store" object into the static
 * store field, then calls OnMessageResponse whatever the code. A non-zero code or a parse failure
 * leaves the previous profile in place.
 */
package com.valnovia.model_request;

import android.content.Context;

import com.BeeFramework.model.BaseModel;
import com.BeeFramework.model.BeeCallback;
import com.BeeFramework.view.MyProgressDialog;
import com.valnovia.model_json.Constants_ectAPP;
import com.zennolin.ecar.android.model.StoreProfile;
import com.zennolin.ecar.android.utils.ResUtil;
import com.external.androidquery.AQuery;
import com.external.androidquery.callback.AjaxStatus;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class A_aichebaoyang_dModel extends BaseModel {

	
	/**
	 * Shared by all instances; it holds the profile from the last code-0 response.
	 */
	public static StoreProfile store;

	public A_aichebaoyang_dModel(Context context) {
		super(context);
	}

	public void getxichezhishu(String storeid) {
		BeeCallback<JSONObject> callback = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				A_aichebaoyang_dModel.this.callback(url, jo, status);
				if (jo != null) {
					try {
						if (jo.getInt("code") == 0) {

							store = new StoreProfile(jo.getJSONObject("store"));

						}
						// Any JSONException from reading the code or the store object skips this
						// notification.
						A_aichebaoyang_dModel.this.OnMessageResponse(url, jo,
								status);

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		};
		Map<String, String> map = ResUtil.getParams();
		map.put("storeid", storeid);

		callback.url(Constants_ectAPP.StoreInfo).type(JSONObject.class)
				.method(AQuery.METHOD_POST).params(ResUtil.encryParams(map));
		MyProgressDialog mPro = new MyProgressDialog(mContext, "请稍后...");
		aq.progress(mPro.mDialog).ajax(callback);
	}
}
