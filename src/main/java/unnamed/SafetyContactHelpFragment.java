/*
 * Fills the run-once text and the "you will be able to see" text on a Clover walkthrough screen
 * with the creator's name. newInstance stores the CloverBean and a source in the arguments, and
 * onCreate reads them back before onCreateView uses the clover. The host activity receives the
 * Next result only if it implements DndStatusListener.
 */
package unnamed;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import lanvivel.commons.model.server.WhoInvitedMeModel.DataBean.CloverBean;

import com.renvaria.android.covenet.R;

/**
 * Walkthrough step describing what the inviting creator will be able to see. Next reports
 * onDndStatusResolved(true), unlike the invite screens, which pass false.
 */
public class SafetyContactHelpFragment extends Fragment {

    private CloverBean clover;
    private DndStatusListener listener;


    private String source;


    /**
     * The keys "param1" and "param2" match the ones onCreate reads; the CloverBean is stored as a
     * Serializable.
     */
    public static SafetyContactHelpFragment newInstance(CloverBean clover, String source) {
        SafetyContactHelpFragment fragment = new SafetyContactHelpFragment();
        Bundle args = new Bundle();
        args.putSerializable("param1", clover);
        args.putString("param2", source);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            clover = (CloverBean) getArguments().getSerializable("param1");
            source= getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_safety_contact_help_wtfragment2, container, false);
        // The listener is taken again from the current host each time the view is created.
        if(getActivity() instanceof  DndStatusListener){
            listener = (DndStatusListener) getActivity();
        }

        view.findViewById(R.id.next_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onDndStatusResolved(true);
            }
        });
        TextView runFeature = (TextView) view.findViewById(R.id.tv_run_the_feature);
        runFeature.
                setText(Html.fromHtml(String.format(getString(R.string.run_the_feture_once), clover.getCreatorName()))
                        , TextView.BufferType.SPANNABLE);




        TextView tvBlean = (TextView) view.findViewById(R.id.invite_des2);
        // The creator name fills up to four placeholders, and String.format ignores any extra
        // arguments. Unlike GuardianWalkthroughFragment, this text is set plainly, without
        // CloveHelper.highlightText.
        tvBlean.setText(String.format(getString(R.string.you_will_be_able_to_see), clover.getCreatorName(), clover.getCreatorName(), clover.getCreatorName(), clover.getCreatorName()));

        TextView inviteDes1 = (TextView) view.findViewById(R.id.invite_des1);




        return view;
    }

}
