package com.pellelix.mall.base;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.pellelix.mall.R;
import com.pellelix.mall.util.DialogFactory;
import com.pellelix.mall.util.UtilFunction;

/**
 * Base of every screen: shared title bar, loading dialog, fragment switching and a broadcast hook.
 */
public class BaseActivity extends FragmentActivity {

    /** Share icon and end-task button of the title bar, set by setTitleWithBackTask. */
    protected View task_share;
    protected View task_do;

    private Dialog progressDialog;
    private BaseFragment currentFragment;
    private BroadcastReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseApplication.addActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        UtilFunction.getInstance().setActivity(this);
    }

    @Override
    protected void onDestroy() {
        dismissProgressDialog();
        setNeedReceiver(false, null, null);
        if (UtilFunction.getInstance().getActivity() == this)
            UtilFunction.getInstance().setActivity(null);
        BaseApplication.removeActivity(this);
        super.onDestroy();
    }

    protected void setTitleWithBack(int titleRes) {
        setTitleWithBack(getString(titleRes));
    }

    /**
     * Sets the title of the shared title bar and shows a back button that closes the screen.
     */
    protected void setTitleWithBack(String title) {
        ((TextView) findViewById(R.id.tv_comment_title)).setText(title);
        View back = findViewById(R.id.img_comment_back);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Title with back button for the task screens; also binds task_share and task_do. The share
     * icon is shown on the task detail page, the end-task button is shown by its screen.
     */
    protected void setTitleWithBackTask(String title, String pageTag) {
        setTitleWithBack(title);
        task_share = findViewById(R.id.iv_task_share);
        task_do = findViewById(R.id.tv_task_do);
        if ("TaskDetailActivity".equals(pageTag))
            task_share.setVisibility(View.VISIBLE);
    }

    /**
     * Top padding of one status-bar height for the given view (API 19 and above).
     */
    protected void setActionBarPaddingForTransParentStatusBar(int viewId) {
        View view = findViewById(viewId);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            view.setPadding(view.getPaddingLeft(), UtilFunction.getInstance().calStatusBarheigt(this),
                    view.getPaddingRight(), view.getPaddingBottom());
    }

    /**
     * @param msg text of the dialog, null for the default one
     */
    protected void showProgressDialog(String msg) {
        if (isFinishing())
            return;
        if (progressDialog == null)
            progressDialog = DialogFactory.createLoadingDialog(this, msg);
        if (!progressDialog.isShowing())
            progressDialog.show();
    }

    /** Dismisses the loading dialog if it is showing. */
    protected void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    /**
     * Shows the fragment in the container: it is added on first use, then the current one is
     * hidden and this one shown, so fragments keep their state and get onHiddenChanged.
     */
    protected void showContentFragment(BaseFragment fragment, int containerId) {
        if (fragment == currentFragment)
            return;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (currentFragment != null)
            transaction.hide(currentFragment);
        if (fragment.isAdded())
            transaction.show(fragment);
        else
            transaction.add(containerId, fragment);
        transaction.commitAllowingStateLoss();
        getSupportFragmentManager().executePendingTransactions();
        currentFragment = fragment;
    }

    /**
     * Registers (need true) a receiver for action that passes broadcasts to cb, or removes it
     * (need false). It is removed in onDestroy anyway.
     */
    protected void setNeedReceiver(boolean need, String action, final OnCustomReceive cb) {
        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }
        if (need) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    cb.onReceive(context, intent);
                }
            };
            IntentFilter filter = new IntentFilter(action);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
            else
                registerReceiver(receiver, filter);
        }
    }

    protected void openActivity(Class<?> cls) {
        openActivity(cls, null);
    }

    protected void openActivity(Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(this, cls);
        if (bundle != null)
            intent.putExtras(bundle);
        startActivity(intent);
    }
}
