/*
 * Handles a successful HTTP reply to a fragment's update request. On status OK it shows a success
 * toast and restarts the responsibilities service through the data store. Otherwise it logs the
 * server message and shows a long error toast. Every path, including a failure, hides the
 * fragment's progress bar.
 */
package lanvivel.commons.safetycommons;

import com.android.volley.Response;

import org.json.JSONObject;

import unnamed.AppResources;
import unnamed.AppDataStore;
import unnamed.AppLogger;

class UpdateResponseListener implements Response.Listener<JSONObject> {
    SelectedGuardianShowFragment fragment;

    @Override
    public void onResponse(JSONObject response) {
        handleUpdateResponse(response);
    }


    public void handleUpdateResponse(JSONObject response) {
        // A missing status or message key, or any other exception here, falls into the catch and
        // is reported like a server error.
        try {
            if (response.getString("status").equals("OK")) {
                // our api was happy
                fragment.showToast(fragment.getString(AppResources.string.update_success));
                // If this call throws after the toast, the catch still hides the progress bar and
                // shows the error text.
                AppDataStore.startResponsibilitiesService(fragment.getActivity());
                fragment.setProgressVisible(false);
            } else {
                // API was (probably) sad :-(
                fragment.setProgressVisible(false);
                AppLogger.debug(SelectedGuardianShowFragment.TAG, "Error msg : " + response.getString("message"));
                fragment.showErrorMessage(fragment.getString(AppResources.string.server_udpate_error_msg));

            }
        } catch (Exception e) {
            AppLogger.debug(SelectedGuardianShowFragment.TAG, "Json exception error parsing response " + e.toString());
            fragment.setProgressVisible(false);
            fragment.showErrorMessage(fragment.getString(AppResources.string.server_udpate_error_msg));
        }

    }
}
