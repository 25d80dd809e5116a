/*
 * Shows check results as a list. Rows with datatype 0 are non-clickable section headers, and every
 * other row is a result entry. getView inflates a fresh view on each call, picks the header layout
 * or the result layout from datatype, and fills it through a ViewHolder. Each row map must hold an
 * Integer "datatype" and a String "name"; result rows also need a String "remark" and an Integer
 * "result".
 */
package com.zennolin.ecar.android.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennolin.ecar.android.R;

import java.util.List;
import java.util.Map;

public class MatCheckListAdapter extends BaseAdapter {
	private Context context;
	private List<Map<String, Object>> list;
	private int[] colorList;
	private ViewHolder viewHolder;

	public MatCheckListAdapter(Context context,
			List<Map<String, Object>> list) {
		this.context = context;
		this.list = list;

		// Indexed by severity: 0 for must-replace, 1 for suggest-replace and 2 for no replacement,
		// as used in getView.
		colorList = new int[]{Color.parseColor("#FE0000"),
				Color.parseColor("#FF8D00"), Color.parseColor("#00D20D")};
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
		return position;
	}

	@Override
	public boolean isEnabled(int position) {
		// Header rows report disabled so the list does not let them be clicked or selected; a
		// missing "datatype" fails when unboxed.
		Map<String, Object> map = list.get(position);
		int dataType = (Integer) map.get("datatype");
		return dataType == 0 ? false : super.isEnabled(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		Map<String, Object> map = list.get(position);
		int dataType = (Integer) map.get("datatype");
		boolean isIndex = false;
		if (dataType == 0) {
			isIndex = true;
		}
		// A new holder is created for each call and stored in the shared field, so it holds only
		// the views of the row being built.
		viewHolder = new ViewHolder();
		if (isIndex) {
			view = LayoutInflater.from(context).inflate(R.layout.index,
					parent, false);
			view.setBackgroundColor(Color.WHITE);
			viewHolder.txtName = (TextView) view.findViewById(R.id.indexTv);
			viewHolder.txtName.setTextColor(Color.parseColor("#4B4B4B"));
		} else {
			view = LayoutInflater.from(context).inflate(
					R.layout.mat_check_result_list_item, parent, false);
			viewHolder.txtName = (TextView) view.findViewById(R.id.txtName);
			viewHolder.txtResult = (TextView) view.findViewById(R.id.txtResult);
			viewHolder.txtRemark = (TextView) view.findViewById(R.id.txtRemark);
			viewHolder.imgCheckStatus = (ImageView) view
					.findViewById(R.id.imgCheckStatus);
		}
		viewHolder.txtName.setText((String) map.get("name"));
		if (!isIndex) {
			viewHolder.txtRemark.setText((String) map.get("remark"));
			String resultTxt = "";
			// Result 1 maps to the suggest-replace text, 2 to must-replace and 0 to no
			// replacement, each with its own icon and colour. Any other code leaves the text empty
			// and keeps the icon and colour the layout defines.
			switch ((Integer) map.get("result")) {
			case 1:
				resultTxt = "建议更换";
				viewHolder.imgCheckStatus.setImageResource(R.drawable.icon_mat_status_one);
				viewHolder.txtResult.setTextColor(colorList[1]);
				break;
			case 2:
				resultTxt = "必须更换";
				viewHolder.imgCheckStatus.setImageResource(R.drawable.icon_mat_status_zero);
				viewHolder.txtResult.setTextColor(colorList[0]);
				break;
			case 0:
				resultTxt = "无需更换";
				viewHolder.imgCheckStatus.setImageResource(R.drawable.icon_mat_status_two);
				viewHolder.txtResult.setTextColor(colorList[2]);
				break;
			default:
				break;
			}
			viewHolder.txtResult.setText(resultTxt);
		}

		return view;
	}

	private class ViewHolder {
		private TextView txtName;
		private TextView txtRemark;
		private TextView txtResult;
		private ImageView imgCheckStatus;
	}

}
