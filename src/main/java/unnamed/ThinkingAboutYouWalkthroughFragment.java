/*
 * A one-step walkthrough for a "thinking about you" message. It puts the sender's name, in
 * capitals and highlighted, in front of the welcome text that comes with the layout, and its Next
 * button closes the host activity with RESULT_OK. newInstance stores the ThinkingAboutYouBean and
 * a source in the arguments, and onCreate reads them back before onCreateView uses the bean.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import lanvivel.commons.model.server.WhoInvitedMeModel.DataBean.ThinkingAboutYouBean;

import com.renvaria.android.covenet.R;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link ThinkingAboutYouWalkthroughFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ThinkingAboutYouWalkthroughFragment extends BaseFragment {

    private ThinkingAboutYouBean thinkingAboutYou;
    private String source;


    /**
     * The argument keys must match the ones onCreate reads; the bean is stored as a Serializable.
     */
    public static ThinkingAboutYouWalkthroughFragment newInstance(ThinkingAboutYouBean thinkingAboutYou, String source) {
        ThinkingAboutYouWalkthroughFragment fragment = new ThinkingAboutYouWalkthroughFragment();
        Bundle args = new Bundle();
        args.putSerializable("param1", thinkingAboutYou);
        args.putString("param2", source);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public String getScreenName() {
        // Fixed screen name this fragment supplies to BaseFragment.
        return "C8C_THINKING_ABOUT_YOU_WALKTHROUGH";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            thinkingAboutYou = (ThinkingAboutYouBean) getArguments().getSerializable("param1");
            source = getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_tauhelp_walk_through, container, false);

        TextView message = (TextView) view.findViewById(R.id.tau_welcome_message);
        // The layout's own message is read before it is replaced, so it follows the prefix. A
        // sender "willow" gives "WILLOW " plus the original text, with "WILLOW" highlighted; both
        // arguments are uppercased so they match.
        message.setText(CloveHelper.highlightText(thinkingAboutYou.getSenderName().toUpperCase(), thinkingAboutYou.getSenderName().toUpperCase() + " " + message.getText()));
        view.findViewById(R.id.next_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A late click after the fragment has left its activity finds getActivity null,
                // and nothing is finished.
                if (getActivity() != null) {
                    getActivity().setResult(Activity.RESULT_OK);
                    getActivity().finish();
                }
            }
        });
        return view;
    }

}
