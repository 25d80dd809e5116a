/*
 * Shows the traffic-violation result screen for one car. On create it puts up a cancellable
 * progress dialog, binds the views and runs breachQueryTask with the launching Intent. In the
 * background, the task reads the "cityData" and "carData" string arrays, posts a query and parses
 * the JSON reply into BreachRecord objects. On success it first saves the query as history in
 * shared preferences. onPostExecute dismisses the dialog, then adds one BreachItem row per record
 * or shows a failure toast when the task returned null.
 */
package com.zennolin.ecar.android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zennolin.ecar.android.model.BreachRecord;
import com.zennolin.ecar.android.net.HttpHelper;
import com.zennolin.ecar.android.ui.view.BreachItem;
import com.zennolin.ecar.android.ui.view.MainTitle;
import com.zennolin.ecar.android.utils.ResUtil;
import com.zennolin.ecar.android.utils.StringHelper;
import com.zennolin.ecar.android.utils.data.SPHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BreachResultActivity extends Activity {
	private MainTitle mainTitle;// title
	private TextView txtRetry;// 重试
	private TextView txtOther;// 别人的车
	private TextView txtCarNo;// 车牌号
	private TextView txtQuery;// 上次查询
	private LinearLayout llResult;// 查询结果
	private ProgressDialog progressDialog;// 进度条
	/**
	 * Written from doInBackground, which runs on the background thread, as carData[0].
	 */
	private String carNo;

	// ui点击事件
	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 不显示title
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.breach_result);
		initCtrls();// 初始化控件

	}

	private void initCtrls() {
		// 初始化进度条
		progressDialog = ProgressDialog.show(this, "", "请稍候...", true, true);
		progressDialog.show();
		mainTitle = (MainTitle) findViewById(R.id.mainTitle);
		txtRetry = (TextView) findViewById(R.id.txtRetry);
		txtOther = (TextView) findViewById(R.id.txtOther);
		txtCarNo = (TextView) findViewById(R.id.txtCarNo);
		txtQuery = (TextView) findViewById(R.id.txtQuery);
		llResult = (LinearLayout) findViewById(R.id.llResult);
		// 查询违章
		new breachQueryTask().execute(getIntent());

		mainTitle.setTitleText("查询结果");
		mainTitle.HideThers();
		txtQuery.setOnClickListener(onClickListener);
		txtRetry.setOnClickListener(onClickListener);
		txtOther.setOnClickListener(onClickListener);
	}

	// 填充违章记录
	private void fillRecord(List<BreachRecord> result) {
		// Clearing first makes a second fill replace the rows rather than append to them.
		llResult.removeAllViews();
		for (BreachRecord br : result) {
			// BreachItem receives six strings in a fixed order: date, info, code, area, money,
			// score. Money and score are turned into text by appending "".
			llResult.addView(new BreachItem(
					BreachResultActivity.this,
					new String[] { br.getDate(), br.getInfo(), br.getCode(),
							br.getArea(), br.getMoney() + "", br.getScore() + "" }));
		}
	}

	class breachQueryTask extends AsyncTask<Intent, String, List<BreachRecord>> {

		@Override
		protected List<BreachRecord> doInBackground(Intent... params) {
			List<BreachRecord> records = null;
			// With no usable Intent the task returns null, which onPostExecute reports as a
			// failure.
			if (params != null && params.length >= 1 && params[0] != null) {
				String[] cityData = params[0].getStringArrayExtra("cityData");
				String[] carData = params[0].getStringArrayExtra("carData");
				// carData is used as [0] car number, [1] engineno, [2] classno, [3] registno.
				// cityData[0] is the city_id, and cityData[2] is prepended to the car number.
				carNo = carData[0];

				// 请求参数
				Map<String, String> param = ResUtil.getParams();
				// Only hphm is URL-encoded. For example, cityData[2] "X" and carNo "123" send the
				// encoded form of "X123".
				param.put("hphm", ResUtil.UrlEncode(cityData[2] + carNo));
				param.put("city_id", cityData[0]);
				param.put("car_type", "02");
				param.put("classno", carData[2]);
				param.put("engineno", carData[1]);
				param.put("registno", carData[3]);

				try {
					// Sends the full plate text to onProgressUpdate, so it appears on screen
					// before the network call returns.
					publishProgress(cityData[2] + carNo);
					String ret = HttpHelper.post(
							ResUtil.getReqUrl("ViolationQuery"),
							ResUtil.encryParams(param), null);
					JSONObject jo = new JSONObject(ret);
					int code = jo.getInt("code");
					// Any code other than 0 skips the history write and the parsing, and falls
					// through to return null.
					if (code == 0) {
						// 查询成功存入历史记录（只保存最新的一条）
						SPHelper.GetEdit(BreachResultActivity.this)
								.putString("breachHistory",
										StringHelper.join(new String[] {
												cityData[2], cityData[0],
												carData[0], carData[2],
												carData[1], carData[3] }, ","))
								.commit();

						// An empty "historys" array yields an empty list, not null.
						JSONArray jarr = jo.getJSONArray("historys");
						records = new ArrayList<BreachRecord>();
						for (int i = 0; i < jarr.length(); i++) {
							records.add(new BreachRecord(jarr.getJSONObject(i)));
						}
						return records;
					}
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(List<BreachRecord> result) {
			if (progressDialog != null)
				progressDialog.dismiss();
			// An empty list neither fills rows nor shows the toast, so the result area stays as it
			// was.
			if (result != null && result.size() > 0) {
				fillRecord(result);
			} else if (result == null) {// 查询失败
				Toast.makeText(BreachResultActivity.this, "操作失败，请稍后重试", Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected void onProgressUpdate(String... values) {
			// Only a single, non-empty value replaces the plate text.
			if (values != null && values.length == 1
					&& !StringHelper.isNullOrEmpty(values[0])) {
				txtCarNo.setText(values[0]);
			}
		}

	}
}
