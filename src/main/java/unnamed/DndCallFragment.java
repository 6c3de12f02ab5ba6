package unnamed;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvaria.android.covenet.R;

/**
 * The DND call access page: tells the user that calls from their Safety Network are connected by
 * CoveNet and may not reach a number on the Do Not Disturb list. Its button reports the interaction
 * to the host, which must implement {@link OnFragmentInteractionListener}.
 * Use the {@link DndCallFragment#newInstance} factory method to create an instance of this fragment.
 */
public class DndCallFragment extends Fragment {

    private String title;
    private String message;

    private OnFragmentInteractionListener mListener;

    /**
     * Stores the title and the message under "param1" and "param2", which onCreate reads back by
     * the same keys. A null title or message leaves the page's own wording.
     */
    public static DndCallFragment newInstance(String title, String message) {
        DndCallFragment fragment = new DndCallFragment();
        Bundle args = new Bundle();
        args.putString("param1", title);
        args.putString("param2", message);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            title = getArguments().getString("param1");
            message = getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_dnd_call, container, false);
        if (title != null) {
            ((TextView) view.findViewById(R.id.title)).setText(title);
        }
        if (message != null) {
            ((TextView) view.findViewById(R.id.message)).setText(message);
        }
        view.findViewById(R.id.next_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The page links to nothing, so the uri reported to the host is null.
                if (mListener != null) {
                    mListener.onFragmentInteraction(null);
                }
            }
        });
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The hosting context must implement the listener, otherwise attaching throws.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Implemented by the host activity to learn that the user has seen the page and acted on it.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
