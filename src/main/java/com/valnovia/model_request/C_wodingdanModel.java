/*
 * Fetches one page of the user's orders and cancels single orders, both as POST requests with a
 * progress dialog. Each method builds a params map, attaches a callback and fires the request
 * through the inherited aq. The callback updates the static fields before calling
 * OnMessageResponse, so whatever that call triggers can read the new values. Because the fields
 * are static, every instance shares them and the latest reply overwrites them.
 */
package com.valnovia.model_request;

import android.content.Context;

import com.BeeFramework.model.BaseModel;
import com.BeeFramework.model.BeeCallback;
import com.BeeFramework.view.MyProgressDialog;
import com.valnovia.model_json.Constants_ectAPP;
import com.zennolin.ecar.android.model.OrderInfo;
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

public class C_wodingdanModel extends BaseModel {
	/**
	 * Holds one map per order with display-ready strings, rebuilt on every order-list reply.
	 */
	public static List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();	//展示的数据
	/**
	 * True only when the latest cancel reply had code 0.
	 */
	public static boolean isorderno = false;
	public C_wodingdanModel(Context context) {
		super(context);
	}

	/**
	 * Sends cid and page as strings, so page 2 is posted as "2".
	 */
	public void gethuoqudingdan(String cid,int page) {
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				C_wodingdanModel.this.callback(url, jo, status);
				if (jo != null) {
					// Cleared as soon as any body arrives, so a reply with a non-zero code leaves
					// the list empty rather than stale.
					data.clear();//先清空
					try {
						if(jo.getInt("code")==0){	//请求成功
							JSONArray jarr = jo.getJSONArray("orderlist");
							for (int i = 0; i < jarr.length(); i++) 
							{	//解析每一条数据
								OrderInfo order=new OrderInfo(jarr.getJSONObject(i));
								Map<String, Object> dmap = new HashMap<String, Object>(); 
								dmap.put("orderno", order.getOrderno());
								// The amount is divided by 100 before formatting, so 1999 is
								// passed to getCurrencyString as 19.99.
								dmap.put("totalamount", StringHelper.getCurrencyString(order.getTotalamount()/100.0));
								dmap.put("carname", order.getCarname());
								dmap.put("servicetype", order.getServicetype());
								dmap.put("storename", order.getStorename());
								// Converts expdate from the compact yyyyMMddHHmmss form into the
								// dotted display form, dropping seconds.
								dmap.put("expdate", ResUtil.getCurTime(order.getExpdate(), "yyyyMMddHHmmss", "yyyy.MM.dd HH:mm"));
								// Stored as a string so the row's values are compared as text.
								dmap.put("orderstatus", (order.getOrderstatus())+"");
								dmap.put("paybtn", order.getPaybtn());
								dmap.put("cancelbtn", order.getCancelbtn());
								dmap.put("commentbtn", order.getCommentbtn());
								data.add(dmap);
							}
						}
						// Runs after the list is filled, whatever the code was, but is skipped if
						// parsing throws; the list then keeps only the rows added before the
						// failure.
						OnMessageResponse(url, jo, status);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		};
		Map<String, String> map = ResUtil.getParams();
		map.put("cid", cid);
		map.put("page", page+"");
		cb.url(Constants_ectAPP.MatOrderList).type(JSONObject.class).method(AQuery.METHOD_POST).params(ResUtil.encryParams(map));
		MyProgressDialog mPro = new MyProgressDialog(mContext, "请稍后...");
		aq.progress(mPro.mDialog).ajax(cb);
	}
	//取消订单
	public void getquxiaodingdan(String cid,String orderno) {
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				C_wodingdanModel.this.callback(url, jo, status);
				if (jo != null) {
					try {
						isorderno=false;	// each reply decides it afresh
						if(jo.getInt("code")==0){	//请求成功
							isorderno=true;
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
		map.put("orderno", orderno);				// 订单号
		cb.url(Constants_ectAPP.OrderCancel).type(JSONObject.class).method(AQuery.METHOD_POST).params(ResUtil.encryParams(map));
		MyProgressDialog mPro = new MyProgressDialog(mContext, "请稍后...");
		aq.progress(mPro.mDialog).ajax(cb);
	}
}
