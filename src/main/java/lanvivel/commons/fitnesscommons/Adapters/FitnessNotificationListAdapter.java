/*
 * Lists received buddy notifications with sender name, photo, message, date and an icon for the
 * notification type, and supports swipe-to-delete with undo. Rows are drawn straight from the held
 * list, and each bind also asks the shared FitnessDatabase to mark notifications read. Deletion
 * and undo are handed to the NotificationDeleteListener: showDeleteSnackbar gives it the swiped
 * item and its position, and the snackbar's undo gives the same pair back for reinsertion. The
 * list can be swapped with setNotifications, which leaves the view untouched, or with
 * updateNotifications, which refreshes it.
 */
package lanvivel.commons.fitnesscommons.Adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import lanvivel.commons.analytics.Buddy;
import lanvivel.commons.analytics.CloveAnalyticsModel;
import lanvivel.commons.analytics.Description;
import lanvivel.commons.analytics.Event;
import lanvivel.commons.analytics.React;
import lanvivel.commons.analytics.Screen;
import lanvivel.commons.analytics.UiElement;
import lanvivel.commons.fitnesscommons.FitnessDatabase;
import lanvivel.commons.fitnesscommons.fragments.NotificationDeleteListener;
import lanvivel.commons.fitnesscommons.model.FitnessNotificationData;

import java.util.ArrayList;

import unnamed.AppResources;
import unnamed.ImageLoader;
import unnamed.AppLogger;
import unnamed.Transition;
import unnamed.ImageTarget;
import unnamed.CloveHelper;

public class FitnessNotificationListAdapter extends RecyclerView.Adapter {
    private final String TAG = FitnessNotificationListAdapter.class.getSimpleName();
    Context mContext;
    ArrayList<FitnessNotificationData> mNotifications;
    /**
     * Owns the actual removal and reinsertion of items; this adapter only reports which item and
     * position.
     */
    private final NotificationDeleteListener mListener;
    FitnessDatabase mFitnessDatabase = FitnessDatabase.getInstance();

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ViewHolder holder = (ViewHolder) viewHolder;
        populateViewHolder(holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = createItemViewHolder(parent, viewType);
        return viewHolder;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView mBuddyImageview;
        public View containerLayout;
        public TextView mBuddyNameview;
        public TextView mMessageTextview;
        public TextView mDateTextview;
        public ImageView mNotificationIcon;

        public ViewHolder(View v) {
            super(v);
            mBuddyImageview = (ImageView) v.findViewById(AppResources.Ids.notification_photo_iv);
            mBuddyNameview = (TextView) v.findViewById(AppResources.Ids.notification_name_tv);
            mMessageTextview = (TextView) v.findViewById(AppResources.Ids.notification_message_tv);
            mNotificationIcon = (ImageView) v.findViewById(AppResources.Ids.notification_icon);
            mDateTextview = (TextView) v.findViewById(AppResources.Ids.notification_date_tv);
            containerLayout = v;
        }
    }

    public FitnessNotificationListAdapter(Context context, ArrayList<FitnessNotificationData> notifications, NotificationDeleteListener listener) {
        mContext = context;
        mNotifications = notifications;
        mListener = listener;
    }

    /**
     * Empties the previously held list object, which is the caller's own list if it is still
     * shared, then switches to the new one. The RecyclerView is not notified, so the caller must
     * refresh it.
     */
    public void setNotifications(ArrayList<FitnessNotificationData> notifications) {
        mNotifications.clear();
        mNotifications = notifications;
    }

