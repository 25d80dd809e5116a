/*
 * Shows the settings screen as one inflated header inside an XListView with both pull gestures off
 * and no adapter, so the list only hosts that header. The About, Help and Terms rows open
 * AdContentActivity with a page URL, Feedback opens SettingFeedbackActivity, and the version row
 * runs an Umeng update check whose status is reported by toast or update dialog. The push switch
 * is saved under "pushStatus", and logout after confirmation empties the stored user values,
 * broadcasts the logged-out state, clears WelcomeActivity.ctuserInfo and returns RESULT_OK.
 */
package com.valnovia.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.BeeFramework.view.ToastView;
import com.zennolin.ecar.android.model.UserInfo;
import com.zennolin.ecar.android.utils.ResUtil;
import com.valnovia.util.util.SPHelper;
import com.valnovia.util.util.Ct_APPKey;
import com.valnovia.model_json.Constants_ectAPP;
import com.zennolin.ecar.android.utils.StringHelper;
import com.external.maxwin.view.XListView;
import com.zennolin.ecar.android.R;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

public class SettingActivity extends Activity implements View.OnClickListener,
		XListView.IXListViewListener {

	private XListView xlistView;
	private CheckBox cbSwitch;
	private RelativeLayout rlFeedback, rlWe, rlService, rlEdition, rlHelp;
	Button btnLogout;

	private View headView;
	/**
	 * Set to this in onCreate so the anonymous listeners can reach the activity.
	 */
	Context context;
	ToastView toast;

	/**
	 * Created with the activity, so its posted tasks run on the main thread.
	 */
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ct_me);
		context = this;
		Ct_intiTopTitle();
		xlistView = (XListView) findViewById(R.id.ct_me_xlist);
		// Inflated with a null parent, so the layout_* values on the header's root are not
		// applied; the list gives it its own params.
		headView = LayoutInflater.from(this).inflate(R.layout.setting, null);
		// 与新版共用的布局: 新版的标题栏和退出登录不在此显示
		headView.findViewById(R.id.mainTitle).setVisibility(View.GONE);
		headView.findViewById(R.id.txtLogout).setVisibility(View.GONE);
		// The header is added before setAdapter, which older Android versions require for header
		// views.
		xlistView.addHeaderView(headView);
		xlistView.setPullRefreshEnable(false);
		xlistView.setPullLoadEnable(false);
		xlistView.setRefreshTime();
		// The id 1 is passed back to onRefresh and onLoadMore, which do nothing here.
		xlistView.setXListViewListener(this, 1);
		// With no adapter the list has no rows and shows only the header.
		xlistView.setAdapter(null);

		initCtrls();
	}

	private void Ct_intiTopTitle() {
		TextView txtfanhui = (TextView) findViewById(R.id.txtfanhui);
		txtfanhui.setVisibility(View.VISIBLE);
		txtfanhui.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView txtReturn = (TextView) findViewById(R.id.txtReturn);
		txtReturn.setVisibility(View.GONE);

		TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("设置");
		TextView btThers = (TextView) findViewById(R.id.btThers);
		btThers.setVisibility(View.GONE);

	}

	private void initCtrls() {

		rlFeedback = (RelativeLayout) headView.findViewById(R.id.rlFeedback);
		rlWe = (RelativeLayout) headView.findViewById(R.id.rlWe);
		rlService = (RelativeLayout) headView.findViewById(R.id.rlService);
		cbSwitch = (CheckBox) headView.findViewById(R.id.cbSwitch);
		btnLogout = (Button) headView.findViewById(R.id.btnLogout);
		rlEdition = (RelativeLayout) headView.findViewById(R.id.rlEdition);
		rlHelp = (RelativeLayout) headView.findViewById(R.id.rlHelp);
		// The logout button shows only when a logged-in user is held in
		// WelcomeActivity.ctuserInfo.
		if (WelcomeActivity.ctuserInfo == null) {
			btnLogout.setVisibility(View.GONE);
		} else {
			btnLogout.setVisibility(View.VISIBLE);
		}

		rlFeedback.setOnClickListener(this);
		rlWe.setOnClickListener(this);
		rlService.setOnClickListener(this);
		btnLogout.setOnClickListener(this);
		rlEdition.setOnClickListener(this);
		rlHelp.setOnClickListener(this);

		// Set before setChecked below, so restoring a stored true also fires this listener and
		// writes the same value back.
		cbSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					final boolean isChecked) {

				// The preference write runs 30 ms later on the main thread, not inside the click
				// itself.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						// Checking also reads uid; either way the new state is stored as pushStatus.
						if (isChecked) {
							String cid = SPHelper.GetValueByKey(
									SettingActivity.this, "uid");
							if (StringHelper.isNullOrEmpty(cid)) {
							}
						}
						SPHelper.GetEdit(SettingActivity.this)
								.putBoolean("pushStatus",
										isChecked).commit();
					}
				}, 30);
			}
		});
		cbSwitch.setChecked(SPHelper.GetBooleanValueByKey(this,
				"pushStatus"));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rlWe:
			// The About page reuses the AdContentActivity request code, like Help and Terms below.
			startActivityForResult(
					new Intent(this, AdContentActivity.class).putExtra("link",
							ResUtil.getReqUrl("Html/AboutUs.html")),
					Ct_APPKey.AD_CONTENT_REQUEST_CODE);
			break;
		case R.id.rlFeedback:
			// Feedback uses request code 0; that screen closes with RESULT_OK after a successful
			// send.
			startActivityForResult(new Intent(this,
					SettingFeedbackActivity.class), 0);
			break;
		case R.id.rlHelp:
			startActivityForResult(
					new Intent(this, AdContentActivity.class).putExtra(
							"link",
							ResUtil.getReqUrl("html/help.html")),
					Ct_APPKey.AD_CONTENT_REQUEST_CODE);
			break;
		case R.id.rlService:
			startActivityForResult(
					new Intent(this, AdContentActivity.class).putExtra(
							"link",
							ResUtil.getReqUrl("Html/Agreement.html")),
					Ct_APPKey.AD_CONTENT_REQUEST_CODE);
			break;

		case R.id.rlEdition:
			// Registered before update() so this check's result reaches the listener; statuses
			// other than 0 to 3 are ignored.
			UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
				@Override
				public void onUpdateReturned(int updateStatus,
						UpdateResponse updateInfo) {
					switch (updateStatus) {
					case 0: // has update

						// Uses the context field, since this is an Umeng listener and not the
						// activity.
						UmengUpdateAgent.showUpdateDialog(context, updateInfo);

						break;

					case 1: // has no update

						toast = new ToastView(context, "亲！暂无最新版");
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
						break;
					case 2: // none wifi

						toast = new ToastView(context, "没有wifi连接， 只在wifi下更新");
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
						break;

					case 3: // time out

						toast = new ToastView(context, "超时");
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
						break;

					default:
						break;
					}
				}
			});
			
			// Starts the check; its outcome arrives later in onUpdateReturned.
			UmengUpdateAgent.update(this);
			break;
		case R.id.btnLogout:

			final AlertDialog dialog = new AlertDialog.Builder(context)
					.create();
			// Shown first and then given its layout, as AlertDialog sets its own content when
			// shown.
			dialog.show();
			Window window = dialog.getWindow();
			window.setContentView(R.layout.alertdialog);
			window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			window.setWindowAnimations(R.style.AnimBottom);
			TextView tv_content = (TextView) window
					.findViewById(R.id.tv_content);
			tv_content.setText("退出当前登录不会删除任何历史数据\n下次依然可使用本账号登录");
			tv_content.setVisibility(View.VISIBLE);
			Button camera = (Button) window.findViewById(R.id.btn_camera);
			// The shared dialog layout has three buttons; camera is hidden and the photo button is
			// reused as the confirm button.
			camera.setVisibility(View.GONE);
			Button photo = (Button) window.findViewById(R.id.btn_photocard);
			Button cancel = (Button) window.findViewById(R.id.btn_cancel);
			photo.setText("确定");
			photo.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The five keys are set to empty strings, not removed, so later reads get ""
					// for them; "pushStatus" is kept.
					SPHelper.GetEdit(SettingActivity.this)
							.putString("uid", "")
							.putString("userName", "").putString("HeadImg", "")
							.putString("carauth", "")
							.putString("userCarCount", "").commit();
					// Receivers get an empty cid, a new empty UserInfo and a car id of -1 to reset
					// their user state.
					Intent xIntent = new Intent(Constants_ectAPP.BOARDCAST_FLAG_USER_AUTH);
					xIntent.putExtra("cid", "");
					xIntent.putExtra("_id", new UserInfo());
					xIntent.putExtra("usercarid", -1);
					sendBroadcast(xIntent);
					WelcomeActivity.setCtuserInfo(null);
					// Tells the starting screen that the user logged out.
					setResult(RESULT_OK);
					finish();
				}
			});
			cancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.cancel();

				}
			});
			break;
		}
	}

	/**
	 * Both list callbacks stay empty because refresh and load-more are turned off in onCreate.
	 */
	@Override
	public void onRefresh(int id) {
	}

	@Override
	public void onLoadMore(int id) {
	}
}
