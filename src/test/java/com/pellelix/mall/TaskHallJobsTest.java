/*
 * Robolectric tests for three screens: the home screen, the task hall screen and the main screen's
 * task tab, all run against the backend the test case points the app at. They check which goods
 * ids each list shows after loading, sorting, searching, filtering and paging. Small static
 * helpers read ids out of a list's adapter, fetch the home grid's header view and consume started
 * intents. Another helper runs the filter round trip: click the page's filter icon, pick chips on
 * the filter activity, commit it and feed its result back to the page. Tests wait with waitFor or
 * waitForToast before asserting, and several wait until a list differs from its previous content
 * so that the old list is not taken for the new answer.
 */
package com.pellelix.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.pellelix.mall.activity.ChargeActivity;
import com.pellelix.mall.activity.MainActivity;
import com.pellelix.mall.activity.MySpreadActivity;
import com.pellelix.mall.activity.TaskActivity;
import com.pellelix.mall.activity.TaskDetailActivity;
import com.pellelix.mall.activity.TaskFiltrationActivity;
import com.pellelix.mall.activity.UserActivity;
import com.pellelix.mall.activity.WebViewActivity;
import com.pellelix.mall.activity.WithdrawMoneyActivity;
import com.pellelix.mall.bean.TaskListBean;
import com.pellelix.mall.fragments.UserLoginFragment;
import com.pellelix.mall.library.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.pellelix.mall.view.HeaderGridView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

public class TaskHallJobsTest extends AppTestCase {

    /** The goods ids the list or grid shows, in order (header cells left out). */
    private static List<String> ids(AbsListView list) {
        List<String> ids = new ArrayList<>();
        ListAdapter a = list.getAdapter();
        // Only TasksBean items are collected, so header cells are skipped; when there is no
        // adapter yet, the result is an empty list.
        for (int i = 0; a != null && i < a.getCount(); i++)
            if (a.getItem(i) instanceof TaskListBean.TasksBean)
                ids.add(((TaskListBean.TasksBean) a.getItem(i)).getGoods_id());
        return ids;
    }

    private static AbsListView list(View root) {
        // Unwraps the pull-to-refresh view found under root into the list or grid it scrolls;
        // callers pass either the whole decor view or the pull-to-refresh view itself.
        return ((PullToRefreshAdapterViewBase<?>) root.findViewById(R.id.pull_refresh_list)).getRefreshableView();
    }

    /** The home grid's header (banner, notices, shortcuts), attached or not. */
    private static View header(HeaderGridView grid) {
        return grid.getAdapter().getView(0, null, grid);
    }

    private static Intent started(Activity a) {
        // Takes the next intent the activity started off Robolectric's queue, so each call sees a
        // newer start; when nothing was started it yields null.
        return shadowOf(a).getNextStartedActivity();
    }

    /** Picks option i of a filter group (rows of four chips). */
    private static void option(Activity a, int group, int i) {
        ((ViewGroup) ((ViewGroup) a.findViewById(group)).getChildAt(i / 4)).getChildAt(i % 4).performClick();
    }

    /** Opens the filter screen with the page's filter icon, picks guarantee/duration/type and hands the result back. */
    private static void filter(Activity page, int guarantee, int duration, int type) {
        page.findViewById(R.id.iv_select).performClick();
        TaskFiltrationActivity f = next(page, TaskFiltrationActivity.class);
        option(f, R.id.srg_guarantee_spec, guarantee);
        option(f, R.id.srg_task_duration, duration);
        option(f, R.id.srg_task_type, type);
        f.findViewById(R.id.btn_task_filtration_commit).performClick();
        // Commit is expected to call finish, which is what makes isFinishing true; the result code
        // and intent read below are the ones the filter activity set.
        assertTrue(f.isFinishing());
        // The request intent only has to name the same component as the one the page started, so
        // Robolectric can find its request code and deliver the filter result to the page's
        // onActivityResult.
        shadowOf(page).receiveResult(new Intent(page, TaskFiltrationActivity.class), shadowOf(f).getResultCode(), shadowOf(f).getResultIntent());
    }

