/*
 * Shows the user's accepted fitness buddies and their goals from AppDataStore, and opens the
 * invite screen from the floating button. When no data is stored yet it shows a progress bar; when
 * the buddy list is empty it shows an empty-state message. onCreateView draws the first state and
 * starts the fitness buddies service. onResume redraws from the store, and while the fragment is
 * registered on the event bus between onStart and onStop, onCloversGoalUpdated redraws when new
 * data is posted. The list adapter is created once and is then given new data rather than
 * replaced.
 */
package lanvivel.commons.fitnesscommons.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import lanvivel.commons.analytics.CloveAnalyticsEvent;
import lanvivel.commons.fitnesscommons.Adapters.FitnessNewCloversListAdapter;
import lanvivel.commons.fitnesscommons.FitnessNewCloversInvitesActivity;
import lanvivel.commons.fitnesscommons.model.FitnessAcceptedCloversGoalData;
import lanvivel.commons.fitnesscommons.model.FitnessData;

import java.util.ArrayList;

import unnamed.R;
import unnamed.AppDataStore;
import unnamed.CloveApiClient;
import unnamed.AppContext;
import unnamed.BaseFragment;
import com.squareup.otto.Subscribe;
import unnamed.BusProvider;
import unnamed.CloveHelper;

public class FitnessNewCloverFragment extends BaseFragment {


    private static String TAG = FitnessNewCloverFragment.class.getSimpleName();
    View view;
    RecyclerView mCloverRecyclerView;
    private FitnessNewCloversListAdapter mFitnessCloverListAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    private FloatingActionButton manageCloversButton;
    private String mUserId;
    private LinearLayout mNoBuddiesLayout;
    private ImageView mStepsIconImage;
    private TextView noCloversTextview;
    private ProgressBar mProgressBar;

    /**
     * Snapshot read in onCreateView; onResume and the bus handler read their own fresh copies into
     * local variables instead.
     */
    FitnessAcceptedCloversGoalData acceptedCloversGoalList;

    public static FitnessNewCloverFragment newInstance() {
        FitnessNewCloverFragment fragment = new FitnessNewCloverFragment();
        return fragment;
    }

