package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtil {

    /**
     * Check if the Android version is Marshmallow and above. For Marshmallow or above versions, permission check is done.
     *
     * @return true in case of Marshmallow and above versions.
     */
    public static boolean isMarshmallowOrAbove() {
        // Permissions are checked at run time only from Marshmallow (API 23) on.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * Determine with the specified {@code permission} is missing for {@code context}.
     *
     * @param context    the needed context
     * @param permission the permission
     * @return true in case the permission is missing
     */
    private static boolean isPermissionMissing(Context context, String permission) {
        // Below Marshmallow, permissions are granted at install, so none is ever reported missing.
        return isMarshmallowOrAbove() &&
                ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Returns all missing permissions that are requested in the provided {@code permissions}.
     *
     * @param context     the needed context
     * @param permissions the list of permissions
     * @return all permissions that are missing in the provided {@code permissions} collection
     */
    public static String[] getMissingPermissions(Context context, String[] permissions) {
        final List<String> missingPermissions = new ArrayList<>();

        // A null array throws NullPointerException.
        for (int i = 0; i < permissions.length; i++) {
            if (isPermissionMissing(context, permissions[i])) {
                missingPermissions.add(permissions[i]);
            }
        }
        // Keeps the input order; empty when nothing is missing, and always empty below
        // Marshmallow.
        return missingPermissions.toArray(new String[0]);
    }
}
