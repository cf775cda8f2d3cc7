/*
 * Exercises the spread features: the my-spread screen and its QR code, the capture scanner, and
 * the spread income screen with its two tabbed lists. Users and invitees are made with direct
 * backend calls. invitee() registers a user under a parent id, and earn() runs goods task 1 once
 * as that invitee, which pays its inviter a share. shownCode() decodes the displayed QR bitmap
 * with ZXing, and frame() encodes text into a fake camera preview frame, so one test can scan the
 * very code the screen shows. Lists are read through the adapter wrapped under the header row and
 * are paged by pull().
 */
package com.pellelix.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.EncodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;
import com.pellelix.mall.activity.MainActivity;
import com.pellelix.mall.activity.MySpreadActivity;
import com.pellelix.mall.activity.MySpreadIncomeActivity;
import com.pellelix.mall.activity.UserActivity;
import com.pellelix.mall.fragments.MySpreadLeftFragment;
import com.pellelix.mall.fragments.MySpreadRightFragment;
import com.pellelix.mall.library.pulltorefresh.library.PullToRefreshListView;
import com.pellelix.mall.library.zxing.activity.CaptureActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

public class SpreadJobsTest extends AppTestCase {

    private static final String PW = "123456";

    /** My spread for the logged-in user, once Team.Spread has answered. */
    private static MySpreadActivity mySpread() {
        MySpreadActivity spread = start(MySpreadActivity.class);
        // The url text fills in only when the answer arrives, so it marks the load as done.
        waitFor(() -> !text(spread, R.id.tv_my_spread_url).isEmpty());
        return spread;
    }

    /** The text of the QR code that the screen shows, read back from its bitmap. */
    private static String shownCode(MySpreadActivity spread) throws Exception {
        ImageView qr = (ImageView) spread.findViewById(R.id.iv_qrcode);
        // The code image is waited on because it may be set after the screen has opened.
        waitFor(() -> qr.getDrawable() != null);
        Bitmap b = ((BitmapDrawable) qr.getDrawable()).getBitmap();
        int w = b.getWidth(), h = b.getHeight();
        int[] px = new int[w * h];
        // With stride w, getPixels copies the whole bitmap row by row into px as ARGB ints, the
        // form RGBLuminanceSource takes.
        b.getPixels(px, 0, w, 0, 0, w, h);
        // HybridBinarizer turns the luminance into black and white for QRCodeReader; decode throws
        // if no code is found, which fails the test.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, px)))).getText();
    }

