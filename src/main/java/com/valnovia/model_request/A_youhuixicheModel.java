/*
 * Loads a paged list of car-wash stores near a coordinate. Page 1 replaces the static data list
 * and later pages append to it, so the list grows as the user loads more. isload records how many
 * stores the latest page held, so the caller can tell whether more pages may exist. Each store
 * becomes a display-ready map with labelled distance and phone text and a formatted price.
 */
package com.valnovia.model_request;

import android.content.Context;

import com.BeeFramework.model.BaseModel;
import com.BeeFramework.model.BeeCallback;
import com.BeeFramework.view.MyProgressDialog;
import com.valnovia.model_json.Constants_ectAPP;
import com.zennolin.ecar.android.model.StoreInfo;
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

public class A_youhuixicheModel extends BaseModel {
	
	public static List<Map<String, Object>> data = new ArrayList<Map<String,Object>>();
	/**
	 * Size of the last storelist received; 0 means that page was empty. It is left unchanged when
	 * the code is non-zero.
	 */
	public static int isload = 0;//是否加载更多
	
	public A_youhuixicheModel(Context context) {
		super(context);
	}

	public void getxichezhishu(final String latitude, final String longitude, final int page) {
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				A_youhuixicheModel.this.callback(url, jo, status);
				if (jo != null) {
					// Clearing happens here, when the reply arrives, not when the request is sent,
					// so a page-1 refresh keeps the old rows until then.
					if(page == 1){
						data.clear();
					}
					JSONArray jarr;
					try {
						if (jo.getInt("code") == 0) {
							jarr = jo.getJSONArray("storelist");
							isload = jarr.length();
							StoreInfo store;
							Map<String, Object> dmap;
							for (int i = 0, len = jarr.length(); i < len; i++) {
								store = null;
								// A store that fails to parse is logged and skipped, so one bad
								// entry does not drop the rest of the page; isload still counts
								// it.
								try {
									store = new StoreInfo(jarr.getJSONObject(i));
								} catch (JSONException e) {
									e.printStackTrace();
								}
								if (store == null) {
									continue;
								}
								dmap = new HashMap<String, Object>();
								dmap.put("id", store.getStoreId());//id
								dmap.put("name", store.getName());//店铺名称
								dmap.put("address", store.getAddress());//店铺address
								dmap.put("distance", "距离：" + store.getDistance() + "米");//店铺distance
								dmap.put("pic1", store.getPic1());//pic1图片
								dmap.put("star", store.getStar());//星级
								dmap.put("attr", store.getAttrs());//细节
								dmap.put("matexplan", store.getMatExplans());//优惠
								// The price is divided by 100 before formatting, e.g. 2550 becomes
								// 25.5. Zero or negative prices show placeholder text instead.
								dmap.put("price", (store.getPrice() > 0) ? StringHelper.getPriceString((double)store.getPrice() / 100) : "暂无报价");//价格
								dmap.put("comcount", store.getCommentNums());//评论数
								dmap.put("certified", store.getCertified());//是否认证通过
								dmap.put("phone", "电话：" + store.getTel());//电话
								dmap.put("lat", store.getLat());//纬度
								dmap.put("lng", store.getLng());//经度
								data.add(dmap);
							}
						}
						A_youhuixicheModel.this.OnMessageResponse(url, jo, status);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

		};
		Map<String, String> map = ResUtil.getParams();
		map.put("lat", latitude);
		map.put("lng", longitude);
		map.put("page", String.valueOf(page));
		cb.url(Constants_ectAPP.CleanStoreList).type(JSONObject.class).method(AQuery.METHOD_POST)
				.params(ResUtil.encryParams(map));
		MyProgressDialog mPro = new MyProgressDialog(mContext, "请稍后...");
		aq.progress(mPro.mDialog).ajax(cb);
	}
}
