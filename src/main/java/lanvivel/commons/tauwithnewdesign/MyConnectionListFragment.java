/*
 * Shows the current user's "thinking about you" screen: their own special-one connection, incoming
 * connection requests, and a button to send a message with an optional location. onStart registers
 * the fragment on the event bus and fetches connections from the server. The reply is saved to
 * AppDataStore, and refreshState redraws every layout from the stored single connection
 * (getTauConnection) and the stored list (getTauConnections). The adapter reports accept, reject
 * and remove taps through ConnectionListInterface, which send GET requests to
 * connection/{id}/{status}. Deleting the special one sends a DELETE and posts a "removed" bus
 * event that brings control back to refreshState. Every request carries TAG, so onStop cancels any
 * still in flight, and bus events reach the fragment only between onStart and onStop.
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
import android.graphics.Color;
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
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import lanvivel.commons.CloveCommonApplication;
import lanvivel.commons.analytics.CloveAnalyticsEvent;
import lanvivel.commons.analytics.CloveAnalyticsModel;
import lanvivel.commons.analytics.Description;
import lanvivel.commons.analytics.Event;
import lanvivel.commons.analytics.Screen;
import lanvivel.commons.analytics.TAUSpecialOne;
import lanvivel.commons.analytics.UiElement;
import lanvivel.commons.commonsplash.SplashActivity;
import lanvivel.commons.service.CloveNetService;
import lanvivel.commons.thinkingaboutyou.ChooseContactsForThinkingAboutYou;
import lanvivel.commons.thinkingaboutyou.ConnectionListInterface;
import lanvivel.commons.thinkingaboutyou.TAUConnectionDataModel;
import lanvivel.commons.thinkingaboutyou.TAUConnectionListContainer;
import lanvivel.commons.thinkingaboutyou.TAUConnectionModel;
import lanvivel.commons.thinkingaboutyou.ThinkingAboutYouConnectionListAdapter;

import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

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

public class MyConnectionListFragment extends BaseFragment implements ConnectionListInterface {
    /**
     * Also serves as the Volley request tag, so onStop can cancel every request this fragment
     * queued; the removal listener classes use it as their log tag.
     */
    static final String TAG = MyConnectionListFragment.class.getSimpleName();
    /**
     * Argument keys that onCreate reads into mParam1 and mParam2 when the fragment is created with
     * a Bundle.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final int PERMISSION_NEEDED = 25;
    final String gpsLocationProvider = LocationManager.GPS_PROVIDER;
    final String networkLocationProvider = LocationManager.NETWORK_PROVIDER;
    private String mParam1;
    private String mParam2;
    Toolbar mToolbar;
    /**
     * Filtered list that backs the adapter; the positions passed to accept, reject and remove
     * index into it. refreshConnectionList and getFilteredModels both replace it, so whatever list
     * the adapter holds must be swapped at the same time or the positions stop matching.
     */
    ArrayList<TAUConnectionModel> mModelList;
    /**
     * Created only inside refreshConnectionList; onConnectionListUpdated and the response handlers
     * call it directly and so depend on that method having run at least once.
     */
    ThinkingAboutYouConnectionListAdapter mThinkingAboutYouConnectionListAdapter;
    private LinearLayout unconfiguredLayout;
    private ImageView addLovedOneIv;
    private ImageView deleteIv;
    private LinearLayout mAfterConfig;
    private ProgressBar sendProgressBar;
    private TextView acceptedStatusTv;
    private RecyclerView.LayoutManager mLayoutManager;
    private RecyclerView mRecyclerView;
    private ProgressBar mProgressBar;
    private OnConnectioonListFragmentInteractionListener mListener;
    /**
     * Every stored connection, before the filter for the current user and non-rejected status is
     * applied.
     */
    ArrayList<TAUConnectionModel> mConnectionModels;
    private LinearLayout mUnConfiguredSpecialTo;
    private ImageView mSpecialShareImg;
    Gson gson = new Gson();
    private TextView newStatus;
    private TextView newName;
    private TextView newMsg;
    private ImageView newShareLocation;
    private LinearLayout newPreConfigLayout;
    private LinearLayout newPostConfigLayout;
    private ImageView newSendBtn;
    private ImageView lovedPicIv;
    private ImageView prof_pic;
    /**
     * Number of stored connections addressed to the current user whose status matches the
     * localized "pending" string. refreshConnectionList and refreshState recount it; accept and
     * reject lower it by one and pass the new value to mListener.
     */
    int mPendingRequestCount = 0;
    CloveCommonApplication.ApplicationType mAppType;
    private LinearLayout profileLayout;
    /**
     * The user's own single special-one connection. When nothing is stored, it is replaced with a
     * new empty model so later getter calls need no null check.
     */
    TAUConnectionModel connectionModels;


    private String[] permissions;

    public MyConnectionListFragment() {
        // Required empty public constructor
    }

    @Override
    public String getScreenName() {
        return "C39_TAY_Network";
    }

    @Override
    public void setUserVisibleHint(boolean isFragmentVisible_) {
        super.setUserVisibleHint(isFragmentVisible_);

        if (isFragmentVisible_) {
            if (getActivity() != null) {
                AppDataStore.setTauAcceptRejectCount(getActivity(), 0);
                AppDataStore.setTauMessageCount(getActivity(), 0);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    /**
     * Set from LocationManager in onCreateView and used only there, to decide whether coordinates
     * are read from a last-known fix.
     */
    boolean gps_enabled = false;
    boolean network_enabled = false;

    /**
     * Inflates and binds the views, wires every click handler, then chooses which layouts to show
     * from the stored connection. refreshState later repeats this choice with slightly different
     * rules, and it is what the fetch in onStart triggers.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(AppResources.Layouts.my_connection_list_fragment, container, false);
        AppLogger.info("meth", "onCreateView list");
        mAppType = SplashActivity.getApplicationType((Application) AppContext.get());
        mUnConfiguredSpecialTo = (LinearLayout) v.findViewById(AppResources.Ids.special_to_unconfigured);
        mSpecialShareImg = (ImageView) v.findViewById(AppResources.Ids.img_share);

        // list view and list data
        mRecyclerView = (RecyclerView) v.findViewById(AppResources.Ids.connection_list);
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mProgressBar = (ProgressBar) v.findViewById(AppResources.Ids.progress_bar);

        mAfterConfig = (LinearLayout) v.findViewById(AppResources.Ids.after_config);
        newName = (TextView) v.findViewById(AppResources.Ids.name);
        newStatus = (TextView) v.findViewById(AppResources.Ids.new_status);
        newMsg = (TextView) v.findViewById(AppResources.Ids.new_msg);
        newShareLocation = (ImageView) v.findViewById(AppResources.Ids.share_location_iv);
        newSendBtn = (ImageView) v.findViewById(AppResources.Ids.msg_send);
        prof_pic = (ImageView) v.findViewById(AppResources.Ids.prof_pic);

        newPreConfigLayout = (LinearLayout) v.findViewById(AppResources.Ids.new_pre_config_layout);
        acceptedStatusTv = (TextView) v.findViewById(AppResources.Ids.accepted_status);
        lovedPicIv = (ImageView) v.findViewById(AppResources.Ids.loved_pic);

        newPostConfigLayout = (LinearLayout) v.findViewById(AppResources.Ids.new_post_config);
        unconfiguredLayout = (LinearLayout) v.findViewById(AppResources.Ids.unconfigured_layout);
        addLovedOneIv = (ImageView) v.findViewById(AppResources.Ids.add_loved_one);

        deleteIv = (ImageView) v.findViewById(AppResources.Ids.delete);
        profileLayout = (LinearLayout) v.findViewById(AppResources.Ids.profile_layout);
        sendProgressBar = (ProgressBar) v.findViewById(AppResources.Ids.send_progress);


        // check if gps location service is on or off
        LocationManager lm = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        // Reads last-known fixes from both providers. Without location permission,
        // getLastKnownLocation throws SecurityException; it is caught and logged, and both fixes
        // stay null.
        Location net_loc = null, gps_loc = null, finalLoc = null;
        try {
            gps_loc = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            net_loc = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        } catch (SecurityException ex) {
            AppLogger.debug(TAG, "Location unavailable: " + ex.toString());
        }
        // Both stay 0 unless a fix is found and its provider is currently enabled. A GPS fix is
        // preferred over a network fix, and the coordinates are copied only when that provider is
        // on. For example, a GPS fix with GPS switched off leaves 0,0 even when a network fix also
        // exists, because the else-if branch is never reached.
        double network_Latitude = 0;
        double network_longitude = 0;
        gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        mSpecialShareImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CloveHelper.shareAppInvite(getActivity());
            }
        });

        if (gps_loc != null) {
            finalLoc = gps_loc;

            // Getting latitude of the current location
            if (gps_enabled) {
                network_Latitude = finalLoc.getLatitude();

                // Getting longitude of the current location
                network_longitude = finalLoc.getLongitude();
            }

        } else if (null != net_loc) {
            finalLoc = net_loc;

            // Getting latitude of the current location
            if (network_enabled) {
                network_Latitude = finalLoc.getLatitude();

                // Getting longitude of the current location
                network_longitude = finalLoc.getLongitude();
            }

        }

        // Hides the send button and shows the small spinner before the request goes out, so it
        // cannot be tapped again while sending; both response callbacks in sendTauMessage restore
        // them. With no network, only a toast appears and the button stays visible.
        newSendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (CloveHelper.isNetworkAvailable(getActivity())) {
                    newSendBtn.setVisibility(View.GONE);
                    sendProgressBar.setVisibility(View.VISIBLE);
                    CloveHelper.logAnalyticsEvent(CloveAnalyticsEvent.TAP, "Send_TAY_Message", "C36_TAY_Home", "fragment");
                    sendTauMessage();
                } else {
                    makeToast(AppResources.Strings.checkyourinternet, 1).show();
                }
            }
        });

        // Tapping the profile row opens the two-step remove dialog for the stored connection.
        profileLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRemoveDialog(AppDataStore.getTauConnection(getActivity()));


            }
        });


        // Flow for adding a special one: check the network first, then READ_CONTACTS. If the
        // permission is missing, either explain and send the user to the app's settings page (when
        // Android asks for a rationale) or request it. If it is already granted, open the contact
        // picker straight away.
        addLovedOneIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!CloveHelper.isNetworkAvailable(getActivity())) {

                    CloveHelper.showToast(getActivity(), MyConnectionListFragment.this.getString(AppResources.Strings.internet_connection));
                } else {
                    boolean show_rationale = false;

                    final String[] requestPermissions = PermissionUtil.getMissingPermissions(getActivity(),
                            new String[]{Manifest.permission.READ_CONTACTS});
                    if (requestPermissions.length > 0) {
                        // Any one missing permission that needs a rationale is enough to show the
                        // settings dialog instead of the system prompt.
                        for (int index = 0; index < requestPermissions.length; index++) {

                            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), requestPermissions[index])) {
                                show_rationale = true;
                            }


                        }

                        if (show_rationale) {

                            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getContext());
                            alertBuilder.setTitle(getResources().getString(AppResources.Strings.permission_location_title_new));
                            alertBuilder.setMessage(getResources().getString(AppResources.Strings.permission_ext_contact_message));
                            alertBuilder.setPositiveButton(getResources().getString(AppResources.Strings.ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();

                                    // Builds a package: URI with this app's package name, which
                                    // opens this app's own details page in system settings, where
                                    // the user can grant the permission manually.
                                    Intent intent = new Intent();
                                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    intent.setData(Uri.fromParts("package", getContext().getPackageName(), null));
                                    startActivity(intent);

                                }
                            });
                            // Skips showing the dialog if the activity is finishing, because a
                            // dialog cannot be attached to a window that is going away.
                            if (!getActivity().isFinishing()) {
                                alertBuilder.show();
                            }
                        } else {
                            // Asks the activity for the missing permissions with request code 19.
                            ActivityCompat.requestPermissions(getActivity(), requestPermissions, 19);
                        }

                    } else {

                        CloveHelper.logAnalyticsEvent(CloveAnalyticsEvent.TAP, "TAY_SelectPerson", "C35_TAY_BlankState", "fragment");
                        CloveHelper.logAnalyticsModel(
                                Event.kh_tap.toString(),
                                CloveAnalyticsModel.create()
                                        .setScreenName(Screen.tau_manage_specialone.toString())
                                        .setUiElementName(UiElement.add_specialone_button.toString())
                                        .setDescription(Description.open_tau_specialone_invite.toString())
                        );

                        // Opens the contact picker and passes the host activity's class name as
                        // source_screen.
                        Intent i = new Intent(getActivity(), ChooseContactsForThinkingAboutYou.class);
                        i.putExtra("source_screen", TayBuddiesActivity.class.getSimpleName());
                        startActivity(i);
                    }

                }


            }
        });
        deleteIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteDialog(AppDataStore.getTauConnection(getActivity()));
            }
        });

        // The initial icon comes from the stored share-location preference; refreshState and the
        // "locationChanged" bus event later update the same icon.
        flag = AppDataStore.isShareLocationEnabled(getActivity());

        if (flag) {
            newShareLocation.setImageResource(AppResources.drawable.icon_location);
        } else {
            newShareLocation.setImageResource(AppResources.drawable.disable_location);
        }

        // Flips the stored share-location preference and shows a toast describing the new state.
        // The icon is not changed here: the "locationChanged" event posted at the end lets
        // TAYPersonRemoved redraw it, along with any other subscriber. The analytics calls sit
        // inside try blocks, so a logging failure cannot stop the toggle.
        newShareLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (AppDataStore.isShareLocationEnabled(getActivity())) {
                    AppDataStore.setShareLocation(getActivity(), false);
                    makeToast(AppResources.Strings.do_not_share_location, 1).show();
                    try {
                        CloveHelper.logAnalyticsModel(
                                Event.kh_tap.toString(),
                                CloveAnalyticsModel.create()
                                        .setScreenName(Screen.tau_manage_specialone.toString())
                                        .setUiElementName(UiElement.share_location_button.toString())
                                        .setDescription(Description.share_location_off.toString())
                                        .addEntry(TAUSpecialOne.specialone_user_id.toString(), String.valueOf(connectionModels.getRecipientUserId()))
                        );
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {

                    AppDataStore.setShareLocation(getActivity(), true);
                    makeToast(AppResources.Strings.share_my_location, 1).show();
                    try {
                        CloveHelper.logAnalyticsModel(
                                Event.kh_tap.toString(),
                                CloveAnalyticsModel.create()
                                        .setScreenName(Screen.tau_manage_specialone.toString())
                                        .setUiElementName(UiElement.share_location_button.toString())
                                        .setDescription(Description.share_location_on.toString())
                                        .addEntry(TAUSpecialOne.specialone_user_id.toString(), String.valueOf(connectionModels.getRecipientUserId()))
                        );
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                BusProvider.getInstance().getBus().post(new EventTask("locationChanged"));

            }
        });


        mConnectionModels = new ArrayList<>();

        // Null here means no connection is stored at all, which the else branch below handles.
        connectionModels = AppDataStore.getTauConnection(getActivity());


        // Chooses layouts. A current connection shows only the after-config layout. Otherwise, if
        // any connections are stored, the list and the unconfigured prompt are shown; with none
        // stored, the empty special-one prompt is shown in place of the list.
        if (connectionModels != null) {
            if (connectionModels.isCurrent()) {
                unconfiguredLayout.setVisibility(View.GONE);
                newPostConfigLayout.setVisibility(View.GONE);
                newPreConfigLayout.setVisibility(View.GONE);
                mAfterConfig.setVisibility(View.VISIBLE);
            } else {

                if (AppDataStore.getTauConnections(getActivity()).size() > 0) {

                    mAfterConfig.setVisibility(View.VISIBLE);
                    mRecyclerView.setVisibility(View.VISIBLE);
                    mUnConfiguredSpecialTo.setVisibility(View.GONE);
                    unconfiguredLayout.setVisibility(View.VISIBLE);
                    newPostConfigLayout.setVisibility(View.GONE);
                    newPreConfigLayout.setVisibility(View.GONE);
                } else {
                    mRecyclerView.setVisibility(View.GONE);
                    mUnConfiguredSpecialTo.setVisibility(View.VISIBLE);
                    unconfiguredLayout.setVisibility(View.VISIBLE);
                    newPreConfigLayout.setVisibility(View.GONE);
                    newPostConfigLayout.setVisibility(View.GONE);
                }
            }


        } else {
            // A fresh model stands in for the missing one; which branch follows depends on that
            // model's default recipient name.
            connectionModels = new TAUConnectionModel();
            if (connectionModels.getRecipientName() == null) {

                newPreConfigLayout.setVisibility(View.VISIBLE);
            } else {

                mAfterConfig.setVisibility(View.VISIBLE);
                newPreConfigLayout.setVisibility(View.VISIBLE);
                newPostConfigLayout.setVisibility(View.GONE);
            }
        }

        // A recipient id of 0 is treated as "no recipient", so the default icon is used and no
        // image load is started.
        final String imgURL;

        if (connectionModels.getRecipientUserId() == 0) {
            imgURL = null;
        } else {
            imgURL = connectionModels.getRecipientUserDpUrl();
        }

        if (imgURL != null) {
            // The loaded bitmap is cropped to a circle before it is shown.
            ImageLoader.load(getActivity(), imgURL, new ImageTarget<Bitmap>() {
                @Override
                public void onLoaded(Bitmap resource, Transition<? super Bitmap> glideAnimation) {

                    prof_pic.setImageBitmap(CloveHelper.toCircleBitmap(resource));

                }

            });
        } else {
            prof_pic.setImageResource(AppResources.drawable.profile_icon);
        }


        // The request status, compared case-insensitively with localized strings, picks the
        // sub-layout. Pending and rejected show the pre-config layout with the recipient's picture
        // and a status line; any other non-null status shows the post-config layout with the name.
        // When the status is null, none of these branches calls refreshConnectionList, so the
        // adapter is first created when the fetch from onStart reaches refreshState.
        if (connectionModels.getRequestStatus() != null) {
            if (connectionModels.getRequestStatus().equalsIgnoreCase(getString(AppResources.Strings.pending))) {

                newPreConfigLayout.setVisibility(View.VISIBLE);
                refreshConnectionList();

                if (imgURL != null) {
                    ImageLoader.load(getActivity(), imgURL, new ImageTarget<Bitmap>() {
                        @Override
                        public void onLoaded(Bitmap resource, Transition<? super Bitmap> glideAnimation) {

                            lovedPicIv.setImageBitmap(CloveHelper.toCircleBitmap(resource));

                        }

                    });
                } else {
                    prof_pic.setImageResource(AppResources.drawable.profile_icon);
                }
                // The status string is a format with one placeholder, which is filled with the
                // recipient's name.
                acceptedStatusTv.setText(String.format(getString(AppResources.Strings.not_accepted_status_msg), connectionModels.getRecipientName()));

            } else if (connectionModels.getRequestStatus().equalsIgnoreCase(getString(AppResources.Strings.rejected))) {
                newPreConfigLayout.setVisibility(View.VISIBLE);
                refreshConnectionList();

                if (imgURL != null) {
                    ImageLoader.load(getActivity(), imgURL, new ImageTarget<Bitmap>() {
                        @Override
                        public void onLoaded(Bitmap resource, Transition<? super Bitmap> glideAnimation) {

                            lovedPicIv.setImageBitmap(CloveHelper.toCircleBitmap(resource));

                        }

                    });
                } else {
                    lovedPicIv.setImageResource(AppResources.drawable.profile_icon);
                }
                // Unlike the pending text, this one is built by appending the to_pair_with_you
                // string directly after the recipient's name.
                acceptedStatusTv.setText(connectionModels.getRecipientName() + getString(AppResources.Strings.to_pair_with_you));


            } else {
                refreshConnectionList();
                newPostConfigLayout.setVisibility(View.VISIBLE);
                newName.setText(connectionModels.getRecipientName());

            }
        }


        return v;
    }


    /**
     * Full opacity when location sharing is on and half opacity when it is off; this changes the
     * icon's alpha, not its image.
     */
    public void setShareLocationAlpha(boolean isLocationEnabled) {
        if (isLocationEnabled) {
            newShareLocation.setAlpha(1f);
        } else {
            newShareLocation.setAlpha(0.5f);
        }
    }

    /**
     * Custom dialog that shows the recipient's picture and name. The first tap on remove reveals a
     * confirmation message and the confirm and cancel buttons; confirm deletes on the server. The
     * picture comes from the connectionModels field and the name from the model argument, while
     * confirm re-reads the stored connection rather than using either.
     */
    private void showRemoveDialog(final TAUConnectionModel model) {

        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(AppResources.Layouts.tau_remove_layout);

        ImageView profilePic = (ImageView) dialog.findViewById(AppResources.Ids.prof_pic);

        final String imgURL;

        if (connectionModels.getRecipientUserId() == 0) {
            imgURL = null;
        } else {
            imgURL = connectionModels.getRecipientUserDpUrl();
        }

        if (imgURL != null) {
            ImageLoader.load(getActivity(), imgURL, new ImageTarget<Bitmap>() {
                @Override
                public void onLoaded(Bitmap resource, Transition<? super Bitmap> glideAnimation) {

                    profilePic.setImageBitmap(CloveHelper.toCircleBitmap(resource));

                }

            });
        } else {
            profilePic.setImageResource(AppResources.drawable.profile_icon);
        }

        TextView name = (TextView) dialog.findViewById(AppResources.Ids.name);
        name.setText(model.getRecipientName());

        TextView cancel = (TextView) dialog.findViewById(AppResources.Ids.cancel);
        TextView confirm = (TextView) dialog.findViewById(AppResources.Ids.confirm);
        final TextView msg = (TextView) dialog.findViewById(AppResources.Ids.msg);
        final LinearLayout remove = (LinearLayout) dialog.findViewById(AppResources.Ids.remove);
        final LinearLayout confirm_layout = (LinearLayout) dialog.findViewById(AppResources.Ids.confirm_layout);

        // First step of the two-step removal: the remove row hides itself and reveals the message
        // and the confirm row, so a single tap cannot delete.
        remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                remove.setVisibility(View.GONE);
                msg.setVisibility(View.VISIBLE);
                confirm_layout.setVisibility(View.VISIBLE);
                CloveHelper.logAnalyticsModel(
                        Event.kh_tap.toString(),
                        CloveAnalyticsModel.create()
                                .setScreenName(Screen.tau_manage_specialone.toString())
                                .setUiElementName(UiElement.remove_specialone_button.toString())
                                .setDescription(Description.open_tau_specialone_remove_confirm_dialog.toString())
                );

            }
        });

        // The message is filled in now but stays hidden until remove is tapped.
        msg.setText(String.format(getString(AppResources.Strings.delete_confirm_msg), model.getRecipientName()));


        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The dialog is dismissed before the request is queued; the outcome is reported
                // through the bus event or a toast from deleteConnectionRemote.
                deleteConnectionRemote(AppDataStore.getTauConnection(getActivity()));
                CloveHelper.logAnalyticsModel(
                        Event.kh_tap.toString(),
                        CloveAnalyticsModel.create()
                                .setScreenName(Screen.tau_specialone_remove_confirm_dialog.toString())
                                .setUiElementName(UiElement.confirm_button.toString())
                                .setDescription(Description.remove_specialone.toString())
                );
            }
        });


        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                CloveHelper.logAnalyticsModel(
                        Event.kh_tap.toString(),
                        CloveAnalyticsModel.create()
                                .setScreenName(Screen.tau_specialone_remove_confirm_dialog.toString())
                                .setUiElementName(UiElement.cancel_button.toString())
                                .setDescription(Description.cancel_remove_specialone.toString())
                );
            }
        });

        dialog.show();
    }

    @Override
    public void onResume() {

        super.onResume();
    }


    @Subscribe
    public void TAYPersonRemoved(EventTask eventTask) {
        if (eventTask.getTask().equalsIgnoreCase("removed")) {
            refreshState();
        } else if (eventTask.getTask().equalsIgnoreCase("locationChanged")) {
            if (AppDataStore.isShareLocationEnabled(getActivity())) {
                newShareLocation.setImageResource(AppResources.drawable.icon_location);
            } else {
                newShareLocation.setImageResource(AppResources.drawable.disable_location);
            }
        }

    }

    @Override
    public void onStart() {
        BusProvider.getInstance().getBus().register(this);
        showProgress(true);
        fetchConnections();

        super.onStart();
    }

    @Override
    public void onStop() {
        BusProvider.getInstance().getBus().unregister(this);
        CloveApiClient.getInstance().cancelRequests(TAG);
        super.onStop();
    }

    /**
     * Package-private so the removal listener classes can hide the spinner.
     */
    void showProgress(boolean is_show) {
        if (is_show)
            mProgressBar.setVisibility(View.VISIBLE);
        else
            mProgressBar.setVisibility(View.GONE);
    }

    /**
     * Rebuilds the list from storage. It keeps connections whose recipient is the current user and
     * whose status is not rejected, creates a new adapter, switches between the list and the empty
     * prompt, then recounts pending requests. Example: three stored requests to this user with
     * statuses pending, accepted and rejected give a list of two rows and a pending count of 1.
     */
    private void refreshConnectionList() {
        mConnectionModels = AppDataStore.getTauConnections(getActivity());
        if (mConnectionModels == null) {
            mConnectionModels = new ArrayList<>();
        }

        mModelList = new ArrayList<>();

        for (int i = 0; i < mConnectionModels.size(); i++) {
            // Compares each recipient id with the current user's id parsed as an int, so only
            // requests sent to this user are listed; a non-numeric stored user id would throw
            // NumberFormatException here.
            if (mConnectionModels.get(i).getRecipientUserId() == Integer.parseInt(AppDataStore.getUserData(getActivity()).getUserId())
                    && !mConnectionModels.get(i).getRequestStatus().equalsIgnoreCase(getString(AppResources.Strings.rejected))) {
                mModelList.add(mConnectionModels.get(i));
            }
        }
        mThinkingAboutYouConnectionListAdapter = new ThinkingAboutYouConnectionListAdapter(getActivity(), mModelList, this);
        mRecyclerView.setAdapter(mThinkingAboutYouConnectionListAdapter);


        if (mModelList.size() > 0) {
            mRecyclerView.setVisibility(View.VISIBLE);
            mUnConfiguredSpecialTo.setVisibility(View.GONE);
        } else {
            mRecyclerView.setVisibility(View.GONE);
            mUnConfiguredSpecialTo.setVisibility(View.VISIBLE);
        }
        // A second pass over the unfiltered list, because the pending count covers only pending
        // entries while the list also keeps accepted ones.
        mPendingRequestCount = 0;
        for (int i = 0; i < mConnectionModels.size(); i++) {
            if (mConnectionModels.get(i).getRecipientUserId() == Integer.parseInt(AppDataStore.getUserData(getActivity()).getUserId())
                    && mConnectionModels.get(i).getRequestStatus().equalsIgnoreCase(getString(AppResources.Strings.pending))) {
                mPendingRequestCount++;
            }
        }
    }

    /**
     * Applies the same filter as refreshConnectionList but touches neither the adapter nor view
     * visibility. It also replaces mModelList, so adapter positions match the list it returns;
     * unlike refreshConnectionList, it has no null guard for the stored list.
     */
    private ArrayList<TAUConnectionModel> getFilteredModels() {
        mConnectionModels = AppDataStore.getTauConnections(getActivity());

        mModelList = new ArrayList<>();

        for (int i = 0; i < mConnectionModels.size(); i++) {
            if (mConnectionModels.get(i).getRecipientUserId() == Integer.parseInt(AppDataStore.getUserData(getActivity()).getUserId()) && !mConnectionModels.get(i).getRequestStatus().equalsIgnoreCase(getString(AppResources.Strings.rejected))) {
                mModelList.add(mConnectionModels.get(i));
            }
        }
        return mModelList;
    }

    @Override
    public void acceptConnection(int position) {
        showProgress(true);
        CloveHelper.logAnalyticsEvent(CloveAnalyticsEvent.TAP, "Accept TAY Request", "C39_TAY_Network", "fragment");

        mPendingRequestCount--;
        mListener.onPendingCountChanged(mPendingRequestCount);
        // The accepted flag is set locally so the row can reflect it at once; the lower-cased
        // "accept" string becomes the last path segment of the request.
        mModelList.get(position).setAccepted(true);
        sendConnectionResponse(position, getString(AppResources.Strings.accept).toLowerCase());
    }

    @Override
    public void rejectConnection(int position) {
        showProgress(true);
        CloveHelper.logAnalyticsEvent(CloveAnalyticsEvent.TAP, "Reject TAY Request", "C39_TAY_Network", "fragment");
        mPendingRequestCount--;
        mListener.onPendingCountChanged(mPendingRequestCount);
        mModelList.get(position).setRejected(true);
        sendConnectionResponse(position, getString(AppResources.Strings.reject).toLowerCase());
    }

    /**
     * Confirmation for rejecting the row at pos. Confirm sends the reject request; cancel hides
     * the progress bar that removeConnection turned on before opening the dialog.
     */
    private void showRejectDialog(final int pos) {
        final Dialog dialog_confirm = new Dialog(getActivity());
        dialog_confirm.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_confirm.setContentView(AppResources.Layouts.confirm_dialog);

        dialog_confirm.getWindow().setBackgroundDrawableResource(AppResources.drawable.dialog_bg);

        // The later call wins, so the window background ends up transparent and the dialog_bg
        // resource set just above no longer shows.
        dialog_confirm.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        Button cancel = (Button) dialog_confirm.findViewById(AppResources.Ids.cancel);
        Button confirm = (Button) dialog_confirm.findViewById(AppResources.Ids.confirm);

        TextView msg = (TextView) dialog_confirm.findViewById(AppResources.Ids.msg);
        msg.setText(getString(AppResources.Strings.reject_confirm_msg));

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_confirm.dismiss();

                try {
                    CloveHelper.logAnalyticsModel(
                            Event.kh_tap.toString(),
                            CloveAnalyticsModel.create()
                                    .setScreenName(Screen.tau_connection_reject_confirm_dialog.toString())
                                    .setUiElementName(UiElement.ok_button.toString())
                                    .setDescription(Description.reject_connection.toString())
                                    .addEntry(TAUSpecialOne.specialone_user_id.toString(), String.valueOf(mModelList.get(pos).getRecipientUserId()))
                    );
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Unlike rejectConnection, this path sends the reject without lowering
                // mPendingRequestCount; the count is corrected the next time refreshState or
                // refreshConnectionList runs.
                sendConnectionResponse(pos, getString(AppResources.Strings.reject).toLowerCase());
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showProgress(false);
                dialog_confirm.dismiss();
                try {
                    CloveHelper.logAnalyticsModel(
                            Event.kh_tap.toString(),
                            CloveAnalyticsModel.create()
                                    .setScreenName(Screen.tau_connection_reject_confirm_dialog.toString())
                                    .setUiElementName(UiElement.cancel_button.toString())
                                    .setDescription(Description.cancel_reject_connection.toString())
                    );
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        dialog_confirm.show();
    }

    @Override
    public void removeConnection(int i) {
        showProgress(true);
        CloveHelper.logAnalyticsEvent(CloveAnalyticsEvent.TAP, "Remove_TAY_From", "C39_TAY_Network", "fragment");
        try {
            CloveHelper.logAnalyticsModel(
                    Event.kh_tap.toString(),
                    CloveAnalyticsModel.create()
                            .setScreenName(Screen.tau_manage_specialone.toString())
                            .setUiElementName(UiElement.reject_button.toString())
                            .setDescription(Description.open_tau_connection_reject_confirm_dialog.toString())
                            .addEntry(TAUSpecialOne.specialone_user_id.toString(), String.valueOf(mModelList.get(i).getRecipientUserId()))
                            .addEntry(TAUSpecialOne.request_status.toString(), mModelList.get(i).getRequestStatus())
            );
        } catch (Exception e) {
            e.printStackTrace();
        }

        showRejectDialog(i);

    }

    /**
     * Simpler single-step confirmation built on the shared confirm_dialog layout. The model only
     * supplies the name in the message; confirm deletes whichever connection is stored when it is
     * tapped.
     */
    private void showDeleteDialog(final TAUConnectionModel model) {
        final Dialog dialog_confirm = new Dialog(getActivity());
        dialog_confirm.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_confirm.setContentView(AppResources.Layouts.confirm_dialog);

        dialog_confirm.getWindow().setBackgroundDrawableResource(AppResources.drawable.dialog_bg);

        dialog_confirm.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        Button cancel = (Button) dialog_confirm.findViewById(AppResources.Ids.cancel);
        Button confirm = (Button) dialog_confirm.findViewById(AppResources.Ids.confirm);

        TextView msg = (TextView) dialog_confirm.findViewById(AppResources.Ids.msg);
        msg.setText(String.format(getString(AppResources.Strings.delete_confirm_msg), model.getRecipientName()));


        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_confirm.dismiss();
                deleteConnectionRemote(AppDataStore.getTauConnection(getActivity()));
            }
        });


        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_confirm.dismiss();
            }
        });

        dialog_confirm.show();
    }

    /**
     * refreshState runs after the new list is saved, so it redraws from the new stored
     * connections. The adapter then gets the new filtered list again. The adapter must already
     * exist. The save happens even when the container's list is null.
     */
    @Subscribe
    public void onConnectionListUpdated(TAUConnectionListContainer container) {

        AppDataStore.saveTauConnections(getActivity(), container.getConnectionModels());

        refreshState();
        if (container.getConnectionModels() != null) {
            mThinkingAboutYouConnectionListAdapter
                    .setContacts(getFilteredModels());
        }
    }

    /**
     * Sends GET thinkingAboutYou/connection/{connectionId}/{status} with the user id header; for
     * connection id 57 and status "reject", the path is connection/57/reject. On success, a reject
     * removes the row; on a 404, the row is removed whatever the status, since the server no
     * longer knows the connection. A NoConnectionError only shows a toast. pos is captured when
     * the request is made, so the removal uses whatever row sits at that index when the response
     * arrives.
     */
    private void sendConnectionResponse(final int pos, final String status) {
        CloveHelper.logAnalyticsEvent(CloveAnalyticsEvent.API_CALL, "TAY handle connection", "C39_TAY_Network", "fragment");
        HashMap<String, String> headers = new HashMap<>();
        headers.put("x-clove-user-id", AppDataStore.getUserData(getActivity()).getUserId());
        try {
            String requestEndpoint = CloveApiClient.getInstance().buildApiUrl("thinkingAboutYou/connection/" + mModelList.get(pos).getConnectionId() + "/" + status);
            HeadersJsonRequest jsonRequest = new HeadersJsonRequest(Request.Method.GET, requestEndpoint, null,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            AppLogger.debug("basavaraj", "Response " + response.toString());
                            showProgress(false);
                            // Only a reject removes the row; an accepted row stays, carrying the
                            // flag set in acceptConnection.
                            if (status.equalsIgnoreCase(getString(AppResources.Strings.reject)))
                                mModelList.remove(pos);
                            mThinkingAboutYouConnectionListAdapter
                                    .setContacts(mModelList);
                            mThinkingAboutYouConnectionListAdapter.notifyDataSetChanged();
                            AppDataStore.startConnectionListService(getActivity());

                            makeToast(String.format(getString(AppResources.Strings.request_status), status), 1).show();

                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {

                            AppLogger.debug(TAG, "Volley Error for removing user : " + error);
                            // An exact class comparison, so subclasses of NoConnectionError fall
                            // through to the other branches.
                            if (error.getClass().equals(NoConnectionError.class)) {

                                makeToast(getString(AppResources.Strings.checkyourinternet), 1).show();
                            } else if (error.networkResponse != null && error.networkResponse.statusCode == 404) {

                                mModelList.remove(pos);
                                mThinkingAboutYouConnectionListAdapter
                                        .setContacts(mModelList);
                                mThinkingAboutYouConnectionListAdapter.notifyDataSetChanged();
                                AppDataStore.startConnectionListService(getActivity());
                                makeToast(MyConnectionListFragment.this.getString(AppResources.Strings.special_someone_invalid), 1).show();
                                AppLogger.debug("akshata", error.networkResponse.toString());
                            } else {
                                makeToast(getString(AppResources.Strings.unexpected_error), 1).show();
                            }
                            CloveHelper.logAnalyticsEvent(CloveAnalyticsEvent.API_ERROR, "TAY handle connection" + error.toString(), "C39_TAY_Network", "fragment");

                            showProgress(false);
                        }
                    }, headers);

            // The tag lets onStop cancel this request if the fragment stops first.
            jsonRequest.setTag(TAG);
            CloveApiClient.getInstance().addRequest(jsonRequest);
        } catch (Exception e) {

            CloveHelper.logAnalyticsEvent(CloveAnalyticsEvent.API_ERROR, "TAY handle connection" + e.toString(), "C39_TAY_Network", "fragment");
            AppLogger.debug(TAG, "Exception : " + e.toString());
        }
    }

    /**
     * Sends DELETE thinkingAboutYou/connection/{id}. On success, it stores a fresh empty model in
     * place of the connection, turns location sharing back on and posts "removed", which makes
     * TAYPersonRemoved call refreshState. A null model throws when getConnectionId is called, and
     * the catch below logs it.
     */
    private void deleteConnectionRemote(final TAUConnectionModel model) {
        CloveHelper.logAnalyticsEvent(CloveAnalyticsEvent.API_CALL, "Remove_TAY_From", "C39_TAY_Network", "fragment");
        HashMap<String, String> headers = new HashMap<>();
        headers.put("x-clove-user-id", AppDataStore.getUserId(getActivity()));
        try {
            String requestEndpoint = CloveApiClient.getInstance()
                    .buildApiUrl("thinkingAboutYou/connection/" + model.getConnectionId());
            HeadersJsonRequest jsonRequest = new HeadersJsonRequest(Request.Method.DELETE, requestEndpoint, null,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            AppLogger.debug("basavaraj", "Response " + response.toString());
                            showProgress(false);

                            TAUConnectionModel mConnectionModel = new TAUConnectionModel();

                            // The stored connection is replaced with a new model, not cleared, so
                            // getTauConnection keeps returning a non-null object afterwards.
                            AppDataStore.saveTauConnection(getActivity(), mConnectionModel);
                            AppDataStore.setShareLocation(getActivity(), true);
                            BusProvider.getInstance().getBus().post(new EventTask("removed"));

                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            showProgress(false);
                            CloveHelper.logAnalyticsEvent(CloveAnalyticsEvent.API_ERROR, "Remove_TAY_From" + error.toString(), "C39_TAY_Network", "fragment");
                            AppLogger.debug(TAG, "Volley Error for removing user : " + error);
                            makeToast(AppResources.Strings.unexpected_error, 1).show();
                        }
                    }, headers);

            jsonRequest.setTag(TAG);
            CloveApiClient.getInstance().addRequest(jsonRequest);
        } catch (Exception e) {

            CloveHelper.logAnalyticsEvent(CloveAnalyticsEvent.API_ERROR, "Remove_TAY_From" + e.toString(), "C39_TAY_Network", "fragment");
            AppLogger.debug(TAG, "Exception : " + e.toString());
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnConnectioonListFragmentInteractionListener) {
            mListener = (OnConnectioonListFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach; accept and reject call mListener without a null check, so they rely
        // on the fragment being attached.
        mListener = null;
    }

    /**
     * Last read value of the share-location preference, used only to pick the icon.
     */
    private boolean flag;

    /**
     * Re-reads the preference and the stored data, recounts pending requests, resets layout
     * visibility and finally rebuilds the list. It differs from onCreateView in two ways: a
     * non-current stored connection shows the unconfigured layout without checking the stored
     * list, and a null status shows both the after-config and unconfigured layouts.
     */
    private void refreshState() {


        flag = AppDataStore.isShareLocationEnabled(getActivity());

        if (flag) {
            newShareLocation.setImageResource(AppResources.drawable.icon_location);
        } else {
            newShareLocation.setImageResource(AppResources.drawable.disable_location);

        }


        connectionModels = new TAUConnectionModel();

        // The application context is used for this read, so the list can still be read if the
        // activity is unavailable; the null check skips the count when nothing is stored.
        ArrayList<TAUConnectionModel> list_connection = AppDataStore.getTauConnections(AppContext.get());
        mPendingRequestCount = 0;
        if (list_connection != null) {

            for (int i = 0; i < list_connection.size(); i++) {

                if (list_connection.get(i).getRecipientUserId() == Integer.parseInt(AppDataStore.getUserData(getActivity()).getUserId())
                        && (list_connection.get(i).getRequestStatus().equalsIgnoreCase(getString(AppResources.Strings.pending)))) {
                    mPendingRequestCount++;
                }
            }
        }


        connectionModels = AppDataStore.getTauConnection(getActivity());

        if (connectionModels != null) {
            if (connectionModels.isCurrent()) {
                unconfiguredLayout.setVisibility(View.GONE);
                newPostConfigLayout.setVisibility(View.GONE);
                newPreConfigLayout.setVisibility(View.GONE);
                mAfterConfig.setVisibility(View.VISIBLE);
            } else {
                unconfiguredLayout.setVisibility(View.VISIBLE);
                newPostConfigLayout.setVisibility(View.GONE);
                newPreConfigLayout.setVisibility(View.GONE);

            }


        } else {
            connectionModels = new TAUConnectionModel();
            if (connectionModels.getRecipientName() == null) {

                unconfiguredLayout.setVisibility(View.VISIBLE);
            } else {
                mAfterConfig.setVisibility(View.GONE);
                newPreConfigLayout.setVisibility(View.VISIBLE);
                newPostConfigLayout.setVisibility(View.GONE);
            }
        }

        final String imgURL;

        if (connectionModels.getRecipientUserId() == 0) {
            imgURL = null;
        } else {
            imgURL = connectionModels.getRecipientUserDpUrl();
        }

        if (imgURL != null) {
            ImageLoader.load(getActivity(), imgURL, new ImageTarget<Bitmap>() {
                @Override
                public void onLoaded(Bitmap resource, Transition<? super Bitmap> glideAnimation) {

                    prof_pic.setImageBitmap(CloveHelper.toCircleBitmap(resource));


                }

            });
        } else {
            prof_pic.setImageResource(AppResources.drawable.profile_icon);
        }


        // The same status branches as in onCreateView, without the per-branch
        // refreshConnectionList calls, since that method runs once at the end.
        if (connectionModels.getRequestStatus() != null) {
            if (connectionModels.getRequestStatus().equalsIgnoreCase(getString(AppResources.Strings.pending))) {
                newPreConfigLayout.setVisibility(View.VISIBLE);

                if (imgURL != null) {
                    ImageLoader.load(getActivity(), imgURL, new ImageTarget<Bitmap>() {
                        @Override
                        public void onLoaded(Bitmap resource, Transition<? super Bitmap> glideAnimation) {

                            lovedPicIv.setImageBitmap(CloveHelper.toCircleBitmap(resource));

                        }

                    });
                } else {
                    prof_pic.setImageResource(AppResources.drawable.profile_icon);
                }
                acceptedStatusTv.setText(String.format(getString(AppResources.Strings.not_accepted_status_msg), connectionModels.getRecipientName()));
            } else if (connectionModels.getRequestStatus().equalsIgnoreCase(getString(AppResources.Strings.rejected))) {

                newPreConfigLayout.setVisibility(View.VISIBLE);

                if (imgURL != null) {
                    ImageLoader.load(getActivity(), imgURL, new ImageTarget<Bitmap>() {
                        @Override
                        public void onLoaded(Bitmap resource, Transition<? super Bitmap> glideAnimation) {

                            lovedPicIv.setImageBitmap(CloveHelper.toCircleBitmap(resource));

                        }

                    });
                } else {
                    lovedPicIv.setImageResource(AppResources.drawable.profile_icon);
                }
                acceptedStatusTv.setText(connectionModels.getRecipientName() + getString(AppResources.Strings.to_pair_with_you));


            } else {

                newPostConfigLayout.setVisibility(View.VISIBLE);
                newName.setText(connectionModels.getRecipientName());

            }
        } else {
            // No request status at all: the after-config layout and the unconfigured prompt are
            // shown together.
            mAfterConfig.setVisibility(View.VISIBLE);
            newPostConfigLayout.setVisibility(View.GONE);
            newPreConfigLayout.setVisibility(View.GONE);
            unconfiguredLayout.setVisibility(View.VISIBLE);
        }

        // Runs last, so the adapter, list visibility and pending count reflect the newly stored
        // connections whichever layout branch was taken.
        refreshConnectionList();
    }

    /**
     * Either the last address geocoded by AsyncTaskGetAddress or the stored address that
     * sendTauMessage reads before sending.
     */
    String mAddress = "";

    /**
     * Geocodes one result and returns "sublocality, locality". An empty string is returned when
     * there is no activity, when the geocoder throws, or when the result list is empty, because
     * get(0) then throws and the catch leaves strAdd as "".
     */
    private String getAddressFromLocation(double latitude, double longitude) {
        String strAdd = "";

        if (getActivity() != null) {
            try {
                Geocoder geocoder = new Geocoder(getActivity(), Locale.getDefault());
                List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);

                if (addresses != null) {
                    Address returnedAddress = addresses.get(0);
                    StringBuilder strReturnedAddress = new StringBuilder("");

                    // The joined address lines are only logged; the value returned is built on the
                    // next lines from sublocality and locality.
                    for (int i = 0; i < returnedAddress.getMaxAddressLineIndex(); i++) {
                        strReturnedAddress.append(returnedAddress.getAddressLine(i)).append(",");
                    }
                    strAdd = strReturnedAddress.toString();
                    // Java string concatenation turns a null sublocality into the text "null",
                    // giving for example "null, City"; saveAddress relies on this and skips any
                    // address that contains "null".
                    strAdd = addresses.get(0).getSubLocality() + ", " + addresses.get(0).getLocality();
                    AppLogger.debug(TAG, "Address : " + strReturnedAddress.toString());
                } else {
                    AppLogger.debug(TAG, "No Address returned!");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (strAdd == null) {
            strAdd = "";
        }

        return strAdd;
    }

    /**
     * Run with (latitude, longitude) as its parameters. The geocode runs in the background, and
     * onPostExecute, on the UI thread, stores the result in the fragment's mAddress and persists
     * it.
     */
    class AsyncTaskGetAddress extends AsyncTask<Double, Void, String> {
        private String resp;

        @Override
        protected String doInBackground(Double... params) {
            // params[0] is the latitude and params[1] the longitude; passing fewer than two values
            // throws ArrayIndexOutOfBoundsException.
            resp = getAddressFromLocation(params[0], params[1]);
            return resp;
        }

        protected void saveAddress(String response) {
            mAddress = response;

            if (mAddress != null) {
                if (AppContext.get() != null) {
                    // Skips persisting addresses with a missing part, such as "null, City", so a
                    // partial result does not overwrite a good stored address.
                    if (!mAddress.contains("null")) {
                        AppDataStore.saveAddress(AppContext.get(), mAddress);
                    }
                }
            }
        }

        @Override
        protected void onPostExecute(String response) {
            saveAddress(response);
        }
    }

    /**
     * The host must be TayBuddiesActivity, or the cast throws. It warns that location is still
     * being fetched, then posts {"location": ...} to thinkingAboutYou. An address is included only
     * when sharing is on, CloveNetService was already running, location is enabled, the stored
     * address is non-null and the GPS provider is on. On success, the button is restored, a toast
     * names the recipient and the log service is started.
     */
    private void sendTauMessage() {
        TayBuddiesActivity activity = (TayBuddiesActivity) getActivity();


        // With no address yet but location available, a toast is shown every time; otherwise, when
        // no fix has been fetched, isLastKnownLocMessageShown limits the toast to once per
        // activity instance.
        if (CloveHelper.isNullOrEmpty(activity.mAddress) && activity.isLocationAvailable()) {
            CloveHelper.showToast(getActivity(), getString(AppResources.Strings.fetching_location));
        } else {
            if (!activity.isLocationfetch && !activity.isLastKnownLocMessageShown) {
                CloveHelper.showToast(getActivity(), getString(AppResources.Strings.fetching_location));
                activity.isLastKnownLocMessageShown = true;
            }
        }


        CloveHelper.logAnalyticsEvent(CloveAnalyticsEvent.API_CALL, "Send_TAY_Message", "C36_TAY_Home", "fragment");
        HashMap<String, String> headers = new HashMap<>();
        headers.put("x-clove-user-id", AppDataStore.getUserData(getActivity()).getUserId());


        try {
            JSONObject object = new JSONObject();
            // Defaults to an empty location, so every path below sends the key even when no
            // address is available.
            object.put("location", "");


            if (AppDataStore.isShareLocationEnabled(getActivity())) {
                LocationManager lm = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);

                mAddress = AppDataStore.getAddress(getActivity());
                // ensureLocationServiceRunning returns false when it has just started the service,
                // so the first send after the service stopped goes out with an empty location even
                // if an address is stored.
                if (ensureLocationServiceRunning()) {
                    if (LocationHelper.isLocationEnabled(getActivity()) && mAddress != null) {
                        object.put("location", mAddress);
                    } else {
                        object.put("location", "");
                    }
                } else {
                    object.put("location", "");
                }


                // A separate check on the GPS provider: even with a stored address, GPS switched
                // off blanks the location and shows a toast.
                if (!lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                        && getActivity() != null && isAdded()) {

                    makeToast(AppResources.Strings.location_disable, 1).show();
                    object.put("location", "");

                }
                try {
                    CloveHelper.logAnalyticsModel(
                            Event.kh_tap.toString(),
                            CloveAnalyticsModel.create()
                                    .setScreenName(Screen.tau_manage_specialone.toString())
                                    .setUiElementName(UiElement.send_tau_message_button.toString())
                                    .setDescription(Description.send_tau_message_with_location.toString())
                                    .addEntry(TAUSpecialOne.specialone_user_id.toString(), String.valueOf(connectionModels.getRecipientUserId()))
                    );
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {

                object.put("location", "");
                try {
                    CloveHelper.logAnalyticsModel(
                            Event.kh_tap.toString(),
                            CloveAnalyticsModel.create()
                                    .setScreenName(Screen.tau_manage_specialone.toString())
                                    .setUiElementName(UiElement.send_tau_message_button.toString())
                                    .setDescription(Description.send_tau_message_without_location.toString())
                                    .addEntry(TAUSpecialOne.specialone_user_id.toString(), String.valueOf(connectionModels.getRecipientUserId()))
                    );
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            AppLogger.debug(TAG, "Requesting data: " + object);

            String requestEndpoint = CloveApiClient.getInstance().buildApiUrl("thinkingAboutYou");
            HeadersJsonRequest jsonRequest = new HeadersJsonRequest(Request.Method.POST, requestEndpoint, object,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            showProgress(false);

                            newSendBtn.setVisibility(View.VISIBLE);
                            sendProgressBar.setVisibility(View.GONE);

                            // The recipient's name is appended directly after the msg_sent_to
                            // string.
                            makeToast(getString(AppResources.Strings.msg_sent_to) + connectionModels.getRecipientName(), 1).show();

                            AppDataStore.startTauLogService(getActivity());
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            showProgress(false);
                            newSendBtn.setVisibility(View.VISIBLE);
                            sendProgressBar.setVisibility(View.GONE);
                            CloveHelper.logAnalyticsEvent(CloveAnalyticsEvent.API_ERROR, "Send_TAY_Message" + error.toString(), "C36_TAY_Home", "fragment");
                            AppLogger.debug(TAG, "Volley Error for notify tau: " + error);
                            makeToast(AppResources.Strings.unexpected_error, 1).show();
                        }
                    }, headers);

            jsonRequest.setTag(TAG);
            CloveApiClient.getInstance().addRequest(jsonRequest);
        } catch (Exception e) {

            // JSON or cast failures are logged and the page spinner is hidden, but the send button
            // and its small spinner stay as the click handler left them.
            CloveHelper.logAnalyticsEvent(CloveAnalyticsEvent.API_ERROR, "Send_TAY_Message" + e.toString(), "C36_TAY_Home", "fragment");
            showProgress(false);
            AppLogger.debug(TAG, "Exception : " + e.toString());
        }

    }


    /**
     * Called from onStart. It parses the reply with Gson into ApiResponse<TAUConnectionDataModel>
     * and, when the status is "OK", saves the connections and redraws through refreshState. Any
     * other status, or a network error, only hides the progress bar and leaves the stored data
     * unchanged.
     */
    private void fetchConnections() {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("x-clove-user-id", AppDataStore.getUserData(getActivity()).getUserId());

        try {
            String requestEndpoint = CloveApiClient.getInstance().buildApiUrl("thinkingAboutYou/connection");
            HeadersJsonRequest jsonRequest = new HeadersJsonRequest(Request.Method.GET, requestEndpoint, null,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {

                            AppLogger.debug("basavaraj", "Response " + response.toString());
                            if (response != null) {

                                ApiResponse apiResponse =
                                        gson.fromJson(response.toString(),
                                                new TypeToken<ApiResponse<TAUConnectionDataModel>>() {
                                                }.getType());
                                // An exact, case-sensitive comparison; "ok" in lower case would
                                // take the else branch.
                                if (apiResponse.getStatus().equals("OK")) {
                                    TAUConnectionDataModel data = (TAUConnectionDataModel) apiResponse.getData();
                                    ArrayList<TAUConnectionModel> models = data.getConnections();
                                    AppDataStore.saveTauConnections(getActivity(), models);
                                    refreshState();
                                    showProgress(false);


                                } else {
                                    showProgress(false);
                                }
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            showProgress(false);
                            AppLogger.debug(TAG, "Volley Error for removing user : " + error);
                        }
                    }, headers);

            jsonRequest.setTag(TAG);
            CloveApiClient.getInstance().addRequest(jsonRequest);
        } catch (Exception e) {
            AppLogger.debug(TAG, "Exception : " + e.toString());
        }
    }

    // Starts CloveNetService if it is not running; returns whether it was already running.
    private boolean ensureLocationServiceRunning() {

        // Scans every running service reported by ActivityManager and matches CloveNetService by
        // fully qualified class name.
        ActivityManager manager = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
        boolean isServiceRunning = false;

        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (CloveNetService.class.getName().equals(service.service.getClassName())) {
                isServiceRunning = true;
            }
        }

        if (!isServiceRunning) {
            Intent intent = new Intent(getActivity(), CloveNetService.class);
            getActivity().startService(intent);
        }

        return isServiceRunning;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0 && permissions.length == grantResults.length) {

            final String[] requestPermissions = PermissionUtil.getMissingPermissions(getContext(),
                    new String[]{Manifest.permission.READ_CONTACTS});
            if (!(requestPermissions.length > 0)) {

                CloveHelper.logAnalyticsEvent(CloveAnalyticsEvent.TAP, "TAY_SelectPerson", "C35_TAY_BlankState", "fragment");
                CloveHelper.logAnalyticsModel(
                        Event.kh_tap.toString(),
                        CloveAnalyticsModel.create()
                                .setScreenName(Screen.tau_manage_specialone.toString())
                                .setUiElementName(UiElement.add_specialone_button.toString())
                                .setDescription(Description.open_tau_specialone_invite.toString())
                );

                Intent i = new Intent(getActivity(), ChooseContactsForThinkingAboutYou.class);
                i.putExtra("source_screen", TayBuddiesActivity.class.getSimpleName());
                startActivity(i);
            }
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment; it receives the updated count of pending connection requests.
     */
    public interface OnConnectioonListFragmentInteractionListener {
        void onPendingCountChanged(int pendingRequestCount);
    }
}
