/*
 * Lets the user pick one contact as the recipient and sends that choice to the server. Contacts
 * come from a shared cache in onStart or, when the cache holds nothing, from a background task
 * that loads and then caches them; the refresh icon forces that reload while it spins. Search text
 * filters the adapter, and Done takes the adapter's selected contact, posts it as the current
 * config, stores the returned connection, starts the connection list service and closes the
 * screen. rotateAnim is shared between the click handler and the task: it decides whether a load
 * shows the progress bar or only the spinning icon.
 */
package lanvivel.commons.thinkingaboutyou;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import lanvivel.commons.CloveBaseActivity;
import lanvivel.commons.analytics.CloveAnalyticsEvent;
import lanvivel.commons.analytics.CloveAnalyticsModel;
import lanvivel.commons.analytics.Description;
import lanvivel.commons.analytics.Event;
import lanvivel.commons.analytics.Screen;
import lanvivel.commons.analytics.UiElement;
import lanvivel.commons.tauwithnewdesign.TayBuddiesActivity;
import lanvivel.commons.tauwithnewdesign.ThinkingAboutYouWihtSlideLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

import unnamed.AppDataStore;
import unnamed.AppLogger;
import unnamed.AppResources;
import unnamed.ApiResponse;
import unnamed.CloveApiClient;
import unnamed.CloveHelper;
import unnamed.ContactCache;
import unnamed.Contact;
import unnamed.HeadersJsonRequest;
import unnamed.PhoneNumberHelper;

/**
 * Passes itself to the contact adapter as the selection callback, so the adapter can report back
 * to this activity.
 */
public class ChooseContactsForThinkingAboutYou extends CloveBaseActivity implements TAUContactSelectInterface {

  private static final String TAG = ChooseContactsForThinkingAboutYou.class.getSimpleName();
  private RecyclerView mRecyclerView;
  private LinearLayoutManager mLayoutManager;
  private SearchView mSearchContacts;
  private Button doneButton;
  Gson gson=new Gson();
  ShowContactsForTAUSelectAdapter mShowContactsAdapter;
  ArrayList<Contact> mContacts;
  private Toolbar mToolbar;
  private ProgressBar mProgressBar;
  /**
   * Cleared and refilled with exactly one contact each time Done succeeds in finding a selection;
   * the success toast reads index 0 from it.
   */
  private ArrayList<Contact> mSelectedContacts = new ArrayList<>();
  private int MAX_PRIVACY_CONTACTS = 1;
  private ImageView mRefresh;
  /**
   * Stays null until the first refresh tap and is never reset afterwards. RetrieveContactsTask
   * treats null as a first load and shows the progress bar; once set, later loads only spin the
   * icon.
   */
  private RotateAnimation rotateAnim;

