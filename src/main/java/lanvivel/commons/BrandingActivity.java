/*
 * Shows a branding page for the current user. The screen scales its container in from the centre
 * of the view that launched it, then fetches HTML from the API with a Volley request and renders
 * it in a WebView. The launcher passes that view's bounds as intent extras, which onCreate reads
 * once. LoadingWebViewClient shows one progress dialog while a page loads and dismisses it when
 * the page finishes or an error arrives, and onDestroy dismisses it as well. Back press cancels
 * the reveal and leaves with a shrink-and-fade transition.
 */
package lanvivel.commons;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import unnamed.AppDataStore;
import unnamed.AppLogger;
import unnamed.AppResources;
import unnamed.CloveApiClient;
import unnamed.CloveHelper;
import unnamed.HeaderStringRequest;

public class BrandingActivity extends CloveBaseActivity
{
    WebView webView;
    View containerView;
    LoadingWebViewClient webViewClient;
    private int originX;
    private int originY;
    private int originWidth;
    private int originHeight;

    String screenName = "BrandingScreen";

    @Override
    public String getScreenName() {
        return screenName;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.Layouts.activity_branding);
        setupToolbar(AppResources.Strings.cove, AppResources.Colors.brandcolor, AppResources.Colors.brandcolor);

        // Missing extras fall back to 0, so with all four absent the reveal pivot is (0, 0). With
        // orig_x 100 and orig_width 50, the pivot x is 100 + 50 / 2 = 125.
        originX = getIntent().getIntExtra("orig_x", 0);
        originY = getIntent().getIntExtra("orig_y", 0);
        originWidth = getIntent().getIntExtra("orig_width", 0);
        originHeight = getIntent().getIntExtra("orig_height", 0);
        // Turning off the default enter animation leaves the scale-in below as the only visible
        // transition.
        overridePendingTransition(0,0);

        containerView = findViewById(AppResources.Ids.brand_container_ll);
        // Reveal the container from the centre of the view that launched this screen
        CloveHelper.animateScaleIn(containerView, 500L, originX + originWidth / 2, originY + originHeight / 2);
        webView = (WebView) findViewById(AppResources.Ids.branding_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        // Clearing the cache, disk files included, keeps an older copy of the page from being
        // shown.
        webView.clearCache(true);
        webViewClient = new LoadingWebViewClient();
        webView.setWebViewClient(webViewClient);
        loadBrandingScreen();
    }

    @Override
    public void onBackPressed() {
        // Cancels a reveal that is still running before the exit transition replaces it.
        containerView.clearAnimation();
        finish();
        overridePendingTransition(0, AppResources.Anims.shrink_alpha);
    }

    @Override
    protected void onDestroy() {
        // A load still running would otherwise leave the dialog showing on the destroyed window.
        if (webViewClient != null && webViewClient.progressDialog.isShowing()) {
            webViewClient.progressDialog.dismiss();
        }
        super.onDestroy();
    }

    class LoadingWebViewClient extends WebViewClient {
        /**
         * Tied to this activity's window; the client owns this single dialog and reuses it for
         * every page load.
         */
        private ProgressDialog progressDialog = new ProgressDialog(BrandingActivity.this);

        private LoadingWebViewClient() {}

        /**
         * Keeps every navigated link inside this WebView; returning true tells WebView the load
         * was handled here.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {
            super.onPageStarted(view, url, favicon);
            // A dialog shown on the window of a finishing activity can fail, so a load that starts
            // during teardown skips it.
            if (!(BrandingActivity.this).isFinishing())
            {
                // A redirect or a second page start while the dialog is up does not show it again.
                if (!progressDialog.isShowing())
                {
                    progressDialog.setMessage("Please wait...");
                    progressDialog.show();
                }
            }
        }

        @Override
        public void onPageFinished(WebView view, String url)
        {
            super.onPageFinished(view, url);
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error)
        {
            super.onReceivedError(view, request, error);
            // This callback can also fire for a failed subresource, so one broken image dismisses
            // the dialog even while the main page keeps loading.
            if (progressDialog.isShowing() && !(BrandingActivity.this).isFinishing()) {
                progressDialog.dismiss();
            }
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
            if (progressDialog.isShowing() && !(BrandingActivity.this).isFinishing()) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Builds the URL by appending the user id straight onto the API path and sends it with a fixed
     * device-agent header. A non-empty body goes to the WebView as HTML. A failed request, or an
     * exception while building it, is only logged, so the WebView stays blank and no dialog is
     * ever shown for it.
     */
    public void loadBrandingScreen()
    {
        try
        {
            String url = CloveApiClient.getInstance().buildApiUrl("brandScreen?contentType=html");
            url = url + AppDataStore.getUserId(this);

            Map<String, String> headers = new HashMap<>();
            headers.put("x-clove-device-agent", "1;;");
            HeaderStringRequest stringRequest = new HeaderStringRequest(com.android.volley.Request.Method.GET,
                    url, headers, new Response.Listener<String>()
            {
                @Override
                public void onResponse(String response)
                {
                    handleResponse(response);
                }

                public void handleResponse(String response)
                {
                    if (response != null && !CloveHelper.isNullOrEmpty(response)) {
                        // With a null base URL, relative links in the HTML have no server to
                        // resolve against.
                        webView.loadDataWithBaseURL(null, response, "text/html", "UTF-8", null);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error)
                {
                    AppLogger.debug(screenName, "volley Error : " + error.toString());
                }
            });

            // Tagging with the screen name groups this screen's requests under one Volley tag.
            stringRequest.setTag(screenName);
            CloveApiClient.getInstance().addRequest(stringRequest);
        }
        catch (Exception e) {
            AppLogger.debug(screenName, "exception : " + e.toString());
        }
    }

}
