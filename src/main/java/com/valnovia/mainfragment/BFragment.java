/*
 * Shows a discover list fed by B_faxianModel. The request is made on view creation and repeated on
 * resume while the model's static data is empty. Each Find response rebinds the list, and when
 * offline, previously loaded static data is shown at once. Tapping a row opens its "link" in
 * B_DiscContentActivity.
 */
package com.valnovia.mainfragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.BeeFramework.model.BusinessResponse;
import com.BeeFramework.view.MyListView;
import com.valnovia.activity.B_DiscContentActivity;
import com.zennolin.ecar.android.ui.adapter.StoreListAdapter;
import com.valnovia.model_json.Constants_ectAPP;
import com.valnovia.model_request.B_faxianModel;
import com.valnovia.util.util.Ct_APPKey;
import com.zennolin.ecar.android.net.NetworkHelper;
import com.external.androidquery.callback.AjaxStatus;
import com.external.maxwin.view.XListView;
import com.zennolin.ecar.android.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BFragment extends Fragment implements BusinessResponse,XListView.IXListViewListener {
	private Context context;
	View view;
	private MyListView xlistView;
	StoreListAdapter adapter;
	B_faxianModel faxianModel;
	/**
	 * Starts empty and is replaced by the model's static list, so the click listener indexes
	 * whichever list was bound last.
	 */
	List<Map<String, Object>> data = new ArrayList<Map<String,Object>>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = getActivity();
		view = inflater.inflate(R.layout.ct_me, container, false);
		Ct_intiTopTitle();
		xlistView = (MyListView) view.findViewById(R.id.ct_me_xlist);
		xlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// List positions run one ahead of the data: row 1 opens data entry 0.
				position -= 1;
				Intent intent = new Intent(context, B_DiscContentActivity.class);
				intent.putExtra("link", (String) data.get(position).get("link"));
				startActivityForResult(intent, Ct_APPKey.DISC_CONTENT_REQUEST_CODE);
			}
		});
		faxianModel = new B_faxianModel(context);
		faxianModel.addResponseListener(this);
		faxianModel.getfanxian();
		
		// When offline with earlier data in the model's static list, that list is shown at once.
		// When online, the list stays empty until OnMessageResponse.
		if (B_faxianModel.data != null && B_faxianModel.data.size() != 0 && !NetworkHelper.DetectNetWork(context).isConect()) {
			data = B_faxianModel.data;
			adapter();
		}

		return view;
	}
	private void Ct_intiTopTitle() {
		TextView txtReturn = (TextView) view.findViewById(R.id.txtReturn);
		txtReturn.setVisibility(View.GONE);
		TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
		tvTitle.setText("发现");

		TextView btThers = (TextView) view.findViewById(R.id.btThers);
		btThers.setVisibility(View.GONE);
	}



	/**
	 * Builds a new adapter on each call, binding "logo" to imgLogo and "name" to txtName in each
	 * row, with pull gestures off.
	 */
	private void adapter() {
		adapter = new StoreListAdapter(context, data, R.layout.disc_list_item,
					new String[] { "logo", "name" }, new int[] {
							R.id.imgLogo, R.id.txtName });
		xlistView.setPullRefreshEnable(false);//上拉、下拉属性
		xlistView.setPullLoadEnable(false);
		xlistView.setRefreshTime();
		xlistView.setXListViewListener(this, 1);
		
		xlistView.setAdapter(adapter);
	}


	@Override
	public void onRefresh(int id) {
		
	}

	@Override
	public void onLoadMore(int id) {
		
	}


	@Override
	public void onResume() {
		super.onResume();
		// Requests the data again while the model still has none, for example after starting
		// offline.
		if (B_faxianModel.data == null || B_faxianModel.data.size() == 0) {
			faxianModel.getfanxian();
		}
	}


	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
			throws JSONException {
		// Only the Find endpoint rebinds the list; responses from other urls are ignored.
		if (url.endsWith(Constants_ectAPP.Find)) {
			data = B_faxianModel.data;
			adapter();
		}
	}

}
