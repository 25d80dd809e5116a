/*
 * Static user evaluation screen: it loads the user_evaluation layout, sets the title text and
 * calls HideThers on the title bar, with no input handling or network work.
 */
package com.zennolin.ecar.android;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import com.zennolin.ecar.android.ui.view.MainTitle;

/**
 * Description: 用户评价
 */

public class UserEvaluationActivity extends Activity {
    private MainTitle mainTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.user_evaluation);
        initCtrls();
    }

    private void initCtrls() {
        mainTitle = (MainTitle) findViewById(R.id.mainTitle);

        mainTitle.setTitleText("用户评价");
        mainTitle.HideThers();
    }
}
