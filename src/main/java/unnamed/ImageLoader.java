package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import lanvivel.commons.model.server.ServerApiNames;

import com.bumptech.glide.BitmapRequestBuilder;
import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.signature.StringSignature;

/**
 * Loads pictures (user photos, organisation logos, buddy avatars) with Glide, either straight into
 * an ImageView or as a Bitmap handed to a target. An image key, where given, is the version of the
 * picture behind a URL (e.g. the profile picture name): when it changes, the picture is fetched
 * again instead of being taken from the cache.
 */
public class ImageLoader {

    // User pictures

    /**
     * URL at which the server serves the picture of the user with this id.
     */
    public static String getProfileImageUrl(String userId) {
        return CloveApiClient.getInstance().buildApiUrl(ServerApiNames.API_GET_USER_PHOTO + userId);
    }

    public static String getProfileImageUrl(int userId) {
        return getProfileImageUrl(String.valueOf(userId));
    }

    // Into an ImageView

    public static void load(Context context, ImageView imageView, String url) {
        drawable(context, url, null).into(imageView);
    }

    public static void load(Context context, ImageView imageView, String url, String imageKey) {
        drawable(context, url, imageKey).into(imageView);
    }

    // As a Bitmap, to a target

    public static void load(Context context, String url, SimpleTarget<Bitmap> target) {
        bitmap(context, url, null).into(target);
    }

    public static void load(Context context, SimpleTarget<Bitmap> target, String url, String imageKey) {
        bitmap(context, url, imageKey).into(target);
    }

    private static DrawableRequestBuilder<String> drawable(Context context, String url, String imageKey) {
        DrawableRequestBuilder<String> request = Glide.with(context).load(url);
        return imageKey == null ? request : request.signature(new StringSignature(imageKey));
    }

    private static BitmapRequestBuilder<String, Bitmap> bitmap(Context context, String url, String imageKey) {
        BitmapRequestBuilder<String, Bitmap> request = Glide.with(context).load(url).asBitmap();
        return imageKey == null ? request : request.signature(new StringSignature(imageKey));
    }
}
