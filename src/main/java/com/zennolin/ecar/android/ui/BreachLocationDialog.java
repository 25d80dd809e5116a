/*
 * Dialog in the storeDialog style whose content is a BreachLocation built from the given province
 * data and listener; ICodeSelectListener receives the chosen province id and the six city strings
 * that BreachLocation sends.
 */
package com.zennolin.ecar.android.ui;

import android.app.Dialog;
import android.content.Context;

import com.zennolin.ecar.android.R;
import com.zennolin.ecar.android.ui.view.BreachLocation;

import java.util.List;
import java.util.Map;

public class BreachLocationDialog extends Dialog {
	
	public BreachLocationDialog(Context context){
		this(context, null,null,0,0);
	}
	public BreachLocationDialog(Context context,List<Map<String, Object>> data,ICodeSelectListener callback){
		this(context, data, callback, 0, 0);
	}
	public BreachLocationDialog(Context context,List<Map<String, Object>> data,ICodeSelectListener callback,int h,int w){
		super(context, R.style.storeDialog);
		setContentView(new BreachLocation(context, data, callback));
	}
	
	public interface ICodeSelectListener{
		public void onSelected(int id,String[] codes);
	}
}
