/*
 * Helpers for the face library: a device id kept per install, and a toast that tolerates a null
 * context.
 */
package com.dorlanix.LibFaceRecognition.util;

import android.content.Context;
import android.widget.Toast;

import java.util.UUID;

/**
 * 工具类
 */
public class ConUtil {
    private static final String KEY_UUID = "key_uuid";

    /**
     * The device id sent with the licence request: made once, then kept in SharedUtil.
     */
    public static String getUUIDString(Context context) {
        SharedUtil sharedUtil = new SharedUtil(context);
        String uuid = sharedUtil.getStringValueByKey(KEY_UUID);
        // Null means this is the first call on this install, and the new id is stored for later
        // calls to return.
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            sharedUtil.saveStringValue(KEY_UUID, uuid);
        }
        return uuid;
    }

    public static void showToast(Context context, String str) {
        // A null context shows nothing instead of failing.
        if (context != null) {
            Toast.makeText(context, str, Toast.LENGTH_SHORT).show();
        }
    }
}
