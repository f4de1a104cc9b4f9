/*
 * Sets up a WebView with JavaScript and DOM storage enabled, loads the URL extra, and mirrors load
 * progress in a bar that hides at 100. Report extras are read into fields before loading and are
 * pushed into the page by calling its JavaScript functions each time a page finishes, so a reload
 * repeats the calls. Back steps through web history before closing, and onDestroy releases the
 * WebView.
 */
package com.dalterex.app.ui.activity;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.dalterex.app.ui.activity.abs.AbsActionbarActivity;
import com.dalterex.app.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.List;

import app.util.StringUtils;

/**
 * In-app web page. Extras: "title", "web_url", "hasRefeshBtn" (default true); for the report page
 * "setReportFileInfo" (list of file Uris) and "setDeviceInfo" (JSON), handed to the page's
 * functions of the same names once it has loaded.
 */
public class WebActivity extends AbsActionbarActivity {
    public WebView webView;
    public ProgressBar progressBar;
    /**
     * JSON array text of the file strings, or null when the extra is absent or not a List.
     */
    public String reportFiles;
    public String deviceInfo;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        setStatusBar(0, !StringUtils.isEmpty(getString(R.string.status_bar_black)));
        initActionbar(0, true);
        String title = getIntent().getStringExtra("title");
        setTitleText(title);
        View refresh = findViewById(R.id.iv_web_refresh);
        // The refresh button is shown unless the extra is explicitly false.
        refresh.setVisibility(getIntent().getBooleanExtra("hasRefeshBtn", true) ? View.VISIBLE : View.GONE);
        refresh.setOnClickListener(v -> webView.reload());
        progressBar = findViewById(R.id.pb_web_progress);
        // Runs before the page is loaded, so the fields are set by the time onPageFinished reads
        // them.
        readReportExtras();

        webView = findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                if (reportFiles != null) {
                    // JSONObject.quote turns the JSON text into an escaped JavaScript string
                    // literal, so the page receives a string to parse; ["a"] becomes "[\"a\"]".
                    view.evaluateJavascript("setReportFileInfo(" + JSONObject.quote(reportFiles) + ")", null);
                }
                // An empty device string is skipped, whereas an empty file list is still sent as
                // "[]".
                if (!StringUtils.isEmpty(deviceInfo)) {
                    view.evaluateJavascript("setDeviceInfo(" + JSONObject.quote(deviceInfo) + ")", null);
                }
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                progressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onReceivedTitle(WebView view, String pageTitle) {
                // A title from the intent always wins; the page title is used only when none was
                // given.
                if (StringUtils.isEmpty(getIntent().getStringExtra("title"))) {
                    setTitleText(pageTitle);
                }
            }
        });
        String url = getIntent().getStringExtra("web_url");
        // Without a URL the view stays blank.
        if (!StringUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    public final void setTitleText(String title) {
        ((android.widget.TextView) findViewById(R.id.tv_title)).setText(title);
    }

    /**
     * The file list arrives as a Serializable ArrayList of Uris; the page gets their strings as a
     * JSON array.
     */
    public final void readReportExtras() {
        deviceInfo = getIntent().getStringExtra("setDeviceInfo");
        Serializable files = getIntent().getSerializableExtra("setReportFileInfo");
        if (files instanceof List) {
            JSONArray array = new JSONArray();
            for (Object uri : (List<?>) files) {
                // Elements that are not Uris go through String.valueOf, so a null element becomes
                // "null".
                array.put(uri instanceof Uri ? uri.toString() : String.valueOf(uri));
            }
            reportFiles = array.toString();
        }
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        if (webView != null) {
            // Released before super.onDestroy.
            webView.destroy();
        }
        super.onDestroy();
    }
}
