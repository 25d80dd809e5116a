/*
 * Builds a title bar that inflates main_title into itself, with a back image, a return label, a
 * title text and a right-side text button. All three clickable views share one listener. The right
 * button opens LoginActivity and finishes the host activity. Back and return either call the
 * registered ITitleEventListener or, when none is set, close the host with RESULT_CANCELED.
 */
package com.valnovia.util.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valnovia.activity.LoginActivity;
import com.zennolin.ecar.android.R;

public class MainTitle extends RelativeLayout {
    TextView btThers;

    ImageView btBack;

    TextView tvTitle;

    Context context;

    /**
     * Lets the host replace the default back behaviour, so that onReturn runs instead of the
     * activity finishing.
     */
    public interface ITitleEventListener {
        void onReturn();
    }

    TextView tvReturn;

    ITitleEventListener callback;

    public void setTitleEventCallback(ITitleEventListener callback) {
        this.callback = callback;
    }

    public MainTitle(Context context) {
        super(context);

    }

    /**
     * Shared by btBack, btThers and tvReturn and chosen by view id; every branch casts context to
     * Activity, so this view must live inside an Activity.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                case R.id.btThers:
                    context.startActivity(new Intent(context, LoginActivity.class));
                    ((Activity) context).finish();
                    break;

                case R.id.btBack:
                case R.id.tvReturn:
                    // With no callback registered, the host activity closes and its caller
                    // receives RESULT_CANCELED.
                    if (callback == null) {
                        ((Activity) context).setResult(Activity.RESULT_CANCELED);
                        ((Activity) context).finish();
                    } else {
                        callback.onReturn();
                    }
            }
        }
    };

    public MainTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    private void initView() {
        LayoutInflater.from(context).inflate(R.layout.main_title, this, true);
        btBack = (ImageView) findViewById(R.id.btBack);

        tvTitle = (TextView) findViewById(R.id.tvTitle);
        btThers = (TextView) findViewById(R.id.btThers);
        tvReturn = (TextView) findViewById(R.id.tvReturn);

        btBack.setOnClickListener(onClickListener);
        btThers.setOnClickListener(onClickListener);
        tvReturn.setOnClickListener(onClickListener);

    }

    public void HideTitle() {
        tvTitle.setVisibility(View.INVISIBLE);
    }

    public void setTitleText(String title) {
        tvTitle.setText(title);
    }

    /**
     * Registers the shared listener on the back image again; initView already did this, so the
     * call only matters if another listener replaced it.
     */
    public void Back() {

        btBack.setOnClickListener(onClickListener);

    }

    /**
     * INVISIBLE keeps the button's space in the layout, so views placed relative to it do not
     * move.
     */
    public void HideThers() {

        btThers.setVisibility(View.INVISIBLE);
    }

    /**
     * Hides both back targets together, so neither the image nor the label can still trigger a
     * return.
     */
    public void hideBack() {
        btBack.setVisibility(View.INVISIBLE);
        tvReturn.setVisibility(INVISIBLE);
    }

}
