/*
 * Posts system notifications for inbox, safety-net, fitness and thinking-about-you events, and
 * stores some of them in InboxStore so the inbox lists them. Each public notify method builds a
 * target Intent and wraps it in a one-shot PendingIntent. It then hands off to a private
 * showNotification, which applies branding for the application type, registers the notification
 * channel and posts. The single shared instance holds one requestCode counter. Each PendingIntent
 * and each posted notification takes a fresh value from it, so codes and ids do not repeat within
 * a process until the int wraps.
 */
package unnamed;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;

import lanvivel.commons.CloveCommonApplication;
import lanvivel.commons.commonsplash.SplashActivity;
import lanvivel.commons.fitnesscommons.FitnessDatabase;
import lanvivel.commons.fitnesscommons.FitnessManageBuddiesActivity;
import lanvivel.commons.fitnesscommons.FitnessMessagesActivity;
import lanvivel.commons.fitnesscommons.model.FitnessCheerEvent;
import lanvivel.commons.inbox.model.CloveCMMessageTypes;
import lanvivel.commons.inbox.model.CloveCMNomineeAcceptStatus;
import lanvivel.commons.inbox.model.CloveInboxMessageTypes;
import lanvivel.commons.inbox.model.InboxMessageModel;
import lanvivel.commons.inbox.model.NominatedStatus;
import lanvivel.commons.tauwithnewdesign.TayBuddiesActivity;
import lanvivel.commons.tauwithnewdesign.ThinkingAboutYouWihtSlideLayout;

public class NotificationHelper {

    /**
     * Created when the class loads, so getInstance never returns null.
     */
    private static NotificationHelper instance = new NotificationHelper();

    /**
     * Incremented for each PendingIntent and each notify call. Distinct request codes stop a
     * FLAG_ONE_SHOT PendingIntent from matching an earlier one with an equal Intent. Distinct ids
     * keep a new notification from replacing an older one.
     */
    private int requestCode = 0;
    /**
     * One channel is used for every notification this class posts.
     */
    private String channelId ="covenet_channel_id";

    private NotificationHelper() {
    }

    public static synchronized NotificationHelper getInstance() {
        return instance;
    }

    /**
     * Stores a GENERIC_MESSAGE with empty name fields, then posts through the five-argument
     * showNotification, whose tap opens the fixed dashboard action.
     */
    public void notifyGenericMessage(Context context, String title, String message, long ts) {
        InboxMessageModel messageModel =
                new InboxMessageModel(
                        message,
                        CloveInboxMessageTypes.GENERIC_MESSAGE,
                        "",
                        "",
                        "",title, ts);
        InboxStore.getInstance().addMessage(context, messageModel);
        showNotification(
                context,
                AppResources.drawable.notificat,
                title,
                message,
                CloveInboxMessageTypes.GENERIC_MESSAGE);


    }

    /**
     * Stores the nominee's answer as NOMINEE_ACCEPT_REJECT_MESSAGE, with the name as the third
     * constructor argument, and opens the SafetyDashboard action on tap.
     */
    public void notifyNomineeAcceptReject(Context context,
                                          String title,
                                          String message,
                                          String nomineeName,
                                          CloveCMNomineeAcceptStatus status, long ts) {
        InboxMessageModel messageModel = new InboxMessageModel(
                message,
                CloveInboxMessageTypes.NOMINEE_ACCEPT_REJECT_MESSAGE,
                nomineeName,
                "",
                "",
                title, ts);

        Intent intent = new Intent("SafetyDashboard");
        // Both app-type branches put 1, so the dashboard is asked for position 1 whichever type is
        // set.
        if (AppDataStore.getAppType(context) == 0) {
            intent.putExtra("frament_pos", 1);
        } else {
            intent.putExtra("frament_pos", 1);
        }
        // SINGLE_TOP hands this intent to a dashboard already at the top of the stack instead of
        // starting a second copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Takes one requestCode, and showNotification takes the next as the notification id; for
        // example, with the counter at 6 the PendingIntent gets 6 and the notification 7.
        PendingIntent resultPendingIntent =
                PendingIntent.getActivity(context, requestCode++, intent, PendingIntent.FLAG_ONE_SHOT);

        InboxStore.getInstance().addMessage(context, messageModel);
        showNotification(
                context,
                AppResources.drawable.notificat,
                title,
                message,
                CloveInboxMessageTypes.NOMINEE_ACCEPT_REJECT_MESSAGE,
                resultPendingIntent);


    }

