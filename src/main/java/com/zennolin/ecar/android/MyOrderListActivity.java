/*
 * Shows the signed-in user's order list and routes per-order actions. loadOrderListTask posts the
 * user id and page to the MatOrderList endpoint, turns each returned order into a row map, and
 * swaps those rows into the list the adapter was built on. A tap on a row's operator button runs
 * operatorTask, which finds that row by order number and hands it to doAction. Cancelling goes
 * through a confirmation dialog and cancelOrderTask, while the other actions open another screen
 * for a result. cid is only filled in by the list load, so the pay and cancel paths depend on a
 * load having run first.
 */
package com.zennolin.ecar.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.widget.ListView;
import android.widget.Toast;

import com.zennolin.ecar.android.model.OrderInfo;
import com.zennolin.ecar.android.net.HttpHelper;
import com.zennolin.ecar.android.ui.adapter.AccountListAdapter;
import com.zennolin.ecar.android.ui.view.MainTitle;
import com.zennolin.ecar.android.utils.ResUtil;
import com.zennolin.ecar.android.utils.StringHelper;
import com.zennolin.ecar.android.utils.data.SPHelper;
import com.draberia.Alter.ui.CusAlertDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyOrderListActivity extends Activity {
	private MainTitle mainTitle;
	private ListView lvOrderList;
	private AccountListAdapter adapter;
	private ProgressDialog progressDialog;
	/**
	 * User id read from shared preferences during each list load; it is also sent with cancel
	 * requests and passed to the pay screen.
	 */
	private String cid;
	/**
	 * Rows the adapter shows. The adapter holds this same list object, so updates must change its
	 * contents rather than replace the reference.
	 */
	private List<Map<String, Object>> data=new ArrayList<Map<String,Object>>();
	private int page=1;
	private Handler handler = new Handler();
	/**
	 * Action string of the last tapped operator button, set by operatorTask and read by doAction.
	 */
	private String actionCode;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a RESULT_OK from the review screen reloads the list. Results of the share, detail
		// and pay requests are ignored here.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case ContActivity.ACOUNT_MYORDER_REVIEW_REQUEST_CODE:
				new loadOrderListTask().execute(getIntent());
				break;
			}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_order_list);
		initCtrls();
	}

	private void initCtrls(){
		mainTitle=(MainTitle)findViewById(R.id.mainTitle);
		lvOrderList = (ListView)findViewById(R.id.lvOrderList);
		// Indeterminate and cancelable by the user; a successful list load dismisses it once it
		// posts its rows.
		progressDialog=ProgressDialog.show(this, "", "请稍候...", true,true);
		progressDialog.show();
		
		// Keys and view ids pair by position, eight of each; orderstatus feeds both the status
		// text and the operator area llOperator.
		adapter=new AccountListAdapter(
				this, 
				data, 
				R.layout.my_order_list_item2, 
				new String[]{"orderno","totalamount","carname","servicetype","storename","expdate","orderstatus","orderstatus"}, 
				new int[]{R.id.txtOrderNo,R.id.txtAmount,R.id.txtOrderItemName,R.id.txtServiceType,R.id.txtProvider,R.id.txtMatTime,R.id.txtStatus,R.id.llOperator});
		lvOrderList.setAdapter(adapter);
		adapter.setOperatorListener(new AccountListAdapter.IOrderOperatorListener() {
			@Override
			public void onClick(String orderNo,String action,String orderStatus) {
				// The inner array carries the order number, then the action; orderStatus is not
				// passed on.
				new operatorTask().execute(new String[][]{{orderNo,action}});
			}
		});
		new loadOrderListTask().execute(getIntent());
		
		mainTitle.setTitleText("我的订单");
		mainTitle.HideThers();
	}
	
	/**
	 * Chooses by actionCode: cancel asks for confirmation first, pay opens MaintainPayActivity
	 * with cid and the order number, review and share pass the whole row map, and any other value
	 * opens the detail screen. The cast to HashMap holds because loadOrderListTask builds every
	 * row as a HashMap.
	 */
	private void doAction(Map<String, Object> map){
		if (actionCode.equals("取消")) {
			AlertDialog.Builder bd = new CusAlertDialog.Builder(this);
			bd.setTitle("提示");
			bd.setMessage("您确认要取消该笔订单吗？");
			bd.setPositiveButton("是", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// cancelOrderTask.onPostExecute dismisses this dialog whatever the outcome.
					progressDialog.show();
					new cancelOrderTask().execute(new String[][]{{(String) map.get("orderno")}});
				}
			});
			bd.setNegativeButton("取消", null);
			bd.show();
		}
		else if (actionCode.equals("支付")) {
			Intent intent = new Intent(this,MaintainPayActivity.class);
			intent.putExtra("cid", cid);
			intent.putExtra("orderNo", (String)map.get("orderno"));
			startActivityForResult(intent, ContActivity.ACOUNT_MYORDER_PAY_REQUEST_CODE);
		}else if(actionCode.equals("评价")){
			Intent intent = new Intent(this,MyOrderReviewActivity.class);
			intent.putExtra("orderData", (HashMap<String, Object>) map);
			startActivityForResult(intent, ContActivity.ACOUNT_MYORDER_REVIEW_REQUEST_CODE);
		}else if(actionCode.equals("分享")){
			Intent intent = new Intent(this,MyOrderShareActivity.class);
			intent.putExtra("orderData", (HashMap<String, Object>) map);
			startActivityForResult(intent, ContActivity.ACOUNT_MYORDER_SHARE_REQUEST_CODE);
		}else{
			Intent intent = new Intent(this,MyOrderDetailActivity.class);
			intent.putExtra("orderData", (HashMap<String, Object>) map);
			startActivityForResult(intent, ContActivity.ACOUNT_MYORDER_DETAIL_REQUEST_CODE);
		}
	}
	
	class loadOrderListTask extends AsyncTask<Intent, Integer, Boolean>{
		// rows are built here off the main thread and handed to the list in onPostExecute
		private List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
		@Override
		protected Boolean doInBackground(Intent... params) {
			// Returns null rather than false; onPostExecute treats both as nothing to show.
			if (params == null || params.length < 1 || params[0] == null) return null;
			cid = SPHelper.GetValueByKey(MyOrderListActivity.this, "uid");
			Map<String,String> map = ResUtil.getParams();
			map.put("cid",cid);
			map.put("page", page+"");
			try {
				String ret = HttpHelper.post(ResUtil.getReqUrl("MatOrderList"), ResUtil.encryParams(map), null);
				JSONObject jo = new JSONObject(ret);
				if(jo.getInt("code") == 0){
					JSONArray jarr = jo.getJSONArray("orderlist");
					for(int i=0;i<jarr.length();i++){
						OrderInfo order = new OrderInfo(jarr.getJSONObject(i));
						Map<String, Object> dmap = new HashMap<String, Object>();
						dmap.put("orderno", order.getOrderno());
						// The amount arrives in hundredths, so 12345 becomes 123.45 before
						// currency formatting.
						dmap.put("totalamount", StringHelper.getCurrencyString(order.getTotalamount()/100d));
						dmap.put("carname", order.getCarname());
						dmap.put("servicetype", order.getServicetype());
						dmap.put("storename", order.getStorename());
						// Reformats a compact yyyyMMddHHmmss timestamp into yyyy.MM.dd HH:mm for
						// display.
						dmap.put("expdate", ResUtil.getCurTime(order.getExpdate(), "yyyyMMddHHmmss", "yyyy.MM.dd HH:mm"));
						// Concatenation turns the status number into a String.
						dmap.put("orderstatus", order.getOrderstatus()+"");
						dmap.put("paybtn", order.getPaybtn());
						dmap.put("cancelbtn", order.getCancelbtn());
						dmap.put("commentbtn", order.getCommentbtn());
						data.add(dmap);
					}
					return true;
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Reached on a non-zero code as well as on network or JSON errors.
			return false;
		}
		@Override
		protected void onPostExecute(Boolean result) {
			if (result == null || !result) return;
			// The swap is posted through the activity's handler with a 30 ms delay; clearing and
			// refilling keeps the adapter's list reference valid.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {	
					MyOrderListActivity.this.data.clear();
					MyOrderListActivity.this.data.addAll(data);
					adapter.notifyDataSetChanged();
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
				}
			},30);
		}
	}
	
	/** Asks the back end to cancel the order (also from its detail screen); true on code 0. */
	static boolean cancelOrder(String cid, String orderNo) {
		try {
			Map<String,String> map = ResUtil.getParams();
			map.put("cid",cid);
			map.put("orderno",orderNo);
			String ret = HttpHelper.post(ResUtil.getReqUrl("OrderCancel"), ResUtil.encryParams(map), null);
			JSONObject jo = new JSONObject(ret);
			// A response without a code key throws JSONException and ends in false.
			return jo.getInt("code") == 0;
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}

	class cancelOrderTask extends AsyncTask<String[], Void, Boolean>{
		@Override
		protected Boolean doInBackground(String[]... params) {
			Boolean b = null;
			// Without an order number b stays null, which onPostExecute reports as failure.
			if (params != null && params.length >= 1 && params[0] != null && params[0].length >= 1) {
				b = cancelOrder(cid, params[0][0]);
			}
			return b;
		}
		@Override
		protected void onPostExecute(Boolean result) {
			if (result != null && result) {
				// On success the list is reloaded so the cancelled order's new state shows.
				new loadOrderListTask().execute(getIntent());
			}
			Toast.makeText(MyOrderListActivity.this, (result != null && result) ? "操作成功" : "操作失败，请稍后再试", Toast.LENGTH_SHORT).show();
			if(progressDialog!=null) progressDialog.dismiss();
		}
	}
	
	class operatorTask extends AsyncTask<String[], Void, Map<String, Object>>{
		@Override
		protected Map<String, Object> doInBackground(String[]... params) {
			// Looks up the row by order number in the shown list and returns the first match; with
			// no match it returns null and no action runs.
			if (params != null && params.length >= 1 && params[0] != null) {
				String orderNo = params[0][0];
				// Stored before the lookup so that doAction, run later on the main thread, sees
				// this action.
				actionCode=params[0][1];
				for(int i=0; i<data.size(); i++){
					Map<String, Object> map = data.get(i);
					if (map.get("orderno").equals(orderNo)) {
						return map;
					}
				}
			}
			return null;
		}
		@Override
		protected void onPostExecute(final Map<String, Object> result) {
			if (result != null) {
				doAction(result);
			}
		}
	}

}
