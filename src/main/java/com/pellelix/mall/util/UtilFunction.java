package com.pellelix.mall.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;

import com.pellelix.mall.R;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * App-wide helpers: the application context and current screen, request signing, number
 * formats, input checks, sizes and cache files.
 */
public class UtilFunction {

    private static final UtilFunction INSTANCE = new UtilFunction();

    /** ISO 7064 MOD 11-2 weights and check characters of the 18-digit ID card number. */
    private static final int[] ID_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String ID_CHECK_CODES = "10X98765432";

    private Context context;
    private Activity activity;

    public static UtilFunction getInstance() {
        return INSTANCE;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /** The screen currently in front (set by BaseActivity), or null. */
    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Request token: MD5 of the params sorted by key, joined as "k1=v1&k2=v2".
     */
    public String calParamsMD5(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<String, String>(params).entrySet()) {
            if (sb.length() > 0)
                sb.append('&');
            sb.append(e.getKey()).append('=').append(e.getValue());
        }
        return getMD5String(sb.toString());
    }

    /** Lower-case hex MD5 of the UTF-8 bytes; "" for null or "" (callers test the result for an empty input). */
    public String getMD5String(String str) {
        if (TextUtils.isEmpty(str))
            return "";
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest)
                sb.append(String.format("%02x", b & 0xff));
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }

    /** Seconds since the epoch. */
    public String getTimeStamp() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    /** Device id (ANDROID_ID), "" when unknown. */
    public String getTouchId() {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public boolean isNetWorkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Checks a password of 6 to 16 characters; shows emptyTip or the length tip and returns false
     * when it does not pass.
     */
    public boolean isPwdLengthSatisfied(String pwd, String emptyTip) {
        if (TextUtils.isEmpty(pwd)) {
            ToastUtil.showToast(context, emptyTip);
            return false;
        }
        if (pwd.length() < 6 || pwd.length() > 16) {
            ToastUtil.showToast(context, context.getString(R.string.pwd_length_tips));
            return false;
        }
        return true;
    }

    /**
     * Resident ID card number: 18 characters (17 digits, then a digit or X, a real birth date
     * yyyyMMdd not in the future, and the MOD 11-2 check character) or the old 15 digits (birth
     * date yyMMdd of the 1900s).
     *
     * @throws ParseException when the birth date part is not a valid date
     */
    public boolean isIDCardNum(String num) throws ParseException {
        num = num.trim().toUpperCase(Locale.US);
        if (num.matches("\\d{15}")) {
            parseDate("19" + num.substring(6, 12));
            return true;
        }
        if (!num.matches("\\d{17}[\\dX]"))
            return false;
        if (parseDate(num.substring(6, 14)).after(new Date()))
            return false;
        int sum = 0;
        for (int i = 0; i < 17; i++)
            sum += (num.charAt(i) - '0') * ID_WEIGHTS[i];
        return ID_CHECK_CODES.charAt(sum % 11) == num.charAt(17);
    }

    private static Date parseDate(String yyyyMMdd) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
        format.setLenient(false);
        return format.parse(yyyyMMdd);
    }

    /** Two decimals with thousands separators ("1,234.50"). */
    public String formatMoneyAccount(String money) {
        return formatDecimal(new BigDecimal(money.trim()), "#,##0.00");
    }

    public String formatMoneyAccount(double money) {
        return formatDecimal(BigDecimal.valueOf(money), "#,##0.00");
    }

    /** Thousands separators, up to two decimals ("12,000", "12.5"). */
    public String formatTosepara(float value) {
        return formatDecimal(new BigDecimal(Float.toString(value)), "#,##0.##");
    }

    private static String formatDecimal(BigDecimal value, String pattern) {
        DecimalFormat format = new DecimalFormat(pattern, DecimalFormatSymbols.getInstance(Locale.US));
        format.setRoundingMode(RoundingMode.HALF_UP);
        return format.format(value);
    }

    public int px2dip(Context context, float px) {
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** Unconstrained measured size: {width, height}. */
    public int[] measureViewSize(View view) {
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(spec, spec);
        return new int[]{view.getMeasuredWidth(), view.getMeasuredHeight()};
    }

    /** Status bar height in px; R.dimen.actionbar_padding when the system value is unknown. */
    public int calStatusBarheigt(Activity activity) {
        Resources res = activity.getResources();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : res.getDimensionPixelOffset(R.dimen.actionbar_padding);
    }

    /** Total size in KB of all files under the path. */
    public float calFolderSize(String path) {
        return sizeOf(new File(path)) / 1024f;
    }

    private static long sizeOf(File file) {
        if (file.isFile())
            return file.length();
        long size = 0;
        File[] children = file.listFiles();
        if (children != null)
            for (File child : children)
                size += sizeOf(child);
        return size;
    }

    /** Deletes every file under the path; the folders stay. */
    public void clearAppCache(String path) {
        deleteFiles(new File(path));
    }

    private static void deleteFiles(File file) {
        if (file.isFile()) {
            file.delete();
            return;
        }
        File[] children = file.listFiles();
        if (children != null)
            for (File child : children)
                deleteFiles(child);
    }

    /** "12.34KB", "1.20MB" or "2.00GB". */
    public String convertKBToDisplay(float kb) {
        if (kb < 1024)
            return String.format(Locale.US, "%.2fKB", kb);
        if (kb < 1024 * 1024)
            return String.format(Locale.US, "%.2fMB", kb / 1024);
        return String.format(Locale.US, "%.2fGB", kb / 1024 / 1024);
    }
}
