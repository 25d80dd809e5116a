/*
 * Shows one store's maintenance booking page and hands the chosen order on to the next screen.
 * onCreate wires views, reads the saved location and the intent extras, then asks the model for
 * the store detail. Only the response for MatStoreDetail fills the header, the comment list and
 * the maintenance items. Ticking an item updates pdata and reruns calcPriceTask, which rebuilds
 * selProcut and the price labels. The order button packs the shared fields into an "OrderData"
 * string array and starts the order screen for a result; a successful result is passed back to the
 * caller and the activity closes.
 */
package com.valnovia.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.BeeFramework.model.BusinessResponse;
import com.BeeFramework.view.MyListView;
import com.BeeFramework.view.ToastView;
import com.zennolin.ecar.android.ui.adapter.StoreListAdapter;
import com.valnovia.model_json.Constants_ectAPP;
import com.zennolin.ecar.android.model.MaintenanceInfo;
import com.zennolin.ecar.android.model.MaintenanceProductInfo;
import com.zennolin.ecar.android.model.StoreInfo;
import com.zennolin.ecar.android.model.UserInfo;
import com.valnovia.model_request.A_aichebaoyang_cModel;
import com.valnovia.severrOreceiver.UserAuthReceiver;
import com.valnovia.util.util.MatItem;
import com.zennolin.ecar.android.utils.ResUtil;
import com.valnovia.util.util.SPHelper;
import com.valnovia.util.util.Ct_APPKey;
import com.zennolin.ecar.android.utils.interactive.ScrollUtil;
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

public class MaintainStoreActivity extends Activity implements View.OnClickListener, BusinessResponse, XListView.IXListViewListener
{
	/**
	 * Fetches the store detail and keeps the store, date, time and comment data that
	 * OnMessageResponse copies into this activity.
	 */
	A_aichebaoyang_cModel a_aichebaoyang_cModel;
	private String[] attrs;
	private RadioButton btnST0;
	private RadioButton btnST1;
	private RadioButton btnT0;
	private String[] curDateData;// 当前日期
	private String[] curTimeData;// 当前有效时间
	private String currentLocation;
	private View headView;
	private ImageView imgAppointTime;
	private int km;
	private LinearLayout llMatItems;
	private LinearLayout llServiceContainer;
	private ListView lvComment;
	private RelativeLayout mat_order_ct_rl;
	private int modelId;
	/**
	 * Chosen product per maintenance item, keyed by matId, so each item holds at most one product;
	 * stays null when the store has no items.
	 */
	private SparseArray<MaintenanceProductInfo> pdata;
	private RatingBar ratingStoreScore;// 评星
	private RadioGroup serviceTicket; // 发票信息条目
	private RadioGroup serviceTypeContainer;
	private int star;
	private StoreInfo store;
	private String storeId;
	private String storeName;
	/**
	 * Time slots per date; keys are date strings with dashes removed, as looked up in
	 * pickDatetime.
	 */
	private Map<String, List<String>> timeData;
	private TextView txtAddr;
	private TextView txtAppointTime;
	private TextView txtCalcValue;
	private TextView txtOrder;
	private EditText txtServiceAddr;
	private TextView txtServiceCalcValue;
	private TextView txtStoreAdv;
	private TextView txtStoreName;
	private EditText txtTicketDesc; // 发票说明
	private TextView txtValidTime;
	private UserAuthReceiver userAuthReceiver;
	private int userCarId;
	private MyListView xlistView;
	
	private int serviceType = 1; // 1 = 工位，2 = 上门
	private String invoiceTitle = ""; // 发票抬头
	/**
	 * Comma-joined product ids of the current selection, rebuilt by calcPriceTask on every price
	 * recalculation.
	 */
	private String selProcut = ""; // 选中的产品号

	private List<Map<String, Object>> commentData = new ArrayList<Map<String, Object>>();

	private StoreListAdapter commentAdapter;
	private boolean isCompany = false;

