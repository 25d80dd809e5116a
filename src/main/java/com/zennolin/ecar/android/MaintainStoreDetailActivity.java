/*
 * Shows one maintenance store's details, taken from the intent that started the screen. onCreate
 * binds the views and starts loadStoreInfoTask. The task's background step copies the intent
 * extras into fields, then publishes progress 0 so the UI thread can show the name, rating,
 * address and attribute tags right away. It then posts the store id to the StoreInfo request.
 * onPostExecute fills the rest from the returned StoreProfile. When there are service images, it
 * starts a MyCount timer that steps the image pager through them using the shared adSize and
 * curAdIndex fields.
 */
package com.zennolin.ecar.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.zennolin.ecar.android.model.StoreProfile;
import com.zennolin.ecar.android.net.HttpHelper;
import com.zennolin.ecar.android.net.ImageLoader;
import com.zennolin.ecar.android.ui.view.MainTitle;
import com.zennolin.ecar.android.utils.ResUtil;
import com.zennolin.ecar.android.utils.interactive.DPIUtil;
import com.draberia.CusImageIndicator.common.view.network.NetworkImageIndicatorView;

import java.io.IOException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MaintainStoreDetailActivity extends Activity {
	private MainTitle mainTitle;
	private TextView txtStoreName, txtAddr, txtIntro,txtTel;
	private RatingBar  ratingStoreScore;
	private LinearLayout llServiceContainer;
	private ImageView imgStorePhoto;
	private NetworkImageIndicatorView imgServicePhoto;
	/**
	 * Filled from the intent in loadStoreInfoTask's background step; orderData[0] is sent as the
	 * store id.
	 */
	private String[] orderData, attrs;
	private String storeName, storeAddr;
	private int star;
	/**
	 * Created only once service images arrive; its ticks advance imgServicePhoto.
	 */
	private MyCount mc;
	private Handler handler = new Handler();
	/**
	 * adSize is the number of service images; curAdIndex is the next pager page to show, and it
	 * wraps back to 0 after the last page.
	 */
	private int adSize = 0, curAdIndex = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The no-title window feature has to be requested before the content view is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mat_store_detail);
		initCtrls();
	}
	
	private void initCtrls(){
		mainTitle = (MainTitle)findViewById(R.id.mainTitle);
		txtStoreName = (TextView)findViewById(R.id.txtStoreName);
		txtAddr = (TextView)findViewById(R.id.txtAddr);
		ratingStoreScore = (RatingBar) findViewById(R.id.ratingStoreScore);
		llServiceContainer = (LinearLayout)findViewById(R.id.llServiceContainer);
		imgStorePhoto = (ImageView)findViewById(R.id.imgStorePhoto);
		imgServicePhoto = (NetworkImageIndicatorView)findViewById(R.id.imgServicePhoto);
		txtIntro = (TextView)findViewById(R.id.txtIntro);
		txtTel = (TextView)findViewById(R.id.txtTel);
		// Started with the launching intent, whose extras the background step reads.
		new loadStoreInfoTask().execute(getIntent());
		
		mainTitle.setTitleText("门店详情");
		mainTitle.HideThers();
		// Both photo areas get a height of 60% of the DPIUtil width (a width of 1080 gives 648),
		// set by changing their existing layout params in place.
		int photoHeight = (int)(DPIUtil.getWidth() * 0.6);
		LinearLayout.LayoutParams param = (LinearLayout.LayoutParams)imgStorePhoto.getLayoutParams();
		param.height = photoHeight;
		
		 param = (LinearLayout.LayoutParams)imgServicePhoto.getLayoutParams();
		 param.height = photoHeight;
	}
	
	/**
	 * 填充保养属性列表
	 * @param container
	 * @param values
	 */
	public void fillMatAttr(View container, String[] values){
		// Each value at index j takes the background at colorBgs[j], so values can hold at most
		// four entries.
		int[] colorBgs = new int[]{ R.drawable.mat_appoint_list_pay_bg, R.drawable.mat_appoint_list_service_bg, R.drawable.mat_appoint_list_arrive_bg, R.drawable.mat_appoint_list_4s_bg};
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		int margin = DPIUtil.dip2px(3f);
		int padin_hor = DPIUtil.dip2px(5f);
		int padin_ver = DPIUtil.dip2px(3f);
		params.setMargins(margin, margin, margin, margin);
		params.gravity = Gravity.CENTER;
		((LinearLayout)container).removeAllViews();
		// Old tags are removed first, so repeated calls replace the tags rather than add to them;
		// every new TextView shares the same params and padding.
		for(int j =0;j < values.length;j++){
			TextView textView = new TextView(this);
			textView.setLayoutParams(params);
			textView.setText(values[j]);
			textView.setTextColor(Color.WHITE);
			textView.setBackgroundDrawable(getResources().getDrawable(colorBgs[j]));
			textView.setPadding(padin_hor, padin_ver, padin_hor, padin_ver);
			((LinearLayout)container).addView(textView);
		}
	}
	
	/**
	 * Built with 600000 ms and 2500 ms ticks in onPostExecute, so it gives about 240 steps of the
	 * service-image pager.
	 */
	class MyCount extends CountDownTimer {     
        public MyCount(long millisInFuture, long countDownInterval) {     
           super(millisInFuture, countDownInterval);     
        }     
              
        @Override   
        public void onFinish() {   
        	// Ends the timer when the countdown runs out, so the pager stops advancing after ten
        	// minutes.
        	mc.cancel();
        }     
      
        @Override     
        public void onTick(long millisUntilFinished){     
        	// Each tick shows page curAdIndex after 60 ms and then moves the index on; with adSize
        	// 3 the pages run 0, 1, 2, and the index wraps from 3 back to 0.
        	handler.postDelayed(new Runnable() {
				@Override
				public void run() {
				 imgServicePhoto.getViewPager().setCurrentItem(curAdIndex++);
				 curAdIndex = curAdIndex > adSize - 1 ? 0 : curAdIndex;
				}
			},60);
        }  
    }
	
	class loadStoreInfoTask extends AsyncTask<Intent, Integer, StoreProfile>{

		@Override
		protected StoreProfile doInBackground(Intent... params) {
			// Without an intent the result is null, and onPostExecute leaves the screen as it is.
			if(params == null || params.length < 1 || params[0] == null) return null;
			orderData = params[0].getStringArrayExtra("OrderData");
			storeName = params[0].getStringExtra("name");
			attrs = params[0].getStringArrayExtra("attr");
			star = params[0].getIntExtra("star", 0);
			storeAddr = params[0].getStringExtra("address");
			StoreProfile store = null;
			
			// Without OrderData no progress is published and no request is made, so the screen
			// stays empty.
			if(orderData != null){
			// The fields above are set before this call, so onProgressUpdate can show the intent's
			// name, rating, address and tags while the request runs.
			publishProgress(0);
			Map<String,String> map = ResUtil.getParams();
			
			map.put("storeid", orderData[0]);
			try {
				String ret = HttpHelper.post(ResUtil.getReqUrl("StoreInfo"), ResUtil.encryParams(map), null);
				JSONObject jo = new JSONObject(ret);
				// Only code 0 yields a profile; any other code, or an IO or JSON error, leaves
				// store null.
				if(jo.getInt("code") == 0){
					store = new StoreProfile(jo.getJSONObject("store"));
					
					return store;
				}
				
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			}
			return store;
		}
		
		@Override
		protected void onPostExecute(StoreProfile store) {
			if(store != null){
			   txtStoreName.setText(store.getName());
			   txtAddr.setText(store.getAddress());
			   ratingStoreScore.setRating(store.getStar());
			   txtIntro.setText(store.getDescription());
			   txtTel.setText(store.getPhone());
			   txtTel.setVisibility(View.VISIBLE);
			   
			   // The carousel restarts from page 0, with one pager page per service image URL.
			   if(store.getServiceImg().length > 0){
				   imgServicePhoto.setupLayoutByImageUrl(store.getServiceImg());
				   imgServicePhoto.show();
				   adSize = store.getServiceImg().length;
				   curAdIndex = 0;
				   mc = new MyCount(600000, 2500);
				   mc.start();
			   }
			   
			   if(!"".equals(store.getPic1())){
				   ImageLoader.start(store.getPic1(), imgStorePhoto);
			   }
			}
		}
		
		@Override
		protected void onProgressUpdate(Integer... values) {
			// Only a single value is handled, and only 0 has a case.
			if(values == null || values.length != 1 || values[0] == -1) return;
			switch (values[0].intValue()) {
			case 0:
				   txtStoreName.setText(storeName);
				   ratingStoreScore.setRating(star);
				   txtAddr.setText(storeAddr);
				   fillMatAttr(llServiceContainer, attrs);
				break;
			}
		}
	}
}
