/*
 * A screen builds the payload JSON, creates one service per submission and calls
 * sendSignUpRequest. That call picks the HTTP method and URL, builds the whole multipart body in
 * memory, then queues a Volley request whose two listeners report back through the
 * SignUpValidationCallBacks given to the constructor. The nested SignUpRequest only carries the
 * prepared bytes and turns the reply body into a SignUpResponse with Gson. Every failure path
 * switches loading off before reporting the error, but the success path calls only
 * onSignUpSuccess, so the success callback has to end the loading state itself.
 */
package lanvivel.commons.social.server;

import android.app.Activity;

import lanvivel.commons.model.Model;

import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

import unnamed.AppLogger;
import unnamed.AppResources;
import unnamed.CloveApiClient;

/**
 * Sends the profile form to the server: a new profile is registered with POST users, an edit of
 * an existing user goes out as PUT users/{existingUserId}. The body is multipart/form-data with
 * the payload JSON in the part "registration" and, when a photo file is given, the photo in the
 * part "profilePicture". The answer {"status":"OK","data":user} reaches onSignUpSuccess; any other
 * status or a network error turns the loading state off and reaches onSignUpError.
 */
public class SignUpService {

    private static final String TAG = SignUpService.class.getSimpleName();

    /**
     * All state is fixed at construction, so one instance describes one submission. Calling
     * sendSignUpRequest twice rebuilds the body, reads the photo again and queues a second
     * request.
     */
    private final Activity activity;
    private final SignUpType signUpType;
    private final String payloadJson;
    private final String existingUserId;
    private final File photoFile;
    private final SignUpValidationCallBacks callBacks;

    /**
     * existingUserId is null for a new user; photoFile may be null when the photo is not changed.
     */
    public SignUpService(Activity activity, SignUpType signUpType, String payloadJson,
                         String existingUserId, File photoFile, SignUpValidationCallBacks callBacks) {
        this.activity = activity;
        this.signUpType = signUpType;
        this.payloadJson = payloadJson;
        this.existingUserId = existingUserId;
        this.photoFile = photoFile;
        this.callBacks = callBacks;
    }

