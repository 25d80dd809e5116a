/*
 * Lets the user rate and comment on one order passed in from the order list. initCtrls fills the
 * header from the row map in the orderData extra and wires the save button. That button sends the
 * star rating, the comment text and the order number to saveReviewTask. The task posts them with
 * the stored user id to the OrderComment endpoint and, on code 0, returns RESULT_OK and closes;
 * any other outcome shows a toast and keeps the screen open.
 */
package com.zennolin.ecar.android;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zennolin.ecar.android.net.HttpHelper;
import com.zennolin.ecar.android.ui.view.MainTitle;
import com.zennolin.ecar.android.utils.ResUtil;
import com.zennolin.ecar.android.utils.data.SPHelper;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyOrderReviewActivity extends Activity {
	private MainTitle mainTitle;
	private TextView txtServiceType;
	private TextView txtOrderNo;
	private TextView txtProvider;
	private TextView txtCarModel;
	private TextView txtSave;
	private EditText txtReviewContent;
	private RatingBar ratingReview;
	/**
	 * Index 0 is the home-service background, index 1 the in-store one.
	 */
	Drawable[] servDrawables;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_order_review);
		initCtrls();
	}

	private void initCtrls(){
		servDrawables = new Drawable[]{
				getResources().getDrawable(R.drawable.my_order_list_service_sm_bg),
				getResources().getDrawable(R.drawable.my_order_list_service_dd_bg)
		};
		
		mainTitle=(MainTitle)findViewById(R.id.mainTitle);
		txtServiceType=(TextView)findViewById(R.id.txtServiceType);
		txtOrderNo=(TextView)findViewById(R.id.txtOrderNo);
		txtProvider=(TextView)findViewById(R.id.txtProvider);
		txtCarModel=(TextView)findViewById(R.id.txtCarModel);
		txtReviewContent=(EditText)findViewById(R.id.txtReviewContent);
		txtSave=(TextView)findViewById(R.id.txtSave);
		ratingReview = (RatingBar)findViewById(R.id.ratingReview);
		
		// Expects the HashMap row built by the order list, with orderno, storename, carname and
		// servicetype keys; each value is read through toString.
		Map<String, Object> map = (HashMap<String, Object>) getIntent().getSerializableExtra("orderData");
		txtOrderNo.setText(map.get("orderno").toString());
		txtProvider.setText(map.get("storename").toString());
		txtCarModel.setText(map.get("carname").toString());
		// A servicetype of "1" means in-store service; any other value is shown as home service.
		Boolean isDD = map.get("servicetype").toString().equals("1");
		txtServiceType.setText(isDD ? "到店服务" : "上门服务");
		txtServiceType.setBackgroundDrawable(isDD ? servDrawables[1] : servDrawables[0]);
		
		mainTitle.setTitleText("用户评价");
		mainTitle.HideThers();
		
		txtSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The rating float is turned into text, so four and a half stars send "4.5". The
				// order matters, because the task reads star, comment and order number by index.
				new saveReviewTask().execute(new String[][]{{
					ratingReview.getRating()+"",
					txtReviewContent.getText().toString(),
					txtOrderNo.getText().toString()
				}});
			}
		});
	}
	
	class saveReviewTask extends AsyncTask<String[], Void, Boolean>{
		@Override
		protected Boolean doInBackground(String[]... params) {
			// b is never set to false: a missing parameter array, a non-zero code or an error all
			// leave it null, and onPostExecute treats null as failure.
			Boolean b = null;
			if (params != null && params.length >= 1 && params[0] != null) {
				String star = params[0][0];
				String comment = params[0][1];
				String orderNo = params[0][2];
				String cid = SPHelper.GetValueByKey(MyOrderReviewActivity.this, "uid");
				Map<String,String> map = ResUtil.getParams();
				map.put("cid",cid);
				map.put("orderno",orderNo);
				map.put("star", star);
				// Only the free-text comment is URL-encoded before the whole map is passed to
				// encryParams.
				map.put("comment", ResUtil.UrlEncode(comment));
				try {
					String ret = HttpHelper.post(ResUtil.getReqUrl("OrderComment"), ResUtil.encryParams(map), null);
					JSONObject jo = new JSONObject(ret);
					if(jo.getInt("code") == 0) b = true;
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return b;
		}
		@Override
		protected void onPostExecute(Boolean result) {
			if (result != null && result) {
				// RESULT_OK makes the order list reload under ACOUNT_MYORDER_REVIEW_REQUEST_CODE.
				setResult(RESULT_OK);
				finish();
			} else {
				Toast.makeText(MyOrderReviewActivity.this, "提交失败，请稍后重试", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
