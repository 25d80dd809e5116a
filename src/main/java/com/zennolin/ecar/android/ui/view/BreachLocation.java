/*
 * Two-pane province and city picker. The left list shows the province maps passed in, and tapping
 * one highlights it and starts a background task that turns that province's CityInfo array into
 * string maps for the right list. When the task finishes, it replaces the shared cdata and pid
 * fields and installs a fresh SubAdapter, which reads cdata directly. Tapping a city then hands
 * pid and six of that city's fields to the selection callback. Each province map needs
 * province_name, province_short_name, an Integer province_id and a CityInfo[] under citys.
 */
package com.zennolin.ecar.android.ui.view;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennolin.ecar.android.R;
import com.zennolin.ecar.android.model.CityInfo;
import com.zennolin.ecar.android.ui.BreachLocationDialog;
import com.zennolin.ecar.android.ui.MSListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @filename BreachLocation.java
 */
public  class BreachLocation extends LinearLayout{
	private Context context;
	private List<Map<String,Object>> data;
	/**
	 * City rows of the province loaded last. Each loader run builds a new list and assigns it here
	 * in onPostExecute rather than clearing this one.
	 */
	private List<Map<String,String>> cdata;
	
	private MSListView lvParent,	lvChild;
	private ParentAdapter pAdapter;
	private SubAdapter subAdapter;
	private BreachLocationDialog.ICodeSelectListener callback;
	/**
	 * Province id of the city list currently shown. It is set together with cdata when a load
	 * completes, not when a province is tapped.
	 */
	private int pid;
	
	/**
	 * Colour table used by ParentAdapter: entries 0 and 2 are the background and text of
	 * unselected rows, and 1 and 3 are those of the selected row.
	 */
	private int[]	selColors;
	
	public BreachLocation(Context context){
		this(context,null,null);
	}
	
	public BreachLocation(Context context,List<Map<String,Object>> data,BreachLocationDialog.ICodeSelectListener callback) {
		super(context);
		this.context=context;
		this.data = data; 
		this.callback = callback;
		
		selColors = new int[]{
				context.getResources().getColor(R.color.transparent),
				context.getResources().getColor(R.color.breach_item_bg),
				context.getResources().getColor(R.color.mat_order_list_item_title),
				context.getResources().getColor(R.color.main_background)
		};
		initCtrls();
		
	}
	
