/*
 * The closing guardian walkthrough screen. It fills the run-once text and a "you will be able to
 * see" text with the creator's name, highlighting the name in the second. newInstance stores the
 * GuardianBean and a source in the arguments, and onCreate reads them back before onCreateView
 * uses the guardian. The host activity receives the Next result only if it implements
 * DndStatusListener.
 */
package unnamed;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import lanvivel.commons.model.server.WhoInvitedMeModel.DataBean.GuardianBean;

import com.renvaria.android.covenet.R;

/**
 * Last guardian walkthrough step. Next reports onDndStatusResolved(true), while the guardian invite step passes
 * false.
 */
public class GuardianWalkthroughFragment extends Fragment {

    private GuardianBean guardian;
    private String source;

    DndStatusListener listener;


    /**
     * The argument keys must match the ones onCreate reads.
     */
    public static GuardianWalkthroughFragment newInstance(GuardianBean guardian, String source) {
        GuardianWalkthroughFragment fragment = new GuardianWalkthroughFragment();
        Bundle args = new Bundle();
        args.putSerializable("param1", guardian);
        args.putString("param2", source);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            this.guardian = (GuardianBean) getArguments().getSerializable("param1");
            source= getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_gaurdian_help_wtfragment3, container, false);
        // The listener is taken again from the current host each time the view is created.
        if(getActivity() instanceof   DndStatusListener){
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
                setText(Html.fromHtml(String.format(getString(R.string.run_the_feture_once), guardian.getCreatorName()))
                        , TextView.BufferType.SPANNABLE);

        TextView tvBlean = (TextView) view.findViewById(R.id.invite_des2);
        // The creator name is passed four times to fill up to four placeholders in
        // you_will_be_able_to_see, and String.format ignores any it does not use. The same name is
        // then highlighted.
        tvBlean.setText(CloveHelper.highlightText(guardian.getCreatorName(), String.format(getString(R.string.you_will_be_able_to_see), guardian.getCreatorName(), guardian.getCreatorName(), guardian.getCreatorName(), guardian.getCreatorName())));

        TextView inviteDes1 = (TextView) view.findViewById(R.id.invite_des1);

        return view;
    }

}
