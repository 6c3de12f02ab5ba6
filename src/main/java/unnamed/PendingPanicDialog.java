/*
 * Dialog fragment that lists pending panic messages. newInstance puts the list and subtitle into
 * the arguments bundle, and onCreate reads them back into fields. onCreateDialog then inflates the
 * layout and binds the list to a RecyclerView adapter. A cancel button dismisses the dialog.
 */
package unnamed;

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

import lanvivel.commons.smsmodule.PanicMessage;

import java.util.ArrayList;

public class PendingPanicDialog extends DialogFragment {

    private ArrayList<PanicMessage> panicMessages;
    private String subtitle;
    RecyclerView recyclerView;

    /***
     *
     * @param panicMessages array containing the messages for panic to be shown
     * @param subtitle      subtitle to be shown
     */
    public static PendingPanicDialog newInstance(ArrayList<PanicMessage> panicMessages, String subtitle) {
        PendingPanicDialog fragment = new PendingPanicDialog();
        Bundle args = new Bundle();
        // Stored as Serializable, so the list can be saved and restored with the fragment's
        // arguments.
        args.putSerializable("param1", panicMessages);
        args.putString("param2", subtitle);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null only if the fragment was built without newInstance; the fields then
        // stay null.
        if (getArguments() != null) {
            panicMessages = (ArrayList<PanicMessage>) getArguments().getSerializable("param1");
            subtitle = getArguments().getString("param2");
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = null;
        try {

            view = LayoutInflater.from(getActivity())
                    .inflate(AppResources.Layouts.fragment_pending_panic_dialog, null, false);
            recyclerView = (RecyclerView) view.findViewById(AppResources.Ids.pending_panic_recyclerview);

            // The adapter gets the message list and this fragment.
            PanicMessageAdapter adapter = new PanicMessageAdapter(getActivity(), panicMessages, this);
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            recyclerView.setAdapter(adapter);

            view.findViewById(AppResources.Ids.pending_panic_cancel).setOnClickListener(new View
                    .OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissPanic();
                }
            });

        } catch (Exception e) {
            // Any failure while inflating or binding is rethrown, so the code below never runs
            // with a null view.
            throw new IllegalStateException("Could not build the pending panic dialog", e);
        }

        // Minimum height is 250 dp, converted to pixels for the screen density.
        view.setMinimumHeight(CloveHelper.dpToPx(getActivity(),250));

        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        // Touching outside does not close the dialog, so the cancel button is the only dismiss
        // path shown.
        dialog.setCanceledOnTouchOutside(false);
        // Called after setContentView, so the window spans the full width and wraps its content
        // height.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        return dialog;
    }

    public void dismissPanic() {
        dismiss();
    }
}
