/*
 * Shows the car brand list as the first step of adding a car, with a letter index strip for
 * jumping to brand groups. onCreateView returns the inflated layout and schedules initCtrls on the
 * main-thread handler; initCtrls binds the views, installs the adapter and click handler, and
 * starts brandTask. brandTask fetches and parses the brand list in the background, fills selector,
 * and hands the rows to the list through onProgressUpdate. Its onPostExecute then sizes the strip
 * and builds it with getIndexView. Tapping a brand row passes that brand's id, logo and name to
 * AddCarActivity.setStep(1, ...).
 */
package com.zennolin.ecar.android.f;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zennolin.ecar.android.AddCarActivity;
import com.zennolin.ecar.android.R;
import com.zennolin.ecar.android.model.Brand;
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

public class CarBrandFragment extends ListFragment {
	/**
	 * Rows shared with the adapter: a group header row holds name and datatype 0, while a brand
	 * row holds name, id, groupname, logo and datatype 1.
	 */
	private List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();  
	private ProgressBar pbSerialLoading;
	private LinearLayout layoutIndex;
	private ListView listView;
	/**
	 * Maps a group name to the position of its header row in data; the index strip uses it to
	 * scroll the list.
	 */
	private Map<String, Integer> selector = new HashMap<String, Integer>();
	/**
	 * The 27 index labels from top to bottom; a touch on the i-th label's band of the strip reads
	 * indexStr[i].
	 */
	private String[] indexStr={"#","A","B","C","D","E","F","G","H","I","J","K","L","M","N","O","P","Q","R","S","T","U","V","W","X","Y","Z"};
	private Handler handler=new Handler();
	private ListViewAdapter adapter;
	/**
	 * Pixel height of one index label, set in onPostExecute before getIndexView uses it both to
	 * size the labels and to map touches.
	 */
	private int height;
	private TextView tv_show;
	public View onCreateView(LayoutInflater inflater,ViewGroup container,final Bundle savedInstanceState) {  		
		final ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.add_car_brand, container, false);
		// The view fields stay null until this runnable runs on the main thread 60 ms later, so
		// nothing may touch them before initCtrls has run.
		this.handler.postDelayed(new Runnable(){
			@Override
			public void run() {
				initCtrls(layout);
			}
		}, 60); 
		
