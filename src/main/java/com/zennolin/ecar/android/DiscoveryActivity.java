/*
 * Shows the discovery list and a bottom tab bar with the discovery tab selected. descTask fetches
 * entries from the back end's "Find" call off the main thread, then appends them to the list the
 * adapter draws, with "logo" and "name" filling each row's image and text. Tapping a row opens
 * DiscContentActivity with that row's "link". The home tab and the back key close the screen with
 * RESULT_CANCELED. The account tab closes it with RESULT_OK and
 * ContActivity.ACOUNT_PORTAL_REQUEST_CODE in the "to" extra.
 */
package com.zennolin.ecar.android;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.zennolin.ecar.android.model.DiscInfo;
import com.zennolin.ecar.android.net.HttpHelper;
import com.zennolin.ecar.android.ui.adapter.StoreListAdapter;
import com.zennolin.ecar.android.ui.view.MainTitle;
import com.zennolin.ecar.android.utils.ResUtil;
import com.zennolin.ecar.android.utils.StringHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiscoveryActivity extends Activity {
    private MainTitle mainTitle;
    private ListView lvDisc;
    /**
     * These are the rows shared with the adapter. They are filled only by descTask, so position n
     * in the list is entry n here, and onItemClick relies on that.
     */
    List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
    StoreListAdapter adapter;

    private RadioButton btnDisc;
    private RadioGroup funcContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.discovery);
        initCtrls();
    }

    private void initCtrls() {
        mainTitle = (MainTitle) findViewById(R.id.mainTitle);
        lvDisc = (ListView) findViewById(R.id.lvDisc);
        adapter = new StoreListAdapter(
                DiscoveryActivity.this,
                data,
                R.layout.disc_list_item,
                new String[] {
                "logo", "name"
                },
                new int[] {
                R.id.imgLogo, R.id.txtName
                });

        lvDisc.setAdapter(adapter);
        // 异步填充数据
        new descTask().execute();

        // 底部按钮
        funcContainer = (RadioGroup) findViewById(R.id.funcContainer);
        this.btnDisc = (RadioButton) findViewById(R.id.btnDisc);
        // The tab is checked before the group's listener is set below, so selecting it here does
        // not trigger navigation. The switch also has no case for btnDisc.
        this.btnDisc.setChecked(true);

        mainTitle.setTitleText("发现");
        mainTitle.HideThers();
        mainTitle.hideBack();

        lvDisc.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i = new Intent(DiscoveryActivity.this, DiscContentActivity.class);
                i.putExtra("link", (String) data.get(position).get("link"));
                // The request code comes from ContActivity. DiscContentActivity sets RESULT_OK
                // when it is closed with its back key.
                startActivityForResult(i, ContActivity.DISC_CONTENT_REQUEST_CODE);
            }
        });

        funcContainer.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.btnHome:
                        backToHome();
                        break;
                    case R.id.btnAccount: {
                        Intent intent = new Intent();
                        // The "to" extra together with RESULT_OK tells this exit apart from
                        // backToHome, which returns RESULT_CANCELED with no extras.
                        intent.putExtra("to", ContActivity.ACOUNT_PORTAL_REQUEST_CODE);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                        break;
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backToHome();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void backToHome(){
        // Both the home tab and the back key end here, so the two exits look the same to the
        // caller.
        this.setResult(RESULT_CANCELED);
        finish();
    }
    class descTask extends AsyncTask<Void, String, Integer> {
        // rows are built here off the main thread and handed to the list in onPostExecute
        private List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();

        @Override
        protected Integer doInBackground(Void... params) {

            // The result stays null when the request or parsing throws, or when the reply's code
            // is not 0, and onPostExecute then leaves the list unchanged.
            Integer result = null;
            Map<String, String> map = ResUtil.getParams();
            try {
                // The common parameters from ResUtil.getParams are encrypted by
                // ResUtil.encryParams and posted to the "Find" address. The JSON reply carries
                // "code" and "list".
                String ret = HttpHelper.post(ResUtil.getReqUrl("Find"), ResUtil.encryParams(map),
                        null);
                JSONObject jo = new JSONObject(ret);
                if (jo.getInt("code") == 0) {
                    JSONArray jarr = jo.getJSONArray("list");
                    int len = jarr.length();
                    for (int i = 0; i < len; i++) {
                        DiscInfo disc = new DiscInfo(jarr.getJSONObject(i));
                        // Entries with no name are skipped. A reply made up only of such entries
                        // yields 0, which also leaves the list unchanged.
                        if (disc != null && !StringHelper.isNullOrEmpty(disc.getName())) {
                            Map<String, Object> dmap = new HashMap<String, Object>();
                            dmap.put("_id", disc.getDiscId());
                            dmap.put("name", disc.getName());
                            dmap.put("link", disc.getLink());
                            dmap.put("logo", disc.getLogo());
                            data.add(dmap);
                        }
                    }
                    result = data.size();
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return result;
        }

        @Override
        protected void onPostExecute(Integer result) {
            if (result != null && result > 0) {
                // Rows reach the adapter's list only here, on the main thread, and
                // notifyDataSetChanged then redraws them.
                DiscoveryActivity.this.data.addAll(data);
                adapter.notifyDataSetChanged();
            }
        }
    }
}
