/*
 * Keeps the app's cached state in preferences through PreferenceUtil, one PrefKey per value.
 * Flags, counters and strings are stored as they are. Models and lists are turned into JSON with
 * the shared Gson instance and parsed back on each read. Most readers fall back to an empty list
 * or a fresh model when nothing is stored or the JSON fails to parse, but the fitness, angel
 * network and dependent-user readers can return null. The start methods launch retrieve services
 * from a new thread. The send methods post survey and referral calls through the Volley queue of
 * CloveApiClient, and two of them write their success results back into these preferences.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Base64;

import lanvivel.commons.fitnesscommons.FitnessCloversRetrieveService;
import lanvivel.commons.fitnesscommons.FitnessIntentService;
import lanvivel.commons.fitnesscommons.model.FitnessAcceptedCloversGoalData;
import lanvivel.commons.fitnesscommons.model.FitnessCloverData;
import lanvivel.commons.fitnesscommons.model.FitnessData;
import lanvivel.commons.fitnesscommons.model.FitnessDefaultData;
import lanvivel.commons.model.entities.AppReferralModel;
import lanvivel.commons.model.entities.SurveyModel;
import lanvivel.commons.model.server.AngelNetwork;
import lanvivel.commons.model.server.AngelNetworkLocation;
import lanvivel.commons.model.server.MyInviteesModel;
import lanvivel.commons.model.server.MyNomineeModel;
import lanvivel.commons.model.server.MyResponsibilitiesModel;
import lanvivel.commons.model.server.UserDataModel;
import lanvivel.commons.model.server.WhoInvitedMeModel;
import lanvivel.commons.panichandlernew.GuardianActionApiResponse;
import lanvivel.commons.panichandlernew.GuardianActionResponse;
import lanvivel.commons.thinkingaboutyou.ConnectionListRetrieveService;
import lanvivel.commons.thinkingaboutyou.TAUConnectionModel;
import lanvivel.commons.thinkingaboutyou.TAULogRetrieveService;
import lanvivel.commons.thinkingaboutyou.ThinkingAboutYouLog;
import lanvivel.commons.userdata.AngelNetworkRetrieveService;
import lanvivel.commons.userdata.MyInviteesRetrieveService;
import lanvivel.commons.userdata.MyNomineessRetrieveService;
import lanvivel.commons.userdata.MyResponsibilitiesRetrieveService;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AppDataStore {

    /**
     * Used both as a log tag and as the Volley tag on every request built here, so all three
     * network calls share one tag in the queue.
     */
    private static final String TAG = AppDataStore.class.getSimpleName();
    /**
     * One Gson instance serves every save and get below. Gson instances hold no per-call state, so
     * sharing it across the service threads and callers is fine.
     */
    static Gson gson = new Gson();


    /**
     * Writes the full model as JSON, and also writes the id and session id under their own keys.
     * This lets getUserId and getUserCode return them without parsing the whole model. It must
     * receive a non-null model, because getId and getSessionId are called on it directly.
     */
    public static void saveUserData(Context context, UserDataModel userDataModel){
        PreferenceUtil.put(context.getApplicationContext(), PrefKey.USER_DATA_MODEL_JSON, gson.toJson(userDataModel));
        PreferenceUtil.put(context,PrefKey.USER_ID, userDataModel.getId());
        PreferenceUtil.put(context,PrefKey.USER_CODE, userDataModel.getSessionId());

    }

    /**
     * Returns "" until saveUserData has stored an id; callers can test for the empty string to see
     * whether a user is saved.
     */
    public static String getUserId(Context context){
        return PreferenceUtil.get(context, PrefKey.USER_ID, "");
    }

    /**
     * Prefers the session id stored under its own key. If that is empty, it falls back to the
     * session id inside the stored user JSON, and then to "". For example, with USER_CODE unset
     * and valid user JSON stored, the result is that model's getSessionId. getUserData is called
     * twice on this path, so the JSON is parsed twice.
     */
    public static String getUserCode(Context context){
        if(CloveHelper.isNullOrEmpty(PreferenceUtil.get(context, PrefKey.USER_CODE, ""))){
            return getUserData(context) != null ? getUserData(context).getSessionId() : "";
        }else {
            return PreferenceUtil.get(context, PrefKey.USER_CODE, "");
        }
    }

    /**
     * Returns null when the key is missing or empty and also when Gson throws on bad JSON; the
     * parse error is dropped silently, so callers cannot tell the two cases apart.
     */
    public static UserDataModel getUserData(Context context){
        String json = PreferenceUtil.get(context.getApplicationContext(), PrefKey.USER_DATA_MODEL_JSON, "");

        if(!CloveHelper.isNullOrEmpty(json)) {
            try {
                return gson.fromJson(json, UserDataModel.class);
            } catch (Exception e) {
            }
        }
        return null;
    }



    /**
     * Overwrites the whole stored list. Passing null makes Gson write the text "null", which
     * getNominees then turns back into an empty list.
     */
    public static void saveNominees(Context context, ArrayList<MyNomineeModel> buddies) {
        String nomineesJson = gson.toJson(buddies);
        PreferenceUtil.put(context.getApplicationContext(), PrefKey.USER_NOMINEES_JSON, nomineesJson);
        AppLogger.debug("Jordan", "My nomiees before saving :"+nomineesJson);
    }

    /**
     * Never returns null: a missing key, an empty string, bad JSON or the stored text "null" all
     * end in a new empty ArrayList. Each call parses afresh, so changes to the returned list are
     * not saved until saveNominees is called.
     */
    public static ArrayList<MyNomineeModel> getNominees(Context context) {
        ArrayList<MyNomineeModel> myNomineesAfterSaving = null;
        String nomineesJson = null;

        try {
            // Any exception from the preference read is printed and leaves nomineesJson null,
            // which goes into the same emptiness check as a missing key.
            nomineesJson  = PreferenceUtil.get(context.getApplicationContext(), PrefKey.USER_NOMINEES_JSON,"");
        }
        catch (Exception e){
            e.printStackTrace();
        }

        if(!CloveHelper.isNullOrEmpty(nomineesJson)) {
            try {

                // The anonymous TypeToken subclass keeps the generic element type at runtime, so
                // Gson builds MyNomineeModel objects instead of maps. For a List target Gson
                // creates an ArrayList, which is why the assignment to ArrayList works.
                Type type = new TypeToken<List<MyNomineeModel>>() {
                }.getType();
                myNomineesAfterSaving = gson.fromJson(nomineesJson, type);
            } catch (Exception e) {
            }
        }

        if(myNomineesAfterSaving == null){
            myNomineesAfterSaving = new ArrayList<>();
        }

        return myNomineesAfterSaving;
    }


    /**
     * Stores a single connection model under TAU_CONNECTION_DATA_JSON, a key separate from the
     * connection list written by saveTauConnections.
     */
    public static void saveTauConnection(Context context, TAUConnectionModel tauConnectionModel) {
        String nomineesJson = gson.toJson(tauConnectionModel);
        PreferenceUtil.put(context.getApplicationContext(), PrefKey.TAU_CONNECTION_DATA_JSON, nomineesJson);
        AppLogger.debug("Jordan", "My nomiees before saving :"+nomineesJson);
    }

    /**
     * Stores the whole API response object, not just its list; getGuardianActions unwraps the data
     * field when reading.
     */
    public static void saveGuardianActions(Context context, GuardianActionApiResponse guardianActionApiResponse) {
        String guardianActionsJson = gson.toJson(guardianActionApiResponse);
        PreferenceUtil.put(context.getApplicationContext(), PrefKey.GUARDIAN_ACTIONS, guardianActionsJson);
    }

    /**
     * Returns the stored action list in reverse order and never returns null. Missing JSON, bad
     * JSON, a null response or a null data field all give an empty list.
     */
    public static List<GuardianActionResponse> getGuardianActions(Context context) {
        List<GuardianActionResponse> getGuardianActionResponses = null;
        String guardianActionsJson = null;
        try {
            guardianActionsJson  = PreferenceUtil.get(context.getApplicationContext(), PrefKey.GUARDIAN_ACTIONS,"");
        }
        catch (Exception e){
            e.printStackTrace();
        }

        if(!CloveHelper.isNullOrEmpty(guardianActionsJson)) {
            try {
                GuardianActionApiResponse guardianActionApiResponse = gson.fromJson(guardianActionsJson.toString(), GuardianActionApiResponse.class);
                // If the stored text is "null", fromJson returns null and getData throws a
                // NullPointerException here; the catch turns that into the empty-list fallback
                // below.
                getGuardianActionResponses = guardianActionApiResponse.getData();
            } catch (Exception e) {
            }
        }

        if(getGuardianActionResponses == null){
            getGuardianActionResponses = new ArrayList<>();
        }

        // Reverses in place the list that was just parsed, so the stored JSON keeps its order and
        // every call gives the same result. For example, stored data [A, B, C] is returned as [C,
        // B, A].
        Collections.reverse(getGuardianActionResponses);
        return getGuardianActionResponses;
    }

    /**
     * Defaults to true, so location sharing counts as on until setShareLocation stores false.
     */
    public static boolean isShareLocationEnabled(Context context){

        return PreferenceUtil.get(context, PrefKey.SHARE_LOCATION_STATE, true);
    }

    public static void setShareLocation(Context context, boolean isShared){
        PreferenceUtil.put(context, PrefKey.SHARE_LOCATION_STATE, isShared);
    }

    /**
     * The caller supplies the fallback. When no location is stored, the location argument itself
     * is returned, and it may be null.
     */
    public static String getLocation(Context context, String location) {
        String address = PreferenceUtil.get(context, PrefKey.LOCATION, location);
        return address;
    }

    /**
     * Stores the address string as given; getAddress returns "" until this has been called.
     */
    public static void saveAddress(Context context,String address){
        AppLogger.debug(TAG,"Saved user phone number :"+address);
        PreferenceUtil.put(context.getApplicationContext(), PrefKey.ADDRESS, address);
    }

    public static String getAddress(Context context){
        String address =  PreferenceUtil.get(context.getApplicationContext(), PrefKey.ADDRESS, "");
        return address;
    }

    public static void saveCustomTayMsg(Context context,String customTayMsg){
        PreferenceUtil.put(context.getApplicationContext(), PrefKey.CUSTOM_TAY_MSG, customTayMsg);
    }

    /**
     * When no custom message is stored, the text comes from a string resource. The fallback
     * therefore follows the device's current resource configuration, such as its locale, and is
     * read fresh on each call.
     */
    public static String getCustomTayMsg(Context context) {
        String status = PreferenceUtil.get(context.getApplicationContext(), PrefKey.CUSTOM_TAY_MSG, context.getResources().getString(AppResources.Strings.tay_dialog_msg));
        return status;
    }

    /**
     * Never returns null: a missing or unparseable entry gives a new TAUConnectionModel with
     * whatever defaults its constructor sets.
     */
    public static TAUConnectionModel getTauConnection(Context context) {
        TAUConnectionModel tauConnectionModel = null;
        String tauConnectionJson = PreferenceUtil.get(context.getApplicationContext(), PrefKey.TAU_CONNECTION_DATA_JSON, "");

        if(!CloveHelper.isNullOrEmpty(tauConnectionJson)) {
            try{
                Type type = new TypeToken<TAUConnectionModel>() {
                }.getType();
                tauConnectionModel = gson.fromJson(tauConnectionJson, type);
            }catch (Exception e){}
        }

        if(tauConnectionModel == null){
            tauConnectionModel = new TAUConnectionModel();
        }


        return tauConnectionModel;
    }

    /**
     * The notification counters below each have their own key and are stored whole: callers write
     * the new total, nothing here adds to it. Each getter returns 0 until its setter has run once.
     */
    public static void setTauNotificationCount(Context context,int tauCount){
        PreferenceUtil.put(context,PrefKey.TAU_NOTIFICATION_COUNT,tauCount);
    }

    public static int getTauNotificationCount(Context context){
        return PreferenceUtil.get(context,PrefKey.TAU_NOTIFICATION_COUNT,0);
    }

    public static void setFitnessNotificationCount(Context context,int tauCount){
        PreferenceUtil.put(context,PrefKey.FITNESS_NOTIFICATION_COUNT,tauCount);
    }

    public static int getFitnessNotificationCount(Context context){
        return PreferenceUtil.get(context,PrefKey.FITNESS_NOTIFICATION_COUNT,0);
    }

    public static void setSafetyNotificationCount(Context context,int tauCount){
        PreferenceUtil.put(context,PrefKey.SAFETY_NOTIFICATION_COUNT,tauCount);
    }

    public static int getSafetyNotificationCount(Context context){
        return PreferenceUtil.get(context,PrefKey.SAFETY_NOTIFICATION_COUNT,0);
    }


    /**
     * A counter separate from getSafetyNotificationCount, kept under its own key with the same
     * default of 0.
     */
    public static void setSafetyCloverToNotificationCount(Context context,int tauCount){
        PreferenceUtil.put(context,PrefKey.SAFETY_CLOVERTO_NOTIFICATION_COUNT,tauCount);
    }

    public static int getSafetyCloverToNotificationCount(Context context){
        return PreferenceUtil.get(context,PrefKey.SAFETY_CLOVERTO_NOTIFICATION_COUNT,0);
    }

    /**
     * Replaces the whole stored log list with this one; there is no merging with earlier entries.
     */
    public static void saveTauLogs(Context context, ArrayList<ThinkingAboutYouLog.DataBean.LogsBean> log){
        String tauLogListJson = gson.toJson(log);
        PreferenceUtil.put(context.getApplicationContext(), PrefKey.TAU_LOG_LIST, tauLogListJson);
        AppLogger.debug("Jordan", "My nomiees before saving :"+tauLogListJson);
    }

    /**
     * Never returns null; a missing key, bad JSON or stored "null" all produce an empty list of
     * log beans.
     */
    public static ArrayList<ThinkingAboutYouLog.DataBean.LogsBean> getTauLogs(Context context) {
        ArrayList<ThinkingAboutYouLog.DataBean.LogsBean> tauLogsAfterSaving = null;
        String tauLogListJson = PreferenceUtil.get(context.getApplicationContext(), PrefKey.TAU_LOG_LIST,"");

        if(!CloveHelper.isNullOrEmpty(tauLogListJson)) {
            try{
                Type type = new TypeToken<List<ThinkingAboutYouLog.DataBean.LogsBean>>() {
                }.getType();
                tauLogsAfterSaving = gson.fromJson(tauLogListJson, type);
            }catch (Exception e){
            }
        }

        if(tauLogsAfterSaving == null){
            tauLogsAfterSaving = new ArrayList<>();
        }
        return tauLogsAfterSaving;

    }

    /**
     * Writes the connection list to TAU_CONNECTION_LIST, independent of the single connection
     * stored by saveTauConnection.
     */
    public static void saveTauConnections(Context context, ArrayList<TAUConnectionModel> tauConnectionModels) {
        String tauConnectionListJson = gson.toJson(tauConnectionModels);
        PreferenceUtil.put(context.getApplicationContext(), PrefKey.TAU_CONNECTION_LIST, tauConnectionListJson);
        AppLogger.debug("Jordan", "My nomiees before saving :"+tauConnectionListJson);
    }

    /**
     * Same fallback rules as getTauLogs: each failure path ends in an empty ArrayList rather than
     * null.
     */
    public static ArrayList<TAUConnectionModel> getTauConnections(Context context) {
        ArrayList<TAUConnectionModel> tauConnectionsAfterSaving = null;
        String tauConnectionListJson = PreferenceUtil.get(context.getApplicationContext(), PrefKey.TAU_CONNECTION_LIST,"");

        if(!CloveHelper.isNullOrEmpty(tauConnectionListJson)) {
            try{
                Type type = new TypeToken<List<TAUConnectionModel>>() {
                }.getType();
                tauConnectionsAfterSaving = gson.fromJson(tauConnectionListJson, type);
            }catch (Exception e){
            }
        }

        if(tauConnectionsAfterSaving == null){
            tauConnectionsAfterSaving = new ArrayList<>();
        }
        return tauConnectionsAfterSaving;
    }

    /**
     * The start request is made on a new short-lived thread, so the call returns at once to the
     * caller. The service runs on its own later, and its results are not returned here.
     */
    public static void startNomineesService(final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Intent startServiceIntent = new Intent(context, MyNomineessRetrieveService.class);
                // From API 26, apps in the background must use startForegroundService. Android
                // then requires the started service to call startForeground within a short time
                // limit, or it stops the app.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    context.startForegroundService(startServiceIntent);
                } else {
                    context.startService(startServiceIntent);
                }
            }
        }).start();
    }

    /**
     * Starts the log retrieve service with no extras; startTauLogServiceFromSmile starts the same
     * service with the smile flag attached.
     */
    public static void startTauLogService(final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Intent startServiceIntent = new Intent(context, TAULogRetrieveService.class);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    context.startForegroundService(startServiceIntent);
                } else {
                    context.startService(startServiceIntent);
                }
            }
        }).start();
    }

    /**
     * Same thread-and-version pattern as startNomineesService, for the connection list service.
     */
    public static void startConnectionListService(final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Intent startServiceIntent = new Intent(context, ConnectionListRetrieveService.class);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    context.startForegroundService(startServiceIntent);
                } else {
                    context.startService(startServiceIntent);
                }
            }
        }).start();
    }



    /**
     * Overwrites the stored network list under the USER_ANGLENETWORK key, spelled as it is in
     * PrefKey.
     */
    public static void saveAngelNetworks(Context context, ArrayList<AngelNetwork> angelNetworks) {
        String angelNetworkJson = gson.toJson(angelNetworks);
        PreferenceUtil.put(context.getApplicationContext(), PrefKey.USER_ANGLENETWORK, angelNetworkJson);
        AppLogger.debug("Morgan ", "all angel newtork " + angelNetworkJson);

    }

    /**
     * Network locations go under their own key, so saving them leaves the list read by
     * getAngelNetworks unchanged.
     */
    public static void saveAngelNetworkLocations(Context context,ArrayList<AngelNetworkLocation> angelNetworks){
        String angelNetworkJson = gson.toJson(angelNetworks);
        PreferenceUtil.put(context.getApplicationContext(),PrefKey.ANGEL_NETWORK_LOCATION, angelNetworkJson);
        AppLogger.debug("Morgan ", "angel newtork Location" +angelNetworkJson);
    }

    /**
     * Unlike the other list readers, the empty-list fallback sits inside the emptiness check. So
     * this returns null when nothing is stored, and an empty list only when stored JSON fails to
     * parse or is "null". Callers must handle both cases.
     */
    public static ArrayList<AngelNetwork> getAngelNetworks(Context context) {
        ArrayList<AngelNetwork> angelNetworks = null;
        String angelNetworkJson = PreferenceUtil.get(context.getApplicationContext(), PrefKey.USER_ANGLENETWORK, "");
        if (!CloveHelper.isNullOrEmpty(angelNetworkJson)) {
            try {
                Type type = new TypeToken<List<AngelNetwork>>() {
                }.getType();
                angelNetworks = gson.fromJson(angelNetworkJson, type);

            } catch (Exception e) {
            }
            if (angelNetworks == null) {
                angelNetworks = new ArrayList<>();

            }
        }
        return angelNetworks;
    }

    /**
     * Same thread-and-version pattern as the other start methods, for AngelNetworkRetrieveService.
     */
    public static void startAngelNetworkService(final Context context){
        new Thread(new Runnable() {
            @Override
            public void run() {
                Intent startServiceIntent = new Intent(context, AngelNetworkRetrieveService.class);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    context.startForegroundService(startServiceIntent);
                } else {
                    context.startService(startServiceIntent);
                }
            }
        }).start();
    }

    /**
     * Onboarding and wizard flags below are plain booleans that default to false until their
     * setters store true.
     */
    public static boolean isSignupDone(Context context){
        return PreferenceUtil.get(context, PrefKey.IS_SIGNUP_DONE, false);
    }

    /**
     * Reports whether Bluetooth pairing was marked done; false until setBtPairingDone stores true.
     */
    public static boolean isBtPairingDone(Context context){
        return PreferenceUtil.get(context, PrefKey.IS_BT_PAIRING_DONE, false);
    }

    public static void setBtPairingDone(Context context,boolean btPairingDone){
         PreferenceUtil.put(context,PrefKey.IS_BT_PAIRING_DONE,btPairingDone);
    }


    /**
     * Stored as a raw int; getAppType returns 0 when nothing has been set.
     */
    public static void setAppType(Context context,int appType){
        PreferenceUtil.put(context,PrefKey.APP_TYPE,appType);
    }



    /**
     * Stores the caller's flag as is; isThinkingAboutYou reads it back with a default of false.
     */
    public static void setThinkingAboutYou(Context context,boolean isThinkingAboutYou){
        PreferenceUtil.put(context,PrefKey.THINKING_ABOUT_YOU,isThinkingAboutYou);
    }

    public static boolean isThinkingAboutYou(Context context){
        return PreferenceUtil.get(context,PrefKey.THINKING_ABOUT_YOU,false);
    }

    public static void setSignupDone(Context context,  boolean signupDone){
        PreferenceUtil.put(context,PrefKey.IS_SIGNUP_DONE, signupDone);
    }

    /**
     * Read together with setSosWizardDone further down; both use IS_SOS_WIZARD_DONE.
     */
    public static boolean isSosWizardDone(Context context){
        return PreferenceUtil.get(context, PrefKey.IS_SOS_WIZARD_DONE, false);
    }
    public static void setDndShown(Context context, boolean dndShown){
        PreferenceUtil.put(context,PrefKey.IS_DND_SHOWN, dndShown);
    }
    public static void setConversationWizardDone(Context context, boolean isConversationWizardDone){
        PreferenceUtil.put(context,PrefKey.IS_CONVERSATION_WIZARD_DONE, isConversationWizardDone);
    }
    /**
     * Only a getter exists in this class for this key, and for the two keys after it, so each
     * reads false unless written elsewhere under the same key.
     */
    public static boolean isInitialSafetyScreen(Context context){
        return PreferenceUtil.get(context, PrefKey.INITIAL_SAFETY_SCREEN, false);
    }
    public static boolean isGuardianAdded(Context context){
        return PreferenceUtil.get(context, PrefKey.IS_GUARDIAN_ADDED, false);
    }
    public static boolean isCloversAdded(Context context){
        return PreferenceUtil.get(context, PrefKey.IS_CLOVERS_ADDED, false);
    }

    public static void setSosWizardDone(Context context, boolean isSosWizardDone){
        PreferenceUtil.put(context,PrefKey.IS_SOS_WIZARD_DONE, isSosWizardDone);
    }

    /**
     * Paired with setHelpWalkthroughDone below; the default is false until that setter stores
     * true.
     */
    public static boolean isHelpWalkthroughDone(Context context){
        return PreferenceUtil.get(context, PrefKey.IS_HELP_WALKTHROUGH_DONE, false);
    }

    /**
     * Returns 0 when setAppType has never been called.
     */
    public static int getAppType(Context context){
        return PreferenceUtil.get(context,PrefKey.APP_TYPE,0);
    }

    public static void setHelpWalkthroughDone(Context context, boolean isHelpWalkthroughDone){
        PreferenceUtil.put(context,PrefKey.IS_HELP_WALKTHROUGH_DONE, isHelpWalkthroughDone);
    }


