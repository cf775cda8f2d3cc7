/*
 * Lists the user's tasks in three states read from each item's task_status string: 0 under way, 1
 * completed, 2 failed. Under-way rows show the RoundProgressBar progress, the receive time, the
 * sign count and an action label. That label's text and colour depend on the item's status, where
 * 0 means not done today. Completed and failed rows hide ll_second and view_id and show the update
 * time as an end time. setDataArray replaces the list and refreshes, and rows are recycled through
 * a ViewHolder kept in each view's tag.
 */
package com.pellelix.mall.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pellelix.mall.R;
import com.pellelix.mall.bean.MyTaskBean;
import com.pellelix.mall.util.LogUtils;
import com.pellelix.mall.view.RoundProgressBar;

import java.util.ArrayList;
import java.util.List;

public class MyTaskListAdapter extends BaseAdapter {
    private Context context;

    public MyTaskListAdapter(Context context) {
        this.context = context;
    }

    /**
     * Scratch value for the row being bound. Each getView call overwrites it, so it means nothing
     * between calls.
     */
    private int detailedtatus;
    /**
     * Values of task_status after parsing. Any other value reaches the default case, which binds
     * only income and title and leaves the rest of a recycled row as it was.
     */
    private final int MY_TASK_UNDER_WAY = 0;
    private final int MY_TASK_COMPLETED = 1;
    private final int MY_TASK_FAILED = 2;
    /**
     * Starts as an empty list. If setDataArray stores null, getDataArray recreates an empty one.
     */
    private List<MyTaskBean.MyTaskDetailedBean> dataArray = new ArrayList<MyTaskBean.MyTaskDetailedBean>();

    public List<MyTaskBean.MyTaskDetailedBean> getDataArray() {
        if (dataArray == null) {
            dataArray = new ArrayList<MyTaskBean.MyTaskDetailedBean>();
        }
        return dataArray;
    }

    /**
     * Keeps the caller's reference and notifies observers immediately.
     */
    public void setDataArray(List<MyTaskBean.MyTaskDetailedBean> dataArray) {
        this.dataArray = dataArray;
        this.notifyDataSetChanged();
    }

    private class ViewHolder {
        public RoundProgressBar rpb_item_my_task_title_progress;
        public TextView tv_item_my_task_income;
        public LinearLayout ll_first;
        public LinearLayout ll_second;
        public TextView tv_item_my_task_starttime;
        public TextView tv_item_my_task_overtime;
        public TextView tv_item_my_task_times;
        public TextView tv_item_my_task_todo;
        public TextView tv_item_my_task_title;
        public View view_id;
    }

    /**
     * Parsed task_status of the row being bound, overwritten on each getView call.
     */
    private int typestatus;

