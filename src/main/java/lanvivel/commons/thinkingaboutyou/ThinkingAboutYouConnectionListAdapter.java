/*
 * Binds a list of connection requests into rows that show the sender's name, number and photo,
 * with either accept and reject actions or a delete action. Row actions are passed by position to
 * the ConnectionListInterface the host supplies, and accept and reject taps also log an analytics
 * tap event. The host replaces the data through setContacts, which redraws every row. Photos load
 * asynchronously, and a token set on each bind keeps a late image out of a row that has since been
 * rebound.
 */
package lanvivel.commons.thinkingaboutyou;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import lanvivel.commons.analytics.CloveAnalyticsModel;
import lanvivel.commons.analytics.Description;
import lanvivel.commons.analytics.Event;
import lanvivel.commons.analytics.Screen;
import lanvivel.commons.analytics.TAUSpecialOne;
import lanvivel.commons.analytics.UiElement;
import lanvivel.commons.safetycommons.ShowContactsAdapter;

import java.util.ArrayList;

import unnamed.AppResources;
import unnamed.CloveHelper;
import unnamed.ImageLoader;
import unnamed.ImageTarget;
import unnamed.Transition;

public class ThinkingAboutYouConnectionListAdapter extends
        RecyclerView.Adapter<ThinkingAboutYouConnectionListAdapter.ViewHolder> {

    private static final String TAG = ShowContactsAdapter.class.getSimpleName();
    private final Context mContext;

    /**
     * Backing list for the rows; it may be null, in which case getItemCount reports zero rows.
     */
    ArrayList<TAUConnectionModel> mContacts;

    ConnectionListInterface mConnectionListInterface;


    public ThinkingAboutYouConnectionListAdapter(Context context, ArrayList<TAUConnectionModel> contacts, ConnectionListInterface connectionListInterface) {
        mContext = context;
        mContacts = contacts;
        mConnectionListInterface = connectionListInterface;

    }



    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        return (ViewHolder) createItemViewHolder(parent, viewType);
    }

    /**
     * Inflates the row without attaching it to parent, because RecyclerView attaches rows itself.
     * The root is cast to LinearLayout because the ViewHolder constructor takes one.
     */
    public ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View resultView = LayoutInflater.from(parent.getContext()).inflate(
                AppResources.layout.connection_list_item_new,
                parent, false);
        return new ViewHolder((LinearLayout) resultView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        bindItem(holder, position);
    }

    /**
     * Shows one of two sets of actions per row. A PENDING request that is not yet accepted shows
     * accept and reject; any other state shows delete only, and isRejected forces delete-only
     * whatever the status. Every branch sets all three areas, so a recycled row never keeps the
     * previous row's buttons.
     */
    public void bindItem(ViewHolder holder, int position) {
        holder.contactNameTv.setText(mContacts.get(position).getSenderUserName());
        holder.contactPhoneNumberTv.setText(mContacts.get(position).getSenderUserMobileNumber());
        if (mContacts.get(position).getRequestStatus().equalsIgnoreCase("PENDING")) {
            if (!mContacts.get(position).isAccepted()) {
                holder.contact_accept_layout.setVisibility(View.VISIBLE);
                holder.contact_reject_layout.setVisibility(View.VISIBLE);
                holder.contact_delete_layout.setVisibility(View.GONE);
            } else {
                holder.contact_accept_layout.setVisibility(View.GONE);
                holder.contact_reject_layout.setVisibility(View.GONE);
                holder.contact_delete_layout.setVisibility(View.VISIBLE);
            }
        } else {
            holder.contact_accept_layout.setVisibility(View.GONE);
            holder.contact_reject_layout.setVisibility(View.GONE);
            holder.contact_delete_layout.setVisibility(View.VISIBLE);
        }

        if (mContacts.get(position).isRejected()) {
            holder.contact_accept_layout.setVisibility(View.GONE);
            holder.contact_reject_layout.setVisibility(View.GONE);
            holder.contact_delete_layout.setVisibility(View.VISIBLE);
        }

        String imageUrl = mContacts.get(position).getSenderUserDpUrl();

        // Each bind creates a fresh token. The image callback drops its bitmap if the holder's
        // token has changed, meaning the holder was rebound while loading. The old picture is
        // cleared first so it does not show in the meantime.
        final Object photoToken = new Object();
        holder.photoToken = photoToken;
        holder.contactPhotoIv.setImageDrawable(null);
        ImageLoader.load(mContext, imageUrl, new ImageTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap source, Transition<? super Bitmap> glideAnimation) {
                if (holder.photoToken != photoToken) {
                    return;
                }
                holder.contactPhotoIv.setImageBitmap(CloveHelper.toCircleBitmap(source));
            }
        });

        // Switches the row to delete-only at once, without waiting for the host, and then reports
        // the position. Analytics errors are caught so they cannot break the tap.
        holder.accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.contact_accept_layout.setVisibility(View.GONE);
                holder.contact_reject_layout.setVisibility(View.GONE);
                holder.contact_delete_layout.setVisibility(View.VISIBLE);
                mConnectionListInterface.acceptConnection(position);
                try {
                    CloveHelper.logAnalyticsModel(
                            Event.kh_tap.toString(),
                            CloveAnalyticsModel.create()
                                    .setScreenName(Screen.tau_manage_specialone.toString())
                                    .setUiElementName(UiElement.accept_button.toString())
                                    .setDescription(Description.accept_connection.toString())
                                    .addEntry(TAUSpecialOne.request_status.toString(), mContacts.get(position).getRequestStatus())
                                    .addEntry(TAUSpecialOne.specialone_user_id.toString(), String.valueOf(mContacts.get(position).getRecipientUserId()))
                    );
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Changes no visibility itself; it only reports the position to the host and logs an
        // analytics event. The row changes only when the host rebinds it.
        holder.reject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mConnectionListInterface.rejectConnection(position);
                try {
                    CloveHelper.logAnalyticsModel(
                            Event.kh_tap.toString(),
                            CloveAnalyticsModel.create()
                                    .setScreenName(Screen.tau_manage_specialone.toString())
                                    .setUiElementName(UiElement.reject_button.toString())
                                    .setDescription(Description.reject_connection.toString())
                                    .addEntry(TAUSpecialOne.request_status.toString(), mContacts.get(position).getRequestStatus())
                                    .addEntry(TAUSpecialOne.specialone_user_id.toString(), String.valueOf(mContacts.get(position).getRecipientUserId()))
                    );
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Delete only passes the position on; removing the row is left to the host.
        holder.btDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mConnectionListInterface.removeConnection(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Null and empty lists both give zero rows.
        return mContacts != null && mContacts.size() > 0 ? mContacts.size() : 0;
    }

    /**
     * Replaces the list reference and redraws every row. Later changes made to the same list
     * elsewhere appear only on the next notify.
     */
    public void setContacts(ArrayList<TAUConnectionModel> mContacts) {
        this.mContacts = mContacts;
        notifyDataSetChanged();
    }

    /**
     * Looks up each row's views once per inflated row. photoToken is the marker bindItem uses to
     * tie an image callback to the holder's current bind.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView contactPhotoIv;
        public TextView contactNameTv;
        public TextView contactPhoneNumberTv;
        public TextView accept, reject;
        public LinearLayout llStatusLayout, contact_delete_layout, contact_accept_layout, contact_reject_layout, connection_list_layout;
        public TextView btDelete;
        public View baseLayout;
        Object photoToken;

        public ViewHolder(LinearLayout v) {
            super(v);
            contactPhotoIv = (ImageView) v.findViewById(AppResources.id.contact_photo_iv);
            contactNameTv = (TextView) v.findViewById(AppResources.id.contact_name_tv);
            contactPhoneNumberTv = (TextView) v.findViewById(AppResources.id.contact_phonenumber_tv);
            accept = (TextView) v.findViewById(AppResources.id.contact_guardian_selected_iv);
            reject = (TextView) v.findViewById(AppResources.id.contact_angel_selected_iv);
            llStatusLayout = (LinearLayout) v.findViewById(AppResources.id.llStatusLayout);
            contact_delete_layout = (LinearLayout) v.findViewById(AppResources.id.contact_delete_layout);
            contact_accept_layout = (LinearLayout) v.findViewById(AppResources.id.contact_guardian_selected_layout);
            contact_reject_layout = (LinearLayout) v.findViewById(AppResources.id.contact_angel_selected_layout);
            connection_list_layout = (LinearLayout) v.findViewById(AppResources.id.connection_list_layout);
            btDelete = (TextView) v.findViewById(AppResources.id.contact_delete_btn);
            baseLayout = v;
        }

    }

}
