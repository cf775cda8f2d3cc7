/*
 * Backs a pinned-section list of wallet records. setDataList sorts the records newest first,
 * inserts a month header entry before each run of records from the same month, and refreshes.
 * getView builds one of two rows. A header row has view type 1, which the pinned list keeps at the
 * top. A record row shows an icon chosen by change type, the money or points amount depending on
 * the constructor's type, the formatted date and the description. Change times are epoch-second
 * strings that get "000" appended to become milliseconds before formatting. Both kinds of row are
 * built anew on each call instead of reusing convertView.
 */
package com.pellelix.mall.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pellelix.mall.R;
import com.pellelix.mall.bean.MoneyDetailBean.MoneyDetailContent;
import com.pellelix.mall.util.LogUtils;
import com.pellelix.mall.view.PinnedSectionListView.PinnedSectionListAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 钱包明细类
 */
public class MyMoneyDetailListAdapter extends BaseAdapter implements PinnedSectionListAdapter {
    /**
     * Assigned only through setDataList, so it holds sortDataByTime's output: records interleaved
     * with header entries.
     */
    private List<MoneyDetailContent> dataList;
    private Context context;
    // 0:money detail    1:point detail
    private int type;

    /**
     * type 0 shows user money and 1 shows pay points. Any other value leaves the amount text as
     * inflated.
     */
    public MyMoneyDetailListAdapter(Context context, int type) {
        this.context = context;
        this.type = type;
    }

    /**
     * 将数据排序并添加月份标志
     */
    private List<MoneyDetailContent> sortDataByTime(List<MoneyDetailContent> list) {
        // A null input yields an empty list, so the adapter simply shows nothing.
        List<MoneyDetailContent> sortedList = new ArrayList<MoneyDetailContent>();
        if (list == null) {
            return sortedList;
        }
        // Sorts the caller's own list in place. It compares change_time strings in reverse, which
        // puts later times first when the strings have equal length.
        Collections.sort(list, new Comparator<MoneyDetailContent>() {
            @Override
            public int compare(MoneyDetailContent lhs, MoneyDetailContent rhs) {
                // desc order
                return rhs.getChange_time().compareTo(lhs.getChange_time());
            }
        });

        // iterate list to find which month this item belongs to.
        String tmp = "";
        // lastMonth starts empty, so the first record always gets a header.
        String lastMonth = "";
        for (int i = 0; i < list.size(); i++) {// first item is a new month
            // The pattern joins the year and month digits with the year and month resource
            // strings, so header text follows the app's locale strings.
            SimpleDateFormat sf2 = new SimpleDateFormat("yyyy" + context.getString(R.string.year) + "MM" + context.getString(R.string.month));
            // Appending "000" turns seconds into milliseconds, e.g. "1500000000" becomes
            // 1500000000000. A non-numeric time throws NumberFormatException out of setDataList.
            tmp = sf2.format(Long.parseLong(list.get(i).getChange_time() + "000"));
            // Sorting makes records of the same month adjacent, so each month gets one header. For
            // example, records in months A, A, B become [header A, A, A, header B, B].
            if (tmp != null && !tmp.equals(lastMonth)) {
                // A header is a bare entry carrying the formatted month text in change_time and
                // list type 1.
                MoneyDetailContent m = new MoneyDetailContent();
                m.setChange_time(tmp);
                m.setListType(1);// set as a title view
                sortedList.add(m);
            }
            sortedList.add(list.get(i));
            lastMonth = tmp;
        }
        return sortedList;
    }

    public List<MoneyDetailContent> getDataList() {
        if (dataList == null) {
            dataList = new ArrayList<MoneyDetailContent>();
        }
        return dataList;
    }

    /**
     * Replaces the data with the sorted, header-interleaved list and notifies observers at once,
     * so callers need not refresh.
     */
    public void setDataList(List<MoneyDetailContent> dataList) {
        this.dataList = sortDataByTime(dataList);
        notifyDataSetChanged();
    }

    /**
     * The list type doubles as the view type, so it must stay within 0 to getViewTypeCount() - 1,
     * i.e. 0 or 1.
     */
    @Override
    public int getItemViewType(int position) {
        return getDataList().get(position).getListType();
    }

    @Override
    public int getViewTypeCount() {
        // Two kinds of row: record rows (type 0) and month headers (type 1).
        return 2;
    }

    @Override
    public boolean isItemViewTypePinned(int viewType) {
        // Only month headers are pinned.
        return viewType == 1;
    }

    @Override
    public int getCount() {
        return getDataList().size();
    }

