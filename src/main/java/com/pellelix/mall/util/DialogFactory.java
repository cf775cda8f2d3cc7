/*
 * Static helpers that create the loading dialog and show short toasts. Both toast methods go
 * through showToast and differ only in their gravity.
 */
package com.pellelix.mall.util;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import com.pellelix.mall.view.LoadingDialog;

public class DialogFactory {

    /**
     * Loading dialog (not yet shown); a null msg shows the default text.
     */
    public static Dialog createLoadingDialog(Context context, String msg) {
        return new LoadingDialog(context, msg);
    }

    public static void ToastCenter(Context context, String text) {
        showToast(context, text, Gravity.CENTER);
    }

    public static void ToastBottom(Context context, String text) {
        showToast(context, text, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
    }

    private static void showToast(Context context, String text, int gravity) {
        Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        // A centred toast gets a zero y offset. A bottom toast keeps its default y offset, so it
        // stays clear of the screen edge.
        toast.setGravity(gravity, 0, gravity == Gravity.CENTER ? 0 : toast.getYOffset());
        toast.show();
    }
}
