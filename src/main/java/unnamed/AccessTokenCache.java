/*
 * Stores one AccessToken as a JSON string under a single SharedPreferences key, and can move a
 * token over from an older bundle-based TokenStore. loadToken reads the JSON entry when its key
 * exists. Otherwise, if SessionManager allows legacy upgrades, it reads the old store, writes any
 * token found through saveToken and clears the old copy, so later loads take the JSON path. The
 * TokenStore is built lazily through the injected factory, so it exists only once a legacy path
 * needs it. clearToken removes the JSON entry and, when legacy upgrades are allowed, the old store
 * too.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.facebook.AccessToken;

import org.json.JSONException;
import org.json.JSONObject;

class AccessTokenCache {
    private TokenStore tokenStore;
    private final TokenStoreFactory storeFactory;

    private final SharedPreferences sharedPreferences;

    /**
     * Opens the app's private preferences file and a factory that builds TokenStore from
     * SessionManager's application context; the package-level constructor takes both from the
     * caller instead.
     */
    public AccessTokenCache() {
        this(SessionManager.getApplicationContext().getSharedPreferences(
                "com.facebook.AccessTokenManager.SharedPreferences",
                Context.MODE_PRIVATE),
                new TokenStoreFactory());
    }

    AccessTokenCache(SharedPreferences sharedPreferences,
                     TokenStoreFactory storeFactory) {
        this.sharedPreferences = sharedPreferences;
        this.storeFactory = storeFactory;
    }

    /**
     * Returns null when neither cache gives a token. If the JSON key exists, the legacy store is
     * never read, even when that JSON fails to parse and readCachedToken returns null.
     */
    public AccessToken loadToken() {
        AccessToken accessToken = null;

        if (hasCachedToken()) {
            accessToken = readCachedToken();
        }
        else if (canUseLegacyCache()) {
            accessToken = loadLegacyToken();
            if (accessToken != null) {
                // Writes the migrated token under the JSON key so hasCachedToken is true on the
                // next load.
                saveToken(accessToken);
                // We are migrating the token to a new cache. So clear the old one
                getTokenStore().clearLegacyToken();
            }
        }

        return accessToken;
    }

    public void saveToken(AccessToken accessToken) {
        // A null token is rejected here before any write happens.
        ArgumentChecks.notNull(accessToken, "accessToken");

        try {
            JSONObject jsonObject = accessToken.toJSONObject();
            sharedPreferences.edit()
                    .putString("com.facebook.AccessTokenManager.CachedAccessToken", jsonObject.toString())
                    .apply();
        } catch (JSONException ex) {
            // ignore
        }
    }

    public void clearToken() {
        sharedPreferences.edit().remove("com.facebook.AccessTokenManager.CachedAccessToken")
                .apply();
        // Clearing the legacy store can be the first use of getTokenStore, so the store may be
        // created here.
        if (canUseLegacyCache()) {
            getTokenStore().clearLegacyToken();
        }
    }

    private boolean hasCachedToken() {
        return sharedPreferences.contains("com.facebook.AccessTokenManager.CachedAccessToken");
    }

    /**
     * Yields null when the key holds no string or the string is not valid JSON for
     * AccessToken.createFromJSONObject.
     */
    private AccessToken readCachedToken() {
        AccessToken token = null;
        String tokenJSONString =
                sharedPreferences.getString("com.facebook.AccessTokenManager.CachedAccessToken", null);
        if (tokenJSONString != null) {
            try {
                token = AccessToken.createFromJSONObject(new JSONObject(tokenJSONString));
            } catch (JSONException ex) {
                // ignore.
            }
        }
        return token;
    }

    private boolean canUseLegacyCache() {
        return SessionManager.isLegacyTokenUpgradeSupported();
    }

    private AccessToken loadLegacyToken() {
        final Bundle bundle = getTokenStore().load();
        // A missing bundle, or one that TokenStore says has no token information, counts as no
        // legacy token.
        if (bundle == null || !TokenStore.hasTokenInformation(bundle)) {
            return null;
        }
        return AccessToken.createFromLegacyCache(bundle);
    }

    /**
     * Double-checked creation: the outer test avoids locking once the store exists, and the inner
     * test inside the lock stops two threads that both saw null from each creating a store.
     */
    private TokenStore getTokenStore() {
        if (tokenStore == null) {
            synchronized (this) {
                if (tokenStore == null) {
                    tokenStore = storeFactory.createTokenStore();
                }
            }
        }
        return tokenStore;
    }

    /**
     * Creation point for TokenStore that the two-argument constructor lets callers replace.
     */
    static class TokenStoreFactory {
        public TokenStore createTokenStore() {
            return new TokenStore(SessionManager.getApplicationContext());
        }
    }
}
