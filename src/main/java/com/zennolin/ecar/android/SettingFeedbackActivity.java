/*
 * Collects a contact and an opinion and posts both to the server's "Feedback" endpoint. The
 * contact box is prefilled from the stored "userName", and both boxes must be non-empty before the
 * upload task runs. The task turns a reply with code 0 into 1 and every other outcome into null,
 * and onPostExecute decides from that whether the screen closes.
 */
package com.zennolin.ecar.android;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.zennolin.ecar.android.net.HttpHelper;
import com.zennolin.ecar.android.ui.view.MainTitle;
import com.zennolin.ecar.android.utils.ResUtil;
import com.zennolin.ecar.android.utils.data.SPHelper;

import java.io.IOException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingFeedbackActivity extends Activity {
	
	private MainTitle mainTitle;
	
	private EditText etPhone;
	private EditText edOpinion;
	private Button btnAdd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Called after super.onCreate but still before setContentView, which is the order Android
		// requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.set_feedback);
        initCtrls();
	} 
	
	private void initCtrls(){
		mainTitle = (MainTitle) findViewById(R.id.mainTitle);
		etPhone = (EditText) findViewById(R.id.etPhone);
		edOpinion = (EditText) findViewById(R.id.edOpinion);
		btnAdd = (Button) findViewById(R.id.btnAdd);

		mainTitle.setTitleText("意见反馈");
		mainTitle.HideThers();
		
		btnAdd.setOnClickListener(onClickListener);
		// Prefills the contact box with the stored user name so a logged-in user need not retype
		// it.
		if(SPHelper.GetValueByKey(this, "userName") != ""){
			etPhone.setText(SPHelper.GetValueByKey(this, "userName"));
		}
		
	}

	View.OnClickListener onClickListener = new View.OnClickListener()
	{
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.btnAdd:
				// An empty contact or an empty opinion stops the send and shows the "complete the
				// form" toast.
				if(etPhone.getText().toString().equals("") || edOpinion.getText().toString().equals("")){
					Toast.makeText(SettingFeedbackActivity.this, getString(R.string.set_feedback_complete_message), Toast.LENGTH_LONG).show();
				}else if(etPhone.getText().toString().equals("")){
					Toast.makeText(SettingFeedbackActivity.this, getString(R.string.set_feedback_feedback_message), Toast.LENGTH_LONG).show();
				}else{
					// Both values go in as one row, with contact at index 0 and opinion at index
					// 1, as doInBackground reads them.
					new feedBack().execute(new String[][]{{etPhone.getText().toString() , edOpinion.getText().toString()}});
				}
				
				break;
			}
		}
	};
	
	/**
	 * Returns 1 only when the server answers code 0; a non-zero code, an IOException or a
	 * JSONException all leave null.
	 */
	class feedBack extends AsyncTask<String[],Void,Integer>{
		

		@Override
		public Integer doInBackground(String[]... params) {
			Integer result = null;
			if(params != null && params.length >= 1 && !"".equals(params[0])){
				String[] data = params[0];
				Map<String, String> ps = ResUtil.getParams();
				// Both fields are URL-encoded before encryption and posting.
				ps.put("name", ResUtil.UrlEncode(data[0]));
				ps.put("msg", ResUtil.UrlEncode(data[1]));
				String resultStr = null;
				try {
					resultStr = HttpHelper.post(ResUtil.getReqUrl("Feedback"),  ResUtil.encryParams(ps), null);
					JSONObject json = new JSONObject(resultStr);
					if(json.getInt("code") == 0){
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
		protected void onPostExecute(Integer result){
			// The screen closes with RESULT_OK and thanks only on success; on failure it says so
			// and stays, keeping the text for another try.
			if(result != null && result > 0){
				Toast.makeText(SettingFeedbackActivity.this, getString(R.string.set_feedback_feedback_thank_you), Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(SettingFeedbackActivity.this, getString(R.string.set_feedback_feedback_message), Toast.LENGTH_LONG).show();
				return;
			}
			setResult(RESULT_OK);
			finish();
		}
	}
	
}
