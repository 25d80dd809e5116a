// Stand-in for BeeFramework (the other version's framework): one request, by request name
// (e.g. "Login") and its already-encoded parameters; AQuery.ajax sends it as a POST and calls
// callback on the main thread.
package com.BeeFramework.model;

import com.external.androidquery.callback.AjaxStatus;

import java.util.Map;

public abstract class BeeCallback<T> {
	private String url;
	private Map<String, String> params;

	public BeeCallback<T> url(String url) {
		this.url = url;
		return this;
	}

	/** Replies are always parsed as a JSONObject. */
	public BeeCallback<T> type(Class<T> type) {
		return this;
	}

	/** Requests are always sent as a POST. */
	public BeeCallback<T> method(int method) {
		return this;
	}

	public BeeCallback<T> params(Map<String, String> params) {
		this.params = params;
		return this;
	}

	public String getUrl() {
		return url;
	}

	public Map<String, String> getParams() {
		return params;
	}

	public abstract void callback(String url, T object, AjaxStatus status);
}
