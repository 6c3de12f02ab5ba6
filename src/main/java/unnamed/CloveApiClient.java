package unnamed;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.ClearCacheRequest;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

/**
 * The app's one way to its server: builds endpoint URLs from a single base URL and runs every
 * request on one Volley RequestQueue.
 *
 * The base URL (ending in '/') defaults to the string resource api_base_url; setBaseUrl points
 * the app at another server, for example a local replacement on http://127.0.0.1:PORT/. Absolute
 * URLs written in the code with one of the known server hosts are rewritten onto the same base
 * before they are sent, so every call follows the one setting.
 */
public class CloveApiClient {

    /**
     * Server hosts that appear in literal URLs. A URL starting with one of these prefixes is sent
     * to the base URL with the same path instead.
     */
    private static final String[] KNOWN_HOST_PREFIXES = {
            "https://prod.service.example/",
            "https://api.service.example/",
            "https://api.example/",
            "https://prod.backend.example/"
    };

    /**
     * Retry policies are shared by many requests, so they must keep no per-request state: both
     * send a request once (no retries, no backoff) and differ only in how long they wait.
     */
    public static RetryPolicy retryPolicy = new DefaultRetryPolicy(30000, 0, 0f);

    public static RetryPolicy shortRetryPolicy = new DefaultRetryPolicy(10000, 0, 0f);

    private static volatile String baseUrl;

    private static CloveApiClient instance;

    private final RequestQueue requestQueue;

    private CloveApiClient(Context context) {
        HurlStack.UrlRewriter urlRewriter = new HurlStack.UrlRewriter() {
            @Override
            public String rewriteUrl(String originalUrl) {
                return rewriteToBaseUrl(originalUrl);
            }
        };
        requestQueue = Volley.newRequestQueue(context, new HurlStack(urlRewriter));
    }

    /**
     * Returns the client, building it (and its RequestQueue) on first use from the application
     * context.
     */
    public static synchronized CloveApiClient getInstance() {
        if (instance == null) {
            instance = new CloveApiClient(AppContext.getContext());
        }
        return instance;
    }

    /**
     * Called when a user has signed up: the responses cached for the previous session are dropped
     * so no request is answered from them. The queue itself and its pending requests are kept.
     */
    public static synchronized void resetInstance() {
        if (instance != null) {
            RequestQueue queue = instance.requestQueue;
            queue.add(new ClearCacheRequest(queue.getCache(), null));
        }
    }

    /**
     * Points every call at another server. The URL gets a trailing '/' if it lacks one.
     */
    public static void setBaseUrl(String url) {
        baseUrl = url.endsWith("/") ? url : url + "/";
    }

    /**
     * The base URL in use: the one set by setBaseUrl, else the api_base_url resource.
     */
    private static String getBaseUrl() {
        String url = baseUrl;
        if (url == null) {
            setBaseUrl(AppContext.getContext().getString(R.string.api_base_url));
            url = baseUrl;
        }
        return url;
    }

    private static String rewriteToBaseUrl(String url) {
        String base = getBaseUrl();
        if (url.startsWith(base)) {
            return url;
        }
        for (String prefix : KNOWN_HOST_PREFIXES) {
            if (url.startsWith(prefix)) {
                return base + url.substring(prefix.length());
            }
        }
        return url;
    }

    /**
     * URL of an API endpoint; relPath has no leading '/'.
     */
    public String buildApiUrl(String relPath) {
        return getBaseUrl() + relPath;
    }

    /**
     * URL of an endpoint of the production (fitness) API, served under the same base URL.
     */
    public String buildProdUrl(String relPath) {
        return getBaseUrl() + relPath;
    }

    /**
     * URL of an endpoint under the base URL.
     */
    public String buildUrl(String relPath) {
        return getBaseUrl() + relPath;
    }

    /**
     * Queues a request for sending.
     */
    public void addRequest(Request<?> request) {
        requestQueue.add(request);
    }

    /**
     * Queues a request for sending; same as addRequest.
     */
    public void addToRequestQueue(Request<?> request) {
        addRequest(request);
    }

    /**
     * Cancels every queued or running request tagged with tag; their listeners are not called.
     */
    public void cancelRequests(Object tag) {
        requestQueue.cancelAll(tag);
    }

    /**
     * Cancels every queued or running request tagged with tag; same as cancelRequests.
     */
    public void cancelAll(Object tag) {
        cancelRequests(tag);
    }
}
