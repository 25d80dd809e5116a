/*
 * Shows the user's points screen: a header with name, score and portrait taken from shared
 * preferences, above a list of point-log entries. onCreate sends a request through
 * C_wodejifenModel and registers the activity as its listener. The answer arrives in
 * OnMessageResponse, which takes the model's static data list and builds or refreshes the list.
 * When the device is offline and that static list still holds entries from an earlier load, those
 * entries are shown at once. The refresh and load-more callbacks do nothing, as adapter() turns
 * both gestures off.
 */
package com.valnovia.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.BeeFramework.BeeFrameworkApp;
import com.BeeFramework.model.BusinessResponse;
import com.zennolin.ecar.android.ui.adapter.StoreListAdapter;
import com.valnovia.model_json.Constants_ectAPP;
import com.valnovia.model_request.C_wodejifenModel;
import com.zennolin.ecar.android.net.NetworkHelper;
import com.valnovia.util.util.SPHelper;
import com.zennolin.ecar.android.utils.StringHelper;
import com.external.androidquery.callback.AjaxStatus;
import com.external.maxwin.view.XListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.zennolin.ecar.android.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserIntegralActivity extends Activity implements
		BusinessResponse,XListView.IXListViewListener {
	private XListView xlistView;
	/**
	 * Starts empty so adapter() can test its size. Later it is replaced by the model's static
	 * list, not filled in place.
	 */
	private List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
	private StoreListAdapter adapter;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	ImageView imgHeadPic;
	private TextView tvName;
	C_wodejifenModel c_wodejifenModel;
	String cid;
	private TextView ct_text_userjifen;
	private View headView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, since Android rejects window features requested after
		// the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ct_me);
		Ct_intiTopTitle();
		xlistView = (XListView) findViewById(R.id.ct_me_xlist); // xListview控件
		LayoutInflater inflater = LayoutInflater.from(UserIntegralActivity.this);
		// Inflated with no parent so its views can be filled now. It is attached to the list only
		// in adapter().
		headView = inflater.inflate(R.layout.user_integral_view, null);
		imgHeadPic = (ImageView) headView.findViewById(R.id.ivPortraituser);

		tvName = (TextView) headView.findViewById(R.id.tvName);
		ct_text_userjifen=(TextView) headView.findViewById(R.id.ct_text_userjifen);
		// Index 0 is the name and index 1 the score, in the order of the keys passed.
		String[] userValues = SPHelper.GetValueByKey(UserIntegralActivity.this, new String[]{"userName", "userScore"});
		tvName.setText(userValues[0]);
		TextView txtScore = (TextView) headView.findViewById(R.id.txtScore);
		txtScore.setText(userValues[1]);
		cid=SPHelper.GetValueByKey(UserIntegralActivity.this, "uid");
		chulitouxiang_image();
		c_wodejifenModel = new C_wodejifenModel(UserIntegralActivity.this);
		c_wodejifenModel.addResponseListener(this);
		c_wodejifenModel.getjifen(cid,1);
		
		// Offline fallback: the list is built from the model's static data only when it is
		// non-empty and there is no connection. Otherwise the screen waits for OnMessageResponse.
		if (C_wodejifenModel.data != null && C_wodejifenModel.data.size() != 0
				&&  !NetworkHelper.DetectNetWork(UserIntegralActivity.this).isConect()) {
			data = C_wodejifenModel.data;
			adapter();
		}
		
	}
	
	private void chulitouxiang_image() {
		String[] userValues=SPHelper.GetValueByKey(UserIntegralActivity.this, new String[]{"userName", "HeadImg","carauth"});
		// The stored photo is used only when a user name is stored and WelcomeActivity.ctuserInfo
		// is null. Otherwise the head image from ctuserInfo is used if it is non-empty, and the
		// view is left unchanged when neither applies.
		if (userValues.length != 0 && WelcomeActivity.ctuserInfo==null && !StringHelper.isNullOrEmpty(userValues[0])) {
			// The loader is initialised right before each display call.
			imageLoader.init(ImageLoaderConfiguration.createDefault(UserIntegralActivity.this));
			imageLoader.displayImage(userValues[1],imgHeadPic, BeeFrameworkApp.options);
		}else {
			if (WelcomeActivity.ctuserInfo!=null&&!StringHelper.isNullOrEmpty(WelcomeActivity.ctuserInfo.getHeadImg())) {
				imageLoader.init(ImageLoaderConfiguration.createDefault(UserIntegralActivity.this));
				imageLoader.displayImage(WelcomeActivity.ctuserInfo.getHeadImg(),imgHeadPic, BeeFrameworkApp.options);
			}
		}
	}

	private void adapter() {
		// An empty list still gets an adapter. The header text then tells the user there are no
		// points.
		if (data.size()==0) {
			ct_text_userjifen.setVisibility(View.VISIBLE);
			ct_text_userjifen.setText("暂无积分");
		}
		// Each row map's logtime, content and score values go into tvTime, tvContext and tvScore,
		// matched by position in the two arrays.
		adapter = new StoreListAdapter(this, data,
				R.layout.user_integral_item, 
				new String[] { "logtime", "content", "score" },
				new int[] { R.id.tvTime, R.id.tvContext,
						R.id.tvScore });

		// Each call adds the header once more.
		xlistView.addHeaderView(headView);
		// Both pull gestures are off, which is why onRefresh and onLoadMore can stay empty.
		xlistView.setPullLoadEnable(false);
		xlistView.setPullRefreshEnable(false);
		xlistView.setRefreshTime();
		xlistView.setXListViewListener(this,1);
		xlistView.setAdapter(adapter);

	}
	private void Ct_intiTopTitle() {
		TextView txtfanhui=(TextView) findViewById(R.id.txtfanhui);
		txtfanhui.setVisibility(View.VISIBLE);
		txtfanhui.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				UserIntegralActivity.this.finish();
			}
		});
		TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("我的积分");
		TextView btThers = (TextView) findViewById(R.id.btThers);
		btThers.setVisibility(View.GONE);
		

	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
			throws JSONException {
		// Only the score-log response fills the list; other URLs are ignored. A list already shown
		// (the cached one) is refreshed, so its header is added only once.
		if (url.endsWith(Constants_ectAPP.ScoreLogList)) {
        data=C_wodejifenModel.data;
        if (adapter != null) {
        	adapter.notifyDataSetChanged();
        } else {
        	adapter();
        }
			
		}
		

	}

	@Override
	public void onRefresh(int id) {
	}

	@Override
	public void onLoadMore(int id) {
		
	}

}
