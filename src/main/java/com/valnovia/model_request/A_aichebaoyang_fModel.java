/*
 * Requests one page of comments for a store. On code 0 it parses the "store" object into the
 * static store field and copies each comment's username, avatar and content into commentData. The
 * list is cleared on every non-null response, so it holds only the requested page rather than an
 * accumulation. OnMessageResponse then notifies listeners unless JSON parsing threw.
 */
package com.valnovia.model_request;

import android.content.Context;

import com.BeeFramework.model.BaseModel;
import com.BeeFramework.model.BeeCallback;
import com.BeeFramework.view.MyProgressDialog;
import com.zennolin.ecar.android.model.CommentInfo;
import com.valnovia.model_json.Constants_ectAPP;
import com.zennolin.ecar.android.model.StoreInfo;
import com.zennolin.ecar.android.utils.ResUtil;
import com.external.androidquery.AQuery;
import com.external.androidquery.callback.AjaxStatus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class A_aichebaoyang_fModel extends BaseModel {

	
	/**
	 * Rows with keys username, headimg and content, one per comment in response order.
	 */
	public static List<Map<String, Object>> commentData = new ArrayList<Map<String, Object>>();

	public static StoreInfo store;

	public A_aichebaoyang_fModel(Context context) {
		super(context);
	}

	public void getpinglun(String storeid, int page) {
		BeeCallback<JSONObject> callback = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				A_aichebaoyang_fModel.this.callback(url, jo, status);
				if (jo != null) {
					// Cleared before the code check, so a failed page empties the list.
					commentData.clear();
					try {
						if (jo.getInt("code") == 0) {

							store = new StoreInfo(jo.getJSONObject("store"));

							if (store != null) {
								// 获取评论
								CommentInfo[] cmtinfos = store.getCmtInfos();
								for (CommentInfo cm : cmtinfos) {

									Map<String, Object> hashMap = new HashMap<String, Object>();
									hashMap.put("username", cm.getUsername());
									hashMap.put("headimg", cm.getHeadimg());
								
									hashMap.put("content", cm.getContent());

									commentData.add(hashMap);

								}

							}

						}
						A_aichebaoyang_fModel.this.OnMessageResponse(url, jo,
								status);

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		};
		Map<String, String> map = ResUtil.getParams();
		map.put("storeid", storeid);
		// The page number is sent as its decimal string, for example 2 becomes "2".
		map.put("page", page + "");

		callback.url(Constants_ectAPP.StoreCommentList).type(JSONObject.class)
				.method(AQuery.METHOD_POST).params(ResUtil.encryParams(map));
		MyProgressDialog mPro = new MyProgressDialog(mContext, "请稍后...");
		aq.progress(mPro.mDialog).ajax(callback);
	}
}
