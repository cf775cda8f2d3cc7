/*
 * Robolectric tests that take claimed tasks of each kind from the my-tasks list, through the task
 * schedule screen, to completion against the test backend. Each test creates a user, claims tasks
 * with helpers shared from MyTaskJobsTest and opens a schedule. It presses the do-task button with
 * doTask, picks the kind's choice with choose and, once the task screen finishes, hands its 200
 * result back with returnTo. Completion is then checked in the backend's task list or in the
 * balance the app shows.
 */
package com.pellelix.mall;

import static com.pellelix.mall.MyTaskJobsTest.claim;
import static com.pellelix.mall.MyTaskJobsTest.dialogView;
import static com.pellelix.mall.MyTaskJobsTest.fund;
import static com.pellelix.mall.MyTaskJobsTest.moneyShown;
import static com.pellelix.mall.MyTaskJobsTest.myTasks;
import static com.pellelix.mall.MyTaskJobsTest.schedule;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.VideoView;

import com.pellelix.mall.activity.GoodTaskActivity;
import com.pellelix.mall.activity.MyTaskActivity;
import com.pellelix.mall.activity.PicTaskActivity;
import com.pellelix.mall.activity.TaskScheduleActivity;
import com.pellelix.mall.activity.VideoTaskActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.moments.WechatMoments;

public class DoTaskJobsTest extends AppTestCase {

    /** Presses the schedule's do-task button; Usertask.Start answers and the kind's dialog with the view opens. */
    private static void doTask(TaskScheduleActivity s, int dialogViewId) {
        s.findViewById(R.id.btn_godotask).performClick();
        // The wait also requires the given view, so a dialog that lacks this kind's choice does
        // not count as the one opened.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && dialogView(dialogViewId) != null);
    }

    /** Taps a choice of the kind's dialog and returns the task screen it starts, with the request it was started for. */
    private static <T extends Activity> T choose(TaskScheduleActivity s, int viewId, Class<T> cls, Intent[] request) {
        dialogView(viewId).performClick();
        // The started intent is only peeked, so it stays available to pass back later to
        // receiveResult as the request the schedule made.
        request[0] = shadowOf(s).peekNextStartedActivity();
        return next(s, cls);
    }

    /** Hands the task screen's result back to the schedule, which then closes with 200 for my tasks. */
    private static void returnTo(TaskScheduleActivity s, Intent request, Activity done) {
        assertTrue(done.isFinishing());
        assertEquals(200, shadowOf(done).getResultCode());
        // Simulates the schedule's activity result with its own request intent; the schedule must
        // then finish itself with 200 as well.
        shadowOf(s).receiveResult(request, 200, null);
        assertTrue(s.isFinishing());
        assertEquals(200, shadowOf(s).getResultCode());
    }

    private static JSONObject myTask(int type) throws Exception {
        // today_success is sent as 2 and page_num as 0, and the first content entry is taken as
        // the task of that type.
        return as("Usertask.Index", "type", "" + type, "today_success", "2", "page_num", "0").getJSONArray("content").getJSONObject(0);
    }

    @Test
    public void shareTaskSharesThroughThePlatformAndCompletes() throws Exception {
        newUser();
        claim(1);
        TaskScheduleActivity s = schedule(myTasks(), 0);
        assertEquals("分享任务", ((TextView) s.findViewById(R.id.tv_td_title)).getText().toString());
        doTask(s, R.id.tv_tips_dialog_confirm);
        // Confirming the tips dialog opens a second dialog whose grid lists the share targets;
        // item 0 is the target whose last share parameters are read below.
        dialogView(R.id.tv_tips_dialog_confirm).performClick();
        GridView targets = (GridView) dialogView(R.id.gridView);
        assertEquals(4, targets.getAdapter().getCount());
        targets.performItemClick(null, 0, 0);
        waitFor(s::isFinishing);
        assertEquals(200, shadowOf(s).getResultCode());

        // Read only after the schedule has finished, so it holds the parameters of the share just
        // made; the URL carries the new user's id.
        Platform.ShareParams shared = ShareSDK.getPlatform(WechatMoments.NAME).getLastShareParams();
        assertEquals("【分享任务】分享好物 夏季T恤", shared.getTitle());
        assertEquals(backend.baseUrl() + "/share/1.html?uId=" + user.getString("user_id"), shared.getUrl());
        assertEquals(Platform.SHARE_WEBPAGE, shared.getShareType());
        // one sign in all: the task is done and paid
        assertEquals("50", myTask(1).getString("share_bonus_red_campbell"));
    }

