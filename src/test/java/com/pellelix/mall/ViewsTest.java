package com.pellelix.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pellelix.mall.activity.ChooseCityActivity;
import com.pellelix.mall.activity.TaskActivity;
import com.pellelix.mall.activity.TaskFiltrationActivity;
import com.pellelix.mall.adapters.MyMoneyDetailListAdapter;
import com.pellelix.mall.bean.MoneyDetailBean.MoneyDetailContent;
import com.pellelix.mall.bean.RegionDbBean;
import com.pellelix.mall.library.pulltorefresh.library.PullToRefreshListView;
import com.pellelix.mall.view.PinnedSectionListView;
import com.pellelix.mall.widget.WheelView;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.nostra13.universalimageloader.utils.StorageUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;

public class ViewsTest extends AppTestCase {

    /** A drag on the view from y0 by dy, in steps, then the release. */
    private static void drag(View view, float y0, float dy) {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y0, 0));
        for (int i = 1; i <= 10; i++)
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y0 + dy * i / 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y0 + dy, 0));
    }

    private static TextView findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()))
            return (TextView) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }

    @Test
    public void pullFromEndAsksForNextPageAndPullFromStartReloads() {
        TaskActivity screen = start(TaskActivity.class);
        PullToRefreshListView pull = (PullToRefreshListView) screen.findViewById(R.id.pull_refresh_list);
        ListView list = pull.getRefreshableView();
        waitFor(() -> list.getCount() == 11); // the empty header row and the first page of 10 tasks
        list.setSelection(list.getCount() - 1);
        idle();
        float d = screen.getResources().getDisplayMetrics().density;
        drag(pull, pull.getHeight() - 20 * d, -250 * d);
        assertTrue(pull.isRefreshing());
        assertTrue(pull.isFooterShown());
        assertFalse(pull.isHeaderShown());
        // the next page holds the 11th seeded task
        waitFor(() -> !pull.isRefreshing());
        assertFalse(pull.isFooterShown());
        assertEquals(12, list.getCount());

        list.setSelection(0);
        idle();
        drag(pull, 20 * d, 250 * d);
        assertTrue(pull.isHeaderShown());
        assertFalse(pull.isFooterShown());
        waitFor(() -> !pull.isRefreshing());
        assertEquals(11, list.getCount());
    }

    @Test
    public void provinceWheelChangeReportsNewIndexAndRefillsCities() {
        Context app = RuntimeEnvironment.getApplication();
        // BaseApplication's WriteDbAsyncTask writes the region db in the background
        DbUtils db = DbUtils.create(app, StorageUtils.getOwnCacheDirectory(app, "/pellelix/mall/db/", true).getAbsolutePath(), "pellelix.db");
        waitFor(() -> {
            try {
                return !db.<RegionDbBean>findAll(Selector.from(RegionDbBean.class).where("region_type", "=", 1)).isEmpty();
            } catch (Exception e) {
                return false;
            }
        });
        ChooseCityActivity screen = start(ChooseCityActivity.class);
        idle();
        WheelView province = (WheelView) screen.findViewById(R.id.id_province);
        List<int[]> changes = new ArrayList<int[]>();
        province.addChangingListener((wheel, old, now) -> changes.add(new int[]{old, now}));
        // a drag down by one row brings the row above: the cyclic wheel wraps from 北京 to the last province
        drag(province, province.getHeight() / 2f, province.getHeight() / 7f);
        assertEquals(1, changes.size());
        assertEquals(0, changes.get(0)[0]);
        assertEquals(3, changes.get(0)[1]);
        assertEquals(3, province.getCurrentItem());

        screen.findViewById(R.id.btn_confirm).performClick();
        assertEquals(200, shadowOf(screen).getResultCode());
        assertEquals("浙江", shadowOf(screen).getResultIntent().getStringExtra("provinceName"));
        assertEquals("杭州", shadowOf(screen).getResultIntent().getStringExtra("cityName"));
    }

    @Test
    public void specOptionTapIsReturnedAsItsIndex() {
        TaskFiltrationActivity screen = start(TaskFiltrationActivity.class);
        View guarantee = screen.findViewById(R.id.srg_guarantee_spec), duration = screen.findViewById(R.id.srg_task_duration);
        findText(guarantee, "10-50元").performClick();
        findText(duration, "7天以上").performClick(); // the fifth option, first of the second row
        assertTrue(findText(guarantee, "10-50元").isSelected());
        assertFalse(findText(guarantee, "不限").isSelected());

        screen.findViewById(R.id.btn_task_filtration_commit).performClick();
        assertEquals(200, shadowOf(screen).getResultCode());
        assertEquals("2", shadowOf(screen).getResultIntent().getStringExtra("guaranteePosition"));
        assertEquals("4", shadowOf(screen).getResultIntent().getStringExtra("taskDurationPosition"));
        assertEquals("0", shadowOf(screen).getResultIntent().getStringExtra("taskTypePosition"));
    }

    /** Records the view drawn over the rows: the pinned header is the one that is not a child of the list. */
    private static class Probe extends PinnedSectionListView {
        View pinned;

        Probe(Context context) {
            super(context);
        }

        @Override
        protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
            if (child.getParent() != this)
                pinned = child;
            return super.drawChild(canvas, child, drawingTime);
        }

        String pinnedText() {
            pinned = null;
            draw(new Canvas(Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888)));
            return pinned == null ? null : ((TextView) ((ViewGroup) pinned).getChildAt(0)).getText().toString();
        }
    }

    @Test
    public void pinnedHeaderFollowsTheMonthOfTheTopRow() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Probe list = new Probe(host);
        host.setContentView(list);
        StringBuilder json = new StringBuilder("[");
        for (int month = 2; month <= 3; month++)
            for (int day = 1; day <= 8; day++)
                json.append(json.length() > 1 ? "," : "").append("{change_time:'")
                        .append(LocalDateTime.of(2026, month, day, 12, 0).atZone(ZoneId.systemDefault()).toEpochSecond())
                        .append("',change_type:3,change_desc:'任务奖励',user_money:'+1.00'}");
        List<MoneyDetailContent> log = new Gson().fromJson(json + "]", new TypeToken<List<MoneyDetailContent>>() {}.getType());
        MyMoneyDetailListAdapter adapter = new MyMoneyDetailListAdapter(host, 0);
        list.setAdapter(adapter);
        adapter.setDataList(log); // newest first: header 三月, 8 rows, header 二月, 8 rows
        idle();
        assertNull(list.pinnedText()); // the first header is itself at the top
        list.setSelection(4);
        idle();
        assertEquals("2026年03月", list.pinnedText());
        list.setSelection(12);
        idle();
        assertEquals("2026年02月", list.pinnedText());
        list.setSelection(2);
        idle();
        assertEquals("2026年03月", list.pinnedText());
    }
}
