package lanvivel.commons.safetycommons;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import unnamed.AppResources;
import unnamed.AppLogger;

/**
 * Hides the spinner and shows the generic update error for any failure. The fragment field must be
 * set and the fragment attached.
 */
class UpdateErrorListener implements Response.ErrorListener {
    SelectedGuardianShowFragment fragment;

    /**
     * Callback method that an error has been occurred with the
     * provided error code and optional user-readable message.
     *
     * @param error error
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        AppLogger.debug(SelectedGuardianShowFragment.TAG, error.toString());
        fragment.setProgressVisible(false);
        fragment.showErrorMessage(fragment.getString(AppResources.string.server_udpate_error_msg));
    }
}
