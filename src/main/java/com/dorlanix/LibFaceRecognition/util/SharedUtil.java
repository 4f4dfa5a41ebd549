/*
 * Thin wrapper over one private preferences file; every instance opens the same file name, so all
 * of them share the data.
 */
package com.dorlanix.LibFaceRecognition.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地存储: the library's own SharedPreferences file.
 */
public class SharedUtil {
    private static final String FILE_NAME = "LibFaceRecognition";
    private final SharedPreferences mSharedPreferences;

    public SharedUtil(Context context) {
        mSharedPreferences = context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public void saveStringValue(String key, String value) {
        mSharedPreferences.edit().putString(key, value).apply();
    }

    public String getStringValueByKey(String key) {
        // A missing key gives null, which ConUtil uses to detect a first run.
        return mSharedPreferences.getString(key, null);
    }
}
