/*
 * Shows one card per buddy with that buddy's walking goal progress, and lets the user send that
 * buddy a nudge, cheer or congratulation. Binding finds the buddy's WALK goal and turns
 * achieved/target into a percentage capped at 100. That percentage picks the card's message,
 * action label and icon from three bands: below 50, 50 to 99, and 100. Tapping the action button
 * opens a dialog whose message type comes from the first word of the card's action label, and its
 * send button posts the typed text for that goal's id. The dialog's text box, title, send button
 * and chosen type are kept in adapter fields, so they always describe the most recently opened
 * dialog, and sendCheer reads the message from there.
 */
package lanvivel.commons.fitnesscommons.Adapters;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import lanvivel.commons.analytics.Buddy;
import lanvivel.commons.analytics.CloveAnalyticsModel;
import lanvivel.commons.analytics.Description;
import lanvivel.commons.analytics.Event;
import lanvivel.commons.analytics.React;
import lanvivel.commons.analytics.Screen;
import lanvivel.commons.analytics.UiElement;
import lanvivel.commons.fitnesscommons.model.FitnessAcceptedCloversGoalData;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.github.lzyzsd.circleprogress.DonutProgress;

import java.util.HashMap;

import org.json.JSONObject;

import unnamed.AppResources;
import unnamed.ImageLoader;
import unnamed.PrefKey;
import unnamed.PreferenceUtil;
import unnamed.AppLogger;
import unnamed.CloveApiClient;
import unnamed.HeadersJsonRequest;
import unnamed.Transition;
import unnamed.ImageTarget;
import unnamed.AppContext;
import unnamed.CloveHelper;

