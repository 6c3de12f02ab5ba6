/*
 * Shows the panic dashboard list: a header with the person in distress (photo, name and a
 * collapsible details text) above a RecyclerView of other users' locations. The host activity must
 * implement PanicHandlerActivityInterface, which onAttach stores and showUserLocations hands to
 * the list adapter. onCreateView must run before showUserLocations, because that method fills the
 * views and the RecyclerView found there. setAccessKey supplies the key the share-location control
 * needs, and the photo URL saved by showNeedyData is reused by showEnlargedPhoto.
 */
package lanvivel.commons.panichandlernew;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import lanvivel.commons.CloveBaseActivity;
import lanvivel.commons.analytics.CloveAnalyticsModel;
import lanvivel.commons.analytics.Description;
import lanvivel.commons.analytics.Event;
import lanvivel.commons.analytics.Screen;
import lanvivel.commons.analytics.UiElement;

import java.util.ArrayList;

import unnamed.AppResources;
import unnamed.CloveHelper;
import unnamed.ImageLoader;
import unnamed.Navigator;

/**
 * An {@link Fragment} subclass that shows {@link RecyclerView} of {@link UserLocation}'s
 */
public class PanicHandlerListViewFragment extends Fragment {

    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private PanicHandlerListAdapter mUserLocationAdapter;
    /**
     * Host captured in onAttach and cleared in onDetach; passed to the adapter when it is first
     * created.
     */
    private PanicHandlerActivityInterface mActivityListener;
    private TextView mShareLocUrlTv;
    private TextView mNeedyNameTv,mNeedyDetailsTv;
    private ImageView mNeedyPhotoIv,mNeedyInfoIconIv;
    /**
     * True while the details text shows up to 12 lines, false while it is clipped to 2; reset to
     * false each time the view is built.
     */
    private boolean mNeedyInfoExpanded;
    private String photoUrl;
    /**
     * Key sent in the share-location SMS; while it is null the share control only shows a toast.
     */
    private String mAccessKey;
    private String mNeedyName;
    private Dialog mShareNeedyLocationDialog;

