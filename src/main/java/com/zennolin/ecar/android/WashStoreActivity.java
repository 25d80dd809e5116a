/*
 * Shows a paged list of nearby car-wash stores and sends a tapped row to the store map or the
 * store detail screen. washStoreTask posts the saved latitude, longitude and current page to the
 * store-list endpoint. It turns each returned store into a map of display values off the main
 * thread and then merges them into the shared data list that the adapter reads. A footer PagerView
 * asks for the next page, and the isLoading flag, set before a more-load and cleared in
 * onPostExecute, keeps such requests from overlapping. When the detail screen returns a pay result
 * other than pay_no, the result is passed back to the caller and this screen closes.
 */
package com.zennolin.ecar.android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.zennolin.ecar.android.model.StoreInfo;
import com.zennolin.ecar.android.net.HttpHelper;
import com.zennolin.ecar.android.ui.adapter.StoreListAdapter;
import com.zennolin.ecar.android.ui.view.MainTitle;
import com.zennolin.ecar.android.ui.view.PagerView;
import com.zennolin.ecar.android.utils.ResUtil;
import com.zennolin.ecar.android.utils.StringHelper;
import com.zennolin.ecar.android.utils.data.SPHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WashStoreActivity extends Activity{
	
	private MainTitle mainTitle;
	private ListView lvWashStore;
	StoreListAdapter adapter;
	/**
	 * Shared by the adapter and the loader task. The task builds its rows on a background thread
	 * and adds them here in onPostExecute, where the adapter is notified.
	 */
	List<Map<String,Object>>data=new ArrayList<Map<String,Object>>();

	private ProgressDialog progressDialog;
	/**
	 * Page number sent to the server, starting at 1. It is raised before a more-load and lowered
	 * again if that load fails.
	 */
	private int page=1;
	private Handler handler=new Handler();
	/**
	 * Set true by onLoadMore and reset only at the end of the task's onPostExecute.
	 */
	private boolean isLoading=false;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		if(resultCode==RESULT_OK)
		{
			switch(requestCode)
			{
			case ContActivity.WASH_STORE_DETAIL_REQUEST_CODE://门店详情返回，判断是否支付成功
				if(data!=null)
				{
					String result=data.getStringExtra("pay_result");
					// A missing or empty pay_result counts as success, just like any value other
					// than pay_no. Both cases forward the Intent to the caller and close this
					// list.
					if(StringHelper.isNullOrEmpty(result)||!result.equals("pay_no"))
					{//支付成功
						setResult(RESULT_OK, data);
						finish();
					}
				}
				break;
			default:
				break;
			}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wash_store);
		initCtrls();
	}
	
	
	private void initCtrls()
	{
		this.mainTitle=(MainTitle)findViewById(R.id.mainTitle);
		this.lvWashStore=(ListView)findViewById(R.id.lvWashStore);
		// Added as a non-selectable footer with no data object; its onLoadMore callback drives
		// paging.
		lvWashStore.addFooterView(new PagerView(this,new PagerView.IPagerListener(){

			@Override
			public void onLoadMore() 
			{
				if(!isLoading)
				{
					// Set before posting so that repeated footer triggers during the 30 ms delay
					// are ignored.
					isLoading=true;
					handler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							// Raised here rather than in the task so doInBackground reads the new
							// value. If that page fails, onPostExecute lowers it again, so a
							// failed page 3 leaves page at 2.
							page++;
							// Unlike the first load, this dialog cannot be cancelled (last
							// argument false), so the user waits for the page.
							progressDialog=ProgressDialog.show(WashStoreActivity.this, "", getString(R.string.dataloading), true, false);
							progressDialog.show();
							new washStoreTask().execute();
						}
					}, 30);
				}
			}}),null,false);

		//listview的adpater加载
		 adapter=new  StoreListAdapter(
				WashStoreActivity.this,
				data,
				R.layout.wash_store_list_item,
				new String []{"name","price","star","distance","attr","address","phone"},
				new int []{R.id.txtShopName,R.id.txtPrice,R.id.ratingScore,R.id.txtDistance,R.id.llServiceContainer,R.id.txtAddr,R.id.txtTel}
				);
		 // The adapter reads the keys name, price, star, distance, attr, address and phone from
		 // each row and binds them to the view ids in the same order. Other keys, such as lat, lng
		 // and pic1, are used only by the click handler.
		 this.lvWashStore.setAdapter(adapter);
		// The first load's dialog can be cancelled by the user, but the task still runs and its
		// result still reaches onPostExecute.
		progressDialog=ProgressDialog.show(WashStoreActivity.this, "", getString(R.string.dataloading), true, true);
		progressDialog.show();
		// page is still 1 here, so onPostExecute clears data before adding the first page.
		new washStoreTask().execute();
		
		this.mainTitle.setTitleText("优惠e洗车");
		this.mainTitle.HideThers();
		
		this.lvWashStore.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) 
			{
				if(StringHelper.isNullOrEmpty((String)data.get(position).get("id") ))
				{
					Intent intent=new Intent(WashStoreActivity.this, WashStoreMapActivity.class);
					intent.putExtra("id", (String)data.get(position).get("id"));
					intent.putExtra("name", (String)data.get(position).get("name"));
					intent.putExtra("address", (String)data.get(position).get("address"));
					intent.putExtra("lat", (String)data.get(position).get("lat"));
					intent.putExtra("lng", (String)data.get(position).get("lng"));
					startActivityForResult(intent, ContActivity.WASH_STORE_MAP_REQUEST_CODE);
				}
				else
				{
					Intent intent=new Intent(WashStoreActivity.this, WashStoreDetailActivity.class);
					
					intent.putExtra("name", (String)data.get(position).get("name"));
    				intent.putExtra("id", (String)data.get(position).get("id"));
    				intent.putExtra("address", (String)data.get(position).get("address"));
    				intent.putExtra("pic1", (String)data.get(position).get("pic1"));
    				intent.putExtra("phone", (String)data.get(position).get("phone"));
    				intent.putExtra("star", (Integer)data.get(position).get("star"));
    				intent.putExtra("attr", (String[])data.get(position).get("attr"));
    				startActivityForResult(intent, ContActivity.WASH_STORE_DETAIL_REQUEST_CODE);
				}
				
			}});
	}
	
	/**
	 * 分页加载洗车门店列表
	 */
	class washStoreTask extends AsyncTask<Void, Integer, Boolean>{
		// rows are built here off the main thread and handed to the list in onPostExecute
		private List<Map<String,Object>> data=new ArrayList<Map<String,Object>>();

		@Override
		protected Boolean doInBackground(Void... params) 
		{
			// vals[0] and vals[1] follow the key order latitude, longitude.
			String []vals=SPHelper.GetValueByKey(WashStoreActivity.this, new String[]{"latitude","longitude"});
			// Starts from the common request parameters and adds position and page before they
			// pass through ResUtil.encryParams.
			Map<String,String>map=ResUtil.getParams();
			map.put("lat", vals[0]);
			map.put("lng", vals[1]);
			map.put("page", page+"");
			
			try {
				String ret=HttpHelper.post(ResUtil.getReqUrl("CleanStoreList"), ResUtil.encryParams(map), null);
				JSONObject jo=new JSONObject(ret);
				// A code other than 0 falls through to return null, the same as an IO or JSON
				// error.
				if(jo.getInt("code")==0)
				{
					JSONArray jarr=jo.getJSONArray("storelist");
					// Reports the row count to the UI thread so that an empty page can show the
					// no-more-data toast.
					publishProgress(jarr.length());
					
					int len=jarr.length();
					for(int i=0;i<len;i++)
					{
						StoreInfo store=new StoreInfo(jarr.getJSONObject(i));
						Map<String,Object> hashMap=new HashMap<String,Object>();
						hashMap.put("id", store.getStoreId());
						hashMap.put("name", store.getName());
						hashMap.put("address", store.getAddress());
						// Distance is stored as a ready label: 350 becomes the prefix, then 350,
						// then the meter unit.
						hashMap.put("distance", "距离："+store.getDistance()+"米");
						hashMap.put("pic1", store.getPic1());
						hashMap.put("star", store.getStar());
						hashMap.put("attr", store.getAttrs());
						hashMap.put("matexplan", store.getMatExplans());
						// Price is divided by 100 before formatting, so 2500 becomes 25.0. Zero or
						// negative prices show a no-quote label instead.
						hashMap.put("price", store.getPrice()<=0?"暂无报价":StringHelper.getPriceString(((double)store.getPrice()/100)));
						hashMap.put("comcount", store.getCommentNums());
						hashMap.put("certified", store.getCertified());
						// phone and distance hold display labels with prefixes, while id, lat and
						// lng keep raw values for the next screens.
						hashMap.put("phone", "电话："+store.getTel());
						hashMap.put("lat", store.getLat());
						hashMap.put("lng", store.getLng());
						data.add(hashMap);
					}
					return true;
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// null, not false, marks failure; onPostExecute checks for null before reading the
			// value.
			return null;
		}
		
		@Override
	    protected void onPostExecute(Boolean result) 
		{
	        // Dismissed whether the load worked or not.
	        if(progressDialog!=null)
	        {
	        	progressDialog.dismiss();
	        }
	        if(result!=null&&result)
	        {
	        	// Page 1 replaces the list and later pages append to it; a failed load keeps it.
	        	if(page==1)
	        	{
	        		WashStoreActivity.this.data.clear();
	        	}
	        	WashStoreActivity.this.data.addAll(data);
	        	adapter.notifyDataSetChanged();
	        }
	        else if(page>1)
	        {
	        	// The failed page is asked for again on the next trigger.
	        	page--;
	        }
	        
	        // Cleared last so the footer can ask for another page.
	        isLoading=false;
		}
		
		@Override
		protected void onProgressUpdate(Integer... values) 
		{
			if(values!=null&&values.length==1)
			{
				// Zero rows means the server sent no more stores. The toast tells the user, and
				// the empty page still counts as a successful load.
				if(values[0]<=0)
				{
					Toast.makeText(WashStoreActivity.this, "没有更多数据了", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
}
