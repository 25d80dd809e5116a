/*
 * Builds the home screen: a list whose only content is a header with a looping image banner,
 * shortcut entries and a notice line, plus a title bar with a city picker, a call button and a
 * hidden debug panel. Banner data comes from A_guangaoModel. A request starts when the view is
 * created, and OnMessageResponse saves the result to preferences and builds the banner. When
 * offline, the model's static data or the saved copy is shown instead. Shortcut clicks go through
 * onClick, which checks network state and login for some screens, and view creation also installs
 * a default uncaught exception handler.
 */
package com.valnovia.mainfragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.BeeFramework.BeeFrameworkApp;
import com.BeeFramework.Utils.CustomExceptionHandler;
import com.BeeFramework.model.BeeQuery;
import com.BeeFramework.model.BusinessResponse;
import com.BeeFramework.view.MyDialog;
import com.BeeFramework.view.MyListView;
import com.BeeFramework.view.ToastView;
import com.valnovia.activity.BreachActivity;
import com.valnovia.activity.LocationCityActivity;
import com.valnovia.activity.LoginActivity;
import com.valnovia.activity.MaintainActivity;
import com.valnovia.activity.RescueActivity;
import com.valnovia.activity.SettingWeActivity;
import com.zennolin.ecar.android.UserCarAuthActivity;
import com.valnovia.activity.UserCheckupActivity;
import com.valnovia.activity.WashIndexActivity;
import com.valnovia.activity.WashStoreActivity;
import com.valnovia.activity.WelcomeActivity;
import com.valnovia.model_json.Constants_ectAPP;
import com.zennolin.ecar.android.model.UserInfo;
import com.valnovia.model_request.A_guangaoModel;
import com.valnovia.severrOreceiver.UserService;
import com.zennolin.ecar.android.net.NetworkHelper;
import com.valnovia.util.util.SPHelper;
import com.zennolin.ecar.android.utils.StringHelper;
import com.valnovia.util.view.MyGallery;
import com.valnovia.util.util.Ct_APPKey;
import com.external.androidquery.callback.AjaxStatus;
import com.external.maxwin.view.XListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.zennolin.ecar.android.R;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the response listener for the banner model, the refresh listener for the list and the
 * click listener for the header shortcuts.
 */
public class AFragment extends Fragment implements BusinessResponse,XListView.IXListViewListener,View.OnClickListener {
	private View view;
	private Context context;
	private LinearLayout ll_focus_indicator_container = null;		// 下边的小圆点（获得当前显示的图片的位置）
	private MyGallery gallery = null;									// 焦点图片集  
	/**
	 * Holds the id of the lit dot. Dot ids equal image indexes, so this starts on the first dot.
	 */
	private int preSelImgIndex = 0;									// 记录先前选中的焦点图片位置
	protected ImageLoader imageLoader = ImageLoader.getInstance();	// ImageLoader加载网络图片
	private MyListView xlistView;
	private View headView;
	/**
	 * Holds the banner entries, where each map's "name" value is the image source given to the
	 * loader. It must be set before guanggaowei or the adapter runs.
	 */
	private List<Map<String, Object>> imgList;
	A_guangaoModel a_guangaoModel;
	private TextView txtTask,txtIndex,txtCheck,txtAuth,txtNotice;
	private RelativeLayout rlMat,rlWash,rlRescue,rlBreach;

	private MyDialog mDialog;

	private TextView txtReturn,tvTitle,btThers;
	/**
	 * Counts taps on the title; the title's listener uses this count to reveal the debug panel.
	 */
	int clickCount = 1;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = getActivity();
		view = inflater.inflate(R.layout.ct_me, container, false);
		Ct_intiTopTitle();
		Ct_findById();
		a_guangaoModel = new A_guangaoModel(context);
		a_guangaoModel.addResponseListener(this);
		// Starts the banner request. The results arrive through OnMessageResponse, which builds
		// the banner.
		a_guangaoModel.getguanggao();

		// These are the offline fallbacks. The model's static data from an earlier load is tried
		// first; the copy saved to preferences is used only while that static data is empty. When
		// online, nothing is drawn until the response arrives.
		if (A_guangaoModel.data != null && A_guangaoModel.data.size() != 0 && !NetworkHelper.DetectNetWork(context).isConect()) {
			imgList = A_guangaoModel.data;
			guanggaowei();
		}
		else if (!NetworkHelper.DetectNetWork(context).isConect() && !(SPHelper.saveAndget_guanggao(context, null, false).size() == 0) && A_guangaoModel.data.size() == 0) {
			// With null and false the helper reads back the list that OnMessageResponse saves with
			// true.
			imgList = SPHelper.saveAndget_guanggao(context, null, false);
			guanggaowei();
		}
		// 调用Thread.setDefaultUncaughtExceptionHandler方法后，我们的程序如果有异常的话就会自动进入到CustomExceptionHandler类中
		String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/BeeFramework/cachelog";
		File storePath = new File(path);
		// mkdirs creates any missing parent folders so the handler has a place to write; its
		// result is not checked.
		storePath.mkdirs();
		
