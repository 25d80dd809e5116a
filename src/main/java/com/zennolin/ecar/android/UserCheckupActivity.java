/*
 * Shows the signed-in user's vehicle checkup reports as a list and opens one report's details on
 * tap. onCreate builds the view, then initCtrls starts the getCheckupList task with the stored uid
 * and installs the item click handler. The task fills the shared data list in the background, and
 * onPostExecute binds that list to lvCheckup through a StoreListAdapter. The click handler later
 * reads the same list by position to pick the report id.
 */
package com.zennolin.ecar.android;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zennolin.ecar.android.model.ReportInfo;
import com.zennolin.ecar.android.net.HttpHelper;
import com.zennolin.ecar.android.ui.adapter.StoreListAdapter;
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
 * Description: 爱车体检单
 */

public class UserCheckupActivity extends Activity {

    private MainTitle mainTitle;
    private ListView lvCheckup;
    private StoreListAdapter adapter;

    private Intent intent;

    /**
     * Rows keyed by storename, id, carname, platenumber and reporttime. getCheckupList fills it
     * and the item click handler reads it, so a row's index equals its list position.
     */
    private List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because window features can't be requested once content
        // is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.checkup);
        initCtrls();
    }

    private void initCtrls() {
        mainTitle = (MainTitle) findViewById(R.id.mainTitle);
        lvCheckup = (ListView) findViewById(R.id.lvCheckup);

        mainTitle.setTitleText("爱车体检单");
        mainTitle.HideThers();
        // The task starts before the click handler exists, but no row can be clicked until
        // onPostExecute sets the adapter.
        new UserCheckupActivity.getCheckupList().execute(SPHelper.GetValueByKey(this,"uid"));
        CheckupDetail();
    }

    private void CheckupDetail(){
        lvCheckup.setOnItemClickListener(new AdapterView.OnItemClickListener(){

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                intent = new Intent(UserCheckupActivity.this, UserCheckupDetailsActivity.class);
                // lvCheckup has no header view, so the click position indexes data directly; the
                // report id travels under the "id" extra, which UserCheckupDetailsActivity reads.
                intent.putExtra("id",(String) data.get(position).get("id"));
                startActivity(intent);
            }

        });
    }

    class getCheckupList extends AsyncTask<String, Void, Boolean> {

        @Override
        protected Boolean doInBackground(String... params) {
            Map<String, String> map = ResUtil.getParams();
            // The stored user id goes out as the "cid" parameter, added to ResUtil's common
            // parameters.
            map.put("cid", params[0]);

            try {
                String ret = HttpHelper.post(ResUtil.getReqUrl("MatReportList"), ResUtil.encryParams(map), null);
                JSONObject jo = new JSONObject(ret);
                int code = jo.getInt("code");
                if (code == 0) {
                    JSONArray jarr = jo.getJSONArray("reportlist");
                    for (int i = 0; i < jarr.length(); i++) {
                        ReportInfo info = new ReportInfo(jarr.getJSONObject(i));
                        if (info != null) {
                            Map<String, Object> carMap = new HashMap<String, Object>();
                            carMap.put("storename", info.getStorename());
                            carMap.put("id",info.getId());
                            carMap.put("carname", info.getCarname());
                            carMap.put("platenumber", info.getPlatenumber());

                            // reporttime is sliced by position into characters 0-3, 4-5 and 6-7,
                            // so "12345678" becomes "1234-56-78". A value shorter than eight
                            // characters throws, the catch below ends the loop, and rows already
                            // added remain.
                            String year = info.getReporttime().substring(0,4);
                            String month = info.getReporttime().substring(4,6);
                            String day = info.getReporttime().substring(6,8);
                            carMap.put("reporttime", year+"-"+month+"-"+day);
                            data.add(carMap);
                        }
                    }
                }
            } catch (Exception e) {

            }
            // True is returned on every path, including after a failed request or a nonzero code,
            // so onPostExecute always binds the list, possibly empty.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result == null || result == false)
                return;
            // Only storename and reporttime are shown, mapped to tvName and tvContext; the id key
            // is kept for the click handler.
            adapter = new StoreListAdapter(UserCheckupActivity.this, data, R.layout.checkup_item,
                    new String[] {"storename","reporttime" }, new int[] { R.id.tvName, R.id.tvContext});
            lvCheckup.setAdapter(adapter);
        }

    }
}
