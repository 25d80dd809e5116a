/*
 * Shows one checkup report. The id extra from the list screen and the "uid" from SPHelper are sent
 * through C_woaichrtiyandanqkModel. The MatReportDetail reply fills four header fields and a list
 * of detail rows, all read from static fields of the model. The same static rows serve as an
 * offline cache when no connection is detected. Refresh and load-more are off.
 */
package com.valnovia.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;

import com.BeeFramework.model.BusinessResponse;
import com.zennolin.ecar.android.ui.adapter.UserCheckupDetailsAdapter;
import com.valnovia.model_json.Constants_ectAPP;
import com.zennolin.ecar.android.model.ReportDetailInfo;
import com.valnovia.model_request.C_woaichrtiyandanqkModel;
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

public class UserCheckupDetailsActivity extends Activity implements
		BusinessResponse, IXListViewListener {
	private UserCheckupDetailsAdapter adapter;
	private XListView xlistView;
	C_woaichrtiyandanqkModel c_woaichrtiyandanqkModel;
	String cid;
	private Intent intent;
	/**
	 * Reassigned to the model's static list; the adapter is built around whichever list is current
	 * when adapter() runs.
	 */
	private List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
	private TextView txtProvider, txtCarNumber, txtCarType, txtTestingDate;
	private View headView;
	private ReportDetailInfo Info;
	private String reportid;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ct_me);
		Ct_intiTopTitle();
		intent = this.getIntent();
		// Intent.getStringExtra returns null when no id extra was sent; the value goes to the
		// request as is.
		reportid = intent.getStringExtra("id");
		cid = SPHelper.GetValueByKey(this, "uid");
		xlistView = (XListView) findViewById(R.id.ct_me_xlist);
		// Inflated without a parent so it can be attached as the list header. Its four fields are
		// looked up once here, so the reply only has to set their text.
		headView = LayoutInflater.from(this).inflate(R.layout.user_coupons_view, null);
		txtProvider = (TextView) headView.findViewById(R.id.txtProvider);
		txtCarNumber = (TextView) headView.findViewById(R.id.txtCarNumber);
		txtCarType = (TextView) headView.findViewById(R.id.txtCarType);
		txtTestingDate = (TextView) headView.findViewById(R.id.txtTestingDate);

		c_woaichrtiyandanqkModel = new C_woaichrtiyandanqkModel(this);
		c_woaichrtiyandanqkModel.addResponseListener(this);
		c_woaichrtiyandanqkModel.getaichetiyandan(cid, reportid);
		// Offline: show the cached report details
		if (C_woaichrtiyandanqkModel.data!=null&&C_woaichrtiyandanqkModel.data.size()!=0) {
			  if (!NetworkHelper.DetectNetWork(this).isConect()) {
				  data=C_woaichrtiyandanqkModel.data;
				  adapter();
			  }
		  }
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
		((TextView) findViewById(R.id.tvTitle)).setText("爱车车况详情");
		((TextView) findViewById(R.id.btThers)).setVisibility(View.GONE);
	}

	/**
	 * Attaches the header and the adapter; the header is added before setAdapter so it sits above
	 * the detail rows.
	 */
	private void adapter() {
		adapter = new UserCheckupDetailsAdapter(this, data);
		xlistView.addHeaderView(headView);
		xlistView.setPullLoadEnable(false);
		xlistView.setPullRefreshEnable(false);
		xlistView.setRefreshTime();
		xlistView.setXListViewListener(this, 1);
		xlistView.setAdapter(adapter);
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
		if (url.endsWith(Constants_ectAPP.MatReportDetail)) {
			// The header texts are set from the model's static fields before the list is built
			// around the reply's rows.
			txtProvider.setText(C_woaichrtiyandanqkModel.txtProvider);
			txtCarNumber.setText(C_woaichrtiyandanqkModel.txtCarNumber);
			txtCarType.setText(C_woaichrtiyandanqkModel.txtCarType);
			txtTestingDate.setText(C_woaichrtiyandanqkModel.txtTestingDate);
			data=C_woaichrtiyandanqkModel.data;
			adapter();
		}
	}
}
