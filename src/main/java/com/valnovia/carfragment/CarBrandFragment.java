/*
 * Shows a list of car brands with an A–Z index bar down the side, and passes the chosen brand on
 * to the hosting add-car activity. Brand rows and the letter-to-position map are read from static
 * fields on A_brandModel. They are filled either from an earlier cached load, when there is no
 * network, or after the brand request answers in OnMessageResponse. Both paths run adapter() and
 * then getIndexView(), with the per-letter height set first. Touching the index bar scrolls the
 * list to the first brand for that letter.
 */
package com.valnovia.carfragment;

import com.zennolin.ecar.android.ui.adapter.ListViewAdapter;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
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
import android.widget.TextView;

import com.BeeFramework.model.BusinessResponse;
import com.valnovia.activity.AddCarActivity;
import com.valnovia.model_json.Constants_ectAPP;
import com.valnovia.model_request.A_brandModel;
import com.zennolin.ecar.android.net.NetworkHelper;
import com.external.androidquery.callback.AjaxStatus;
import com.zennolin.ecar.android.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CarBrandFragment extends ListFragment implements BusinessResponse {
	private ListView listView;
	private List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
	private LinearLayout layoutIndex; 
	private TextView tv_show;
	private ListViewAdapter adapter;
	private Map<String, Integer> selector = new HashMap<String, Integer>();//字母的起始位置，并且根据所有的item的第一个字母排序
	private int height;// 字母的高度  
	private String[] indexStr = {"#","A","B","C","D","E","F","G","H","I","J","K","L","M","N",
			"O","P","Q","R","S","T","U","V","W","X","Y","Z",};  // # 与 A-Z 字母  
	
	/**
	 * The model instance only sends the request and reports back; the rows themselves are taken
	 * from the static A_brandModel.data and A_brandModel.selector.
	 */
	A_brandModel a_brandModel;
	Context context;
	private Handler handler = new Handler();
	@Override  
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {  
        context =  getActivity();
		ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.add_car_list, container, false);  
		listView = (ListView)layout.findViewById(android.R.id.list);
		layoutIndex = (LinearLayout) layout.findViewById(R.id.add_car_brand_ct_layout);  
		layoutIndex.setBackgroundColor(Color.parseColor("#00ffffff"));
		tv_show = (TextView)layout.findViewById(R.id.add_car_brand_ct_tv);  
		tv_show.setVisibility(View.GONE);
		a_brandModel = new A_brandModel(context);
		a_brandModel.addResponseListener(this);
		// The request is sent every time the view is created, whether or not cached data is used
		// below; its reply arrives through OnMessageResponse because this fragment registered as
		// listener just above.
		a_brandModel.getqichepinpai();
		
		// Cached data is shown straight away only when it exists, is non-empty and the device has
		// no network; otherwise the list stays empty until the response arrives.
		if(A_brandModel.data!=null && A_brandModel.data.size()!=0 && !NetworkHelper.DetectNetWork(context).isConect()){
			data = A_brandModel.data;
			selector = A_brandModel.selector;
			adapter();
			// Each index letter gets an equal share of the bar's measured height, known once the
			// new view is laid out.
			layoutIndex.post(new Runnable() {
				@Override
				public void run() {
					// Integer division over the 27 entries; e.g. a bar measured at 540 px gives
					// 540 / 27 = 20 px per letter, and getIndexView needs this value before it
					// builds the letter views.
					height = layoutIndex.getMeasuredHeight() / indexStr.length;
					getIndexView();
				}
			});
		}
		return layout;
    }  
	/**
	 * Installs a fresh adapter over the current data list and the row click listener; both paths
	 * call it after data has been replaced.
	 */
	private void adapter() {
		adapter = new ListViewAdapter(getActivity(), data,true);

		listView.setAdapter(adapter);
		
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// The row work is posted to the handler, so setStep runs after the click callback
				// has returned.
				handler.post(new Runnable() {
					@Override
					public void run() {
						Bundle arg = new Bundle();
						// The row map must hold an Integer under "id"; another type throws
						// ClassCastException, and a missing value fails when putInt unboxes it.
						arg.putInt("brandid", (Integer) data.get(position).get("id"));
						arg.putString("brandLogo", (String) data.get(position).get("logo"));
						arg.putString("brandName", (String) data.get(position).get("name"));
						((AddCarActivity) getActivity()).setStep(1, arg);
					}
				});
			}
		});
	}
	/**
	 * Adds one fixed-height TextView per entry in indexStr, in order, so a letter's slot index
	 * matches its position in the array. It also attaches the touch handler that turns a y
	 * coordinate back into that slot.
	 */
	public void getIndexView() {  
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,  
                height);  
        for (int i = 0; i < indexStr.length; i++) {  
            final TextView tv = new TextView(getActivity());  
            tv.setLayoutParams(params);  
            tv.setText(indexStr[i]);  
            tv.setTextColor(Color.parseColor("#fd8c00"));  
            tv.setPadding(10, 0, 10, 0);  
            layoutIndex.addView(tv);  
        }  
        layoutIndex.setOnTouchListener(new View.OnTouchListener() {  
  
            @Override  
            @SuppressLint("ClickableViewAccessibility")
            public boolean onTouch(View v, MotionEvent event) {  
                // 计算字母的索引然后在TextView上显现  
                float y = event.getY();  
                // Example with 20 px letters: y = 65 gives 3.25, cast to 3, which is "C". A small
                // negative y such as -5 truncates toward zero to index 0, and y = -25 gives -1,
                // which the check below rejects.
                int index = (int) (y / height);// index是触摸的字母在索引栏中的第几个  
                if (index > -1 && index < indexStr.length) {// 防止越界  
                    String key = indexStr[index];  
                    tv_show.setVisibility(View.VISIBLE);  
                    tv_show.setText(indexStr[index]);  
                    // The letter popup is shown even when no brand starts with that letter; only
                    // letters present in selector scroll the list.
                    if (selector.containsKey(key)) {  
                        int pos = selector.get(key);  
                        if (listView.getHeaderViewsCount() > 0) {// 防止ListView有标题栏  
                            listView.setSelectionFromTop(pos + listView.getHeaderViewsCount(), 0);  
                        } else {  
                            listView.setSelectionFromTop(pos, 0);// 滑动到该字母的起始项  
                        }  
                    }  
                }  
                // The bar darkens on press. On release it turns transparent and the popup letter
                // is hidden; move events change only the selection.
                switch (event.getAction()) {  
                case MotionEvent.ACTION_DOWN:  
                    layoutIndex.setBackgroundColor(Color.parseColor("#66606060"));  
                    break;  
  
                case MotionEvent.ACTION_UP:  
                    layoutIndex.setBackgroundColor(Color.parseColor("#00000000"));  
                    tv_show.setVisibility(View.GONE);  
                    break;  
                default:
                	break;
                }
                // Returning true consumes the touch, so the bar keeps getting the move and up
                // events of the same gesture.
                return true;  
            }  
        });  
    }
	
	
	/**
	 * 根据返回的url来判断是否自己需要处理的返回
	 * 
	 */
	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
		// Only the brand list reply is handled; any other URL the model reports is ignored.
		if (url.endsWith(Constants_ectAPP.CarBrand)) {
			data = A_brandModel.data;
			selector = A_brandModel.selector;
			adapter();
			// Same per-letter split as in the cached path, taken from the bar's current measured
			// height.
			height = layoutIndex.getMeasuredHeight() / indexStr.length;
			getIndexView();
		}
	}
}
