package unnamed;

import android.content.Context;
import android.graphics.Typeface;

import java.lang.reflect.Field;

/**
 * Replaces one of the platform's default typefaces (DEFAULT, SERIF, SANS_SERIF, MONOSPACE) with a font from assets,
 * so every view that uses that family shows the bundled font.
 */
public class FontUtils {

    private static final String TAG = FontUtils.class.getSimpleName();

    public static void setDefaultFont(Context context, String staticTypefaceFieldName, String fontAssetName) {
        try {
            Typeface font = Typeface.createFromAsset(context.getAssets(), fontAssetName);
            Field field = Typeface.class.getDeclaredField(staticTypefaceFieldName);
            field.setAccessible(true);
            field.set(null, font);
        } catch (Exception e) {
            AppLogger.error(TAG, "Font " + fontAssetName + " not set: " + e);
        }
    }
}