/**
 * Logs the number at debug level before storing it; getUserPhoneNumber returns "" until this runs.
 */
public static void saveUserPhoneNumber(Context context,String phoneNumber){
    AppLogger.debug(TAG,"Saved user phone number :"+phoneNumber);
    PreferenceUtil.put(context.getApplicationContext(), PrefKey.USER_PHONE_NO, phoneNumber);
}

    public static String getUserPhoneNumber(Context context){
        String phoneNumber =  PreferenceUtil.get(context.getApplicationContext(), PrefKey.USER_PHONE_NO, "");
        return phoneNumber;
    }

    /**
     * Replaces the stored responsibilities list; passing null stores "null", which
     * getResponsibilities reads back as an empty list.
     */
    public static void saveResponsibilities (Context context, ArrayList<MyResponsibilitiesModel> myResponsibilities){
        String myResponsibilityJson = gson.toJson(myResponsibilities);
        PreferenceUtil.put (context.getApplicationContext(), PrefKey.USER_RESPONSIBILITIES, myResponsibilityJson);
        AppLogger.debug("Jordan", "My Responsibilities before saving :"+myResponsibilityJson);

    }
    /**
     * Never returns null; an empty key, bad JSON or stored "null" all end in a new empty
     * ArrayList.
     */
    public static ArrayList<MyResponsibilitiesModel> getResponsibilities(Context context){
        ArrayList<MyResponsibilitiesModel> myResponsibilities  = null;
        String myResponsibilityJson = PreferenceUtil.get (context.getApplicationContext(), PrefKey.USER_RESPONSIBILITIES, "");
        if (!CloveHelper.isNullOrEmpty(myResponsibilityJson)) {
            try {
                Type type = new TypeToken<List<MyResponsibilitiesModel>>() {
                }.getType();
                myResponsibilities     = gson.fromJson(myResponsibilityJson , type);
            } catch (Exception e) {
            }
        }
        if (myResponsibilities == null){
            myResponsibilities = new ArrayList<>();
        }
        return myResponsibilities;

    }

    /**
     * Same thread-and-version start pattern as the other services, for
     * MyResponsibilitiesRetrieveService.
     */
    public static void startResponsibilitiesService(final Context context){
        new Thread(new Runnable(){
            public void run() {
                Intent startServiceIntent = new Intent(context, MyResponsibilitiesRetrieveService.class);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    context.startForegroundService(startServiceIntent);
                } else {
                    context.startService(startServiceIntent);
                }
            }
        }).start();
    }

    /**
     * Stores the raw response text without parsing it, so it is kept exactly as received.
     */
    public static void saveSportsResponse(Context context, String response) {
        PreferenceUtil.put(context,PrefKey.SPORTS_RESPONSE, response);
    }

    /**
     * Overwrites the invitee list under USER_INVITEES; the debug log shares its wording with the
     * responsibilities save.
     */
    public static void saveInvitees (Context context, ArrayList<MyInviteesModel> myInviteesModels){
        String myInviteesJson = gson.toJson(myInviteesModels);
        PreferenceUtil.put (context.getApplicationContext(), PrefKey.USER_INVITEES, myInviteesJson);
        AppLogger.debug("Jordan", "My Responsibilities before saving :"+myInviteesJson);
    }

    /**
     * Same never-null fallback as getResponsibilities, for the invitee models.
     */
    public static ArrayList<MyInviteesModel> getInvitees(Context context){
        ArrayList<MyInviteesModel> myInviteesModels  = null;
        String myInviteesJson = PreferenceUtil.get (context.getApplicationContext(), PrefKey.USER_INVITEES, "");
        if (!CloveHelper.isNullOrEmpty(myInviteesJson)) {
            try {
                Type type = new TypeToken<List<MyInviteesModel>>() {
                }.getType();
                myInviteesModels     = gson.fromJson(myInviteesJson , type);
            } catch (Exception e) {
            }
        }
        if (myInviteesModels == null){
            myInviteesModels = new ArrayList<>();
        }
        return myInviteesModels;

    }

    public static void startInviteesService(final Context context){
        new Thread(new Runnable(){
            public void run() {
                Intent startServiceIntent = new Intent(context, MyInviteesRetrieveService.class);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    context.startForegroundService(startServiceIntent);
                } else {
                    context.startService(startServiceIntent);
                }
            }
        }).start();
    }

    /**
     * Starts FitnessIntentService with the same foreground-on-API-26 rule; no extras are passed.
     */
    public static void startFitnessService(final Context context){
        new Thread(new Runnable(){
            public void run() {
                Intent startServiceIntent = new Intent(context, FitnessIntentService.class);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    context.startForegroundService(startServiceIntent);
                } else {
                    context.startService(startServiceIntent);
                }
            }
        }).start();
    }

    /**
     * Starts the fitness clovers retrieve service; no data is passed with it.
     */
    public static void startFitnessCloversService(final Context context){
        new Thread(new Runnable(){
            public void run() {
                Intent startServiceIntent = new Intent(context, FitnessCloversRetrieveService.class);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    context.startForegroundService(startServiceIntent);
                } else {
                    context.startService(startServiceIntent);
                }
            }
        }).start();
    }

    /**
     * Writes through the context passed in, while getFitnessClovers reads through
     * AppContext.getContext(). Both calls use the same key.
     */
    public static void saveFitnessClovers(Context context, ArrayList<FitnessCloverData> cloverData){
        String nomineesJson = gson.toJson(cloverData);
        PreferenceUtil.put(context, PrefKey.USER_FITNESS_CLOVERS_JSON, nomineesJson);
        AppLogger.debug(TAG, "My clovers before saving :"+nomineesJson);
    }

    /**
     * Can return null: with nothing stored, or when parsing fails. Stored "[]" gives an empty
     * list, and stored "null" gives null. Callers must null-check before iterating.
     */
    public static ArrayList<FitnessCloverData> getFitnessClovers(Context context) {
        ArrayList<FitnessCloverData> myCloversAfterSaving = null;
        String friendsJson = PreferenceUtil.get(AppContext.getContext(), PrefKey.USER_FITNESS_CLOVERS_JSON,"");

        AppLogger.debug(TAG, "my clovers after taylor saving :"+friendsJson);
        if(!CloveHelper.isNullOrEmpty(friendsJson)) {
            try{
                Type type = new TypeToken<List<FitnessCloverData>>() {
                }.getType();
                myCloversAfterSaving = gson.fromJson(friendsJson , type);
                AppLogger.debug(TAG, "my buddies after saving :"+myCloversAfterSaving);
            }catch (Exception e){
                // Sets the result back to null on a parse error so a half-built value is never
                // returned.
                myCloversAfterSaving = null;
            }
        }

        return myCloversAfterSaving;
    }

    /**
     * Accepted clovers have their own key, separate from the full clover list kept by
     * saveFitnessClovers.
     */
    public static void saveAcceptedFitnessClovers(Context context, ArrayList<FitnessCloverData> cloverData){
        String nomineesJson = gson.toJson(cloverData);
        PreferenceUtil.put(context, PrefKey.USER_FITNESS_ACCEPTED_CLOVERS_JSON, nomineesJson);
        AppLogger.debug(TAG, "My accepted clovers before saving :"+nomineesJson);
    }

    /**
     * Same null-returning rules as getFitnessClovers, applied to the accepted-clover key.
     */
    public static ArrayList<FitnessCloverData> getAcceptedFitnessClovers(Context context) {
        ArrayList<FitnessCloverData> myCloversAfterSaving = null;
        String friendsJson = PreferenceUtil.get(AppContext.getContext(), PrefKey.USER_FITNESS_ACCEPTED_CLOVERS_JSON,"");

        AppLogger.debug(TAG, "my accepted buddies after taylor saving :"+friendsJson);
        if(!CloveHelper.isNullOrEmpty(friendsJson)) {
            try{
                Type type = new TypeToken<List<FitnessCloverData>>() {
                }.getType();
                myCloversAfterSaving = gson.fromJson(friendsJson , type);
                AppLogger.debug(TAG, "my accepted buddies after saving :"+myCloversAfterSaving);
            }catch (Exception e){
                myCloversAfterSaving = null;
            }
        }

        return myCloversAfterSaving;
    }

    /**
     * Stores one defaults object as JSON; getFitnessDefaultData reads it back from the same key.
     */
    public static void saveFitnessDefaultData(Context context, FitnessDefaultData data){
        String defaultDataJson = gson.toJson(data);
        PreferenceUtil.put(context, PrefKey.FITNESS_DEFAULT_DATA, defaultDataJson);
        AppLogger.debug(TAG, "default data before saving :"+defaultDataJson);

    }

    /**
     * Returns null when nothing is stored or the JSON is bad; there is no default object to fall
     * back on.
     */
    public static FitnessDefaultData getFitnessDefaultData(Context context) {
        FitnessDefaultData fitnessDefaultData = null;
        String friendsJson = PreferenceUtil.get(AppContext.getContext(), PrefKey.FITNESS_DEFAULT_DATA,"");

        AppLogger.debug(TAG, "my buddies after taylor saving :"+friendsJson);
        if(!CloveHelper.isNullOrEmpty(friendsJson)) {
            try{
                Type type = new TypeToken<FitnessDefaultData>() {
                }.getType();
                fitnessDefaultData = gson.fromJson(friendsJson , type);
                AppLogger.debug(TAG, "my buddies after saving :"+fitnessDefaultData);
            }catch (Exception e){
                fitnessDefaultData = null;
            }
        }

        return fitnessDefaultData;
    }

    /**
     * Stores a single goal under FITNESS_GOAL_DATA, a key separate from the goal list kept by
     * saveFitnessGoalList.
     */
    public static void saveFitnessGoalData(Context context, FitnessData data){
        String goalData = gson.toJson(data);
        PreferenceUtil.put(context, PrefKey.FITNESS_GOAL_DATA, goalData);
        AppLogger.debug(TAG, "goal data before saving :"+goalData);
    }

    /**
     * Stores the accepted-clovers goal as one JSON object; getAcceptedCloversGoal reads the same
     * key.
     */
    public static void saveAcceptedCloversGoal(Context context, FitnessAcceptedCloversGoalData cloverData){
        String nomineesJson = gson.toJson(cloverData);
        PreferenceUtil.put(context, PrefKey.USER_ACCEPTED_CLOVERS_GOAL_JSON, nomineesJson);
        AppLogger.debug(TAG, "My accepted clovers goal before saving :"+nomineesJson);
    }

    /**
     * Returns null when nothing is stored or parsing fails, like the other fitness readers.
     */
    public static FitnessAcceptedCloversGoalData getAcceptedCloversGoal(Context context) {
        FitnessAcceptedCloversGoalData acceptedCloversGoalData = null;
        String friendsJson = PreferenceUtil.get(AppContext.getContext(), PrefKey.USER_ACCEPTED_CLOVERS_GOAL_JSON,"");

        AppLogger.debug(TAG, "my accepted clovers after taylor saving :"+friendsJson);
        if(!CloveHelper.isNullOrEmpty(friendsJson)) {
            try{
                Type type = new TypeToken<FitnessAcceptedCloversGoalData>() {
                }.getType();
                acceptedCloversGoalData = gson.fromJson(friendsJson , type);
                AppLogger.debug(TAG, "my accepted clovers after saving :"+acceptedCloversGoalData);
            }catch (Exception e){
                acceptedCloversGoalData = null;
            }
        }

        return acceptedCloversGoalData;
    }

    /**
     * Stores the summary under FITNESS_SUMMARY and replaces any earlier one.
     */
    public static void saveFitnessSummary(Context context, FitnessData data) {
        String goalData = gson.toJson(data);
        PreferenceUtil.put(context, PrefKey.FITNESS_SUMMARY, goalData);
        AppLogger.debug(TAG, "fitness summary before saving :"+goalData);
    }

    /**
     * Returns null when nothing is stored or parsing fails; otherwise a fresh FitnessData built
     * from the stored JSON.
     */
    public static FitnessData getFitnessSummary(Context context) {
        FitnessData fitnessData = null;
        String friendsJson = PreferenceUtil.get(AppContext.getContext(), PrefKey.FITNESS_SUMMARY,"");

        AppLogger.debug(TAG, "my accepted clovers after taylor saving :"+friendsJson);
        if(!CloveHelper.isNullOrEmpty(friendsJson)) {
            try{
                Type type = new TypeToken<FitnessData>() {
                }.getType();
                fitnessData = gson.fromJson(friendsJson , type);
                AppLogger.debug(TAG, "fitness summary after saving :"+fitnessData);
            }catch (Exception e){
                fitnessData = null;
            }
        }
        return fitnessData;
    }

    /**
     * Replaces the whole stored fitness log; getFitnessLog reads it back from the same key.
     */
    public static void saveFitnessLog(Context context, ArrayList<FitnessData> list){
        String goalData = gson.toJson(list);
        PreferenceUtil.put(context, PrefKey.FITNESS_LOG, goalData);
        AppLogger.debug(TAG, "fitness Log before saving :"+goalData);
    }

    /**
     * Starts from a new empty model, so a missing key returns that empty model rather than null. A
     * parse error returns null, and stored "null" parses to null as well. For example, with
     * nothing saved, callers get a non-null WhoInvitedMeModel with its default fields.
     */
    public static WhoInvitedMeModel getDependentUser(Context context) {
        WhoInvitedMeModel whoInvitedMeModel = new WhoInvitedMeModel();
        String logJson = PreferenceUtil.get(AppContext.getContext(), PrefKey.DEPENDENT_USER_DATA,"");

        if(!CloveHelper.isNullOrEmpty(logJson)) {
            try{
                Type type = new TypeToken<WhoInvitedMeModel>() {
                }.getType();
                whoInvitedMeModel = gson.fromJson(logJson , type);
                AppLogger.debug(TAG, "fitness log after saving :"+whoInvitedMeModel);
            }catch (Exception e){
                whoInvitedMeModel = null;
            }
        }
        return whoInvitedMeModel;
    }

    /**
     * Overwrites the dependent user stored under DEPENDENT_USER_DATA; getDependentUser reads it
     * back.
     */
    public static void saveDependentUser(Context context, WhoInvitedMeModel whoInvitedMeModel){
        String goalData = gson.toJson(whoInvitedMeModel);
        PreferenceUtil.put(context, PrefKey.DEPENDENT_USER_DATA, goalData);
        AppLogger.debug(TAG, "fitness Log before saving :"+goalData);
    }

    /**
     * Returns null when nothing is stored or the JSON is bad, unlike the nominee and log readers,
     * which give an empty list.
     */
    public static ArrayList<FitnessData> getFitnessLog(Context context) {
        ArrayList<FitnessData> fitnessDataArray = null;
        String logJson = PreferenceUtil.get(AppContext.getContext(), PrefKey.FITNESS_LOG,"");

        if(!CloveHelper.isNullOrEmpty(logJson)) {
            try{
                // The token names ArrayList directly, so Gson builds that exact type to match the
                // return type.
                Type type = new TypeToken<ArrayList<FitnessData>>() {
                }.getType();
                fitnessDataArray = gson.fromJson(logJson , type);
                AppLogger.debug(TAG, "fitness log after saving :"+fitnessDataArray);
            }catch (Exception e){
                fitnessDataArray = null;
            }
        }
        return fitnessDataArray;
    }

    /**
     * Stores the goal list under FITNESS_GOAL_LIST, apart from the single goal stored by
     * saveFitnessGoalData.
     */
    public static void saveFitnessGoalList(Context context, ArrayList<FitnessData> list){
        String goalData = gson.toJson(list);
        PreferenceUtil.put(context, PrefKey.FITNESS_GOAL_LIST, goalData);
        AppLogger.debug(TAG, "fitness Log before saving :"+goalData);
    }

    /**
     * Same null-returning rules as getFitnessLog, applied to the goal list key.
     */
    public static ArrayList<FitnessData> getFitnessGoalList(Context context) {
        ArrayList<FitnessData> fitnessDataArray = null;
        String fitnessJson = PreferenceUtil.get(AppContext.getContext(), PrefKey.FITNESS_GOAL_LIST,"");

        if(!CloveHelper.isNullOrEmpty(fitnessJson)) {
            try{
                Type type = new TypeToken<ArrayList<FitnessData>>() {
                }.getType();
                fitnessDataArray = gson.fromJson(fitnessJson , type);
                AppLogger.debug(TAG, "fitness goal list after saving :"+fitnessDataArray);
            }catch (Exception e){
                fitnessDataArray = null;
            }
        }
        return fitnessDataArray;
    }

    /**
     * Each of the counters below is written whole by the caller and read back with a default of 0.
     */
    public static void setFitnessCheerCount(Context context,int fitnessCount){
        PreferenceUtil.put(context,PrefKey.FITNESS_CHEER_COUNT,fitnessCount);
    }

    public static int getFitnessCheerCount(Context context){
        return PreferenceUtil.get(context,PrefKey.FITNESS_CHEER_COUNT,0);
    }

    /**
     * Counter for accept or reject notifications, separate from getTauNotificationCount.
     */
    public static void setTauAcceptRejectCount(Context context,int fitnessCount){
        PreferenceUtil.put(context,PrefKey.TAU_NOTIFICATION_ACCEPTREJECT_COUNT,fitnessCount);
    }

    public static int getTauAcceptRejectCount(Context context){
        return PreferenceUtil.get(context,PrefKey.TAU_NOTIFICATION_ACCEPTREJECT_COUNT,0);
    }

    /**
     * Counter for messages, stored under TAU_MESSAGE_COUNT with the same 0 default.
     */
    public static void setTauMessageCount(Context context,int fitnessCount){
        PreferenceUtil.put(context,PrefKey.TAU_MESSAGE_COUNT,fitnessCount);
    }

    public static int getTauMessageCount(Context context){
        return PreferenceUtil.get(context,PrefKey.TAU_MESSAGE_COUNT,0);
    }

    /**
     * Marks the stored TAU log as changed by this user: true after a smile back, false after a
     * message was removed.
     */
    public static void setTauLogFlag(Context context, boolean tauLogFlag){
        PreferenceUtil.put(context,PrefKey.TAU_LOG_FLAG,tauLogFlag);
    }

    /**
     * Stores the code as a plain string under USER_OTP, replacing any earlier value.
     */
    public static void saveUserOtp(Context context,String otp){
        PreferenceUtil.put(context,PrefKey.USER_OTP,otp);
    }

    /**
     * Stores the token as given; getAuthToken returns "" until this has run.
     */
    public static void saveAuthToken(Context context, String authToken){
        PreferenceUtil.put(context,PrefKey.AUTH_TOKEN,authToken);
    }

    /**
     * An empty result means no token has been saved yet.
     */
    public static String getAuthToken(Context context){
        return PreferenceUtil.get(context, PrefKey.AUTH_TOKEN,"");
    }

    /**
     * Works like startTauLogService, but passes the smile flag as an intent extra. The extra key
     * is spelled "isFrromSmile", and the service only sees the flag if it reads exactly that key.
     */
    public static void startTauLogServiceFromSmile(final Activity activity,final boolean isFromSmile) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Intent startServiceIntent = new Intent(activity, TAULogRetrieveService.class);
                startServiceIntent.putExtra("isFrromSmile",isFromSmile);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    activity.startForegroundService(startServiceIntent);
                } else {
                    activity.startService(startServiceIntent);
                }
            }
        }).start();
    }

    /**
     * Defaults to false. sendSurveyAnswer stores false again after the server accepts an answer.
     */
    public static boolean isSurveyed(Context context) { return PreferenceUtil.get(context, PrefKey.IS_SURVEYED, false); }

    public static void setSurveyed(Context context, boolean isSurveyed){
        PreferenceUtil.put(context, PrefKey.IS_SURVEYED, isSurveyed);
    }

    /**
     * Stores the survey as raw JSON text; getSurvey returns it unparsed, or "" if none is stored.
     */
    public static void saveSurvey(Context context, String  SurveyModelJson){
        PreferenceUtil.put(context.getApplicationContext(), PrefKey.SURVEY, SurveyModelJson);
    }

    public static String getSurvey(Context context){
        return PreferenceUtil.get(context.getApplicationContext(), PrefKey.SURVEY, "");
    }

    /**
     * POSTs an empty JSON body to survey/answer/<questionId>/<answer>. The id and answer go into
     * the path as given. Only a successful response clears the surveyed flag and the shown count;
     * an error is only logged, so both values stay as they were.
     */
    public static void sendSurveyAnswer(final Context context, SurveyModel surveyModel, String answer){
        // Any exception while building or queueing the request, for example a null surveyModel, is
        // caught and logged, and then no request is sent.
        try {
            String apiUrl = CloveApiClient.getInstance().buildApiUrl("survey/answer/" + surveyModel.getQuestionId() + "/" + answer);
            LoggingJsonRequest request = new LoggingJsonRequest(Request.Method.POST, apiUrl, new JSONObject(),
                    new Response.Listener<JSONObject>() {
                        @Override

                        public void onResponse(final JSONObject response) {
                            AppLogger.debug("survey","api success " + response.toString());
                            AppDataStore.setSurveyed(context,false);
                            AppDataStore.setSurveyShownCount(context, 0);
                        }

                    }, new Response.ErrorListener() {

                public void onErrorResponse(final VolleyError error) {
                    AppLogger.debug("survey","volley error ");
                }
            }
            );
            // Tagging lets the whole group of requests from this class be found in the queue under
            // one key.
            request.setTag(TAG);
            CloveApiClient.getInstance().addRequest(request);
        }catch (Exception e){
            AppLogger.debug(TAG , "Exception in survey answer " + e.toString());
        }
    }

    /**
     * Reset to 0 by a successful survey answer; otherwise the caller sets the value.
     */
    public static void setSurveyShownCount(Context context, int count){
        PreferenceUtil.put(context,PrefKey.SURVEY_SHOWN_COUNT,count);
    }

    public static int getSurveyShownCount(Context context){
        return PreferenceUtil.get(context,PrefKey.SURVEY_SHOWN_COUNT,0);
    }

    /**
     * Stores the referrer text under APP_REFERRER_DATA; sendAppReferral takes its text as an
     * argument rather than reading this key.
     */
    public static void saveAppReferrerData(Context context, String appReferrerData){
        PreferenceUtil.put(context, PrefKey.APP_REFERRER_DATA, appReferrerData);
    }


    /**
     * POSTs {"referrerData": appReferrerData} to app/referral. On success the raw response body is
     * kept through saveAppReferrerDataResponse, so getAppReferrerDataResponse returns it later.
     * Errors are only logged.
     */
    public static void sendAppReferral(final Context context, String  appReferrerData){
        try {
            String apiUrl = CloveApiClient.getInstance().buildApiUrl("app/referral");
            // JSONObject.put only throws for a null name or a non-finite number, so the body
            // normally holds the referrerData field.
            JSONObject referrerDataJson = null;
            try {
                referrerDataJson = new JSONObject();
                referrerDataJson.put("referrerData", appReferrerData);

            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            LoggingJsonRequest request = new LoggingJsonRequest(Request.Method.POST, apiUrl, referrerDataJson,
                    new Response.Listener<JSONObject>() {
                        @Override

                        public void onResponse(final JSONObject response) {
                            AppLogger.debug("Casey","api success " + response.toString());
                            // Stores the response as text rather than parsing it, under
                            // APP_REFERRER_DATA_RESPONSE.
                            AppDataStore.saveAppReferrerDataResponse(context, response.toString());
                        }

                    }, new Response.ErrorListener() {

                public void onErrorResponse(final VolleyError error) {
                    AppLogger.debug("Casey","volley error ");
                }
            }
            );
            request.setTag(TAG);
            CloveApiClient.getInstance().addRequest(request);
        }catch (Exception e){
            AppLogger.debug(TAG , "Exception in survey answer " + e.toString());
        }
    }

    /**
     * Stores the referral response as text; getAppReferralResponse parses it into
     * AppReferralModel.
     */
    public static void saveAppReferralResponse(Context context, String appReferralData){
        PreferenceUtil.put(context,PrefKey.APP_REFERRAL_RESPONSE, appReferralData);
    }

    /**
     * Never returns null: missing or unparseable JSON gives a new AppReferralModel with its
     * default fields.
     */
    public static AppReferralModel getAppReferralResponse(Context context) {
        AppReferralModel appReferralModel = null;
        String appReferralDataJson = PreferenceUtil.get(context, PrefKey.APP_REFERRAL_RESPONSE,"");

        if(!CloveHelper.isNullOrEmpty(appReferralDataJson)) {
            try{
                Type type = new TypeToken<AppReferralModel>() {
                }.getType();
                appReferralModel = gson.fromJson(appReferralDataJson , type);
            }catch (Exception e){}
        }

        if(appReferralModel == null){
            appReferralModel = new AppReferralModel();
        }


        return appReferralModel;
    }

    /**
     * Written by the success callback of sendAppReferral and read back as plain text by
     * getAppReferrerDataResponse.
     */
    public static void saveAppReferrerDataResponse(Context context, String appReferrerData){
        PreferenceUtil.put(context, PrefKey.APP_REFERRER_DATA_RESPONSE, appReferrerData);
    }

    public static String getAppReferrerDataResponse(Context context){
        return PreferenceUtil.get(context, PrefKey.APP_REFERRER_DATA_RESPONSE, "");
    }

    /**
     * Sends a PUT to app/referral/<appReferralId> with an x-clove-auth-token header and the body
     * {"mobileNumber": mobileNumber}. The response is only logged and nothing is stored.
     */
    public static void sendAuthenticatedReferralRequest(final Context context, String appReferralId, String mobileNumber, String password){
        try {
            String apiUrl = CloveApiClient.getInstance().buildApiUrl("app/referral/" + appReferralId);

            HashMap<String, String> passedMap = new HashMap<>();
            // The token starts as "" and stays that way only if encoding fails. UTF-8 support is
            // required on every Java platform, so that catch is not reached in practice. NO_WRAP
            // keeps line breaks out of the encoded value.
            String authToken = "";
            try {
                // Auth header carries base64 of "mobileNumber:password"
                authToken = Base64.encodeToString((mobileNumber + ":" + password).getBytes("UTF-8"), Base64.NO_WRAP).trim();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // The header map is passed to HeadersJsonRequest below as its last constructor
            // argument.
            passedMap.put("x-clove-auth-token", authToken);


            // Built the same way as the referral body; put with a string value only throws for a
            // null name.
            JSONObject referrerDataJson = null;
            try {
                referrerDataJson = new JSONObject();
                referrerDataJson.put("mobileNumber", mobileNumber);

            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            HeadersJsonRequest request = new HeadersJsonRequest(Request.Method.PUT, apiUrl, referrerDataJson,
                    new Response.Listener<JSONObject>() {
                        @Override

                        public void onResponse(final JSONObject response) {
                            AppLogger.debug("Casey","api success " + response.toString());
                        }

                    }, new Response.ErrorListener() {

                public void onErrorResponse(final VolleyError error) {
                    AppLogger.debug("Casey","volley error ");
                }
            }, passedMap
            );
            // Same shared tag as the survey and referral requests, so all three are grouped in the
            // queue.
            request.setTag(TAG);
            CloveApiClient.getInstance().addRequest(request);
        }catch (Exception e){
            AppLogger.debug(TAG , "Exception in survey answer " + e.toString());
        }
    }


}