    public ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(AppResources.Layouts.fitness_notification_item, parent, false);

        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    /**
     * Picks the icon by comparing the type, ignoring case, with localized strings: congratulate or
     * applaud get the clap, cheer gets the cheer icon, and any other type falls back to nudge.
     */
    public void populateViewHolder(final ViewHolder holder, int position) {

        if (mNotifications.get(position).getType().equalsIgnoreCase(mContext.getResources().getString(AppResources.Strings.congratulate_text))) {
            holder.mNotificationIcon.setImageDrawable(mContext.getResources().getDrawable(AppResources.Drawables.notification_clap));
        } else if (mNotifications.get(position).getType().equalsIgnoreCase(mContext.getResources().getString(AppResources.Strings.applaud))) {
            holder.mNotificationIcon.setImageDrawable(mContext.getResources().getDrawable(AppResources.Drawables.notification_clap));
        } else if (mNotifications.get(position).getType().equalsIgnoreCase(mContext.getResources().getString(AppResources.Strings.cheer_text))) {
            holder.mNotificationIcon.setImageDrawable(mContext.getResources().getDrawable(AppResources.Drawables.cheer));
        } else {
            holder.mNotificationIcon.setImageDrawable(mContext.getResources().getDrawable(AppResources.Drawables.nudge));
        }

        holder.mMessageTextview.setText(mNotifications.get(position).getMessage());
        holder.mBuddyNameview.setText(mNotifications.get(position).getSenderUserName());
        // The photo URL is derived from the sender's user id, not stored on the notification.
        final String buddyImageName = ImageLoader.getProfileImageUrl(mNotifications.get(position).getSenderUserId());
        final String url = buddyImageName;
        // Clears the recycled row's old photo so it is not shown while the new one loads.
        holder.mBuddyImageview.setImageDrawable(null);
        holder.mBuddyImageview.setTag(url);

        ImageLoader.load(mContext, url, new ImageTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                // Drops a bitmap whose URL no longer matches the view's tag, which happens when
                // the row was rebound before loading finished.
                if (url == null || !url.equals(holder.mBuddyImageview.getTag())) {
                    return;
                }
                holder.mBuddyImageview.setImageBitmap(CloveHelper.toCircleBitmap(bitmap));
            }

        });

        holder.mDateTextview.setText(mNotifications.get(position).getDate());
        // Runs on every row bind, so it repeats as the user scrolls.
        mFitnessDatabase.markNotificationsRead();

    }

    @Override
    public int getItemCount() {
        // Returns zero for a null or empty list.
        if (mNotifications != null && mNotifications.size() > 0)
            return mNotifications.size();
        else
            return 0;
    }

    public void showDeleteSnackbar(final RecyclerView.ViewHolder viewHolder, RecyclerView recyclerView) {

        // Position and item are read before anything is removed so undo can put the same item back
        // at the same index.
        final int position = viewHolder.getAdapterPosition(); // get position which is swipe
        final FitnessNotificationData notificationMessageModel = mNotifications.get(position);
        // The undo action passes the item and its original index back to the listener for
        // reinsertion.
        Snackbar.make(recyclerView, AppResources.Strings.message_removed, Snackbar.LENGTH_LONG).setActionTextColor(ContextCompat.getColor(mContext, AppResources.Colors.white_color))
                .setAction(AppResources.Strings.undo, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mListener.insertNotification(notificationMessageModel, position);
                    }
                }).show();
        // Analytics reads the swiped item from the list before deleteNotification runs.
        CloveHelper.logAnalyticsModel(Event.kh_swipe_left.toString(), CloveAnalyticsModel.create().setScreenName(Screen.fit_social_buddy_message.toString())
                .setUiElementName(UiElement.buddy_message_card.toString()).setDescription(Description.delete_buddy_message.toString())
                .addEntry(Buddy.buddy_user_id.toString(), mNotifications.get(position).getSenderUserId())
                .addEntry(React.react_name.toString(), mNotifications.get(position).getType()));


        AppLogger.debug(TAG, "row position" + notificationMessageModel.getNotificationId());
        // Deletion is requested right away; the snackbar only offers a way to undo it.
        mListener.deleteNotification(notificationMessageModel, position);
    }

    /**
     * Replaces the list reference without clearing the old one, then redraws all rows.
     */
    public void updateNotifications(ArrayList<FitnessNotificationData> notificationMessageData) {
        mNotifications = notificationMessageData;
        notifyDataSetChanged();
    }
}
