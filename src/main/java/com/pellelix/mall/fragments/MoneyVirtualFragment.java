/*
 * Shows four point totals (today, week, month and total) as swipeable pages in a ViewPager with a
 * circle indicator. onCreateView inflates the layout, and initViews reads the page titles and
 * builds the four pages in code. Each page gives its count text a fixed id, so
 * notifySetDataChanged can find it. setDataContent pushes values matched to pages by index. If
 * data arrives before the pages exist, the stored content is replayed once they are built.
 */
package com.pellelix.mall.fragments;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pellelix.mall.R;
import com.pellelix.mall.adapters.ViewPagerAdapter;
import com.pellelix.mall.base.BaseFragment;
import com.pellelix.mall.bean.MoneyIndexBean;
import com.pellelix.mall.library.viewpagerindicator.CirclePageIndicator;
import com.pellelix.mall.util.UtilFunction;

import java.util.ArrayList;
import java.util.List;

public class MoneyVirtualFragment extends BaseFragment {

    private ViewPager vp_my_money_remains;
    private View view;
    private CirclePageIndicator cvpi_my_money_remains;
    /**
     * Pages in order today, week, month, total; empty until initViewPager fills it, which
     * notifySetDataChanged uses to tell whether pages exist yet.
     */
    private List<View> viewList = new ArrayList<View>();
    /**
     * Indexed by page number, so the string array must hold at least four entries for
     * initViewPagerChildView to read titles[0] to titles[3].
     */
    private String[] titles;
    private ViewPagerAdapter adapter;
    /**
     * Last content received, stored so initViewPager can apply it if the data came before the
     * views.
     */
    private MoneyIndexBean.MoneyIndexContent dataContent;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_my_money_remains, null, false);
        initViews();

        return view;
    }

    private void initViews() {
        vp_my_money_remains = (ViewPager) view.findViewById(R.id.vp_my_money_remains);
        cvpi_my_money_remains = (CirclePageIndicator) view.findViewById(R.id.cvpi_my_money_remains);
        titles = getResources().getStringArray(R.array.my_virtual_money_items);
        viewList = new ArrayList<View>();
        initViewPager();
    }

    public void setDataContent(MoneyIndexBean.MoneyIndexContent content) {
        this.dataContent = content;
        // The order of this array must match page order, since notifySetDataChanged writes
        // counts[i] into page i.
        String[] counts = {dataContent.getPoints_today(), dataContent.getPoints_week(), dataContent.getPoints_month(), dataContent.getPoints_total()};
        notifySetDataChanged(counts);
    }

    /**
     * Does nothing until the pages exist; counts must not be longer than the page list, because
     * page i is looked up by position.
     */
    public void notifySetDataChanged(String[] counts) {
        if (viewList.size() > 0) {
            for (int i = 0; i < counts.length; i++) {
                try {
                    // Each count is parsed as a double and formatted, e.g. "12" is formatted from
                    // 12.0; a null or non-numeric string falls to the catch block and shows "N/A"
                    // on that page only.
                    String count = UtilFunction.getInstance().formatMoneyAccount(Double.parseDouble(counts[i]));
                    ((TextView) viewList.get(i).findViewById(R.id.my_virtual_money_item_count)).setText(count);
                } catch (Exception e) {
                    e.printStackTrace();
                    ((TextView) viewList.get(i).findViewById(R.id.my_virtual_money_item_count)).setText("N/A");
                }
            }
        }
    }

    private void initViewPager() {
        // Fixed at four pages, matching the four counts built from the content.
        for (int i = 0; i < 4; i++) {
            viewList.add(initViewPagerChildView(i));
        }
        adapter = new ViewPagerAdapter();
        adapter.setViewList(viewList);
        vp_my_money_remains.setAdapter(adapter);
        // Links the indicator to the pager once the adapter is set, so its dots follow the current
        // page.
        cvpi_my_money_remains.setViewPager(vp_my_money_remains);
        // Replays data stored by setDataContent before the views existed.
        if (null != dataContent) {
            String[] counts = {dataContent.getPoints_today(), dataContent.getPoints_week(), dataContent.getPoints_month(), dataContent.getPoints_total()};
            notifySetDataChanged(counts);
        }
    }

    /**
     * Builds page i as a vertical layout: the title from titles[i] above a larger count text.
     */
    private LinearLayout initViewPagerChildView(int i) {

        LinearLayout linearLayout = new LinearLayout(getActivity());
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        int view_max_margin = (int) (getResources().getDimension(R.dimen.view_max_margin));
        //设置LinearLayout的界限
        linearLayout.setPadding(view_max_margin, 0, 0, 0);
        linearLayout.setGravity(Gravity.CENTER_VERTICAL);

        TextView textTitle = new TextView(getActivity());
        textTitle.setTextColor(getResources().getColor(R.color.text_white));
        textTitle.setId(R.id.my_virtual_money_item_title);
        textTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.title_text_size));

        textTitle.setText(titles[i]);
        linearLayout.addView(textTitle);

        TextView textValue = new TextView(getActivity());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = (int) getResources().getDimension(R.dimen.view_max_margin);

        textValue.setTextColor(getResources().getColor(R.color.text_white));
        textValue.setLayoutParams(layoutParams);
        // This id is the lookup key notifySetDataChanged uses inside each page; changing it breaks
        // value updates.
        textValue.setId(R.id.my_virtual_money_item_count);
        textValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.special_text_size));

        linearLayout.addView(textValue);
        return linearLayout;
    }
}
