/*
 * Shows a user-centre page: a title bar plus an XListView whose only content is a header holding
 * the user's name, avatar, auth status and rows that open other screens. The header is filled from
 * WelcomeActivity.ctuserInfo when set, else from values saved through SPHelper, else with a login
 * prompt. A broadcast receiver registered in onCreateView redraws it when an auth result arrives
 * and is unregistered in onDestroy. Header taps are gated on network and login state. Tapping the
 * avatar runs a camera or gallery pick, then a crop, then uploadPhotoTask, which reloads the user
 * so the new head image is shown and saved.
 */
package com.valnovia.mainfragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.BeeFramework.BeeFrameworkApp;
import com.BeeFramework.view.ToastView;
import com.valnovia.activity.LoginActivity;
import com.valnovia.activity.MyOrderListActivity;
import com.valnovia.activity.SettingActivity;
import com.zennolin.ecar.android.UserCarAuthActivity;
import com.valnovia.activity.UserCarListActivity;
import com.valnovia.activity.UserCheckupActivity;
import com.valnovia.activity.UserCouponsActivity;
import com.valnovia.activity.UserIntegralActivity;
import com.valnovia.activity.WelcomeActivity;
import com.zennolin.ecar.android.model.CarInfo;
import com.zennolin.ecar.android.model.UserInfo;
import com.valnovia.severrOreceiver.UserAuthReceiver;
import com.valnovia.severrOreceiver.UserService;
import com.valnovia.util.util.HttpHelper;
import com.zennolin.ecar.android.net.NetworkHelper;
import com.zennolin.ecar.android.utils.ResUtil;
import com.valnovia.util.util.SPHelper;
import com.zennolin.ecar.android.utils.StringHelper;
import com.valnovia.util.util.TakePicUtil;
import com.valnovia.util.util.Ct_APPKey;
import com.valnovia.model_json.Constants_ectAPP;
import com.external.maxwin.view.XListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.zennolin.ecar.android.R;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the XListView listener only to satisfy setXListViewListener; both pull modes are
 * switched off, so all real work goes through onClick.
 */
public class CFragment extends Fragment implements XListView.IXListViewListener,View.OnClickListener{
	private Context context;
	private RelativeLayout rlTitle,rlCar,rlOrder,rlIntegralLog,rlCoupons,rlCheckup,rlSet;
	private ImageView imgHeadPic;
	private TextView txtName,txtAuthStatus;
	
