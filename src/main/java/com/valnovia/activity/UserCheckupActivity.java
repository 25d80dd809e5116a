/*
 * Lists the user's checkup reports and opens UserCheckupDetailsActivity for a tapped report. The
 * reports are fetched through C_woaichrtiyandanModel using the "uid" from SPHelper. The list is
 * built once the MatReportList reply reaches OnMessageResponse, or at once from the model's static
 * cached data when the device is offline. Pull-to-refresh and load-more are both off, so their
 * listener callbacks are empty.
 */
package com.valnovia.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.TextView;

import com.BeeFramework.model.BusinessResponse;
import com.BeeFramework.view.ToastView;
import com.zennolin.ecar.android.ui.adapter.StoreListAdapter;
import com.valnovia.model_json.Constants_ectAPP;
import com.valnovia.model_request.C_woaichrtiyandanModel;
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

public class UserCheckupActivity extends Activity implements BusinessResponse,
		IXListViewListener {
	private StoreListAdapter adapter;
	private XListView xlistView;
	TextView ct_me_text_tishi;
	private Intent intent;
	C_woaichrtiyandanModel c_woaichrtiyandanModel;
	String cid;
	/**
	 * Replaced by the model's static list on each reply; the item click handler indexes into
	 * whichever list was assigned last.
	 */
	private List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ct_me);
		Ct_intiTopTitle();
		cid = SPHelper.GetValueByKey(this, "uid");
		c_woaichrtiyandanModel=new C_woaichrtiyandanModel(this);
		c_woaichrtiyandanModel.addResponseListener(this);
		c_woaichrtiyandanModel.getaichetiyandan(cid);
		// Offline: show the cached report list
		if (C_woaichrtiyandanModel.data!=null&&C_woaichrtiyandanModel.data.size()!=0) {
			  if (!NetworkHelper.DetectNetWork(this).isConect()) {
				  data=C_woaichrtiyandanModel.data;
				  adapter();
			  }
		  }
	}

	/**
	 * Called for both the cached list and the server list, so it looks up its views each time and
	 * builds a new adapter rather than updating one.
	 */
	private void adapter() {
		xlistView =  (XListView) findViewById(R.id.ct_me_xlist);
		ct_me_text_tishi=(TextView) findViewById(R.id.ct_me_text_tishi);
		// With no reports, the hint text takes the list's place and the list is hidden; the
		// adapter is still set on the hidden list.
		if (data.size()==0) {
			ct_me_text_tishi.setVisibility(View.VISIBLE);
			ct_me_text_tishi.setText("抱歉！您暂无体验单");
			xlistView.setVisibility(View.GONE);
		}
		// Each row binds the map keys storename and reporttime to tvName and tvContext, matched by
		// position in the two arrays.
		adapter = new StoreListAdapter(this, data, R.layout.checkup_item,
				new String[] { "storename", "reporttime" }, new int[] {
						R.id.tvName, R.id.tvContext });
		xlistView.setPullLoadEnable(false);
		xlistView.setPullRefreshEnable(false);
		xlistView.setRefreshTime();
		xlistView.setXListViewListener(this, 1);
		xlistView.setAdapter(adapter);
		xlistView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				// The list's header view takes position 0
				int position = pos - 1;
				// Details open only when a connection is detected. The report's id string is
				// passed as the extra id, which UserCheckupDetailsActivity reads into reportid.
				if (!NetworkHelper.DetectNetWork(UserCheckupActivity.this)
						.isConect()) {
					ToastView toast = new ToastView(UserCheckupActivity.this,
							"请检查网络\n" + "状态后重试");
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}else{
					intent = new Intent(
							UserCheckupActivity.this,
							UserCheckupDetailsActivity.class);
					intent.putExtra("id", (String) data.get(position).get("id"));
					startActivity(intent);
				}
			}
		});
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
		((TextView) findViewById(R.id.tvTitle)).setText("爱车体检单");
		((TextView) findViewById(R.id.btThers)).setVisibility(View.GONE);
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
		// Only the report-list reply is handled; any other URL reaching this listener is ignored.
		if (url.endsWith(Constants_ectAPP.MatReportList)) {
			data=C_woaichrtiyandanModel.data;
			adapter();
		}
	}
}
