/*
 * An invite screen whose description depends on the WhatsAppOverlayType in the "inviteFromScreen"
 * argument, which is also saved through CloveHelper. Tapping invite picks the matching text from
 * the stored referral templates and shares it via WhatsApp. It then creates the share overlay and
 * finishes the Activity. Both switches read the type that onCreateView sets before bindViews runs.
 */
package unnamed;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import lanvivel.commons.model.entities.AppReferralModel;
import lanvivel.commons.model.entities.WhatsAppOverlayType;

public class WhatsAppInviteFragment extends BaseFragment {

    private static final String TAG = WhatsAppInviteFragment.class.getSimpleName();
    private TextView titleView;
    private TextView descView;
    private TextView noteView;
    private Button inviteButton;
    /**
     * Read by both switches; a null value makes them throw NullPointerException.
     */
    private WhatsAppOverlayType inviteFrom;

    @Override
    public String getScreenName() {
        return TAG;
    }

    public WhatsAppInviteFragment() {
    }

    public static WhatsAppInviteFragment newInstance() {
        WhatsAppInviteFragment fragment = new WhatsAppInviteFragment();
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(AppResources.Layouts.onboarding_whatsapp_invite, container, false);
        // Arguments must exist and hold this key; a missing bundle throws here.
        inviteFrom = (WhatsAppOverlayType) getArguments().getSerializable("inviteFromScreen");
        CloveHelper.saveWhatsAppOverlayType(getActivity(), inviteFrom);
        bindViews(view);
        return view;
    }

    private void bindViews(View view) {
        titleView = (TextView) view.findViewById(AppResources.Ids.invites_title);
        descView = (TextView) view.findViewById(AppResources.Ids.invite_whatsapp_desc);
        noteView = (TextView) view.findViewById(AppResources.Ids.invite_whatsapp_note);
        inviteButton = (Button) view.findViewById(AppResources.Ids.invite_whatsApp);

        // Other overlay types keep the layout's default description; the title and note views are
        // not changed.
        switch (inviteFrom) {
            case FITNESS_BUDDIES:
                descView.setText(AppResources.Strings.invite_fitness_buddies_whatsapp);
                break;
            case SAFETY_CONTACTS:
            case GUARDIAN:
                descView.setText(AppResources.Strings.invite_safety_guardians_whatsapp);
                break;
        }
        inviteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // These default to empty, so a missing template or stored response shares empty
                // text.
                String safetyInvitMessage = "";
                String fitnessInvitMessage = "";
                String tauInvitMessage = "";
                AppReferralModel response = AppDataStore.getAppReferralResponse(getActivity());
                // With no stored referral response, the loop is skipped and the messages stay
                // empty.
                if (response != null)
                    for (AppReferralModel.DataBean.ReferralTemplatesBean bean : response.getData().getReferralTemplates()) {
                        // Invite types match case-insensitively, and a later template of the same
                        // type overwrites an earlier one.
                        if (bean.getInviteType().equalsIgnoreCase("SAFETY_NET_INVITE"))
                            safetyInvitMessage = bean.getInviteText();
                        else if (bean.getInviteType().equalsIgnoreCase("FITNESS_BUDDY_INVITE"))
                            fitnessInvitMessage = bean.getInviteText();
                        else if (bean.getInviteType().equalsIgnoreCase("TAU_CONNECT_INVITE"))
                            tauInvitMessage = bean.getInviteText();
                    }
                // Other overlay types share nothing, but still create the overlay and finish.
                switch (inviteFrom) {
                    case FITNESS_BUDDIES:
                        CloveHelper.shareViaWhatsApp(getActivity(), "", fitnessInvitMessage, WhatsAppOverlayType.GENERIC_SHARE_MULTIPLE);
                        break;
                    case SAFETY_CONTACTS:
                    case GUARDIAN:
                        CloveHelper.shareViaWhatsApp(getActivity(), "", safetyInvitMessage, WhatsAppOverlayType.GENERIC_SHARE_MULTIPLE);
                        break;

                }
                // Runs after every share attempt; finishing closes this screen's Activity.
                CloveHelper.createShareOverlayIntent(getActivity());
                getActivity().finish();
            }
        });
    }
}
