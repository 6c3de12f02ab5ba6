package lanvivel.commons.safetycommons;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import unnamed.AppLogger;
import unnamed.AppResources;

/**
 * Network or server errors hide the loader and show the update error toast.
 */
class SafetyFragment$16 implements Response.ErrorListener {
    SafetyFragment this$0;

    public void onErrorResponse(VolleyError error) {
        AppLogger.debug(SafetyFragment.TAG, error.toString());
        this.this$0.showLoading(false);
        SafetyFragment.displayToast(this.this$0, this.this$0.getString(AppResources.Strings.server_udpate_error_msg));
    }
}
