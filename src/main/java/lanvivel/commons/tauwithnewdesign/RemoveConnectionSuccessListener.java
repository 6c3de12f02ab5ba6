/*
 * Success callback for a connection-removal request: it logs the reply, hides the spinner, removes
 * the row at position from the fragment's list and refreshes the adapter.
 */
package lanvivel.commons.tauwithnewdesign;

import com.android.volley.Response;

import org.json.JSONObject;

import unnamed.AppLogger;

class RemoveConnectionSuccessListener implements Response.Listener<JSONObject> {

    MyConnectionListFragment fragment;
    /**
     * Index into fragment.mModelList at the time the response arrives.
     */
    int position;

    @Override
    public void onResponse(JSONObject response) {
        AppLogger.debug("basavaraj", "Response " + response.toString());
        fragment.showProgress(false);
        fragment.mModelList.remove(position);
        fragment.mThinkingAboutYouConnectionListAdapter
                .notifyDataSetChanged();
    }
}
