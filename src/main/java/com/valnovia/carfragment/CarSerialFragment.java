/*
 * Shows the car series of one brand as a list and hands the picked series to the hosting
 * AddCarActivity as step 2. onCreateView builds the view and an A_brandSerialModel that reports
 * back to OnMessageResponse. loadSerialData, which needs onCreateView to have run first, stores
 * the brand and starts the request. When the CarProduct response arrives, the list is rebound to
 * the model's static data, and a tap packs the chosen series and the stored brand into a Bundle
 * for setStep.
 */
package com.valnovia.carfragment;

import com.zennolin.ecar.android.ui.adapter.ListViewAdapter;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.BeeFramework.model.BusinessResponse;
import com.valnovia.activity.AddCarActivity;
import com.valnovia.model_json.Constants_ectAPP;
import com.valnovia.model_request.A_brandSerialModel;
import com.zennolin.ecar.android.net.NetworkHelper;
import com.external.androidquery.callback.AjaxStatus;
import com.zennolin.ecar.android.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CarSerialFragment extends ListFragment implements BusinessResponse {

	private ListView listView;
	private ListViewAdapter adapter;
	/**
	 * Rows are maps whose "id" must hold an Integer and whose "name" must hold a String, since the
	 * click handler casts them; the whole list is replaced, not filled, when new data comes.
	 */
	private List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
	Context context;
	
	private Handler handler = new Handler();
	
	A_brandSerialModel a_brandSerialModel;
	/**
	 * Brand id, logo and name, in that order, set by loadSerialData and read on each tap.
	 */
	private Object[] bdata;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		 ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.add_car_list, container, false);
		 context = getActivity();
		 
		 listView = (ListView) layout
					.findViewById(android.R.id.list);
		 
		 // The brand index strip and its letter label are part of the shared layout but are hidden
		 // here, since the series list is not indexed.
		 LinearLayout layoutIndex = (LinearLayout)layout.findViewById(R.id.add_car_brand_ct_layout);
		 layoutIndex.setVisibility(View.GONE);
		 
		 TextView tv_show = (TextView)layout.findViewById(R.id.add_car_brand_ct_tv);
		 tv_show.setVisibility(View.GONE);
		 
		 a_brandSerialModel = new A_brandSerialModel(context);
		 a_brandSerialModel.addResponseListener(this);
		 
		 // Cached series from an earlier load are shown at once only when the cache is non-empty
		 // and there is no network; otherwise the list waits for the response.
		 if(A_brandSerialModel.data!=null&&A_brandSerialModel.data.size()!=0 && !NetworkHelper.DetectNetWork(context).isConect()){
			 data = A_brandSerialModel.data;
			 adapter();
		 }
		 
		return layout;
	}
	
	/**
	 * Rebinds the list to the current data each time it is called, creating a new adapter rather
	 * than notifying the old one.
	 */
	private void adapter(){
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				
				// Posting defers the step change until after the click callback has returned.
				handler.post(new Runnable() {
					@Override
					public void run() {
						Bundle bundle = new Bundle();
						bundle.putInt("productid", (Integer)data.get(position).get("id"));
						bundle.putString("productName", (String)data.get(position).get("name"));
						bundle.putInt("brandid", (Integer)bdata[0]);
						bundle.putString("brandLogo", (String)bdata[1]);
						bundle.putString("brandName", (String)bdata[2]);
						((AddCarActivity)getActivity()).setStep(2,bundle);
					}
				});

			}
		});
		adapter = new ListViewAdapter(getActivity(), data);
		setListAdapter(adapter);
	}
	
	public void loadSerialData(Bundle bundle){
		if(bundle!=null){
			// Example: a brandid of 12 gives bdata[0] = 12 and the request id "12".
			bdata = new Object[]{bundle.getInt("brandid"),bundle.getString("brandLogo"),bundle.getString("brandName")};
			a_brandSerialModel.getqichepinpaichexi(""+bdata[0]);
		}
	}
	
	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
		// Responses for other URLs are ignored.
		if(url.endsWith(Constants_ectAPP.CarProduct)){
			 data = A_brandSerialModel.data;
			 adapter();
		 }
		
	}
}
