/*
 * Binds rows of string-keyed maps to a list row layout, extending SimpleAdapter with rendering
 * rules that depend on the layout resource and the view id. getView inflates or reuses a row and
 * caches the views found for each target id in an array stored as the row's tag. bindView then
 * walks the from/to pairs and formats each value by widget type. Order rows get their operation
 * buttons built by initOperator. Those buttons and the amount text share one click listener, which
 * forwards the order number and the button text to the registered IOrderOperatorListener.
 */
package com.zennolin.ecar.android.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.BeeFramework.BeeFrameworkApp;
import com.zennolin.ecar.android.utils.interactive.DPIUtil;
import com.valnovia.util.view.OrderOperatorView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.zennolin.ecar.android.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AccountListAdapter extends SimpleAdapter {
	/**
	 * Kept alongside the superclass copies because bindView reads rows, keys and target ids
	 * directly; from and to are paired by index, so from needs at least as many entries as to.
	 */
	private List<? extends Map<String, ?>> mData;

	private int mResource;

	private String[] mFrom;

	private int[] mTo;
	
	private ViewBinder mViewBinder;
	
	private Context tmpContext;
	
	private LayoutInflater mInflater;
	
	@SuppressLint("UseSparseArrays")
	private Map<Integer,View> viewMap=new HashMap<Integer,View>();
	
	private IOrderOperatorListener operatorListener;
	/**
	 * Index 0 is used for home-service rows and index 1 for in-store rows, as chosen in
	 * displayOrderText.
	 */
	private Drawable[] servDrawables;
	private Drawable[] btnBgDrawables;
	/**
	 * Shared by every operation button and the amount text, so each view must be a TextView whose
	 * tag holds the order number as a String; the third argument is always passed empty.
	 */
	View.OnClickListener onClickListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(operatorListener!=null){
				operatorListener.onClick((String)v.getTag(), ((TextView)v).getText().toString(),"");
			}
		}
	};
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return createViewFromResource(position, convertView, parent, mResource);
	}

	
	public AccountListAdapter(Context context,
			List<? extends Map<String, ?>> data, int resource, String[] from,int[] to) {
		super(context, data, resource, from, to);
		mData=data;
		mResource=resource;
		mFrom=from;
		mTo=to;
		tmpContext=context;
		mInflater=(LayoutInflater) tmpContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		servDrawables=new Drawable[]{
				tmpContext.getResources().getDrawable(R.drawable.my_order_list_service_sm_bg),
				tmpContext.getResources().getDrawable(R.drawable.my_order_list_service_dd_bg)
		};
		
		btnBgDrawables=new Drawable[]{
				tmpContext.getResources().getDrawable(R.drawable.mat_order_input_rect_bg),
				tmpContext.getResources().getDrawable(R.drawable.main_verification_bg)
		};
	}
	
	public void setOperatorListener(IOrderOperatorListener operatorListener) {
		this.operatorListener = operatorListener;
	}

	private View createViewFromResource(int position, View convertView,
            ViewGroup parent, int resource) {
        View v;
    	// Only a freshly inflated row is scanned with findViewById; a recycled convertView already
    	// carries its holder array, which must stay index-aligned with mTo.
    	if (convertView == null) {
            v = mInflater.inflate(resource, parent, false);
        
            final int[] to = mTo;
            final int count = to.length;
            final View[] holder = new View[count];

            for (int i = 0; i < count; i++) {
                holder[i] = v.findViewById(to[i]);
            }
            v.setTag(holder);
    	} else {
    		v = convertView;
    	}
        bindView(position, v);
        return v;
    }

	private void bindView(int position, View rowView) {
		// Positions index mData directly; a null row returns early, so a recycled view keeps
		// whatever it last showed.
		final Map dataSet = mData.get(position);
		if (dataSet == null) {
			return;
		}

		final ViewBinder binder = mViewBinder;
		final View[] holder = (View[]) rowView.getTag();
		final String[] from = mFrom;
		final int[] to = mTo;
		final int count = to.length;

		for (int i = 0; i < count; i++) {
			final View v = holder[i];
			if (v != null) {
				// A target id missing from the layout gives a null holder entry and that pair is
				// skipped.
				final Object data = dataSet.get(from[i]);
				String text = data == null ? "" : data.toString();

				boolean bound = false;
				// A binder that returns true takes over the view completely, and the type rules
				// below are skipped for it.
				if (binder != null) {
					bound = binder.setViewValue(v, data, text);

				}

				if (!bound) {
					// CheckBox is tested before Checkable and TextView because it is both, so the
					// order of these instanceof checks decides which rule a view gets.
					if (v instanceof CheckBox) {
						// In the appointment layout the value "1" marks a certified merchant: the
						// box is checked and labelled as certified. Any other value gives the
						// uncertified label and an unchecked box.
						if (mResource==R.layout.mat_appoint_list_item) {
							Boolean authStatus=data.toString().equals("1");
							this.setViewText((TextView)v,authStatus?"认证商户":"非认证商户");
							((CheckBox) v).setChecked(authStatus);
						}else{
							((CheckBox) v).setText(data.toString());
						}
					} else if (v instanceof Checkable) {
						// Only the text "true", ignoring case, checks the view; any other text
						// unchecks it.
						try {
							((Checkable) v).setChecked(Boolean.parseBoolean(data.toString()));
						} catch (Exception e) {
							throw new IllegalStateException(
									v.getClass().getName()
											+ " should be bound to a Boolean, not a "
											+ data.getClass());
						}
					} else if (v instanceof TextView) {
						// Both order-list layouts hand every text field to displayOrderText,
						// together with the row's "orderno" value for click handling.
						if (mResource==R.layout.my_order_list_item2
								||mResource==R.layout.my_order_list_item) {
							displayOrderText((TextView)v, data.toString(),(String)dataSet.get("orderno"));
						}else{
							setViewText((TextView) v, text);
						}
					} else if (v instanceof ImageView) {
						// Image values may be a Drawable, a URL string loaded asynchronously, or a
						// resource id; a Boolean leaves the image as it is.
						if (data instanceof Drawable) {
							setViewImage((ImageView) v, (Drawable) data);
						} else if (data instanceof String){
							setViewImage((ImageView) v, (String) data, null);
						} else if (data instanceof Integer) {
							setViewImage((ImageView) v, (Integer) data);
						}else if(data instanceof Boolean){
							
						}
					}else if (v instanceof LinearLayout) {
						String dataval=data.toString();
						// Only the view with id llOperator is treated as an operation bar and cast
						// to OrderOperatorView. Its row must supply Integer values under "paybtn",
						// "cancelbtn" and "commentbtn", which are unboxed to int flags.
						if(v.getId()==R.id.llOperator){
							initOperator((OrderOperatorView)v ,dataval,(String)dataSet.get("orderno"),
									(Integer)dataSet.get("paybtn"),(Integer)dataSet.get("cancelbtn"),(Integer)dataSet.get("commentbtn"));
						} 
					} else if (v instanceof RatingBar) {
						((RatingBar) v).setRating(Float.parseFloat(data.toString()));
					} else if ((v instanceof GridView)||(v instanceof Button)) {
					} else {
						// Any other widget type that no binder handled stops binding with an
						// exception.
						throw new IllegalStateException(v.getClass().getName() + " is not a "
								+ " view that can be bounds by this SimpleAdapter");
					}
				}
			}
		}
	}

	/**
	 * Rebuilds the button bar from scratch each time so a recycled row never keeps the previous
	 * order's buttons. Cancel and pay are added whenever their flag is 1; comment, then share when
	 * pay is 0, follow only while fewer than two buttons exist. With cancel=1 and pay=1 the bar
	 * holds just those two; with cancel=0, pay=0 and comment=1 it holds comment, then share. A bar
	 * with no buttons is hidden.
	 */
	private void initOperator(OrderOperatorView container,String dataval,String orderNo,int payBtn,int cancelBtn,int commentBtn) {
		container.getLlOperator().removeAllViews();
		int btnNums=0;
		if(cancelBtn==1){
			View inflate = mInflater.inflate(R.layout.my_order_list_btn_cancel, container,false);
			TextView txtCancel=(TextView) inflate.findViewById(R.id.txtCancel);
			txtCancel.setTag(orderNo);
			txtCancel.setText("取消");
			txtCancel.setOnClickListener(onClickListener);
			
			container.addOperatorItem(txtCancel);
			btnNums++;
		}
		if(payBtn==1){
			View inflate = mInflater.inflate(R.layout.my_order_list_btn_pay, container,false);
			TextView txtPay=(TextView) inflate.findViewById(R.id.txtPay);
			txtPay.setTag(orderNo);
			txtPay.setText("支付");
			txtPay.setOnClickListener(onClickListener);
			
			container.addOperatorItem(txtPay);
			btnNums++;
		}
		if(commentBtn==1&&btnNums<2){
			View inflate = mInflater.inflate(R.layout.my_order_list_btn_normal, container,false);
			// The comment and share layouts reuse the txtCancel id for their text view.
			TextView txtCancel=(TextView) inflate.findViewById(R.id.txtCancel);
			txtCancel.setTag(orderNo);
			txtCancel.setText("评价");
			txtCancel.setOnClickListener(onClickListener);
			
			container.addOperatorItem(txtCancel);
			btnNums++;
		}
		if(payBtn==0&&btnNums<2){
			View inflate = mInflater.inflate(R.layout.my_order_list_btn_share, container,false);
			TextView txtCancel=(TextView) inflate.findViewById(R.id.txtCancel);
			txtCancel.setTag(orderNo);
			txtCancel.setText("分享");
			txtCancel.setOnClickListener(onClickListener);
			
			container.addOperatorItem(txtCancel);
			btnNums++;
		}
		if(btnNums==0){
			container.setVisibility(View.GONE);
		}else{
			container.setVisibility(View.VISIBLE);
		}
	}


	/**
	 * Maps raw codes to display text by view id. Service type "1" shows in-store service on
	 * servDrawables[1], and anything else shows home service on servDrawables[0]. Status "2" shows
	 * finished and anything else unfinished. Order number "A100" is shown after the order-number
	 * label.
	 */
	private void displayOrderText(TextView v, String itemValue,String orderNo) {
		switch (v.getId()) {
		case R.id.txtServiceType:
			Boolean isDD=itemValue.equals("1");
			setViewText(v, isDD?"到店服务":"上门服务");
			v.setBackgroundDrawable(isDD?servDrawables[1]:servDrawables[0]);
			break;
		case R.id.txtOrderNo:
			setViewText(v, "订单编号："+itemValue);
			break;
		case R.id.txtStatus:
			Boolean isFinish=itemValue.equals("2");
			setViewText(v, isFinish?"已完成":"未完成");
			break;
		default:
			setViewText(v, itemValue);
			break;
		}
		
		// The amount field becomes clickable and reports the order number and its own displayed
		// text to the listener.
		if(v.getId()==R.id.txtAmount){
			v.setTag(orderNo);
			v.setOnClickListener(onClickListener);
		}
	}
	
	private void fillShopItems(View container,String[] ds) {
		if(ds!=null&&ds.length>0){
			LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			((LinearLayout)container).removeAllViews();
			int paddingH=DPIUtil.dip2px(5);
			int paddingV=DPIUtil.dip2px(3);
			for(int j=0;j<ds.length;j++){
				TextView tv=new TextView(tmpContext);
				tv.setLayoutParams(params);
				tv.setText(ds[j]);
				tv.setTextColor(Color.GRAY);
				tv.setTextSize(16F);
				tv.setPadding(paddingH, paddingV, paddingH, paddingV);
				((LinearLayout)container).addView(tv);
			}
		}
	}
	
	/**
	 * Adds one white label per entry, each on the background at the same index in colorBgs, so ds
	 * may hold at most four entries. A null or empty array leaves the container's existing
	 * children untouched. The container must be a LinearLayout.
	 */
	public void fillMatAttr(View container,String[] ds){
		if(ds!=null&&ds.length>0){
			int[] colorBgs={R.drawable.mat_appoint_list_pay_bg,R.drawable.mat_appoint_list_service_bg,R.drawable.mat_appoint_list_arrive_bg,R.drawable.mat_appoint_list_4s_bg};
			LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			int margin=DPIUtil.dip2px(3);
			int paddingH=DPIUtil.dip2px(5);
			int paddingV=DPIUtil.dip2px(3);
			// All labels share this one params object, so they get identical margins and centring.
			params.setMargins(margin, margin, margin, margin);
			params.gravity=Gravity.CENTER;
			((LinearLayout)container).removeAllViews();
			
			for(int j=0;j<ds.length;j++){
				TextView tv=new TextView(tmpContext);
				tv.setLayoutParams(params);
				tv.setText(ds[j]);
				tv.setTextColor(Color.WHITE);
				tv.setBackgroundDrawable(tmpContext.getResources().getDrawable(colorBgs[j]));
				tv.setPadding(paddingH, paddingV, paddingH, paddingV);
				((LinearLayout)container).addView(tv);
			}
		}
	}
	
	public void setViewImage(ImageView v, Drawable d) {
		v.setImageDrawable(d);
	}
	
	/**
	 * Re-initialises the shared ImageLoader with a default configuration before each display.
	 * Concatenating with "" turns a null url into the text "null" rather than passing null.
	 */
	public void setViewImage(ImageView v,  String url, String senderId) {
		imageLoader.init(ImageLoaderConfiguration.createDefault(tmpContext));
		imageLoader.displayImage(url + "", v, BeeFrameworkApp.options);
		v.setVisibility(View.VISIBLE);
	}
	
	/**
	 * As called by this adapter, orderNo is always the empty string, and the order number arrives
	 * in obj.
	 */
	public static interface IOrderOperatorListener{
		/***
		 * 操作的监听接口
		 * @param obj 订单编号
		 * @param operatorText 按钮的操作的文字描述  如下:  评价 取消  支付  分享 
		 */
		public void onClick(String obj,String operatorText,String orderNo);
	}
}
