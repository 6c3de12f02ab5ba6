package unnamed;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import lanvivel.commons.model.entities.WhatsAppOverlayType;

/**
 * Dialog shown after a pending invite was sent again: it shows the invite text and sends it on
 * WhatsApp to the invited person's number. The WhatsAppOverlayType decides where the share overlay
 * leads back to (FITNESS_BUDDIES to the buddies screen, SAFETY_CONTACTS to the safety dashboard).
 */
public class WhatsAppReinviteDialog extends DialogFragment {

    private static final String ARG_MOBILE_NUMBER = "mobileNumber";
    private static final String ARG_INVITE_TEXT = "inviteText";
    private static final String ARG_OVERLAY_TYPE = "overlayType";

    private String mobileNumber;
    private String inviteText;
    private WhatsAppOverlayType overlayType;

    public WhatsAppReinviteDialog() {
    }

    public static WhatsAppReinviteDialog newInstance() {
        WhatsAppReinviteDialog fragment = new WhatsAppReinviteDialog();
        return fragment;
    }

    /**
     * Must be called before show. The details are kept in the arguments, so they survive the
     * dialog being recreated.
     */
    public void setInviteDetails(String mobileNumber, String inviteText, WhatsAppOverlayType overlayType) {
        Bundle args = new Bundle();
        args.putString(ARG_MOBILE_NUMBER, mobileNumber);
        args.putString(ARG_INVITE_TEXT, inviteText);
        args.putSerializable(ARG_OVERLAY_TYPE, overlayType);
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mobileNumber = getArguments().getString(ARG_MOBILE_NUMBER);
            inviteText = getArguments().getString(ARG_INVITE_TEXT);
            overlayType = (WhatsAppOverlayType) getArguments().getSerializable(ARG_OVERLAY_TYPE);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(AppResources.Layouts.whatsapp_reinvite_dialog, null, false);

        TextView messageView = (TextView) view.findViewById(AppResources.Ids.dialog_message_tv);
        Button reinviteButton = (Button) view.findViewById(AppResources.Ids.invite_whatsApp);
        Button cancelButton = (Button) view.findViewById(AppResources.Ids.cancel_button);

        messageView.setText(inviteText);

        reinviteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stored first, so the share overlay knows which screen to lead back to.
                CloveHelper.saveWhatsAppOverlayType(getActivity(), overlayType);
                CloveHelper.shareViaWhatsApp(getActivity(), mobileNumber, inviteText, overlayType);
                CloveHelper.createShareOverlayIntent(getActivity());
                dismiss();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        return dialog;
    }
}
