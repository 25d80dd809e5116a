/*
 * Lets the user pick a city and returns the choice with RESULT_OK as "id", "name" and "enable"
 * extras. cityTask fetches the city list and the city matching the stored position off the main
 * thread. It splits the cities into those with enable 1 and the rest and builds the rows, which
 * onPostExecute hands to the activity. Each row is a map whose "datatype" is 0 for a section
 * header and 1 for a city. Typing in the search field posts cityFilter, which rebuilds the rows
 * from the stored lists. refreshLocation runs alongside and passes a fresh position fix to
 * UserService.
 */
package com.zennolin.ecar.android;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.zennolin.ecar.android.location.MyLocationBase;
import com.zennolin.ecar.android.location.NetworkLocation;
import com.zennolin.ecar.android.model.LocInfo;
import com.zennolin.ecar.android.model.dal.UserService;
import com.zennolin.ecar.android.net.HttpHelper;
import com.zennolin.ecar.android.ui.adapter.ListViewAdapter;
import com.zennolin.ecar.android.ui.view.MainTitle;
import com.zennolin.ecar.android.utils.ResUtil;
import com.zennolin.ecar.android.utils.StringHelper;
import com.zennolin.ecar.android.utils.data.SPHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationCityActivity extends Activity {

    private ProgressBar pbCityLoading;
    private ListView lvCity;
    private MainTitle mainTitle;
    private EditText txtCityName;
    private ListViewAdapter adapter;
    /**
     * This is the city the back end matched to the stored position, or null when that lookup
     * failed. getCurCity sets it, and cityFilter reads it.
     */
    private LocInfo curLocInfo;

    /**
     * These hold the cities with enable 1 and all the others, kept so cityFilter can rebuild the
     * rows. pList stays null until cityTask succeeds.
     */
    private ArrayList<LocInfo> pList;
    private ArrayList<LocInfo> sList;
    /**
     * These are the rows the adapter draws. cityTask fills the list once, and cityFilter clears
     * and refills the same list object so the adapter keeps pointing at it.
     */
    private List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loc_city);
        initCtrls();
    }

    private void initCtrls() {
        lvCity = (ListView) findViewById(R.id.lvCity);
        pbCityLoading = (ProgressBar) this.findViewById(R.id.pbCityLoading);
        mainTitle = (MainTitle) findViewById(R.id.mainTitle);
        txtCityName = (EditText) findViewById(R.id.txtCityName);

        adapter = new ListViewAdapter(LocationCityActivity.this, data);
        lvCity.setAdapter(adapter);
        new cityTask().execute();

        mainTitle.setTitleText("切换城市");
        mainTitle.HideThers();

        lvCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                Intent intent = new Intent();
                // Header rows have no "id" or "enable" entry, so get returns null for them. The
                // located-city row always yields id -1 rather than a real city id.
                intent.putExtra("id", (Integer) data.get(position).get("id"));
                intent.putExtra("name", (String) data.get(position).get("name"));
                intent.putExtra("enable", (Integer) data.get(position).get("enable"));
                LocationCityActivity.this.setResult(
                        RESULT_OK, intent);
                LocationCityActivity.this.finish();
            }
        });

        txtCityName.addTextChangedListener(new cityTextWatcher());
        // 刷新定位信息
        refreshLocation();
    }

    /**
     * 刷新当前位置
     */
    private void refreshLocation() {
        // Only locationDataArrived acts: it passes the fix, city code and detail items to
        // UserService.refreshCurrentLocation. The rows are not rebuilt here, so the located row
        // keeps what getCurCity returned.
        MyLocationBase nloc = new MyLocationBase(LocationCityActivity.this,
            new NetworkLocation.LocationCallback() {
                @Override
                public void locationChanged(double lat, double lng, String citycode) {
                }

                @Override
                public void locationDataArrived(double lat, double lng,
                        String citycode, float radius, float derect,
                        String[] detailItems) {
                    new UserService(LocationCityActivity.this, null)
                            .refreshCurrentLocation(lat, lng, citycode,
                                    detailItems);
                }
            });
        nloc.getLocation();
    }

    /**
     * The handler is created with the activity on the main thread, so posted filter runs change
     * the rows and views there.
     */
    Handler handler = new Handler();
    Runnable cityFilter = new Runnable() {
        @Override
        public void run() {
            // Until cityTask succeeds there are no lists to filter, so typing changes nothing.
            if (pList == null) {
                return;
            }
            // Matching is a plain substring test, and an empty keyword matches every name.
            String keyword = txtCityName.getText().toString();
            data.clear();

            HashMap<String, Integer> kmap = new HashMap<String, Integer>();

            // The located header appears only when a located city exists and its name contains the
            // keyword. So, unlike cityTask, a missing located city also drops the header. A city
            // row follows only when locId is above 0.
            if (curLocInfo != null && curLocInfo.getName().contains(keyword)) {
                kmap.put("定位", 1);
                Map<String, Object> hashMap = new HashMap<String, Object>();
                hashMap.put("name", "定位");
                hashMap.put("datatype", 0);
                data.add(hashMap);
                if (curLocInfo != null && curLocInfo.getLocId() > 0) {
                    Map<String, Object> hashMap1 = new HashMap<String, Object>();
                    hashMap1.put("name", curLocInfo.getName());
                    // The located row gets id -1, which is the value onItemClick returns for it.
                    hashMap1.put("id", -1);
                    hashMap1.put("enable", curLocInfo.getEnable());
                    hashMap1.put("datatype", 1);
                    data.add(hashMap1);
                }
            }

            Boolean isKT = false;
            for (LocInfo locInfo : pList) {
                if (locInfo.getName().contains(keyword)) {
                    // The flag adds the section header just before the first match, so a section
                    // with no matching city gets no header. For example, keyword "B" over enabled
                    // cities A, B and BC gives the header, then B, then BC.
                    if (!isKT) {
                        isKT = true;

                        kmap.put("开通城市", 1);
                        Map<String, Object> hashMap = new HashMap<String, Object>();
                        hashMap.put("name", "开通城市");
                        hashMap.put("datatype", 0);
                        data.add(hashMap);
                    }

                    Map<String, Object> hashMap = new HashMap<String, Object>();
                    hashMap.put("name", locInfo.getName());
                    hashMap.put("id", locInfo.getLocId());
                    hashMap.put("enable", locInfo.getEnable());
                    hashMap.put("datatype", 1);
                    data.add(hashMap);
                }
            }

            boolean isOther = false;
            for (LocInfo locInfo : sList) {
                if (locInfo.getName().contains(keyword)) {
                    if (!isOther) {
                        isOther = true;

                        kmap.put("其他城市", 1);
                        Map<String, Object> hashMap = new HashMap<String, Object>();
                        hashMap.put("name", "其他城市");
                        hashMap.put("datatype", 0);
                        data.add(hashMap);
                    }

                    Map<String, Object> hashMap = new HashMap<String, Object>();
                    hashMap.put("name", locInfo.getName());
                    hashMap.put("id", locInfo.getLocId());
                    hashMap.put("enable", locInfo.getEnable());
                    hashMap.put("datatype", 1);
                    data.add(hashMap);
                }
            }

            // The adapter redraws once the whole rebuild is done. Because the list was cleared at
            // the start, a keyword with no match leaves it empty.
            adapter.notifyDataSetChanged();
        }
    };

    class cityTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
            StringHelper.isNullOrEmpty(txtCityName.getText().toString());
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Every edit posts a full rebuild. The rebuild runs after the current change has been
            // dispatched and reads the field's text at that point.
            handler.post(cityFilter);
        }
    }

    class cityTask extends AsyncTask<Void, Integer, Boolean> {
        // rows are built here off the main thread and handed to the list in onPostExecute
        private List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
        /**
         * These fields shadow the activity's own, so the background thread builds separate lists.
         * onPostExecute copies the references over on the main thread.
         */
        private ArrayList<LocInfo> pList;
        private ArrayList<LocInfo> sList;

        @Override
        protected Boolean doInBackground(Void... params) {
            // The result stays null after an IOException or JSONException, or when code is not 0,
            // and onPostExecute reports that with a toast.
            Boolean bl = null;
            try {
                Map<String, String> map = ResUtil.getParams();
                String ret = HttpHelper.post(ResUtil.getReqUrl("CityList"),
                        ResUtil.encryParams(map), null);
                JSONObject jo = new JSONObject(ret);
                if (jo.getInt("code") == 0) {
                    JSONArray jarr = jo.getJSONArray("citylist");

                    HashMap<String, Integer> kmap = new HashMap<String, Integer>();
                    pList = new ArrayList<LocInfo>();
                    sList = new ArrayList<LocInfo>();

                    for (int i = 0; i < jarr.length(); i++) {
                        LocInfo locInfo = new LocInfo(jarr.getJSONObject(i));
                        // Only an enable value of exactly 1 puts a city in pList. Any other value,
                        // such as 0 or 2, sends it to sList.
                        if (locInfo.getEnable() == 1) {
                            pList.add(locInfo);
                        } else {
                            sList.add(locInfo);
                        }
                    }
                    // The located header is always added here, even when getCurCity finds nothing.
                    kmap.put("定位", 1);
                    Map<String, Object> hashMap = new HashMap<String, Object>();
                    hashMap.put("name", "定位");
                    hashMap.put("datatype", 0);
                    data.add(hashMap);

                    // This is a second, blocking request on the background thread. Its result is
                    // written straight to the activity's field instead of being handed over in
                    // onPostExecute.
                    curLocInfo = getCurCity();
                    if (curLocInfo != null && curLocInfo.getLocId() > 0) {
                        Map<String, Object> hashMap1 = new HashMap<String, Object>();
                        hashMap1.put("name", curLocInfo.getName());
                        hashMap1.put("id", -1);
                        hashMap1.put("enable", curLocInfo.getEnable());
                        hashMap1.put("datatype", 1);
                        data.add(hashMap1);
                    }

                    // Both section headers are added even when a section is empty, unlike
                    // cityFilter, which adds a header only before a match.
                    kmap.put("开通城市", 1);
                    Map<String, Object> hashMap1 = new HashMap<String, Object>();
                    hashMap1.put("name", "开通城市");
                    hashMap1.put("datatype", 0);
                    data.add(hashMap1);
                    for (LocInfo locInfo : pList) {
                        Map<String, Object> hashMap2 = new HashMap<String, Object>();
                        hashMap2.put("name", locInfo.getName());
                        hashMap2.put("id", locInfo.getLocId());
                        hashMap2.put("enable", locInfo.getEnable());
                        hashMap2.put("datatype", 1);
                        data.add(hashMap2);
                    }

                    kmap.put("其他城市", 1);
                    Map<String, Object> hashMap2 = new HashMap<String, Object>();
                    hashMap2.put("name", "其他城市");
                    hashMap2.put("datatype", 0);
                    data.add(hashMap2);
                    for (LocInfo locInfo : sList) {
                        Map<String, Object> hashMap3 = new HashMap<String, Object>();
                        hashMap3.put("name", locInfo.getName());
                        hashMap3.put("id", locInfo.getLocId());
                        hashMap3.put("enable", locInfo.getEnable());
                        hashMap3.put("datatype", 1);
                        data.add(hashMap3);
                    }
                    bl = true;
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return bl;
        }

        /**
         * Posts the stored uid and position as cid, lat and lng to "LocationCity", with the values
         * read in the order the keys are passed. It builds a LocInfo from the reply's "city"
         * object. It returns null after an IOException or JSONException, or when code is not 0.
         */
        LocInfo getCurCity() {
            try {
                String[] spVals = SPHelper.GetValueByKey(LocationCityActivity.this,
                        new String[] {
                                "uid", "latitude", "longitude"
                });
                Map<String, String> map = ResUtil.getParams();
                map.put("cid", spVals[0]);
                map.put("lat", spVals[1]);
                map.put("lng", spVals[2]);
                String ret = HttpHelper.post(ResUtil.getReqUrl("LocationCity"),
                        ResUtil.encryParams(map), null);
                JSONObject jo = new JSONObject(ret);
                if (jo.getInt("code") == 0) {
                    return new LocInfo(jo.getJSONObject("city"));
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // The spinner is hidden whether the load succeeded or failed. On failure the rows stay
            // empty, and the filter keeps returning early because pList stays null.
            pbCityLoading.setVisibility(View.GONE);
            if (result != null && result) {
                LocationCityActivity.this.pList = pList;
                LocationCityActivity.this.sList = sList;
                LocationCityActivity.this.data.addAll(data);
                adapter.notifyDataSetChanged();
            } else {
                Toast.makeText(LocationCityActivity.this, "请检查网络状态后重试", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
