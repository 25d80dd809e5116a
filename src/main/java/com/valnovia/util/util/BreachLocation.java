/*
 * Two-pane province and city picker. The left list shows the provinces in data; selecting one
 * rebuilds cdata from that province's CityInfo array and gives the right list a new SubAdapter
 * over it. Tapping a city passes the current pid and six city strings to the ICodeSelectListener.
 * Each data map must hold "province_name", "province_short_name", an Integer "province_id" and a
 * CityInfo[] "citys". Because cdata and pid are shared by selectCityByProvince, SubAdapter and the
 * city click handler, a city tap always refers to the province selected most recently.
 */
package com.valnovia.util.util;

import com.zennolin.ecar.android.ui.MSListView;
import com.zennolin.ecar.android.ui.BreachLocationDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennolin.ecar.android.model.CityInfo;
import com.zennolin.ecar.android.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 录入违章地址窗体
 *
 */
public class BreachLocation extends LinearLayout {
	private MSListView lvParent;
	private MSListView lvChild;
	private List<Map<String, Object>> data;
	private Context context;
	private ParentAdapter pAdapter;
	private SubAdapter subAdapter;
	/**
	 * SubAdapter reads this field directly in getCount, getItem and getView, so it always shows
	 * the most recent assignment.
	 */
	private List<Map<String, String>> cdata;
	private BreachLocationDialog.ICodeSelectListener callback;
	/**
	 * Province id of the current selection; onSelected receives it as its first argument.
	 */
	private int pid;
	/**
	 * ParentAdapter applies indices 1 and 3 to the selected row and 0 and 2 to all other rows.
	 */
	private int[] selColors;

	public BreachLocation(Context context) {
		// Starts with an empty province list and no listener, so nothing is preselected and city
		// taps report nothing.
		this(context, new ArrayList<Map<String, Object>>(), null);
	}

	public BreachLocation(Context context, List<Map<String, Object>> data,
			BreachLocationDialog.ICodeSelectListener callback) {
		super(context);
		this.context = context;
		this.data = data;
		this.callback = callback;
		selColors = new int[]{
				context.getResources().getColor(R.color.transparent),//非选中时的区域背景颜色
				context.getResources().getColor(R.color.breach_item_bg),//选中时的区域背景颜色
				context.getResources().getColor(R.color.mat_order_list_item_title),//非选中时的文字显示颜色 
				context.getResources().getColor(R.color.main_background),//选中时的文字显示颜色 
		};
		initCtrls();
	}

