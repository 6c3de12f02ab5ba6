/*
 * Walks from the splash screen to the phone screen and then to the country list, narrows the list
 * with a search query, taps the single remaining row, and hands the country screen's result back
 * to the phone screen, which must then show ISD code 44. Each activity is built from the intent
 * the previous screen started, taken from its shadow.
 */
package lanvivel.commons.phonevalid.ui;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.widget.EditText;
import android.widget.TextView;

import com.renvaria.android.covenet.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import covenet.testing.AppTestSupport.Condition;
import lanvivel.commons.commonsplash.SplashActivity;

import static covenet.testing.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 2: the country row of the phone screen opens the country list; the name typed in its search box narrows the
 * list, and the country tapped puts its ISD code into the phone screen.
 */
@RunWith(RobolectricTestRunner.class)
public class CountrySelectionActivityTest {

    @Test
    public void countryPickedFromTheSearchedListSetsTheIsdCode() throws Exception {
        SplashActivity launcher = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash screen starts the phone screen for a result, and its intent is reused so the
        // phone screen gets the same launch.
        Activity phone = Robolectric.buildActivity(PhoneValidationActivity.class,
                shadowOf(launcher).getNextStartedActivityForResult().intent).setup().get();
        phone.findViewById(R.id.country_layout).performClick();
        ShadowActivity shadowPhone = shadowOf(phone);
        Intent opened = shadowPhone.getNextStartedActivityForResult().intent;

        final Activity countries = Robolectric.buildActivity(CountrySelectionActivity.class, opened).setup().get();
        ((SearchView) countries.findViewById(R.id.search_countries)).setQuery("kingdom", false);
        final RecyclerView list = (RecyclerView) countries.findViewById(R.id.recyclerview_countries);
        waitFor(new Condition() {
            public boolean met() {
                // Exactly one child means "kingdom" left a single country in the list.
                return list.getChildCount() == 1;
            }
        });
        assertEquals("United Kingdom", ((TextView) list.getChildAt(0).findViewById(R.id.country_name)).getText());
        list.getChildAt(0).performClick();

        // The country screen's result code and intent are delivered to the phone screen by hand,
        // under the same intent that opened the country list.
        shadowPhone.receiveResult(opened, shadowOf(countries).getResultCode(), shadowOf(countries).getResultIntent());
        assertEquals("44", ((EditText) phone.findViewById(R.id.phone_valid_isdcode)).getText().toString());
    }
}
