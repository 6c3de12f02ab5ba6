/*
 * Builds the about activity and checks its title, the version line in its HTML and the asset page
 * in its second web view. It then clicks the privacy link, builds the started document activity
 * from the captured intent, and checks that screen's title and viewer URL. Last, it builds the
 * user guide and checks the URL it loaded.
 */
package com.lanvivel.android.clovenet.ui.activity;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.renvaria.android.covenet.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import lanvivel.commons.UserGuide;
import lanvivel.commons.phonevalid.ui.WebDocsPageContainerActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * About the app, its licence and privacy documents opened in the document viewer, and the user guide.
 */
@RunWith(RobolectricTestRunner.class)
public class AboutCloveNetActivityTest {

    @Test
    public void aboutShowsTheVersionAndOpensTheDocumentsAndTheGuideShowsTheManual() {
        AboutCloveNetActivity about = Robolectric.buildActivity(AboutCloveNetActivity.class).setup().get();
        assertEquals("About CoveNet", ((TextView) about.findViewById(R.id.toolbar_title)).getText().toString());
        // The about text is loaded as data with a base URL, not by address, so the test searches
        // the shadow's last loadDataWithBaseURL data for the version string.
        assertTrue(shadowOf((WebView) about.findViewById(R.id.terms_webview)).getLastLoadDataWithBaseURL().data
                .contains("App Version: 2.0.3"));
        assertEquals("file:///android_asset/aboutus.html",
                shadowOf((WebView) about.findViewById(R.id.webview1)).getLastLoadedUrl());

        about.findViewById(R.id.privacy_policy).performClick();
        Intent opened = shadowOf(about).getNextStartedActivity();
        // Robolectric records started activities but does not launch them, so the captured intent
        // is fed into a new build to test the screen it opens.
        WebDocsPageContainerActivity docs = Robolectric.buildActivity(WebDocsPageContainerActivity.class, opened).setup().get();
        assertEquals("Privacy Policy", ((TextView) docs.findViewById(R.id.toolbar_title)).getText().toString());
        assertEquals("https://drive.google.com/viewerng/viewer?embedded=true&url="
                        + "https%3A%2F%2Fdocs.vendor.example%2Fprivacy%2Fprivacy-policy.pdf",
                shadowOf((WebView) docs.findViewById(R.id.terms_webview)).getLastLoadedUrl());

        UserGuide guide = Robolectric.buildActivity(UserGuide.class).setup().get();
        // Unlike the privacy document above, whose address is URL-encoded inside the viewer URL,
        // the guide's address is appended unencoded.
        assertEquals("https://drive.google.com/viewerng/viewer?embedded=true&url=https://docs.example/guide/user-manual-v1.pdf",
                shadowOf((WebView) guide.findViewById(R.id.web_screen)).getLastLoadedUrl());
    }
}
