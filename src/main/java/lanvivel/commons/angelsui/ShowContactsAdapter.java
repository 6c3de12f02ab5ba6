/*
 * Adapts a list of contacts to contact_item rows in a RecyclerView, optionally narrowed by a name
 * filter and marked where a contact is among the selected ones. Rows are always drawn from
 * mFilteredContacts, which filterContacts rebuilds from mContacts. A tap on a row passes that
 * row's contact to mContactClickInterface. ShowSelectedAngelAdapter extends this class and reuses
 * its view inflation and ViewHolder.
 */
package lanvivel.commons.angelsui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

import unnamed.AppResources;
import unnamed.CloveHelper;
import unnamed.Contact;

public class ShowContactsAdapter extends RecyclerView.Adapter {

    private static final String TAG = ShowContactsAdapter.class.getSimpleName();
    private final Context mContext;
    CloveContactSelectInterface mContactClickInterface;

    /**
     * Holds what the rows show; counting and binding read this list, never mContacts.
     */
    ArrayList<Contact> mFilteredContacts = new ArrayList<>();
    /**
     * Source list for filterContacts, so it must be non-null before any filtering.
     */
    ArrayList<Contact> mContacts;
    private ArrayList<Contact> mSelectedContacts;


    public ShowContactsAdapter(Context context) {
        mContext = context;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    /**
     * Public so that subclasses can reuse the same row layout.
     */
    public ShowContactsAdapter.ViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(AppResources.Layouts.contact_item, parent, false);
        return new ShowContactsAdapter.ViewHolder((RelativeLayout) v);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindContact((ViewHolder) holder, position);
    }

    public void bindContact(final ViewHolder holder, final int position) {

        holder.contactNameTv.setText(mFilteredContacts.get(position).getName());
        holder.contactPhoneNumberTv.setText(mFilteredContacts.get(position).getPhoneNumber());
        CloveHelper.loadContactPhoto(mContext,holder.contactPhotoIv, mFilteredContacts.get(position).getPhotoUri());
        // The listener reads the list at tap time using the position captured at bind, so the
        // tapped contact is whatever sits at that index then.
        holder.baseLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {

                mContactClickInterface.onContactSelected(mFilteredContacts.get(position));

            }
        });
        // The marker is reset first because holders are recycled; with no selection set, it keeps
        // whatever the recycled view had. Contacts are matched by equality of getId.
        if(mSelectedContacts != null) {
            holder.guardianSelectedIv.setVisibility(View.GONE);
            for(Contact c : mSelectedContacts) {
                if(c.getId() == mFilteredContacts.get(position).getId()) {
                    // show visible
                    holder.guardianSelectedIv.setVisibility(View.VISIBLE);
                    break;
                }
            }
        }
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return mFilteredContacts.size();
    }


    /**
     * Keeps contacts whose name contains the keyword, ignoring case in the default locale; for
     * example, an keeps Anna and Dan. A null or empty keyword restores the full list.
     */
    public void filterContacts(String keyword) {
        if (keyword != null && keyword.length() > 0) {
            final String lowerCaseKeyword = keyword.toLowerCase(Locale.getDefault());
            mFilteredContacts.clear();
            for (Contact contact : mContacts) {
                if (contact.getName().toLowerCase(Locale.getDefault()).contains(lowerCaseKeyword)) {
                    mFilteredContacts.add(contact);
                }
            }
        } else {
            mFilteredContacts.clear();
            mFilteredContacts.addAll(mContacts);
        }
        // Rebinds every row, since the filtered list can change in any way.
        notifyDataSetChanged();
    }

    /**
     * Looks up each row's views once per holder. llStatusLayout, tvStatusText and btResend are not
     * bound here, but ShowSelectedAngelAdapter uses them.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public View baseLayout;
        public ImageView contactPhotoIv;
        public TextView contactNameTv;
        public TextView contactPhoneNumberTv;
        public ImageView guardianSelectedIv;
        public RelativeLayout contactBaseLayout;
        public LinearLayout llStatusLayout;
        public TextView tvStatusText;
        public Button btResend;


        public ViewHolder(RelativeLayout v) {
            super(v);
            contactBaseLayout = (RelativeLayout) v.findViewById(AppResources.Ids.contact_base_rl);
            contactPhotoIv = (ImageView) v.findViewById(AppResources.Ids.contact_photo_iv);
            contactNameTv = (TextView) v.findViewById(AppResources.Ids.contact_name_tv);
            contactPhoneNumberTv = (TextView) v.findViewById(AppResources.Ids.contact_phonenumber_tv);
            guardianSelectedIv = (ImageView) v.findViewById(AppResources.Ids.contact_guardian_selected_iv);
            llStatusLayout = (LinearLayout) v.findViewById(AppResources.Ids.llStatusLayout);
            tvStatusText = (TextView) v.findViewById(AppResources.Ids.contact_item_status_text_tv);

            btResend = (Button) v.findViewById(AppResources.Ids.contact_item_action_button);
            baseLayout = v;

        }
    }

}