	private XListView xlistView=null;
	private View view,headView=null;
	/**
	 * Written by the auth receiver callback: the phone becomes an empty string when the broadcast
	 * carries no user.
	 */
	private String ct_usrPhone,ct_cid;
	private CarInfo ct_carInfo = null;
	/**
	 * Copied from WelcomeActivity.ctuserInfo in onCreateView and onClick and replaced by the
	 * receiver; uploadPhotoTask reads its cid, so it must be set before an upload starts.
	 */
	private UserInfo ct_userInfo;
	private UserAuthReceiver userAuthReceiver;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// view must be inflated before Ct_intiTopTitle, which looks up the title widgets inside
		// it.
		view = inflater.inflate(R.layout.ct_me, container, false);
		context=getActivity();
		Ct_intiTopTitle();
		// Must run before Ct_initFindByIdAndOnclik, whose final setWoInfo call reads ct_userInfo
		// when the in-memory user exists.
		if(WelcomeActivity.ctuserInfo!=null){
			ct_userInfo = WelcomeActivity.ctuserInfo;
		}
		xlistView=(XListView) view.findViewById(R.id.ct_me_xlist);
		// headView must exist before Ct_initFindByIdAndOnclik, since every header widget is found
		// inside it.
		headView=LayoutInflater.from(getActivity()).inflate(R.layout.ct_mainheadme, null);
		//获取listview上面的控件
		Ct_initFindByIdAndOnclik();
		xlistView.addHeaderView(headView);
		// With loading and refreshing disabled and no adapter, the header is the only thing the
		// list shows.
		xlistView.setPullLoadEnable(false);
		xlistView.setPullRefreshEnable(false);
		xlistView.setRefreshTime();
		xlistView.setXListViewListener(this,1);
		xlistView.setAdapter(null);
		Ct_userRegisterRecevier();
		return view;
	}
	/**
	 * Listens on the activity context for BOARDCAST_FLAG_USER_AUTH; the matching unregister is in
	 * onDestroy.
	 */
	private void Ct_userRegisterRecevier(){
		// A view made again for this fragment replaces the receiver of the last one.
		ResUtil.unregisterReceiverSafe(userAuthReceiver, context);
		userAuthReceiver = new UserAuthReceiver(context, new UserAuthReceiver.IAuthResultListener() {
			@Override
			public void onSucc(String cid, int userCarId, UserInfo userInfo) {
				CFragment.this.ct_userInfo = userInfo==null||StringHelper.isNullOrEmpty(userInfo.getCid())?null:userInfo;
				CFragment.this.ct_cid = cid;
				CFragment.this.ct_userInfo = userInfo;
				setWoInfo();
				if(userInfo!=null){
					CFragment.this.ct_carInfo = userInfo.getCarInfo();
					CFragment.this.ct_usrPhone = userInfo.getMobile();
					
				}else{
					CFragment.this.ct_carInfo = null;
					CFragment.this.ct_usrPhone = "";
				}
			}
		});
		context.registerReceiver(userAuthReceiver,
						new IntentFilter(Constants_ectAPP.BOARDCAST_FLAG_USER_AUTH));
	}
	/**
	 * Hides the back and extra buttons, since this page is a top-level tab.
	 */
	private void Ct_intiTopTitle(){
		TextView txtReturn=(TextView) view.findViewById(R.id.txtReturn);
		txtReturn.setVisibility(View.GONE);
		TextView txtTitle=(TextView)view.findViewById(R.id.tvTitle);
		txtTitle.setText("用户中心");
		TextView btThers=(TextView)view.findViewById(R.id.btThers);
		btThers.setVisibility(View.GONE);
	}
	//初始化控件
	public final static int CODE_OF_PHOTO = 0;
	/**
	 * CODE_OF_PHOTO (0) and CODE_OF_CAMERA (1) are the pick request codes; the crop steps use the
	 * literal codes 4 and 100, and onActivityResult switches on all four.
	 */
	public final static int CODE_OF_CAMERA = 1;
	public static final int CODE_OF_PREVIEW = 3;
	/**
	 * The camera writes here, the camera crop writes back to the same place, and case 4 uploads
	 * its path.
	 */
	private Uri imageUri;
	/**
	 * Path of the gallery crop's output, set by cropPhoto and uploaded by case 100.
	 */
	private String tmpUrl;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private void Ct_initFindByIdAndOnclik(){
		imageUri=ResUtil.getFilePath(context);
		rlCar=(RelativeLayout)headView.findViewById(R.id.rlCar);
		rlOrder=(RelativeLayout)headView.findViewById(R.id.rlOrder);
		rlIntegralLog=(RelativeLayout)headView.findViewById(R.id.rlIntegralLog);
		rlCoupons=(RelativeLayout)headView.findViewById(R.id.rlCoupons);
		rlCheckup=(RelativeLayout)headView.findViewById(R.id.rlCheckup);
		rlSet=(RelativeLayout)headView.findViewById(R.id.rlSet);
		rlSet.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(context,SettingActivity.class),Ct_APPKey.ACOUNT_MYORDER_SETTING_REQUEST_CODE);
			}
		});
		rlTitle=(RelativeLayout)headView.findViewById(R.id.rlTitle);
		txtName=(TextView)headView.findViewById(R.id.tvName);
		imgHeadPic=(ImageView)headView.findViewById(R.id.ivPortrait);
		txtAuthStatus=(TextView)headView.findViewById(R.id.txtAuthStatus);
		rlCar.setOnClickListener(this);
		rlOrder.setOnClickListener(this);
		rlIntegralLog.setOnClickListener(this);
		rlCoupons.setOnClickListener(this);
		rlCheckup.setOnClickListener(this);
		rlTitle.setOnClickListener(this);
		imgHeadPic.setOnClickListener(this);
		setWoInfo();
	}
	private void setWoInfo(){
		//检测用户之前是否登陆过
		String strAuth="";
		// Values come back in key order: index 0 is the user name, 1 the head image URL, 2 the car
		// auth flag.
		String[] strUserArray = SPHelper.GetValueByKey( context,new String[]{"userName","HeadImg","carauth"});
		// Saved values are used only when no user is held in memory and the saved name is
		// non-empty.
		if(strUserArray.length!=0 && WelcomeActivity.ctuserInfo==null&& !StringHelper.isNullOrEmpty(strUserArray[0])){
				txtName.setText(strUserArray[0]);
				imageLoader.init(ImageLoaderConfiguration.createDefault(getActivity()));
				imageLoader.displayImage(strUserArray[1], imgHeadPic,BeeFrameworkApp.options);
				// "2" maps to 认证用户, "0" to 未认证, and any other value, for example "1" or a missing
				// one, to 认证中.
				strAuth="2".equals(strUserArray[2])?"认证用户":"0".equals(strUserArray[2])?"未认证":"认证中";
				txtAuthStatus.setText(strAuth);
		}
		else if(WelcomeActivity.ctuserInfo!=null){
				// Reads ct_userInfo rather than the global, so it relies on ct_userInfo having
				// been copied from WelcomeActivity.ctuserInfo first.
				txtName.setText(ct_userInfo.getMobile());
				strAuth=ct_userInfo.getCarAuth()==2?"认证用户":ct_userInfo.getCarAuth()==0?"未认证":"认证中";
				txtAuthStatus.setText(strAuth);
				if(!StringHelper.isNullOrEmpty(ct_userInfo.getHeadImg()))
				{
					imageLoader.init(ImageLoaderConfiguration.createDefault(getActivity()));
					imageLoader.displayImage(ct_userInfo.getHeadImg(), imgHeadPic,BeeFrameworkApp.options);
				}
				
		}else{
				txtName.setText("登录");//未登陆过
				txtAuthStatus.setText("登录后可享受更多特权");
				imgHeadPic.setImageResource(R.drawable.ic_launcher);
		}
	}
	@Override
	public void onRefresh(int id) {
		
	}

	@Override
	public void onLoadMore(int id) {
		
	}

	/**
	 * Gates run in order: no network shows a toast; no in-memory user and no saved uid opens
	 * login; a saved uid without an in-memory user only starts loading that user and stops, so the
	 * tap must be repeated once it is loaded.
	 */
	@Override
	public void onClick(View v) {
		if(!NetworkHelper.DetectNetWork(context).isConect())
		{
			ToastView toast = new ToastView(context, "请检查网络\n状态后重试");
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			return;
		}
		if(WelcomeActivity.ctuserInfo==null&&StringHelper.isNullOrEmpty(SPHelper.GetValueByKey(context, "uid"))){
			startActivity(new Intent(context, LoginActivity.class));
			return;
		}
		else 
		if(!StringHelper.isNullOrEmpty(SPHelper.GetValueByKey(context, "uid"))&& WelcomeActivity.ctuserInfo==null){
			// The listener only publishes the loaded user globally; nothing is opened on this tap.
			UserService userService = new UserService(context, new UserService.IOperateListener() {
				@Override
				public void onLoaded(UserInfo userInfo) {
					WelcomeActivity.setCtuserInfo(userInfo);
				}
			});
			userService.getById(SPHelper.GetValueByKey(context, "uid"));
			return;
		}
		if(WelcomeActivity.ctuserInfo!=null){
			ct_userInfo = WelcomeActivity.ctuserInfo;
		}
		
		Intent intent;
		switch (v.getId()) {
		
		case R.id.rlTitle://用户车辆认证
			// The whole user object travels as the "_id" extra.
			startActivityForResult(new Intent(context,UserCarAuthActivity.class)
								   .putExtra("_id", ct_userInfo),
								   Ct_APPKey.ACOUNT_MYORDER_CARAUTH_REQUEST_CODE);
			break;
		case R.id.ivPortrait://更改用户头像
			reflashImg();
			break;
		case R.id.rlCar://编辑车辆信息页面
			intent=new Intent(context,UserCarListActivity.class);
			startActivity(intent);
			break;
		case R.id.rlOrder://我的订单信息
			intent=new Intent(context,MyOrderListActivity.class);
			startActivity(intent);
			break;
		case R.id.rlIntegralLog://签到积分规则和日记
			startActivityForResult(new Intent(context,UserIntegralActivity.class), Ct_APPKey.ACOUNT_MYORDER_INTEGREL_REQUEST_CODE);
			break;
		
		case R.id.rlCoupons://优惠券
			startActivityForResult(new Intent(context,UserCouponsActivity.class), Ct_APPKey.ACOUNT_MYORDER_COUPONS_REQUEST_CODE);
			break;
		case R.id.rlCheckup://车况检测
			startActivityForResult(new Intent(context,UserCheckupActivity.class), Ct_APPKey.ACOUNT_MYORDER_CHECKUP_REQUEST_CODE);
			break;
		default:
			break;
		}
	}
	//头像crop
	 private void reflashImg(){
			// show comes first because AlertDialog installs its own content when first shown,
			// which would replace a layout set before that.
			final AlertDialog dialog=new AlertDialog.Builder(context).create();
			dialog.show();
			Window window=dialog.getWindow();
			window.setContentView(R.layout.alertdialog);
			window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			window.setWindowAnimations(R.style.AnimBottom);
	        Button camera=(Button) window.findViewById(R.id.btn_camera);
	        Button photo=(Button) window.findViewById(R.id.btn_photocard);
	        Button cancel=(Button) window.findViewById(R.id.btn_cancel);
	        //拍照部分代码
	        camera.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					// The camera writes the full picture to imageUri; the result comes back as
					// CODE_OF_CAMERA.
					Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
					startActivityForResult(openCameraIntent, CODE_OF_CAMERA);
				}
			});
	        photo.setOnClickListener(new View.OnClickListener() {//照片 部分代码
				@Override
				public void onClick(View v) {
					
					dialog.dismiss();
					Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
					intent.addCategory(Intent.CATEGORY_OPENABLE);
					intent.setType("image/*");
					// The result comes back as CODE_OF_PHOTO with the picked item's Uri in the
					// returned intent.
					startActivityForResult(Intent.createChooser(intent, getString(R.string.select_img)), CODE_OF_PHOTO);
				}
			});
	        cancel.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.cancel();
				}
			});
		}
	/**
	 * Crops a square from fileUrl into a sibling file, leaving the picked file untouched, and
	 * reports back with request code 100.
	 */
	private void cropPhoto(String fileUrl,int outputX,int outputY){
		File file = new File(fileUrl);
		
		tmpUrl = file.getAbsolutePath();
		// Inserts "x" before the extension: for example "/sdcard/DCIM/a.jpg" becomes
		// "/sdcard/DCIM/ax.jpg".
		tmpUrl = tmpUrl.substring(0, tmpUrl.lastIndexOf(".")) + "x" + tmpUrl.substring(tmpUrl.lastIndexOf("."));
		
		Uri urix = Uri.fromFile(new File(tmpUrl));
		
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(Uri.fromFile(file), "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		intent.putExtra("scale", true);
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, urix);
		intent.putExtra("outputFormat", "JPEG");
		intent.putExtra("noFaceDetection", false);
		// Request code 100 sends the result to onActivityResult, which uploads tmpUrl.
		startActivityForResult(intent, 100);
	}
	/**
	 * Gallery path: 0 leads to cropPhoto, whose result 100 uploads tmpUrl. Camera path: 1 leads to
	 * cropImageUri, whose result 4 uploads imageUri's path. A cancelled step is ignored, so the
	 * chain simply stops.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		 if (resultCode == Activity.RESULT_OK) {
		        switch (requestCode) {
		        case CODE_OF_PHOTO:{
		        	if (resultCode == Activity.RESULT_OK) {
		        		// A picked item with no file path behind it is not cropped.
		        		String fileUrl = TakePicUtil.getFileUrl(context, data.getData());
		        		if (fileUrl != null) {
		        			cropPhoto(fileUrl, 800, 800);
		        		}
		        		
		        	}
		        	
		        	break;
		        }
		        case CODE_OF_CAMERA:{
		        	// Input and output are the same Uri, so the crop overwrites the camera file in
		        	// place.
		        	cropImageUri(imageUri,800,800,4);
		        	break;
		        }
		        case 4:{
		        	if(imageUri!=null){
		        		tmpUrl = imageUri.getPath();
						new uploadPhotoTask().execute(tmpUrl);
		        	}
		        	break;
		        }
		        case 100:{
		        	new uploadPhotoTask().execute(tmpUrl);
		        	break;
		        }
		        default:{
		        	break;
		        }
		        
		        }
		    }
	}
	 /**
	  * Posts the image file with the user's cid and returns true only when the reply's "code" is
	  * 0; a missing path, an I/O or JSON failure, or any other code returns null.
	  */
	 class uploadPhotoTask extends AsyncTask<String, Void, Boolean> {
			@Override
			public Boolean doInBackground(String... params) {
				Boolean b = null;
				if(params==null||params.length<1||StringHelper.isNullOrEmpty(params[0]))
					return b;
				Map<String, String> map = ResUtil.getParams();
				map.put("cid", ct_userInfo.getCid());
				try {
					Map<String, File> files = new HashMap<String, File>();
					// The file map is keyed by the file's own path.
					files.put(params[0], new File(params[0]));
					String ret = HttpHelper.post(context, ResUtil.getReqUrl("UserHeadImgUpload"), ResUtil.encryParams(map), files);
					JSONObject jsonObj = new JSONObject(ret);
					if(jsonObj.getInt("code")==0)
						b = true;
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return b;
			}
			@Override
			protected void onPostExecute(Boolean result) {
				// A failed upload ends silently, with no reload and no toast.
				if(result==null||!result) return;
				// Reloads the user by cid to get the new head image URL, then shows it, publishes
				// the user globally and saves "HeadImg" so the saved-values branch of setWoInfo
				// shows it as well.
				new UserService(context, new UserService.IOperateListener() {
					@Override
					public void onLoaded(UserInfo userInfo) {
						if(!StringHelper.isNullOrEmpty(userInfo.getHeadImg())){
							imageLoader.init(ImageLoaderConfiguration.createDefault(getActivity()));
							imageLoader.displayImage(userInfo.getHeadImg(),imgHeadPic,BeeFrameworkApp.options);
							WelcomeActivity.setCtuserInfo(userInfo);
							SPHelper.GetEdit(context).putString("HeadImg", userInfo.getHeadImg()).commit();
						}
					}
				}).getById(ct_userInfo.getCid());
				
				Toast.makeText(context, "用户头像更新成功", Toast.LENGTH_SHORT).show();
			}
			
		}
	/**
	 * Square crop written back to its own input Uri, with face detection off; the result returns
	 * on the given requestCode, which is 4 from the camera path.
	 */
	private void cropImageUri(Uri uri,int outputX,int outputY,int requestCode){
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		intent.putExtra("scale", true);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true); // no face detection  
		
		startActivityForResult(intent, requestCode);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops the receiver registered in Ct_userRegisterRecevier so it no longer holds this
		// fragment.
		ResUtil.unregisterReceiverSafe(userAuthReceiver, context);
	}
}
