/*
 * Builds a grid of tappable text chips from a list of strings, four per horizontal row stacked
 * inside this vertical layout, and highlights one of them. setData rebuilds every row and then
 * selects index 0. Each chip's click handler restyles the whole grid through select and then
 * reports the position to the optional listener. The selected chip is known only from the chips'
 * selected state and styling; no field holds it.
 */
package com.pellelix.mall.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pellelix.mall.R;

import java.util.List;

/**
 * Option chips, COLUMNS per row, exactly one selected. The first option is selected after setData
 * (callers treat index 0 as the default). Tapping an option selects it; tapping the selected one
 * keeps it selected. Every tap is reported with this group as the view.
 */
public class SpecRadioGroup extends LinearLayout {

    private static final int COLUMNS = 4;

    public interface OnSpecSelectListener {
        void onSpecSelect(View view, int position, boolean isSelected);
    }

    private OnSpecSelectListener listener;

    public SpecRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSpecSelectListener(OnSpecSelectListener listener) {
        this.listener = listener;
    }

    public void setData(List<String> data) {
        removeAllViews();
        setOrientation(VERTICAL);
        float density = getResources().getDisplayMetrics().density;
        int margin = (int) (5 * density);
        LinearLayout row = null;
        for (int i = 0; i < data.size(); i++) {
            // A new row starts at every multiple of COLUMNS; with 6 items, the rows hold indices
            // 0-3 and 4-5.
            if (i % COLUMNS == 0) {
                row = new LinearLayout(getContext());
                // The weight sum of 4, with weight 1 per chip, keeps every chip at a quarter of
                // the row width, even in a short last row.
                row.setWeightSum(COLUMNS);
                addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
            TextView option = new TextView(getContext());
            option.setText(data.get(i));
            option.setGravity(Gravity.CENTER);
            option.setSingleLine(true);
            option.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            option.setPadding(0, margin, 0, margin);
            // A final copy lets the click handler capture this chip's own index.
            final int position = i;
            option.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(position);
                    if (listener != null) {
                        // isSelected is always true, so a tap on the already selected chip is
                        // still reported.
                        listener.onSpecSelect(SpecRadioGroup.this, position, true);
                    }
                }
            });
            LayoutParams lp = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
            lp.setMargins(margin, margin, margin, margin);
            row.addView(option, lp);
        }
        // With an empty list, no chip matches and nothing is styled.
        select(0);
    }

    private void select(int position) {
        float density = getResources().getDisplayMetrics().density;
        for (int i = 0; i < getChildCount(); i++) {
            LinearLayout row = (LinearLayout) getChildAt(i);
            for (int j = 0; j < row.getChildCount(); j++) {
                TextView option = (TextView) row.getChildAt(j);
                // Rebuilds the flat index from row and column: row 1, column 2 is index 6. This
                // holds because every row except the last is full.
                boolean on = i * COLUMNS + j == position;
                int color = getResources().getColor(on ? R.color.text_red : R.color.text_normal);
                GradientDrawable bg = new GradientDrawable();
                bg.setCornerRadius(3 * density);
                // The border is at least one pixel wide, even where density is below 1; the
                // selected chip gets a red border and red text, the others a shallow border and
                // normal text.
                bg.setStroke((int) Math.max(1, density), on ? color : getResources().getColor(R.color.text_shallowest));
                option.setBackgroundDrawable(bg);
                option.setTextColor(color);
                option.setSelected(on);
            }
        }
    }
}
