/*
 * Runs a screen where the user sends a stored custom message, optionally with a place name, to one
 * paired contact, and manages the message log: smiling back, swiping entries away, or clearing
 * them all. Server calls go through CloveApiClient with the user id header and the fragment tag
 * TAG. Most successful responses are written into AppDataStore, and the views are then rebuilt
 * from the store rather than from the response. refreshConnectionView sets every configuration
 * layout from the stored current connection, its request status and whether any logs exist. An
 * event bus, registered from onStart to onStop, carries log updates, connection-list updates and
 * the "removed" and "locationChanged" tasks back into the fragment, and onStop cancels every
 * request tagged with TAG.
 */
package lanvivel.commons.tauwithnewdesign;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import lanvivel.commons.CloveCommonApplication;
import lanvivel.commons.analytics.CloveAnalyticsEvent;
import lanvivel.commons.analytics.CloveAnalyticsModel;
import lanvivel.commons.analytics.Description;
import lanvivel.commons.analytics.Event;
import lanvivel.commons.analytics.Screen;
import lanvivel.commons.analytics.TAUMessages;
import lanvivel.commons.analytics.TAUSpecialOne;
import lanvivel.commons.analytics.UiElement;
import lanvivel.commons.commonsplash.SplashActivity;
import lanvivel.commons.service.CloveNetService;
import lanvivel.commons.thinkingaboutyou.ChooseContactsForThinkingAboutYou;
import lanvivel.commons.thinkingaboutyou.LogListAdapter;
import lanvivel.commons.thinkingaboutyou.SmileBackInterface;
import lanvivel.commons.thinkingaboutyou.TAUConnectionDataModel;
import lanvivel.commons.thinkingaboutyou.TAUConnectionListContainer;
import lanvivel.commons.thinkingaboutyou.TAUConnectionModel;
import lanvivel.commons.thinkingaboutyou.TAULogContainer;
import lanvivel.commons.thinkingaboutyou.ThinkingAboutYouLog;

import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppContext;
import unnamed.AppDataStore;
import unnamed.AppLogger;
import unnamed.AppResources;
import unnamed.ApiResponse;
import unnamed.BaseFragment;
import unnamed.BusProvider;
import unnamed.CloveApiClient;
import unnamed.CloveHelper;
import unnamed.HeadersJsonRequest;
import unnamed.ImageLoader;
import unnamed.ImageTarget;
import unnamed.LocationHelper;
import unnamed.PermissionUtil;
import com.squareup.otto.Subscribe;
import unnamed.Transition;

/**
 * Views are wired in onCreateView. onStart then fetches logs, registers on the bus and draws the
 * connection state, and onStop undoes the registration and cancels pending requests. The fragment
 * also implements SmileBackInterface, so LogListAdapter rows call back into it to smile back or
 * delete an entry.
 */
public class TAUActivitiesFragment extends BaseFragment implements SmileBackInterface {
    /**
     * Keys of the optional argument bundle that onCreate reads into mParam1 and mParam2.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Compared with 91 in onRequestPermissionsResult. That value picks the location branch, and
     * any other value picks the contacts branch.
     */
    private int req;
    View customMessageLayout;
    /**
     * Empty marker interface. onAttach accepts a host that implements it as the alternative to
     * OnFragmentInteractionListener.
     */
    public interface TAYPersonDeleted{
    }
    /**
     * Screen name reported for this fragment. The same string is passed as the screen argument of
     * its analytics events.
     */
    @Override
    public String getScreenName() {
        return "C36_TAY_Home";
    }

    /**
     * Host callback for pending-request counts. It is set in onAttach, cleared in onDetach, and
     * checked for null before its only use in refreshConnectionView.
     */
    private OnFragmentInteractionListener mListener;
    CloveCommonApplication.ApplicationType mAppType;

    private String mParam1;
    private String mParam2;
    /**
     * Set in onAttach only when the host does not implement OnFragmentInteractionListener but does
     * implement this marker.
     */
    TAYPersonDeleted tayPersonDeleted;
    public TAUActivitiesFragment() {
    }

    /**
     * Cached copy of the share-location preference. It is reread from AppDataStore before each
     * toggle and on each connection refresh, so the location icon follows the stored value rather
     * than an older in-memory one.
     */
    private boolean flag;
    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private ProgressBar mProgressBar;
    private ImageView newSendBtn;
    private ImageView heartIv;
    private ImageView heart;
    private LinearLayout mAfterConfig;
    private LinearLayout mNoMessageLayout, unconfiguredLayout, newPostConfigLayout, newPreConfigLayout;
    private RelativeLayout beforeConfigLayout;
    TextView tayCustomMessageTv;
    TextView mNotificationCount;
    ImageView editCustomMessageIv;
    private ImageView addLovedOneIv, addLovedOneIvNoMsg;

    private TextView newName;
    private TextView newStatus, acceptedStatusTv, newMsg;
    private ProgressBar sendProgressBar;
    private ImageView newShareLocation;
    private TextView clearAll;
    private ImageView prof_pic, lovedPicIv;
    private ImageView deleteIv;
    private LinearLayout profileLayout;
    ImageView heartIv1, heartIv2, heartIv3;

    /**
     * Last fixes from the GPS and network providers. They are filled only when fine location
     * permission is already granted while the view is created, and either can be null if that
     * provider has no fix.
     */
    private Location lastKnownLocation_byGps, lastKnownLocation_byNetwork;
    private LocationManager locationManager;
    private String[] permissions;

    private LinearLayout unConfigLayoutInitial;
    final String gpsLocationProvider = LocationManager.GPS_PROVIDER, networkLocationProvider = LocationManager.NETWORK_PROVIDER;
    String TAG = TAUActivitiesFragment.class.getName();
    /**
     * Current connection, which refreshConnectionView reloads from AppDataStore. It is null until
     * refreshConnectionView first runs in onStart, and again whenever the store holds none.
     * Analytics calls that read its recipient id therefore sit in try blocks, where a null only
     * prints a stack trace.
     */
    TAUConnectionModel connectionModels;

