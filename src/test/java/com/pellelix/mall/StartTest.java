/*
 * Walks from the guide pager into the main screen and checks that the bottom tabs swap the visible
 * fragment and the shared title bar. shown() reads tab state from main's fragment manager instead
 * of from views: a fragment counts as shown when an instance of the class is added and not hidden.
 */
package com.pellelix.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;

import com.pellelix.mall.activity.GuideActivity;
import com.pellelix.mall.activity.MainActivity;
import com.pellelix.mall.fragments.ActivityFragment;
import com.pellelix.mall.fragments.HomeFragment;
import com.pellelix.mall.fragments.UserCenterFragment;

import org.junit.Test;

public class StartTest extends AppTestCase {

    private static boolean shown(MainActivity main, Class<?> fragment) {
        return main.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f != null && fragment.isInstance(f) && f.isAdded() && !f.isHidden());
    }

    @Test
    public void guideLeadsToMainWhoseTabsSwitchContentAndTitle() {
        GuideActivity guide = start(GuideActivity.class);
        ViewPager pager = (ViewPager) guide.findViewById(R.id.vp_guide);
        View startButton = guide.findViewById(R.id.iv_guide_start);
        // There are four guide pages; the start button stays hidden on the first three and shows
        // only on the last.
        assertEquals(4, pager.getAdapter().getCount());
        for (int i = 0; i < 3; i++) {
            pager.setCurrentItem(i);
            assertTrue(startButton.getVisibility() != View.VISIBLE);
        }
        pager.setCurrentItem(3);
        assertEquals(View.VISIBLE, startButton.getVisibility());

        startButton.performClick();
        // Start finishes the guide and opens main on the home fragment, which shows the title
        // image in place of the title text.
        assertTrue(guide.isFinishing());
        MainActivity main = next(guide, MainActivity.class);
        assertTrue(shown(main, HomeFragment.class));
        TextView title = (TextView) main.findViewById(R.id.tv_comment_title);
        assertEquals(View.GONE, title.getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_common_title).getVisibility());

        ((CheckBox) main.findViewById(R.id.cb_activity_home)).setChecked(true);
        assertTrue(shown(main, ActivityFragment.class));
        // The activity tab shows the task-centre title and the select icon.
        assertEquals(main.getString(R.string.task_center), title.getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_select).getVisibility());

        ((RadioButton) main.findViewById(R.id.rb_user)).setChecked(true);
        assertTrue(shown(main, UserCenterFragment.class));
        assertEquals(main.getString(R.string.user_center_fragment), title.getText().toString());
        // The user tab shows its own title and hides the select icon.
        assertEquals(View.GONE, main.findViewById(R.id.iv_select).getVisibility());

        // The title bar's back image returns to the home tab and hides the title text again.
        main.findViewById(R.id.img_comment_back).performClick();
        assertTrue(shown(main, HomeFragment.class));
        assertEquals(View.GONE, title.getVisibility());
    }
}
