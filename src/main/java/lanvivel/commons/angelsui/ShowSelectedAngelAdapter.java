/*
 * Shows matched guardians, each a CodedEntry whose code is an accept status, and lets the user
 * resend an invite from each row. It reuses ShowContactsAdapter's row layout and ViewHolder, but
 * declares its own CodedEntry lists under the same names. Its binding, counting and filtering are
 * overridden to use those lists, so the parent's lists are never read. setContacts replaces the
 * rows, and setSelectedContacts decides which rows get the marker and a status area;
 * SelectedAngelShowFragment passes the same list to both.
 */
package lanvivel.commons.angelsui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import lanvivel.commons.inbox.model.CloveCMNomineeAcceptStatus;

import java.util.ArrayList;
import java.util.Locale;

import unnamed.AppResources;
import unnamed.CloveHelper;
import unnamed.CodedEntry;
import unnamed.Contact;

public class ShowSelectedAngelAdapter extends ShowContactsAdapter {

    private static final String TAG = ShowContactsAdapter.class.getSimpleName();
    private final Context mContext;
    CloveResendInviteInterFace mContactClickInterface;

    /**
     * These hide the parent's fields of the same names, and only the overrides in this class see
     * them.
     */
    ArrayList<CodedEntry> mFilteredContacts = new ArrayList<>();
    ArrayList<CodedEntry> mContacts;
    private ArrayList<CodedEntry> mSelectedContacts;


    /**
     * contacts must be non-null. mContacts keeps the caller's list itself, while mFilteredContacts
     * gets a separate copy of its elements. Later changes to the caller's list therefore reach
     * filtering, but not the shown rows until filterContacts or setContacts runs.
     */
    public ShowSelectedAngelAdapter(Context context, ArrayList<CodedEntry> contacts, CloveResendInviteInterFace clickListener) {
        super(context);
        mContext = context;
        mContacts = contacts;
        mFilteredContacts.addAll(contacts);
        mContactClickInterface = clickListener;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public ShowContactsAdapter.ViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        return super.inflateViewHolder(parent, viewType);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // ViewHolder here is the parent's nested type, which carries the status views and the
        // resend button.
        bindContact((ViewHolder) holder, position);
    }

    @Override
    public void bindContact(final ViewHolder holder, final int position) {

        holder.contactNameTv.setText(mFilteredContacts.get(position).getName());
        holder.contactPhoneNumberTv.setText(mFilteredContacts.get(position).getPhoneNumber());
        CloveHelper.loadContactPhoto(mContext, holder.contactPhotoIv, mFilteredContacts.get(position).getPhotoUri());

        // Keeps the resend label in the same letter case as its string resource.
        holder.btResend.setAllCaps(false);

        if (mSelectedContacts != null) {

            holder.guardianSelectedIv.setVisibility(View.GONE);
            for (Contact c : mSelectedContacts) {
                if (c.getId() == mFilteredContacts.get(position).getId()) {
                    // show visible
                    holder.guardianSelectedIv.setVisibility(View.VISIBLE);
                    break;
                }
            }
        }
        holder.btResend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row position indexes mFilteredContacts, so the contact is taken from it.
                mContactClickInterface.onResendInvite(mFilteredContacts.get(position));
            }
        });

        // Rows found in the selection get their status area from the entry's code. Accepted hides
        // it. Not-yet-acted and rejected show it with the text kept invisible and the button
        // relabeled to resend. Any other code shows it without relabeling.
        if (mSelectedContacts != null) {
            holder.guardianSelectedIv.setVisibility(View.GONE);
            for (Contact c : mSelectedContacts) {
                if (c.getId() == mFilteredContacts.get(position).getId()) {
                    // show visible
                    holder.guardianSelectedIv.setVisibility(View.VISIBLE);
                    // mSelectedContacts holds CodedEntry elements, a subtype of Contact given the
                    // loop's element type, so the cast reaches the status code.
                    final CodedEntry guardian = (CodedEntry) c;
                    if(guardian.getCode() == CloveCMNomineeAcceptStatus.ACCEPT
                            .getIntValue()) {
                        holder.llStatusLayout.setVisibility(View.GONE);
                    } else if(guardian.getCode() == CloveCMNomineeAcceptStatus.NO_ACTION_YET.getIntValue()) {
                        holder.llStatusLayout.setVisibility(View.VISIBLE);
                        holder.tvStatusText.setText("No action from the end user!");
                        holder.tvStatusText.setVisibility(View.INVISIBLE);
                        holder.btResend.setText(mContext.getResources().getString(AppResources.Strings.resend_invite));
                    } else if(guardian.getCode() == CloveCMNomineeAcceptStatus.REJECT.getIntValue()) {
                        holder.llStatusLayout.setVisibility(View.VISIBLE);
                        holder.tvStatusText.setText("User has rejected your request");
                        holder.tvStatusText.setVisibility(View.INVISIBLE);
                        holder.btResend.setText(mContext.getResources().getString(AppResources.Strings.resend_invite));
                    } else {
                        holder.llStatusLayout.setVisibility(View.VISIBLE);
                        holder.tvStatusText.setText("No action from the end user!");
                        holder.tvStatusText.setVisibility(View.INVISIBLE);
                    }

                    // set title as not-selected
                    holder.contactBaseLayout.setBackgroundColor(mContext.getResources().getColor(AppResources.color.clove_non_selected_color));
                    // Only the first selected entry with the row's id is applied, and every
                    // matched row gets the non-selected background whatever its code.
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


    @Override
    public void filterContacts(String keyword) {
        // Applies the same filter as the parent, over the CodedEntry lists; for example, jo keeps
        // John and Marjorie.
        if (keyword != null && keyword.length() > 0) {
            final String lowerCaseKeyword = keyword.toLowerCase(Locale.getDefault());
            mFilteredContacts.clear();
            for (CodedEntry contact : mContacts) {
                if (contact.getName().toLowerCase(Locale.getDefault()).contains(lowerCaseKeyword)) {
                    mFilteredContacts.add(contact);
                }
            }
        } else {
            mFilteredContacts.clear();
            mFilteredContacts.addAll(mContacts);
        }
        notifyDataSetChanged();
    }

    /**
     * Stores the list itself, not a copy, and rebinds every row so that markers and status areas
     * update.
     */
    public void setSelectedContacts(ArrayList<CodedEntry> selected) {
        mSelectedContacts = selected;
        notifyDataSetChanged();
    }

    /**
     * Replaces the source list and resets the shown rows to all of it, which drops any active
     * keyword filter.
     */
    public void setContacts(ArrayList<CodedEntry> contacts) {
        mContacts = contacts;
        mFilteredContacts.clear();
        mFilteredContacts.addAll(contacts);
        notifyDataSetChanged();
    }
}