		// 创建一个CustomExceptionHandler对象
		CustomExceptionHandler handler = new CustomExceptionHandler(path, null);

		// 异常的时候系统可以自动调用回调函数
		Thread.setDefaultUncaughtExceptionHandler(handler);


		return view;
	}
	
	private void Ct_findById() {
		xlistView = (MyListView) view.findViewById(R.id.ct_me_xlist);

		headView =  LayoutInflater.from(getActivity()).inflate(R.layout.ct_mainheadsy, null);
		gallery = (MyGallery) headView.findViewById(R.id.banner_gallery);
		ViewGroup.LayoutParams lp = gallery.getLayoutParams();
		// Banner height is a fixed fraction of screen height: a 1920-pixel display gives 1920 /
		// 3.5 = 548.57, truncated to 548. Changing lp in place works because the header has not
		// been laid out yet.
		int height = (int) (getActivity().getWindowManager().getDefaultDisplay().getHeight() / 3.5);
		lp.height = height;
		ll_focus_indicator_container = (LinearLayout) headView.findViewById(R.id.ll_focus_indicator_container);
		txtTask = (TextView) headView.findViewById(R.id.txtTask);
		txtIndex = (TextView) headView.findViewById(R.id.txtIndex);
		txtCheck = (TextView) headView.findViewById(R.id.txtCheck);
		txtAuth = (TextView) headView.findViewById(R.id.txtAuth);
		txtNotice = (TextView) headView.findViewById(R.id.txtNotice);
		rlMat = (RelativeLayout) headView.findViewById(R.id.rlMat);
		rlWash = (RelativeLayout) headView.findViewById(R.id.rlWash);
		rlRescue = (RelativeLayout) headView.findViewById(R.id.rlRescue);
		rlBreach = (RelativeLayout) headView.findViewById(R.id.rlBreach);

		
		txtTask.setOnClickListener(this);
		txtIndex.setOnClickListener(this);
		txtCheck.setOnClickListener(this);
		txtAuth.setOnClickListener(this);
		rlMat.setOnClickListener(this);
		rlWash.setOnClickListener(this);
		rlRescue.setOnClickListener(this);
		rlBreach.setOnClickListener(this);

		xlistView.addHeaderView(headView);
		
		// With both pull gestures off, the refresh and load-more callbacks are not triggered by
		// dragging.
		xlistView.setPullRefreshEnable(false);//上拉、下拉属性
		xlistView.setPullLoadEnable(false);
		xlistView.setRefreshTime();
		xlistView.setXListViewListener(this, 1);
		
		// The header holds all visible content, and the null adapter leaves the list with no rows
		// of its own.
		xlistView.setAdapter(null);
	}
	
	
	private void Ct_intiTopTitle() {

		// Reads the saved location, where false reads rather than saves, as with the banner
		// helper. The "detailItems1" value is shown as the current city.
		Map<String, String> map = SPHelper.saveAndget_location(context, null, null, null, null, false);

		txtReturn = (TextView) view.findViewById(R.id.txtReturn);
		txtReturn.setVisibility(View.VISIBLE);
		txtReturn.setText(map.get("detailItems1"));
		txtReturn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Picking a city needs the network. The choice comes back in onActivityResult
				// under LOC_CITY_REQUEST_CODE.
				if (!NetworkHelper.DetectNetWork(context).isConect()) {
					ToastView toast = new ToastView(context, "请检查网络\n状态后重试");
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
				else {
					Intent intent = new Intent(context, LocationCityActivity.class);
					startActivityForResult(intent, Ct_APPKey.LOC_CITY_REQUEST_CODE);
				}				
			}
		});
		
		// This is the hidden debug panel: tapping the title reveals it, the cancel text hides it,
		// and the confirm text opens the framework's bug view.
		final LinearLayout ctkoulin_ll = (LinearLayout) view.findViewById(R.id.ctkoulin_ll);
		TextView ctkoulin_tv_qx = (TextView) view.findViewById(R.id.ctkoulin_tv_qx);
		final EditText ctkoulin_ed = (EditText) view.findViewById(R.id.ctkoulin_ed);
		TextView ctkoulin_tv_qw = (TextView) view.findViewById(R.id.ctkoulin_tv_qw);

		ctkoulin_tv_qx.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ctkoulin_ll.setVisibility(View.GONE);
			}
		});

		ctkoulin_tv_qw.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Confirm works only when the typed text matches the fixed phrase exactly and
				// BeeQuery.environment() returns 2. Otherwise nothing happens and the panel stays
				// open.
				if (ctkoulin_ed.getText().toString().equals("e车保 ct") && BeeQuery.environment() == 2) {
					BeeFrameworkApp.getInstance().showBug(context);
					ctkoulin_ll.setVisibility(View.GONE);
				}
			}
		});

		tvTitle = (TextView) view.findViewById(R.id.tvTitle);
		tvTitle.setText("e车保");
		tvTitle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The post-increment compares the old value. clickCount starts at 1, so the first
				// tap compares 1 and the 88th tap compares 88 and shows the panel. Later taps
				// compare larger values, so the panel opens once per fragment instance.
				if (clickCount++ == 88) {
					ctkoulin_ll.setVisibility(View.VISIBLE);
				}
			}
		});
		btThers = (TextView) view.findViewById(R.id.btThers);
		btThers.setVisibility(View.VISIBLE);
		btThers.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A new dialog is built on each tap. The field keeps the latest one so the button
				// listeners below can dismiss it.
				mDialog = new MyDialog(getActivity(), "是否拨打官方客服电话", "4000000000");
				mDialog.show();
				mDialog.positive.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						mDialog.dismiss();
						// ACTION_CALL places the call directly instead of opening the dialer, and
						// this needs the call-phone permission.
						Intent intent = new Intent(Intent.ACTION_CALL, Uri
								.parse("tel:4000000000"));
						startActivity(intent);

					}
				});

				mDialog.negative.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						mDialog.dismiss();
					}
				});

			}
		});
	}

	@Override
	public void onClick(View v) {
		// Before any shortcut is handled, a saved uid with no loaded user info triggers a fetch by
		// that uid. The result is stored through WelcomeActivity.setCtuserInfo.
		if (!StringHelper.isNullOrEmpty(SPHelper.GetValueByKey(context, "uid")) && WelcomeActivity.ctuserInfo == null) {
			new UserService(context, new UserService.IOperateListener() {
				@Override
				public void onLoaded(UserInfo userInfo) {
					WelcomeActivity.setCtuserInfo(userInfo);
				}
			}).getById(SPHelper.GetValueByKey(context, "uid"));
		}
		
		switch(v.getId()) {
			case R.id.txtTask:
				startActivity(new Intent(context, SettingWeActivity.class));
				break;
			case R.id.txtIndex:
				startActivity(new Intent(context, WashIndexActivity.class));
				break;
			case R.id.txtCheck:
				// Checkup needs the network. The login screen opens only when there is neither a
				// saved uid nor loaded user info.
				if (!NetworkHelper.DetectNetWork(context).isConect()) {
					ToastView toast = new ToastView(context, "当前无网");
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
				else {
					if (StringHelper.isNullOrEmpty(SPHelper.GetValueByKey(context, "uid")) && WelcomeActivity.ctuserInfo == null) {
						startActivity(new Intent(context, LoginActivity.class));
					}
					else {
						startActivity(new Intent(context, UserCheckupActivity.class));
					}
				}
				break;
			case R.id.txtAuth:
				if (!NetworkHelper.DetectNetWork(context).isConect()) {
					ToastView toast = new ToastView(context, "当前无网");
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
				else {
					startActivity(new Intent(context, UserCarAuthActivity.class));
				}
				break;
			// Maintenance, wash store and rescue open without any network check.
			case R.id.rlMat:
				startActivity(new Intent(context, MaintainActivity.class));
				break;
			case R.id.rlWash:
				startActivity(new Intent(context, WashStoreActivity.class));
				break;
			case R.id.rlRescue:
				startActivity(new Intent(context, RescueActivity.class));
				break;
			case R.id.rlBreach:
				if (!NetworkHelper.DetectNetWork(context).isConect()) {
					ToastView toast = new ToastView(context, "当前无网");
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
				else {
					startActivity(new Intent(context, BreachActivity.class));
				}
				break;
		}
	}
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled picks leave the city unchanged.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case Ct_APPKey.LOC_CITY_REQUEST_CODE:
				if (data != null && !StringHelper.isNullOrEmpty(data.getStringExtra("name"))) {
					txtReturn.setText(data.getStringExtra("name"));
					// The city id is stored as text, so a result without an id extra stores "-1".
					SPHelper.GetEdit(context).putString("locCityId", (data.getIntExtra("id", -1) + "")).putString("locCityName", data.getStringExtra("name")).commit();
				}
				break;
			}
		}
	}
	
	// 添加焦点小圆点并为gallery设置适配器
	public void guanggaowei() {
	   // Adds one dot per image, using the loop index as the view id so the selection listener can
	   // find a dot by its image index.
	   for (int i = 0; i < imgList.size(); i++) {
        //添加焦点圆点小图片
	    ImageView dot = new ImageView(context);
	    dot.setId(i);
	    dot.setScaleType(ImageView.ScaleType.FIT_XY); 
	    // Sizes are raw pixels: 24 by 24, with 5 of padding on each side.
	    dot.setLayoutParams(new LinearLayout.LayoutParams(24, 24));
	    dot.setPadding(5, 5, 5, 5);
	    dot.setImageResource(R.drawable.ic_focus);
	    ll_focus_indicator_container.addView(dot); 
	}

	// 设置适配器
	gallery.setAdapter(new ImageAdapter(context));
	// 设置当焦点转移到Gallery上时，控件自动获得焦点；
	gallery.setFocusable(true);
	// 为gallery加载监听事件；
	gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View itemView,
				int selIndex, long id) {
			// 当前选中的图片索引  = 选中位置 % 图片数目
			int i = selIndex % imgList.size();
			// 找到先前选中的焦点小图点，并将它置为未选中状态
			ImageView preSelImg = (ImageView) ll_focus_indicator_container.findViewById(preSelImgIndex);
			preSelImg.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_focus));
			// 找到当前选中的小图点，并将它置为选中状态
			ImageView curSelImg = (ImageView) ll_focus_indicator_container.findViewById(i);
			curSelImg.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_focus_select));
			// 改变当前选中的值
			preSelImgIndex = i;
		}
		@Override
		public void onNothingSelected(AdapterView<?> parent) {}
	});
	}
	
	/**
	 * Feeds the banner gallery from imgList, which is read at call time, so reassigning imgList
	 * changes what later views show.
	 */
	public class ImageAdapter extends BaseAdapter {
		public ImageAdapter(Context c) {
		_context = c;
		}
		
		@Override
		public int getCount() {
		// A huge count gives the gallery no visible end. Positions are mapped onto real images
		// with a modulo in getView; with no images there is nothing to show.
		return imgList.size() == 0 ? 0 : Integer.MAX_VALUE;
		}
		
		@Override
		public Object getItem(int position) {
		return position;
		}
		
		@Override
		public long getItemId(int position) {
		return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Each view is built once and reused through the ViewHolder tag; only the image source
		// changes when it is bound again.
		if (convertView == null) {
		holder = new ViewHolder();
		ImageView i = new ImageView(_context);
		i.setAdjustViewBounds(true);
		i.setScaleType(ImageView.ScaleType.FIT_XY);
		i.setLayoutParams(new Gallery.LayoutParams(
		  ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		convertView = i;
		holder.imageView = (ImageView) convertView;
		convertView.setTag(holder);
		} else {
		holder = (ViewHolder) convertView.getTag();
		}
		// The shared loader is given a default configuration on every bind, before the image is
		// displayed.
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
		// Wraps the huge position onto a real image: with 2 images, position 5 shows image 1.
		// Appending "" turns a missing name into the text "null".
		imageLoader.displayImage(imgList.get(position % imgList.size()).get("name") + "", holder.imageView, BeeFrameworkApp.options);		
		
		return convertView;
		}
	
		private Context _context;
		}
	
	
	/**
	 * Holds the ImageView stored as a recycled view's tag.
	 */
	private static class ViewHolder {
		ImageView imageView;
	}
	
	
	/**
	 * Returns the shorter screen side in pixels, for example 1080 on a 1080 by 1920 display.
	 */
	public int getDisplayMetricsWidth() {
		int width = getActivity().getWindowManager().getDefaultDisplay().getWidth();
		int height = getActivity().getWindowManager().getDefaultDisplay().getHeight();
		int myscreenSize = Math.min(width, height);
		return myscreenSize;
	}
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Gallery teardown runs after the fragment's own onDestroy.
		gallery.destroy();
	}
	
	@Override
	public void onRefresh(int id) {
		// Only updates the displayed refresh time; no data is reloaded.
		xlistView.setRefreshTime();
	}

	@Override
	public void onLoadMore(int id) {
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
			throws JSONException {
		// Every response ends the refresh and load-more indicators, including responses from other
		// endpoints.
		xlistView.stopRefresh();
		xlistView.stopLoadMore();
		// Only a url ending with the Version constant carries banner data. The list is saved with
		// true for offline use, the first "adstring" fills the notice line, and the banner is
		// rebuilt.
		if (url.endsWith(Constants_ectAPP.Version)) {
			imgList = A_guangaoModel.data;
			SPHelper.saveAndget_guanggao(context, imgList, true);  
			if (A_guangaoModel.addata.size() != 0) {
				txtNotice.setText(A_guangaoModel.addata.get(0).get("adstring") + "");
			}
			guanggaowei();
		}
	}
	

}
