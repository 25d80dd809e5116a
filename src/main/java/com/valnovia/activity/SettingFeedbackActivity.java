/*
 * Collects user feedback: a phone field prefilled from stored "userName" and an opinion field.
 * Submit checks that both fields have text, then runs feedBack, which posts both values,
 * URL-encoded and encrypted, to the "Feedback" endpoint on a background thread. Only a reply with
 * code 0 counts as success: the screen then thanks the user and closes with RESULT_OK, and
 * otherwise shows the feedback error toast.
 */
package com.valnovia.activity;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.BeeFramework.view.ToastView;
import com.valnovia.util.util.HttpHelper;
import com.zennolin.ecar.android.utils.ResUtil;
import com.valnovia.util.util.SPHelper;
import com.zennolin.ecar.android.ui.view.MainTitle;
import com.zennolin.ecar.android.R;

import java.io.IOException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置,意见反馈
 */
public class SettingFeedbackActivity extends Activity implements
		View.OnClickListener {
	/**
	 * Set to this in onCreate so feedBack, an inner task, can show toasts and post with it.
	 */
	Context context;

	private EditText etPhone;
	private EditText edOpinion;
	private Button btnAdd;
	private MainTitle mainTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.set_feedback);
		context = this;
		initCtrls();

	}

	private void initCtrls() {
		mainTitle = (MainTitle) findViewById(R.id.mainTitle);
		etPhone = (EditText) findViewById(R.id.etPhone);
		edOpinion = (EditText) findViewById(R.id.edOpinion);
		btnAdd = (Button) findViewById(R.id.btnAdd);
		mainTitle.setTitleText("意见反馈");
		mainTitle.HideThers();
		btnAdd.setOnClickListener(this);
		if (SPHelper.GetValueByKey(this, "userName") != "") {
			etPhone.setText(SPHelper.GetValueByKey(this, "userName"));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnAdd:
			if ((etPhone.getText().toString().equals(""))
					|| (edOpinion.getText().toString().equals(""))) {
				ToastView to = new ToastView(context,
						R.string.set_feedback_complete_message);
				to.setGravity(Gravity.CENTER, 0, 0);
				to.show();
				return;
			} else if (etPhone.getText().toString().equals("")) {
				ToastView to = new ToastView(context,
						R.string.set_feedback_feedback_message);
				to.setGravity(Gravity.CENTER, 0, 0);
				to.show();
				return;
			} else {
				feedBack fb = new feedBack();
				// A one-row array, so the varargs parameter receives one String[] with the phone
				// at 0 and the opinion at 1.
				String[][] userData = { { etPhone.getText().toString(),
						edOpinion.getText().toString() } };
				fb.execute(userData);
			}
			break;
		}
	}

	class feedBack extends AsyncTask<String[], Void, Integer> {

		@Override
		public Integer doInBackground(String[]... params) {
			// Stays null for every failure, which onPostExecute treats as not sent.
			Integer result = null;
			if ((params != null) && (params.length >= 1)
					&& (!"".equals(params[0]))) {
				String[] userData = params[0];
				// The base request parameters are extended with the two encoded values before
				// encryParams builds the request.
				Map<String, String> map = ResUtil.getParams();
				map.put("name", ResUtil.UrlEncode(userData[0]));
				map.put("msg", ResUtil.UrlEncode(userData[1]));
				String ret;
				try {
					// Runs on the AsyncTask's background thread, so the network call does not
					// block the screen.
					ret = HttpHelper.post(context,
							ResUtil.getReqUrl("Feedback"),
							ResUtil.encryParams(map), null);
					JSONObject jsObj = new JSONObject(ret);
					// Only code 0 sets 1; any other code, an IOException or a JSONException leaves
					// null.
					if ((jsObj.getInt("code") == 0)) {
						result = 1;
					}
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// Thanks and closing with RESULT_OK on success; on failure the screen stays with its text.
			if ((result != null) && (result > 0)) {
				ToastView to = new ToastView(context,
						R.string.set_feedback_feedback_thank_you);
				to.setGravity(Gravity.CENTER, 0, 0);
				to.show();
			} else {
				ToastView to = new ToastView(context,
						R.string.set_feedback_feedback_message);
				to.setGravity(Gravity.CENTER, 0, 0);
				to.show();
				return;
			}
			setResult(RESULT_OK);
			finish();
		}
	}
}
