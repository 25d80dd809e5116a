/*
 * Shows the products of one brand as step two of adding a car. loadSerialData keeps the brand id,
 * logo and name in bdata and starts serialTask with the brand id. The task fetches and parses the
 * product list off the main thread and, on success, appends the rows to data after 50 ms and
 * refreshes the adapter. initCtrls, run 50 ms after onCreateView, installs the adapter and a click
 * handler that passes the chosen product plus the brand values to AddCarActivity.setStep(2, ...).
 * The deferred update uses adapter and pbSerialLoading, so initCtrls must have run first.
 */
package com.zennolin.ecar.android.f;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.zennolin.ecar.android.AddCarActivity;
import com.zennolin.ecar.android.R;
import com.zennolin.ecar.android.model.CarProductInfo;
import com.zennolin.ecar.android.net.HttpHelper;
import com.zennolin.ecar.android.ui.adapter.ListViewAdapter;
import com.zennolin.ecar.android.utils.ResUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CarSerialFragment extends ListFragment{
	private ListView listView;	
	/**
	 * Brand id, logo and name, in that order, as the click handler reads them by index.
	 */
	private Object[] bdata;
	/**
	 * Header rows hold name and datatype 0; product rows hold name, id, groupname and datatype 1.
	 */
	private List<Map<String, Object>> data = new ArrayList<Map<String, Object>>(); 
	private Handler handler=new Handler();
	private ListViewAdapter adapter;
	private ProgressBar pbSerialLoading;
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {  		
		final ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.add_car_serial, container, false);
		this.handler.postDelayed(new Runnable(){
			@Override
			public void run() {
				initCtrls(layout);
			}
		}, 50); 
	    return layout;
	}
	
	private void initCtrls(ViewGroup root)
	{
		this.listView=(ListView)root.findViewById(android.R.id.list);		
		this.pbSerialLoading=(ProgressBar)root.findViewById(R.id.pbSerialLoading);
		this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				handler.post(new Runnable(){
					@Override
					public void run() {
						Bundle bundle = new Bundle();	
						// The product id and name go under the same keys that
						// CarModelFragment.loadModelData reads.
						bundle.putInt("productid", (Integer)data.get(position).get("id"));
						bundle.putString("productName", (String)data.get(position).get("name"));
						bundle.putInt("brandid", (Integer)bdata[0]);
						bundle.putString("brandLogo", (String)bdata[1]);
						bundle.putString("brandName", (String)bdata[2]);
						((AddCarActivity)getActivity()).setStep(2, bundle);						
					}					
				});
			}
			
		});
		this.adapter=new ListViewAdapter(getActivity(), data);
		this.setListAdapter(this.adapter);
		
	}
	
	public void loadSerialData(Bundle bundle)
	{
		if(bundle!=null)
		{
			// getInt returns 0 for a missing key, and serialTask rejects an id of 0 without
			// sending a request.
			bdata=new Object[]{
					bundle.getInt("brandid"),
					bundle.getString("brandLogo"),
					bundle.getString("brandName")};			
			new serialTask().execute((Integer)bdata[0]);
		}
	}
	
	class serialTask extends AsyncTask<Integer, Void, Boolean>   
	{   
		// rows are built here off the main thread and handed to the list in onPostExecute
		private List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();

		@Override
		public Boolean doInBackground(Integer... params) {	
			// A missing or non-positive brand id returns false, so no request is sent.
			if (params == null || params.length < 1 || params[0].intValue()<=0)  {  
				return false;
			}
			Map<String,String> map= ResUtil.getParams();
			map.put("brandid",""+params[0]);
			try {
				String ret=HttpHelper.post(ResUtil.getReqUrl("CarProduct"),ResUtil.encryParams(map),null);				
				JSONObject jo=new JSONObject(ret);
				HashMap<String,Integer> kmap=new HashMap<String,Integer>();
				if(jo.getInt("code")==0)
				{
					JSONArray jarr=jo.getJSONArray("productlist");
					int len=jarr.length();
					for(int i=0;i<len;i++){
						CarProductInfo product=new CarProductInfo(jarr.getJSONObject(i));
						Map<String, Object> hashMap = new HashMap<String, Object>();
						// The first product seen for a group name gets a header row; rows keep the
						// response order, so a group name that reappears later gets no second
						// header.
						if(kmap.get(product.getGroupname())==null)
						{
							kmap.put(product.getGroupname(), 1);
							hashMap.put("name", product.getGroupname());
							hashMap.put("datatype", 0);	
							data.add(hashMap);
						}
						Map<String, Object> hashMap2 = new HashMap<String, Object>();
						hashMap2.put("name", product.getName());
						hashMap2.put("id", product.getProductId());
						hashMap2.put("groupname", product.getGroupname());	
						hashMap2.put("datatype", 1);	
						data.add(hashMap2);	
					}
					return true;
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Reached when the code is not 0, or after an IO or JSON error that is only printed.
			return false;	
		}   
		
	    protected void onPostExecute(Boolean result)   
	    {  
	    	// A rejected or failed load leaves the list unchanged and the progress bar visible.
	    	if (result == null  || !result.booleanValue() )  {  
        		return;  
	    	}
	    	handler.postDelayed(new Runnable(){
				@Override
				public void run() {
					pbSerialLoading.setVisibility(View.GONE);
					// Each successful run adds its rows to whatever data already holds.
					CarSerialFragment.this.data.addAll(data);
					adapter.notifyDataSetChanged();
				}
	    	}, 50);
	    }   
	}
	
	
}
