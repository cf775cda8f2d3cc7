/*
 * Shows one balance card whose value is user_money plus frozen_money, summed as doubles and
 * formatted by UtilFunction.formatMoneyAccount. Data and view can arrive in either order.
 * setContent stores the content and writes the text only if the value view already exists. addView
 * builds the view in code and replays any stored content. Any parse failure shows "N/A" in place
 * of a number.
 */
package com.pellelix.mall.fragments;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pellelix.mall.R;
import com.pellelix.mall.base.BaseFragment;
import com.pellelix.mall.bean.MoneyIndexBean;
import com.pellelix.mall.util.UtilFunction;

public class MoneyRemainsFragment extends BaseFragment {

    private TextView textValue;
    /**
     * Last content passed to setContent, kept so addView can apply it when the view is built after
     * the data arrived.
     */
    private MoneyIndexBean.MoneyIndexContent content;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return addView();
    }

    /**
     * Sums the two strings as doubles before formatting, e.g. "100.5" and "20" give 120.5, which
     * formatMoneyAccount then turns into display text.
     */
    public void setContent(MoneyIndexBean.MoneyIndexContent content) {
        this.content = content;
        try {
            String count = UtilFunction.getInstance().formatMoneyAccount(Double.parseDouble(content.getUser_money()) + Double.parseDouble(content.getFrozen_money()));
            // textValue stays null until addView runs, so at this point the data is only stored
            // and addView applies it later.
            if (null != textValue) {
                textValue.setText(count);
            }
        } catch (Exception e) {
            // Malformed or null amounts, or null content, end up here: Double.parseDouble throws
            // on both, and the card shows "N/A" instead of a partial sum.
            e.printStackTrace();
            if (null != textValue) {
                textValue.setText("N/A");
            }
        }

    }

    /**
     * Builds a vertical title-over-value layout in code, with left padding and vertical centring,
     * and assigns textValue as a side effect.
     */
    protected LinearLayout addView() {
        LinearLayout linearLayout = new LinearLayout(getActivity());
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        int view_max_margin = (int) (getResources().getDimension(R.dimen.view_max_margin));
        //设置LinearLayout的界限
        linearLayout.setPadding(view_max_margin, 0, 0, 0);
        linearLayout.setGravity(Gravity.CENTER_VERTICAL);

        TextView textTitle = new TextView(getActivity());
        textTitle.setTextColor(getResources().getColor(R.color.text_white));
        textTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.title_text_size));

        textTitle.setText(getString(R.string.my_money_remains));
        linearLayout.addView(textTitle);

        textValue = new TextView(getActivity());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Top margin separates the value from the title, using the same dimension as the left
        // padding.
        layoutParams.topMargin = (int) getResources().getDimension(R.dimen.view_max_margin);

        textValue.setTextColor(getResources().getColor(R.color.text_white));
        textValue.setLayoutParams(layoutParams);
        textValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.special_text_size));

        linearLayout.addView(textValue);
        // Replays content that was set before the view existed, so the value is not left blank.
        if (null != content) {
            setContent(content);
        }
        return linearLayout;
    }
}
