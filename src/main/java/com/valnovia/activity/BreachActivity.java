/*
 * Lets the user choose a city, enter a plate and whichever vehicle numbers that city requires,
 * then starts a traffic-violation query in BreachResultActivity. City configuration comes from
 * A_breachModel, either from its static lists or from a request whose reply arrives in
 * OnMessageResponse. That configuration feeds the hot-city strip, the two location dialogs and the
 * plate auto-fill. Choosing a city stores a six-element array {city id, name, plate prefix, frame
 * rule, engine rule, registration rule} as the tag of txtProvince. updateUI later reads that tag
 * to show the needed fields and set the flags that queryBreach checks. The last successful query
 * is kept under the "breachHistory" preference as six comma-separated fields and feeds the fast
 * query.
 */
package com.valnovia.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.BeeFramework.model.BusinessResponse;
import com.BeeFramework.view.MyListView;
import com.BeeFramework.view.ToastView;
import com.zennolin.ecar.android.model.CityInfo;
import com.valnovia.model_json.Constants_ectAPP;
import com.valnovia.model_request.A_breachModel;
import com.zennolin.ecar.android.ui.BreachHotCity;
import com.zennolin.ecar.android.ui.BreachLocationDialog;
import com.valnovia.util.util.ClearEditText;
import com.valnovia.util.util.SPHelper;
import com.valnovia.util.util.Ct_APPKey;
import com.zennolin.ecar.android.utils.StringHelper;
import com.external.androidquery.callback.AjaxStatus;
import com.external.maxwin.view.XListView;
import com.zennolin.ecar.android.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unchecked")
public class BreachActivity extends Activity implements BusinessResponse,
		XListView.IXListViewListener, View.OnClickListener
{
	/**
	 * Registers this activity as its response listener in onCreate; its static data and bcity
	 * lists are read as a cache when the activity starts again.
	 */
	A_breachModel a_breachModel;
	private MyListView xlistView;
	private View headView;
	/*ctrls Start*/
	private TextView txtQuery,txtFastQuery,txtRemove;
	private TextView txtHistoryNo,txtProvince;
	private TextView breach_ct_tv_xianshi;
	private TextView txtBreachLocation;
	private LinearLayout llEngine;
	private LinearLayout llCJNo;
	private LinearLayout llRegistNo;
	/*ctrls End*/
	private BreachHotCity hotCity;
	ClearEditText txtCarNo,txtEngineNo, txtCityCJNo , txtCityRegistNo;
	/**
	 * Province groups from the model; each map holds a CityInfo[] under "citys", which
	 * setchepaihao scans.
	 */
	private List<Map<String, Object>> configData = new ArrayList<Map<String, Object>>();
	private BreachLocationDialog blDialog;
	private BreachLocationDialog blCityDialog; /**违章地点**/
	private String[] hisData;
	private Handler handler = new Handler();
	/**
	 * These three flags are set only by updateUI from the chosen city's rules; while a flag is
	 * false, queryBreach insists on the matching number.
	 */
	private Boolean isNotNeedEngine = false;/*是否需要发动机号*/
	private Boolean isNotNeedCJNo = false;/* 是否需要车架号 */
	private Boolean isNotNeedRegistNo = false;/* 是否需要登记证编号*/
	private List<CityInfo> bcity;
	/**
	 * Plate prefix of the city last applied through setQueryParams; the location dialog reuses it
	 * for the hint text.
	 */
	String linshi;
	/* 选择窗口高度 */
	int ctWindowHeight;
	/* 选择窗口宽度 */
	int ctWindowWidth;

	/**
	 * History fields by index: 0 plate prefix, 1 city id, 2 plate without prefix, 3 frame number,
	 * 4 engine number, 5 registration number, matching the join in BreachResultActivity.
	 */
	private String[] cityRecord;//查询历史记录
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.ct_me);
		Ct_intiTopTitle();
		// Dialog size is a fraction of the screen: a display 1920 pixels high and 1080 wide gives
		// 1305 by 918.
		ctWindowHeight=(int) (getWindowManager().getDefaultDisplay().getHeight() * 0.68);
		ctWindowWidth=(int) (getWindowManager().getDefaultDisplay().getWidth() * 0.85);
		//===========读取历史记录====================
		String spVals = SPHelper.GetValueByKey(this, "breachHistory");
		if (!StringHelper.isNullOrEmpty(spVals)) {
			// The limit of 6 keeps trailing empty fields, so a record saved without engine or
			// registration numbers, such as "沪A,1,12345,F1,,", still yields six elements and
			// passes the length check in queryBreach.
			cityRecord = spVals.split(",",6);
		}
		else
		{
			// An empty array makes showQueryHistory disable the fast-query and clear buttons.
			cityRecord=new String[]{};
		}
		//===========模型请求=========================
		a_breachModel = new A_breachModel(this);
		a_breachModel.addResponseListener(this);
		/* 设置xlistview */
		xlistView = (MyListView) findViewById(R.id.ct_me_xlist);

		// With the form as the list header, pulling the form down triggers onRefresh, which
		// reloads the city configuration.
		headView=LayoutInflater.from(this).inflate(R.layout.breach,null);
		// Must run before any use of hotCity or the text views, since findById assigns them.
		findById(headView);
		xlistView.addHeaderView(headView);
		xlistView.setPullRefreshEnable(true);
		xlistView.setPullLoadEnable(false);
		xlistView.setRefreshTime();
		xlistView.setXListViewListener(this,1);
		xlistView.setAdapter(null);
		// Uses the model's static lists when both are non-empty; otherwise it requests the
		// configuration, and the same setup runs later in OnMessageResponse.
		if (A_breachModel.data != null
				&& A_breachModel.data.size() != 0
				&& A_breachModel.bcity != null
				&& A_breachModel.bcity.size() != 0)
		{
			configData = A_breachModel.data;
			bcity = A_breachModel.bcity;
			// Shanghai is preselected first, then setchepaihao replaces it when the user's saved
			// plate prefix matches a city.
			hotCity.selCity("上海");
			setchepaihao();
		} else
		{
			a_breachModel.getbreach();
		}
		showQueryHistory();
		hotCity.setCallback(new BreachHotCity.HotCityClickListener()
		{
			@Override
			public void onClick(String cityName)
			{
				// Clicks made before the configuration arrives are ignored.
				if (bcity == null)
					return;
				// Linear search by display name; the first match is packed in the six-element
				// order that setQueryParams expects.
				for (CityInfo c : bcity)
				{
					if (cityName.equals(c.getName()))
					{
						String[] cityInfo = new String[] { c.getCityid(),
								c.getName(), c.getCarHead(), c.getClassNo(),
								c.getEngineNo(), c.getRegistNo() };
						setQueryParams(cityInfo);
						settextcorol(c.getCarHead(), c.getName());
						break;
					}
				}
			}
		});
	}
	/**
	 * Binds the header's views and routes clicks on the query, fast-query, clear, province and
	 * location views to onClick.
	 */
	private void findById(View headView)
	{
		hotCity=(BreachHotCity) headView.findViewById(R.id.hotCity);
		txtFastQuery=(TextView) headView.findViewById(R.id.txtFastQuery);
		txtRemove=(TextView) headView.findViewById(R.id.txtRemove);
		txtHistoryNo=(TextView) headView.findViewById(R.id.txtHistoryNo);
		txtQuery=(TextView) headView.findViewById(R.id.txtQuery);
		txtEngineNo = (ClearEditText) headView.findViewById(R.id.txtEngineNo);
		txtCarNo = (ClearEditText) headView.findViewById(R.id.txtCarNo1);
		txtCityCJNo =(ClearEditText) headView.findViewById(R.id.txtCityCJNo);
		txtCityRegistNo = (ClearEditText) headView.findViewById(R.id.txtCityRegistNo);
		llEngine=(LinearLayout) headView.findViewById(R.id.llEngine);
		llCJNo=(LinearLayout) headView.findViewById(R.id.llCJNo);
		llRegistNo=(LinearLayout) headView.findViewById(R.id.llRegistNo);
		txtProvince=(TextView) headView.findViewById(R.id.txtProvince);
		txtBreachLocation=(TextView) headView.findViewById(R.id.txtBreachLocation);
		breach_ct_tv_xianshi=(TextView) headView.findViewById(R.id.breach_ct_tv_xianshi);
		txtProvince.setOnClickListener(this);
		txtQuery.setOnClickListener(this);
		txtFastQuery.setOnClickListener(this);
		txtRemove.setOnClickListener(this);
		txtBreachLocation.setOnClickListener(this);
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
		TextView txt=((TextView)findViewById(R.id.tvTitle));
		txt.setText("违章查询");
		((TextView)findViewById(R.id.btThers)).setVisibility(View.GONE);
	}
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.txtQuery: //普通查询
			queryBreach(false);
			break;
		case R.id.txtFastQuery:
			queryBreach(true);
			break;
		// Clearing writes an empty string, which onCreate later reads as no history.
		case R.id.txtRemove:
			txtFastQuery.setEnabled(false);
			txtRemove.setEnabled(false);
			txtHistoryNo.setText("暂无查询历史");
			SPHelper.GetEdit(this).putString("breachHistory","").commit();
			break;
		case R.id.txtProvince:
			 // The dialog is built on first use before it is shown.
			 initBreachDialog();
	           blDialog.show();
			break;
		case R.id.txtBreachLocation:
			initBreachCityDialog();
			blCityDialog.show();
			break;
		default:
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only the back-key path of BreachResultActivity sets RESULT_OK; its extra is missing when
		// the query did not succeed, and the old history then stays shown.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case  Ct_APPKey.BREACH_QUERY_RESULT_REQUEST_CODE:
				if (data != null&&!StringHelper.isNullOrEmpty(data.getStringExtra("cacheParams"))) {
					cityRecord = data.getStringExtra("cacheParams").split(",",6);
					showQueryHistory();
				}
				break;
			default:
				break;
			}
		}
	}
	//===============违章查询============
	private void queryBreach(Boolean isFast) {
		Intent intent = new Intent(this, BreachResultActivity.class);
		// Defaults to a normal query; the fast branch overrides it only when a six-field history
		// exists.
		intent.putExtra("isFast", false);
		if (!isFast) {
			// 验证合法性
			if (StringHelper.isNullOrEmpty(txtCarNo.getText().toString())) {
				ToastView toast = new ToastView(this, "请输入车牌号");
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				return;
			}
			// Each number is required only when updateUI found a non-zero rule for it; a missing
			// one shows a centred toast and aborts.
			if (!isNotNeedEngine&&StringHelper.isNullOrEmpty(txtEngineNo.getText().toString())) {
				ToastView toast = new ToastView(this, "请输入\n指定发动机号");
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				return;
			}
			if (!isNotNeedCJNo&&StringHelper.isNullOrEmpty(txtCityCJNo.getText().toString())) {
				ToastView toast = new ToastView(this, "请输入\n指定车架号");
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				return;
			}
			if (!isNotNeedRegistNo&&StringHelper.isNullOrEmpty(txtCityRegistNo.getText().toString())) {
				ToastView toast = new ToastView(this, "请输入\n指定证书编号");
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				return;
			}
			// Numbers that are not needed are sent as empty strings, in the order plate, engine,
			// frame, registration, which the result screen reads as carData[0..3].
			hisData = new String[] { txtCarNo.getText().toString(),
					isNotNeedEngine?"":txtEngineNo.getText().toString(),
					isNotNeedCJNo?"":txtCityCJNo.getText().toString(),
					isNotNeedRegistNo?"":txtCityRegistNo.getText().toString()};
			// The full six-element city array; the result screen uses only index 0 (city id) and
			// index 2 (plate prefix).
			intent.putExtra("cityData", (String[]) txtProvince.getTag());
			intent.putExtra("carData", hisData);
		} else {
			// Rebuilds both arrays from the history as cityData {city id, "", prefix} and carData
			// {plate, engine, frame, registration}, the positions the normal path uses; with fewer
			// than six fields the intent carries no data.
			if (cityRecord != null && cityRecord.length > 5) {
				intent.putExtra("isFast", true);
				intent.putExtra("cityData", new String[] { cityRecord[1],
						"", cityRecord[0] });
				intent.putExtra("carData", new String[] { cityRecord[2], cityRecord[4],
						cityRecord[3], cityRecord[5]});
			}
		}
		// The request code lets onActivityResult refresh the history once the user returns.
		startActivityForResult(intent, Ct_APPKey.BREACH_QUERY_RESULT_REQUEST_CODE);
	}
	private void setQueryParams(String[] cityInfo)
	{
		linshi=cityInfo[2];
		txtProvince.setText(linshi);
		txtBreachLocation.setText(cityInfo[1]);
		settextcorol(linshi,cityInfo[1]);
		// This tag is the single record of the chosen city; updateUI and queryBreach read it back.
		txtProvince.setTag(cityInfo);
		// updateUI runs on the handler after 30 ms, so the flags and field visibility change only
		// after this call has returned.
		handler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				updateUI();
			}
		}, 30);
	}
	/* 初始化省份选择框 */
	private void initBreachDialog()
	{
		// Built on first open and reused until new config arrives.
		if (blDialog == null)
		{
			// Picking an entry here applies the whole city, as a hot-city click does.
			blDialog = new BreachLocationDialog(this, configData,
					new BreachLocationDialog.ICodeSelectListener()
					{
						@Override
						public void onSelected(int iType, String[] cityInfo)
						{
							setQueryParams(cityInfo);
							blDialog.dismiss();
						}
					}, ctWindowWidth, ctWindowHeight);
		}
	}
	/* 初始化违章地点选择框 */
	private void initBreachCityDialog()
	{
		if (blCityDialog == null)
		{
			blCityDialog = new BreachLocationDialog(this, configData,
					new BreachLocationDialog.ICodeSelectListener()
					{
						@Override
						public void onSelected(int iType, final String[] cityInfo)
						{
							// A new violation location changes only the location text, its tag and
							// the hint; the prefix, required fields and txtProvince tag stay from
							// the last full city selection.
							handler.postDelayed(new Runnable()
							{
								@Override
								public void run()
								{
									txtBreachLocation.setText(cityInfo[1]);
									settextcorol(linshi,cityInfo[1]);
									txtBreachLocation.setTag(cityInfo);
								}
							}, 30);
							blCityDialog.dismiss();
						}
					}, ctWindowWidth, ctWindowHeight);
		}
	}
	@SuppressWarnings("unchecked")
	private void updateUI()
	{
		// All three rows are hidden first, so a tag that is missing or not six long leaves them
		// hidden and the flags unchanged.
		llEngine.setVisibility(View.GONE);
		llCJNo.setVisibility(View.GONE);
		llRegistNo.setVisibility(View.GONE);
		String[] cityInfo = (String[]) txtProvince.getTag();
		if (cityInfo != null && cityInfo.length == 6)
		{
			// A rule of "0" means the number is not needed.
			isNotNeedEngine = cityInfo[4].equals("0");
			isNotNeedCJNo = cityInfo[3].equals("0");
			isNotNeedRegistNo = cityInfo[5].equals("0");
			Integer capacity = 0;
			if (!isNotNeedEngine)
			{
				llEngine.setVisibility(View.VISIBLE);
				// A rule of -1 asks for the whole number; any other N asks for the last N, so rule
				// "6" gives the hint 请输入发动机号后6位.
				capacity = Integer.valueOf(cityInfo[4]);
				txtEngineNo.setHint("请输入发动机号"
						+ (capacity == -1 ? "" : String.format("后%d位", capacity)));
			}
			if (!isNotNeedCJNo)
			{
				llCJNo.setVisibility(View.VISIBLE);
				capacity = Integer.valueOf(cityInfo[3]);
				txtCityCJNo.setHint("请输入车架号"
						+ (capacity == -1 ? "" : String.format("后%d位", capacity)));
			}
			if (!isNotNeedRegistNo)
			{
				llRegistNo.setVisibility(View.VISIBLE);
				capacity = Integer.valueOf(cityInfo[5]);
				txtCityRegistNo.setHint("请输入证书编号"
						+ (capacity == -1 ? "" : String.format("后%d位", capacity)));
			}
		}
	}
	private void showQueryHistory()
	{
		if (cityRecord != null && cityRecord.length > 0)
		{
			// Shows prefix plus plate, so "沪A" and "12345" give 沪A12345; any non-empty record
			// enables the fast query, though queryBreach needs six fields to fill the intent.
			txtHistoryNo.setText(cityRecord[0] + cityRecord[2]);
			txtFastQuery.setEnabled(true);
			txtRemove.setEnabled(true);
		} else
		{
			txtHistoryNo.setText("暂无查询记录");
			txtFastQuery.setEnabled(false);
			txtRemove.setEnabled(false);
		}
	}
	@Override
	public void onRefresh(int i)
	{
		// Re-requests the configuration; OnMessageResponse ends the refresh animation.
		a_breachModel.getbreach();

	}
	@Override
	public void onLoadMore(int i)
	{

	}
	@Override
	public void OnMessageResponse(String url, JSONObject jo,
			AjaxStatus status) throws JSONException
	{
		// Every response stops the refresh indicator, whichever request it answers.
		xlistView.stopRefresh();
		xlistView.setRefreshTime();
		// Only the city-configuration reply reloads the lists and redoes the default city and
		// plate fill.
		if (url.endsWith(Constants_ectAPP.ViolationCityConfig))
		{
			configData = A_breachModel.data;
			bcity = A_breachModel.bcity;
			// Dialogs opened before the config arrived hold the old list; they are built again.
			blDialog = null;
			blCityDialog = null;
			hotCity.selCity("上海");
			setchepaihao();
		}
	}
	/*
	 * 根据用户车牌填充查询的城市和具体车牌号
	 */
	private void setchepaihao()
	{
		// Reads the user's car from WelcomeActivity's static field; nothing happens without a
		// user, a car or a plate.
		if (WelcomeActivity.ctuserInfo !=null&&WelcomeActivity.ctuserInfo.getCarInfo()!=null) {
			String plateNumber=WelcomeActivity.ctuserInfo.getCarInfo().getPlatenumber();
			if(!StringHelper.isNullOrEmpty(plateNumber))
			{
				for(int position=0;position<configData.size();position++)
				{
					CityInfo[] cityarr = (CityInfo[]) configData.get(position).get(
							"citys");
					for (CityInfo c : cityarr)
					{
						// The plate's first two characters are compared with each city's prefix,
						// so plate "沪A12345" matches prefix "沪A" and the plate field gets "12345";
						// the break ends only the scan of the current group, and the outer loop
						// goes on with the next group.
						if (plateNumber.substring(0, 2)
								.equals(c.getCarHead()))
						{
							setQueryParams(new String[] { c.getCityid(), c.getName(), c.getCarHead(), c.getClassNo(),
									c.getEngineNo(), c.getRegistNo() });
							txtCarNo.setText(plateNumber.substring(2));
							settextcorol(c.getCarHead(), c.getName());
							break;
						}
					}
				}	
			
		}
		
		}

	}
	/*
	 * 设置提示语
	 */
	private void settextcorol(String carHead,String cityName)
	{
		String str="可查" + carHead + "车牌全国违章，以及全国车在" + cityName + "境内违章";
		// The prefix follows the two-character "可查", so a two-character prefix gives bstart 2 and
		// bend 4; indexOf finds the first occurrence of each name.
		int bstart = str.indexOf(carHead);
		int bend = bstart + carHead.length();

		int fstart = str.indexOf(cityName);
		int fend = fstart + cityName.length();

		SpannableStringBuilder style = new SpannableStringBuilder(str);
		// A yellow background marks the plate prefix and red text marks the city name.
		style.setSpan(new BackgroundColorSpan(Color.YELLOW), bstart, bend,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		style.setSpan(new ForegroundColorSpan(Color.RED), fstart, fend,
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		breach_ct_tv_xianshi.setText(style); 

		
	}
}
