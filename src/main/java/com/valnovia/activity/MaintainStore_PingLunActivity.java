/*
 * Lists the reviews of the store whose id arrives in the "id" Intent extra. onCreate binds the
 * list and asks A_aichebaoyang_fModel for page 1 of comments. When the StoreCommentList reply
 * comes, the activity takes the model's static comment list and attaches a new adapter built from
 * it.
 */
package com.valnovia.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.BeeFramework.model.BusinessResponse;
import com.BeeFramework.view.MyListView;
import com.zennolin.ecar.android.ui.adapter.StoreListAdapter;
import com.valnovia.model_json.Constants_ectAPP;
import com.valnovia.model_request.A_aichebaoyang_fModel;
import com.external.androidquery.callback.AjaxStatus;
import com.external.maxwin.view.XListView;
import com.zennolin.ecar.android.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 门店评论页面
 */
public class MaintainStore_PingLunActivity extends Activity implements BusinessResponse, XListView.IXListViewListener {
    A_aichebaoyang_fModel a_aichebaoyang_fModel;
    private String storeId;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before setContentView, which is why it precedes the layout call.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ct_me);
        Ct_intiTopTitle();
        storeId=this.getIntent().getStringExtra("id");
        // The list is bound before the request starts, so adapter() can use it when the reply
        // comes.
        xlistView=(MyListView) findViewById(R.id.ct_me_xlist);
        a_aichebaoyang_fModel=new A_aichebaoyang_fModel(this);
        a_aichebaoyang_fModel.addResponseListener(this);
        // The second argument, 1, is the page number passed to the model.
        a_aichebaoyang_fModel.getpinglun(storeId+"", 1);
    }
    /**
     * 头部布局
     */
    private void Ct_intiTopTitle() {
        TextView txtfanhui=(TextView) findViewById(R.id.txtfanhui);
        txtfanhui.setVisibility(View.VISIBLE);
        txtfanhui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Only the back text stays visible. The return text and the extra button are hidden.
        TextView txtReturn=(TextView) findViewById(R.id.txtReturn);
        txtReturn.setVisibility(View.GONE);
        TextView tvTitle=(TextView) findViewById(R.id.tvTitle);
        tvTitle.setText("店铺评论");
        TextView btThers=(TextView) findViewById(R.id.btThers);
        btThers.setVisibility(View.GONE);
    }

    private  MyListView xlistView;
    private StoreListAdapter commentAdapter;
    private List<Map<String, Object>> commentData = new ArrayList<Map<String, Object>>();

    private void adapter() {
        // Keys map to view ids by position: headimg goes to the head picture, username to the name
        // and content to the comment text.
        commentAdapter=new StoreListAdapter(this, commentData, R.layout.mat_store_shop_comment_list_item1, new String[]{
                "headimg", "username", "content"}, new int[]{
                R.id.imgUserHeadpic1, R.id.txtUserName1, R.id.txtComment1});
        // Pull refresh and load-more are turned off, so the empty listener methods below are never
        // needed.
        xlistView.setPullRefreshEnable(false);
        xlistView.setPullLoadEnable(false);
        xlistView.setRefreshTime();
        xlistView.setXListViewListener(this, 1);
        xlistView.setAdapter(commentAdapter);
    }

    @Override
    public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
            throws JSONException {
        if(url.endsWith(Constants_ectAPP.StoreCommentList)){
            // The field is pointed at the model's static list rather than copied. A new adapter is
            // then built on every matching reply.
            commentData=A_aichebaoyang_fModel.commentData;
            adapter();
        }
    }

    @Override
    public void onRefresh(int id) {

    }

    @Override
    public void onLoadMore(int id) {

    }
}
