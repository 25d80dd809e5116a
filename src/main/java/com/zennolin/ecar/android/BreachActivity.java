/*
 * Collects a plate number and whatever extra car fields the chosen city needs, then starts
 * BreachResultActivity to look up violations. On create, a cityConfigTask reads the saved query
 * history and the cached city config from SPHelper, fetching the config over HTTP when there is no
 * usable cache. It turns the config into configData for the two BreachLocationDialog pickers and
 * into bcity for the BreachHotCity strip. Every city pick goes through setQueryParams, which
 * stores a six-element array as txtProvince's tag and then runs updateUI to show only the fields
 * that city requires. queryBreach reads that tag for a normal query, or the saved history record
 * for a fast one.
 */
package com.zennolin.ecar.android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zennolin.ecar.android.model.CityInfo;
import com.zennolin.ecar.android.model.ProvinceInfo;
import com.zennolin.ecar.android.net.HttpHelper;
import com.zennolin.ecar.android.ui.BreachHotCity;
import com.zennolin.ecar.android.ui.BreachLocationDialog;
import com.zennolin.ecar.android.ui.view.MainTitle;
import com.zennolin.ecar.android.utils.ResUtil;
import com.zennolin.ecar.android.utils.StringHelper;
import com.zennolin.ecar.android.utils.data.SPHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BreachActivity extends Activity {
    private MainTitle mainTitle;
    private TextView txtQuery, txtFastQuery, txtProvince, txtRemove,
            txtHistoryNo, txtBreachLocation;
    private EditText txtCarNo, txtEngineNo, txtCityCJNo, txtCityRegistNo;
    private LinearLayout llEngine, llCJNo, llRegistNo;
    private BreachHotCity hotCity;

    private ProgressDialog progressDialog;
    private BreachLocationDialog blDialog;
    private BreachLocationDialog blCityDialog;
    /**
     * One map per province, with keys province_id, province_name, province_short_name and citys;
     * filled by the background task and passed to both location dialogs.
     */
    private List<Map<String, Object>> configData = new ArrayList<Map<String, Object>>();
    private Handler handler = new Handler();
    /**
     * Null until the config task parses a reply whose code is 0; it then holds the CityInfo
     * objects that ProvinceInfo reports through onHit.
     */
    private List<CityInfo> bcity;

    /**
     * True means the chosen city does not need that field. updateUI sets these flags from the tag,
     * and queryBreach reads them to decide what to check and what to send.
     */
    private Boolean isNotNeedEngine = false;
    private Boolean isNotNeedCJNo = false;
    private Boolean isNotNeedRegistNo = false;

    /**
     * The saved history split into at most six parts, or an empty array when none is saved;
     * written on the task's background thread.
     */
    private String[] cityRecord;
    /**
     * The four car values sent with the last normal query.
     */
    private String[] hisData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.breach);

        // The task's onProgressUpdate and onPostExecute run on the main thread only after onCreate
        // returns, so the views set up by initCtrls exist by then.
        new cityConfigTask().execute();
        initCtrls();
    }

    private void initCtrls() {
        hotCity = (BreachHotCity) findViewById(R.id.hotCity);
        mainTitle = (MainTitle) findViewById(R.id.mainTitle);
        txtFastQuery = (TextView) findViewById(R.id.txtFastQuery);
        txtRemove = (TextView) findViewById(R.id.txtRemove);
        txtHistoryNo = (TextView) findViewById(R.id.txtHistoryNo);
        txtQuery = (TextView) findViewById(R.id.txtQuery);
        txtEngineNo = (EditText) findViewById(R.id.txtEngineNo);
        txtCarNo = (EditText) findViewById(R.id.txtCarNo);
        txtCityCJNo = (EditText) findViewById(R.id.txtCityCJNo);
        txtCityRegistNo = (EditText) findViewById(R.id.txtCityRegistNo);
        llEngine = (LinearLayout) findViewById(R.id.llEngine);
        llCJNo = (LinearLayout) findViewById(R.id.llCJNo);
        llRegistNo = (LinearLayout) findViewById(R.id.llRegistNo);
        txtProvince = (TextView) findViewById(R.id.txtProvince);
        txtBreachLocation = (TextView) findViewById(R.id.txtBreachLocation);

        // This may run before the task has read the history; onProgressUpdate(0) calls it again
        // once cityRecord is set.
        showQueryHistory();
        mainTitle.setTitleText("违章查询");
        mainTitle.HideThers();

        // Indeterminate and not cancelable, so the dialog stays up until onPostExecute dismisses
        // it.
        progressDialog = ProgressDialog.show(BreachActivity.this, "", "数据加载中",
                true, false);
        progressDialog.show();

        txtProvince.setOnClickListener(onClickListener);
        txtQuery.setOnClickListener(onClickListener);
        txtFastQuery.setOnClickListener(onClickListener);
        txtRemove.setOnClickListener(onClickListener);
        txtBreachLocation.setOnClickListener(onClickListener);

        hotCity.setCallback(new BreachHotCity.HotCityClickListener() {

            @Override
            public void onClick(String cityName) {
                // Finds the first bcity entry with that name and passes its fields in the
                // six-element order that setQueryParams expects; a name with no match does
                // nothing.
                for (CityInfo c : bcity) {
                    if (cityName.equals(c.getName())) {
                        setQueryParams(new String[]{c.getCityid(),
                                c.getName(), c.getCarHead(), c.getClassNo(),
                                c.getEngineNo(), c.getRegistNo()});
                        break;
                    }
                }
            }
        });
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.txtFastQuery:
                    queryBreach(true);
                    break;
                case R.id.txtRemove:
                    txtFastQuery.setEnabled(false);
                    txtRemove.setEnabled(false);
                    txtHistoryNo.setText("暂无查询历史");
                    // Writes an empty string, which cityConfigTask reads as no history on the next
                    // start.
                    SPHelper.GetEdit(BreachActivity.this).putString("breachHistory", "")
                            .commit();
                    break;
                case R.id.txtProvince:
                    // The dialogs are built lazily, so if the config task has already built one,
                    // init does nothing and the existing dialog is shown.
                    initBreachDialog();
                    blDialog.show();
                    break;
                case R.id.txtBreachLocation:
                    initBreachCityDialog();
                    blCityDialog.show();
                    break;
                case R.id.txtQuery:
                    queryBreach(false);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * isFast picks the data source: false checks the typed fields against the chosen city's tag,
     * and true replays cityRecord. If the record has fewer than six parts, the intent carries only
     * isFast as false.
     */
    private void queryBreach(Boolean isFast) {
        Intent intent = new Intent(BreachActivity.this,
                BreachResultActivity.class);
        intent.putExtra("isFast", false);

        if (!isFast) {
            if (txtProvince.getTag() == null) {// no city chosen yet (its config did not load)
                return;
            }
            if (StringHelper.isNullOrEmpty(txtCarNo.getText().toString())) {
                Toast.makeText(BreachActivity.this, "请输入车牌号", Toast.LENGTH_SHORT)
                        .show();
                return;
            }

            // Each extra field is checked only when the chosen city needs it; the first empty one
            // shows a toast and stops the query.
            if (!isNotNeedEngine
                    && StringHelper
                    .isNullOrEmpty(txtEngineNo.getText().toString())) {
                Toast.makeText(BreachActivity.this, "请输入指定发动机号",
                        Toast.LENGTH_SHORT).show();
                return;
            }
            if (!isNotNeedCJNo
                    && StringHelper.isNullOrEmpty(txtCityCJNo.getText()
                    .toString())) {
                Toast.makeText(BreachActivity.this, "请输入指定车架号",
                        Toast.LENGTH_SHORT).show();
                return;
            }
            if (!isNotNeedRegistNo
                    && StringHelper.isNullOrEmpty(txtCityRegistNo.getText()
                    .toString())) {
                Toast.makeText(BreachActivity.this, "请输入指定证书编号",
                        Toast.LENGTH_SHORT).show();
                return;
            }

            // carData order is plate, engine number, txtCityCJNo, txtCityRegistNo; fields the city
            // does not need are sent as "".
            hisData = new String[]{txtCarNo.getText().toString(),
                    isNotNeedEngine ? ""
                            : txtEngineNo.getText().toString(),
                    isNotNeedCJNo ? ""
                            : txtCityCJNo.getText().toString(),
                    isNotNeedRegistNo ? ""
                            : txtCityRegistNo.getText().toString()};

            // cityData is the six-element tag set in setQueryParams (checked above).
            intent.putExtra("cityData", (String[]) txtProvince.getTag());
            intent.putExtra("carData", hisData);
        } else {
            // The history record is remapped: part 1 and part 0 become cityData's first and third
            // entries, and parts 2, 4, 3, 5 become carData. For example, "a,b,c,d,e,f" gives
            // cityData {b, "", a} and carData {c, e, d, f}; the split limit of 6 keeps any extra
            // commas in part 5.
            if (cityRecord != null && cityRecord.length > 5) {
                intent.putExtra("isFast", true);
                intent.putExtra(
                        "cityData",
                        new String[]{cityRecord[1], "",
                                cityRecord[0]});
                intent.putExtra("carData", new String[]{cityRecord[2],
                        cityRecord[4], cityRecord[3], cityRecord[5]});
            }
        }

        startActivityForResult(intent, ContActivity.BREACH_QUERY_RESULT_REQUEST_CODE);
    }

    private void setQueryParams(String[] cityInfo) {
        // cityInfo must have the six entries listed below: index 2 is shown in txtProvince and
        // index 1 in txtBreachLocation.
        txtProvince.setText(cityInfo[2]);//carnohead
        txtBreachLocation.setText(cityInfo[1]);//cityName
        txtProvince.setTag(cityInfo);//城市id，城市名，车牌头，车架号，发动机号，证书编号

        // 根据所选城市更新需要输入的项
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateUI();
            }
        }, 30);
    }

    private void initBreachDialog() {
        if (null == blDialog) {
            // This picker calls setQueryParams right away and then dismisses. The city picker
            // below dismisses first and delays setQueryParams by 30 ms, so a pick there reaches
            // updateUI after about 60 ms.
            blDialog = new BreachLocationDialog(BreachActivity.this,
                    configData, new BreachLocationDialog.ICodeSelectListener() {
                @Override
                public void onSelected(int provinceId, String[] cityInfo) {
                    setQueryParams(cityInfo);
                    blDialog.dismiss();
                }
            });
        }
    }

    private void initBreachCityDialog() {
        if (null == blCityDialog) {
            blCityDialog = new BreachLocationDialog(BreachActivity.this,
                    configData, new BreachLocationDialog.ICodeSelectListener() {

                @Override
                public void onSelected(int provinceId,
                                       final String[] cityInfo) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setQueryParams(cityInfo);
                        }
                    }, 30);
                    blCityDialog.dismiss();
                }
            });
        }
    }

    private void updateUI() {
        // All three rows start hidden, so a tag that is missing or not six long leaves every row
        // hidden and the flags unchanged.
        llEngine.setVisibility(View.GONE);
        llCJNo.setVisibility(View.GONE);
        llRegistNo.setVisibility(View.GONE);

        String[] tag = (String[]) txtProvince.getTag();
        if (tag != null && tag.length == 6) {
            // Each tag value is also a length: "0" means not needed, "-1" means any length, and
            // any other integer is added to the hint as the number of last characters. For
            // example, tag[4] = "6" shows the engine row with a hint built from String.format with
            // 6. Values must be integer strings, or Integer.valueOf throws.
            isNotNeedEngine = tag[4].equals("0");
            isNotNeedCJNo = tag[3].equals("0");
            isNotNeedRegistNo = tag[5].equals("0");

            Integer len = 0;

            if (!isNotNeedEngine) {
                llEngine.setVisibility(View.VISIBLE);
                len = Integer.valueOf(tag[4]);
                txtEngineNo.setHint("请输入发动机号"
                        + (len == -1 ? "" : String.format("后%d位", len)));
            }
            if (!isNotNeedCJNo) {
                llCJNo.setVisibility(View.VISIBLE);
                len = Integer.valueOf(tag[3]);
                txtCityCJNo.setHint("请输入车架号"
                        + (len == -1 ? "" : String.format("后%d位", len)));
            }
            if (!isNotNeedRegistNo) {
                llRegistNo.setVisibility(View.VISIBLE);
                len = Integer.valueOf(tag[5]);
                txtCityRegistNo.setHint("请输入证书编号"
                        + (len == -1 ? "" : String.format("后%d位", len)));
            }
        }
    }

    private void showQueryHistory() {
        // The label joins parts 0 and 2 of the saved record. With no record, the fast-query and
        // remove buttons are disabled.
        if (cityRecord != null && cityRecord.length > 0) {
            txtHistoryNo.setText(cityRecord[0] + cityRecord[2]);
        } else {
            txtHistoryNo.setText("暂无查询记录");
            txtFastQuery.setEnabled(false);
            txtRemove.setEnabled(false);
        }
    }

    /**
     * Returns true only when it parses a reply whose code is 0; IO and JSON errors are printed and
     * give false.
     */
    class cityConfigTask extends AsyncTask<Void, Integer, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
            // spVals[i] is taken as the value for the i-th key in the array passed in.
            String[] spVals = SPHelper.GetValueByKey(BreachActivity.this,
                    new String[]{"breachHistory", "breachCacheStatus",
                            "breachCache"});
            if (!StringHelper.isNullOrEmpty(spVals[0]))
                cityRecord = spVals[0].split(",", 6);
            else
                cityRecord = new String[0];

            // Publishing 0 makes the main thread refresh the history label before the network call
            // starts.
            publishProgress(0);

            try {
                // The cache is used only when the status is "1" and the cached body is non-empty.
                // Otherwise the config is fetched, and both keys are rewritten when its code is 0.
                Boolean isCache = (!StringHelper.isNullOrEmpty(spVals[1]) && "1"
                        .equals(spVals[1]));
                // Holds the cached body, and is replaced by the fetched text when the cache is not
                // used; a body that is not JSON makes the JSONObject constructor throw
                // JSONException, which is caught below.
                String ret = spVals[2];

                if (!isCache || StringHelper.isNullOrEmpty(ret)) {
                    Map<String, String> map = ResUtil.getParams();
                    ret = HttpHelper.post(ResUtil.getReqUrl("ViolationCityConfig"),
                            ResUtil.encryParams(map), null);
                    if (new JSONObject(ret).getInt("code") == 0) // only a good reply is kept
                        SPHelper.GetEdit(BreachActivity.this)
                                .putString("breachCacheStatus", "1")
                                .putString("breachCache", ret).commit();
                }
                // Parses either the cached text or the fresh text, whichever ret now holds.
                JSONObject jo = new JSONObject(ret);
                if (jo.getInt("code") == 0) {
                    JSONArray jarr = jo.getJSONArray("configs");
                    bcity = new ArrayList<CityInfo>();

                    // The hot-city names go to each ProvinceInfo, whose onHit callback adds the
                    // matching CityInfo to bcity on this background thread.
                    List<String> citys = Arrays.asList(BreachHotCity.hotCity);
                    for (int i = 0; i < jarr.length(); i++) {
                        final ProvinceInfo pinfo = new ProvinceInfo(
                                jarr.getJSONObject(i), citys,
                                new ProvinceInfo.ICityFilter() {
                                    @Override
                                    public void onHit(int pid, CityInfo ci) {
                                        bcity.add(ci);
                                    }
                                });

                        Map<String, Object> dmap = new HashMap<String, Object>();
                        dmap.put("province_id", pinfo.getProvinceId());
                        dmap.put("province_name", pinfo.getName());
                        dmap.put("province_short_name", pinfo.getShortName());
                        dmap.put("citys", pinfo.getCitys());
                        configData.add(dmap);
                    }
                    return true;
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // On failure the loading dialog is closed with a message, and neither location dialog
            // is prepared here.
            progressDialog.dismiss();
            // On success both dialogs are built and hotCity.selCity is called with a fixed city
            // name.
            if (result != null && result) {
                initBreachDialog();
                hotCity.selCity("上海");
                initBreachCityDialog();
            } else {
                Toast.makeText(BreachActivity.this, "操作失败，请稍后重试", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // Only the value 0 is ever published, from doInBackground.
            if (values != null && values.length == 1 && values[0] == 0) {
                showQueryHistory();
            }
        }

    }
}
