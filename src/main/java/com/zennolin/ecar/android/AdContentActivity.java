/*
 * Shows a web page whose address comes in the "link" intent extra, in a window with no title bar,
 * a MainTitle header and a progress bar. initCtrls clears the WebView and sets it up so every
 * navigation stays inside it. Page titles go to the header, and progress reports go through a
 * Handler to the bar. The Back key always closes the activity with RESULT_CANCELED, while a
 * missing or empty link sets RESULT_OK and calls finish().
 */
package com.zennolin.ecar.android;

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
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.zennolin.ecar.android.ui.view.MainTitle;
import com.zennolin.ecar.android.utils.StringHelper;

public class AdContentActivity extends Activity {

    private MainTitle mainTitle;
    private WebView webView;
    private ProgressBar pbLoading;//进度条的显示

    /**
     * Becomes true once progress reaches 100 and false again on any lower report; while it is
     * false, each update makes the bar visible.
     */
    private Boolean isFinished = false;
    /**
     * Starts at 0 and is shared by every load during this activity's life.
     */
    private int maxProgress = 0;
    /**
     * Created while the activity is built, so the posted runnables below touch the views on the
     * main thread.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature must be requested before any content is added, so this comes before
        // setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ad_content);

        initCtrls();
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    private void initCtrls() {
        Intent intent = getIntent();
        if (intent == null
                || StringHelper.isNullOrEmpty(intent
                .getStringExtra("link"))) {
            // finish() only asks for the activity to close, so the set-up below still runs after
            // it.
            setResult(RESULT_OK);
            finish();
        }

        mainTitle = (MainTitle) findViewById(R.id.mainTitle);
        webView = (WebView) findViewById(R.id.webView);
        pbLoading = (ProgressBar) findViewById(R.id.pbLoading);

        // Clearing the cache, history and form data makes each open start from an empty WebView.
        webView.clearCache(true);
        webView.clearHistory();
        webView.clearFormData();
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        WebSettings webSetting = webView.getSettings();
        webSetting.setJavaScriptEnabled(true);
        webSetting.setDefaultTextEncodingName("utf-8");
        webSetting.setCacheMode(WebSettings.LOAD_NO_CACHE); // 不使用缓存
        webSetting.setRenderPriority(WebSettings.RenderPriority.HIGH); // 优先渲染
        webSetting.setBlockNetworkImage(false); // 不延迟加载图片

        webView.setWebViewClient(new WebViewClient() {
            // Loading the url in this same view and returning true keeps link clicks inside this
            // WebView instead of handing them to another app.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, final int progress) {
                // Progress values run from 0 to 100. They are posted to the handler so the bar is
                // changed from the handler's thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // maxProgress keeps the highest progress seen and is never lowered, so the bar
                        // cannot move backwards.
                        if (progress > maxProgress) {
                            maxProgress = progress;
                        }
                        // 如果是第一次加载
                        if (!isFinished) {
                            pbLoading.setVisibility(View.VISIBLE);
                        }
                        pbLoading.setProgress(maxProgress);
                        if (maxProgress >= 100) {
                            // 如果已经加载结束了，稍后隐藏进度条
                            isFinished = true;
                            // Hiding after 430 ms lets the full bar be seen briefly before it
                            // disappears.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    pbLoading.setVisibility(View.GONE);
                                }
                            }, 430l);
                        } else {// 如果还没有加载结束
                            // Marking the load as unfinished makes the next update show the bar
                            // again.
                            isFinished = false;
                        }
                    }
                });
            }

            public void onReceivedTitle(WebView view, String title) {
                // Replaces the empty header text that initCtrls sets, once the page reports its
                // title.
                mainTitle.setTitleText(title);
            }
        });

        webView.addJavascriptInterface(new Object() {
            @SuppressWarnings("unused")
            public void loaded() {

            }
        }, "ecar.js");

        // The page is loaded only for a non-empty link.
        String url = intent.getStringExtra("link");
        if (!StringHelper.isNullOrEmpty(url)) {
            webView.loadUrl(url);
        }

        mainTitle.setTitleText("");
        mainTitle.HideThers();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed (returns true) and closes with RESULT_CANCELED; all other keys get the
        // default handling.
        boolean result = false;
        // 按下返回
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(RESULT_CANCELED);
            finish();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

}
