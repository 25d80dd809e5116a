/*
 * Order details screen with two buttons: btnEvaluation opens UserEvaluationActivity and btnShare
 * opens UserShareActivity. Both go through one click listener that switches on view id. It loads
 * the order_details_no_pay layout and makes no network calls.
 */
package com.zennolin.ecar.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.zennolin.ecar.android.ui.view.MainTitle;

/**
 * Description: 订单详情
 */

public class UserDetailsPayActivity extends Activity {
    private MainTitle mainTitle;
    private Button btnEvaluation;
    private Button btnShare;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The window feature request above must come before this call.
        setContentView(R.layout.order_details_no_pay);
        initCtrls();
    }

    private void initCtrls() {
        mainTitle = (MainTitle) findViewById(R.id.mainTitle);
        btnEvaluation = (Button) findViewById(R.id.btnEvaluation);
        btnShare = (Button) findViewById(R.id.btnShare);

        // Both buttons share onClickListener, which tells them apart by id.
        btnEvaluation.setOnClickListener(onClickListener);
        btnShare.setOnClickListener(onClickListener);

        mainTitle.setTitleText("订单详情");
        mainTitle.HideThers();
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch(v.getId()) {
                // Each target is started with no extras, so no order data is passed on.
                case R.id.btnEvaluation:        //评价
                    startActivity(new Intent(UserDetailsPayActivity.this,UserEvaluationActivity.class));
                    break;
                case R.id.btnShare:             //分享
                    startActivity(new Intent(UserDetailsPayActivity.this, UserShareActivity.class));
                    break;
                default:
                    break;
            }
        }
    };
}