    public PanicHandlerListViewFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {

        }
    }

    @Override
    public void onAttach(Context context) {
        // A host that doesn't implement the listener interface is rejected here, and the exception
        // stops the attach.
        if (context instanceof PanicHandlerActivityInterface) {
            mActivityListener = (PanicHandlerActivityInterface) context;
        } else {
            throw new RuntimeException(PanicHandlerListViewFragment.class.getSimpleName() + " must implement interface " + PanicHandlerActivityInterface.class.getSimpleName());
        }
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        mActivityListener = null;
        super.onDetach();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(AppResources.Layouts.fragment_panic_handler_list_view, container, false);
        mRecyclerView = (RecyclerView) view.findViewById(AppResources.Ids.panic_handler_list_recycler_view);
        mNeedyPhotoIv = (ImageView) view.findViewById(AppResources.Ids.panic_handler_user_photo_iv);
        mNeedyNameTv = (TextView) view.findViewById(AppResources.Ids.panic_handler_user_name_tv);
        mNeedyDetailsTv = (TextView) view.findViewById(AppResources.Ids.panic_handler_user_details_tv);
        mNeedyInfoIconIv = (ImageView) view.findViewById(AppResources.Ids.panic_handler_user_info_arrow_iv);
        mShareLocUrlTv = (TextView) view.findViewById(AppResources.Ids.share_location_url_tv);
        // The share control starts hidden, with its text colored from the button text color
        // resource.
        mShareLocUrlTv.setVisibility(View.GONE);
        mShareLocUrlTv.setTextColor(getActivity().getResources().getColor(AppResources.color.btn_text_color));
        mShareLocUrlTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The key arrives separately through setAccessKey, so a tap before then shows an
                // access-key-not-available toast instead of opening the SMS.
                if (mAccessKey != null) {
                    // The cast requires the host to be NewPanicHandlerActivity, which supplies the
                    // panic message that goes into the SMS with the access key.
                    NewPanicHandlerActivity activity = ((NewPanicHandlerActivity) getActivity());
                    Navigator.openShareLocationSms(getActivity(), mAccessKey, activity.getPanicMessage());
                    CloveHelper.logAnalyticsModel(Event.kh_tap.toString(),
                            CloveAnalyticsModel.create()
                                    .setScreenName(Screen.panic_dashboard_screen.toString())
                                    .setUiElementName(UiElement.share_location_button.toString())
                                    .setDescription(Description.open_share_location_sms_intent.toString()));
                } else{
                    CloveBaseActivity.makeToast(getActivity(),getString(AppResources.Strings.access_key_not_available),Toast.LENGTH_SHORT).show();
                }
            }
        });
        mNeedyInfoExpanded = false;
        mNeedyInfoIconIv.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Each tap flips between a 2-line preview with a down arrow and up to 12 lines
                // with an up arrow.
                if(mNeedyInfoExpanded) {
                    mNeedyInfoExpanded = false;
                    mNeedyInfoIconIv.setImageResource(AppResources.drawable.arrow_down_black);
                    mNeedyDetailsTv.setMaxLines(2);
                }else{
                    mNeedyInfoExpanded = true;
                    mNeedyInfoIconIv.setImageResource(AppResources.drawable.arrow_up_black);
                    mNeedyDetailsTv.setMaxLines(12);
                }
            }
        });
        // The list is declared not to change the RecyclerView's own size, so content changes need
        // no relayout of the view itself; items stack vertically.
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);


        mNeedyPhotoIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showEnlargedPhoto();
            }
        });


        return view;
    }

    /**
     * Builds a new title-less dialog on each call, with the needy photo enlarged and the name;
     * tapping outside or the close icon dismisses it.
     */
    public void showEnlargedPhoto(){
        final Dialog mPhotoDialog = new Dialog(getActivity(), AppResources.Styles.CustomDialogTheme);
        mPhotoDialog.setCanceledOnTouchOutside(true);
        mPhotoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mPhotoDialog.setContentView(AppResources.Layouts.enlarge_needy_photo);
        ImageView photoIv = (ImageView)mPhotoDialog.findViewById(AppResources.Ids.contact_icon_iv);
        TextView nameTv = (TextView)mPhotoDialog.findViewById(AppResources.Ids.contact_name);
        // The name label is hidden when the header name is empty, for example before showNeedyData
        // has set it.
        if(mNeedyNameTv.getText().length()>0){
            nameTv.setText(mNeedyNameTv.getText().toString());
        }else{
            nameTv.setVisibility(View.GONE);

        }
        ImageView closeIcon = (ImageView)mPhotoDialog.findViewById(AppResources.Ids.close_icon);
        // photoUrl stays null until showNeedyData runs, so the default profile picture is used
        // instead.
        if (photoUrl != null) {
            ImageLoader.load(getActivity(), photoIv, photoUrl);
        } else {
            photoIv.setImageResource(AppResources.drawable.profile_pic_default);
        }
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            mPhotoDialog.dismiss();
            }
        });

        mPhotoDialog.show();
    }

    /**
     * Refreshes header and list from one snapshot. The adapter is created on the first call only;
     * later calls swap its data and redraw the whole list.
     */
    public void showUserLocations(AllUserLocationData allUserLocationData) {
        ArrayList<UserLocation> allLocations = allUserLocationData.getOtherUserData();
        showNeedyData(allUserLocationData.getPanicMasterData());
        if (mUserLocationAdapter == null) {
            mUserLocationAdapter = new PanicHandlerListAdapter(allLocations, mActivityListener);
            mRecyclerView.setAdapter(mUserLocationAdapter);
        } else {
            mUserLocationAdapter.setUserLocations(allLocations);
            mUserLocationAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Requires data and its panic user to be non-null; keeps the photo URL for showEnlargedPhoto
     * as well as loading it into the header.
     */
    private void showNeedyData(PanicMasterData data){
        photoUrl = data.getPanicUser().getDpUrl();
        ImageLoader.load(getActivity(), mNeedyPhotoIv, photoUrl);

        mNeedyNameTv.setText(data.getPanicUser().getName());
        mNeedyName = data.getPanicUser().getName();

        mNeedyDetailsTv.setText(data.getMessagesAboutNeedy());
    }

    /**
     * Only the field is set, so this may be called before or after the view exists.
     */
    public void setAccessKey(String accessKey) {
        mAccessKey = accessKey;
    }




}
