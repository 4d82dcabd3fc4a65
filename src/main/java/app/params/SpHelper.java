/*
 * Wraps one named SharedPreferences file: the two factories pick the file, and callers then read
 * strings or write strings and booleans by key, with each write applied asynchronously.
 */
package app.params;

import android.content.Context;
import android.content.SharedPreferences;

public class SpHelper {
    private final SharedPreferences prefs;

    private SpHelper(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    /**
     * Uses the same file name the platform gives an app's default preferences, so values written
     * here are shared with that default file.
     */
    public static SpHelper getDefault(Context context) {
        return getInstance(context, context.getPackageName() + "_preferences");
    }

    public static SpHelper getInstance(Context context, String name) {
        return new SpHelper(context.getSharedPreferences(name, Context.MODE_PRIVATE));
    }

    public String getString(String key) {
        return getStringOrDefault(key, "");
    }

    public String getStringOrDefault(String key, String def) {
        return prefs.getString(key, def);
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }
}
