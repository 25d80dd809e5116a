/*
 * Acts as the home hub. Each entry view on it starts a sub-activity for result, using one of the
 * request codes below, and onActivityResult routes the replies. User, car, cid and phone state
 * comes first from the launch Intent. After that it is replaced by auth and car-added broadcast
 * receivers, which initCtrls registers and onDestroy unregisters. The city label is chosen by
 * showLocation, which prefers a city the user picked by hand and saved in shared preferences.
 * checkVersion binds the ad banner and a VersionVerifier. Its callbacks fill the notice text and
 * the banner, then start MyCount, which flips the banner every 2.5 seconds for ten minutes.
 */
package com.zennolin.ecar.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennolin.ecar.android.model.CarInfo;
import com.zennolin.ecar.android.model.UserInfo;
import com.zennolin.ecar.android.utils.ResUtil;
import com.zennolin.ecar.android.utils.StringHelper;
import com.zennolin.ecar.android.utils.VersionVerifier;
import com.zennolin.ecar.android.utils.data.SPHelper;
import com.zennolin.ecar.android.utils.interactive.DPIUtil;
import com.zennolin.ecar.android.utils.service.CarAddedReceiver;
import com.zennolin.ecar.android.utils.service.LocationReceiver;
import com.zennolin.ecar.android.utils.service.UserAuthReceiver;
import com.draberia.Alter.ui.CusAlertDialog;
import com.draberia.CusImageIndicator.common.view.ImageIndicatorView;
import com.draberia.CusImageIndicator.common.view.network.NetworkImageIndicatorView;

import java.util.HashMap;

/**
 * 各个模块入口
 */
public class ContActivity extends Activity {
	/**
	 * These request codes pair each startActivityForResult call with a branch in onActivityResult,
	 * so the values must stay distinct.
	 */
	public static final int MAT_ADDCAR_REQUEST_CODE = 1281;// 添加汽车
	public static final int MAT_MATCAR_CHECK_CODE = 1282;// 车辆检测
	public static final int MAT_MATCAR_APPOINT_CODE = 1283;// 保养维修
	public static final int MAT_MATCAR_STORE_CODE = 1284;// 车辆检测、保养维修选择店铺
	public static final int MAT_MATCAR_ORDER_CODE = 1285;// 车辆检测、保养维修下单
	public static final int MAT_MATCAR_ORDER_PAY_CODE = 1286;// 车辆检测、保养维修支付
	public static final int MAT_MATCAR_STORE_DETAIL_CODE = 1287;// 车辆检测、保养维修具体订单详情

	public static final int WASH_INDEX_REQUEST_CODE = 1537;// 洗车首页
	public static final int WASH_STORE_REQUEST_CODE = 1538;// 洗车店铺列表
	public static final int WASH_STORE_DETAIL_REQUEST_CODE = 1539;// 洗车店铺详情
	public static final int WASH_STORE_ORDER_REQUEST_CODE = 1540;// 洗车下单
	public static final int WASH_STORE_MAP_REQUEST_CODE = 1541;// 洗车店铺地图
	public static final int BREACH_QUERY_REQUEST_CODE = 1543;// 违章查询
	public static final int BREACH_QUERY_RESULT_REQUEST_CODE = 1544;// 违章查询结果
	public static final int RESCUE_REQUEST_CODE = 1545;// 救援

