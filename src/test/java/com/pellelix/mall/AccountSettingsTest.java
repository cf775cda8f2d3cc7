/*
 * Robolectric tests of the logged-in user's screens: the user-center tab, settings (user name,
 * login and pay passwords, cache, update check, info pages, logout) and real-name certification
 * reached from the bank-card flow. Each test sets up its account through the base class, drives
 * the UI with clicks and typing, and confirms results through toasts, result codes and service
 * calls made with the stored session. The helpers shared with AccountJobsTest come in through
 * static imports.
 */
package com.pellelix.mall;

import static com.pellelix.mall.AccountJobsTest.isLogin;
import static com.pellelix.mall.AccountJobsTest.loginRet;
import static com.pellelix.mall.AccountJobsTest.passCodeCheck;
import static com.pellelix.mall.AccountJobsTest.pref;
import static com.pellelix.mall.AccountJobsTest.str;
import static com.pellelix.mall.AccountJobsTest.tap;
import static com.pellelix.mall.AccountJobsTest.typeNewPassword;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.RadioButton;

import com.nostra13.universalimageloader.utils.StorageUtils;
import com.pellelix.mall.activity.AddCardNumActivity;
import com.pellelix.mall.activity.BankCardListActivity;
import com.pellelix.mall.activity.CertificationActivity;
import com.pellelix.mall.activity.ChangePayPasswdActivity;
import com.pellelix.mall.activity.ChangeUserNameActivity;
import com.pellelix.mall.activity.MainActivity;
import com.pellelix.mall.activity.MyMoneyActivity;
import com.pellelix.mall.activity.MySpreadActivity;
import com.pellelix.mall.activity.MyTaskActivity;
import com.pellelix.mall.activity.SettingActivity;
import com.pellelix.mall.activity.UserActivity;
import com.pellelix.mall.activity.WebViewActivity;
import com.pellelix.mall.fragments.UserLoginFragment;
import com.umeng.update.UmengUpdateAgent;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/** User center, settings and real-name certification, reached from MainActivity's user tab. */
public class AccountSettingsTest extends AppTestCase {

    /**
     * Checking the user tab's radio button switches MainActivity to the user center, and idle lets
     * that switch finish.
     */
    static MainActivity userCenter() {
        MainActivity main = start(MainActivity.class);
        ((RadioButton) main.findViewById(R.id.rb_user)).setChecked(true);
        idle();
        return main;
    }

    static <T extends Activity> T open(Activity from, int id, Class<T> cls) {
        from.findViewById(id).performClick();
        return next(from, cls);
    }

    static SettingActivity settings(MainActivity main) {
        return open(main, R.id.tv_user_center_settings, SettingActivity.class);
    }

    /**
     * Calls a user-center service with the stored session and unwraps data.content; getJSONObject
     * throws if the reply lacks either object.
     */
    static JSONObject content(String service) throws Exception {
        return call(service, "user_id", pref("User_id"), "sessionkey", pref("Sessionkey")).getJSONObject("data").getJSONObject("content");
    }

    static void confirmDialog() {
        // Confirms whichever dialog was shown last.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_tips_dialog_confirm).performClick();
    }