	private void initCtrls() {
		LayoutInflater.from(this.context).inflate(
				R.layout.breach_query_car_location, this, true);
		lvParent = (MSListView) this.findViewById(R.id.listView);
		lvChild = (MSListView) this.findViewById(R.id.subListView);
		pAdapter = new ParentAdapter(context, this.data);
		lvParent.setAdapter(pAdapter);

		lvParent.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				selectCityByProvince(pos);
			}

		});
		
		//为子元素注册事件
		lvChild.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				// pos indexes the selected province's cities in cdata; the six strings always go
				// in the order city_id, city_name, car_head, classno, engineno, registno.
				if(callback != null){
					Map<String,String> map = cdata.get(pos);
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
		//默认选择第一个非热推
		if(this.data != null && this.data.size()>1){
			// Runs only when there are at least two provinces, so a single-entry list starts with
			// no city list shown.
			selectCityByProvince(1);
		}
	}

	/**根据省份选择城市
	 * @param pos
	 */
	private void selectCityByProvince(int pos) {
		// Marking the row and notifying first redraws the left list so that only this position
		// takes the selected colours.
		pAdapter.setSelectedPosition(pos);
		pAdapter.notifyDataSetChanged();
		cdata = new ArrayList<Map<String, String>>();
		pid = (Integer) data.get(pos).get("province_id");
		CityInfo[] cityarr = (CityInfo[]) data.get(pos).get("citys");
		// cityarr must be non-null; an empty array gives an empty city list.
		for (CityInfo ci : cityarr) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("city_id", ci.getCityid());
			map.put("city_name", ci.getName());
			map.put("car_head", ci.getCarHead());
			map.put("classno", ci.getClassNo());
			map.put("engineno", ci.getEngineNo());
			map.put("registno", ci.getRegistNo());
			cdata.add(map);
		}
		// Setting a fresh SubAdapter makes the right list reload from the new cdata.
		subAdapter = new SubAdapter(context, 0);
		lvChild.setAdapter(this.subAdapter);
	}

	/**
	 * The highlighted row comes from setSelectedPosition, and callers must call
	 * notifyDataSetChanged afterwards for it to show.
	 */
	class ParentAdapter extends BaseAdapter {

		int last_item;
		Context context;
		LayoutInflater inflater;

		private List<Map<String, Object>> list;
		
		/**
		 * -1 means no row is highlighted until selectCityByProvince first runs.
		 */
		private int selectedPosition = -1;// 选中的位置
		public ParentAdapter(Context c, List<Map<String, Object>> list) {
			this.context = c;
			this.list = list;
			this.inflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return list.size();
		}

		/**
		 * Returns the index, not the province map; callers read the list directly by position.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.breach_query_car_location_item,parent, false);
				holder = new ViewHolder();
				holder.llItem = (LinearLayout) convertView.findViewById(R.id.ct_breach_ll);
				holder.llItem.setVisibility(View.VISIBLE);
				holder.txtItemName = (TextView) convertView.findViewById(R.id.txtItemName1);
				holder.txtItemShortName = (TextView) convertView.findViewById(R.id.txtItemShortName);
				convertView.setTag(holder);
			} else {
				holder = ((ViewHolder) convertView.getTag());
			}
			// Both branches set colours on every bind, because a recycled row view keeps the
			// colours of the last row it showed.
			if (selectedPosition == pos) {
				holder.txtItemName.setTextColor(selColors[3]);
				holder.llItem.setBackgroundColor(selColors[1]);
			} else {
				holder.txtItemName.setTextColor(selColors[2]);
				holder.llItem.setBackgroundColor(selColors[0]);
			}
			Map<String, Object> map = list.get(pos);
			holder.txtItemName.setText((String) map.get("province_name"));
			holder.txtItemShortName.setText((String) map
					.get("province_short_name") + " - ");
			return convertView;
		}

		public void setSelectedPosition(int position) {
			selectedPosition = position;
		}

		public class ViewHolder {
			public TextView txtItemName;
			public TextView txtItemShortName;
			public LinearLayout llItem;
		}

	}

	class SubAdapter extends BaseAdapter {

		Context context;
		LayoutInflater layoutInflater;
		public int foodpoition;

		public SubAdapter(Context context, int position) {
			this.context = context;
			this.layoutInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.foodpoition = position;

		}

		public int getCount() {
			return cdata.size();
		}

		public Object getItem(int position) {
			return cdata.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int poistion, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				convertView = layoutInflater.inflate(
						R.layout.breach_query_car_location_item, parent, false);
				viewHolder = new ViewHolder();
				convertView.findViewById(R.id.ct_breach_ll).setVisibility(View.VISIBLE);
				// The province row layout is reused with swapped roles: txtItemShortName shows
				// car_head followed by "-", and txtItemName1 shows the city name.
				viewHolder.txtItemName = (TextView) convertView
						.findViewById(R.id.txtItemShortName);
				viewHolder.txtCarHead = (TextView) convertView
						.findViewById(R.id.txtItemName1);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = ((ViewHolder) convertView.getTag());
			}
			Map<String ,String> map = cdata.get(poistion);
			viewHolder.txtItemName.setText(map.get("car_head")+"-");
			viewHolder.txtCarHead.setText(map.get("city_name"));
			return convertView;
		}

		public class ViewHolder {
			public TextView txtCarHead;
			public TextView txtItemName;
		}
	}

	class childDataLoader extends AsyncTask<Map<String, Object>, Void, Boolean> {
		@Override
		protected Boolean doInBackground(Map<String, Object>... data) {
			if (data == null || data.length < 1 || data[0] == null) {
				return null;
			}
			cdata = new ArrayList<Map<String, String>>();
			pid = (Integer) data[0].get("province_id");
			CityInfo[] cityarr = (CityInfo[]) data[0].get("citys");
			for (CityInfo ci : cityarr) {
				Map<String, String> map = new HashMap<String, String>();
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

		@Override
		protected void onPostExecute(Boolean result) {
			if (result != null && result) {
				subAdapter = new SubAdapter(
						context, 0);
				lvChild.setAdapter(subAdapter);
			}
		}
	}

}
