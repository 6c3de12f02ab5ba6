/*
 * Runs as a foreground service that floats a small head view above other apps. onCreate first
 * moves the service to the foreground, using a notification channel on Android O and later. It
 * then inflates the head, reads the stored overlay type and adds the head to the window manager. A
 * touch listener drags the head by updating the shared layout params. A release close to the press
 * point counts as a tap, which opens the screen for the overlay type and stops the service.
 * onDestroy removes the head from the window.
 */
package lanvivel.commons;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import lanvivel.commons.commonsplash.SplashActivity;
import lanvivel.commons.fitnesscommons.FitnessManageBuddiesActivity;
import lanvivel.commons.model.entities.WhatsAppOverlayType;

import unnamed.AppResources;
import unnamed.CloveHelper;

public class ShareOverlayService extends Service
{

    private View overlayHead;
    private View closeHead;

    private WindowManager windowManager;
    private WhatsAppOverlayType overlayType;

    private boolean overlayShown = false;

    public ShareOverlayService() {

    }


    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        // Android O and later need a notification channel for the foreground notification; older
        // versions build the notification without one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startChannelForeground();
        } else {
            startLegacyForeground();
        }
        super.onCreate();

        LayoutInflater inflater = LayoutInflater.from(this);
        overlayHead = inflater.inflate(AppResources.Layouts.layout_overlay_head, null);
        ImageView chatHeadImageView = (ImageView) overlayHead.findViewById(AppResources.Ids.chat_head_profile_iv);

        LayoutInflater ovrlayInfater = LayoutInflater.from(this);
        closeHead = ovrlayInfater.inflate(AppResources.Layouts.layout_overlay_close_head, null);

        // Read once here; a type changed later takes effect only when the service is created
        // again.
        overlayType = CloveHelper.loadWhatsAppOverlayType(getApplicationContext());

        // O and later accept only TYPE_APPLICATION_OVERLAY for such windows, and older versions
        // use TYPE_PHONE. FLAG_NOT_FOCUSABLE lets key input reach the app underneath. This params
        // object is shared with the touch listener, which moves the head by changing its x and y.
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                        ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);

        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // Adding a window of this type needs the draw-over-other-apps permission to be granted
        // beforehand; without it, addView throws.
        windowManager.addView(overlayHead, params);

        WindowManager.LayoutParams closeHeadParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);

        // Places the close head at the bottom centre of the screen.
        closeHeadParams.gravity = Gravity.BOTTOM | Gravity.CENTER;

        final ImageView closeImg = (ImageView) overlayHead.findViewById(AppResources.Ids.chat_head_profile_iv);
        // Drag the overlay head around; a tap opens the matching screen and stops the service
        overlayHead.setOnTouchListener(new View.OnTouchListener() {
            // The window position and raw finger position captured on ACTION_DOWN; later events
            // measure from them.
            private int initialX;
            private int initialY;
            private float touchX;
            private float touchY;
            private int lastAction;

            @Override
            public boolean onTouch(View v, final MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        initialX = params.x;
                        initialY = params.y;
                        touchX = event.getRawX();
                        touchY = event.getRawY();
                        lastAction = event.getAction();
                        return true;

                    case MotionEvent.ACTION_UP:
                        // Pixel offset from the press point: press at 200, release at 205 gives 5; under 10 px either way is a tap.
                        int Xdiff = (int) (event.getRawX() - touchX);
                        int Ydiff = (int) (event.getRawY() - touchY);

                        if (Math.abs(Xdiff) < 10 && Math.abs(Ydiff) < 10) {
                            launchOverlayAction();
                            stopSelf();
                        }
                        lastAction = event.getAction();
                        return true;

                    case MotionEvent.ACTION_MOVE:
                        // The head follows the finger by the raw delta: a head at x 40, pressed at
                        // raw x 200 and dragged to 260, moves to 40 + 60 = 100.
                        params.x = initialX + (int) (event.getRawX() - touchX);
                        params.y = initialY + (int) (event.getRawY() - touchY);
                        windowManager.updateViewLayout(overlayHead, params);
                        lastAction = event.getAction();
                        return true;


                }

                // Other actions, such as a cancel, are not consumed.
                return false;
            }
        });

    }

    private void launchOverlayAction ()
    {
        // Overlay types without a case here do nothing on tap, yet the service still stops
        // afterwards.
        switch (overlayType) {
            case FITNESS_BUDDIES:
                Intent intent = new Intent (this, FitnessManageBuddiesActivity.class);
                // Starting an activity from a service context requires FLAG_ACTIVITY_NEW_TASK.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;

            case SAFETY_CONTACTS:
                // Resolved by action name, so an installed activity must declare the
                // SafetyDashboard action or startActivity throws.
                Intent i = new Intent("SafetyDashboard");
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
                break;

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The head is the only view this service added to the window manager, so it is the only
        // one removed.
        if (overlayHead != null) windowManager.removeView(overlayHead);
    }

    private void startLegacyForeground(){

        // Tapping the notification opens the splash screen; FLAG_CANCEL_CURRENT replaces any
        // earlier pending intent with the same request code.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, new Intent(this, SplashActivity.class), PendingIntent.FLAG_CANCEL_CURRENT);

        Notification notification = new NotificationCompat.Builder(this)
                .setSmallIcon(AppResources.Drawables.notificat_covenet)
                .setContentText(getString(AppResources.Strings.covenet_running))
                .setContentIntent(contentIntent)
                .build();

        startForeground(51, notification);
    }

    /**
     * Starts the service in the foreground through a notification channel, as required from Android O on.
     */
    private void startChannelForeground(){
        String CHANNEL_ID = "covenet_channel_id";
        NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                "Foreground Service",
                NotificationManager.IMPORTANCE_NONE);

        channel.setLightColor(Color.BLUE);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        assert manager != null;
        manager.createNotificationChannel(channel);

        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setOngoing(true)
                .setSmallIcon(AppResources.Drawables.notificat_covenet)
                .setContentText(getString(AppResources.Strings.covenet_running))
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setCategory(Notification.CATEGORY_SERVICE)
                .build();

        startForeground(2, notification);
    }

}
