/*
 * Stores and reads single int, long, String and boolean values in one private SharedPreferences
 * file named after the app's package, so every method here shares the same store. Each save method
 * opens that file, writes one key through an editor and calls apply, which updates the in-memory
 * values at once and writes to disk in the background. Each get method returns the stored value,
 * or the caller's default when the key is absent. Reading a key through a getter of a different
 * type than it was saved with makes SharedPreferences throw ClassCastException.
 */
package grant.contacts.export.utility;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceUtility {


    public static void saveIntegerPreference(final Context c, final String key, final int value) {
        final SharedPreferences pref = c.getSharedPreferences(c.getPackageName(), Context.MODE_PRIVATE);
        final SharedPreferences.Editor edit = pref.edit();
        edit.putInt(key, value);
        // apply returns nothing, so a failed disk write is not reported to the caller; a read made
        // right after still sees the new value.
        edit.apply();
    }

    public static int getIntegerPreference(final Context c, final String key, final int def) {
        final SharedPreferences pref = c.getSharedPreferences(c.getPackageName(), Context.MODE_PRIVATE);
        return pref.getInt(key, def);
    }


    public static void saveLongPreference(final Context c, final String key, final long value) {
        final SharedPreferences pref = c.getSharedPreferences(c.getPackageName(), Context.MODE_PRIVATE);
        final SharedPreferences.Editor edit = pref.edit();
        edit.putLong(key, value);
        edit.apply();
    }

    public static long getLongPreference(final Context c, final String key, final long def) {
        final SharedPreferences pref = c.getSharedPreferences(c.getPackageName(), Context.MODE_PRIVATE);
        return pref.getLong(key, def);
    }


    public static void saveStringPreference(final Context c, final String key, final String value) {
        final SharedPreferences pref = c.getSharedPreferences(c.getPackageName(), Context.MODE_PRIVATE);
        final SharedPreferences.Editor edit = pref.edit();
        edit.putString(key, value);
        edit.apply();
    }

    public static String getStringPreference(final Context c, final String key, final String def) {
        final SharedPreferences pref = c.getSharedPreferences(c.getPackageName(), Context.MODE_PRIVATE);
        // With a null default, a missing key yields null, so callers must check for it.
        return pref.getString(key, def);
    }


    public static void saveBooleanPreference(final Context c, final String key, final boolean value) {
        final SharedPreferences pref = c.getSharedPreferences(c.getPackageName(), Context.MODE_PRIVATE);
        final SharedPreferences.Editor edit = pref.edit();
        edit.putBoolean(key, value);
        edit.apply();
    }

    public static boolean getBooleanPreference(final Context c, final String key, final boolean def) {
        final SharedPreferences pref = c.getSharedPreferences(c.getPackageName(), Context.MODE_PRIVATE);
        return pref.getBoolean(key, def);
    }


}
