/*
 * Loads the address passed as the "link" intent extra into a WebView and keeps followed links in
 * the same view. A WebChromeClient drives the progress bar and copies each page title into the
 * title bar. It shares maxProgress and isFinished with the WebViewClient, which resets both on
 * every followed link. The back key closes the screen with RESULT_CANCELED, and a missing link
 * closes it with RESULT_OK.
 */
package com.valnovia.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebSettings.RenderPriority;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.zennolin.ecar.android.utils.StringHelper;
import com.zennolin.ecar.android.ui.view.MainTitle;
import com.zennolin.ecar.android.R;

public class AdContentActivity extends Activity {

	private MainTitle mainTitle;
	private WebView webView;
	private ProgressBar pbLoading;
	/**
	 * True once the current page has reported 100 percent; while it is true, the progress callback
	 * stops showing the bar again.
	 */
	private Boolean isFinished = false;
	/**
	 * Holds the highest progress seen for the current page, so the bar never moves backwards when
	 * WebView reports a lower value.
	 */
	private int maxProgress = 0;
	/**
	 * Created along with the activity on the main thread, so runnables posted from the WebView
	 * callbacks update the views on that thread.
	 */
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ad_content);
		initCtrls();
	}

	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
	private void initCtrls() {

		Intent val = getIntent();

		if (val == null
				|| (StringHelper.isNullOrEmpty(val.getStringExtra("link")))) {
			this.setResult(RESULT_OK);
			this.finish();
		}

		this.mainTitle = (MainTitle) this.findViewById(R.id.mainTitle);
		this.webView = (WebView) this.findViewById(R.id.webView);
		this.pbLoading = (ProgressBar) this.findViewById(R.id.pbLoading);

		webView.clearCache(true);
		webView.clearHistory();
		webView.clearFormData();
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		WebSettings webSettings = webView.getSettings();
		// 支持JS
		webSettings.setJavaScriptEnabled(true);
		// 字符集
		webSettings.setDefaultTextEncodingName("utf-8");
		// 不使用缓存，流量
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		// 优先加载
		webSettings.setRenderPriority(RenderPriority.HIGH);
		webSettings.setBlockNetworkImage(false);

		webView.setWebViewClient(new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// A new page shows its own loading bar from the start.
				maxProgress = 0;
				isFinished = false;
				view.loadUrl(url);
				// Returning true tells WebView the load is already handled, because loadUrl above
				// started it in this same view.
				return true;
			}
		});

		webView.setWebChromeClient(new WebChromeClient() {
			/**
			 * 页面读取进度变化
			 * 
			 * @param view
			 *            webview
			 * @param progress
			 *            0-100
			 */
			public void onProgressChanged(WebView view, final int progress) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Example: reports of 40, 25 and 70 leave the bar at 40, 40 and 70.
						if (progress > maxProgress)
							maxProgress = progress;
						if (!isFinished)
							pbLoading.setVisibility(View.VISIBLE);
						pbLoading.setProgress(maxProgress);
						// 渐渐隐藏加载栏
						if (maxProgress >= 100) {
							isFinished = true;
							// At 100 the bar stays full for 430 ms and is then hidden.
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									pbLoading.setVisibility(View.GONE);
								}
							}, 430);
						} else {
							isFinished = false;
						}
					}
				});
			}

			/**
			 * 页面title读取
			 */
			@Override
			public void onReceivedTitle(WebView view, String title) {
				mainTitle.setTitleText(title);
			}
		});

		this.webView.addJavascriptInterface(new Object() {
			public void loaded() {
			}
		}, "ecar.js");

		String lnk = val.getStringExtra("link");

		if (!StringHelper.isNullOrEmpty(lnk)) {
			webView.loadUrl(lnk);
		}

		mainTitle.setTitleText("");
		mainTitle.HideThers();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		switch (keyCode) {
		// Back always closes the screen instead of stepping through page history, which was
		// cleared during setup.
		case KeyEvent.KEYCODE_BACK:
			this.setResult(RESULT_CANCELED);
			finish();
			break;
		default:
			ret = super.onKeyDown(keyCode, event);
			break;
		}
		return ret;
	}
}
