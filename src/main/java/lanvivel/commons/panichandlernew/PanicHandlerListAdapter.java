/*
 * Lists users near a panic on the panic dashboard, one row per UserLocation, showing name,
 * distance, a willingness icon and a relationship icon. The current user's id is read once at
 * construction and used to label their own row "You" and to make it unclickable. Tapping any other
 * row asks the host, through PanicHandlerActivityInterface, to show that user's info dialog, and
 * logs an analytics tap. setUserLocations swaps the backing list without notifying, so the caller
 * has to trigger the refresh.
 */
package lanvivel.commons.panichandlernew;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import lanvivel.commons.analytics.CloveAnalyticsModel;
import lanvivel.commons.analytics.Description;
import lanvivel.commons.analytics.Event;
import lanvivel.commons.analytics.Screen;
import lanvivel.commons.analytics.UiElement;
import lanvivel.commons.inbox.model.CloveCMNomineeAcceptStatus;

import java.util.ArrayList;

import unnamed.AppResources;
import unnamed.CloveHelper;
import unnamed.AppDataStore;

public class PanicHandlerListAdapter extends RecyclerView.Adapter {

    private final PanicHandlerActivityInterface mCallBackInterface;
    private final String mUserId;
    /**
     * Must not be null, because getItemCount reads its size directly.
     */
    ArrayList<UserLocation> mUserLocations;
    private final String TAG = PanicHandlerListAdapter.class.getSimpleName();

    public PanicHandlerListAdapter(ArrayList<UserLocation> users, PanicHandlerActivityInterface listener){

        mUserLocations = users;
        mCallBackInterface = listener;
        // The user id is read once and kept final, so a later change in AppDataStore is not seen
        // by this adapter.
        mUserId = AppDataStore.getUserId(listener.getContext());
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView nameTv;
        public TextView detailsTv;
        public ImageView iconIv;
        public ImageView linesIv;
        public ImageView relationshipIcon;
        /**
         * The row's root view, which receives the tap.
         */
        public View containerLayout;

        public ViewHolder(View v) {
            super(v);

            nameTv = (TextView) v.findViewById(AppResources.Ids.panic_handler_list_name_tv);
            detailsTv = (TextView) v.findViewById(AppResources.Ids.panic_handler_list_details_tv);
            linesIv = (ImageView) v.findViewById(AppResources.Ids.panic_handler_list_dashed_line_iv);
            iconIv = (ImageView) v.findViewById(AppResources.Ids.panic_handler_list_icon_iv);
            relationshipIcon = (ImageView) v.findViewById(AppResources.Ids.relationship_icon);
            containerLayout = v;
        }
    }

    public ViewHolder createUserViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(AppResources.Layouts.panic_handler_listview_item, parent, false);

        return new PanicHandlerListAdapter.ViewHolder(v);
    }

    public void bindUserViewHolder(final PanicHandlerListAdapter.ViewHolder holder, final int position) {
        final UserLocation currentUserData = mUserLocations.get(position);
        // A case-sensitive match against the stored id labels the row "You"; the click check below
        // ignores case.
        if(mUserId.equals(currentUserData.getUserId())){
            holder.nameTv.setText("You");
        }
        else{
            holder.nameTv.setText(currentUserData.getName());
        }
        // The distance is shown in kilometres with one decimal, so 2345 gives "2.3 kms".
        // String.format uses the default locale, so some locales show a comma instead of a point.
        holder.detailsTv.setText(String.format("%.1f kms",currentUserData.getDistanceToNeedy()/1000.0f));

        // Only the ACCEPT status gets the arrow icon; every other value gets the yellow circle.
        if(currentUserData.getWillingToHelp()== CloveCMNomineeAcceptStatus.ACCEPT.getIntValue()){
            holder.iconIv.setImageResource(AppResources.drawable.arrow_icon_for_list);
        }
        else{
            holder.iconIv.setImageResource(AppResources.drawable.yellow_circle);
        }

        // Relation codes "NM" and "TN" get the guardian icon, and all other codes get the other
        // icon. getRelationStatus() must not return null.
        if(currentUserData.getRelationStatus().equals("NM") || currentUserData.getRelationStatus().equals("TN")){
            holder.relationshipIcon.setImageResource(AppResources.drawable.guardian_list_selected);
        } else {
            holder.relationshipIcon.setImageResource(AppResources.drawable.clover_selected2);
        }

        // Rows 0 to 5 show the dashed line, and row 6 onward hide it. INVISIBLE keeps the line's
        // space, so rows stay aligned.
        if(position>5){
            holder.linesIv.setVisibility(View.INVISIBLE);
        }
        else{
            holder.linesIv.setVisibility(View.VISIBLE);
        }

        holder.containerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping your own row does nothing. getUserId() must not be null here.
                if (currentUserData.getUserId().equalsIgnoreCase(mUserId)){
                }else {
                    mCallBackInterface.showUserInfoDialog(currentUserData);
                    CloveHelper.logAnalyticsModel(
                            Event.kh_tap.toString(),
                            CloveAnalyticsModel.create()
                                    .setScreenName(Screen.panic_dashboard_screen.toString())
                                    .setUiElementName(UiElement.near_by_users_button.toString())
                                    .setDescription(Description.open_panic_handle_dialog.toString())
                    );
                }
            }
        });
    }
    @Override
    public int getItemCount() {
        return mUserLocations.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createUserViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindUserViewHolder((ViewHolder) holder, position);
    }

    public void setUserLocations(ArrayList<UserLocation> userLocations) {
        // Only replaces the reference. Call notifyDataSetChanged or a similar method afterwards so
        // the RecyclerView rebinds its rows.
        mUserLocations = userLocations;
    }
}
