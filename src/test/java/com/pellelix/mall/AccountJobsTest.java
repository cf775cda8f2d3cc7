/*
 * Robolectric tests of the account flows: login, registration from two entry screens, and password
 * reset, each driven through real activities and checked against the backend. The static helpers
 * here (str, pref, isLogin, tap, loginRet, passCodeCheck, typeNewPassword) are also imported by
 * AccountSettingsTest, so a change to them affects both classes. Checks read the toast a tap leads
 * to, the stored shared preferences, or a direct service call that confirms the effect on the
 * server.
 */
package com.pellelix.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.pellelix.mall.activity.MainActivity;
import com.pellelix.mall.activity.UserActivity;
import com.pellelix.mall.activity.WebViewActivity;
import com.pellelix.mall.fragments.TestUserReisterActivity;
import com.pellelix.mall.fragments.UserRegisterFragment;
import com.pellelix.mall.util.SharedPreferenceUtil;
import com.pellelix.mall.util.UtilFunction;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Log in, register, forgotten password: driven through the login screen as MainActivity opens it. */
public class AccountJobsTest extends AppTestCase {

    /**
     * Reading the app's own string resources keeps assertions in step with the displayed texts.
     */
    static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    static String pref(String key) {
        return SharedPreferenceUtil.getSharedStringData(RuntimeEnvironment.getApplication(), key);
    }

    static boolean isLogin() {
        // Missing means logged out, since the default is false.
        return SharedPreferenceUtil.getSharedBooleanData(RuntimeEnvironment.getApplication(), "isLogin", false);
    }

