/*
 * Checks the developer SOS test screen against four stored panic messages. It seeds the panic
 * store, builds the screen, and confirms that the safety service was started. It then checks that
 * the three buttons show the names of the last three panics added, newest first. Finally it checks
 * that clearing empties both the buttons and the store, and that the SOS button opens the alert
 * screen.
 */
package com.lanvivel.android.clovenet.ui.activity;

import android.app.Application;
import android.content.Intent;
import android.widget.Button;

import com.renvaria.android.covenet.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import lanvivel.commons.panichandlernew.ClovePanicPersistanceManager;
import lanvivel.commons.panicflow.DoNotPanicActivity;
import lanvivel.commons.service.CloveNetService;
import lanvivel.commons.smsmodule.PanicMessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The developer SOS test screen: it starts the safety service, lists the stored panics' needy names on its
 * three buttons, clears them, and opens the SOS alert screen.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void showsTheStoredPanicsAndClearsThem() {
        Application app = RuntimeEnvironment.getApplication();
        String[] names = {"Asha", "Ravi", "Meera", "Arjun"};
        // Four panics are stored, each with timestamp 1000 plus its index. The last one added
        // (index 3) is therefore the newest. With only three buttons, the first one added is
        // expected to be left out.
        for (int i = 0; i < names.length; i++) {
            ClovePanicPersistanceManager.getInstance().addPanicMessage(app,
                    new PanicMessage("12.9", "77.6", "P" + i, String.valueOf(i + 1), names[i], false, 1000L + i, ""));
        }
        MainActivity screen = Robolectric.buildActivity(MainActivity.class).setup().get();
        boolean serviceStarted = false;
        // Every started service is scanned rather than only the next one, since others may have
        // been started too. The null check skips intents that name no component.
        for (Intent started : shadowOf(app).getAllStartedServices()) {
            serviceStarted |= started.getComponent() != null
                    && CloveNetService.class.getName().equals(started.getComponent().getClassName());
        }
        assertTrue(serviceStarted);
        assertEquals("Arjun", ((Button) screen.findViewById(R.id.button1)).getText().toString());
        assertEquals("Meera", ((Button) screen.findViewById(R.id.button2)).getText().toString());
        assertEquals("Ravi", ((Button) screen.findViewById(R.id.button3)).getText().toString());

        screen.findViewById(R.id.clear_button).performClick();
        // After clearing, only the first button is checked for empty text; the store count
        // confirms that all four panics went.
        assertEquals("", ((Button) screen.findViewById(R.id.button1)).getText().toString());
        assertEquals(0, ClovePanicPersistanceManager.getInstance().getPanicMessageCount(app));

        screen.findViewById(R.id.test_sos).performClick();
        assertEquals(DoNotPanicActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
