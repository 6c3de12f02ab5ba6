/*
 * Renders a two-level expandable list of safety-network entries. Each Group in the list passed to
 * the constructor becomes a header row, and each of its items becomes a child row whose layout,
 * text and buttons depend on the item's runtime model type. The group whose title matches the
 * corporate network string shows AngelNetwork rows instead. Child rows send taps to the three
 * listener interfaces given to the constructor, open a contact dialog built by showContactDialog,
 * or run a two-tap delete that calls removeContact or removeSecondLevelInvitee. Those methods
 * queue DELETE requests through CloveApiClient and start AppDataStore services on success, and
 * removeContact also strips the item from the list and redraws.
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
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.BaseExpandableListAdapter;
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
import lanvivel.commons.model.server.AngelNetwork;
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

public class SafetyExpandableListAdapter extends BaseExpandableListAdapter
{
    /**
     * Receives onNetworkSelected for AngelNetwork rows in the corporate network group. It is final
     * and is set only by the constructor.
     */
    private final CloveAngelNetworkSelectInterface mCorporateNetworkInterface;
    /**
     * Receives onNomineeSelected when a pending nominee or invitee is re-invited from a row or
     * from the dialog, and onSecondLevelInviteeSelected for second-level invitees.
     */
    CloveReInviteInterface mContactClickInterface;
    /**
     * Receives onResponsibilityChanged with the accepted MyResponsibilitiesModel and a flag that
     * is true only when its isNominee value is 1.
     */
    ResponsibleForFragmentListener mResponsibleForFragmentListener;
    /**
     * Serves as the log tag and as the tag set on every DELETE request this adapter queues.
     */
    private final static String TAG = SafetyExpandableListAdapter.class.getName();
    /**
     * Static, so one value is shared by every instance of this adapter in the process.
     */
    public static boolean isReplaceClicked = false;
    /**
     * Used for inflating, resources, AppDataStore lookups and dialogs. When the last stored
     * nominee is removed, removeContact casts it to
     * SelectedGuardianInviteFragmentInteractionListener, so on that path it must implement that
     * interface or a ClassCastException is thrown.
     */
    private Context context;
    /**
     * Replaced by a new ViewHolder on every non-corporate getChildView call. Click listeners
     * capture a final local copy, so later calls do not change which row an earlier listener acts
     * on.
     */
    private ViewHolder holder;
    public  ImageView[] arrow= new ImageView[1000];
    /**
     * Shared by all rows. Each delete-toggle tap stores its row's icon, which the deleting tap on
     * that row puts back.
     */
    Drawable mPrevDrawable;
    /**
     * Reassigned to a freshly inflated view on every corporate-group child row and then returned
     * as that row's view.
     */
    private View corporateConvertView;
    private int lastExpanded=-1;
    /**
     * The caller's list object itself is stored. removeContact removes items from its groups in
     * place, so the caller sees those removals too.
     */
    private ArrayList<Group> list;
    /**
     * These four header views are looked up again on every getGroupView call and hold the most
     * recently bound header row.
     */
    private TextView lblListHeader;
    private TextView lblListCount;
    private ImageView groupArrow, groupIcon;
    /**
     * Only stores its arguments; no views are built until the list asks for rows.
     */
    public SafetyExpandableListAdapter(Context ctx, ArrayList<Group> list, CloveReInviteInterface cloveReInviteInterface,
                                       ResponsibleForFragmentListener responsibleForFragmentListener,
                                       CloveAngelNetworkSelectInterface angelNetworkSelectInterface)
    {
        this.context = ctx;
        this.list = list;
        this.mContactClickInterface = cloveReInviteInterface;
        this.mResponsibleForFragmentListener = responsibleForFragmentListener;
        this.mCorporateNetworkInterface = angelNetworkSelectInterface;
    }

    /**
     * Called from the accept button on a pending responsibility row. It reads the child at the
     * given positions, passes it to the listener with its nominee flag, then logs a tap event that
     * carries the creator's mobile number. Both positions must still be valid in list when the tap
     * happens, or getChild throws.
     */
    private void acceptResponsibility(int groupPosition, int childPosition)
    {
        MyResponsibilitiesModel myResponsibilitiesModel = (MyResponsibilitiesModel) getChild(groupPosition,childPosition);
        // getIsNominee() of 1 maps to true; any other value, such as 0, maps to false.
        mResponsibleForFragmentListener.onResponsibilityChanged(myResponsibilitiesModel,myResponsibilitiesModel.getIsNominee() == 1 ? true : false);
        CloveHelper.logAnalyticsModel(Event.kh_tap.toString(), CloveAnalyticsModel.create().setScreenName(Screen.safety_net_my_guardians.toString()).setUiElementName(UiElement.accept_button.toString()).setDescription(Description.accept_safety_net_contact_invite.toString()).addEntry(SafetyContact.safety_contact_number.toString(),((MyResponsibilitiesModel) getChild(groupPosition,childPosition)).getCreator().getMobileNumber()));
    }

    /**
     * Chooses the endpoint by the contact's runtime type. A MyInviteesModel goes to removeInvitee
     * and a MySecondLevelInviteesModel returns at once. Anything else is treated as a
     * MyNomineeModel and goes to removeNominee. Each URL ends with the current user's id, and the
     * contact's mobile number travels in a request header.
     */
    private void removeContact(final Object contact )
    {
        String url = "";
        HashMap<String, String> headers = new HashMap<>();
        if (contact instanceof  MyInviteesModel) {
            headers.put("x-clovenet-mobileNumber" , ((MyInviteesModel)contact).getNomineeMobileNumber());
            url = CloveApiClient.getInstance().buildApiUrl("removeInvitee/") + AppDataStore.getUserData(context).getId();
        } else if (contact instanceof  MySecondLevelInviteesModel) {
            // Nothing is sent here; second-level invitees are removed through
            // removeSecondLevelInvitee, which uses a different endpoint and header.
            return;
        } else {
            // Any contact reaching this branch must be a MyNomineeModel, or the cast throws
            // ClassCastException before any request is built.
            headers.put("x-clove-mobileNumber" , ((MyNomineeModel)contact).getNomineeMobileNumber());
            url = CloveApiClient.getInstance().buildApiUrl("removeNominee/") + AppDataStore.getUserData(context).getId();

            // Counts the stored nominees that would remain after this removal. With one stored
            // nominee, 1 - 1 = 0, so the warning dialog is shown and no request is sent. With
            // three stored, 3 - 1 = 2 and the DELETE goes ahead. An empty store gives -1, which is
            // not 0, so the request is also sent.
            int remaingNominee = AppDataStore.getNominees(context).size()-1;
            if (remaingNominee == 0 ){
                // The cast happens only on this last-guardian path, so only here must the context
                // implement this listener.
                final SelectedGuardianShowFragment.SelectedGuardianInviteFragmentInteractionListener listener = (SelectedGuardianShowFragment.SelectedGuardianInviteFragmentInteractionListener)context;
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
                alertDialog.setTitle(context.getString(AppResources.Strings.warning));
                alertDialog.setMessage(context.getString(AppResources.Strings.remove_last_guardian_msg));

                // An AlertDialog closes itself after either button. OK additionally asks the host
                // to add a guardian, while Cancel only dismisses; neither sends a delete.
                alertDialog.setPositiveButton(AppResources.Strings.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which)
                            {
                                listener.onAddRequested();
                            }
                        });

                alertDialog.setNegativeButton(AppResources.Strings.cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which)
                            {
                                dialog.dismiss();
                            }
                        });
                alertDialog.setCancelable(true);
                alertDialog.show();
                // Returning keeps the last guardian from being deleted while the user decides what
                // to do.
                return;
            }
        }
        // The request has no body; the contact is identified by the URL and the mobile-number
        // header.
        HeadersJsonRequest nomineeRequest = new HeadersJsonRequest(Request.Method.DELETE,
                url,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        handleResponse(response);
                    }
                    public void handleResponse(JSONObject response){
                        // Only invitees and nominees reach this point, because second-level
                        // invitees return earlier. The matching stored list is refreshed by
                        // starting its service.
                        if (contact instanceof MyInviteesModel) {
                            AppDataStore.startInviteesService(context);
                        } else {
                            AppDataStore.startNomineesService(context);
                        }
                        AppLogger.debug(TAG,response.toString());
                        // Removes the contact from every group, not just the one it was tapped in.
                        // List.remove drops at most the first equal element in each group.
                        for (Group group : list) {
                            group.getItems().remove(contact);
                        }
                        // Redraws headers and rows, so pending-count badges reflect the removal.
                        notifyDataSetChanged();
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError volleyError)
                    {
                        // A failure is only logged. The item stays in list and nothing tells the
                        // user, even though the delete toggle has already restored the icon and
                        // the dialog has already closed.
                        AppLogger.debug(TAG, "Volley Error for removing user : "+volleyError);
                    }
                },
                headers);

        nomineeRequest.setTag(TAG);
        CloveApiClient.getInstance().addRequest(nomineeRequest);
    }
    /**
     * Deletes a second-level invitee by its invitee id, with the current user's id sent in a
     * header. On success it only starts the nominees service; it does not remove the item from
     * list or call notifyDataSetChanged.
     */
    private void removeSecondLevelInvitee(final MySecondLevelInviteesModel secondLevelInviteesModel)
    {
        String url = "";
        HashMap<String, String> headers = new HashMap<>();
        headers.put("x-clove-user-id" , AppDataStore.getUserId(context));

        // The URL ends with the invitee id, for example "safety/invitee/secondLevel/" followed by
        // "17" for invitee id 17.
        url = CloveApiClient.getInstance().buildApiUrl("safety/invitee/secondLevel/") + secondLevelInviteesModel.getInviteeId();

        HeadersJsonRequest nomineeRequest = new HeadersJsonRequest(Request.Method.DELETE,
                url,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        handleResponse(response);
                    }
                    public void handleResponse(JSONObject response){
                        try {
                            // Success requires the "status" field to equal "OK" exactly and
                            // case-sensitively. A missing field makes getString throw a
                            // JSONException, which the catch below logs.
                            if(response.getString("status").equals("OK")) {
                                AppDataStore.startNomineesService(context);
                            } else {
                                // Reading "message" can also throw when the field is absent; that
                                // exception is caught and logged below.
                                AppLogger.debug(TAG , "Error msg : " + response.getString("message"));
                            }
                        } catch(Exception e) {
                            AppLogger.debug(TAG , "Json exception error parsing response "+e.toString());
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError volleyError)
                    {
                        AppLogger.debug(TAG, volleyError.toString());
                    }
                },
                headers);

        nomineeRequest.setTag(TAG);
        CloveApiClient.getInstance().addRequest(nomineeRequest);
    }

    /**
     * Builds and shows a contact dialog for one list item; a null argument shows nothing. The
     * picture, the descriptive sentence and which buttons are visible depend on the model type and
     * on its isNominee and accept status values. The delete button is wired for every type but
     * hidden for responsibilities. On API 21 and later the dialog opens and closes with a circular
     * reveal; on older versions it simply appears and disappears.
     */
    public void showContactDialog(final Object nomineeModel )
    {

        if( nomineeModel != null) {
            final Dialog mPhotoDialog = new Dialog(context, AppResources.Styles.CustomDialogTheme);
            mPhotoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            LayoutInflater factory = LayoutInflater.from(context);
            // Inflated with no parent, so the root's own layout parameters are not applied until
            // setContentView places it in the dialog.
            final View dialogView = factory.inflate(AppResources.Layouts.enlarge_contact_photo
                    , null);

            // Tapping the dialog background closes it. On API 21 and later the shrinking reveal
            // dismisses the dialog when it ends; on older versions it is dismissed immediately.
            dialogView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        animateReveal(dialogView, false, mPhotoDialog);
                    } else {
                        mPhotoDialog.dismiss();
                    }
                }
            });

            final ImageView contactIconIv = (ImageView) dialogView.findViewById(AppResources.Ids.contact_icon_iv);
            // The empty listener makes the photo clickable, so a tap on it is consumed there and
            // does not reach the background listener that closes the dialog.
            contactIconIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            final Button acceptInviteBt = (Button) dialogView.findViewById(AppResources.Ids.accept_reinvite);
            final Button deleteBt = (Button) dialogView.findViewById(AppResources.Ids.delet);
            final TextView nameTv = (TextView) dialogView.findViewById(AppResources.Ids.contact_nm);
            final ImageView closeiicon = (ImageView) dialogView.findViewById(AppResources.Ids.close_icon);
            closeiicon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPhotoDialog.dismiss();
                }
            });

            // For a responsibility, the picture and name come from the creator. An accept status
            // of 1 hides both buttons; any other status relabels the accept button, and the delete
            // button is hidden in all four branches.
            if (nomineeModel instanceof MyResponsibilitiesModel) {
                final MyResponsibilitiesModel myResponsibilitiesModel = (MyResponsibilitiesModel) nomineeModel;
                final String url = myResponsibilitiesModel.getCreator().getDpUrl();

                ImageLoader.load(context, new ImageTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> glideAnimation) {
                        contactIconIv.setImageBitmap(resource);
                    }
                }, url, myResponsibilitiesModel.getCreator().getProfilePictureName());
                String nameString = "";
                // isNominee of 1 selects the guardian wording and any other value the clover
                // wording. Accepted entries put the name after the phrase; pending entries put it
                // before.
                if (myResponsibilitiesModel.isNominee == 1) {
                    if (myResponsibilitiesModel.getAcceptStatus() == 1) {
                        nameString = "" + context.getResources().getString(AppResources.Strings.you_are_guardian_to) + " "
                                + myResponsibilitiesModel.getCreator().getName().toUpperCase();
                        acceptInviteBt.setVisibility(View.GONE);
                        deleteBt.setVisibility(View.GONE);
                    } else {
                        nameString = myResponsibilitiesModel.getCreator().getName().toUpperCase() + " " +
                                context.getResources().getString(AppResources.Strings.you_are_guardian_to_pending);
                        acceptInviteBt.setText(context.getString(AppResources.Strings.accept));

                        deleteBt.setVisibility(View.GONE);

                    }
                } else {
                    if (myResponsibilitiesModel.getAcceptStatus() == 1) {
                        nameString = context.getResources().getString(AppResources.Strings.you_are_clover_to)
                                + " " + myResponsibilitiesModel.getCreator().getName().toUpperCase();
                        acceptInviteBt.setVisibility(View.GONE);
                        deleteBt.setVisibility(View.GONE);
                    } else {
                        nameString = myResponsibilitiesModel.getCreator().getName().toUpperCase() + " " +
                                context.getResources().getString(AppResources.Strings.you_are_clover_to_pending);
                        acceptInviteBt.setText(context.getString(AppResources.Strings.accept));
                        deleteBt.setVisibility(View.GONE);

                    }
                }
                // The listener is attached in every branch but can only be tapped when the status
                // is not 1, since the button is otherwise gone.
                acceptInviteBt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mResponsibleForFragmentListener.onResponsibilityChanged(myResponsibilitiesModel,myResponsibilitiesModel.getIsNominee() == 1 ? true : false);
                        mPhotoDialog.dismiss();
                    }
                });
                // The whole sentence is upper-cased, so the localized phrase is shown in capitals
                // as well as the name.
                nameTv.setText(nameString.toUpperCase());
                deleteBt.setVisibility(View.GONE);
            }
            else if (nomineeModel instanceof MySecondLevelInviteesModel){
                // Any exception inside this block, such as a null invitee name, is printed and
                // leaves the dialog partly filled; it is still shown. The accept button is hidden
                // but the delete button stays, so a second-level invitee can be removed from here.
                try {
                    final MySecondLevelInviteesModel secondLevelInviteesModel = (MySecondLevelInviteesModel) nomineeModel;


                    // The invitee user may be null. In that case no picture is loaded and the name
                    // is left out of the sentence below.
                    if (secondLevelInviteesModel.getInviteeUser() != null) {
                        final String url = secondLevelInviteesModel.getInviteeUser().getDpUrl();

                        ImageLoader.load(context, new ImageTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> glideAnimation) {
                                contactIconIv.setImageBitmap(resource);
                            }
                        }, url, secondLevelInviteesModel.getInviteeUser().getProfilePictureName());
                    }

                    String nomineeName  = "";
                    // Finds the nominee who brought this invitee in by scanning every item of
                    // every group for a MyNomineeModel whose user id, turned into a string, equals
                    // getNomineeId. For example, user id 42 becomes "42" and matches "42". The
                    // last match wins, and with no match the name stays empty.
                    for (Group group : list)
                    for (Object object : group.getItems()) {
                        if (object instanceof MyNomineeModel) {
                            MyNomineeModel myNomineeModel = (MyNomineeModel) object ;
                            try {
                                String nomineeId = "" + myNomineeModel.getNomineeUserId();
                                if (nomineeId.equals(secondLevelInviteesModel.getNomineeId())) {
                                    nomineeName = myNomineeModel.getNomineeName();
                                }

                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }

                    // For an invitee user named "alex", the text is "ALEX " followed by the
                    // secondlevelmsg string formatted with the nominee name, and the result is
                    // then upper-cased. With no invitee user, only the formatted message is shown.
                    String nameString = (secondLevelInviteesModel.getInviteeUser() == null ? "" : secondLevelInviteesModel.getInviteeUser().getName().toUpperCase() + " ") + String.format(context.getString(AppResources.Strings.secondlevelmsg), nomineeName);
                    nameTv.setText(nameString.toUpperCase());
                    acceptInviteBt.setVisibility(View.GONE);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            } else if (nomineeModel instanceof MyNomineeModel || nomineeModel instanceof MyInviteesModel) {

                // Both types are read through MyNomineeModel, so a MyInviteesModel only gets past
                // this cast when it is also a MyNomineeModel instance.
                final MyNomineeModel nomineeModels = (MyNomineeModel) nomineeModel;

                if (nomineeModels.getNomineeUser() != null ) {
                    final String url = nomineeModels.getNomineeUser().getDpUrl();
                    ImageLoader.load(context, new ImageTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> glideAnimation) {
                            contactIconIv.setImageBitmap(resource);
                        }
                    }, url, nomineeModels.getNomineeUser().getProfilePictureName());
                }
                String nameString = "" ;
                // For a pending guardian the accept button keeps the visibility and label from the
                // layout and gets a re-invite listener. A pending clover has the button explicitly
                // made visible. Accepted entries of either kind hide the button.
                if (nomineeModels.isNominee == 1) {
                    if (nomineeModels.getAcceptStatus() == 1) {

                        acceptInviteBt.setVisibility(View.GONE);
                        nameString = nomineeModels.getNomineeName().toUpperCase() + " " +
                                context.getResources().getString(AppResources.Strings.is_your_guardian);
                    } else {
                        acceptInviteBt.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                mContactClickInterface.onNomineeSelected(nomineeModels);
                                mPhotoDialog.dismiss();
                            }
                        });
                        nameString = nomineeModels.getNomineeName().toUpperCase() + " " +
                                context.getResources().getString(AppResources.Strings.is_your_guardian_pending);


                    }
                } else {
                    if (nomineeModels.getAcceptStatus() == 1) {
                        nameString = nomineeModels.getNomineeName().toUpperCase() + " " +
                                context.getResources().getString(AppResources.Strings.is_your_clover);
                        acceptInviteBt.setVisibility(View.GONE);
                    } else {
                        acceptInviteBt.setVisibility(View.VISIBLE);
                        acceptInviteBt.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                mContactClickInterface.onNomineeSelected(nomineeModels);
                                mPhotoDialog.dismiss();
                            }
                        });
                        nameString = nomineeModels.getNomineeName().toUpperCase() + " " +
                                context.getResources().getString(AppResources.Strings.is_your_clover_pending);

                    }


                }
                nameTv.setText(nameString.toUpperCase());
            }

            // Second-level invitees go to removeSecondLevelInvitee and every other type to
            // removeContact. Each path logs an analytics tap carrying the contact's mobile number.
            deleteBt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (nomineeModel instanceof  MySecondLevelInviteesModel) {
                        removeSecondLevelInvitee((MySecondLevelInviteesModel) nomineeModel);
                        try {
                            // The analytics call is wrapped on its own so that an exception while
                            // reading the number or logging cannot prevent the dismiss that
                            // follows.
                            CloveHelper.logAnalyticsModel(Event.kh_tap.toString(), CloveAnalyticsModel.create().setScreenName(Screen.safety_net_my_safety_contacts.toString()).setUiElementName(UiElement.delete_button.toString()).setDescription(Description.delete_safety_contact.toString()).addEntry(SafetyContact.safety_contact_number.toString(), ((MySecondLevelInviteesModel) nomineeModel).getNomineeMobileNumber()));
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } else {
                        removeContact(nomineeModel);
                        // The catch keeps an analytics failure from blocking the dismiss below.
                        try {
                            CloveHelper.logAnalyticsModel(Event.kh_tap.toString(), CloveAnalyticsModel.create().setScreenName(Screen.safety_net_my_safety_contacts.toString()).setUiElementName(UiElement.delete_button.toString()).setDescription(Description.delete_safety_contact.toString()).addEntry(SafetyContact.safety_contact_number.toString(), ((MyNomineeModel) nomineeModel).getNomineeMobileNumber()));
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    // The dialog closes as soon as the request is queued, without waiting for the
                    // server's answer.
                    mPhotoDialog.dismiss();
                }
            });

            // The content view is set before the show listener runs, so the reveal starts on a
            // view that is already laid out in the dialog's window.
            mPhotoDialog.setContentView(dialogView);
            mPhotoDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // Only API 21 and later run the opening reveal; older versions show the
                        // dialog without animation.
                        animateReveal(dialogView, true, mPhotoDialog);
                    }
                }
            });
            mPhotoDialog.show();
        }
    }


    /**
     * Animates a circular clip centred on the view's middle, using x/2 and y/2 from its width and
     * height. finalRadius reaches the farthest corner: for a view at left 0 and top 0 that is 1080
     * by 1920, cx is 540 and cy is 960, so dx is 540, dy is 960 and hypot gives about 1101.4.
     * Revealing grows the circle from 50 to that radius over 500 ms. Hiding shrinks it back to 50,
     * then dismisses the dialog.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void animateReveal(View animatableView, boolean reveal, final Dialog dialog)
    {
        int x = animatableView.getWidth() ;
        int y = animatableView.getHeight();


        float startRadius, endRadius;
        // cx and cy come from parent coordinates and only feed the radius. The circle's centre
        // uses x/2 and y/2, so a view offset from its parent gets a larger radius, not a moved
        // centre.
        int cx = (animatableView.getLeft() + animatableView.getRight()) / 2;
        int cy = (animatableView.getTop() + animatableView.getBottom()) / 2;

        int dx = Math.max(cx, animatableView.getWidth() - cx);
        int dy = Math.max(cy, animatableView.getHeight() - cy);

        float finalRadius = (float) Math.hypot(dx, dy);

        if(reveal)
        {
            startRadius = 50;
            endRadius = finalRadius;

            Animator revealAnimator = ViewAnimationUtils.createCircularReveal(animatableView, x/2, y/2, startRadius, endRadius);
            // Made visible before start so the animation is drawn on a view that can be seen.
            animatableView.setVisibility(View.VISIBLE);
            revealAnimator.setDuration(500);
            revealAnimator.setInterpolator(new AccelerateDecelerateInterpolator());

            revealAnimator.start();
        }
        else
        {
            startRadius = finalRadius;
            endRadius = 50;

            Animator anim = ViewAnimationUtils.createCircularReveal(animatableView, x/2, y/2, startRadius, endRadius);
            anim.setDuration(500);
            anim.setInterpolator(new AccelerateDecelerateInterpolator());
            // Dismissal waits for the shrink to finish, so the dialog stays on screen until the
            // circle reaches 50. The view is then set invisible.
            anim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            dialog.dismiss();
            animatableView.setVisibility(View.INVISIBLE);
                }
            });
            anim.start();
        }
    }
    /*******************************************************************
     * Adapter implementation
     * ***************************************************************
     */
    @Override
    public int getGroupCount() {
        // Group and child lookups index list directly, so positions outside its bounds throw
        // IndexOutOfBoundsException.
        return this.list.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return this.list.get(groupPosition).getItems().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this.list.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return this.list.get(groupPosition).getItems().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are just positions. Child ids repeat across groups, and because hasStableIds returns
        // false the list view does not rely on them after data changes.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * Reuses convertView when given, then binds the title, a badge with the group's pending count,
     * an icon and the expand arrow. Because views are reused, every property that can change is
     * set again on each call.
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded , View convertView, ViewGroup parent)
    {
        String headerTitle = ((Group) getGroup(groupPosition)).getTitle();
        // Example: a group whose items have accept statuses 1, 0 and 2 gives a pending count of 2,
        // shown as "2".
        int pendingCount = countPendingItems((Group)getGroup(groupPosition));

        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(AppResources.Layouts.fitness_list_group, null);
        }
        lblListHeader = (TextView) convertView
                .findViewById(AppResources.Ids.lblListHeader);
        lblListCount = (TextView) convertView
                .findViewById(AppResources.Ids.list_count);
        groupArrow = (ImageView)convertView.findViewById(AppResources.Ids.group_up);
        groupIcon = (ImageView)convertView.findViewById(AppResources.Ids.group_iv);

        groupIcon.setVisibility(View.VISIBLE);
        lblListHeader.setTypeface(null, Typeface.NORMAL);
        lblListHeader.setText(headerTitle);
        // The badge is made visible first because a reused header may have been hidden by an
        // earlier group with no pending items; a count of 0 hides it again.
        lblListCount.setVisibility(View.VISIBLE);
        if(pendingCount >0) {
            lblListCount.setText(String.valueOf(pendingCount));
        }else {
            lblListCount.setVisibility(View.GONE);
        }
        lblListCount.setTextColor(Color.parseColor("#fbb031"));
        // The icon is chosen by comparing the title, ignoring case, with four localized strings. A
        // title matching none of them keeps whatever icon the reused view last had.
        if(headerTitle.equalsIgnoreCase(context.getString(AppResources.Strings.my_safety_contacts_group)))
        {
            groupIcon.setImageResource(AppResources.drawable.safety_contact_tab);
        }
        else if(headerTitle.equalsIgnoreCase(context.getString(AppResources.Strings.safety_contacts_group)))
        {
            groupIcon.setImageResource(AppResources.drawable.safety_contact_tab);
        }
        else if(headerTitle.equalsIgnoreCase(context.getString(AppResources.Strings.responsible_group))){
            groupIcon.setImageResource(AppResources.drawable.guardian_tab);
       }
        else if(headerTitle.equalsIgnoreCase(context.getString(AppResources.Strings.corporate_network))){
            groupIcon.setImageResource(AppResources.drawable.corporate_network);
        }
        // The arrow points up while the group is expanded and down while it is collapsed.
        if(isExpanded){
            groupArrow.setImageResource(AppResources.drawable.arrow_up);

        }else{
            groupArrow.setImageResource(AppResources.drawable.arrow_down);
        }
        return convertView ;
    }
    @Override
    public void onGroupCollapsed(int groupPosition) {
        super.onGroupCollapsed(groupPosition);
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
        super.onGroupExpanded(groupPosition);
    }

    /**
     * Inflates a new row on every call and ignores convertView. Rows in the group titled with the
     * corporate network string are AngelNetwork rows; every other row is a contact row built
     * according to its model type. Each row gets click listeners that capture its own holder and
     * positions.
     */
    @Override
    public View getChildView(final int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent)
    {
        final Object contact = getChild(groupPosition, childPosition);
        // The group is recognized only by matching its title, ignoring case, against the localized
        // corporate network string.
        if(list.get(groupPosition).getTitle().equalsIgnoreCase(context.getString(AppResources.Strings.corporate_network))){
            corporateConvertView = ((LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(AppResources.Layouts.corporate_network_item, null);
            final CorporateVH corporateVH = new CorporateVH();
            corporateVH.angelNetworkIconIv = (ImageView) corporateConvertView.findViewById(AppResources.Ids.network_icon_iv);
            corporateVH.angelNetworkNameTv = (TextView) corporateConvertView.findViewById(AppResources.Ids.network_name_tv);
            corporateVH.angelNetworkCitiesTv = (TextView) corporateConvertView.findViewById(AppResources.Ids.network_cities_tv);
            corporateVH.angelNetworkSelectedIv = (ImageView) corporateConvertView.findViewById(AppResources.Ids.network_selected_iv);
            corporateVH.mSubscribeLayout = (LinearLayout) corporateConvertView.findViewById(AppResources.Ids.subscribeLayout);
            corporateVH.mMoreInfo = (ImageView) corporateConvertView.findViewById(AppResources.Ids.more_info_button);
            corporateVH.groupStatusIv = (ImageView) corporateConvertView.findViewById(AppResources.Ids.group_status);
            corporateVH.baseLayout = corporateConvertView;

            // Only AngelNetwork items are bound; any other item in this group shows the layout's
            // default content with no listeners.
            if (contact instanceof AngelNetwork) {
                final AngelNetwork othersCircle = (AngelNetwork) contact;
                corporateVH.angelNetworkNameTv.setText(othersCircle.getName());
                corporateVH.angelNetworkCitiesTv.setVisibility(View.GONE);
                // A new CorporateVH always starts with this flag false, so the logo is requested
                // on every bind.
                if (!corporateVH.isNetworkIconLoaded) {
                    ImageLoader.load(context, corporateVH.angelNetworkIconIv, othersCircle.getLogoUrl());
                }

                // The more-info button and the whole row both report the same network through
                // onNetworkSelected.
                corporateVH.mMoreInfo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mCorporateNetworkInterface.onNetworkSelected(othersCircle);
                    }
                });
                corporateVH.baseLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mCorporateNetworkInterface != null) {
                            mCorporateNetworkInterface.onNetworkSelected(othersCircle);
                        }
                    }
                });
            }
            convertView = corporateConvertView;

        }else {
            convertView = ((LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(AppResources.Layouts.contact_item_exp_list, null);
            holder = new ViewHolder();

            holder.contactPhotoIv = (ImageView) convertView.findViewById(AppResources.Ids.contact_photo_iv);
            holder.contactNameTv = (TextView) convertView.findViewById(AppResources.Ids.contact_name_tv);
            holder.contactPhoneNumberTv = (TextView) convertView.findViewById(AppResources.Ids.contact_phonenumber_tv);
            holder.guardianSelectedIv = (ImageView) convertView.findViewById(AppResources.Ids.contact_guardian_selected_iv);
            holder.llStatusLayout = (LinearLayout) convertView.findViewById(AppResources.Ids.llStatusLayout);
            holder.btResend = (Button) convertView.findViewById(AppResources.Ids.contact_item_action_button);
            holder.btRemove = (Button) convertView.findViewById(AppResources.Ids.contact_item_remove_button);
            holder.grayLine = (View) convertView.findViewById(AppResources.Ids.gray_line);
            holder.clovetToClover = (ImageView) convertView.findViewById(AppResources.Ids.clover_arrow);
            holder.clover_type = (TextView) convertView.findViewById(AppResources.Ids.clover_type);
            holder.baseLayout = convertView;

            // The tag is cleared here, set by type below, and finally overwritten with the child
            // item at the end of this branch.
            holder.contactPhotoIv.setTag(null);
            holder.btResend.setText(context.getString(AppResources.Strings.re_invite));
            // Either branch keeps the button as the layout inflated it: VISIBLE stays VISIBLE and
            // any other state becomes GONE.
            if (holder.btResend.getVisibility() == View.VISIBLE) {
                holder.btResend.setVisibility(View.VISIBLE);
            } else {
                holder.btResend.setVisibility(View.GONE);
            }

            // Listeners capture this local because the holder field is replaced on the next
            // getChildView call.
            final ViewHolder finalHolder = holder;
            if (contact instanceof MyResponsibilitiesModel) {
                final MyResponsibilitiesModel myResponsibilitiesModel = (MyResponsibilitiesModel) getChild(groupPosition, childPosition);
                UserDataModel userData = myResponsibilitiesModel.getCreator();
                // A responsibility without a creator hides its row and returns early, so it gets
                // no listeners and no tag.
                if (userData == null) {
                    holder.baseLayout.setVisibility(View.GONE);
                    return convertView;
                }
                holder.contactNameTv.setText(userData.getName().toUpperCase());
                holder.clovetToClover.setBackgroundResource(AppResources.drawable.left_arrow_color);
                holder.clovetToClover.setRotation(-45);

                final String url = userData.getDpUrl();

                AppLogger.debug("phototest", "circle image respo mode " + url);
                holder.contactPhotoIv.setTag(myResponsibilitiesModel);
                // A null picture URL shows the placeholder profile icon; otherwise the loaded
                // bitmap is cropped to a circle before being shown.
                if (url == null) {
                    holder.contactPhotoIv.setImageResource(AppResources.drawable.profile_icon);
                } else {

                    ImageLoader.load(context, new ImageTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> glideAnimation) {
                            finalHolder.contactPhotoIv.setImageBitmap(CloveHelper.toCircleBitmap(resource));
                        }
                    }, url, myResponsibilitiesModel.getCreator().getProfilePictureName());
                }

                holder.contactPhoneNumberTv.setText(((MyResponsibilitiesModel) getChild(groupPosition, childPosition)).getCreator().getMobileNumber());

                // A status of 0 turns the action button into an accept button; any other status
                // hides it.
                if (myResponsibilitiesModel.getAcceptStatus() == 0) {
                    holder.btResend.setText(context.getString(AppResources.Strings.accept));
                    holder.btResend.setVisibility(View.VISIBLE);
                } else {
                    holder.btResend.setVisibility(View.GONE);
                }
                if (myResponsibilitiesModel.getIsNominee() == 1) {
                    holder.guardianSelectedIv.setImageResource(AppResources.drawable.guardian_icon);

                    holder.guardianSelectedIv.setVisibility(View.VISIBLE);
                    holder.clover_type.setText(context.getString(AppResources.Strings.guardian));
                    holder.clover_type.setTextColor(ContextCompat.getColor(context, AppResources.color.clove_fg_text_color));
                } else {
                    holder.guardianSelectedIv.setImageResource(AppResources.drawable.clover_selected2);
                    holder.clover_type.setText(context.getString(AppResources.Strings.cover));
                    holder.clover_type.setTextColor(ContextCompat.getColor(context, AppResources.color.clove_fg_text_color));
                }

                // NO_ACTION_YET shows the status area and wires the accept button. REJECT shows
                // the status area with the button hidden. Any other status hides the status area
                // and centres the name vertically.
                if (myResponsibilitiesModel.getAcceptStatus() == CloveCMNomineeAcceptStatus.NO_ACTION_YET.getIntValue()) {
                    holder.llStatusLayout.setVisibility(View.VISIBLE);
                    holder.btResend.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CloveHelper.logAnalyticsEvent(CloveAnalyticsEvent.TAP, "accept_invitation", "C22_Safety_Network_List", "fragment");
                            acceptResponsibility(groupPosition, childPosition);

                        }
                    });
                } else if (myResponsibilitiesModel.getAcceptStatus() == CloveCMNomineeAcceptStatus.REJECT.getIntValue()) {

                    holder.llStatusLayout.setVisibility(View.VISIBLE);
                    holder.btResend.setVisibility(View.GONE);
                } else {
                    holder.llStatusLayout.setVisibility(View.GONE);
                    holder.contactNameTv.setGravity(Gravity.CENTER_VERTICAL);
                }

            } else if(contact instanceof MyNomineeModel){

                final MyNomineeModel myNomineeModel = (MyNomineeModel) getChild(groupPosition, childPosition);
                // A nominee with no user id skips the picture entirely. One with an id but no user
                // object hides the row and returns early.
                if (myNomineeModel.getNomineeUserId() != null) {

                    if (myNomineeModel.getNomineeUser() == null) {
                        holder.baseLayout.setVisibility(View.GONE);
                        return convertView;
                    }

                    final String url = myNomineeModel.getNomineeUser().getDpUrl();

                    AppLogger.debug("phototest", "circle image My nominee model " + url);

                    holder.contactPhotoIv.setTag(myNomineeModel);
                    if (myNomineeModel.getNomineeUser() != null) {
                        if (url == null) {

                            holder.contactPhotoIv.setImageResource(AppResources.drawable.profile_icon);
                        } else {
                            ImageLoader.load(context, new ImageTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> glideAnimation) {
                                    finalHolder.contactPhotoIv.setImageBitmap(CloveHelper.toCircleBitmap(resource));
                                }
                            }, url, myNomineeModel.getNomineeUser().getProfilePictureName());
                        }
                    }
                }
                holder.clovetToClover.setBackgroundResource(AppResources.drawable.right_arrow_color);
                holder.clovetToClover.setRotation(-45);
                // For second-level invitees the tap reports the child to
                // onSecondLevelInviteeSelected; for every other item it re-invites through
                // onNomineeSelected and logs a reinvite tap with the mobile number.
                holder.btResend.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (contact instanceof  MySecondLevelInviteesModel){
                            CloveHelper.logAnalyticsEvent(CloveAnalyticsEvent.TAP, "clovers_accept", "C22_Safety_Network_List", "fragment");
                            mContactClickInterface.onSecondLevelInviteeSelected((MySecondLevelInviteesModel) getChild(groupPosition,childPosition));
                        } else {
                            CloveHelper.logAnalyticsEvent(CloveAnalyticsEvent.TAP, "re_invite_clover", "C22_Safety_Network_List", "fragment");
                            mContactClickInterface.onNomineeSelected(myNomineeModel);
                            CloveHelper.logAnalyticsModel(Event.kh_tap.toString(), CloveAnalyticsModel.create().setScreenName(Screen.safety_net_my_safety_contacts.toString()).setUiElementName(UiElement.reinvite_button.toString()).setDescription(Description.send_safety_contact_invite.toString()).addEntry(SafetyContact.safety_contact_number.toString(),myNomineeModel.getNomineeMobileNumber()));
                        }
                    }
                });
                // The image's tag holds the row's item so that the delete-toggle listener below
                // can tell invitees from nominees.
                holder.guardianSelectedIv.setTag(list.get(groupPosition).getItems().get(childPosition));
                // NO_ACTION_YET shows a RE-INVITE button and the guardian icon. Any other status
                // hides the button and shows the clover icon. The type checks further down can
                // override the icon again.
                if (myNomineeModel.getAcceptStatus() == CloveCMNomineeAcceptStatus.NO_ACTION_YET.getIntValue()) {

                    holder.btResend.setText("Re-Invite".toUpperCase());
                    holder.guardianSelectedIv.setImageResource(AppResources.drawable.guardian_icon);
                    holder.btResend.setVisibility(View.VISIBLE);
                } else {
                    holder.btResend.setText("ACCEPT");
                    holder.btResend.setVisibility(View.GONE);
                    holder.guardianSelectedIv.setImageResource(AppResources.drawable.clover_selected2);
                }
                holder.contactNameTv.setText(myNomineeModel.getNomineeName().toUpperCase());
                holder.contactPhoneNumberTv.setText(myNomineeModel.getNomineeMobileNumber());

                // The status area is hidden only for ACCEPT; NO_ACTION_YET, REJECT and any unknown
                // value all show it.
                if (myNomineeModel.getAcceptStatus() == CloveCMNomineeAcceptStatus.ACCEPT.getIntValue()) {
                    holder.llStatusLayout.setVisibility(View.GONE);
                } else if (myNomineeModel.getAcceptStatus() == CloveCMNomineeAcceptStatus.NO_ACTION_YET.getIntValue()) {
                    holder.llStatusLayout.setVisibility(View.VISIBLE);
                } else if (myNomineeModel.getAcceptStatus() == CloveCMNomineeAcceptStatus.REJECT.getIntValue()) {
                    holder.llStatusLayout.setVisibility(View.VISIBLE);
                } else {
                    holder.llStatusLayout.setVisibility(View.VISIBLE);
                }

                // These type overrides run after the status code, so invitees and second-level
                // invitees always end up with the clover icon and label. Second-level invitees
                // also always hide the action button and take their picture from the invitee user
                // instead.
                if (contact instanceof MySecondLevelInviteesModel) {
                    holder.guardianSelectedIv.setImageResource(AppResources.drawable.clover_selected2);
                    holder.btResend.setText("Accept");
                    holder.btResend.setVisibility(View.GONE);

                    holder.clover_type.setText(context.getString(AppResources.Strings.cover));
                    holder.clover_type.setTextColor(ContextCompat.getColor(context, AppResources.color.clove_fg_text_color));

                    MySecondLevelInviteesModel secondLevelInviteesModel = (MySecondLevelInviteesModel) getChild(groupPosition,childPosition);
                    if (secondLevelInviteesModel.getInviteeUser() != null) {
                        final String url = secondLevelInviteesModel.getInviteeUser().getDpUrl();
                        if (url == null) {
                            holder.contactPhotoIv.setImageResource(AppResources.drawable.profile_icon);
                        } else {
                            ImageLoader.load(context, new ImageTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> glideAnimation) {
                                    finalHolder.contactPhotoIv.setImageBitmap(CloveHelper.toCircleBitmap(resource));
                                }
                            }, url, secondLevelInviteesModel.getInviteeUser().getProfilePictureName());
                        }
                    }

                } else if(contact instanceof MyInviteesModel){
                    holder.guardianSelectedIv.setImageResource(AppResources.drawable.clover_selected2);
                    holder.clover_type.setText(context.getString(AppResources.Strings.cover));
                    holder.clover_type.setTextColor(ContextCompat.getColor(context, AppResources.color.clove_fg_text_color));
                }else {
                    holder.guardianSelectedIv.setImageResource(AppResources.drawable.guardian_icon);
                    holder.clover_type.setText(context.getString(AppResources.Strings.guardian));
                    holder.clover_type.setTextColor(ContextCompat.getColor(context, AppResources.color.clove_fg_text_color));
                }

            }
            // Every row that is not a responsibility gets a delete toggle on its status icon;
            // responsibility rows get none.
            if(!(contact instanceof MyResponsibilitiesModel) || contact instanceof  MySecondLevelInviteesModel ) {

                if (contact instanceof  MySecondLevelInviteesModel) {
                    // Two taps delete. The first swaps in the delete icon and sets the row's flag.
                    // The second shows a toast, sends the delete and puts the clover icon back.
                    // The flag lives in this row's holder, so toggles on different rows do not
                    // interfere.
                    holder.guardianSelectedIv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mPrevDrawable = context.getResources().getDrawable(AppResources.drawable.clover_selected2);
                            if(!finalHolder.isDelecteOptionShowing) {
                                finalHolder.guardianSelectedIv.setImageResource(AppResources.drawable.delete_icon);
                                finalHolder.isDelecteOptionShowing = true;
                            }
                            else{

                                CloveBaseActivity.makeToast(context, AppResources.Strings.deleting, Toast.LENGTH_SHORT).show();
                                CloveHelper.logAnalyticsEvent(CloveAnalyticsEvent.TAP, "remove_clover", "C22_Safety_Network_List", "fragment");
                                removeSecondLevelInvitee((MySecondLevelInviteesModel) contact);
                                finalHolder.guardianSelectedIv.setImageDrawable(mPrevDrawable);
                                finalHolder.isDelecteOptionShowing =false;
                            }
                        }
                    });
                } else {

                    holder.guardianSelectedIv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The branch follows the icon's tag: invitees restore the clover icon,
                            // and everything else is read as a nominee and restores the guardian
                            // icon.
                            if (v.getTag() instanceof  MyInviteesModel) {
                                MyInviteesModel myInviteesModel = (MyInviteesModel) v.getTag();

                                mPrevDrawable = context.getResources().getDrawable(AppResources.drawable.clover_selected2);
                                if(!finalHolder.isDelecteOptionShowing) {
                                    finalHolder.guardianSelectedIv.setImageResource(AppResources.drawable.delete_icon);
                                    finalHolder.isDelecteOptionShowing = true;

                                }
                                else{

                                    CloveBaseActivity.makeToast(context, AppResources.Strings.deleting, Toast.LENGTH_SHORT).show();
                                    CloveHelper.logAnalyticsEvent(CloveAnalyticsEvent.TAP, "remove_clover", "C22_Safety_Network_List", "fragment");
                                    removeContact(myInviteesModel);

                                    finalHolder.guardianSelectedIv.setImageDrawable(mPrevDrawable);
                                    finalHolder.isDelecteOptionShowing =false;
                                }
                            } else {
                                final MyNomineeModel myNomineeModel = (MyNomineeModel) v.getTag();

                                mPrevDrawable = context.getResources().getDrawable(AppResources.drawable.guardian_icon);
                                if(!finalHolder.isDelecteOptionShowing) {
                                    finalHolder.guardianSelectedIv.setImageResource(AppResources.drawable.delete_icon);
                                    finalHolder.isDelecteOptionShowing = true;

                                }
                                else {
                                    CloveHelper.logAnalyticsEvent(CloveAnalyticsEvent.TAP, "remove_guadian", "C22_Safety_Network_List", "fragment");
                                    // The toast is skipped when this is the last stored nominee,
                                    // because removeContact then shows its warning dialog instead
                                    // of deleting. Example: one stored nominee gives 1 - 1 = 0, so
                                    // there is no toast.
                                    int remaingNominee = AppDataStore.getNominees(context).size()-1;
                                    if (remaingNominee != 0 ){
                                        CloveBaseActivity.makeToast(context, AppResources.Strings.deleting, Toast.LENGTH_SHORT).show();
                                    }
                                    removeContact(myNomineeModel);
                                    finalHolder.guardianSelectedIv.setImageDrawable(mPrevDrawable);
                                    finalHolder.isDelecteOptionShowing = false;
                                }
                            }
                        }
                    });
                }
            }
            // If this row's delete icon is showing, a row tap only cancels it and restores the
            // icon for the row's type. Otherwise the tap opens the contact dialog for the item
            // stored in the photo's tag.
            holder.baseLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(finalHolder.isDelecteOptionShowing){
                        finalHolder.guardianSelectedIv.setImageResource((contact instanceof MyInviteesModel || contact instanceof MySecondLevelInviteesModel) ? AppResources.drawable.clover_selected2 : AppResources.drawable.guardian_icon);
                        finalHolder.isDelecteOptionShowing = false;

                    } else {
                        showContactDialog((MyNomineeModel) finalHolder.contactPhotoIv.getTag());
                    }
                }
            });
            holder.contactPhotoIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showContactDialog((MyNomineeModel) finalHolder.contactPhotoIv.getTag());
                }
            });
            // The direction arrow is hidden on every contact row, after the type-specific code has
            // styled it.
            holder.clovetToClover.setVisibility(View.GONE);
            // The final tag is the row's child item, which both the row and photo listeners pass
            // to showContactDialog.
            holder.contactPhotoIv.setTag(list.get(groupPosition).getItems().get(childPosition));
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child row can be selected, including rows hidden because their user data is
        // missing.
        return true;
    }
    /**
     * Counts items whose accept status is anything other than 1, across the four contact model
     * types. Items of other types, such as AngelNetwork, are not counted. The instanceof checks
     * run in order, so an item matching more than one type is counted once. Example: statuses 1, 0
     * and 2 give 2.
     */
    public int countPendingItems(Group group){
        int count =0;
        for (Object object : group.getItems()) {
            if (object instanceof MyResponsibilitiesModel) {
                MyResponsibilitiesModel responsibilitiesModel = (MyResponsibilitiesModel) object;
                if (responsibilitiesModel.getAcceptStatus() != 1) {
                    count += 1;
                }
            }
            else if (object instanceof MyNomineeModel){
                MyNomineeModel cloverModel = (MyNomineeModel)object;
                if (cloverModel.getAcceptStatus() != 1) {
                    count += 1;
                }
            }
            else if (object instanceof MyInviteesModel){
                MyInviteesModel myClovesModel = (MyInviteesModel)object;
                if (myClovesModel.getAcceptStatus() != 1) {
                    count += 1;
                }
            }
            else if (object instanceof MySecondLevelInviteesModel){
                MySecondLevelInviteesModel myClovesModel = (MySecondLevelInviteesModel)object;
                if (myClovesModel.getAcceptStatus() != 1) {
                    count += 1;
                }
            }
        }
        return count;
    }

    /**
     * Number of items (children) in the group, whatever their status.
     */
    public int getItemCount(Group group) {
        return group.getItems().size();
    }

    /**
     * Holds one contact row's views. isDelecteOptionShowing records whether the row currently
     * shows its delete icon and is false on every new holder.
     */
    public static class ViewHolder {

        public View baseLayout;
        public ImageView contactPhotoIv;
        public TextView contactNameTv;
        public TextView contactPhoneNumberTv;
        public ImageView guardianSelectedIv;
        public Button btResend;
        public ImageView clovetToClover;
        public TextView clover_type;
        public LinearLayout llStatusLayout;
        public TextView tvStatusText;
        Button btRemove;
        View grayLine;
        boolean isDelecteOptionShowing;


    }
    /**
     * Holds one corporate network row's views. isNetworkIconLoaded is never set to true in this
     * class, so it stays false.
     */
    public static class CorporateVH{
        public View baseLayout;
        public ImageView angelNetworkIconIv;
        public TextView angelNetworkNameTv;
        public TextView angelNetworkCitiesTv;
        public ImageView angelNetworkSelectedIv;
        public boolean isNetworkIconLoaded;
        public LinearLayout mSubscribeLayout;
        public ImageView mMoreInfo;
        public ImageView groupStatusIv;
    }

}
