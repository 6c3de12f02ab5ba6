/*
 * Lists the user's responsibilities, showing the creator of each MyResponsibilitiesModel as a
 * contact_item row with a name, a photo and action controls. Binding picks the button label and
 * icon from the nominee flag, and the row's look and actions from the accept status. Pending rows
 * get Decline and accept actions routed to mResponsibleForFragmentListener, rejected rows a
 * disabled label, and any other status a compact highlighted row. The list and listener fields
 * must be assigned before the RecyclerView binds, since counting and tap handling dereference
 * them.
 */
package lanvivel.commons.angelsui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import lanvivel.commons.inbox.model.CloveCMNomineeAcceptStatus;
import lanvivel.commons.model.server.MyResponsibilitiesModel;
import lanvivel.commons.model.server.UserDataModel;

import java.util.ArrayList;

import unnamed.AppResources;
import unnamed.ImageLoader;

public class ShowResponsibilitiesAdapter extends RecyclerView.Adapter {

    private static final String TAG = ShowResponsibilitiesAdapter.class.getSimpleName();
    /**
     * No constructor argument sets this; each bind takes it from the row's view.
     */
    private Context mContext;
    ResponsibleForFragmentListener mResponsibleForFragmentListener;


    ArrayList<MyResponsibilitiesModel>  mMyResponsibilities;


    public ShowResponsibilitiesAdapter() {
    }

    // Create new views (invoked by the layout manager)
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public ShowResponsibilitiesAdapter.ViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(AppResources.Layouts.contact_item, parent, false);
        return new ShowResponsibilitiesAdapter.ViewHolder((RelativeLayout) v);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindResponsibility((ViewHolder) holder, position);
    }

    public void bindResponsibility(final ViewHolder holder, final int position) {
        MyResponsibilitiesModel mResponsible = mMyResponsibilities.get(position);
        UserDataModel mUserObj = mResponsible.getCreator();


        // A row with no creator is hidden, but getItemCount still counts it, so it keeps its
        // position and takes no space.
        if (mUserObj == null) {
            holder.baseLayout.setVisibility(View.GONE);
        }
        else {
            holder.baseLayout.setVisibility(View.VISIBLE);
            mContext = holder.itemView.getContext();
            holder.contactNameTv.setText(mUserObj.getName());
            String dpUrl = mUserObj.getDpUrl();
            ImageLoader.load(mContext, holder.contactPhotoIv, dpUrl);
                    // A value of 1 gives the pledge label and the selected-guardian icon; any
                    // other value gives ACCEPT with the logo icon.
                    if (mResponsible.getIsNominee().intValue() == 1){
                        holder.btAcceptPledge.setText("  Pledge to Protect  ".toUpperCase());
                        holder.guardianSelectedIv.setImageResource(AppResources.drawable.selected_guardian);

                    }
                    else {
                        holder.btAcceptPledge.setText("ACCEPT");
                        holder.guardianSelectedIv.setImageResource(AppResources.drawable.clove_logo_icon);
                    }
            // Holders are recycled and each branch sets only some properties, so any property a
            // branch leaves alone keeps what the holder showed before. This pending branch sets
            // the colors and the number's visibility itself.
            if (mResponsible.getAcceptStatus() == CloveCMNomineeAcceptStatus.NO_ACTION_YET.getIntValue()){
                holder.contactBaseLayout.setBackgroundColor(mContext.getResources().getColor(AppResources.color.clove_non_selected_color));
                holder.contactNameTv.setTextColor(mContext.getResources().getColor(AppResources.color.clove_fg_text_on_light_color));
                holder.contactNumberTv.setVisibility(View.VISIBLE);
                holder.contactNumberTv.setTextColor(mContext.getResources().getColor(AppResources.color.clove_fg_text_on_light_color));
                holder.llStatusLayout.setVisibility(View.VISIBLE);
                holder.tvStatusText.setText("Decline".toUpperCase());
                holder.tvStatusText.setEnabled(true);
                holder.btAcceptPledge.setVisibility(View.VISIBLE);
                // Both listeners capture the position from this bind and read the list at tap
                // time.
                holder.tvStatusText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onStatusClicked(position);
                    }
                });
                holder.btAcceptPledge.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        acceptPledge(position);
                    }
                });
            }
            else if(mResponsible.getAcceptStatus() == CloveCMNomineeAcceptStatus.REJECT.getIntValue()){
                holder.llStatusLayout.setVisibility(View.VISIBLE);
                holder.tvStatusText.setText("Rejected");
                holder.tvStatusText.setEnabled(false);
                holder.btAcceptPledge.setVisibility(View.GONE);

            }else{
                // Any other status hides the status area and the number and gives the row the
                // selected-guardian background.
                holder.llStatusLayout.setVisibility(View.GONE);
                holder.contactNumberTv.setVisibility(View.GONE);
                holder.contactBaseLayout.setBackgroundColor(mContext.getResources().getColor(AppResources.color.clove_selected_guardian_color));
                holder.contactNameTv.setGravity(Gravity.CENTER_VERTICAL);

            }

        }
    }

    /**
     * Reports acceptance of the row's responsibility, passing true as the second argument.
     */
    private void acceptPledge(int position) {

        MyResponsibilitiesModel mResponsibilitiesModel = mMyResponsibilities.get(position);
        mResponsibleForFragmentListener.onResponsibilityChanged(mResponsibilitiesModel, true);
    }

    /**
     * Bound to the Decline label of pending rows; passes the row's model to the listener.
     */
    private void onStatusClicked(int position) {
        mResponsibleForFragmentListener.onResponsibilityClicked(mMyResponsibilities.get(position));
    }

    @Override
    public int getItemCount() {
        // mMyResponsibilities must be set before the RecyclerView asks for a count.
        return mMyResponsibilities.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public View baseLayout;
        public ImageView contactPhotoIv;
        public TextView contactNameTv;
        public TextView contactNumberTv;
        public ImageView guardianSelectedIv;
        public RelativeLayout contactBaseLayout;
        private final LinearLayout llStatusLayout;
        public Button btAcceptPledge;
        public TextView tvStatusText;
        public LinearLayout llStatcontact_item_status_text_tvusLayout;

        /**
         * Sets defaults on creation: the number is hidden and the Decline and pledge labels are in
         * upper case. Binding then overrides them for each row.
         */
        public ViewHolder(RelativeLayout v) {
            super(v);
            contactBaseLayout = (RelativeLayout) v.findViewById(AppResources.Ids.contact_base_rl);
            contactPhotoIv = (ImageView) v.findViewById(AppResources.Ids.contact_photo_iv);
            contactNameTv = (TextView) v.findViewById(AppResources.Ids.contact_name_tv);
            contactNumberTv = (TextView) v.findViewById(AppResources.Ids.contact_phonenumber_tv);
            contactNumberTv.setVisibility(View.GONE);

            guardianSelectedIv = (ImageView) v.findViewById(AppResources.Ids.contact_guardian_selected_iv);
            llStatusLayout = (LinearLayout) v.findViewById(AppResources.Ids.llStatusLayout);
            tvStatusText = (TextView) v.findViewById(AppResources.Ids.contact_item_status_text_tv);
            btAcceptPledge = (Button) v.findViewById(AppResources.Ids.contact_item_action_button);
            tvStatusText.setText("Decline".toUpperCase());
            btAcceptPledge.setText("Pledge to Protect".toUpperCase());
            baseLayout = v;

        }
    }

}
