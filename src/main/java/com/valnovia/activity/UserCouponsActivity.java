/*
 * Lists the user's coupons and lets the user bind a new one through a popup with an exchange code,
 * a verification code and a code from the server shown in tvExchange. Every request goes through
 * one C_wodeyouhuijuanModel with the "uid" from SPHelper. OnMessageResponse tells list, code and
 * bind replies apart by URL suffix. The footer's add button, the popup's buttons and its refresh
 * text all share this activity's onClick. A successful bind requests the list again, which then
 * updates the adapter already shown.
 */
package com.valnovia.activity;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.BeeFramework.model.BusinessResponse;
import com.BeeFramework.view.ToastView;
import com.zennolin.ecar.android.ui.adapter.StoreListAdapter;
import com.valnovia.model_json.Constants_ectAPP;
import com.valnovia.model_request.C_wodeyouhuijuanModel;
import com.zennolin.ecar.android.net.NetworkHelper;
import com.valnovia.util.util.SPHelper;
import com.external.androidquery.callback.AjaxStatus;
import com.external.maxwin.view.XListView;
import com.external.maxwin.view.XListView.IXListViewListener;
import com.zennolin.ecar.android.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserCouponsActivity extends Activity implements
		BusinessResponse, IXListViewListener, OnClickListener {
	private StoreListAdapter adapter;
	private XListView xlistView;
	C_wodeyouhuijuanModel c_wodeyouhuijuanModel;
	private List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
	private PopupWindow popupWindow;
	String cid;
	boolean istrue=false;
	private Button btnAdd, btnCancel, btnSubmit;
	private TextView txtRefresh;
	private EditText edExchangeCode, etVerificationCode;
	private TextView tvExchange;
	/**
	 * Footer with the add button. Its click listener is set in onCreate, but the footer appears
	 * only once adapter() attaches it to the list.
	 */
	private View addfoot;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ct_me);
		Ct_intiTopTitle();
		cid = SPHelper.GetValueByKey(this, "uid");
		xlistView=(XListView)findViewById(R.id.ct_me_xlist);
		addfoot=LayoutInflater.from(this).inflate(R.layout.ct_xlist_addfoot, null);
		btnAdd = (Button) addfoot.findViewById(R.id.btnAdd);
		btnAdd.setOnClickListener(UserCouponsActivity.this);
		btnAdd.setText(getString(R.string.add));
		c_wodeyouhuijuanModel = new C_wodeyouhuijuanModel(this);
		c_wodeyouhuijuanModel.addResponseListener(this);
		c_wodeyouhuijuanModel.getyouhuijuan(cid);
		// Offline: show the cached coupon list
		if (C_wodeyouhuijuanModel.data!=null&&C_wodeyouhuijuanModel.data.size()!=0) {
			  if (!NetworkHelper.DetectNetWork(this).isConect()) {
				  data=C_wodeyouhuijuanModel.data;
				  adapter();
			  }
		  } 
	}

	private void adapter(){
		// Each row binds logo, name, price and expdate from the map to ivLogo, tvName, tvPrice and
		// tvTime, matched by position in the two arrays.
		adapter = new StoreListAdapter(UserCouponsActivity.this, data,
				R.layout.user_coupons_item, new String[] { "logo", "name",
						"price", "expdate" }, new int[] { R.id.ivLogo,
						R.id.tvName, R.id.tvPrice, R.id.tvTime });
		xlistView.addFooterView(addfoot);
		xlistView.setPullLoadEnable(false);
		xlistView.setPullRefreshEnable(false);
		xlistView.setRefreshTime();
		xlistView.setXListViewListener(this, 1);
		xlistView.setAdapter(adapter);
	}
	private void Ct_intiTopTitle() {
		TextView txtfanhui = (TextView) findViewById(R.id.txtfanhui);
		txtfanhui.setVisibility(View.VISIBLE);
		txtfanhui.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.tvTitle)).setText("我的优惠券");
		((TextView) findViewById(R.id.btThers)).setVisibility(View.GONE);
	}

	@Override
	public void onRefresh(int id) {
	}

	@Override
	public void onLoadMore(int id) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnAdd:
			// A new popup with new field views is built on every add click, and building it also
			// requests a fresh code for tvExchange.
			initPopupWindow();
			popupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
			popupWindow.update();
			break;
		// The refresh text inside the popup asks for another code; the GetStringCode reply writes
		// it into tvExchange.
		case R.id.txtRefresh:
			c_wodeyouhuijuanModel.getyouhuijuanRefresh(cid);
			break;
		case R.id.btnCancel:
			if (popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
			break;
		case R.id.btnSubmit:
			// Both fields only have to be non-empty; their content is not checked here, so a wrong
			// code is reported only by the BindCoupon reply.
			if (!edExchangeCode.getText().toString().equals("")
					&& !etVerificationCode.getText().toString().equals("")) {
				c_wodeyouhuijuanModel.getyouhuijuanBindCoupon(cid,
						edExchangeCode.getText().toString(),
						etVerificationCode.getText().toString());
				// The popup closes as soon as the bind request is sent, before any reply arrives;
				// the result then appears as a toast.
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
			} else {
				ToastView toast = new ToastView(this, "请输入正确兑换码");
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Builds a full-screen popup from user_add_coupons and makes this activity the click listener
	 * for cancel, submit and refresh, so onClick handles them by view id.
	 */
	private void initPopupWindow() {
		View view = LayoutInflater.from(this).inflate(
				R.layout.user_add_coupons, null);
		tvExchange = (TextView) view.findViewById(R.id.tvExchange);
		edExchangeCode = (EditText) view.findViewById(R.id.edExchangeCode);
		etVerificationCode = (EditText) view
				.findViewById(R.id.etVerificationCode);
		btnCancel = (Button) view.findViewById(R.id.btnCancel);
		btnSubmit = (Button) view.findViewById(R.id.btnSubmit);
		txtRefresh = (TextView) view.findViewById(R.id.txtRefresh);
		btnCancel.setOnClickListener(this);
		btnSubmit.setOnClickListener(this);
		txtRefresh.setOnClickListener(this);
		popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		popupWindow.setOutsideTouchable(true);
		// Focusable so the two EditText fields can take typing. The ColorDrawable is black with
		// alpha 0xB0 (176 of 255, about 69 percent), which dims the list behind.
		popupWindow.setFocusable(true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(0xB0000000));
		popupWindow.setAnimationStyle(R.style.AnimBottom);
		c_wodeyouhuijuanModel.getyouhuijuanRefresh(cid);
	}
	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
			throws JSONException {
		if (url.endsWith(Constants_ectAPP.UserCouponList)) {
			data=C_wodeyouhuijuanModel.data;
			// A list already shown (the cached one, or after a bind) is refreshed, so its footer is
			// added only once.
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}else {
				adapter();
			}
			
		}else if(url.endsWith(Constants_ectAPP.GetStringCode)){
			// tvExchange exists only after initPopupWindow has run, and initPopupWindow and
			// txtRefresh are the only places that request this code.
			tvExchange.setText(C_wodeyouhuijuanModel.Checkcode);
		}else if(url.endsWith(Constants_ectAPP.BindCoupon)){
			if (C_wodeyouhuijuanModel.istrue) {
				istrue=true;
				ToastView toast = new ToastView(this, "兑换成功");
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				c_wodeyouhuijuanModel.getyouhuijuan(cid);
			}else {
				// The failure text comes from the reply's message field; org.json's getString
				// throws JSONException if it is missing, which this method declares.
				ToastView toast = new ToastView(this, jo.getString("message"));
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		}
	}
}
