/*
 * Opens the phone screen from the splash screen's launch intent and clicks the first ClickableSpan
 * of its terms text directly. It then builds TermsAndConditionsActivity from the intent that click
 * started and checks the WebView's last loaded URL: the document viewer address with the terms
 * document's address encoded as its url parameter.
 */
package lanvivel.commons.phonevalid.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.TextView;

import com.renvaria.android.covenet.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import lanvivel.commons.commonsplash.SplashActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 3: the terms link of the phone screen opens the terms screen, which shows the terms document in the
 * document viewer.
 */
@RunWith(RobolectricTestRunner.class)
public class TermsAndConditionsActivityTest {

    @Test
    public void termsLinkShowsTheTermsDocument() {
        SplashActivity launcher = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Activity phone = Robolectric.buildActivity(PhoneValidationActivity.class,
                shadowOf(launcher).getNextStartedActivityForResult().intent).setup().get();
        TextView terms = (TextView) phone.findViewById(R.id.terms_textview);
        Spanned text = (Spanned) terms.getText();
        // Only the first span is clicked, so the terms link must be the first clickable span in
        // the text; an empty span array would throw here.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(terms);

        Intent opened = shadowOf(phone).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(TermsAndConditionsActivity.class, opened).setup().get();
        WebView web = (WebView) screen.findViewById(R.id.terms_webview);
        // Uri.encode escapes the colon and slashes of the document address, so it fits into the
        // viewer URL as a single query value.
        assertEquals("https://drive.google.com/viewerng/viewer?embedded=true&url="
                + Uri.encode("https://docs.vendor.example/network/eula-v1.pdf"), shadowOf(web).getLastLoadedUrl());
    }
}
