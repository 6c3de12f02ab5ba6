/*
 * Shows the DND call access screen by hosting DndCallFragment. When the fragment reports an
 * interaction, it records that the screen was shown, returns RESULT_OK to the caller and closes.
 */
package lanvivel.commons.dnd;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import lanvivel.commons.analytics.CloveAnalyticsModel;
import lanvivel.commons.analytics.Event;
import lanvivel.commons.analytics.Screen;

import unnamed.AppDataStore;
import unnamed.AppResources;
import unnamed.CloveHelper;
import unnamed.DndCallFragment;

public class DndActivity extends AppCompatActivity implements DndCallFragment.OnFragmentInteractionListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.layout.activity_dndd);
        getSupportFragmentManager().beginTransaction().replace(AppResources.id.dnd_fragment_container, DndCallFragment.newInstance(null, null)).commit();
    }

    @Override
    protected void onStart() {
        // onStart runs each time the activity becomes visible again, so kh_open is logged on every
        // return, not once per creation.
        super.onStart();
        CloveHelper.logAnalyticsModel(
                Event.kh_open.toString(),
                CloveAnalyticsModel.create()
                .setScreenName(Screen.dnd_call_access_screen.toString()));
    }

    @Override
    public void onFragmentInteraction(Uri uri) {
        //save preference that - dnd is shown
        setResult(RESULT_OK);
        // The flag is stored before finish() so that later checks through AppDataStore already see
        // the screen as shown.
        AppDataStore.setDndShown(this, true);
        finish();
    }
}
