/*
 * Shows one discovery article in a WebView, opened with the article address in the "link" extra.
 * initCtrls sets up the page, appends the stored uid and coordinates to the address and loads it.
 * Taps on links go through openLink, which keeps back-end links in the page and sends the rest to
 * another app. A progress bar follows loading, and the page's title replaces the fixed heading;
 * the back key always closes the screen with RESULT_OK.
 */
package com.zennolin.ecar.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.zennolin.ecar.android.ui.view.MainTitle;
import com.zennolin.ecar.android.utils.ResUtil;
import com.zennolin.ecar.android.utils.StringHelper;
import com.zennolin.ecar.android.utils.data.SPHelper;

public class DiscContentActivity extends Activity {

    private MainTitle mainTitle;
    private WebView webView;
    private ProgressBar pbLoading;
    private Boolean isFinished = false;
    private int maxProgress = 0;
    private Handler handler = new Handler();

    /**
     * Opens a link of an article: the app's own pages (on its back end's host) in the page, where
     * script and the page's interface run; other links go to the browser. The other version's
     * article page opens its links the same way.
     */
    public static void openLink(Activity activity, WebView view, String url) {
        // String.valueOf turns a missing host into the text "null", so a relative or hostless link
        // never equals the back end's host and is handed to another app rather than loaded here.
        if (String.valueOf(Uri.parse(url).getHost()).equals(Uri.parse(ResUtil.getReqUrl("")).getHost())) {
            view.loadUrl(url);
        } else {
            try {
                // A failed launch is swallowed, so a link that no app can open just does nothing.
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (ActivityNotFoundException e) {
                // no app takes this link
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView adds content, so this call has
        // to stay ahead of it.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.disc_content);
        initCtrls();
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    @SuppressWarnings("deprecation")
    private void initCtrls() {

        Intent intent = getIntent();
        if (intent == null || StringHelper.isNullOrEmpty(intent.getStringExtra("link"))) {
            this.setResult(RESULT_OK);
            finish();
        }

        mainTitle = (MainTitle) findViewById(R.id.mainTitle);
        webView = (WebView) findViewById(R.id.webView);
        pbLoading = (ProgressBar) findViewById(R.id.pbLoading);

        webView.clearCache(true);
        webView.clearHistory();
        webView.clearFormData();
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setBlockNetworkImage(false);

        webView.setWebViewClient(new WebViewClient() {
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                openLink(DiscContentActivity.this, view, url);
                // Returning true stops the WebView from loading the link itself, because openLink
                // has already loaded it in this view or passed it on.
                return true;
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {

            public void onProgressChanged(WebView view, final int progress) {
                // Progress updates are posted to the handler created with the activity, so the bar
                // is changed on the main thread.
                handler.post(new Runnable() {
                    public void run() {

                        // Only the highest progress seen is shown, so the bar never moves back.
                        // maxProgress is never reset, so once one page reaches 100, later loads in
                        // this screen keep the bar hidden.
                        if (progress > maxProgress) {
                            maxProgress = progress;
                        }

                        if (!isFinished) {
                            pbLoading.setVisibility(View.VISIBLE);
                        }

                        pbLoading.setProgress(maxProgress);
                        if (maxProgress >= 100) {
                            isFinished = true;

                            // The full bar stays visible for 430 ms and is then hidden.
                            handler.postDelayed(new Runnable() {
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

            @Override
            public void onReceivedTitle(WebView view, String title) {

                if (title != null) {
                    mainTitle.setTitleText(title);
                }
            }
        });

        // Page script can call loaded() on the object registered under this name, and the method
        // does nothing here.
        webView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void loaded() {

            }
        }, "ecar.js");

        String url = intent.getStringExtra("link");
        if (!StringHelper.isNullOrEmpty(url)) {
            String[] spVals = SPHelper.GetValueByKey(DiscContentActivity.this, new String[] { "uid", "latitude", "longitude" });

            url += String.format("%scid=%s&lat=%s&lng=%s", url.indexOf("?") != -1 ? "&" : "?", spVals[0], spVals[1], spVals[2]);
            webView.loadUrl(url);
        }

        // This fixed heading shows until onReceivedTitle replaces it with the page's title.
        mainTitle.setTitleText("发现");
        mainTitle.HideThers();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen at once instead of stepping back through the page's history.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.setResult(RESULT_OK);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
