/*
 * Wraps one private SharedPreferences file named after the package. init must run before any get
 * or put, because every accessor reads the static field that init sets.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The game's one preferences file. Every put is committed at once.
 */
public class Prefs {
    private static SharedPreferences preferences;

    public static void init(Context context) {
        preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    public static SharedPreferences getPreferences() {
        return preferences;
    }

    public static int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public static void putInt(String key, int value) {
        // commit writes synchronously and returns only once the value is stored, so a read
        // straight after sees it.
        preferences.edit().putInt(key, value).commit();
    }

    public static long getLong(String key, long defaultValue) {
        return preferences.getLong(key, defaultValue);
    }

    public static void putLong(String key, long value) {
        preferences.edit().putLong(key, value).commit();
    }
}
