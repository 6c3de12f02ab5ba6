/*
 * Shows the stored fitness notifications as a list sorted newest first, or an empty-state layout
 * when there are none. onCreateView loads every notification from FitnessDatabase and sorts them
 * by parsing their date strings. It binds them to FitnessNotificationListAdapter, points the host
 * activity's add-contacts icon at a contacts-permission flow, resets the cheer count and attaches
 * swipe-left handling. While started, the fragment listens on the event bus, and a
 * FitnessCheerEvent reloads the list. The adapter gets the fragment as its
 * NotificationDeleteListener, and each delete or insert callback writes to the database, re-reads
 * the full list, sorts it and hands it back to the adapter.
 */
package lanvivel.commons.fitnesscommons.fragments;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import lanvivel.commons.analytics.CloveAnalyticsEvent;
import lanvivel.commons.analytics.CloveAnalyticsModel;
import lanvivel.commons.analytics.Description;
import lanvivel.commons.analytics.Event;
import lanvivel.commons.analytics.Screen;
import lanvivel.commons.analytics.UiElement;
import lanvivel.commons.fitnesscommons.Adapters.FitnessNotificationListAdapter;
import lanvivel.commons.fitnesscommons.FitnessDatabase;
import lanvivel.commons.fitnesscommons.FitnessNewCloversInvitesActivity;
import lanvivel.commons.fitnesscommons.model.FitnessCheerEvent;
import lanvivel.commons.fitnesscommons.model.FitnessCloverData;
import lanvivel.commons.fitnesscommons.model.FitnessNotificationData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import unnamed.AppDataStore;
import unnamed.AppLogger;
import unnamed.BaseFragment;
import unnamed.BusProvider;
import unnamed.CloveHelper;
import unnamed.PermissionUtil;
import unnamed.R;
import com.squareup.otto.Subscribe;

public class FitnessNotificationFragment extends BaseFragment implements NotificationDeleteListener {

    private static String TAG = FitnessNotificationFragment.class.getSimpleName();
    RecyclerView mNotificationRecyclerView;
    ArrayList<FitnessCloverData> mFitnessBuddyData = new ArrayList<FitnessCloverData>();
    View view;
    FitnessDatabase fitnessDb;
    private ProgressBar mProgressBar;
    private LinearLayout mNoFitnessNotifications;
    private TextView noNotificationTextview;
    private ImageView mAddBuddies;
    /**
     * Replaced, not edited in place, on every reload from the database, and each new list is
     * handed to the adapter.
     */
    private ArrayList<FitnessNotificationData> mNotificationList;
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * Stays null when the first load is empty; onCheerNotificationUpdated creates it then, while
     * deleteNotification and insertNotification use it directly and so need it to exist already.
     */
    private FitnessNotificationListAdapter mNotificationListAdapter;
    private String[] permissions;
    private int count = 0;

    public FitnessNotificationFragment() {

    }

    public static FitnessNotificationFragment newInstance() {
        FitnessNotificationFragment fragment = new FitnessNotificationFragment();
        return fragment;
    }

