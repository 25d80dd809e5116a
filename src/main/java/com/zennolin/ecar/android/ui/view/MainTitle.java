/*
 * Title bar with a title, a back arrow, a return text and a login text. The back controls either
 * defer to a listener or cancel and close the hosting Activity.
 */
package com.zennolin.ecar.android.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennolin.ecar.android.LoginActivity;
import com.zennolin.ecar.android.R;

public class MainTitle extends RelativeLayout {
	ImageView btBack;
	TextView tvTitle, btThers, tvReturn;
	Context context;
	ITitleEventListener callback;

	public interface ITitleEventListener {
		void onReturn();
	}

	public void setTitleEventCallback(ITitleEventListener callback) {
		this.callback = callback;
	}

	public MainTitle(Context context) {
		// Stores no context and inflates no layout, so the child views stay null; the other
		// methods need the constructor that takes attributes.
		super(context);
	}

	public MainTitle(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}

	private void initView() {

		LayoutInflater.from(context).inflate(R.layout.main_title, this, true);
		btBack = (ImageView) findViewById(R.id.btBack);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		btThers = (TextView) findViewById(R.id.btThers);
		tvReturn = (TextView) findViewById(R.id.tvReturn);
		btBack.setOnClickListener(onClickListener);
		btThers.setOnClickListener(onClickListener);
		tvReturn.setOnClickListener(onClickListener);
	}

	View.OnClickListener onClickListener = new OnClickListener() {

		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tvReturn:
			case R.id.btBack:
				// Without a listener, the host Activity is closed with RESULT_CANCELED, so a
				// caller waiting in onActivityResult gets a cancel.
				if (callback == null) {
					((Activity) context).setResult(Activity.RESULT_CANCELED);
					((Activity) context).finish();
				} else
					callback.onReturn();
				break;
			case R.id.btThers:
				// Opens the login screen and finishes the current Activity, so it is not on the
				// back stack behind login.
				context.startActivity(new Intent(context, LoginActivity.class));
				((Activity) context).finish();
				break;
			}
		}
	};

	public void HideTitle() {
		// INVISIBLE keeps the title's space in the layout, unlike GONE.
		tvTitle.setVisibility(TextView.INVISIBLE);
	}

	// 设置title文本
	public void setTitleText(String title) {
		tvTitle.setText(title);
	}

	public void Back() {
		// Sets the same listener that initView already attached to this button.
		btBack.setOnClickListener(onClickListener);
	}

	public void HideThers() {
		btThers.setVisibility(TextView.INVISIBLE);
	}

	public void hideBack() {
		btBack.setVisibility(ImageView.INVISIBLE);
		tvReturn.setVisibility(TextView.INVISIBLE);
	}
}
