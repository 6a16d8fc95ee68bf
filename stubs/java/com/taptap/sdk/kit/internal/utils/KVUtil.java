// Stand-in for the SDK kit's key-value store: SharedPreferences of the app context that
// TapTapSdk.init hands over, in a default store or in the named one.
package com.taptap.sdk.kit.internal.utils;

import android.content.Context;
import android.content.SharedPreferences;

public final class KVUtil {
    private static final String DEFAULT_STORE = "tap_kit_kv";
    private static Context appContext;

    private KVUtil() {
    }

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    private static SharedPreferences store(String spName) {
        return appContext.getSharedPreferences(spName == null ? DEFAULT_STORE : spName, Context.MODE_PRIVATE);
    }

    public static String getString(String key, String defValue) {
        return getString(key, defValue, null);
    }

    public static String getString(String key, String defValue, String spName) {
        return store(spName).getString(key, defValue);
    }

    public static void putString(String key, String value) {
        putString(key, value, null);
    }

    public static void putString(String key, String value, String spName) {
        store(spName).edit().putString(key, value).apply();
    }

    public static int getInt(String key, int defValue, String spName) {
        return store(spName).getInt(key, defValue);
    }

    public static void putInt(String key, int value, String spName) {
        store(spName).edit().putInt(key, value).apply();
    }
}
