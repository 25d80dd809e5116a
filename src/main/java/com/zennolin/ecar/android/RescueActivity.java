/*
 * Shows a rescue screen that sends the device's map position, an address and a contact phone to
 * the server, then offers to place a phone call. initCtrls starts a location lookup, and the
 * callback passes the fix to showLocation, which moves the map, stores the fix in lat and lng and
 * fills the address box. The call button runs startCall, which needs a phone number and a fix
 * before it starts callTask. callTask reads the shared lat and lng on a background thread, posts
 * them with the form fields, and then a confirm dialog offers to dial.
 */
package com.zennolin.ecar.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.zennolin.ecar.android.location.MyLocationBase;
import com.zennolin.ecar.android.location.NetworkLocation;
import com.zennolin.ecar.android.model.dal.UserService;
import com.zennolin.ecar.android.net.HttpHelper;
import com.zennolin.ecar.android.ui.view.MainTitle;
import com.zennolin.ecar.android.utils.ResUtil;
import com.zennolin.ecar.android.utils.StringHelper;
import com.zennolin.ecar.android.utils.interactive.DPIUtil;
import com.draberia.Alter.ui.CusAlertDialog;

import java.io.IOException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity holding the map, the form fields and the last position fix shared by the location
 * callback and the upload task.
 */
public class RescueActivity extends Activity {
    private MainTitle mainTitle;
    private Button btnCall;
    private EditText txtAddress;
    private EditText txtPhone;
    private TextView txtLocation;
    private MapView mapView;
    private BaiduMap map;
    /**
     * Last fix written by showLocation; both stay 0 until the first callback arrives, and
     * startCall checks them before sending.
     */
    private double lat;
    private double lng;

