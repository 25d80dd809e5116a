/*
 * Renders a list of maps as either section header rows or item rows, chosen by each map's
 * "datatype". Headers (datatype 0) use the index layout and cannot be clicked. Items use the item
 * layout, and when the adapter is built with isBrand true they also load the map's "logo" URL into
 * an image through the shared ImageLoader.
 */
package com.zennolin.ecar.android.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.BeeFramework.BeeFrameworkApp;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.zennolin.ecar.android.R;

import java.util.List;
import java.util.Map;

public class ListViewAdapter extends BaseAdapter {
	private Context context;
	private List<Map<String, Object>> list;
	private ViewHolder viewHolder;
	/**
	 * Boxed Boolean; the three-argument constructor must not receive null, since getView unboxes
	 * it.
	 */
	private Boolean isBrand = false;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	
	public ListViewAdapter(Context context, List<Map<String, Object>> list) {
		super();
		this.context = context;
		this.list = list;
	}
	
	public ListViewAdapter(Context context, List<Map<String, Object>> list,Boolean isBrand) {
		super();
		this.context = context;
		this.list = list;
		this.isBrand = isBrand;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the row id.
		return position;
	}
	
	@Override
	public boolean isEnabled(int position) {
		// Every map needs an Integer "datatype"; a missing value fails when it is unboxed.
		if((Integer)list.get(position).get("datatype")==0){
			return false;
		}
		return super.isEnabled(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Map<String, Object> map = list.get(position);
		
		boolean isIndex = true;
		
		if((Integer)map.get("datatype")==0){
			isIndex = true;
		}else{
			isIndex = false;
		}
		
		// A new holder and a new view are built for every row; convertView is never reused, so
		// each call inflates a layout.
		viewHolder = new ViewHolder();
		
		if(isIndex){
			convertView = LayoutInflater.from(context).inflate(R.layout.index,parent, false);
			viewHolder.indexTv = (TextView) convertView
					.findViewById(R.id.indexTv);
		}else{
			convertView = LayoutInflater.from(context).inflate(R.layout.item,parent, false);
			viewHolder.itemTv = (TextView) convertView
					.findViewById(R.id.itemTv);
			if(isBrand){
				viewHolder.imgBrand = (ImageView) convertView
						.findViewById(R.id.imgBrand);
			}
		}
		
		if(isIndex){
			viewHolder.indexTv.setText((String)map.get("name"));
		}else{
			viewHolder.itemTv.setText((String)map.get("name"));
			if(isBrand){
				imageLoader.init(ImageLoaderConfiguration.createDefault(context));
		        // The logo is turned into a string, so a missing "logo" becomes the text "null".
		        imageLoader.displayImage(""+map.get("logo"), viewHolder.imgBrand, BeeFrameworkApp.options);
		        viewHolder.imgBrand.setVisibility(View.VISIBLE);
			}
		}
		
		return convertView;
	}
	
	/**
	 * Holds the views found in the row layout; only the fields for the row's kind are set.
	 */
	private class ViewHolder{
		private TextView indexTv; 
		private TextView itemTv; 
		private ImageView imgBrand; 
	}

}
