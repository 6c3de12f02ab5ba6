package unnamed;

import android.support.v4.app.Fragment;
import android.widget.Toast;

import lanvivel.commons.CloveBaseActivity;
import lanvivel.commons.analytics.CloveAnalyticsEvent;

/**
 * Base type for fragments: the screen name used in analytics, analytics events and the app's custom
 * toasts.
 */
public abstract class BaseFragment extends Fragment {

    /**
     * Name reported to analytics as the component name of this fragment's events.
     */
    public abstract String getScreenName();

    /**
     * Analytics failures are caught and logged so they never interrupt the caller.
     */
    public void logAnalyticsEvent(CloveAnalyticsEvent event, String desc, String context, String type) {
        CloveHelper.logAnalyticsEvent(event, desc, context, type);
    }

    /**
     * Returns an unshown toast with the app's custom layout, built on the host activity.
     */
    public Toast makeToast(String msg, int time) {
        return CloveBaseActivity.makeToast(getActivity(), msg, time);
    }

    /**
     * id must be a string resource.
     */
    public Toast makeToast(int id, int time) {
        return CloveBaseActivity.makeToast(getActivity(), id, time);
    }
}
