/*
 * Shows a car-wash index screen: a header with the index, its description and a PM2.5 value, above
 * a list of daily weather rows. onCreate reads the stored location, asks A_xichezhishuModel for
 * the index at that place, and waits for OnMessageResponse. That callback copies the model's
 * static data and builds the list. If the device is offline and the model still holds earlier
 * data, that data is shown at once. The wash-store link opens WashStoreActivity only while a
 * network connection is present.
 */
package com.valnovia.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.BeeFramework.model.BusinessResponse;
import com.BeeFramework.view.ToastView;
import com.zennolin.ecar.android.ui.adapter.StoreListAdapter;
import com.valnovia.model_json.Constants_ectAPP;
import com.valnovia.model_request.A_xichezhishuModel;
import com.zennolin.ecar.android.net.NetworkHelper;
import com.valnovia.util.util.SPHelper;
import com.valnovia.util.view.WashIndexHeader;
import com.external.androidquery.callback.AjaxStatus;
import com.zennolin.ecar.android.R;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WashIndexActivity extends Activity implements BusinessResponse,
		View.OnClickListener {
	private ListView lvWeather;
	private TextView txtWashStore;
	private TextView txtfanhui;
	private TextView tvTitle;
	private TextView btThers;
	StoreListAdapter adapter;
	List<Map<String, Object>> data;
	A_xichezhishuModel a_xichezhishuModel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Requested before super.onCreate and setContentView, because Android rejects window
		// features once content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wash_index);
		Ct_intiTopTitle();
		// Called with null values and false. Only the latitude, longitude and detailItems1 entries
		// of the returned map are passed on to the request.
		Map<String, String> map=SPHelper.saveAndget_location(WashIndexActivity.this, null, null, null, null, false);
		a_xichezhishuModel = new A_xichezhishuModel(this);
		a_xichezhishuModel.addResponseListener(this);
		a_xichezhishuModel.getxichezhishu(map.get("latitude"), map.get("longitude"), map.get("detailItems1"));
		if (A_xichezhishuModel.data != null && A_xichezhishuModel.data.size() != 0
				&&  !NetworkHelper.DetectNetWork(WashIndexActivity.this).isConect()) {
			data = A_xichezhishuModel.data;
			ct_adapter();
		}
	}

	private void ct_adapter() {
		// Views are looked up on every call, and each call attaches another header and a new
		// adapter.
		lvWeather = (ListView) findViewById(R.id.lvWeather);
		txtWashStore = (TextView) findViewById(R.id.txtWashStore);
		txtWashStore.setOnClickListener(this);
		// data must hold at least one entry, because the first row's pic value also feeds the
		// header. An empty list throws IndexOutOfBoundsException here, and a missing pic throws
		// NullPointerException on toString.
		Map<String,Object> wmap=data.get(0);
		// Header strings go in the order: index, description, PM2.5, picture.
		WashIndexHeader headerView = new WashIndexHeader(this,new String[] { A_xichezhishuModel.wIndex,
				A_xichezhishuModel.wDesc,A_xichezhishuModel.pm25,wmap.get("pic").toString()});
		lvWeather.addHeaderView(headerView);

		// Each row map's date, WEEK, temperature, weather and pic values fill the five row views,
		// matched by position in the two arrays.
		adapter = new StoreListAdapter(this, data,
				R.layout.wash_index_list_item,
				new String[] { "date", "WEEK", "temperature","weather","pic" },
				new int[] { R.id.txtTime, R.id.txtWeek, R.id.txtTemperature,
						R.id.txtWeather, R.id.imgWeather });
		lvWeather.setAdapter(adapter);
	}

	private void Ct_intiTopTitle() {
		txtfanhui=(TextView) findViewById(R.id.txtfanhui);
		txtfanhui.setVisibility(View.VISIBLE);
		txtfanhui.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				WashIndexActivity.this.finish();
			}
		});
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("洗车指数");
		btThers = (TextView) findViewById(R.id.btThers);
		btThers.setVisibility(View.GONE);
		
	}

	public void onClick(View v) {
		// The network check comes before the switch, so an offline tap only shows the toast and
		// starts nothing.
		if(!NetworkHelper.DetectNetWork(WashIndexActivity.this).isConect()){
			ToastView toast = new ToastView(WashIndexActivity.this, "请检查网络\n状态后重试");
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}else{
		switch (v.getId()) {
		case R.id.txtWashStore:
			Intent intent = new Intent(WashIndexActivity.this,WashStoreActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
		}
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
			throws JSONException {
		// Only the CleanQuery response builds the list; responses for other URLs are ignored.
		if (url.endsWith(Constants_ectAPP.CleanQuery)) {
			data = A_xichezhishuModel.data;
			ct_adapter();
		}
	}
}
