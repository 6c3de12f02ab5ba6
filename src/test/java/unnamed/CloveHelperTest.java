/*
 * Checks that CloveHelper.highlightText with an empty name returns the text with no spans.
 */
package unnamed;

import android.text.SpannableString;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;

/**
 * The helpers the invitation and call screens use to mark a person's name in their text.
 */
@RunWith(RobolectricTestRunner.class)
public class CloveHelperTest {

    @Test
    public void anEmptyNameLeavesTheTextUnmarked() throws Exception {
        final String text = "You have been invited to be a Guardian.";
        FutureTask<SpannableString> marked = new FutureTask<>(new Callable<SpannableString>() {
            public SpannableString call() {
                return CloveHelper.highlightText("", text);
            }
        });
        // The call runs on its own daemon thread and is awaited for at most ten seconds, so a call
        // that never returns fails the test with a timeout instead of stopping the run; being a
        // daemon, a stuck thread cannot keep the JVM alive.
        Thread worker = new Thread(marked);
        worker.setDaemon(true);
        worker.start();
        assertEquals(0, marked.get(10, TimeUnit.SECONDS).getSpans(0, text.length(), Object.class).length);
    }
}
