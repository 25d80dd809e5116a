/*
 * Shows one store's details inside the header of an otherwise empty list. onCreate binds the
 * header views, reads the store id and fallback values from the launching Intent, then asks
 * A_aichebaoyang_dModel for the store. When the StoreInfo reply arrives, OnMessageResponse fills
 * the header from the model's static store and collects the service image URLs into imgList.
 * guanggaowei then builds a wrap-around gallery with one indicator dot per image, or hides the
 * gallery when there are none.
 */
package com.valnovia.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.BeeFramework.BeeFrameworkApp;
import com.BeeFramework.model.BusinessResponse;
import com.BeeFramework.view.MyListView;
import com.valnovia.model_json.Constants_ectAPP;
import com.zennolin.ecar.android.model.StoreProfile;
import com.valnovia.model_request.A_aichebaoyang_dModel;
import com.valnovia.util.view.MyGallery;
import com.external.androidquery.callback.AjaxStatus;
import com.external.maxwin.view.XListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.zennolin.ecar.android.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 门店详情页面
 */
public class MaintainStoreDetailActivity extends Activity implements BusinessResponse, XListView.IXListViewListener {
    Context context;
    private  static class ViewHolder {
        ImageView imageView;
    }
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    private  List<Map<String,Object>> imgList = new ArrayList<Map<String, Object>>();
    private  MyGallery gallery = null;
    private  LinearLayout ll_focus_indicator_container = null;
    /**
     * Index of the dot currently highlighted. It starts at 0, so the first selection clears dot 0
     * before lighting the chosen one.
     */
    private  int preSelImgIndex = 0;
    private TextView ct_fuwuzhanshi_tv;
    FrameLayout ct_mat_fragLyt;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature has to be requested before setContentView adds content, which is why
        // this comes ahead of the layout calls.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ct_me);
        context=this;
        // The order matters: views must be bound before the reply can fill them, and initdata must
        // set storeid before it is passed to getxichezhishu. If the OrderData extra is missing,
        // storeid is still null when the request is made.
        Ct_intiTopTitle();
        FindById();
        initdata();
        a_aichebaoyang_dModel=new A_aichebaoyang_dModel(this);
        a_aichebaoyang_dModel.addResponseListener(this);
        a_aichebaoyang_dModel.getxichezhishu(storeid);
    }
    /**
     * 头部布局
     */
    private void Ct_intiTopTitle() {
        // The back text only closes this screen, and the extra title button is hidden.
        TextView txtfanhui=(TextView) findViewById(R.id.txtfanhui);
        txtfanhui.setVisibility(View.VISIBLE);
        txtfanhui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView tvTitle=(TextView) findViewById(R.id.tvTitle);
        tvTitle.setText("门店详情");
        TextView btThers=(TextView) findViewById(R.id.btThers);
        btThers.setVisibility(View.GONE);
    }

    private  MyListView xlistView;
    private View headView;
    private void FindById() {
        xlistView=(MyListView) findViewById(R.id.ct_me_xlist);
        // Every store widget lives in this header. The list itself gets no rows, so the header is
        // the whole page.
        headView = LayoutInflater.from(context).inflate(R.layout.mat_store_detail, null);
        // The header is added before setAdapter, and pull-to-refresh and load-more are both turned
        // off.
        xlistView.addHeaderView(headView);
        xlistView.setPullLoadEnable(false);
        xlistView.setPullRefreshEnable(false);
        xlistView.setRefreshTime();
        xlistView.setXListViewListener(this, 1);
        xlistView.setAdapter(null);
        txtStoreName= (TextView) headView.findViewById(R.id.txtStoreName);
        txtAddr= (TextView) headView.findViewById(R.id.txtAddr);
        ratingStoreScore = (RatingBar) headView.findViewById(R.id.ratingStoreScore);
        llServiceContainer= (LinearLayout) headView.findViewById(R.id.llServiceContainer);
        imgStorePhoto = (ImageView) headView.findViewById(R.id.imgStorePhoto);
        // The layout params are changed in place before the first layout pass, so no
        // setLayoutParams call is needed. For example, a 1920-pixel-tall display gives the photo
        // 480 pixels.
        LinearLayout.LayoutParams lp=(LinearLayout.LayoutParams) imgStorePhoto.getLayoutParams();
        lp.height=getWindowManager().getDefaultDisplay().getHeight()/4;
        txtIntro = (TextView) headView.findViewById(R.id.txtIntro);
        txtTel = (TextView) headView.findViewById(R.id.txtTel);
        ct_fuwuzhanshi_tv = (TextView) headView.findViewById(R.id.ct_fuwuzhanshi_tv);
        ct_mat_fragLyt = (FrameLayout) headView.findViewById(R.id.ct_mat_fragLyt);
        gallery=(MyGallery) headView.findViewById(R.id.banner_gallery);
        ViewGroup.LayoutParams lp1 = gallery.getLayoutParams();
        // The gallery height is the display height divided by 2.2, then truncated: 1920 becomes
        // 872.
        lp1.height=(int) (getWindowManager().getDefaultDisplay().getHeight()/2.2);
        ll_focus_indicator_container = (LinearLayout) headView.findViewById(R.id.ll_focus_indicator_container);
    }
    A_aichebaoyang_dModel a_aichebaoyang_dModel;
    String storeid;
    private int star;
    private  String storeName;
    private String[] attrs;
    private  String storeAddr;
    private  String[] orderData;
    private void initdata() {
        Intent params=getIntent();
        orderData = params.getStringArrayExtra("OrderData");
        // The store id is the first element of the OrderData array. Name, attributes, star rating
        // and address are kept as fallbacks for the header, and star defaults to 0 when absent.
        if(orderData != null) {
            storeid = orderData[0];
        }
        storeName = params.getStringExtra("name");
        attrs= params.getStringArrayExtra("attr");
        star = params.getIntExtra("star", 0);
        storeAddr = params.getStringExtra("address");
    }

    private TextView txtStoreName, txtAddr, txtIntro, txtTel;
    private RatingBar ratingStoreScore;
    private  LinearLayout llServiceContainer;
    private ImageView imgStorePhoto;
    StoreProfile store;
    /**
     * 门店属性
     */
    public  void fillMatAttr(View container,String[] ds) {
        // Badge j takes the j-th of these four backgrounds. The order of ds therefore picks each
        // badge's color.
        int[] colorBgs = {R.drawable.mat_appoint_list_pay_bg, R.drawable.mat_appoint_list_service_bg, R.drawable.mat_appoint_list_arrive_bg, R.drawable.mat_appoint_list_4s_bg};
        // A single params object is shared by every badge. All of them get a 6-pixel margin and
        // are centered.
        LinearLayout.LayoutParams params= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        int margin=6;
        int paddingH=4;
        int paddingV=4;
        params.setMargins(margin, margin, margin, margin);
        params.gravity=Gravity.CENTER;
        ((LinearLayout) container).removeAllViews();
        for (int j=0;j<ds.length;j++) {
            TextView tv = new TextView(this);
            tv.setLayoutParams(params);
            tv.setText(ds[j]);
            tv.setTextColor(Color.WHITE);
            tv.setBackgroundDrawable(getResources().getDrawable(colorBgs[j]));
            tv.setPadding(paddingH, paddingV, paddingH, paddingV);
            ((LinearLayout) container).addView(tv);
        }
    }

    @Override
    public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
            throws JSONException {
        // Replies for other requests are ignored.
        if(url.endsWith(Constants_ectAPP.StoreInfo)){
            // The store comes from a static field on the model, not from the jo argument.
            store=A_aichebaoyang_dModel.store;
            // Intent values are shown first, then the server values replace the name, address and
            // rating. The attribute badges come only from the Intent.
            txtStoreName.setText(storeName);
            ratingStoreScore.setRating(star);
            txtAddr.setText(storeAddr);
            fillMatAttr(llServiceContainer,attrs);
            txtStoreName.setText(store.getName());
            txtAddr.setText(store.getAddress());
            ratingStoreScore.setRating(store.getStar());
            txtIntro.setText(store.getDescription());
            txtTel.setText(store.getPhone());
            txtTel.setVisibility(View.VISIBLE);
            // The image loader is initialized only when the first picture is non-empty.
            // displayImage is called in either case.
            if(!"".equals(store.getPic1())){
                imageLoader.init(ImageLoaderConfiguration.createDefault(this));
            }
            imageLoader.displayImage(store.getPic1()+"",imgStorePhoto,BeeFrameworkApp.options);
            // Each service image URL becomes a map under the key "name", which the gallery adapter
            // reads back. Entries are appended to imgList, which is never cleared.
            for(int i=0;i<store.getServiceImg().length;i++) {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("name", store.getServiceImg()[i]);
                imgList.add(map);
            }
            guanggaowei();
        }
    }
