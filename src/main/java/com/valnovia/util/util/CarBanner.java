/*
 * Shows either an add-car prompt or a summary of one car (logo, brand and product name, model
 * name, optional plate number), using children inflated from car_banner. The constructors inflate
 * and bind the views once, and callers then pass a CarInfo to setDisplayStatus, which picks one of
 * the two states. Tapping the prompt or the arrow starts another activity for a result through the
 * hosting context, using request codes from Ct_APPKey.
 */
package com.valnovia.util.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.BeeFramework.BeeFrameworkApp;
import com.valnovia.activity.AddCarActivity;
import com.valnovia.activity.MaintainActivity;
import com.valnovia.activity.UserCarListActivity;
import com.zennolin.ecar.android.model.CarInfo;
import com.zennolin.ecar.android.utils.StringHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.zennolin.ecar.android.R;

public class CarBanner extends RelativeLayout {

    /**
     * Kept from the constructor; it is used to inflate the layout and, cast to MaintainActivity,
     * to launch activities in the click handler.
     */
    private Context context;
    /**
     * 添加车辆
     */
    private TextView txtAddCar;
    /**
     * 车辆图片logo
     */
    private ImageView imgMyCar;
    /**
     * 切换车辆
     */
    private ImageView imgMyCarDetail;
    private RelativeLayout rlCarData;
    private TextView txtCarName;
    private TextView txtCarSerial;
    private TextView txtCarpaizhaohao;
    /**
     * Set only when setDisplayStatus gets a car with a positive model id; a null or empty car
     * leaves the earlier value in place.
     */
    private CarInfo carInfo = null;
    protected ImageLoader imageLoader = ImageLoader.getInstance();

    public CarBanner(Context context) {
        this(context, null);
    }

    public CarBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        initView();
    }

    private void initView() {
        // Attaching to this view (third argument true) makes the layout's views children of the
        // banner, so the findViewById calls below find them at once.
        LayoutInflater.from(context).inflate(R.layout.car_banner, this, true);
        txtAddCar = (TextView) findViewById(R.id.txtAddCar);
        rlCarData = (RelativeLayout) findViewById(R.id.rlCarData);

        imgMyCar = (ImageView) findViewById(R.id.imgMyCar);

        txtAddCar = (TextView) findViewById(R.id.txtAddCar);
        imgMyCarDetail = (ImageView) findViewById(R.id.imgMyCarDetail);
        txtCarName = (TextView) findViewById(R.id.txtCarName);
        txtCarSerial = (TextView) findViewById(R.id.txtCarSerial);
        txtCarpaizhaohao = (TextView) findViewById(R.id.txtCarpaizhaohao);


        txtAddCar.setOnClickListener(onClickListener);

        imgMyCarDetail.setOnClickListener(onClickListener);


    }

    /**
     * One listener serves both clickable views, told apart by view id; the context must be a
     * MaintainActivity or the cast throws ClassCastException.
     */
    OnClickListener onClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent;
            switch (v.getId()) {
                case R.id.txtAddCar:
                    intent = new Intent(context, AddCarActivity.class);
                    ((MaintainActivity) context).startActivityForResult(intent, Ct_APPKey.MAT_ADDCAR_REQUEST_CODE);
                    break;
                case R.id.imgMyCarDetail:
                    intent = new Intent(context, UserCarListActivity.class);
                    ((MaintainActivity) context).startActivityForResult(intent, Ct_APPKey.MAT_MATCAR_CHECK_CODE);
                    break;

                default:
                    break;
            }
        }
    };

    public void setDisplayStatus(CarInfo _carInfo, boolean showArrow) {
        // A car counts as present only when it is non-null with a model id above zero; for
        // example, model id 0 shows the add prompt instead.
        if (_carInfo != null && _carInfo.getModelid() > 0) {
            this.carInfo = _carInfo;
            txtAddCar.setVisibility(View.GONE);
            rlCarData.setVisibility(View.VISIBLE);

            // The launcher icon goes in first so the previous car's logo does not stay visible
            // while the new one loads.
            imgMyCar.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher));
            if (carInfo.getLogo() != null && !"".equals(carInfo.getLogo()))
                imageLoader.init(ImageLoaderConfiguration.createDefault(context));
            // The if above covers only the init call; displayImage runs for every car that reaches
            // this branch.
            imageLoader.displayImage(carInfo.getLogo(), imgMyCar, BeeFrameworkApp.options);
            // Brand and product names are joined with no separator.
            txtCarName.setText(carInfo.getBrandname() + carInfo.getProductname());
            txtCarSerial.setText(carInfo.getModelname());
            if (carInfo.getPlatenumber() != null) {
                String plateNumber = carInfo.getPlatenumber();
                if (StringHelper.isNullOrEmpty(plateNumber)) {
                    txtCarpaizhaohao.setVisibility(View.GONE);
                } else {
                    txtCarpaizhaohao.setVisibility(View.VISIBLE);
                    txtCarpaizhaohao.setText("车牌号：" + plateNumber);
                }
            } else {
                txtCarpaizhaohao.setVisibility(View.GONE);
            }

            // No code here sets the arrow visible again, so once a call hides it, later calls with
            // showArrow true leave it hidden.
            if (!showArrow)
                imgMyCarDetail.setVisibility(View.GONE);
        } else {
            rlCarData.setVisibility(View.GONE);
            txtAddCar.setVisibility(View.VISIBLE);
        }
    }

    public void setDisplayStatus(CarInfo carInfo) {
        setDisplayStatus(carInfo, true);
    }
}