    /**
     * Optional phone number passed in by the caller, used only to prefill the phone box.
     */
    private String usrPhone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run before setContentView, or Android refuses the feature request once content has
        // been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rescue);
        initCtrls();
    }

    private void initCtrls() {
        mainTitle = (MainTitle) findViewById(R.id.mainTitle);
        mapView = (MapView) findViewById(R.id.mapView);

        txtLocation = (TextView) findViewById(R.id.txtLocation);
        btnCall = (Button) findViewById(R.id.btnCall);
        txtAddress = (EditText) findViewById(R.id.txtAddress);
        txtPhone = (EditText) findViewById(R.id.txtPhone);

        // Starts the asynchronous lookup at once; the position arrives later through the callback,
        // so the screen opens before any fix is known.
        getLocation();
        Intent intent = getIntent();
        if (intent != null) {
            usrPhone = intent.getStringExtra("usrPhone");
        }

        // The extra is optional; without it the phone box stays empty for the user to fill.
        if (!StringHelper.isNullOrEmpty(usrPhone))
            txtPhone.setText(usrPhone);

        mainTitle.setTitleText("一键e救援");
        mainTitle.HideThers();
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mapView.getLayoutParams();
        // Sets the map height to 80% of the width DPIUtil reports, truncated to an int; for a
        // width of 1080 that is 864.
        params.height = (int) (DPIUtil.getWidth() * 0.8);
        txtLocation.setOnClickListener(onClickListener);
        btnCall.setOnClickListener(onClickListener);
    }
    // The map view follows the screen's lifecycle, so its resources are freed when it closes.
    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        mapView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mapView.onDestroy();
        super.onDestroy();
    }

    /**
     * One listener serves both views and picks the action by view id; any other id falls through
     * and does nothing.
     */
    View.OnClickListener onClickListener = new View.OnClickListener()
    {
        public void onClick(View view) {
            switch (view.getId()) {
                // Tapping the location text runs a fresh lookup, which moves the map again and
                // overwrites the address box.
                case R.id.txtLocation:
                    getLocation();
                    break;
                case R.id.btnCall:
                    startCall();
                    break;
            }
        }
    };

    /**
     * The address may be empty but the phone may not; with a phone and no fix the tap does nothing
     * visible.
     */
    private void startCall() {
        String address = txtAddress.getText().toString();
        String mobile = txtPhone.getText().toString();

        if (StringHelper.isNullOrEmpty(mobile)) {
            Toast.makeText(this, "请输入联系电话", Toast.LENGTH_SHORT).show();
        } else if (lat != 0 || lng != 0) {// before the first fix there is no place to send help to
            // Both strings go in as one row, so doInBackground reads the address at params[0][0]
            // and the mobile at params[0][1].
            new callTask().execute(new String[][]{{address, mobile}});
        }
    }

    /**
     * Result is three-valued: true when the server answers code 0, false when no params arrive,
     * and null on a non-zero code, an IOException or a JSONException.
     */
    class callTask extends AsyncTask<String[], String, Boolean> {

        @Override
        protected Boolean doInBackground(final String[]... params) {
            Boolean result = null;
            if (params != null && params.length >= 1 && params[0] != null) {
                Map<String, String> ps = ResUtil.getParams();
                // String concatenation uses Double.toString, so a latitude of 31.2304 is sent as
                // "31.2304".
                ps.put("lat", lat + "");
                ps.put("lng", lng + "");
                // Only the address is URL-encoded; the mobile number goes in as typed.
                ps.put("address", ResUtil.UrlEncode(params[0][0]));
                ps.put("mobile", params[0][1]);

                String resultStr = null;
                try {
                    // The params are passed through ResUtil.encryParams before posting, and the
                    // reply is read as JSON with an integer "code" and, on failure, a "message".
                    resultStr = HttpHelper.post(ResUtil.getReqUrl("Rescue"), ResUtil.encryParams(ps), null);
                    JSONObject json = new JSONObject(resultStr);
                    if (json.getInt("code") == 0) {
                        result = true;
                    } else {
                        // doInBackground cannot touch views, so the server's message is handed to
                        // onProgressUpdate, which shows it as a toast on the UI thread.
                        publishProgress(json.getString("message"));
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                result = false;
            }

            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // The confirm dialog appears for every outcome; only a true result also closes the
            // screen with RESULT_OK after the call is started.
            AlertDialog.Builder builder = new CusAlertDialog.Builder(RescueActivity.this);
            builder.setTitle("提示");
            builder.setMessage("  确认拨打电话吗？                ");
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // ACTION_CALL places the call directly rather than opening the dialer, so this
                    // dialog is the user's only confirmation.
                    Intent phoneIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:4000000000"));
                    startActivityForResult(phoneIntent, ContActivity.SYSTEM_TEL);
                    if (result != null && result) {
                        setResult(RESULT_OK);
                        finish();
                    }
                }
            });
            builder.setNegativeButton("取消", null);
            builder.show();
        }

        @Override
        protected void onProgressUpdate(String... values) {
            // Shows a toast only for exactly one non-null message, the single value doInBackground
            // publishes.
            if (values != null && values.length == 1 && values[0] != null) {
                Toast.makeText(RescueActivity.this, values[0], Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Centres the map on the fix, draws the location dot with the given accuracy radius, pins a
     * label bubble there, stores the fix and fills the address box.
     */
    private void showLocation(double latitude, double longitude, String street, float accurateRadius)
    {
        LatLng position = new LatLng(latitude, longitude);

        // Building from the current status keeps zoom and rotation and changes only the centre
        // point.
        MapStatus mapStatus = new MapStatus.Builder(map.getMapStatus()).target(position).build();

        map.animateMapStatus(MapStatusUpdateFactory.newMapStatus(mapStatus));
        map.setMyLocationEnabled(true);

        MyLocationData locData = new MyLocationData.Builder().accuracy(accurateRadius)
                .direction(100).latitude(latitude)
                .longitude(longitude).build();
        map.setMyLocationData(locData);

        Button button = new Button(this);
        button.setBackgroundResource(R.drawable.icon_map_pop_bg);
        button.setText("您的位置");
        button.setTextColor(getResources().getColor(R.color.mat_order_list_item_value));
        button.setGravity(Gravity.CENTER);

        // A y offset of 0 anchors the bubble exactly at the fix position.
        InfoWindow infoWindow = new InfoWindow(button, position, 0);

        map.showInfoWindow(infoWindow);

        lat = latitude;
        lng = longitude;

        // Only the text before the first comma is kept; "A Road,B District" puts "A Road" in the
        // box, and a street with no comma is used whole.
        String[] addrs = street.split(",");

        txtAddress.setText(addrs[0]);
    }

    /**
     * Fetches the map, applies a zoom update, then starts an asynchronous lookup whose result
     * arrives in locationDataArrived.
     */
    private void getLocation() {
        map = mapView.getMap();

        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.zoomBy(17f);

        map.animateMapStatus(mapStatusUpdate);

        // Only locationDataArrived acts; locationChanged is left empty, so updates arriving
        // through it change nothing here.
        MyLocationBase myLocation = new MyLocationBase(this, new NetworkLocation.LocationCallback() {
            @Override
            public void locationChanged(double latitude, double longitude, String street) {

            }

            @Override
            public void locationDataArrived(double latitude, double longitude, String street, float accurateRadius, float derect, String[] strBaseinfos) {
                showLocation(latitude, longitude, street, accurateRadius);
                // Besides drawing the fix, the same data, including the base-station info array,
                // is passed to UserService to refresh the stored current location.
                UserService userService = new UserService(RescueActivity.this, null);
                userService.refreshCurrentLocation(latitude, longitude, street, strBaseinfos);
            }
        });

        myLocation.getLocation();
    }
}
