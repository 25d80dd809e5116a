/*
 * Shows one order's details and lets the user act on it. initCtrls binds the views, fills the
 * header from the "orderData" map passed in the intent and starts loadOrderTask, which posts the
 * order number to the "MatOrderDetail" endpoint and turns the JSON reply into an OrderInfo plus
 * row lists for two ListViews. The user-info rows reach the screen first, through publishProgress;
 * the item and payment rows, the refreshed header and the action buttons follow in onPostExecute.
 * The order, cid and the price sums are written on the background thread and read afterwards on
 * the UI thread by the buttons and dialogs. Each button opens the review, share or pay screen, or
 * confirms a cancel that reloads the order when it succeeds.
 */
package com.zennolin.ecar.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.draberia.Alter.ui.CusAlertDialog;
import com.zennolin.ecar.android.model.OrderDetailInfo;
import com.zennolin.ecar.android.model.OrderInfo;
import com.zennolin.ecar.android.model.OrderPayInfo;
import com.zennolin.ecar.android.net.HttpHelper;
import com.zennolin.ecar.android.ui.adapter.StoreListAdapter;
import com.zennolin.ecar.android.ui.view.MainTitle;
import com.zennolin.ecar.android.utils.ResUtil;
import com.zennolin.ecar.android.utils.StringHelper;
import com.zennolin.ecar.android.utils.data.SPHelper;
import com.zennolin.ecar.android.utils.interactive.ScrollUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyOrderDetailActivity extends Activity {
	
	/**
	 * Null until the first load succeeds; the action buttons only exist after that, so the click
	 * handlers can rely on it.
	 */
	private OrderInfo order;
	// 界面控件
	private MainTitle mainTitle;
	private TextView txtServiceType,txtOrderNo,txtProvider,txtCarModel,txtPayAmount,txtPayAmountTitle;
	private LinearLayout llOperator;
	// 1、用户信息容器，包括地址、手机号码、预约时间、发票抬头
	private ListView lvUserInfo;
	/**
	 * Backing list of usrAdapter: each row keeps its label under "_id" and its value under
	 * "carname", matching the adapter's from-keys.
	 */
	private List<Map<String, Object>> usrData = new ArrayList<Map<String,Object>>();
	private StoreListAdapter usrAdapter;
	// 2、产品信息容器，包括产品名称、产品价格等
	private ListView lvMatItems;
	/**
	 * Backing list of matAdapter, with rows keyed "name" and "price"; item rows, the service-fee
	 * row and payment rows share it.
	 */
	private List<Map<String, Object>> matData = new ArrayList<Map<String,Object>>();
	private StoreListAdapter matAdapter;
	private LayoutInflater mInflater;
	/**
	 * servDrawables index 0 is the home-service background and index 1 the in-store one.
	 */
	private Drawable[] servDrawables,btnBgDrawables;
	/**
	 * Filled by loadOrderTask from the stored "uid" value and reused by the pay intent and
	 * cancelOrderTask.
	 */
	private String cid;
	/**
	 * Running totals in integer hundredths, rebuilt on every load.
	 */
	private int sumServicePrice,sumPrice;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		// Android requires window features to be requested before setContentView, so this must
		// stay first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
        setContentView(R.layout.my_order_detail);
        initCtrls();
	}
	private void initCtrls(){
		mainTitle = (MainTitle)findViewById(R.id.mainTitle);
		txtServiceType = (TextView)findViewById(R.id.txtServiceType);
		txtOrderNo = (TextView)findViewById(R.id.txtOrderNo);
		txtProvider = (TextView)findViewById(R.id.txtProvider);
		txtCarModel = (TextView)findViewById(R.id.txtCarModel);
		txtPayAmount = (TextView)findViewById(R.id.txtPayAmount);
		llOperator = (LinearLayout)findViewById(R.id.llOperator);
		txtPayAmountTitle = (TextView)findViewById(R.id.txtPayAmountTitle);
		lvUserInfo = (ListView)findViewById(R.id.lvUserInfo);
		lvMatItems = (ListView)findViewById(R.id.lvMatItems);
		usrAdapter = new StoreListAdapter(
				this, 
				usrData,
				R.layout.mat_order_list_item,		
				new String[] { "_id", "carname" }, 
				new int[]{ R.id.txtItemTitle,R.id.txtItemValue });
		lvUserInfo.setAdapter(usrAdapter);
		matAdapter = new StoreListAdapter(
				this, 
				matData,
				R.layout.mat_order_list_item,		
				new String[] { "name", "price" }, 
				new int[]{ R.id.txtItemTitle,R.id.txtItemValue });
		lvMatItems.setAdapter(matAdapter);
		// The extra must carry orderno, storename, carname and servicetype; a missing key makes
		// the toString calls below throw.
		Map<String, Object> map = (HashMap<String, Object>)getIntent().getSerializableExtra("orderData");
		// 加载订单详情
		new loadOrderTask().execute(new String[]{map.get("orderno").toString()});
		// These drawables and mInflater are set after the load task starts, which works because
		// the task's UI callbacks run on the main thread and cannot run until initCtrls returns.
		servDrawables = new Drawable[]{
    		getResources().getDrawable(R.drawable.my_order_list_service_sm_bg),
    		getResources().getDrawable(R.drawable.my_order_list_service_dd_bg)
    	};
    	btnBgDrawables = new Drawable[]{
    		getResources().getDrawable(R.drawable.mat_order_input_rect_bg),
    		getResources().getDrawable(R.drawable.main_verification_bg)
    	};
		txtOrderNo.setText(map.get("orderno").toString());
		txtProvider.setText(map.get("storename").toString());
		txtCarModel.setText(map.get("carname").toString());
		// The extra holds servicetype as text: "1" selects the in-store label and
		// servDrawables[1], anything else the home-service ones.
		Boolean isDD = map.get("servicetype").toString().equals("1");
		txtServiceType.setText(isDD?"到店服务":"上门服务");
		txtServiceType.setBackgroundDrawable(isDD?servDrawables[1]:servDrawables[0]);
		mainTitle.setTitleText("订单详情");
		mainTitle.HideThers();
		mInflater =  (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	// 初始化操作容器
	private void initOperator(){
		// This runs again after each reload, so old buttons are removed first or they would pile
		// up.
		llOperator.removeAllViews();
		int btnNums = 0;
		// Cancel and pay are added whenever flagged; review and share only while fewer than two
		// buttons exist, so at most two show. With cancel=1 and pay=1 both later checks fail; with
		// cancel=0, pay=0 and comment=1 review and share both appear.
		if(order.getCancelbtn() == 1){ // 显示取消
			View layout = mInflater.inflate(R.layout.my_order_list_btn_cancel, llOperator, false);
			TextView txtCancel = (TextView)layout.findViewById(R.id.txtCancel);
			txtCancel.setTag(order.getOrderno());
			txtCancel.setText("取消");
			txtCancel.setOnClickListener(onClickListener);
			llOperator.addView(txtCancel);
			btnNums++;
		}
		if(order.getPaybtn() == 1){ // 显示支付
			View layout = mInflater.inflate(R.layout.my_order_list_btn_pay, llOperator, false);
			TextView txtPay = (TextView)layout.findViewById(R.id.txtPay);
			txtPay.setText("支付");
			txtPay.setTag(order.getOrderno());
			txtPay.setOnClickListener(onClickListener);
			llOperator.addView(txtPay);
			btnNums++;
		}
		if(order.getCommentbtn() == 1 && btnNums < 2){ // 显示评价
			View layout = mInflater.inflate(R.layout.my_order_list_btn_normal, llOperator, false);
			TextView txtRating = (TextView)layout.findViewById(R.id.txtCancel);
			txtRating.setText("评价");
			txtRating.setTag(order.getOrderno());
			txtRating.setOnClickListener(onClickListener);
			llOperator.addView(txtRating);
			btnNums++;
		}
		if(order.getPaybtn() == 0 && btnNums < 2){ // 显示分享
			View layout = mInflater.inflate(R.layout.my_order_list_btn_share, llOperator, false);
			TextView txtShare = (TextView)layout.findViewById(R.id.txtCancel);
			txtShare.setText("分享");
			txtShare.setTag(order.getOrderno());
			txtShare.setOnClickListener(onClickListener);
			llOperator.addView(txtShare);
			btnNums++;
		}
		llOperator.setVisibility(View.VISIBLE);
	}
	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Dispatch is by the button's visible text, so these strings must match the labels set
			// in initOperator exactly.
			String val = ((TextView)view).getText().toString();
			// 评价
			if(val.equals("评价")){
				Map<String, Object> dmap = new HashMap<String, Object>();
    			dmap.put("orderno", order.getOrderno());
    			dmap.put("totalamount", order.getTotalamount());
    			dmap.put("carname", order.getCarname());
    			dmap.put("servicetype", order.getServicetype());
    			dmap.put("storename", order.getStorename());
    			// The expiry time is reformatted from yyyyMMddHHmmss to yyyy.MM.dd HH:mm before it
    			// is passed on; orderstatus is turned into a String by concatenation.
    			dmap.put("expdate", ResUtil.getCurTime(order.getExpdate(),"yyyyMMddHHmmss","yyyy.MM.dd HH:mm"));
    			dmap.put("orderstatus", ""+order.getOrderstatus());
    			Intent intent = new Intent(MyOrderDetailActivity.this,MyOrderReviewActivity.class);
    			// The cast to HashMap selects the Serializable putExtra overload.
    			intent.putExtra("orderData", (HashMap<String, Object>)dmap);
                startActivityForResult(intent,ContActivity.ACOUNT_MYORDER_REVIEW_REQUEST_CODE);
			} // 分享 
			else if(val.equals("分享")){
				Map<String, Object> dmap = new HashMap<String, Object>();
    			dmap.put("orderno", order.getOrderno());
    			dmap.put("totalamount", order.getTotalamount());
    			dmap.put("carname", order.getCarname());
    			dmap.put("servicetype", order.getServicetype());
    			dmap.put("storename", order.getStorename());
    			dmap.put("expdate", ResUtil.getCurTime(order.getExpdate(),"yyyyMMddHHmmss","yyyy.MM.dd HH:mm"));
    			dmap.put("orderstatus", ""+order.getOrderstatus());
    			Intent intent = new Intent(MyOrderDetailActivity.this,MyOrderShareActivity.class);
    			intent.putExtra("orderData", (HashMap<String, Object>)dmap);
                startActivityForResult(intent,ContActivity.ACOUNT_MYORDER_SHARE_REQUEST_CODE);
			}
			// 支付
			else if(val.equals("支付")){
				Intent intent = new Intent(MyOrderDetailActivity.this,MaintainPayActivity.class);
				intent.putExtra("cid",cid);
				intent.putExtra("orderNo", order.getOrderno());
				startActivityForResult(intent, ContActivity.ACOUNT_MYORDER_PAY_REQUEST_CODE);
			}
			// 取消
			else if(val.equals("取消")){
				// The negative button only dismisses the dialog; its listener is null, so its "取消"
				// label never reaches onClickListener.
				AlertDialog.Builder bd = new CusAlertDialog.Builder(MyOrderDetailActivity.this);
				bd.setTitle("提示");
				bd.setMessage("您确认要取消该笔订单吗？");
				bd.setPositiveButton("是", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						new cancelOrderTask().execute(order.getOrderno());
					}
				});
				bd.setNegativeButton("取消", null);
				bd.show();
			}
		}
	};
	class cancelOrderTask extends AsyncTask<String, Void, Boolean>{
		@Override
		protected Boolean doInBackground(String... params) {
			// Runs off the main thread; cid is already set, since the cancel button appears only
			// after a load.
			return MyOrderListActivity.cancelOrder(cid, params[0]);
		}
		@Override
		protected void onPostExecute(Boolean result) {
			// A successful cancel reloads the order so its status and buttons update.
			if (result) new loadOrderTask().execute(order.getOrderno());
			Toast.makeText(MyOrderDetailActivity.this, result ? "操作成功" : "操作失败，请稍后再试", Toast.LENGTH_SHORT).show();
		}
	}
	// 加载订单详情task
	class loadOrderTask extends AsyncTask<String, Integer, Boolean>{
		// rows are built here off the main thread and handed to the lists in onProgressUpdate
		// and onPostExecute
		private List<Map<String, Object>> usrData = new ArrayList<Map<String,Object>>();
		private List<Map<String, Object>> matData = new ArrayList<Map<String,Object>>();
		@Override
		protected Boolean doInBackground(String... params) {
			Boolean result = null;
			// A null result means nothing to show; it is also what a non-zero code or a network or
			// JSON error returns.
			if(params == null || params.length < 1 || params[0] == null || "".equals(params[0])) return result;
			cid = SPHelper.GetValueByKey(MyOrderDetailActivity.this, "uid");
			Map<String, String> sign = ResUtil.getParams();
			sign.put("cid", cid);
			sign.put("orderno", params[0]);
			try {
				String strResult = HttpHelper.post(
						ResUtil.getReqUrl("MatOrderDetail"), 
						ResUtil.encryParams(sign), null);
				JSONObject jo = new JSONObject(strResult);
				if(jo.getInt("code") == 0){
					// Written from the background thread and then read by onPostExecute and the
					// click handlers on the UI thread.
					order = new OrderInfo(jo.getJSONObject("order"));
					if(order != null){
						// 添加用户信息
						Map<String, Object> dmap = new HashMap<String, Object>();
		    			dmap.put("_id", "地址");
		    			dmap.put("carname", order.getAddress());
		    			usrData.add(dmap);
		    			dmap = new HashMap<String, Object>();
		    			dmap.put("_id", "手机号码");
		    			dmap.put("carname", order.getMobile());
		    			usrData.add(dmap);
		    			dmap = new HashMap<String, Object>();
		    			dmap.put("_id", "预约时间");
		    			dmap.put("carname", ResUtil.getCurTime(order.getExpdate(), "yyyyMMddHHmmss","yyyy.MM.dd HH:mm"));
		    			usrData.add(dmap);
		    			dmap = new HashMap<String, Object>();
		    			dmap.put("_id", "发票抬头");
		    			dmap.put("carname", order.getInvoicetitle());
		    			usrData.add(dmap);
		    			// Sends the four user-info rows to the screen before the item rows are
		    			// built; onProgressUpdate handles code 0.
		    			publishProgress(0);
		    			// Reset on each load so that a reload after a cancel does not add onto the
		    			// previous totals.
		    			sumPrice = 0;sumServicePrice = 0;
		    			// 添加商品信息列表
		    			OrderDetailInfo[] itemDetails = order.getItemDetails();
		    			if(itemDetails != null && itemDetails.length > 0){
		    				for(OrderDetailInfo item:itemDetails){
				    			dmap = new HashMap<String, Object>();
				    			dmap.put("name", item.getName());
				    			// Prices are integer hundredths: 12550 becomes 125.5 before
				    			// formatting.
				    			dmap.put("price", "¥ " + StringHelper.getPriceString(item.getPrice() / 100.0));
				    			matData.add(dmap);
				    			sumPrice += item.getPrice();
				    			sumServicePrice += item.getFee();
				    		}
			    			// 添加服务费
			    			dmap = new HashMap<String, Object>();
			    			dmap.put("name", "服务费");
			    			dmap.put("price", "¥ " + StringHelper.getPriceString(sumServicePrice / 100.0));
			    			matData.add(dmap);
		    			}
		    			// 添加支付信息列表
		    			OrderPayInfo[] payDetails = order.getPayDetails();
		    			if(payDetails != null && payDetails.length > 0){
		    				for(OrderPayInfo item:payDetails){
		    					dmap = new HashMap<String, Object>();
				    			// Payment rows leave the name column empty and put the payment
				    			// name and amount together in the price column.
				    			dmap.put("name", "");
				    			dmap.put("price", item.getName() + "：¥ " + StringHelper.getPriceString(item.getPrice() / 100.0));
				    			matData.add(dmap);
		    				}
		    			}
		    			result = true;
					} else {
						result = false;
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			// Only TRUE updates the screen; a null result leaves the views and the old buttons as
			// they were.
			if(result != null && result){
				// The task's lists are copied into the adapter-backed lists here, on the UI
				// thread, before the adapter is notified.
				MyOrderDetailActivity.this.matData.clear();
				MyOrderDetailActivity.this.matData.addAll(matData);
				matAdapter.notifyDataSetChanged();
				ScrollUtil.setListViewHeightBasedOnChildren(lvMatItems);
				txtPayAmount.setText("¥ " + StringHelper.getPriceString((sumPrice + sumServicePrice) / 100.0));
				// With paybtn 0 the order's total amount is shown as paid; otherwise the pay
				// amount is shown as due, e.g. payamount 9900 shows 99.0 formatted.
				txtPayAmount.setText(StringHelper.getCurrencyString(
						(order.getPaybtn() == 0?order.getTotalamount():order.getPayamount())  / 100.0));
				txtPayAmountTitle.setText(order.getPaybtn() == 0?"支付金额：":"应付金额：");
				// The header is refreshed from the server's order, replacing the values taken from
				// the intent; here servicetype is an int compared with 1.
				txtOrderNo.setText(order.getOrderno());
				txtProvider.setText(order.getStorename());
				txtCarModel.setText(order.getCarname());
				Boolean isDD = order.getServicetype() == 1;
				txtServiceType.setText(isDD?"到店服务":"上门服务");
				txtServiceType.setBackgroundDrawable(isDD?servDrawables[1]:servDrawables[0]);
				// Buttons are rebuilt last, once order holds the freshly loaded flags.
				initOperator();
			}
		}
		@Override
		protected void onProgressUpdate(Integer... values) {
			// 0：用户信息已加载
			if(values != null && values[0].intValue() == 0){
				MyOrderDetailActivity.this.usrData.clear();
				MyOrderDetailActivity.this.usrData.addAll(usrData);
				usrAdapter.notifyDataSetChanged();
				ScrollUtil.setListViewHeightBasedOnChildren(lvUserInfo);
			}
		}
	}
}