    @Override
    public Object getItem(int position) {
        return getDataList().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v;
        LogUtils.i("PinnedSectionListView getView " + position + " count is " + this.getCount());
        // A header row is a padded, full-width TextView inside a LinearLayout that shows the month
        // text held in change_time.
        if (getDataList().get(position).getListType() == 1) {
            LinearLayout ll = new LinearLayout(context);
            TextView tv = new TextView(context);
            tv.setText(getDataList().get(position).getChange_time());
            int padding = (int) context.getResources().getDimension(R.dimen.view_small_margin);
            tv.setPadding(padding, padding, padding, padding);
            tv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            tv.setBackgroundColor(context.getResources().getColor(R.color.bg_activity));
            ll.addView(tv);
            v = ll;
        } else {
            // Record rows reuse the bank list item layout. The logo view shows the change-type
            // icon, the more arrow is hidden, and the bank-name view shows the date.
            v = LayoutInflater.from(context).inflate(R.layout.item_bank_list, null, false);
            ImageView iv_bankitem_banklogo = (ImageView) v.findViewById(R.id.iv_bankitem_banklogo);
            ImageView iv_bankitem_more = (ImageView) v.findViewById(R.id.iv_bankitem_more);
            TextView tv_bankitem_bank_name = (TextView) v.findViewById(R.id.tv_bankitem_bank_name);
            TextView tv_bankitem_cardnum = (TextView) v.findViewById(R.id.tv_bankitem_cardnum);
            TextView tv_money_detail_moneycount = (TextView) v.findViewById(R.id.tv_money_detail_moneycount);
            TextView tv_money_detail_recordstate = (TextView) v.findViewById(R.id.tv_money_detail_recordstate);
            switch (type) {
                case 0:
                    tv_money_detail_moneycount.setText(getDataList().get(position).getUser_money());
                    break;
                case 1:
                    tv_money_detail_moneycount.setText(getDataList().get(position).getPay_points());
                    break;
                default:
            }
            // Change types 0, 1, 3, 4 and 5 have their own icons. Every other value falls to the
            // generic drawable, whether or not it has a case.
            switch (getDataList().get(position).getChange_type()) {
                case 0:
                    iv_bankitem_banklogo.setImageResource(R.drawable.icon_home_charge_normal);
                    break;
                case 1:
                    iv_bankitem_banklogo.setImageResource(R.drawable.money_detail_withdraw);
                    break;
                case 2:
                    iv_bankitem_banklogo.setImageResource(R.drawable.money_detail_others);
                    break;
                case 3:
                    iv_bankitem_banklogo.setImageResource(R.drawable.icon_home_task_normal);
                    break;
                case 4:
                    iv_bankitem_banklogo.setImageResource(R.drawable.money_detail_spread);
                    break;
                case 5:
                    iv_bankitem_banklogo.setImageResource(R.drawable.money_detail_shopping);
                    break;
                case 6:
                    iv_bankitem_banklogo.setImageResource(R.drawable.money_detail_others);
                    break;
                case 7:
                    iv_bankitem_banklogo.setImageResource(R.drawable.money_detail_others);
                    break;
                case 8:
                    iv_bankitem_banklogo.setImageResource(R.drawable.money_detail_others);
                    break;
                case 11:
                    iv_bankitem_banklogo.setImageResource(R.drawable.money_detail_others);
                    break;
                case 12:
                    iv_bankitem_banklogo.setImageResource(R.drawable.money_detail_others);
                    break;
                case 13:
                    iv_bankitem_banklogo.setImageResource(R.drawable.money_detail_others);
                    break;
                case 99:
                    iv_bankitem_banklogo.setImageResource(R.drawable.money_detail_others);
                    break;
                default:
                    iv_bankitem_banklogo.setImageResource(R.drawable.money_detail_others);
                    break;
            }
            iv_bankitem_more.setVisibility(View.GONE);
            tv_money_detail_moneycount.setVisibility(View.VISIBLE);
            tv_money_detail_recordstate.setVisibility(View.VISIBLE);

            // 格式化为正常时间格式
            SimpleDateFormat sf1 = new SimpleDateFormat("yyyy" + context.getString(R.string.year) + "MM" + context.getString(R.string.month) + "dd" + context.getString(R.string.day));
            // If the time fails to parse, the error is printed and the date text keeps its
            // inflated content.
            try {
                String time = sf1.format(Long.parseLong(getDataList().get(position).getChange_time() + "000"));
                tv_bankitem_bank_name.setText(time);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The record-state view is made visible but is given empty text.
            tv_money_detail_recordstate.setText("");
            tv_bankitem_cardnum.setText(getDataList().get(position).getChange_desc());
        }
        return v;
    }

}
