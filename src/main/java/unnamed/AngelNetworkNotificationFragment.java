/*
 * Tells the user that they already belong to an AngelNetwork, showing the network's name and its
 * logo as a rounded image. newInstance puts the network and a source string into the fragment
 * arguments. onCreate reads them back into fields, and onCreateView depends on those fields being
 * set. The Next button either closes the host activity with RESULT_OK or reports to the host's
 * DndStatusListener, depending on the source. The host becomes the listener only when it
 * implements DndStatusListener.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import lanvivel.commons.model.server.AngelNetwork;

import com.renvaria.android.covenet.R;

public class AngelNetworkNotificationFragment extends BaseFragment {

    private AngelNetwork network;


    private DndStatusListener listener;
    private String source;

    /**
     * The "param1" and "param2" keys must match the ones onCreate reads; the network travels as a
     * Serializable in the bundle.
     */
    public static AngelNetworkNotificationFragment newInstance(AngelNetwork param1,String s) {
        AngelNetworkNotificationFragment fragment = new AngelNetworkNotificationFragment();
        Bundle args = new Bundle();
        args.putSerializable("param1", param1);
        args.putString("param2", s);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public String getScreenName() {
        // Fixed screen name this fragment supplies to BaseFragment.
        return "C8_Clover Network Notification";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // The network is read from the saved arguments, so it survives the fragment being
            // recreated; without arguments, both fields stay null.
            network = (AngelNetwork) getArguments().getSerializable("param1");
            source = getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.first_time_wizard_setup_organization_belogs, container, false);
        final ImageView topImageView = (ImageView) view.findViewById(R.id.network_logo);
        // The message TextView is looked up with an id from the design support library's R, not
        // the app's own R.
        TextView angelText = (TextView) view.findViewById(android.support.design.R.id.message);

        // The listener is looked up again each time the view is built, from whichever activity
        // hosts the fragment at that moment.
        if(getActivity() instanceof  DndStatusListener){
            listener = (DndStatusListener) getActivity();
        }
        if(source != null) {
            // A source of "go", in any letter case, finishes the host activity with RESULT_OK. Any
            // other source, or none at all, hands off through onDndStatusResolved(false).
            if (source.equalsIgnoreCase("go")) {
                view.findViewById(R.id.next_btn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (getActivity() != null) {
                            getActivity().setResult(Activity.RESULT_OK);
                            getActivity().finish();
                        }
                    }
                });
            }else{
                view.findViewById(R.id.next_btn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.onDndStatusResolved(false);
                    }
                });
            }
        }else{
            view.findViewById(R.id.next_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onDndStatusResolved(false);
                }
            });
        }
        // "ACME" is used only when the network name is null or empty.
        String name = "ACME";
        if(!CloveHelper.isNullOrEmpty(network.getName())) {
            name = network.getName();
        }
        // The chosen name is uppercased before it fills the string's placeholder, so a network
        // named "north ridge" appears as "NORTH RIDGE".
        angelText.setText(String.format(getString(R.string.just_to_let_you_know_you_are_already_part_of_the_titan_angel_network), name.toUpperCase()));

        // The logo is loaded asynchronously; topImageView is final so the callback can set it once
        // the bitmap arrives.
        ImageLoader.load(getActivity(), network.getLogoUrl(), new ImageTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                RoundedBitmapDrawable circularBitmapDrawable =
                        RoundedBitmapDrawableFactory.create(getResources(), resource);
                // The corner radius is the bitmap's full height, for example 120 for a
                // 120-pixel-tall logo. That is more than half the side of a square image, so the
                // logo is drawn as a circle.
                circularBitmapDrawable.setCornerRadius(resource.getHeight());

                topImageView.setImageDrawable(circularBitmapDrawable);

            }
        });
        return view;
    }

}
