/*
 * Error callback for a connection-removal request: it hides the fragment's spinner, logs an API
 * error event and the error, and shows a generic error toast.
 */
package lanvivel.commons.tauwithnewdesign;

import lanvivel.commons.analytics.CloveAnalyticsEvent;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import unnamed.AppLogger;
import unnamed.AppResources;
import unnamed.CloveHelper;

class RemoveConnectionErrorListener implements Response.ErrorListener {

    /**
     * Dereferenced without a check, so it must be set before any error can be delivered.
     */
    MyConnectionListFragment fragment;

    @Override
    public void onErrorResponse(VolleyError error) {
        fragment.showProgress(false);
        CloveHelper.logAnalyticsEvent(CloveAnalyticsEvent.API_ERROR, "Remove_TAY_From" + error.toString(), "C39_TAY_Network", "fragment");
        AppLogger.debug(MyConnectionListFragment.TAG, "Volley Error for removing user : " + error);
        fragment.makeToast(AppResources.Strings.unexpected_error, 1).show();
    }
}
