/*
 * The first step of a guardian invitation. It names the creator in the invitation, safety-net and
 * run-once texts, highlights the name in the first two, and loads the creator's profile picture as
 * a rounded image. newInstance stores the GuardianBean and a source in the arguments, and onCreate
 * reads them back before onCreateView uses the guardian. The Next button reports to the host
 * activity's DndStatusListener, and the host is used as the listener only if it implements that
 * interface. The layout is the same one CloverInviteFragment uses.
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

import lanvivel.commons.model.server.WhoInvitedMeModel.DataBean.GuardianBean;

import com.renvaria.android.covenet.R;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link GuardianInviteFragment2#newInstance} factory method to
 * create an instance of this fragment.
 */
public class GuardianInviteFragment2 extends Fragment {

    private GuardianBean guardian;
    private String source;


    DndStatusListener listener;


    /**
     * The keys "param1" and "param2" match the ones onCreate reads; the guardian is stored as a
     * Serializable.
     */
    public static GuardianInviteFragment2 newInstance(GuardianBean guardian, String source) {
        GuardianInviteFragment2 fragment = new GuardianInviteFragment2();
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
            // Reading the guardian from the arguments lets a recreated fragment rebuild the same
            // screen.
            this.guardian = (GuardianBean) getArguments().getSerializable("param1");
            source= getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_gaurdian_help_wtfragment1, container, false);
        // The listener is taken again from the current host each time the view is created.
        if(getActivity() instanceof  DndStatusListener){
             listener = (DndStatusListener) getActivity();
        }
        // Next always reports onDndStatusResolved(false), whatever the source is.
        view.findViewById(R.id.next_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    listener.onDndStatusResolved(false);
            }
        });



        TextView inviteDes = (TextView) view.findViewById(R.id.invite_description);
        TextView inviteDes2 = (TextView) view.findViewById(R.id.invite_des2);

        // The role word "Guardian." is a literal added after the formatted invitation, whereas the
        // Clover screen takes it from a string resource. The creator name is highlighted inside
        // the result.
        inviteDes.setText(CloveHelper.highlightText(guardian.getCreatorName(), String.format(getString(R.string.you_have_been_invited), guardian.getCreatorName()) + "Guardian."));

        TextView runFeature = (TextView) view.findViewById(R.id.tv_run_the_feature);
        // Html.fromHtml turns the resource's markup into spans; SPANNABLE keeps them in a buffer
        // that can be changed later.
        runFeature.
                setText(Html.fromHtml(String.format(getString(R.string.run_the_feture_once), guardian.getCreatorName()))
                        , TextView.BufferType.SPANNABLE);


        // Uses building_cove_safety_net, the guardian version of the text that the Clover screen
        // shows with building_cove_safety_net2.
        inviteDes2.setText(CloveHelper.highlightText(guardian.getCreatorName(), String.format(getString(R.string.building_cove_safety_net), guardian.getCreatorName())));



        final ImageView userIcon = (ImageView) view.findViewById(R.id.helperwalkthrough_description_image_iv);
        // The picture URL is built from the creator's id.
        String url = ImageLoader.getProfileImageUrl(guardian.getCreatedBy());
        ImageLoader.load(getActivity(), url, new ImageTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                // The bitmap can arrive after the activity has gone or begun finishing.
                // getResources needs an attached fragment, so the picture is skipped in that case.
                if(getActivity() != null && !getActivity().isFinishing()) {
                    RoundedBitmapDrawable roundedBitmap = RoundedBitmapDrawableFactory.create(getResources(), resource);
                    // The radius is the full height, for example 80 for an 80-pixel-tall photo,
                    // which is over half a square's side, so the picture is drawn as a circle.
                    roundedBitmap.setCornerRadius(resource.getHeight());
                    userIcon.setImageDrawable(roundedBitmap);
                }
            }
        });


        return view;
    }

}
