/*
 * Posts a rescue request with position, address and mobile through the base model's AQuery
 * instance, showing a progress dialog while it runs. The JSON reply goes first to the base
 * callback, then sets the shared istrue flag, and is then passed to OnMessageResponse.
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

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**救援请求**/
public class A_jiuyuanModel extends BaseModel {
	/**救援请求是否成功**/
	public static boolean istrue = false;

	public A_jiuyuanModel(Context context) {
		super(context);
	}

	public void getxichezhishu(String lat, String lng, String address, String mobile) {
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				A_jiuyuanModel.this.callback(url, jo, status);
				if (jo != null) {
					// Reset before each parse so an earlier success does not carry over; a null
					// reply skips this and leaves the flag unchanged.
					istrue = false;
					try {
						// If the reply has no "code" key, getInt throws and OnMessageResponse is
						// skipped for that reply.
						if (jo.getInt("code") == 0) {	//请求成功
							istrue = true;
						}
						OnMessageResponse(url, jo, status);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		};
		Map<String, String> map = ResUtil.getParams();
		map.put("lat", lat);
		map.put("lng", lng);
		// Only the address is URL-encoded before the whole map is encrypted.
		map.put("address", ResUtil.UrlEncode(address));
		map.put("mobile", mobile);
		// The request carries the encrypted form of the map, not the raw values.
		cb.url(Constants_ectAPP.Rescue).type(JSONObject.class).method(AQuery.METHOD_POST).params(ResUtil.encryParams(map));
		MyProgressDialog mPro = new MyProgressDialog(mContext, "请稍后...");
		aq.progress(mPro.mDialog).ajax(cb);
	}
}
