/*
 * Lists the user's coupons, fetches a check code, and binds a coupon, each through an encrypted
 * POST with a progress dialog. Results go into static fields shared by all instances: the list in
 * data, the refreshed code in Checkcode, and a bind success flag in istrue. Each handler passes a
 * non-null response to the model's callback first, then calls OnMessageResponse after its own
 * parsing unless a JSON read throws.
 */
package com.valnovia.model_request;

import android.content.Context;

import com.BeeFramework.model.BaseModel;
import com.BeeFramework.model.BeeCallback;
import com.BeeFramework.view.MyProgressDialog;
import com.zennolin.ecar.android.model.CodeInfo;
import com.valnovia.model_json.Constants_ectAPP;
import com.zennolin.ecar.android.model.CouponInfo;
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

public class C_wodeyouhuijuanModel extends BaseModel {
	public static List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
	/**
	 * Overwritten only by a successful getyouhuijuanRefresh. A failed refresh keeps the previous
	 * code.
	 */
	public static String Checkcode = ""; 
	/**
	 * Set only to true in this class, and only by a successful bind.
	 */
	public static boolean istrue=false;
	public C_wodeyouhuijuanModel(Context context) {
		super(context);
	}

	// 优惠卷列表
	public void getyouhuijuan(String cid) {

		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {

			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				C_wodeyouhuijuanModel.this.callback(url, jo, status);
				if (jo != null) {

					// Cleared on every non-null response, so a nonzero code empties the list.
					data.clear();
					try {
						int code = jo.getInt("code");
						if (code == 0) {
							JSONArray jarr = jo.getJSONArray("couponlist");

							for (int i = 0; i < jarr.length(); i++) {
								CouponInfo couponInfo = new CouponInfo(jarr
										.getJSONObject(i));
								if (couponInfo != null) {

									Map<String, Object> carMap = new HashMap<String, Object>();

									carMap.put("logo", couponInfo.getLogo());
									carMap.put("_id", couponInfo.getCouponId());
									carMap.put("name", couponInfo.getName());
									// The price key holds the coupon's remark text.
									carMap.put("price", couponInfo.getRemark());
									// The first eight characters of the expiry date become year,
									// month and day behind a fixed label, so "12345678" becomes
									// the label followed by "1234-56-78". A shorter value throws
									// an exception that is not caught here.
									String year = couponInfo.getExpdate()
											.substring(0, 4);
									String month = couponInfo.getExpdate()
											.substring(4, 6);
									String day = couponInfo.getExpdate()
											.substring(6, 8);
									carMap.put("expdate", "有效期:" + year + "-"
											+ month + "-" + day);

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
		cb.url(Constants_ectAPP.UserCouponList).type(JSONObject.class).method(AQuery.METHOD_POST).params(ResUtil.encryParams(map));
		MyProgressDialog mPro = new MyProgressDialog(mContext, "请稍后...");

		aq.progress(mPro.mDialog).ajax(cb);
	}

	public void getyouhuijuanRefresh(String cid) {

		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {

			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				C_wodeyouhuijuanModel.this.callback(url, jo, status);
				if (jo != null) {

					try {
						int code = jo.getInt("code");
						if (code == 0) {
							// Built from the whole response object, not from a nested field.
							CodeInfo info = new CodeInfo(jo);
							if (info != null) {
								Checkcode = info.getCheckcode();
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
		cb.url(Constants_ectAPP.GetStringCode).type(JSONObject.class).method(AQuery.METHOD_POST).params(ResUtil.encryParams(map));
		MyProgressDialog mPro = new MyProgressDialog(mContext, "请稍后...");

		aq.progress(mPro.mDialog).ajax(cb);
	}
	/**
	 * The checkcode argument is sent exactly as passed; this method does not read the static
	 * Checkcode itself.
	 */
	public void getyouhuijuanBindCoupon(String cid,String code,String checkcode) {

		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {

			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				C_wodeyouhuijuanModel.this.callback(url, jo, status);
				if (jo != null) {

					try {
						int code = jo.getInt("code");
						if (code == 0) {
							istrue=true;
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
		// Only the coupon code is URL-encoded before the map is encrypted; cid and checkcode go in
		// as given.
		map.put("code", ResUtil.UrlEncode(code));
		map.put("checkcode", checkcode);
		cb.url(Constants_ectAPP.BindCoupon).type(JSONObject.class).method(AQuery.METHOD_POST).params(ResUtil.encryParams(map));
		MyProgressDialog mPro = new MyProgressDialog(mContext, "请稍后...");

		aq.progress(mPro.mDialog).ajax(cb);
	}
	
}
