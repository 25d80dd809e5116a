/*
 * Runs one request described by a reqData off the main thread through HttpHelper, then hands the
 * response text to a NetResultCallback on the main thread. The request kind depends on which
 * fields are set: a bitmap upload comes first, then a multipart post of the params (with files if
 * any), and otherwise a plain GET of the URL.
 */
package com.zennolin.ecar.android.net;

import android.os.AsyncTask;

import java.io.IOException;

public class AsyncNetRequest{
private reqData data;
private HttpHelper.NetResultCallback callback ;
public AsyncNetRequest(reqData reqdata,HttpHelper.NetResultCallback netResultCallback){
	data=reqdata;
	callback=netResultCallback;
}
public void getResult(){
	new NetworkTask().execute(data);
}
class NetworkTask extends AsyncTask<reqData, Integer, String> {

	@Override
	protected String doInBackground(reqData... params) {
		// ret stays "" when nothing is sent or post throws.
		String ret="";
		if(params!=null&&params.length>0){
		reqData rdata=params[0];
			if(rdata.getBitmap()!=null){
				ret=HttpHelper.RequestResult(rdata.getServUrl(),rdata.getBitmap());
			}else if(rdata.getParams()!=null&&rdata.getParams().size()>0){
				if(rdata.getFiles()!=null&&rdata.getFiles().size()>0){
					try {
						ret=HttpHelper.post(rdata.getServUrl(), rdata.getParams(), rdata.getFiles());
					} catch (IOException e) {
						e.printStackTrace();
					}
				}else{
					try {
						ret=HttpHelper.post(rdata.getServUrl(), rdata.getParams(),null);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}else{
				if(rdata.getData()!=null&&rdata.getData().length>0){
					
				}else{
					ret=HttpHelper.RequestResult(rdata.getServUrl());
				}
			}
		}
		return ret;
	}



	@Override
	protected void onPostExecute(String result) {
		try {
		// The result code passed is the literal "0" even for failure bodies, so callers must
		// inspect the text. Exceptions thrown by the callback are swallowed here.
		callback.resultArrived("0", result);
		} catch (Exception e) {
			e.getMessage();
		}
	}

}
}
