/*
 * Runs the app headless as a Robolectric JUnit test that main launches, exiting 0 only if the test
 * passes. It starts the local backend and routes HTTP through it via proxy properties, then pages
 * through the guide and follows its start button into MainActivity. It then steps the main looper
 * until the hot-task grid holds more than two entries or ten seconds pass, and prints the title
 * bar, tabs, notice and up to eight tasks.
 */
package com.pellelix.mall.host;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.TextView;

import com.pellelix.mall.R;
import com.pellelix.mall.activity.GuideActivity;
import com.pellelix.mall.activity.MainActivity;
import com.pellelix.mall.backend.MallBackend;
import com.pellelix.mall.bean.TaskListBean;
import com.pellelix.mall.library.pulltorefresh.library.PullToRefreshHeaderGridView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

/**
 * The host that the README's start command runs: a stand-in for the device. It starts the backend
 * replacement on 127.0.0.1, points the app's fixed server addresses at it through the JVM's proxy
 * setting, starts the manifest's launcher activity under Robolectric, goes through the guide to
 * MainActivity and prints what the main screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

    public static void main(String[] args) {
        Result result = new JUnitCore().run(AppHost.class);
        for (Failure failure : result.getFailures())
            System.out.println(failure.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        // The home notice ticker restarts its animation forever: frames run only as the clock moves.
        ShadowChoreographer.setPaused(true);
        MallBackend backend = MallBackend.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(backend.port()));
        System.out.println("backend replacement on 127.0.0.1:" + backend.port());

        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        ViewPager pager = (ViewPager) guide.findViewById(R.id.vp_guide);
        View startButton = guide.findViewById(R.id.iv_guide_start);
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            pager.setCurrentItem(i);
            System.out.println("guide page " + (i + 1) + "/" + pager.getAdapter().getCount()
                    + (startButton.getVisibility() == View.VISIBLE ? ": start button shown" : ""));
        }
        startButton.performClick();
        Intent next = shadowOf(guide).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();

        GridView grid = ((PullToRefreshHeaderGridView) main.findViewById(R.id.gv_home_hot_task)).getRefreshableView();
        long deadline = System.currentTimeMillis() + 10000;
        while (grid.getAdapter().getCount() <= 2 && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // the notice ticker shows one title at a time
        TextView notice = (TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.tv_home_text_ad);
        for (int i = 0; i < 50 && notice.getText().length() == 0; i++)
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));

        System.out.println("== " + main.getClass().getSimpleName() + " ==");
        System.out.println("title bar: " + (main.findViewById(R.id.iv_common_title).getVisibility() == View.VISIBLE ? "[logo]" : "")
                + (main.findViewById(R.id.ll_common_login_button).getVisibility() == View.VISIBLE ? " [登录]" : "")
                + (main.findViewById(R.id.ll_common_scanf_button).getVisibility() == View.VISIBLE ? " [扫一扫]" : ""));
        StringBuilder tabs = new StringBuilder("tabs:");
        for (int id : new int[]{R.id.rb_home, R.id.cb_activity_home, R.id.rb_user}) {
            CompoundButton tab = (CompoundButton) main.findViewById(id);
            tabs.append(' ').append(tab.isChecked() ? "[" + tab.getText() + "]" : tab.getText());
        }
        System.out.println(tabs);
        System.out.println("notice: " + notice.getText());
        System.out.println("hot tasks:");
        for (int i = 0; i < grid.getAdapter().getCount() && i < 8; i++) {
            Object item = grid.getAdapter().getItem(i);
            if (item instanceof TaskListBean.TasksBean) {
                TaskListBean.TasksBean task = (TaskListBean.TasksBean) item;
                System.out.println("  " + task.getGoods_id() + "  奖励 " + task.getRed_campbell() + "  保证金 " + task.getMargin_price());
            }
        }
        backend.stop();
    }
}
