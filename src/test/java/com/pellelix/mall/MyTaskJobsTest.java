/*
 * Drives the my-tasks list, the task schedule and the bounty list through the app's own screens,
 * after seeding each user's tasks and balance with direct backend calls. The static helpers
 * claim(), sign() and fund() set up server state for the user the test has just made. myTasks()
 * opens the list the way the user centre does, and rows(), reload() and schedule() then read and
 * drive it. reload() has to wrap every action that makes the list ask again, because it takes the
 * loading dialog right after the action and waits for that dialog to close and for the row count
 * to match. schedule() keeps the intent it started in the shared static scheduleRequest, so a test
 * that hands a result back must call schedule() first.
 */
package com.pellelix.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;

import com.pellelix.mall.activity.MainActivity;
import com.pellelix.mall.activity.MarginActivity;
import com.pellelix.mall.activity.MyMoneyActivity;
import com.pellelix.mall.activity.MyTaskActivity;
import com.pellelix.mall.activity.TaskDetailActivity;
import com.pellelix.mall.activity.TaskScheduleActivity;
import com.pellelix.mall.bean.MyTaskBean;
import com.pellelix.mall.library.pulltorefresh.library.PullToRefreshListView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class MyTaskJobsTest extends AppTestCase {

    // ------------------------------------------------------------ helpers shared with DoTaskJobsTest

    /** Claims the seed task and returns the user task's id (the newest running one). */
    static String claim(int goodsId) throws Exception {
        // The claim is made before the running list is read, so the new task is in it. Only
        // element 0 of content is taken, and an empty list would make getJSONObject(0) throw a
        // JSONException, failing the test during setup.
        as("Task.ReceiveTask", "goods_id", "" + goodsId);
        return as("Usertask.Index", "type", "0", "today_success", "2", "page_num", "0")
                .getJSONArray("content").getJSONObject(0).getString("task_id");
    }

    static void sign(String taskId) throws Exception {
        // Start and then Complete count as one sign here: after sign(claim(2)) that task's row
        // shows progress 33, which is one of its three signs.
        as("Usertask.Start", "task_id", taskId);
        as("Usertask.Complete", "task_id", taskId);
    }

    /** Recharges the user's balance by a paid bank recharge. */
    static void fund(String yuan) throws Exception {
        // Real-name authentication comes before the card is added and recharged; after fund("100")
        // and a claim with a 10 deposit, the account shows 90.00 available and 10.00 frozen.
        as("Bank.RealNameAuth", "name", "张三", "card_number", "11010119900307001X");
        MoneyJobsTest.recharge(MoneyJobsTest.addCard("622202", "1"), yuan);
    }

    /** My tasks, opened from the user centre as the app does. */
    static MyTaskActivity myTasks() {
        // The user tab is checked first so that the user centre, with its my-task entry, is the
        // view on screen when that entry is clicked.
        MainActivity main = start(MainActivity.class);
        ((RadioButton) main.findViewById(R.id.rb_user)).setChecked(true);
        main.findViewById(R.id.tv_user_center_my_task).performClick();
        // Toasts are reset before the screen opens, so the wait below counts only this screen's
        // toast (such as the no-result one) and not one left over from earlier.
        ShadowToast.reset();
        MyTaskActivity a = next(main, MyTaskActivity.class);
        // The wait ends on either a row or a toast, which covers both a filled list and an empty
        // one.
        waitFor(() -> !rows(a).isEmpty() || ShadowToast.shownToastCount() > 0);
        // the screen asks twice on opening: let the second answer in too
        long until = System.currentTimeMillis() + 1000;
        // waitFor polls the clock until the second has passed, so the second answer lands now and
        // does not replace rows a test has already read.
        waitFor(() -> System.currentTimeMillis() > until);
        return a;
    }

    static ListView list(MyTaskActivity a) {
        // The pull-to-refresh view wraps the real ListView; the adapter and item clicks belong to
        // that inner list.
        return ((PullToRefreshListView) a.findViewById(R.id.lv_my_task)).getRefreshableView();
    }

    /** The rows the list shows (header row left out). */
    static List<View> rows(MyTaskActivity a) {
        ListView lv = list(a);
        // The header row makes the adapter a HeaderViewListAdapter, so the wrapped adapter gives
        // the data rows alone: row i here is list position i + 1.
        ListAdapter adapter = ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
        List<View> rows = new ArrayList<>();
        // Each row is built fresh with a null convertView, so these views are copies read off the
        // adapter and not the views on screen.
        for (int i = 0; i < adapter.getCount(); i++)
            rows.add(adapter.getView(i, null, lv));
        return rows;
    }

    /** Runs the action and waits for the list's answer (its loading dialog closed) with the expected rows. */
    static void reload(MyTaskActivity a, Runnable action, int expectedRows) {
        // The reset lets the zero-row case below tell a new toast apart from an old one.
        ShadowToast.reset();
        action.run();
        // The dialog is captured straight after the action so that the wait follows the loading
        // dialog this action opened.
        android.app.Dialog loading = ShadowDialog.getLatestDialog();
        // With expectedRows 0, an empty adapter is not enough on its own, because the list can be
        // empty before the answer comes; a toast must also appear, such as the no-result toast of
        // the completed tab.
        waitFor(() -> !loading.isShowing() && rows(a).size() == expectedRows && (expectedRows > 0 || ShadowToast.shownToastCount() > 0));
    }

    /** The intent my tasks last started the schedule with, to hand its result back. */
    static Intent scheduleRequest;

    /** Taps a row: the schedule opens for that task and shows it. */
    static TaskScheduleActivity schedule(MyTaskActivity a, int row) {
        // Position row + 1 skips the header row, so row 0 of rows() is list position 1.
        list(a).performItemClick(null, row + 1, row + 1);
        // peek leaves the intent in place for next() to take, and keeps a reference for
        // receiveResult later.
        scheduleRequest = shadowOf(a).peekNextStartedActivity();
        TaskScheduleActivity s = next(a, TaskScheduleActivity.class);
        // The status text is filled only once the schedule's own request has answered.
        waitFor(() -> !text(s.getWindow().getDecorView(), R.id.tv_td_status).isEmpty());
        return s;
    }

    static View dialogView(int id) {
        // Looks the id up in the most recently shown dialog, such as the confirmation the schedule
        // opens when a task is ended.
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

    /** My account's "available / frozen exchange-label" once Money.Index has answered. */
    static String moneyShown(int moneyType) {
        // The main figure is waited on because it is the one that fills on the answer; the
        // available figure, the frozen figure and the exchange label are then joined, for example
        // "90.00 / 10.00 余额转红金宝".
        MyMoneyActivity m = start(MyMoneyActivity.class, new Intent().putExtra("moneyType", moneyType));
        waitFor(() -> !text(m.getWindow().getDecorView(), R.id.tv_money_main_data).isEmpty());
        return text(m.getWindow().getDecorView(), R.id.tv_money_can_check_data) + " / "
                + text(m.getWindow().getDecorView(), R.id.tv_money_guarantee_data) + " " + text(m, R.id.tv_to_exchange);
    }

    // ------------------------------------------------------------ tests

    @Test
    public void myTasksListByStatusWithProgressAndTodayFilter() throws Exception {
        newUser();
        fund("100");
        sign(claim(2));            // 1 of 3 signs, 1 a day: done today
        sign(claim(3));            // 1 of 2 signs, 2 a day: still to do today
        // Goods 4 is claimed and ended at once, so it leaves the running list and later shows only
        // under the failed tab.
        as("Usertask.End", "task_id", claim(4));

        MyTaskActivity a = myTasks();
        List<View> rows = rows(a);
        // Only the two tasks that were not ended are running, newest first: goods 3 and then goods
        // 2.
        assertEquals(2, rows.size());
        assertEquals("看商品任务-看商品 时尚女装", text(rows.get(0), R.id.tv_item_my_task_title));
        assertEquals("去做\n任务", text(rows.get(0), R.id.tv_item_my_task_todo));
        assertEquals("2次", text(rows.get(0), R.id.tv_item_my_task_times));
        // Progress 50 is one of two signs for goods 3, and progress 33 below is one of three signs
        // for goods 2.
        assertEquals(50, progress(rows.get(0)));
        assertEquals("今日\n已完成", text(rows.get(1), R.id.tv_item_my_task_todo));
        assertEquals(33, progress(rows.get(1)));

        a.findViewById(R.id.ll_my_task_underway).performClick();
        // The underway header opens a popup menu whose items are reached by child index; the popup
        // is read back from the application shadow's latest popup window.
        ViewGroup menu = (ViewGroup) shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        reload(a, () -> menu.getChildAt(2).performClick(), 1);            // 今日已完成
        assertEquals("邀请任务-邀请好友 注册有礼", text(rows(a).get(0), R.id.tv_item_my_task_title));
        reload(a, () -> menu.getChildAt(4).performClick(), 1);            // 今日未完成
        assertEquals("看商品任务-看商品 时尚女装", text(rows(a).get(0), R.id.tv_item_my_task_title));

        // a row still shown is tapped before the failed tab's answer: its own task opens
        reload(a, () -> {
            a.findViewById(R.id.tv_my_task_failed).performClick();
            list(a).performItemClick(null, 1, 1);
        }, 1);
        // The started intent carries the tapped row's own bean, goods 3's task, and not a row from
        // the failed answer that replaces the list.
        assertEquals("看商品任务-看商品 时尚女装", ((MyTaskBean.MyTaskDetailedBean) shadowOf(a).getNextStartedActivity().getSerializableExtra("TaskSchedule")).getName());
        // Once the answer arrives, the failed tab shows only goods 4's task, with the failed label
        // on its button.
        assertEquals("看图片任务-看图片 新品海报", text(rows(a).get(0), R.id.tv_item_my_task_title));
        assertEquals("任务\n失败", text(rows(a).get(0), R.id.tv_item_my_task_todo));
        // The completed tab has no rows, so reload waits for the no-result toast as well.
        reload(a, () -> a.findViewById(R.id.tv_my_task_completed).performClick(), 0);
        assertEquals(a.getString(R.string.no_result_found), ShadowToast.getTextOfLatestToast());
    }

    private static int progress(View row) throws Exception {
        // The progress bar's private progress field is read by reflection; getDeclaredField looks
        // only at that view's own class, so the field has to be declared there and not on a
        // superclass.
        java.lang.reflect.Field f = row.findViewById(R.id.rpb_item_my_task_title_progress).getClass().getDeclaredField("progress");
        f.setAccessible(true);
        return f.getInt(row.findViewById(R.id.rpb_item_my_task_title_progress));
    }

    @Test
    public void pagingLoadsTheNextPageUntilTheLast() throws Exception {
        newUser();
        // Eleven tasks are claimed in this order and each is ended at once, so all of them are
        // failed; the list is newest first, which puts goods 1 at row 0 and the first goods 4 at
        // row 10.
        int[] goods = {4, 4, 4, 4, 4, 3, 3, 3, 3, 3, 1};
        for (int g : goods)
            as("Usertask.End", "task_id", claim(g));
        MyTaskActivity a = myTasks();
        // The first page of the failed tab holds ten rows.
        reload(a, () -> a.findViewById(R.id.tv_my_task_failed).performClick(), 10);
        PullToRefreshListView view = (PullToRefreshListView) a.findViewById(R.id.lv_my_task);

        // Pulling with true asks for the next page, which appends the eleventh row without
        // reordering the first ten.
        reload(a, () -> pull(view, true), 11);
        assertEquals("分享任务-分享好物 夏季T恤", text(rows(a).get(0), R.id.tv_item_my_task_title));
        assertEquals("看图片任务-看图片 新品海报", text(rows(a).get(10), R.id.tv_item_my_task_title));

        ShadowToast.reset();
        // A further pull finds no third page: it only toasts, the rows stay at 11 and the refresh
        // indicator is stopped.
        pull(view, true);
        waitFor(() -> ShadowToast.shownToastCount() > 0);
        assertEquals("没有更多任务了", ShadowToast.getTextOfLatestToast());
        assertEquals(11, rows(a).size());
        assertFalse(view.isRefreshing());
        // back from a task: the list starts again at its first page
        reload(a, () -> InstrumentationRegistry.getInstrumentation().callActivityOnRestart(a), 10);
    }

    @Test
    public void scheduleShowsTaskAndEndingFailsItReturningDepositMinusPenalty() throws Exception {
        newUser();
        fund("100");
        sign(claim(2));
        MyTaskActivity a = myTasks();
        // Row 0 is the only running task, goods 2, which has been signed once.
        TaskScheduleActivity s = schedule(a, 0);
        View root = s.getWindow().getDecorView();
        assertEquals("邀请任务", text(root, R.id.tv_td_title));
        assertEquals("任务进行中", text(root, R.id.tv_td_status));
        assertEquals("80", text(root, R.id.tv_td_award));
        assertEquals("T0002", text(root, R.id.tv_ts_tasknumber));
        // Two of the three signs remain, at one a day.
        assertEquals("剩余2次（2天)", text(root, R.id.tv_ts_schedule));
        assertEquals("10.00", text(root, R.id.tv_ts_ensuremoney_jb));
        assertEquals("(元)", text(root, R.id.tv_ts_uint));
        // done today: the do-task button is closed
        assertEquals("今日任务已完成", text(root, R.id.btn_godotask));
        assertFalse(root.findViewById(R.id.btn_godotask).isEnabled());
        // The 10 deposit is held frozen out of the 100 recharge.
        assertEquals("90.00 / 10.00 余额转红金宝", moneyShown(0));

        // Ending the task asks for confirmation first; tv_ok in that dialog confirms it.
        s.findViewById(R.id.tv_task_do).performClick();
        dialogView(R.id.tv_ok).performClick();
        waitFor(s::isFinishing);
        // The schedule finishes with result code 200.
        assertEquals(200, shadowOf(s).getResultCode());
        // Code 200 is handed back to my tasks through the intent schedule() kept; the running list
        // then answers with no rows.
        reload(a, () -> shadowOf(a).receiveResult(scheduleRequest, 200, null), 0);
        reload(a, () -> a.findViewById(R.id.tv_my_task_failed).performClick(), 1);
        assertEquals("任务\n失败", text(rows(a).get(0), R.id.tv_item_my_task_todo));
        // a failed task's schedule offers to claim it again, through its detail
        TaskScheduleActivity failed = schedule(a, 0);
        // The second schedule() call overwrites scheduleRequest with this failed task's intent.
        assertEquals("任务失败", text(failed.getWindow().getDecorView(), R.id.tv_td_status));
        assertEquals("继续领取任务", text(failed.getWindow().getDecorView(), R.id.btn_godotask));
        failed.findViewById(R.id.btn_godotask).performClick();
        // The claim button of a failed task opens the detail with that task's goods id, 2.
        assertEquals("2", next(failed, TaskDetailActivity.class).getIntent().getStringExtra("good_id"));
        // deposit 10 back less the 2 penalty
        assertEquals("98.00 / 0.00 余额转红金宝", moneyShown(0));
    }

    @Test
    public void scheduleOfATaskThatIsGoneSaysSoAndItsDetailsRowOpensNothing() throws Exception {
        newUser();
        // The bean is an inner class, so it is built through an outer MyTaskBean instance; only
        // task id "0" is set, and the backend answers that the task does not exist.
        MyTaskBean.MyTaskDetailedBean gone = new MyTaskBean().new MyTaskDetailedBean();
        gone.setTask_id("0");
        TaskScheduleActivity s = start(TaskScheduleActivity.class, new Intent().putExtra("TaskSchedule", gone));
        assertEquals("任务不存在", waitForToast());
        // After that failure the details row starts nothing, as the null next activity shows.
        s.findViewById(R.id.ll_gotask_details).performClick();
        assertNull(shadowOf(s).getNextStartedActivity());
    }

    @Test
    public void bountyListShowsItsRows() {
        // No user and no seeding here; the five rows are read straight after start, with no wait.
        MarginActivity m = start(MarginActivity.class);
        ListView lv = (ListView) m.findViewById(R.id.lv_show);
        assertEquals(5, lv.getAdapter().getCount());
        View row = lv.getAdapter().getView(4, null, lv);
        assertEquals("看图片", text(row, R.id.tv_margin_task_name));
        assertEquals("2015/07/21", text(row, R.id.tv_margin_task_time));
        assertEquals("保证金：20404", text(row, R.id.tv_margin_task_enmoney));
        assertEquals(m.getString(R.string.task_money), text(m.getWindow().getDecorView(), R.id.tv_comment_title));
        assertTrue(lv.isShown());
    }
}
