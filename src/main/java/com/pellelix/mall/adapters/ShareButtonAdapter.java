/*
 * Feeds a grid with one cell per entry of two parallel arrays, an icon resource and a name,
 * reusing recycled cells when the grid supplies one.
 */
package com.pellelix.mall.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pellelix.mall.R;

/**
 * Share targets for the share dialog grid: an icon above its name, in the order given.
 */
public class ShareButtonAdapter extends BaseAdapter {

    private Context context;
    /**
     * getCount uses icons.length, so names must have at least as many entries or getView throws
     * for the extra positions.
     */
    private int[] icons;
    private String[] names;

    public ShareButtonAdapter(Context context, int[] icons, String[] names) {
        this.context = context;
        this.icons = icons;
        this.names = names;
    }

    @Override
    public int getCount() {
        return icons.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the name, not the icon; the item id is simply the position.
        return names[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Cells are inflated only when no recycled view is passed. Both fields are rewritten on
        // every call, so a reused cell never keeps its previous entry.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_share_button, parent, false);
        }
        ((ImageView) convertView.findViewById(R.id.iv_share_button_icon)).setImageResource(icons[position]);
        ((TextView) convertView.findViewById(R.id.tv_share_button_name)).setText(names[position]);
        return convertView;
    }
}
