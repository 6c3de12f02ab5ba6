/*
 * Keeps the list of received panic messages in memory and mirrors it as one JSON string in a
 * private SharedPreferences file. The single instance is created eagerly. Each public method first
 * loads the list from preferences if it is still null, and each change writes the whole list back
 * with a synchronous commit. Messages are kept newest first, with at most one entry per panic code
 * among those added through addPanicMessage, so index 0 is the latest.
 */
package lanvivel.commons.panichandlernew;

import android.content.Context;
import android.content.SharedPreferences;

import lanvivel.commons.smsmodule.PanicMessage;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import unnamed.AppLogger;

public class ClovePanicPersistanceManager {

    private static final String PANIC_PREFERENCES_FILE_NAME = "clove-panic-preferences";
    private static final String PANIC_PREF_KEY = "clove-panic";

    // panic messages persistent
    private static ClovePanicPersistanceManager clovePanicPersistenceManager =  new ClovePanicPersistanceManager();
    /**
     * null means "not loaded yet". Each public accessor loads the list on first use.
     */
    private ArrayList<PanicMessage> mPanicMessages;

    private static final String TAG = ClovePanicPersistanceManager.class.getName();

    private ClovePanicPersistanceManager() {
        mPanicMessages = null;
    }

    public static synchronized ClovePanicPersistanceManager getInstance() {
        return clovePanicPersistenceManager;
    }

    Gson gson = new Gson();

    private void savePanicMessages(Context context) {
        SharedPreferences preferences = context.getApplicationContext().getSharedPreferences(
                PANIC_PREFERENCES_FILE_NAME, Context.MODE_PRIVATE
        );
        try {
            if (mPanicMessages != null) {
                // Gson turns the whole list into one JSON array. commit blocks until the value is
                // written, so a load right afterwards sees the change.
                preferences.edit().putString(PANIC_PREF_KEY, gson.toJson(mPanicMessages)).commit();
            }
        } catch (Exception e) {
            AppLogger.debug(TAG, "Exception saving inbox to persistence");
        }
    }


    private void loadPanicMessages(Context context) {
        SharedPreferences preferences = context.getApplicationContext().getSharedPreferences(
                PANIC_PREFERENCES_FILE_NAME, Context.MODE_PRIVATE
        );
        String data = preferences.getString(PANIC_PREF_KEY, null);
        // A missing stored value yields an empty list rather than null, so callers can iterate at
        // once.
        if (data == null) {
            mPanicMessages = new ArrayList<PanicMessage>();
        } else {
            // The TypeToken keeps the element type, so Gson builds PanicMessage objects instead of
            // generic maps.
            Type listType = new TypeToken<List<PanicMessage>>(){}.getType();
            mPanicMessages = gson.fromJson(data, listType);
        }

    }


    /**
     * Returns the cached list itself. Changes a caller makes to it are not saved until another
     * method here saves.
     */
    public ArrayList<PanicMessage> getPanicMessages(Context c) {
        if (mPanicMessages == null) {
            loadPanicMessages(c);
        }
        return mPanicMessages;
    }

    public void addPanicMessage(Context context, PanicMessage message) {
        if (mPanicMessages == null) {
            loadPanicMessages(context);
        }

        // Removing any entry with the same code first, then inserting at index 0, moves a repeated
        // panic to the top: [B, A] plus a new A gives [A, B]. This path can save twice.
        removePanicMessage(context, message.getPanicCode());

        mPanicMessages.add(0, message);
        savePanicMessages(context);
    }

    public PanicMessage getPanicMessageById(Context context, String panicCode) {
        if (mPanicMessages == null) {
            loadPanicMessages(context);
        }

        PanicMessage match = null;

        for (PanicMessage p : mPanicMessages) {
            // Stored codes must not be null, since equals is called on them. The first match wins,
            // and null means there was none.
            if (p.getPanicCode().equals(panicCode)) {
                match = p;
                break;
            }
        }

        return match;
    }


    public void removePanicMessage(Context context, String panicCode) {
        if (mPanicMessages == null) {
            loadPanicMessages(context);
        }

        PanicMessage match = null;

        for (PanicMessage p : mPanicMessages) {
            if (p.getPanicCode().equals(panicCode)) {
                match = p;
                break;
            }
        }

        // Nothing is written when no entry matches.
        if (match != null) {
            AppLogger.debug("Alex","removing "+panicCode);
            mPanicMessages.remove(match);
            savePanicMessages(context);
        }
    }


    public int getPanicMessageCount(Context context){
        if (mPanicMessages == null) {
            loadPanicMessages(context);
        }
        return mPanicMessages.size();
    }

    public boolean isAllMessagesRead(Context context) {
        if (mPanicMessages == null) {
            loadPanicMessages(context);
        }

        for (PanicMessage p : mPanicMessages) {
            // Returns true only if every entry is second level; an empty list returns true.
            if (p.isSecondLevel() != true) {
                return false;
            }
        }
        return true;
    }


    public String getFirstPanicMessageId(Context context) {
        if (mPanicMessages == null) {
            loadPanicMessages(context);
        }
        // Returns the code of the newest message, or null when the list is empty.
        return (mPanicMessages.size() > 0)? mPanicMessages.get(0).getPanicCode() : null;
    }

    public void clearPanicMessages(Context context) {
        // The list is loaded first, as in the other accessors.
        if (mPanicMessages == null) {
            loadPanicMessages(context);
        }
        // Saving the emptied list stores [], so a later load returns nothing rather than the old
        // entries.
        mPanicMessages.clear();
        savePanicMessages(context);
    }
}
