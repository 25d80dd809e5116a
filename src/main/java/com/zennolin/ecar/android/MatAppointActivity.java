/*
 * Lists maintenance stores for the car model and mileage in the launching intent, one page at a
 * time, filtered by brand or series and sorted by distance, price or rating. Filter changes and
 * sort choices reset page to 1, while the list footer's load-more raises it. Each path calls
 * retrieveData, which shows a progress dialog and runs shopLoadTask. The task posts model,
 * mileage, location, filter, order and page to MatStoreList, builds rows in its own list and hands
 * them to the shared data list on the UI thread. Tapping a row opens MaintainStoreActivity for a
 * result, and an OK result is passed back to this screen's caller before it closes.
 */
package com.zennolin.ecar.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.zennolin.ecar.android.model.StoreInfo;
import com.zennolin.ecar.android.model.UserInfo;
import com.zennolin.ecar.android.net.HttpHelper;
import com.zennolin.ecar.android.ui.adapter.StoreListAdapter;
import com.zennolin.ecar.android.ui.view.MainTitle;
import com.zennolin.ecar.android.ui.view.PagerView;
import com.zennolin.ecar.android.utils.ResUtil;
import com.zennolin.ecar.android.utils.StringHelper;
import com.zennolin.ecar.android.utils.data.SPHelper;
import com.zennolin.ecar.android.utils.interactive.DPIUtil;
import com.zennolin.ecar.android.utils.service.UserAuthReceiver;
import com.draberia.Alter.ui.CusAlertDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 保养预约
 */
