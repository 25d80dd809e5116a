// Stand-in for android-query (the other version's ajax): the outcome of one request.
package com.external.androidquery.callback;

public class AjaxStatus {
	private final int code;

	/** 200 when the server answered, -1 when the request failed. */
	public AjaxStatus(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
