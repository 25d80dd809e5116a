/*
 * Lets a signed-in user submit owner verification. A name and two photos are posted to the
 * UserCarAuth endpoint, and each photo is picked from the gallery or taken with the camera, then
 * cropped to 300x300. Startup resolves the user first, from stored preferences through UserService
 * or from the login screen. Only then are the views wired, since initCtrls reads userInfo. Photo
 * capture is a chain of activity results: a pick or shot leads to a crop request, and the crop
 * result fills slot picIndex of picDir and its image view.
 */
package com.zennolin.ecar.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zennolin.ecar.android.model.CodeInfo;
import com.zennolin.ecar.android.model.UserInfo;
import com.zennolin.ecar.android.model.dal.UserService;
import com.zennolin.ecar.android.net.HttpHelper;
import com.zennolin.ecar.android.ui.view.MainTitle;
import com.zennolin.ecar.android.utils.ResUtil;
import com.zennolin.ecar.android.utils.StringHelper;
import com.zennolin.ecar.android.utils.TakePicUtil;
import com.zennolin.ecar.android.utils.data.SPHelper;
import com.draberia.Alter.ui.CusAlertDialog;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserCarAuthActivity extends Activity
{
	/**
	 * Request codes for the gallery and camera intents sent from selectSource; the crop steps use
	 * the literals 4 and 100 instead.
	 */
	public static final int CODE_OF_PHOTO = 0;		//使用相册
	public static final int CODE_OF_CAMERA = 1;		//使用相机
	public static final int CODE_OF_PREVIEW = 3;	//预览图片
	
	private MainTitle mainTitle;
	private EditText etName,etPhone,etErificationCode;
	private TextView tvGetErificationCode,tvUpCertificates,tvReUpCertificates;
	private ImageView ivPhoto,ivDriversPhoto;
	private Button btnAdd;
	
	private String usrMobile,cid;
	private UserInfo userInfo;	
	/**
	 * Created anew each time a check code arrives; its callbacks rewrite the text of
	 * tvGetErificationCode.
	 */
	private MyCount mc; // 倒计时器
	private ProgressDialog progressDialog;
	/**
	 * Which photo slot the current pick fills: 0 for ivPhoto and picDir[0], 1 for ivDriversPhoto
	 * and picDir[1]. It is set by selectSource before the chooser opens and read when the crop
	 * result returns.
	 */
	private int picIndex = 0;
	//图片的临时缓存路径
    private Uri imageUri;
    /**
     * Path of the latest cropped file: for a gallery pick, the output path chosen in cropPhoto;
     * for a camera shot, the path of imageUri.
     */
    private String tmpUrl;
    /**
     * Local paths of the two cropped photos; both must be non-empty before btnAdd submits, and the
     * upload task sends each non-empty one.
     */
    private String[] picDir = new String[]{"",""};
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.user_car_auth);
		initData();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Request codes: 0 gallery, 1 camera, 4 crop of a camera shot, 100 crop of a gallery pick,
		// LOGIN_REQUEST_CODE login.
		if(resultCode == RESULT_OK)//操作成功
		{
			switch (requestCode)
			{
			case CODE_OF_PHOTO://从相册获取
				if(resultCode == RESULT_OK)
				{
					String fileUrl = TakePicUtil.getFileUrl(UserCarAuthActivity.this, data.getData());
					if (fileUrl != null) cropPhoto(fileUrl);// a pick with no file behind it is not cropped
				}
				break;
			case CODE_OF_CAMERA://相机拍摄
				// The camera wrote its shot to imageUri, given as EXTRA_OUTPUT in selectSource;
				// the crop reads and overwrites that same file and reports back as request 4.
				cropImageUri(imageUri, 300,300, 4);//用户点击了从照相机获取
				break;
			case 4://处理截图结果
	           if (imageUri != null) 
	           {//图片更新成功
	        	   // The crop output replaced the shot at imageUri, so this path is the cropped
	        	   // image.
	        	   tmpUrl = imageUri.getPath();               
	        	   showSelPic(tmpUrl);	        	   
	           }
				break;
			case 100:
				// tmpUrl was set by cropPhoto to the crop output path before this request started.
				showSelPic(tmpUrl);
				break;
			case ContActivity.LOGIN_REQUEST_CODE://登录返回
				if(data != null)
				{
					// The login screen returns the user in the userData extra, so cid and mobile
					// come from it rather than from preferences.
					userInfo = data.getParcelableExtra("userData");
					if(userInfo != null)
					{
						cid = userInfo.getCid();
						usrMobile = userInfo.getMobile();
						//广播更新登录信息
						Intent xIntent = new Intent("com.zennolin.ecar.android.user.auth");
						// Limits delivery of the broadcast to receivers in this app's own package.
						xIntent.setPackage(getPackageName());
						xIntent.putExtra("cid", userInfo.getCid());
						xIntent.putExtra("_id", userInfo);
						// -1 is sent when the user has no car.
						xIntent.putExtra("usercarid",userInfo.getCarInfo()==null?-1:userInfo.getCarInfo().getUsercarid());
		                sendBroadcast(xIntent);
		                // Views are wired only now, because initData returned early without wiring
		                // them when no uid was stored.
		                initCtrls();
					}
				}
				break;
			default:
				break;
			}
			
		}else if(resultCode == RESULT_CANCELED )//操作取消
		{
			// Cancelling a pick, a shot or a gallery crop keeps the screen open; any other
			// cancelled request, including login and the camera crop (4), ends this screen with
			// RESULT_CANCELED.
			switch (requestCode)
			{
			case CODE_OF_PHOTO://从相册获取
				break;
			case CODE_OF_CAMERA://相机拍摄
				break;
			case 100:
				break;
			default:
				setResult(RESULT_CANCELED);
				finish();
				break;
			}
		}		
	}
	
	@Override
	protected void onRestart()
	{
		super.onRestart();	
	}
	
	/**
	 * 加载数据
	 */
	private void initData()
	{		
		// Without a stored uid, login runs for result LOGIN_REQUEST_CODE. Controls are then set up from the
		// returned user instead of through getById.
		String[] spVals = SPHelper.GetValueByKey(UserCarAuthActivity.this,new String[]{"uid","userName"});
		// A null or empty array, or an empty uid, counts as logged out.
		if(spVals == null || spVals.length<=0 || StringHelper.isNullOrEmpty(spVals[0]))
		{
			Intent intent = new Intent(this,LoginActivity.class);  
			startActivityForResult(intent, ContActivity.LOGIN_REQUEST_CODE);
			Toast.makeText(UserCarAuthActivity.this, "请先登录", Toast.LENGTH_SHORT).show(); 
			return; 
		}
		// Index 0 holds uid and index 1 userName, which is used here as the mobile shown in
		// etPhone.
		cid = spVals[0];
		usrMobile = spVals[1];
		
		// Indeterminate and cancelable; it is dismissed in onLoaded.
		progressDialog = ProgressDialog.show(this, "", "请稍候...", true,true); 
	    progressDialog.show();
	    UserService userService = new UserService(UserCarAuthActivity.this,new UserService.IOperateListener() {			
			@Override
			public void onLoaded(UserInfo userInfo) 
			{
				// The loaded user goes into the field before initCtrls, which calls getCarAuth on
				// it.
				UserCarAuthActivity.this.userInfo = userInfo;				
				progressDialog.dismiss(); 				
				initCtrls();
			}
		});
	    userService.getById(cid);		
	}
	
	/**
	 * 显示上传的图片
	 * @param fileDir
	 */
	private void showSelPic(String fileDir)
	{
		// A null or empty path changes nothing.
		if(!StringHelper.isNullOrEmpty(fileDir))
    	{
 		   // Example: after selectSource(1) and a crop to /sdcard/ax.jpg, picDir[1] gets that path
 		   // and ivDriversPhoto shows the decoded bitmap.
 		   picDir[picIndex] = fileDir;
 		   Bitmap bm = BitmapFactory.decodeFile(fileDir);
 		   ImageView img = picIndex == 0? ivPhoto:ivDriversPhoto;
 		   img.setImageBitmap(bm);
    	}
	}
	
	/***
	 * 初始化控件
	 */
	private void initCtrls()
	{
		// The camera and its crop both write to this Uri, so it must be set before selectSource
		// can launch the camera.
		imageUri = ResUtil.getFilePath(UserCarAuthActivity.this);
		mainTitle = (MainTitle) findViewById(R.id.mainTitle);
		
		etName = (EditText) findViewById(R.id.etName);
		etPhone = (EditText) findViewById(R.id.etPhone);
		etErificationCode = (EditText) findViewById(R.id.etErificationCode);
		
		tvGetErificationCode = (TextView) findViewById(R.id.tvGetErificationCode);
		tvUpCertificates = (TextView) findViewById(R.id.tvUpCertificates);
		tvReUpCertificates = (TextView) findViewById(R.id.tvReUpCertificates);
		
		ivPhoto = (ImageView) findViewById(R.id.ivPhoto);
		ivDriversPhoto = (ImageView) findViewById(R.id.ivDriversPhoto);
		
		btnAdd = (Button) findViewById(R.id.btnAdd);
		
		mainTitle.setTitleText("车主认证");
		mainTitle.HideThers();
		// Prefilled from the stored userName or from the login result's mobile.
		etPhone.setText(usrMobile);
		
		// A non-zero car-auth value makes the screen read-only: the submit button is hidden, the
		// name is fixed to the mobile, and no click listeners are attached.
		if(userInfo.getCarAuth() != 0)
		{
			btnAdd.setVisibility(View.GONE);
			etName.setEnabled(false);
			etName.setText(userInfo.getMobile());			
		}else
		{
			tvGetErificationCode.setOnClickListener(onClickListener);
			tvUpCertificates.setOnClickListener(onClickListener);
			tvReUpCertificates.setOnClickListener(onClickListener);
			btnAdd.setOnClickListener(onClickListener);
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
			case R.id.btnAdd:
				// Submits only when both photo slots and the name are non-empty; the task receives
				// one array of {cid, name}.
				if(!StringHelper.isNullOrEmpty(picDir[0]) && !StringHelper.isNullOrEmpty(picDir[1]) && !StringHelper.isNullOrEmpty(etName.getText().toString()))
				{
					new UserCarAuth().execute(new String[][]{new String[]{cid,etName.getText().toString()}});
				}else
				{
					Toast.makeText(UserCarAuthActivity.this, "请按要求设置认证内容", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.tvGetErificationCode:// 获取验证码						
 				// Sends the user id; a returned code fills the code input and starts the
 				// countdown.
 				new getStringCode().execute(new String[]{cid});
				break;
			case R.id.tvUpCertificates:
				selectSource(0);
				break;
				
			case R.id.tvReUpCertificates:
				selectSource(1);
				break;
			}
		}
	};
	
	
	/**
	 * 选择图片来源
	 */
	public void selectSource(int picIndex)
	{
 		// The parameter shadows the field, so the field is set explicitly for the later activity
 		// results to read.
 		UserCarAuthActivity.this.picIndex = picIndex;
	    
	    String[] d = {"相册","相机"};
	    AlertDialog.Builder bd = new CusAlertDialog.Builder(UserCarAuthActivity.this);
	    bd.setTitle(getString(R.string.change_img_source));
	    // Item 0 opens a gallery chooser as request 0; item 1 opens the camera writing to imageUri
	    // as request 1.
	    final AlertDialog   dialog = bd.setItems(d, new DialogInterface.OnClickListener() 
	    {		
	                    @Override
	                    public void onClick(DialogInterface dialogInterface, int pos) 
	                    {
	                       if(pos==0){
	                           Intent intent = new Intent(Intent.ACTION_GET_CONTENT);  
	                           intent.addCategory(Intent.CATEGORY_OPENABLE);  
	                           intent.setType("image/*");  
	                           startActivityForResult(Intent.createChooser(intent, getString(R.string.select_img)), CODE_OF_PHOTO);  	                           
	                       }else{
	                           //启动相机程序
	                           Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	                           intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
	                           startActivityForResult(intent, CODE_OF_CAMERA);//相机获取结果（保存路径）
	                       }
	                    }
	    }).create();
	    dialog.show();
	    return;
	}
	
	
	/**
	 * 剪切图片
	 * @param uri
	 * @param outputX
	 * @param outputY
	 * @param requestCode
	 */
    private void cropImageUri(Uri uri, int outputX, int outputY, int requestCode)
    {
        // Asks a crop activity for a square 1:1 image scaled to outputX by outputY. The image is
        // written back to the input uri as JPEG instead of being returned as data, and the result
        // arrives under requestCode.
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
    
    
    /**
     * Starts a 300x300 square crop of a gallery file, writing to a sibling file, and stores that
     * file's path in tmpUrl for request 100.
     */
    private void cropPhoto(String fileUrl)
    {
        File file = new File(fileUrl);

        tmpUrl = file.getAbsolutePath();
        // Example: /sdcard/DCIM/a.jpg becomes /sdcard/DCIM/ax.jpg, so the crop output does not
        // overwrite the picked file.
        tmpUrl = tmpUrl.substring(0, tmpUrl.lastIndexOf(".")) + "x" + tmpUrl.substring(tmpUrl.lastIndexOf("."));           

        Uri urix = Uri.fromFile(new File(tmpUrl));
        
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(Uri.fromFile(file), "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, urix);
        intent.putExtra("outputFormat", "JPEG");
        intent.putExtra("noFaceDetection", false);
        startActivityForResult(intent, 100);
    }
        
	/**
	 * 定义一个倒计时的内部类
	 */
	class MyCount extends CountDownTimer 
	{
		public MyCount(long millisInFuture, long countDownInterval) 
		{
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() 
		{
			mc.cancel();
			tvGetErificationCode.setText("获取验证码");
		}

		@Override
		public void onTick(long millisUntilFinished)
		{
			// Example: 59000 ms left shows 59秒后重发.
			tvGetErificationCode.setText(millisUntilFinished / 1000+ "秒后重发");
		}
	}	

	/**
	 * 获取格式校验码
	 */
	class getStringCode extends AsyncTask<String, Void, String> 
	{
		@Override
		public String doInBackground(String... params)
		{
			String s = null;
			if(params!= null && params.length >= 1 && !"".equals(params[0]))
			{
				Map<String, String> map = ResUtil.getParams();
				map.put("cid", params[0]);
				String ret;
				try 
				{
					ret = HttpHelper.post(ResUtil.getReqUrl("GetStringCode"),ResUtil.encryParams(map),null);
					JSONObject jo = new JSONObject(ret);
					CodeInfo info = new CodeInfo(jo);	
					if(info != null)
					{
						s = info.getCheckcode();
					}					
				} catch (IOException e) 
				{
					e.printStackTrace();
				} catch (JSONException e) 
				{
					e.printStackTrace();
				}
			}			
			return s;
		}

		@Override
		protected void onPostExecute(String result) 
		{
			// A null or empty result leaves the input and the label unchanged.
			if (result != null && !result.equals("")) 
			{
				etErificationCode.setText(result);
				// 60000 ms counted down in 1000 ms ticks.
				mc = new MyCount(60000, 1000);
				mc.start();
			}
		}
	}
	
	/**
	 * 车主认证
	 * params[0] cid,name
	 */
	class UserCarAuth extends AsyncTask<String[], Void, Boolean> 
	{
		@Override
		public Boolean doInBackground(String[]... params) 
		{
			Boolean b = null;
			if(params!=null && params.length >= 1 && params[0].length == 2)
			{
				String[] userData = params[0];
				Map<String, String> map = ResUtil.getParams();
				map.put("cid", userData[0]);
				// Only the name is URL-encoded before the whole map goes through encryParams.
				map.put("name", ResUtil.UrlEncode(userData[1]));
				
				try 
				{
					//文件参数
					Map<String, File> files = new HashMap<String, File>();
			        // Files are keyed by their own path, so if both slots hold the same path the
			        // map carries a single entry.
			        if(!StringHelper.isNullOrEmpty(picDir[0]))
			        {
			        	files.put(picDir[0],new File(picDir[0]));
					}
			        if(!StringHelper.isNullOrEmpty(picDir[1]))
			        {
			        	files.put(picDir[1],new File(picDir[1]));
					}
					String ret = HttpHelper.post(ResUtil.getReqUrl("UserCarAuth"),ResUtil.encryParams(map),files);
								
					JSONObject jo = new JSONObject(ret);
					int code = jo.getInt("code");
					if(code == 0 ) {b = true;}
				} catch (IOException e) 
				{
					e.printStackTrace();
				} catch (JSONException e) 
				{
					e.printStackTrace();
				}
			}			
			return b;
		}

		@Override
		protected void onPostExecute(Boolean result) 
		{
			// A null result (failure or bad parameters) and false both show the failure toast;
			// only success closes the screen.
			Toast.makeText(UserCarAuthActivity.this, 
					result== null||!result?"操作失败，请稍后重试":"上传成功", Toast.LENGTH_LONG).show();
			if(result!=null && result)
			{
				finish();
			}
		}
	}
}
