/*
 * Receives Firebase Cloud Messaging pushes and turns each one into local side effects. Before
 * handling a push it checks that CloveNetService is running; for the Clove application type it
 * also checks for a Bluetooth handler service and sends a broadcast if that is absent. Pushes with
 * a notification part are shown as plain notifications. Data-only pushes are bound by Gson to a
 * CloveCMMessage envelope, and its type picks a case that parses the inner JSON string into a
 * specific model. Each case then raises counters in AppDataStore, shows a notification, posts an
 * event on the shared bus or starts a refresh service. Survey pushes build a notification with up
 * to three answer buttons, and the nested OnClickListener handles their broadcasts.
 */
package lanvivel.commons.firebaseservices;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import lanvivel.commons.CloveCommonApplication;
import lanvivel.commons.commonsplash.SplashActivity;
import lanvivel.commons.fitnesscommons.FitnessCMCheerCloverMessage;
import lanvivel.commons.fitnesscommons.FitnessCMMessage;
import lanvivel.commons.fitnesscommons.FitnessDatabase;
import lanvivel.commons.inbox.model.CloveCMGenericMessage;
import lanvivel.commons.inbox.model.CloveCMHealthCheckMessage;
import lanvivel.commons.inbox.model.CloveCMInviteeAcceptRejectMessage;
import lanvivel.commons.inbox.model.CloveCMMessage;
import lanvivel.commons.inbox.model.CloveCMMessageTypes;
import lanvivel.commons.inbox.model.CloveCMNetUserYouWereInvitedMessage;
import lanvivel.commons.inbox.model.CloveCMNetUserYouWereNominatedMessage;
import lanvivel.commons.inbox.model.CloveCMNomineeAcceptRejectMessage;
import lanvivel.commons.inbox.model.CloveCMPanicEndMessage;
import lanvivel.commons.inbox.model.CloveCMPanicMessage;
import lanvivel.commons.inbox.model.CloveNetCMGetLocationMessage;
import lanvivel.commons.model.entities.SurveyModel;
import lanvivel.commons.model.server.MyCloverResponsibilities;
import lanvivel.commons.nearbydevices.CloveCMNearByUserMessage;
import lanvivel.commons.nearbydevices.ScanNearByDeviceService;
import lanvivel.commons.service.CloveNetService;
import lanvivel.commons.smsmodule.PanicMessage;
import lanvivel.commons.thinkingaboutyou.CloveCMThinkingAboutYouMessage;
import lanvivel.commons.thinkingaboutyou.TAUAceeptRejectMessage;
import lanvivel.commons.thinkingaboutyou.TAUNewRequestMessage;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;

import unnamed.AppDataStore;
import unnamed.AppResources;
import unnamed.BusProvider;
import unnamed.AppLogger;
import unnamed.NotificationHelper;
import unnamed.PrefKey;
import unnamed.PreferenceUtil;

/**
 * Holds no state apart from TAG. Each call builds its own Gson and reaches singletons, so calls
 * share state only through AppDataStore, PreferenceUtil, FitnessDatabase and the bus.
 */
