/*
 * Fetches one store's detail for a car model and mileage, and unpacks it into static fields read
 * elsewhere. The store's service slots are grouped by date into timeData as hour ranges. The dates
 * are sorted ascending into curDateData as yyyy-MM-dd, and curTimeData gets the slots of the
 * earliest date. datetime holds the first slot's date and range. The store's comments fill
 * commentData. All of this happens before OnMessageResponse notifies listeners.
 */
package com.valnovia.model_request;

import android.content.Context;

import com.BeeFramework.model.BaseModel;
import com.BeeFramework.model.BeeCallback;
import com.BeeFramework.view.MyProgressDialog;
import com.zennolin.ecar.android.model.CommentInfo;
import com.valnovia.model_json.Constants_ectAPP;
import com.zennolin.ecar.android.model.ServiceTimeInfo;
import com.zennolin.ecar.android.model.StoreInfo;
import com.zennolin.ecar.android.utils.ResUtil;
import com.external.androidquery.AQuery;
import com.external.androidquery.callback.AjaxStatus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class A_aichebaoyang_cModel extends BaseModel {

	public static List<Map<String, Object>> commentData = new ArrayList<Map<String, Object>>();
	/**
	 * Keyed by the raw slot date in yyyyMMdd form. Each value lists formatted ranges in response
	 * order.
	 */
	public static Map<String, List<String>> timeData;

	public static StoreInfo store;
	public static String datetime;
	public static String[] curDateData;
	public static String[] curTimeData;
	/**
	 * These fields hold the last value the date comparator returned for each outcome.
	 */
	public static int one=0;
	public static int zreo=0;
	public static int fuone=0;

	public A_aichebaoyang_cModel(Context context) {
		super(context);
	}

	public void getxichezhishu(final String modelId, final String km,
			String storeId) {
		BeeCallback<JSONObject> callback = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				A_aichebaoyang_cModel.this.callback(url, jo, status);
				if (jo != null) {
					// Comments are cleared on every non-null response, even when the code is
					// non-zero.
					commentData.clear();
					try {
						if (jo.getInt("code") == 0) {

							store = new StoreInfo(jo.getJSONObject("store"));

							if (store != null) {
								// 获取时间列表
								ServiceTimeInfo[] stinfos = store
										.getSrvTimes();
								// Reset for each loaded store. It stays "" when the store has no
								// service slots.
								datetime = "";
								// With no slots, timeData, curDateData and curTimeData keep the
								// values from an earlier response.
								if (stinfos != null && stinfos.length>0) {
									timeData = new HashMap<String, List<String>>();

									int n = 0;
									for (ServiceTimeInfo st : stinfos) {
										if (timeData.get(st.getSdate()) == null) {
											timeData.put(st.getSdate(),
													new ArrayList<String>());
											// n counts slots, so only the first slot of the whole
											// response adds its date and range to datetime.
											if (n == 0) {
												
												datetime+= ResUtil
														.getCurTime(st.getSdate(),"yyyyMMdd","yyyy-MM-dd")
														+",";
											}
										}
										// The first two characters of stime are the hour and
										// characters 2–4 are the minutes, so stime needs at least
										// four characters. For example, "0930" gives "09:30~10:30"
										// and "1400" gives "14:00~15:00".
										int ss=Integer.valueOf(st.getStime()
												.substring(0, 2));
										String time = (ss>9?"":"0")+ss+":"
												+ st.getStime().substring(2, 4)
												+ (ss+1>9?"~":"~0")+(ss+1)+":"
												+ st.getStime().substring(2, 4);
										if (n == 0) {

											datetime += time;
										}
										timeData.get(st.getSdate()).add(time);
										n++;
									}
									
                                    List<String> ls=new LinkedList<String>();
                                    ls.addAll(timeData.keySet());
									//对list集合进行从小到大的排序
									Collections.sort(ls,
											new Comparator<String>() {
												@Override
												public int compare(String o1,
														String o2) {
													// Dates are compared as integers, so yyyyMMdd keys
													// sort chronologically.
													if (Integer.parseInt(o1) > Integer
															.parseInt(o2)) {
														one = 1;
														return one;
													} else if (o1.equals(o2)) {
														zreo = 0;
														return zreo;
													} else {
														fuone = -1;
														return fuone;
													}
												}
											});
									curDateData=new String[timeData.size()] ;
									curDateData=ls.toArray(curDateData);
									
									for(int i=0;i<curDateData.length;i++)
									{
										curDateData[i]=ResUtil.getCurTime(curDateData[i],"yyyyMMdd","yyyy-MM-dd");
									}
									// timeData keys have no dashes, so they are stripped from the
									// earliest formatted date to look up its slots.
									ls=timeData.get(curDateData[0].replace("-", ""));
									curTimeData=new String[ls.size()] ;
									curTimeData=ls.toArray(curTimeData);

								}
								// 获取评论
								CommentInfo[] cmtinfos = store.getCmtInfos();
								for (CommentInfo cm : cmtinfos) {

									Map<String, Object> hashMap = new HashMap<String, Object>();
									hashMap.put("headimg", cm.getHeadimg());
									hashMap.put("username", cm.getUsername());
									hashMap.put("content", cm.getContent());

									commentData.add(hashMap);

								}

							}

						}
						A_aichebaoyang_cModel.this.OnMessageResponse(url, jo,
								status);

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		};
		Map<String, String> map = ResUtil.getParams();
		map.put("modelid", modelId);
		map.put("km", km);
		map.put("storeid", storeId);

		callback.url(Constants_ectAPP.MatStoreDetail).type(JSONObject.class)
				.method(AQuery.METHOD_POST).params(ResUtil.encryParams(map));
		MyProgressDialog mPro = new MyProgressDialog(mContext, "请稍后...");
		aq.progress(mPro.mDialog).ajax(callback);
	}
}
