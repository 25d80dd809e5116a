/*
 * Shows one car-wash store: a header with photo, name, phone, address, rating and one WashItem row
 * per cleaning service, above an otherwise empty list. The store id comes from the "id" extra sent
 * by the store list. When offline, onCreate reuses the store A_youhuixicheModel_item holds
 * statically. Otherwise it requests that id, and OnMessageResponse fills the header once the reply
 * arrives. The navigation text opens WashStoreMapActivity with the loaded store's details. Pull
 * refresh and load more are switched off, and their callbacks are empty.
 */
package com.valnovia.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.BeeFramework.BeeFrameworkApp;
import com.BeeFramework.model.BusinessResponse;
import com.BeeFramework.view.MyListView;
import com.zennolin.ecar.android.model.CleanInfo;
import com.valnovia.model_json.Constants_ectAPP;
import com.zennolin.ecar.android.model.StoreInfo;
import com.valnovia.model_request.A_youhuixicheModel_item;
import com.zennolin.ecar.android.net.NetworkHelper;
import com.valnovia.util.view.WashItem;
import com.valnovia.util.util.Ct_APPKey;
import com.external.androidquery.callback.AjaxStatus;
import com.external.maxwin.view.XListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.zennolin.ecar.android.R;

import org.json.JSONException;
import org.json.JSONObject;

public class WashStoreDetailActivity extends Activity implements
		BusinessResponse, XListView.IXListViewListener {
	A_youhuixicheModel_item a_youhuixicheModel_item;
	private MyListView xlistView;
	private ImageView imgStorePic;
	private TextView txtShopName;
	private RatingBar ratingScore;
	private TextView txtTel;
	private TextView txtAddr;
	private TextView txtNav;
	private LinearLayout llWashItems;

	protected ImageLoader imageLoader = ImageLoader.getInstance();

	private String id;
	private String name;
	private String tel;
	private String addr;
	private int star;
	private String picUrl;

	private StoreInfo store;
	String storeid;
	private View headView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ct_me);
		Intent intent = getIntent();
		if (null != intent) {
			// Stays null when the activity is started without an intent.
			storeid = intent.getStringExtra("id");
		}
		Ct_intiTopTitle();
		xlistView = (MyListView) findViewById(R.id.ct_me_xlist);
		// The whole detail layout becomes the list header, so Ct_findById must search headView
		// rather than the activity's content view.
		headView = LayoutInflater.from(this).inflate(
				R.layout.wash_store_details, null);
		Ct_findById(headView);
		xlistView.addHeaderView(headView);
		xlistView.setPullRefreshEnable(false);
		xlistView.setPullLoadEnable(false);
		xlistView.setRefreshTime();
		xlistView.setXListViewListener(this, 1);
		// With no adapter, only the header row is shown.
		xlistView.setAdapter(null);
		// Offline, the store the model kept from its last load is reused without a request; it is
		// not compared with storeid.
		if (A_youhuixicheModel_item.store != null
				&& (!NetworkHelper.DetectNetWork(this).isConect())) {
			store = A_youhuixicheModel_item.store;
			setdata();
		} else {
			a_youhuixicheModel_item = new A_youhuixicheModel_item(this);
			a_youhuixicheModel_item.addResponseListener(this);
			a_youhuixicheModel_item.getxichezhishu(storeid);
		}
	}

	private void Ct_findById(View headView) {
		imgStorePic = (ImageView) headView.findViewById(R.id.imgStorePic);
		txtShopName = (TextView) headView.findViewById(R.id.txtShopName);
		txtTel = (TextView) headView.findViewById(R.id.txtTel);
		txtAddr = (TextView) headView.findViewById(R.id.txtAddr);
		txtNav = (TextView) headView.findViewById(R.id.txtNav);
		ratingScore = (RatingBar) headView.findViewById(R.id.ratingScore);
		llWashItems = (LinearLayout) headView.findViewById(R.id.llWashItems);
		txtNav.setOnClickListener(new View.OnClickListener() {// 打开门店地图页面

					@Override
					public void onClick(View v) {
						// Taps before a store has loaded do nothing.
						if (store == null)
							return;
						Intent intent = new Intent(WashStoreDetailActivity.this,
								WashStoreMapActivity.class);
						intent.putExtra("id", store.getStoreId());
						intent.putExtra("name", store.getName());
						intent.putExtra("address", store.getAddress());
						intent.putExtra("lat", store.getLat());
						intent.putExtra("lng", store.getLng());
						startActivityForResult(intent, Ct_APPKey.WASH_STORE_MAP_REQUEST_CODE);
					}
				});
	}

	private void setdata() {
		// Needs store to be set and the header views found by Ct_findById.
		txtShopName.setText(store.getName());
		txtTel.setText(store.getTel());
		txtAddr.setText(store.getAddress());
		ratingScore.setRating(store.getStar());
		// The loader is initialised only when the picture URL is not empty, but displayImage runs
		// in every case; a null URL becomes the text "null".
		if (!"".equals(store.getPic1())) {
			imageLoader.init(ImageLoaderConfiguration
					.createDefault(WashStoreDetailActivity.this));
		}
		imageLoader.displayImage(store.getPic1() + "", imgStorePic,
				BeeFrameworkApp.options);
		initWashItems(store.getCleanInfos());
	}

	/**
	 * Rows are only ever added here, never cleared, so each setdata call appends a full set. Each
	 * WashItem gets service name, price, clean id, store id and store name, in that order.
	 */
	private void initWashItems(CleanInfo[] cleanInfos) {
		if (null != cleanInfos && cleanInfos.length > 0) {
			for (CleanInfo ci : cleanInfos) {
				llWashItems.addView(new WashItem(this, new String[] {
						ci.getName(), ci.getPrice() + "", ci.getCleanId() + "",
						store.getStoreId(), store.getName() }));
			}
		}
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

	}

	@Override
	public void onLoadMore(int id) {

	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
			throws JSONException {

		if (url.endsWith(Constants_ectAPP.CleanStoreDetail)) {
			store = A_youhuixicheModel_item.store;
			setdata();
		}
	}
}
