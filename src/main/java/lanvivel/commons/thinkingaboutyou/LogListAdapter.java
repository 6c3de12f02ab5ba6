/*
 * Shows the thinking-about-you message log in a RecyclerView, newest first, laying out each row as
 * either a sent or a received message. The list is sorted by sent timestamp in the constructor and
 * again in setLogList. bindViewHolder turns each timestamp into relative text through
 * parseTimestamp and formatTimeAgo, loads profile pictures as circular bitmaps and sets the like
 * state. Tapping the heart on a received message marks it liked, animates it and reports it
 * through SmileBackInterface, with an analytics event on every tap. When the adapter is built with
 * animationFlag true, a one-time scale animation plays on the first row.
 */
package lanvivel.commons.thinkingaboutyou;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import lanvivel.commons.analytics.CloveAnalyticsModel;
import lanvivel.commons.analytics.Description;
import lanvivel.commons.analytics.Event;
import lanvivel.commons.analytics.React;
import lanvivel.commons.analytics.Screen;
import lanvivel.commons.analytics.UiElement;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.TimeZone;

import unnamed.AppResources;
import unnamed.CloveHelper;
import unnamed.ImageLoader;
import unnamed.ImageTarget;
import unnamed.AppLogger;
import unnamed.Transition;
import unnamed.AppDataStore;

/**
 * LogListAdapter used to inflate the log list.
 */
public class LogListAdapter extends RecyclerView.Adapter {

    public static final int ANIMATION_SPEED = 3000;
    private static final int MINUTE_MILLIS = 60 * 1000; // 60 * 1000
    private static final int HOUR_MILLIS = 60 * MINUTE_MILLIS; // 60 * 60 * 1000
    /**
     * DAY_MILLIS is 86,400,000, which still fits in an int; in formatTimeAgo the long diff
     * promotes each division to long.
     */
    private static final int DAY_MILLIS = 24 * HOUR_MILLIS; // 24 * 60 * 60 * 1000
    private static final int SECOND_MILLIS = 1000;

    private final Context mContext;
    private final static String REACT_NAME_LIKE = "like";
    /**
     * Sorted in place by the constructor and setLogList; the adapter holds the caller's list
     * object, so the caller's list is reordered too.
     */
    ArrayList<ThinkingAboutYouLog.DataBean.LogsBean> mLogList;
    SmileBackInterface mSmileBackIInterface;
    /**
     * Scales a row from zero to full size around its centre over SECOND_MILLIS (one second); it is
     * built once and reused each time it plays.
     */
    ScaleAnimation anim;
    /**
     * While true, the next bind of position 0 plays anim and then clears the flag, so the entry
     * animation runs at most once per true value.
     */
    boolean animationFlag;

    private int lastPosition = -1;

