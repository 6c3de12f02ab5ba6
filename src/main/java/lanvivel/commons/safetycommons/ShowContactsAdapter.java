/*
 * Shows a searchable list of phone contacts as selectable rows and forwards taps to one of two
 * callback interfaces, depending on which constructor built the adapter. Rows are bound from
 * mFilteredContacts, which filterContacts rebuilds from mContacts by matching on name or phone
 * number. On each bind, the app type, the AppDataStore flags and the buddies flag decide which
 * selector layouts (guardian, angel or buddies) are visible. The row is then marked selected when
 * its contact ID appears in a list passed to one of the setters. Every setter and the filter call
 * notifyDataSetChanged, so a new selection or a new query redraws all rows.
 */
package lanvivel.commons.safetycommons;

import android.app.Activity;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import lanvivel.commons.CloveCommonApplication;
import lanvivel.commons.commonsplash.SplashActivity;
import lanvivel.commons.fitnesscommons.FitnessCloversSelectInterface;

import java.util.ArrayList;
import java.util.Locale;

import unnamed.AppDataStore;
import unnamed.CloveHelper;
import unnamed.Contact;
import unnamed.PhoneNumberHelper;
import unnamed.R;

public class ShowContactsAdapter extends RecyclerView.Adapter{

    /**
     * Source list, kept by reference; filterContacts always rebuilds the visible list from it.
     */
    ArrayList<? extends Contact> mContacts;
    /**
     * The list actually shown and indexed by adapter position; getItemCount and every click
     * listener read it.
     */
    ArrayList<Contact> mFilteredContacts=new ArrayList<>();

    private Activity mActivity;
    private Context mContext;
    /**
     * Starts true, but in the non-Clovenet case bindContact overwrites it from the AppDataStore
     * flags. The shared row listener reads it at tap time, so one bind changes which selector
     * every row's tap triggers.
     */
    private boolean mIsGuardian = true;
    FitnessCloversSelectInterface mFitnessBuddiesSelectInterface;
    private boolean mIsBuddies = false;

    /**
     * Each of these stays null until its setter is called; while null, bindContact leaves that
     * selector's icon as the recycled holder last had it.
     */
    private ArrayList<? extends Contact> mSelectedContacts;
    private ArrayList<Contact> mAngelContatcs;
    private ArrayList<? extends Contact> mBuddiesContatcs;
    private ArrayList<? extends Contact> mExistingBuddies;

    CloveContactSelectInterface mContactClickInterface;

    private boolean mIsFirstTime = true;
    private static final String TAG = ShowContactsAdapter.class.getSimpleName();

    /**
     * Looks up the child views once per inflated row so bindContact can reuse them without more
     * lookups; the three *_selected_layout containers decide by their visibility which selector a
     * row shows.
     */
    public static class ViewHolder  extends RecyclerView.ViewHolder{
        public ImageView contactPhotoIv;
        public TextView contactNameTv;

        public TextView contactPhoneNumberTv;
        public ImageView guardianSelectedIv;
        public ImageView angelSelectedIv;
        public ImageView buddiesSelectedIv;
        public LinearLayout llStatusLayout;
        public TextView tvStatusText;
        public Button btResend;
        public View baseLayout;



        View contact_angel_selected_layout;
        View contact_guardian_selected_layout;
        View contact_buddies_selected_layout;

        public ViewHolder(FrameLayout layout) {
            super(layout);
            contactPhotoIv=(ImageView)layout.findViewById(R.id.contact_photo_iv);
            contactNameTv=(TextView)layout.findViewById(R.id.contact_name_tv);
            contactPhoneNumberTv=(TextView)layout.findViewById(R.id.contact_phonenumber_tv);

            guardianSelectedIv =(ImageView)layout.findViewById(R.id.contact_guardian_selected_iv);
            angelSelectedIv =(ImageView)layout.findViewById(R.id.contact_angel_selected_iv);
            angelSelectedIv =(ImageView)layout.findViewById(R.id.contact_angel_selected_iv);
            buddiesSelectedIv =(ImageView)layout.findViewById(R.id.contact_buddies_selected_iv);

            llStatusLayout = (LinearLayout)layout.findViewById(R.id.llStatusLayout);
            contact_angel_selected_layout=(LinearLayout)layout.findViewById(R.id.contact_angel_selected_layout);
            contact_guardian_selected_layout = layout.findViewById(R.id.contact_guardian_selected_layout);
            contact_buddies_selected_layout=(LinearLayout)layout.findViewById(R.id.contact_buddies_selected_layout);
            tvStatusText = (TextView)layout.findViewById(R.id.contact_item_status_text_tv);
            btResend = (Button)layout.findViewById(R.id.contact_item_action_button);
            baseLayout = layout;


        }

    }

