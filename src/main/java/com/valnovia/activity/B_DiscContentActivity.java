/*
 * Shows the page given as the "link" intent extra in a WebView under a custom title bar, with the
 * stored uid, latitude and longitude values added as query parameters. Followed links go to
 * DiscContentActivity.openLink instead of loading here. The WebChromeClient copies each non-null
 * page title into tvTitle and tracks load progress in maxProgress and isFinished. Both the back
 * text in the title bar and the back key close the screen, and only the back key sets RESULT_OK.
 */
package com.valnovia.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebSettings.RenderPriority;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.valnovia.util.util.SPHelper;
import com.zennolin.ecar.android.DiscContentActivity;
import com.zennolin.ecar.android.utils.StringHelper;
import com.zennolin.ecar.android.R;

public class B_DiscContentActivity extends Activity {
	private WebView webView;
	/**
	 * Set once maxProgress reaches 100; nothing in this class sets it back to false after that.
	 */
	private Boolean isFinished = false;
	/**
	 * Highest progress reported so far; it is never lowered, even across pages.
	 */
	private int maxProgress = 0;
	private Handler handler = new Handler();
	TextView tvTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.disc_content);
		Ct_intiTopTitle();
		initCtrls();
	}

	private void Ct_intiTopTitle() {
		
		// txtfanhui is shown and closes the screen on click without setting a result; txtReturn
		// and btThers are hidden.
		TextView txtfanhui = (TextView) findViewById(R.id.txtfanhui);
		txtfanhui.setVisibility(View.VISIBLE);
		txtfanhui.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			
				finish();
			}
		});
		final TextView txtReturn = (TextView) findViewById(R.id.txtReturn);
		txtReturn.setVisibility(View.GONE);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("发现");

		TextView btThers = (TextView) findViewById(R.id.btThers);

		btThers.setVisibility(View.GONE);
	}

	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
	private void initCtrls() {

		Intent val = getIntent();

		if (val == null
				|| (StringHelper.isNullOrEmpty(val.getStringExtra("link")))) {
			this.setResult(RESULT_OK);
			this.finish();
		}

		this.webView = (WebView) this.findViewById(R.id.webView);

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
				// Returning true stops WebView from loading the URL itself; the URL is only passed
				// to openLink.
				DiscContentActivity.openLink(B_DiscContentActivity.this, view, url);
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

						if (progress > maxProgress)
							maxProgress = progress;
						if (!isFinished) {
							if (maxProgress >= 100) {
								isFinished = true;
								handler.postDelayed(new Runnable() {
									@Override
									public void run() {
									}
								}, 430);
							} else {
								isFinished = false;
							}
						}
					}
				});
			}

			/**
			 * 页面title读取
			 */
			@Override
			public void onReceivedTitle(WebView view, String title) {
				// A null title leaves the previous text in place, starting from the one set in
				// Ct_intiTopTitle.
				if (title != null) {
					tvTitle.setText(title);
				}

			}
		});

		this.webView.addJavascriptInterface(new Object() {
			// The annotation exposes loaded() to page scripts on API 17 and later, under the name
			// ecar.js.
			@JavascriptInterface
			public void loaded() {
			}
		}, "ecar.js");

		String lnk = val.getStringExtra("link");

		if (!StringHelper.isNullOrEmpty(lnk)) {
			// vals is read by position, so its entries must follow the key order: uid, latitude,
			// longitude.
			String[] key = { "uid", "latitude", "longitude" };
			String[] vals = SPHelper.GetValueByKey(this, key);
			// Uses "&" when the link already has a query and "?" otherwise. For example, "a/b"
			// with uid 5 becomes "a/b?cid=5&lat=<lat>&lng=<lng>", and "a?x=1" becomes
			// "a?x=1&cid=5&lat=<lat>&lng=<lng>".
			lnk += String.format("%scid=%s&lat=%s&lng=%s",
					(lnk.indexOf("?") != -1 ? "&" : "?"), vals[0], vals[1],
					vals[2]);
			webView.loadUrl(lnk);
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		switch (keyCode) {
		// Back closes the screen with RESULT_OK instead of stepping back through WebView pages.
		case KeyEvent.KEYCODE_BACK:
			this.setResult(RESULT_OK);
			finish();
			break;
		default:
			ret = super.onKeyDown(keyCode, event);
			break;
		}
		return ret;
	}
}
