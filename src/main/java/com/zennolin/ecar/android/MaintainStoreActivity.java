/*
 * Shows one store's maintenance offer for a car and lets the user pick products, an appointment
 * date and slot, a service mode and an invoice option, then hands these to the order screen.
 * onCreate binds the views and starts matItemsLoadTask. That task reads the launching intent's
 * extras and posts the store request. It uses publishProgress stages to fill the title, the store
 * details and the first appointment slot on the UI thread, and onPostExecute fills the comment
 * list and the notice. Selected products live in pdata, and each change reruns calcPriceTask,
 * which rebuilds selProcut and the displayed total. A successful order result is passed back to
 * this screen's caller and closes this screen.
 */
package com.zennolin.ecar.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.zennolin.ecar.android.model.BBLocation;
import com.zennolin.ecar.android.model.CommentInfo;
import com.zennolin.ecar.android.model.MaintenanceInfo;
import com.zennolin.ecar.android.model.MaintenanceProductInfo;
import com.zennolin.ecar.android.model.ServiceTimeInfo;
import com.zennolin.ecar.android.model.StoreInfo;
import com.zennolin.ecar.android.model.UserInfo;
import com.zennolin.ecar.android.net.HttpHelper;
import com.zennolin.ecar.android.ui.adapter.StoreListAdapter;
import com.zennolin.ecar.android.ui.view.MainTitle;
import com.zennolin.ecar.android.ui.view.MatItem;
import com.zennolin.ecar.android.utils.ResUtil;
import com.zennolin.ecar.android.utils.StringHelper;
import com.zennolin.ecar.android.utils.data.SPHelper;
import com.zennolin.ecar.android.utils.interactive.DPIUtil;
import com.zennolin.ecar.android.utils.interactive.ScrollUtil;
import com.zennolin.ecar.android.utils.service.UserAuthReceiver;
import com.draberia.Alter.ui.CusAlertDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MaintainStoreActivity extends Activity {
    private MainTitle mainTitle;
    /**
     * Both come from the launching intent, and the store request is only sent when both are above
     * zero.
     */
    private int modelId, km;
    private ListView lvComment;
    private ProgressBar pbLoading;
    private ScrollView svContainer;
    private TextView txtStoreAdv, txtStoreName, txtAddr, txtAppointTime, txtCalcValue, txtOrder, txtValidTime;
    private EditText txtServiceAddr, txtTicketDesc;
    private RatingBar ratingStoreScore;
    private LinearLayout llServiceContainer, llMatItems;
    private ImageView imgAppointTime, imgStoreDetail;
    private RadioGroup serviceTypeContainer, serviceTicket;
    private RadioButton btnST1, btnT0;
    /**
     * Set in doInBackground before publishProgress("1"), whose UI-thread handler reads the address
     * and maintenance items from it.
     */
    private StoreInfo store;
    private String storeId, storeName, currentLocation;
    /**
     * Selected product per maintenance item, keyed by the item's getMatId(). A put replaces any
     * earlier product for the same item, so each item contributes at most one product.
     */
    private SparseArray<MaintenanceProductInfo> pdata;
    /**
     * attrs holds the tag strings shown by fillMatAttr, curDateData holds the service dates as
     * yyyy-MM-dd in ascending order, and curTimeData holds the slot labels for the selected date.
     */
    private String[] attrs, curDateData, curTimeData;

    /**
     * Becomes 2 when btnST0 is checked and 1 for any other button, and is sent as a string in
     * OrderData.
     */
    private int serviceType = 1; // 1：到店修理
    /**
     * Empty for btnT0, a fixed string for btnT1, and otherwise the text of txtTicketDesc at the
     * moment the button was checked.
     */
    private String invoiceTitle = "";
    /**
     * Maps a yyyyMMdd service date to its hour-slot labels, in the order the server listed the
     * slots.
     */
    private Map<String, List<String>> timeData;
    /**
     * Comma-joined product ids of pdata, rebuilt by calcPriceTask; products 12 and 40 give
     * "12,40".
     */
    private String selProcut = "";
    /**
     * Rating from the intent, shown in the rating bar and forwarded to the next screens.
     */
    private int star;
    // 评论数据相关
    private StoreListAdapter commentAdapter;
    /**
     * Backs commentAdapter and is only filled in matItemsLoadTask.onPostExecute, on the UI thread.
     */
    private List<Map<String, Object>> commentData = new ArrayList<Map<String, Object>>();
    /**
     * Created on the main thread, so runnables posted from pickDatetime run on the UI thread.
     */
    private Handler handler = new Handler();

    /**
     * Starts from the "usercarid" extra and is overwritten by the auth broadcast; whichever write
     * comes last is the value the order screens receive.
     */
    private int userCarId;
    private UserAuthReceiver userAuthReceiver;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK leaves this screen open.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // saveOrder uses MAT_MATCAR_ORDER_CODE. A successful order passes its result
                // data back to this screen's caller and closes this screen. Other codes, including
                // MAT_MATCAR_STORE_DETAIL_CODE from the store detail screen, are ignored.
                case ContActivity.MAT_MATCAR_ORDER_CODE:
                    setResult(RESULT_OK, data);
                    MaintainStoreActivity.this.finish();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run before setContentView, because window features cannot be requested once content
        // is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mat_store);
        initCtrls();
    }

    private void initCtrls() {
        mainTitle = (MainTitle) findViewById(R.id.mainTitle);
        lvComment = (ListView) findViewById(R.id.lvComment);
        pbLoading = (ProgressBar) findViewById(R.id.pbLoading);
        svContainer = (ScrollView) findViewById(R.id.svContainer);
        txtStoreAdv = (TextView) findViewById(R.id.txtStoreAdv);
        txtStoreName = (TextView) findViewById(R.id.txtStoreName);
        txtAddr = (TextView) findViewById(R.id.txtAddr);
        txtAppointTime = (TextView) findViewById(R.id.txtAppointTime);
        txtServiceAddr = (EditText) findViewById(R.id.txtServiceAddr);
        txtCalcValue = (TextView) findViewById(R.id.txtCalcValue);
        txtOrder = (TextView) findViewById(R.id.txtOrder);
        txtTicketDesc = (EditText) findViewById(R.id.txtTicketDesc);
        txtValidTime = (TextView) findViewById(R.id.txtValidTime);
        imgStoreDetail = (ImageView) findViewById(R.id.imgStoreDetail);
        // Forced visible here, so the store-detail entry is shown whatever the layout sets.
        imgStoreDetail.setVisibility(View.VISIBLE);
        ratingStoreScore = (RatingBar) findViewById(R.id.ratingStoreScore);
        llServiceContainer = (LinearLayout) findViewById(R.id.llServiceContainer);
        llMatItems = (LinearLayout) findViewById(R.id.llMatItems);
        imgAppointTime = (ImageView) findViewById(R.id.imgAppointTime);
        serviceTypeContainer = (RadioGroup) findViewById(R.id.serviceTypeContainer);
        serviceTicket = (RadioGroup) findViewById(R.id.serviceTicket);
        btnST1 = (RadioButton) findViewById(R.id.btnST1);
        btnT0 = (RadioButton) findViewById(R.id.btnT0);

        // List 数据设置
        commentAdapter = new StoreListAdapter(this, commentData, R.layout.mat_store_shop_comment_list_item,
                new String[] { "headimg", "username", "content" }, new int[] { R.id.imgUserHeadpic, R.id.txtUserName,
                        R.id.txtComment });
        // The adapter holds this activity's commentData list, so rows added to it later appear
        // after notifyDataSetChanged.
        lvComment.setAdapter(commentAdapter);
        // 数据读取数据
        new matItemsLoadTask().execute(getIntent());

        // 显示标题栏数据
        mainTitle.setTitleText("订单详情");
        mainTitle.HideThers();
        // 绑定事件处理
        serviceTypeContainer.setOnCheckedChangeListener(onCheckedChangeListener);
        // Both radio groups share one listener, which tells them apart by group id.
        serviceTicket.setOnCheckedChangeListener(onCheckedChangeListener);
        txtAppointTime.setOnClickListener(onClickListener);
        imgAppointTime.setOnClickListener(onClickListener);
        txtOrder.setOnClickListener(onClickListener);
        txtValidTime.setOnClickListener(onClickListener);
        txtStoreName.setOnClickListener(onClickListener);
        imgStoreDetail.setOnClickListener(onClickListener);
        // 初始化状态
        btnST1.setChecked(true);
        // These run after the listeners are bound, so if the check state actually changes, the
        // listener applies the defaults: service type 1, an empty invoice title and both text
        // fields hidden.
        btnT0.setChecked(true);
        // Today's date is only a placeholder until the load task publishes the first service date
        // in yyyy-MM-dd form.
        txtAppointTime.setText(ResUtil.getCurTime("yyyy年MM月dd日"));

        // 用户认证通知注册
        userAuthReceiver = new UserAuthReceiver(this, new UserAuthReceiver.IAuthResultListener() {
            @Override
            public void onSucc(String cid, int carId, UserInfo user) {
                // Runs on the main thread whenever the auth broadcast reports success.
                userCarId = carId;
            }
        });
        // Pairs with the unregister call in onDestroy.
        registerReceiver(userAuthReceiver, new IntentFilter("com.zennolin.ecar.android.user.auth"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ResUtil.unregisterReceiverSafe(userAuthReceiver, this);
    }

    // 下单
    private void saveOrder() {
        // OrderData order is storeId, userCarId, km, appointment as yyyyMMddHHmm, serviceType,
        // service address, invoice title and selected product ids. The appointment joins the date
        // text with the first five characters of the slot label. For example, slot "09:30~10:30"
        // adds "09:30", which is parsed as yyyy-MM-ddHH:mm. For a company invoice the current
        // txtTicketDesc text is used, so edits made after checking btnT2 are included.
        Intent intent = new Intent(MaintainStoreActivity.this, MaintainOrderActivity.class);
        intent.putExtra(
                "OrderData",
                new String[] { storeId, userCarId + "", km + "",
                        ResUtil.getCurTime(txtAppointTime.getText().toString() + txtValidTime.getText().subSequence(0, 5), "yyyy-MM-ddHH:mm", "yyyyMMddHHmm"),
                        serviceType + "", txtServiceAddr.getText().toString(), isCompany ? txtTicketDesc.getText().toString() : invoiceTitle, selProcut });
        // 养护产品
        MaintenanceProductInfo[] mpis = new MaintenanceProductInfo[pdata.size()];
        // Copies the selected products into an array in pdata's key order, one entry per selected
        // maintenance item.
        for (int i = 0; i < pdata.size(); i++) {
            mpis[i] = pdata.get(pdata.keyAt(i));
        }
        intent.putExtra("matItems", mpis);
        intent.putExtra("name", storeName);
        intent.putExtra("attr", attrs);
        intent.putExtra("star", star);
        // The address text still carries the prefix added in onProgressUpdate.
        intent.putExtra("address", txtAddr.getText());
        intent.putExtra("modelid", modelId);
        // This request code routes the result to onActivityResult, which closes this screen on
        // success.
        MaintainStoreActivity.this.startActivityForResult(intent, ContActivity.MAT_MATCAR_ORDER_CODE);
    }

    // 事件处理
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.imgStoreDetail:// 查看商家详情
                    Intent intent = new Intent(MaintainStoreActivity.this, MaintainStoreDetailActivity.class);
                    // Same OrderData layout as saveOrder, but the invoice entry is always
                    // invoiceTitle and no product array is sent.
                    intent.putExtra("OrderData", new String[] {
                            storeId,
                            userCarId + "",
                            km + "",
                            ResUtil.getCurTime(txtAppointTime.getText().toString() + txtValidTime.getText().subSequence(0, 5), "yyyy-MM-ddHH:mm",
                                    "yyyyMMddHHmm"), serviceType + "", txtServiceAddr.getText().toString(), invoiceTitle, selProcut });
                    intent.putExtra("name", storeName);
                    intent.putExtra("attr", attrs);
                    intent.putExtra("star", star);
                    intent.putExtra("address", txtAddr.getText());
                    intent.putExtra("modelid", modelId);
                    // onActivityResult ignores results with this code, so returning from the
                    // detail screen keeps this screen as it was.
                    MaintainStoreActivity.this.startActivityForResult(intent, ContActivity.MAT_MATCAR_STORE_DETAIL_CODE);
                    break;
                case R.id.txtAppointTime:// 选择预约日期
                case R.id.imgAppointTime:
                    pickDatetime(curDateData, txtAppointTime, true);
                    break;
                case R.id.txtValidTime:// 选择预约时间
                    pickDatetime(curTimeData, txtValidTime, false);
                    break;
                case R.id.txtOrder:// 下单
                    // The total written by calcPriceTask is parsed back to a number; a total of
                    // zero shows a prompt instead of opening the order screen.
                    if (Double.valueOf(txtCalcValue.getText().toString()) > 0) {
                        saveOrder();
                    } else {
                        Toast.makeText(MaintainStoreActivity.this, "请选择保养产品", Toast.LENGTH_SHORT).show();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * True only while btnT2 is checked; saveOrder uses it to choose the typed invoice text over
     * invoiceTitle.
     */
    private boolean isCompany = false;
    RadioGroup.OnCheckedChangeListener onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            switch (group.getId()) {
                case R.id.serviceTypeContainer:// 修改服务方式
                    // The service address field is shown only for type 2, the btnST0 choice.
                    serviceType = checkedId == R.id.btnST0 ? 2 : 1;
                    if (checkedId == R.id.btnST0) {
                        txtServiceAddr.setVisibility(View.VISIBLE);
                    } else {
                        txtServiceAddr.setVisibility(View.GONE);
                    }
                    break;
                case R.id.serviceTicket:// 开发票
                    isCompany = checkedId == R.id.btnT2;
                    // btnT0 gives an empty title, btnT1 a fixed title, and btnT2 whatever
                    // txtTicketDesc holds at this moment.
                    invoiceTitle = (checkedId == R.id.btnT0 ? "" : (checkedId == R.id.btnT1 ? "个人" : txtTicketDesc.getText().toString()));
                    if (checkedId == R.id.btnT2) {
                        txtTicketDesc.setVisibility(View.VISIBLE);
                    } else {
                        txtTicketDesc.setVisibility(View.GONE);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 选择预约日期或时间
     * 
     * @param d
     * @param tv
     * @param isDate
     */
    private void pickDatetime(final String[] d, final TextView tv, final boolean isDate) {
        // Shows one list dialog for either dates or time slots and writes the chosen entry into
        // tv.
        AlertDialog.Builder bd = new CusAlertDialog.Builder(this);
        AlertDialog dialog = bd.setTitle(isDate ? "请选择预约日期" : "请选择预约时间").setItems(d, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, final int pos) {
                tv.setText(d[pos]);
                if (isDate) {
                    // After a date is picked, this runs 30 ms later and rebuilds curTimeData for
                    // that date. The dashes are removed to form the timeData key, so "yyyy-MM-dd"
                    // becomes "yyyyMMdd". The first slot is then shown so the time text matches
                    // the new date.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            List<String> ls = timeData.get(d[pos].replace("-", ""));
                            curTimeData = new String[ls.size()];
                            curTimeData = ls.toArray(curTimeData);
                            if (curTimeData.length > 0) {
                                txtValidTime.setText(curTimeData[0]);
                            }
                        }
                    }, 30);
                }
            }
        }).create();
        dialog.show();
        // The size is set after show(): 85% of the screen width, and 45% of the height for the
        // date list or 60% for the time list.
        dialog.getWindow().setLayout((int) (DPIUtil.getWidth() * 0.85),
                (int) (DPIUtil.getHeight() * (isDate ? 0.45 : 0.6)));
    }

    /**
     * 计算养护项目价格
     * 
     */
    class calcPriceTask extends AsyncTask<Void, Void, Integer> {
        @Override
        protected Integer doInBackground(Void... params) {
            // selProcut is cleared and rebuilt on every run, so it always matches the current
            // pdata.
            selProcut = "";
            int price = 0;
            for (int i = 0; i < pdata.size(); i++) {
                MaintenanceProductInfo product = pdata.get(pdata.keyAt(i));
                selProcut += (i == 0 ? "" : ",");
                selProcut += product.getProductId();
                // Prices are summed as whole units and divided by 100 on display; 12800 plus 3500
                // gives 16300, which is shown from 163.0.
                price += product.getPrice();
            }
            return price;
        }

        @Override
        protected void onPostExecute(Integer result) {
            if (result != null) {
                // getPriceString receives the total divided by 100.0.
                txtCalcValue.setText(StringHelper.getPriceString(result / 100.0));
            }
        }

    }

    /**
     * 养护项目
     * 
     */
    class matItemsLoadTask extends AsyncTask<Intent, String, StoreInfo> {
        // rows are built here off the main thread and handed to the list in onPostExecute
        private List<Map<String, Object>> commentData = new ArrayList<Map<String, Object>>();

        @Override
        public StoreInfo doInBackground(Intent... params) {
            // Without a non-null intent the task returns null, and onPostExecute then does
            // nothing, so the progress bar stays visible.
            if (params != null && params.length >= 1 && params[0] != null) {
                // 获取当前城市
                currentLocation = BBLocation.fromString(SPHelper.GetValueByKey(MaintainStoreActivity.this, "location")).getLoc();

                modelId = params[0].getIntExtra("modelid", 0);
                km = params[0].getIntExtra("km", 0);
                storeId = params[0].getStringExtra("id");
                star = params[0].getIntExtra("star", 0);
                attrs = params[0].getStringArrayExtra("attr");
                storeName = params[0].getStringExtra("name");
                userCarId = params[0].getIntExtra("usercarid", 0);
                // The request needs a positive modelId and km and a non-empty storeId; otherwise
                // the task returns null.
                if (modelId > 0 && km > 0 && storeId != null && !"".equals(storeId)) {
                    // Stage "0" shows the name, rating and tags taken from the intent before the
                    // network call.
                    publishProgress("0");// 显示标题信息
                    Map<String, String> map = ResUtil.getParams();
                    map.put("modelid", modelId + "");
                    map.put("km", km + "");
                    map.put("storeid", storeId);
                    try {
                        // Posts the encrypted parameters to the MatStoreDetail request; any code
                        // other than 0 ends in a null result.
                        String ret = HttpHelper.post(ResUtil.getReqUrl("MatStoreDetail"), ResUtil.encryParams(map), null);
                        JSONObject jo = new JSONObject(ret);
                        if (jo.getInt("code") == 0) {
                            store = new StoreInfo(jo.getJSONObject("store"));
                            if (store != null) {
                                // Stage "1" shows the address and maintenance items and swaps the
                                // progress bar for the content.
                                publishProgress("1");// 显示基本信息
                                ServiceTimeInfo[] timeInfos = store.getSrvTimes();
                                String datetime = "";
                                if (timeInfos != null && timeInfos.length > 0) {
                                    timeData = new HashMap<String, List<String>>();
                                    // flag counts the processed slots, and only the first slot
                                    // (flag 0) builds datetime as "yyyy-MM-dd,slot".
                                    int flag = 0;
                                    for (ServiceTimeInfo servTime : timeInfos) {
                                        if (timeData.get(servTime.getSdate()) == null) {
                                            timeData.put(servTime.getSdate(), new ArrayList<String>());
                                            if (flag == 0) {
                                                datetime = ResUtil.getCurTime(servTime.getSdate(), "yyyyMMdd", "yyyy-MM-dd") + ",";
                                            }
                                        }
                                        // The first two characters of stime are the hour and the
                                        // next two the minute, and the label spans one hour. For
                                        // example, "0930" gives s = 9 and "09:30~10:30", while
                                        // "1400" gives "14:00~15:00".
                                        int s = Integer.valueOf(servTime.getStime().substring(0, 2));
                                        String t = (s > 9 ? "" : "0") + s + ":" + servTime.getStime().substring(2, 4) + (s + 1 > 9 ? "~" : "~0") + (s + 1) + ":"
                                                + servTime.getStime().substring(2, 4);
                                        if (flag == 0) {
                                            datetime += t;
                                        }
                                        timeData.get(servTime.getSdate()).add(t);
                                        flag++;
                                    }
                                    List<String> lss = new LinkedList<String>();
                                    lss.addAll(timeData.keySet());
                                    // Sorts the date keys in ascending numeric order: a greater
                                    // value returns 1, equal strings return 0, and anything else
                                    // returns -1.
                                    Collections.sort(lss, new Comparator<String>() {
                                        @Override
                                        public int compare(String lhs, String rhs) {
                                            return Integer.parseInt(lhs) > Integer.parseInt(rhs)
                                                    ? 1
                                                    : (lhs.equals(rhs) ? 0 : -1);
                                        }
                                    });
                                    // The sorted keys are copied and then reformatted to
                                    // yyyy-MM-dd for display in the date dialog.
                                    curDateData = new String[timeData.size()];
                                    curDateData = lss.toArray(curDateData);
                                    for (int i = 0; i < curDateData.length; i++) {
                                        curDateData[i] = ResUtil.getCurTime(curDateData[i], "yyyyMMdd", "yyyy-MM-dd");
                                    }
                                    // The earliest date's slots become the initial time list.
                                    List<String> ls = timeData.get(curDateData[0].replace("-", ""));
                                    curTimeData = new String[ls.size()];
                                    curTimeData = ls.toArray(curTimeData);
                                }
                                // datetime stays empty when the store has no service times, and
                                // onProgressUpdate ignores an empty string.
                                publishProgress(datetime);// 显示时间信息

                                // 数据加入评论列表
                                Map<String, Object> hashMap;
                                CommentInfo[] cmtInfos = store.getCmtInfos();
                                // Rows are added to the task's commentData here off the main
                                // thread, and handed to the list in onPostExecute.
                                for (CommentInfo cmtInfo : cmtInfos) {
                                    // These keys match the adapter's from-array, which maps them
                                    // to the head image, user name and comment views.
                                    hashMap = new HashMap<String, Object>();
                                    hashMap.put("headimg", cmtInfo.getHeadimg());
                                    hashMap.put("username", cmtInfo.getUsername());
                                    hashMap.put("content", cmtInfo.getContent());
                                    commentData.add(hashMap);
                                }
                                return store;
                            }
                        }
                    } catch (IOException e) {
                        // IO and JSON failures are printed, and the task falls through to return
                        // null.
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(StoreInfo result) {
            if (result != null) {
                // Copies the task's rows into the list behind the adapter, notifies it, and then
                // recomputes the list height from its rows.
                MaintainStoreActivity.this.commentData.addAll(commentData);
                commentAdapter.notifyDataSetChanged();
                ScrollUtil.setListViewHeightBasedOnChildren(lvComment);
                txtServiceAddr.setText(currentLocation);// 填充当前城市信息
                String notice = result.getAd();
                // A null or empty notice hides the notice view; otherwise its text is shown.
                if (StringHelper.isNullOrEmpty(notice)) {
                    txtStoreAdv.setVisibility(View.GONE);
                } else {
                    txtStoreAdv.setText(notice);
                }
            }
        }

        @Override
        protected void onProgressUpdate(String... values) {
            // Each publish carries one string: "0" and "1" are stage codes, and any other
            // non-empty value is "date,slot".
            if (values != null && values.length == 1) {
                if (values[0].equals("0")) {// 显示标题信息
                    txtStoreName.setText(storeName);
                    ratingStoreScore.setRating(star);
                    fillMatAttr(llServiceContainer, attrs);
                } else if (values[0].equals("1")) {// 显示基本信息
                    txtAddr.setText("地址：" + store.getAddress());
                    initMatItems(store.getMatInfos());
                    pbLoading.setVisibility(View.GONE);
                    svContainer.setVisibility(View.VISIBLE);
                } else if (!values[0].equals("")) {// 显示时间信息
                    // The value is split at its first comma into the date and the slot label.
                    txtAppointTime.setText(values[0].substring(0, values[0].indexOf(",")));
                    txtValidTime.setText(values[0].substring(values[0].indexOf(",") + 1));
                }
            }
        }
    }

    /**
     * 填充养护项目节点
     * 
     * @param matInfos
     */
    private void initMatItems(MaintenanceInfo[] matInfos) {
        // pdata is only created when the store returns at least one maintenance item.
        if (matInfos.length > 0) {
            pdata = new SparseArray<MaintenanceProductInfo>();
            for (MaintenanceInfo matInfo : matInfos) {
                // Selecting a product stores it under the item's id and replaces any earlier
                // choice for that item, deselecting removes it, and each change reruns the price
                // task.
                llMatItems.addView(new MatItem(this, matInfo, new MatItem.IMatItemChangeListener() {
                    @Override
                    public void onStatusChanged(Boolean isSelected, MaintenanceInfo matInfo, MaintenanceProductInfo cp) {
                        if (isSelected) {
                            pdata.put(matInfo.getMatId(), cp);
                        } else {
                            pdata.remove(matInfo.getMatId());
                        }
                        new calcPriceTask().execute();
                    }
                }));
            }
            // Runs once after all items are added, so the total and selProcut reflect pdata from
            // the start.
            new calcPriceTask().execute();
        }
    }

    /**
     * 填充属性标签
     * 
     * @param container
     * @param ds
     */
    public void fillMatAttr(View container, String[] ds) {
        // The tag at position j gets the background at position j of this array.
        int[] colorBgs = { R.drawable.mat_appoint_list_pay_bg, R.drawable.mat_appoint_list_service_bg, R.drawable.mat_appoint_list_arrive_bg,
                R.drawable.mat_appoint_list_4s_bg };
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Margin and padding are given in dp and converted to pixels.
        int margin = DPIUtil.dip2px(3);
        int paddingH = DPIUtil.dip2px(5);
        int paddingV = DPIUtil.dip2px(3);
        params.setMargins(margin, margin, margin, margin);
        params.gravity = Gravity.CENTER;
        ((LinearLayout) container).removeAllViews();
        for (int j = 0; j < ds.length; j++) {
            TextView tv = new TextView(this);
            // All tags share the same layout params: wrap content, centred, with equal margins.
            tv.setLayoutParams(params);
            tv.setText(ds[j]);
            tv.setTextColor(Color.WHITE);
            tv.setBackgroundDrawable(getResources().getDrawable(colorBgs[j]));
            tv.setPadding(paddingH, paddingV, paddingH, paddingV);
            ((LinearLayout) container).addView(tv);
        }
    }
}
