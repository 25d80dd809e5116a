/*
 * Inflates my_order_operator into itself and exposes its llOperator container, to which callers
 * append operation views through addOperatorItem or through the getter directly.
 */
package com.valnovia.util.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.zennolin.ecar.android.R;

public class OrderOperatorView extends LinearLayout {
    Context context;

    private LinearLayout llOperator;

    public LinearLayout getLlOperator() {
        return llOperator;
    }

    public OrderOperatorView(Context context, AttributeSet attr) {
        super(context, attr);
        this.context = context;
        initCtrls();
    }


    private void initCtrls() {

        LayoutInflater.from(context).inflate(R.layout.my_order_operator, this, true);
        llOperator = (LinearLayout) findViewById(R.id.llOperator);

    }

    /**
     * Each view is appended at the end of llOperator, so items appear in the order they were
     * added.
     */
    public void addOperatorItem(View v) {
        llOperator.addView(v);
    }
}