    /**
     * Guardian/angel mode: only mContactClickInterface is set, mIsBuddies stays false, and
     * isGuardian chooses which selector a row tap triggers. The elements of contacts are copied
     * into mFilteredContacts now, so later changes to the caller's list show only after
     * filterContacts runs.
     */
    public ShowContactsAdapter(Activity activity,ArrayList<? extends Contact> contacts, CloveContactSelectInterface contactClickInterface,boolean isGuardian){

        this.mActivity = activity;
        this.mContacts=contacts;
        mFilteredContacts.addAll(contacts);
        this.mContactClickInterface = contactClickInterface;
        mIsGuardian = isGuardian;
    }

    /**
     * Buddies mode: only mFitnessBuddiesSelectInterface is set and mIsGuardian keeps its default
     * of true; with isBuddies true, every row ends up showing only the buddies selector.
     */
    public ShowContactsAdapter(Activity activity,ArrayList<? extends Contact> contacts,FitnessCloversSelectInterface fitnessBuddiesSelectInterface,boolean isBuddies){

        this.mActivity = activity;
        this.mContacts=contacts;
        mFilteredContacts.addAll(contacts);
        this.mFitnessBuddiesSelectInterface = fitnessBuddiesSelectInterface;
        mIsBuddies = isBuddies;
    }

    // Create new views (invoked by the layout manager)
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

   /**
    * Inflates contact_item_select whatever the viewType; the cast requires that layout's root to
    * be a FrameLayout.
    */
   public ViewHolder inflateViewHolder(ViewGroup parent,
                                     int viewType) {
        View v  = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.contact_item_select, parent, false);

