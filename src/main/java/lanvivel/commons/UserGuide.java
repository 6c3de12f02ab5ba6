/*
 * Shows the user guide PDF in a WebView by loading it through an embedded online document viewer.
 * onCreate sets the layout and creates the progress dialog. GuideWebViewClient shows that dialog
 * when a page starts and dismisses it when the page finishes or fails. onResume then starts the
 * load, and onStop dismisses the dialog.
 */
package lanvivel.commons;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import lanvivel.commons.analytics.Screen;

import unnamed.AppResources;

public class UserGuide extends CloveBaseActivity {

    private ProgressDialog progressDialog;

    @Override
    public String getScreenName() {
        return Screen.user_guide.toString();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.Layouts.activity_user_guide);

        // Created before onResume triggers the first load, so the client callbacks always find a
        // dialog.
        progressDialog = new ProgressDialog(UserGuide.this);
        setupToolbar(AppResources.Strings.user_guide, AppResources.Colors.dark_megenta, AppResources.Colors.dark_megenta);

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Running in onResume reloads the guide every time the screen returns to the foreground.
        loadPdfViewer("https://docs.example/guide/user-manual-v1.pdf");

    }

    /**
     * Each call installs a new client and puts the link, unencoded, in the url parameter of the
     * viewer address before loading it.
     */
    private void loadPdfViewer(String pdfLink) {
        WebView webView = (WebView) findViewById(AppResources.Ids.web_screen);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new GuideWebViewClient());
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        pdfLink = "https://drive.google.com/viewerng/viewer?embedded=true&url=" + pdfLink;
        webView.loadUrl(pdfLink);
    }

    @Override
    public void onStop() {
        super.onStop();

        // Dismissing here hides a dialog left up by a load that had not finished when the screen
        // stopped.
        if (progressDialog != null)
            progressDialog.dismiss();
    }

    class GuideWebViewClient extends WebViewClient {

        private GuideWebViewClient() {}

        /**
         * Keeps links opened inside the viewer in this WebView.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Shown only while not already showing, and not while the activity is finishing.
            if (!progressDialog.isShowing() && !UserGuide.this.isFinishing()) {
                progressDialog.setMessage("Please wait...");
                progressDialog.show();
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (progressDialog.isShowing() && !UserGuide.this.isFinishing()) {
                progressDialog.dismiss();
            }
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            // An error for any resource of the page dismisses the dialog, just as a finished load
            // does.
            if (progressDialog.isShowing() && !UserGuide.this.isFinishing()) {
                progressDialog.dismiss();
            }
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
            if (progressDialog.isShowing() && !UserGuide.this.isFinishing()) {
                progressDialog.dismiss();
            }
        }
    }
}
