/*
 * Fetches a user record by id from the server and passes it to a listener on the main thread,
 * optionally copying a few user fields into shared preferences. It also stores a new location fix
 * in preferences and broadcasts it. Both jobs run as AsyncTasks: network and preference writes
 * happen in doInBackground, and callback or broadcast delivery happens in onPostExecute. The
 * updateSP field is set by getById before its task starts and read later by that task, so the call
 * and the task share it.
 */
package com.zennolin.ecar.android.model.dal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.zennolin.ecar.android.model.BBLocation;
import com.zennolin.ecar.android.model.UserInfo;
import com.zennolin.ecar.android.net.HttpHelper;
import com.zennolin.ecar.android.utils.ResUtil;
import com.zennolin.ecar.android.utils.StringHelper;
import com.zennolin.ecar.android.utils.data.SPHelper;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserService {

    /**
     * Receives one call per getById on the main thread, with null when the id is empty, the
     * request or parsing fails, or the server code is not 0.
     */
    public interface IOperateListener {
        void onLoaded(UserInfo user);
    }

    private Context context;

    /**
     * Every getById call overwrites this, and loadUserTask reads it later, so overlapping calls
     * all see the last value written.
     */
    private Boolean updateSP = false;

    private IOperateListener callback;

    public UserService(Context context, IOperateListener callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * Defaults to writing the loaded user into preferences.
     */
    public void getById(String cid) {
        this.getById(cid, true);
    }

    public void getById(String cid, Boolean updateSP) {
        this.updateSP = updateSP;
        new loadUserTask().execute(cid);
    }

    // task params:
    // 0:latitude
    // 1:longitude
    // 2:location
    // 3:loc items
    public void refreshCurrentLocation(double latitude, double longitude,
            String _location, String[] detailItems) {
        // The doubles are autoboxed to Double here, and saveLocationTask casts them back by
        // position, so the array order must stay in step with that task.
        new saveLocationTask().execute(new Object[] { latitude, longitude,
                _location, detailItems });
    }

    class loadUserTask extends AsyncTask<String, Void, UserInfo> {

        @Override
        public UserInfo doInBackground(String... params) {
            UserInfo userInfo = null;

            String ucid = "";

            // An empty id skips the request entirely, so the listener gets null.
            if (params != null && params.length >= 1
                    && !params[0].equals("")) {
                ucid = params[0];

                Map<String, String> map = ResUtil.getParams();
                map.put("cid", ucid);

                try {
                    String ret = HttpHelper.post(ResUtil.getReqUrl("UserGet"),
                            ResUtil.encryParams(map), null);
                    JSONObject jo = new JSONObject(ret);

                    // Only code 0 counts as success. HttpHelper's offline body carries code
                    // "fail", and getInt cannot parse it, so it throws JSONException and the user
                    // stays null.
                    if (jo.getInt("code") == 0) {
                        userInfo = new UserInfo(jo.getJSONObject("user"));

                        if (userInfo != null && updateSP) {
                            // userCarCount is stored as "1" when usercarid is positive and "0"
                            // otherwise; for example, usercarid 0 gives "0". commit writes
                            // synchronously, which is fine on this background thread.
                            SPHelper
                                    .GetEdit(UserService.this.context)
                                    .putString("uid", userInfo.getCid())
                                    .putString("userName", userInfo.getMobile())
                                    .putString(
                                            "userCarCount",
                                            (userInfo.getCarInfo()
                                                    .getUsercarid() <= 0 ? 0
                                                    : 1) + "").commit();
                        }
                    }

                } catch (IOException e) {
                    // Failures are only logged, so the listener still runs with null.
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            return userInfo;
        }

        @Override
        protected void onPostExecute(UserInfo result) {
            if (UserService.this.callback != null) {
                UserService.this.callback.onLoaded(result);
            }
        }
    }

    class saveLocationTask extends AsyncTask<Object[], Void, Object[]> {

        @SuppressLint("SimpleDateFormat")
        @Override
        protected Object[] doInBackground(Object[]... params) {
            Object[] os = null;

            if (params != null && params.length >= 1 && params[0] != null) {

                double latitude = (Double) params[0][0], longitude = (Double) params[0][1];
                String _location = (String) params[0][2];
                String[] detailItems = (String[]) params[0][3];

                // The location text is split on commas into a place and a postcode: "Park
                // Road,100000" gives "Park Road" and "100000", and text with no comma gives an
                // empty postcode. Any further parts are ignored.
                String[] loc = _location.split(",");
                String location = loc[0];
                String postCode = loc.length > 1 ? loc[1] : "";

                // The constructor takes longitude before latitude, both as strings.
                BBLocation bbLocation = new BBLocation(location, longitude + "",
                        latitude + "");

                bbLocation.setPostCode(postCode);

                bbLocation
                        .setGetTime((new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"))
                                .format(new Date()));

                SPHelper
                        .GetEdit(UserService.this.context)
                        .putString("location", bbLocation.toStringEx())
                        .putString("latitude", String.valueOf(latitude))
                        .putString("longitude", String.valueOf(longitude))
                        .putString("loc_detail_items",
                                StringHelper.join(detailItems, ",")).commit();

                // onPostExecute only broadcasts when it gets exactly this pair: the serialized
                // location and the raw items array.
                os = new Object[] { bbLocation.toStringEx(), detailItems };
            }

            return os;
        }

        @Override
        protected void onPostExecute(Object[] result) {
            if (result != null && result.length == 2) {
                // Listeners registered for this action get type "loc", the serialized location and
                // the detail items as extras.
                Intent xIntent = new Intent("com.zennolin.ecar.android.service.loc");
                xIntent.putExtra("type", "loc");
                xIntent.putExtra("location", result[0].toString());
                xIntent.putExtra("items", (String[]) result[1]);
                context.sendBroadcast(xIntent);
            }
        }
    }
}
