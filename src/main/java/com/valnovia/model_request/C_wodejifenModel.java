/*
 * Requests one page of the score log for a cid and fills the shared static data list with one map
 * per log entry, with the log time reformatted. The page number and cid are added to the base
 * parameters from ResUtil.getParams, encrypted and posted while a progress dialog shows. A
 * non-null response goes to the model's callback, is parsed, and then reaches OnMessageResponse
 * unless a JSON read throws.
 */
package com.valnovia.model_request;

import android.content.Context;

import com.BeeFramework.model.BaseModel;
import com.BeeFramework.model.BeeCallback;
import com.BeeFramework.view.MyProgressDialog;
import com.valnovia.model_json.Constants_ectAPP;
import com.zennolin.ecar.android.model.ScoreLogInfo;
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

public class C_wodejifenModel extends BaseModel {
	public static List<Map<String, Object>> data=new ArrayList<Map<String,Object>>();
 
	public C_wodejifenModel(Context context) {
		super(context);
	}

	
	//我的积分
	public void getjifen(String cid,int page) {
		
	
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {

			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				C_wodejifenModel.this.callback(url, jo, status);
				if (jo != null) {

					// Cleared on every non-null response, so each page replaces the previous one
					// instead of appending to it. A nonzero code leaves the list empty.
					data.clear();
					try {
						int code = jo.getInt("code");
						if (code == 0) {
							JSONArray jarr = jo.getJSONArray("loglist");

							for (int i = 0; i < jarr.length(); i++) {
								ScoreLogInfo Info = new ScoreLogInfo(jarr
										.getJSONObject(i));
								if (Info != null) {

									Map<String, Object> carMap = new HashMap<String, Object>();

									carMap.put("id", Info.getScorelogid());
									carMap.put("score", Info.getScore());
									carMap.put("content",
											Info.getContent());
									// The first eight characters become year, month and day, so
									// "12345678..." turns into "1234-56-78". A shorter value
									// throws StringIndexOutOfBoundsException, which is not caught
									// here.
									String year=Info.getLogtime().substring(0, 4);
									String month=Info.getLogtime().substring(4, 6);
									String day=Info.getLogtime().substring(6, 8);
									carMap.put("logtime",
											year+"-"+month+"-"+day);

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
		// The page is sent as its decimal text, so 2 becomes "2".
		map.put("page", page+"");
		cb.url(Constants_ectAPP.ScoreLogList).type(JSONObject.class).method(AQuery.METHOD_POST).params(ResUtil.encryParams(map));
		MyProgressDialog mPro = new MyProgressDialog(mContext, "请稍后...");

		aq.progress(mPro.mDialog).ajax(cb);
	}
}
