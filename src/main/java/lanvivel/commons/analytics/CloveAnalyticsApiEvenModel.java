/*
 * Builds an Android Bundle describing one API call for analytics, keyed by the API_* names in
 * CloveAnalyticsConstants. The five-argument constructor records a finished call and strips the
 * production base URL from the path. The six-argument constructor also records an error message
 * and keeps the path as given. Each constructor sets the fields first and then fills the bundle
 * once, so getBundle returns only what was passed to the constructor.
 */
package lanvivel.commons.analytics;

import android.os.Bundle;

import unnamed.CloveHelper;

public class CloveAnalyticsApiEvenModel {

    /**
     * Replaced by a fresh Bundle in each constructor before any value is put into it.
     */
    Bundle mBundle = new Bundle();

    int apiVersion;
    String apiPath;
    int httpCode;
    int responseTime;
    String httpMethod;
    String errorMessage;

    public CloveAnalyticsApiEvenModel(int apiVersion, String apiPath, int httpCode, int responseTime, String httpMethod) {

        mBundle = new Bundle();
        this.apiVersion = apiVersion;
        this.apiPath = apiPath;
        this.httpCode = httpCode;
        this.responseTime = responseTime;
        this.httpMethod = httpMethod;
        fillBundleStrippingBaseUrl();
    }

    public CloveAnalyticsApiEvenModel(int apiVersion, String apiPath, int httpCode, int responseTime, String httpMethod, String errorMessage) {

        mBundle = new Bundle();
        this.apiVersion = apiVersion;
        this.apiPath = apiPath;
        this.httpCode = httpCode;
        this.responseTime = responseTime;
        this.httpMethod = httpMethod;
        this.errorMessage = errorMessage;
        fillErrorBundle();
    }

    private void fillErrorBundle(){

        if(!CloveHelper.isNullOrEmpty(apiPath)){
            mBundle.putString(CloveAnalyticsConstants.API_PATH, apiPath);
        }

        mBundle.putInt(CloveAnalyticsConstants.API_VERSION, apiVersion);
        mBundle.putInt(CloveAnalyticsConstants.HTTP_CODE, httpCode);
        mBundle.putInt(CloveAnalyticsConstants.RESPONSE_TIME, responseTime);
        mBundle.putString(CloveAnalyticsConstants.HTTP_METHOD, httpMethod);
        // Put even when errorMessage is null, in which case the key maps to null.
        mBundle.putString(CloveAnalyticsConstants.ERROR_MESSAGE, errorMessage);
    }

    /**
     * A null or empty path leaves API_PATH out of the Bundle, but the version, code, time and
     * method entries are always put.
     */
    private void fillBundleStrippingBaseUrl(){
        if(!CloveHelper.isNullOrEmpty(apiPath)){
            // Removes every occurrence of the base URL prefix, so a path made of that prefix
            // followed by v2/users is stored and reported as v2/users; paths on other hosts pass
            // through unchanged.
            apiPath = apiPath.replace("https://prod.backend.example/", "");
            mBundle.putString(CloveAnalyticsConstants.API_PATH, apiPath);
        }

        mBundle.putInt(CloveAnalyticsConstants.API_VERSION, apiVersion);
        mBundle.putInt(CloveAnalyticsConstants.HTTP_CODE, httpCode);
        mBundle.putInt(CloveAnalyticsConstants.RESPONSE_TIME, responseTime);
        mBundle.putString(CloveAnalyticsConstants.HTTP_METHOD, httpMethod);
    }

    public Bundle getBundle(){
        return mBundle;
    }
}
