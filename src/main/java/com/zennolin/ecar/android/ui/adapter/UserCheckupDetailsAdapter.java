/*
 * Lists checkup items, each with a name and a detail section. Rows whose result is "1" start with
 * the detail hidden and a selected mark. Rows whose result is "0" start with the detail visible,
 * and tapping them toggles the detail on and off. A new row view is inflated on every getView
 * call, so each row gets its own holder and click state.
 */
package com.zennolin.ecar.android.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennolin.ecar.android.R;

import java.util.List;
import java.util.Map;

public class UserCheckupDetailsAdapter extends BaseAdapter {
	Context context;
	List<Map<String, Object>> data;
	
	public UserCheckupDetailsAdapter(Context Context, List<Map<String, Object>> data) {
		this.context = Context;
		this.data = data;
	}
	@Override
	public int getCount() {
		return data.size();
	}
	@Override
	public Object getItem(int position) {
		return data.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	class Holder {
		public ImageView ivReplacement;
		public TextView txtName;
		public TextView txtContext;
		private RelativeLayout rlContext;
		private LinearLayout llCoupons;
		private View view;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Map<String, Object> Info = data.get(position);//获取里面的值
		final Holder viewHolder;
		viewHolder = new Holder();
		// The passed convertView is ignored and a new view is always inflated, so no earlier row's
		// visibility or tag carries over.
		convertView = LayoutInflater.from(context).inflate(R.layout.user_coupons_details_item, null);
		viewHolder.ivReplacement = (ImageView)convertView.findViewById(R.id.ivReplacement);//更换标记
		viewHolder.txtName = (TextView)convertView.findViewById(R.id.txtName);//名称
		viewHolder.txtContext = (TextView)convertView.findViewById(R.id.txtContext);//内容
		viewHolder.rlContext = (RelativeLayout)convertView.findViewById(R.id.rlContext);
		viewHolder.llCoupons = (LinearLayout)convertView.findViewById(R.id.llCoupons);
		viewHolder.view = convertView.findViewById(R.id.view);
		viewHolder.txtName.setText(Info.get("name").toString());
		viewHolder.txtContext.setText(Info.get("detail").toString());
		// A result of "1" hides the detail and its divider; any other value leaves the layout as
		// inflated, with no image set here.
		if(Info.get("result").toString().equals("1")){
			viewHolder.rlContext.setVisibility(View.GONE);
			viewHolder.view.setVisibility(View.GONE);
			viewHolder.ivReplacement.setImageResource(R.drawable.icon_mat_normal_radio_sel);
		}
		convertView.setTag(viewHolder);
		
		viewHolder.llCoupons.setOnClickListener(new View.OnClickListener() {
			// Per-row toggle state, starting true to mean the detail is showing; the first tap on
			// a "0" row hides it and the second shows it again.
			Boolean date = true;
			@Override
			public void onClick(View v) {
				// Rows whose result is not "0", such as "1", ignore taps and stay collapsed.
				if(Info.get("result").toString().equals("0")){
					if(date.equals(true)){
						viewHolder.rlContext.setVisibility(View.GONE);
						viewHolder.view.setVisibility(View.GONE);
						date = false;
					}else{
						viewHolder.rlContext.setVisibility(View.VISIBLE);
						viewHolder.view.setVisibility(View.VISIBLE);
						date = true;
					}
				}
			}
		});
		
		
		return convertView;
	}
}
