/*
 * Shows the signed-in user's cars in a pull-to-refresh list and sends delete, set-default and add
 * requests through one C_woaicheModel. Every request carries the user id read from SPHelper under
 * "uid", and all replies come back to OnMessageResponse, which tells them apart by URL suffix.
 * List rows post REMOVE or DEFAULT messages to messageHandler through the adapter's parentHandler.
 * A car picked in AddCarActivity comes back through onActivityResult. After each change the whole
 * list is fetched again, and cttrue decides whether that reply builds a new adapter or only
 * refreshes the existing one.
 */
package com.valnovia.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.RelativeLayout;

import com.BeeFramework.model.BusinessResponse;
import com.BeeFramework.view.MyDialog;
import com.BeeFramework.view.ToastView;
import com.zennolin.ecar.android.ui.adapter.UserCarListAdapter;
import com.valnovia.model_json.Constants_ectAPP;
import com.zennolin.ecar.android.model.UserInfo;
import com.valnovia.model_request.C_woaicheModel;
import com.zennolin.ecar.android.net.NetworkHelper;
import com.valnovia.util.util.SPHelper;
import com.valnovia.util.util.Ct_APPKey;
import com.zennolin.ecar.android.ui.view.MainTitle;
import com.external.androidquery.callback.AjaxStatus;
import com.external.maxwin.view.XListViewCart;
import com.external.maxwin.view.XListViewCart.IXListViewListenerCart;
import com.zennolin.ecar.android.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserCarListActivity extends Activity implements
		BusinessResponse, OnClickListener, IXListViewListenerCart {
	private MainTitle mainTitle;
	private XListViewCart lvCarlist;
	private RelativeLayout rlAddCar;
	/**
	 * Rows come from the static C_woaicheModel.data, so each list reply replaces this field by
	 * reference rather than filling it in place.
	 */
	private List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
	private UserCarListAdapter adapter;
	private String cid;
	private UserInfo userInfo;
	private C_woaicheModel c_woaicheModel;
	public Handler messageHandler;
	MyDialog mDialog;
	View foot;
	/**
	 * Stays false until a refresh, delete, set-default or save request is sent. From then on a
	 * list reply only calls notifyDataSetChanged on the existing adapter instead of building a new
	 * one.
	 */
	boolean cttrue=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		  requestWindowFeature(Window.FEATURE_NO_TITLE);
		  setContentView(R.layout.user_car_list);
		  
		  mainTitle = (MainTitle) findViewById(R.id.mainTitle);
		  mainTitle.setTitleText("我的爱车");
		  mainTitle.HideThers();
		  // The footer holding the add-car row is inflated without a parent and attached below the
		  // list, so it follows the last car however many rows there are.
		  foot=LayoutInflater.from(this).inflate(R.layout.user_car_list_foot, null);
		  
		  rlAddCar = (RelativeLayout) foot.findViewById(R.id.rlAddCar);
		  lvCarlist = (XListViewCart) findViewById(R.id.lvCarlist);	
		  
		  lvCarlist.addFooterView(foot);
		  // Only pull-to-refresh is enabled, which is why onLoadMore is left empty.
		  lvCarlist.setPullLoadEnable(false);
		  lvCarlist.setPullRefreshEnable(true);
		  lvCarlist.setRefreshTime();
		  lvCarlist.setXListViewListener(this, 1);
		  
		  cid = SPHelper.GetValueByKey(this, "uid");
		  c_woaicheModel=new C_woaicheModel(this);
		  c_woaicheModel.addResponseListener(this);
		  c_woaicheModel.gethuoquaiche(cid);
		  // The handler must exist before ct_adapter runs, because ct_adapter hands it to the
		  // adapter as parentHandler; the offline branch below can call ct_adapter right away.
		  ct_messageHandle();
		  // Offline: show the cached car list
		  if (C_woaicheModel.data!=null&&C_woaicheModel.data.size()!=0) {
			  // The cache is used only when no connection is detected; otherwise the list waits
			  // for the reply to the gethuoquaiche request above.
			  if (!NetworkHelper.DetectNetWork(this).isConect()) {
				  data=C_woaicheModel.data;
				  ct_adapter();
			  }
		  }
	}
	/**
	 * Builds the handler that the adapter's rows report to. msg.what picks the action, and
	 * msg.arg1 carries the user car id, which is sent to the server as a string (id 7 becomes
	 * "7").
	 */
	private void ct_messageHandle(){
		messageHandler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if(msg.what==UserCarListAdapter.REMOVE){
					final int usercarid=msg.arg1;
					// Deleting needs confirmation, so the request goes out only from the dialog's
					// positive button, while setting the default below is sent at once.
					mDialog = new MyDialog(UserCarListActivity.this,"e车保温馨提示","您确定删除此车型");
					mDialog.show();
					mDialog.positive.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							mDialog.dismiss();
							c_woaicheModel.getdelOrdefaiche(cid,usercarid+"",UserCarListAdapter.REMOVE);
						}
					});
					mDialog.negative.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							mDialog.dismiss();
						}
					});
				}else if(msg.what==UserCarListAdapter.DEFAULT){
					final int usercarid=msg.arg1;
					c_woaicheModel.getdelOrdefaiche(cid,usercarid+"",UserCarListAdapter.DEFAULT);
				}
			}
		};
	}
	/**
	 * The add-car click listener is attached here, so the footer row does nothing until a list has
	 * been shown once.
	 */
	private void ct_adapter(){
		adapter = new UserCarListAdapter(this, data);
		lvCarlist.setAdapter(adapter);
		adapter.parentHandler=messageHandler;
		
		rlAddCar.setOnClickListener(this);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case Ct_APPKey.MAT_ADDCAR_REQUEST_CODE:
				// The chosen model comes back as the int extra modelid and is saved for this user;
				// the SaveUserCar reply then reloads the list.
				int modelId=data.getExtras().getInt("modelid");
				c_woaicheModel.getsaveaiche(cid,modelId+"");
				cttrue=true;
				break;
			default:
				break;
			}
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.rlAddCar:
				startActivityForResult(new Intent(this, AddCarActivity.class), Ct_APPKey.MAT_ADDCAR_REQUEST_CODE);
				break;
			default:
				break;
		}
	}
	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
			throws JSONException {
		// Every reply, whatever its URL, ends any pull-to-refresh in progress and updates the
		// refresh time shown.
		lvCarlist.stopRefresh();
		lvCarlist.setRefreshTime();
		if (url.endsWith(Constants_ectAPP.UserCarList)) {
			data=C_woaicheModel.data;
			// A missing or empty list also clears the car info on the shared
			// WelcomeActivity.ctuserInfo.
			if (data==null || data.size()==0) {
				WelcomeActivity.ctuserInfo.setCarInfo(null);
			}
			if (cttrue) {
				adapter.notifyDataSetChanged();

			}else{
				ct_adapter();
			
			}
		}else if(url.endsWith(Constants_ectAPP.DelUserCar)){
			// Delete and set-default replies both read the same C_woaicheModel.isREMOVE flag. On
			// success the list is fetched again instead of removing or changing the row locally.
			if (C_woaicheModel.isREMOVE) {
				c_woaicheModel.gethuoquaiche(cid);
				cttrue=true;
			}else {
				ToastView toast = new ToastView(this, "抱歉! 删除失败...");
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		}else if(url.endsWith(Constants_ectAPP.SetDefaultUserCar)){
			if (C_woaicheModel.isREMOVE) {
				c_woaicheModel.gethuoquaiche(cid);
				cttrue=true;
			}else {
				ToastView toast = new ToastView(this, "抱歉! 选择失败...");
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		}else if(url.endsWith(Constants_ectAPP.SaveUserCar)){
			if (C_woaicheModel.isSave) {
				c_woaicheModel.gethuoquaiche(cid);
				cttrue=true;
			}else {
				ToastView toast = new ToastView(this, "抱歉! 选择车型失败...");
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		}
	}
	@Override
	public void onRefresh(int id) {
		// Pull-to-refresh reloads the whole list, and its reply then only refreshes the current
		// adapter.
		c_woaicheModel.gethuoquaiche(cid);
		cttrue=true;
	}
	@Override
	public void onLoadMore(int id) {
	}

}
