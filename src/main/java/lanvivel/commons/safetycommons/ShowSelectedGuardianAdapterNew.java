/*
 * Binds a list of MyNomineeModel records into contact_item rows showing name, number, an action
 * button and a background colour. The colour is set first from the accept status and is then
 * replaced with a subtype colour for MySecondLevelInviteesModel and MyInviteesModel records. Taps
 * on the action button go to CloveReInviteInterface, split by whether the record is a second-level
 * invitee. Rows read mContacts directly by position, and getItemCount uses its size.
 */
package lanvivel.commons.safetycommons;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import lanvivel.commons.CloveBaseActivity;
import lanvivel.commons.inbox.model.CloveCMNomineeAcceptStatus;
import lanvivel.commons.model.server.MyInviteesModel;
import lanvivel.commons.model.server.MyNomineeModel;
import lanvivel.commons.model.server.MySecondLevelInviteesModel;

import java.util.ArrayList;

import unnamed.CodedEntry;
import unnamed.R;

public class ShowSelectedGuardianAdapterNew extends RecyclerView.Adapter{
    CloveReInviteInterface mContactClickInterface;
    ArrayList<MyNomineeModel> mContacts;
    private ArrayList<CodedEntry> mSelectedContacts;
    ArrayList<MyNomineeModel> mFilteredContacts;
    private Context mContext;
    private static final String TAG = ShowContactsAdapter.class.getSimpleName();

    public static class ViewHolder  extends RecyclerView.ViewHolder{
        public ImageView contactPhotoIv;
        public TextView contactNameTv;

        public TextView contactPhoneNumberTv;
        public ImageView guardianSelectedIv;
        public LinearLayout llStatusLayout;
        public TextView tvStatusText;
        public Button btResend;
        public View baseLayout;


        public ViewHolder(RelativeLayout layout) {
            super(layout);
            contactPhotoIv=(ImageView)layout.findViewById(R.id.contact_photo_iv);
            contactNameTv=(TextView)layout.findViewById(R.id.contact_name_tv);
            contactPhoneNumberTv=(TextView)layout.findViewById(R.id.contact_phonenumber_tv);

            guardianSelectedIv =(ImageView)layout.findViewById(R.id.contact_guardian_selected_iv);

            llStatusLayout = (LinearLayout)layout.findViewById(R.id.llStatusLayout);
            btResend = (Button)layout.findViewById(R.id.contact_item_action_button);
            // Stores the label the layout was inflated with, so bindContact can restore it after a
            // second-level row has set the text to "Accept" and the holder is reused.
            btResend.setTag(btResend.getText());
            baseLayout = layout;


        }

    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {
        RecyclerView.ViewHolder vh = inflateViewHolder(parent, viewType);
        return vh;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        bindContact((ViewHolder)holder,position);
    }

    public ViewHolder inflateViewHolder(ViewGroup parent,
                                        int viewType) {
        // The toasts in the button listener read this field, so it holds the context of the most
        // recent inflation.
        mContext = parent.getContext();
        View v  = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.contact_item, parent, false);

        ViewHolder vh = new ViewHolder((RelativeLayout) v);
        return vh;
    }

    public void bindContact(final ViewHolder holder, final int position){
        holder.contactNameTv.setText(mContacts.get(position).getNomineeName());
        holder.contactPhoneNumberTv.setText(mContacts.get(position).getNomineeMobileNumber());
        // Visibility and text are restored on every bind because a second-level row with accept
        // status 0 hides the button, and recycled holders keep that state.
        holder.btResend.setVisibility(View.VISIBLE);
        holder.btResend.setText((CharSequence) holder.btResend.getTag());

        holder.btResend.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                  // The subtype is checked at tap time on the record at the captured position.
                  // Second-level invitees go to onSecondLevelInviteeSelected, and every other
                  // record goes to onNomineeSelected.
                  if(mContacts.get(position) instanceof MySecondLevelInviteesModel) {
                      CloveBaseActivity.makeToast(mContext,"button clicked ",Toast.LENGTH_LONG).show();
                      mContactClickInterface.onSecondLevelInviteeSelected((MySecondLevelInviteesModel) mContacts.get(position));
                  }
                  else{
                      CloveBaseActivity.makeToast(mContext,"button clicked ",Toast.LENGTH_LONG).show();
                      mContactClickInterface.onNomineeSelected(mContacts.get(position));
                  }
              }
        });


        // Only ACCEPT hides the status strip and uses the selected colour; NO_ACTION_YET, REJECT
        // and any unmatched value show the strip on the non-selected colour.
        if(mContacts.get(position).getAcceptStatus() == CloveCMNomineeAcceptStatus.ACCEPT.getIntValue()) {
            holder.llStatusLayout.setVisibility(View.GONE);
            holder.baseLayout.setBackgroundResource(R.color.clove_selected_color);
        }
        else if(mContacts.get(position).getAcceptStatus() == CloveCMNomineeAcceptStatus.NO_ACTION_YET.getIntValue()) {
            holder.llStatusLayout.setVisibility(View.VISIBLE);
            holder.baseLayout.setBackgroundResource(R.color.clove_non_selected_color);
        }
        else if(mContacts.get(position).getAcceptStatus() == CloveCMNomineeAcceptStatus.REJECT.getIntValue()) {
            holder.llStatusLayout.setVisibility(View.VISIBLE);
            holder.baseLayout.setBackgroundResource(R.color.clove_non_selected_color);
        }else {
            holder.llStatusLayout.setVisibility(View.VISIBLE);
            holder.baseLayout.setBackgroundResource(R.color.clove_non_selected_color);
        }

        // setBackgroundColor replaces the background resource set above, so the status colour is
        // overridden for these two subtypes. MySecondLevelInviteesModel is tested first, so only
        // that branch applies when it matches. Example: a second-level record with accept status 0
        // turns green and its button is hidden; any other status turns red with an "Accept"
        // button.
        if(mContacts.get(position) instanceof MySecondLevelInviteesModel){
            holder.guardianSelectedIv.setImageResource(R.drawable.clove_logo_icon_thumb);
            holder.btResend.setText("Accept");
            if(((MySecondLevelInviteesModel)mContacts.get(position)).getAcceptStatus()==0)
            {
                holder.baseLayout.setBackgroundColor(Color.GREEN);
                holder.btResend.setVisibility(View.GONE);
            }
            else
            {
                holder.baseLayout.setBackgroundColor(Color.RED);
            }
        }
        else if(mContacts.get(position) instanceof MyInviteesModel){
            holder.guardianSelectedIv.setImageResource(R.drawable.clove_logo_icon_thumb);
            holder.baseLayout.setBackgroundColor(Color.YELLOW);
        }
        else{
            // Records of neither subtype keep the status-based background and show the
            // selected_guardian icon.
            holder.guardianSelectedIv.setImageResource(R.drawable.selected_guardian);
        }

    }

    @Override
    public int getItemCount() {
        // Counts mContacts, the same list bindContact indexes by position.
        return mContacts.size();
    }
}
