/*
 * Builds one priced service row from a five-string array: index 0 is the name, 1 the price, 2 the
 * id, and 3 and 4 the sid and sname extras. The row is inflated and filled only when there are
 * exactly five entries; any other array, including the null from the one-argument constructor,
 * leaves this layout empty. Tapping pay starts WashOrderActivity for a result, so the host
 * Activity receives the outcome under WASH_STORE_ORDER_REQUEST_CODE.
 */
package com.valnovia.util.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valnovia.activity.WashOrderActivity;
import com.valnovia.util.util.Ct_APPKey;
import com.zennolin.ecar.android.utils.StringHelper;
import com.zennolin.ecar.android.R;

public class WashItem extends RelativeLayout {
    Context context;

    public WashItem(Context context) {
        this(context, null);
    }

    public WashItem(Context context, final String[] dataItem) {
        super(context);
        this.context = context;
        initCtrls(dataItem);
    }

    TextView txtWashName;
    TextView txtNowPrice;
    TextView txtPay;

    private void initCtrls(final String[] dataItem) {

        if (dataItem != null && dataItem.length == 5) {

            LayoutInflater.from(context).inflate(R.layout.wash_store_details_clean_item, this, true);

            txtWashName = (TextView) findViewById(R.id.txtWashName);
            txtNowPrice = (TextView) findViewById(R.id.txtNowPrice);
            txtPay = (TextView) findViewById(R.id.txtPay);

            txtWashName.setText(dataItem[0]);
            // dataItem[1] is divided by 100 before formatting, so "1500" becomes 15.0. A
            // non-numeric string makes Double.valueOf throw NumberFormatException during
            // construction.
            txtNowPrice.setText("现价：" + StringHelper.getCurrencyString(Double.valueOf(dataItem[1]) / 100));

            txtPay.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    // The listener captures the final array and reads it at click time. The
                    // "price" extra carries the raw, undivided string, and context must be an
                    // Activity for startActivityForResult.
                    Intent it = new Intent(context, WashOrderActivity.class);
                    it.putExtra("sid", dataItem[3]);
                    it.putExtra("sname", dataItem[4]);

                    it.putExtra("id", dataItem[2]);
                    it.putExtra("name", dataItem[0]);
                    it.putExtra("price", dataItem[1]);
                    ((Activity) context).startActivityForResult(it, Ct_APPKey.WASH_STORE_ORDER_REQUEST_CODE);
                }
            });
        }
    }
}
