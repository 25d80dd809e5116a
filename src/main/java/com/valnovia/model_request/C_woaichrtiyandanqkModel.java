/*
 * Fetches one report's detail for a cid and reportid, splitting it into four static header strings
 * and a shared static list of detail rows. The request is built from ResUtil.getParams, encrypted
 * and posted while a progress dialog shows. On a non-null response the list is cleared, the header
 * and rows are filled only when the code is 0, and then OnMessageResponse is called.
 */
package com.valnovia.model_request;

import android.content.Context;

import com.BeeFramework.model.BaseModel;
import com.BeeFramework.model.BeeCallback;
import com.BeeFramework.view.MyProgressDialog;
import com.valnovia.model_json.Constants_ectAPP;
import com.zennolin.ecar.android.model.ReportDetailInfo;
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

public class C_woaichrtiyandanqkModel extends BaseModel {

	/**
	 * Set only by a successful response. A failed one keeps the previous report's values, even
	 * though data is cleared.
	 */
	public static String txtProvider;
	public static String txtCarNumber;
	public static String txtCarType;
	public static String txtTestingDate;

	public static List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
	/**
	 * An instance field reassigned for each detail row, so after parsing it holds the last row.
	 */
	ReportDetailInfo Info;

	public C_woaichrtiyandanqkModel(Context context) {
		super(context);
	}

	public void getaichetiyandan(String cid,String reportid) {

		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {

			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				C_woaichrtiyandanqkModel.this.callback(url, jo, status);
				if (jo != null) {

					data.clear();
					try {
						int code = jo.getInt("code");
						if (code == 0) {
							// The report field is read as text and parsed again, so it must hold
							// JSON object text. A missing key below throws and skips
							// OnMessageResponse.
							JSONObject j = new JSONObject(jo.getString("report"));
							txtProvider = j.getString("storename");
							txtCarNumber = j.getString("platenumber");
							txtCarType = j.getString("carname");
							// Converted from the "yyyyMMddHHmmss" pattern to "yyyy-MM-dd" by
							// ResUtil.getCurTime.
							txtTestingDate = ResUtil.getCurTime(j
									.getString("reporttime"), "yyyyMMddHHmmss",
									"yyyy-MM-dd");
							JSONArray jarr = j.getJSONArray("detaillist");

							for (int i = 0; i < jarr.length(); i++) {
								Info = new ReportDetailInfo(jarr
										.getJSONObject(i));
								if (Info != null) {

									Map<String, Object> carMap = new HashMap<String, Object>();

									carMap.put("name", Info.getName());
									carMap.put("detail", Info.getDetail());
									carMap.put("result", Info.getResult());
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
		map.put("reportid", reportid);
		cb.url(Constants_ectAPP.MatReportDetail).type(JSONObject.class).method(AQuery.METHOD_POST).params(ResUtil.encryParams(map));
		MyProgressDialog mPro = new MyProgressDialog(mContext, "请稍后...");

		aq.progress(mPro.mDialog).ajax(cb);

	}

}