    /**
     * Returns at once and reports the outcome later through callBacks. The one report made before
     * returning is the photo-read failure, which is delivered before any request is queued.
     */
    public void sendSignUpRequest() {
        Model model = new Model();
        int method;
        String url;
        // Only null selects a new registration. An empty existingUserId still takes the PUT branch
        // and yields UPDATE_URL followed by a bare "/".
        if (existingUserId != null) {
            method = Request.Method.PUT;
            url = CloveApiClient.getInstance().buildApiUrl(model.UPDATE_URL + "/" + existingUserId);
        } else {
            method = Request.Method.POST;
            url = CloveApiClient.getInstance().buildApiUrl(model.REGISTER_URL);
        }
        // The same string goes into the part separators of the body and, through SignUpRequest,
        // into the Content-Type header; if the two differed, the server could not split the parts.
        // For a clock reading of 12345 the boundary is CloveSignUp12345.
        String boundary = "CloveSignUp" + System.currentTimeMillis();
        byte[] body;
        try {
            body = buildMultipartBody(boundary, model);
        } catch (IOException e) {
            // Reached when the photo file cannot be opened or read, for example when it no longer
            // exists. The empty message makes the screen fall back to its own generic text.
            AppLogger.error(TAG, "Could not read the photo : " + e.toString());
            callBacks.onLoadingChanged(false);
            callBacks.onSignUpError(signUpType, "");
            return;
        }
        AppLogger.debug(TAG, "sign up request " + url + " : " + payloadJson);
        SignUpRequest request = new SignUpRequest(method, url, boundary, body,
                new Response.Listener<SignUpResponse>() {
                    @Override
                    public void onResponse(SignUpResponse response) {
                        // The reply needs both a status of exactly "OK" and a non-null data
                        // object. A reply of {"status":"OK"} without data is reported as an error,
                        // carrying the server's message or an empty string.
                        if ("OK".equals(response.getStatus()) && response.getUserData() != null) {
                            callBacks.onSignUpSuccess(signUpType, response);
                        } else {
                            callBacks.onLoadingChanged(false);
                            callBacks.onSignUpError(signUpType,
                                    response.getMessage() != null ? response.getMessage() : "");
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        AppLogger.debug(TAG, "volley Error : " + error.toString());
                        String errorMessage = "";
                        // Connection, network and timeout failures map to the check-your-internet
                        // text, and an HTTP error status (ServerError) maps to the server-update
                        // text. Any other VolleyError, such as the ParseError raised by
                        // parseNetworkResponse for a body Gson cannot read, leaves the message
                        // empty.
                        if (error instanceof NetworkError || error instanceof NoConnectionError
                                || error instanceof TimeoutError) {
                            errorMessage = activity.getString(AppResources.Strings.checkyourinternet);
                        } else if (error instanceof ServerError) {
                            errorMessage = activity.getString(AppResources.Strings.server_udpate_error_msg);
                        }
                        callBacks.onLoadingChanged(false);
                        callBacks.onSignUpError(signUpType, errorMessage);
                    }
                });
        // A retry under the shared policy sends the same byte array with the same boundary, so
        // every attempt carries an identical body.
        request.setRetryPolicy(CloveApiClient.retryPolicy);
        CloveApiClient.getInstance().addRequest(request);
    }

    /**
     * Builds the body as: --boundary, the JSON part headers, a blank line, the JSON and CRLF;
     * then, with a photo, --boundary, the file part headers, a blank line, the raw file bytes and
     * CRLF; last, --boundary-- and CRLF. The photo is copied in 8 KB chunks into memory, so the
     * whole file ends up in the returned array.
     */
    private byte[] buildMultipartBody(String boundary, Model model) throws IOException {
        Charset utf8 = Charset.forName("UTF-8");
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.write(("--" + boundary + "\r\n"
                + "Content-Disposition: form-data; name=\"" + model.REGISTRATION + "\"\r\n"
                + "Content-Type: application/json; charset=utf-8\r\n\r\n").getBytes(utf8));
        body.write(payloadJson.getBytes(utf8));
        body.write("\r\n".getBytes(utf8));
        // Without a photo the body holds only the JSON part. The file part is labelled image/jpeg
        // whatever the file actually contains.
        if (photoFile != null) {
            body.write(("--" + boundary + "\r\n"
                    + "Content-Disposition: form-data; name=\"" + model.PROFILEPICTURE
                    + "\"; filename=\"" + photoFile.getName() + "\"\r\n"
                    + "Content-Type: image/jpeg\r\n\r\n").getBytes(utf8));
            InputStream in = new FileInputStream(photoFile);
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    body.write(buffer, 0, read);
                }
            } finally {
                // Runs even when a read throws, so the stream is closed, and the IOException still
                // reaches sendSignUpRequest.
                in.close();
            }
            body.write("\r\n".getBytes(utf8));
        }
        body.write(("--" + boundary + "--\r\n").getBytes(utf8));
        return body.toByteArray();
    }

    /**
     * Sends a prepared multipart body and reads the JSON answer into a SignUpResponse.
     */
    private static class SignUpRequest extends Request<SignUpResponse> {

        private final String boundary;
        private final byte[] body;
        private final Response.Listener<SignUpResponse> listener;

        SignUpRequest(int method, String url, String boundary, byte[] body,
                      Response.Listener<SignUpResponse> listener, Response.ErrorListener errorListener) {
            super(method, url, errorListener);
            this.boundary = boundary;
            this.body = body;
            this.listener = listener;
        }

        /**
         * Replaces Volley's default form-encoded content type so that the header carries the
         * boundary used in the body.
         */
        @Override
        public String getBodyContentType() {
            return "multipart/form-data; boundary=" + boundary;
        }

        @Override
        public byte[] getBody() {
            return body;
        }

        /**
         * The charset comes from the reply's Content-Type header, with UTF-8 as the fallback. Gson
         * returns null for an empty body, which becomes a ParseError here, and malformed JSON
         * throws and becomes a ParseError in the catch. Both reach the error listener, which then
         * reports an empty message.
         */
        @Override
        protected Response<SignUpResponse> parseNetworkResponse(NetworkResponse response) {
            try {
                String json = new String(response.data,
                        HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                SignUpResponse signUpResponse = new Gson().fromJson(json, SignUpResponse.class);
                if (signUpResponse == null) {
                    return Response.error(new ParseError(response));
                }
                return Response.success(signUpResponse, HttpHeaderParser.parseCacheHeaders(response));
            } catch (Exception e) {
                return Response.error(new ParseError(e));
            }
        }

        /**
         * Only successes are delivered here; errors go to the ErrorListener handed to the base
         * Request constructor.
         */
        @Override
        protected void deliverResponse(SignUpResponse response) {
            listener.onResponse(response);
        }
    }
}
