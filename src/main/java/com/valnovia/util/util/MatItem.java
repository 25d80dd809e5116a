/*
 * A list row that lets the user tick one maintenance item and choose which of its products to use.
 * The constructor stores the item and the listener, then initCtrls builds the row only when both
 * are present and the item has at least one product, starting with the first product. Ticking the
 * checkbox or picking a product in the bottom dialog each reports the tick state, the item and the
 * current product to the listener. Picking a product also updates the shown name and price. Both
 * paths share the field cp as the current product.
 */
package com.valnovia.util.util;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.zennolin.ecar.android.model.MaintenanceInfo;
import com.zennolin.ecar.android.model.MaintenanceProductInfo;
import com.zennolin.ecar.android.utils.StringHelper;
import com.zennolin.ecar.android.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 保养项目选择框
 *
 */
public class MatItem extends RelativeLayout {
    /**
     * Current product: set to the first product at setup and replaced by each dialog choice.
     */
    MaintenanceProductInfo cp;
    Context context;
    MaintenanceInfo matInfo;
    IMatItemChangeListener callback;

    CheckBox btnMatName;
    TextView txtProduct;
    TextView txtProductPrice;

    public MatItem(Context context) {
        // Passing nulls makes initCtrls return before inflating, so this view stays empty and its
        // child fields stay null.
        this(context, null, null);
    }

    public MatItem(Context context, MaintenanceInfo matInfo, IMatItemChangeListener callback) {
        super(context);
        this.context = context;
        this.matInfo = matInfo;
        this.callback = callback;
        initCtrls();
    }

    private void initCtrls() {
        if (matInfo == null || callback == null)
            return;
        // With an empty products array the row is never inflated and no listeners are registered.
        if (matInfo.getProducts().length > 0)
            cp = matInfo.getProducts()[0];
        else return;
        // Attaching to this layout makes the row's children findable by the findViewById calls
        // below.
        LayoutInflater.from(context).inflate(R.layout.mat_store_shop_service_list_item, this, true);
        btnMatName = (CheckBox) findViewById(R.id.btnMatName);
        txtProduct = (TextView) findViewById(R.id.txtProduct);
        txtProductPrice = (TextView) findViewById(R.id.txtProductPrice);
        //设置控件显示内容
        btnMatName.setText(matInfo.getName());
        txtProduct.setText(cp.getName());
        // The price is divided by 100 before formatting, so a stored 12550 becomes 125.5.
        txtProductPrice.setText(StringHelper.getPriceString(cp.getPrice() / 100d));
        //事件注册
        btnMatName.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                callback.onStatusChanged(isChecked, matInfo, cp);
            }
        });
        txtProduct.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showProductDialog();
            }
        });
        // This runs after the listener is registered, and CompoundButton notifies only on a real
        // change, so an item whose check flag is 1 fires the callback once with true during
        // construction, while a flag of 0 fires nothing.
        btnMatName.setChecked(matInfo.getCheck() == 1);
    }

    //显示产品选择对话框
    private void showProductDialog() {

        final MaintenanceProductInfo[] products = matInfo.getProducts();

        // Names are copied in product order, so list position pos in the dialog maps straight to
        // products[pos].
        String[] parr = new String[products.length];
        int i = 0;
        for (MaintenanceProductInfo p : products)
            parr[i++] = p.getName();
        //List
        List<Map<String, Object>> mData = new ArrayList<>();
        for (int k = 0; k < parr.length; k++) {
            Map<String, Object> item = new HashMap<>();
            // The key "itemTv" must match the from-array given to SimpleAdapter below.
            item.put("itemTv", parr[k]);
            mData.add(item);
        }

        //dialog
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.show();
        Window window = dialog.getWindow();
        // The custom layout is set on the window after show(), replacing the dialog's default
        // content.
        window.setContentView(R.layout.dialog_layout1);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);                   //设置宽度
        window.setWindowAnimations(R.style.AnimBottom);                                                                //添加动画

        TextView dialog_title = (TextView) window.findViewById(R.id.dialog_title);
        dialog_title.setText("请选择"+matInfo.getName()+"产品");
        ListView ct_dialog1_list = (ListView) window.findViewById(R.id.ct_dialog1_list);
        SimpleAdapter simpleAdapter = new SimpleAdapter(context, mData, R.layout.item, new String[]{"itemTv"}, new int[]{R.id.itemTv});
        ct_dialog1_list.setAdapter(simpleAdapter);
        ct_dialog1_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                cp = products[pos];
                txtProduct.setText(cp.getName());
                txtProductPrice.setText(StringHelper.getPriceString(cp.getPrice() / 100d));
                // Reports the checkbox's current state, so choosing a product for an unticked item
                // still notifies, with false.
                callback.onStatusChanged(btnMatName.isChecked(), matInfo, cp);
                dialog.dismiss();
            }
        });
    }

    public interface IMatItemChangeListener {

        void onStatusChanged(Boolean isChecked, MaintenanceInfo info, MaintenanceProductInfo product);
    }
}