	public static final int ACOUNT_PORTAL_REQUEST_CODE = 1793;// 账号中心
	public static final int ACOUNT_MYORDER_REQUEST_CODE = 1794;// 我的订单
	public static final int ACOUNT_MYORDER_REVIEW_REQUEST_CODE = 1795;// 我的订单-评论
	public static final int ACOUNT_MYORDER_SHARE_REQUEST_CODE = 1796;// 我的订单-分享
	public static final int ACOUNT_MYORDER_DETAIL_REQUEST_CODE = 1797;// 我的订单-详情
	public static final int ACOUNT_MYORDER_PAY_REQUEST_CODE = 1798;// 我的订单-支付
	public static final int ACOUNT_MYORDER_CARAUTH_REQUEST_CODE = 1799;// 我的车-身份认证
	public static final int ACOUNT_MYORDER_CARLIST_REQUEST_CODE = 1800;// 我的车-车列表
	public static final int ACOUNT_MYORDER_INTEGREL_REQUEST_CODE = 1801;// 我的积分
	public static final int ACOUNT_MYORDER_COUPONS_REQUEST_CODE = 1808;// 我的优惠券
	public static final int ACOUNT_MYORDER_CHECKUP_REQUEST_CODE = 1809;// 车辆检测
	public static final int ACOUNT_MYORDER_SETTING_REQUEST_CODE = 1810;// 设置

	public static final int LOGIN_REQUEST_CODE = 2053;// 登陆
	public static final int LOC_CITY_REQUEST_CODE = 2054;// 定位城市
	public static final int AD_CONTENT_REQUEST_CODE = 2055;// 公告

	public static final int DISC_PORTAL_REQUEST_CODE = 2305;// Discovery
															// Portal
	public static final int DISC_CONTENT_REQUEST_CODE = 2306;// Discovery
																// Content

	public static final int SETTING_TASK_REQUEST_CODE = 2049;// 每日任务
	public static final int SYSTEM_TEL = 2050;// 系统拨打电话
	public static final int SETTING_HOME_REQUEST_CODE = 2051;// 首页
	public static final int SETTING_PROTOCAL_REQUEST_CODE = 2052;// 下载协议

	/**
	 * Stays null until it is set by the login extras, the "userCar" extra, the auth broadcast or
	 * the car-added broadcast. It is passed to MaintainActivity as it is, including when it is
	 * null.
	 */
	private CarInfo carInfo = null;// 车
	private UserInfo userInfo = null;// 用户
	private CarAddedReceiver carAddedReceiver;
	private TextView txtReturn, txtTask, txtCheck, txtAuth, txtIndex, txtNotice;// 头文件对象
	private RelativeLayout rlMat, rlWash, rlBreach, rlRescue;
	private NetworkImageIndicatorView mainAd;// 公告

	private RadioGroup funcContainer;
	private RadioButton btnHome;
	private LocationReceiver locReceiver;
	private UserAuthReceiver userAuthReceiver;
	private TextView txtTel;
	/**
	 * cid and usrPhone are filled only on the logged-in launch path or by the auth receiver.
	 * Otherwise they keep their initial null.
	 */
	private String cid;
	private String usrPhone;
	/**
	 * Created along with the activity on the UI thread. MyCount posts banner page changes through
	 * it.
	 */
	private Handler handler = new Handler();
	/**
	 * adSize is the number of banner images. curAdIndex is the next page to show and wraps back to
	 * 0.
	 */
	private int adSize = 0;
	private int curAdIndex = 0;
	/**
	 * Click targets for the banner, index-aligned with the image URLs given to mainAd.
	 */
	private String[] adLink;

