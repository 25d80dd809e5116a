/*
 * Loads one order's details and splits them into two static display lists: labelled user fields
 * (address, phone, appointment time, invoice title) and price rows (each item, a total service
 * fee, then each payment). It also keeps the parsed order and two running totals in static fields.
 * All of them are rebuilt by the callback before OnMessageResponse is called, and they are shared
 * across instances.
 */
package com.valnovia.model_request;

import android.content.Context;

import com.BeeFramework.model.BaseModel;
import com.BeeFramework.model.BeeCallback;
import com.BeeFramework.view.MyProgressDialog;
import com.valnovia.model_json.Constants_ectAPP;
import com.zennolin.ecar.android.model.OrderDetailInfo;
import com.zennolin.ecar.android.model.OrderInfo;
import com.zennolin.ecar.android.model.OrderPayInfo;
import com.zennolin.ecar.android.utils.ResUtil;
import com.zennolin.ecar.android.utils.StringHelper;
import com.external.androidquery.callback.AjaxStatus;
import com.external.androidquery.AQuery;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class C_wodingdanxiangqingModel extends BaseModel {
	/**
	 * Label/value rows: "_id" holds the Chinese label and "carname" holds the value, whatever the
	 * field is.
	 */
	public static List<Map<String, Object>> usrData = new ArrayList<Map<String, Object>>();	//展示的数据
	/**
	 * Price rows keyed "name" and "price", in the order items, service-fee row, payments.
	 */
	public static List<Map<String, Object>> matData = new ArrayList<Map<String, Object>>();	//展示的数据
	/**
	 * Replaced only on a successful reply, so it keeps the previous order after a failure.
	 */
	public static	OrderInfo order;
	/**服务费*/
	public static int sumServicePrice=0;
	/**耗材*/
	public static int sumPrice=0;
	public C_wodingdanxiangqingModel(Context context) {
		super(context);
	}
	//获取订单详情
	public void gethuoqudingdanxqs(String cid,String orderno) {
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				C_wodingdanxiangqingModel.this.callback(url, jo, status);
				if (jo != null) {
					// Both lists are cleared for any body, so a failed reply shows no rows.
					usrData.clear();//先清空
					matData.clear();//先清空
					try {
						if(jo.getInt("code")==0){	//请求成功
							//解析主要数据
							order=new OrderInfo(jo.getJSONObject("order"));
							if (order!=null) {
								//地址
								Map<String, Object> dmap = new HashMap<String, Object>(); 
								dmap.put("_id", "地址");
								dmap.put("carname", order.getAddress());
								usrData.add(dmap);
								//手机号码
								Map<String, Object> dmap1 = new HashMap<String, Object>(); 
								dmap1.put("_id", "手机号码");
								dmap1.put("carname", order.getMobile());
								usrData.add(dmap1);
								//预约时间
								Map<String, Object> dmap2 = new HashMap<String, Object>(); 
								dmap2.put("_id", "预约时间");
								dmap2.put("carname", ResUtil.getCurTime(order.getExpdate(), "yyyyMMddHHmmss", "yyyy.MM.dd HH:mm"));
								usrData.add(dmap2);
								//发票抬头
								Map<String, Object> dmap3 = new HashMap<String, Object>(); 
								dmap3.put("_id", "发票抬头");
								dmap3.put("carname", order.getInvoicetitle());
								usrData.add(dmap3);
								
								// Reset before summing so that repeated detail requests do not
								// accumulate totals from earlier orders.
								sumPrice=0;
								sumServicePrice=0;
								//服务详情
                                OrderDetailInfo[] detailInfos = order.getItemDetails() ;
                                // With no item details, neither item rows nor the service-fee row
                                // are added.
                                if (detailInfos != null && detailInfos.length > 0) {
                                	for (OrderDetailInfo orderDetailInfo : detailInfos) {
                                		Map<String, Object> dmap4 = new HashMap<String, Object>(); 
    									dmap4.put("name", orderDetailInfo.getName());
    									dmap4.put("price", "¥ "+StringHelper.getPriceString(orderDetailInfo.getPrice()/100.0));
    									matData.add(dmap4);
    									// Totals stay in the raw integer units. For prices 1500
    									// and 2500 with fees 300 and 200, sumPrice is 4000 and
    									// sumServicePrice is 500, shown as "¥ " plus
    									// getPriceString(5.0).
    									sumPrice+=orderDetailInfo.getPrice();
    									sumServicePrice+=orderDetailInfo.getFee();
									}
                                	// The service-fee row is added once, after all item rows.
                                	Map<String, Object> dmap4 = new HashMap<String, Object>(); 
									dmap4.put("name", "服务费");
									dmap4.put("price", "¥ "+StringHelper.getPriceString(sumServicePrice/100.0));
									matData.add(dmap4);
								}
                              //支付方式
                                OrderPayInfo[] payinfos = order.getPayDetails() ;
                                if (payinfos != null && payinfos.length > 0) {
                                	for (OrderPayInfo orderPayInfo : payinfos) {
                                		Map<String, Object> dmap4 = new HashMap<String, Object>(); 
                                		// The name is left empty and the payment name is folded
                                		// into the price text, such as a name, then "：¥ ", then
                                		// the amount.
                                		dmap4.put("name", "");
                                		dmap4.put("price", orderPayInfo.getName()+"：¥ "+StringHelper.getPriceString(orderPayInfo.getPrice()/100.0));
                                		matData.add(dmap4);
                                	}
                                }
							}
						}
						// Called after both lists are built, whatever the code was; it is skipped
						// if any getJSONObject or getInt throws.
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
		// Posts cid and orderno to the order-detail endpoint, with a progress dialog shown while
		// it runs.
		cb.url(Constants_ectAPP.MatOrderDetail).type(JSONObject.class).method(AQuery.METHOD_POST).params(ResUtil.encryParams(map));
		MyProgressDialog mPro = new MyProgressDialog(mContext, "请稍后...");
		aq.progress(mPro.mDialog).ajax(cb);
	}
}