    public LogListAdapter(Context context, ArrayList<ThinkingAboutYouLog.DataBean.LogsBean> logList, SmileBackInterface smileBackIInterface, boolean animationFlag) {
        mContext = context;
        mLogList = logList;
        Collections.sort(mLogList, new SortByDateTime());
        mSmileBackIInterface = smileBackIInterface;
        this.animationFlag = animationFlag;
        anim = new ScaleAnimation(0f, 1.0f, 0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setStartTime(100);
        anim.setDuration(SECOND_MILLIS);
    }

    public static String formatTimeAgo(long date) {
        String relativeDate = "";

        // Values below 10^12 are treated as seconds since the epoch and multiplied by 1000; larger
        // values are taken as milliseconds already.
        if (date < 1000000000000L) {
            date *= 1000;
        }

        long now = System.currentTimeMillis();
        long diff = now - date;

        // A future time or a non-positive one returns null. parseTimestamp returns 0 when parsing
        // fails, and 0 stays 0 after scaling, so that row gets null text.
        if (date > now || date <= 0) {
            return null;
        } else if (diff < MINUTE_MILLIS) {
             relativeDate = "just now";
        } else if (diff < 2 * MINUTE_MILLIS) {
            relativeDate = "a minute ago";
        } else if (diff < 50 * MINUTE_MILLIS) {
            // Integer division truncates, so 49 minutes shows "49 minutes ago", while every diff
            // from 50 to 89 minutes shows "an hour ago".
            relativeDate = diff / MINUTE_MILLIS + " minutes ago";
        } else if (diff < 90 * MINUTE_MILLIS) {
            relativeDate = "an hour ago";
        } else if (diff < 24 * HOUR_MILLIS) {
            // Truncation again: a 200-minute diff gives 200 / 60 = "3 hours ago". From 24 up to 48
            // hours the text is "yesterday"; after that it counts whole days, so 72 hours gives "3
            // days ago".
            relativeDate = diff / HOUR_MILLIS + " hours ago";
        } else if (diff < 48 * HOUR_MILLIS) {
            relativeDate = "yesterday";
        } else {
            relativeDate = diff / DAY_MILLIS + " days ago";
        }

        return relativeDate;
    }

    /**
     * Every holder inflates the same message_item layout, which contains both the incoming and the
     * outgoing parts; bind hides whichever part it does not use. The newest holder is also
     * recorded in lastViewHolder.
     */
    public LogListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(AppResources.Layouts.message_item, parent, false);
        LogListAdapter.ViewHolder vh = new LogListAdapter.ViewHolder((RelativeLayout) v);
        lastViewHolder = vh;
        return vh;
    }


    /**
     * Returning the position makes every row its own view type, so RecyclerView only reuses a
     * holder for the same position, and state set for one row is not carried to another.
     */
    @Override
    public int getItemViewType(final int position) {
        return position;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        bindViewHolder((ViewHolder) holder, position);

    }