    @Test
    public void homeShowsAdsNoticesAndHotTasksAndItsShortcutsAskLoggedOutUsersToLogIn() {
        MainActivity main = start(MainActivity.class);
        HeaderGridView grid = (HeaderGridView) ((PullToRefreshAdapterViewBase<?>) main.findViewById(R.id.gv_home_hot_task)).getRefreshableView();
        View header = header(grid);
        ViewPager banner = (ViewPager) header.findViewById(R.id.vp_home_fragment);
        TextView notice = (TextView) header.findViewById(R.id.tv_home_text_ad);
        // Waits until the banner, the notice text and the hot-task grid are all filled, whatever
        // order they arrive in.
        waitFor(() -> banner.getAdapter() != null && banner.getAdapter().getCount() == 3 && ids(grid).size() == 3
                && notice.getText().length() > 0);
        assertEquals("新用户注册即可领取免保证金任务", notice.getText().toString());
        assertEquals(List.of("3", "2", "1"), ids(grid)); // featured tasks only

        // Banner page 0 must open ad page 1 and the centre-left image ad page 4; the second check
        // reads the started intent directly because only its url extra matters.
        banner.getChildAt(0).performClick();
        WebViewActivity web = next(main, WebViewActivity.class);
        assertEquals(backend.baseUrl() + "/ad/1.html", web.getIntent().getStringExtra("url"));
        header.findViewById(R.id.iv_home_ad_center_left).performClick();
        assertEquals(backend.baseUrl() + "/ad/4.html", started(main).getStringExtra("url"));

        // the banner header takes the grid's first two cells
        grid.performItemClick(null, 3, 3);
        TaskDetailActivity detail = next(main, TaskDetailActivity.class);
        // Adapter position 3 is the second task cell: positions 0 and 1 belong to the header, 2
        // holds goods 3, and 3 holds goods 2.
        assertEquals("2", detail.getIntent().getStringExtra("good_id"));

        header.findViewById(R.id.img_task).performClick();
        next(main, TaskActivity.class);
        // While logged out, each shortcut starts the login screen; started() consumes one intent
        // per click, so every iteration checks its own.
        for (int id : new int[]{R.id.ll_home_charge, R.id.ll_home_spread, R.id.ll_home_check}) {
            header.findViewById(id).performClick();
            Intent login = started(main);
            assertEquals(UserActivity.class.getName(), login.getComponent().getClassName());
            assertEquals(UserLoginFragment.class.getName(), login.getStringExtra("fragmentName"));
        }
    }

