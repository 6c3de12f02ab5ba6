package lanvivel.commons.safetycommons;

import com.android.volley.Response;

import org.json.JSONObject;

import unnamed.AppDataStore;
import unnamed.AppLogger;
import unnamed.AppResources;

/**
 * Handles replies to an update request for the fragment held in this$0. this$0 must be set before
 * a reply arrives.
 */
class SafetyFragment$15 implements Response.Listener<JSONObject> {
    SafetyFragment this$0;

    public void onResponse(JSONObject response) {
        handleUpdateResponse(response);
    }

    /**
     * A status of "OK" shows success and restarts the responsibilities service. A missing key or a
     * null reply is treated as a failure.
     */
    public void handleUpdateResponse(JSONObject response) {
        try {
            if (response.getString("status").equals("OK")) {
                SafetyFragment.displayToast(this.this$0, this.this$0.getString(AppResources.Strings.update_success));
                AppDataStore.startResponsibilitiesService(this.this$0.getActivity());
                this.this$0.showLoading(false);
            } else {
                this.this$0.showLoading(false);
                AppLogger.debug(SafetyFragment.TAG, "Error msg : " + response.getString("message"));
                SafetyFragment.displayToast(this.this$0, this.this$0.getString(AppResources.Strings.server_udpate_error_msg));
            }
        } catch (Exception e) {
            AppLogger.debug(SafetyFragment.TAG, "Json exception error parsing response " + e.toString());
            this.this$0.showLoading(false);
            SafetyFragment.displayToast(this.this$0, this.this$0.getString(AppResources.Strings.server_udpate_error_msg));
        }
    }
}
