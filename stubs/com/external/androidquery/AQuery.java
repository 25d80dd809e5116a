// Stand-in for android-query (the other version's ajax): ajax sends a BeeCallback's request name to
// the back end at ResUtil.getReqUrl(name) as a multipart POST of its parameters (the other version's HttpHelper.post),
// off the main thread, then calls the callback on the main thread with the reply parsed as a
// JSONObject (null if it is not one).
package com.external.androidquery;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;

import com.BeeFramework.model.BeeCallback;
import com.external.androidquery.callback.AjaxStatus;
import com.valnovia.util.util.HttpHelper;
import com.zennolin.ecar.android.utils.ResUtil;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class AQuery {
	public static final int METHOD_POST = 1;
	private final Context context;
	private Dialog progress;

	public AQuery(Context context) {
		this.context = context;
	}

	/** The dialog is shown while the next request runs. */
	public AQuery progress(Dialog dialog) {
		progress = dialog;
		return this;
	}

	public <T> AQuery ajax(final BeeCallback<T> cb) {
		final Dialog dialog = progress;
		progress = null;
		// A dialog needs an activity's window.
		if (dialog != null && context instanceof Activity) {
			dialog.show();
		}
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... none) {
				try {
					return HttpHelper.post(context, ResUtil.getReqUrl(cb.getUrl()), cb.getParams(), null);
				} catch (IOException e) {
					e.printStackTrace();
					return null;
				}
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void onPostExecute(String reply) {
				if (dialog != null) {
					dialog.dismiss();
				}
				JSONObject jo = null;
				try {
					jo = reply == null ? null : new JSONObject(reply);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				cb.callback(cb.getUrl(), (T) jo, new AjaxStatus(reply == null ? -1 : 200));
			}
		}.execute();
		return this;
	}
}
