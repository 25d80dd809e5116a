/*
 * Shows the user's points: a header with the stored name and score sits above a list of score-log
 * entries. initCtrls adds the header, then starts a background task that fetches the first page of
 * the log for the stored uid. The task fills the shared data list off the UI thread, and
 * onPostExecute binds those rows to the item layout.
 */
package com.zennolin.ecar.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.zennolin.ecar.android.model.ScoreLogInfo;
import com.zennolin.ecar.android.net.HttpHelper;
import com.zennolin.ecar.android.ui.adapter.StoreListAdapter;
import com.zennolin.ecar.android.ui.view.MainTitle;
import com.zennolin.ecar.android.utils.ResUtil;
import com.zennolin.ecar.android.utils.data.SPHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserIntegralActivity extends Activity {

	private MainTitle mainTitle;
	private ListView lvIntegral;
	private TextView tvName;
	private View headerView;
	/**
	 * One map per log entry, keyed id, score, content and logtime; the task fills it on its worker
	 * thread and it is handed to the adapter only in onPostExecute.
	 */
	private List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
	private StoreListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.user_integral);

		initCtrls();
	}

	@SuppressLint("InflateParams")
	private void initCtrls() {
		mainTitle = (MainTitle) findViewById(R.id.mainTitle);
		lvIntegral = (ListView) findViewById(R.id.lvIntegral);

		LayoutInflater inflater = LayoutInflater.from(this);
		// Inflated with no parent because it becomes a ListView header, which is why the
		// InflateParams lint warning is suppressed.
		headerView = inflater.inflate(R.layout.user_integral_view, null);
		tvName = (TextView) headerView.findViewById(R.id.tvName);

		mainTitle.setTitleText("我的积分");
		mainTitle.HideThers();

		String[] spVals = SPHelper.GetValueByKey(this, new String[] {
				"userName", "userScore" });
		tvName.setText(spVals[0]);

		TextView txtScore = (TextView) headerView.findViewById(R.id.txtScore);
		txtScore.setText(spVals[1]);

		lvIntegral.addHeaderView(headerView);

		new getIntegralList().execute(SPHelper.GetValueByKey(this, "uid"));
	}

	class getIntegralList extends AsyncTask<String, Void, Boolean> {

		@Override
		protected Boolean doInBackground(String... params) {

			// Base request parameters plus the stored uid as cid and a fixed page of 1, so only
			// the first page of the log is loaded.
			Map<String, String> map = ResUtil.getParams();
			map.put("cid", params[0]);
			map.put("page", "1");
			
			try {
				String ret = HttpHelper.post(ResUtil.getReqUrl("ScoreLogList"),
						ResUtil.encryParams(map), null);
				JSONObject jo = new JSONObject(ret);
				if (jo.getInt("code") == 0) {
					JSONArray jarr = jo.getJSONArray("loglist");
					int len = jarr.length();
					for (int i = 0; i < len; i++) {
						ScoreLogInfo info = new ScoreLogInfo(jarr.getJSONObject(i));
						if (info != null) {
							Map<String, Object> carMap = new HashMap<String, Object>();
							carMap.put("id", info.getScorelogid());
							carMap.put("score", info.getScore());
							carMap.put("content", info.getContent());
							
							// The first eight characters of logtime are read as yyyyMMdd and
							// rewritten as yyyy-MM-dd; a shorter value throws, which ends the loop
							// at that entry through the catch below.
							String year = info.getLogtime().substring(0, 4);
							String month = info.getLogtime().substring(4, 6);
							String day = info.getLogtime().substring(6, 8);
							
							carMap.put("logtime", year + "-" + month + "-" +day);
							
							data.add(carMap);
						}
					}
				}
			} catch (Exception ex) {
			}

			// Returns true on every path, so onPostExecute always sets the adapter, with an empty
			// list when the request or parsing failed.
			return true;
		}

		@Override
		protected void onPostExecute(final Boolean result) {
			if (result != null && result) {
				// logtime, content and score, in that order, fill tvTime, tvContext and tvScore in
				// each row.
				adapter = new StoreListAdapter(
						UserIntegralActivity.this,
						data,
						R.layout.user_integral_item,
						new String[] { "logtime", "content", "score" },
						new int[] { R.id.tvTime, R.id.tvContext, R.id.tvScore });

				lvIntegral.setAdapter(adapter);
			}
		}
	}

}
