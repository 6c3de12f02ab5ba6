/*
 * A one-step walkthrough for a fitness invite. It puts the sender's name, in capitals and
 * highlighted, in front of the welcome text that comes with the layout, and its Next button closes
 * the host activity with RESULT_OK. newInstance stores the FitnessBean and a source in the
 * arguments, and onCreate reads them back before onCreateView uses the bean.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import lanvivel.commons.model.server.WhoInvitedMeModel.DataBean.FitnessBean;

import com.renvaria.android.covenet.R;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link FitnessWalkthroughFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class FitnessWalkthroughFragment extends Fragment {

    private FitnessBean fitness;
    private String source;


    /**
     * The argument keys must match the ones onCreate reads; the bean is stored as a Serializable.
     */
    public static FitnessWalkthroughFragment newInstance(FitnessBean fitness, String source) {
        FitnessWalkthroughFragment fragment = new FitnessWalkthroughFragment();
        Bundle args = new Bundle();
        args.putSerializable("param1", fitness);
        args.putString("param2", source);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            fitness = (FitnessBean) getArguments().getSerializable("param1");
            source= getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_fitnesshelp_walk_through, container, false);



        TextView message = (TextView) view.findViewById(R.id.tau_welcome_message);
        // getText is read before setText, so the layout's own message is kept after the prefix. A
        // sender "river" gives "RIVER " plus the original text, with "RIVER" highlighted;
        // uppercasing both arguments keeps them matching.
        message.setText(CloveHelper.highlightText(fitness.getFromUserName().toUpperCase(), fitness.getFromUserName().toUpperCase()+" "+message.getText()));



        view.findViewById(R.id.next_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The click can come after the fragment has left its activity, when getActivity
                // returns null and there is nothing to finish.
                if (getActivity() != null) {
                    getActivity().setResult(Activity.RESULT_OK);
                    getActivity().finish();
                }

            }
        });


        return view;
    }

}
