package com.pellelix.mall;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pellelix.mall.backend.MallBackend;
import com.pellelix.mall.library.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.pellelix.mall.util.SharedPreferenceUtil;
import com.pellelix.mall.util.UtilFunction;
import com.pellelix.mall.util.VolleyUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/**
 * Runs the app under Robolectric against the backend replacement on 127.0.0.1; the app's fixed
 * server addresses reach it through the JVM's proxy setting.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected static MallBackend backend;

    @Before
    public void startApp() {
        if (backend == null) {
            backend = MallBackend.start(0);
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(backend.port()));
        }
        // the home notice ticker restarts its animation forever: frames run only as the clock moves
        ShadowChoreographer.setPaused(true);
        UtilFunction.getInstance().setContext(RuntimeEnvironment.getApplication());
    }

    /** A request or image load still on its way must not answer into the next test's screens. */
    @After
    public void cancelRequests() {
        VolleyUtil.getQueue(RuntimeEnvironment.getApplication()).cancelAll(request -> true);
        ImageLoader.getInstance().stop();
    }

    /** Runs the main looper until the condition holds (Volley answers arrive on it), or fails after 10 s. */
    protected static void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline)
                throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the main looper over 100 ms of its clock. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The view with the id in an activity, a dialog or a view. */
    protected static View v(Object root, int id) {
        return root instanceof Activity ? ((Activity) root).findViewById(id)
                : root instanceof Dialog ? ((Dialog) root).findViewById(id) : ((View) root).findViewById(id);
    }

    protected static String text(Object root, int id) {
        return ((TextView) v(root, id)).getText().toString();
    }

    protected static void type(Object root, int id, String s) {
        ((EditText) v(root, id)).setText(s);
    }

    protected static String waitForToast() {
        ShadowToast.reset();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    protected static <T extends Activity> T start(Class<T> cls) {
        return Robolectric.buildActivity(cls).setup().get();
    }

    /** The activity that the given one started last, built and resumed. */
    protected static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !intent.getComponent().getClassName().equals(cls.getName()))
            throw new AssertionError("expected " + cls.getSimpleName() + ", got " + intent);
        return start(cls, intent);
    }

    /** Calls the backend directly, for a test's setup; returns the reply's JSON. */
    protected static JSONObject call(String service, String... params) throws Exception {
        StringBuilder body = new StringBuilder("service=").append(service);
        for (int i = 0; i < params.length; i += 2)
            body.append('&').append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
        HttpURLConnection connection = (HttpURLConnection) new URL(backend.baseUrl() + "/Public/task/").openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    private static int nextMobile = 0;

    /** A fresh mobile number for each registration. */
    protected static String newMobile() {
        return String.format("138%08d", (System.nanoTime() / 1000 + nextMobile++) % 100000000);
    }

    protected static String mobile;
    protected static JSONObject user;

    /** A new user on a fresh mobile, logged in. */
    protected static void newUser() throws Exception {
        mobile = newMobile();
        user = loggedInUser(mobile, "secret1");
    }

    /** A backend call as the current user (setup only); fails unless it answers 200; returns the reply's data. */
    protected static JSONObject as(String service, String... params) throws Exception {
        String[] all = Arrays.copyOf(params, params.length + 4);
        System.arraycopy(new String[]{"user_id", user.getString("user_id"), "sessionkey", user.getString("sessionkey")}, 0, all, params.length, 4);
        JSONObject r = call(service, all);
        assertEquals(service + ": " + r, 200, r.getInt("ret"));
        return r.getJSONObject("data");
    }

    /** Fills in and sends the registration form that the screen shows, with the SMS code the backend sent. */
    protected static void registerThrough(Activity a, String mobile, String password) {
        type(a, R.id.user_login_username, mobile);
        a.findViewById(R.id.tv_getyanzhangma).performClick();
        waitFor(() -> backend.lastCode(mobile) != null);
        type(a, R.id.user_login_yanzhangma, backend.lastCode(mobile));
        type(a, R.id.user_login_password, password);
        ((CheckBox) a.findViewById(R.id.cb_agreement)).setChecked(true);
        ShadowToast.reset();
        a.findViewById(R.id.pellelix_register_button).performClick();
    }

    /**
     * Once the last refresh has ended, scrolls to the start (or end) and drags a finger down (or up) across the
     * pull-to-refresh view, far enough to refresh; a list that scrolls itself towards its end keeps that drag, so it
     * drags until the refresh starts.
     */
    protected static void pull(View v, boolean fromEnd) {
        PullToRefreshAdapterViewBase<?> ptr = (PullToRefreshAdapterViewBase<?>) v;
        AbsListView list = ptr.getRefreshableView();
        waitFor(() -> !ptr.isRefreshing());
        list.setSelection(fromEnd ? list.getCount() - 1 : 0);
        float y = v.getHeight() / 2f, d = (fromEnd ? -300 : 300) * v.getResources().getDisplayMetrics().density;
        for (int drag = 0; drag < 10 && !ptr.isRefreshing(); drag++) {
            idle();
            long t = SystemClock.uptimeMillis();
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
            for (int i = 1; i <= 4; i++)
                v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, y + d * i / 4, 0));
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, y + d, 0));
        }
    }

    /** Registers a user directly on the backend, as the register screen sends it. */
    protected static void register(String mobile, String password) throws Exception {
        call("User.MCode", "mobile_phone", mobile, "is_register", "1");
        call("User.Register", "mobile_phone", mobile, "m_code", backend.lastCode(mobile),
                "passwd", UtilFunction.getInstance().getMD5String(password));
    }

    /** Registers a user directly on the backend and stores the session as the login screen does. */
    protected static JSONObject loggedInUser(String mobile, String password) throws Exception {
        register(mobile, password);
        JSONObject user = call("User.Login", "username", mobile, "passwd", UtilFunction.getInstance().getMD5String(password)).getJSONObject("data").getJSONObject("content");
        android.content.Context context = RuntimeEnvironment.getApplication();
        SharedPreferenceUtil.setSharedBooleanData(context, "isLogin", true);
        SharedPreferenceUtil.setSharedStringData(context, "User_id", user.getString("user_id"));
        SharedPreferenceUtil.setSharedStringData(context, "Sessionkey", user.getString("sessionkey"));
        SharedPreferenceUtil.setSharedStringData(context, "User_name", user.getString("user_name"));
        SharedPreferenceUtil.setSharedStringData(context, "userMobile", mobile);
        return user;
    }
}
