/*
 * Walks the user through picking a car in three steps (brand, serial, model), each a fragment page
 * in a CusViewPager set with setNoScroll(true). The public setStep takes a target step and a
 * Bundle. For steps 1 and 2 it finds that page's fragment by tag and hands it the bundle before
 * moving the pager there. For step 3 it returns the bundle to the caller with RESULT_OK. A
 * page-change listener keeps the radio button for the current page checked through
 * setDisplayStatus.
 */
package com.zennolin.ecar.android;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RadioButton;

import com.zennolin.ecar.android.f.CarBrandFragment;
import com.zennolin.ecar.android.f.CarModelFragment;
import com.zennolin.ecar.android.f.CarSerialFragment;
import com.zennolin.ecar.android.ui.CusViewPager;
import com.zennolin.ecar.android.ui.adapter.CarFragmentAdapter;
import com.zennolin.ecar.android.ui.view.MainTitle;

public class AddCarActivity extends FragmentActivity {

    /**
     * Bundle key strings kept public; none of them is read in this class.
     */
    public static final String PARAMS_OF_MODEL = "modelid";
    public static final String PARAMS_OF_MODEL_NAME = "modelName";
    public static final String PARAMS_OF_PRODUCT = "productid";
    public static final String PARAMS_OF_PRODUCT_NAME = "productName";
    public static final String PARAMS_OF_BRAND = "brandid";
    public static final String PARAMS_OF_BRAND_NAME = "brandName";
    public static final String PARAMS_OF_BRAND_LOGO = "brandLogo";
    RadioButton btnBrand, btnSerial, btnModel;
    MainTitle mainTitle;

    CusViewPager pager;
    CarFragmentAdapter adapter;

    @Override
    @SuppressLint("InflateParams")
    protected void onCreate(Bundle savedInstanceState) {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        // Inflated with a null parent so the child views can be looked up and set up before the
        // whole tree becomes the content view.
        ViewGroup view = (ViewGroup) getLayoutInflater().inflate(
                R.layout.add_car, null);
        pager = (CusViewPager) view.findViewById(R.id.main_pager);
        mainTitle = (MainTitle) view.findViewById(R.id.mainTitle);
        btnBrand = (RadioButton) view.findViewById(R.id.btnBrand);
        btnSerial = (RadioButton) view.findViewById(R.id.btnSerial);
        btnModel = (RadioButton) view.findViewById(R.id.btnModel);

        pager.setNoScroll(true);
        mainTitle.HideThers();
        mainTitle.setTitleText("添加我的爱车");

        adapter = new CarFragmentAdapter(getSupportFragmentManager(),
                AddCarActivity.this);
        // The order of addPage calls fixes the page indices 0, 1 and 2 that setDisplayStatus and
        // setStep rely on.
        adapter.addPage("selBrand", CarBrandFragment.class, null);
        adapter.addPage("selSerial", CarSerialFragment.class, null);
        adapter.addPage("selModel", CarModelFragment.class, null);
        pager.setAdapter(adapter);

        setContentView(view);

        // Only page selection matters here; the scroll callbacks are left empty.
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                setDisplayStatus(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // The listener is attached after the adapter is set, so the first page's button is checked
        // by hand.
        setDisplayStatus(0);
    }

    private void setDisplayStatus(int pos) {
        // Maps a pager position to its radio button; positions outside 0 to 2 change nothing.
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
            default:
                break;
        }
    }

    public void setStep(int step, Bundle params) {
        // step is the target page index: 1 and 2 pass params to the fragment at that index, 3
        // returns params as the result, and any other value only moves the pager.
        switch (step) {
            case 1:
                // "android:switcher:" + pager id + ":" + position is the tag format
                // FragmentPagerAdapter gives its fragments; findFragmentByTag returns null when no
                // fragment has that tag.
                CarSerialFragment serialFragment = (CarSerialFragment) getSupportFragmentManager()
                        .findFragmentByTag(
                                "android:switcher:" + pager.getId() + ":1");
                serialFragment.loadSerialData(params);
                break;
            case 2:
                CarModelFragment modelFragment = (CarModelFragment) getSupportFragmentManager()
                        .findFragmentByTag(
                                "android:switcher:" + pager.getId() + ":2");
                modelFragment.loadModelData(params);
                break;
            case 3:
                // putExtras copies every key of params into the result intent.
                setResult(RESULT_OK, new Intent().putExtras(params));
                finish();
                break;
            default:
                break;
        }
        // Runs after the data has been handed over, so the target fragment already holds its
        // params when its page is selected.
        pager.setCurrentItem(step);
    }
}
