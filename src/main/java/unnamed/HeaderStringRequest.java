package unnamed;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.Map;

/**
 * Request whose response body is delivered as a String, sending the given HTTP headers. With null
 * headers only Volley's default headers are sent.
 */
public class HeaderStringRequest extends StringRequest {

    private final Map<String, String> headers;

    public HeaderStringRequest(int method, String url, Map<String, String> headers,
                               Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
        this.headers = headers;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return headers != null ? headers : super.getHeaders();
    }
}