    @Test
    public void homePullDownReloadsPullUpStopsAtTheLastPageAndShortcutsOpenTheirScreensWhenLoggedIn() throws Exception {
        // Logging in before the screen starts lets the shortcuts at the end open their own screens
        // instead of the login screen.
        JSONObject user = loggedInUser(newMobile(), "secret1");
        MainActivity main = start(MainActivity.class);
        View pullView = main.findViewById(R.id.gv_home_hot_task);
        HeaderGridView grid = (HeaderGridView) ((PullToRefreshAdapterViewBase<?>) pullView).getRefreshableView();
        waitFor(() -> ids(grid).size() == 3);
        // Item 3 is goods 2, the task the comment below is added to, so its comment count is the
        // one that must change.
        String before = ((TaskListBean.TasksBean) grid.getAdapter().getItem(3)).getTask_comment_count();
        call("TaskComment.Add", "user_id", user.getString("user_id"), "sessionkey", user.getString("sessionkey"),
                "goods_id", "2", "content", "好任务");

        pull(pullView, false);
        // The wait only detects that the reloaded count differs; the next line requires it to be
        // exactly one higher, for example 4 becoming 5.
        waitFor(() -> !((TaskListBean.TasksBean) grid.getAdapter().getItem(3)).getTask_comment_count().equals(before));
        assertEquals(Integer.parseInt(before) + 1, Integer.parseInt(((TaskListBean.TasksBean) grid.getAdapter().getItem(3)).getTask_comment_count()));

        // All three hot tasks fit on the first page, so pulling up asks for a page that does not
        // exist: the toast answers and the list keeps its three ids.
        pull(pullView, true);
        assertEquals("没有更多任务了", waitForToast());
        assertEquals(List.of("3", "2", "1"), ids(grid));

        Class<?>[] screens = {ChargeActivity.class, MySpreadActivity.class, WithdrawMoneyActivity.class};
        int[] buttons = {R.id.ll_home_charge, R.id.ll_home_spread, R.id.ll_home_check};
        // screens and buttons are parallel arrays; index i pairs each logged-in shortcut with the
        // activity it must start.
        for (int i = 0; i < 3; i++) {
            header(grid).findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), started(main).getComponent().getClassName());
        }
    }

    @Test
    public void taskHallListsSortsSearchesAndFilters() {
        TaskActivity hall = start(TaskActivity.class);
        AbsListView list = list(hall.getWindow().getDecorView());
        waitFor(() -> ids(list).size() == 10);
        assertEquals("11", ids(list).get(0)); // newest id first

        hall.findViewById(R.id.ll_jiangl).performClick(); // by reward
        // The list already holds ten ids, so get(0) has an element while the re-sorted answer,
        // with goods 2 on top, is awaited.
        waitFor(() -> ids(list).get(0).equals("2"));
        // Choosing the reward sort shows that sort's indicator row and hides the default sort's
        // row.
        assertEquals(View.VISIBLE, hall.findViewById(R.id.ll_jiangli).getVisibility());
        assertEquals(View.GONE, hall.findViewById(R.id.ll_zonghe).getVisibility());

        // initView hides the search bar and nothing shows it again; its Enter key is driven as wired
        EditText search = (EditText) hall.findViewById(R.id.et_search);
        search.setText("童装");
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        // Waiting for exactly one id tells the search answer apart from the ten-item list.
        waitFor(() -> ids(list).size() == 1);
        assertEquals("7", ids(list).get(0));

        // 10-50元 deposit, within 7 days, share tasks: only the seven-day shop share (20元)
        filter(hall, 2, 3, 1);
        // Waiting until the list no longer equals the previous answer keeps the old list from
        // passing; the new answer is then compared exactly.
        waitFor(() -> !ids(list).equals(List.of("7")));
        assertEquals(List.of("5"), ids(list));
        // 10元以下, 1天, 看商品任务
        filter(hall, 1, 1, 3);
        waitFor(() -> !ids(list).equals(List.of("5")));
        assertEquals(List.of("11", "7", "3"), ids(list));
        // 50元以上 in one day: nothing, so the list empties and says so
        filter(hall, 3, 1, 0);
        // An empty answer shows the no-result toast, and the list is emptied rather than left
        // showing the previous ids.
        assertEquals(hall.getString(R.string.no_result_found), waitForToast());
        assertEquals(List.of(), ids(list));
    }

    @Test
    public void taskHallPullUpLoadsTheNextPageUntilTheLastAndPullDownStartsOver() {
        TaskActivity hall = start(TaskActivity.class);
        View pullView = hall.findViewById(R.id.pull_refresh_list);
        AbsListView list = list(pullView);
        waitFor(() -> ids(list).size() == 10);
        // Ten ids fill the first page, so pulling up loads the second page, which adds one task,
        // goods 1, at index 10, for eleven in all.
        pull(pullView, true);
        waitFor(() -> ids(list).size() == 11);
        assertEquals("1", ids(list).get(10));
        // No third page exists, so the toast answers and the eleven ids stay.
        pull(pullView, true);
        assertEquals("没有更多任务了", waitForToast());
        assertEquals(11, ids(list).size());
        // Pulling down reloads from the first page, so the list drops back to ten ids with goods
        // 11 first.
        pull(pullView, false);
        waitFor(() -> ids(list).size() == 10);
        assertEquals("11", ids(list).get(0));
    }

    @Test
    public void mainTaskTabListsSortsFiltersAndPages() {
        MainActivity main = start(MainActivity.class);
        ((CheckBox) main.findViewById(R.id.cb_activity_home)).setChecked(true);
        // With the home checkbox checked, the main screen shows its task tab, whose
        // pull-to-refresh list uses the same view id as the task hall's.
        View pullView = main.findViewById(R.id.pull_refresh_list);
        AbsListView list = list(pullView);
        waitFor(() -> ids(list).size() == 10);
        main.findViewById(R.id.ll_tim).performClick(); // latest update first
        waitFor(() -> ids(list).get(0).equals("3"));
        // Sorted by latest update, newest first, so the second page's single item, goods 11, is
        // the one updated longest ago.
        pull(pullView, true);
        waitFor(() -> ids(list).size() == 11);
        assertEquals("11", ids(list).get(10)); // updated longest ago

        // 7天以上 with 50元以上: the thirty-day video task
        filter(main, 3, 4, 0);
        waitFor(() -> ids(list).size() == 1);
        assertEquals("6", ids(list).get(0));
    }

    @Test
    public void leavingTheTaskTabBeforeAnEmptyFilterAnswerCameStillSaysSo() {
        // Built through a controller instead of start so the test can destroy the activity itself.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        ((CheckBox) c.get().findViewById(R.id.cb_activity_home)).setChecked(true);
        filter(c.get(), 3, 1, 0); // 50元以上 in one day: nothing
        // Destroying right after the filter commit means the empty answer arrives after the
        // activity is gone, yet the no-result toast is still expected.
        c.destroy();
        // c.get() still returns the destroyed activity; here it is only used to look up the
        // string.
        assertEquals(c.get().getString(R.string.no_result_found), waitForToast());
    }
}