public class MatAppointActivity extends Activity {
	StoreListAdapter adapter;
	/**
	 * Rows shown by the list, one map per store with keys such as id, name, price, star and attr;
	 * it is cleared and refilled on the UI thread in onPostExecute.
	 */
	List<Map<String, Object>> data = new ArrayList<Map<String,Object>>();
	private ListView listView;
	/**
	 * modelId, km and userCarId come from the intent in the task's background step; page is
	 * 1-based and is sent with each request.
	 */
	private int modelId, km, userCarId, page = 1;
	private UserAuthReceiver userAuthReceiver;
	private Handler handler = new Handler();
	/**
	 * Set by the footer's load-more and cleared when a task finishes, so load-more does not start
	 * a second load while one is pending.
	 */
	private boolean isLoading = false;
	private int filterMode = 0,orderMode = 0;//筛选: 品牌, 车系; 排序: 距离最近 价格最低 好评优先
	private MainTitle mainTitle;
	private RadioGroup funcContainer;
	private RadioButton btnBrand;
	private TextView  btnModel;
	/**
	 * The index of the chosen entry becomes orderMode and is sent as the order parameter.
	 */
	private String[] orderModeString = new String[]{"距离最近","价格最低", "好评优先"};
	private ProgressDialog progressDialog;

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful result from request MAT_MATCAR_STORE_CODE is handled: it is passed back to this
		// screen's caller and this screen closes.
		if(resultCode == RESULT_OK){
			switch (requestCode) {
			case ContActivity.MAT_MATCAR_STORE_CODE:
				setResult(RESULT_OK, data);
				finish();
				break;

			default:
				break;
			}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.matappoint);
		initCtrls();
	}
	
	private void initCtrls(){
		listView = (ListView)findViewById(R.id.listView);
		mainTitle = (MainTitle)findViewById(R.id.mainTitle);
		funcContainer = (RadioGroup)findViewById(R.id.funcContainer);
		btnBrand = (RadioButton)findViewById(R.id.btnBrand);
		btnModel = (TextView)findViewById(R.id.btnModel);
		//listview,并加上listfooter
		listView.addFooterView(new PagerView(this, new PagerView.IPagerListener() {
			
			@Override
			public void onLoadMore() {
				// isLoading blocks repeat load-more calls until onPostExecute clears it; the page
				// is raised 30 ms later on the main thread, just before loading.
				if(isLoading) return;
				isLoading = true;
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
					page++;
					retrieveData();
					}
				}, 30);
			}
		}), null, false);
		//设置适配器
		
		adapter = new StoreListAdapter(this, data, R.layout.mat_appoint_list_item, 
				new String[]{"name", "price", "star", "comcount", "attr", "matexplan", "certified"}, 
				new int[]{R.id.txtShopName, R.id.txtPrice, R.id.ratingScore, R.id.txtCommentNums, R.id.llServiceContainer, R.id.llShopItems, R.id.txtAuthFlag});
		
		// Each of the seven keys in the adapter's from-array fills the view id at the same index;
		// for example, star goes to ratingScore and attr to llServiceContainer.
		listView.setAdapter(adapter);
		//设置面板
		funcContainer.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// A filter change starts over at page 1 so onPostExecute replaces the list instead
				// of appending; btnSerial gives filter 1 and any other button gives 0.
				page = 1;//重置页码
				filterMode = (checkedId == R.id.btnSerial) ? 1 : 0;
				retrieveData();
			}
		});
		// When this changes the checked button, the listener above runs the first load with
		// filterMode 0.
		btnBrand.setChecked(true);
		
		mainTitle.setTitleText("保养预约");
		mainTitle.HideThers();
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		   
		   // The footer was added as not selectable, so position indexes a row of data; star and
		   // attr are cast back to the Integer and String[] the task stored.
		   Intent intent = new Intent(MatAppointActivity.this, MaintainStoreActivity.class);
		   intent.putExtra("km", km);
		   intent.putExtra("modelid", modelId);
		   intent.putExtra("usercarid", userCarId);
		   intent.putExtra("name", (String)data.get(position).get("name"));
		   intent.putExtra("id", (String)data.get(position).get("id"));
		   intent.putExtra("star", (Integer)data.get(position).get("star"));
		   intent.putExtra("attr", (String[])data.get(position).get("attr"));
		   // MAT_MATCAR_STORE_CODE must match the request code handled in onActivityResult.
		   startActivityForResult(intent, ContActivity.MAT_MATCAR_STORE_CODE);
		}
	});
		// Keeps userCarId current from auth broadcasts; registered here and unregistered in
		// onDestroy.
		userAuthReceiver = new UserAuthReceiver(this, new UserAuthReceiver.IAuthResultListener() {
			
			@Override
			public void onSucc(String cid, int userCarId, UserInfo userInfo) {
				MatAppointActivity.this.userCarId = userCarId;
			}
		});
		registerReceiver(userAuthReceiver, new IntentFilter("com.zennolin.ecar.android.user.auth"));
		
		btnModel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showSortDialog();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ResUtil.unregisterReceiverSafe(userAuthReceiver, this);
	}
	
	/**
	 * 排序方式选择对话框
	 */
	private void showSortDialog(){
		// Choosing an entry sets orderMode; 30 ms later the page resets to 1, the choice is shown
		// on btnModel and the list reloads.
		AlertDialog dialog = new CusAlertDialog.Builder(this)
		                      .setTitle("请选择排序方式")
			                  .setItems(orderModeString, new DialogInterface.OnClickListener() {
				
						@Override
						public void onClick(DialogInterface dialogInterface, int pos) {
							orderMode = pos;
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
							page = 1;
							btnModel.setText(orderModeString[orderMode]);
							retrieveData();
								}
							}, 30);
						}
					}).create();
		dialog.show();
		// The size is set after show, at 80% of the DPIUtil width and 45% of the height; for
		// example, 1080 by 1920 gives 864 by 864.
		dialog.getWindow().setLayout((int)(DPIUtil.getWidth() * 0.8), (int)(DPIUtil.getHeight() * 0.45));
	}
	
	private void retrieveData(){
		// Each load shows a non-cancelable progress dialog, which onPostExecute dismisses.
		progressDialog = ProgressDialog.show(this, "", 
			    getString(R.string.dataloading), true, false);
		progressDialog.show();
		// The task always gets the launching intent, whose extras supply the model and mileage.
		new shopLoadTask().execute(getIntent());
	}
	
	class shopLoadTask extends AsyncTask<Intent, Integer, Boolean>{
		// rows are built here off the main thread and handed to the list in onPostExecute
		private List<Map<String, Object>> data = new ArrayList<Map<String,Object>>();

		@Override
		public Boolean doInBackground(Intent... params) {
			if(params == null || params.length < 1 || params[0] == null) return false;
			//获取位置信息，cid
			String[] locData = SPHelper.GetValueByKey(MatAppointActivity.this,
					 new String[]{"latitude", "longitude", "locCityId"});
			
			// A missing or non-positive modelid or distance ends the task with false, and no
			// request is made.
			modelId = params[0].getIntExtra("modelid", 0);
			km = params[0].getIntExtra("distance", 0);
			userCarId = params[0].getIntExtra("usercarid", 0);
			if(modelId <= 0 || km <= 0) return false;
			
			int _cityId = -1;
			// The saved city id is used only if it parses to a positive number; otherwise, as with
			// an empty or non-numeric value, latitude and longitude are sent instead.
			if(!StringHelper.isNullOrEmpty(locData[2]))
				try {
					_cityId = Integer.valueOf(locData[2]);
				} catch (Exception e) { }
			
			Map<String,String> map = ResUtil.getParams();
			map.put("modelid", "" + modelId);
			map.put("km", "" + km);
			if(_cityId > 0){
				map.put("cityid", locData[2]);
			}else{
		    map.put("lat", locData[0]);
		    map.put("lng", locData[1]);
			}
		    map.put("order", "" + orderMode);
		    map.put("filter", "" + filterMode);
		    map.put("page", "" + page);
		    
		    String ret = "";
			try {
				ret = HttpHelper.post(ResUtil.getReqUrl("MatStoreList"), 
						ResUtil.encryParams(map), null);
				JSONObject jo = new JSONObject(ret);
				
			if(jo.getInt("code") == 0){
				JSONArray jarr = jo.getJSONArray("storelist");
				// Reports the row count to the UI thread, where a count of 0 shows the
				// no-more-data toast.
				publishProgress(jarr.length());//通知已获取的数据
				int len = jarr.length();
				for(int i = 0;i < len;i++){
					StoreInfo store = new StoreInfo(jarr.getJSONObject(i));
					Map<String,Object> hashMap = new HashMap<String,Object>();
					hashMap.put("id", store.getStoreId());
					hashMap.put("name", store.getName());
					hashMap.put("address", store.getAddress());
					hashMap.put("distance", store.getDistance());
					hashMap.put("pic1", store.getPic1());
					hashMap.put("star", store.getStar());
					hashMap.put("attr", store.getAttrs());
					hashMap.put("matexplan",store.getMatExplans());
					// The price is divided by 100 before formatting; for example, 12345 becomes
					// 123.45.
					hashMap.put("price", StringHelper.getPriceString(store.getPrice() / 100.0));
					hashMap.put("comcount", store.getCommentNums());
					hashMap.put("certified", store.getCertified());
					
					data.add(hashMap);
				}
				return true;
			}

			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}		
			// Reached on a non-zero code or after an IO or JSON error.
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if(progressDialog != null) progressDialog.dismiss();
			// A successful page 1 replaces all rows, and any later page appends; rows move from
			// the task's own list into the shared list only here, on the UI thread.
			if(result != null && result){
				if(page == 1) MatAppointActivity.this.data.clear();
				MatAppointActivity.this.data.addAll(data);
				adapter.notifyDataSetChanged();
			}else if(page > 1){
				// The failed page is asked for again on the next trigger.
				page--;
			}
			// Cleared on success and failure alike, so the footer can trigger again.
			isLoading = false;
		}
		
		@Override
		protected void onProgressUpdate(Integer... values) {
			// Only a single count is handled; it is the length of the store list from the
			// response.
			if(values == null || values.length != 1) return;
			if(values[0] <= 0){
				Toast.makeText(MatAppointActivity.this, "没有更多数据了", Toast.LENGTH_SHORT).show();
			}
		}
		
	}
}
