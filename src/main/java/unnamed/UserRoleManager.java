package unnamed;

import android.content.Context;

/**
 * Keeps the role the user was invited in ("Guardian", "Angel", "Fitness" or "TAU", as the
 * walkthrough names it), so the first-time setup can pick its wizard.
 */
public class UserRoleManager {

    public static void setUserRole(Context context, String userRole) {
        PreferenceUtil.put(context, PrefKey.USER_ROLE, userRole);
    }

    /**
     * Returns "" when no role has been stored, never null.
     */
    public static String getUserRole(Context context) {
        return PreferenceUtil.get(context, PrefKey.USER_ROLE, "");
    }
}
