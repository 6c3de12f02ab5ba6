/*
 * The first step of a Clover invitation. It names the invitation's creator in the invitation text,
 * in the safety-net text and in the run-once text, highlights the name where CloveHelper is used,
 * and loads the creator's profile picture as a rounded image. newInstance stores the CloverBean
 * and a source in the arguments, and onCreate copies them to fields before onCreateView reads the
 * clover. The Next button reports to the host activity, which is used as the listener only if it
 * implements DndStatusListener.
 */
package unnamed;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import lanvivel.commons.model.server.WhoInvitedMeModel.DataBean.CloverBean;

import com.renvaria.android.covenet.R;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link CloverInviteFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class CloverInviteFragment extends Fragment {

    private CloverBean clover;
    private DndStatusListener listener;


    private String source;


    /**
     * The keys "param1" and "param2" are the ones onCreate reads; the CloverBean is stored as a
     * Serializable.
     */
    public static CloverInviteFragment newInstance(CloverBean clover, String source) {
        CloverInviteFragment fragment = new CloverInviteFragment();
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
            // The clover comes back from the arguments, so a recreated fragment still has it;
            // onCreateView relies on this field.
            clover = (CloverBean) getArguments().getSerializable("param1");
            source= getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_gaurdian_help_wtfragment1, container, false);
        // The listener is taken from the current host activity each time the view is created.
        if(getActivity() instanceof  DndStatusListener){
            listener = (DndStatusListener) getActivity();
        }
        // Next always reports onDndStatusResolved(false) here, whatever the source is.
        view.findViewById(R.id.next_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onDndStatusResolved(false);
            }
        });


        TextView inviteDes = (TextView) view.findViewById(R.id.invite_description);
        // Joins the formatted invitation, the angel string resource and a closing period into one
        // sentence, so the role word comes from resources rather than the format string.
        String finalText = String.format(getString(R.string.you_have_been_invited), clover.getCreatorName()) + getString(R.string.angel) + ".";
        // The creator name is passed as the text to highlight and also appears inside the
        // sentence, so it is the name the user sees that gets highlighted.
        inviteDes.setText(CloveHelper.highlightText(clover.getCreatorName(), finalText));

        TextView inviteDes2 = (TextView) view.findViewById(R.id.invite_des2);
        // Uses the building_cove_safety_net2 resource; GuardianInviteFragment2 uses
        // building_cove_safety_net for the same TextView id.
        inviteDes2.setText(CloveHelper.highlightText(clover.getCreatorName(), String.format(getString(R.string.building_cove_safety_net2), clover.getCreatorName())));

        TextView runFeature = (TextView) view.findViewById(R.id.tv_run_the_feature);
        // Html.fromHtml turns any markup in the formatted resource into spans, and
        // BufferType.SPANNABLE keeps those spans in a buffer that can still be changed after it is
        // set.
        runFeature.
                setText(Html.fromHtml(String.format(getString(R.string.run_the_feture_once), clover.getCreatorName()))
                        , TextView.BufferType.SPANNABLE);

        ImageView typeIcon = (ImageView) view.findViewById(R.id.guardian_icon);
        // Fixed icon for this invite type; the guardian screen that uses the same layout leaves
        // the layout's own icon.
        typeIcon.setImageResource(R.drawable.group_34);


        final ImageView userIcon = (ImageView) view.findViewById(R.id.helperwalkthrough_description_image_iv);


        // The profile picture URL is derived from the creator's id by
        // ImageLoader.getProfileImageUrl.
        String url = ImageLoader.getProfileImageUrl(clover.getCreatedBy());
        ImageLoader.load(getActivity(), url, new ImageTarget<Bitmap>() {


            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                RoundedBitmapDrawable roundedBitmap = RoundedBitmapDrawableFactory.create(getResources(), resource);
                // A radius equal to the bitmap's height, for example 96 for a 96-pixel-tall photo,
                // is more than half a square image's side, so the photo is drawn as a circle.
                roundedBitmap.setCornerRadius(resource.getHeight());
                userIcon.setImageDrawable(roundedBitmap);
            }

        });

        return view;
    }

}
