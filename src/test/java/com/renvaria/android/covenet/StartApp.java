/*
 * Starts a local AppServer, points CloveApiClient at it, and follows the chain of activities from
 * the launcher, building each from the intent the previous screen started. The walk stops at a
 * screen that stays open and isn't the launcher, or at an intent that resolves to no class in the
 * build. The last screen's window is measured and laid out at 480 by 800, its shown texts are
 * gathered depth-first and printed, and the same view is drawn into a bitmap saved as a PNG.
 * Native graphics mode is what makes the drawing produce real pixels.
 */
package com.renvaria.android.covenet;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import covenet.server.AppServer;
import lanvivel.commons.commonsplash.SplashActivity;
import unnamed.CloveApiClient;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the replacement server (stubs/server) on a free port of 127.0.0.1 and points the app at it, then starts the
 * app in its host here, Robolectric: the Application, then the launcher, then each screen the launcher opens while it
 * is in the build. Prints the screen that shows (activity and visible texts) and writes a PNG of it
 * to target/screen.png. Run: mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppServer server = new AppServer();
        server.start(0);
        CloveApiClient.setBaseUrl(server.baseUrl());
        System.out.println("server: " + server.baseUrl());
        Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // peek leaves the intent queued; only the first intent each screen started is followed.
        Intent next = shadowOf(screen).peekNextStartedActivity();
        // The launcher is followed even while it stays open, since it moves on by starting the
        // next screen; any other screen is followed only once it finishes.
        while (next != null && (screen.isFinishing() || screen instanceof SplashActivity)) {
            Class<? extends Activity> target = resolve(next);
            if (target == null) {
                System.out.println("next screen not in the build yet: " + describe(next));
                break;
            }
            screen = Robolectric.buildActivity(target, next).setup().get();
            next = shadowOf(screen).peekNextStartedActivity();
        }
        View root = screen.getWindow().getDecorView();
        // EXACTLY specs force the root to the bitmap's size, so layout and drawing use the same
        // 480 by 800 area.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        System.out.println("screen: " + screen.getClass().getName());
        System.out.println("texts: " + texts);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // Quality 100 has no effect for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath());
        server.stop();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> resolve(Intent intent) {
        // An explicit component names the class directly; otherwise the package manager resolves
        // the intent to a declared activity.
        String name = intent.getComponent() != null ? intent.getComponent().getClassName() : null;
        if (name == null) {
            ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
            name = info == null ? null : info.activityInfo.name;
        }
        try {
            // Null, when no name was found or the class isn't on the classpath, ends the caller's
            // walk.
            return name == null ? null : (Class<? extends Activity>) Class.forName(name);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    private static String describe(Intent intent) {
        // Implicit intents have no component, so their action is shown instead.
        return intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction();
    }

    private static void collectTexts(View view, List<String> texts) {
        // isShown checks the view and its ancestors, and returning here skips everything under a
        // hidden view.
        if (!view.isShown()) {
            return;
        }
        // Empty texts are left out of the list.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
