/*
 * Binds a mixed list of safety-network contacts to RecyclerView rows, choosing text, icons,
 * buttons and click handlers from each item's runtime type: MyResponsibilitiesModel in one branch
 * and MyNomineeModel in another, where MySecondLevelInviteesModel and MyInviteesModel are told
 * apart inside it. Tapping a row or its photo opens a contact dialog built by showContactDialog,
 * which on API 21 and above opens and closes with a circular reveal. Removal starts from a two-tap
 * icon in the row or from the dialog's delete button, and sends DELETE requests through
 * CloveApiClient; a successful removal restarts an AppDataStore refresh service. Accepting and
 * re-inviting are passed to the two listeners given to the constructor, and profile photos load
 * asynchronously through ImageLoader.
 */
package lanvivel.commons.safetycommons;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import lanvivel.commons.CloveBaseActivity;
import lanvivel.commons.analytics.CloveAnalyticsEvent;
import lanvivel.commons.analytics.CloveAnalyticsModel;
import lanvivel.commons.analytics.Description;
import lanvivel.commons.analytics.Event;
import lanvivel.commons.analytics.SafetyContact;
import lanvivel.commons.analytics.Screen;
import lanvivel.commons.analytics.UiElement;
import lanvivel.commons.angelsui.ResponsibleForFragmentListener;
import lanvivel.commons.inbox.model.CloveCMNomineeAcceptStatus;
import lanvivel.commons.model.server.MyInviteesModel;
import lanvivel.commons.model.server.MyNomineeModel;
import lanvivel.commons.model.server.MyResponsibilitiesModel;
import lanvivel.commons.model.server.MySecondLevelInviteesModel;
import lanvivel.commons.model.server.UserDataModel;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

import unnamed.AppDataStore;
import unnamed.AppLogger;
import unnamed.AppResources;
import unnamed.CloveApiClient;
import unnamed.CloveHelper;
import unnamed.HeadersJsonRequest;
import unnamed.ImageLoader;
import unnamed.ImageTarget;
import unnamed.Transition;

/**
 * The list is stored by reference, so removals made here change the caller's list as well.
 * Positions captured by click handlers index into that same list.
 */
public class SafetyRecyclerViewListAdapter extends RecyclerView.Adapter<SafetyRecyclerViewListAdapter.ViewHolder> {

    public static boolean isReplaceClicked = false;
    private static final String TAG = SafetyRecyclerViewListAdapter.class.getName();
    /**
     * Inflates rows and dialogs, resolves strings, colours and drawables, and feeds ImageLoader.
     * removeContact casts it to the guardian-fragment interaction listener when the last guardian
     * is removed, so the context must implement that interface then.
     */
    private Context context;

    public ImageView[] arrow=new ImageView[1000];
    /**
     * Holds items of several model types, which are all told apart by instanceof. Positions in
     * this list are the adapter positions RecyclerView passes to onBindViewHolder.
     */
    private ArrayList<Object> list;
    /**
     * Receives re-invite taps through onNomineeSelected and second-level invitee taps through
     * onSecondLevelInviteeSelected, from both the rows and the contact dialog.
     */
    CloveReInviteInterface mContactClickInterface;
    /**
     * Receives accept actions for responsibility items, together with a flag that is true when the
     * item's isNominee value is 1.
     */
    ResponsibleForFragmentListener mResponsibleForFragmentListener;
    Drawable mPrevDrawable;


    public SafetyRecyclerViewListAdapter(Context context, ArrayList<Object> list, CloveReInviteInterface mContactClickInterface, ResponsibleForFragmentListener responsibleForFragmentListener) {
        this.context = context;
        this.list = list;
        this.mContactClickInterface = mContactClickInterface;
        this.mResponsibleForFragmentListener = responsibleForFragmentListener;
    }

    /**
     * Reads the item at the position captured when the row was bound. It tells the fragment
     * listener about the acceptance, passing getIsNominee() == 1 so the listener knows which role
     * is accepted. It then logs a tap event carrying the creator's mobile number. It assumes the
     * item there is still a MyResponsibilitiesModel with a non-null creator; populateHolder hides
     * rows whose creator is null, so those rows never reach this point.
     */
    private void acceptResponsibility(final int childPosition ) {
        MyResponsibilitiesModel model=((MyResponsibilitiesModel) list.get(childPosition));
        mResponsibleForFragmentListener.onResponsibilityChanged(model, model.getIsNominee() == 1);
        CloveHelper.logAnalyticsModel(Event.kh_tap.toString(),
                CloveAnalyticsModel
                        .create()
                        .setScreenName(Screen.safety_net_my_guardians.toString())
                        .setUiElementName(UiElement.accept_button.toString())
                        .setDescription(Description.accept_safety_net_contact_invite.toString())
                        .addEntry(SafetyContact.safety_contact_number.toString(),
                                ((MyResponsibilitiesModel) list.get(childPosition)).getCreator().getMobileNumber()));
    }

