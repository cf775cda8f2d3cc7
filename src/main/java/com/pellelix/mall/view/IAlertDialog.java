/*
 * The constructor builds the whole dialog. It removes the title bar, sets the layout and the fixed
 * title, and routes both buttons to onClick. setMessage fills the body text, and the two listeners
 * are optional.
 */
package com.pellelix.mall.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.pellelix.mall.R;

/**
 * Confirm dialog with a "提示" title, a message, and cancel/confirm buttons. Each button calls its
 * listener (if set) with this dialog and the button id, then closes the dialog.
 */
public class IAlertDialog extends Dialog implements View.OnClickListener {

    private final TextView tipsView;
    private DialogInterface.OnClickListener positiveListener;
    private DialogInterface.OnClickListener negativeListener;

    public IAlertDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.common_tip_dialog);
        ((TextView) findViewById(R.id.tv_tips_dialog_title)).setText(R.string.promot);
        tipsView = (TextView) findViewById(R.id.tv_tips_dialog_tips);
        findViewById(R.id.tv_tips_dialog_cancel).setOnClickListener(this);
        findViewById(R.id.tv_tips_dialog_confirm).setOnClickListener(this);
    }

    public void setMessage(String message) {
        tipsView.setText(message);
    }

    public void setPositiveOnClickListener(DialogInterface.OnClickListener listener) {
        positiveListener = listener;
    }

    public void setNegativeOnClickListener(DialogInterface.OnClickListener listener) {
        negativeListener = listener;
    }

    @Override
    public void onClick(View v) {
        // Any view other than the confirm button counts as cancel.
        DialogInterface.OnClickListener listener =
                v.getId() == R.id.tv_tips_dialog_confirm ? positiveListener : negativeListener;
        if (listener != null)
            listener.onClick(this, v.getId());
        // The dialog is dismissed after the listener runs, or without one when none is set.
        dismiss();
    }
}
