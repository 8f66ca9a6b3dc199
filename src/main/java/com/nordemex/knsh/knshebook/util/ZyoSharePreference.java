/*
 * Static helpers that store and read string, int, long and boolean values by key in one
 * app-private SharedPreferences file named "PREF". Every call looks the file up again from the
 * given Context. Writes use apply(), so the in-memory value changes at once while the disk write
 * happens in the background. Reads return a fixed default when the key is absent.
 */
package com.nordemex.knsh.knshebook.util;

import android.content.Context;
import android.content.SharedPreferences;

public class ZyoSharePreference {

    private static final String ENCRYPT_KEY = "ENCRYPT_KEY_PLACEHOLDER";
    private static final String PREF = "PREF";
    public static final String SP_KEY_LAST_OPEN_TIME = "LAST_OPEN_TIME";

    public static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(PREF, Context.MODE_PRIVATE);
    }

    public static void setValue(Context context, String _key, String  _value) {

        SharedPreferences sp = getSharedPreferences(context);

        // A null value removes the key instead of storing it, so a later getStringValue returns ""
        // rather than null.
        if(_value == null){

            sp.edit().remove(_key).apply();

        }else{

            sp.edit().putString(_key, _value).apply();

        }

    }

    public static void setValue(Context context, String _key, int _value) {

        getSharedPreferences(context).edit().putInt(_key, _value).apply();

    }

    public static void setValue(Context context, String _key, long _value) {

        getSharedPreferences(context).edit().putLong(_key, _value).apply();

    }

    public static void setValue(Context context, String _key, boolean _value) {

        getSharedPreferences(context).edit().putBoolean(_key, _value).apply();

    }

    public static String getStringValue(Context context, String _key) {

        // A missing key and a stored empty string both return "", so callers cannot tell them
        // apart.
        return getSharedPreferences(context).getString(_key, "");

    }

    public static int getIntValue(Context context, String _key) {

        // As with the other getters, 0 comes back both for a missing key and for a stored 0.
        return getSharedPreferences(context).getInt(_key, 0);

    }

    public static long getLongValue(Context context, String _key) {

        return getSharedPreferences(context).getLong(_key, 0L);

    }

    public static boolean getBooleanValue(Context context, String _key) {

        return getSharedPreferences(context).getBoolean(_key, false);

    }

    /**
     * Removes the key whatever type it holds, unlike the null case of the string setter, which is
     * the only setter that can clear a key.
     */
    public static void clearLocalData(Context context, String _key){

        SharedPreferences.Editor editor = getSharedPreferences(context).edit();

        editor.remove( _key);

        editor.apply();

    }

}
