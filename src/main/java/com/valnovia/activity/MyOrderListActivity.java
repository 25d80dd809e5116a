/*
 * Shows the signed-in user's orders in a pull-to-refresh XListView and routes actions on each
 * order. onCreate reads the stored uid, registers this activity as the response listener of
 * C_wodingdanModel and requests page 1. OnMessageResponse then takes the model's static list and
 * builds or refreshes the adapter. A tap on an order's operator area goes through operatorTask,
 * which finds that order's map by number. doAction then branches on actionCode to a cancel dialog
 * or to another activity. Detail and payment results with RESULT_OK, and a successful cancel,
 * reload page 1.
 */
package com.valnovia.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.BeeFramework.model.BusinessResponse;
import com.BeeFramework.view.MyDialog;
import com.BeeFramework.view.ToastView;
import com.zennolin.ecar.android.ui.adapter.AccountListAdapter;
import com.valnovia.model_json.Constants_ectAPP;
import com.valnovia.model_request.C_wodingdanModel;
import com.zennolin.ecar.android.net.NetworkHelper;
import com.zennolin.ecar.android.MyOrderShareActivity;
import com.valnovia.util.util.SPHelper;
import com.valnovia.util.util.Ct_APPKey;
import com.external.androidquery.callback.AjaxStatus;
import com.external.maxwin.view.XListView;
import com.zennolin.ecar.android.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyOrderListActivity extends Activity implements
		BusinessResponse, XListView.IXListViewListener {

	/**
	 * Rows keyed by "orderno", "totalamount", "carname" and the other adapter keys. Each
	 * order-list response replaces this with the model's static list, and operatorTask searches it
	 * by order number.
	 */
	private List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
	private int page=1;
	
	private XListView xlistView;
	private AccountListAdapter adapter;
	/** uid */
	private String cid;
	/** 操作*/
	private String actionCode;
	
	TextView ct_me_text_tishi;
	
	
	
	MyDialog mDialog;
	
	/**
	 * Becomes true only after a successful cancel. The next order-list response then notifies the
	 * existing adapter instead of building a new one through adapter().
	 */
	boolean istrue = false;
	C_wodingdanModel c_wodingdanModell; 
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ct_me);
		Ct_intiTopTitle();
		// The uid from shared preferences is sent with every model request and passed to the
		// payment screen as "cid".
		cid = SPHelper.GetValueByKey(this, "uid");
		xlistView = (XListView) findViewById(R.id.ct_me_xlist);
		ct_me_text_tishi = (TextView) findViewById(R.id.ct_me_text_tishi);
		c_wodingdanModell = new C_wodingdanModel(this);
		c_wodingdanModell.addResponseListener(this);
		// Only page 1 is ever requested; the rows arrive later through OnMessageResponse, not as a
		// return value.
		c_wodingdanModell.gethuoqudingdan(cid,1);
		
		
		//无网络且有缓存数据时加载适配器
		if(C_wodingdanModel.data != null && C_wodingdanModel.data.size() != 0 && !NetworkHelper.DetectNetWork(this).isConect()){
			// When there is no network and earlier rows are cached in the model, they are shown at
			// once so the screen is not left empty.
			data = C_wodingdanModel.data;
			adapter();
		}
		
	}
	
	/*******适配器**************/
	private void adapter(){
	//加载数据的方式
	xlistView.setPullLoadEnable(false);
	//是否支持下拉刷新的方式
	xlistView.setPullRefreshEnable(true);
	//设置刷新时间的显示
	xlistView.setRefreshTime();
	//设置滑动事件监听器
	xlistView.setXListViewListener(this,1);
	
	// An empty list hides the XListView and shows the no-orders notice, but the adapter is still
	// created below.
	if(data.size()==0){
		ct_me_text_tishi.setVisibility(View.VISIBLE);
		ct_me_text_tishi.setText("抱歉！您暂无订单");
		xlistView.setVisibility(View.GONE);
	}
	// Keys pair with view ids by position. "orderstatus" appears twice, so one status value feeds
	// both txtStatus and the llOperator area.
	adapter = new AccountListAdapter(this,data, R.layout.my_order_list_item2,new String[] { 
					"orderno", "totalamount", "carname","servicetype","storename", "expdate","orderstatus","orderstatus" },
			new int[] {R.id.txtOrderNo, R.id.txtAmount,R.id.txtOrderItemName,R.id.txtServiceType,R.id.txtProvider,R.id.txtMatTime,R.id.txtStatus,R.id.llOperator });
	xlistView.setAdapter(adapter);
	
	adapter.setOperatorListener(new AccountListAdapter.IOrderOperatorListener(){

		@Override
		public void onClick(String orderNo, String action, String orderStatus) {
			// The order number and action travel as one String pair, which operatorTask reads as
			// params[0].
			new operatorTask().execute(new String[][] { { orderNo, action} });
			
		}
		
	});
	}
	
	private void Ct_intiTopTitle(){
		TextView txtfanhui = (TextView) findViewById(R.id.txtfanhui);
		txtfanhui.setVisibility(View.VISIBLE);
		txtfanhui.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView ct_topcontent = (TextView) findViewById(R.id.tvTitle);
		ct_topcontent.setText("我的订单");
		TextView ct_topThers = (TextView) findViewById(R.id.btThers);
		ct_topThers.setVisibility(View.GONE);
		
	}
	
	
	 /**
	  * Looks up the tapped order off the UI thread and hands it to doAction. A null result, from
	  * missing params or no matching number, does nothing.
	  */
	 class operatorTask extends AsyncTask<String[], Void, Map<String,Object>>{

		@Override
		protected Map<String,Object> doInBackground(String[]... params) {
			if(params == null || params.length<1 || params[0] == null)
				return null;
			String orderNo = params[0][0];
			// Kept in a field so doAction can branch on it after onPostExecute.
			actionCode = params[0][1];
			for (int i = 0; i < data.size(); i++) {  
				Map<String,Object> map = data.get(i);
				// The first map whose "orderno" equals the tapped number wins; each row must carry
				// an "orderno" entry.
				if(map.get("orderno").equals(orderNo))
					return map;
            } 
			return null;
		}
		
		@Override
		protected void onPostExecute(Map<String,Object> result) {
			if(result!=null)
				doAction(result);
		}
		 
	 }
	
	 private void doAction(final Map<String,Object> map)
	 {
		// Cancel asks for confirmation first. Only the positive button calls getquxiaodingdan, and
		// its reply is handled in OnMessageResponse.
		if(actionCode.equals("取消")){
			//确认要取消该笔订单？
			mDialog = new MyDialog(this,"e车保 温馨提示","您确认要取消该笔订单？");
			mDialog.show();
			mDialog.positive.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mDialog.dismiss();
					c_wodingdanModell.getquxiaodingdan(cid,String.valueOf(map.get("orderno")));
				}
			});
			mDialog.negative.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mDialog.dismiss();
				}
			});
		}
		//支付
		else if(actionCode.equals("支付")){
			Intent intent = new Intent(this, MaintainPayActivity.class);
			intent.putExtra("cid",cid);
			intent.putExtra("orderNo",(String)map.get("orderno"));
			
		
			// The request code tells onActivityResult which returning screens should trigger a
			// reload.
			startActivityForResult(intent, Ct_APPKey.ACOUNT_MYORDER_PAY_REQUEST_CODE);
		}
		//评价
		else if(actionCode.equals("评价")){
			Intent intent = new Intent(this, MyOrderReviewActivity.class);
			// The whole row map is passed as a serializable HashMap. MyOrderReviewActivity reads
			// orderno, storename, carname and servicetype from it.
			intent.putExtra("orderData", (HashMap<String, Object>)map);
			
		
			startActivityForResult(intent, Ct_APPKey.ACOUNT_MYORDER_REVIEW_REQUEST_CODE);
		}
		//分享
		else if(actionCode.equals("分享")){
			Intent intent = new Intent(this, MyOrderShareActivity.class);
			intent.putExtra("orderData", (HashMap<String, Object>)map);
			
		
			startActivityForResult(intent, Ct_APPKey.ACOUNT_MYORDER_SHARE_REQUEST_CODE);
		}
		//查看详情
		else{
			// Any action code not matched above opens the detail screen.
			Intent intent = new Intent(this, MyOrderDetailActivity.class);
			intent.putExtra("orderData", (HashMap<String, Object>)map);
			
		
			startActivityForResult(intent, Ct_APPKey.ACOUNT_MYORDER_DETAIL_REQUEST_CODE);
		}
		
		
	 }
	 
	 @Override
	 protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	 
		
			
		 // Only RESULT_OK from the detail or payment screens reloads page 1. Review and share
		 // results fall through the switch unhandled.
		 if (resultCode == RESULT_OK) {
		 switch (requestCode) {
		 
		 case Ct_APPKey.ACOUNT_MYORDER_DETAIL_REQUEST_CODE:
			 	c_wodingdanModell.gethuoqudingdan(cid,1);
			break;
		 case Ct_APPKey.ACOUNT_MYORDER_PAY_REQUEST_CODE:
			 	c_wodingdanModell.gethuoqudingdan(cid,1);
			break;
		 }
			
		}
	} 


	/*******下啦刷新***************/
	@Override
	public void onRefresh(int id) {
		// The refresh indicator stops at once rather than when the reload finishes; the new rows
		// arrive through OnMessageResponse.
		xlistView.stopRefresh();
		xlistView.setRefreshTime();
		c_wodingdanModell.gethuoqudingdan(cid,1);
	}
	/*******上啦加载更多***************/
	@Override
	public void onLoadMore(int id) {
		
	}

	
	
	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)throws JSONException {
		// 显示我的订单列表
		if (url.endsWith(Constants_ectAPP.MatOrderList)) {
			// Takes the model's static list as the new data source for this screen.
			data = C_wodingdanModel.data;
			if(data.size()==0){
				ct_me_text_tishi.setVisibility(View.VISIBLE);
				ct_me_text_tishi.setText("抱歉！您暂无订单");
				xlistView.setVisibility(View.GONE);
			}
			if(istrue){
				adapter.notifyDataSetChanged();
			}else{
				adapter();
			}
			
			//取消订单
		}else if (url.endsWith(Constants_ectAPP.OrderCancel)) {
			// Acts only when the model flags the cancel as successful. Setting istrue makes the
			// reload's response update the existing adapter, and a centered toast confirms the
			// cancel.
			if(C_wodingdanModel.isorderno){
				istrue = true;
				c_wodingdanModell.gethuoqudingdan(cid,1);
			
				ToastView toast = new ToastView(this, "订单取消成功");
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		}
	}

}