//广告位
    public void guanggaowei() {
        // An empty list hides the gallery frame and shows a placeholder text instead.
        if((imgList != null) && (imgList.size() != 0)) {
            //动态产生和图片数量相同的圆点图片，加入到“小圆点指示器”容器里面
            for(int i = 0; i <imgList.size(); i++) {
                ImageView dot = new ImageView(context);
                // Each dot's view id equals its image index, so findViewById(i) on the container
                // finds the dot for image i.
                dot.setId(i);
                dot.setScaleType(ImageView.ScaleType.FIT_XY);
                dot.setLayoutParams(new LinearLayout.LayoutParams(24, 24));
                dot.setPadding(5, 5, 5, 5);
                dot.setImageResource(R.drawable.ic_focus);
                ll_focus_indicator_container.addView(dot);
            }

            gallery.setAdapter(new ImageAdapter(context));
            gallery.setFocusable(true);
            gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                public void onItemSelected(AdapterView<?> parent, View view, int selIndex, long id) {
                    // Gallery positions run far past the image count, so they are reduced modulo
                    // the size. With 3 images, position 7 maps to dot 1.
                    int i = selIndex%imgList.size();
                    // The previous dot is reset before the new one is highlighted. The index is
                    // then saved for the next selection.
                    ImageView preSelImg = (ImageView) ll_focus_indicator_container.findViewById(preSelImgIndex);
                    preSelImg.setImageDrawable(context.getResources().getDrawable( R.drawable.ic_focus));
                    ImageView curSelImg = (ImageView) ll_focus_indicator_container.findViewById(i);
                    curSelImg.setImageDrawable( context.getResources().getDrawable( R.drawable.ic_focus_select));
                    preSelImgIndex = i;

                }

                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }else {
            ct_mat_fragLyt.setVisibility(View.GONE);
            ct_fuwuzhanshi_tv .setText("暂无服务展示...");
        }
    }

    public class ImageAdapter extends BaseAdapter {
        private Context _context;

        public ImageAdapter(Context context) {
            this._context = context;
        }

        public int getCount() {
            // A near-endless count lets the gallery scroll in either direction without reaching an
            // end. getView wraps the position back onto imgList.
            return Integer.MAX_VALUE;
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            //如果view为空则新建一个viewHodler跟view对象
            if (convertView == null) {
                viewHolder = new ViewHolder();
                ImageView imageView = new ImageView(this._context);
                imageView.setAdjustViewBounds(true);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                imageView.setLayoutParams(new  Gallery.LayoutParams (  ViewGroup.LayoutParams.MATCH_PARENT,  ViewGroup.LayoutParams.MATCH_PARENT));
                convertView = imageView;
                viewHolder.imageView = (ImageView) convertView;
                convertView.setTag(viewHolder);
            }else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            imageLoader.init(ImageLoaderConfiguration.createDefault(MaintainStoreDetailActivity.this));
            // The position is wrapped the same way as the indicator. The "" prefix turns the
            // stored URL object into a String.
            imageLoader.displayImage(""+ imgList.get(position % imgList.size()).get("name"),viewHolder.imageView,BeeFrameworkApp.options);
            return convertView;
        }
    }
    @Override
    public void onRefresh(int id) {

    }

    @Override
    public void onLoadMore(int id) {

    }
}
