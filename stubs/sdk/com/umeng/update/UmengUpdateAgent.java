/*
 * Stand-in for the Umeng update SDK, which no registry serves: written from the app's calls.
 * The newest versionCode on offer comes from the system property "umeng.update.latestVersionCode"
 * (absent = no update); it is compared with the app's own versionCode.
 */
package com.umeng.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {
    public static final String LATEST_VERSION_PROPERTY = "umeng.update.latestVersionCode";

    private static boolean updateOnlyWifi;
    private static boolean updateAutoPopup;
    private static UmengDialogButtonListener dialogListener;
    private static UmengUpdateListener updateListener;

    static {
        setDefault();
    }

    public static void setUpdateOnlyWifi(boolean onlyWifi) {
        updateOnlyWifi = onlyWifi;
    }

    public static void setUpdateAutoPopup(boolean autoPopup) {
        updateAutoPopup = autoPopup;
    }

    public static void setDialogListener(UmengDialogButtonListener listener) {
        dialogListener = listener;
    }

    public static void setUpdateListener(UmengUpdateListener listener) {
        updateListener = listener;
    }

    /** Resets every setting: Wi-Fi only, no auto popup, no listeners. */
    public static void setDefault() {
        updateOnlyWifi = true;
        // Auto popup starts off here, unlike the Umeng SDK, where the update dialog pops up by
        // default.
        updateAutoPopup = false;
        dialogListener = null;
        updateListener = null;
    }

    /** Checks for a newer version, respecting the Wi-Fi only setting. */
    public static void update(Context context) {
        check(context, updateOnlyWifi);
    }

    /** Checks for a newer version whatever the network. */
    public static void forceUpdate(Context context) {
        check(context, false);
    }

    private static void check(final Context context, boolean onlyWifi) {
        final int status;
        UpdateResponse response = null;
        // Only NoneWifi, Yes or No can result here; the Timeout status, which the Umeng SDK
        // reports when its server check times out, is never produced.
        if (onlyWifi && !isWifi(context)) {
            status = UpdateStatus.NoneWifi;
        } else {
            Integer latest = Integer.getInteger(LATEST_VERSION_PROPERTY);
            if (latest != null && latest > currentVersionCode(context)) {
                status = UpdateStatus.Yes;
                response = new UpdateResponse(latest);
            } else {
                status = UpdateStatus.No;
            }
        }
        final UpdateResponse result = response;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (status == UpdateStatus.Yes && updateAutoPopup)
                    showUpdateDialog(context, result);
                if (updateListener != null)
                    updateListener.onUpdateReturned(status, result);
            }
        });
    }

    /** Shows the update dialog; each button reports its status to the dialog listener. */
    public static void showUpdateDialog(Context context, UpdateResponse response) {
        // The buttons only report their status to the dialog listener; unlike the Umeng SDK,
        // choosing to update starts no download.
        new AlertDialog.Builder(context)
                .setTitle("发现新版本")
                .setMessage("新版本号：" + (response == null ? "" : response.versionCode))
                .setPositiveButton("立即更新", report(UpdateStatus.Update))
                .setNegativeButton("以后再说", report(UpdateStatus.NotNow))
                .setNeutralButton("忽略该版", report(UpdateStatus.Ignore))
                .show();
    }

    private static DialogInterface.OnClickListener report(final int status) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (dialogListener != null)
                    dialogListener.onClick(status);
            }
        };
    }

    private static int currentVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    private static boolean isWifi(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
