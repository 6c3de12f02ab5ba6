/*
 * Runs as a foreground service that downloads the organisation list and then the signed-in user's
 * record, and caches both. onStartCommand checks for a stored user id and then starts
 * fetchOrganizations. The organisation response goes to storeNetworks, which saves organisations
 * and locations, splits off the restricted ones and queues fetchUserNetworks. The user response
 * goes to applyAcceptedModels, which saves the user and matches the user's accepted organisations
 * against the networks list. The list fields are shared between these callbacks, and they depend
 * on storeNetworks having run first.
 */
package lanvivel.commons.userdata;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import lanvivel.commons.commonsplash.SplashActivity;
import lanvivel.commons.model.server.AngelNetwork;
import lanvivel.commons.model.server.AngelNetworkAcceptedModel;
import lanvivel.commons.model.server.AngelNetworkGetAllApiModel;
import lanvivel.commons.model.server.AngelNetworkLocation;
import lanvivel.commons.model.server.AngelNetworksApiResponse;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONObject;

import unnamed.AppResources;
import unnamed.AppDataStore;
import unnamed.AppLogger;
import unnamed.CloveApiClient;
import unnamed.LoggingJsonRequest;
import unnamed.CloveHelper;
import unnamed.PrefKey;
import unnamed.PreferenceUtil;
import unnamed.ModelListHolder;
import unnamed.UserModel;

public class AngelNetworkRetrieveService extends Service {

    private static final String TAG = AngelNetworkRetrieveService.class.getName();

    String userId;
    Gson gson = new Gson();


    /**
     * Restricted organisations that storeNetworks takes out of the fetched list.
     */
    private ArrayList<AngelNetwork> activeNetworks;
    /**
     * Set by storeNetworks to the unrestricted organisations. applyAcceptedModels then appends
     * restricted organisations that the user has accepted.
     */
    private ArrayList<AngelNetwork> networks;
    private ArrayList<AngelNetworkLocation> locations;

    /**
     * Rebuilt from scratch on each applyAcceptedModels call.
     */
    ArrayList<AngelNetwork> acceptedNetworks = new ArrayList<>();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // A missing preference yields the given default, which the emptiness check below treats as
        // no user.
        userId = PreferenceUtil.get(getApplicationContext(), PrefKey.USER_ID, "");
        // An empty user id is logged and the service stops without fetching.
        if (CloveHelper.isNullOrEmpty(userId)) {
            AppLogger.debug(TAG, "Fetch Nominee service, ignoring as User Id in preference is empty");
            stopSelf();
            return START_NOT_STICKY;
        }

        fetchOrganizations();

