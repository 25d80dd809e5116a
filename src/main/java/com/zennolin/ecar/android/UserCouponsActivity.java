/*
 * Lists the user's coupons and lets them redeem a new one with an exchange code and a check code.
 * initCtrls wires btnAdd and starts getCouponsList, whose result replaces the contents of the
 * shared data list and rebinds lvCoupons. btnAdd opens a dialog whose views are kept in fields;
 * opening it, or tapping txtRefresh, runs getStringCode to show a fresh check code in tvExchange.
 * Submit runs BindCoupon with the uid, the exchange code and the typed check code; success reloads
 * the list, and every outcome dismisses the dialog.
 */
package com.zennolin.ecar.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zennolin.ecar.android.model.CodeInfo;
import com.zennolin.ecar.android.model.CouponInfo;
import com.zennolin.ecar.android.net.HttpHelper;
import com.zennolin.ecar.android.ui.adapter.StoreListAdapter;
import com.zennolin.ecar.android.ui.view.MainTitle;
import com.zennolin.ecar.android.utils.ResUtil;
import com.zennolin.ecar.android.utils.StringHelper;
import com.zennolin.ecar.android.utils.data.SPHelper;
import com.zennolin.ecar.android.utils.interactive.DPIUtil;
import com.draberia.Alter.ui.CusAlertDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 我的优惠券
 */

public class UserCouponsActivity extends Activity {
    private MainTitle mainTitle;
    private Button btnAdd;
    private ListView lvCoupons;

    private StoreListAdapter adapter;
    private TextView tvExchange;
    private EditText edExchangeCode;
    private Button btnCancel;
    private Button btnSubmit;
    /**
     * Holds the most recently opened add dialog; the dialog control fields below are rebound each
     * time AddCouponsDialog runs.
     */
    private AlertDialog dialog;
    private TextView txtRefresh;
    private EditText etVerificationCode;