        /**
         * Does nothing while the list is empty, so the single placeholder row from getItemCount
         * keeps the layout as inflated, with mNotetext left untouched. Both time fields get the
         * same text because only one of the two layouts is shown.
         */
        public void bindViewHolder(final ViewHolder holder, final int position) {

            if (mLogList.size() > 0) {
                holder.mNotetext.setVisibility(View.GONE);

                holder.inComingTime.setText(formatTimeAgo(parseTimestamp(mLogList.get(position).getThinkingAboutYouMessage().getSentDate())));
                holder.outGoingTime.setText(formatTimeAgo(parseTimestamp(mLogList.get(position).getThinkingAboutYouMessage().getSentDate())));

                // Message type 0 fills the outgoing layout with the stored user's own name and
                // picture; any other type fills the incoming layout with the sender's details.
                if (mLogList.get(position).getThinkingAboutYouMessage().getMessageType() == 0) {
                    String timeString = formatTimeAgo(parseTimestamp(mLogList.get(position).getThinkingAboutYouMessage().getSentDate()));
                    holder.outGoingLayout.setVisibility(View.VISIBLE);
                    holder.incomingLayout.setVisibility(View.GONE);
                    holder.receiverName.setText(AppDataStore.getUserData(mContext).getName());

                    // The image arrives asynchronously; the target cuts it to a circle before
                    // putting it on receiverIv.
                    ImageTarget<Bitmap> target = new ImageTarget<Bitmap>() {
                        @Override
                        public void onImageReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            Bitmap bitmap = CloveHelper.toCircleBitmap(resource);
                            holder.receiverIv.setImageBitmap(bitmap);
                        }
                    };
                    ImageLoader.load(mContext, AppDataStore.getUserData(mContext).getDpUrl(), target);
                    // With no location, the location views are made INVISIBLE rather than GONE, so
                    // they keep their space and the row does not change shape.
                    if (mLogList.get(position).getThinkingAboutYouMessage().getLocation() != null && !mLogList.get(position).getThinkingAboutYouMessage().getLocation().isEmpty()) {
                        holder.receiverLocationText.setVisibility(View.VISIBLE);
                        holder.receiverLocationIv.setVisibility(View.VISIBLE);
                        holder.receiverLocationText.setText(mLogList.get(position).getThinkingAboutYouMessage().getLocation());
                        if(timeString != null) {
                            holder.outGoingMsg.setText(mLogList.get(position).getThinkingAboutYouMessage().getText());
                        }else {
                            holder.outGoingMsg.setText(mLogList.get(position).getThinkingAboutYouMessage().getText());
                        }
                    } else {
                        holder.receiverLocationText.setVisibility(View.INVISIBLE);
                        holder.receiverLocationIv.setVisibility(View.INVISIBLE);
                        if(timeString != null){
                            holder.outGoingMsg.setText(mLogList.get(position).getThinkingAboutYouMessage().getText());
                        }else {
                            holder.outGoingMsg.setText(mLogList.get(position).getThinkingAboutYouMessage().getText());
                        }
                    }
                    // A smile-back message shows the "they liked" line, using the recipient's
                    // name.
                    if(mLogList.get(position).getSmileBackMessage() != null){
                        holder.inComingLikedImgStatus.setVisibility(View.VISIBLE);
                        holder.inComingLikedImgStatus.setImageResource(AppResources.drawable.likeheart);
                        holder.inComingLikedMsg.setVisibility(View.VISIBLE);
                        holder.inComingLikedMsg.setText(String.format(mContext.getString(AppResources.Strings.they_liked_message), mLogList.get(position).getThinkingAboutYouMessage().getRecipientName()));
                    }else{
                        holder.inComingLikedMsg.setVisibility(View.GONE);
                        holder.inComingLikedImgStatus.setVisibility(View.GONE);
                    }
                } else {
                    holder.incomingLayout.setVisibility(View.VISIBLE);
                    holder.outGoingLayout.setVisibility(View.GONE);
                    if (mLogList.get(position).getThinkingAboutYouMessage().getSenderName() != null) {
                        String userName = mLogList.get(position).getThinkingAboutYouMessage().getSenderName();

                        // Html.fromHtml renders the sender name followed by the quoted phrase in
                        // the grey font colour. If the sender name is null, this text is not set
                        // and the view keeps whatever it held before.
                        holder.senderName.setText(Html.fromHtml(userName + " is <font color='#CCCCCC'> \"Thinking About You\"</font>"));
                    }

                    // A text that contains "null" is cut at the first comma and only the first
                    // part is shown; for example "Hello,null" shows "Hello". A text with "null"
                    // but no comma is shown whole.
                    if (mLogList.get(position).getThinkingAboutYouMessage().getText().contains("null")) {
                        String[] str = mLogList.get(position).getThinkingAboutYouMessage().getText().split(",");
                        holder.inComingMsg.setText(str[0]);
                    } else {
                        holder.inComingMsg.setText(mLogList.get(position).getThinkingAboutYouMessage().getText());
                    }

                    if (mLogList.get(position).getThinkingAboutYouMessage().getLocation() != null && !mLogList.get(position).getThinkingAboutYouMessage().getLocation().isEmpty()) {
                        holder.locIv.setVisibility(View.VISIBLE);
                        holder.locationName.setVisibility(View.VISIBLE);
                        // A trailing period is added to the incoming location text.
                        holder.locationName.setText(mLogList.get(position).getThinkingAboutYouMessage().getLocation() + ".");
                    } else {
                        holder.locIv.setVisibility(View.INVISIBLE);
                        holder.locationName.setVisibility(View.INVISIBLE);
                    }

                    ImageTarget<Bitmap> target = new ImageTarget<Bitmap>() {
                        @Override
                        public void onImageReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            Bitmap bitmap = CloveHelper.toCircleBitmap(resource);
                            holder.senderIv.setImageBitmap(bitmap);
                        }

                    };
                    ImageLoader.load(mContext, mLogList.get(position).getThinkingAboutYouMessage().getSenderDpUrl(), target);

                    // Either the message's own smiledBack flag or an attached smile-back message
                    // shows the filled heart with the you-liked text; otherwise the outline heart
                    // is shown with the plain like text.
                    if (mLogList.get(position).getThinkingAboutYouMessage().isSmiledBack()) {
                        holder.outGoingLikedImgStatus.setImageResource(AppResources.drawable.likeheart);
                        holder.outGoingLikedMsg.setVisibility(View.VISIBLE);
                        holder.outGoingLikedMsg.setText(mContext.getString(AppResources.Strings.you_liked_message));
                    }else if(mLogList.get(position).getSmileBackMessage() != null) {
                        holder.outGoingLikedImgStatus.setImageResource(AppResources.drawable.likeheart);
                        holder.outGoingLikedMsg.setVisibility(View.VISIBLE);
                        holder.outGoingLikedMsg.setText(mContext.getString(AppResources.Strings.you_liked_message));
                    }else {

                        holder.outGoingLikedMsg.setVisibility(View.VISIBLE);
                        holder.outGoingLikedMsg.setText(mContext.getString(AppResources.Strings.like));
                        holder.outGoingLikedImgStatus.setImageResource(AppResources.drawable.heartoutline);
                    }
                }

