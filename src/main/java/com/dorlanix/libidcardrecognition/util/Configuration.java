package com.dorlanix.libidcardrecognition.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorlanix.libidcardrecognition.IDCardLoadingActivity;

import java.util.UUID;

/**
 * The library's settings, kept in its own SharedPreferences file: the device id sent with the
 * licence request and the card side to scan next.
 */
public class Configuration {
    private static final String FILE_NAME = "libidcardrecognition";
    private static final String KEY_UUID = "key_uuid";
    private static final String KEY_CARD_TYPE = "key_card_type";

    private static SharedPreferences preferences(Context context) {
        return context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /** Made once, then kept. */
    public static String getUUID(Context context) {
        String uuid = preferences(context).getString(KEY_UUID, null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            preferences(context).edit().putString(KEY_UUID, uuid).apply();
        }
        return uuid;
    }

    /** One of IDCardLoadingActivity.SIDE_DOUBLE, SIDE_FRONT, SIDE_BACK. */
    public static void setCardType(Context context, int side) {
        preferences(context).edit().putInt(KEY_CARD_TYPE, side).apply();
    }

    public static int getCardType(Context context) {
        return preferences(context).getInt(KEY_CARD_TYPE, IDCardLoadingActivity.SIDE_FRONT);
    }
}