    /** The scanner as MainActivity's scan button opens it, its surface created. */
    private static CaptureActivity scanner() {
        MainActivity main = start(MainActivity.class);
        main.findViewById(R.id.ll_common_scanf_button).performClick();
        CaptureActivity capture = next(main, CaptureActivity.class);
        // Robolectric's surface view never creates a real surface, so each registered callback is
        // told surfaceCreated by hand before the camera is read.
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) capture.findViewById(R.id.sv_capture)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks())
            callback.surfaceCreated(holder);
        return capture;
    }

    private static Camera camera(CaptureActivity capture) {
        // Reads the capture screen's private camera field; it stays null while the camera
        // permission is missing.
        return ReflectionHelpers.getField(capture, "camera");
    }

    /** Feeds the previewing camera one frame whose luminance shows a QR code of the text. */
    private static void frame(CaptureActivity capture, String text) throws Exception {
        Camera camera = camera(capture);
        assertTrue(shadowOf(camera).isPreviewing());
        // The frame matches the preview size the camera reports, one luminance byte per pixel.
        Camera.Size size = camera.getParameters().getPreviewSize();
        int w = size.width, h = size.height;
        byte[] y = new byte[w * h];
        // With null text no code is drawn and the whole frame stays white; the UTF-8 hint lets
        // non-ASCII text such as the Chinese sample come back intact.
        BitMatrix m = text == null ? null : new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, w, h,
                Map.of(EncodeHintType.CHARACTER_SET, "UTF-8"));
        for (int i = 0; i < y.length; i++)
            y[i] = m != null && m.get(i % w, i / w) ? 0 : (byte) 255;
        // invokePreviewCallback hands the bytes to the callback the screen registered, as if the
        // camera had delivered a frame.
        shadowOf(camera).invokePreviewCallback(y);
    }

    /** The list of the spread income tab showing the fragment. */
    private static ListView list(MySpreadIncomeActivity income, Class<? extends Fragment> tab) {
        // the pager adds its fragments on its first layout
        waitFor(() -> income.getSupportFragmentManager().getFragments() != null);
        // The tab's fragment is picked by type; get() throws NoSuchElementException if it is not
        // among the added fragments yet.
        Fragment f = income.getSupportFragmentManager().getFragments().stream().filter(tab::isInstance).findFirst().get();
        // The fragment's pull-to-refresh view wraps the ListView that holds the adapter.
        return ((PullToRefreshListView) f.getView().findViewById(R.id.mytask_pull_refresh_list)).getRefreshableView();
    }

    /** The rows of the list, without its empty header row. */
    private static ListAdapter rows(ListView list) {
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    /** The given text view of the list's row. */
    private static String row(ListView list, int position, int id) {
        // The row is built afresh from the adapter, with no convertView, and one of its text views
        // is read.
        return ((TextView) rows(list).getView(position, null, list).findViewById(id)).getText().toString();
    }

    /** A new user registered directly with the given inviter. */
    private static JSONObject invitee(String parentId) throws Exception {
        String mobile = newMobile();
        // The code request comes first so that backend.lastCode has a code for this mobile;
        // parent_id then registers the new user as that user's invitee.
        call("User.MCode", "mobile_phone", mobile, "is_register", "1");
        call("User.Register", "mobile_phone", mobile, "m_code", backend.lastCode(mobile), "passwd", PW, "parent_id", parentId);
        // The login answer's data.content carries user_id, sessionkey and user_name, which earn()
        // and the tests read.
        return call("User.Login", "username", mobile, "passwd", PW).getJSONObject("data").getJSONObject("content");
    }

    @Test
    public void scanningTheShownSpreadCodeThenRegisteringMakesAnInvitedUser() throws Exception {
        String a = loggedInUser(newMobile(), PW).getString("user_id");
        MySpreadActivity spread = mySpread();
        String url = shownCode(spread);
        assertEquals(text(spread, R.id.tv_my_spread_url), url);
        // The shown code ends with the inviter's id as its uId parameter.
        assertTrue(url.endsWith("uId=" + a));

        // Permission is granted before the scanner opens, so its camera is previewing when the
        // frame comes.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        CaptureActivity capture = scanner();
        frame(capture, url);
        // A spread link makes the scanner finish and open the register screen.
        assertTrue(capture.isFinishing());
        UserActivity user = next(capture, UserActivity.class);
        String mobile = newMobile();
        registerThrough(user, mobile, PW);
        assertEquals(user.getString(R.string.regist_success), waitForToast());

        spread = mySpread();
        // After the registration, my spread counts one invited user.
        assertEquals("1", text(spread, R.id.tv_my_spread_usernumber));
        spread.findViewById(R.id.ll_my_spread_user).performClick();
        ListView invited = list(next(spread, MySpreadIncomeActivity.class), MySpreadLeftFragment.class);
        waitFor(() -> rows(invited).getCount() == 1);
        // The invited list titles the user as "m" followed by the mobile number.
        assertEquals("m" + mobile, row(invited, 0, R.id.tv_spread_income_title));
    }

    /** The invitee does goods task 1 once, which earns its inviter a share; returns the invitee. */
    private static JSONObject earn(JSONObject b) throws Exception {
        // Every call passes the invitee's own user_id and sessionkey, so these run as the invitee
        // and not as the user logged into the app.
        String id = b.getString("user_id"), key = b.getString("sessionkey");
        call("Task.ReceiveTask", "user_id", id, "sessionkey", key, "goods_id", "1");
        // Type 0 lists running tasks, and element 0 is the invitee's only one, the task just
        // claimed.
        String task = call("Usertask.Index", "user_id", id, "sessionkey", key, "type", "0")
                .getJSONObject("data").getJSONArray("content").getJSONObject(0).getString("task_id");
        call("Usertask.Start", "user_id", id, "sessionkey", key, "task_id", task);
        call("Usertask.Complete", "user_id", id, "sessionkey", key, "task_id", task);
        return b;
    }

    @Test
    public void mySpreadShowsCountsCopiesTheUrlAndOpensEitherTabOfIncome() throws Exception {
        String a = loggedInUser(newMobile(), PW).getString("user_id");
        JSONObject b = earn(invitee(a)); // 10% of 50 to A

        MySpreadActivity spread = mySpread();
        assertEquals(spread.getString(R.string.user_cneter_my_spread), text(spread, R.id.tv_comment_title));
        assertEquals("1", text(spread, R.id.tv_my_spread_usernumber));
        // The 5 comes from the single earn and is shown with its unit.
        assertEquals("5红金宝", text(spread, R.id.tv_my_spread_income));
        // The copy button puts the shown url on the clipboard and toasts a confirmation.
        spread.findViewById(R.id.tv_copy_to_clipboard).performClick();
        ClipboardManager clipboard = (ClipboardManager) spread.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(text(spread, R.id.tv_my_spread_url), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(spread.getString(R.string.already_copy), ShadowToast.getTextOfLatestToast());

        spread.findViewById(R.id.ll_my_spread_income).performClick();
        MySpreadIncomeActivity income = next(spread, MySpreadIncomeActivity.class);
        ViewPager pager = (ViewPager) income.findViewById(R.id.vp_my_spread_income);
        // The income entry opens the pager on tab 1, the income list.
        assertEquals(1, pager.getCurrentItem());
        ListView earned = list(income, MySpreadRightFragment.class);
        waitFor(() -> rows(earned).getCount() == 1);
        assertEquals(b.getString("user_name"), row(earned, 0, R.id.tv_spread_income_title));
        assertEquals("5", row(earned, 0, R.id.tv_spread_income_value));
        assertEquals("好友完成任务奖励", row(earned, 0, R.id.tv_spread_income_content));

        // tv_spread_user switches to tab 0, the invited list, where the same invitee's row shows
        // +5.
        income.findViewById(R.id.tv_spread_user).performClick();
        assertEquals(0, pager.getCurrentItem());
        ListView invited = list(income, MySpreadLeftFragment.class);
        waitFor(() -> rows(invited).getCount() == 1);
        assertEquals("+5红金宝", row(invited, 0, R.id.tv_spread_income_value));

        // The user entry opens the income screen on tab 0.
        spread.findViewById(R.id.ll_my_spread_user).performClick();
        assertEquals(0, ((ViewPager) next(spread, MySpreadIncomeActivity.class).findViewById(R.id.vp_my_spread_income)).getCurrentItem());
    }

    @Test
    public void scannerWaitsForPermissionAndACodeShowsOtherTextAndGoesOnScanning() throws Exception {
        CaptureActivity capture = scanner();
        // Without the permission no camera is opened and the screen asks for it, as the started
        // ACTION_REQUEST_PERMISSIONS intent shows.
        assertNull(camera(capture));
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(capture).getNextStartedActivity().getAction());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The grant result 0 equals PackageManager.PERMISSION_GRANTED; calling the handler by hand
        // lets the screen go on to open its camera.
        capture.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA}, new int[]{0});

        // A frame with no code leaves the scan hint in place.
        frame(capture, null);
        assertEquals(capture.getString(R.string.scan_hint), text(capture, R.id.tv_capture_result));
        // Text that is not a spread link is shown as scanned, and the scanner keeps running and
        // starts nothing.
        frame(capture, "http://example.com/spread?id=7 你好");
        assertEquals("http://example.com/spread?id=7 你好", text(capture, R.id.tv_capture_result));
        assertFalse(capture.isFinishing());
        assertNull(shadowOf(capture).getNextStartedActivity());
        // A link carrying uId ends the scan.
        frame(capture, "http://example.com/share?uId=7");
        assertTrue(capture.isFinishing());
    }

    @Test
    public void noInvitedUsersShowsZeroAndAnEmptyList() throws Exception {
        loggedInUser(newMobile(), PW);
        MySpreadActivity spread = mySpread();
        assertEquals("0", text(spread, R.id.tv_my_spread_usernumber));
        assertEquals("0红金宝", text(spread, R.id.tv_my_spread_income));
        // The reset means the toast waited on below comes from the empty invited list.
        ShadowToast.reset();
        spread.findViewById(R.id.ll_my_spread_user).performClick();
        ListView invited = list(next(spread, MySpreadIncomeActivity.class), MySpreadLeftFragment.class);
        assertEquals(spread.getString(R.string.no_result_found), waitForToast());
        assertEquals(0, rows(invited).getCount());
    }

    @Test
    public void incomeShownAgainAfterItsSecondPageStartsAfresh() throws Exception {
        String a = loggedInUser(newMobile(), PW).getString("user_id");
        // Eleven invitees each earn once, which gives eleven income rows, one more than a page of
        // ten.
        for (int i = 0; i < 11; i++)
            earn(invitee(a));
        // The checkedItem extra 1 opens the screen straight on the income tab.
        MySpreadIncomeActivity income = start(MySpreadIncomeActivity.class, new Intent().putExtra("checkedItem", 1));
        ListView earned = list(income, MySpreadRightFragment.class);
        waitFor(() -> rows(earned).getCount() == 10);
        // The list's parent is the pull-to-refresh view that pull() drives.
        pull((View) earned.getParent(), true);
        waitFor(() -> rows(earned).getCount() == 11);
        income.findViewById(R.id.tv_spread_user).performClick();
        income.findViewById(R.id.tv_spread_income).performClick(); // shown again: the first page afresh, not page 2 twice
        waitFor(() -> rows(earned).getCount() == 10);
    }

    @Test
    public void leavingIncomeBeforeItsEmptyAnswerCameStillSaysSo() throws Exception {
        loggedInUser(newMobile(), PW);
        // setup() takes the activity through create, start and resume, so the first tab sends its
        // request.
        ActivityController<MySpreadIncomeActivity> c = Robolectric.buildActivity(MySpreadIncomeActivity.class).setup();
        waitFor(() -> c.get().getSupportFragmentManager().getFragments() != null); // the first tab has asked
        // The screen is destroyed before the empty answer arrives, and the no-result toast must
        // still appear.
        c.destroy();
        assertEquals(c.get().getString(R.string.no_result_found), waitForToast());
    }

    @Test
    public void invitedUsersComeTenAPageAndPullingDownStartsAgain() throws Exception {
        String a = loggedInUser(newMobile(), PW).getString("user_id");
        // Eleven invitees: ten fill page 1 and one goes to page 2.
        for (int i = 0; i < 11; i++)
            invitee(a);
        MySpreadActivity spread = mySpread();
        spread.findViewById(R.id.ll_my_spread_user).performClick();
        MySpreadIncomeActivity income = next(spread, MySpreadIncomeActivity.class);
        ListView invited = list(income, MySpreadLeftFragment.class);
        waitFor(() -> rows(invited).getCount() == 10);
        String newest = row(invited, 0, R.id.tv_spread_income_title);

        View pullView = (View) invited.getParent();
        pull(pullView, true);
        waitFor(() -> rows(invited).getCount() == 11);
        // Page 2 is appended, so row 0 still shows the newest invitee.
        assertEquals(newest, row(invited, 0, R.id.tv_spread_income_title));
        income.findViewById(R.id.tv_spread_income).performClick();
        income.findViewById(R.id.tv_spread_user).performClick(); // shown again: the first page afresh, not page 2 twice
        waitFor(() -> rows(invited).getCount() == 10);
        pull(pullView, true);
        waitFor(() -> rows(invited).getCount() == 11);
        // There is no third page: a toast says so and the rows stay at 11.
        pull(pullView, true);
        assertEquals("没有更多记录了", waitForToast());
        assertEquals(11, rows(invited).getCount());

        // Pulling with false starts the list again at page 1, back to ten rows with the same
        // newest user first.
        pull(pullView, false);
        waitFor(() -> rows(invited).getCount() == 10);
        assertEquals(newest, row(invited, 0, R.id.tv_spread_income_title));
    }
}
