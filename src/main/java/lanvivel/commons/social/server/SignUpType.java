package lanvivel.commons.social.server;

import android.content.Intent;

import java.io.Serializable;

/**
 * What the profile form sends: a new profile (sign-up) or an edit of the stored one. Passed
 * between screens as the Serializable extra or argument "CloveAppSignUpType".
 */
public enum SignUpType {
    NEW_PROFILE, EDIT_PROFILE;

    /**
     * The type put in the intent's "CloveAppSignUpType" extra, or NEW_PROFILE when the extra is
     * absent (the launcher opens the form for a new user without it).
     */
    public static SignUpType fromIntent(Intent intent) {
        Serializable type = intent != null ? intent.getSerializableExtra("CloveAppSignUpType") : null;
        if (type instanceof SignUpType) {
            return (SignUpType) type;
        }
        return NEW_PROFILE;
    }
}
