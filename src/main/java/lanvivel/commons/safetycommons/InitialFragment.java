/*
 * Shows one of two panels: an intro panel, or a summary of the guardian and invitee invites
 * already recorded in AppDataStore. onCreateView fills the summary texts from the stored lists and
 * picks the visible panel. It also routes each panel's OK button to the host's OnInitialScreen
 * callbacks. The fragment is registered on the event bus only between onStart and onStop.
 */
package lanvivel.commons.safetycommons;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import lanvivel.commons.model.server.MyInviteesModel;
import lanvivel.commons.model.server.MyNomineeModel;

import unnamed.AppResources;
import unnamed.BaseFragment;
import unnamed.BusProvider;
import unnamed.CloveApiClient;
import unnamed.AppDataStore;

/**
 * Shows either the first-time safety intro or a summary of invites already sent, chosen by
 * AppDataStore.isInitialSafetyScreen.
 */
public class InitialFragment extends BaseFragment {
    /**
     * Host set in onAttach and cleared in onDetach; both button listeners call it directly.
     */
    private OnInitialScreen mListener;
    private String TAG = InitialFragment.class.getName();

    private Button inviteSentBtn, initialOkBtn;
    private RelativeLayout initialLyout, inviteSentLayout;
    private TextView inviteSentToGuardianTv, inviteSentToCloverTv;

    public InitialFragment() {
        // Required empty public constructor
    }

    @Override
    public String getScreenName() {
        return "C22_Safety_Network_List";
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(AppResources.layout.initial_fragment, container, false);
        initialLyout = (RelativeLayout) rootView.findViewById(AppResources.id.initial_layout);
        inviteSentLayout = (RelativeLayout) rootView.findViewById(AppResources.id.invites_sent_layout);
        inviteSentBtn = (Button) rootView.findViewById(AppResources.id.invite_sent_ok_btn);
        initialOkBtn = (Button) rootView.findViewById(AppResources.id.initial_ok_btn);

        inviteSentToGuardianTv = (TextView) rootView.findViewById(AppResources.id.invites_sent_guardian_tv);
        inviteSentToCloverTv = (TextView) rootView.findViewById(AppResources.id.invites_sent_clovers_tv);

        // The summary text names the first stored nominee, plus a count of the rest when there are
        // more. For example, four nominees with the first named X give "X and 3 others" as the
        // format argument of invite_sent_guardians. With no nominees, the text view keeps the text
        // it has in the layout.
        if(AppDataStore.getNominees(getActivity()).size() > 0){
            if(AppDataStore.getNominees(getActivity()).size() == 1){
                inviteSentToGuardianTv.setText(String.format(getActivity().getString(AppResources.string.invite_sent_guardians), ((MyNomineeModel) AppDataStore.getNominees(getActivity()).get(0)).getNomineeName()));
            } else {
                inviteSentToGuardianTv.setText(String.format(getActivity().getString(AppResources.string.invite_sent_guardians), ((MyNomineeModel) AppDataStore.getNominees(getActivity()).get(0)).getNomineeName()+" and "+ (AppDataStore.getNominees(getActivity()).size()-1)+" others"));
            }
        }

        // Same pattern for invitees, using invite_sent_clovers and MyInviteesModel names.
        if(AppDataStore.getInvitees(getActivity()).size() > 0){
            if(AppDataStore.getInvitees(getActivity()).size() == 1){
                inviteSentToCloverTv.setText(String.format(getActivity().getString(AppResources.string.invite_sent_clovers), ((MyInviteesModel) AppDataStore.getInvitees(getActivity()).get(0)).getNomineeName()));
            } else {
                inviteSentToCloverTv.setText(String.format(getActivity().getString(AppResources.string.invite_sent_clovers), ((MyInviteesModel) AppDataStore.getInvitees(getActivity()).get(0)).getNomineeName() + " and "+(AppDataStore.getInvitees(getActivity()).size()-1)+" others"));
            }
        }


        // When isInitialSafetyScreen returns false the intro panel shows; when it returns true,
        // the invites-sent summary shows.
        if(!AppDataStore.isInitialSafetyScreen(getActivity())){
            initialLyout.setVisibility(View.VISIBLE);
            inviteSentLayout.setVisibility(View.GONE);
        }else{
            initialLyout.setVisibility(View.GONE);
            inviteSentLayout.setVisibility(View.VISIBLE);
        }

        inviteSentBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onInviteSentOkClicked();
            }
        });

        initialOkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onInitialOkClicked();
            }
        });

        return rootView;
    }

    @Override
    public void onStart() {
        // Registering here pairs with the unregister in onStop, so bus events are delivered only
        // while the fragment is started.
        BusProvider.getInstance().getBus().register(this);
        super.onStart();
    }

    @Override
    public void onStop() {
        BusProvider.getInstance().getBus().unregister(this);
        CloveApiClient.getInstance().cancelRequests(TAG);
        super.onStop();
    }

    @Override
    public void onAttach(Context context) {
        // The listener is assigned before super.onAttach; a host that does not implement
        // OnInitialScreen causes a RuntimeException.
        if (context instanceof OnInitialScreen) {
            mListener = (OnInitialScreen) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement GuardianInviteFragmentInteractionListener");
        }
        super.onAttach(context);
    }


    @Override
    public void onDestroyView() {
        CloveApiClient.getInstance().cancelRequests(TAG);
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Host callbacks for the intro panel's OK button and the summary panel's OK button.
     */
    public interface OnInitialScreen {
        public void onInitialOkClicked();
        public void onInviteSentOkClicked();
    }
}