	RadioGroup.OnCheckedChangeListener onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener()
	{
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId)
		{
			switch (group.getId())
			{
				case R.id.serviceTypeContainer:
					// Only the first button maps to service type 2; any other checked id falls
					// back to 1.
					serviceType = (checkedId == R.id.btnST0) ? 2:1;
					// The address field is shown only when the store allows on-site service and
					// that option is checked. Before the store loads, store is null, so the
					// on-site button is disabled and hidden here.
					if(store!=null && store.getOnSite()==1 && checkedId==R.id.btnST0)
					{
						txtServiceAddr.setVisibility(TextView.VISIBLE);
					}else
					{
						txtServiceAddr.setVisibility(TextView.GONE);
						if (store == null || store.getOnSite() != 1) {
							btnST0.setEnabled(false);
							btnST0.setVisibility(TextView.GONE);
						}
					}
				break;
				case R.id.serviceTicket:
					isCompany = checkedId == R.id.btnT2;
					// The company title is read from the text field at the moment the button is
					// checked, so later edits do not reach invoiceTitle; the order path reads the
					// field again when isCompany is set.
					invoiceTitle  = (checkedId==R.id.btnT0)?"":(checkedId == R.id.btnT1)?"个人": txtTicketDesc.getText().toString();
					if(checkedId==R.id.btnT2)
					{
						txtTicketDesc.setVisibility(TextView.VISIBLE);
					}else
					{
						txtTicketDesc.setVisibility(TextView.GONE);
					}
				break;
			}

		}
	};


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Window features must be requested before setContentView, otherwise Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ct_me);
		Ct_intiTopTitle();
		// Views must exist before click() attaches listeners, and the extras from initdata must be
		// read before the request that uses modelId, km and storeId.
		findById();
		initdata();

		a_aichebaoyang_cModel = new A_aichebaoyang_cModel(this);
		a_aichebaoyang_cModel.addResponseListener(this);
		a_aichebaoyang_cModel.getxichezhishu(modelId + "", km + "", storeId + "");

		click();
	}
	

	private void Ct_intiTopTitle()
	{
		TextView txtfanhui = (TextView) this.findViewById(R.id.txtfanhui);
		txtfanhui.setVisibility(TextView.VISIBLE);
		txtfanhui.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		TextView txtReturn = (TextView) this.findViewById(R.id.txtReturn);
		txtReturn.setVisibility(TextView.GONE);

		TextView tvTitle = (TextView) this.findViewById(R.id.tvTitle);
		tvTitle.setText("订单详情");

		TextView btThers = (TextView) this.findViewById(R.id.btThers);
		btThers.setVisibility(TextView.GONE);
	}

	private void initdata()
	{
		String[] datatime = new String[0];
		Map<?, ?> map = SPHelper.saveAndget_location(MaintainStoreActivity.this, null, null, null, datatime, false);
		// The stored location is comma separated and only the first part is kept, e.g. "A,B" gives
		// "A"; the model later writes it into the service address field.
		String[] parr = ((String) map.get("location")).split(",");
		currentLocation = parr[0];
		Intent intent = getIntent();
		// Missing int extras default to 0, which is then sent as "0" in the request.
		modelId = intent.getIntExtra("modelid", 0);
		km = intent.getIntExtra("km", 0);
		storeId = intent.getStringExtra("id");
		star = intent.getIntExtra("star", 0);
		attrs = intent.getStringArrayExtra("attr");
		storeName = intent.getStringExtra("name");
		userCarId = intent.getIntExtra("usercarid", 0);
	}

	private void click()
	{
		serviceTypeContainer.setOnCheckedChangeListener(onCheckedChangeListener);
		serviceTicket.setOnCheckedChangeListener(onCheckedChangeListener);

		// 预约时间
		txtAppointTime.setOnClickListener(this);
		imgAppointTime.setOnClickListener(this);

		txtOrder.setOnClickListener(this);
		txtValidTime.setOnClickListener(this);
		txtStoreName.setOnClickListener(this);
		mat_order_ct_rl.setOnClickListener(this);

		// Checking the defaults fires onCheckedChangeListener, which sets serviceType to 1, sets
		// an empty invoice title and, since the store is still null, hides the on-site option
		// until the response enables it.
		btnST1.setChecked(true);
		btnT0.setChecked(true);
		String date = ResUtil.getCurTime("yyyy年MM月dd日");
		// Placeholder date; the store detail response overwrites it with the model's date.
		txtAppointTime.setText(date);

		userAuthReceiver = new UserAuthReceiver(this, new UserAuthReceiver.IAuthResultListener()
		{
			@Override
			public void onSucc(String cid, int userCarId, UserInfo userInfo)
			{
				// Keeps the car id current when a user-auth broadcast arrives; the receiver is
				// unregistered in onDestroy.
				MaintainStoreActivity.this.userCarId = userCarId;
			}
		});
		this.registerReceiver(userAuthReceiver, new IntentFilter(Constants_ectAPP.BOARDCAST_FLAG_USER_AUTH));

	}

	private void adapter()
	{

		// Built only after the response, because commentData is replaced by the model's list and
		// the adapter must wrap that list.
		commentAdapter = new StoreListAdapter(this, commentData, R.layout.mat_store_shop_comment_list_item, new String[]
		{ "headimg", "username", "content" }, new int[]
		{ R.id.imgUserHeadpic, R.id.txtUserName, R.id.txtComment });
		lvComment.setAdapter(commentAdapter);
		lvComment.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Any comment row opens the full comment list for this store; the row position is
				// not used.
				Intent intent = new Intent(MaintainStoreActivity.this, MaintainStore_PingLunActivity.class);
				intent.putExtra("id", storeId);
				startActivity(intent);
			}
		});
	}

	private void findById()
	{
		xlistView = (MyListView) this.findViewById(R.id.ct_me_xlist);
		// All form widgets live in this header, inflated without a parent and added to the list as
		// its only content, since the list adapter is set to null.
		headView = LayoutInflater.from(this).inflate(R.layout.mat_store, null);
		lvComment = (ListView) headView.findViewById(R.id.lvComment);
		txtStoreAdv = (TextView) headView.findViewById(R.id.txtStoreAdv);
		txtStoreName = (TextView) headView.findViewById(R.id.txtStoreName);
		txtAddr = (TextView) headView.findViewById(R.id.txtAddr);
		txtAppointTime = (TextView) headView.findViewById(R.id.txtAppointTime);
		txtServiceAddr = (EditText)headView.findViewById(R.id.txtServiceAddr);
		txtCalcValue = (TextView) headView.findViewById(R.id.txtCalcValue);
		txtServiceCalcValue = (TextView)headView.findViewById(R.id.txtServiceCalcValue);
		txtOrder = (TextView) headView.findViewById(R.id.txtOrder);
		txtTicketDesc = (EditText)headView.findViewById(R.id.txtTicketDesc);
		txtValidTime = (TextView) headView.findViewById(R.id.txtValidTime);
		mat_order_ct_rl = (RelativeLayout) headView.findViewById(R.id.mat_order_ct_rl);
		ImageView imgStoreDetail = (ImageView) headView.findViewById(R.id.imgStoreDetail);
		imgStoreDetail.setVisibility(ImageView.VISIBLE);
		ratingStoreScore = (RatingBar) headView.findViewById(R.id.ratingStoreScore);
		llServiceContainer = (LinearLayout)headView.findViewById(R.id.llServiceContainer);
		llMatItems = (LinearLayout) headView.findViewById(R.id.llMatItems);
		imgAppointTime = (ImageView) headView.findViewById(R.id.imgAppointTime);
		
		serviceTypeContainer =(RadioGroup)headView.findViewById(R.id.serviceTypeContainer);
		serviceTicket = (RadioGroup) headView.findViewById(R.id.serviceTicket);
		btnST0 = (RadioButton)headView.findViewById(R.id.btnST0);
		btnST1 = (RadioButton)headView.findViewById(R.id.btnST1);
		btnT0 = (RadioButton)headView.findViewById(R.id.btnT0);
		xlistView.addHeaderView(headView);
		// Pull refresh and load more are off, so onRefresh and onLoadMore stay empty.
		xlistView.setPullRefreshEnable(false);
		xlistView.setPullLoadEnable(false);
		xlistView.setRefreshTime();
		xlistView.setXListViewListener(this, 1);

		xlistView.setAdapter(null);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (resultCode == RESULT_OK)
		{
			// Only a successful booking is forwarded; results from the store detail screen are
			// ignored.
			switch (requestCode)
			{

				// Passes the booking result back to the caller and closes, so the caller does not
				// return to this page.
				case Ct_APPKey.MAT_MATCAR_ORDER_CODE: // 预约成功
					this.setResult(RESULT_OK, data);
					this.finish();
				break;
			}
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		ResUtil.unregisterReceiverSafe(userAuthReceiver, this);
	}

	@Override
	public void onClick(View v)
	{
		Intent intent;
		switch (v.getId())
		{
			case R.id.mat_order_ct_rl: // 跳转到某个商店
				intent = new Intent(this, MaintainStoreDetailActivity.class);
				// OrderData order: store id, car id, km, appointment time, service type, service
				// address, invoice title, product ids. The time joins the date text with the first
				// five characters of the time text (an HH:mm start) and converts it from
				// yyyy-MM-ddHH:mm to yyyyMMddHHmm, so the date text must be in yyyy-MM-dd form.
				String[] osdata = { storeId, userCarId + "", km + "", ResUtil.getCurTime(txtAppointTime.getText().toString() + txtValidTime.getText().subSequence(0, 5), "yyyy-MM-ddHH:mm", "yyyyMMddHHmm"), serviceType+"", txtServiceAddr.getText().toString(), invoiceTitle, selProcut };
				intent.putExtra("OrderData", osdata);
				intent.putExtra("name", storeName);
				intent.putExtra("attr", attrs);
				intent.putExtra("star", star);
				intent.putExtra("address", txtAddr.getText());
				intent.putExtra("modelid",modelId);
				startActivityForResult(intent, Ct_APPKey.MAT_MATCAR_STORE_DETAIL_CODE);
			break;
			case R.id.txtAppointTime:
			case R.id.imgAppointTime:
				pickDatetime(curDateData, txtAppointTime, true);
			break;
			case R.id.txtValidTime:
				pickDatetime(curTimeData, txtValidTime, false);
			break;
			case R.id.txtOrder:
				// The total label is parsed back into a number; only a positive total, i.e. at
				// least one priced product, lets the order proceed.
				if (Double.valueOf(txtCalcValue.getText().toString()) > 0)
				{

					intent = new Intent(this, MaintainOrderActivity.class);
					// Same layout as the store detail array, except the invoice slot takes the
					// company text directly when the company option is set and is empty otherwise.
					String[] osdata1 = { storeId, userCarId + "", km + "", ResUtil.getCurTime(txtAppointTime.getText().toString() + txtValidTime.getText().subSequence(0, 5), "yyyy-MM-ddHH:mm", "yyyyMMddHHmm"), serviceType+"", txtServiceAddr.getText().toString(), isCompany ? txtTicketDesc.getText().toString() : "", selProcut };
					intent.putExtra("OrderData", osdata1);
					if (pdata != null)
					{
						// Copies the selected products out of the SparseArray in ascending matId
						// order so they can travel as an array extra.
						MaintenanceProductInfo[] mpis = new MaintenanceProductInfo[pdata.size()];
						for (int i = 0; i < pdata.size(); i++)
						{
							mpis[i] = pdata.get(pdata.keyAt(i));
						}
						intent.putExtra("matItems", mpis);
					}
					intent.putExtra("name", storeName);
					intent.putExtra("attr", attrs);
					intent.putExtra("star", star);
					intent.putExtra("address", txtAddr.getText());
					intent.putExtra("modelid",modelId);
					startActivityForResult(intent, Ct_APPKey.MAT_MATCAR_ORDER_CODE);
				} else
				{
					ToastView toast = new ToastView(MaintainStoreActivity.this, "请选择保养产品");
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			break;
		}

	}

	/**
	 * Shows the given strings as a bottom dialog list and writes the tapped entry into tv; picking
	 * a date also reloads the available times.
	 */
	private void pickDatetime(final String[] datatime, final TextView tv, final boolean isDate)
	{
		final List<Map<String, Object>> mData = new ArrayList<Map<String, Object>>();
		for (int j = 0; j < datatime.length; j++)
		{
			Map<String, Object> item = new HashMap<String, Object>();
			item.put("itemTv", datatime[j]);
			mData.add(item);
		}
		final AlertDialog dialog = new AlertDialog.Builder(MaintainStoreActivity.this).create();
		// The custom layout is set on the window after show(), replacing the default alert
		// content.
		dialog.show();
		Window window = dialog.getWindow();
		// 将新布局设置给dialog
		window.setContentView(R.layout.dialog_layout1);
		window.setLayout(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setWindowAnimations(R.style.AnimBottom);

		TextView dialog_title = (TextView) window.findViewById(R.id.dialog_title);
		dialog_title.setText(isDate?"请选择预约日期":"请选择预约时间");
		ListView ct_dialog1_list = (ListView) window.findViewById(R.id.ct_dialog1_list);

		SimpleAdapter simpleAdapter = new SimpleAdapter(this, mData, R.layout.item, new String[]
		{ "itemTv" }, new int[]
		{ R.id.itemTv }); // 列表项只有一个文本
		ct_dialog1_list.setAdapter(simpleAdapter);

		// 注册Listener
		ct_dialog1_list.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id)
			{
				tv.setText(datatime[position]);
				// 选择预约日期后，需要处理预约时间
				if (isDate)
				{
					// Dashes are stripped so the shown date matches the timeData keys. The first
					// slot of that date becomes the default time when the date has any slots.
					List<String> ls = timeData.get(datatime[position].replace("-", ""));
					curTimeData = new String[ls.size()];
					curTimeData = ls.toArray(curTimeData);
					if (curTimeData.length > 0)
					{
						txtValidTime.setText(curTimeData[0]);
					}
				}
				dialog.dismiss();
			}
		});
	}

	/**
	 * Adds one row per maintenance item; each row reports selection changes, which update pdata
	 * and trigger a new price calculation.
	 */
	private void initMatItems(MaintenanceInfo[] matInfos)
	{
		if (matInfos.length > 0)
		{
			pdata = new SparseArray<MaintenanceProductInfo>();
			for (MaintenanceInfo matInfo : matInfos)
			{
				llMatItems.addView(new MatItem(this, matInfo, new MatItem.IMatItemChangeListener()
				{
					@Override
					public void onStatusChanged(Boolean isSelected, MaintenanceInfo matInfo, MaintenanceProductInfo cp)
					{
						if (isSelected)
						{
							pdata.put(matInfo.getMatId(), cp);
						} else
						{
							pdata.remove(matInfo.getMatId());
						}
						// 重新计算价格
						new calcPriceTask().execute();
					}
				}));
			}
			// One initial calculation so the price labels reflect the selection present once the
			// rows are built.
			new calcPriceTask().execute();
		}
	}

	/**
	 * Fills the container with one white label per attribute, using the j-th background for the
	 * j-th label.
	 */
	public void fillMatAttr(View container, String[] ds)
	{
		int[] colorBgs = new int[]
		{ R.drawable.mat_appoint_list_pay_bg, R.drawable.mat_appoint_list_service_bg, R.drawable.mat_appoint_list_arrive_bg, R.drawable.mat_appoint_list_4s_bg };
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		int margin = 6;
		int paddingH = 4;
		int paddingV = 4;
		// setMargins and setPadding take pixels, so these sizes are not scaled by screen density.
		params.setMargins(margin, margin, margin, margin);
		params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
		((LinearLayout) container).removeAllViews();
		for (int j = 0; j < ds.length; j++)
		{
			TextView tv = new TextView(this);
			tv.setLayoutParams(params);
			tv.setText(ds[j]);
			tv.setTextColor(Color.WHITE);
			tv.setBackgroundDrawable(getResources().getDrawable(colorBgs[j]));
			tv.setPadding(paddingH, paddingV, paddingH, paddingV);
			((LinearLayout) container).addView(tv);
		}
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException
	{
		// Only the store detail response is handled; other URLs from the model are ignored.
		if (url.endsWith(Constants_ectAPP.MatStoreDetail))
		{
			store = a_aichebaoyang_cModel.store;
			timeData = a_aichebaoyang_cModel.timeData;
			commentData = a_aichebaoyang_cModel.commentData;
			curTimeData = a_aichebaoyang_cModel.curTimeData;
			curDateData = a_aichebaoyang_cModel.curDateData;
			adapter();
			// Gives the inner comment list its full height, since it sits inside the outer list's
			// header.
			ScrollUtil.setListViewHeightBasedOnChildren(lvComment);
			txtServiceAddr.setText(currentLocation);
			String notice = store.getAd();
			if(!StringHelper.isNullOrEmpty(notice)) {
				txtStoreAdv.setText(notice);
			} else {
				txtStoreAdv.setVisibility(TextView.GONE);
			}
			// Re-enables the on-site option hidden by the default check in click() when the store
			// supports it.
			if(store.getOnSite()==1)
			{
				btnST0.setEnabled(true);
				btnST0.setVisibility(TextView.VISIBLE);
			}
			txtStoreName.setText(storeName);
			ratingStoreScore.setRating((float) star);
			fillMatAttr(llServiceContainer, attrs);
			txtAddr.setText("地址：" + store.getAddress());
			initMatItems(store.getMatInfos());
			// The model's datetime holds the date before the first comma and the time after it,
			// e.g. "D,T" gives "D" and "T".
			txtAppointTime.setText(a_aichebaoyang_cModel.datetime.substring(0, a_aichebaoyang_cModel.datetime.indexOf(",")));
			txtValidTime.setText(a_aichebaoyang_cModel.datetime.substring(a_aichebaoyang_cModel.datetime.indexOf(",") + 1));

		}
	}

	/**
	 * Sums the selected products off the main thread; prices and fees are kept in hundredths and
	 * shown divided by 100.
	 */
	class calcPriceTask extends AsyncTask<Void, Integer, Integer>
	{
		@Override
		protected Integer doInBackground(Void... params)
		{
			// Rebuilt from pdata each run, e.g. products p1 and p2 give "p1,p2".
			selProcut = "";
			int sumPrice = 0;
			int sumServicePrice = 0;
			for (int i = 0; i < pdata.size(); i++)
			{
				MaintenanceProductInfo _p = pdata.get(pdata.keyAt(i));
				selProcut +=(i==0?"":",");
				selProcut += _p.getProductId();
				sumPrice += _p.getPrice();
				sumServicePrice += _p.getFee();
			}
			// Sends the fee total to onProgressUpdate ahead of the result. For example, price 5000
			// with fee 1000 plus price 3000 with fee 500 gives 1500 here, shown as 15.0, and
			// returns 9500, shown as 95.0.
			publishProgress(sumServicePrice);
			return sumPrice + sumServicePrice;
		}

		@Override
		protected void onPostExecute(Integer result)
		{
			if (result != null)
			{
				// Runs on the main thread after doInBackground; the resulting text is what the
				// order button later parses.
				txtCalcValue.setText(StringHelper.getPriceString(result / 100.0));
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values)
		{
			// Expects exactly the single fee total sent by publishProgress.
			if (values != null && values.length == 1)
			{
				txtServiceCalcValue.setText(StringHelper.getPriceString((double)values[0] / 100.0));
			}
		}
	}

	@Override
	public void onRefresh(int id)
	{
	}

	@Override
	public void onLoadMore(int id)
	{
	}
}