    /**
     * One Gson instance shared by the log and connection response parsers.
     */
    Gson gson = new Gson();
    /**
     * Number of stored connections that are pending and addressed to the current user. It is
     * recounted from zero on every refreshConnectionView call.
     */
    int mPendingRequestCount =0 ;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }
    ArrayList<ThinkingAboutYouLog.DataBean.LogsBean> mModelList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(AppResources.Layouts.my_activity_fragment, container, false);

             // The application type is derived from the application context, so it does not depend
             // on the hosting activity.
             mAppType = SplashActivity.getApplicationType((Application) AppContext.getAppContext());
         mRecyclerView = (RecyclerView) rootView.findViewById(AppResources.Ids.connection_list);
         // Fixed size lets the RecyclerView skip re-measuring itself when the adapter contents
         // change. This holds only because the list's own bounds come from the layout, not from
         // its items.
         mRecyclerView.setHasFixedSize(true);

         mLayoutManager = new LinearLayoutManager(getActivity());
         mRecyclerView.setLayoutManager(mLayoutManager);
         mProgressBar = (ProgressBar) rootView.findViewById(AppResources.Ids.progress_bar);
         mAfterConfig = (LinearLayout) rootView.findViewById(AppResources.Ids.after_config);
         mNoMessageLayout = (LinearLayout) rootView.findViewById(AppResources.Ids.no_message_layout);
         tayCustomMessageTv = (TextView) rootView.findViewById(AppResources.Ids.tay_msg);
         editCustomMessageIv = (ImageView) rootView.findViewById(AppResources.Ids.edit_iv);
         customMessageLayout = rootView.findViewById(AppResources.Ids.msg_layout);
         newName = (TextView) rootView.findViewById(AppResources.Ids.name);
         newStatus = (TextView) rootView.findViewById(AppResources.Ids.new_status);
         newMsg = (TextView) rootView.findViewById(AppResources.Ids.new_msg);
         newShareLocation = (ImageView) rootView.findViewById(AppResources.Ids.share_location_iv);
         newSendBtn = (ImageView) rootView.findViewById(AppResources.Ids.msg_send);
         prof_pic = (ImageView) rootView.findViewById(AppResources.Ids.prof_pic);
         newPreConfigLayout = (LinearLayout) rootView.findViewById(AppResources.Ids.new_pre_config_layout);

         acceptedStatusTv = (TextView) rootView.findViewById(AppResources.Ids.accepted_status);
         lovedPicIv = (ImageView) rootView.findViewById(AppResources.Ids.loved_pic);
         newPostConfigLayout = (LinearLayout) rootView.findViewById(AppResources.Ids.new_post_config);
         unconfiguredLayout = (LinearLayout) rootView.findViewById(AppResources.Ids.unconfigured_layout);
         addLovedOneIv = (ImageView) rootView.findViewById(AppResources.Ids.add_loved_one);
         deleteIv = (ImageView) rootView.findViewById(AppResources.Ids.delete);
         profileLayout = (LinearLayout) rootView.findViewById(AppResources.Ids.profile_layout);
         beforeConfigLayout = (RelativeLayout) rootView.findViewById(AppResources.Ids.pre_config_layout);
         addTauClover = (Button) rootView.findViewById(AppResources.Ids.add_tau_clover);
         // The clover button is always hidden on this screen. Its field is declared further down,
         // next to showRemoveDialog.
         addTauClover.setVisibility(View.GONE);
         sendProgressBar = (ProgressBar)rootView.findViewById(AppResources.Ids.send_progress);
         clearAll = (TextView)rootView.findViewById(AppResources.Ids.clear_all);
         heartIv = (ImageView) rootView.findViewById(AppResources.Ids.heart_iv);
         heartIv1 = (ImageView) rootView.findViewById(AppResources.Ids.heart_iv1);
         heartIv2 = (ImageView) rootView.findViewById(AppResources.Ids.heart_iv2);
         heartIv3 = (ImageView) rootView.findViewById(AppResources.Ids.heart_iv3);
         unConfigLayoutInitial = (LinearLayout) rootView.findViewById(AppResources.Ids.unconfig_tay_layout);

         // Looked up inside unConfigLayoutInitial because the id add_loved_one occurs more than
         // once in the layout. Searching from that layout returns the copy inside it, not
         // whichever copy a search from the root finds first.
         addLovedOneIvNoMsg = (ImageView) unConfigLayoutInitial.findViewById(AppResources.Ids.add_loved_one);
        //set location image

         flag = AppDataStore.isShareLocationEnabled(AppContext.getAppContext());

        //permission for location
        String[] permissions = PermissionUtil.getMissingPermissions(getActivity(), new String[] {Manifest.permission.ACCESS_FINE_LOCATION});
        // A non-empty array means fine location is not yet granted. If the system asks for a
        // rationale for any missing permission, a dialog sends the user to this app's settings
        // page. Otherwise the system prompt is requested with code 19. Only when nothing is
        // missing are the last fixes and provider states read.
        if(permissions.length > 0) {
            boolean showF = false;
            for (int i = 0; i < permissions.length; i++) {
                // The loop ORs the rationale flags together, so a single permission needing a
                // rationale is enough to show the dialog instead of the system prompt.
                if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permissions[i])) {
                    showF = true;
                }
            }
            if(showF) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle(getResources().getString(AppResources.Strings.permission_location_title_new));
                builder.setMessage(getResources().getString(AppResources.Strings.permission_ext_location_message));
                builder.setPositiveButton(getResources().getString(AppResources.Strings.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", getContext().getPackageName(), null);
                        intent.setData(uri);
                        startActivity(intent);
                    }
                });
                // Showing a dialog on a finishing activity would fail, so the builder is shown
                // only while the activity is alive.
                if (!getActivity().isFinishing()) {
                    builder.show();
                }
            } else {
                ActivityCompat.requestPermissions(getActivity(), permissions, 19);
            }
        }else {
            // Both providers' last fixes are cached along with whether each provider is switched
            // on. The send button reads these again at click time rather than relying on these
            // cached values.
            locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
            lastKnownLocation_byGps = locationManager.getLastKnownLocation(gpsLocationProvider);
            lastKnownLocation_byNetwork = locationManager.getLastKnownLocation(networkLocationProvider);
            gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            network_enabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        }

        if (lastKnownLocation_byGps != null) {
            if (gps_enabled) {
                lastKnownLocation_byGps.getLatitude();

                lastKnownLocation_byGps.getLongitude();
            }
        } else if (lastKnownLocation_byNetwork != null) {
            if (network_enabled) {
                lastKnownLocation_byNetwork.getLatitude();
                lastKnownLocation_byNetwork.getLongitude();
            }
        }

        //set location image change
        if (flag) {
            newShareLocation.setImageResource(AppResources.drawable.icon_location);
        } else {
            newShareLocation.setImageResource(AppResources.drawable.disable_location);
        }
        // The clear-all link appears only when the stored log list has at least one entry;
        // updateClearAllVisibility hides it when the list is empty.
        updateClearAllVisibility();
        // Flips the stored share-location preference and confirms with a toast. The icon is not
        // changed here. The posted "locationChanged" task reaches TAYPersonRemoved through the
        // bus, which redraws the icon from the newly stored value.
        newShareLocation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The preference is reread instead of trusting the cached flag, so a change
                    // made elsewhere is toggled from its real current value.
                    flag = AppDataStore.isShareLocationEnabled(getActivity());
                    if (flag) {
                        AppDataStore.setShareLocation(getActivity(), false);
                        makeToast(AppResources.Strings.do_not_share_location, Toast.LENGTH_LONG).show();
                        try {
                            CloveHelper.logAnalyticsModel(Event.kh_tap.toString(), CloveAnalyticsModel.create().setScreenName(Screen.tau_messages_screen.toString()).setUiElementName(UiElement.share_location_button.toString()).setDescription(Description.share_location_off.toString()).addEntry(TAUSpecialOne.specialone_user_id.toString(), String.valueOf(connectionModels.getRecipientUserId())));
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } else {
                        AppDataStore.setShareLocation(getActivity(), true);
                        makeToast(AppResources.Strings.share_my_location, Toast.LENGTH_LONG).show();
                        try {
                            CloveHelper.logAnalyticsModel(Event.kh_tap.toString(), CloveAnalyticsModel.create().setScreenName(Screen.tau_messages_screen.toString()).setUiElementName(UiElement.share_location_button.toString()).setDescription(Description.share_location_on.toString()).addEntry(TAUSpecialOne.specialone_user_id.toString(), String.valueOf(connectionModels.getRecipientUserId())));
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    BusProvider.getInstance().getBus().post(new EventTask("locationChanged"));
                }
            });

        // A positive unread count goes through reloadLogAdapter, which sets animationFlag true
        // before building the adapter. With no unread messages, the adapter gets the flag's
        // current value, false on first creation.
        if(AppDataStore.getTauMessageCount(getActivity()) > 0){
            reloadLogAdapter();
        } else {
            mLogListAdapter = new LogListAdapter(getActivity(), AppDataStore.getTauLogs(getActivity()),this,animationFlag);
            mRecyclerView.setAdapter(mLogListAdapter);
        }

        // Both counters are zeroed only after the count was checked above. Reversing the order
        // would make the unread branch unreachable.
        AppDataStore.setTauNotificationCount(getActivity(), 0);
        AppDataStore.setTauMessageCount(getActivity(), 0);
         // Without a network, only a toast is shown. Otherwise the send button is swapped for a
         // spinner, a fresh location is read into the latitude and longitude fields, and
         // sendTauMessage posts the message. The spinner is swapped back in that request's
         // response and error callbacks.
         newSendBtn.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {

                 //check for internet
                 if (CloveHelper.isNetworkAvailable(getActivity())) {
                     animationFlag = true;
                      newSendBtn.setVisibility(View.GONE);
                     sendProgressBar.setVisibility(View.VISIBLE);
                     heartIv.setVisibility(View.GONE);

                     // GPS wins whenever it has a fix. For example, with a GPS fix present but GPS
                     // switched off, the network fix is not consulted and latitude and longitude
                     // keep their previous values, zero if never set. The network fix is used only
                     // when GPS has no fix at all and the network provider is on.
                     LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
                     Location lastKnownLocation_byGps = locationManager.getLastKnownLocation(gpsLocationProvider);
                     Location lastKnownLocation_byNetwork = locationManager.getLastKnownLocation(networkLocationProvider);
                     gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                     network_enabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

                     if (lastKnownLocation_byGps != null) {
                         if (gps_enabled) {
                             latitude = lastKnownLocation_byGps.getLatitude();
                             longitude = lastKnownLocation_byGps.getLongitude();
                         }
                     } else if (lastKnownLocation_byNetwork != null) {
                         if (network_enabled) {
                             latitude = lastKnownLocation_byNetwork.getLatitude();
                             longitude = lastKnownLocation_byNetwork.getLongitude();
                         }
                     }
                     CloveHelper.logAnalyticsEvent(CloveAnalyticsEvent.TAP, "Send_TAY_Message", "C36_TAY_Home", "fragment");
                     sendTauMessage();
                 } else{
                     makeToast(AppResources.Strings.checkyourinternet, Toast.LENGTH_LONG).show();
                 }
             }
         });
        // Tapping the profile area opens the two-step remove dialog for the connection currently
        // stored in AppDataStore.
        profileLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRemoveDialog(AppDataStore.getTauConnection(getActivity()));
            }
        });

        // Needs READ_CONTACTS before opening the picker. The permission check and dialog are the
        // same as for location, with the contacts message and request code 19. When nothing is
        // missing, openContactPicker runs at once; after a system prompt,
        // onRequestPermissionsResult opens it.
        addLovedOneIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //permission for contacts
                String[] permissions = PermissionUtil.getMissingPermissions(getActivity(), new String[] {Manifest.permission.READ_CONTACTS});
                if (permissions.length > 0) {
                    boolean showF = false;
                    for (int i = 0; i < permissions.length; i++) {
                        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permissions[i])) {
                            showF = true;
                        }
                    }
                    if (showF) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                        builder.setTitle(getResources().getString(AppResources.Strings.permission_location_title_new));
                        builder.setMessage(getResources().getString(AppResources.Strings.permission_ext_contact_message));
                        builder.setPositiveButton(getResources().getString(AppResources.Strings.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", getContext().getPackageName(), null);
                                intent.setData(uri);
                                startActivity(intent);
                            }
                        });
                        if (!getActivity().isFinishing()) {
                            builder.show();
                        }
                    } else {
                        ActivityCompat.requestPermissions(getActivity(), permissions, 19);
                    }
                } else {
                    openContactPicker();
                }
            }
        });
        // The same contacts gate, attached to the add button inside the unconfigured layout.
        addLovedOneIvNoMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //permission for contacts
                String[] permissions = PermissionUtil.getMissingPermissions(getActivity(), new String[] {Manifest.permission.READ_CONTACTS});
                if (permissions.length > 0) {
                    boolean showF = false;
                    for (int i = 0; i < permissions.length; i++) {
                        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permissions[i])) {
                            showF = true;
                        }
                    }
                    if (showF) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                        builder.setTitle(getResources().getString(AppResources.Strings.permission_location_title_new));
                        builder.setMessage(getResources().getString(AppResources.Strings.permission_ext_contact_message));
                        builder.setPositiveButton(getResources().getString(AppResources.Strings.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", getContext().getPackageName(), null);
                                intent.setData(uri);
                                startActivity(intent);
                            }
                        });
                        if (!getActivity().isFinishing()) {
                            builder.show();
                        }
                    } else {
                        ActivityCompat.requestPermissions(getActivity(), permissions, 19);
                    }
                } else {
                    openContactPicker();
                }
            }
        });
        // The delete icon opens the single-step confirm dialog. Either dialog ends in
        // removeConnection for the stored connection.
        deleteIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showConfirmDialog(AppDataStore.getTauConnection(getActivity()));
            }
        });
        // Shows the main spinner and sends the delete-all request. The spinner is hidden again in
        // that request's callbacks.
        clearAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setProgressVisible(true);
                deleteAllLogs();
                try {
                    // The logged total is the stored log count at tap time, taken before the
                    // server has deleted anything.
                    CloveHelper.logAnalyticsModel(Event.kh_tap.toString(), CloveAnalyticsModel.create().setScreenName(Screen.tau_messages_screen.toString()).setUiElementName(UiElement.delete_all_messages_button.toString()).setDescription(Description.delete_all_messages.toString()).addEntry(TAUMessages.total_deleted.toString(), String.valueOf(AppDataStore.getTauLogs(getActivity()).size())));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        // Shows the stored custom message, the same text sendTauMessage later puts in the request
        // body.
        tayCustomMessageTv.setText(AppDataStore.getCustomTayMsg(getActivity()));
        customMessageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEditMessageDialog();
            }
        });
        // mLogListAdapter is never null here, because both branches above create it. The stored
        // logs are handed over again so the adapter holds the current store contents.
        mLogListAdapter.setLogList(AppDataStore.getTauLogs(getActivity()));
        // The helper supplies right swipes to itemTouchCallback, which forwards them to the
        // adapter.
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(itemTouchCallback);
        itemTouchHelper.attachToRecyclerView(mRecyclerView);
        return rootView;
    }

    /**
     * Requires a network connection before opening the contact chooser, because choosing a contact
     * continues online. The source_screen extra names the sliding-layout activity, not this
     * fragment.
     */
    private void openContactPicker() {
        if (CloveHelper.isNetworkAvailable(getActivity())) {

            CloveHelper.logAnalyticsEvent(CloveAnalyticsEvent.TAP, "TAY_SelectPerson", "C35_TAY_BlankState", "fragment");
            Intent intent = new Intent(getActivity(), ChooseContactsForThinkingAboutYou.class);
            intent.putExtra("source_screen", ThinkingAboutYouWihtSlideLayout.class.getSimpleName());
            startActivity(intent);
        } else {
            CloveHelper.showToast(getContext(), getResources().getString(AppResources.Strings.internet_connection));
        }
    }

    /**
     * Dims the share-location icon to half opacity when offline and restores full opacity when
     * online. It does not change the stored preference.
     */
    public void setLocationShareAlpha(boolean isOnline) {
        if(isOnline)
            newShareLocation.setAlpha(1f);
        else
            newShareLocation.setAlpha(0.5f);
    }

    private void reloadLogAdapter(){
        ArrayList<ThinkingAboutYouLog.DataBean.LogsBean> modelList = new ArrayList<>();
        modelList.addAll(AppDataStore.getTauLogs(getActivity()));
        if(modelList.size() > 0) {
            modelList.remove(0);
        }
        // Set before the adapter is built, because the adapter receives the flag's value at
        // construction time.
        animationFlag = true;
        // The adapter is given the whole stored log list.
        mLogListAdapter = new LogListAdapter(getActivity(), AppDataStore.getTauLogs(getActivity()),this, animationFlag);
        mRecyclerView.setAdapter(mLogListAdapter);
    }

    /**
     * Plays the translate_heart_up animation on the given view. The view is visible only for the
     * animation's duration, then set to GONE.
     */
    void animateHeartUp(final ImageView img){
        Animation animSlideUp = AnimationUtils.loadAnimation(getActivity(),
                AppResources.Animations.translate_heart_up);

        animSlideUp.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                img.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                img.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        img.startAnimation(animSlideUp);
    }
    /**
     * Moves the view with MyAnimation, using 100f as its constructor argument and a duration of
     * 3000 ms. The listener shows the view at the start and hides it at the end.
     */
    void animateHeartFloat(final ImageView img){
        MyAnimation ma = new MyAnimation(img, 100f);
        ma.setDuration(3000);
        img.startAnimation(ma);

        ma.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                img.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                img.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });



        img.startAnimation(ma);
    }
    /**
     * Same pattern as animateHeartUp, using the translate_heart_left resource.
     */
    void animateHeartLeft(final ImageView img){
        Animation animSlideLeft = AnimationUtils.loadAnimation(getActivity(),
                AppResources.Animations.translate_heart_left);

        animSlideLeft.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                img.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                img.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        img.startAnimation(animSlideLeft);
    }

    /**
     * Listener that shows the view during an animation and clears the fragment's animationFlag
     * when the animation ends. Later adapters are then built without the animation.
     */
    private class HeartFlagResetListener implements Animation.AnimationListener {
        TAUActivitiesFragment fragment = TAUActivitiesFragment.this;
        ImageView img;

        HeartFlagResetListener(ImageView imageView) {
            this.img = imageView;
        }

        @Override
        public void onAnimationStart(Animation animation) {
            this.img.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Cleared before hiding the view, so any adapter created from this point on receives
            // false.
            this.fragment.animationFlag = false;
            this.img.setVisibility(View.GONE);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }

    /**
     * Listener that, when one heart animation ends, starts the three follow-up hearts on heartIv1,
     * heartIv2 and heartIv3 and hides the first view.
     */
    private class HeartChainListener implements Animation.AnimationListener {
        TAUActivitiesFragment fragment = TAUActivitiesFragment.this;
        ImageView img;

        HeartChainListener(ImageView imageView) {
            this.img = imageView;
        }

        @Override
        public void onAnimationStart(Animation animation) {
            this.img.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // The three animations start together, one moving up, one floating and one moving
            // left. Each view hides itself when its own animation ends.
            this.fragment.animateHeartUp(this.fragment.heartIv1);
            this.fragment.animateHeartFloat(this.fragment.heartIv2);
            this.fragment.animateHeartLeft(this.fragment.heartIv3);
            this.img.setVisibility(View.GONE);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }
    /**
     * Looked up in onCreateView and hidden there at once.
     */
    private Button addTauClover;
    /**
     * Two-step removal dialog. The first tap on remove only reveals the confirmation message and
     * buttons, and the second tap, on confirm, calls removeConnection. The name comes from the
     * argument, but the picture comes from the connectionModels field.
     */
    private void showRemoveDialog(TAUConnectionModel taundmodel){
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(AppResources.Layouts.tau_remove_layout);
        final ImageView profilePic = (ImageView) dialog.findViewById(AppResources.Ids.prof_pic);
        // A recipient user id of 0 is treated as having no picture, so the default profile icon is
        // shown instead of loading a URL. The loaded bitmap is cropped to a circle before display.
        String profileURL = connectionModels.getRecipientUserId() == 0 ? null : connectionModels.getRecipientUserDpUrl();
        if (profileURL != null) {
            ImageLoader.load(getActivity(), profileURL, new ImageTarget<Bitmap>() {
                @Override
                public void onImageLoaded(Bitmap resource, Transition<? super Bitmap> transition) {
                    profilePic.setImageBitmap(CloveHelper.toCircleBitmap(resource));
                }
            });
        } else {
            profilePic.setImageResource(AppResources.drawable.profile_icon);
        }

        TextView name = (TextView)dialog.findViewById(AppResources.Ids.name);
        name.setText(taundmodel.getRecipientName().toLowerCase());
        TextView cancelTv = (TextView) dialog.findViewById(AppResources.Ids.cancel);
        TextView confirmTv = (TextView)dialog.findViewById(AppResources.Ids.confirm);
        final TextView msg = (TextView)dialog.findViewById(AppResources.Ids.msg);

        final LinearLayout remove = (LinearLayout)dialog.findViewById(AppResources.Ids.remove);
        final LinearLayout confirmLayout = (LinearLayout)dialog.findViewById(AppResources.Ids.confirm_layout);

        // Hides the remove button and shows the message and confirm layout in its place, so a
        // single mistaken tap cannot remove the connection.
        remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            remove.setVisibility(View.GONE);
                msg.setVisibility(View.VISIBLE);
            confirmLayout.setVisibility(View.VISIBLE);
                CloveHelper.logAnalyticsModel(Event.kh_tap.toString(), CloveAnalyticsModel.create().setScreenName(Screen.tau_messages_screen.toString()).setUiElementName(UiElement.remove_specialone_button.toString()).setDescription(Description.open_tau_specialone_remove_confirm_dialog.toString()));
            }
        });
        msg.setText(String.format(getString(AppResources.Strings.delete_confirm_msg),taundmodel.getRecipientName().toLowerCase()));
        // The connection is reread from AppDataStore at confirm time rather than taken from the
        // method argument. The dialog is dismissed before the request starts.
        confirmTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                TAUConnectionModel tauConnection = AppDataStore.getTauConnection(getActivity());
                removeConnection(tauConnection);
                CloveHelper.logAnalyticsModel(Event.kh_tap.toString(), CloveAnalyticsModel.create().setScreenName(Screen.tau_specialone_remove_confirm_dialog.toString()).setUiElementName(UiElement.confirm_button.toString()).setDescription(Description.remove_specialone.toString()));
            }
        });
        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                CloveHelper.logAnalyticsModel(Event.kh_tap.toString(), CloveAnalyticsModel.create().setScreenName(Screen.tau_specialone_remove_confirm_dialog.toString()).setUiElementName(UiElement.cancel_button.toString()).setDescription(Description.cancel_remove_specialone.toString()));
            }
        });
        dialog.show();
    }
    /**
     * Single-step confirm dialog. Unlike showRemoveDialog, it keeps the recipient name's original
     * case in the message.
     */
    private void showConfirmDialog(final TAUConnectionModel taundmodel){
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(AppResources.Layouts.confirm_dialog);
        dialog.getWindow().setBackgroundDrawableResource(AppResources.drawable.dialog_bg);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        Button cancel = (Button) dialog.findViewById(AppResources.Ids.cancel);
        Button confirm = (Button)dialog.findViewById(AppResources.Ids.confirm);
        TextView msg = (TextView)dialog.findViewById(AppResources.Ids.msg);
        msg.setText(String.format(getString(AppResources.Strings.delete_confirm_msg),taundmodel.getRecipientName()));
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                TAUConnectionModel tauConnection = AppDataStore.getTauConnection(getActivity());
                removeConnection(tauConnection);
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
    /**
     * Whether each provider was switched on at the last read. They are refreshed at view creation
     * when permission is granted, on each send, and in onRequestPermissionsResult.
     */
    boolean gps_enabled = false,network_enabled = false;
    String mAddress = "";
    /**
     * Coordinates sent with every message. They start at 0 and change only when the send button
     * finds a usable fix, so a send with no fix reuses the last coordinates or sends zeros.
     */
    double latitude = 0, longitude =0;
    /**
     * Builds the message body and posts it. Success restores the send button and refetches the
     * log, and an error restores the button and shows a toast. The host activity must be
     * ThinkingAboutYouWihtSlideLayout, because its address and location fields are read directly.
     */
    private void sendTauMessage() {
        ThinkingAboutYouWihtSlideLayout activity = (ThinkingAboutYouWihtSlideLayout) getActivity();
        // Both toasts only inform the user and do not stop the send. The second one is shown at
        // most once, because it sets the activity's isLastKnownLocMessageShown flag.
        if(CloveHelper.isNullOrEmpty(activity.mAddress) && activity.isLocationAvailable()) {
            CloveHelper.showToast(getActivity(),getString(AppResources.Strings.fetching_location));
        } else if(!activity.isLocationfetch && !activity.isLastKnownLocMessageShown){
            CloveHelper.showToast(getActivity(),getString(AppResources.Strings.fetching_location));
            activity.isLastKnownLocMessageShown = true;
        }
        CloveHelper.logAnalyticsEvent(CloveAnalyticsEvent.API_CALL, "Send_TAY_Message", "C36_TAY_Home", "fragment");
        HashMap<String, String> headers = new HashMap<>();
        headers.put("x-clove-user-id", AppDataStore.getUserData(getActivity()).getUserId());
        try {
            // The body always has latitude, longitude, text and location keys. When no address is
            // sent, location is the empty string rather than missing.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("latitude", latitude);
            jsonObject.put("longitude", longitude);
            jsonObject.put("text", AppDataStore.getCustomTayMsg(getActivity()));
            // With sharing on, the stored address is sent only when the net service is already
            // running, location is enabled and the address is not null. For example, on the first
            // send after the service stopped, isNetServiceRunning starts it and returns false, so
            // that message carries an empty location.
            if (AppDataStore.isShareLocationEnabled(getActivity())) {

                LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
                mAddress = AppDataStore.getAddress(getActivity());

                if (isNetServiceRunning()) {
                    if (LocationHelper.isLocationEnabled(getActivity()) && mAddress != null) {
                        jsonObject.put("location", mAddress);
                    } else {
                        jsonObject.put("location", "");
                    }
                } else {
                    jsonObject.put("location", "");
                }
                // GPS being off overrides any address chosen above. The location is blanked and a
                // toast is shown, provided the fragment is still attached.
                boolean lm = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                if (!lm && getActivity() != null && isAdded()) {
                    makeToast(AppResources.Strings.location_disable, Toast.LENGTH_LONG).show();
                    jsonObject.put("location", "");
                }
                try {
                    CloveHelper.logAnalyticsModel(Event.kh_tap.toString(), CloveAnalyticsModel.create().setScreenName(Screen.tau_messages_screen.toString()).setUiElementName(UiElement.send_tau_message_button.toString()).setDescription(Description.send_tau_message_with_location.toString()).addEntry(TAUSpecialOne.specialone_user_id.toString(), String.valueOf(connectionModels.getRecipientUserId())));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                jsonObject.put("location", "");
                try {
                    CloveHelper.logAnalyticsModel(Event.kh_tap.toString(), CloveAnalyticsModel.create().setScreenName(Screen.tau_messages_screen.toString()).setUiElementName(UiElement.send_tau_message_button.toString()).setDescription(Description.send_tau_message_without_location.toString()).addEntry(TAUSpecialOne.specialone_user_id.toString(), String.valueOf(connectionModels.getRecipientUserId())));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }


            AppLogger.debug(TAG, "Requesting data: " + jsonObject);
            // POST to thinkingAboutYou, with the user id in the x-clove-user-id header.
            final String url = CloveApiClient.getInstance().buildApiUrl("thinkingAboutYou");

            HeadersJsonRequest jsonRequest = new HeadersJsonRequest(Request.Method.POST, url, jsonObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    newSendBtn.setVisibility(View.VISIBLE);
                    sendProgressBar.setVisibility(View.GONE);
                    AppLogger.debug("tay_res", "" + response.toString());
                    fetchLogs();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    newSendBtn.setVisibility(View.VISIBLE);
                    sendProgressBar.setVisibility(View.GONE);
                    CloveHelper.logAnalyticsEvent(CloveAnalyticsEvent.API_ERROR, "Send_TAY_Message" + error.toString(), "C36_TAY_Home", "fragment");
                    AppLogger.debug(TAG, "Volley Error for notify tau: " + error);
                    makeToast(AppResources.Strings.unexpected_error, Toast.LENGTH_LONG).show();
                }
            }, headers);
            // The tag lets onStop cancel this request together with every other request from this
            // fragment.
            jsonRequest.setTag(TAG);
            CloveApiClient.getInstance().addRequest(jsonRequest);

        } catch (Exception e) {
            CloveHelper.logAnalyticsEvent(CloveAnalyticsEvent.API_ERROR, "Send_TAY_Message" + e.toString(), "C36_TAY_Home", "fragment");
            AppLogger.debug(TAG, "Exception : " + e.toString());
        }

    }

    /**
     * Asks the platform Geocoder for at most one address. It returns "sub-locality, locality" when
     * a sub-locality exists, otherwise just the locality, and the empty string when the lookup
     * fails or the locality is null. The Geocoder call blocks, so this is called from the
     * AsyncTask's background method.
     */
    private String resolveAddressFromLocation(double latitude,double longitude){
        String mAddress = "";
        try {
            Geocoder geocoder = new Geocoder(getActivity(), Locale.getDefault());

            List<Address> listAddresses = geocoder.getFromLocation(latitude, longitude, 1);
            if (null != listAddresses) {
                // An empty result list makes get(0) throw, and the catch below then leaves
                // mAddress as the empty string.
                android.location.Address address = listAddresses.get(0);
                StringBuilder stringBuilder = new StringBuilder("");
                for(int i=0; i<address.getMaxAddressLineIndex(); i++) {
                    stringBuilder.append(address.getAddressLine(i)).append(",");
                }
                mAddress = stringBuilder.toString();
                // This overwrites the joined address lines, which are only logged. For example,
                // sub-locality "North Side" and locality "Springfield" give "North Side,
                // Springfield". With no sub-locality the result is "Springfield".
                if(listAddresses.get(0).getSubLocality()!=null)
                    mAddress = listAddresses.get(0).getSubLocality()+", "+listAddresses.get(0).getLocality();
                else
                    mAddress = listAddresses.get(0).getLocality();
                AppLogger.debug(TAG, "Address : " + stringBuilder.toString());
            } else {
                AppLogger.debug(TAG, "No Address returned!");
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // Locality can be null, so a null result is turned into the empty string before returning.
        if(mAddress == null){
            return "";
        }
        return mAddress;
    }
    /**
     * Shows or hides the full-screen spinner used by clear-all, entry deletion and connection
     * removal.
     */
    private void setProgressVisible(boolean visible) {
        if (visible) {
            mProgressBar.setVisibility(View.VISIBLE);
        } else {
            mProgressBar.setVisibility(View.GONE);
        }

    }

    /**
     * GETs thinkingAboutYou/log, stores the logs in reverse of the server's order, rebuilds the
     * adapter from the store, and redraws the clear-all link and the connection layouts. Errors
     * are logged only, so the previous list stays on screen.
     */
    private void fetchLogs() {

        CloveHelper.logAnalyticsEvent(CloveAnalyticsEvent.API_CALL,"TAU Log","C36_TAY_Home","fragment");
        HashMap<String, String> headers = new HashMap<>();
        headers.put("x-clove-user-id", AppDataStore.getUserData(getActivity()).getUserId());
        try {
            final String url = CloveApiClient.getInstance().buildApiUrl("thinkingAboutYou/log");

            HeadersJsonRequest jsonRequest = new HeadersJsonRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    AppLogger.debug(TAG, "Response " + response.toString());
                    if (response != null) {
                        // The whole response is parsed into ThinkingAboutYouLog. The cast below
                        // assumes Gson built the logs list as an ArrayList.
                        ThinkingAboutYouLog log = gson.fromJson(response.toString(), ThinkingAboutYouLog.class);

                        ArrayList<ThinkingAboutYouLog.DataBean.LogsBean> logs = (ArrayList<ThinkingAboutYouLog.DataBean.LogsBean>) log.getData().getLogs();
                        // Reversed in place before saving. For example, a server list [a, b, c] is
                        // stored and shown as [c, b, a].
                        Collections.reverse(logs);
                        AppDataStore.saveTauLogs(getActivity(), logs);
                        // The new adapter receives animationFlag as it is now, which is true right
                        // after a send.
                        mLogListAdapter = new LogListAdapter(getActivity(), AppDataStore.getTauLogs(getActivity()),TAUActivitiesFragment.this, animationFlag);
                                        heartIv.setVisibility(View.GONE);
                                        // Clears any running animation on the heart and hides it
                                        // before the new list is shown.
                                        heartIv.clearAnimation();
                                        mRecyclerView.setAdapter(mLogListAdapter);

                        updateClearAllVisibility();
                        refreshConnectionView();

                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    CloveHelper.logAnalyticsEvent(CloveAnalyticsEvent.API_ERROR, "TAU Log" + error.toString(), "C36_TAY_Home", "fragment");
                    AppLogger.debug(TAG, "Volley Error for fetching logs : " + error);
                }
            }, headers);
            jsonRequest.setTag(TAG);
            CloveApiClient.getInstance().addRequest(jsonRequest);


        } catch (Exception e) {
            CloveHelper.logAnalyticsEvent(CloveAnalyticsEvent.API_CALL,"TAU Log"+e.toString(),"C36_TAY_Home","fragment");
            AppLogger.debug(TAG, "Exception : " + e.toString());
        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else if (context instanceof TAYPersonDeleted){
           tayPersonDeleted = (TAYPersonDeleted)context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onSmileSelected(int position) {
        CloveHelper.logAnalyticsEvent(CloveAnalyticsEvent.TAP,"Smile Back","C36_TAY_Home","fragment");
        sendSmileBack(position);
    }
    @Override
    public void onSmileReceived(int position,int logId) {
        removeLogEntry(position,logId);
    }

    /**
     * Edits the custom message in a dialog that opens with the soft keyboard shown. It starts from
     * the stored message, or from the tay_dialog_msg string when none is stored. A live counter
     * shows how many of 180 characters remain. Saving stores the text and updates the on-screen
     * message.
     */
    public void showEditMessageDialog() {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(AppResources.Layouts.tay_edit_message_dialog);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        dialog.setContentView(AppResources.Layouts.tay_edit_message_dialog);
        final EditText tayCustomMessage = (EditText) dialog.findViewById(AppResources.Ids.tay_custom_message);
        final TextView characterLeft = (TextView) dialog.findViewById(AppResources.Ids.characterCount);
        if(AppDataStore.getCustomTayMsg(getActivity())==null||AppDataStore.getCustomTayMsg(getActivity()).isEmpty())
            tayCustomMessage.setText(getResources().getString(AppResources.Strings.tay_dialog_msg));
        else
            tayCustomMessage.setText(AppDataStore.getCustomTayMsg(getActivity()));
        TextView cancelTv = (TextView) dialog.findViewById(AppResources.Ids.cancel);
        TextView saveTv = (TextView) dialog.findViewById(AppResources.Ids.save);
        // Remaining characters are 180 minus the current length. A 30-character message shows 150,
        // and the value goes negative past 180, because nothing here limits input.
        characterLeft.setText(String.format(getResources().getString(AppResources.Strings.characters_left), (180 - (tayCustomMessage.getText().toString()).length())));

        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        saveTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty or whitespace-only text is refused with a toast, and the dialog stays
                // open. Other text is saved exactly as typed, with its spaces.
                if(!(tayCustomMessage.getText().toString()).isEmpty() && (tayCustomMessage.getText().toString().trim().length()!=0)){

                    AppDataStore.saveCustomTayMsg(getActivity(),tayCustomMessage.getText().toString());
                    dialog.dismiss();
                    tayCustomMessageTv.setText(AppDataStore.getCustomTayMsg(getActivity()));
                }
                else{
                   CloveHelper.showToast(getActivity(), getResources().getString(AppResources.Strings.enter_message));
                }

            }
        });

        if(AppDataStore.getCustomTayMsg(getActivity())!=null&&!AppDataStore.getCustomTayMsg(getActivity()).isEmpty())
            tayCustomMessage.setText(AppDataStore.getCustomTayMsg(getActivity()));
        // Only afterTextChanged does work; it recomputes the counter from the full text after
        // every edit.
        tayCustomMessage.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                characterLeft.setText(String.format(getResources().getString(AppResources.Strings.characters_left), (180 - s.toString().length())));

            }

        });
        dialog.show();
    }

    /**
     * Deletes one log entry on the server. On success, it removes the row from the adapter and
     * clears the stored log flag. On failure, it hides the spinner and shows a toast.
     */
    private void removeLogEntry(final int position,int logId) {

        HashMap<String, String> headers = new HashMap<>();
        headers.put("x-clove-user-id", AppDataStore.getUserId(getActivity()));
        try {
            // The logIds object is only logged. The DELETE is sent with no body, and the id
            // travels in the URL path.
            JSONObject jsonObject = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            jsonArray.put(logId);
            jsonObject.put("logIds", jsonArray);
            AppLogger.info("taulog", "jsonobj " + jsonObject.toString());
            final String url = CloveApiClient.getInstance().buildApiUrl("thinkingAboutYou/log/" + logId);
            AppLogger.info("taulog", url);

            HeadersJsonRequest jsonRequest = new HeadersJsonRequest(Request.Method.DELETE, url, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    setProgressVisible(false);
                    AppLogger.info("taulog", "" + response.toString());
                    // The adapter is told of the removal, the entry is dropped from its list, and
                    // a full refresh redraws every row.
                    mLogListAdapter.notifyItemRemoved(position);
                    mLogListAdapter.removeLogAt(position);
                    mLogListAdapter.notifyDataSetChanged();
                    AppDataStore.setTauLogFlag(getActivity(), false);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    setProgressVisible(false);
                    makeToast(AppResources.Strings.unexpected_error, Toast.LENGTH_LONG).show();
                }
            }, headers);
            jsonRequest.setTag(TAG);
            CloveApiClient.getInstance().addRequest(jsonRequest);
        } catch (Exception e) {
            CloveHelper.logAnalyticsEvent(CloveAnalyticsEvent.API_ERROR, "Remove_TAY_From" + e.toString(), "C39_TAY_Network", "fragment");

            AppLogger.debug(TAG, "Exception : " + e.toString());
        }

    }

    /**
     * DELETEs thinkingAboutYou/log/all. On success, it hides the spinner and starts the log
     * service through AppDataStore; the list on screen is not cleared here.
     */
    private void deleteAllLogs() {

        HashMap<String, String> headers = new HashMap<>();
        headers.put("x-clove-user-id", AppDataStore.getUserId(getActivity()));
        try {
            final String url = CloveApiClient.getInstance().buildApiUrl("thinkingAboutYou/log/all");
            HeadersJsonRequest jsonRequest = new HeadersJsonRequest(Request.Method.DELETE, url, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    setProgressVisible(false);
                    AppDataStore.startTauLogService(getActivity());
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    setProgressVisible(false);
                    makeToast(AppResources.Strings.unexpected_error, Toast.LENGTH_LONG).show();
                }
            }, headers);
            jsonRequest.setTag(TAG);
            CloveApiClient.getInstance().addRequest(jsonRequest);
        } catch (Exception e) {
            CloveHelper.logAnalyticsEvent(CloveAnalyticsEvent.API_ERROR, "Remove_TAY_From" + e.toString(), "C39_TAY_Network", "fragment");

            AppLogger.debug(TAG, "Exception : " + e.toString());
        }

    }

    /**
     * GETs thinkingAboutYou/{position}/smileBack. Success only sets the stored log flag to true. A
     * failure without a connection shows a toast, and any other failure reloads the log from the
     * server.
     */
    private void sendSmileBack(int position){
        CloveHelper.logAnalyticsEvent(CloveAnalyticsEvent.API_CALL,"Smile Back","C36_TAY_Home","fragment");
        HashMap<String, String> headers = new HashMap<>();
        headers.put("x-clove-user-id", AppDataStore.getUserData(getActivity()).getUserId());
        try {
            final String url = CloveApiClient.getInstance().buildApiUrl("thinkingAboutYou/" + position + "/smileBack");

            HeadersJsonRequest jsonRequest = new HeadersJsonRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    AppDataStore.setTauLogFlag(getActivity(), true);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Matches the exact class, so only NoConnectionError itself gets the toast.
                    // Other errors go to fetchLogs so the list can be refreshed from the server.
                    if (error.getClass().equals(NoConnectionError.class)) {
                        try {
                            makeToast(AppResources.Strings.checkyourinternet, Toast.LENGTH_LONG).show();
                        } catch(Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        fetchLogs();
                    }
                    AppLogger.debug(TAG, "Volley Error for smiback : " + error);
                    CloveHelper.logAnalyticsEvent(CloveAnalyticsEvent.API_CALL,"Smile Back"+error.toString(),"C36_TAY_Home","fragment");
                }
            }, headers);
            jsonRequest.setTag(TAG);
            CloveApiClient.getInstance().addRequest(jsonRequest);


        } catch (Exception e) {
            CloveHelper.logAnalyticsEvent(CloveAnalyticsEvent.API_CALL,"Smile Back"+e.toString(),"C36_TAY_Home","fragment");
            AppLogger.debug(TAG, "Exception : " + e.toString());
        }

    }
    /**
     * Host callback receiving the number of pending requests addressed to this user. It is called
     * only when that number is non-zero.
     */
    public interface OnFragmentInteractionListener {
        public void onPendingRequestCountChanged(int count);
    }
    @Override
    public void onStart() {
        fetchLogs();
        BusProvider.getInstance().getBus().register(this);

        AppDataStore.getTauLogs(AppContext.getAppContext());
        AppDataStore.getTauConnections(AppContext.getAppContext());
        refreshConnectionView();
        super.onStart();

    }

    @Override
    public void onStop() {
        BusProvider.getInstance().getBus().unregister(this);
        CloveApiClient.getInstance().cancelRequests(TAG);
        AppLogger.info("meth", "onStop Activity");
        super.onStop();
    }

    @Subscribe
    public void onLogUpdated(TAULogContainer taus) {
        if(taus!=null&&taus.getLogs() != null && AppDataStore.getTauLogs(getActivity()) != null ){
            updateClearAllVisibility();
            mLogListAdapter = new LogListAdapter(getActivity(), AppDataStore.getTauLogs(getActivity()),this,animationFlag);
            mRecyclerView.setAdapter(mLogListAdapter);
            refreshConnectionView();
        }
    }

    /**
     * The clear-all link is visible exactly when the stored log list is non-empty.
     */
    private void updateClearAllVisibility(){
        if(AppDataStore.getTauLogs(getActivity()).size() > 0){
            clearAll.setVisibility(View.VISIBLE);
        } else {
            clearAll.setVisibility(View.GONE);

        }
    }

    @Subscribe
    public void onConnectionListUpdated(TAUConnectionListContainer taucl) {
        AppDataStore.saveTauConnections(getActivity(), taucl.getConnectionModels());
        refreshConnectionView();
    }

    @Override
    public void onResume() {
        super.onResume();
        if(mLogListAdapter !=  null)
            mLogListAdapter.notifyDataSetChanged();
    }

    /**
     * Replaced by a new instance on most refreshes rather than updated in place, so code holding
     * an old reference sees stale data.
     */
    LogListAdapter mLogListAdapter;
    /**
     * Given to each new LogListAdapter. Set true after a send or when unread messages were
     * waiting. Set false after a removal event and when the animation watched by HeartFlagResetListener
     * ends.
     */
    boolean animationFlag = false;
    private int lastPosition = -1;
    /**
     * Right swipes only, with dragging turned off; onMove always refuses a move.
     */
    ItemTouchHelper.SimpleCallback itemTouchCallback = new ItemTouchHelper.SimpleCallback(0,
            ItemTouchHelper.RIGHT) {
        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            return false;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            if (direction == ItemTouchHelper.RIGHT) {
                // Indexes the stored log list by adapter position, which assumes the adapter shows
                // the store's list in the same order.
                ThinkingAboutYouLog.DataBean.LogsBean logsBean = AppDataStore.getTauLogs(getActivity()).get(viewHolder.getAdapterPosition());
                // Message type 0 is logged as deleting an outgoing message; any other type is
                // logged as deleting an incoming one.
                if (logsBean.getThinkingAboutYouMessage().getMessageType() == 0) {
                    try {
                        CloveHelper.logAnalyticsModel(Event.kh_swipe_right.toString(), CloveAnalyticsModel.create().setScreenName(Screen.tau_messages_screen.toString()).setUiElementName(UiElement.message_textbox.toString()).setDescription(Description.delete_outgoing_message.toString()));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else {
                    try {
                        CloveHelper.logAnalyticsModel(Event.kh_swipe_right.toString(), CloveAnalyticsModel.create().setScreenName(Screen.tau_messages_screen.toString()).setUiElementName(UiElement.message_textbox.toString()).setDescription(Description.delete_incoming_message.toString()));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                // Handling of the swipe itself is left to the adapter, and then every row is
                // redrawn.
                mLogListAdapter.onSmileBackClick(viewHolder,mRecyclerView);
                mLogListAdapter.notifyDataSetChanged();
            }
        }
    };

    @Subscribe
    public void TAYPersonRemoved(EventTask eventTask){
        if(eventTask.getTask().equalsIgnoreCase("removed")){
            animationFlag = false;
            fetchLogs();
            refreshConnectionView();
        } else if(eventTask.getTask().equalsIgnoreCase("locationChanged")){
            if(AppDataStore.isShareLocationEnabled(getActivity()))
                newShareLocation.setImageResource(AppResources.drawable.icon_location);
            else{
                newShareLocation.setImageResource(AppResources.drawable.disable_location);
            }
        }
    }

    /**
     * DELETEs thinkingAboutYou/connection/{connectionId}. Only a response whose status is "OK"
     * changes local state; any other status just hides the spinner. A missing status key throws
     * JSONException, which is printed.
     */
    private void removeConnection(final TAUConnectionModel statusModel) {

        CloveHelper.logAnalyticsEvent(CloveAnalyticsEvent.API_CALL, "Remove_TAY_From", "C39_TAY_Network", "fragment");

        HashMap<String, String> headers = new HashMap<>();
        headers.put("x-clove-user-id", AppDataStore.getUserId(getActivity()));
        try {
            String url = "thinkingAboutYou/connection/";
            url += statusModel.getConnectionId();

            final String urlPath = CloveApiClient.getInstance().buildApiUrl(url);
            HeadersJsonRequest request = new HeadersJsonRequest(Request.Method.DELETE, urlPath, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    AppLogger.debug("tau_connection", "Response " + response.toString());

                    setProgressVisible(false);

                    try {
                        String status = response.getString("status");
                        if (status.equalsIgnoreCase("OK")) {
                            // An empty connection is stored in place of the removed one, and
                            // sharing is switched back on. The "removed" task then triggers a log
                            // reload, and fetchConnections replaces the stored connection list.
                            TAUConnectionModel deletedModel = new TAUConnectionModel();
                            AppDataStore.saveTauConnection(getActivity(),deletedModel);
                            AppDataStore.setShareLocation(getActivity(),true);
                            BusProvider.getInstance().getBus().post(new EventTask("removed"));
                            fetchConnections();

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    setProgressVisible(false);
                    CloveHelper.logAnalyticsEvent(CloveAnalyticsEvent.API_ERROR, "Remove_TAY_From" + error.toString(), "C39_TAY_Network", "fragment");

                    AppLogger.debug(TAG, "Volley Error for removing user : " + error);
                   makeToast(AppResources.Strings.unexpected_error, Toast.LENGTH_LONG).show();

                }
            }, headers);
            request.setTag(TAG);
            CloveApiClient.getInstance().addRequest(request);

        } catch (Exception e) {
            CloveHelper.logAnalyticsEvent(CloveAnalyticsEvent.API_ERROR, "Remove_TAY_From" + e.toString(), "C39_TAY_Network", "fragment");

            AppLogger.debug(TAG, "Exception : " + e.toString());
        }

    }
    /**
     * Sets the whole layout state from stored data. It recounts the pending requests addressed to
     * this user, reloads the current connection, shows the layouts for that connection's state,
     * loads its picture, and fills in the status text for pending, rejected or other requests.
     */
    private void refreshConnectionView(){
        connectionModels = new TAUConnectionModel();
        ArrayList<TAUConnectionModel> connections = AppDataStore.getTauConnections(AppContext.getAppContext());
        flag = AppDataStore.isShareLocationEnabled(getActivity());
        if (flag) {
            newShareLocation.setImageResource(AppResources.drawable.icon_location);
        } else {
            newShareLocation.setImageResource(AppResources.drawable.disable_location);
        }
        // Reset before counting, so each refresh reports a fresh total, never a running sum.
        mPendingRequestCount = 0;
        if(connections != null){
            for (int i = 0; i < connections.size(); i++) {
                // The stored user id must parse as an int, or this throws NumberFormatException.
                // For example, with user id 42 and connections to 42 (pending), 42 (accepted) and
                // 7 (pending), the count is 1.
                if (connections.get(i).getRecipientUserId() == Integer.parseInt(AppDataStore.getUserData(getActivity()).getUserId()) && connections.get(i).getRequestStatus().equalsIgnoreCase(getString(AppResources.Strings.pending))) {
                    mPendingRequestCount++;
                }
            }

        }
        // A count of zero is never reported, so a host that last received 2 does not hear about it
        // dropping to 0.
        if (mPendingRequestCount != 0 && mListener != null) {
            mListener.onPendingRequestCountChanged(mPendingRequestCount);
        }
        connectionModels = AppDataStore.getTauConnection(getActivity());

        if(connectionModels!=null){
            // A current connection shows only the after-config area, and every configuration
            // layout is hidden.
            if(connectionModels.isCurrent()){
                unconfiguredLayout.setVisibility(View.GONE);
                newPostConfigLayout.setVisibility(View.GONE);;
                customMessageLayout.setVisibility(View.GONE);
                newPreConfigLayout.setVisibility(View.GONE);
                beforeConfigLayout.setVisibility(View.GONE);
                mAfterConfig.setVisibility(View.VISIBLE);

            } else if(AppDataStore.getTauLogs(getActivity()).size() > 0 && !connectionModels.isCurrent()){
                //unconfig layout and recycler view
                mAfterConfig.setVisibility(View.VISIBLE);
                // Not current but with stored logs: the log list stays visible together with the
                // unconfigured prompt.
                mRecyclerView.setVisibility(View.VISIBLE);
                unconfiguredLayout.setVisibility(View.VISIBLE);
                newPostConfigLayout.setVisibility(View.GONE);
                customMessageLayout.setVisibility(View.GONE);
                newPreConfigLayout.setVisibility(View.GONE);
                beforeConfigLayout.setVisibility(View.GONE);

            } else {
                // Not current and no logs: only the pre-config area remains.
                mRecyclerView.setVisibility(View.GONE);
                beforeConfigLayout.setVisibility(View.VISIBLE);
                mNoMessageLayout.setVisibility(View.GONE);
                unconfiguredLayout.setVisibility(View.GONE);
                newPreConfigLayout.setVisibility(View.GONE);
                newPostConfigLayout.setVisibility(View.GONE);
                customMessageLayout.setVisibility(View.GONE);
            }
        } else if(connectionModels==null || connectionModels.getRecipientName()==null) {
            //show add welcome
            newPreConfigLayout.setVisibility(View.VISIBLE);
            // Reached only when the store holds no connection. Returning skips the picture and
            // status code below, which reads the connection.
            return;
        } else {

            mAfterConfig.setVisibility(View.VISIBLE);
            newPreConfigLayout.setVisibility(View.VISIBLE);
            newPostConfigLayout.setVisibility(View.GONE);
            customMessageLayout.setVisibility(View.GONE);
        }

        // The same id-0 rule as in showRemoveDialog. The picture is loaded into the profile view
        // here.
        String profileURL = connectionModels.getRecipientUserId() == 0 ? null : connectionModels.getRecipientUserDpUrl();
        if (profileURL != null) {
            ImageLoader.load(getActivity(), profileURL, new ImageTarget<Bitmap>() {
                @Override
                public void onImageLoaded(Bitmap resource, Transition<? super Bitmap> transition) {
                    prof_pic.setImageBitmap(CloveHelper.toCircleBitmap(resource));
                }
            });
        }else{

                prof_pic.setImageResource(AppResources.drawable.profile_icon) ;

        }
        // With a null status nothing below runs, and the layouts chosen above stay as they are.
        if(connectionModels.getRequestStatus()!=null ) {
            // Pending status shows the pre-config layout, hides the custom message, shows the
            // loved-one picture, and shows the not-accepted message with the name in lower case.
            // Whether logs exist picks the list or the no-message layout.
            if(connectionModels.getRequestStatus().equalsIgnoreCase(getString(AppResources.Strings.pending))){
                //show preconfig if no messages else message , unconfig
                newPreConfigLayout.setVisibility(View.VISIBLE);
                customMessageLayout.setVisibility(View.GONE);
                if(AppDataStore.getTauLogs(getActivity()).size()>0){
                    mRecyclerView.setVisibility(View.VISIBLE);
                    mNoMessageLayout.setVisibility(View.GONE);
                } else {
                    mRecyclerView.setVisibility(View.GONE);
                    mNoMessageLayout.setVisibility(View.VISIBLE);
                }


                String profileURL2 = connectionModels.getRecipientUserId() == 0 ? null : connectionModels.getRecipientUserDpUrl();

                if (profileURL2 != null) {
                    ImageLoader.load(getActivity(), profileURL2, new ImageTarget<Bitmap>() {
                        @Override
                        public void onImageLoaded(Bitmap resource, Transition<? super Bitmap> transition) {
                            lovedPicIv.setImageBitmap(CloveHelper.toCircleBitmap(resource));
                        }
                    });
                }else{

                    lovedPicIv.setImageResource(AppResources.drawable.profile_icon) ;

                }
                acceptedStatusTv.setText(String.format(getString(AppResources.Strings.not_accepted_status_msg),connectionModels.getRecipientName().toLowerCase()));

            } else if(connectionModels.getRequestStatus().equalsIgnoreCase(getString(AppResources.Strings.rejected))){
                // Rejected status uses the same layouts as pending, but the status line is the
                // recipient name followed directly by the to_pair_with_you string.
                newPreConfigLayout.setVisibility(View.VISIBLE);
                customMessageLayout.setVisibility(View.GONE);
                if(AppDataStore.getTauLogs(getActivity()).size()>0){
                    mRecyclerView.setVisibility(View.VISIBLE);
                    mNoMessageLayout.setVisibility(View.GONE);
                } else {
                    mRecyclerView.setVisibility(View.GONE);
                    mNoMessageLayout.setVisibility(View.VISIBLE);
                }

                String profileURL2 = connectionModels.getRecipientUserId() == 0 ? null : connectionModels.getRecipientUserDpUrl();

                if (profileURL2 != null) {
                    ImageLoader.load(getActivity(), profileURL2, new ImageTarget<Bitmap>() {
                        @Override
                        public void onImageLoaded(Bitmap resource, Transition<? super Bitmap> transition) {
                            lovedPicIv.setImageBitmap(CloveHelper.toCircleBitmap(resource));
                        }
                    });
                }else{

                    lovedPicIv.setImageResource(AppResources.drawable.profile_icon) ;

                }
                acceptedStatusTv.setText(connectionModels.getRecipientName() + getString(AppResources.Strings.to_pair_with_you));
            } else {
                // Any other status shows the post-config layout and the editable custom message,
                // with the recipient name in its original case.
                if(AppDataStore.getTauLogs(getActivity()).size()>0){
                    mRecyclerView.setVisibility(View.VISIBLE);
                    mNoMessageLayout.setVisibility(View.GONE);
                } else {
                    mRecyclerView.setVisibility(View.GONE);
                    mNoMessageLayout.setVisibility(View.VISIBLE);
                }
                newPostConfigLayout.setVisibility(View.VISIBLE);;
                customMessageLayout.setVisibility(View.VISIBLE);
                newName.setText(connectionModels.getRecipientName());

            }
        }
    }

    /**
     * GETs thinkingAboutYou/connection. When the parsed status is "OK", it stores the list and
     * redraws the layouts. Every outcome hides the spinner, except an exception thrown while
     * building the request.
     */
    private void fetchConnections() {

        HashMap<String, String> headers = new HashMap<>();
        headers.put("x-clove-user-id", AppDataStore.getUserData(getActivity()).getUserId());
        try {
            String url = "thinkingAboutYou/connection";
            final String urlPath = CloveApiClient.getInstance().buildApiUrl(url);
            HeadersJsonRequest request = new HeadersJsonRequest(Request.Method.GET, urlPath, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    AppLogger.debug("tau_connection", "Response " + response.toString());
                    if(response!=null){
                        // A TypeToken keeps the generic argument of ApiResponse, which a plain
                        // class literal would lose to erasure. Without it, Gson would not build
                        // TAUConnectionDataModel for the data field.
                        Type type = new TypeToken<ApiResponse<TAUConnectionDataModel>>(){}.getType();
                        ApiResponse<TAUConnectionDataModel> r = gson.fromJson(response.toString(), type);
                        if (r.getStatus().equals("OK")) {
                            ArrayList<TAUConnectionModel> connectionModels = r.getData().getConnections();
                            AppDataStore.saveTauConnections(getActivity(),connectionModels);
                            refreshConnectionView();
                            setProgressVisible(false);
                        } else {
                            setProgressVisible(false);
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    setProgressVisible(false);
                    AppLogger.debug(TAG, "Volley Error for removing user : " + error);
                }
            }, headers);
            request.setTag(TAG);
            CloveApiClient.getInstance().addRequest(request);

        } catch (Exception e) {
            AppLogger.debug(TAG, "Exception : " + e.toString());
        }

    }

    /**
     * Reports whether CloveNetService is among the running services, matched by class name. When
     * it is not running, it also starts the service and still returns false; the true result shows
     * up only on a later call.
     */
    private boolean isNetServiceRunning() {
        ActivityManager manager = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
        boolean flag = false;
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (CloveNetService.class.getName().equals(service.service.getClassName())) {
                flag = true;
            }
        }
        if (!flag) {
            Intent i = new Intent(getActivity(), CloveNetService.class);
            getActivity().startService(i);
        }
        return flag;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (req == 91) {
            // An empty result means the prompt was cancelled, so both branches require at least
            // one result for each permission asked.
            if (grantResults.length > 0
                    && permissions.length == grantResults.length) {
                String[] permissions1 = PermissionUtil.getMissingPermissions(getContext(), new String[] {Manifest.permission.ACCESS_FINE_LOCATION});
                if (permissions1.length <= 0) {
                    LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
                    locationManager.getLastKnownLocation(gpsLocationProvider);
                    locationManager.getLastKnownLocation(networkLocationProvider);
                    gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                    network_enabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                }
            }
        } else {
            if (grantResults.length > 0
                    && permissions.length == grantResults.length) {
                String[] permissions1 = PermissionUtil.getMissingPermissions(getContext(), new String[] {Manifest.permission.READ_CONTACTS});
                if (permissions1.length <= 0) {
                    openContactPicker();
                }
            }
        }
    }

    /**
     * Resolves coordinates to a place name off the main thread and stores the non-empty result
     * through AppDataStore.
     */
    class AsyncTaskGetAddress extends AsyncTask {
        private String resp;

        @Override
        protected Object doInBackground(Object... params) {
            // params[0] is the latitude and params[1] the longitude, both passed on to
            // resolveAddressFromLocation.
            return resolveAddress((Double[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            onAddressResolved((String) result);
        }

        protected String resolveAddress(Double... params) {
            resp = resolveAddressFromLocation(params[0],params[1]);
            return resp;
        }

        protected void onAddressResolved(String response) {
            mAddress = response;
            // Concatenating a null part yields text like "North Side, null", so any result
            // containing "null" is not saved. The field mAddress is still set to it.
            if(mAddress !=null && AppContext.getAppContext() != null && !mAddress.contains("null"))
            AppDataStore.saveAddress(AppContext.getAppContext(),mAddress);
        }
    }
}
