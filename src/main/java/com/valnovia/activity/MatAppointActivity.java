/*
 * Shows a paged list of maintenance stores for one car model and mileage, and hands the chosen
 * store's result back to whoever opened this screen. Each query goes through ct_request or
 * onLoadMore into the shared A_aichebaoyang_bModel, and its reply arrives in OnMessageResponse.
 * There it either rebuilds the adapter or refreshes the current one, depending on isload. The
 * filter radio group and the sort dialog change filterMode or orderMode, reset paging and query
 * again. The search is scoped by the stored city id when there is one, and by the stored
 * coordinates otherwise.
 */
package com.valnovia.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.BeeFramework.model.BusinessResponse;
import com.BeeFramework.view.ToastView;
import com.zennolin.ecar.android.ui.adapter.StoreListAdapter;
import com.valnovia.model_json.Constants_ectAPP;
import com.zennolin.ecar.android.model.UserInfo;
import com.valnovia.model_request.A_aichebaoyang_bModel;
import com.valnovia.severrOreceiver.UserAuthReceiver;
import com.zennolin.ecar.android.net.NetworkHelper;
import com.zennolin.ecar.android.utils.ResUtil;
import com.valnovia.util.util.SPHelper;
import com.valnovia.util.util.Ct_APPKey;
import com.zennolin.ecar.android.utils.StringHelper;
import com.external.androidquery.callback.AjaxStatus;
import com.external.maxwin.view.XListView;
import com.zennolin.ecar.android.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("all")
public class MatAppointActivity extends Activity implements XListView.IXListViewListener, BusinessResponse {
	/**
	 * Request model shared by every query; its data list becomes this screen's list on each reply.
	 */
	A_aichebaoyang_bModel a_aichebaoyang_bModel;
	private UserAuthReceiver userAuthReceiver;
	private XListView xlistView;
	StoreListAdapter adapter;
	List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
	private int page = 1; // 供应商列表页码
	private int filterMode = 0; // 供应商列表过滤方式，0:按品牌过滤，1:按车型过滤

	private int orderMode = 0; // 供应商列表排序方式，0:按距离升序，1:按服务平均单价升序，2:按服务平均评价降序

	private RadioGroup funcContainer;
	private RadioButton btnBrand;
	private TextView btnModel;