    public Object getItem(int position) {
        return list.get(position);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Every row uses the same layout whatever the item type; populateHolder adapts the views
        // per item.
        LayoutInflater mInflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = mInflater.inflate(AppResources.Layouts.contact_item_exp_list, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
        // All binding is in populateHolder so it runs the same way on every bind, including for
        // recycled holders.
        populateHolder(viewHolder, i);
    }

    /**
     * Resets the recycled holder's shared state first, then fills it by item type, then attaches
     * the delete-icon, row and photo click handlers. Handlers capture childPosition and the
     * holder, so they act on the item that was bound, not on whatever the holder shows later.
     */
    private void populateHolder(final ViewHolder finalHolder, final int childPosition) {
        Object child = getItem(childPosition);
        // A holder last used for an item without user data was hidden, so it must be made visible
        // again before rebinding.
        finalHolder.baseLayout.setVisibility(View.VISIBLE);
        // Clearing this flag drops a delete prompt left over from the holder's previous item.
        finalHolder.isDelecteOptionShowing = false;
        // The placeholder shows until an asynchronous photo load finishes, and stays when no load
        // is started.
        finalHolder.contactPhotoIv.setImageResource(AppResources.Drawables.profile_icon);
        // With the tag cleared, a photo load still pending from the holder's previous item fails
        // its identity check and cannot draw over this row.
        finalHolder.contactPhotoIv.setTag(null);
        finalHolder.btResend.setText(context.getString(AppResources.Strings.re_invite));
        // Keeps the recycled button's current visibility. The branches below set it wherever an
        // item's status decides it.
        if (finalHolder.btResend.getVisibility() == View.VISIBLE) {
            finalHolder.btResend.setVisibility(View.VISIBLE);
        } else {
            finalHolder.btResend.setVisibility(View.GONE);
        }

        if (child instanceof MyResponsibilitiesModel) {
            MyResponsibilitiesModel model = (MyResponsibilitiesModel) list.get(childPosition);
            UserDataModel user = model.getCreator();
            // A responsibility without creator data cannot be shown, so the row is hidden and no
            // click handlers are attached on this bind.
            if (user == null) {
                finalHolder.baseLayout.setVisibility(View.GONE);
                return;
            }
            finalHolder.contactNameTv.setText(user.getName().toUpperCase());

            finalHolder.clovetToClover.setBackgroundResource(AppResources.Drawables.left_arrow_color);
            finalHolder.clovetToClover.setRotation(-45);

            final String photoUrl = user.getDpUrl();


            AppLogger.debug("phototest", "circle image respo mode "+photoUrl);
            // The model itself is the tag, so the load callback below can compare by identity.
            finalHolder.contactPhotoIv.setTag(model);


            ImageLoader.load(
                    context,
                    new ImageTarget<Bitmap>() {
                        @Override public void onBitmapLoaded(Bitmap bitmap, Transition<? super Bitmap> transition) {
                            // The bitmap is applied only if the holder still shows this same
                            // model. If the holder was rebound before the download finished, its
                            // tag differs and the bitmap is dropped.
                            if (finalHolder.contactPhotoIv.getTag() == model)
                            finalHolder.contactPhotoIv.setImageBitmap(CloveHelper.toCircleBitmap(bitmap));
                        }
                    },
                    photoUrl,
                    model.getCreator().getProfilePictureName()
            );
            finalHolder.contactPhoneNumberTv.setText(((MyResponsibilitiesModel) list
                    .get(childPosition)).getCreator().getMobileNumber());

            // Only an acceptance status of 0 turns the action button into an accept button. Any
            // other status hides it.
            if (model.getAcceptStatus() == 0) {
                finalHolder.btResend.setText(context.getString(AppResources.Strings.accept));
                finalHolder.btResend.setVisibility(View.VISIBLE);
            } else {
                finalHolder.btResend.setVisibility(View.GONE);
            }

            // isNominee 1 marks a guardian relationship and shows the guardian icon and label. Any
            // other value shows the clover icon and "cover" label.
            if (model.getIsNominee() == 1) {
                finalHolder.guardianSelectedIv.setImageResource(AppResources.Drawables.guardian_icon);
                finalHolder.guardianSelectedIv.setVisibility(View.VISIBLE);
                finalHolder.clover_type.setText(context.getString(AppResources.Strings.guardian));
                finalHolder.clover_type.setTextColor(ContextCompat.getColor(context,AppResources.Colors.clove_fg_text_color));
            } else {
                finalHolder.guardianSelectedIv.setImageResource(AppResources.Drawables.clover_selected2);
                finalHolder.clover_type.setText(context.getString(AppResources.Strings.cover));
                finalHolder.clover_type.setTextColor(ContextCompat.getColor(context,AppResources.Colors.clove_fg_text_color));
            }

            // Pending items show the status strip and get the accept handler. Rejected items show
            // the strip without a button. Any other status hides the strip and centres the name
            // vertically.
            if (model.getAcceptStatus() == CloveCMNomineeAcceptStatus.NO_ACTION_YET.getIntValue()) {

                finalHolder.llStatusLayout.setVisibility(View.VISIBLE);

                // childPosition is fixed at bind time. A tap resolves the item again through
                // acceptResponsibility using that position.
                finalHolder.btResend.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        CloveHelper.logAnalyticsEvent(CloveAnalyticsEvent.TAP, "accept_invitation", "C22_Safety_Network_List", "fragment");
                        acceptResponsibility(childPosition);
                    }
                });
            } else if (model.getAcceptStatus() == CloveCMNomineeAcceptStatus.REJECT
                    .getIntValue()) {

                // Rejected responsibilities hide the action button even when the earlier status
                // check showed it.
                finalHolder.llStatusLayout.setVisibility(View.VISIBLE);
                finalHolder.btResend.setVisibility(View.GONE);

            } else {
                finalHolder.llStatusLayout.setVisibility(View.GONE);
                finalHolder.contactNameTv.setGravity(Gravity.CENTER_VERTICAL);
            }

        } else if (child instanceof MyNomineeModel) {
            // The same object as child, read again through getItem.
            final MyNomineeModel myNomineeModel = (MyNomineeModel) getItem(childPosition);
            // Photos are loaded only when a nominee user id is present. Without one, the
            // placeholder stays and the row still shows name and number from the nominee fields.
            if(myNomineeModel.getNomineeUserId() != null) {
                // An id without a resolved user object means the row cannot be shown, so it is
                // hidden and binding stops.
                if(myNomineeModel.getNomineeUser() == null) {
                    finalHolder.baseLayout.setVisibility(View.GONE);
                    return;
                }
                final String photoUrl = myNomineeModel.getNomineeUser().getDpUrl();
                AppLogger.debug("phototest", "circle image My nominee model "+photoUrl);

                finalHolder.contactPhotoIv.setTag(myNomineeModel);

                if (myNomineeModel.getNomineeUser() != null) {
                    ImageLoader.load(
                            context,
                            new ImageTarget<Bitmap>() {
                                @Override public void onBitmapLoaded(Bitmap bitmap, Transition<? super Bitmap> transition) {
                                    if (finalHolder.contactPhotoIv.getTag() == myNomineeModel)
                                    finalHolder.contactPhotoIv.setImageBitmap(CloveHelper.toCircleBitmap(bitmap));
                                }
                            },
                            photoUrl,
                            myNomineeModel.getNomineeUser().getProfilePictureName()
                    );
                }

            }

            // The arrow is configured per type here, but it is hidden again near the end of
            // populateHolder.
            finalHolder.clovetToClover.setBackgroundResource(AppResources.Drawables.right_arrow_color);
            finalHolder.clovetToClover.setRotation(-45);

            // One handler serves both cases: second-level invitees go to
            // onSecondLevelInviteeSelected, and every other nominee is re-invited through
            // onNomineeSelected and logged with its mobile number.
            finalHolder.btResend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(list.get(childPosition) instanceof  MySecondLevelInviteesModel){
                        CloveHelper.logAnalyticsEvent(CloveAnalyticsEvent.TAP, "clovers_accept", "C22_Safety_Network_List", "fragment");
                        mContactClickInterface.onSecondLevelInviteeSelected((MySecondLevelInviteesModel)list.get(childPosition));
                    } else {
                        CloveHelper.logAnalyticsEvent(CloveAnalyticsEvent.TAP, "re_invite_clover", "C22_Safety_Network_List", "fragment");
                        mContactClickInterface
                                .onNomineeSelected((MyNomineeModel) myNomineeModel);
                        CloveHelper.logAnalyticsModel(Event.kh_tap.toString(),
                                CloveAnalyticsModel
                                        .create()
                                        .setScreenName(Screen.safety_net_my_safety_contacts.toString())
                                        .setUiElementName(UiElement.reinvite_button.toString())
                                        .setDescription(Description.send_safety_contact_invite.toString())
                                        .addEntry(SafetyContact.safety_contact_number.toString(),
                                                myNomineeModel.getNomineeMobileNumber()));

                    }

                }
            });
            // The delete-icon handler reads this tag to decide between the invitee and nominee
            // removal paths.
            finalHolder.guardianSelectedIv.setTag(list.get(childPosition));
            // A status of NO_ACTION_YET offers a re-invite. Any other status hides the button and
            // shows the clover icon, although the type checks below may overwrite the icon.
            if (myNomineeModel.getAcceptStatus() == CloveCMNomineeAcceptStatus.NO_ACTION_YET
                    .getIntValue()) {
                finalHolder.btResend.setText("Re-Invite".toUpperCase());
                finalHolder.guardianSelectedIv.setImageResource(AppResources.Drawables.guardian_icon);
                finalHolder.btResend.setVisibility(View.VISIBLE);
            } else {
                finalHolder.btResend.setText("ACCEPT");
                finalHolder.btResend.setVisibility(View.GONE);
                finalHolder.guardianSelectedIv.setImageResource(AppResources.Drawables.clover_selected2);
            }
            finalHolder.contactNameTv
                    .setText(myNomineeModel.getNomineeName().toUpperCase());
            finalHolder.contactPhoneNumberTv.setText(myNomineeModel.getNomineeMobileNumber());
            // The status strip is hidden only for accepted nominees. Pending, rejected and any
            // unknown status keep it visible.
            if (myNomineeModel.getAcceptStatus() == CloveCMNomineeAcceptStatus.ACCEPT
                    .getIntValue()) {
                finalHolder.llStatusLayout.setVisibility(View.GONE);
            } else if (myNomineeModel.getAcceptStatus() == CloveCMNomineeAcceptStatus.NO_ACTION_YET
                    .getIntValue()) {
                finalHolder.llStatusLayout.setVisibility(View.VISIBLE);

            } else if (myNomineeModel.getAcceptStatus() == CloveCMNomineeAcceptStatus.REJECT.getIntValue()) {
                finalHolder.llStatusLayout.setVisibility(View.VISIBLE);

            } else {
                finalHolder.llStatusLayout.setVisibility(View.VISIBLE);
            }

            // These type checks run after the status logic and override icon, label and button for
            // second-level invitees and invitees. Nominees that are neither get the guardian icon
            // and label.
            if (list.get(childPosition) instanceof MySecondLevelInviteesModel) {
                finalHolder.guardianSelectedIv.setImageResource(AppResources.Drawables.clover_selected2);
                finalHolder.btResend.setText("Accept");
                finalHolder.btResend.setVisibility(View.GONE);
                finalHolder.clover_type.setText(context.getString(AppResources.Strings.cover));
                finalHolder.clover_type.setTextColor(ContextCompat.getColor(context,AppResources.Colors.clove_fg_text_color));
                final MySecondLevelInviteesModel invitee=(MySecondLevelInviteesModel)list.get(childPosition);
                String photoUrl = invitee.getInviteeUser() == null ? "" : "" + invitee.getInviteeUser().getDpUrl();

                // Without an invitee user there is no photo to load, so the placeholder stays.
                if (invitee.getInviteeUser() != null) {
                    ImageLoader.load(
                            context,
                            new ImageTarget<Bitmap>() {
                                @Override public void onBitmapLoaded(Bitmap bitmap, Transition<? super Bitmap> transition) {
                                    finalHolder.contactPhotoIv.setImageBitmap(CloveHelper.toCircleBitmap(bitmap));
                                }
                            },
                            photoUrl,
                            invitee.getInviteeUser().getProfilePictureName()
                    );
                }

            } else if (list.get(childPosition) instanceof MyInviteesModel) {
                // Invitees keep the status-based button but show the clover icon and "cover"
                // label.
                finalHolder.guardianSelectedIv.setImageResource(AppResources.Drawables.clover_selected2);
                finalHolder.clover_type.setText(context.getString(AppResources.Strings.cover));
                finalHolder.clover_type.setTextColor(ContextCompat.getColor(context,AppResources.Colors.clove_fg_text_color));
            } else {
                finalHolder.guardianSelectedIv.setImageResource(AppResources.Drawables.guardian_icon);
                finalHolder.clover_type.setText(context.getString(AppResources.Strings.guardian));
                finalHolder.clover_type.setTextColor(ContextCompat.getColor(context,AppResources.Colors.clove_fg_text_color));
            }
        }

        // First tap on the icon shows the delete icon, a second tap removes the contact.
        if (!(child instanceof MyResponsibilitiesModel) && !(child instanceof MySecondLevelInviteesModel)) {
            // Nominee and invitee rows share this handler. The row's icon tag, set during binding,
            // decides which removal path runs.
            finalHolder.guardianSelectedIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // mPrevDrawable is one field for the whole adapter. It holds the icon from the
                    // row tapped most recently, which the deleting tap on that row restores.
                    if (view.getTag() instanceof MyInviteesModel) {
                        // An invitee tag means removal goes through the removeInvitee endpoint in
                        // removeContact.
                        MyInviteesModel cloverMobileNumber = (MyInviteesModel) view.getTag();
                        mPrevDrawable = context.getResources().getDrawable(AppResources.Drawables.clover_selected2);
                        // First tap: the icon turns into a delete icon and the holder records that
                        // the prompt is showing. Tapping the row body instead cancels the prompt.
                        if (!finalHolder.isDelecteOptionShowing) {
                            finalHolder.guardianSelectedIv.setImageResource(AppResources.Drawables.delete_icon);
                            finalHolder.isDelecteOptionShowing = true;
                        } else {
                            // Second tap: the toast and the request both start at once. The row
                            // disappears only when the server answers successfully, in
                            // removeContact.
                            CloveBaseActivity.makeToast(context, AppResources.Strings.deleting, Toast.LENGTH_SHORT).show();
                            CloveHelper.logAnalyticsEvent(CloveAnalyticsEvent.TAP, "remove_clover", "C22_Safety_Network_List", "fragment");
                            removeContact(cloverMobileNumber);
                            finalHolder.guardianSelectedIv.setImageDrawable(mPrevDrawable);
                            finalHolder.isDelecteOptionShowing = false;
                        }
                    } else {
                        // Any tag that is not an invitee is treated as a nominee.
                        MyNomineeModel cloverMobileNumber = (MyNomineeModel) view.getTag();

                        mPrevDrawable = context.getResources().getDrawable(AppResources.Drawables.guardian_icon);
                        if (!finalHolder.isDelecteOptionShowing) {
                            finalHolder.guardianSelectedIv.setImageResource(AppResources.Drawables.delete_icon);
                            finalHolder.isDelecteOptionShowing = true;
                        } else {
                            CloveHelper.logAnalyticsEvent(CloveAnalyticsEvent.TAP, "remove_guadian", "C22_Safety_Network_List", "fragment");
                            // The toast is skipped when this is the last guardian. For example,
                            // with 1 stored nominee, 1 - 1 == 0, so no toast appears and
                            // removeContact shows a warning dialog instead. With 3 nominees, the
                            // toast shows and the request is sent.
                            if (AppDataStore.getNominees(context).size() - 1 != 0) {
                                CloveBaseActivity.makeToast(context, AppResources.Strings.deleting, Toast.LENGTH_SHORT).show();

                            }
                            // This call may only show the last-guardian warning rather than send a
                            // request. Either way the icon is restored and the prompt cleared
                            // right away.
                            removeContact(cloverMobileNumber);
                            finalHolder.guardianSelectedIv.setImageDrawable(mPrevDrawable);
                            finalHolder.isDelecteOptionShowing = false;
                        }
                    }
                }
            });
        } else if (child instanceof MySecondLevelInviteesModel) {
            // Second-level invitees use the same two-tap pattern but are removed through their own
            // endpoint.
            finalHolder.guardianSelectedIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mPrevDrawable = context.getResources().getDrawable(AppResources.Drawables.clover_selected2);
                    if (!finalHolder.isDelecteOptionShowing) {
                        finalHolder.guardianSelectedIv.setImageResource(AppResources.Drawables.delete_icon);
                        finalHolder.isDelecteOptionShowing = true;
                    } else {
                        CloveBaseActivity.makeToast(context, AppResources.Strings.deleting, Toast.LENGTH_SHORT).show();
                        CloveHelper.logAnalyticsEvent(CloveAnalyticsEvent.TAP, "remove_clover", "C22_Safety_Network_List", "fragment");
                        // child is the item captured at bind time. Its removal only restarts the
                        // nominees service and does not edit the list here.
                        removeSecondLevelInvitee((MySecondLevelInviteesModel) child);
                        finalHolder.guardianSelectedIv.setImageDrawable(mPrevDrawable);
                        finalHolder.isDelecteOptionShowing = false;
                    }
                }
            });
        } else {
            // Responsibility rows have no removal, so any handler left from the holder's previous
            // item is cleared.
            finalHolder.guardianSelectedIv.setOnClickListener(null);
        }

        // A tap on the row first cancels a pending delete prompt and restores the icon that
        // matches the item type. Only when no prompt is showing does it open the contact dialog.
        finalHolder.baseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (finalHolder.isDelecteOptionShowing) {
                    finalHolder.guardianSelectedIv.setImageResource((child instanceof MyInviteesModel || child instanceof MySecondLevelInviteesModel) ? AppResources.Drawables.clover_selected2 : AppResources.Drawables.guardian_icon);
                    finalHolder.isDelecteOptionShowing = false;
                } else {
                    // The photo's tag is set to the bound item at the end of populateHolder, so
                    // the dialog shows the item this row was bound to.
                    showContactDialog((MyNomineeModel) finalHolder.contactPhotoIv.getTag());
                }

            }
        });

        // A tap on the photo always opens the dialog, even while a delete prompt is showing.
        finalHolder.contactPhotoIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showContactDialog((MyNomineeModel) finalHolder.contactPhotoIv.getTag());
            }
        });

        // Hidden for every row on every bind, after the type branches above set its image and
        // rotation.
        finalHolder.clovetToClover.setVisibility(View.GONE);

        // Set last, so that every early-returning path is excluded and row, photo and dialog
        // handlers all read the bound item from here.
        finalHolder.contactPhotoIv.setTag(child);

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Builds the endpoint and mobile-number header for the item type, then queues a DELETE
     * request. On success, the item is removed from the list and the matching AppDataStore service
     * is restarted. Second-level invitees return at once, because removeSecondLevelInvitee handles
     * them. Removing the last stored guardian sends no request and shows a warning dialog instead.
     */
    private void removeContact(Object cloverMobileNumber) {
        HashMap<String, String> headers = new HashMap<>();
        String url;
        // Invitees are removed by their nominee mobile number under the current user's id, e.g.
        // removeInvitee/ followed by the id returned by AppDataStore.getUserData.
        if (cloverMobileNumber instanceof MyInviteesModel) {
            headers.put("x-clovenet-mobileNumber", ((MyInviteesModel) cloverMobileNumber).getNomineeMobileNumber());
            url = CloveApiClient.getInstance().buildApiUrl("removeInvitee/") + AppDataStore.getUserData(context).getId();
        } else if (cloverMobileNumber instanceof MySecondLevelInviteesModel) {
            // No request is built for second-level invitees here.
            return;
        } else {
            // Any other object is cast to MyNomineeModel and removed through removeNominee/ with
            // the nominee's mobile number in a separate header.
            headers.put("x-clove-mobileNumber", ((MyNomineeModel) cloverMobileNumber).getNomineeMobileNumber());
            url = CloveApiClient.getInstance().buildApiUrl("removeNominee/") + AppDataStore.getUserData(context).getId();
            // With exactly one stored nominee, 1 - 1 == 0, so the removal is blocked. The OK
            // button asks the host to add a guardian instead, and nothing is deleted.
            if (AppDataStore.getNominees(context).size() - 1 == 0) {
                // The context is cast here, so a context that does not implement this listener
                // throws ClassCastException when the last guardian is removed.
                final SelectedGuardianShowFragment.SelectedGuardianInviteFragmentInteractionListener listener = (SelectedGuardianShowFragment.SelectedGuardianInviteFragmentInteractionListener) context;

                AlertDialog.Builder mAlert = new AlertDialog.Builder(context);
                mAlert.setTitle(context.getString(AppResources.Strings.warning));
                mAlert.setMessage(context.getString(AppResources.Strings.remove_last_guardian_msg));
                // OK hands control to the host through onAddRequested. AlertDialog buttons also
                // close the dialog.
                mAlert.setPositiveButton(AppResources.Strings.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        listener.onAddRequested();
                    }
                });

                mAlert.setNegativeButton(AppResources.Strings.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });

                // Back press or an outside tap dismisses the warning without any action.
                mAlert.setCancelable(true);

                mAlert.show();
                // Returning here keeps the DELETE request for the last guardian from being built
                // or sent.
                return;
            }
        }

        // The body is null. The item is identified by the URL's user id and the mobile-number
        // header.
        HeadersJsonRequest jsonObjRequest = new HeadersJsonRequest(Request.Method.DELETE, url, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject jsonObject) {
                handleResponse(jsonObject);

            }

            // Restarting the service reloads stored invitees or nominees. The type check matches
            // the one that chose the endpoint.
            public void handleResponse(JSONObject response) {
                if (cloverMobileNumber instanceof MyInviteesModel) {
                   AppDataStore.startInviteesService(context);
                } else {
                    AppDataStore.startNomineesService(context);

                }
                AppLogger.debug(TAG, response.toString());
                // ArrayList.remove(Object) removes the first element equal to the item.
                // notifyDataSetChanged then rebinds every row, so positions captured by older
                // handlers are refreshed.
                list.remove(cloverMobileNumber);
                notifyDataSetChanged();
            }

        }, new Response.ErrorListener() {

            // Failures are only logged, so the item stays in the list and the row is unchanged.
            @Override
            public void onErrorResponse(VolleyError error) {
                AppLogger.debug(TAG, "Volley Error for removing user : " + error);

            }

        }, headers);

        // Requests are queued under the adapter's TAG, so every request from this adapter shares
        // one tag.
        jsonObjRequest.setTag(TAG);
        CloveApiClient.getInstance().addRequest(jsonObjRequest);
    }

    /**
     * Deletes one second-level invitee by its invitee id, with the current user id in a header. On
     * a response whose status field is "OK", the nominees service is restarted to refresh stored
     * data. The adapter's list is not edited here.
     */
    private void removeSecondLevelInvitee(MySecondLevelInviteesModel cloverMobileNumber) {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("x-clove-user-id", AppDataStore.getUserId(context));

        // For example, an invitee id of 42 gives the URL built from safety/invitee/secondLevel/
        // with 42 appended.
        String url = CloveApiClient.getInstance().buildApiUrl("safety/invitee/secondLevel/")
                + cloverMobileNumber.getInviteeId();

        HeadersJsonRequest jsonObjRequest = new HeadersJsonRequest(Request.Method.DELETE, url, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject jsonObject) {
                handleResponse(jsonObject);
            }

            public void handleResponse(JSONObject response) {
                try {
                    // A non-OK status only logs the server's message field.
                    if (response.getString("status").equals("OK")) {
						AppDataStore.startNomineesService(context);
                    } else {
                        AppLogger.debug(TAG, "Error msg : " + response.getString("message"));

                    }
                } catch (Exception e) {
                    // A response missing status or message throws JSONException from getString,
                    // which is caught and only logged.
                    AppLogger.debug(TAG, "Json exception error parsing response " + e.toString());
                }
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                AppLogger.debug(TAG, error.toString());
            }

        }, headers);

        jsonObjRequest.setTag(TAG);
        CloveApiClient.getInstance().addRequest(jsonObjRequest);
    }


    /**
     * Shows one contact in a dialog with photo, a status sentence and accept or delete buttons,
     * laid out by the item's type. A null item shows nothing, which happens when the row's photo
     * tag is null. On API 21 and above, opening and closing use revealDialogContent; below that,
     * the dialog just appears and dismisses.
     */
    public void showContactDialog(final Object nomineeModel) {
        if (nomineeModel != null) {

            // A Dialog with the custom theme and no title bar, so the inflated layout fills the
            // content.
            final Dialog mPhotoDialog = new Dialog(context,
                    AppResources.Styles.CustomDialogTheme);
            mPhotoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            final View v = LayoutInflater.from(context).inflate(
                    AppResources.Layouts.enlarge_contact_photo, null);
            // A tap anywhere on the content closes the dialog. On API 21 and above the shrinking
            // reveal ends by dismissing it.
            v.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                        revealDialogContent(v, false, mPhotoDialog);
                    } else {
                        mPhotoDialog.dismiss();
                    }
                }
            });

            final ImageView view = ((ImageView) v
                    .findViewById(AppResources.Ids.contact_icon_iv));
            // This empty handler makes the photo consume taps, so tapping it does not reach the
            // root view's close handler.
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                }
            });

            final Button acceptButton = ((Button) v
                    .findViewById(AppResources.Ids.accept_reinvite));
            Button deleteButton = (Button) v
                    .findViewById(AppResources.Ids.delet);
            final TextView nameView = (TextView) v.
                    findViewById(AppResources.Ids.contact_nm);
            final ImageView closeIv = (ImageView) v
                    .findViewById(AppResources.Ids.close_icon);

            // The close icon dismisses at once, without the reveal animation.
            closeIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mPhotoDialog.dismiss();
                }
            });

            // For responsibility items, the sentence order depends on status. Accepted reads "<you
            // are guardian/clover to> NAME" and hides both buttons. Pending reads "NAME <pending
            // text>" and labels the accept button.
            if (nomineeModel instanceof MyResponsibilitiesModel) {
                final MyResponsibilitiesModel model = ((MyResponsibilitiesModel) nomineeModel);
                final String photoUrl = model.getCreator().getDpUrl();

                ImageLoader.load(
                        context,
                        new ImageTarget<Bitmap>() {
                            @Override public void onBitmapLoaded(Bitmap bitmap, Transition<? super Bitmap> transition) {
                                view.setImageBitmap(bitmap);
                            }
                        },
                        photoUrl,
                        model.getCreator().getProfilePictureName()
                );

                String string = "";

                // isNominee 1 chooses guardian wording, and any other value chooses clover
                // wording.
                if (model.isNominee == 1) {
                    // An acceptance status of 1 counts as accepted here. Any other status is
                    // treated as pending.
                    if (model.getAcceptStatus() == 1) {
                        string = context.getResources().getString(
                                AppResources.Strings.you_are_guardian_to)
                                + " "
                                + model.getCreator().getName().toUpperCase();
                        acceptButton.setVisibility(View.GONE);
                        deleteButton.setVisibility(View.GONE);
                    } else {
                        string = model.getCreator().getName().toUpperCase()
                                + " "
                                + context.getResources().getString(
                                AppResources.Strings.you_are_guardian_to_pending);
                        acceptButton.setText(context.getString(AppResources.Strings.accept));
                        deleteButton.setVisibility(View.GONE);
                    }

                } else {
                    if (model.getAcceptStatus() == 1) {
                        string = context.getResources().getString(
                                AppResources.Strings.you_are_clover_to)
                                + " "
                                + model.getCreator().getName().toUpperCase();
                        acceptButton.setVisibility(View.GONE);
                        deleteButton.setVisibility(View.GONE);
                    } else {
                        string = model.getCreator().getName().toUpperCase()
                                + " "
                                + context.getResources().getString(
                                AppResources.Strings.you_are_clover_to_pending);
                        acceptButton.setText(context.getString(AppResources.Strings.accept));
                        deleteButton.setVisibility(View.GONE);
                    }
                }

                // Set for every responsibility item, but the button is hidden when the item is
                // accepted. A tap forwards the acceptance like acceptResponsibility does and
                // closes the dialog.
                acceptButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mResponsibleForFragmentListener.onResponsibilityChanged(model, model
                                .getIsNominee() == 1);
                        mPhotoDialog.dismiss();
                    }
                });

                // The whole sentence is uppercased, including the resource text.
                nameView.setText(string.toUpperCase());
                deleteButton.setVisibility(View.GONE);

            } else if (nomineeModel instanceof MySecondLevelInviteesModel) {
                // Any exception while building the second-level invitee view is caught and
                // printed, leaving the dialog partly filled.
                try {
                    final MySecondLevelInviteesModel invitee = (MySecondLevelInviteesModel) nomineeModel;
                    String photoUrl = invitee.getInviteeUser() == null ? null : invitee.getInviteeUser().getDpUrl();
                    if (invitee.getInviteeUser() != null) {
                        ImageLoader.load(
                                context,
                                new ImageTarget<Bitmap>() {
                                    @Override public void onBitmapLoaded(Bitmap bitmap, Transition<? super Bitmap> transition) {
                                        view.setImageBitmap(bitmap);
                                    }
                                },
                                photoUrl,
                                invitee.getInviteeUser().getProfilePictureName()
                        );
                    }

                    String conatctName = "";
                    // Finds the name of the nominee who invited this person by matching each
                    // nominee's user id, turned into a string, against the invitee's nominee id.
                    // If several match, the last one wins. With no match the name stays empty.
                    for (Object object : list) {
                        if (object instanceof MyNomineeModel) {
                            MyNomineeModel model = (MyNomineeModel) object;

                            try {
                                String nomineeId = "" + model.getNomineeUserId();
                                if (nomineeId.equals(invitee.getNomineeId())) {
                                    conatctName = model.getNomineeName();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // Either the invitee's uppercased name plus a space, or an empty string when
                    // no invitee user is present.
                    String inviteeName = invitee.getInviteeUser() == null ? "" : invitee.getInviteeUser().getName().toUpperCase() + " ";
                    // The contact name fills the format placeholder of secondlevelmsg. For
                    // example, invitee "Asha" and contact "Ravi" give "ASHA " followed by the
                    // formatted message, with everything uppercased.
                    nameView.setText((inviteeName + String.format(context.getString(AppResources.Strings.secondlevelmsg), conatctName)).toUpperCase());
                    acceptButton.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (nomineeModel instanceof MyNomineeModel || nomineeModel instanceof MyInviteesModel) {

                // Invitees are cast to MyNomineeModel here as well, so both share this layout and
                // the nominee getters.
                final MyNomineeModel nominee = (MyNomineeModel) nomineeModel;

                if(nominee.getNomineeUser() != null) {
                    final String photoUrl = nominee.getNomineeUser().getDpUrl();
					ImageLoader.load(
							context,
							new ImageTarget<Bitmap>() {
								@Override public void onBitmapLoaded(Bitmap bitmap, Transition<? super Bitmap> transition) {
									view.setImageBitmap(bitmap);

                                }
							},
							photoUrl,
							nominee.getNomineeUser().getProfilePictureName()
					);
                }
                String string = "";
                // Accepted guardians read "NAME is your guardian" with the accept button hidden.
                // Pending guardians get a re-invite handler on the accept button but no visibility
                // change.
                if (nominee.isNominee == 1) {
                    if (nominee.getAcceptStatus() == 1) {
                        acceptButton.setVisibility(View.GONE);
                        string = nominee.getNomineeName().toUpperCase()
                                + " "
                                + context.getResources().getString(
                                AppResources.Strings.is_your_guardian);
                    } else {
                        // Re-inviting a pending guardian goes through onNomineeSelected, as the
                        // row's re-invite button does, and then closes the dialog.
                        acceptButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                mContactClickInterface
                                        .onNomineeSelected((MyNomineeModel) nominee);
                                mPhotoDialog.dismiss();
                            }
                        });
                        string = nominee.getNomineeName().toUpperCase()
                                + " "
                                + context.getResources().getString(
                                AppResources.Strings.is_your_guardian_pending);
                    }
                } else {
                    if (nominee.getAcceptStatus() == 1) {
                        string = nominee.getNomineeName().toUpperCase()
                                + " "
                                + context.getResources().getString(
                                AppResources.Strings.is_your_clover);
                        acceptButton.setVisibility(View.GONE);

                    } else {
                        // Pending clovers make the button visible, so a button hidden for an
                        // earlier layout is shown again.
                        acceptButton.setVisibility(View.VISIBLE);
                        acceptButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                mContactClickInterface
                                        .onNomineeSelected((MyNomineeModel) nominee);
                                mPhotoDialog.dismiss();
                            }
                        });
                        string = nominee.getNomineeName().toUpperCase()
                                + " "
                                + context.getResources().getString(
                                AppResources.Strings.is_your_clover_pending);
                    }
                }

                // The delete button keeps the layout's own visibility for nominee and invitee
                // items. Only the responsibility and second-level branches change it.
                nameView.setText(string.toUpperCase());
            }
            // Second-level invitees go to their own endpoint, and everything else goes to
            // removeContact. Analytics calls sit in try blocks so a logging failure cannot stop
            // the dismiss that follows.
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // removeContact returns without a request for second-level invitees, so they
                    // are routed to removeSecondLevelInvitee here.
                    if (nomineeModel instanceof MySecondLevelInviteesModel) {
                        removeSecondLevelInvitee((MySecondLevelInviteesModel) nomineeModel);

                        try {
                            CloveHelper.logAnalyticsModel(Event.kh_tap.toString(),
                                    CloveAnalyticsModel
                                            .create()
                                            .setScreenName(Screen.safety_net_my_safety_contacts.toString())
                                            .setUiElementName(UiElement.delete_button.toString())
                                            .setDescription(Description.delete_safety_contact.toString())
                                            .addEntry(SafetyContact.safety_contact_number.toString(),
                                                    ((MySecondLevelInviteesModel) nomineeModel).getNomineeMobileNumber()));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                    } else {
                        removeContact(nomineeModel);

                        try {
                            CloveHelper.logAnalyticsModel(Event.kh_tap.toString(),
                                    CloveAnalyticsModel
                                            .create()
                                            .setScreenName(Screen.safety_net_my_safety_contacts.toString())
                                            .setUiElementName(UiElement.delete_button.toString())
                                            .setDescription(Description.delete_safety_contact.toString())
                                            .addEntry(SafetyContact.safety_contact_number.toString(),
                                                    ((MyNomineeModel) nomineeModel).getNomineeMobileNumber()));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // The dialog closes before the request's outcome is known. The list updates
                    // later, only if the server answers successfully.
                    mPhotoDialog.dismiss();
                }
            });
            // The inflated view becomes the dialog content before show(), so the reveal can
            // animate it once it is attached.
            mPhotoDialog.setContentView(v);

            // The opening reveal starts from onShow, when the content view is attached to the
            // dialog window. Circular reveal animators need an attached view.
            mPhotoDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                        revealDialogContent(v, true, mPhotoDialog);
                    }

                }
            });

            // Below API 21 there is no show listener effect, so the dialog appears without
            // animation.
            mPhotoDialog.show();
        }

    }

    // Circular reveal of the dialog content when opening; when closing, shrinks it and dismisses the dialog.
    @TargetApi(21)
    private void revealDialogContent(View rootLayout, boolean isOpen, final Dialog dialog) {
        // Width and height give the animation centre in the view's own coordinates, at x/2 and
        // y/2.
        int x = rootLayout.getWidth();
        int y = rootLayout.getHeight();

        // Midpoints of the view's edges in its parent's coordinates. For a 600 by 400 view at left
        // 0 and top 0, cx is 300 and cy is 200.
        int cx = (rootLayout.getLeft() + rootLayout.getRight()) / 2;
        int cy = (rootLayout.getTop() + rootLayout.getBottom()) / 2;

        // The distance from the centre to the farthest corner, so the circle covers the whole
        // view. With the 600 by 400 example, hypot(max(300, 300), max(200, 200)) is about 360.6.
        float endRadius = (float) Math.hypot(
                Math.max(cx, rootLayout.getWidth() - cx),
                Math.max(cy, rootLayout.getHeight() - cy));

        if (isOpen) {
            // Opening grows the circle from radius 50 to endRadius over 500 ms, so the content
            // first appears as a small disc at the centre.
            Animator reveal =
                    ViewAnimationUtils.createCircularReveal(rootLayout, x / 2, y / 2, 50, endRadius);
            rootLayout.setVisibility(View.VISIBLE);
            reveal.setDuration(500);
            reveal.setInterpolator(new AccelerateDecelerateInterpolator());
            reveal.start();
        } else {
            // Closing runs the reverse, from endRadius back to 50 over 500 ms.
            Animator anim =
                    ViewAnimationUtils.createCircularReveal(rootLayout, x / 2, y / 2, endRadius, 50);
            anim.setDuration(500);
            anim.setInterpolator(new AccelerateDecelerateInterpolator());
            // Dismissal waits for the animation end. Dismissing earlier would remove the view
            // before the shrink finishes.
            anim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);

                    // The dialog is dismissed first, then the content is hidden, so it does not
                    // flash at full size after the circle reaches 50.
                    dialog.dismiss();
                    rootLayout.setVisibility(View.INVISIBLE);
                }
            });
            anim.start();
        }
    }

    /**
     * Holds the views of one row. isDelecteOptionShowing belongs to the holder, not the item, and
     * populateHolder clears it on every bind.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder{

        public ImageView contactPhotoIv;
        public TextView contactNameTv;
        public TextView contactPhoneNumberTv;
        public ImageView guardianSelectedIv;
        public TextView tvStatusText;
        public LinearLayout llStatusLayout;
        public Button btResend;
        Button btRemove;
        View grayLine;
        public android.widget.ImageView clovetToClover;
        public TextView clover_type;


        /**
         * Set by the first tap on the delete icon and cleared by the second tap, by a row tap, or
         * by rebinding.
         */
        boolean isDelecteOptionShowing;
        /**
         * The whole row view. It is hidden for items that lack user data, and made visible again
         * on every bind.
         */
        public View baseLayout;


        public ViewHolder(View view) {
            super(view);

            contactPhotoIv = (ImageView) view.findViewById(AppResources.Ids.contact_photo_iv);
            contactNameTv = (TextView) view.findViewById(AppResources.Ids.contact_name_tv);
            contactPhoneNumberTv = (TextView) view.findViewById(AppResources.Ids.contact_phonenumber_tv);
            guardianSelectedIv = (ImageView) view.findViewById(AppResources.Ids.contact_guardian_selected_iv);
            llStatusLayout = (LinearLayout) view
                    .findViewById(AppResources.Ids.llStatusLayout);
            btResend = (Button) view
                    .findViewById(AppResources.Ids.contact_item_action_button);
            btRemove = (Button) view
                    .findViewById(AppResources.Ids.contact_item_remove_button);
            grayLine = view
                    .findViewById(AppResources.Ids.gray_line);

            clovetToClover = (ImageView) view.findViewById(AppResources.Ids.clover_arrow);
            clover_type = (TextView) view.findViewById(AppResources.Ids.clover_type);
            // The row handler in populateHolder is attached to this view, so a tap anywhere on the
            // row that no child consumes reaches it.
            baseLayout = view;
        }
    }




}
