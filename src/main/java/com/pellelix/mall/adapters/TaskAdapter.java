/*
 * Turns a list of Bang rows into list items showing task name, date and a deposit label. The list
 * is stored by reference, so later changes to it show once the adapter is notified.
 */
package com.pellelix.mall.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pellelix.mall.R;
import com.pellelix.mall.bean.Bang;

import java.util.ArrayList;

/**
 * Bounty task rows (MarginActivity): task name, date and margin amount.
 */
public class TaskAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<Bang> bangs;

    public TaskAdapter(Context context, ArrayList<Bang> bangs) {
        this.context = context;
        this.bangs = bangs;
    }

    @Override
    public int getCount() {
        return bangs.size();
    }

    @Override
    public Object getItem(int position) {
        return bangs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated only when the list passes no recycled view; every field is then
        // set below, so reused rows show only the current Bang.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_margin_task, parent, false);
        }
        // The deposit label is built from the int enmoney, so an amount of 50 shows as 保证金：50.
        Bang bang = bangs.get(position);
        ((TextView) convertView.findViewById(R.id.tv_margin_task_name)).setText(bang.getTaskname());
        ((TextView) convertView.findViewById(R.id.tv_margin_task_time)).setText(bang.getTime());
        ((TextView) convertView.findViewById(R.id.tv_margin_task_enmoney)).setText("保证金：" + bang.getEnmoney());
        return convertView;
    }
}
