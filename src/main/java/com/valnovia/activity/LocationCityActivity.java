/*
 * Shows a sectioned list of cities and returns the one the user taps to the calling activity.
 * onCreate binds the adapter to the shared data list, starts cityTask to fetch the city list and
 * the current city in the background, and starts a location refresh. cityTask splits cities into
 * pList (enable 1) and sList (all others), builds header and city rows, and onPostExecute appends
 * them to data. Each edit of the search box posts filterRunnable, which rebuilds data from pList,
 * sList and curLocInfo, so filtering has effect only after the task has filled those fields.
 */
package com.valnovia.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.zennolin.ecar.android.ui.adapter.ListViewAdapter;
import com.valnovia.location.MyLocationBase;
import com.valnovia.location.NetworkLocation;
import com.zennolin.ecar.android.model.LocInfo;
import com.valnovia.severrOreceiver.UserService;
import com.valnovia.util.util.HttpHelper;
import com.zennolin.ecar.android.utils.ResUtil;
import com.valnovia.util.util.SPHelper;
import com.zennolin.ecar.android.utils.StringHelper;
import com.zennolin.ecar.android.ui.view.MainTitle;
import com.zennolin.ecar.android.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationCityActivity extends Activity {
	private ListView lvCity;
	private MainTitle mainTitle;// 顶部
	private EditText txtCityName;
	// 数据表
	private List<Map<String, Object>> data=new ArrayList<Map<String,Object>>();
	// 开通城市
	private ArrayList<LocInfo> pList ;
	// 其他城市
	private ArrayList<LocInfo> sList ;

	
    /**
     * Created on the main thread, so filterRunnable posted to it runs on the UI thread, where data
     * and the adapter may be touched.
     */
    Handler handler = new Handler();
	// 当前定位城市
	private LocInfo curLocInfo;
	/**
	 * The adapter wraps the same data list object, so every in-place change to data must be
	 * followed by notifyDataSetChanged to be shown.
	 */
	private ListViewAdapter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);  
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loc_city);
    	lvCity = (ListView)findViewById(R.id.lvCity);
    	mainTitle=(MainTitle)findViewById(R.id.mainTitle);
    	txtCityName= (EditText) findViewById(R.id.txtCityName);
    	adapter = new ListViewAdapter(this,data);
    	lvCity.setAdapter(adapter);
    	new cityTask().execute();
    	mainTitle.setTitleText("切换城市");
    	mainTitle.HideThers();
    	// 设置listview的单击事件
    	lvCity.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				// City rows carry id, name and enable; header rows hold only name and datatype.
				intent.putExtra("id", (Integer) data.get(position).get("id"));
				intent.putExtra("name", (String) data.get(position).get("name"));
				intent.putExtra("enable", (Integer) data.get(position).get("enable"));
				// The caller receives the row's id, name and enable as extras with RESULT_OK.
				setResult(RESULT_OK,intent);
				LocationCityActivity.this.finish();
			}
    		
    	});
    	
    	txtCityName.addTextChangedListener(new cityTextWatcher());
    	// Runs alongside cityTask; its result is only forwarded to UserService and does not change
    	// this list.
    	refreshLocation();
	}

	
	
	/**
	 * 异步下载城市列表
	 * @ClassName: cityTask
	 */
	class cityTask extends AsyncTask<Void, Integer, Boolean>{
		// rows are built here off the main thread and handed to the list in onPostExecute
		private List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();

		/**
		 * Returns true only when the server code is 0; a nonzero code or an I/O or JSON failure
		 * returns null, which onPostExecute treats as failure, leaving the list empty.
		 */
		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				Map<String, String> map = ResUtil.getParams();
				String ret = HttpHelper.post(LocationCityActivity.this,
	    				ResUtil.getReqUrl("CityList"), ResUtil.encryParams(map), null);
				JSONObject jo = new JSONObject(ret);
				if (jo.getInt("code")==0) {
					JSONArray jarr = jo.getJSONArray("citylist");
					HashMap<String, Integer> kmap = new HashMap<String, Integer>();
					LocInfo li = null;					
					pList= new ArrayList<LocInfo>();
					sList = new ArrayList<LocInfo>();
					for (int i = 0; i < jarr.length(); i++) {
						li = new LocInfo(jarr.getJSONObject(i));
						// Cities with enable 1 go to the first section, every other value goes to
						// the last.
						if (li.getEnable()==1)// 分类开通城市和其他城市
							pList.add(li);
						else
							sList.add(li);
					}
					// 当前定位城市
					kmap.put("定位", 1);
					// datatype 0 marks a section header without id; datatype 1 marks a selectable
					// city.
					Map<String, Object> item = new HashMap<String,Object>();
					item.put("name", "定位");
					item.put("datatype", 0);
					data.add(item);	
					// A second blocking request on this background thread; the located city is
					// listed only when it has a positive location id.
					curLocInfo = getCurCity();
					if(curLocInfo != null && curLocInfo.getLocId() > 0){
						Map<String, Object> item2 = new HashMap<String,Object>();
						item2.put("name", curLocInfo.getName());
						// The located city row carries id -1 rather than its real location id, so
						// the caller can tell it apart from list entries.
						item2.put("id", -1);
						item2.put("enable", curLocInfo.getEnable());
						item2.put("datatype", 1);
						data.add(item2);
					}
					
					// 开通城市
					kmap.put("开通城市",1);
					Map<String, Object> item3 = new HashMap<String,Object>();
					item3.put("name", "开通城市");
					item3.put("datatype", 0);
					data.add(item3);
					for (LocInfo locInfo : pList) {
						Map<String, Object> item4 = new HashMap<String,Object>();
						item4.put("name", locInfo.getName());
						item4.put("id", locInfo.getLocId());
						item4.put("enable", locInfo.getEnable());
						item4.put("datatype", 1);
						data.add(item4);
					}
					// 其他城市
					kmap.put("其他城市",1);
					Map<String, Object> item5 = new HashMap<String,Object>();
					item5.put("name", "其他城市");
					item5.put("datatype", 0);
					data.add(item5);
					for (LocInfo locInfo : sList) {
						Map<String, Object> item6 = new HashMap<String,Object>();
						item6.put("name", locInfo.getName());
						item6.put("id", locInfo.getLocId());
						item6.put("enable", locInfo.getEnable());
						item6.put("datatype", 1);
						data.add(item6);
					}
					
					// With a valid located city, 2 enabled and 1 other city, the rows are header,
					// located city, header, 2 cities, header, 1 city: 7 rows in all.
					return true;
				}
				
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null ;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			if (result != null && result ) {
				// Runs on the main thread, so the rows built in the task's own list are appended
				// to the adapter's list here rather than in doInBackground.
				LocationCityActivity.this.data.addAll(data);
				adapter.notifyDataSetChanged();
				
			}
		}
		
		/**
		 * Sends the stored uid, latitude and longitude as cid, lat and lng; returns the city on
		 * code 0, otherwise null.
		 */
		public LocInfo getCurCity(){
			try {
				// Values come back in key order, so spVals[0] is uid, [1] latitude and [2]
				// longitude.
				String[] spVals = SPHelper.GetValueByKey(LocationCityActivity.this, 
						new String[]{"uid", "latitude", "longitude"});
				Map<String, String> map = ResUtil.getParams();
				map.put("cid", spVals[0]);
				map.put("lat", spVals[1]);
				map.put("lng", spVals[2]);
				String ret = HttpHelper.post(LocationCityActivity.this,
	    				ResUtil.getReqUrl("LocationCity"), ResUtil.encryParams(map), null);
				JSONObject jo = new JSONObject(ret);
				if (jo.getInt("code") == 0) {
					return new LocInfo(jo.getJSONObject("city"));
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}
		
	}
	
	/**
	 * 监听输入框的变化进行联想
	 * @ClassName: cityTextWatcher
	 */
	class cityTextWatcher implements TextWatcher{

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (StringHelper.isNullOrEmpty(txtCityName.getText().toString()))
					return;	
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Posting instead of filtering inline runs the rebuild after the edit has been fully
			// applied.
			handler.post(filterRunnable);
		}
		
	}
	
	/**
	 * Rebuilds data from scratch for the current text; a section header is added only before its
	 * first matching city, so empty sections disappear, and an empty search string matches every
	 * name through contains, restoring the full list. For example, with enabled cities whose names
	 * are "ab" and "cd" and text "a", the rows become the enabled header and "ab" only.
	 */
	Runnable filterRunnable = new Runnable() {		
		@Override
		public void run() {
			// Before the city list has loaded (or when that load failed) there is nothing to filter.
			if (pList == null) {
				return;
			}
			String k = txtCityName.getText().toString();
			data.clear();
			HashMap<String, Integer> kmap = new HashMap<String, Integer>();
			// 当前定位城市
			if(curLocInfo != null && curLocInfo.getName().contains(k)){
				kmap.put("定位", 1);
				Map<String, Object> item = new HashMap<String,Object>();
				item.put("name", "定位");
				item.put("datatype", 0);
				data.add(item);	
				if(curLocInfo != null && curLocInfo.getLocId() > 0){
					Map<String, Object> item2 = new HashMap<String,Object>();
					item2.put("name", curLocInfo.getName());
					item2.put("id", -1);
					item2.put("enable", curLocInfo.getEnable());
					item2.put("datatype", 1);
					data.add(item2);
				}
			}
			// 开通城市
			Boolean hasOpenCity = false;
			for (LocInfo locInfo : pList) {
				if (locInfo.getName().contains(k)) {
					if (!hasOpenCity) {
						hasOpenCity = true;
						kmap.put("开通城市",1);
						Map<String, Object> item = new HashMap<String,Object>();
						item.put("name", "开通城市");
						item.put("datatype", 0);
						data.add(item);	
					}
					Map<String, Object> item = new HashMap<String,Object>();
					item.put("name", locInfo.getName());
					item.put("id", locInfo.getLocId());
					item.put("enable", locInfo.getEnable());
					item.put("datatype", 1);
					data.add(item);
				}
			}
			// 其他城市
			boolean isOther = false;
			for (LocInfo locInfo : sList) {
				if (locInfo.getName().contains(k)) {
					if (!isOther) {
						isOther = true;
						kmap.put("其他城市",1);
						Map<String, Object> item = new HashMap<String,Object>();
						item.put("name", "其他城市");
						item.put("datatype", 0);
						data.add(item);	
					}
					Map<String, Object> item = new HashMap<String,Object>();
					item.put("name", locInfo.getName());
					item.put("id", locInfo.getLocId());
					item.put("enable", locInfo.getEnable());
					item.put("datatype", 1);
					data.add(item);
				}
			}
			// Called even when nothing matched, so the list then shows empty.
			adapter.notifyDataSetChanged();
		}
	};
	
	/**
	 * 刷新经纬度
	 */
	private void refreshLocation() {
		
		// Only locationDataArrived acts; it passes coordinates, address and detail items to
		// UserService.
		new MyLocationBase(this, new NetworkLocation.LocationCallback() {
			@Override
			public void locationChanged(double latitude, double longitude, String locationDescribe) {
			}

			@Override
			public void locationDataArrived(double latitude, double longitude, String address,
					float radius, float derect, String[] detailItems) {
				new UserService(LocationCityActivity.this, null)
						.refreshCurrentLocation(latitude, longitude, address, detailItems);
			}
		}).getLocation();

	}
}
