/*
 * Displays a fixed terms document in a WebView by loading it through a hosted document viewer
 * page. onCreate sets up the toolbar, WebView settings and a client, then calls loadDocument.
 * loadDocument stores a TermsLoadingWebClient in a field and installs it as the WebView's client.
 * That client shows a progress dialog from page start until the page finishes or fails. onDestroy
 * reads the same field to dismiss the dialog if it is still visible.
 */
package lanvivel.commons.phonevalid.ui;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import lanvivel.commons.CloveBaseActivity;

import unnamed.AppResources;

public class TermsAndConditionsActivity extends CloveBaseActivity {
    private WebView webView;

    private TermsLoadingWebClient termsLoadingWebClient;

    /**
     * Cached class simple name, returned as the screen name.
     */
    private final String simpleName = TermsAndConditionsActivity.class.getSimpleName();

    @Override
    public String getScreenName() {
        return simpleName;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.Layouts.activity_terms_and_conditions);
        setupToolbar(AppResources.Strings.terms_conditions_title, AppResources.color.dark_megenta, AppResources.color.dark_megenta);
        webView = (WebView) findViewById(AppResources.Ids.terms_webview);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait...");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL in the same view and returning true keeps followed links inside
                // this WebView instead of handing them to another app.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The guard avoids calling show again when several page starts arrive, as happens
                // with redirects.
                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Skips the dismiss once the activity is finishing, because its window may already
                // be going away.
                if (progressDialog.isShowing() && !isFinishing()) {
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                if (progressDialog.isShowing() && !isFinishing()) {
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                if (progressDialog.isShowing() && !isFinishing()) {
                    progressDialog.dismiss();
                }
            }
        });
        loadDocument("https://docs.vendor.example/network/eula-v1.pdf");
    }

    @Override
    protected void onDestroy() {
        // Dismisses the loader's dialog on teardown so it does not outlive the activity window.
        // The null check covers a destroy that happens before the client exists.
        if (termsLoadingWebClient != null && termsLoadingWebClient.progressDialog.isShowing()) {
            termsLoadingWebClient.progressDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Re-reads the WebView and enables JavaScript and plugins again. It then puts a fresh
     * TermsLoadingWebClient in the field before starting the load, so onDestroy reaches the dialog
     * of the client actually in use.
     */
    private void loadDocument(String url) {
        WebView webView = (WebView) findViewById(AppResources.Ids.terms_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        termsLoadingWebClient = new TermsLoadingWebClient();
        webView.setWebViewClient(termsLoadingWebClient);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        String pdf = url;
        // Uri.encode percent-escapes the document address so that its ':', '/', '?' and '&' stay
        // inside the viewer's url parameter instead of splitting the query; for example "a/b?c"
        // becomes "a%2Fb%3Fc".
        webView.loadUrl("https://drive.google.com/viewerng/viewer?embedded=true&url=" + Uri.encode(pdf));
    }

    /**
     * Web client that owns its own ProgressDialog, created with this activity as context when the
     * client is constructed. The private constructor means only code in this activity file creates
     * it.
     */
    class TermsLoadingWebClient extends WebViewClient {
        private ProgressDialog progressDialog = new ProgressDialog(TermsAndConditionsActivity.this);

        private TermsLoadingWebClient() {}

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            webView.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            if (!progressDialog.isShowing()) {
                // The message is set just before each show because the dialog is created without
                // one.
                progressDialog.setMessage("Please wait...");
                progressDialog.show();
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (progressDialog.isShowing() && !isFinishing()) {
                progressDialog.dismiss();
            }
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            // Network and HTTP errors also end the wait, so the dialog does not stay up after a
            // failed load.
            if (progressDialog.isShowing() && !isFinishing()) {
                progressDialog.dismiss();
            }
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
            if (progressDialog.isShowing() && !isFinishing()) {
                progressDialog.dismiss();
            }
        }
    }
}