    /**
     * Only status NOMINATED stores a YOU_WERE_NOMINATED_MESSAGE, which InboxAdapter renders with
     * yes/no buttons. Any other status is stored as GENERIC_MESSAGE, a card without buttons. Here
     * the name goes in the fourth constructor argument.
     */
    public void notifyNominated(Context context,
                                String title,
                                String message,
                                String yourNomineeName,
                                NominatedStatus status, long ts) {

        CloveInboxMessageTypes messageType =
                CloveInboxMessageTypes.YOU_WERE_NOMINATED_MESSAGE;
        if (status != NominatedStatus.NOMINATED) {
            messageType = CloveInboxMessageTypes.GENERIC_MESSAGE;
        }

        InboxMessageModel messageModel = new InboxMessageModel(
                message,
                messageType,
                "",
                yourNomineeName,
                "",
                title, ts);


        Intent intent = new Intent("SafetyDashboard");
        // App type 0 asks for dashboard position 2; every other type asks for position 0.
        if (AppDataStore.getAppType(context) == 0) {
            intent.putExtra("frament_pos", 2);
        } else {
            intent.putExtra("frament_pos", 0);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent resultPendingIntent =
                PendingIntent.getActivity(context, requestCode++, intent, PendingIntent.FLAG_ONE_SHOT);

        InboxStore.getInstance().addMessage(context, messageModel);
        showNotification(
                context,
                AppResources.drawable.notificat,
                title,
                message,
                CloveInboxMessageTypes.YOU_WERE_NOMINATED_MESSAGE,
                resultPendingIntent);

    }

    /**
     * Stores a YOU_WERE_INVITED_MESSAGE, which InboxAdapter gives invitation yes/no buttons. It
     * uses the same dashboard positions as notifyNominated.
     */
    public void notifyInvited(Context context,
                              String title,
                              String message,
                              String yourInviteeName,
                              long ts) {



        InboxMessageModel messageModel = new InboxMessageModel(
                message,
                CloveInboxMessageTypes.YOU_WERE_INVITED_MESSAGE,
                "",
                yourInviteeName,
                "",
                title, ts);


        Intent intent = new Intent("SafetyDashboard");
        if (AppDataStore.getAppType(context) == 0) {
            intent.putExtra("frament_pos", 2);
        } else {
            intent.putExtra("frament_pos", 0);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent resultPendingIntent =
                PendingIntent.getActivity(context, requestCode++, intent, PendingIntent.FLAG_ONE_SHOT);

        InboxStore.getInstance().addMessage(context, messageModel);
        showNotification(
                context,
                AppResources.drawable.notificat,
                title,
                message,
                CloveInboxMessageTypes.YOU_WERE_INVITED_MESSAGE,
                resultPendingIntent);

    }

    /**
     * Posts without an inbox entry; the null argument selects the five-argument overload, so the
     * tap opens the fixed dashboard action.
     */
    public void notifyPlain(Context context, String title, String message, String type) {
        showNotification(
                context,
                AppResources.drawable.notificat,
                title,
                message, null);
    }

    /**
     * Builds and posts a notification whose tap opens a fixed dashboard action instead of a
     * caller's target. Each call moves requestCode on by two. From 0, the PendingIntent gets 0 and
     * the notification id 1, and the next call starts at 2.
     */
    private void showNotification(Context context,
                                  int icon,
                                  String title,
                                  String message,
                                  CloveInboxMessageTypes type) {

        Application application = null;
        // Only Activity and Application contexts yield an Application; any other context, such as
        // a Service, leaves it null and keeps the default branding.
        if (context instanceof Activity) {
            application = ((Activity) context).getApplication();
        } else if (context instanceof AppCompatActivity) {
            application = ((AppCompatActivity) context).getApplication();
        } else if (context instanceof Application) {
            application = (Application) context;
        }

        // Defaults come first (given small icon, white accent, default large icon); the block
        // below replaces all three for the alternate application type.
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context,channelId);
        builder.setSmallIcon(icon);
        builder.setColor(ContextCompat.getColor(context, AppResources.color.white));
        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), AppResources.mipmap.ic_launcher_titanwe));
        builder.setContentTitle(title);

        // The null check comes first, so getApplicationType is never called with null.
        if (application != null && SplashActivity.getApplicationType(application) == CloveCommonApplication.ApplicationType.APPLICATION_TYPE_CLOVENET) {
            builder.setSmallIcon(AppResources.drawable.notificat_covenet);
            builder.setColor(ContextCompat.getColor(context, AppResources.color.clover_color));
            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), AppResources.mipmap.ic_launcher_covenet));
        }

        builder.setContentText(message);
        builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        // BigTextStyle shows the whole message when expanded, where plain content text is cut to
        // one line; auto-cancel removes the notification once it is tapped.
        builder.setStyle(new NotificationCompat.BigTextStyle().bigText(message));
        builder.setAutoCancel(true);

        Intent intent = new Intent("CloveCloveNetDashBoardActivityIF");
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent resultPendingIntent =
                PendingIntent.getActivity(context, requestCode++, intent, PendingIntent.FLAG_ONE_SHOT);
        builder.setContentIntent(resultPendingIntent);

        NotificationManager manager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist from API 26, and there a notification without a registered
        // channel is not shown. Creating a channel whose id already exists does not reset its
        // importance or the user's settings for it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel mChannel = new NotificationChannel(channelId, "COVENET notification", importance);
            manager.createNotificationChannel(mChannel);
        }
        // Second use of the counter in this call, so the notification id always differs from the
        // PendingIntent's code.
        manager.notify(requestCode++, builder.build());
    }

    /**
     * Same build as the five-argument overload, except the tap fires the caller's PendingIntent.
     * The caller has already taken one requestCode for that intent, and this call takes one more
     * for the notification id.
     */
    private void showNotification(Context context,
                                  int icon,
                                  String title,
                                  String message,
                                  CloveInboxMessageTypes type,
                                  PendingIntent intent) {


        Application application = null;
        if (context instanceof Activity) {
            application = ((Activity) context).getApplication();
        } else if (context instanceof AppCompatActivity) {
            application = ((AppCompatActivity) context).getApplication();
        } else if (context instanceof Application) {
            application = (Application) context;
        }


        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context,channelId);
        builder.setSmallIcon(icon);

        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), AppResources.mipmap.ic_launcher_titanwe));
        builder.setContentTitle(title);
        builder.setColor(ContextCompat.getColor(context, AppResources.color.white));

        if (application != null && SplashActivity.getApplicationType(application) == CloveCommonApplication.ApplicationType.APPLICATION_TYPE_CLOVENET) {
            builder.setSmallIcon(AppResources.drawable.notificat_covenet);
            builder.setColor(ContextCompat.getColor(context, AppResources.color.clover_color));
            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), AppResources.mipmap.ic_launcher_covenet));
        }
        builder.setContentText(message);
        builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        builder.setStyle(new NotificationCompat.BigTextStyle().bigText(message));
        builder.setAutoCancel(true);

        builder.setContentIntent(intent);

        NotificationManager manager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel mChannel = new NotificationChannel(channelId, "COVENET notification", importance);

            manager.createNotificationChannel(mChannel);
        }
        manager.notify(requestCode++, builder.build());
    }

     /**
      * Stores the invitee's answer as GENERIC_MESSAGE, with the name as the fourth constructor
      * argument, so its inbox card has no buttons.
      */
     public void notifyInviteeAcceptReject(Context context,
                                          String title,
                                          String message,
                                          String inviteeName,
                                           long ts) {
        InboxMessageModel messageModel = new InboxMessageModel(
                message,
                CloveInboxMessageTypes.GENERIC_MESSAGE,
                "",
                inviteeName,
                "",
                title, ts);


        Intent intent = new Intent("SafetyDashboard");
        // Both branches put 1, the same as in notifyNomineeAcceptReject.
        if (AppDataStore.getAppType(context) == 0) {
            intent.putExtra("frament_pos", 1);
        } else {
            intent.putExtra("frament_pos", 1);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent resultPendingIntent =
                PendingIntent.getActivity(context, requestCode++, intent, PendingIntent.FLAG_ONE_SHOT);

        InboxStore.getInstance().addMessage(context, messageModel);
        showNotification(
                context,
                AppResources.drawable.notificat,
                title,
                message,
                CloveInboxMessageTypes.INVITEE_ACCEPT_REJECT_MESSAGE,
                resultPendingIntent);


    }

    /**
     * Explicit intent to FitnessManageBuddiesActivity with is_from_dashboard true; nothing is
     * stored in the inbox.
     */
    public void notifyFitnessBuddy(Context context, String title, String message) {
        Intent intent = new Intent(context, FitnessManageBuddiesActivity.class);
        intent.putExtra("is_from_dashboard", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent resultPendingIntent =
                PendingIntent.getActivity(context, requestCode++, intent, PendingIntent.FLAG_ONE_SHOT);

        showNotification(context, AppResources.drawable.notificat, title, message,
                CloveInboxMessageTypes.FITNESS_ACCEPT_REJECT_MESSAGE, resultPendingIntent);

    }

    /**
     * Picks a tap target from the message type. Only PANIC_USE_TRAIL_MODE_MESSAGE also adds an
     * inbox entry. A type not listed, or null, posts nothing and leaves requestCode unchanged.
     */
    public void notifyByType(Context context, String title, String message, CloveCMMessageTypes type,
                             long ts) {
        if (type == CloveCMMessageTypes.PANIC_USE_TRAIL_MODE_MESSAGE) {

            InboxMessageModel messageModel =
                    new InboxMessageModel(
                            message,
                            CloveInboxMessageTypes.GENERIC_MESSAGE,
                            "",
                            "",
                            "",title,ts);
            InboxStore.getInstance().addMessage(context, messageModel);


            // Implicit intent by action, so the tap resolves only if an activity declares the
            // drillmode action.
            Intent intent = new Intent("drillmode");
            intent.putExtra("is_from_dashboard", true);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent resultPendingIntent =
                    PendingIntent.getActivity(context, requestCode++, intent, PendingIntent.FLAG_ONE_SHOT);

            showNotification(context, AppResources.drawable.notificat, title, message,
                    CloveInboxMessageTypes.FITNESS_ACCEPT_REJECT_MESSAGE, resultPendingIntent);

        } else if (type == CloveCMMessageTypes.FITNESSBUDDY_REQUEST_PENDING_MESSAGE) {
            // Both fitness-buddy types open the same manage screen with is_from_dashboard true.
            Intent intent = new Intent(context, FitnessManageBuddiesActivity.class);
            intent.putExtra("is_from_dashboard", true);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent resultPendingIntent =
                    PendingIntent.getActivity(context, requestCode++, intent, PendingIntent.FLAG_ONE_SHOT);

            showNotification(context, AppResources.drawable.notificat, title, message,
                    CloveInboxMessageTypes.FITNESS_ACCEPT_REJECT_MESSAGE, resultPendingIntent);
        } else if (type == CloveCMMessageTypes.FITNESSBUDDY_LESS_BUDDIES_MESSAGE) {

            Intent intent = new Intent(context, FitnessManageBuddiesActivity.class);
            intent.putExtra("is_from_dashboard", true);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent resultPendingIntent =
                    PendingIntent.getActivity(context, requestCode++, intent, PendingIntent.FLAG_ONE_SHOT);

            showNotification(context, AppResources.drawable.notificat, title, message,
                    CloveInboxMessageTypes.FITNESS_ACCEPT_REJECT_MESSAGE, resultPendingIntent);

        } else if (type == CloveCMMessageTypes.TAU_NOT_CONFIGURED_MESSAGE) {
            // Opens the thinking-about-you slide screen directly.
            Intent intent = new Intent(context, ThinkingAboutYouWihtSlideLayout.class);
            intent.putExtra("is_from_dashboard", true);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent resultPendingIntent =
                    PendingIntent.getActivity(context, requestCode++, intent, PendingIntent.FLAG_ONE_SHOT);

            showNotification(context, AppResources.drawable.notificat, title, message,
                    CloveInboxMessageTypes.FITNESS_ACCEPT_REJECT_MESSAGE, resultPendingIntent);

        } else if (type == CloveCMMessageTypes.SAFETYNET_LESS_NOMINEE_MESSAGE) {

            // The four safety-net types and the whitelist type all open the SafetyDashboard action
            // with is_from_dashboard and no frament_pos extra.
            Intent intent = new Intent("SafetyDashboard");
            intent.putExtra("is_from_dashboard", true);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent resultPendingIntent =
                    PendingIntent.getActivity(context, requestCode++, intent, PendingIntent.FLAG_ONE_SHOT);

            showNotification(context, AppResources.drawable.notificat, title, message,
                    CloveInboxMessageTypes.FITNESS_ACCEPT_REJECT_MESSAGE, resultPendingIntent);


        } else if (type == CloveCMMessageTypes.SAFETYNET_LESS_INVITEE_MESSAGE) {
            Intent intent = new Intent("SafetyDashboard");
            intent.putExtra("is_from_dashboard", true);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent resultPendingIntent =
                    PendingIntent.getActivity(context, requestCode++, intent, PendingIntent.FLAG_ONE_SHOT);

            showNotification(context, AppResources.drawable.notificat, title, message,
                    CloveInboxMessageTypes.FITNESS_ACCEPT_REJECT_MESSAGE, resultPendingIntent);
        } else if (type == CloveCMMessageTypes.SAFETYNET_NOMINEE_REQUEST_PENDING_MESSAGE) {
            Intent intent = new Intent("SafetyDashboard");
            intent.putExtra("is_from_dashboard", true);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent resultPendingIntent =
                    PendingIntent.getActivity(context, requestCode++, intent, PendingIntent.FLAG_ONE_SHOT);
            showNotification(context, AppResources.drawable.notificat, title, message,
                    CloveInboxMessageTypes.FITNESS_ACCEPT_REJECT_MESSAGE, resultPendingIntent);

        } else if (type == CloveCMMessageTypes.SAFETYNET_INVITEE_REQUEST_PENDING_MESSAGE) {
            Intent intent = new Intent("SafetyDashboard");
            intent.putExtra("is_from_dashboard", true);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent resultPendingIntent =
                    PendingIntent.getActivity(context, requestCode++, intent, PendingIntent.FLAG_ONE_SHOT);

            showNotification(context, AppResources.drawable.notificat, title, message,
                    CloveInboxMessageTypes.FITNESS_ACCEPT_REJECT_MESSAGE, resultPendingIntent);

        } else if (type == CloveCMMessageTypes.TELEPHONE_WHITELIST_DND_MESSAGE) {

            Intent intent = new Intent("SafetyDashboard");
            intent.putExtra("is_from_dashboard", true);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent resultPendingIntent =
                    PendingIntent.getActivity(context, requestCode++, intent, PendingIntent.FLAG_ONE_SHOT);

            showNotification(context, AppResources.drawable.notificat, title, message,
                    CloveInboxMessageTypes.FITNESS_ACCEPT_REJECT_MESSAGE, resultPendingIntent);
        }
    }

    /**
     * Records the cheer in FitnessDatabase with the current time from currentTimeStamp. Then it
     * posts a FitnessCheerEvent on the shared bus for subscribers and notifies under the sender's
     * name, opening FitnessMessagesActivity. Nothing is added to the inbox.
     */
    public void notifyFitnessCheer(Context context, String senderCode, String senderName,
                                   String cheerType, String message) {
        String timestamp = CloveHelper.currentTimeStamp();
        FitnessDatabase.getInstance().insertNotification(senderCode, senderName, cheerType, message, timestamp);
        BusProvider.getInstance().getBus().post(new FitnessCheerEvent());
        Intent intent = new Intent(context, FitnessMessagesActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent resultPendingIntent =
                PendingIntent.getActivity(context, requestCode++, intent, PendingIntent.FLAG_ONE_SHOT);
        showNotification(context, AppResources.drawable.notificat, senderName, message,
                CloveInboxMessageTypes.FITNESSBUDDY_CHEER_MESSAGE, resultPendingIntent);
    }

    /**
     * Opens TayBuddiesActivity with tau_pos 0; the sender code, not a name, becomes the
     * notification title.
     */
    public void notifyThinkingAboutYou(Context context,String senderCode,String message) {
        Intent intent = new Intent(context, TayBuddiesActivity.class);
        intent.putExtra("tau_pos",0);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent resultPendingIntent =
                PendingIntent.getActivity(context, requestCode++, intent, PendingIntent.FLAG_ONE_SHOT);

        showNotification(context, AppResources.drawable.notificat, senderCode, message,
                CloveInboxMessageTypes.THINKING_ABOUT_YOU, resultPendingIntent);


    }

    /**
     * Differs from notifyThinkingAboutYou only in passing tau_pos 1.
     */
    public void notifyThinkingAboutYouSecondTab(Context context,String senderCode,String message) {
        Intent intent = new Intent(context, TayBuddiesActivity.class);
        intent.putExtra("tau_pos",1);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent resultPendingIntent =
                PendingIntent.getActivity(context, requestCode++, intent, PendingIntent.FLAG_ONE_SHOT);

        showNotification(context, AppResources.drawable.notificat, senderCode, message,
                CloveInboxMessageTypes.THINKING_ABOUT_YOU, resultPendingIntent);


    }

    /**
     * Targets the slide-layout screen with tau_pos 0. Unlike the other targets it sets no
     * FLAG_ACTIVITY_SINGLE_TOP, so the launch follows only the activity's declared launch mode.
     */
    public void notifySmileBack(Context context, String senderCode, String message) {

        Intent intent = new Intent(context, ThinkingAboutYouWihtSlideLayout.class);
        intent.putExtra("tau_pos",0);
        PendingIntent resultPendingIntent =
                PendingIntent.getActivity(context, requestCode++, intent, PendingIntent.FLAG_ONE_SHOT);

        showNotification(context, AppResources.drawable.notificat, senderCode, message,
                CloveInboxMessageTypes.SMILE_BACK, resultPendingIntent);
    }
}