                // The position is the holder's current adapter position at tap time. The callback
                // fires only while there is no smile-back and the item is not liked. Because liked
                // is set first, repeat taps do not send again. Analytics is logged on every tap,
                // and its failures are only printed.
                holder.outGoingLikedImgStatus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final int pos = holder.getAdapterPosition();
                        // A holder being removed or not yet laid out reports NO_POSITION; such a
                        // tap, or one past the end of the list, does nothing at all.
                        if (pos == RecyclerView.NO_POSITION || pos >= mLogList.size()) {
                            return;
                        }
                        // The liked appearance is applied on every valid tap before the check
                        // below, so it also shows again on a message that was already liked.
                        holder.outGoingLikedImgStatus.setVisibility(View.VISIBLE);
                        holder.outGoingLikedMsg.setVisibility(View.VISIBLE);
                        holder.outGoingLikedImgStatus.setImageResource(AppResources.drawable.likeheart);
                        holder.outGoingLikedMsg.setText(mContext.getString(AppResources.Strings.you_liked_message));
                        if(mLogList.get(pos).getSmileBackMessage() == null && !mLogList.get(pos).getThinkingAboutYouMessage().isSmiledBack()) {
                            // notifyItemChanged rebinds the row, and the rebind reads smiledBack,
                            // so the filled heart stays after the view is redrawn.
                            mLogList.get(pos).getThinkingAboutYouMessage().setSmiledBack(true);
                            notifyItemChanged(pos);
                            Animation animFadeIn = AnimationUtils.loadAnimation(mContext, AppResources.anim.fade_in);
                            Animation animFadeOut = AnimationUtils.loadAnimation(mContext, AppResources.anim.scale_up);
                            // The heart runs the scale_up animation while the text runs fade_in.
                            holder.outGoingLikedImgStatus.startAnimation(animFadeOut);
                            holder.outGoingLikedMsg.startAnimation(animFadeIn);

                            mSmileBackIInterface.onSmileSelected(mLogList.get(pos).getThinkingAboutYouLogId());

                        }
                        try {
                            CloveHelper.logAnalyticsModel(Event.kh_tap.toString(),
                                    CloveAnalyticsModel
                                            .create()
                                            .setScreenName(Screen.tau_messages_screen.toString())
                                            .setUiElementName(UiElement.react_button.toString())
                                            .setDescription(Description.send_smile_back_message.toString())
                                            .addEntry(React.react_name.toString(), REACT_NAME_LIKE)
                            );
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
                // Only a bind of position 0 triggers the animation, and the flag is cleared
                // straight after, so later binds of the first row do not replay it.
                if(animationFlag){
                    if(position == 0) {
                        animateItemAt(holder.itemView, position);
                        animationFlag = false;
                    }
                }

            }
    }

     /**
      * Plays the shared anim on v only for position 0. clearAnimation stops any run still in
      * progress, so the scale restarts from zero.
      */
     void animateItemAt(View v, int position){
        if(position == 0) {
            v.clearAnimation();
            v.startAnimation(anim);
        }
    }

    /**
     * On start it makes img visible. On end it hides img, clears the adapter's animationFlag and
     * plays the entry scale on itemView, which has an effect only when posn is 0.
     */
    private class ItemEntryAnimationListener implements Animation.AnimationListener {
        LogListAdapter adapter = LogListAdapter.this;
        ImageView img;
        View itemView;
        int posn;

        /**
         * Notifies the start of the animation.
         *
         * @param animation The started animation.
         */
        @Override
        public void onAnimationStart(Animation animation) {
            img.setVisibility(View.VISIBLE);
        }

        /**
         * Notifies the end of the animation.
         *
         * @param animation The animation which reached its end.
         */
        @Override
        public void onAnimationEnd(Animation animation) {
            adapter.animationFlag = false;
            img.setVisibility(View.GONE);
            adapter.animateItemAt(itemView, posn);
        }

        /**
         * Notifies the repetition of the animation.
         *
         * @param animation The animation which was repeated.
         */
        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    }


    /**
     * An empty list still reports one row; bindViewHolder leaves that row unfilled because its
     * size check fails.
     */
    @Override
    public int getItemCount() {
        if (mLogList != null && mLogList.size() > 0)
            return mLogList.size();
        else {
            return 1;
        }
    }

    /**
     * A null list is ignored and the current list is kept. Otherwise the new list is sorted in
     * place and every row is redrawn.
     */
    public void setLogList(ArrayList<ThinkingAboutYouLog.DataBean.LogsBean> logList) {
        if (logList != null) {
            mLogList = logList;
            Collections.sort(mLogList, new SortByDateTime());
            notifyDataSetChanged();
        }
    }


    /**
     * Keeps only the first 19 characters, the "yyyy-MM-ddTHH:mm:ss" part, dropping fractional
     * seconds and any zone suffix, and parses them as UTC. A shorter string throws
     * StringIndexOutOfBoundsException; a parse failure is printed and 0 is returned.
     */
    public long parseTimestamp(String serverTimestamp) {
        serverTimestamp = serverTimestamp.substring(0,19);
        long placedTimestamp = 0;
        // A new formatter is built on every call; SimpleDateFormat instances are not thread-safe
        // to share.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date value;
        try {
            value = formatter.parse(serverTimestamp);
            placedTimestamp = value.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return placedTimestamp;
    }
    /**
     * Trims and parses as UTC exactly like parseTimestamp, but returns the Date itself, or null
     * when parsing fails. The sort comparator uses this method.
     */
    public  Date parseDate(String serverTimestamp) {
        serverTimestamp = serverTimestamp.substring(0,19);
        long placedTimestamp = 0;
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date value=null;
        try {
            value = formatter.parse(serverTimestamp);
            placedTimestamp = value.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return value;
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        detachViewHolder((LogListAdapter.ViewHolder) holder);

    }

    /**
     * Clearing the animation on detach keeps a running entry scale from carrying over when the
     * view is attached again.
     */
    public void detachViewHolder(LogListAdapter.ViewHolder holder) {
        AppLogger.debug("sam","on view detached called");
        super.onViewDetachedFromWindow(holder);
        holder.itemView.clearAnimation();
    }

    /**
     * Set to the most recently created holder in onCreateViewHolder.
     */
    LogListAdapter.ViewHolder lastViewHolder ;

    /**
     * Passes the holder's current position and its log id to onSmileReceived. When the holder has
     * no position (-1), the list lookup throws, the exception is only printed and no callback is
     * made.
     */
    public void onSmileBackClick(RecyclerView.ViewHolder holder, RecyclerView recyclerView) {
            if (mLogList.size() > 0) {
                final int position = holder.getAdapterPosition();

                try {
                    final ThinkingAboutYouLog.DataBean.LogsBean logsBean = mLogList.get(position);
                    mSmileBackIInterface.onSmileReceived(position, logsBean.getThinkingAboutYouLogId());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

    /**
     * Looks up each child view once, when the holder is created, so binding does not search the
     * view hierarchy again. The constructor requires the root view to be a RelativeLayout.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView inComingMsg, inComingTime, outGoingLikedMsg, mNotetext, outGoingMsg, outGoingTime, inComingLikedMsg;

        public ImageView outGoingLikedImgStatus, inComingLikedImgStatus;

        public RelativeLayout incomingLayout, outGoingLayout;

        public ImageView heartIv, tayEditIv;

        public TextView tayMsg;

        public ImageView senderIv;

        public TextView locationName;

        public ImageView locIv;

        public TextView senderName;

        public LinearLayout no_message_layout;

        public ImageView receiverIv;

        public TextView receiverLocationText;

        public TextView receiverName;

        public ImageView receiverLocationIv;

        public ViewHolder(RelativeLayout v) {
            super(v);
            inComingMsg = (TextView) v.findViewById(AppResources.Ids.incoming_msg);
            inComingTime = (TextView) v.findViewById(AppResources.Ids.incoming_time);
            outGoingLikedMsg = (TextView) v.findViewById(AppResources.Ids.outgoing_like_msg);
            outGoingLikedImgStatus = (ImageView) v.findViewById(AppResources.Ids.outgoing_like_state);
            mNotetext = (TextView) v.findViewById(AppResources.Ids.note_tv);
            outGoingMsg = (TextView) v.findViewById(AppResources.Ids.outgoing_msg);
            outGoingTime = (TextView) v.findViewById(AppResources.Ids.outgoingtime);
            inComingLikedMsg = (TextView) v.findViewById(AppResources.Ids.incoming_liked_msg);
            inComingLikedImgStatus = (ImageView) v.findViewById(AppResources.Ids.incoming_liked_state);
            incomingLayout = (RelativeLayout) v.findViewById(AppResources.Ids.incoming_layout);
            outGoingLayout = (RelativeLayout) v.findViewById(AppResources.Ids.outgoing_layout);
            heartIv = (ImageView) v.findViewById(AppResources.Ids.heart_iv);
            tayEditIv = (ImageView) v.findViewById(AppResources.Ids.edit_iv);
            tayMsg = (TextView) v.findViewById(AppResources.Ids.tay_msg);
            senderIv = (ImageView) v.findViewById(AppResources.Ids.senderImage);
            locationName = (TextView) v.findViewById(AppResources.Ids.locationName);
            locIv = (ImageView) v.findViewById(AppResources.Ids.locIv);
            senderName = (TextView) v.findViewById(AppResources.Ids.senderName);
            no_message_layout = (LinearLayout) v.findViewById(AppResources.Ids.no_message_layout);
            receiverIv = (ImageView) v.findViewById(AppResources.Ids.receiverIv);
            receiverLocationText = (TextView) v.findViewById(AppResources.Ids.receiverLocationName);
            receiverName = (TextView) v.findViewById(AppResources.Ids.receiverName);
            receiverLocationIv = (ImageView) v.findViewById(AppResources.Ids.receiverLocIv);
        }


    }

    /**
     * Only removes the entry from the list; no notify call is made here, so the displayed rows
     * change only when the adapter is next notified.
     */
    public void removeLogAt(int position) {
        mLogList.remove(position);
    }

    /**
     * An inner class because it calls the adapter's parseDate. It is a raw Comparator, so any
     * element that is not a LogsBean fails the cast with ClassCastException.
     */
    public class SortByDateTime implements Comparator{
        public int compare(Object obj1, Object obj2){
            int result =  compareByDateTime((ThinkingAboutYouLog.DataBean.LogsBean) obj1, (ThinkingAboutYouLog.DataBean.LogsBean) obj2);
            return result;
        }

        // Newest entries first.
        public int compareByDateTime(ThinkingAboutYouLog.DataBean.LogsBean obj1, ThinkingAboutYouLog.DataBean.LogsBean obj2){
            long currTime = System.currentTimeMillis();
            Date dateTime1 = parseDate(obj1.getThinkingAboutYouMessage().getSentDate());
            Date dateTime2 = parseDate(obj2.getThinkingAboutYouMessage().getSentDate());
            // Comparing the second date to the first reverses the natural order. Entries with
            // equal dates compare as 0 and keep their relative order, because Collections.sort is
            // stable.
            int result =  dateTime2.compareTo(dateTime1);
            return result;
        }
    }
}
