package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stores and reads only String, Integer, Long and Boolean values.
 */
public class PreferenceUtil {

    /**
     * Helper method to put into sharedPrefs
     *
     * @param context The needed context.
     * @param key     the key
     * @param value   the value
     */
    public static void put(Context context, PrefKeyContract key, Object value) {
        putValue(context, key.getPrefFile(), key.getKeyName(), value);
    }

    /**
     * Helper method to put into sharedPrefs
     *
     * @param context the needed context
     * @param prefName the pref file name
     * @param key the key
     * @param value the value
     */
    private static void putValue(Context context, PrefFile prefName, String key, Object value) {
        try {
            SharedPreferences tmpPreferences = context.getSharedPreferences(
                    prefName != null ? prefName.getPrefName() :  key, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = tmpPreferences.edit();

            if (value instanceof String) {
                editor.putString(key,
                        value.toString());
            } else if (value instanceof Integer) {
                // -1 acts as a "nothing" marker, so putting Integer -1 writes nothing and the old
                // value stays.
                Integer value2 = CloveHelper.parseIntOr(value.toString(), -1);
                if (value2!= -1) {
                    editor.putInt(key, value2);
                }
            } else if (value instanceof Long) {
                Long value2 = CloveHelper.parseLongOr(value.toString(), -1L);
                // Likewise, a Long value of -1 is never written.
                if (value2!= -1L) {
                    editor.putLong(key, value2);
                }
            } else if (value instanceof Boolean) {
                Boolean value2 = CloveHelper.parseBooleanOr(value.toString(), null);
                if (value2!= null) {
                    editor.putBoolean(key, value2);
                }
            }

            // commit writes to disk synchronously and blocks the calling thread.
            editor.commit();
        } catch (Exception e) {
            // Failures are swallowed, and AppLogger does nothing, so a failed write leaves no
            // trace.
            AppLogger.error("TAG","Exception :"+e.toString());
        }
    }

    public static void putString(Context context, PrefKeyContract key, String value) {
        put(context, key, value);
    }

    public static void putInt(Context context, PrefKeyContract key, int value) {
        put(context, key, value);
    }

    public static void putBoolean(Context context, PrefKeyContract key, boolean value) {
        put(context, key, value);
    }

    public static String getString(Context context, PrefKeyContract key, String defaultValue) {
        return get(context, key, defaultValue);
    }

    public static Integer getInteger(Context context, PrefKeyContract key, int defaultValue) {
        return get(context, key, defaultValue);
    }

    public static int getInt(Context context, PrefKeyContract key, int defaultValue) {
        return getInteger(context, key, defaultValue);
    }

    public static boolean getBoolean(Context context, PrefKeyContract key, boolean defaultValue) {
        return get(context, key, defaultValue);
    }

    /**
     * Helper method to fetch from sharedPrefs
     *
     * @param context       the needed context
     * @param key the key to be used
     * @param defaultValue  the default value to return, if there is no sharedPref found with the key
     *
     * @return the value, if found otherwise default
     */
    public static <T> T get(Context context, PrefKeyContract key, T defaultValue) {
        return getValue(context, key.getPrefFile(), key.getKeyName(), defaultValue);
    }

    /**
     * Helper method to fetch from sharedPrefs
     *
     * @param context       the needed context
     * @param prefName the needed app preference file name
     * @param key           the key to be used
     * @param defaultValue  the default value to return, if there is no sharedPref found with the key
     *
     * @return the value, if found otherwise default
     */
    public static <T> T getValue(Context context, PrefFile prefName, String key, T defaultValue) {
        try {
            SharedPreferences tmpPreferences = context.getSharedPreferences(
                    prefName != null ? prefName.getPrefName() : key,
                    Context.MODE_PRIVATE);

            // The type of defaultValue chooses the getter. A stored value of another type throws
            // ClassCastException, which is caught, and then defaultValue is returned.
            if (defaultValue instanceof String) {
                return (T) tmpPreferences.getString(key,
                        defaultValue.toString());
            } else if (defaultValue instanceof Integer) {
                return (T) Integer.valueOf(tmpPreferences.getInt(key, CloveHelper.parseIntOr(defaultValue.toString(), -1)));
            } else if (defaultValue instanceof Long) {
                return (T) Long.valueOf(tmpPreferences.getLong(key, CloveHelper.parseLongOr(defaultValue.toString(), -1L)));
            } else if (defaultValue instanceof Boolean) {
                return (T) Boolean.valueOf(tmpPreferences.getBoolean(key, CloveHelper.parseBooleanOr(defaultValue.toString(), null)));
            }

        } catch (Exception e) {
            AppLogger.error("TAG","Exception : "+e.toString());
        }

        // A null default or an unsupported type returns defaultValue without reading the file.
        return defaultValue;
    }

    /**
     * Removes SharedPreferences value
     *
     * @param context      the needed context
     * @param key the key of the key-value couple which gets removed
     */
    public static void remove(Context context, PrefKeyContract key) {
        removeValue(context, key.getKeyName(), key.getPrefFile());
    }

    /**
     * Removes SharedPreferences value
     *
     * @param context      the needed context
     * @param key the key of the key-value couple which gets removed
     * @param prefName the needed app preference file name
     */
    private static void removeValue(Context context, String key, PrefFile prefName) {
        // Unlike put and get, exceptions here reach the caller.
        SharedPreferences tmpPreferences = context.getSharedPreferences(
                prefName != null ? prefName.getPrefName() : key,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor tmpEditor = tmpPreferences.edit();
        tmpEditor.remove(key);
        tmpEditor.commit();
    }
}
