package lanvivel.commons.safetycommons;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import unnamed.AppResources;
import unnamed.AppLogger;

/**
 * On a network or server error, this logs the error, hides the progress bar and shows the long
 * error toast. It does not retry.
 */
class ResponsibilitiesFragment$9 implements Response.ErrorListener {
    ResponsibilitiesFragment fragment;

    @Override
    public void onErrorResponse(VolleyError error) {
        AppLogger.debug(ResponsibilitiesFragment.TAG, error.toString());
        this.fragment.setProgressBarVisible(false);
        this.fragment.showLongToast(this.fragment.getString(AppResources.Strings.server_udpate_error_msg));
    }
}
