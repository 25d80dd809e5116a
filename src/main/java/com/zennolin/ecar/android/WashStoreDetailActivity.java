/*
 * Shows one wash store. It first fills the views from the values the list screen put in the
 * launching Intent, then fetches the full store record by id and refreshes the views and the wash
 * items. washItemLoader copies the extras into fields on the background thread, signals
 * onProgressUpdate to paint them, and saves the fetched StoreInfo in the store field.
 * initWashItems and the navigation click both read that field. The navigation link opens the map
 * screen. Results from the order and map screens close this screen with RESULT_OK.
 */
package com.zennolin.ecar.android;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.zennolin.ecar.android.model.CleanInfo;
import com.zennolin.ecar.android.model.StoreInfo;
import com.zennolin.ecar.android.net.HttpHelper;
import com.zennolin.ecar.android.net.ImageLoader;
import com.zennolin.ecar.android.ui.view.MainTitle;
import com.zennolin.ecar.android.ui.view.WashItem;
import com.zennolin.ecar.android.utils.ResUtil;
import com.zennolin.ecar.android.utils.interactive.DPIUtil;

import java.io.IOException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WashStoreDetailActivity extends Activity 
{
	private MainTitle mainTitle;
	
	private ImageView imgStorePic;
	private TextView txtShopName;
	private TextView txtTel;
	private TextView txtAddr;
	private TextView txtNav;
	private RatingBar ratingScore;
	private LinearLayout llWashItems;
	
	/**
	 * Null until the detail request succeeds, so code that reads it must check first, as the
	 * txtNav handler does.
	 */
	private StoreInfo store;
	
	private String id;/*门店id*/
	private String name;/*门店名称*/
	private String tel;/*门店电话*/
	private String addr;/*门店地址*/
	private int star;
	private String picUrl;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		if(resultCode==RESULT_OK)
		{
			switch(requestCode)
			{
			case ContActivity.WASH_STORE_ORDER_REQUEST_CODE:
				// Passes the order screen's Intent back so the list screen can read its
				// pay_result.
				setResult(RESULT_OK, data);
				finish();
				break;
			case ContActivity.WASH_STORE_MAP_REQUEST_CODE://门店地图
				// Closes with no data. WashStoreActivity receives a null Intent for its detail request
				// and stays open.
				setResult(RESULT_OK);
				finish();
				break;
			default:
				break;
			}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wash_store_details);
		
		initCtrls();
	}
	
	private void initCtrls()
	{
		this.mainTitle=(MainTitle)findViewById(R.id.mainTitle);
		this.imgStorePic=(ImageView)findViewById(R.id.imgStorePic);
		this.txtShopName=(TextView)findViewById(R.id.txtShopName);
		this.txtTel=(TextView)findViewById(R.id.txtTel);
		this.txtAddr=(TextView)findViewById(R.id.txtAddr);
		this.txtNav=(TextView)findViewById(R.id.txtNav);
		this.ratingScore=(RatingBar)findViewById(R.id.ratingScore);
		this.llWashItems=(LinearLayout)findViewById(R.id.llWashItems);
		
		
		// Every view the loader touches has already been looked up above.
		new washItemLoader().execute(getIntent());
		
		//设置门店图片的高
		LinearLayout.LayoutParams lp=(LinearLayout.LayoutParams)imgStorePic.getLayoutParams();
		// The image height is 49% of the screen width from DPIUtil: a width of 1080 gives
		// (int)529.2, which is 529.
		lp.height=(int)(DPIUtil.getWidth()*0.49);
		
		this.mainTitle.setTitleText("优惠e洗车");
		this.mainTitle.HideThers();
		
		//点击事件
		this.txtNav.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) 
			{
				if(store==null)//门店详情尚未加载（或加载失败）
				{
					return;
				}
				Intent intent=new Intent(WashStoreDetailActivity.this, WashStoreMapActivity.class);
				intent.putExtra("id", store.getStoreId());
				intent.putExtra("name", store.getName());
				intent.putExtra("address", store.getAddress());
				intent.putExtra("lat", store.getLat());
				intent.putExtra("lng", store.getLng());
				startActivityForResult(intent, ContActivity.WASH_STORE_MAP_REQUEST_CODE);
			}});
	}
	
	/**
	 * Adds one WashItem per clean entry, passing name, price, clean id and the store's id and
	 * name. It reads the store field, so it runs only after the detail has loaded. A null or empty
	 * array adds nothing.
	 */
	private void initWashItems(CleanInfo []cleanInfos)
	{
		if(cleanInfos!=null&&cleanInfos.length>0)
		{
			for(CleanInfo ci : cleanInfos)
			{
				llWashItems.addView(new WashItem(this,new String[]{
					ci.getName(),
					ci.getPrice()+"",
					ci.getCleanId()+"",
					store.getStoreId(),
					store.getName()
				}));
			}
		}
	}
	
	/**
	 * 先显示传入的门店信息，再根据门店id获取门店详情
	 */
	class washItemLoader extends AsyncTask<Intent, String, StoreInfo>
	{

		@Override
		protected StoreInfo doInBackground(Intent... params) 
		{
			StoreInfo result=null;
			if(params!=null&&params.length>=1&&params[0]!=null)
			{
				// The extras are copied into activity fields so that onProgressUpdate can show
				// them on the UI thread.
				id=params[0].getStringExtra("id");
				name=params[0].getStringExtra("name");
				tel=params[0].getStringExtra("phone");
				addr=params[0].getStringExtra("address");
				// Defaults to 0 stars when the extra is missing.
				star=params[0].getIntExtra("star", 0);
				picUrl=params[0].getStringExtra("pic1");
				
				// Only an exactly empty string stops the load. A missing extra is null and still
				// goes on to the request.
				if("".equals(id)||"".equals(name))
				{
					return null;
				}
				// Tells onProgressUpdate to show the passed-in values while the request runs.
				publishProgress("0");
				Map<String,String>map=ResUtil.getParams();
				map.put("storeid", id);
				String ret=null;
				try {
					ret=HttpHelper.post(ResUtil.getReqUrl("CleanStoreDetail"), ResUtil.encryParams(map), null);
					JSONObject jo=new JSONObject(ret);
					if(jo.getInt("code")==0)
					{
						// Sets the activity field as well as returning it, so later code reads the
						// same object.
						store=new StoreInfo(jo.getJSONObject("store"));
						if(store!=null)
						{
							return store;
						}
					}
					
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// result is still null on every failed path, which leaves the preliminary values on
			// screen.
			return result;
		}
		
		@Override
	    protected void onPostExecute(StoreInfo result) 
		{
			if(result!=null)
			{
				txtShopName.setText(store.getName());
				txtTel.setText(store.getTel());
				txtAddr.setText(store.getAddress());
				ratingScore.setRating(store.getStar());
				// The picture is loaded unless its URL is exactly empty.
				if(!"".equals(store.getPic1()))
				{
					ImageLoader.start(store.getPic1(), imgStorePic);
				}
				
				initWashItems(store.getCleanInfos());
			}
		}
		
		@Override
		protected void onProgressUpdate(String... values) 
		{
			if(values!=null&&values.length==1)
			{
				// "0" is the only progress value published, and it means show the Intent's values.
				if(values[0].equals("0"))
				{
					txtShopName.setText(name);
					txtTel.setText(tel);
					txtAddr.setText(addr);
					ratingScore.setRating(star);
					if(!"".equals(picUrl))
					{
						ImageLoader.start(picUrl, imgStorePic);
					}
				}
			}
		}
	}
}
