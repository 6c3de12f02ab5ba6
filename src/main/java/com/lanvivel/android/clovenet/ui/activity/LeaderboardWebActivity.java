/*
 * Opens the url passed in the intent extras in a JavaScript-enabled web view, optionally exposing
 * a CoveJsBridge to the page. When the url is empty it shows an invalid-url message instead. The
 * web view is kept in a public static field, reachable from outside the activity, and onDestroy
 * clears it. Leaving the screen takes two back presses within two seconds.
 */
package com.lanvivel.android.clovenet.ui.activity;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.renvaria.android.covenet.R;

import unnamed.AppLogger;
import unnamed.CloveHelper;
import unnamed.CoveJsBridge;

public class LeaderboardWebActivity extends AppCompatActivity {
    public static WebView webView;
    private static final String logTag = LeaderboardWebActivity.class.getSimpleName();
    public TextView invalidUrlView;
    private String url = "";
    /**
     * Defaults to true, but any extras bundle overwrites it, and getBoolean returns false when the
     * coveJsInterface key is absent.
     */
    private boolean jsInterfaceEnabled = true;
    boolean backPressedOnce = false;

    @Override
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leaderboard_web);

        webView = (WebView) findViewById(R.id.webview);
        invalidUrlView = (TextView) findViewById(R.id.invalidUrl);
        // The web view is shown only if a url is specified in the extras.
        Bundle bundle = getIntent().getExtras();
        // Without extras, url stays empty and the bridge stays on, and neither view's visibility
        // is changed.
        if (null != bundle) {
            url = bundle.getString("url");
            jsInterfaceEnabled = bundle.getBoolean("coveJsInterface");
            AppLogger.debug(logTag, url + " :" + jsInterfaceEnabled);
            if (null != url && !url.isEmpty()) {
                invalidUrlView.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
            } else {
                invalidUrlView.setVisibility(View.VISIBLE);
                webView.setVisibility(View.GONE);
            }
        }

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        if (jsInterfaceEnabled) {
            CoveJsBridge coveJsBridge = new CoveJsBridge(this);
            // Page scripts see the bridge under the name CoveJsInterface.
            webView.addJavascriptInterface(coveJsBridge, "CoveJsInterface");
        }


        if (null != url && !url.isEmpty())
            webView.loadUrl(url);

    }

    @Override
    protected void onDestroy() {
        // The static field is cleared only if it still holds this activity's view, so a newer
        // instance's view is left in place.
        if (webView != null && webView == findViewById(R.id.webview)) {
            webView = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // A second press within 2000 ms finishes normally. Otherwise the flag is set here and
        // reset later by a delayed task.
        if (backPressedOnce) {
            super.onBackPressed();
        } else {
            backPressedOnce = true;
            CloveHelper.showToast(this, "Press again to go to the dashboard.");
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    backPressedOnce = false;
                }
            }, 2000);
        }
    }
}
