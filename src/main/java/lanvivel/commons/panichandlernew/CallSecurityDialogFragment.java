/*
 * Shows a full-width dialog listing security contacts, each of which the user can tap to call. The
 * list travels through the fragment arguments: newInstance stores it as a Serializable, and
 * onCreate reads it back before onCreateDialog hands it to CallSecurityListAdapter. The hosting
 * activity is passed to the adapter as its CallSecurityInterFace, so it has to implement that
 * interface.
 */
package lanvivel.commons.panichandlernew;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import lanvivel.commons.model.server.CallSecurityResponse;

import java.util.ArrayList;

import unnamed.AppResources;

public class CallSecurityDialogFragment extends DialogFragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    RecyclerView mCallSecurityRecyclerView;
    private ArrayList<CallSecurityResponse.DataBean> securityData;


    /**
     * Arguments survive the framework re-creating the fragment through the empty constructor,
     * which plain fields would not. param1 is stored as a Serializable, so its DataBean elements
     * must be serializable too.
     */
    public static CallSecurityDialogFragment newInstance(ArrayList<CallSecurityResponse.DataBean> param1, String param2) {
        CallSecurityDialogFragment fragment = new CallSecurityDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public CallSecurityDialogFragment() {
        // Required empty public constructor
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {

            // This is an unchecked cast. The list is whatever newInstance stored, or null if no
            // list was passed.
            securityData = (ArrayList<CallSecurityResponse.DataBean>) getArguments().getSerializable(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        View view1 = null;
        // An exception while inflating or wiring up the list is printed rather than rethrown, and
        // the dialog below is still created.
        try {
            view1 = LayoutInflater.from(getActivity()).inflate(AppResources.Layouts.fragment_call_security_dialog, null, false);

            mCallSecurityRecyclerView = (RecyclerView) view1.findViewById(AppResources.Ids.call_security_recyclerview);
            CallSecurityListAdapter callSecurityListAdapter = new CallSecurityListAdapter(getActivity(),securityData, (CallSecurityListAdapter.CallSecurityInterFace)getActivity());
            mCallSecurityRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            mCallSecurityRecyclerView.setAdapter(callSecurityListAdapter);

            view1.findViewById(AppResources.Ids.security_dialog_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismissDialog();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        Dialog builder = new Dialog(getActivity());
        builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
        builder.setContentView(view1);
        // Touches outside the dialog do not close it; the cancel view closes it through
        // dismissDialog.
        builder.setCanceledOnTouchOutside(false);
        builder.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);      // Dialog spans the full width

        return builder;

    }

    /**
     * Wraps DialogFragment.dismiss so the cancel listener can close the fragment and its dialog
     * together.
     */
    public void dismissDialog(){
        dismiss();
    }

}