    @Override
    public String getScreenName() {
        return "C30_FitnessClovers";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = (inflater.inflate(R.layout.fitness_new_clover_fragment, container, false));
        mNoBuddiesLayout = (LinearLayout) view.findViewById(R.id.no_clover_layout);
        mStepsIconImage = (ImageView) view.findViewById(R.id.steps_image);
        mCloverRecyclerView = (RecyclerView) view.findViewById(R.id.buddy_recycler_view);
        noCloversTextview = (TextView) view.findViewById(R.id.no_fitness_clover_tv);
        mProgressBar   = (ProgressBar) view.findViewById(R.id.progress_bar);
        mCloverRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mCloverRecyclerView.setLayoutManager(mLayoutManager);
        mUserId = AppDataStore.getUserData(AppContext.getAppContext()).getUserId();
        acceptedCloversGoalList = AppDataStore.getAcceptedCloversGoal(getActivity());
        // A null result means nothing has been fetched yet, so the progress bar stays up until
        // onResume or a bus update redraws the screen. A non-empty goal list fills the
        // RecyclerView, and an empty one shows the no-buddies text.
        if(acceptedCloversGoalList==null){
            //it takes time for getting data from server show progressbar
            mProgressBar.setVisibility(View.VISIBLE);
            AppDataStore.startFitnessCloversService(AppContext.getAppContext());
        }
        else if (!CloveHelper.isListNullOrEmpty(acceptedCloversGoalList.getData().getBuddiesGoals())){
            noCloversTextview.setVisibility(View.GONE);
            mCloverRecyclerView.setVisibility(View.VISIBLE);

            mFitnessCloverListAdapter = new FitnessNewCloversListAdapter(getActivity(),acceptedCloversGoalList);
            mCloverRecyclerView.setAdapter(mFitnessCloverListAdapter);

        }
        else
        {
            noCloversTextview.setVisibility(View.VISIBLE);
            mCloverRecyclerView.setVisibility(View.GONE);
            AppDataStore.startFitnessCloversService(AppContext.getAppContext());
        }

        //Service call for get user fitness clovers and clover goal.
        AppDataStore.startFitnessCloversService(AppContext.getAppContext());

        manageCloversButton = (FloatingActionButton) view.findViewById(R.id.fab);
        manageCloversButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               openInvites();
                logAnalyticsEvent(CloveAnalyticsEvent.TAP, "Message Fitness Clover", getScreenName(), "fragment");
            }
        });
        return view;
    }


    @Override
    public void onStart() {
        // Paired with the unregister in onStop, so onCloversGoalUpdated is delivered only while
        // the fragment is started.
        BusProvider.getInstance().getBus().register(this);
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The progress bar is hidden first and shown again only if the store is still empty.
        mProgressBar.setVisibility(View.GONE);
        FitnessAcceptedCloversGoalData acceptedCloversGoalList = AppDataStore.getAcceptedCloversGoal(getActivity());
        if(acceptedCloversGoalList==null) {
            //data is still being fetched by the service, keep the progressbar
            mProgressBar.setVisibility(View.VISIBLE);
            mCloverRecyclerView.setVisibility(View.GONE);
        }else if (!CloveHelper.isListNullOrEmpty(acceptedCloversGoalList.getData().getBuddiesGoals())) {
            noCloversTextview.setVisibility(View.GONE);
            mNoBuddiesLayout.setVisibility(View.GONE);
            mCloverRecyclerView.setVisibility(View.VISIBLE);

            if (mFitnessCloverListAdapter == null) {
                mFitnessCloverListAdapter = new FitnessNewCloversListAdapter(getActivity(), acceptedCloversGoalList);
                mCloverRecyclerView.setAdapter(mFitnessCloverListAdapter);
            } else {
                // Reuses the existing adapter by handing it the new data, rather than creating
                // another one.
                mFitnessCloverListAdapter.setAcceptedCloversGoalModels(acceptedCloversGoalList);
            }
        } else {
            noCloversTextview.setVisibility(View.VISIBLE);
            mNoBuddiesLayout.setVisibility(View.VISIBLE);
            mCloverRecyclerView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStop() {
        BusProvider.getInstance().getBus().unregister(this);
        // Cancels any queued API requests tagged with this fragment's TAG when the fragment leaves
        // the foreground.
        CloveApiClient.getInstance().cancelRequests(TAG);
        super.onStop();
    }


    @Subscribe
    public void onCloversGoalUpdated(ArrayList<FitnessData> clovers) {
        mProgressBar.setVisibility(View.GONE);
        FitnessAcceptedCloversGoalData acceptedCloversGoalList = AppDataStore.getAcceptedCloversGoal(getActivity());
        if(acceptedCloversGoalList==null){
            noCloversTextview.setVisibility(View.VISIBLE);
            mNoBuddiesLayout.setVisibility(View.VISIBLE);
            mCloverRecyclerView.setVisibility(View.GONE);
        }
       else if (!CloveHelper.isListNullOrEmpty(acceptedCloversGoalList.getData().getBuddiesGoals())){
            noCloversTextview.setVisibility(View.GONE);
            mNoBuddiesLayout.setVisibility(View.GONE);
            mCloverRecyclerView.setVisibility(View.VISIBLE);

            if (mFitnessCloverListAdapter == null) {
                mFitnessCloverListAdapter = new FitnessNewCloversListAdapter(getActivity(),acceptedCloversGoalList);
                mCloverRecyclerView.setAdapter(mFitnessCloverListAdapter);

            } else {
                mFitnessCloverListAdapter.setAcceptedCloversGoalModels(acceptedCloversGoalList);
            }
        }

        else {
            noCloversTextview.setVisibility(View.VISIBLE);
            mNoBuddiesLayout.setVisibility(View.VISIBLE);
            mCloverRecyclerView.setVisibility(View.GONE);

        }

    }

    /**
     * Opens the invite screen with a plain intent that carries no extras.
     */
    private void openInvites() {
        Intent inviteIntent = new Intent(getActivity(), FitnessNewCloversInvitesActivity.class);
        startActivity(inviteIntent);
    }

}
