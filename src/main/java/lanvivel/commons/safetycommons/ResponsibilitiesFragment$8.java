package lanvivel.commons.safetycommons;

import com.android.volley.Response;

import org.json.JSONObject;

import unnamed.AppResources;
import unnamed.AppDataStore;
import unnamed.AppLogger;

/**
 * Handles an update response. Only a status of "OK" counts as success; it restarts the
 * responsibilities service so the list refreshes through the bus. Any other status, or a missing
 * key, shows the error toast. Every path hides the progress bar.
 */
class ResponsibilitiesFragment$8 implements Response.Listener<JSONObject> {
    ResponsibilitiesFragment fragment;

    @Override
    public void onResponse(JSONObject response) {
        try {
            if (response.getString("status").equals("OK")) {
                this.fragment.showShortToast(this.fragment.getString(AppResources.Strings.update_success));
                AppDataStore.startResponsibilitiesService(this.fragment.getActivity());
                this.fragment.setProgressBarVisible(false);
            } else {
                this.fragment.setProgressBarVisible(false);
                AppLogger.debug(ResponsibilitiesFragment.TAG, "Error msg : " + response.getString("message"));
                this.fragment.showLongToast(this.fragment.getString(AppResources.Strings.server_udpate_error_msg));
            }
        } catch (Exception e) {
            AppLogger.debug(ResponsibilitiesFragment.TAG, "Json exception error parsing response " + e.toString());
            this.fragment.setProgressBarVisible(false);
            this.fragment.showLongToast(this.fragment.getString(AppResources.Strings.server_udpate_error_msg));
        }
    }
}
