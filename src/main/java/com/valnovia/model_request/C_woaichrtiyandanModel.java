/*
 * Requests the report list for a cid and turns each entry into a map in the shared static data
 * list, with the report time reformatted. The request uses the base parameters from
 * ResUtil.getParams plus cid, encrypted and posted while a progress dialog shows. A non-null
 * response goes to the model's callback, is parsed, and is then forwarded to OnMessageResponse.
 */
package com.valnovia.model_request;

import android.content.Context;

import com.BeeFramework.model.BaseModel;
import com.BeeFramework.model.BeeCallback;
import com.BeeFramework.view.MyProgressDialog;
import com.valnovia.model_json.Constants_ectAPP;
import com.zennolin.ecar.android.model.ReportInfo;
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

public class C_woaichrtiyandanModel extends BaseModel {
	public static List<Map<String, Object>> data=new ArrayList<Map<String,Object>>();
 
	public C_woaichrtiyandanModel(Context context) {
		super(context);
	}

	//体验单
	public void getaichetiyandan(String cid) {
		
	
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {

			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				C_woaichrtiyandanModel.this.callback(url, jo, status);
				if (jo != null) {

					// Cleared on every non-null response, so a nonzero code leaves the list empty.
					data.clear();
					try {
						int code = jo.getInt("code");
						if (code == 0) {
							JSONArray jarr = jo.getJSONArray("reportlist");

							for (int i = 0; i < jarr.length(); i++) {
								ReportInfo Info = new ReportInfo(jarr
										.getJSONObject(i));
								if (Info != null) {

									Map<String, Object> carMap = new HashMap<String, Object>();
									

									carMap.put("storename",Info.getStorename());
									carMap.put("id",Info.getId());
									carMap.put("carname", Info.getCarname());
									carMap.put("platenumber",
											Info.getPlatenumber());
									// The first eight characters are read as year, month and day,
									// so "12345678..." becomes "1234-56-78". A value shorter than
									// eight characters throws StringIndexOutOfBoundsException,
									// which the JSONException handler does not catch.
									String year=Info.getReporttime().substring(0, 4);
									String month=Info.getReporttime().substring(4, 6);
									String day=Info.getReporttime().substring(6, 8);
									carMap.put("reporttime",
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
		cb.url(Constants_ectAPP.MatReportList).type(JSONObject.class).method(AQuery.METHOD_POST).params(ResUtil.encryParams(map));
		MyProgressDialog mPro = new MyProgressDialog(mContext, "请稍后...");

		aq.progress(mPro.mDialog).ajax(cb);
	}
	
	

}
