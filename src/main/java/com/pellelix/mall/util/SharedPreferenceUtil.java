package com.pellelix.mall.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Session values (isLogin, User_id, Sessionkey, User_name, userMobile) in one preferences file.
 */
public class SharedPreferenceUtil {

    private static final String FILE_NAME = "pellelix_mall";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static boolean getSharedBooleanData(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    public static void setSharedBooleanData(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    /** Never null: an unset (or cleared) value reads as "", since it goes into request params. */
    public static String getSharedStringData(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    /** A null value removes the key, so it reads back as "". */
    public static void setSharedStringData(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }
}
