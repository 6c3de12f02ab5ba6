/*
 * Saves the current panic message as Gson JSON under a single preference key and removes it again.
 * One static Gson instance serves both calls.
 */
package lanvivel.commons.panicflow;

import android.content.Context;

import lanvivel.commons.smsmodule.PanicMessage;

import com.google.gson.Gson;

import java.util.ArrayList;

import unnamed.PrefKey;
import unnamed.PreferenceUtil;

public class PanicUtils {
    private static Gson gson = new Gson();
    ArrayList<PanicMessage> mPanicMessages;

    public static void savePanicMessage(Context baseContext, PanicMessage needyLocation) {
        // There is one slot, so each save replaces any earlier message.
        PreferenceUtil.put(baseContext, PrefKey.PANIC_MESSAGE_JSON, gson.toJson(needyLocation));
    }

    public static void clearPanicMessage(Context baseContext) {
        PreferenceUtil.remove(baseContext, PrefKey.PANIC_MESSAGE_JSON);
    }
}
