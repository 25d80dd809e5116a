/*
 * Fetches a user's profile by cid and keeps it in a static field. When asked, it also stores key
 * fields in local preferences. The callback parses the reply and optionally persists it before
 * OnMessageResponse runs.
 */
package com.valnovia.model_request;

import android.content.Context;

import com.BeeFramework.model.BaseModel;
import com.BeeFramework.model.BeeCallback;
import com.BeeFramework.view.MyProgressDialog;
import com.valnovia.model_json.Constants_ectAPP;
import com.zennolin.ecar.android.model.UserInfo;
import com.zennolin.ecar.android.utils.ResUtil;
import com.valnovia.util.util.SPHelper;
import com.external.androidquery.callback.AjaxStatus;
import com.external.androidquery.AQuery;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class E_loaduserModel extends BaseModel {
	/**
	 * Used by the callback to get the preferences editor.
	 */
	Context context;
	/**获取的用户数据**/
	public static UserInfo userInfo=null;
	public E_loaduserModel(Context context) {
		super(context);
		this.context=context;
	}
	/**获取用户信息，issp为真时写入本地存储**/
	public void getloaduser(String cid,final Boolean issp) {	
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				E_loaduserModel.this.callback(url, jo, status);
				if (jo != null) {
					// Cleared first, so a failed reply leaves userInfo null.
					userInfo=null;
					try {
						if(jo.getInt("code")==0){	//请求成功
							userInfo=new UserInfo(jo.getJSONObject("user"));
							// The profile is persisted only when issp is true; userCarCount is "1"
							// if usercarid is above 0, otherwise "0", and carauth is stored as
							// text.
							if (userInfo!=null&&issp) {
								SPHelper.GetEdit(E_loaduserModel.this.context).putString("uid", userInfo.getCid())
								.putString("HeadImg", userInfo.getHeadImg())
								.putString("carauth", userInfo.getCarAuth()+"")
								.putString("userName",userInfo.getMobile()).putString("userCarCount", 
										userInfo.getCarInfo().getUsercarid()>0?"1":0+"").commit();
							}
						}
						// Runs after the optional write, whatever the code was; it is skipped if
						// parsing throws.
						OnMessageResponse(url, jo, status);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		};
		Map<String, String> map = ResUtil.getParams();
		map.put("cid", cid);
		cb.url(Constants_ectAPP.UserGet).type(JSONObject.class).method(AQuery.METHOD_POST).params(ResUtil.encryParams(map));
		MyProgressDialog mPro = new MyProgressDialog(mContext, "请稍后...");
		// Shows a progress dialog while the request runs.
		aq.progress(mPro.mDialog).ajax(cb);
	}
}