	// ui点击
	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.txtTask:
				// 每日任务
				startActivityForResult(
						new Intent(ContActivity.this, SettingWeActivity.class),
						SETTING_TASK_REQUEST_CODE);
				break;
			case R.id.txtIndex:
				// 洗车首页
				Intent washIntent = new Intent(ContActivity.this,
						WashIndexActivity.class);
				startActivityForResult(washIntent,
						ContActivity.WASH_INDEX_REQUEST_CODE);
				break;
			// Both views open the maintenance screen with the same extras.
			case R.id.txtCheck:
			case R.id.rlMat:
				// 保养维修
				Intent intent = new Intent(ContActivity.this,
						MaintainActivity.class);
				intent.putExtra("carData", carInfo);
				intent.putExtra("cid", cid);
				startActivityForResult(intent,
						ContActivity.MAT_MATCAR_CHECK_CODE);
				break;
			case R.id.txtAuth:
				// 车辆认证
				startActivityForResult(new Intent(ContActivity.this,
						UserCarAuthActivity.class),
						ContActivity.ACOUNT_MYORDER_CARAUTH_REQUEST_CODE);
				break;
			case R.id.rlWash:
				// 洗车店铺列表
				Intent storeIntent = new Intent(ContActivity.this,
						WashStoreActivity.class);
				startActivityForResult(storeIntent,
						ContActivity.WASH_STORE_REQUEST_CODE);
				break;
			case R.id.rlRescue:
				// 救援
				Intent intentRescue = new Intent(ContActivity.this,
						RescueActivity.class);
				intentRescue.putExtra("usrPhone", usrPhone);
				startActivityForResult(intentRescue, RESCUE_REQUEST_CODE);
				break;
			case R.id.rlBreach:
				// 违章查询
				Intent breachIntent = new Intent(ContActivity.this,
						BreachActivity.class);
				startActivityForResult(breachIntent,
						BREACH_QUERY_REQUEST_CODE);
				break;
			case R.id.txtReturn:
				// 选择定位当前城市
				startActivityForResult(new Intent(ContActivity.this,
						LocationCityActivity.class), LOC_CITY_REQUEST_CODE);
				break;
			case R.id.btThers:
				// The call starts only from the positive button. The negative button has a null
				// listener, so it just closes the dialog. ACTION_CALL dials at once instead of
				// opening the dialer.
				final AlertDialog.Builder bd = new CusAlertDialog.Builder(
						ContActivity.this);
				bd.setTitle("提示");
				bd.setMessage("  确认拨打电话吗？                ");
				bd.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								Intent intent = new Intent(
										Intent.ACTION_CALL,
										Uri.parse("tel:" + "4000000000"));
								startActivityForResult(intent, SYSTEM_TEL);
							}
						});
				bd.setNegativeButton("取消", null);
				bd.show();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK replies are routed. A cancelled child of any kind re-checks the home tab,
		// so the bottom bar returns to home after backing out of Discovery or Profile.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case ContActivity.WASH_STORE_REQUEST_CODE:// 洗车-选择店铺列表
			case ContActivity.WASH_INDEX_REQUEST_CODE:// 洗车-首页
				if (data != null) {
					// Both wash codes are passed on as WASH_STORE_REQUEST_CODE.
					processPayResult(data, ContActivity.WASH_STORE_REQUEST_CODE);
				}
				break;

			case ContActivity.MAT_MATCAR_CHECK_CODE:// 车辆检测
				if (data != null) {
					processPayResult(data, ContActivity.MAT_MATCAR_CHECK_CODE);
				}
				break;
			case ContActivity.LOC_CITY_REQUEST_CODE:// 定位选择后刷新城市
				// A missing "id" extra is stored as "-1". showLocation later ignores it, because
				// it requires an id greater than 0.
				if (data != null
						&& !StringHelper.isNullOrEmpty(data
								.getStringExtra("name"))) {
					txtReturn.setText(data.getStringExtra("name"));
					// 持久化重置为手动选择的地址
					SPHelper.GetEdit(this)
							.putString("locCityId",
									data.getIntExtra("id", -1) + "")
							.putString("locCityName",data.getStringExtra("name")).commit();
				}
				break;
			// Profile and Discovery can hand off to each other through the "to" extra. For
			// example, Profile returning to=DISC_PORTAL_REQUEST_CODE opens Discovery.
			case ContActivity.ACOUNT_PORTAL_REQUEST_CODE:// 个人中心
				if (data != null
						&& data.getIntExtra("to", -1) == ContActivity.DISC_PORTAL_REQUEST_CODE) {
					viewDiscovery();
				}
				break;
			case ContActivity.DISC_PORTAL_REQUEST_CODE:// 发现
				if (data != null
						&& data.getIntExtra("to", -1) == ContActivity.ACOUNT_PORTAL_REQUEST_CODE) {
					viewProfile();
				}
				break;
			default:
				break;
			}
		} else if (resultCode == RESULT_CANCELED) {
			btnHome.setChecked(true);
		}
	}

	/**
	 * 检测各个模块下轨信息
	 */
	private void processPayResult(Intent data, int reqCode) {
		// "pay_no" and "pay_ok" both open the order detail, but only for MAT_MATCAR_CHECK_CODE.
		// Any other value or code does nothing.
		String payResult = data.getStringExtra("pay_result");
		if (!StringHelper.isNullOrEmpty(payResult)) {
			if (payResult.equals("pay_no")) {
				if (reqCode == ContActivity.MAT_MATCAR_CHECK_CODE) {
					viewOrderDetail(data);
				}
			} else if (payResult.equals("pay_ok")) {
				if (reqCode == ContActivity.MAT_MATCAR_CHECK_CODE) {
					viewOrderDetail(data);
				}
			}

		}
	}

	// 查看订单
	private void viewOrderDetail(Intent data) {
		Intent intent = new Intent(this, MyOrderDetailActivity.class);
		// The cast to HashMap makes putExtra pick its Serializable overload.
		intent.putExtra("orderData",
				(HashMap) data.getSerializableExtra("orderData"));
		startActivityForResult(intent, ContActivity.ACOUNT_MYORDER_DETAIL_REQUEST_CODE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 不显示title
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cont);
		// checkVersion binds mainAd itself before calling VersionVerifier, so the banner view is
		// ready for its callbacks.
		checkVersion();
		initCtrls();// 头文件对象初始化
	}

	// 初始化查件控件
	private void initCtrls() {
		txtTask = (TextView) findViewById(R.id.txtTask);
		txtIndex = (TextView) findViewById(R.id.txtIndex);
		txtCheck = (TextView) findViewById(R.id.txtCheck);
		txtAuth = (TextView) findViewById(R.id.txtAuth);
		txtReturn = (TextView) findViewById(R.id.txtReturn);
		txtNotice = (TextView) findViewById(R.id.txtNotice);
		txtTel = (TextView) findViewById(R.id.btThers);
		rlMat = (RelativeLayout) findViewById(R.id.rlMat);
		rlWash = (RelativeLayout) findViewById(R.id.rlWash);
		rlRescue = (RelativeLayout) findViewById(R.id.rlRescue);
		rlBreach = (RelativeLayout) findViewById(R.id.rlBreach);
		funcContainer = (RadioGroup) findViewById(R.id.funcContainer);
		btnHome = (RadioButton) findViewById(R.id.btnHome);

		// 定位
		locReceiver = new LocationReceiver(this,
				new LocationReceiver.LocationChangeListener() {

					@Override
					public void onArrived(String addr, String lat, String lng,
							String[] arrResult) {
						showLocation(arrResult);
					}
				});
		registerReceiver(locReceiver, new IntentFilter(
				"com.zennolin.ecar.android.service.loc"));// 注册定位广播接收者

		Intent intent = getIntent();
		if (intent != null) {
			userInfo = intent.getParcelableExtra("userData");
			// "items" is a comma list and is shown the same way as a location broadcast result.
			String[] items = intent.getStringExtra("items") == null ? null
					: intent.getStringExtra("items").split(",");
			boolean isLogined = intent
					.getBooleanExtra("isLogined", false);// 是否登陆
			// 本地存留上次登陆后的车信息 和个人信息
			if (isLogined && userInfo != null) {
				carInfo = userInfo.getCarInfo();
				cid = userInfo.getCid();
				usrPhone = userInfo.getMobile();
			} else {
				carInfo = intent.getParcelableExtra("userCar");
			}
			if (items != null && items.length > 0) {
				showLocation(items);
			}
		}

		// 设置点击事件
		txtTask.setOnClickListener(onClickListener);
		txtIndex.setOnClickListener(onClickListener);
		txtCheck.setOnClickListener(onClickListener);
		txtAuth.setOnClickListener(onClickListener);
		rlMat.setOnClickListener(onClickListener);
		rlWash.setOnClickListener(onClickListener);
		rlRescue.setOnClickListener(onClickListener);
		rlBreach.setOnClickListener(onClickListener);
		txtTel.setOnClickListener(onClickListener);
		txtReturn.setOnClickListener(onClickListener);

		// Checking home before the listener is attached keeps this first check from opening any
		// page.
		btnHome.setChecked(true);// 默认选中首页
		funcContainer
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group,
							int checkedId) {
						// Selecting home does nothing here. Because a RadioGroup reports only
						// changes, re-checking home after a cancel does not start anything either.
						switch (checkedId) {
						case R.id.btnDisc:// 发现
							viewDiscovery();
							break;
						case R.id.btnAccount:// 个人中心
							viewProfile();
							break;
						default:
							break;
						}
					}
				});

		// 注册用户认证通过监听
		userAuthReceiver = new UserAuthReceiver(this,
				new UserAuthReceiver.IAuthResultListener() {

					@Override
					public void onSucc(String cid, int cupCount,
							UserInfo userinfo) {
						// 成功
						userinfo = userinfo == null
								|| StringHelper.isNullOrEmpty(userinfo
										.getCid()) ? null : userinfo;
						ContActivity.this.cid = cid;
						ContActivity.this.userInfo = userinfo;
						if (userinfo != null) {
							ContActivity.this.carInfo = userinfo.getCarInfo();
							ContActivity.this.usrPhone = userinfo.getMobile();
						} else {
							ContActivity.this.carInfo = null;
							ContActivity.this.usrPhone = "";
						}
					}

				});
		registerReceiver(userAuthReceiver, new IntentFilter(
				"com.zennolin.ecar.android.user.auth"));// 注册用户认证接收者

		carAddedReceiver = new CarAddedReceiver(ContActivity.this,
				new CarAddedReceiver.IResultListener() {

					@Override
					public void onSucc(CarInfo car) {
						// Replaces only the car and leaves userInfo as it was.
						ContActivity.this.carInfo = car;
					}

				});
		registerReceiver(carAddedReceiver, new IntentFilter(
				"com.zennolin.ecar.android.car.added"));// 注册车添加成功接收者

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// All three receivers were registered in initCtrls, so they are released here.
		ResUtil.unregisterReceiverSafe(locReceiver, this);
		ResUtil.unregisterReceiverSafe(userAuthReceiver, this);// 注销用户认证
		ResUtil.unregisterReceiverSafe(carAddedReceiver, this);// 注销车添加成功
		// mc exists only after showAds has run.
		if (mc != null) {
			mc.cancel();// 停止广告轮播
		}
	}

	// 转到个人中心
	private void viewProfile() {
		Intent intent = new Intent(this, UserActivity.class);
		intent.putExtra("userData", userInfo);
		startActivityForResult(intent, ACOUNT_PORTAL_REQUEST_CODE);
	}

	// 转到发现
	private void viewDiscovery() {
		Intent intent = new Intent(this, DiscoveryActivity.class);
		startActivityForResult(intent, DISC_PORTAL_REQUEST_CODE);
	}

	// 检测更新
	private void checkVersion() {
		mainAd = (NetworkImageIndicatorView) findViewById(R.id.mainAd);
		// 版本更新检测
		new VersionVerifier(this,
				new VersionVerifier.Upgradecallback() {

					@Override
					public void showAds(String[] data) {
						// 展示公告及链接
						LinearLayout.LayoutParams mainAdLP = (LinearLayout.LayoutParams) mainAd
								.getLayoutParams();
						if (mainAdLP != null) {
							// The banner height is set to 0.43 of the screen width reported by
							// DPIUtil.
							mainAdLP.height = (int) (DPIUtil.getWidth() * 0.43);
						}
						// The first half of data holds image URLs and the second half holds links.
						// With 5 entries, URLs are data[0..1], links are data[2..3], and data[4]
						// is never used.
						adLink = new String[data.length / 2];
						String[] adUrls = new String[adLink.length];

						System.arraycopy(data, 0, adUrls, 0, adUrls.length);
						System.arraycopy(data, adLink.length, adLink, 0,
								adLink.length);
						mainAd.setupLayoutByImageUrl(adUrls);
						mainAd.show();
						mainAd
								.setOnItemClickListener(new ImageIndicatorView.OnItemClickListener() {

									@Override
									public void OnItemClick(View view,
											int position) {
										startActivityForResult(
												new Intent(
														ContActivity.this,
														AdContentActivity.class)
														.putExtra(
																"link",
																adLink[position]),
												AD_CONTENT_REQUEST_CODE);
									}
								});
						// Set before the timer starts so the first tick wraps correctly.
						adSize = adUrls.length;
						curAdIndex = 0;
						// Ticks every 2500 ms for 600000 ms, which is about 240 page flips before
						// onFinish.
						mc = new MyCount(60 * 10 * 1000, (long) (2.5 * 1000));
						mc.start();
					}

					@Override
					public void doUpdate(String[] verMsg) {
						// 版本更新
					}

					@Override
					public void showNotice(String[] data) {
						// 公告信息
						if (data != null && data.length > 0
								&& !StringHelper.isNullOrEmpty(data[0])) {
							txtNotice.setText(data[0]);
							// 持久化
							SPHelper.GetEdit(ContActivity.this)
									.putString("noticeCache", data[0]).commit();
						} else {
							txtNotice.setVisibility(View.GONE);
						}
					}
				}).checkUpgrade(false);
	}

	/**
	 * Stays null unless showAds has run.
	 */
	private MyCount mc;

	/**
	 * The label is chosen in this order. First the saved manual city, if its id is greater than 0
	 * and it has a name. Next arrResult[1], when arrResult has more than two elements. Then
	 * element [1] of the comma-split "loc_detail_items" preference. If none of these apply, the
	 * text is left unchanged.
	 */
	private void showLocation(String[] arrResult) {
		// 优先显示手动持久化缓存的地址
		String[] spCache = SPHelper.GetValueByKey(ContActivity.this,
				new String[] { "locCityId", "locCityName" });
		int _cityId = -1;
		if (!StringHelper.isNullOrEmpty(spCache[0])) {
			try {
				// A parse failure keeps -1, which falls through to the other sources.
				_cityId = Integer.valueOf(spCache[0]);
			} catch (Exception e) {

			}
		}
		if (_cityId > 0 && !StringHelper.isNullOrEmpty(spCache[1])) {
			txtReturn.setText(spCache[1]);
		} else {
			if (arrResult != null && arrResult.length > 2) {
				txtReturn.setText(arrResult[1]);// 上次定位地址
			} else {
				String items = SPHelper.GetValueByKey(ContActivity.this,
						"loc_detail_items");
				if (!StringHelper.isNullOrEmpty(items)) {
					String ditems[] = items.split(",");
					if (ditems != null && ditems.length > 2) {
						txtReturn.setText(ditems[1]);
					}
				}
			}
		}
	}

	/* 定义一个倒计时的内部类 */
	class MyCount extends CountDownTimer {
		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// Rotation stops for good once the ten-minute span ends.
			mc.cancel();
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Each tick waits 50 ms, then shows page curAdIndex and advances it.
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					mainAd.getViewPager().setCurrentItem(curAdIndex++);
					// With adSize 3 the pages go 0, 1, 2, 0, and so on.
					curAdIndex = curAdIndex > adSize - 1 ? 0 : curAdIndex;
				}
			}, 50);
		}
	}
}