    @Override
    public int getCount() {
        return getDataArray().size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // Child views are looked up once per newly inflated row. Recycled rows reuse the holder
        // from their tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_my_task_list, null, false);
            viewHolder.rpb_item_my_task_title_progress = (RoundProgressBar) convertView.findViewById(R.id.rpb_item_my_task_title_progress);
            viewHolder.tv_item_my_task_income = (TextView) convertView.findViewById(R.id.tv_item_my_task_income);
            viewHolder.ll_first = (LinearLayout) convertView.findViewById(R.id.ll_first);
            viewHolder.ll_second = (LinearLayout) convertView.findViewById(R.id.ll_second);
            viewHolder.tv_item_my_task_starttime = (TextView) convertView.findViewById(R.id.tv_item_my_task_starttime);
            viewHolder.tv_item_my_task_overtime = (TextView) convertView.findViewById(R.id.tv_item_my_task_overtime);
            viewHolder.tv_item_my_task_times = (TextView) convertView.findViewById(R.id.tv_item_my_task_times);
            viewHolder.tv_item_my_task_todo = (TextView) convertView.findViewById(R.id.tv_item_my_task_todo);
            viewHolder.tv_item_my_task_title = (TextView) convertView.findViewById(R.id.tv_item_my_task_title);
            viewHolder.view_id = convertView.findViewById(R.id.view_id);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.tv_item_my_task_income.setText(dataArray.get(position).getShare_bonus_red_campbell());
        // task_status arrives as a string, so a non-numeric value throws NumberFormatException out
        // of getView.
        typestatus = Integer.parseInt(dataArray.get(position).getTask_status());
        LogUtils.e("" + dataArray.size());
        // Used only for under-way rows: 0 shows the to-do label, and any other value shows the
        // done-today label.
        detailedtatus = dataArray.get(position).getStatus();

        switch (typestatus) {
            case MY_TASK_UNDER_WAY:
                // Under-way rows use weight sum 4 with ll_second visible. Completed and failed
                // rows use 6 with it gone, and every state sets both so a recycled row switches
                // cleanly.
                viewHolder.ll_first.setWeightSum(4);
                viewHolder.ll_second.setVisibility(View.VISIBLE);
                viewHolder.tv_item_my_task_starttime.setVisibility(View.VISIBLE);
                viewHolder.tv_item_my_task_overtime.setVisibility(View.GONE);
                viewHolder.rpb_item_my_task_title_progress.setProgress(dataArray.get(position).getComplete_scale());
                viewHolder.tv_item_my_task_starttime.setText("领取时间:" + dataArray.get(position).getAdd_time());
                viewHolder.tv_item_my_task_times.setText(dataArray.get(position).getSign_total_number() + "次");
                viewHolder.view_id.setVisibility(View.VISIBLE);
                if (detailedtatus == 0) {
                    // Background, text and text colour are all set in every branch, because failed
                    // rows use a different text colour that a recycled view would otherwise keep.
                    viewHolder.tv_item_my_task_todo.setBackgroundColor(Color.parseColor("#e82f2f"));
                    viewHolder.tv_item_my_task_todo.setText("去做\n任务");
                    viewHolder.tv_item_my_task_todo.setTextColor(context.getResources().getColor(R.color.text_white));
                } else {
                    viewHolder.tv_item_my_task_todo.setBackgroundColor(Color.parseColor("#78c940"));
                    viewHolder.tv_item_my_task_todo.setText("今日\n已完成");
                    viewHolder.tv_item_my_task_todo.setTextColor(context.getResources().getColor(R.color.text_white));
                }

                break;
            case MY_TASK_COMPLETED:
                viewHolder.ll_first.setWeightSum(6);
                viewHolder.ll_second.setVisibility(View.GONE);
                viewHolder.tv_item_my_task_starttime.setVisibility(View.VISIBLE);
                viewHolder.tv_item_my_task_overtime.setVisibility(View.GONE);

                viewHolder.view_id.setVisibility(View.GONE);
                viewHolder.tv_item_my_task_starttime.setText("结束时间:" + dataArray.get(position).getUpdate_time());
                // The overtime view is hidden in this state, so the update time actually shows
                // through the start-time view.
                viewHolder.tv_item_my_task_overtime.setText("结束时间:" + dataArray.get(position).getUpdate_time());
                viewHolder.tv_item_my_task_todo.setBackgroundColor(Color.parseColor("#19b5fe"));
                viewHolder.tv_item_my_task_todo.setText("任务\n完成");
                viewHolder.tv_item_my_task_todo.setTextColor(context.getResources().getColor(R.color.text_white));
                break;
            case MY_TASK_FAILED:
                viewHolder.ll_first.setWeightSum(6);
                viewHolder.ll_second.setVisibility(View.GONE);
                viewHolder.tv_item_my_task_starttime.setVisibility(View.VISIBLE);
                viewHolder.tv_item_my_task_overtime.setVisibility(View.GONE);
                viewHolder.view_id.setVisibility(View.GONE);

                viewHolder.tv_item_my_task_starttime.setText("结束时间:" + dataArray.get(position).getUpdate_time());
                // Failed rows are the only state that uses the normal text colour instead of white
                // for the label.
                viewHolder.tv_item_my_task_todo.setBackgroundColor(Color.parseColor("#e5e5e5"));
                viewHolder.tv_item_my_task_todo.setTextColor(context.getResources().getColor(R.color.text_normal));
                viewHolder.tv_item_my_task_todo.setText("任务\n失败");
                break;

            default:
                break;
        }
        // Set after the switch so that rows in every state, including unknown ones, get their
        // title.
        viewHolder.tv_item_my_task_title.setText(dataArray.get(position).getName());

        return convertView;
    }

}