        ShowContactsAdapter.ViewHolder vh = new ShowContactsAdapter.ViewHolder((FrameLayout) v);
        return vh;
    }

    /**
     * Listeners capture the bound position and read mFilteredContacts when tapped; because
     * filterContacts and the setters call notifyDataSetChanged, rows are bound again with their
     * new positions whenever the visible list changes.
     */
    public void bindContact(final ViewHolder holder, final int position){
        holder.contactNameTv.setText(mFilteredContacts.get(position).getName());
        holder.baseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               hideKeyboard();
            }
        });

        holder.contactPhoneNumberTv.setText(mFilteredContacts.get(position).getPhoneNumber());
        CloveHelper.loadProfileIcon(mActivity, holder.contactPhotoIv, mFilteredContacts.get(position).getPhotoUri());

        // The guardian icon reports a selection and the angel icon a deselection; both hide the
        // soft keyboard after the callback.
        holder.guardianSelectedIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContactClickInterface.onContactSelected(mFilteredContacts.get(position));
                hideKeyboard();
            }
        });

        holder.angelSelectedIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContactClickInterface.onContactDeselected(mFilteredContacts.get(position));
                hideKeyboard();
            }
        });

        holder.buddiesSelectedIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mFitnessBuddiesSelectInterface.onCloverSelected(mFilteredContacts.get(position));
                hideKeyboard();
            }
        });

        // Tapping the row acts as tapping the active selector, unless both selectors are shown
        holder.baseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both selector layouts are visible only in the branch where guardian and clovers
                // are both added, so in that state a row tap does nothing and the user must tap an
                // icon.
                if(holder.contact_angel_selected_layout.getVisibility() == View.VISIBLE
                        && holder.contact_guardian_selected_layout.getVisibility() == View.VISIBLE )
                    return;

                if(!mIsBuddies) {
                    if (mIsGuardian) {
                        holder.guardianSelectedIv.performClick();
                    } else {
                        holder.angelSelectedIv.performClick();
                    }
                }
                else{
                    holder.buddiesSelectedIv.performClick();
                }
            }
        });

        // The first match wins. In the Clovenet app, either the angel layout is shown alone or the
        // angel and buddies layouts are hidden. Otherwise the AppDataStore flags pick the guardian
        // selector when no guardian is added, the angel selector when a guardian exists but no
        // clovers, and both when both exist.
        if(isClovenetApplication()){
            if(!mIsGuardian) {
                holder.contact_angel_selected_layout.setVisibility(View.VISIBLE);
                holder.contact_buddies_selected_layout.setVisibility(View.GONE);
                holder.contact_guardian_selected_layout.setVisibility(View.GONE);
            }
            else{
                holder.contact_angel_selected_layout.setVisibility(View.GONE);
                holder.contact_buddies_selected_layout.setVisibility(View.GONE);
            }

        }
        else if(!AppDataStore.isGuardianAdded(mActivity)){
            // Setting the shared flag here makes the row listener trigger the guardian icon for
            // every row, not only this one.
            mIsGuardian = true;
            holder.contact_guardian_selected_layout.setVisibility(View.VISIBLE);
            holder.contact_angel_selected_layout.setVisibility(View.GONE);
            holder.contact_buddies_selected_layout.setVisibility(View.GONE);
        }
        else if(AppDataStore.isGuardianAdded(mActivity) && !AppDataStore.isCloversAdded(mActivity)){
            mIsGuardian = false;
            holder.contact_angel_selected_layout.setVisibility(View.VISIBLE);
            holder.contact_guardian_selected_layout.setVisibility(View.GONE);
            holder.contact_buddies_selected_layout.setVisibility(View.GONE);
            // Replaces the row listener set above. In this state a row tap goes straight to
            // onContactDeselected without hiding the keyboard, unless the adapter is in buddies
            // mode.
            holder.baseLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mIsBuddies){
                        holder.buddiesSelectedIv.performClick();
                        return;
                    }
                    mContactClickInterface.onContactDeselected(mFilteredContacts.get(position));
                }
            });
        }
        else if(AppDataStore.isGuardianAdded(mActivity) && AppDataStore.isCloversAdded(mActivity)){
            holder.contact_angel_selected_layout.setVisibility(View.VISIBLE);
            holder.contact_guardian_selected_layout.setVisibility(View.VISIBLE);
            holder.contact_buddies_selected_layout.setVisibility(View.GONE);
        }

        // Buddies mode overrides the choice above: INVISIBLE keeps the guardian column's space in
        // the row, while GONE removes the angel layout.
        if(mIsBuddies)
        {
            holder.contact_guardian_selected_layout.setVisibility(View.INVISIBLE);
            holder.contact_angel_selected_layout.setVisibility(View.GONE);
            holder.contact_buddies_selected_layout.setVisibility(View.VISIBLE);
        }

        // The icon is reset to unselected first because holders are recycled and may still show
        // another contact's selected icon; a matching ID then switches it. Example: with selected
        // IDs {4, 9}, the row for ID 9 gets guardian_icon and the row for ID 5 keeps
        // guardian_list_non_selected.
        if(mSelectedContacts != null){
            holder.baseLayout.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.white));
            holder.guardianSelectedIv.setImageResource(R.drawable.guardian_list_non_selected);
            for(Contact contact:mSelectedContacts){
                if(contact.getId() == mFilteredContacts.get(position).getId()){
                    holder.guardianSelectedIv.setVisibility(View.VISIBLE);
                    holder.guardianSelectedIv.setImageResource(R.drawable.guardian_icon);
                    break;
                }
            }
        }

        // Same reset-then-match pattern for the angel icon, using the list from setAngelContacts.
        if(mAngelContatcs != null){
            holder.baseLayout.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.white));
            holder.angelSelectedIv.setImageResource(R.drawable.clover_non_selected);
            for(Contact contact:mAngelContatcs){
                if(contact.getId() == mFilteredContacts.get(position).getId()){
                    holder.angelSelectedIv.setVisibility(View.VISIBLE);
                    holder.angelSelectedIv.setImageResource(R.drawable.clover_selected2);
                    break;
                }
            }
        }


        // Unselected buddies icons are sized 20dp and selected ones 30dp, with both sizes applied
        // on every bind so recycled holders get the right size. The dp conversion reads mContext,
        // which only setBuddiesContacts assigns together with this list.
        if(mBuddiesContatcs != null){
            holder.buddiesSelectedIv.setVisibility(View.VISIBLE);
            holder.buddiesSelectedIv.setLayoutParams(new LinearLayout.LayoutParams(CloveHelper.dpToPx(mContext, 20),CloveHelper.dpToPx(mContext, 20)));
            holder.baseLayout.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.white));
            holder.buddiesSelectedIv.setImageResource(R.drawable.non_selected_button);

            for(Contact contact:mBuddiesContatcs){
                if(contact.getId() == mFilteredContacts.get(position).getId()){
                    holder.buddiesSelectedIv.setVisibility(View.VISIBLE);

                    holder.buddiesSelectedIv.setImageResource(R.drawable.contact_selected_fitness);
                    holder.buddiesSelectedIv.setLayoutParams(new LinearLayout.LayoutParams(CloveHelper.dpToPx(mContext, 30),CloveHelper.dpToPx(mContext, 30)));
                    break;
                }
            }

        }

    }

    @Override
    public int getItemCount() {
        return mFilteredContacts.size();
    }

    /**
     * Matching is case-insensitive in the default locale. A contact matches if its name contains
     * the query; otherwise the phone number after PhoneNumberHelper.stripWhitespace is tested.
     * Example: "Ann" becomes "ann" and matches "Joanna". The query itself is only lowercased, not
     * stripped. A null or empty query restores the full list.
     */
    public void filterContacts(String filterText){

        if(filterText != null && filterText.length() > 0) {
            filterText = filterText.toLowerCase(Locale.getDefault());
            mFilteredContacts.clear();
            for(Contact contact:mContacts){
                String conactName = contact.getName().toLowerCase(Locale.getDefault());
                if(conactName.contains(filterText)){
                    mFilteredContacts.add(contact);
                }
                else {
                    String contactNumber = contact.getPhoneNumber();
                    contactNumber = PhoneNumberHelper.stripWhitespace(contactNumber);
                    if(contactNumber.contains(filterText)){
                        mFilteredContacts.add(contact);
                    }
                }
            }

        }
        else{
            mFilteredContacts.clear();
            mFilteredContacts.addAll(mContacts);
        }

        notifyDataSetChanged();

    }

    /**
     * Each setter may be called at any time; it redraws all rows so the reset-and-match loops in
     * bindContact run again against the new list.
     */
    public void setSelectedContacts(ArrayList<? extends Contact> contacts){
        mSelectedContacts = contacts;
        notifyDataSetChanged();
    }

    public void setAngelContacts(ArrayList<Contact> contacts){
        mAngelContatcs = contacts;
        notifyDataSetChanged();
    }

    /**
     * The context must arrive here before rows bind the buddies icon, because the icon size
     * conversion reads mContext.
     */
    public void setBuddiesContacts(ArrayList<? extends Contact> contacts, ArrayList<? extends Contact> prevExistingBuddies, Context context){
        mBuddiesContatcs = contacts;
        mExistingBuddies = prevExistingBuddies;
        mContext = context;
        notifyDataSetChanged();
    }


    /**
     * Compares the application type reported by SplashActivity with APPLICATION_TYPE_CLOVENET;
     * bindContact calls this on every bind.
     */
    private boolean isClovenetApplication(){
        return SplashActivity.getApplicationType(mActivity.getApplication()) == CloveCommonApplication.ApplicationType.APPLICATION_TYPE_CLOVENET;
    }

    /**
     * Uses the currently focused view's window token; with no focused view nothing is hidden and
     * the call is skipped.
     */
    private void hideKeyboard(){
        View view = mActivity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
