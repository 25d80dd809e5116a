/*
 * Shows the car models of one product as step three of adding a car. loadModelData keeps the brand
 * and product values from the previous step in bdata and starts modelTask with the product id. The
 * task fetches and parses the model list off the main thread and, on success, appends the rows to
 * data 50 ms later and refreshes the adapter. initCtrls runs 50 ms after onCreateView and installs
 * the adapter and a click handler, which passes the chosen model plus bdata to
 * AddCarActivity.setStep(3, ...). The deferred update uses adapter and pbModelLoading, so
 * initCtrls must have run before then.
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
import com.zennolin.ecar.android.model.CarModelInfo;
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

public class CarModelFragment extends ListFragment {	
	private ListView listView;
	/**
	 * Previous-step values in a fixed order: brand id, brand logo, brand name, product id, product
	 * name; the click handler reads them by these indexes.
	 */
	private Object[] bdata;
	ListViewAdapter adapter;
	/**
	 * Header rows hold name and datatype 0; model rows hold name, id, groupname and datatype 1.
	 */
	private List<Map<String, Object>> data = new ArrayList<Map<String, Object>>(); 
	private Handler handler=new Handler();
	private ProgressBar pbModelLoading;
	public View onCreateView(LayoutInflater inflater,ViewGroup container,final Bundle savedInstanceState) {  		
		final ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.add_car_model, container, false);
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
		this.pbModelLoading=(ProgressBar)root.findViewById(R.id.pbModelLoading);
		this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position,	long id) {
				handler.post(new Runnable(){
					@Override
					public void run() {
						Bundle bundle = new Bundle();					
						// Reads the clicked row by position; bdata must already be set by
						// loadModelData.
						bundle.putInt("modelid", (Integer)data.get(position).get("id"));
						bundle.putString("modelName", (String)data.get(position).get("name"));
						bundle.putInt("brandid", (Integer)bdata[0]);
						bundle.putString("brandLogo", (String)bdata[1]);
						bundle.putString("brandName", (String)bdata[2]);
						bundle.putInt("productid", (Integer)bdata[3]);
						bundle.putString("productName", (String)bdata[4]);
						((AddCarActivity)getActivity()).setStep(3, bundle);						
					}					
				});
			}
			
		});
		this.adapter=new ListViewAdapter(getActivity(), data);
		this.setListAdapter(this.adapter);
	}
	
	public void loadModelData(Bundle bundle)
	{
		if(bundle!=null)
		{
			// getInt returns 0 for a missing key, and modelTask rejects an id of 0 without sending
			// a request.
			bdata=new Object[]{
					bundle.getInt("brandid"),
					bundle.getString("brandLogo"),
					bundle.getString("brandName"),
					bundle.getInt("productid"),
					bundle.getString("productName")};			
			new modelTask().execute((Integer)bdata[3]);
		}
	}
	
	class modelTask extends AsyncTask<Integer, Void, Boolean>   
	{   
		// rows are built here off the main thread and handed to the list in onPostExecute
		private List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();

		@Override
		public Boolean doInBackground(Integer... params) {	
			// A missing or non-positive product id returns false, which leaves the list unchanged
			// and the progress bar visible.
			if (params == null || params.length < 1 || params[0].intValue()<=0)  {  
				return false;
			}
			Map<String,String> map= ResUtil.getParams();
			map.put("productid",""+params[0]);
			try {
				String ret=HttpHelper.post(ResUtil.getReqUrl("CarModel"),ResUtil.encryParams(map),null);				
				JSONObject jo=new JSONObject(ret);
				HashMap<String,Integer> kmap=new HashMap<String,Integer>();
				if(jo.getInt("code")==0)
				{
					JSONArray jarr=jo.getJSONArray("modellist");
					int len=jarr.length();
					for(int i=0;i<len;i++){
						CarModelInfo model=new CarModelInfo(jarr.getJSONObject(i));
						Map<String, Object> hashMap = new HashMap<String, Object>();
						// The first model seen for a group name gets a header row, and rows keep
						// the response order. Example: groups X, Y, X give header X, model, header
						// Y, model, model.
						if(kmap.get(model.getGroupname())==null)
						{
							kmap.put(model.getGroupname(), 1);
							hashMap.put("name", model.getGroupname());
							hashMap.put("datatype", 0);	
							data.add(hashMap);
						}
						Map<String, Object> hashMap2 = new HashMap<String, Object>();
						hashMap2.put("name", model.getName());
						hashMap2.put("id", model.getModelId());
						hashMap2.put("groupname", model.getGroupname());	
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
	    	if(result!=null&&result==true)
	    	{
		    	// Each successful run adds its rows to whatever data already holds.
		    	handler.postDelayed(new Runnable(){
		    		@Override
		    		public void run() {
		    			pbModelLoading.setVisibility(View.GONE);
		    			CarModelFragment.this.data.addAll(data);
		    			adapter.notifyDataSetChanged();
		    		}
		    	}, 50);
	    	}
	    }   
	}
}
