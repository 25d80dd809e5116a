/*
 * Loads and shows one checkup report: the vehicle and store in a list header, and each inspected
 * item as a row. initCtrls reads the report id passed under "id", hides the rlCoupons block of the
 * shared user_coupons layout, inflates the header and attaches it to lvCoupons. It then starts
 * getCheckupDetailsList with the stored uid and that id. The task posts both to MatReportDetail,
 * writes the report fields into the header TextViews and collects the detail rows into data.
 * onPostExecute then binds data through UserCheckupDetailsAdapter.
 */
package com.zennolin.ecar.android;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennolin.ecar.android.model.ReportDetailInfo;
import com.zennolin.ecar.android.net.HttpHelper;
import com.zennolin.ecar.android.ui.adapter.UserCheckupDetailsAdapter;
import com.zennolin.ecar.android.ui.view.MainTitle;
import com.zennolin.ecar.android.utils.ResUtil;
import com.zennolin.ecar.android.utils.data.SPHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Description: 爱车体检单详情
 */

public class UserCheckupDetailsActivity extends Activity {
    private MainTitle mainTitle;
    private RelativeLayout rlCoupons;
    private ListView lvCoupons;

    private UserCheckupDetailsAdapter adapter;

    private View headerView;
    private TextView txtProvider;
    private TextView txtCarNumber;
    private TextView txtCarType;
    private TextView txtTestingDate;


    private  ReportDetailInfo info;

    private Intent intent;
    private String reportid;

    /**
     * One row per entry of detaillist, keyed by name, detail and result.
     */
    private List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.user_coupons);
        initCtrls();
    }

    private void initCtrls() {

        intent = getIntent();
        // Set by UserCheckupActivity's item click; if the extra is absent, reportid is null.
        reportid = intent.getStringExtra("id");

        mainTitle = (MainTitle) findViewById(R.id.mainTitle);
        lvCoupons = (ListView) findViewById(R.id.lvCoupons);
        rlCoupons = (RelativeLayout) findViewById(R.id.rlCoupons);

        // This screen reuses the user_coupons layout of UserCouponsActivity and hides its
        // rlCoupons block.
        rlCoupons.setVisibility(View.GONE);

        // Inflated without a parent because ListView wraps header views itself; the four TextViews
        // below live in this header, not in the activity's layout.
        headerView = LayoutInflater.from(this).inflate(R.layout.user_coupons_view,null);

        txtProvider = (TextView) headerView.findViewById(R.id.txtProvider);
        txtCarNumber = (TextView) headerView.findViewById(R.id.txtCarNumber);
        txtCarType = (TextView) headerView.findViewById(R.id.txtCarType);
        txtTestingDate = (TextView) headerView.findViewById(R.id.txtTestingDate);


        mainTitle.setTitleText("爱车车况详情");
        mainTitle.HideThers();
        // The header is attached here, before onPostExecute sets any adapter, which older ListView
        // versions require for header views.
        lvCoupons.addHeaderView(headerView);

        // The uid and report id travel as one String[] inside the varargs array, so doInBackground
        // reads them as params[0][0] and params[0][1].
        new UserCheckupDetailsActivity.getCheckupDetailsList().execute(new String[][]{{SPHelper.GetValueByKey(this,"uid"),reportid}});
    }

    class getCheckupDetailsList extends AsyncTask<String[], Void, Boolean> {

        @Override
        protected Boolean doInBackground(String[]... params) {
            String[] userData= params[0];

            Map<String, String> map = ResUtil.getParams();
            map.put("cid", userData[0]);
            map.put("reportid", userData[1]);

            try {
                String ret = HttpHelper.post(ResUtil.getReqUrl("MatReportDetail"), ResUtil.encryParams(map), null);
                JSONObject jo = new JSONObject(ret);
                int code = jo.getInt("code");
                if (code == 0) {
                    // The report value is read as a string and parsed again, so this works whether
                    // the server sends report as an object or as JSON text.
                    JSONObject j = new JSONObject(jo.getString("report"));
                    txtProvider.setText(j.getString("storename"));
                    txtCarNumber.setText(j.getString("platenumber"));
                    txtCarType.setText(j.getString("carname"));
                    // The report time is handed to ResUtil.getCurTime with the source pattern
                    // yyyyMMddHHmmss and the target pattern yyyy-MM-dd.
                    txtTestingDate.setText(ResUtil.getCurTime(j.getString("reporttime"),"yyyyMMddHHmmss","yyyy-MM-dd"));

                    JSONArray jarr = j.getJSONArray("detaillist");
                    for (int i = 0; i < jarr.length(); i++) {
                        // info is overwritten on each pass and ends up holding the last detail
                        // row.
                        info = new ReportDetailInfo(jarr.getJSONObject(i));
                        if (info != null) {
                            Map<String, Object> carMap = new HashMap<String, Object>();
                            carMap.put("name", info.getName());
                            carMap.put("detail", info.getDetail());
                            carMap.put("result",  info.getResult());
                            data.add(carMap);
                        }
                    }
                }
            } catch (Exception e) {

            }
            // True is returned on every path, so even after a failure the adapter is set, over an
            // empty or partly filled data list.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result == null || result == false)
                return;

            // The adapter is built only here, after the background loop has finished filling data.
            adapter = new UserCheckupDetailsAdapter(UserCheckupDetailsActivity.this, data);
            lvCoupons.setAdapter(adapter);
        }

    }
}