public class FitnessNewCloversListAdapter extends RecyclerView.Adapter {
    private final String TAG = FitnessNewCloversListAdapter.class.getSimpleName();
    FitnessAcceptedCloversGoalData mAcceptedCloversGoalModels;
    Context mContext;
    /**
     * Rewritten on every bind; it only carries the percentage from the calculation to the band
     * checks within one populateViewHolder call.
     */
    private int progressPercentage = 0;
    /**
     * Set when a dialog opens to the localized nudge, cheer or congratulate word, then read by the
     * send button and sent upper-cased as the request type; it is null until the first dialog
     * opens.
     */
    String type = null;
    TextView buddyName;
    /**
     * Points at the message box of the latest dialog; sendCheer reads the message from here, so a
     * dialog must have been opened before any send.
     */
    EditText dialogText;
    /**
     * Read once when the adapter is built, defaulting to an empty string, and sent as the
     * x-clove-user-id header on every cheer request.
     */
    private String mUserId = PreferenceUtil.get(AppContext.getContext(), PrefKey.USER_ID, "");
    TextView sendButton;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        populateViewHolder((ViewHolder) viewHolder, position);
    }

    /**
     * The model may be null, in which case getItemCount reports zero rows.
     */
    public FitnessNewCloversListAdapter(Context context, FitnessAcceptedCloversGoalData acceptedCloversGoalData) {
        mContext = context;
        mAcceptedCloversGoalModels = acceptedCloversGoalData;
    }

    /**
     * Looks up every card view once per inflated row so rebinding only sets values.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView buddyProfileImageview;
        public View containerLayout;
        public TextView leftSteps;
        public TextView mBuddyGoalTextview;
        public TextView mBuddyMsgTextview;
        public TextView mBuddyNameTextview;
        public RelativeLayout mBuddyTitleLayout;
        public LinearLayout mCheerButton;
        public DonutProgress mGoalProgress;
        public TextView mTextProgress;
        public TextView tragetAchieved;
        public TextView mCheerText;
        public ImageView mIcon;

        public ViewHolder(View v) {
            super(v);
            mBuddyTitleLayout = (RelativeLayout) v.findViewById(AppResources.Ids.title_layout);
            buddyProfileImageview = (ImageView) v.findViewById(AppResources.Ids.buddy_photo_iv);
            mBuddyNameTextview = (TextView) v.findViewById(AppResources.Ids.buddy_name_tv);
            mBuddyGoalTextview = (TextView) v.findViewById(AppResources.Ids.buddy_goal_tv);
            leftSteps = (TextView) v.findViewById(AppResources.Ids.steps_left_tv);
            mBuddyMsgTextview = (TextView) v.findViewById(AppResources.Ids.almost_msg_tv);
            mGoalProgress = (DonutProgress) v.findViewById(AppResources.Ids.buddy_goal_progress);
            mTextProgress = (TextView) v.findViewById(AppResources.Ids.text_progress);
            mCheerButton = (LinearLayout) v.findViewById(AppResources.Ids.cheer_button);
            tragetAchieved = (TextView) v.findViewById(AppResources.Ids.steps_achieved);
            mCheerText = (TextView) v.findViewById(AppResources.Ids.cheer_text);
            mIcon = (ImageView) v.findViewById(AppResources.Ids.cheer_icon);
            containerLayout = v;
        }
    }

    public ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(AppResources.Layouts.fitness_new_notification_item, parent, false);

        return new ViewHolder(v);
    }

    public void populateViewHolder(ViewHolder viewHolder, int position) {

        // The title strip is hidden on every row.
        viewHolder.mBuddyTitleLayout.setVisibility(View.GONE);
        // The click handler reads the row index back from this tag, so it follows the row's latest
        // binding.
        viewHolder.mCheerButton.setTag(position);

        FitnessAcceptedCloversGoalData.DataBean.BuddiesGoalsBean.GoalsBean mStepsGoalBean = null;

        viewHolder.mBuddyNameTextview.setText(mAcceptedCloversGoalModels.getData().getBuddiesGoals().get(position).getBuddy().getName());

        // keep the last walking goal of this buddy
        for (FitnessAcceptedCloversGoalData.DataBean.BuddiesGoalsBean.GoalsBean goalsBean : mAcceptedCloversGoalModels.getData().getBuddiesGoals().get(position).getGoals()) {
            // The match ignores case, so "walk" also counts, and when a buddy has several walking
            // goals the last one wins.
            if (goalsBean.getType().equalsIgnoreCase("WALK")) {
                mStepsGoalBean = goalsBean;
            }
        }

        // Example: target 10000 and achieved 6500 shows 3500; once achieved reaches or passes the
        // target, the "target met" text is shown instead of zero or a negative count.
        if (mStepsGoalBean.getTarget() - mStepsGoalBean.getAchieved() > 0) {
            viewHolder.leftSteps.setText(String.valueOf(mStepsGoalBean.getTarget() - mStepsGoalBean.getAchieved()));
        } else {
            viewHolder.leftSteps.setText(AppResources.Strings.fitness_target_met);
        }

        viewHolder.mGoalProgress.setSuffixText("");
        String mName = mAcceptedCloversGoalModels.getData().getBuddiesGoals().get(position).getBuddy().getName();

        // The first name is the text before the first space; a name with no space is used whole.
        String mBuddyFirstName = mName.split(" ")[0];

        // Float division then truncation, e.g. 6500/10000 gives 65 and 12000/10000 gives 120. A
        // zero target yields Infinity, which casts to Integer.MAX_VALUE, or NaN when achieved is
        // also zero, which casts to 0.
        progressPercentage = (int) (((float) mStepsGoalBean.getAchieved() / (float) mStepsGoalBean.getTarget()) * 100);

        // Over-achievers are capped, so 120 becomes 100 and lands in the congratulate band.
        if (progressPercentage > 100) {
            progressPercentage = 100;
        }
        viewHolder.mGoalProgress.setMax(100);
        viewHolder.mGoalProgress.setProgress(progressPercentage);
        String text = String.valueOf(progressPercentage) + "%";
        // Appends the percentage in parentheses after the formatted achieved count, e.g. "( 65%
        // )".
        viewHolder.mBuddyGoalTextview.setText(String.format(mContext.getResources().getString(AppResources.Strings.buddy_goal_notification_text), mStepsGoalBean.getAchieved()) + "( " + text + " )");

        viewHolder.mTextProgress.setText(String.format(mContext.getString(AppResources.Strings.fitness_clover_goal_progress), text));

        // Bands: 0 to 49 nudge, exactly 100 congratulate (after the cap), 50 to 99 cheer. With the
        // example above, 65 gets the cheer message and icon.
        if (progressPercentage < 50) {
            viewHolder.mBuddyMsgTextview.setText(String.format(mContext.getResources().getString(AppResources.Strings.nudge_goal_msg), mBuddyFirstName));
            // The label's first word is later matched against nudge_string and cheer_string to
            // choose the dialog type, so these label strings must begin with those words.
            viewHolder.mCheerText.setText(String.format(mContext.getResources().getString(AppResources.Strings.nudge), ""));
            viewHolder.mIcon.setImageDrawable(mContext.getResources().getDrawable(AppResources.Drawables.nudge));
        } else if (progressPercentage >= 100) {
            viewHolder.mBuddyMsgTextview.setText(String.format(mContext.getResources().getString(AppResources.Strings.congrats_goal_msg), mBuddyFirstName));
            viewHolder.mCheerText.setText(String.format(mContext.getResources().getString(AppResources.Strings.congratulate), ""));
            viewHolder.mIcon.setImageDrawable(mContext.getResources().getDrawable(AppResources.Drawables.clap));
        } else {
            viewHolder.mBuddyMsgTextview.setText(String.format(mContext.getResources().getString(AppResources.Strings.cheer_goal_msg), mBuddyFirstName));
            viewHolder.mCheerText.setText(String.format(mContext.getResources().getString(AppResources.Strings.cheer), ""));
            viewHolder.mIcon.setImageDrawable(mContext.getResources().getDrawable(AppResources.Drawables.cheer));
        }


        String url = mAcceptedCloversGoalModels.getData().getBuddiesGoals().get(position).getBuddy().getImageUrl();

        // The URL is stored on the view so a late image for a recycled row can be told apart. The
        // previous bitmap stays on screen until the new one arrives.
        viewHolder.buddyProfileImageview.setTag(url);
        ImageLoader.load(mContext, url, new ImageTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                Object boundUrl = viewHolder.buddyProfileImageview.getTag();
                // Only draws the bitmap if the view is still bound to the URL this load was
                // started for.
                if (url != null && url.equals(boundUrl))
                    viewHolder.buddyProfileImageview.setImageBitmap(CloveHelper.toCircleBitmap(bitmap));
            }

        });

        viewHolder.tragetAchieved.setText(String.valueOf(mStepsGoalBean.getAchieved()));

        viewHolder.mCheerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the tag rather than the bind-time position, so a rebound row opens the
                // dialog for its current buddy.
                int pos = (int) v.getTag();

                FitnessAcceptedCloversGoalData.DataBean.BuddiesGoalsBean.BuddyBean buddyBean;

                buddyBean = mAcceptedCloversGoalModels.getData().getBuddiesGoals().get(pos).getBuddy();

                final Dialog dialog = new Dialog(mContext);
                dialog.getWindow().setBackgroundDrawableResource(AppResources.Drawables.tranparent_rounded_corner_resource);
                // Android requires window features to be requested before setContentView.
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(AppResources.Layouts.fitness_buddy_send_dialog);
                // Asks for the keyboard to show when the dialog opens so the prefilled message can
                // be edited at once.
                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                dialog.setTitle("");
                final TextView characterCount = (TextView) dialog.findViewById(AppResources.Ids.characterCount);
                TextView cancel = (TextView) dialog.findViewById(AppResources.Ids.cancel);

                dialog.setCancelable(true);
                // Back dismisses the dialog, but taps outside it do not.
                dialog.setCanceledOnTouchOutside(false);
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                buddyName = (TextView) dialog.findViewById(AppResources.Ids.cheer_dialog_tv1);
                dialogText = (EditText) dialog.findViewById(AppResources.Ids.cheer_dialog_tv2);

                TextView clearText = (TextView) dialog.findViewById(AppResources.Ids.clear);

                clearText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogText.setText("");
                    }
                });


                ImageView imageView = (ImageView) dialog.findViewById(AppResources.Ids.cheer_dialog_iv);
                String text[];
                // Recovers the card's band from the visible action label set during binding, e.g.
                // a label starting with the cheer word selects cheer.
                text = viewHolder.mCheerText.getText().toString().split(" ");
                if (text[0].equalsIgnoreCase(mContext.getResources().getString(AppResources.Strings.nudge_string))) {
                    dialogText.setText(String.format(mContext.getResources().getString(AppResources.Strings.fitness_send_nudge_text), buddyBean.getName()));
                    type = mContext.getResources().getString(AppResources.Strings.nudge_string);
                    imageView.setImageResource(AppResources.Drawables.nudge);
                } else if (text[0].equalsIgnoreCase(mContext.getResources().getString(AppResources.Strings.cheer_string))) {
                    dialogText.setText(String.format(mContext.getResources().getString(AppResources.Strings.fitness_send_cheer_text), buddyBean.getName()));
                    type = mContext.getResources().getString(AppResources.Strings.cheer_string);

                    imageView.setImageResource(AppResources.Drawables.ic_cheer);
                } else {
                    dialogText.setText(String.format(mContext.getResources().getString(AppResources.Strings.fitness_send_congrats_text), buddyBean.getName()));
                    type = mContext.getResources().getString(AppResources.Strings.congratulate_string);
                    imageView.setImageResource(AppResources.Drawables.clap);
                }

                // Dialog title, e.g. "Cheer Message".
                buddyName.setText(type + " Message");
                // Remaining count from a 180 limit, e.g. a 40-character prefilled message shows
                // 140. Nothing caps the text, so longer input shows a negative number.
                characterCount.setText(String.format(mContext.getString(AppResources.Strings.characters_left), 180 - dialogText.getText().toString().length()));
                dialogText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        characterCount.setText(String.format(mContext.getString(AppResources.Strings.characters_left), 180 - editable.toString().length()));
                    }
                });
                sendButton = (TextView) dialog.findViewById(AppResources.Ids.cheer_dialog_button);
                // Tags the send button with the position captured when the row was bound.
                sendButton.setTag(position);
                sendButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The trimmed-length test also rejects messages made only of whitespace.
                        if (dialogText.getText().toString().isEmpty() || dialogText.getText().toString().trim().length() == 0) {
                            CloveHelper.showToast(mContext, mContext.getResources().getString(AppResources.Strings.enter_message));
                        } else {
                            int pos = (int) v.getTag();
                            // Looks the goal and buddy up again by tag so the request targets the
                            // goal id of that row's walking goal.
                            FitnessAcceptedCloversGoalData.DataBean.BuddiesGoalsBean.GoalsBean stepsGoalBean = getStepsGoal(pos);
                            FitnessAcceptedCloversGoalData.DataBean.BuddiesGoalsBean.BuddyBean buddyBean = mAcceptedCloversGoalModels.getData().getBuddiesGoals().get(pos).getBuddy();

                            // Without a network only a toast appears, yet the tap is still logged
                            // and the dialog still closes.
                            if (CloveHelper.isNetworkAvailable(mContext))
                                sendCheer(stepsGoalBean.getId(), buddyBean.getName(), type);
                            else
                                CloveHelper.showToast(mContext, mContext.getString(AppResources.Strings.checkyourinternet));
                            CloveHelper.logAnalyticsModel(Event.kh_tap.toString(), CloveAnalyticsModel.create().setScreenName(Screen.fit_send_message_dailog.toString())
                                    .setUiElementName(UiElement.send_button.toString()).setDescription(Description.send_message.toString())
                                    .addEntry(React.react_name.toString(), type).addEntry(Buddy.buddy_user_id.toString(), buddyBean.getUserId()));
                            dialog.dismiss();
                        }

                    }
                });

                dialog.show();
                // Logged after the dialog opens, so type already holds the kind just chosen.
                CloveHelper.logAnalyticsModel(Event.kh_tap.toString(), CloveAnalyticsModel.create().setScreenName(Screen.fit_social_buddy_progress.toString())
                        .setUiElementName(UiElement.react_button.toString()).setDescription(Description.open_fit_send_message_dailog.toString())
                        .addEntry(React.react_name.toString(), type));
            }
        });
    }

    @Override
    public int getItemCount() {
        // Counts buddies, not goals; a null model or an empty list gives zero rows.
        if (mAcceptedCloversGoalModels != null && mAcceptedCloversGoalModels.getData().getBuddiesGoals().size() > 0)
            return mAcceptedCloversGoalModels.getData().getBuddiesGoals().size();
        else
            return 0;
    }

    /**
     * Replaces the whole model and rebinds every visible row.
     */
    public void setAcceptedCloversGoalModels(FitnessAcceptedCloversGoalData acceptedCloversGoalModels) {
        mAcceptedCloversGoalModels = acceptedCloversGoalModels;
        notifyDataSetChanged();
    }

    /**
     * Uses the same rule as binding, so the last WALK goal wins; returns null when the buddy has
     * none.
     */
    private FitnessAcceptedCloversGoalData.DataBean.BuddiesGoalsBean.GoalsBean getStepsGoal(int pos) {
        FitnessAcceptedCloversGoalData.DataBean.BuddiesGoalsBean.GoalsBean stepsGoal = null;
        for (FitnessAcceptedCloversGoalData.DataBean.BuddiesGoalsBean.GoalsBean goalsBean : mAcceptedCloversGoalModels.getData().getBuddiesGoals().get(pos).getGoals()) {
            if (goalsBean.getType().equalsIgnoreCase("WALK")) {
                stepsGoal = goalsBean;
            }
        }
        return stepsGoal;
    }

    private void sendCheer(final int id, String userName, final String type) {
        final HashMap<String, String> headers = new HashMap<String, String>();
        // Identifies the sending user to the server.
        headers.put("x-clove-user-id", mUserId);

        try {

            JSONObject putNotification = new JSONObject();
            // Localized type word upper-cased, e.g. "cheer" becomes "CHEER".
            putNotification.put("type", type.toUpperCase());
            putNotification.put("message", dialogText.getText().toString());
            AppLogger.debug(TAG, "Requesting data: " + putNotification);

            String url = CloveApiClient.getInstance().buildProdUrl("fitness/goal");

            // Example: goal id 42 gives ".../fitness/goal/42/cheer".
            url = url + "/" + id + "/cheer";

            HeadersJsonRequest jsonRequest = new HeadersJsonRequest(Request.Method.POST, url, putNotification, new Response.Listener() {
                @Override
                public void onResponse(Object response) {
                    // The listener is untyped, so the response is cast to the JSONObject the
                    // request produces.
                    handleResponse((JSONObject) response);

                }

                public void handleResponse(JSONObject response) {
                    AppLogger.debug(TAG, response.toString());
                    try {
                        // Success means the status text contains the localized ok string; any
                        // other status is logged and shown to no one.
                        if (response.getString("status").contains(mContext.getResources().getString(AppResources.Strings.ok))) {
                            AppLogger.debug(TAG, "Successful cheering clover");
                            CloveHelper.showToast(mContext, String.format(mContext.getResources().getString(AppResources.Strings.fitness_cheer_message), type));
                        }
                    } catch (Exception e) {
                        // A missing or non-string status field ends up here without a toast.
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // Failures are only logged; the user gets no message.
                    AppLogger.debug(TAG, "Volley Error for removing user : " + error);
                }
            }, headers);

            // Tags the request with the adapter's class name so its requests can be identified as
            // a group.
            jsonRequest.setTag(TAG);
            CloveApiClient.getInstance().addRequest(jsonRequest);

        } catch (Exception e) {
            // Catches errors from building the JSON body or the request; the send is then skipped
            // and only logged.
            AppLogger.debug(TAG, "Exception : " + e.toString());
        }
    }
}