public class CloveFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = CloveFirebaseMessagingService.class.getName();

    /**
     * Runs once for each delivered push. A failure in the service check is printed and ignored,
     * and a parse or handler failure in the data branch is caught and logged. The metadata logging
     * at the end therefore runs for every push.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
            // Any exception while querying or starting services is printed and swallowed, so the
            // push itself is still processed below.
            try {
                //make sure our services are running before handling the message
                ensureServicesRunning();
            }
            catch(Exception e)  {
                e.printStackTrace();
            }
            // A push that carries a notification part is only displayed. Its data map, if any, is
            // never parsed, and no counter, bus event or service is touched.
            if(remoteMessage.getNotification() != null) {

                //Do not do any further processing, simply display the notification
                NotificationHelper.getInstance().notifyPlain(getApplicationContext(), remoteMessage.getNotification().getTitle(), remoteMessage.getNotification().getBody(), null);
            }
            else {

                Gson gson = new Gson();
                // The data map is turned back into JSON so Gson can bind it to CloveCMMessage.
                // Each case then parses getMessageJsonString() into its own class.
                String dataStr = gson.toJson(remoteMessage.getData());
                AppLogger.debug(TAG, dataStr);

                try {
                    // Gson leaves fields absent from the data map at their defaults, so a push
                    // without a message type gives a null type here. The timestamp is read once
                    // and shared by every case that passes a time on.
                    CloveCMMessage cloveCMMessage = gson.fromJson(dataStr, CloveCMMessage.class);
                    long timestamp = cloveCMMessage.getTimeStamp();

                    // Switching on a null enum would throw NullPointerException, so null becomes
                    // BAD_MESSAGE. No case handles BAD_MESSAGE, so it reaches default and is only
                    // logged.
                    if ( cloveCMMessage.getMessageType() == null ) {
                        cloveCMMessage.setMessageType(CloveCMMessageTypes.BAD_MESSAGE);
                    }
                    // Each case parses getMessageJsonString() into the model for its type. If the
                    // inner JSON cannot be parsed, Gson throws, the rest of that case is skipped
                    // and the outer catch logs the exception.
                    switch( cloveCMMessage.getMessageType() ) {
                        case GENERIC_MESSAGE: {
                            AppLogger.debug(TAG, "Generic Message received " + cloveCMMessage.getMessageJsonString());
                            CloveCMGenericMessage message = gson.fromJson(cloveCMMessage.getMessageJsonString(), CloveCMGenericMessage.class);
                            // The generic notification gets the envelope timestamp rather than a
                            // time taken on the device.
                            NotificationHelper.getInstance().notifyGenericMessage(getApplicationContext(), message.getTitle(), message.getMessage(), timestamp);
                        }
                        break;

                        case NOMINEE_ACCEPT_REJECT_MESSAGE: {
                            AppLogger.debug(TAG, "Nominee Accept/Reject Msg received " + cloveCMMessage.getMessageJsonString());
                            CloveCMNomineeAcceptRejectMessage message = gson.fromJson(cloveCMMessage.getMessageJsonString(), CloveCMNomineeAcceptRejectMessage.class);

                            //increment the safety notification counter
                            int safetyNotificationCounter = AppDataStore.getSafetyNotificationCount(this);
                            // One accept/reject raises the nominee-side safety count by one, for
                            // example 2 to 3. The new count is stored before the notification is
                            // shown and the nominee refresh service is started.
                            safetyNotificationCounter++;
                            AppDataStore.setSafetyNotificationCount(this, safetyNotificationCounter);

                            //Notify the Clover
                            NotificationHelper.getInstance().notifyNomineeAcceptReject(getApplicationContext(), message.getTitle(), message.getFullMessage(), message.getNomineeUserId(), message.getStatus(), timestamp);
                            //Start the service to refresh the nominee details
                            AppDataStore.startNomineesService(getApplicationContext());
                        }
                        break;


                        // Nomination changes go to the Clover-side counter
                        // (getSafetyCloverToNotificationCount), which is separate from the counter
                        // used by the nominee and invitee accept/reject cases.
                        case YOU_WERE_NOMINATED_REMOVED_MESSAGE: {
                            AppLogger.debug(TAG, "You were nominated msg received " + cloveCMMessage.getMessageJsonString());
                            CloveCMNetUserYouWereNominatedMessage message = gson.fromJson(cloveCMMessage.getMessageJsonString(), CloveCMNetUserYouWereNominatedMessage.class);


                            //increment the safety notification counter for Clover
                            int safetyNotificationCounter = AppDataStore.getSafetyCloverToNotificationCount(this);
                            // Pre-increment stores the old value plus one, so a count of 0 is
                            // saved as 1.
                            AppDataStore.setSafetyCloverToNotificationCount(this, ++safetyNotificationCounter);

                            //generate notification for Clover
                            NotificationHelper.getInstance().notifyNominated(getApplicationContext(), message.getTitle(), message.getFullMessage(), message.getCloveUserId(), message.getStatus(), timestamp);


                            //start the service to refresh responsibilities
                            AppDataStore.startResponsibilitiesService(getApplicationContext());
                        }
                        break;

                        case YOU_WERE_INVITED_REMOVED_MESSAGE: {
                            AppLogger.debug(TAG, "You were Invited msg received " + cloveCMMessage.getMessageJsonString());
                            CloveCMNetUserYouWereInvitedMessage message = gson.fromJson(cloveCMMessage.getMessageJsonString(), CloveCMNetUserYouWereInvitedMessage.class);


                            //increment the safety notification count for Clover
                            int cloverSafetyNotificationCount = AppDataStore.getSafetyCloverToNotificationCount( this);
                            AppDataStore.setSafetyCloverToNotificationCount( this, ++cloverSafetyNotificationCount);

                            //generate notification for Clover
                            NotificationHelper.getInstance().notifyInvited(getApplicationContext(), message.getTitle(), message.getFullMessage(), message.getInviterUserId(), timestamp);


                            //update responsibilities and start the responsibilities service
                            BusProvider.getInstance().getBus().post(new MyCloverResponsibilities());
                            // Unlike the nominated case, this one also posts a new
                            // MyCloverResponsibilities on the bus before starting the
                            // responsibilities service. Bus subscribers are told in addition to
                            // the service refresh.
                            AppDataStore.startResponsibilitiesService(getApplicationContext());


                        }
                        break;

                        case INVITEE_ACCEPT_REJECT_MESSAGE: {
                            // Logs the message type rather than the inner JSON, unlike the other
                            // accept/reject cases.
                            AppLogger.debug(TAG, "Invitee accept/reject message received" + cloveCMMessage.getMessageType());
                            CloveCMInviteeAcceptRejectMessage message = gson.fromJson( cloveCMMessage.getMessageJsonString(), CloveCMInviteeAcceptRejectMessage.class);

                            //increase the safety net notification counter for Nominee
                            int safetyNotificationCounter = AppDataStore.getSafetyNotificationCount(this);
                            // Shares the safety notification counter with
                            // NOMINEE_ACCEPT_REJECT_MESSAGE, so both kinds of reply add to one
                            // total.
                            AppDataStore.setSafetyNotificationCount(this, ++safetyNotificationCounter);

                            //generate notification for Nominee
                            NotificationHelper.getInstance().notifyInviteeAcceptReject(getApplicationContext(), message.getTitle(), message.getFullMessage(), message.getCloveNetUserId(), timestamp);

                            //update safety net and start invitees service
                            AppDataStore.startInviteesService(getApplicationContext());

                        }
                        break;

                        case THINKING_ABOUT_YOU:
                        {
                            // Uses the same model and the same notifySmileBack call as SMILE_BACK.
                            // It differs by also raising the tau notification counter and
                            // refreshing the connection list.
                            CloveCMThinkingAboutYouMessage message = gson.fromJson(cloveCMMessage.getMessageJsonString(), CloveCMThinkingAboutYouMessage.class);

                            NotificationHelper.getInstance().notifySmileBack(getApplicationContext(), message.getSenderName(), message.getText());

                            //increment the tau notification counter
                            int tauNotificationCounter = AppDataStore.getTauNotificationCount(this);
                            AppDataStore.setTauNotificationCount(this, ++tauNotificationCounter);

                            //increment my safety net rcvd tau message count
                            int tauMessageCount = AppDataStore.getTauMessageCount(this);
                            AppDataStore.setTauMessageCount(this, ++tauMessageCount);

                            //update the incoming tau list
                            AppDataStore.startTauLogService(getApplicationContext());
                            AppDataStore.startConnectionListService(getApplicationContext());

                        }
                        break;

                        case SMILE_BACK:
                        {
                            // A smile back raises only the received tau message count and
                            // refreshes the tau log. The tau notification counter and the
                            // connection list are left unchanged.
                            CloveCMThinkingAboutYouMessage message = gson.fromJson(cloveCMMessage.getMessageJsonString(), CloveCMThinkingAboutYouMessage.class);

                            NotificationHelper.getInstance().notifySmileBack(getApplicationContext(), message.getSenderName(), message.getText());

                            //increment my safety net rcvd tau message count
                            int tauMessageCount = AppDataStore.getTauMessageCount(this);
                            AppDataStore.setTauMessageCount(this, ++tauMessageCount);

                            //update the incoming tau list -- no need to update connection list
                            AppDataStore.startTauLogService(getApplicationContext());

                        }

                        break;

                        case THINKINGABOUTYOU_ACCEPT_REJECT_MESSAGE:
                        {
                            // Raises the same tau accept/reject counter as
                            // TAU_NEW_REQUEST_MESSAGE, and both refresh the connection list
                            // afterwards.
                            TAUAceeptRejectMessage message = gson.fromJson(cloveCMMessage.getMessageJsonString(), TAUAceeptRejectMessage.class);
                            NotificationHelper.getInstance().notifyThinkingAboutYou(getApplicationContext(), message.getRecipientName(), message.getMessage());

                            //increase tau request accept/reject count
                            int value = AppDataStore.getTauAcceptRejectCount(this);
                            AppDataStore.setTauAcceptRejectCount(this, ++value);

                            AppDataStore.startConnectionListService(getApplicationContext());

                        }
                        break;

                        case PANIC_ALERT_MESSAGE:
                        {
                            AppLogger.debug(TAG, "Panic Message received " + cloveCMMessage.getMessageJsonString());
                            // No notification is built here. The parsed alert is converted into a
                            // PanicMessage and handed to bus subscribers.
                            CloveCMPanicMessage panicMessage = gson.fromJson(cloveCMMessage.getMessageJsonString(), CloveCMPanicMessage.class);

                            // getTestMode() == 1 becomes true. Any other value, 0 included, becomes false.
                            // The second-level case always passes false here.
                            PanicMessage panicMessage2 = new PanicMessage(
                                    panicMessage.getLatitude(),
                                    panicMessage.getLongitude(),
                                    panicMessage.getPanicCode(),
                                    panicMessage.getNeedyId(),
                                    panicMessage.getNeedyName(),
                                    panicMessage.getTestMode() == 1,
                                    timestamp,
                                    panicMessage.getNeedyDpUrl()
                            );
                            // false marks a first-level alert.
                            // PANIC_ALERT_MESSAGE_FOR_SECOND_LEVEL builds the same object with
                            // true, which is the only field that tells the two apart.
                            panicMessage2.setSecondLevel(false);
                            BusProvider.getInstance().getBus().post(panicMessage2);
                        }
                        break;

                        case PANIC_GET_LOCATION_MESSAGE:
                        {
                            AppLogger.debug(TAG, "Request Location received " + cloveCMMessage.getMessageJsonString());
                            CloveNetCMGetLocationMessage panicGetLocationMessage = gson.fromJson(cloveCMMessage.getMessageJsonString(), CloveNetCMGetLocationMessage.class);

                            // The parsed location request is posted on the bus as it stands, with
                            // no conversion and no notification.
                            BusProvider.getInstance().getBus().post(panicGetLocationMessage);
                        }
                        break;


                        case HEALTH_CHECK_MESSAGE:
                        {
                            AppLogger.debug(TAG, "Health Check Message received " + cloveCMMessage.getMessageJsonString());
                            CloveCMHealthCheckMessage healthCheckMessage = gson.fromJson(cloveCMMessage.getMessageJsonString(), CloveCMHealthCheckMessage.class);

                        }
                        break;

                        case PANIC_END_MESSAGE:
                        {
                            //if the clove net service isn't running, start it.
                            boolean coveNetServiceRunning = false;
                            // Scans the running services by class name to see whether
                            // CloveNetService is among them. The loop keeps going after a match,
                            // but the flag only ever turns true, so the result is the same.
                            ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                                if (CloveNetService.class.getName().equals(service.service.getClassName())) {
                                    coveNetServiceRunning = true;
                                }
                            }
                            if(!coveNetServiceRunning) {
                                // The start request is issued before the end event is posted on
                                // the bus.
                                startService(new Intent(this, CloveNetService.class));

                            }

                            AppLogger.debug(TAG, "Panic End Message received");
                            CloveCMPanicEndMessage panicEndMessage = gson.fromJson(cloveCMMessage.getMessageJsonString(), CloveCMPanicEndMessage.class);
                            BusProvider.getInstance().getBus().post(panicEndMessage);
                        }
                        break;

                        case PANIC_ALERT_MESSAGE_FOR_SECOND_LEVEL:
                        {
                            AppLogger.debug(TAG, "Panic Message received at second level " + cloveCMMessage.getMessageJsonString());
                            CloveCMPanicMessage panicMessage = gson.fromJson(cloveCMMessage.getMessageJsonString(), CloveCMPanicMessage.class);

                            // Built from the same fields as the first-level alert, except that
                            // test mode is fixed to false whatever the payload holds.
                            PanicMessage panicMessage2 = new PanicMessage(
                                    panicMessage.getLatitude(),
                                    panicMessage.getLongitude(),
                                    panicMessage.getPanicCode(),
                                    panicMessage.getNeedyId(),
                                    panicMessage.getNeedyName(),
                                    false,
                                    timestamp,
                                    panicMessage.getNeedyDpUrl()
                            );
                            // true tells subscribers this alert came from the second level.
                            panicMessage2.setSecondLevel(true);
                            BusProvider.getInstance().getBus().post(panicMessage2);
                        }
                        break;

                        case FITNESSBUDDY_ACCEPT_REJECT_REQUEST_MESSAGE:
                        {
                            // The accept/reject and new-request cases run identical steps: raise
                            // the fitness notification counter by one, notify with the buddy name
                            // and message, then refresh the fitness clovers.
                            FitnessCMMessage fitnessCMMessage = gson.fromJson(cloveCMMessage.getMessageJsonString(), FitnessCMMessage.class);
                            //increment the fitness notification counter
                            int fitnessNotificationCounter = AppDataStore.getFitnessNotificationCount(this);
                            ++fitnessNotificationCounter;
                            AppDataStore.setFitnessNotificationCount(this, fitnessNotificationCounter);
                            //post notification
                            NotificationHelper.getInstance().notifyFitnessBuddy(getApplicationContext(), fitnessCMMessage.getBuddyUserName(), fitnessCMMessage.getMessage());
                            //start the fitness clover service
                            AppDataStore.startFitnessCloversService(getApplicationContext());

                        }
                        break;

                        case FITNESSBUDDY_NEW_REQUEST_MESSAGE:
                        {
                            FitnessCMMessage fitnessCMMessage = gson.fromJson(cloveCMMessage.getMessageJsonString(), FitnessCMMessage.class);
                            //increment the fitness notification counter
                            int fitnessNotificationCounter = AppDataStore.getFitnessNotificationCount(this);
                            ++fitnessNotificationCounter;
                            AppDataStore.setFitnessNotificationCount(this, fitnessNotificationCounter);
                            //post notification
                            NotificationHelper.getInstance().notifyFitnessBuddy(getApplicationContext(), fitnessCMMessage.getBuddyUserName(), fitnessCMMessage.getMessage());
                            //start the fitness clover service
                            AppDataStore.startFitnessCloversService(getApplicationContext());

                        }
                        break;

                        case FITNESSBUDDY_UNFRIEND_MESSAGE:
                        {
                            FitnessCMMessage fitnessCMMessage = gson.fromJson(cloveCMMessage.getMessageJsonString(), FitnessCMMessage.class);
                            // An unfriend deletes the stored notifications whose sender is the
                            // former buddy. It raises no counter and shows no notification, only
                            // refreshing the fitness clovers list.
                            FitnessDatabase.getInstance().deleteNotificationsBySender(fitnessCMMessage.getBuddyUserId());
                            //start the fitness clover service
                            AppDataStore.startFitnessCloversService(getApplicationContext());
                        }
                        break;

                        case FITNESSBUDDY_CHEER_MESSAGE:
                        {
                            FitnessCMCheerCloverMessage fitnessCMCheerCloverMessage = gson.fromJson(cloveCMMessage.getMessageJsonString(), FitnessCMCheerCloverMessage.class);
                            //increment fitness cheer count.
                            int fitnessCheerCount = AppDataStore.getFitnessCheerCount(this);
                            // The cheer count is separate from the fitness notification counter,
                            // so cheers and buddy requests are counted apart.
                            ++fitnessCheerCount;
                            AppDataStore.setFitnessCheerCount(this, fitnessCheerCount);
                            //notify fitness cheer to the user
                            NotificationHelper.getInstance().notifyFitnessCheer(getApplicationContext(),
                                    fitnessCMCheerCloverMessage.getSenderUserId(),
                                    fitnessCMCheerCloverMessage.getSenderUserName(),
                                    fitnessCMCheerCloverMessage.getType(),
                                    fitnessCMCheerCloverMessage.getMessage()
                                    );
                        }
                        break;

                        case TAU_NEW_REQUEST_MESSAGE:
                        {
                            TAUNewRequestMessage tauNewReqestMessage = gson.fromJson( cloveCMMessage.getMessageJsonString(), TAUNewRequestMessage.class );
                            // Shown through the second-tab variant of the thinking-about-you
                            // notification. It shares the accept/reject counter with
                            // THINKINGABOUTYOU_ACCEPT_REJECT_MESSAGE.
                            NotificationHelper.getInstance().notifyThinkingAboutYouSecondTab(getApplicationContext(), tauNewReqestMessage.getSenderUserName(), tauNewReqestMessage.getMessage() );

                            //increase tau request accept/reject count
                            int value = AppDataStore.getTauAcceptRejectCount(this);
                            AppDataStore.setTauAcceptRejectCount(this, ++value);

                            AppDataStore.startConnectionListService(getApplicationContext());
                        }
                        break;

                        case PANIC_SCAN_NEAR_BY_DEVICE_MESSAGE:
                        {
                            CloveCMNearByUserMessage cloveCMNearByMessage = gson.fromJson(cloveCMMessage.getMessageJsonString(), CloveCMNearByUserMessage.class);
                            Intent startNearByDeviceActivity = new Intent(this, ScanNearByDeviceService.class);
                            // Only the panic code is passed on to ScanNearByDeviceService, under
                            // the extra key panic_code_extra.
                            startNearByDeviceActivity.putExtra("panic_code_extra", cloveCMNearByMessage.getPanicCode());
                            startService(startNearByDeviceActivity);
                        }
                        break;

                        case SOFTWARE_UPDATE_CHECK:
                        {
                            //Set the software update check flag.
                            PreferenceUtil.put(this, PrefKey.SOFTWARE_UPDATE_CHECK, true);
                        }
                        break;

                        case FITNESSBUDDY_REQUEST_PENDING_MESSAGE:
                        {
                            CloveCMGenericMessage message = gson.fromJson(cloveCMMessage.getMessageJsonString(), CloveCMGenericMessage.class);
                            // These generic-shaped types all go through notifyByType with their
                            // own enum value, so NotificationHelper can vary the notification by
                            // type while the title and message come from the same model.
                            NotificationHelper.getInstance().notifyByType
                                    (getApplicationContext(),
                                            message.getTitle(),
                                            message.getMessage(),
                                            CloveCMMessageTypes.FITNESSBUDDY_REQUEST_PENDING_MESSAGE,
                                            timestamp);
                        }
                        break;

                        case FITNESSBUDDY_LESS_BUDDIES_MESSAGE:
                        {
                            CloveCMGenericMessage message = gson.fromJson(cloveCMMessage.getMessageJsonString(), CloveCMGenericMessage.class);
                            NotificationHelper.getInstance().notifyByType
                                    (getApplicationContext(),
                                            message.getTitle(),
                                            message.getMessage(),
                                            CloveCMMessageTypes.FITNESSBUDDY_LESS_BUDDIES_MESSAGE,
                                            timestamp);
                        }
                        break;

                        case TAU_NOT_CONFIGURED_MESSAGE:
                        {
                            CloveCMGenericMessage message = gson.fromJson(cloveCMMessage.getMessageJsonString(), CloveCMGenericMessage.class);
                            NotificationHelper.getInstance().notifyByType
                                    (getApplicationContext(),
                                            message.getTitle(),
                                            message.getMessage(),
                                            CloveCMMessageTypes.TAU_NOT_CONFIGURED_MESSAGE,
                                            timestamp);

                        }
                        break;

                        case SAFETYNET_LESS_INVITEE_MESSAGE:
                        {
                            // These three cases parse CloveCMNomineeAcceptRejectMessage and pass
                            // getTitle() and getFullMessage() in the same order as notifyNomineeAcceptReject.
                            CloveCMNomineeAcceptRejectMessage message = gson.fromJson(cloveCMMessage.getMessageJsonString(), CloveCMNomineeAcceptRejectMessage.class);
                            NotificationHelper.getInstance().notifyByType
                                    (getApplicationContext(),
                                            message.getTitle(),
                                            message.getFullMessage(),
                                            CloveCMMessageTypes.SAFETYNET_LESS_INVITEE_MESSAGE,
                                            timestamp);
                        }
                        break;

                        case SAFETYNET_INVITEE_REQUEST_PENDING_MESSAGE:
                        {
                            CloveCMNomineeAcceptRejectMessage message = gson.fromJson(cloveCMMessage.getMessageJsonString(), CloveCMNomineeAcceptRejectMessage.class);
                            NotificationHelper.getInstance().notifyByType
                                    (getApplicationContext(),
                                            message.getTitle(),
                                            message.getFullMessage(),
                                            CloveCMMessageTypes.SAFETYNET_INVITEE_REQUEST_PENDING_MESSAGE,
                                            timestamp);
                        }
                        break;

                        case TELEPHONE_WHITELIST_DND_MESSAGE:
                        {
                            CloveCMNomineeAcceptRejectMessage message = gson.fromJson(cloveCMMessage.getMessageJsonString(), CloveCMNomineeAcceptRejectMessage.class);
                            NotificationHelper.getInstance().notifyByType
                                    (getApplicationContext(),
                                            message.getTitle(),
                                            message.getFullMessage(),
                                            CloveCMMessageTypes.TELEPHONE_WHITELIST_DND_MESSAGE,
                                            timestamp);
                        }
                        break;

                        case SURVEY_QUESTION_MESSAGE:
                        {
                            // Logs the raw data map rather than getMessageJsonString().
                            AppLogger.debug("survey" , "survey message " + remoteMessage.getData());
                            // The inner JSON is parsed here and also stored raw by saveSurvey.
                            SurveyModel survey = gson.fromJson( cloveCMMessage.getMessageJsonString(), SurveyModel.class );
                            // The survey flag is set and the shown count reset to 0 before saving,
                            // so a newly received survey always starts from a fresh count.
                            AppDataStore.setSurveyed(this, true);
                            AppDataStore.setSurveyShownCount(this, 0);
                            AppDataStore.saveSurvey(getApplicationContext(), cloveCMMessage.getMessageJsonString());
                            // Gson returns null when the inner JSON string is null or empty. In
                            // that case the survey is still marked and stored, but no notification
                            // is shown.
                            if(survey != null){
                                AppLogger.debug("survey" , "text "+ survey.getText());
                                showSurveyNotification(survey);

                            }
                        }
                        break;

                        default:
                            // The envelope is logged through string concatenation, so its
                            // toString() decides what appears.
                            AppLogger.debug( TAG, "Unknown Cloud Message type received " + cloveCMMessage );
                            break;
                    }
                }
                catch (Exception ex) {
                    // Catches any exception from the parse or from the case handlers. Counters or
                    // flags written before the failure keep their new values.
                    AppLogger.debug( TAG, "JSON De-serialization exception " + ex );
                }

        }

        AppLogger.debug(TAG, remoteMessage.toString());
        // The string starts with a comma, giving for example ", Message Id<id>, Sent
        // time<millis>", where the sent time is in milliseconds.
        String msg = "";
        msg += ", Message Id" + remoteMessage.getMessageId();
        msg += ", Sent time" + remoteMessage.getSentTime();
        AppLogger.debug(TAG, msg);
        AppLogger.debug(TAG, "From: " + remoteMessage.getFrom());
    }

    /**
     * Builds one broadcast PendingIntent for each of the actions yes, no, maybe and root. Each
     * intent carries the survey as JSON under "survey", so the receiver can rebuild it. The
     * notification is posted with id 0, and OnClickListener cancels that same id.
     */
    private void showSurveyNotification(SurveyModel survey) {
        Intent yesAnswerIntent =new Intent("yes") ;
        Bundle defautBundel=new Bundle();
        defautBundel.putString("survey", new Gson().toJson(survey));
        yesAnswerIntent.putExtras(defautBundel);
        // All four PendingIntents use request code 0, but their actions differ, so Android keeps
        // them as separate intents. FLAG_UPDATE_CURRENT makes a later survey replace the extras of
        // the existing intent with the same action.
        PendingIntent yesAnswerPendingIntent = PendingIntent.getBroadcast(
                this,
                0,
                yesAnswerIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        Intent noAnswerIntent =new Intent("no") ;
        defautBundel.putString("survey", new Gson().toJson(survey));
        noAnswerIntent.putExtras(defautBundel);

        PendingIntent noAnswerPendingIntent = PendingIntent.getBroadcast(
                this,
                0,
                noAnswerIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        Intent maybeAnswerIntent =new Intent("maybe") ;
        defautBundel.putString("survey", new Gson().toJson(survey));
        maybeAnswerIntent.putExtras(defautBundel);

        PendingIntent maybeAnswerPendingIntent = PendingIntent.getBroadcast(
                this,
                0,
                maybeAnswerIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        // The root intent becomes the content intent, so tapping the body sends "root" instead of
        // an answer.
        Intent rootIntent =new Intent("root") ;
        Bundle rootBundel=new Bundle();
        rootBundel.putString("survey", new Gson().toJson(survey));
        rootIntent.putExtras(rootBundel);
        PendingIntent rootAnswerPendingIntent = PendingIntent.getBroadcast(
                this,
                0,
                rootIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        Bitmap largeIcon = BitmapFactory.decodeResource(getResources(), AppResources.mipmap.ic_launcher_covenet);
        // The title is empty and the survey text serves as both the short text and the expanded
        // big text. setDefaults(-1) is DEFAULT_ALL, which enables sound, vibration and lights.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(AppResources.drawable.notificat_covenet)
                .setAutoCancel(true)
                .setLargeIcon(largeIcon)
                .setContentTitle("")
                .setContentText(survey.getText())
                .setContentIntent(rootAnswerPendingIntent)

                .setDefaults(-1)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(survey.getText()));

        // one action per survey option, up to three
        if(survey.getOptions().size() == 1){
            // With exactly one option, its value labels a single button that fires the yes
            // broadcast. An empty list or more than three options matches no branch and leaves
            // only the content tap.
            notificationBuilder.addAction(
                    new NotificationCompat.Action.Builder(
                            0,
                            survey.getOptions().get(0).getValue(),
                            yesAnswerPendingIntent
                    ).build());

        }else if(survey.getOptions().size() == 2){
            // Option index 0 maps to yes and index 1 to no. OnClickListener reads the same
            // indexes, so the button order must stay in step with it.
            NotificationCompat.Action yesAction =new NotificationCompat.Action.Builder(
                    0,
                    survey.getOptions().get(0).getValue(),
                    yesAnswerPendingIntent
            ).build();

            NotificationCompat.Action noAction = new NotificationCompat.Action.Builder(
                    0,
                    survey.getOptions().get(1).getValue(),
                    noAnswerPendingIntent
            ).build();
            notificationBuilder.addAction(yesAction);
            notificationBuilder.addAction(noAction);
        }else if(survey.getOptions().size() == 3){
            // With three options, index 2 is paired with the maybe broadcast, which is the only
            // action that reads the third option.
            NotificationCompat.Action yesAction =new NotificationCompat.Action.Builder(
                    0,
                    survey.getOptions().get(0).getValue(),
                    yesAnswerPendingIntent
            ).build();

            NotificationCompat.Action noAction = new NotificationCompat.Action.Builder(
                    0,
                    survey.getOptions().get(1).getValue(),
                    noAnswerPendingIntent
            ).build();

            NotificationCompat.Action maybeAction = new NotificationCompat.Action.Builder(
                    0,
                    survey.getOptions().get(2).getValue(),
                    maybeAnswerPendingIntent
            ).build();

            notificationBuilder.addAction(yesAction);
            notificationBuilder.addAction(noAction);
            notificationBuilder.addAction(maybeAction);
        }
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // The fixed id 0 means a new survey replaces any survey notification still showing.
        notificationManager.notify(0, notificationBuilder.build());

    }

    /**
     * Performs the same CloveNetService check as the PANIC_END case, then, for the Clove
     * application type only, checks whether a Bluetooth handler service is running. It starts
     * nothing itself for Bluetooth.
     */
    private void ensureServicesRunning()  {
        boolean coveNetServiceRunning = false;
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (CloveNetService.class.getName().equals(service.service.getClassName())) {
                coveNetServiceRunning = true;
            }
        }
        if(!coveNetServiceRunning) {
            // Started with the base context. Nothing is logged when the service is already
            // running.
            startService(new Intent(getBaseContext(), CloveNetService.class));
            AppLogger.debug(TAG, "Service was not running .....started");
        }

        if(SplashActivity.getApplicationType(getApplication()) == CloveCommonApplication.ApplicationType.APPLICATION_TYPE_CLOVE) {

            boolean bluetoothHandlerRunning = false;
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                AppLogger.debug("App Services", service.service.getClassName());
                // Both names are lower-cased and matched as a substring, so any running service
                // whose class name contains that path counts as running, whatever its case.
                if (service.service.getClassName().toLowerCase().contains("com.lanvivel.android.clove.ble.BluetoothHandlerService".toLowerCase())) {
                    bluetoothHandlerRunning = true;
                }
            }

            if (!bluetoothHandlerRunning) {
                // If no matching service is found, a broadcast with action
                // CloveNotificationReceiver is sent instead of starting the Bluetooth service
                // directly.
                Intent i = new Intent("CloveNotificationReceiver");
                sendBroadcast(i);
            }
        }
    }


    /**
     * Handles the survey broadcasts built in showSurveyNotification when it is registered for the
     * yes, no, maybe and root actions. It rebuilds the survey from the intent extra and answers by
     * option index.
     */
    public static class OnClickListener extends BroadcastReceiver  {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Assumes the intent carries extras, as every PendingIntent from
            // showSurveyNotification does.
            String surveyPayLoad =intent.getExtras().getString("survey");
            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Action buttons do not trigger auto-cancel, so the survey notification, id 0, is
            // removed here explicitly whichever action arrives.
            notificationManager.cancel(0);
            SurveyModel survey = new Gson().fromJson(surveyPayLoad, SurveyModel.class);
            // Actions are compared ignoring case. The yes, no and maybe branches send the option
            // id at index 0, 1 or 2, and each index exists because its button is only added when
            // the list has that many options.
            if(intent.getAction().equalsIgnoreCase("yes")){
                AppLogger.debug( "survey" , "yes clicked ");
                if(survey != null)
                    AppDataStore.sendSurveyAnswer(context, survey, survey.getOptions().get(0).getOptionId());

            }else if(intent.getAction().equalsIgnoreCase("no")){
                AppLogger.debug( "survey" , "No Clicked ");
                if(survey != null)
                    AppDataStore.sendSurveyAnswer(context, survey, survey.getOptions().get(1).getOptionId());

            }else if(intent.getAction().equalsIgnoreCase("maybe")){
                AppLogger.debug( "survey" , "Maybe Clicked ");
                if(survey != null)
                    AppDataStore.sendSurveyAnswer(context, survey, survey.getOptions().get(2).getOptionId());

            }else if(intent.getAction().equalsIgnoreCase("root")){
                AppLogger.debug( "survey" , "Root notification clicked");

                // The root tap sends no answer and opens the dashboard through an implicit action.
                // FLAG_ACTIVITY_NEW_TASK is needed because a broadcast receiver's context is not
                // an activity.
                Intent dashboardIntent =new Intent("CloveCloveNetDashBoardActivityIF") ;
                dashboardIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(dashboardIntent);

            }

        }
    }
}
