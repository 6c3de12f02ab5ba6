/*
 * Tells the user they already belong to a network. onCreate reads the network name and icon
 * address from the arguments. onCreateView fills a formatted message, loads the icon
 * asynchronously into the image view and forwards the OK tap to the host. The host activity must
 * implement AlreadyPartOfOrg: onAttach enforces this, and onDetach drops the reference.
 */
package lanvivel.commons.safetycommons;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import unnamed.AppLogger;
import unnamed.AppResources;
import unnamed.BaseFragment;
import unnamed.CloveApiClient;
import unnamed.ImageLoader;
import unnamed.ImageTarget;
import unnamed.Transition;

public class AlreadyPartOfOrganizationFragment extends BaseFragment {
    private AlreadyPartOfOrg mListener;
    TextView message;
    ImageView orgIV;
    String orgName, networkIconUrl;
    Button okBtn;
    /**
     * Full class name, used as the request tag that onDestroyView cancels.
     */
    private String TAG = AlreadyPartOfOrganizationFragment.class.getName();

    @Override
    public String getScreenName() {
        return "C22_Safety_Network_List";
    }

    public AlreadyPartOfOrganizationFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, both the name and the icon address stay null.
        if (getArguments() != null) {
            networkIconUrl = getArguments().getString("networkIcon");
            orgName = getArguments().getString("orgName");

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(AppResources.Layouts.already_part_of_organiztion, container, false);

        message = (TextView) view.findViewById(AppResources.Ids.message);
        orgIV = (ImageView) view.findViewById(AppResources.Ids.network_logo);
        okBtn = (Button) view.findViewById(AppResources.Ids.ok_button);
        AppLogger.debug("network ", "orgname " + orgName);
        AppLogger.debug("network ", "orgImage " + networkIconUrl);

        String pPhotoUrl = networkIconUrl;
        AppLogger.info("pPhotoUrl ", pPhotoUrl);
        // The bitmap arrives later through the target callback, which then sets it on orgIV.
        ImageLoader.load(getActivity(), pPhotoUrl, new ImageTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                AppLogger.info("pPhotoUrl ", "bitmap" + resource);
                orgIV.setImageBitmap(resource);
            }
        });
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calls the host callback stored in onAttach.
                mListener.onOkClicked();
            }
        });
        message.setText(String.format(getString(AppResources.Strings.just_to_let_you_know_you_are_already_part_of_the_titan_angel_network), orgName));
        return view;
    }



    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }


    @Override
    public void onAttach(Context context) {
        // Throws during attach when the host lacks the callback, so a missing implementation fails
        // as soon as the fragment is added.
        if (context instanceof AlreadyPartOfOrg) {
            mListener = (AlreadyPartOfOrg) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement GuardianInviteFragmentInteractionListener");
        }
        super.onAttach(context);
    }

    @Override
    public void onDestroyView() {
        // Cancels pending requests carrying this fragment's tag before the view is torn down.
        CloveApiClient.getInstance().cancelRequests(TAG);
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment keeps no reference to the detached activity.
        mListener = null;
    }


    public interface AlreadyPartOfOrg {
        void onOkClicked();
    }
}
