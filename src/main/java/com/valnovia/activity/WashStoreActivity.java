/*
 * Lists discounted car-wash stores near the saved location, with pull-to-refresh and paged
 * loading. onCreate reads the latitude and longitude stored through SPHelper and asks
 * A_youhuixicheModel for page 1. Results come back through OnMessageResponse, which takes the
 * model's static data list and either builds a new adapter (first load or refresh) or notifies the
 * existing one (load more). onLoadMore keeps its own page counter, which restarts at 2 after each
 * refresh. Tapping a row opens either the store map or the store detail page.
 */
package com.valnovia.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.TextView;

import com.BeeFramework.model.BusinessResponse;
import com.BeeFramework.view.MyListView;
import com.BeeFramework.view.ToastView;
import com.zennolin.ecar.android.ui.adapter.StoreListAdapter;
import com.valnovia.model_json.Constants_ectAPP;
import com.valnovia.model_request.A_youhuixicheModel;
import com.zennolin.ecar.android.net.NetworkHelper;
import com.valnovia.util.util.SPHelper;
import com.zennolin.ecar.android.utils.StringHelper;
import com.external.androidquery.callback.AjaxStatus;
import com.external.maxwin.view.XListView;
import com.zennolin.ecar.android.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WashStoreActivity extends Activity implements
		BusinessResponse, XListView.IXListViewListener {
	/**
	 * Location values read from SPHelper; only the "latitude" and "longitude" keys are sent with
	 * each request.
	 */
	Map<String, String> map;
	private MyListView xlistView;
	StoreListAdapter adapter;
	A_youhuixicheModel a_youhuixicheModel;

	List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();

	/**
	 * True after onLoadMore and false after onRefresh; OnMessageResponse uses it to choose between
	 * notifying the adapter and rebuilding it.
	 */
	boolean isload = false;

	/**
	 * Never changed in this class, so the first load and every refresh request page 1.
	 */
	int page = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ct_me);
		Ct_intiTopTitle();
		// Called with null values and false, this reads the location that WelcomeActivity saved
		// with the flag set to true.
		map = SPHelper.saveAndget_location(this, null, null, null, null, false);
		a_youhuixicheModel = new A_youhuixicheModel(this);
		// The listener is registered before the request so the reply reaches OnMessageResponse.
		a_youhuixicheModel.addResponseListener(this);
		a_youhuixicheModel.getxichezhishu(map.get("latitude"),
				map.get("longitude"), page);
		xlistView = (MyListView) findViewById(R.id.ct_me_xlist);
		// When offline, rows the model kept from an earlier load are shown at once; the request
		// above is still sent.
		if (A_youhuixicheModel.data != null
				&& A_youhuixicheModel.data.size() != 0
				&& (!NetworkHelper.DetectNetWork(this).isConect())) {
			data = A_youhuixicheModel.data;
			ct_adapter();
		}
	}

	private void ct_adapter() {
		// Each key in the string array fills the view id at the same index, e.g. "star" drives
		// ratingScore and "attr" fills llServiceContainer.
		adapter = new StoreListAdapter(this, data,
				R.layout.wash_store_list_item, new String[] { "name", "price",
						"star", "distance", "attr", "address", "phone" },
				new int[] { R.id.txtShopName, R.id.txtPrice, R.id.ratingScore,
						R.id.txtDistance, R.id.llServiceContainer,
						R.id.txtAddr, R.id.txtTel });
		xlistView.setPullRefreshEnable(true);
		xlistView.setPullLoadEnable(true);
		xlistView.setRefreshTime();
		// The id 1 comes back as the id argument of onRefresh and onLoadMore, which ignore it.
		xlistView.setXListViewListener(this, 1);
		xlistView.setAdapter(adapter);
		xlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (!NetworkHelper.DetectNetWork(WashStoreActivity.this)
						.isConect()) {
					ToastView toast = new ToastView(WashStoreActivity.this,
							"请检查网络\n状态后重试");
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				} else {
					// the list's header row shifts item positions by one
					position = position - 1;
					Map<String, Object> tmap = data.get(position);
					// Concatenating with "" turns a missing id into the text "null", which is not
					// empty, so that row opens the detail page. Only an empty id opens the map
					// page, which gets name, address and coordinates as text.
					if (StringHelper.isNullOrEmpty(tmap.get("id") + "")) {
						Intent intent = new Intent(WashStoreActivity.this,
								WashStoreMapActivity.class);
						intent.putExtra("id", data.get(position).get("id") + "");
						intent.putExtra("name", data.get(position).get("name")
								+ "");
						intent.putExtra("address",
								data.get(position).get("address") + "");
						intent.putExtra("lat", data.get(position).get("lat")
								+ "");
						intent.putExtra("lng", data.get(position).get("lng")
								+ "");
						startActivity(intent);
					} else {
						Intent intent = new Intent(WashStoreActivity.this,
								WashStoreDetailActivity.class);
						intent.putExtra("id", data.get(position).get("id") + "");
						startActivity(intent);
					}
				}
			}
		});
	}

	private void Ct_intiTopTitle() {
		TextView txtfanhui = (TextView) findViewById(R.id.txtfanhui);
		txtfanhui.setVisibility(View.VISIBLE);
		txtfanhui.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView txtReturn = (TextView) findViewById(R.id.txtReturn);
		txtReturn.setVisibility(View.GONE);
		TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("优惠e洗车");
		TextView btThers = (TextView) findViewById(R.id.btThers);
		btThers.setVisibility(View.GONE);

	}

	@Override
	public void onRefresh(int id) {
		isload = false;
		if (map!=null&&map.size() != 0&&NetworkHelper.DetectNetWork(this).isConect()) {
			a_youhuixicheModel.getxichezhishu(map.get("latitude"),
					map.get("longitude"), page);
		} else if (!NetworkHelper.DetectNetWork(this).isConect()) {
			ToastView toast = new ToastView(this, "请检查网络\n状态后重试");
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	}

	/**
	 * Next page for load more, starting at 2 because page 1 came with the first load. Example: the
	 * first onLoadMore requests 2 and leaves 3; the next requests 3; after a refresh the counter
	 * goes back to 2.
	 */
	int pageLoad = 2;

	@Override
	public void onLoadMore(int id) {
		if (!isload) {
			pageLoad = 2;
		}
		isload = true;
		if ( map!=null&&map.size() != 0&&NetworkHelper.DetectNetWork(this).isConect()) {

			a_youhuixicheModel.getxichezhishu(map.get("latitude"),
					map.get("longitude"), pageLoad++);
		} else if (!NetworkHelper.DetectNetWork(this).isConect()) {
			ToastView toast = new ToastView(this, "请检查网络\n状态后重试");
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
			throws JSONException {

		xlistView.stopRefresh();
		xlistView.stopLoadMore();
		xlistView.setRefreshTime();
		if (url.endsWith(Constants_ectAPP.CleanStoreList)) {
			data = A_youhuixicheModel.data;
			if (isload) {
				if (A_youhuixicheModel.isload == 0) {
					ToastView toast = new ToastView(this, "暂无更多数据加载");
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				} else {
					adapter.notifyDataSetChanged();
				}

			} else {
				ct_adapter();
			}
		}
	}
}
