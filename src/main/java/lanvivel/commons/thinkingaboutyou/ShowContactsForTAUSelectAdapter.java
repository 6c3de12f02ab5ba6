/*
 * Backs a RecyclerView that lists contacts and lets the user pick one of them, with a text filter
 * over the list. The full list is kept exactly as it was passed in, and a second list holds the
 * rows currently shown; every position the adapter reports or binds refers to that second list.
 * Tapping a row records that contact as the selection, hides the soft keyboard and rebinds all
 * rows so that the selected image appears only on rows that match the selection. Callers read the
 * choice through getSelectedContact.
 */
package lanvivel.commons.thinkingaboutyou;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

import unnamed.AppResources;
import unnamed.CloveHelper;
import unnamed.Contact;
import unnamed.ContactEntry;
import unnamed.PhoneNumberHelper;

public class ShowContactsForTAUSelectAdapter extends RecyclerView.Adapter
{
    private static final String TAG = ShowContactsForTAUSelectAdapter.class.getSimpleName();

    /**
     * The caller's own list object, not a copy. filterContacts reads it each time it runs, so
     * later changes the caller makes show up at the next filter.
     */
    ArrayList<Contact> mContacts;

    /**
     * Holds the rows on screen. It starts with every contact and is rebuilt in place by
     * filterContacts.
     */
    ArrayList<Contact> mFilteredContacts = new ArrayList<>();

    TAUContactSelectInterface mContactClickInterface;

    /**
     * This must be an Activity, because hideKeyboard casts it to one.
     */
    private final Context mContext;

    private ArrayList<ContactEntry> mSelectedContacts;

    /**
     * Stays null until the first tap. It holds a Contact rather than a position, so the selection
     * survives filtering.
     */
    private Contact mSelectedContact;

    public ShowContactsForTAUSelectAdapter(Context c, ArrayList<Contact> contacts, TAUContactSelectInterface contactClickInterface)
    {
        mContext = c;
        mContacts = contacts;
        mFilteredContacts.addAll(mContacts);
        mContactClickInterface = contactClickInterface;
    }

    @Override
    public void onBindViewHolder (RecyclerView.ViewHolder holder, int position)
    {
        // The cast holds because onCreateViewHolder always returns this adapter's ViewHolder.
        bindContact((ViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder (ViewGroup parent, int viewType)
    {
        return inflateViewHolder(parent,viewType);
    }

    public ViewHolder inflateViewHolder(ViewGroup parent, int viewType)
    {
        // Passing the parent with attachToRoot false gives the row correct layout params while
        // leaving RecyclerView to attach it. The layout root must be a FrameLayout or the cast
        // fails.
        FrameLayout baseLayout = (FrameLayout) LayoutInflater.from(parent.getContext()).inflate(AppResources.Layouts.tau_contact_item,parent, false);
        ViewHolder vh = new ViewHolder(baseLayout);
        return vh;
    }

    public void bindContact(final ViewHolder holder, final int position)
    {
        holder.contactNameTv.setText(mFilteredContacts.get(position).getName());

        holder.contactPhoneNumberTv.setText(mFilteredContacts.get(position).getPhoneNumber());

        CloveHelper.loadProfileIcon(mContext, holder.contactPhotoIv, mFilteredContacts.get(position).getPhotoUri());

        // A row counts as selected when its name equals the selected contact's name ignoring case
        // and the phone numbers compare equal with ==. The else branch resets the image, because
        // recycled holders keep the image from the row they showed before.
        if(mSelectedContact!=null && mSelectedContact.getName().equalsIgnoreCase(mFilteredContacts.get(position).getName()) && mSelectedContact.getPhoneNumber()==(mFilteredContacts.get(position).getPhoneNumber()))
        {
            holder.guardianSelectedIv.setImageResource(AppResources.Drawables.tay_select);
        }

        else
            holder.guardianSelectedIv.setImageResource(AppResources.Drawables.tick_background_without_solid);

        // A new listener replaces the old one on each bind. It captures the position the row had
        // at bind time.
        holder.baseLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                hideKeyboard();
                // The position is an index into the filtered list. This is still valid because
                // filterContacts and each tap call notifyDataSetChanged, which rebinds every row
                // with its current position.
                mSelectedContact  = mFilteredContacts.get(position);

                holder.guardianSelectedIv.setImageResource(AppResources.Drawables.tay_select);

                // Rebinding every row clears the selected image from the previously chosen
                // contact's row.
                notifyDataSetChanged();
            }
        });
    }

    public Contact getSelectedContact()
    {
        return mSelectedContact;
    }

    @Override
    public int getItemCount ()
    {
        // Counts only the filtered rows, so RecyclerView never asks for a position beyond the
        // filtered list.
        return mFilteredContacts.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder
    {
        public ImageView contactPhotoIv;
        public TextView contactNameTv;
        public TextView contactPhoneNumberTv;
        public LinearLayout llStatusLayout;
        public RelativeLayout contactBaseRl;
        public ImageView guardianSelectedIv;
        public  View baseLayout;


        public ViewHolder(FrameLayout v)
        {
            super(v);
            contactBaseRl = (RelativeLayout) v.findViewById(AppResources.Ids.contact_base_rl);
            contactPhotoIv = (ImageView) v.findViewById(AppResources.Ids.contact_photo_iv);
            contactNameTv = (TextView) v.findViewById(AppResources.Ids.contact_name_tv);
            contactPhoneNumberTv = (TextView) v.findViewById(AppResources.Ids.contact_phonenumber_tv);


            guardianSelectedIv = (ImageView) v.findViewById(AppResources.Ids.contact_guardian_selected_iv);
            // The whole row is the click target.
            baseLayout = v;
        }
    }

    /**
     * A null or empty filter restores the full list. Otherwise a contact is kept when its name,
     * lower-cased in the default locale, contains the lower-cased filter, or failing that when the
     * number returned by PhoneNumberHelper.stripWhitespace contains it. For example, the filter
     * "Ann" becomes "ann" and keeps "Joanne". The filter itself is not stripped of spaces.
     */
    public void filterContacts (String filter)
    {
        if (filter != null && filter.length() > 0) {

            String s = filter.toLowerCase(Locale.getDefault());

            mFilteredContacts.clear();
            // The else branch means each contact is added at most once, even when both its name
            // and its number match.
            for (Contact contactEntry : mContacts) {
                if (contactEntry.getName().toLowerCase(Locale.getDefault()).contains(s))
                        mFilteredContacts.add(contactEntry);
                else {
                    if (PhoneNumberHelper.stripWhitespace(contactEntry.getPhoneNumber()).contains(s))
                        mFilteredContacts.add(contactEntry);
                }
            }
        } else {
            mFilteredContacts.clear();
            mFilteredContacts.addAll(mContacts);
        }
        // Runs in both branches, so the list redraws after any change to the filter.
        notifyDataSetChanged();
    }

    private void hideKeyboard ()
    {
        // Hide the keyboard only if a view has focus
        View view = ((Activity) mContext).getCurrentFocus();
        if (view != null) {
            // The focused view's window token tells the input method which window's keyboard to
            // close. Flag 0 hides the keyboard however it was opened.
            InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