        // With START_STICKY the system may recreate the service after killing it. The no-user path
        // above returns START_NOT_STICKY, so no restart is requested there.
        return START_STICKY;
    }


    private void fetchOrganizations() {
        String apiUrl = CloveApiClient.getInstance().buildApiUrl("getallorganization");
        LoggingJsonRequest orgListRequest =
                new LoggingJsonRequest(
                        Request.Method.GET, apiUrl, null, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        onOrganizationsReceived(response);
                    }

                    public void onOrganizationsReceived(JSONObject response) {

                        if (response != null) {
                            AngelNetworksApiResponse angelNetworksApiResponse = gson.fromJson
                                    (response.toString(), AngelNetworksApiResponse.class);
                            storeNetworks(angelNetworksApiResponse);
                        }
                        // Runs on both the null and the non-null path, after storeNetworks has
                        // queued the user fetch, so the service asks to stop without waiting for
                        // that second response.
                        stopSelf();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        AppLogger.debug(TAG, "volley Error : " + error.toString());
                        stopSelf();
                    }
                });
        CloveApiClient.getInstance().addRequest(orgListRequest);
    }


    private void storeNetworks(AngelNetworksApiResponse angelNetworksApiResponse) {


        // The payload is cast to AngelNetworkGetAllApiModel. Any other runtime type throws
        // ClassCastException at this line.
        networks = (ArrayList<AngelNetwork>) ((AngelNetworkGetAllApiModel) angelNetworksApiResponse.getData()).getOrganizations();
        locations = (ArrayList<AngelNetworkLocation>) ((AngelNetworkGetAllApiModel) angelNetworksApiResponse.getData()).getOrganizationLocations();

        // Both lists are passed to the store before the restricted entries are removed from
        // networks below.
        AppDataStore.saveAngelNetworks(getApplicationContext(), networks);
        AppDataStore.saveAngelNetworkLocations(getApplicationContext(), locations);

        activeNetworks = new ArrayList<>();

        // Example: the fetched list is [A, R1, B, R2], where R1 and R2 are restricted. Afterwards
        // activeNetworks is [R1, R2] and networks is [A, B].
        for (AngelNetwork mAngelNetwork : networks) {
            if(mAngelNetwork.isRestricted()) {
                activeNetworks.add(mAngelNetwork);
            }
        }

        // removeAll matches by equals, so any entry equal to a restricted one is also removed.
        networks.removeAll(activeNetworks);
        // The user fetch starts only here, so networks is always assigned before
        // applyAcceptedModels reads it.
        fetchUserNetworks();
    }

    private void fetchUserNetworks() {
        // The path uses the user id from AppDataStore, not the userId field read from preferences.
        String apiUrl = CloveApiClient.getInstance().buildApiUrl("users/" + AppDataStore.getUserId(getApplicationContext()));
        LoggingJsonRequest orgListRequest =
                new LoggingJsonRequest(
                        Request.Method.GET, apiUrl, null,
                        new Response.Listener<JSONObject>() {

                            @Override
                            public void onResponse(JSONObject response) {

                                onUserNetworksReceived(response);
                            }

                            public void onUserNetworksReceived(JSONObject jsonObject) {

                                if (jsonObject != null) {
                                    ModelListHolder mUserModel = gson.fromJson(jsonObject.toString(), ModelListHolder.class);

                                    // A body whose data is null leaves the stored user and
                                    // acceptedNetworks unchanged.
                                    if (mUserModel.getData() != null) {
                                        applyAcceptedModels(mUserModel.getData());
                                    }
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Only logged. Nothing is stored, and stopSelf has already been requested
                        // by the first callback.
                        AppLogger.debug(TAG, "volley Error : " + error.toString());
                    }
                });
        orgListRequest.setTag(TAG);
        CloveApiClient.getInstance().addRequest(orgListRequest);
    }

    private void applyAcceptedModels(UserModel mUserModel) {

        // The list is cleared first, so repeated calls do not pile up entries from earlier
        // responses.
        acceptedNetworks.clear();
        // When networks is null, nothing is saved, including the user data.
        if(networks!=null) {

            AppDataStore.saveUserData(getApplicationContext(), mUserModel);
            if (mUserModel.getOrganizationAccepted() != null &&
                    mUserModel.getOrganizationAccepted().size() != 0) {
                for (AngelNetworkAcceptedModel mAngelNetworkAcceptedModel : mUserModel.getOrganizationAccepted()) {
                    // Example: networks is [A(1), B(2)]. The user accepted ids 2, 3 and 4, where 3
                    // is restricted and 4 is not. Id 2 matches B and is added. Id 3 has no match
                    // and is restricted, so its details go into both lists. Id 4 is skipped.
                    AngelNetwork AngelNetwork = findMatchingNetwork(mAngelNetworkAcceptedModel);

                    if (AngelNetwork != null) {
                        acceptedNetworks.add(AngelNetwork);
                    } else {
                        if(mAngelNetworkAcceptedModel.getOrganizationDetails().isRestricted()) {
                            acceptedNetworks.add(mAngelNetworkAcceptedModel.getOrganizationDetails());
                            networks.add(mAngelNetworkAcceptedModel.getOrganizationDetails());
                        }
                    }
                }
            }
        }
    }
    private AngelNetwork findMatchingNetwork(AngelNetworkAcceptedModel mAngelNetworkAcceptedModel) {
        AngelNetwork mAngelNetwork = null;
        for (AngelNetwork tempAngelNetwork : networks) {
            // Ids are compared with == and the first match ends the search. The search covers only
            // networks, which at that point does not hold the restricted entries split off
            // earlier.
            if (tempAngelNetwork.getId() == mAngelNetworkAcceptedModel.getOrganizationDetails().getId()) {
                mAngelNetwork = tempAngelNetwork;
                break;
            }
        }
        return mAngelNetwork;
    }


    @Override
    public void onCreate() {
        // The service enters the foreground on every creation, before super.onCreate, choosing the
        // variant by SDK level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundWithChannel();
        } else {
            startForegroundCompat();
        }
        super.onCreate();
    }

    private void startForegroundCompat() {
        Intent notificationIntent = new Intent(this, SplashActivity.class);
        // FLAG_CANCEL_CURRENT cancels any existing PendingIntent with the same request code and
        // intent before creating this one, so tapping the notification always opens
        // SplashActivity.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        Notification notification = new NotificationCompat.Builder(this)
                .setSmallIcon(AppResources.drawable.notificat_covenet)
                .setContentText(getString(AppResources.Strings.covenet_running))
                .setContentIntent(pendingIntent).build();

        // The pre-O notification has no channel and uses foreground id 51.
        startForeground(51, notification);
    }

    private void startForegroundWithChannel() {
        String channelId = "covenet_channel_id";
        String channelName = "Foreground Service";
        // The channel is created with IMPORTANCE_NONE on each onCreate. Creating a channel whose
        // id already exists does not add a second one.
        NotificationChannel chan = new NotificationChannel(channelId,
                channelName, NotificationManager.IMPORTANCE_NONE);

        chan.setLightColor(Color.BLUE);
        chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        assert manager != null;

        manager.createNotificationChannel(chan);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId);
        Notification notification = notificationBuilder.setOngoing(true)
                .setSmallIcon(AppResources.drawable.notificat_covenet)
                .setContentText(getString(AppResources.Strings.covenet_running))
                .setPriority(NotificationCompat.PRIORITY_MIN)
                .setCategory(Notification.CATEGORY_SERVICE)
                .build();
        // The O+ notification is ongoing, minimum priority and in the service category, uses id 2,
        // and has no content intent.
        startForeground(2, notification);
    }
}
