/*
 * Shows a list dialog in one of three styles when any of nine buttons is tapped. onCreate inflates
 * the layout and wires the buttons to one shared listener. On each click, createAlertDlgBuilder
 * reads the radio buttons to pick a builder. The listener fills that builder with ten text items
 * and shows the dialog. It then resizes the dialog window to a fraction of the screen. Picking an
 * item toasts its text.
 */
package com.draberia.Alter.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.Toast;

public class MainActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		initControls();
	}
	
	/**
	 * The style is read from the radio group at click time, so changing the selection affects the
	 * next dialog without rewiring anything. radio0 gives the stock builder, radio1 gives a themed
	 * one, and anything else falls through to CusAlertDialog.Builder.
	 */
	public AlertDialog.Builder createAlertDlgBuilder(){
		RadioButton rdb=(RadioButton)findViewById(R.id.radio0);
		AlertDialog.Builder builder;
		if (rdb.isChecked()){
			builder = new AlertDialog.Builder(this);
		}else{
			rdb = (RadioButton)findViewById(R.id.radio1);
			if (rdb.isChecked()){
				//使用 ContextThemeWrapper 来包装原生的Activity，并指定其使用的style
				builder = new AlertDialog.Builder(	new ContextThemeWrapper(this, R.style.MyTheme));
			}else{
				//使用自定义的 CusAlertDialog.Builder
				builder=new CusAlertDialog.Builder(this);
			}
		}
		return builder;
	}
	
	private void initControls(){
		// The single listener instance is shared by all nine buttons, so every button produces the
		// same dialog; v is never inspected.
		View.OnClickListener ls= new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AlertDialog.Builder bd= createAlertDlgBuilder();  //创建对话框
				// Splitting on newlines gives ten items; the clicked index (which) selects from this
				// same array.
				final String[] svs = ("abc\n12345\n中文ABC\nabc123\n中文abc123\n"+
						  "abc\n12345\n中文ABC\nabc123\n中文abc123").split("\n");
				AlertDialog dialog= bd.setTitle("自定义对话框")
						.setItems(svs, new DialogInterface.OnClickListener(){ 
											@Override
											public void onClick(DialogInterface dialog, int which) {
												// svs is final so the inner listener can capture it;
												// which indexes it directly, for example 2 toasts
												// "中文ABC".
												Toast.makeText(getApplicationContext(), svs[which], Toast.LENGTH_SHORT).show();
											}
						})
				.create();
				// The size is applied after show(), so it adjusts the window of the dialog already
				// on screen.
				dialog.show();
				//设置对话框尺寸
				WindowManager m = getWindowManager();  
				Display d = m.getDefaultDisplay();  //为获取屏幕宽、高 
				WindowManager.LayoutParams p = dialog.getWindow().getAttributes();  //获取对话框当前的layout参数
				p.height = (int) (d.getHeight() * 0.5);   //高度设置为屏幕的0.5   
				p.width = (int) (d.getWidth() * 0.75);    //宽度设置为屏幕的0.75   
				// Example: on a 1080x1920 display the dialog becomes 810 wide and 960 high; the
				// int casts truncate any fraction.
				dialog.getWindow().setAttributes(p); 
			}
		};
		Button btn=(Button)findViewById(R.id.button1);
		btn.setOnClickListener(ls);
		btn=(Button)findViewById(R.id.button2);
		btn.setOnClickListener(ls);
		btn=(Button)findViewById(R.id.button3);
		btn.setOnClickListener(ls);
		btn=(Button)findViewById(R.id.button4);
		btn.setOnClickListener(ls);
		btn=(Button)findViewById(R.id.button5);
		btn.setOnClickListener(ls);
		btn=(Button)findViewById(R.id.button6);
		btn.setOnClickListener(ls);
		btn=(Button)findViewById(R.id.button7);
		btn.setOnClickListener(ls);
		btn=(Button)findViewById(R.id.button8);
		btn.setOnClickListener(ls);
		btn=(Button)findViewById(R.id.button9);
		btn.setOnClickListener(ls);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}

}
