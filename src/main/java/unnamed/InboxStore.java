package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import lanvivel.commons.inbox.model.InboxMessageModel;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Singleton that keeps the inbox messages in memory, newest first, mirrored as a JSON list in
 * private SharedPreferences.
 */
public class InboxStore {

    private static final String INBOX_PREFERENCES_FILE_NAME = "clove-inbox-preferences";
    private static final String INBOX_PREF_KEY = "clove-inbox";
    private static final String TAG = InboxStore.class.getName();

    private static InboxStore inboxStore = new InboxStore();

    /**
     * null means "not loaded yet".
     */
    private ArrayList<InboxMessageModel> messages;

    private Gson gson = new Gson();

    private InboxStore() {
    }

    public static synchronized InboxStore getInstance() {
        return inboxStore;
    }

    public synchronized ArrayList<InboxMessageModel> getMessages(Context context) {
        if (messages == null) {
            loadMessages(context);
        }
        return messages;
    }

    /**
     * Adds the message at the front, saves, and tells the screens on the bus.
     */
    public synchronized void addMessage(Context context, InboxMessageModel message) {
        getMessages(context).add(0, message);
        saveMessages(context, messages);
        BusProvider.getInstance().post(new InboxMessagesUpdatedEvent());
    }

    /**
     * Saves the given list as the inbox, e.g. the adapter's list after a swipe or an undo.
     */
    public synchronized void saveMessages(Context context, ArrayList<InboxMessageModel> messageList) {
        messages = messageList;
        SharedPreferences preferences = context.getApplicationContext().getSharedPreferences(
                INBOX_PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
        try {
            preferences.edit().putString(INBOX_PREF_KEY, gson.toJson(messages)).commit();
        } catch (Exception e) {
            AppLogger.debug(TAG, "Exception saving inbox to persistence");
        }
    }

    private void loadMessages(Context context) {
        SharedPreferences preferences = context.getApplicationContext().getSharedPreferences(
                INBOX_PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
        String data = preferences.getString(INBOX_PREF_KEY, null);
        if (data == null) {
            messages = new ArrayList<>();
        } else {
            Type listType = new TypeToken<ArrayList<InboxMessageModel>>() {
            }.getType();
            messages = gson.fromJson(data, listType);
        }
    }
}