  @Override public String getScreenName() {
    return Screen.tau_specialone_invite.toString();
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(AppResources.Layouts.activity_choose_contacts_for_thinking_about_you);
    setupToolbar(AppResources.Strings.thinking_about_you, AppResources.color.tay_primary_color,
        AppResources.color.tay_primary_dark_color);

    mRecyclerView = (RecyclerView) findViewById(AppResources.Ids.notify_contacts_lv);
    mProgressBar = (ProgressBar) findViewById(AppResources.Ids.notify_contacts_progressbar);
    doneButton = (Button) findViewById(AppResources.Ids.done_button);
    mSearchContacts = (SearchView) findViewById(AppResources.Ids.configure_privacy_searchcontacts);
    mRefresh = (ImageView) findViewById(AppResources.Ids.refresh);
    mRefresh.setVisibility(View.VISIBLE);

    mSearchContacts.setIconifiedByDefault(false);
    mSearchContacts.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
      @Override public boolean onQueryTextSubmit(String s) {
        return false;
      }

      // The query is lowercased with the device locale before filtering. Text typed before any
      // adapter exists is not lost, because showContacts re-applies the current query to each new
      // adapter.
      @Override public boolean onQueryTextChange(String s) {

        if (mShowContactsAdapter != null) {
          mShowContactsAdapter.filterContacts(s.toLowerCase(Locale.getDefault()));
        }
        return false;
      }
    });

    mSearchContacts.setOnCloseListener(new SearchView.OnCloseListener() {
      @Override public boolean onClose() {
        if (mShowContactsAdapter != null) {
          // Passing null to the filter clears it when the search view closes.
          mShowContactsAdapter.filterContacts(null);
        }
        return false;
      }
    });

    mToolbar = (Toolbar) findViewById(AppResources.Ids.tau_tool_bar);
    setToolbarTitle(AppResources.Strings.thinking_about_you);

    mRefresh.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {

        // Rotates about the icon's own center (0.5 of its width and height), one full turn every
        // 2000 ms, repeating until onContactsLoaded clears the animation.
        rotateAnim = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF,
            0.5f, Animation.RELATIVE_TO_SELF,
            0.5f);
        rotateAnim.setInterpolator(new LinearInterpolator());
        rotateAnim.setDuration(2000);
        rotateAnim.setRepeatCount(Animation.INFINITE);
        mRefresh.startAnimation(rotateAnim);
        // Always reloads from the device, bypassing the cache; the result then replaces the cached
        // list.
        new RetrieveContactsTask(getApplicationContext()).execute();

        // The caller's screen, given as a class simple name and matched case-insensitively,
        // decides which screen name the analytics event uses. A missing or unmatched value logs
        // nothing.
        String sourceScreen = getIntent().getStringExtra("source_screen");
        if (sourceScreen != null) {
          if (sourceScreen.equalsIgnoreCase(TayBuddiesActivity.class.getSimpleName())) {
            CloveHelper.logAnalyticsModel(Event.kh_tap.toString(), CloveAnalyticsModel.create()
                .setScreenName(Screen.tau_manage_specialone.toString())
                .setUiElementName(UiElement.refresh_button.toString())
                .setDescription(Description.refresh_contact_list.toString()));
          } else if (sourceScreen.equalsIgnoreCase(
              ThinkingAboutYouWihtSlideLayout.class.getSimpleName())) {
            CloveHelper.logAnalyticsModel(Event.kh_tap.toString(), CloveAnalyticsModel.create()
                .setScreenName(Screen.tau_messages_screen.toString())
                .setUiElementName(UiElement.refresh_button.toString())
                .setDescription(Description.refresh_contact_list.toString()));
          }
        }
      }
    });

    doneButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {

        // Null either when no adapter exists yet or when nothing is selected; both cases lead to
        // the toast below.
        Contact contact = mShowContactsAdapter != null ? mShowContactsAdapter.getSelectedContact() : null;
        if (contact != null) {
          mSelectedContacts.clear();
          mSelectedContacts.add(contact);

          // The flag is stored before the request goes out and does not depend on its outcome.
          AppDataStore.setThinkingAboutYou(ChooseContactsForThinkingAboutYou.this, true);

          // Stays visible until sendTauConfig's response or error handler hides it.
          setProgressVisible(true);
          //Call API to set recipient
          CloveHelper.logAnalyticsEvent(CloveAnalyticsEvent.TAP, "Confirm_TAY_Recipient_Change",
              "C40_Select_TAY_Recipient", "dialog");
          CloveHelper.logAnalyticsModel(Event.kh_tap.toString(), CloveAnalyticsModel.create()
              .setScreenName(Screen.tau_specialone_invite.toString())
              .setUiElementName(UiElement.ok_button.toString())
              .setDescription(Description.send_invite.toString()));
          sendTauConfig(contact);
        } else {
          Toast.makeText(ChooseContactsForThinkingAboutYou.this, "Please select one contact",
              Toast.LENGTH_SHORT).show();
        }
      }
    });
    // Tells RecyclerView that content changes never resize the list view itself, so item updates
    // skip a full relayout.
    mRecyclerView.setHasFixedSize(true);
    mLayoutManager = new LinearLayoutManager(this);
    mRecyclerView.setLayoutManager(mLayoutManager);
  }

  /**
   * A non-null cached list, even an empty one, is shown without reloading. Its items are copied
   * into a new list, so later changes to mContacts do not touch the cache's list.
   */
  @Override protected void onStart() {
    ArrayList<Contact> contacts = ContactCache.getInstance().getContacts();
    if (contacts == null) {
      new RetrieveContactsTask(this).execute();
    } else {
      mContacts = new ArrayList<>();
      mContacts.addAll(contacts);
      showContacts(mContacts);
    }
    super.onStart();
  }

  /**
   * Package-private so ConfirmRecipientChangeListener can drive it. It toggles the same progress
   * bar as setSpinnerVisible.
   */
  void setProgressVisible(boolean b) {
    if (b) {
      mProgressBar.setVisibility(View.VISIBLE);
    } else {
      mProgressBar.setVisibility(View.GONE);
    }
  }

  /**
   * Posts the recipient's name and E.164 number with shareLocation and makeCurrentConfig set to
   * true, and sends the current user id as a header. On an "OK" status it saves the returned
   * connection, starts the connection list service, shows a toast and finishes; any other status
   * hides the progress bar and asks the user to retry.
   */
  void sendTauConfig(Contact contact) {
    CloveHelper.logAnalyticsEvent(CloveAnalyticsEvent.API_CALL, "tau Config",
        "C40_Select_TAY_Recipient", "dialog");
    HashMap<String, String> userMap = new HashMap<>();
    userMap.put("x-clove-user-id", AppDataStore.getUserData(this).getUserId());
    // The number can come back null, as the checks below allow for. The request is still sent, but
    // the toasts then show the SIM card message instead.
    final String verifiedPhoneNumber = PhoneNumberHelper.toE164Number(this, contact.getPhoneNumber());
    try {
      JSONObject object = new JSONObject();
      object.put("recipientName", contact.getName());
      object.put("recipientMobileNumber", verifiedPhoneNumber);
      object.put("shareLocation", true);
      object.put("makeCurrentConfig", true);

      String url = CloveApiClient.getInstance().buildApiUrl("thinkingAboutYou/config");
      HeadersJsonRequest jsonRequest =
          new HeadersJsonRequest(Request.Method.POST, url, object, new Response.Listener() {
            @Override public void onResponse(Object response) {
              handleResponse((JSONObject) response);
            }

            public void handleResponse(JSONObject response) {
              AppLogger.debug("jdoe", "Response " + response.toString());
              if (response != null) {

                // The anonymous TypeToken subclass keeps the generic argument, so Gson builds the
                // data field as a TAUConnectionModel that the cast below can use.
                ApiResponse apiResponse =
                    gson.fromJson(response.toString(),
                        new TypeToken<ApiResponse<TAUConnectionModel>>() {
                        }.getType());

                // TAU config saved successfully.
                if (apiResponse.getStatus().equals("OK")) {
                  final TAUConnectionModel tauConnectionModel = (TAUConnectionModel) apiResponse.getData();
                  AppDataStore.saveTauConnection(ChooseContactsForThinkingAboutYou.this, tauConnectionModel);

                  setProgressVisible(false);
                  AppDataStore.startConnectionListService(ChooseContactsForThinkingAboutYou.this);
                  // The name is read from mSelectedContacts, which the Done handler filled before
                  // calling this method.
                  if(verifiedPhoneNumber != null) {
                    makeToast(ChooseContactsForThinkingAboutYou.this,
                        getString(
                            AppResources.Strings.you_have_selected) + mSelectedContacts.get(0).getName(),
                        Toast.LENGTH_LONG).show();
                  }
                  else
                  {
                    makeToast(ChooseContactsForThinkingAboutYou.this,
                        AppResources.Strings.insert_sim_card, Toast.LENGTH_LONG).show();
                  }
                  // Reached only on an "OK" status; a failure keeps the screen open so the user
                  // can pick again.
                  finish();
                } else {
                  setProgressVisible(false);
                  Toast.makeText(ChooseContactsForThinkingAboutYou.this,
                      "Could not update the contact, please try again", Toast.LENGTH_LONG).show();
                }
              }
            }
          }, new Response.ErrorListener() {

            @Override public void onErrorResponse(VolleyError error) {
              AppLogger.debug(TAG, "Volley Error for removing user : " + error);
              CloveHelper.logAnalyticsEvent(CloveAnalyticsEvent.API_ERROR,
                  "tau Config" + error.toString(), "C40_Select_TAY_Recipient", "activity");
              // A null number means the failure is reported as the SIM card message rather than
              // the generic retry text.
              if(verifiedPhoneNumber != null) {
                Toast.makeText(ChooseContactsForThinkingAboutYou.this,
                    "Could not update the contact, please try again", Toast.LENGTH_LONG).show();
              }
              else
              {
                makeToast(ChooseContactsForThinkingAboutYou.this,
                    AppResources.Strings.insert_sim_card, Toast.LENGTH_LONG).show();
              }
              setProgressVisible(false);
            }
          }, userMap);

      // Tagging with the class's simple name lets all of this screen's requests be cancelled as a
      // group through the API client.
      jsonRequest.setTag(TAG);
      CloveApiClient.getInstance().addRequest(jsonRequest);
    } catch (Exception ex) {
      CloveHelper.logAnalyticsEvent(CloveAnalyticsEvent.API_ERROR, "tau Config" + ex.toString(),
          "C40_Select_TAY_Recipient", "activity");
      AppLogger.debug(TAG, "Exception : " + ex.toString());
    }
  }

  /**
   * The analytics event is logged after the base class has handled the back press.
   */
  @Override public void onBackPressed() {
    super.onBackPressed();
    CloveHelper.logAnalyticsModel(Event.kh_tap.toString(), CloveAnalyticsModel.create()
        .setScreenName(Screen.tau_specialone_invite.toString())
        .setUiElementName(UiElement.back_button.toString())
        .setDescription(Description.tau_messages_screen.toString()));
  }

  /**
   * Builds a fresh adapter on every load and re-applies the search view's current query, so a
   * reload keeps the user's filter.
   */
  private void showContacts(ArrayList<Contact> contacts) {
    mContacts = contacts;
    mShowContactsAdapter = new ShowContactsForTAUSelectAdapter(this, mContacts, this);
    mShowContactsAdapter.filterContacts(mSearchContacts.getQuery().toString());
    mRecyclerView.setAdapter(mShowContactsAdapter);
  }

  /**
   * Loads contacts on a background thread. onPreExecute and onPostExecute run on the main thread,
   * so they can touch this activity's views and fields.
   */
  class RetrieveContactsTask extends AsyncTask<Void, Void, ArrayList<Contact>> {
    private final Context mContext;

    public RetrieveContactsTask(Context context) {
      mContext = context;
    }

    @Override protected void onPreExecute() {
      super.onPreExecute();
      // Shows the progress bar only for a load that no refresh tap started.
      if (rotateAnim == null) {
        setSpinnerVisible(true);
      }
    }

    @Override protected ArrayList<Contact> doInBackground(Void... voids) {
      return CloveHelper.loadContacts(mContext);
    }

    @Override protected void onPostExecute(ArrayList<Contact> contacts) {
      onContactsLoaded(contacts);
    }

    /**
     * Caches the list, shows it, hides the progress bar and stops the refresh spin, in that order.
     * An exception at any step is only logged, and the steps after it are skipped.
     */
    protected void onContactsLoaded(ArrayList<Contact> contacts) {
      try {
        ContactCache.getInstance().saveContacts(contacts);

        showContacts(contacts);
        setSpinnerVisible(false);
        // Clearing the view's animation stops the infinite rotation started by the refresh click.
        if (rotateAnim != null && rotateAnim.hasStarted()) {
          mRefresh.setAnimation(null);
        }
      } catch (Exception ex) {
        AppLogger.debug(TAG, ex.toString());
      }
    }
  }

  private void setSpinnerVisible(boolean b) {
    if (b) {
      mProgressBar.setVisibility(View.VISIBLE);
    } else {
      mProgressBar.setVisibility(View.GONE);
    }
  }
}