	private void initCtrls(){
		LayoutInflater.from(context).inflate(R.layout.breach_query_car_location, this,true);
		lvParent=(MSListView)findViewById(R.id.listView);
		lvChild=(MSListView)findViewById(R.id.subListView);
		pAdapter=new ParentAdapter(context, data);
		lvParent.setAdapter(pAdapter);
		lvParent.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				selectCityByProvince(position);
			}
		});
		lvChild.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if(callback!=null)
				{
					// The position indexes the same cdata the visible rows were built from,
					// because the list and its adapter are replaced together in onPostExecute.
					Map<String,String> map = cdata.get(position);
					// The listener relies on this order: 0 city_id, 1 city_name, 2 car_head, 3
					// classno, 4 engineno, 5 registno.
					callback.onSelected(pid, new String[]{
							map.get("city_id"),
							map.get("city_name"),
							map.get("car_head"),
							map.get("classno"),
							map.get("engineno"),
							map.get("registno")
					});
				}
			}
		});
		
		// Preselects index 1, the second province. With zero or one province the city list has no
		// adapter and stays blank until a province is tapped.
		if(data!=null&&data.size()>1)
		{
			selectCityByProvince(1);
		}
	}
	
	
	private void selectCityByProvince(int position)
	{
		// Only the highlight moves at once. cdata and pid still describe the previous province
		// until the loader finishes.
		pAdapter.setSelectedPosition(position);
		pAdapter.notifyDataSetChanged();
		//加载该省的城市列表
		new childDataLoader().execute(data.get(position));
	}
	
	class ParentAdapter extends BaseAdapter
	{
		Context context;
		LayoutInflater inflater;
		private List<Map<String,Object>> list;
		/**
		 * -1 highlights no row until selectCityByProvince sets a position.
		 */
		private int selectedPosition=-1;
		int  last_item;
		
		public ParentAdapter(Context context,List<Map<String,Object>> list)
		{
			this.context=context;
			this.list=list;
			inflater = LayoutInflater.from(this.context);
		}
		
		public void setSelectedPosition(int position)
		{
			selectedPosition = position;
		}
		
		public class ViewHolder {
			public TextView txtItemName,txtItemShortName;
			public LinearLayout llItem;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than the province map; getView reads rows
			// straight from list.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if(convertView==null)
			{
				convertView = inflater.inflate(R.layout.breach_query_car_location_item_p, parent,false);
				holder = new ViewHolder();
				holder.txtItemName = (TextView) convertView.findViewById(R.id.txtItemName);
				holder.txtItemShortName = (TextView) convertView.findViewById(R.id.txtItemShortName);
				holder.llItem = (LinearLayout) convertView.findViewById(R.id.llItem);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			
			// Both branches set colours because a recycled row view keeps whatever colours it last
			// received.
			if(selectedPosition==position)
			{
				holder.txtItemName.setTextColor(selColors[3]);
				holder.llItem.setBackgroundColor(selColors[1]);
			}else{
				holder.txtItemName.setTextColor(selColors[2]);
				holder.llItem.setBackgroundColor(selColors[0]);
			}
		
			Map<String,Object> map = list.get(position); 
			holder.txtItemName.setText((String)map.get("province_name"));
			holder.txtItemShortName.setText((String)map.get("province_short_name")+" - ");
			return convertView;
		}
	}

	/**
	 * Each instance has its own cdata and pid, which shadow the outer fields. The list on screen
	 * is therefore never mutated while a new one is built, and whichever run finishes last sets
	 * what is shown.
	 */
	class childDataLoader extends AsyncTask<Map<String,Object>, Void, Boolean>{
		// rows are built here off the main thread and handed to the list in onPostExecute
		private List<Map<String,String>> cdata;
		private int pid;
		@Override
		protected Boolean doInBackground(Map<String,Object>... params) {
			if(params!=null&&params.length>=1&&params[0]!=null)
			{
				cdata = new ArrayList<Map<String,String>>();
				// The casts need province_id stored as an Integer and citys as a CityInfo[];
				// another type throws ClassCastException on the background thread.
				pid = (Integer) params[0].get("province_id");
				CityInfo[] cityarr = (CityInfo[])params[0].get("citys");
				for(CityInfo ci:cityarr)
				{
					Map<String,String> map=new HashMap<String, String>();
					map.put("city_id", ci.getCityid());
					map.put("city_name", ci.getName());
					map.put("car_head", ci.getCarHead());
					
					map.put("classno", ci.getClassNo());
					map.put("engineno", ci.getEngineNo());
					map.put("registno", ci.getRegistNo());
					
					cdata.add(map);
				}
				
				return true; 
			}
			// A null result, for missing or null input, makes onPostExecute leave the current city
			// list and pid untouched.
			return null;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			if(result!=null&&result)
			{
				BreachLocation.this.cdata = cdata;
				BreachLocation.this.pid = pid;
				// A new adapter is built on every load so the child list rebinds to the new cdata;
				// the 0 argument is only stored.
				subAdapter = new  SubAdapter(context,0);
				lvChild.setAdapter(subAdapter);
			}
		}
	}
	
	class SubAdapter extends  BaseAdapter{
		Context context;
		LayoutInflater  layoutInflater;
		public int foodpoition;
		public  SubAdapter(Context _context,int pos){
			context = _context;
			layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			foodpoition = pos;
		}

		@Override
		public int getCount() {
			// Reads the outer cdata on each call, so it follows whatever list the last completed
			// load assigned.
			return  cdata.size(); 
		}

		@Override
		public Object getItem(int position) {
				return cdata.get(position);
		}

		@Override
		public long getItemId(int position) {
				return position;
		}
		
		public class ViewHolder {
			public TextView txtItemName,txtCarHead;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = layoutInflater.inflate(R.layout.breach_query_car_location_item,parent,false);
				viewHolder = new ViewHolder();
				viewHolder.txtItemName = (TextView) convertView.findViewById(R.id.txtItemName);
				viewHolder.txtCarHead = (TextView) convertView.findViewById(R.id.txtCarHead);
				convertView.setTag(viewHolder);
			}else
			{
				viewHolder = (ViewHolder)convertView.getTag();
			}
		
			Map<String,String> map = cdata.get(position); 
			viewHolder.txtItemName.setText(map.get("city_name"));
			// The car prefix is shown with a trailing "-", e.g. prefix A displays as "A-".
			viewHolder.txtCarHead.setText(map.get("car_head")+"-");
			return convertView;
		}

	}

}
