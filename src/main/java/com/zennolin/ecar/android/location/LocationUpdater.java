/*
 * Sends one request off the main thread by passing the first execute argument to
 * HttpHelper.RequestResult. Back on the main thread it parses the reply as JSON and calls the
 * callback only when the code field is "succ"; any other code, an unparseable reply or any
 * exception ends silently.
 */
package com.zennolin.ecar.android.location;

import android.os.AsyncTask;

import com.zennolin.ecar.android.net.HttpHelper;

import org.json.JSONObject;

/**
 * 每次更新人的当前经纬度等
 */
public class LocationUpdater extends AsyncTask<String, Integer, String> {

	private UpdaterCallback updateCallback;
	
	public LocationUpdater(UpdaterCallback callback){
		updateCallback = callback;
	}
	
	@Override
	protected String doInBackground(String... params) {
		String ret = HttpHelper.RequestResult(params[0]);
		return ret;
	}
	
	@Override
	protected void onCancelled() {
		super.onCancelled();
	}
	
	@Override
	protected void onPostExecute(String result) {
	
		try{
			if("succ".equals(new JSONObject(result).getString("code"))){
				updateCallback.sucessed("succ", "");
			}
		}catch(Exception ex){}
	}
	
	public interface UpdaterCallback{
		public void sucessed(String flag,String text);
	}
}
