/*
 * Shows two fragments in a ViewPager, with an underline indicator and two text tabs above it. The
 * page it opens on comes from the checkedItem extra, which defaults to 0. fragmentList and
 * titleList are filled before the adapter is attached, because the adapter reads both lists by
 * position. Tab clicks move the pager. The indicator forwards page changes to onPageSelected,
 * which colours the selected tab red and the other one normal.
 */
package com.pellelix.mall.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pellelix.mall.R;
import com.pellelix.mall.adapters.ViewPagerAdapter;
import com.pellelix.mall.base.BaseActivity;
import com.pellelix.mall.fragments.MySpreadLeftFragment;
import com.pellelix.mall.fragments.MySpreadRightFragment;
import com.pellelix.mall.library.pulltorefresh.library.PullToRefreshListView;
import com.pellelix.mall.library.viewpagerindicator.UnderlinePageIndicator;

import java.util.ArrayList;

public class MySpreadIncomeActivity extends BaseActivity implements View.OnClickListener,
        ViewPager.OnPageChangeListener {
    private PullToRefreshListView mPullRefreshListView;
    private ViewPager vp_my_spread_income;
    private ViewPagerAdapter viewPagerAdapter;
    private UnderlinePageIndicator ulvpi_my_spread_income;
    private TextView tv_spread_user;
    private TextView tv_spread_income;
    private MySpreadLeftFragment mySpreadLeftFragment;
    private MySpreadRightFragment mySpreadRightFragment;
    private ArrayList<Fragment> fragmentList;
    /** 默认选中第几个页面 */
    private int checkedItem;
    /**
     * Kept parallel to fragmentList with one entry per page; getPageTitle indexes it by the same
     * position, so both lists must stay the same length.
     */
    ArrayList<String> titleList = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spread_income);
        initViews();
    }

    private void initViews() {
        // Read before initViewPager, which passes it to setCurrentItem as the starting page; the
        // value is not range-checked here.
        checkedItem = getIntent().getIntExtra("checkedItem", 0);
        setTitleWithBack(R.string.user_cneter_my_spread);
        ulvpi_my_spread_income = (UnderlinePageIndicator) findViewById(R.id.ulvpi_my_spread_income);
        vp_my_spread_income = (ViewPager) findViewById(R.id.vp_my_spread_income);
        tv_spread_user = (TextView) findViewById(R.id.tv_spread_user);
        tv_spread_income = (TextView) findViewById(R.id.tv_spread_income);
        // Keeps the underline drawn all the time instead of letting it fade out.
        ulvpi_my_spread_income.setFades(false);
        tv_spread_income.setOnClickListener(this);
        tv_spread_user.setOnClickListener(this);
        initViewPager();
    }

    private void initViewPager() {
        mySpreadLeftFragment = new MySpreadLeftFragment();
        mySpreadRightFragment = new MySpreadRightFragment();
        fragmentList = new ArrayList<Fragment>();
        fragmentList.add(mySpreadLeftFragment);
        fragmentList.add(mySpreadRightFragment);
        // Titles are left empty because the two TextView tabs carry the labels.
        titleList.add("");
        titleList.add("");
        // 设置布局参数
        ViewPager.LayoutParams params = new ViewPager.LayoutParams();
        params.width = ViewPager.LayoutParams.FILL_PARENT;
        params.height = ViewPager.LayoutParams.FILL_PARENT;
        vp_my_spread_income.setAdapter(new MyViewPagerAdapter(getSupportFragmentManager()));
        // The pager is bound to the indicator first, and page-change events are then taken from
        // the indicator, which forwards the pager's events on to this activity.
        ulvpi_my_spread_income.setViewPager(vp_my_spread_income);
        ulvpi_my_spread_income.setOnPageChangeListener(this);
        // Moving to a different page fires onPageSelected, which recolours the tabs. Staying on
        // page 0 leaves the tab colours from the layout.
        vp_my_spread_income.setCurrentItem(checkedItem);
    }

    /**
     * Hands out the prebuilt fragments by position. The count follows fragmentList, so adding a
     * page means adding to that list and to titleList.
     */
    public class MyViewPagerAdapter extends FragmentPagerAdapter {
        public MyViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentList.get(position);
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titleList.get(position);
        }
    }

    /**
     * List adapter with a fixed 15 rows, each inflated from item_spread_income_user; the type flag
     * decides whether each row's content text is shown.
     */
    private class TempAdapter extends BaseAdapter {

        private Context context;
        private boolean type;

        public TempAdapter(Context context, boolean type) {
            this.context = context;
            this.type = type;
        }

        @Override
        public int getCount() {
            return 15;
        }

        @Override
        public Object getItem(int position) {
            // There are no item objects, so callers must use the position rather than the value
            // returned here.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A row is inflated only when there is no view to reuse. Passing a null parent means
            // the layout root's parameters are not applied at inflation time.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.item_spread_income_user, null, false);
            }
            TextView tv_spread_income_content = (TextView) convertView
                    .findViewById(R.id.tv_spread_income_content);
            // Visibility is set on every call, not only when a row is inflated, so reused rows
            // always match the flag.
            if (type) {
                tv_spread_income_content.setVisibility(View.VISIBLE);
            } else {
                tv_spread_income_content.setVisibility(View.GONE);
            }
            return convertView;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        Log.i("WJD", "onPageSelected" + position);
        // Position 0 highlights the user tab, and every other position highlights the income tab.
        if (position == 0) {
            setTextViewChecked(tv_spread_user, true);
            setTextViewChecked(tv_spread_income, false);
        } else {
            setTextViewChecked(tv_spread_user, false);
            setTextViewChecked(tv_spread_income, true);
        }
    }
    private void setTextViewChecked(TextView text,boolean checked){
        if(checked){
            text.setTextColor(getResources().getColor(R.color.text_red));
        }else{
            text.setTextColor(getResources().getColor(R.color.text_normal));
        }
    }
    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onClick(View v) {
        // Clicking the tab that is already showing does nothing. A switch calls setCurrentItem,
        // and the page change then reaches onPageSelected, which recolours the tabs.
        int currentItem = vp_my_spread_income.getCurrentItem();
        switch (v.getId()) {
            case R.id.tv_spread_user:
                if(currentItem == 1){
                    vp_my_spread_income.setCurrentItem(0);
                }
                break;
            case R.id.tv_spread_income:
                if(currentItem == 0){
                    vp_my_spread_income.setCurrentItem(1);
                }
                break;
        }
    }
}
