/*
 * Loads a user by cid through E_loaduserModel and hands the result to an IOperateListener, and
 * separately stores a device location in shared preferences off the main thread and then
 * broadcasts it. getById registers this object as the model's response listener, so a load only
 * completes through OnMessageResponse. refreshCurrentLocation runs saveLocationTask:
 * doInBackground writes the preferences, then onPostExecute sends the BOARDCAST_FLAG_LOC broadcast
 * on the main thread. The context given at construction serves the model, the preferences and the
 * broadcast.
 */
package com.valnovia.severrOreceiver;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.BeeFramework.model.BusinessResponse;
import com.zennolin.ecar.android.model.BBLocation;
import com.valnovia.model_json.Constants_ectAPP;
import com.zennolin.ecar.android.model.UserInfo;
import com.valnovia.model_request.E_loaduserModel;
import com.valnovia.util.util.SPHelper;
import com.zennolin.ecar.android.utils.StringHelper;
import com.external.androidquery.callback.AjaxStatus;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class UserService implements BusinessResponse {
	private Context context;
	E_loaduserModel e_loaduserModel;
	private Boolean updateSP = false;
	private IOperateListener callback;

	public UserService(Context context, IOperateListener callback) {
		this.context = context;
		this.callback = callback;
	}

	public void getById(String cid) {
		getById(cid, true);
	}

	/**
	 * Each call builds a new model and registers this object on it, so earlier model instances are
	 * not reused.
	 */
	public void getById(String cid, Boolean updateSP) {
		this.updateSP = updateSP;
		this.e_loaduserModel = new E_loaduserModel(context);
		this.e_loaduserModel.addResponseListener(this);
		this.e_loaduserModel.getloaduser(cid, updateSP);
	}

	public void refreshCurrentLocation(double latitude, double longitude,
			String _location, String[] detailItems) {
		// The four values travel as one row of an Object[][], so doInBackground reads them as
		// parmas[0][0] to parmas[0][3]; latitude and longitude are autoboxed to Double.
		new saveLocationTask().execute(new Object[][] { { latitude, longitude,
				_location, detailItems } });
	}

	class saveLocationTask extends AsyncTask<Object[], Void, Object[]> {

		@SuppressLint("SimpleDateFormat")
		@Override
		protected Object[] doInBackground(Object[]... parmas) {
			if (parmas == null || parmas.length < 1 || parmas[0] == null)
				return null;
			double latitude = (Double) parmas[0][0];
			double longitude = (Double) parmas[0][1];
			String _location = (String) parmas[0][2];
			String[] detailItems = (String[]) parmas[0][3];
			// _location must be non-null; "CityA,100000" gives location "CityA" and postCode
			// "100000", while a string with no comma gives postCode "".
			String[] loc = _location.split(",");
			String location = loc[0];
			String postCode = loc.length > 1 ? loc[1] : "";
			BBLocation bbLocation = new BBLocation(location, "" + longitude, ""
					+ latitude);
			bbLocation.setPostCode(postCode);
			bbLocation.setGetTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
					.format(new Date()));
			SPHelper.GetEdit(context)
					.putString("location", bbLocation.toStringEx())
					.putString("latitude", String.valueOf(latitude))
					.putString("longitude", String.valueOf(longitude))
					.putString("loc_detail_items",
							StringHelper.join(detailItems, ","))
					.commit();
			return new Object[] { bbLocation.toStringEx(), detailItems };
		}

		@Override
		protected void onPostExecute(Object[] result) {
			if (result == null || result.length != 2)
				return;
			Intent xIntent = new Intent(Constants_ectAPP.BOARDCAST_FLAG_LOC);
			xIntent.putExtra("type", "loc");
			xIntent.putExtra("location", result[0].toString());
			xIntent.putExtra("items", (String[]) result[1]);
			context.sendBroadcast(xIntent);
		}

	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
			throws JSONException {
		// Only responses whose url ends with UserGet reach the listener, and the user passed on is
		// read from the static E_loaduserModel.userInfo.
		if (url.endsWith(Constants_ectAPP.UserGet) && this.callback != null) {
			this.callback.onLoaded(E_loaduserModel.userInfo);
		}
	}

	public interface IOperateListener {
		public void onLoaded(UserInfo user);
	}

}
