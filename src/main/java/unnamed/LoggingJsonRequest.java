/*
 * Wraps Volley's JsonObjectRequest so that each request built through it writes one debug line
 * with the HTTP method name, the URL and, when there is one, the JSON body. Sending the request
 * and handling its response stay with the Volley superclass.
 */
package unnamed;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

/**
 * JSON request/response call that logs the call (method, URL and body) when it is made.
 */
public class LoggingJsonRequest extends JsonObjectRequest {

    private static final String TAG = "LoggingJsonRequest";

    public LoggingJsonRequest(int method, String url, JSONObject jsonRequest,
                              Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
        // Logging happens in the constructor, so a request is logged as soon as it is built, even
        // if it is never queued. A null body adds nothing, so a GET logs just "GET" and its URL.
        AppLogger.debug(TAG, methodName(method) + " " + url + (jsonRequest != null ? " " + jsonRequest.toString() : ""));
    }

    /**
     * Maps Volley's method constants to readable names; any value not listed, such as Volley's -1
     * get-or-post constant, gets the default label.
     */
    private static String methodName(int method) {
        switch (method) {
            case Request.Method.GET:
                return "GET";
            case Request.Method.POST:
                return "POST";
            case Request.Method.PUT:
                return "PUT";
            case Request.Method.DELETE:
                return "DELETE";
            case Request.Method.HEAD:
                return "HEAD";
            case Request.Method.OPTIONS:
                return "OPTIONS";
            case Request.Method.TRACE:
                return "TRACE";
            case Request.Method.PATCH:
                return "PATCH";
            default:
                return "GET_OR_POST";
        }
    }
}
