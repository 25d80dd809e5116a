/*
 * Asks the server for the latest version, passes banner ads and notice strings to a callback along
 * the way, and, if an update is needed, shows a dialog that downloads the APK and opens the
 * installer. checkUpgrade starts an AsyncTask. Its background step posts the request, parses the
 * JSON and publishes ads and notices as progress. Its result then picks either the update dialog
 * or an "already latest" alert on the UI thread. The download runs on a plain thread and returns
 * to the handler's thread through down(). The pBar and dialog fields are shared between the dialog
 * callback and the download.
 */
package com.zennolin.ecar.android.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import com.zennolin.ecar.android.net.HttpHelper;
import com.zennolin.ecar.android.ui.VersionDialog;
import com.zennolin.ecar.android.utils.data.SPHelper;
import com.zennolin.ecar.android.utils.interactive.DPIUtil;
import com.draberia.Alter.ui.CusAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VersionVerifier 
{

	private static final String TAG = "MSHD2012.Version";
	
	private static final String UPDATE_SAVENAME = "ecar.apk";
	
	private static final String PACKAGE_TAG = "com.zennolin.ecar.android";
	
	/**
	 * Bound to the looper of the constructing thread, so the verifier must be built on a thread
	 * with a looper, normally the main thread, for down() to touch dialogs there.
	 */
	private Handler handler = new Handler();
	private Context context;
	private ProgressDialog pBar;
	private VersionDialog dialog;
	
	private Upgradecallback callback;
	
	public VersionVerifier(Context context, Upgradecallback callback)
	{
		this.context = context;
		this.callback = callback;
	}
	
	/**
	 * Returns the installed versionCode as a string, or "-1" when the package is not found; the
	 * server version is compared against this string.
	 */
	public String getVerCode()
	{
		int verCode = -1;
		try {
			verCode = this.context.getPackageManager().getPackageInfo(PACKAGE_TAG, 0).versionCode;				
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, e.getMessage());
		}
		
		return verCode+"";
	}
	
	/**
	 * Also saves the name under "version_name" in shared preferences as a side effect; returns an
	 * empty string on failure.
	 */
	public String getVerName()
	{
		String verName = "";
	
		try {
			verName = this.context.getPackageManager().getPackageInfo(PACKAGE_TAG, 0).versionName;				
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, e.getMessage());
		}
		
		SPHelper.GetEdit(this.context).putString("version_name", verName).commit();
		return verName;
	}
	
	public void checkUpgrade(boolean isShowHint)
	{
		// Each call starts a new task; the flag decides whether the "no update" alert may appear.
		new versionCheckTask().execute(isShowHint);
	}
	
	class versionCheckTask extends AsyncTask<Boolean, Map<String, String[]>, String[]>
	{
		/**
		 * Overwritten from the task parameter in doInBackground before onPostExecute reads it.
		 */
		Boolean isShowHint = true;
		/**
		 * Returns {name, version, minversion, url, intro} when an update is needed,
		 * an empty array when no update is needed, and null on failure.
		 **/
		@Override
		protected String[] doInBackground(Boolean... params) {
			String[] ret = null;
			// A missing or null flag skips the request, and the task returns null, so nothing is
			// shown.
			if(params != null && params.length >= 1 && params[0] != null)
			{
				this.isShowHint = params[0];
				Map<String, String> pmap = ResUtil.getParams();
				// Added to the shared request parameters before they are encrypted.
				pmap.put("mobiletype", "2");
				try 
				{
					String srvResponse = HttpHelper.post(ResUtil.getReqUrl("Version"), ResUtil.encryParams(pmap),
							null);
					JSONObject jo = new JSONObject(srvResponse);
					// getJSONArray throws when the "banner" key is absent, so the whole check ends
					// in the JSONException catch and returns null.
					JSONArray jarr = jo.getJSONArray("banner");
					int adcount = (jarr == null ? 0 : jarr.length());
					if(jarr != null && adcount > 0)
					{
						// Names fill the first half and URLs the second, so for two banners the
						// array is name0, name1, url0, url1; entry i pairs with entry adcount+i.
						String[] ads = new String[adcount * 2];
						for (int i = 0; i < adcount; i++) {
							ads[i] = jarr.getJSONObject(i).getString("name");
							ads[adcount + i] = jarr.getJSONObject(i).getString("url");
						}
						Map<String, String[]> po = new HashMap<String, String[]>();
						po.put("ads", ads);
						// Each map carries one key and is delivered separately to onProgressUpdate
						// on the UI thread.
						this.publishProgress(po);
					}
					
					JSONArray jsarr = jo.getJSONArray("adstring");
					if (jsarr != null) {
						String[] notice = new String[jsarr.length()];
						for (int i = 0; i < jsarr.length(); i++) {
							notice[i] = jsarr.getString(i);
						}
						Map<String, String[]> po = new HashMap<String, String[]>();
						po.put("notice", notice);
						this.publishProgress(po);
					}
					// getInt throws if version or minversion is not numeric, which also leads to a
					// null result.
					ret = new String[] {
							jo.getString("name"),
							""+jo.getInt("version"), 			//当前版本号
							""+jo.getInt("minversion"),		//这里控制low version
							jo.getString("url"),
							jo.getString("intro")
					};					
					//强制更新和非强制更新，信息在此处判断
					if(!ret[1].equals(getVerCode()) && 
							(Integer.valueOf(ret[1]).intValue() > Integer.valueOf(getVerCode()).intValue()
							|| Integer.valueOf(ret[2]).intValue() > Integer.valueOf(getVerCode()).intValue()))
					{
						// An update is needed when the server version differs from the installed
						// one and either it or minversion is higher. For installed 7, server 6 and
						// min 8: "6" differs, 6>7 is false, 8>7 is true, so an update is needed.
						// For installed 7, server 6 and min 3, none is needed. With an installed
						// code of -1, any positive server version triggers an update.
						return ret;
					}else 
					{
						// An empty array means the app is current, which is different from the
						// null that means failure.
						return new String[0];
					}
				} catch (IOException e) {
					e.printStackTrace();
				}catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// Reached on a missing flag or a caught exception; onPostExecute ignores null.
			return null;
		}
		
		@Override
		protected void onPostExecute(String[] result) {
			if(result != null){
				if(result.length > 0){
					// Arguments are version, name, url and intro; the callback also gets the full
					// five-entry array.
					doNewVersionUpdate(result[1],result[0],result[3],result[4]);
					if(callback!=null){
						  callback.doUpdate(result);
					}
				}else{
					// The "already latest" alert only appears for checks started with the flag
					// set.
					if(isShowHint)
						notNewVersionShow();
				}
			}
		}
		
		@Override
		protected void onProgressUpdate(Map<String, String[]>... values) {
			// Each published map holds a single key, so at most one of the branches below runs per
			// update.
			if(values!=null && values.length>0 && values[0]!=null && callback!=null)
			{
			  if(values[0].containsKey("ads"))
			  {
			    callback.showAds(values[0].get("ads"));
			  }
			  else if(values[0].containsKey("notice"))
			  {
			    callback.showNotice(values[0].get("notice"));
			  }
			}
		}
	}
	
	
	/**
	 * Receives banner data, notice strings and update info, all on the UI thread.
	 */
	public static interface Upgradecallback{
	  public void showAds(String[] ads);
	  public void showNotice(String[] notice);
	  public void doUpdate(String[] info);
	}
	
	/**
	 * 提示App无新版本
	 */
	private void notNewVersionShow()
	{
		// Reading the name here also stores it in shared preferences.
		String verName = this.getVerName();
		StringBuffer sb = new StringBuffer();
		sb.append("当前版本：");
		sb.append(verName);
		sb.append("\n已是最新版，无需更新!");
		AlertDialog.Builder bd = new CusAlertDialog.Builder(this.context);
		bd.setTitle("更新提示");
		bd.setMessage(sb.toString());
		bd.setNegativeButton("确定", null);
		
		AlertDialog dialog = bd.create();
		dialog.show();
		// Sized to 85% of the width and 45% of the height reported by DPIUtil; this is set after
		// show() so it applies to the window that is displayed.
		dialog.getWindow().setLayout((int)(DPIUtil.getWidth() * 0.85), (int)(DPIUtil.getHeight() * 0.45));
	}
	
	/**
	 * 提示 App 新版本更新
	 */
	private void doNewVersionUpdate(String vcode, String vname,final String newUrl,String vintro )
	{
		// Kept in a field so the anonymous callback can dismiss it; each new update dialog
		// replaces the previous reference.
		dialog = new VersionDialog(context, vname, vintro, new VersionDialog.UpgradeCallback(){

			@Override
			@SuppressWarnings("deprecation")
			public void doUpgrade() {
				// The spinner is only built here; downFile shows it, and down() cancels it through
				// the same field.
				pBar = new ProgressDialog(context);
				pBar.setTitle("正在下载");;
				pBar.setMessage("下载中，请稍候...");
				pBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);	
				dialog.dismiss();
				
				downFile(newUrl);
			}

			@Override
			public void cancel() {
				dialog.dismiss();
			}
        	
        });
		
        dialog.show();
	}
	
	
	private void downFile(final String url)
	{
		// Needs pBar to be set already, so downFile is only called from doUpgrade.
		this.pBar.show();
        new Thread()
		{
			public void run()
			{
				// Runs off the UI thread because the request and file write block.
				HttpClient client = new DefaultHttpClient();
				HttpGet get = new HttpGet(url);
				HttpResponse response;
				try {
					response = client.execute(get);
					HttpEntity entity = response.getEntity();
					entity.getContentLength();
					InputStream is = entity.getContent();
					FileOutputStream fileOutputStream = null;
					if (is != null) {
						// the package is kept in the app's own download folder, not on shared storage
						File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),UPDATE_SAVENAME);
	
						fileOutputStream = new FileOutputStream(file);
	
						byte[] buf = new byte[1024];
						int ch = -1;
						// Copies the body in 1 KiB chunks until read returns -1 at end of stream.
						while ((ch = is.read(buf)) != -1) 
						{
							fileOutputStream.write(buf, 0, ch);
						}
	
					}
					if (fileOutputStream != null) {
						fileOutputStream.flush();
						fileOutputStream.close();
					}
					// Reached only when the request and copy finish without exception; the catch
					// blocks below only print the trace.
					down();
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
	
			}
		}.start();
	}

	void down()
	{
		// Posted to the handler so that the dialog cancel and the installer launch run on the
		// handler's thread, not the download thread.
		handler.post(new Runnable()
		{
			public void run()
			{
			pBar.cancel();
			update();
			}
		});
	}
			
	void update() 
	{
		// Points at the same file in the app's download folder that downFile wrote, using the APK
		// MIME type so the package installer handles it.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(context
					.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), UPDATE_SAVENAME)),
					"application/vnd.android.package-archive");
		context.startActivity(intent);
	}
	

}
