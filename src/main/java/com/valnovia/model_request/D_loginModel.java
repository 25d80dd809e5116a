/*
 * Handles phone login: it requests a verification code, logs in with that code, loads the user's
 * car list and saves a chosen car model. Every reply first goes through the inherited callback,
 * then results are written to static fields before OnMessageResponse is called. The phone number
 * is encrypted and URL-encoded before it is sent. The two car calls run without a progress dialog.
 */
package com.valnovia.model_request;

import android.content.Context;

import com.BeeFramework.model.BaseModel;
import com.BeeFramework.model.BeeCallback;
import com.BeeFramework.view.MyProgressDialog;
import com.zennolin.ecar.android.model.CodeInfo;
import com.valnovia.model_json.Constants_ectAPP;
import com.zennolin.ecar.android.model.UserInfo;
import com.zennolin.ecar.android.utils.ResUtil;
import com.zennolin.ecar.android.utils.VerifyHelper;
import com.external.androidquery.callback.AjaxStatus;
import com.external.androidquery.AQuery;

import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**获取验证码并登陆**/
public class D_loginModel extends BaseModel {
	/**
	 * Kept alongside the context passed to BaseModel.
	 */
	Context context;
	/**验证码数据**/
	public static CodeInfo codeinfo=null;
	/**是否成功获取验证码**/
	public static boolean iscode = false;
	
	/**
	 * SaveUserCar sets this to true on code 0, and nothing in this class sets it back to false.
	 */
	public static boolean issave = false;
	/**登陆获取用户数据**/
	public static UserInfo userInfo=null;
	public D_loginModel(Context context) {
		super(context);
		this.context=context;
	}
	/**获取验证码**/
	public void getcode(String tel) {	
		// The callback resets codeinfo and iscode before it checks the reply code.
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				D_loginModel.this.callback(url, jo, status);
				if (jo != null) {
					// Reset first, so a reply with a non-zero code leaves iscode false and
					// codeinfo null.
					codeinfo=null;
					iscode = false;
					try {
						if(jo.getInt("code")==0){	//请求成功
							// CodeInfo is built from the whole reply object, not a nested field.
							codeinfo=new CodeInfo(jo);
							iscode = true;
						}
						OnMessageResponse(url, jo, status);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		};
		Map<String, String> map = ResUtil.getParams();
		// The number is encrypted with getECBCryptParams, URL-encoded, and then goes through
		// encryParams with the other params.
		map.put("mobile", ResUtil.UrlEncode(VerifyHelper.getECBCryptParams(tel)));
		map.put("type", "1");
		cb.url(Constants_ectAPP.GetCode).type(JSONObject.class).method(AQuery.METHOD_POST).params(ResUtil.encryParams(map));
		MyProgressDialog mPro = new MyProgressDialog(mContext, "请稍后...");
		aq.progress(mPro.mDialog).ajax(cb);
	}
	/**登陆**/
	public void getuser(String tel,String code,int modelId) {	
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				D_loginModel.this.callback(url, jo, status);
				if (jo != null) {
					// Cleared first, so only a code-0 reply leaves a user.
					userInfo=null;
					
					try {
						if(jo.getInt("code")==0){	//请求成功
							userInfo=new UserInfo(jo.getJSONObject("user"));
						}
						OnMessageResponse(url, jo, status);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		};
		Map<String, String> map = ResUtil.getParams();
		map.put("mobile", ResUtil.UrlEncode(VerifyHelper.getECBCryptParams(tel)));
		map.put("checkcode", code);
		map.put("mobiletype", "2"); //节点类型
		// A new random UUID is sent as flag on every login attempt.
		map.put("flag", UUID.randomUUID().toString());
		cb.url(Constants_ectAPP.Login).type(JSONObject.class).method(AQuery.METHOD_POST).params(ResUtil.encryParams(map));
		MyProgressDialog mPro = new MyProgressDialog(mContext, "请稍后...");
		aq.progress(mPro.mDialog).ajax(cb);
	}
	
	/**
	 * Set only on a successful reply and never cleared, so after a failure it still holds the
	 * previous list, or null.
	 */
	public static JSONArray carArr1;	
	public void getUserCarList(String cid)
	{	
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				D_loginModel.this.callback(url, jo, status);
				if (jo != null) {					
					try {
						if(jo.getInt("code")==0){	//请求成功
							carArr1 = jo.getJSONArray("carlist");
						}
						OnMessageResponse(url, jo, status);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		};
		Map<String, String> map = ResUtil.getParams();
		map.put("cid", cid);
		cb.url(Constants_ectAPP.UserCarList).type(JSONObject.class).method(AQuery.METHOD_POST).params(ResUtil.encryParams(map));
		// Fired without a progress dialog, unlike the code and login requests.
		aq.ajax(cb);
	}
	
	/**
	 * The car model id is sent as carmodelid.
	 */
	public void SaveUserCar(String cid,String modelId) {	
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				D_loginModel.this.callback(url, jo, status);
				if (jo != null) {					
					try {
						if(jo.getInt("code")==0){	//请求成功
							issave = true;
						}
						OnMessageResponse(url, jo, status);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		};
		Map<String, String> map = ResUtil.getParams();
		map.put("cid", cid);
		map.put("carmodelid", modelId);
		cb.url(Constants_ectAPP.SaveUserCar).type(JSONObject.class).method(AQuery.METHOD_POST).params(ResUtil.encryParams(map));
		aq.ajax(cb);
	}
	
}
