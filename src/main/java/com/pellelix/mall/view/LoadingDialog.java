package com.pellelix.mall.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.pellelix.mall.R;

/**
 * Small centred spinner with a text; back key closes it, outside touches do not.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        this(context, null);
    }

    /**
     * @param msg text under the spinner, null for the default one
     */
    public LoadingDialog(Context context, String msg) {
        super(context, R.style.loading_dialog);
        setContentView(R.layout.dialog_loading);
        setCanceledOnTouchOutside(false);
        TextView text = (TextView) findViewById(R.id.tv_loading_msg);
        if (msg == null)
            text.setText(R.string.dialog_loading_tip);
        else
            text.setText(msg);
    }
}