		return layout;
	}
	
	private void initCtrls(ViewGroup root)
	{
		this.pbSerialLoading=(ProgressBar)root.findViewById(R.id.pbSerialLoading);
		this.layoutIndex=(LinearLayout)root.findViewById(R.id.layout);
		// The strip starts fully transparent and is only tinted while a touch is down.
		this.layoutIndex.setBackgroundColor(Color.parseColor("#00ffffff"));
		this.listView=(ListView)root.findViewById(android.R.id.list);
		this.tv_show=(TextView)root.findViewById(R.id.tv);
		this.tv_show.setVisibility(View.GONE);
		
		this.adapter=new ListViewAdapter(getActivity(), data,true);
		this.listView.setAdapter(this.adapter);
		
		
		this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,final int position, long id) {
				// Posted so the step switch runs after the click callback returns; the clicked
				// row's id, logo and name are read from data by position.
				handler.post(new Runnable(){
					@Override
					public void run() {
						Bundle bundle = new Bundle();
						bundle.putInt("brandid", (Integer)data.get(position).get("id"));
						bundle.putString("brandLogo", (String)data.get(position).get("logo"));
						bundle.putString("brandName", (String)data.get(position).get("name"));
						((AddCarActivity)getActivity()).setStep(1, bundle);						
					}					
				});							
			}
			
		});
		
		
		// Started only after the adapter is set, because onProgressUpdate notifies it.
		new brandTask().execute(new String[][]{});
	}
	
	/**
	 * Adds one TextView per label, each height pixels tall, then maps touches on the strip back to
	 * a label and scrolls the list to that group.
	 */
	public void getIndexView(){  			    
	    LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, height);  
	    for(int i=0;i<indexStr.length;i++){  
	        TextView tv=new TextView(getActivity());  
	        tv.setLayoutParams(params);  
	        tv.setText(indexStr[i]);  
	        tv.setTextColor(Color.parseColor("#fd8c00"));  
	        tv.setPadding(10, 0, 10, 0);  
	        layoutIndex.addView(tv);  
	    }
	    this.layoutIndex.setOnTouchListener(new View.OnTouchListener(){
	        @SuppressLint("ClickableViewAccessibility")
			@Override  
	        public boolean onTouch(View v, MotionEvent event) {  
	            float y=event.getY();  
	            // Example: with a 540 px strip, height is 20, so a touch at y=65 gives index 3,
	            // label "C"; a touch past the bottom gives an index of 27 or more and is ignored.
	            int index=(int)(y/height);  
	            if(index>-1&&index<indexStr.length){
	                String key=indexStr[index];  
	                tv_show.setVisibility(View.VISIBLE);
	                tv_show.setText(indexStr[index]);
	                // A label scrolls the list only if a brand group has exactly that name;
	                // otherwise the letter is just displayed.
	                if(selector.containsKey(key)){
	                    int pos=selector.get(key);  
	                    // Header views added to the ListView shift adapter positions, so their
	                    // count is added to the stored position.
	                    if(listView.getHeaderViewsCount()>0){
	                        listView.setSelectionFromTop(pos+listView.getHeaderViewsCount(),0);  
	                    }else{  
	                        listView.setSelectionFromTop(pos,0);
	                    }  
	                }  
	            }  
	            switch(event.getAction()){  
	                case MotionEvent.ACTION_DOWN:  
	                	layoutIndex.setBackgroundColor(Color.parseColor("#66606060"));  
	                    break;  
	                case MotionEvent.ACTION_UP:  
	                	layoutIndex.setBackgroundColor(Color.parseColor("#00000000"));  
	                	tv_show.setVisibility(View.GONE);
	                    break;  
	            }  
	            // Consuming the event keeps the later move and up events coming to this listener,
	            // and the up case is what resets the strip.
	            return true;  
	        }  
	    });  
	}
	
	class brandTask extends AsyncTask<String[], Void, Void>  
	{   
		// rows are built here off the main thread and handed to the list in onProgressUpdate
		private List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();

		/**
		 * Posts the request and, when the response code is 0, turns brandlist into rows. flag
		 * counts every row added, so it always equals the index at which a new header lands.
		 * Example: brands in groups A, A, B give the rows header A, brand, brand, header B, brand,
		 * with selector A=0 and B=3. IO and JSON errors are only printed, and the list stays
		 * empty.
		 */
		public Void doInBackground(String[]... params)   
	    {  
	    	Map<String,String> map= ResUtil.getParams();
			try {
				String ret=HttpHelper.post(ResUtil.getReqUrl("CarBrand"),ResUtil.encryParams(map),null);				
				JSONObject jo=new JSONObject(ret);
				HashMap<String,Integer> kmap=new HashMap<String,Integer>();
				if(jo.getInt("code")==0)
				{
					JSONArray jarr=jo.getJSONArray("brandlist");
					int len=jarr.length();
					int flag=0;
					for(int i=0;i<len;i++){
						Brand brand=new Brand(jarr.getJSONObject(i));
						Map<String, Object> hashMap = new HashMap<String, Object>();
						// The first brand seen for a group name gets a header row; rows keep the
						// response order, so a group name that reappears later gets no second
						// header.
						if(kmap.get(brand.getGroupName())==null)
						{
							kmap.put(brand.getGroupName(), 1);
							hashMap.put("name", brand.getGroupName());
							hashMap.put("datatype", 0);	
							data.add(hashMap);
							selector.put(brand.getGroupName(), flag);
							flag++;
						}						
						Map<String, Object> hashMap2 = new HashMap<String, Object>();
						hashMap2.put("name", brand.getName());
						hashMap2.put("id", brand.getBrandId());
						hashMap2.put("groupname", brand.getGroupName());	
						hashMap2.put("logo", brand.getLogo());	
						hashMap2.put("datatype", 1);	
						data.add(hashMap2);	
						flag++;
					}
					// Only a code of 0 reaches here, so on failure the rows are never shown and
					// the progress bar stays visible.
					this.publishProgress();
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
	        return null;  
	    }   
		
	    protected void onPostExecute(Void result)   
	    {  
	    	// Skips building the index once the fragment is detached, because getIndexView creates
	    	// its views from getActivity().
	    	if (getActivity() == null) {
	    		return;
	    	}
	    	// Runs whether or not the fetch succeeded; the strip's measured height is split evenly
	    	// over the 27 labels.
	    	height=layoutIndex.getMeasuredHeight()/indexStr.length;
			
	        getIndexView();
	    }   
	    
		protected void onProgressUpdate(Void... values)   
	    {
	    	// Copies the task's own rows (the field that shadows the fragment's list) into the
	    	// adapter's list on the main thread.
	    	CarBrandFragment.this.data.addAll(data);
	    	adapter.notifyDataSetChanged();
			pbSerialLoading.setVisibility(View.GONE);
	    }
	}
}