    @Test
    public void pictureAndVideoTasksCountDownThenCompleteAndCreditTheReward() throws Exception {
        newUser();
        fund("60");
        claim(4);
        claim(6);
        MyTaskActivity list = myTasks();
        Intent[] picRequest = new Intent[1], videoRequest = new Intent[1];
        // Both task screens are opened before any waiting, so their real-time countdowns run
        // together and the test waits about 35 s in total rather than twice as long.
        TaskScheduleActivity s1 = schedule(list, 1);
        doTask(s1, R.id.iv_pictask_dialog_pic);
        PicTaskActivity pic = choose(s1, R.id.iv_pictask_dialog_pic, PicTaskActivity.class, picRequest);
        TaskScheduleActivity s2 = schedule(list, 0);
        doTask(s2, R.id.iv_pictask_dialog_video);
        VideoTaskActivity video = choose(s2, R.id.iv_pictask_dialog_video, VideoTaskActivity.class, videoRequest);

        ViewPager pager = (ViewPager) pic.findViewById(R.id.vp_pic_task);
        waitFor(() -> pager.getAdapter() != null && shadowOfVideo(video).getVideoURIString() != null);
        assertEquals(3, pager.getAdapter().getCount());
        float density = pic.getResources().getDisplayMetrics().density;
        // The expected indicator width is ceil(2·12·density + 6·density) pixels; at a density of
        // 1.0 that is 30.
        assertEquals((int) Math.ceil(2 * 12 * density + 6 * density), pic.findViewById(R.id.vpi_pic_task).getMinimumWidth());
        assertEquals(backend.baseUrl() + "/video/task.mp4", shadowOfVideo(video).getVideoURIString());

        // real 1 s ticks: every 3 s the pager turns a page
        TextView picTime = (TextView) pic.findViewById(R.id.btn_time_display);
        waitLong(() -> picTime.getText().toString().equals("26秒"), 10);
        // Exactly one page turn is expected by the time the countdown label reads 26秒.
        assertEquals(1, pager.getCurrentItem());
        // Both screens must finish by themselves within 35 s of real time.
        waitLong(() -> pic.isFinishing() && video.isFinishing(), 35);
        returnTo(s1, picRequest[0], pic);
        returnTo(s2, videoRequest[0], video);
        assertEquals("60.00 / 0.00 红金宝转余额", moneyShown(1));
    }

    private static org.robolectric.shadows.ShadowVideoView shadowOfVideo(VideoTaskActivity a) {
        return shadowOf((VideoView) a.findViewById(R.id.vv_video_task));
    }

    private static void waitLong(BooleanSupplier condition, int seconds) {
        // Polls in chunks of at most 5 s: each waitFor stops when the condition holds or when its
        // chunk ends. The overall deadline is checked only between chunks, so the wait can overrun
        // by up to one chunk.
        long deadline = System.currentTimeMillis() + seconds * 1000L;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline)
                throw new AssertionError("timed out");
            long chunk = System.currentTimeMillis() + 5000;
            waitFor(() -> condition.getAsBoolean() || System.currentTimeMillis() > chunk);
        }
    }

    @Test
    public void goodsTaskShowsTheCategoryPageThenCompletes() throws Exception {
        newUser();
        // claim returns the task id, which must appear in the goods page's URL.
        String taskId = claim(3);
        TaskScheduleActivity s = schedule(myTasks(), 0);
        doTask(s, R.id.iv_good_task_nvzhuang);
        Intent[] request = new Intent[1];
        GoodTaskActivity goods = choose(s, R.id.iv_good_task_nvzhuang, GoodTaskActivity.class, request);
        // The task screen is told which kind it runs; 3 matches the task claimed above.
        assertEquals(3, request[0].getIntExtra("taskType", -1));
        assertEquals("女装", ((TextView) goods.findViewById(R.id.tv_comment_title)).getText().toString());
        WebView page = (WebView) goods.findViewById(R.id.wv_good_task);
        TextView time = (TextView) goods.findViewById(R.id.tv_good_task_time);
        // Waits for the first countdown label before the clock is driven by hand below.
        waitFor(() -> time.getText().toString().equals("30秒"));
        assertEquals(backend.baseUrl() + "/goods/nvzhuang.html?task_id=" + taskId, shadowOf(page).getLastLoadedUrl());

        // Each idleFor moves the main looper's clock forward one second, so 29 steps bring the 30
        // s countdown down to 1秒 without real waiting.
        for (int i = 0; i < 29; i++)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("1秒", time.getText().toString());
        // Reset before the last tick, so the toast read below is the one the completion produced.
        ShadowToast.reset();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(goods::isFinishing);
        assertEquals("任务完成，获得30红金宝", ShadowToast.getTextOfLatestToast());
        returnTo(s, request[0], goods);
        assertEquals(50, myTask(0).getInt("complete_scale"));
    }
}
