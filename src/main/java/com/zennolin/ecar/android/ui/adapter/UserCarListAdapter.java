/*
 * Lists a user's cars in rows that swipe left to reveal action buttons. Each row is a horizontal
 * scroll view whose main part is stretched to the screen width, which pushes the buttons past the
 * right edge. One shared touch listener tracks at most one open row in mScrollView, and closes it
 * on the next press anywhere in the list. Set-default and delete taps are sent to parentHandler as
 * messages carrying the car's usercarid. The maintenance button either opens MaintainActivity or
 * shows a prompt dialog.
 */
package com.zennolin.ecar.android.ui.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.BeeFramework.BeeFrameworkApp;
import com.zennolin.ecar.android.MaintainActivity;
import com.zennolin.ecar.android.utils.StringHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.zennolin.ecar.android.R;

import java.util.List;
import java.util.Map;

public class UserCarListAdapter extends BaseAdapter {
	
	Context context;
	List<Map<String, Object>> data;
	/**
	 * Set to the row being bound in each getView call; the click listeners read data.get(position)
	 * instead.
	 */
	Map<String, Object> Info;
	public UserCarListAdapter(Context Context, List<Map<String, Object>> data) {
		this.context = Context;
		this.data = data;
		
		// The context must be an Activity, because the cast is used to read the screen width.
		Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        
        mScreenWidth = dm.widthPixels;	
        
        // Every row's main view gets this width, the full screen, so the delete and maintenance
        // buttons start out off-screen.
        mParams = new android.widget.LinearLayout.LayoutParams(mScreenWidth, LinearLayout.LayoutParams.MATCH_PARENT);
        
        mScrollImpl = new ScrollViewScrollImpl();
	}
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	class Holder {
		private ImageView imgMyCar;
		private ImageView imgMyCarDetail;
		private TextView txtCarName;
		private TextView txtCarpaihao;
		private TextView txtCarSerial;
		private Button item_delete;//底部删除
		private Button item_qubaoyang;
		private HorizontalScrollView scrollView;
		private LinearLayout view1;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Every field below is read with toString(), so a missing key such as "logo" or
		// "platenumber" throws NullPointerException.
		Info = data.get(position);//获取里面的值
		Holder viewholder;
		if (null == convertView) {
			viewholder = new Holder();
			convertView = LayoutInflater.from(context).inflate(R.layout.user_car_list_item, null);
			// The inflated row's root must itself be a HorizontalScrollView for this cast to
			// succeed.
			viewholder.scrollView = (HorizontalScrollView)convertView;
			viewholder.scrollView.setOnTouchListener(mScrollImpl);
			viewholder.view1 = (LinearLayout) convertView.findViewById(R.id.shop_car_item_view1);
			viewholder.view1.setLayoutParams(mParams);
			
			
			
			
			viewholder.imgMyCar = (ImageView)convertView.findViewById(R.id.imgMyCar);
			viewholder.imgMyCarDetail = (ImageView)convertView.findViewById(R.id.imgMyCarDetail);
			viewholder.txtCarName = (TextView)convertView.findViewById(R.id.txtCarName);//车名
			viewholder.txtCarpaihao = (TextView)convertView.findViewById(R.id.txtCarpaihao);
			viewholder.txtCarSerial = (TextView)convertView.findViewById(R.id.txtCarSerial);//系列
			viewholder.item_delete = (Button)convertView.findViewById(R.id.item_delete);//底部删除
			viewholder.item_qubaoyang = (Button)convertView.findViewById(R.id.item_qubaoyang);
			convertView.setTag(viewholder);
		} else {
			viewholder = (Holder) convertView.getTag();
		}

		//给自定义的holder 各个值 赋值 所有的holder最后全部在这里赋值
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
		imageLoader.displayImage(Info.get("logo").toString(), viewholder.imgMyCar, BeeFrameworkApp.options);		
		viewholder.txtCarName.setText(Info.get("brandname").toString()+Info.get("productname").toString());
		viewholder.txtCarSerial.setText(Info.get("modelname").toString());
		String plateNumber = Info.get("platenumber").toString();
		if(StringHelper.isNullOrEmpty(plateNumber)){
			viewholder.txtCarpaihao.setVisibility(View.GONE);
		}else{
			viewholder.txtCarpaihao.setVisibility(View.VISIBLE);
			viewholder.txtCarpaihao.setText("车牌号："+plateNumber);
		}
		// The default flag is compared as text, so only a value whose string form is "1" shows the
		// selected radio icon.
		if(Info.get("isdefault").toString().equals("1")){
			viewholder.imgMyCarDetail.setImageResource(R.drawable.icon_mat_normal_radio_sel);
		}else{
			viewholder.imgMyCarDetail.setImageResource(R.drawable.icon_general_not_selected);
		}
		viewholder.imgMyCarDetail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				//将点击事件 的位置 和特殊点击事件 的状态 传给 Handler进行处理 ，最方便的方法就是把他们写成 一对一的形式
				Message message=new Message();
				message.what=DEFAULT;
				// The usercarid value is parsed from its string form; text that is not an integer
				// throws NumberFormatException.
				message.arg1=Integer.valueOf(data.get(position).get("usercarid").toString());
				// handleMessage is called directly, so the parent's code runs at once on this
				// thread rather than through the message queue; parentHandler must be set before
				// any tap.
				parentHandler.handleMessage(message);
			}
		});
		viewholder.item_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				//将点击事件 的位置 和特殊点击事件 的状态 传给 Handler进行处理 ，最方便的方法就是把他们写成 一对一的形式
				Message message=new Message();
				message.what=REMOVE;
				message.arg1=Integer.valueOf(data.get(position).get("usercarid").toString());
				parentHandler.handleMessage(message);
			}
		});
		viewholder.item_qubaoyang.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the first row opens the maintenance screen; taps on any other row show a
				// prompt dialog that only has a confirm button to close it.
				if(position == 0){
					Intent i = new Intent(context,MaintainActivity.class);
					context.startActivity(i);
					return;
				}else{
					final AlertDialog dialog = new AlertDialog.Builder(context).create();
					dialog.show();
					dialog.setCanceledOnTouchOutside(false);//点击Dialog外部区域不关闭Dialog
					Window window = dialog.getWindow();
					window.setContentView(R.layout.dialog_layout1);
					window.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					window.setWindowAnimations(R.style.AnimBottom3); //添加动画  
					LinearLayout ct_dialog_ll_0 = (LinearLayout) window.findViewById(R.id.ct_dialog_ll_0);
					ct_dialog_ll_0.setVisibility(View.GONE);
					LinearLayout ct_dialog_ll_2 = (LinearLayout) window.findViewById(R.id.ct_dialog_ll_2);
					ct_dialog_ll_2.setVisibility(View.VISIBLE);
					TextView ct_all_dialog_tv_title = (TextView) window.findViewById(R.id.ct_all_dialog_tv_title);
					ct_all_dialog_tv_title.setText("e车保提示");
					TextView ct_all_dialog_tv_context = (TextView) window.findViewById(R.id.ct_all_dialog_tv_context);
					ct_all_dialog_tv_context.setText("请您先确定保养车型");
					TextView ct_all_dialog_tv_queding = (TextView) window.findViewById(R.id.ct_all_dialog_tv_queding);
					ct_all_dialog_tv_queding.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
				}
			}
		});
		viewholder.item_delete.setTag(viewholder);

		// Scrolled back to the start on each bind, so a recycled view that had been swiped open
		// shows closed for its new row.
		viewholder.scrollView.scrollTo(0, 0);
		return convertView;
	}
	
	
	// 当前正在显示的列表项的ScrollView  
    public HorizontalScrollView mScrollView;    
    // 标记当前列表是否锁定  
    public boolean mLockOnTouch = false;  
    // 屏幕宽度  
    private int mScreenWidth;
	/**
	 * Receives the DEFAULT and REMOVE messages; the adapter never assigns it itself.
	 */
	public  Handler parentHandler;

	/******************************隐藏与展示左滑点击事件对应的2个button*****************************************/
    //返回true处理事件在Item...返回 false条目和Button都会处理事件 
    public static int REMOVE = 1;
    /**
     * Message codes put in what: REMOVE for the delete button, DEFAULT for the default-car icon.
     */
    public static int DEFAULT = 2;
  //自定义ListView相的滑动监听器
    private ScrollViewScrollImpl mScrollImpl;
    private LinearLayout.LayoutParams mParams; 
    
    
    /**
     * Shared by every row. A press while a row is open closes that row and consumes the press.
     * Otherwise it records the press x position, and on release either opens the row or snaps it
     * back.
     */
    private class ScrollViewScrollImpl implements View.OnTouchListener {  
  
        // 按下时的坐标位置  
        private float startX = 0;  
  
        @SuppressLint("ClickableViewAccessibility")
        @Override  
        public boolean onTouch(View v, MotionEvent event) {  
            switch (event.getAction()) {  
  
            case MotionEvent.ACTION_DOWN:  
                // 如果按下时,当前有ScrollView处于展示状态,缩回去  
                if (mScrollView != null) {  
                	scrollView(mScrollView, HorizontalScrollView.FOCUS_LEFT); 
                    // 复位缓存中的ScrollView  
                    mScrollView = null;  
                    // 锁定  
                    mLockOnTouch = true;  
                    // 返回true,表明触发了左滑菜单关闭事件,此事件处理完毕  
                    return true;  
                }  
                // 缓存开始点击的位置  
                startX = event.getX();  
                // 未处理此事件  
                return false;  
  
            case MotionEvent.ACTION_MOVE:  
                break;  
            case MotionEvent.ACTION_UP:  
            	 // Example: a press at x = 300 released at 240 gives 300 > 290, so the row opens;
            	 // released at 260 gives 300 > 310, false, so it snaps back.
            	 HorizontalScrollView scrollView = (HorizontalScrollView)v;  
                 if (startX > event.getX() + 50) {  
                	 startX = 0;  
                     // 打开  
                     scrollView(scrollView, HorizontalScrollView.FOCUS_RIGHT);  
                     // 缓存当前打开的ScrollView  
                     mScrollView = scrollView;  
                 } else {  
                     scrollView(scrollView, HorizontalScrollView.FOCUS_LEFT);
                     // 左滑距离未达到50,恢复原状  
                 }  
                break;  
            }  
            // Returning false lets the scroll view still handle the move and up events with its
            // own scrolling before the posted page scroll runs.
            return false;  
        }  
    };   
  
		/**
		 * The page scroll is posted so it runs after the current touch event has been handled;
		 * FOCUS_RIGHT reveals the buttons and FOCUS_LEFT hides them.
		 */
		public void scrollView(final HorizontalScrollView view,final int parameter) {  
             view.post(new Runnable() {  
                  @Override  
                  public void run() {  
                      
                      view.pageScroll(parameter);  
                  }  
              });  

		}
	
}