	/**
	 * From the "modelid" extra; defaults to 0 when absent.
	 */
	private int modelId;
	/**
	 * Filled in only by the user-auth broadcast and passed on to the store screen; stays 0 until
	 * that broadcast arrives.
	 */
	private int userCarId;
	private int km;
	/**
	 * Stored strings for latitude, longitude and city id, in that order; index 2 decides
	 * city-based versus coordinate-based queries.
	 */
	String[] locData;
	/**
	 * True while replies come from load-more, so OnMessageResponse refreshes the current list
	 * instead of rebuilding it.
	 */
	boolean isload = false;
	/**
	 * The index of each label equals the orderMode value it selects.
	 */
	private String[] orderModeString = { "距离最近", "价格最低", "好评优先" };
	String lat;
	String lng;
	/**
	 * -1 means no stored city, so queries send lat/lng instead of a city id.
	 */
	int _cityId = -1;
	/**
	 * Next page number load-more asks for; it restarts at 2 whenever isload has been cleared.
	 */
	int pageLoad = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run before the content view is set, or the window feature request throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.matappoint);
		Ct_intiTopTitle();
		findById();
		initData();

		userAuthReceiver = new UserAuthReceiver(this, new UserAuthReceiver.IAuthResultListener() {
			public void onSucc(String cid, int userCarId, UserInfo userInfo) {
				MatAppointActivity.this.userCarId = userCarId;
			}
		});
		// Unregistered in onDestroy, so the receiver lives only as long as this screen.
		registerReceiver(userAuthReceiver, new IntentFilter(Constants_ectAPP.BOARDCAST_FLAG_USER_AUTH));
		// Only attaches the click handler that opens the sort dialog; nothing is shown yet.
		ct_show_yuanjinDialog();
	}

	// 顶部标题
	private void Ct_intiTopTitle() {
		TextView txtfanhui = (TextView) findViewById(R.id.txtfanhui);
		txtfanhui.setVisibility(View.VISIBLE);
		txtfanhui.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				MatAppointActivity.this.finish();
			}
		});
		TextView txtReturn = (TextView) findViewById(R.id.txtReturn);
		txtReturn.setVisibility(View.GONE);
		TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("保养预约");
		TextView btThers = (TextView) findViewById(R.id.btThers);
		btThers.setVisibility(View.GONE);
	}

	private void findById() {
		xlistView = (XListView) findViewById(R.id.mataappoint_ct_list);
		funcContainer = (RadioGroup) findViewById(R.id.funcContainer);
		btnBrand = (RadioButton) findViewById(R.id.btnBrand);
		btnModel = (TextView) findViewById(R.id.btnModel);
		btnBrand.setChecked(true);
		funcContainer.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// A new filter starts again from page 1, so no results from the old filter stay in
				// the list, and the next load-more asks for page 2 again.
				page = 1;
				isload = false;
				// Any other checked id falls back to brand filtering (0).
				filterMode = (checkedId == R.id.btnSerial ? 1 : 0);
				ct_request();
			}
		});
	}

	private void initData() {
		a_aichebaoyang_bModel = new A_aichebaoyang_bModel(this);
		a_aichebaoyang_bModel.addResponseListener(this);

		modelId = getIntent().getIntExtra("modelid", 0);
		km = getIntent().getIntExtra("distance", 0);
		// Read once here; later queries reuse these values and never re-read them.
		locData = SPHelper.GetValueByKey(this, new String[] { "latitude", "longitude", "locCityId" });
		Map<String, String> map = SPHelper.saveAndget_location(this, null, null, null, null, false);
		lat = map.get("latitude");
		lng = map.get("longitude");
		// Integer.valueOf throws on a non-numeric stored value, so the city id must be stored as
		// digits.
		if (!StringHelper.isNullOrEmpty(locData[2]))
			_cityId = Integer.valueOf(locData[2]);
		ct_request();
		// Shows the model's existing rows right away only when offline, since no reply will come
		// to rebuild the list.
		if (a_aichebaoyang_bModel.data != null && a_aichebaoyang_bModel.data.size() != 0) {
			if (!NetworkHelper.DetectNetWork(this).isConect()) {
				data = a_aichebaoyang_bModel.data;
				ct_adapter();
			}
		}
	}

	private void ct_request() {
		// A positive city id wins: the city is sent and the coordinates are left null; otherwise
		// the coordinates are sent with no city.
		if (_cityId > 0) {
			String cityid = locData[2];
			a_aichebaoyang_bModel.getxichezhishu(modelId + "", km + "", cityid + "", null, null, orderMode + "",
					filterMode + "", page);
		} else {
			a_aichebaoyang_bModel.getxichezhishu(modelId + "", km + "", null, lat, lng, orderMode + "", filterMode + "",
					page);
		}
	}

	/*
	 * 排序方式选择弹窗
	 */
	private void ct_show_yuanjinDialog() {
		btnModel.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				List<Map<String, Object>> mData = new ArrayList<Map<String, Object>>();
				for (int i = 0; i < orderModeString.length; i++) {
					Map<String, Object> item = new HashMap<String, Object>();
					item.put("itemTv", orderModeString[i]);
					mData.add(item);
				}
				// The dialog is shown before its window content is replaced, because AlertDialog
				// installs its own layout when first shown.
				final AlertDialog dialog = new AlertDialog.Builder(MatAppointActivity.this).create();
				dialog.show();
				Window window = dialog.getWindow();
				window.setContentView(R.layout.dialog_layout1);
				window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				window.setWindowAnimations(R.style.AnimBottom);
				TextView dialog_title = (TextView) window.findViewById(R.id.dialog_title);
				dialog_title.setText("请选择排序方式");
				ListView ct_dialog1_list = (ListView) window.findViewById(R.id.ct_dialog1_list);
				SimpleAdapter simpleAdapter = new SimpleAdapter(MatAppointActivity.this, mData, R.layout.item,
						new String[] { "itemTv" }, new int[] { R.id.itemTv });
				ct_dialog1_list.setAdapter(simpleAdapter);
				ct_dialog1_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
						// The tapped row position becomes the sort mode directly, e.g. the third
						// label "好评优先" gives orderMode 2.
						orderMode = pos;
						page = 1;
						isload = false;
						btnModel.setText(orderModeString[orderMode]);
						ct_request();
						dialog.dismiss();
					}
				});
			}
		});
	}

	/**
	 * Builds a fresh adapter over the current data list; used for first loads, refreshes and
	 * filter or sort changes.
	 */
	private void ct_adapter() {
		adapter = new StoreListAdapter(this, data, R.layout.mat_appoint_list_item, new String[] { "name", "price",
				"star", "comcount", "attr", "matexplan", "certified" }, new int[] { R.id.txtShopName, R.id.txtPrice,
				R.id.ratingScore, R.id.txtCommentNums, R.id.llServiceContainer, R.id.llShopItems, R.id.txtAuthFlag });

		xlistView.setPullRefreshEnable(true);
		xlistView.setPullLoadEnable(true);
		xlistView.setRefreshTime();
		xlistView.setXListViewListener(MatAppointActivity.this, 1);
		xlistView.setAdapter(adapter);
		xlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position1, long id) {
				if (NetworkHelper.DetectNetWork(MatAppointActivity.this).isConect()) {
					// XListView puts its refresh header at position 0, so tapping the first store
					// gives position1 = 1 and index 0.
					int position = position1 - 1;
					Intent intent = new Intent(MatAppointActivity.this, MaintainStoreActivity.class);
					intent.putExtra("km", km);
					intent.putExtra("modelid", modelId);
					intent.putExtra("usercarid", userCarId);
					intent.putExtra("name", (String) data.get(position).get("name"));
					intent.putExtra("id", (String) data.get(position).get("id"));
					intent.putExtra("star", (Integer) data.get(position).get("star"));
					intent.putExtra("attr", (String[]) data.get(position).get("attr"));

					// The store screen's OK result is passed straight up in onActivityResult.
					MatAppointActivity.this.startActivityForResult(intent, Ct_APPKey.MAT_MATCAR_STORE_CODE);
				} else {
					Toast.makeText(MatAppointActivity.this, "请检查网络状态后重试", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case Ct_APPKey.MAT_MATCAR_STORE_CODE:
				// Forwards the store screen's result intent unchanged to this screen's caller.
				setResult(RESULT_OK, data);
				finish();
				break;
			}
		}
	}

	// 界面销毁的时候调用
	protected void onDestroy() {
		super.onDestroy();
		ResUtil.unregisterReceiverSafe(userAuthReceiver, MatAppointActivity.this);
	}

	@Override
	public void onRefresh(int id) {
		// A refresh reply rebuilds the list from page, which is 1 after any filter or sort change.
		isload = false;
		if (NetworkHelper.DetectNetWork(this).isConect())
			ct_request();
		else {
			if (!NetworkHelper.DetectNetWork(this).isConect()) {
				ToastView toast = new ToastView(this, "请检查网络\n状态后重试");
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		}
	}

	@Override
	public void onLoadMore(int id) {
		// After a reset, the first load-more asks for page 2, then 3, and so on; e.g. two
		// load-mores after a refresh request pages 2 and 3 and leave pageLoad at 4.
		if (!isload) {
			pageLoad = 2;
		}
		isload = true;
		if (NetworkHelper.DetectNetWork(this).isConect()) {
			if (_cityId > 0) {
				String cityid = locData[2];
				a_aichebaoyang_bModel.getxichezhishu(modelId + "", km + "", cityid + "", null, null, orderMode + "",
						filterMode + "", pageLoad++);
			} else {
				a_aichebaoyang_bModel.getxichezhishu(modelId + "", km + "", null, lat, lng, orderMode + "", filterMode
						+ "", pageLoad++);
			}
		} else {
			if (!NetworkHelper.DetectNetWork(this).isConect()) {
				ToastView toast = new ToastView(this, "请检查网络\n状态后重试");
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		}
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
		// Both spinners are stopped for every reply, whichever request it answers.
		xlistView.stopRefresh();
		xlistView.stopLoadMore();
		xlistView.setRefreshTime();
		if (url.endsWith(Constants_ectAPP.MatStoreList)) {
			data = a_aichebaoyang_bModel.data;
			if (isload) {
				// The model's isload signals how the append went: 0 means no more pages (toast),
				// positive means rows were added, negative makes the list rebuild.
				if (a_aichebaoyang_bModel.isload == 0) {
					adapter.notifyDataSetChanged();
					ToastView toast = new ToastView(MatAppointActivity.this, "暂无更多数据加载");
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				} else if (a_aichebaoyang_bModel.isload > 0) {
					adapter.notifyDataSetChanged();
				} else {
					ct_adapter();
				}
			} else {
				ct_adapter();
			}

		}
	}

}
