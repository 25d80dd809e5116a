/*
 * Row for one maintenance service: a checkbox with the service name, plus the chosen product and
 * its price, which default to the first product. Ticking the box, or choosing another product from
 * a list dialog, reports the checked state, the service and the chosen product to the listener.
 */
package com.zennolin.ecar.android.ui.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennolin.ecar.android.R;
import com.zennolin.ecar.android.model.MaintenanceInfo;
import com.zennolin.ecar.android.model.MaintenanceProductInfo;
import com.zennolin.ecar.android.utils.StringHelper;
import com.zennolin.ecar.android.utils.interactive.DPIUtil;
import com.draberia.Alter.ui.CusAlertDialog;

public class MatItem extends RelativeLayout {
	CheckBox btnMatName;
	TextView 	txtProduct,txtProductPrice;
	MaintenanceInfo matInfo;
	Context context;
	MaintenanceProductInfo cp;
	
	public interface IMatItemChangeListener {
		void onStatusChanged(Boolean isChecked,MaintenanceInfo p,MaintenanceProductInfo selectedProduct);
	}

	IMatItemChangeListener callback;
	 
	public MatItem(Context context) {
		this(context, null, null);
	}

	public MatItem(Context context, MaintenanceInfo info, IMatItemChangeListener callback) {
		super(context);
		this.context = context;
		this.matInfo = info;
		this.callback = callback;
		initCtrls();
	}

	private void initCtrls() {
		// With no info, no listener or an empty product array, the row returns before inflating
		// and stays empty.
		if (matInfo == null || callback == null||matInfo.getProducts().length<=0)
			return;
		cp = matInfo.getProducts()[0];
		LayoutInflater.from(context).inflate(R.layout.mat_store_shop_service_list_item, this, true);
		btnMatName = (CheckBox) findViewById(R.id.btnMatName);
		txtProduct = (TextView) findViewById(R.id.txtProduct);
		txtProductPrice = (TextView)findViewById(R.id.txtProductPrice);
		
		btnMatName.setText(matInfo.getName());
		txtProduct.setText(cp.getName());
		// The price is divided by 100 before formatting, e.g. 12345 becomes 123.45.
		txtProductPrice.setText(StringHelper.getPriceString(cp.getPrice()/100D));

		btnMatName.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				callback.onStatusChanged(isChecked, matInfo,cp);
			}
		});

		txtProduct.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				showProductDialog();
			}
		});

		// This runs after the listener is attached, so a service with check 1 fires
		// onStatusChanged(true, ...) during construction. Any other value fires nothing, since the
		// box starts unchecked.
		btnMatName.setChecked(matInfo.getCheck() == 1);
	}
	
	private void showProductDialog()
	{
		final MaintenanceProductInfo[] products=   matInfo.getProducts();
		String[] parr = new String[products.length];
		int i=0;
		for(MaintenanceProductInfo p:products)
		{
			parr[i++] = p.getName();
		}
		
		AlertDialog.Builder  bd = new CusAlertDialog.Builder(context);
		AlertDialog dialog= bd.setTitle("请选择"+matInfo.getName()+"产品").setItems(parr, new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int pos) {
				// pos indexes the names built from products in the same order, so it maps back to
				// that product.
				cp = products[pos];
				txtProduct.setText(cp.getName());
				txtProductPrice.setText(StringHelper.getPriceString(cp.getPrice()/100d));
				// Reported even when the box is unchecked, passing the current checked state.
				callback.onStatusChanged(btnMatName.isChecked(), matInfo,cp);
			}}).create();
		dialog.show();
		// After show(), the window is sized to 85% of DPIUtil's width and 45% of its height.
		dialog.getWindow().setLayout((int)(DPIUtil.getWidth()*0.85), (int)(DPIUtil.getHeight()*0.45));
	}
}
