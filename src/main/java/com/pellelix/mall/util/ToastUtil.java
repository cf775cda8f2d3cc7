package com.pellelix.mall.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

    /** Short toast; does nothing without a context. */
    public static void showToast(Context context, String text) {
        if (context != null)
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
