/*
 * Keeps the car rows in data, the list the adapter was built on, and changes them only through
 * getCarList. That task replaces the list's contents after a successful UserCarList call.
 * Set-default, delete and add each post to the server and, on success, run getCarList again so the
 * rows match the server after the change. While loading, getCarList broadcasts the user's default
 * car, or none, so receivers can update the account. Every request uses cid, which is taken from
 * the userData extra.
 */
package com.zennolin.ecar.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zennolin.ecar.android.model.CarInfo;
import com.zennolin.ecar.android.model.UserInfo;
import com.zennolin.ecar.android.net.HttpHelper;
import com.zennolin.ecar.android.ui.adapter.UserCarListAdapter;
import com.zennolin.ecar.android.ui.view.MainTitle;
import com.zennolin.ecar.android.utils.ResUtil;
import com.draberia.Alter.ui.CusAlertDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the user's cars. Tapping or long-pressing a row offers set-default or delete. Adding a car
 * goes through AddCarActivity with request MAT_ADDCAR_REQUEST_CODE.
 */
public class UserCarListActivity extends Activity
{
	private MainTitle mainTitle;
	private RelativeLayout rlAddCar;
	private ListView lvCarlist;

	private String cid;
	/**
	 * Shared with the adapter and refilled in place by getCarList, so the adapter keeps working on
	 * the same list object.
	 */
	private List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
	private UserCarListAdapter adapter;
	private UserInfo userInfo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.user_car_list);
		
		initCtrls();
	}	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if(resultCode == RESULT_OK)//操作成功
		{
			switch (requestCode) 
			{
			case ContActivity.MAT_ADDCAR_REQUEST_CODE://选择车型返回
				new saveCarTask().execute(data);
				break;
			default:
				break;
			}
		}
	}
	
	private void initCtrls()
	{
		mainTitle = (MainTitle) findViewById(R.id.mainTitle);
		rlAddCar = (RelativeLayout) findViewById(R.id.rlAddCar);
		lvCarlist = (ListView) findViewById(R.id.lvCarlist);
		adapter = new UserCarListAdapter(this,data);
		// Row buttons in the adapter post here: arg1 is the car id, and a what of DEFAULT means
		// set default while anything else means delete, matching carOpTask's operation codes 0 and
		// 1.
		adapter.parentHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				new carOpTask().execute(new Integer[]{msg.arg1, msg.what == UserCarListAdapter.DEFAULT ? 0 : 1});
			}
		};
		lvCarlist.setAdapter(adapter);
		
		Intent intent = getIntent();
		// Without a user in the extra, cid stays null and no list is fetched.
		if(intent != null)
		{
			userInfo = intent.getParcelableExtra("userData");
			if(userInfo != null)
			{
				cid = userInfo.getCid();
				new getCarList().execute();	
			}			
		}
		
		mainTitle.setTitleText("我的爱车");
		mainTitle.HideThers();
		
		rlAddCar.setOnClickListener(onClickListener);
		lvCarlist.setOnItemClickListener(onItemclickListener);
		lvCarlist.setOnItemLongClickListener(onItemLongClickListener);
	}
	
	AdapterView.OnItemClickListener onItemclickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// usercarid was put into each row map by getCarList as a boxed integer.
			showOpDialog((Integer)(data.get(position).get("usercarid"))) ;	
		}
	};
	
	AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			showOpDialog((Integer)(data.get(position).get("usercarid"))) ;
			return false;
		}
	};
	
	/**
	 * 对车辆操作
	 * @param carId
	 */
	public void showOpDialog(final int carId) 
	{
	    // The chosen item position becomes the operation: 0 sets this car as default, 1 deletes
	    // it.
	    String[] d = {"设为默认","删除车辆"};
	    AlertDialog.Builder bd = new CusAlertDialog.Builder(this);
	    bd.setTitle(getString(R.string.change_img_source));
	    final AlertDialog   dialog = bd.setItems(d, new DialogInterface.OnClickListener() {
	    	
          @Override
          public void onClick(DialogInterface dialogInterface, int pos) {
         	  new carOpTask().execute(new Integer[]{carId,pos});
          }
	    }).create();
	    dialog.show(); 
	  }
	
	/***
	 * 对车辆操作
	 * params[0] 车辆ID，params[1] 操作（0 设为默认，其他 删除）
	 */
	class carOpTask extends AsyncTask<Integer, Void, Boolean>  
	{
		@Override
		protected Boolean doInBackground(Integer... params) 
		{
			// Posts to SetDefaultUserCar for operation 0 and to DelUserCar otherwise; any
			// exception or a reply code other than 0 yields false.
			Map<String, String> map = ResUtil.getParams();
			map.put("cid", cid);
			map.put("usercarid", params[0] + "");
			String ret;
			try  
			{
				ret = HttpHelper.post(
						ResUtil.getReqUrl(params[1] == 0?"SetDefaultUserCar":"DelUserCar"),
						ResUtil.encryParams(map), null);
				JSONObject jo = new JSONObject(ret);
				int code = jo.getInt("code");
				if (code == 0) 
				{
					return true;
				}
			} catch (Exception e) 
			{
			}
			return false;
		} 
		
		@Override
		protected void onPostExecute(Boolean result)
		{			
			// Failure shows a toast; success reloads the list so the new default flag or the
			// removal appears.
			if (result == null || !result) 
			{
				Toast.makeText(UserCarListActivity.this, "操作失败，请稍后重试", Toast.LENGTH_SHORT).show();				
			} else 
			{
				new getCarList().execute();
			}
		}
	}
	
	class getCarList extends AsyncTask<String, CarInfo, Boolean>  
	{
		// rows are built here off the main thread and handed to the list in onPostExecute
		private List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();

		@Override
		protected Boolean doInBackground(String... params) 
		{
			Map<String, String> map = ResUtil.getParams();
			map.put("cid", cid);
			String ret;
			try  
			{
				ret = HttpHelper.post(ResUtil.getReqUrl("UserCarList"),
						ResUtil.encryParams(map), null);
				JSONObject jo = new JSONObject(ret);
				int code = jo.getInt("code");
				if (code == 0) 
				{
					Map<String, Object> carMap;
					JSONArray jarr = jo.getJSONArray("carlist");
					// Each car in carlist becomes one map keyed for the adapter.
					for (int i = 0; i < jarr.length(); i++)
					{
						CarInfo carinfo = new CarInfo(jarr.getJSONObject(i));
						if (carinfo != null) 
						{
							carMap = new HashMap<String, Object>();
							carMap.put("usercarid",carinfo.getUsercarid());
							carMap.put("logo", carinfo.getLogo());
							carMap.put("brandname",carinfo.getBrandname());
							carMap.put("modelname",carinfo.getModelname());
							carMap.put("productname",carinfo.getProductname());
							carMap.put("isdefault",carinfo.getIsdefault());
							carMap.put("platenumber",carinfo.getPlatenumber());
							
							//更新账户默认车辆信息
							if(carinfo.getIsdefault().equals("1"))
							{
								// The car flagged isdefault "1" is handed to the UI thread so the
								// account's default car is updated.
								publishProgress(new CarInfo[]{carinfo});
							}
							data.add(carMap);
						}
					}
					
					// With no cars, an empty CarInfo is published so onProgressUpdate can clear
					// the account's car.
					if(data.size() == 0)
					{
						publishProgress(new CarInfo[]{new CarInfo()});
					}
					return true;
				}
			} catch (Exception e) 
			{
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) 
		{			
			if (result != null && result) 
			{
				// Cleared and refilled rather than reassigned, so the adapter, built on this same
				// list object, sees the new rows.
				UserCarListActivity.this.data.clear();
				UserCarListActivity.this.data.addAll(data);
				adapter.notifyDataSetChanged();
			}
		}
		
		@Override
		protected void onProgressUpdate(CarInfo... values) 
		{
			if(userInfo != null && values.length > 0)
			{
				// A car counts only if its model id is positive; otherwise the account's car is
				// set to null and -1 is broadcast as usercarid.
				CarInfo ci = values[0] != null && values[0].getModelid() > 0 ?values[0]:null;
				userInfo.setCarInfo(ci);
				
			    //广播更新登录信息
	            Intent intent = new Intent("com.zennolin.ecar.android.user.auth");
	            // Restricts delivery of the broadcast to this app's own package.
	            intent.setPackage(getPackageName());
	            intent.putExtra("cid", cid);
	            intent.putExtra("_id", userInfo);
	            intent.putExtra("usercarid", ci != null ?userInfo.getCarInfo().getUsercarid():-1);
	            sendBroadcast(intent);
			}
		}
	}
	
	class saveCarTask extends AsyncTask<Intent, Void, Boolean>  
	{
		@Override
		protected Boolean doInBackground(Intent... params) 
		{
			// A missing result intent yields false, and nothing is reloaded.
			if(params==null||params.length<1 ||params[0]==null)
			{
				return false;
			}
			// The result intent carries the chosen model in the modelid extra; only a positive id
			// is posted as carmodelid.
			int modelId = params[0].getExtras().getInt("modelid");
			
			if(modelId>0)
			{
				Map<String, String> map = ResUtil.getParams();
				map.put("cid", cid);
				map.put("carmodelid", modelId+"");
				String ret;
				try  
				{
					ret = HttpHelper.post(ResUtil.getReqUrl("SaveUserCar"),
							ResUtil.encryParams(map), null);
					JSONObject jo = new JSONObject(ret);
					int code = jo.getInt("code");
					if (code == 0) 
					{
						return true;
					}
				} catch (IOException e) 
				{
					e.printStackTrace();
				} catch (JSONException e) 
				{
					e.printStackTrace();
				}
			}
			return false;		
		}

		@Override
		protected void onPostExecute(Boolean result) 
		{			
			if (result != null && result) 
			{
				// A saved car triggers a reload; a failure is not reported.
				new getCarList().execute();
			}
		}
	}
	
	// 自定义控件的单击监听器
	View.OnClickListener onClickListener = new View.OnClickListener() 
	{
		@Override
		public void onClick(View v) 
		{			
			switch (v.getId()) 
			{	
			case R.id.rlAddCar:
				// The result is handled in onActivityResult, which starts saveCarTask with the
				// returned intent.
				startActivityForResult(new Intent(UserCarListActivity.this,AddCarActivity.class), ContActivity.MAT_ADDCAR_REQUEST_CODE);
				break;
			}
		}
	};
}