    /**
     * The list the adapter shows; getCouponsList swaps its contents in place rather than replacing
     * the object.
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
        mainTitle = (MainTitle) findViewById(R.id.mainTitle);
        btnAdd = (Button) findViewById(R.id.btnAdd);
        lvCoupons = (ListView) findViewById(R.id.lvCoupons);

        // Clicks go through onClickListener, which tells views apart by id.
        btnAdd.setOnClickListener(onClickListener);

        btnAdd.setText(getString(R.string.add));

        mainTitle.setTitleText("我的优惠券");
        mainTitle.HideThers();

        // Initial load; BindCoupon starts the same task again after a successful redemption.
        new UserCouponsActivity.getCouponsList().execute(new String[] {SPHelper.GetValueByKey(this,"uid")}); // 我的优惠券
    }

    /**
     * Builds and shows the redeem dialog, binds its controls to fields and to the shared listener,
     * then requests a check code.
     */
    @SuppressLint("InflateParams")
    private void AddCouponsDialog(){
        View view = LayoutInflater.from(this).inflate(R.layout.user_add_coupons,null);

        // show() returns a dialog that is already displayed, so the window size set next overrides
        // the builder's default.
        dialog = new CusAlertDialog.Builder(this).setTitle("请选择优惠券").setView(view).show();

        // Sized to 85% of DPIUtil's width and 65% of its height; for a 1080 by 1920 reading that
        // gives (int)918.0 = 918 by (int)1248.0 = 1248.
        dialog.getWindow().setLayout((int)(DPIUtil.getWidth() * .85), (int)(DPIUtil.getHeight() * .65));

        tvExchange = (TextView) view.findViewById(R.id.tvExchange);
        edExchangeCode = (EditText) view.findViewById(R.id.edExchangeCode);
        etVerificationCode = (EditText) view.findViewById(R.id.etVerificationCode);
        btnCancel = (Button) view.findViewById(R.id.btnCancel);
        btnSubmit = (Button) view.findViewById(R.id.btnSubmit);
        txtRefresh = (TextView) view.findViewById(R.id.txtRefresh);

        btnCancel.setOnClickListener(onClickListener);
        btnSubmit.setOnClickListener(onClickListener);
        txtRefresh.setOnClickListener(onClickListener);

        // Started after tvExchange is assigned, because getStringCode's onPostExecute writes into
        // it.
        new UserCouponsActivity.getStringCode().execute(new String[] {SPHelper.GetValueByKey(this,"uid")}); // 输入码
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // btnCancel, btnSubmit and txtRefresh can only be clicked once AddCouponsDialog has
            // inflated them.
            switch(v.getId()) {

                case R.id.btnAdd:
                    AddCouponsDialog();
                    break;

                case R.id.txtRefresh:
                    // Requests a new check code; the result replaces the text in tvExchange.
                    new UserCouponsActivity.getStringCode().execute(new String[] {SPHelper.GetValueByKey(UserCouponsActivity.this,"uid")}); // 输入码
                    break;

                case R.id.btnCancel:
                    dialog.dismiss();
                    break;
                case R.id.btnSubmit:
                    // Both fields must be non-empty; their content is not otherwise checked here,
                    // so the server decides validity.
                    if(edExchangeCode.getText().toString().equals("") || etVerificationCode.getText().toString().equals("")){
                        Toast.makeText(UserCouponsActivity.this,"请输入正确的兑换信息",Toast.LENGTH_LONG).show();
                    }else{
                        // The uid, exchange code and check code ride in one String[], which
                        // BindCoupon reads as params[0].
                        new UserCouponsActivity.BindCoupon().execute(new String[][] {{SPHelper.GetValueByKey(UserCouponsActivity.this,"uid"), edExchangeCode.getText().toString(), etVerificationCode.getText().toString()}});
                    }
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * doInBackground returns "1" when code is 0, the server's message for any other code, and null
     * if the argument array is missing or the request or JSON parsing throws.
     */
    class BindCoupon extends AsyncTask<String[], Void, String> {
        @Override
        public String doInBackground(String[]... params) {
            String resInfo = null;
            if (params == null || params.length < 1 || "".equals(params[0])) {
                return resInfo;
            }
            String[] userData = params[0];
            Map<String, String> map = ResUtil.getParams();
            map.put("cid", userData[0]);
            // Only the exchange code is URL-encoded through ResUtil.UrlEncode; the uid and check
            // code go as typed.
            map.put("code",  ResUtil.UrlEncode(userData[1]));
            map.put("checkcode",  userData[2]);

            try {
                String ret = HttpHelper.post(ResUtil.getReqUrl("BindCoupon"), ResUtil.encryParams(map), null);
                JSONObject jo = new JSONObject(ret);
                int code = jo.getInt("code");
                // A nonzero code yields the message field; if that field is missing, getString
                // throws JSONException and the result stays null.
                if (code == 0)
                    resInfo = "1";
                else
                    resInfo = jo.getString("message");
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return resInfo;
        }
        @Override
        protected void onPostExecute(String result) {
            // Null or empty shows the generic failure toast, "1" means success, and any other text
            // is shown as the server's message.
            if (!StringHelper.isNullOrEmpty(result)) {
                if("1".equals(result)){
                    Toast.makeText(UserCouponsActivity.this,"兑换成功",Toast.LENGTH_LONG).show();
                    // Reloads the list so the newly bound coupon appears.
                    new UserCouponsActivity.getCouponsList().execute(new String[] {SPHelper.GetValueByKey(UserCouponsActivity.this,"uid")}); // 我的优惠券
                }else{
                    Toast.makeText(UserCouponsActivity.this,result,Toast.LENGTH_LONG).show();
                }
            }else{
                Toast.makeText(UserCouponsActivity.this,"兑换失败",Toast.LENGTH_LONG).show();
            }
            // Runs after every outcome, so a failed redemption closes the dialog too, and btnAdd
            // must reopen it for a new check code.
            dialog.dismiss();
        }
    }

    //    获取优惠券列表
    class getCouponsList extends AsyncTask<String, Void, Boolean> {
        // rows are built here off the main thread and handed to the list in onPostExecute; it
        // stays null unless the reply has code 0
        private List<Map<String, Object>> data;

        /**
         * Rows are built from couponlist with keys logo, _id, name, price (taken from the remark)
         * and expdate.
         */
        @Override
        protected Boolean doInBackground(String... params) {
            Map<String, String> map = ResUtil.getParams();
            map.put("cid", params[0]);

            try {
                String ret = HttpHelper.post(ResUtil.getReqUrl("UserCouponList"), ResUtil.encryParams(map), null);
                JSONObject jo = new JSONObject(ret);
                int code = jo.getInt("code");
                if (code == 0) {
                    // Created only for code 0, so an error reply leaves data null and
                    // onPostExecute keeps the current rows.
                    data = new ArrayList<Map<String, Object>>();
                    JSONArray jarr = jo.getJSONArray("couponlist");
                    for (int i = 0; i < jarr.length(); i++) {
                        CouponInfo couponInfo = new CouponInfo(jarr.getJSONObject(i));
                        if (couponInfo != null) {
                            Map<String, Object> carMap = new HashMap<String, Object>();
                            carMap.put("logo", couponInfo.getLogo());
                            carMap.put("_id", couponInfo.getCouponId());
                            carMap.put("name", couponInfo.getName());
                            carMap.put("price", couponInfo.getRemark());

                            // expdate is sliced into characters 0-3, 4-5 and 6-7, so "12345678"
                            // becomes 1234-56-78 after the fixed prefix. A shorter value throws
                            // into the catch, which stops the loop, but rows already added still
                            // replace the list.
                            String year = couponInfo.getExpdate().substring(0,4);
                            String month = couponInfo.getExpdate().substring(4,6);
                            String day = couponInfo.getExpdate().substring(6,8);
                            carMap.put("expdate", "有效期:"+year+"-"+month+"-"+day);
                            data.add(carMap);
                        }
                    }
                }
            } catch (Exception e) {

            }
            // True on every path, so onPostExecute always rebuilds the adapter.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result == null || result == false)
                return;

            if (data != null) {
                // Clearing and refilling keeps the same list object that the adapter is built
                // over.
                UserCouponsActivity.this.data.clear();
                UserCouponsActivity.this.data.addAll(data);
            }
            // A new adapter is set on every load, binding logo, name, price and expdate to the
            // four item views in that order.
            adapter = new StoreListAdapter(UserCouponsActivity.this, UserCouponsActivity.this.data, R.layout.user_coupons_item,
                    new String[] { "logo","name","price","expdate"}, new int[] { R.id.ivLogo, R.id.tvName, R.id.tvPrice, R.id.tvTime});

            lvCoupons.setAdapter(adapter);
        }

    }

//   获取验证码字符串
    class getStringCode extends AsyncTask<String, Void, String> {
        /**
         * Returns the checkcode from the GetStringCode reply, or null if there is no argument or
         * the request or parsing throws.
         */
        @Override
        public String doInBackground(String... params) {
            String resInfo = null;
            if (params == null || params.length < 1 || "".equals(params[0])) {
                return resInfo;
            }
            Map<String, String> map = ResUtil.getParams();
            map.put("cid", params[0]);

            try {
                String ret = HttpHelper.post(ResUtil.getReqUrl("GetStringCode"), ResUtil.encryParams(map), null);
                JSONObject jo = new JSONObject(ret);
                // CodeInfo is built from the whole reply object and supplies the check code.
                CodeInfo info = new CodeInfo(jo);
                if (info != null)
                    resInfo = info.getCheckcode();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return resInfo;
        }
        @Override
        protected void onPostExecute(String result) {
            // Null or empty leaves the previous check code in tvExchange.
            if (result == null || result.equals(""))
                return;

            tvExchange.setText(result);
        }
    }
}
