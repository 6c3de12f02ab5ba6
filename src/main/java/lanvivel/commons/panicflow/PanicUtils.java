package lanvivel.commons.panicflow;

import android.content.Context;

import lanvivel.commons.smsmodule.PanicMessage;

import com.google.gson.Gson;

import java.util.ArrayList;

import unnamed.PrefKeys;
import unnamed.PreferenceHelper;

/**
 * Stores the current panic message as JSON under a single preference key. Saving replaces any
 * earlier message, and clearing removes it.
 */
public class PanicUtils {
    private static Gson gson = new Gson();
    ArrayList<PanicMessage> mPanicMessages;

    public static void savePanicMessage(Context baseContext, PanicMessage needyLocation) {
        PreferenceHelper.put(baseContext, PrefKeys.PANIC_MESSAGE_JSON, gson.toJson(needyLocation));
    }

    public static void clearPanicMessage(Context baseContext) {
        PreferenceHelper.remove(baseContext, PrefKeys.PANIC_MESSAGE_JSON);
    }
}
