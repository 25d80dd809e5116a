/*
 * Shows the car models for one brand product and hands the chosen model, together with the brand
 * and product data it was opened with, to step 3 of the add-car activity. The caller passes brand
 * and product details through loadModelData, which stores them and requests that product's models.
 * The reply comes back through OnMessageResponse, which reads the static A_brandModeModel.data and
 * rebuilds the list. The letter index bar from the shared layout is hidden here.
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
import com.valnovia.model_request.A_brandModeModel;
import com.zennolin.ecar.android.net.NetworkHelper;
import com.external.androidquery.callback.AjaxStatus;
import com.zennolin.ecar.android.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CarModelFragment extends ListFragment implements BusinessResponse{
	private ListView listView;
	private List<Map<String, Object>> data = new ArrayList<Map<String, Object>>(); 
	ListViewAdapter adapter;
	
	/**
	 * Holds, in this order, brandid, brandLogo, brandName, productid and productName; the click
	 * handler reads them by these indexes.
	 */
	private Object[] bdata;//根据点击事件获取的品牌车型数据bdata
	
	A_brandModeModel a_brandModeModel;
	Context context;
	private Handler handler = new Handler();
	
	@Override  
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {  
		context = getActivity();
		ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.add_car_list, container, false);  
		listView = (ListView)layout.findViewById(android.R.id.list);
		LinearLayout layoutIndex = (LinearLayout) layout.findViewById(R.id.add_car_brand_ct_layout);  
		layoutIndex.setVisibility(View.GONE);//除去品牌页面的字母索引栏
		TextView tv_show = (TextView)layout.findViewById(R.id.add_car_brand_ct_tv);  
		tv_show.setVisibility(View.GONE);
		a_brandModeModel = new A_brandModeModel(context);
		a_brandModeModel.addResponseListener(this);
		
		// Cached models are shown at once only when they exist, are non-empty and there is no
		// network; unlike the brand screen, no request is sent here, since that needs
		// loadModelData.
		if(A_brandModeModel.data != null && A_brandModeModel.data.size()!=0 && !NetworkHelper.DetectNetWork(context).isConect()){
			data = A_brandModeModel.data;
			adapter();
		}
		return layout;  
    }
	
	/**
	 * Sets the click listener and then a new adapter over the current data; called again on each
	 * response so the list follows the latest static data.
	 */
	private void adapter() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						Bundle arg = new Bundle();
						arg.putInt("modelid", (Integer) data.get(position).get("id"));
						arg.putString("modelName", (String) data.get(position).get("name"));
						// Item clicks depend on bdata, so loadModelData must have run with a
						// non-null bundle before a row is tapped.
						arg.putInt("brandid", (Integer) bdata[0]);
						arg.putString("brandLogo", (String) bdata[1]);
						arg.putString("brandName", (String) bdata[2]);
						arg.putInt("productid", (Integer) bdata[3]);
						arg.putString("productName", (String) bdata[4]);
						((AddCarActivity) getActivity()).setStep(3, arg);
					}
				});
				
				
			}
		});
		adapter = new ListViewAdapter(getActivity(), data);
		setListAdapter(adapter);
	}
	/**
	 * Must be called after onCreateView, because it uses the model created there. A null bundle
	 * does nothing, leaving bdata and the list unchanged.
	 */
	public void loadModelData(Bundle bundle){
		if(bundle != null){
			bdata = new Object[]{
					bundle.getInt("brandid"),bundle.getString("brandLogo"),
					bundle.getString("brandName"),bundle.getInt("productid"),
					bundle.getString("productName")};
			// The product id, boxed as an Integer in bdata, is sent as its decimal string, e.g. 42
			// becomes "42".
			a_brandModeModel.getqichepinpaichexing(bdata[3]+"");
		}
	}

	/**
	 * 根据返回的url来判断是否自己需要处理的返回
	 * 
	 */
	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
		// Only the model list reply is handled; other URLs reported by the model are ignored.
		if (url.endsWith(Constants_ectAPP.CarModel)) {
			data = A_brandModeModel.data;
			adapter();
		}
	}
}
