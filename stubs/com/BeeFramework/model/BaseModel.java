// Stand-in for BeeFramework (the other version's framework): a model holds an AQuery that sends its
// requests and hands each reply to the BusinessResponse listeners that screens added.
package com.BeeFramework.model;

import android.content.Context;

import com.external.androidquery.AQuery;
import com.external.androidquery.callback.AjaxStatus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseModel {
	protected AQuery aq;
	protected Context mContext;
	private final List<BusinessResponse> listeners = new ArrayList<BusinessResponse>();

	public BaseModel(Context context) {
		mContext = context;
		aq = new AQuery(context);
	}

	public void addResponseListener(BusinessResponse listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	/** Called first with every reply; the models do their own checks, so nothing happens here. */
	public void callback(String url, JSONObject jo, AjaxStatus status) {
	}

	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
		for (BusinessResponse listener : listeners) {
			listener.OnMessageResponse(url, jo, status);
		}
	}
}
