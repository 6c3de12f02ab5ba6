/*
 * Shows inbox messages as RecyclerView cards and turns taps on their yes/no buttons into
 * InboxAnswerListener callbacks. The adapter keeps the caller's ArrayList by reference, so the
 * caller, removeMessage and the two mark methods all change the same list the rows are drawn from.
 * bindMessage fills each recycled MessageViewHolder and shows buttons only for nominated and
 * invited messages. A tap goes through dispatchAnswer or dispatchInviteAnswer to the listener.
 * markResponded and markInviteResponded turn a message generic, so its buttons are gone on the
 * next bind. Swipe removal saves the list through InboxStore and offers a Snackbar undo.
 */
package unnamed;

import android.support.design.widget.Snackbar;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import lanvivel.commons.inbox.model.CloveInboxMessageTypes;
import lanvivel.commons.inbox.model.InboxMessageModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

public class InboxAdapter extends RecyclerView.Adapter<InboxAdapter.MessageViewHolder> {

    private final String TAG = InboxAdapter.class.getSimpleName();

    // Class that holds a reference to each message card's views
    public static class MessageViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout container;
        public TextView messageText;
        public Button yesButton, noButton;
        public TextView timestampText;
        public TextView titleText;

        /**
         * Views are looked up once per card here, so bindMessage only sets text, visibility and
         * listeners when a holder is recycled.
         */
        public MessageViewHolder(LinearLayout v) {
            super(v);
            container = v;
            messageText = v.findViewById(AppResources.Ids.message_text);
            yesButton = v.findViewById(AppResources.Ids.button_yes);
            noButton = v.findViewById(AppResources.Ids.button_no);
            timestampText = v.findViewById(AppResources.Ids.timestamp_tv);
            // findViewById returns null when the inflated card has no such id, and bindMessage
            // checks titleText for that; the other four views must exist in the layout.
            titleText = v.findViewById(AppResources.Ids.title_tv);
        }
    }

    /**
     * The same list object the constructor received, not a copy, so changes made by the caller
     * show up here once a notify method runs.
     */
    ArrayList<InboxMessageModel> messages;
    /**
     * May be null; the dispatch methods then drop the answer after logging.
     */
    InboxAnswerListener listener;

    @Override
    public void onBindViewHolder(MessageViewHolder holder, int position) {
        bindMessage(holder, position);
    }

    @Override
    public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createMessageViewHolder(parent, viewType);
    }

    public InboxAdapter(ArrayList<InboxMessageModel> messageArray,
                        InboxAnswerListener listener) {
        messages = messageArray;
        this.listener = listener;
    }

    /**
     * attachToRoot is false because RecyclerView attaches the card itself; the layout's root must
     * be a LinearLayout, or the cast throws ClassCastException.
     */
    public MessageViewHolder createMessageViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(AppResources.Layouts.inbox_card_layout, parent, false);
        MessageViewHolder vh = new MessageViewHolder((LinearLayout) v);
        return vh;
    }

    // Replace the contents of a view (invoked by the layout manager)
    public void bindMessage(MessageViewHolder holder, int position) {
        // Set the view to have the specified message
        final InboxMessageModel model = messages.get(position);
        holder.messageText.setText(model.getMessage());

        if (holder.titleText != null) {
            holder.titleText.setText(model.getTitle());
        }

        // The model's timestamp is treated as epoch milliseconds; see formatTimestamp for the
        // fixed offset used.
        String ts = formatTimestamp(model.getTimestamp());
        holder.timestampText.setText(ts);

        // Holders are recycled, so every branch sets button visibility and the button branches
        // install fresh listeners; otherwise a card rebound from a nomination to a generic message
        // would keep showing its buttons.
        if (model.getMessageType() == CloveInboxMessageTypes.YOU_WERE_NOMINATED_MESSAGE) {
            holder.noButton.setVisibility(View.VISIBLE);
            holder.yesButton.setVisibility(View.VISIBLE);

            // The click handlers look up the message by the holder's current position at tap time.
            holder.yesButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // NO_POSITION means the row is being removed or the data changed before the
                    // next layout, so the tap is ignored instead of reading messages.get(-1).
                    int pos = holder.getAdapterPosition();
                    if (pos == RecyclerView.NO_POSITION) return;
                    AppLogger.debug(TAG, "Yes clicked on position " + pos);
                    dispatchAnswer(true, messages.get(pos), pos);
                }
            });

            holder.noButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int pos = holder.getAdapterPosition();
                    if (pos == RecyclerView.NO_POSITION) return;
                    AppLogger.debug(TAG, "NO clicked on position " + pos);
                    dispatchAnswer(false, messages.get(pos), pos);
                }
            });

        } else if(model.getMessageType() == CloveInboxMessageTypes.YOU_WERE_INVITED_MESSAGE) {
            //Enabling buttons for Invitation messages.
            holder.noButton.setVisibility(View.VISIBLE);
            holder.yesButton.setVisibility(View.VISIBLE);

            // Same guard and lookup as the nomination case, but answers go through
            // dispatchInviteAnswer to onInvitationAnswered.
            holder.yesButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int pos = holder.getAdapterPosition();
                    if (pos == RecyclerView.NO_POSITION) return;
                    AppLogger.debug(TAG, "Yes clicked on position " + pos);
                    dispatchInviteAnswer(true, messages.get(pos), pos);
                }
            });

            holder.noButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int pos = holder.getAdapterPosition();
                    if (pos == RecyclerView.NO_POSITION) return;
                    AppLogger.debug(TAG, "NO clicked on position " + pos);
                    dispatchInviteAnswer(false, messages.get(pos), pos);
                }
            });
        } else {
            // Hiding the buttons also makes any listener left from an earlier bind of this holder
            // unreachable.
            holder.noButton.setVisibility(View.GONE);
            holder.yesButton.setVisibility(View.GONE);
        }
    }

    // Return the size of the dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return messages.size();
    }

    /**
     * Only the reference is swapped; no notify method is called, so the rows stay as they were
     * until the caller notifies the adapter.
     */
    public void setMessages(ArrayList<InboxMessageModel> messages) {
        this.messages = messages;
    }

    /**
     * Removes the swiped row, saves the list and offers an undo. The holder must still be bound:
     * an adapter position of -1 would make messages.get throw IndexOutOfBoundsException.
     */
    public void removeMessage(RecyclerView.ViewHolder viewHolder, RecyclerView recyclerView) {

        final int           position = viewHolder.getAdapterPosition();

        final InboxMessageModel removedMessage = messages.get(position);

        // The action captures position and removedMessage, so undo puts the same object back at
        // its old index, for example index 2 of five. It then notifies, scrolls to that row and
        // saves the list again.
        Snackbar snackbar = Snackbar.make(recyclerView, "Message Removed", Snackbar.LENGTH_LONG)
                  .setAction("UNDO", new View.OnClickListener() {
                      @Override
                      public void onClick(View view) {
                          messages.add(position, removedMessage);     // undo was pressed, add back
                          notifyItemInserted(position);                             // notify the adapter
                          recyclerView.scrollToPosition(position);
                          InboxStore.getInstance().saveMessages(recyclerView.getContext(),messages);


                      }
                  });

        snackbar.show();

        // Removal, notify and save run at once and do not wait for the Snackbar to time out, so a
        // deletion that is never undone is already saved.
        messages.remove(position);
        notifyItemRemoved(position);                                                      // notify the adapter
        InboxStore.getInstance().saveMessages(recyclerView.getContext(),messages);


    }



    /**
     * Formats epoch milliseconds as yyyy-MM-dd HH:mm at a fixed GMT-05:30 offset, whatever the
     * device time zone is; for example 0 gives 1969-12-31 18:30. A new SimpleDateFormat is built
     * on each call, so no instance of that non-thread-safe class is shared.
     */
    private String formatTimestamp(long timestamp) {
        Date date = new Date(timestamp);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        format.setTimeZone(TimeZone.getTimeZone("GMT-0530"));
        String ts = format.format(date);
        return ts;
    }

    /**
     * Forwards a nomination answer with the tapped message and its current position; with no
     * listener nothing further happens.
     */
    private void dispatchAnswer(boolean answer,
                                InboxMessageModel messageModel,
                                int pos) {

        if (listener != null) {
            listener.onNominationAnswered(answer, messageModel, pos);
        }
    }

    /**
     * Changes the message at pos to GENERIC_MESSAGE, so the next bind hides its buttons, and
     * appends the outcome to its text. For example, "Join?" with answered true becomes "Join? You
     * Accepted". Each call appends again. notifyDataSetChanged rebinds every row, not just pos.
     */
    public void markResponded(int pos, boolean answered) {
        messages.get(pos).setMessageType(CloveInboxMessageTypes.GENERIC_MESSAGE);
        String msg = messages.get(pos).getMessage();
        if (answered) {
            msg += " You Accepted";
        } else {
            msg += " You Rejected";
        }
        messages.get(pos).setMessage(msg);
        notifyDataSetChanged();
    }

    /**
     * Forwards an invitation answer; a null listener drops it.
     */
    private void dispatchInviteAnswer(boolean answer, InboxMessageModel messageModel, int pos) {
        if (listener != null) {
            listener.onInvitationAnswered(answer, messageModel, pos);
        }
    }

    /**
     * Does the same type change and text suffix as markResponded, for an invitation row.
     */
    public void markInviteResponded(int pos, boolean answered) {
        messages.get(pos).setMessageType(CloveInboxMessageTypes.GENERIC_MESSAGE);
        String msg = messages.get(pos).getMessage();
        if (answered) {
            msg += " You Accepted";
        } else {
            msg += " You Rejected";
        }
        messages.get(pos).setMessage(msg);
        notifyDataSetChanged();
    }



}