    /** A finger pulls the view down far and lets go. */
    static void pullDown(View v) {
        // All four events share one down time; the finger at x=10 moves from y=0 to y=1000 before
        // lifting, which is far enough to trigger pull-to-refresh.
        long t = SystemClock.uptimeMillis();
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 100}, {MotionEvent.ACTION_MOVE, 1000}, {MotionEvent.ACTION_UP, 1000}})
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 10, e[1], 0));
    }

    static void settle() {
        // Lets half a second of wall time pass through waitFor, so the first load settles before
        // the next step.
        long end = System.currentTimeMillis() + 500;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    @Test
    public void userCenterShowsUserAndPullToRefreshReloads() throws Exception {
        String mobile = newMobile();
        loggedInUser(mobile, "secret1");
        MainActivity main = userCenter();
        waitFor(() -> text(main, R.id.tv_user_to_login).equals("m" + mobile));
        assertEquals("0.00", text(main, R.id.tv_user_actual_money));
        assertEquals("0.00", text(main, R.id.tv_user_virtual_money));
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_user_money_data).getVisibility());
        settle();
        // The rename happens on the server only, so only a reload can bring the new name onto the
        // screen.
        call("UserCenter.EditInfo", "user_id", pref("User_id"), "sessionkey", pref("Sessionkey"), "new_username", "n" + mobile);
        pullDown(main.findViewById(R.id.prsv_user_center));
        waitFor(() -> text(main, R.id.tv_user_to_login).equals("n" + mobile));
    }

    @Test
    public void userCenterEntriesOpenTheirScreensOrLoginWhenLoggedOut() throws Exception {
        MainActivity main = userCenter();
        assertEquals(str(R.string.user_center_login), text(main, R.id.tv_user_to_login));
        // Logged out, the money summary is hidden and the name area shows the login prompt.
        assertEquals(View.GONE, main.findViewById(R.id.ll_user_money_data).getVisibility());
        main.findViewById(R.id.tv_user_center_my_money).performClick();
        // Logged out, an entry opens the login screen instead of its own screen.
        assertEquals(UserActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Logging in after the tab is open is enough for each entry to open its own screen.
        loggedInUser(newMobile(), "secret1");
        int[] ids = {R.id.tv_user_center_my_money, R.id.tv_user_center_my_task, R.id.tv_user_center_my_spread, R.id.tv_user_center_settings};
        Class<?>[] screens = {MyMoneyActivity.class, MyTaskActivity.class, MySpreadActivity.class, SettingActivity.class};
        for (int i = 0; i < ids.length; i++) {
            main.findViewById(ids[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void userCenterRefusedSessionOpensLogin() throws Exception {
        loggedInUser(newMobile(), "secret1");
        // The session is ended on the server while the app still holds it, so the user center's
        // first load is refused.
        call("User.Logout", "user_id", pref("User_id"), "sessionkey", pref("Sessionkey"));
        MainActivity main = userCenter();
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(UserActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(UserLoginFragment.class.getName(), login.getStringExtra("fragmentName"));
        // The refusal also clears the local login flag.
        assertFalse(isLogin());
    }

    @Test
    public void changeUserNameOnlyOnce() throws Exception {
        String mobile = newMobile();
        loggedInUser(mobile, "secret1");
        SettingActivity settings = settings(userCenter());
        ChangeUserNameActivity change = open(settings, R.id.setting_change_username, ChangeUserNameActivity.class);
        // An empty name is refused before any server call.
        assertEquals(str(R.string.please_input_new_user_name), tap(change, R.id.tv_change_user_name));
        type(change, R.id.et_username_edit, "n" + mobile);
        assertEquals("修改成功", tap(change, R.id.tv_change_user_name));
        assertEquals("n" + mobile, content("UserCenter.UserInfo").getString("user_name"));
        type(change, R.id.et_username_edit, "k" + mobile);
        // A second rename is refused, and the server keeps the first new name.
        assertEquals("用户名只能修改一次", tap(change, R.id.tv_change_user_name));
        assertEquals("n" + mobile, content("UserCenter.UserInfo").getString("user_name"));
    }

    @Test
    public void changeLoginPasswordThroughCodeCheck() throws Exception {
        String mobile = newMobile();
        loggedInUser(mobile, "secret1");
        UserActivity user = open(settings(userCenter()), R.id.setting_changepassword, UserActivity.class);
        assertEquals(mobile, text(user, R.id.fpf_telphone_number));
        // The mobile is prefilled and locked, so the code goes to the account's own number.
        assertFalse(user.findViewById(R.id.fpf_telphone_number).isEnabled());
        passCodeCheck(user, mobile);
        typeNewPassword(user, "secret2", "secret2");
        assertEquals("密码修改成功", tap(user, R.id.cpw_setting));
        assertTrue(user.isFinishing());
        assertEquals(200, loginRet(mobile, "secret2"));
        // The old password now gets ret 400.
        assertEquals(400, loginRet(mobile, "secret1"));
    }

    @Test
    public void setPayPasswordNeedsCodeAndMatchingPasswords() throws Exception {
        String mobile = newMobile();
        loggedInUser(mobile, "secret1");
        ChangePayPasswdActivity pay = open(settings(userCenter()), R.id.setting_change_pay_password, ChangePayPasswdActivity.class);
        assertEquals(mobile, text(pay, R.id.et_paypw_phone));
        // Committing without a code is refused before the passwords are looked at.
        assertEquals(str(R.string.please_input_security_code), tap(pay, R.id.et_paypw_commit));
        assertEquals(str(R.string.get_security_code_success), tap(pay, R.id.tv_paypw_get_code));
        type(pay, R.id.et_paypw_scode, "x");
        type(pay, R.id.et_paypw_pw, "123456");
        type(pay, R.id.et_paypw_repw, "123457");
        // A mismatch is reported before the code is checked, even with a wrong code typed.
        assertEquals(str(R.string.passwd_is_different), tap(pay, R.id.et_paypw_commit));
        type(pay, R.id.et_paypw_repw, "123456");
        assertEquals("验证码错误", tap(pay, R.id.et_paypw_commit));
        // A failed commit leaves no pay password set.
        assertEquals(0, content("UserCenter.CheckRealname").getInt("is_paypasswd"));
        type(pay, R.id.et_paypw_scode, backend.lastCode(mobile));
        assertEquals("支付密码设置成功", tap(pay, R.id.et_paypw_commit));
        assertEquals(200, shadowOf(pay).getResultCode());
        assertTrue(pay.isFinishing());
        assertEquals(1, content("UserCenter.CheckRealname").getInt("is_paypasswd"));
    }

    @Test
    public void cacheSizeShownAndCleared() throws Exception {
        // A 3 MB file in the app's own cache folder makes the displayed size predictable.
        File file = new File(StorageUtils.getOwnCacheDirectory(RuntimeEnvironment.getApplication(), "/pellelix/mall/"), "cached");
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(new byte[3 * 1024 * 1024]);
        }
        SettingActivity settings = settings(userCenter());
        // The pattern allows 3.00 to 3.09 MB, for small amounts of other cached content besides
        // the file.
        waitFor(() -> text(settings, R.id.tv_cache_size).matches("3\\.0\\dMB"));
        settings.findViewById(R.id.setting_clearcash).performClick();
        confirmDialog();
        // After clearing only a few KB remain, and the file itself is deleted.
        waitFor(() -> text(settings, R.id.tv_cache_size).endsWith("KB"));
        assertFalse(file.exists());
    }

    @Test
    public void updateCheckReportsNoneOrOffersNewerVersion() {
        SettingActivity settings = settings(userCenter());
        try {
            // A system property sets the latest version the update check sees; 1 reports no update
            // and 2 opens an offer dialog.
            System.setProperty(UmengUpdateAgent.LATEST_VERSION_PROPERTY, "1");
            assertEquals(str(R.string.no_update_version_exist), tap(settings, R.id.setting_checknew));
            System.setProperty(UmengUpdateAgent.LATEST_VERSION_PROPERTY, "2");
            settings.findViewById(R.id.setting_checknew).performClick();
            idle();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(dialog.isShowing());
        } finally {
            // Cleared in finally so other tests see no stale version.
            System.clearProperty(UmengUpdateAgent.LATEST_VERSION_PROPERTY);
        }
    }

    @Test
    public void functionIntroductionAndAboutUsOpenTheirPages() {
        SettingActivity settings = settings(userCenter());
        int[] ids = {R.id.setting_functionintroduction, R.id.setting_aboutus};
        String[] names = {"function", "about"};
        int[] titles = {R.string.function_introduction, R.string.about_us};
        for (int i = 0; i < ids.length; i++) {
            settings.findViewById(ids[i]).performClick();
            // Waits until the click has actually started an activity, then opens that WebView and
            // checks its title and page.
            waitFor(() -> shadowOf(settings).peekNextStartedActivity() != null);
            WebViewActivity web = next(settings, WebViewActivity.class);
            assertEquals(str(titles[i]), text(web, R.id.tv_comment_title));
            assertTrue(shadowOf((WebView) web.findViewById(R.id.wv_web_view)).getLastLoadedUrl().endsWith("/agreement/" + names[i] + ".html"));
        }
    }

    @Test
    public void logOutClearsSessionAndUserCenterShowsLoggedOut() throws Exception {
        String mobile = newMobile();
        loggedInUser(mobile, "secret1");
        String id = pref("User_id"), key = pref("Sessionkey");
        MainActivity main = userCenter();
        waitFor(() -> text(main, R.id.tv_user_to_login).equals("m" + mobile));
        main.findViewById(R.id.tv_user_center_settings).performClick();
        // Peeked so the request can be answered later with receiveResult.
        Intent request = shadowOf(main).peekNextStartedActivity();
        SettingActivity settings = next(main, SettingActivity.class);
        settings.findViewById(R.id.setting_quit).performClick();
        confirmDialog();
        waitFor(settings::isFinishing);
        assertFalse(isLogin());
        // The concatenation is empty only if all four stored values are empty.
        assertEquals("", pref("Sessionkey") + pref("User_id") + pref("User_name") + pref("userMobile"));
        // The old session is refused on the server with ret 401, not just forgotten locally.
        assertEquals(401, call("UserCenter.UserInfo", "user_id", id, "sessionkey", key).getInt("ret"));
        assertEquals(20, shadowOf(settings).getResultCode());
        // Result code 20 sent back to MainActivity makes the user center show the logged-out
        // state.
        shadowOf(main).receiveResult(request, 20, null);
        idle();
        assertEquals(str(R.string.user_center_login), text(main, R.id.tv_user_to_login));
        assertEquals(View.GONE, main.findViewById(R.id.ll_user_money_data).getVisibility());
    }

    @Test
    public void certificationChecksIdNumberAndMakesNameRealForBankCards() throws Exception {
        loggedInUser(newMobile(), "secret1");
        BankCardListActivity cards = start(BankCardListActivity.class);
        ListView list = (ListView) cards.findViewById(R.id.lv_card_list);
        // The footer row's view is built through the adapter and clicked directly.
        list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick(); // the "add card" footer
        AddCardNumActivity add = next(cards, AddCardNumActivity.class);
        // A tip dialog appears after the add-card screen opens; confirming it opens certification.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_tips_dialog_confirm).performClick();
        Intent request = shadowOf(add).peekNextStartedActivity();
        CertificationActivity cert = next(add, CertificationActivity.class);
        // The name is required before the ID number is checked.
        assertEquals(str(R.string.please_input_your_name), tap(cert, R.id.tv_certification_complete_btn));
        type(cert, R.id.et_certification_name, "张三");
        // Every one of these numbers, the empty one included, is refused with the same message.
        for (String bad : new String[]{"", "110105194912310021", "1101051949123100", "110105194913310020"}) {
            type(cert, R.id.et_certification_num, bad);
            assertEquals(str(R.string.please_input_correct_id_card_num), tap(cert, R.id.tv_certification_complete_btn));
        }
        // None of the refusals certified the user on the server.
        assertEquals(0, content("UserCenter.CheckRealname").getInt("is_realname"));
        type(cert, R.id.et_certification_num, "11010519491231002X");
        assertEquals("实名认证成功", tap(cert, R.id.tv_certification_complete_btn));
        assertEquals(200, shadowOf(cert).getResultCode());
        // Feeding the certification result back to the add-card screen fills in the certified
        // name.
        shadowOf(add).receiveResult(request, 200, shadowOf(cert).getResultIntent());
        assertEquals("张三", text(add, R.id.et_certification_name));
        JSONObject real = content("UserCenter.CheckRealname");
        assertEquals(1, real.getInt("is_realname"));
        assertEquals("张三", real.getString("real_name"));

        // A fresh add-card screen loads the certified name and locks the field.
        AddCardNumActivity again = start(AddCardNumActivity.class);
        waitFor(() -> text(again, R.id.et_certification_name).equals("张三"));
        assertFalse(again.findViewById(R.id.et_certification_name).isEnabled());
    }
}
