/*
 * Shows the about screen. Two underlined labels open the license and privacy documents in
 * WebDocsPageContainerActivity. One web view renders a small HTML page built in code around the
 * app version string, and a second loads a bundled asset page. All wiring happens in onCreate
 * after setContentView, since every view lookup depends on the layout.
 */
package com.lanvivel.android.clovenet.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import lanvivel.commons.CloveBaseActivity;
import lanvivel.commons.phonevalid.ui.WebDocsPageContainerActivity;

import com.renvaria.android.covenet.R;

import java.text.SimpleDateFormat;

public class AboutCloveNetActivity extends CloveBaseActivity{
    private WebView termsWebView;
    private final String activityName = AboutCloveNetActivity.class.getSimpleName();

    @Override
    public String getScreenName() {
        return activityName;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aboutapp_fragment);
        setupToolbar(R.string.about_clove, R.color.myprofile, R.color.myprofile_dark);

        termsWebView = (WebView) findViewById(R.id.terms_webview);
        TextView eula = (TextView) findViewById(R.id.end_user_license);
        // Underlining the whole label, from index 0 to the string's length, makes it read as a
        // tappable link.
        SpannableString euLicence = new SpannableString(getResources().getString(R.string.end_user_licence));
        euLicence.setSpan(new UnderlineSpan(), 0, euLicence.length(), 0);
        eula.setText(euLicence);

        TextView privPolicy = (TextView) findViewById(R.id.privacy_policy);
        SpannableString privPoli = new SpannableString(getResources().getString(R.string.privacy_policy));
        privPoli.setSpan(new UnderlineSpan(), 0, privPoli.length(), 0);
        privPolicy.setText(privPoli);

        eula.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The document viewer reads its page title and target from the web_content_title
                // and web_content_url extras.
                Intent intent = new Intent(AboutCloveNetActivity.this, WebDocsPageContainerActivity.class);
                intent.putExtra("web_content_title", AboutCloveNetActivity.this.getResources().getString(R.string.end_user_licence));
                intent.putExtra("web_content_url", "https://docs.vendor.example/app/eula-v1.pdf");
                startActivity(intent);
            }
        });

        privPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AboutCloveNetActivity.this, WebDocsPageContainerActivity.class);
                intent.putExtra("web_content_title", AboutCloveNetActivity.this.getResources().getString(R.string.privacy_policy));
                intent.putExtra("web_content_url", "https://docs.vendor.example/privacy/privacy-policy.pdf");
                startActivity(intent);
            }
        });


        // Inline page with centered text on white; its body holds only the version fragment from
        // getAppVersion.
        String customHtmldata = "<!DOCTYPE html>\n" +
                "<html>\n" +
                "<head>\n" +
                "\t<title>About Us</title>\n" +
                "\t<style>\n" +
                "\tbody {\n" +
                "\t\tpadding: 10px;\n" +
                "\t\tbackground-color: #FFFFFF;\n" +
                "\t\tcolor: #5C3C32;\n" +
                "\t\ttext-align: center;\n" +
                "\t\tfont-size: 18px;\n" +
                "\t}\n" +
                "\th2 {\n" +
                "\t\tfont-weight: normal;\n" +
                "\t}\n" +
                "\ta {\n" +
                "\t\tcolor: #5C3C32;\n" +
                "\t}\n" +
                "  </style>\n" +
                "</head><body>\n\n" +
                getAppVersion()+
                "</body>\n" +
                "</html>\n\n";

        // A null base URL and a null history URL load the string directly as UTF-8 HTML.
        termsWebView.loadDataWithBaseURL(null, customHtmldata, "text/html", "UTF-8", null);

        WebView aboutUsWebView = (WebView) findViewById(R.id.webview1);
        aboutUsWebView.loadUrl("file:///android_asset/aboutus.html");

    }

    /**
     * Returns an HTML fragment with a leading line break and a fixed version number, ready to
     * splice into the page body.
     */
    public String getAppVersion() {
        SimpleDateFormat format = new SimpleDateFormat("ddMMyyyyhhmm");
        return "<br /> App Version: " + "2.0.3";
    }

}
