/*
 * Banner that shows either an add-car prompt or the current car's logo, name and model, and
 * setDisplayStatus switches between the two. Its two clickable parts start the add-car and
 * car-list activities for a result on the hosting Activity, so the replies arrive in that
 * Activity's onActivityResult.
 */
package com.zennolin.ecar.android.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennolin.ecar.android.AddCarActivity;
import com.zennolin.ecar.android.ContActivity;
import com.zennolin.ecar.android.R;
import com.zennolin.ecar.android.UserCarListActivity;
import com.zennolin.ecar.android.model.CarInfo;
import com.zennolin.ecar.android.net.CircleImageLoaderHandler;
import com.zennolin.ecar.android.net.ImageLoader;

/*
 * 车辆展示控件
 */
public class CarBanner extends RelativeLayout{
	private Context context;
	private TextView txtAddCar,txtCarName,txtCarSerial;
	private RelativeLayout rlCarData;
	private ImageView imgMyCar, imgMyCarDetail;

	private CarInfo carInfo = null;
	 

	public CarBanner(Context context)
	{
		// A null AttributeSet is passed through, so the banner still inflates its layout when
		// created from code.
		this(context, null);
	}
	
	public CarBanner(Context context, AttributeSet attrs){
		super(context, attrs);
		this.context = context;
		initView();
	}
	
	private void initView()
	{
		LayoutInflater.from(context).inflate(R.layout.car_banner, this,true);
		txtAddCar = (TextView) findViewById(R.id.txtAddCar);
		rlCarData = (RelativeLayout)findViewById(R.id.rlCarData);
		imgMyCar = (ImageView)findViewById(R.id.imgMyCar);
		txtAddCar = (TextView) findViewById(R.id.txtAddCar);
		imgMyCarDetail = (ImageView) findViewById(R.id.imgMyCarDetail);
		txtCarName = (TextView) findViewById(R.id.txtCarName);
		txtCarSerial = (TextView) findViewById(R.id.txtCarSerial);
		
		txtAddCar.setOnClickListener(onClickListener);
		imgMyCarDetail.setOnClickListener(onClickListener);
	}
	
	/*
	 * 设置当前的展示状态
	 */
	public void setDisplayStatus(CarInfo _carInfo,boolean showArrow)
	{
		// A car counts as present only when it is non-null with a model id above zero. Otherwise
		// the prompt is shown and carInfo keeps its previous value.
		if(_carInfo!=null && _carInfo.getModelid()>0)
		{
			carInfo = _carInfo;
			txtAddCar.setVisibility(TextView.GONE);
			rlCarData.setVisibility(RelativeLayout.VISIBLE);
			// The rounded launcher icon is set first as a placeholder. A non-empty logo URL is
			// then handed to ImageLoader together with a handler bound to imgMyCar.
			imgMyCar.setImageBitmap(CircleImageLoaderHandler.getRoundedCornerBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher)));
			if(carInfo.getLogo()!=null&& !"".equals(carInfo.getLogo()))
			{
				ImageLoader.start(carInfo.getLogo(), new CircleImageLoaderHandler(imgMyCar));
			}

			// Brand and product names are joined with no separator.
			txtCarName.setText(carInfo.getBrandname()+carInfo.getProductname());
			txtCarSerial.setText(carInfo.getModelname());
			// The detail arrow is only ever hidden here, so a later call with showArrow true does
			// not make it visible again.
			if(!showArrow)
			{
				imgMyCarDetail.setVisibility(View.GONE);
			}
		}else
		{
			rlCarData.setVisibility(RelativeLayout.GONE);
			txtAddCar.setVisibility(TextView.VISIBLE);
		}
	}
	
	public void setDisplayStatus(CarInfo _carInfo)
	{
		setDisplayStatus(_carInfo,true);
	}
	
	/**
	 * The hosting context must be an Activity (either version's MaintainActivity). Results come back to it under request code
	 * 1281 (add car) or 1282 (car list).
	 */
	View.OnClickListener onClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			 switch(v.getId())
			 {
			 // Each case uses its own ContActivity request code, which lets the host tell the two
			 // replies apart.
			 case R.id.txtAddCar:
				{
					Intent intent = new Intent(context,AddCarActivity.class);
					((Activity)context).startActivityForResult(intent,ContActivity.MAT_ADDCAR_REQUEST_CODE);
				}
				break;
			 case R.id.imgMyCarDetail:
				{
					 Intent intent = new Intent(context, UserCarListActivity.class);
					 ((Activity) context).startActivityForResult(intent, ContActivity.MAT_MATCAR_CHECK_CODE);
				}
				 break;
			 }
		} 
	};
}