    /** Taps the view and returns the toast it leads to (shown at once or after the backend answered). */
    static String tap(Activity a, int id) {
        // The reset comes first, so a toast left from an earlier step cannot end the wait; only a
        // toast caused by this click, or by the backend reply it triggers, is returned.
        ShadowToast.reset();
        a.findViewById(id).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    static int loginRet(String mobile, String password) throws Exception {
        // The password is hashed with the app's MD5 helper before the login call, and only ret is
        // returned: 200 is accepted in these tests, and 400 is seen for a wrong password.
        return call("User.Login", "username", mobile, "passwd", UtilFunction.getInstance().getMD5String(password)).getInt("ret");
    }

    static UserActivity loginScreen(MainActivity main) {
        main.findViewById(R.id.ll_common_login_button).performClick();
        return next(main, UserActivity.class);
    }


    @Test
    public void loginFromMainStoresSessionAndHidesLoginButton() throws Exception {
        String mobile = newMobile();
        register(mobile, "secret1");
        MainActivity main = start(MainActivity.class);
        View button = main.findViewById(R.id.ll_common_login_button);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        // Peeked rather than taken, so next can still open it, and the same request can be
        // answered later with receiveResult.
        Intent request = shadowOf(main).peekNextStartedActivity();
        UserActivity user = next(main, UserActivity.class);
        type(user, R.id.user_login_username, mobile);
        type(user, R.id.user_login_password, "secret1");
        user.findViewById(R.id.pellelix_login_button).performClick();
        // A successful login finishes the login screen; waiting on that shows the backend reply
        // has arrived.
        waitFor(user::isFinishing);
        idle();
        assertEquals(View.GONE, button.getVisibility()); // the com.pellelix.UserLogin broadcast
        assertTrue(isLogin());
        // A new account's stored user name is expected to be the mobile with an "m" prefix, and
        // the mobile is stored under its own key.
        assertEquals("m" + mobile, pref("User_name"));
        assertEquals(mobile, pref("userMobile"));
        // A server call with the stored id and session key shows that the saved session is live.
        assertEquals(200, call("UserCenter.UserInfo", "user_id", pref("User_id"), "sessionkey", pref("Sessionkey")).getInt("ret"));
        assertEquals(10, shadowOf(user).getResultCode());
        // The button is made visible again, so the next check proves that result code 10 alone
        // hides it.
        button.setVisibility(View.VISIBLE);
        shadowOf(main).receiveResult(request, 10, null);
        assertEquals(View.GONE, button.getVisibility());
    }

    @Test
    public void loginRefusesEmptyFieldsAndWrongPassword() throws Exception {
        String mobile = newMobile();
        register(mobile, "secret1");
        UserActivity user = loginScreen(start(MainActivity.class));
        // Each tap fails on the first unmet rule: no user name, then no password, then the
        // backend's refusal of the wrong password.
        assertEquals(str(R.string.please_input_user_name), tap(user, R.id.pellelix_login_button));
        type(user, R.id.user_login_username, mobile);
        assertEquals(str(R.string.please_input_login_pw), tap(user, R.id.pellelix_login_button));
        type(user, R.id.user_login_password, "secret2");
        assertEquals("用户名或密码错误", tap(user, R.id.pellelix_login_button));
        // A failed login keeps the screen open and stores no session.
        assertFalse(user.isFinishing());
        assertFalse(isLogin());
    }

    @Test
    public void registerFromLoginScreenThenLogInAndAgreementOpensWebView() throws Exception {
        UserActivity user = loginScreen(start(MainActivity.class));
        user.findViewById(R.id.pellelix_reg_tv).performClick();
        idle();
        // Retries the agreement link until a start request appears, because a tap made before the
        // address arrives starts nothing.
        waitFor(() -> { // the agreement address arrives after the screen opened
            user.findViewById(R.id.tv_to_view_agreement).performClick();
            return shadowOf(user).peekNextStartedActivity() != null;
        });
        WebViewActivity web = next(user, WebViewActivity.class);
        assertEquals(str(R.string.user_agreement), text(web, R.id.tv_comment_title));
        String url = shadowOf((android.webkit.WebView) web.findViewById(R.id.wv_web_view)).getLastLoadedUrl();
        assertTrue(url, url.endsWith("/agreement/register.html"));

        String mobile = newMobile();
        List<Throwable> crashes = new ArrayList<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // Exceptions from any thread are collected, and the list must stay empty through
        // registration and the countdown that follows.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e)); // would end the app's process
        try {
            registerThrough(user, mobile, "secret1");
            waitFor(() -> str(R.string.regist_success).equals(ShadowToast.getTextOfLatestToast()));
            idle();
            // After registration, the login form's button is found again on the same screen.
            assertNotNull(user.findViewById(R.id.pellelix_login_button));
            assertEquals(200, loginRet(mobile, "secret1"));
            // Long enough for at least one tick after registration, so an exception from a tick
            // would be collected.
            Thread.sleep(1500); // the code button's countdown ticks each second
            assertEquals(List.of(), crashes);
        } finally {
            // Restored in finally so later tests run with the usual handler.
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
    }

    @Test
    public void registerRulesPhoneCodeAgreementDuplicateAndInviter() throws Exception {
        JSONObject inviter = loggedInUser(newMobile(), "secret1");
        Bundle args = new Bundle();
        // Passing the inviter's id as uId opens the registration form with an inviter attached.
        args.putString("uId", inviter.getString("user_id"));
        UserActivity user = start(UserActivity.class, new Intent().putExtra("fragmentName", UserRegisterFragment.class.getName()).putExtra("bundle", args));
        // A four-digit number is refused before any code is requested, with the same message as an
        // empty field.
        type(user, R.id.user_login_username, "1380");
        assertEquals(str(R.string.phone_is_empty), tap(user, R.id.tv_getyanzhangma));
        String mobile = newMobile();
        type(user, R.id.user_login_username, mobile);
        user.findViewById(R.id.tv_getyanzhangma).performClick();
        waitFor(() -> backend.lastCode(mobile) != null);
        // The code button stays disabled while its countdown runs.
        waitFor(() -> !user.findViewById(R.id.tv_getyanzhangma).isEnabled()); // no second countdown while one runs
        type(user, R.id.user_login_password, "secret1");
        ((CheckBox) user.findViewById(R.id.cb_agreement)).setChecked(false);
        assertEquals("请阅读并接受用户协议", tap(user, R.id.pellelix_register_button));
        ((CheckBox) user.findViewById(R.id.cb_agreement)).setChecked(true);
        assertEquals(str(R.string.please_input_security_code), tap(user, R.id.pellelix_register_button));
        // Picks a six-digit code that surely differs from the one that was sent.
        type(user, R.id.user_login_yanzhangma, "000000".equals(backend.lastCode(mobile)) ? "111111" : "000000");
        assertEquals("验证码错误", tap(user, R.id.pellelix_register_button));
        type(user, R.id.user_login_yanzhangma, backend.lastCode(mobile));
        assertEquals(str(R.string.regist_success), tap(user, R.id.pellelix_register_button));
        // The stored session's team list must now contain the newly registered mobile.
        JSONObject team = call("Team.Affiliate", "user_id", pref("User_id"), "sessionkey", pref("Sessionkey"));
        assertTrue(team.toString(), team.toString().contains(mobile));

        UserActivity again = start(UserActivity.class, new Intent().putExtra("fragmentName", UserRegisterFragment.class.getName()));
        type(again, R.id.user_login_username, mobile);
        // A second registration with the same number is refused as soon as a code is requested.
        assertEquals("该手机号已注册", tap(again, R.id.tv_getyanzhangma));
    }

    @Test
    public void registerFromTestUserReisterActivity() throws Exception {
        UserActivity user = loginScreen(start(MainActivity.class));
        // This entry leads to the separate registration activity instead of the fragment form.
        user.skipToLogin();
        TestUserReisterActivity reg = next(user, TestUserReisterActivity.class);
        String mobile = newMobile();
        type(reg, R.id.user_login_username, mobile);
        // A one-digit code passes the empty-code check, so the missing password is what gets
        // reported.
        type(reg, R.id.user_login_yanzhangma, "1");
        assertEquals(str(R.string.please_input_pw), tap(reg, R.id.pellelix_register_button));
        type(reg, R.id.user_login_password, "secret1");
        ((CheckBox) reg.findViewById(R.id.cb_agreement)).setChecked(true);
        reg.findViewById(R.id.tv_getyanzhangma).performClick();
        // The code is requested and register is tapped at once, so the code check fails before the
        // code exists.
        assertEquals("验证码错误", tap(reg, R.id.pellelix_register_button)); // tapped before the code's answer came
        waitFor(() -> !reg.findViewById(R.id.tv_getyanzhangma).isEnabled()); // that answer starts the countdown
        assertFalse(reg.isFinishing());
        type(reg, R.id.user_login_yanzhangma, backend.lastCode(mobile));
        reg.findViewById(R.id.pellelix_register_button).performClick();
        waitFor(reg::isFinishing); // told, and back to the login screen
        assertEquals(str(R.string.regist_success), ShadowToast.getTextOfLatestToast());
        // The account now logs in with the password set on this screen.
        assertEquals(200, loginRet(mobile, "secret1"));
    }

    /** Asks for a code on the shown ForgetPassworFragment and passes the check with it. */
    /** The login screen's forgotten-password form, with the mobile typed in. */
    static UserActivity forgotten(String mobile) {
        // Every call opens a fresh MainActivity and login screen, switches to the
        // forgotten-password form and types the mobile.
        UserActivity user = loginScreen(start(MainActivity.class));
        user.findViewById(R.id.pellelix_forget_tv).performClick();
        idle();
        type(user, R.id.fpf_telphone_number, mobile);
        return user;
    }

    static void passCodeCheck(UserActivity user, String mobile) {
        assertEquals(str(R.string.get_security_code_success), tap(user, R.id.fpf_getensure_code));
        type(user, R.id.fpf_ensure_code, backend.lastCode(mobile));
        // idle after a successful check lets the new-password form replace the code form.
        assertEquals("验证成功", tap(user, R.id.fpf_next_button));
        idle();
    }

    static void typeNewPassword(UserActivity user, String pw1, String pw2) {
        type(user, R.id.cpw_new_phonenumbre, pw1);
        type(user, R.id.cpw_ensure_telephonenuber, pw2);
    }

    @Test
    public void forgottenPasswordResetThenOldFailsNewLogsIn() throws Exception {
        String mobile = newMobile();
        register(mobile, "secret1");
        UserActivity user = forgotten(mobile);
        passCodeCheck(user, mobile);
        typeNewPassword(user, "secret2", "secret2");
        // A successful reset toasts and returns to the login form on the same screen.
        assertEquals("密码重置成功，请重新登录", tap(user, R.id.cpw_setting));
        idle();
        type(user, R.id.user_login_username, mobile);
        type(user, R.id.user_login_password, "secret1");
        // The old password is refused after the reset, and the new one logs in.
        assertEquals("用户名或密码错误", tap(user, R.id.pellelix_login_button));
        type(user, R.id.user_login_password, "secret2");
        user.findViewById(R.id.pellelix_login_button).performClick();
        waitFor(user::isFinishing);
        assertTrue(isLogin());
    }

    @Test
    public void forgottenPasswordLeftBeforeTheCodeCheckAnswered() throws Exception {
        String mobile = newMobile();
        register(mobile, "secret1");
        UserActivity user = forgotten(mobile);
        assertEquals(str(R.string.get_security_code_success), tap(user, R.id.fpf_getensure_code));
        type(user, R.id.fpf_ensure_code, backend.lastCode(mobile));
        user.findViewById(R.id.fpf_next_button).performClick();
        // Back is pressed right after the check is sent, so the answer arrives after the form has
        // been left; it must still toast, and the screen must end on the login form.
        user.findViewById(R.id.img_comment_back).performClick();
        assertEquals("验证成功", waitForToast());
        idle();
        assertNotNull(user.findViewById(R.id.pellelix_login_button));
    }

    @Test
    public void forgottenPasswordRefusesBadPhoneWrongCodeAndBadNewPassword() throws Exception {
        // The phone goes through three states: too short, valid but unregistered, then registered
        // during the test.
        UserActivity user = forgotten("1380");
        assertEquals(str(R.string.phone_is_empty), tap(user, R.id.fpf_getensure_code));
        String mobile = newMobile();
        type(user, R.id.fpf_telphone_number, mobile);
        assertEquals("该手机号尚未注册", tap(user, R.id.fpf_getensure_code));
        register(mobile, "secret1");
        assertEquals(str(R.string.get_security_code_success), tap(user, R.id.fpf_getensure_code));
        assertEquals(str(R.string.please_input_security_code), tap(user, R.id.fpf_next_button));
        type(user, R.id.fpf_ensure_code, "x");
        assertEquals("验证码错误", tap(user, R.id.fpf_next_button));
        type(user, R.id.fpf_ensure_code, backend.lastCode(mobile));
        assertEquals("验证成功", tap(user, R.id.fpf_next_button));
        idle();
        // New passwords are refused when empty, when only five characters long, and when the two
        // entries differ.
        assertEquals(str(R.string.please_input_pw), tap(user, R.id.cpw_setting));
        typeNewPassword(user, "12345", "12345");
        assertEquals(str(R.string.pwd_length_tips), tap(user, R.id.cpw_setting));
        typeNewPassword(user, "secret2", "secret3");
        assertEquals(str(R.string.passwd_is_different), tap(user, R.id.cpw_setting));
        // None of the refused attempts changed the password.
        assertEquals(200, loginRet(mobile, "secret1"));
    }
}
