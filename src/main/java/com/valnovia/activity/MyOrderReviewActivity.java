/*
 * Shows one order passed in as "orderData" and submits the user's star rating and comment for it.
 * onCreate fills the header from the map and wires the save button to saveReviewTask. That task
 * posts the rating, comment, order number and stored uid to the "OrderComment" request URL on a
 * background thread. A response with code 0 closes the screen with RESULT_OK; any other outcome
 * shows a retry toast and keeps the screen open.
 */
package com.valnovia.activity;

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

import com.valnovia.util.util.HttpHelper;
import com.zennolin.ecar.android.utils.ResUtil;
import com.valnovia.util.util.SPHelper;
import com.zennolin.ecar.android.ui.view.MainTitle;
import com.zennolin.ecar.android.R;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyOrderReviewActivity extends Activity {
	
	private TextView txtOrderNo;
	private TextView txtProvider;
	private TextView txtCarModel;
	private EditText txtReviewContent;
	private TextView txtSave;
	private MainTitle mainTitle;
	private TextView txtServiceType;
	private RatingBar ratingReview;
	
	//上门&到店两种图标
	Drawable[] servDrawables;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_order_review);
		// The order matters: isDD selects index 1, and every other service type selects index 0.
		servDrawables = new Drawable[]{
				getResources().getDrawable(R.drawable.my_order_list_service_sm_bg),
				getResources().getDrawable(R.drawable.my_order_list_service_dd_bg)
		};
		mainTitle = (MainTitle) findViewById(R.id.mainTitle);
		
		txtServiceType = (TextView)findViewById(R.id.txtServiceType);
		txtOrderNo = (TextView)findViewById(R.id.txtOrderNo);
		txtProvider = (TextView)findViewById(R.id.txtProvider);
		txtCarModel = (TextView)findViewById(R.id.txtCarModel);
		txtReviewContent = (EditText)findViewById(R.id.txtReviewContent);
		txtSave = (TextView)findViewById(R.id.txtSave);
		
		ratingReview = (RatingBar)findViewById(R.id.ratingReview);
		
		 //设置显示内容
		@SuppressWarnings("unchecked")
		Map<String,Object> map = (HashMap<String,Object>)getIntent().getSerializableExtra("orderData");
		// The map comes from MyOrderListActivity's row, and each key read here must be present or
		// toString throws.
		txtOrderNo.setText(map.get("orderno").toString());
		txtProvider.setText(map.get("storename").toString());
		txtCarModel.setText(map.get("carname").toString());
		// Only "1" counts as in-store. For example, "1" shows 到店服务 with servDrawables[1], while
		// any other value, such as "2", shows 上门服务 with servDrawables[0].
		Boolean isDD = map.get("servicetype").toString().equals("1");
		txtServiceType.setText(isDD?"到店服务":"上门服务");
		txtServiceType.setBackgroundDrawable(isDD?servDrawables[1]:servDrawables[0]);
		
		mainTitle.setTitleText("用户评价");
		mainTitle.HideThers();
		
		txtSave.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// The rating becomes a string by concatenation, so 3.5 stars is sent as "3.5". The
				// order number is read back from the text view set in onCreate.
				new saveReviewTask().execute(new String[][] { { ""+ratingReview.getRating(), txtReviewContent.getText().toString(),txtOrderNo.getText().toString()} });
			}
			
		});
		
		
	}
	
	
	/**
	 * 保存我的评价，参数依次为评分、评价内容、订单编码
	 */
	class saveReviewTask extends AsyncTask<String[], Void, Boolean>{

		@Override
		protected Boolean doInBackground(String[]... params) {
			if(params == null || params.length<1 || params[0] == null)
				return null;
			String star = params[0][0];
			String comment = params[0][1];
			String orderNo = params[0][2];
			// Stays null unless the server answers code 0, so IO errors, JSON errors and nonzero
			// codes all lead to the failure toast.
			Boolean ret = null;
			String cid = SPHelper.GetValueByKey(MyOrderReviewActivity.this, "uid");
			Map<String,String> map = ResUtil.getParams();
	    	map.put("cid", cid);
	    	map.put("orderno",orderNo);
	    	map.put("star", star);
	    	// Only the comment is URL-encoded before the whole map goes through
	    	// ResUtil.encryParams.
	    	map.put("comment", ResUtil.UrlEncode(comment));
	    	try {
				String reqStr = HttpHelper.post(MyOrderReviewActivity.this, ResUtil.getReqUrl("OrderComment"), ResUtil.encryParams(map),null);
				JSONObject json = new JSONObject(reqStr);
				if(json.getInt("code") == 0)
					ret = true;
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} 
			return ret;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Null and false are both treated as failure; only true sets RESULT_OK, which
			// MyOrderListActivity does not act on for review results.
			if(result != null && result){
				setResult(RESULT_OK);
				finish();
			}
			else
				Toast.makeText(MyOrderReviewActivity.this, "提交失败，请稍后重试", Toast.LENGTH_SHORT).show();
		}
		
	}
	
	

}
