/*
 * Runs a three-step car picker in a CusViewPager: brand, then serial, then model, each a fragment
 * added to CarFragmentAdapter in that order. Each step moves forward through a call to setStep
 * with the chosen data. setStep hands the Bundle to the next fragment and moves the pager. The
 * radio buttons mirror the current page. After the last step, the Bundle goes back to the caller
 * as the result extras.
 */
package com.valnovia.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RadioButton;

import com.valnovia.carfragment.CarBrandFragment;
import com.zennolin.ecar.android.ui.adapter.CarFragmentAdapter;
import com.valnovia.carfragment.CarModelFragment;
import com.valnovia.carfragment.CarSerialFragment;
import com.zennolin.ecar.android.ui.CusViewPager;
import com.zennolin.ecar.android.ui.view.MainTitle;
import com.zennolin.ecar.android.R;

public class AddCarActivity extends FragmentActivity {

	/**
	 * Public key names for the brand, product and model values, kept here so other classes can
	 * refer to them.
	 */
	public final static String PARAMS_OF_BRAND = "brandid";
	public final static String PARAMS_OF_PRODUCT = "productid";
	public final static String PARAMS_OF_MODEL = "modelid";
	public final static String PARAMS_OF_BRAND_NAME = "brandName";
	public final static String PARAMS_OF_BRAND_LOGO = "brandLogo";
	public final static String PARAMS_OF_PRODUCT_NAME = "productName";
	public final static String PARAMS_OF_MODEL_NAME = "modelName";

	CusViewPager pager;
	MainTitle mainTitle;
	RadioButton btnBrand;
	RadioButton btnSerial;
	RadioButton btnModel;

	CarFragmentAdapter adapter;

	@SuppressLint("InflateParams")
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		ViewGroup v = (ViewGroup) getLayoutInflater()
				.inflate(R.layout.add_car, null);

		pager = ((CusViewPager) v.findViewById(R.id.main_pager));
		mainTitle = (MainTitle) v.findViewById(R.id.mainTitle);
		btnBrand = (RadioButton) v.findViewById(R.id.btnBrand);
		btnSerial = (RadioButton) v.findViewById(R.id.btnSerial);
		btnModel = (RadioButton) v.findViewById(R.id.btnModel);

		pager.setNoScroll(true);

		mainTitle.HideThers();
		mainTitle.setTitleText("添加我的爱车");

		adapter = new CarFragmentAdapter(getSupportFragmentManager(), this);

		adapter.addPage("selBrand", CarBrandFragment.class, null);
		adapter.addPage("selSerial", CarSerialFragment.class, null);
		adapter.addPage("selModel", CarModelFragment.class, null);

		pager.setAdapter(adapter);

		setContentView(v);

		pager.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int pos, float sliding, int offsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				setDisplayStatus(position);
			}
		});

		// The listener fires only when the page changes, so the first page's button has to be
		// checked by hand.
		setDisplayStatus(0);

	}

	private void setDisplayStatus(int pos) {
		switch (pos) {
		case 0:
			btnBrand.setChecked(true);
			break;
		case 1:
			btnSerial.setChecked(true);
			break;
		case 2:
			btnModel.setChecked(true);
			break;
		case 3:
			break;
		default:
			break;
		}
	}

	/* 跳转步骤 */
	public void setStep(int nxt, Bundle p) {
		// nxt is the page to show next: 1 and 2 pass p to that page's fragment, and 3 ends the
		// picker with p as the result extras.
		switch (nxt) {
		case 1:
			// The tag follows the "android:switcher:<pagerId>:<position>" form that
			// FragmentPagerAdapter gives its pages, so the adapter must already have created this
			// fragment for the lookup to find it.
			CarSerialFragment sFragment = (CarSerialFragment) getSupportFragmentManager()
					.findFragmentByTag("android:switcher:" + pager.getId() + ":"
							+ 1);
			sFragment.loadSerialData(p);
			break;
		case 2:
			CarModelFragment mFragment = (CarModelFragment) getSupportFragmentManager()
					.findFragmentByTag("android:switcher:" + pager.getId() + ":"
							+ 2);
			mFragment.loadModelData(p);
			break;
		case 3:
			setResult(Activity.RESULT_OK, new Intent().putExtras(p));
			this.finish();
			break;
		default:
			break;
		}

		// Runs for every value of nxt, so the pager moves and onPageSelected then updates the
		// radio buttons.
		pager.setCurrentItem(nxt);
	}
}