    @Override
    public String getScreenName() {
        // Also passed as the screen name for the swipe analytics event below.
        return "C33_FitnessNotifications";
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle icicle) {
        view = inflater.inflate(R.layout.fragment_fitness_notification, container, false);
        mNotificationRecyclerView = (RecyclerView) view.findViewById(R.id.notification_recycler_view);
        noNotificationTextview = (TextView) view.findViewById(R.id.no_fitness_notification_tv);
        mNoFitnessNotifications = (LinearLayout) view.findViewById(R.id.no_notificationss_layout);
        // The icon belongs to the host activity's layout, not this fragment's view, so the
        // activity must already contain R.id.addContacts when this runs.
        mAddBuddies = (ImageView) getActivity().findViewById(R.id.addContacts);
        mAddBuddies.setImageResource(R.drawable.ic_manage_contacts_generic);
        mAddBuddies.setVisibility(View.VISIBLE);
        mNotificationRecyclerView.setHasFixedSize(true);
        fitnessDb = FitnessDatabase.getInstance();
        // Single load at view creation; later changes come in through the bus subscriber and the
        // delete and insert callbacks.
        mNotificationList = fitnessDb.getAllNotifications();
        mLayoutManager = new LinearLayoutManager(getActivity());
        mNotificationRecyclerView.setLayoutManager(mLayoutManager);
        // The empty branch creates no adapter, so mNotificationListAdapter stays null until a
        // later reload finds rows.
        if(CloveHelper.isListNullOrEmpty(mNotificationList)){
            noNotificationTextview.setVisibility(View.VISIBLE);
            mNoFitnessNotifications.setVisibility(View.VISIBLE);
        } else {
            noNotificationTextview.setVisibility(View.GONE);
            mNoFitnessNotifications.setVisibility(View.GONE);
            // The pattern has no year, so every date parses into the same default year and order
            // follows month and day only; "30-Dec, 22:00" sorts as newer than "05-Jan, 09:00".
            final SimpleDateFormat format = new SimpleDateFormat("dd-MMM, HH:mm");
            Collections.sort(mNotificationList, new Comparator() {
                @Override
                public int compare(Object o, Object t1) {

                    int i = 1;
                    FitnessNotificationData fnd = (FitnessNotificationData) o;
                    FitnessNotificationData fnd2 = (FitnessNotificationData)t1;
                    try {
                        // Arguments are compared in reverse, which sorts descending: for o
                        // "01-Mar, 10:00" and t1 "02-Mar, 08:00" the result is positive, so o goes
                        // after t1.
                        i = format.parse(fnd2.getDate()).compareTo(format.parse(fnd.getDate()));
                    } catch (ParseException e) {
                        // On an unparseable date i keeps its starting value 1, so the first
                        // argument is placed after the second whatever the order.
                        e.printStackTrace();
                    }
                    return i;
                }
            });
            // The fragment passes itself as the NotificationDeleteListener the adapter calls back
            // into.
            mNotificationListAdapter = new FitnessNotificationListAdapter(getActivity(),mNotificationList,this);
            mNotificationRecyclerView.setAdapter(mNotificationListAdapter);
        }
        mAddBuddies.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Connectivity is checked before permissions; when offline the flow stops at the
                // toast.
                if (CloveHelper.isNetworkAvailable(getActivity())) {
                    // This local array shadows the permissions field, which is never assigned.
                    String[] permissions = PermissionUtil.getMissingPermissions(getActivity(), new String[]{Manifest.permission.READ_CONTACTS});

                    if (permissions.length > 0) {
                        boolean shouldShowRationale = false;
                        for (int i = 0; i < permissions.length; i++) {
                            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permissions[i])) {
                                shouldShowRationale = true;
                            }
                        }
                        // When Android advises showing a rationale, the dialog sends the user to
                        // this app's system settings page instead of asking again.
                        if (shouldShowRationale) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                            builder.setTitle(getResources().getString(R.string
                                    .permission_location_title_new));
                            builder.setMessage(getResources().getString(R.string.permission_ext_contact_message));
                            builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.cancel();
                                    Intent intent = new Intent();
                                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    // The settings screen is chosen by a "package" URI built from
                                    // this app's package name.
                                    Uri uri = Uri.fromParts("package", getContext().getPackageName(), null);
                                    intent.setData(uri);
                                    startActivity(intent);
                                }
                            });
                            // Showing a dialog on a finishing activity can fail with a bad window
                            // token, so the dialog is skipped then.
                            if (!getActivity().isFinishing()) {
                                builder.show();
                            }
                        } else {
                            // The request is made through the activity with request code 19, so
                            // its outcome is delivered to the activity's
                            // onRequestPermissionsResult.
                            ActivityCompat.requestPermissions(getActivity(), permissions, 19);
                        }
                    } else {
                        // Contacts access is already granted, so the invite screen opens right
                        // away and the tap is logged.
                        Intent intent = new Intent(getActivity(), FitnessNewCloversInvitesActivity.class);
                        startActivity(intent);
                        CloveHelper.logAnalyticsModel(Event.kh_tap.toString(), CloveAnalyticsModel.create()
                                .setScreenName(Screen.fit_social_manage_buddy.toString())
                                .setUiElementName(UiElement.add_buddy_button.toString())
                                .setDescription(Description.open_fit_social_buddy_invite.toString()));

                    }
                } else {
                    makeToast(R.string.checkyourinternet, 1).show();
                }
            }
        });
        //clear all notifications on landing on this page
        AppDataStore.setFitnessCheerCount(getActivity(),0);
        //add swipe to delete helper to recycler view
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(ithc);
        // ithc is a field initializer, so the callback already exists by the time the view is
        // created.
        itemTouchHelper.attachToRecyclerView(mNotificationRecyclerView);


        return view;
    }

    @Override
    public void onStart() {
        // Registering in onStart and unregistering in onStop means bus events reach this fragment
        // only while it is started.
        BusProvider.getInstance().getBus().register(this);
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Subscribe
    public void onCheerNotificationUpdated(FitnessCheerEvent event) {
        fitnessDb.getUnreadNotificationCount();
        mNotificationList = fitnessDb.getAllNotifications();
        // Unlike deleteNotification, an empty result here leaves the list view's visibility as it
        // was.
        if (CloveHelper.isListNullOrEmpty(mNotificationList)) {
            noNotificationTextview.setVisibility(View.VISIBLE);
            mNoFitnessNotifications.setVisibility(View.VISIBLE);
        } else {
            noNotificationTextview.setVisibility(View.GONE);
            mNoFitnessNotifications.setVisibility(View.GONE);
            // Made visible again because deleteNotification hides the list when it empties.
            mNotificationRecyclerView.setVisibility(View.VISIBLE);
            sortNotificationsNewestFirst(mNotificationList);
            // The first non-empty reload creates the adapter when onCreateView found no rows.
            if (mNotificationListAdapter == null) {
                mNotificationListAdapter = new FitnessNotificationListAdapter(getActivity(), mNotificationList, this);
                mNotificationRecyclerView.setAdapter(mNotificationListAdapter);
            } else {
                mNotificationListAdapter.updateNotifications(mNotificationList);
            }
        }

    }

    @Override
    public void onStop() {
        BusProvider.getInstance().getBus().unregister(this);
        super.onStop();
    }

    @Override
    public void deleteNotification(FitnessNotificationData notificationDataItem, int position) {
        // The database row is removed by notification id, and the removal animation runs before
        // the list is reloaded.
        fitnessDb.getInstance().deleteNotification(notificationDataItem.getNotificationId());
        // position must be the row's current adapter index for the removal animation to target the
        // right row.
        mNotificationListAdapter.notifyItemRemoved(position);
        mNotificationList = fitnessDb.getInstance().getAllNotifications();
        if (CloveHelper.isListNullOrEmpty(mNotificationList)) {
            noNotificationTextview.setVisibility(View.VISIBLE);
            mNoFitnessNotifications.setVisibility(View.VISIBLE);
            // The list view is hidden so only the empty-state layout shows.
            mNotificationRecyclerView.setVisibility(View.GONE);
        } else {
            sortNotificationsNewestFirst(mNotificationList);
            mNotificationListAdapter.setNotifications(mNotificationList);
            // The full refresh rebinds every row to the freshly sorted list.
            mNotificationListAdapter.notifyDataSetChanged();
            mNotificationRecyclerView.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void insertNotification(FitnessNotificationData notificationData, int position) {
        // Sender, type, message and date are written back as a new row; the original notification
        // id is not passed.
        fitnessDb.getInstance().insertNotification(notificationData.getSenderUserId(),
                notificationData.getSenderUserName(), notificationData.getType(), notificationData.getMessage(), notificationData.getDate());
        mNotificationList = fitnessDb.getInstance().getAllNotifications();

        if (!CloveHelper.isListNullOrEmpty(mNotificationList)) {
            noNotificationTextview.setVisibility(View.GONE);
            mNoFitnessNotifications.setVisibility(View.GONE);
            mNotificationRecyclerView.setVisibility(View.VISIBLE);
            sortNotificationsNewestFirst(mNotificationList);
        }
        // Runs even when the reloaded list is empty.
        mNotificationListAdapter.setNotifications(mNotificationList);
        // The animation uses the caller's position while the data comes from the re-sorted list,
        // and the two agree only when the restored row sorts back to that index.
        mNotificationListAdapter.notifyItemInserted(position);
        // Scrolls so the restored row is on screen.
        mNotificationRecyclerView.scrollToPosition(position);
    }

    /**
     * Sorts the given list in place, newest first, using the same year-less date pattern and
     * reversed comparison as onCreateView; a new formatter is built on each call.
     */
    private void sortNotificationsNewestFirst(ArrayList<FitnessNotificationData> list) {
        final SimpleDateFormat format = new SimpleDateFormat("dd-MMM, HH:mm");
        Collections.sort(list, new Comparator<FitnessNotificationData>() {
            @Override
            public int compare(FitnessNotificationData o, FitnessNotificationData t1) {
                // Stays 1 if parsing fails, placing o after t1.
                int i = 1;
                try {
                    i = format.parse(t1.getDate()).compareTo(format.parse(o.getDate()));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                return i;
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A permission result is acted on only when it is non-empty and its arrays match in
        // length; requestCode is not checked.
        if (grantResults.length > 0 && (permissions.length == grantResults.length)) {
            // The current permission state is read directly rather than from grantResults.
            String[] missingPermissions = PermissionUtil.getMissingPermissions(getContext(), new String[]{android.Manifest.permission.READ_CONTACTS});
            if (missingPermissions.length <= 0) {
                Intent intent = new Intent(getActivity(), FitnessNewCloversInvitesActivity.class);
                startActivity(intent);
                CloveHelper.logAnalyticsModel(Event.kh_tap.toString(), CloveAnalyticsModel.create()
                        .setScreenName(Screen.fit_social_manage_buddy.toString())
                        .setUiElementName(UiElement.add_buddy_button.toString())
                        .setDescription(Description.open_fit_social_buddy_invite.toString()));
            }
        }
    }

    /**
     * Drag flags 0 turn off dragging, and LEFT is the only swipe direction enabled.
     */
    ItemTouchHelper.SimpleCallback ithc = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {
        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            // Returning false means rows are never moved.
            return false;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int swipeDir) {
            AppLogger.debug(TAG, "Direction of swipe :" + swipeDir + " and position: " + viewHolder.getAdapterPosition());

            if (swipeDir == ItemTouchHelper.LEFT) {
                // The adapter shows the delete snackbar, and notifyDataSetChanged then rebinds all
                // rows, which redraws the swiped row.
                mNotificationListAdapter.showDeleteSnackbar(viewHolder, mNotificationRecyclerView);
                mNotificationListAdapter.notifyDataSetChanged();
                // Each left swipe is logged as a SWIPE event under this fragment's screen name.
                logAnalyticsEvent(CloveAnalyticsEvent.SWIPE, "Fitness Notification Swipe", getScreenName(), "fragment");
            }
        }
    };

}
