package unnamed;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

import java.util.Map;

/**
 * JSON request/response call that sends the given HTTP headers (for example x-clove-auth-token or
 * x-clove-user-id). With null headers only Volley's default headers are sent.
 */
public class HeadersJsonRequest extends JsonObjectRequest {

    private final Map<String, String> headers;

    public HeadersJsonRequest(int method, String url, JSONObject jsonRequest,
                              Response.Listener<JSONObject> listener, Response.ErrorListener errorListener,
                              Map<String, String> headers) {
        super(method, url, jsonRequest, listener, errorListener);
        this.headers = headers;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return headers != null ? headers : super.getHeaders();
    }
}
