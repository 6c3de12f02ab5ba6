package lanvivel.commons.social;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Base64;

import java.io.File;
import java.security.MessageDigest;

import unnamed.AppContext;
import unnamed.AppLogger;

/**
 * Helpers of the profile photo and the social logins.
 */
public class SocialUtils {

    private static final String TAG = SocialUtils.class.getSimpleName();

    /**
     * Logs the Base64 SHA-1 hash of each signing key of the app: the key hash that Facebook Login
     * must know for this build.
     */
    public static void logKeyHashes() {
        Context context = AppContext.getContext();
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                AppLogger.debug(TAG, "KeyHash: " + Base64.encodeToString(md.digest(), Base64.NO_WRAP));
            }
        } catch (Exception e) {
            AppLogger.error(TAG, "Could not read the key hashes : " + e.toString());
        }
    }

    /**
     * The one file a camera capture of the profile photo is written to, in the app's external
     * Pictures folder; each capture replaces the last.
     */
    public static File getCameraImageFile(Context context) {
        return new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "camera_profile_img.jpg");
    }

    /**
     * Null when the file is missing or is not an image.
     */
    public static Bitmap decodeBitmap(File file) {
        return BitmapFactory.decodeFile(file.getAbsolutePath());
    }
}
