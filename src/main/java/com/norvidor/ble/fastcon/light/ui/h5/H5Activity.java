/*
 * Shows a web page in a WebView whose address and screen title come from the FLAG_URL and
 * FLAG_TITLE intent extras. initData reads both. initView adds a language query parameter to the
 * address, loads it, turns on JavaScript, keeps followed links inside the same WebView and drives
 * a progress bar. mUrl is shared by these steps: appendUrl and each followed link rewrite it, and
 * onBackPressed compares it with the current page to choose between going back in page history and
 * closing the screen.
 */
package com.norvidor.ble.fastcon.light.ui.h5;

import android.annotation.SuppressLint;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.ui.base.ETitleActivity;
import com.norvidor.ble.fastcon.light.util.BLPhoneUtils;
import com.norvidor.ble.fastcon.light.util.ELogUtils;

import java.util.HashMap;
import java.util.Map;

public class H5Activity extends ETitleActivity {

    public static final String FLAG_URL = "FLAG_URL";
    public static final String FLAG_TITLE = "FLAG_TITLE";

    private WebView mWebView;
    private ProgressBar mProgressBar;

    private String mUrl;
    private String mTitle;

    @Override
    protected int provideLayout() {
        return R.layout.activity_h5;
    }

    @Override
    protected void initData() {
        mUrl = getIntent().getStringExtra(FLAG_URL);
        mTitle = getIntent().getStringExtra(FLAG_TITLE);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void initView() {
        mWebView = findViewById(R.id.webview);
        mProgressBar = findViewById(R.id.progress_bar);

        setTitleBackgroundColorRes(R.color.white);
        setTitle(mTitle);
        HashMap<String, Object> params = new HashMap<>();
        // The parameter is "zh" when the phone language contains "zh" in any letter case, for
        // example "zh-CN" or "ZH", and "en" for every other language, such as "fr".
        params.put("language", BLPhoneUtils.getLanguage().toLowerCase().contains("zh") ? "zh" : "en");
        mUrl = appendUrl(mUrl, params);
        ELogUtils.d("jyq_webview", "mUrl: " + mUrl);
        mWebView.loadUrl(mUrl);

        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The link is loaded here and true is returned, so the WebView does not hand it
                // elsewhere; storing it in mUrl means the back check compares against the last
                // followed link rather than the first page.
                view.loadUrl(url);
                mUrl = url;
                return true;
            }
        });

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                mProgressBar.setProgress(newProgress);
                mProgressBar.postInvalidate();
                // Once a load reaches 100 the bar is removed from the layout with GONE.
                if (newProgress == 100) {
                    mProgressBar.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    protected void setListener() {

    }

    /**
     * Joins each entry as "&key=value", then turns the first "&" into "?" and appends the result:
     * "a/b" with language=en becomes "a/b?language=en". An empty map leaves the URL unchanged.
     */
    private String appendUrl(String url, HashMap<String, Object> params) {
        String urlOut = url;
        StringBuffer stringBuffer = new StringBuffer();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            stringBuffer.append('&');
            stringBuffer.append(entry.getKey());
            stringBuffer.append('=');
            stringBuffer.append(String.valueOf(entry.getValue()));
        }
        if (stringBuffer.length() > 0) {
            stringBuffer.replace(0, 1, "?");
            urlOut = urlOut + stringBuffer.toString();
        }
        return urlOut;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mWebView.destroy();
    }

    @Override
    public void onBackPressed() {
        String originalUrl;
        try {
            // getCurrentItem returns null when nothing has loaded yet; the resulting
            // NullPointerException is caught and the screen simply closes.
            originalUrl = mWebView.copyBackForwardList().getCurrentItem().getOriginalUrl();
            ELogUtils.d("jyq_webview", "mUrl: " + mUrl);
            ELogUtils.d("jyq_webview", "originalUrl: " + originalUrl);
        } catch (NullPointerException e) {
            super.onBackPressed();
            return;
        }
        // Goes back in the page history only if there is history and the current page is neither
        // mUrl nor mUrl with "/index" added to its path. Otherwise the activity closes.
        int queryStart = mUrl.indexOf('?');
        // With mUrl "a/b?language=en" this gives "a/b/index?language=en"; without a query it is
        // "a/b/index".
        String indexUrl = queryStart < 0 ? mUrl + "/index"
                : mUrl.substring(0, queryStart) + "/index" + mUrl.substring(queryStart);
        if (mWebView.canGoBack() && !mUrl.equals(originalUrl) && !indexUrl.equals(originalUrl)) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
