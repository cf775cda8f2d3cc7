/*
 * Shows one of three fragments (home, task centre, user centre) in a single container and swaps
 * them when one of three compound buttons is checked. Each swap unchecks the other two buttons and
 * rebuilds the title bar for that page. The login button follows the "isLogin" boolean preference,
 * which is read at creation, on resume, after the login screen returns, and when a login broadcast
 * arrives. Creation also pads the title bar by the status-bar height and starts an update check
 * through UmengUpdateAgent.
 */
package com.pellelix.mall.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.update.UmengDialogButtonListener;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.umeng.update.UpdateStatus;
import com.pellelix.mall.R;
import com.pellelix.mall.base.BaseActivity;
import com.pellelix.mall.base.BaseFragment;
import com.pellelix.mall.base.OnCustomReceive;
import com.pellelix.mall.fragments.ActivityFragment;
import com.pellelix.mall.fragments.HomeFragment;
import com.pellelix.mall.fragments.UserCenterFragment;
import com.pellelix.mall.fragments.UserLoginFragment;
import com.pellelix.mall.library.zxing.activity.CaptureActivity;
import com.pellelix.mall.util.LogUtils;
import com.pellelix.mall.util.SharedPreferenceUtil;

import java.lang.reflect.Field;

/**
 * 主页面
 **/
public class MainActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {

    /**
     * 页面容器
     **/
    private FrameLayout fragment_container;
    /**
     * 首页
     **/
    private RadioButton rb_home;
    /**
     * 个人中心
     **/
    private RadioButton rb_user;
    /**
     * 任务中心
     **/
    private CheckBox cb_activity_home;
    /**
     * 登录按钮
     **/
    private LinearLayout ll_common_login_button;
    /**
     * 扫描按钮
     **/
    private LinearLayout ll_common_scanf_button;

    /**
     * 标题栏
     **/
    private RelativeLayout common_title;
    /**
     * Text title, shown on the user and task pages in place of the image title below, which only
     * the home page shows.
     */
    private TextView tv_common_title;
    private ImageView iv_common_title;
    /**
     * Back arrow, shown on the user and task pages; a click returns to home by checking rb_home.
     */
    private ImageView iv_common_back;
    /**
     * Shown only while the task page is current.
     */
    private TextView iv_select;
    /**
     * Created once in initViews; every later switch passes these same instances to
     * showContentFragment.
     */
    private HomeFragment homeFragment;
    private ActivityFragment activityFragment;
    private UserCenterFragment userCenterFragment;
    /**
     * 当前页面
     **/
    private BaseFragment currentFragment;

    /**
     * Result code the login screen must return, together with request code 100, before
     * onActivityResult rechecks the login state.
     */
    private int ACTIVITY_RESULT_LOGIN_ALREADY = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, because every findViewById there depends on it.
        setContentView(R.layout.activity_main);
        initViews();
    }

    /**
     * 初始化页面
     */
    private void initViews() {

        fragment_container = (FrameLayout) findViewById(R.id.fragment_container);
        rb_home = (RadioButton) findViewById(R.id.rb_home);
        rb_user = (RadioButton) findViewById(R.id.rb_user);
        cb_activity_home = (CheckBox) findViewById(R.id.cb_activity_home);
        ll_common_login_button = (LinearLayout) findViewById(R.id.ll_common_login_button);
        ll_common_scanf_button = (LinearLayout) findViewById(R.id.ll_common_scanf_button);
        common_title = (RelativeLayout) findViewById(R.id.common_title);
        tv_common_title = (TextView) findViewById(R.id.tv_comment_title);
        iv_common_title = (ImageView) findViewById(R.id.iv_common_title);
        iv_common_back = (ImageView) findViewById(R.id.img_comment_back);
        iv_select = (TextView) findViewById(R.id.iv_select);

        homeFragment = new HomeFragment();
        activityFragment = new ActivityFragment();
        userCenterFragment = new UserCenterFragment();

        setActionBarMargin(common_title);

        showContentFragment(homeFragment, R.id.fragment_container);


        // A missing "isLogin" key reads as false, so on a first run the login button is visible.
        if (SharedPreferenceUtil.getSharedBooleanData(this, "isLogin", false)) {
            ll_common_login_button.setVisibility(View.GONE);
        } else {
            ll_common_login_button.setVisibility(View.VISIBLE);
        }
        ll_common_scanf_button.setVisibility(View.VISIBLE);
        tv_common_title.setVisibility(View.GONE);
        iv_common_title.setVisibility(View.VISIBLE);

        ll_common_login_button.setOnClickListener(this);
        ll_common_scanf_button.setOnClickListener(this);
        iv_common_back.setOnClickListener(this);
        // Only logs the system UI visibility change and does not alter any view.
        iv_common_back.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {

            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                if (visibility == View.VISIBLE) {
                    LogUtils.i("view is visible");
                } else {
                    LogUtils.i("view is gone");
                }
            }
        });
        // All three buttons share one listener, and onCheckedChanged ignores the uncheck events
        // they produce.
        cb_activity_home.setOnCheckedChangeListener(this);
        rb_home.setOnCheckedChangeListener(this);
        rb_user.setOnCheckedChangeListener(this);
        // Hides the login button when a "com.pellelix.UserLogin" broadcast arrives while this
        // activity is alive, even if the login did not go through onActivityResult.
        setNeedReceiver(true, "com.pellelix.UserLogin", new OnCustomReceive() {

            @Override
            public void onReceive(Context context, Intent intent) {
                ll_common_login_button.setVisibility(View.GONE);
            }
        });
        // Runs on every creation of this activity, so a recreated activity checks for updates
        // again.
        checkUpdateVersion();

    }

    /**
     * 根据不同手机分辨率，设置状态栏的高度和上边距之间的关系
     *
     * @param view
     */
    private void setActionBarMargin(View view) {
        // 4.4及以上的版本，设置状态栏的高度
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && view != null) {
            // Fallback padding, kept when the reflective lookup below throws one of the caught
            // exceptions or yields id 0.
            int topPadding = getResources().getDimensionPixelOffset(R.dimen.actionbar_padding);
            Class<?> c = null;
            Object obj = null;
            Field field = null;
            int statusBarHeightId = 0;
            try {
                // The resource id is read from the platform's internal dimen class;
                // getDimensionPixelSize turns it into pixels. On any caught failure, or when the
                // id is 0, the fallback height stays.
                c = Class.forName("com.android.internal.R$dimen");
                obj = c.newInstance();
                field = c.getField("status_bar_height");
                // The static field's value is turned into an int resource id through toString and
                // parseInt.
                statusBarHeightId = Integer.parseInt(field.get(obj).toString());
                if (statusBarHeightId > 0) {
                    topPadding = getResources().getDimensionPixelSize(statusBarHeightId);
                }
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
            // Only the top padding is set, and any existing left, right or bottom padding is reset
            // to 0. Below API 19 (KITKAT), or with a null view, the padding is left as it is.
            view.setPadding(0, topPadding, 0, 0);
        }
    }

    /**
     * 选中时切换到对应的页面
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only a check triggers a switch, so the setChecked(false) calls inside setCurrentFragment
        // do not start another one. For example, a back click runs rb_home.setChecked(true), which
        // leads to the home case, and the unchecks of cb_activity_home and rb_user that follow are
        // ignored here.
        if (isChecked) {
            setCurrentFragment(buttonView);
        }
    }

    /**
     * 设置当前页面的内容
     *
     * @param buttonView
     */
    private void setCurrentFragment(CompoundButton buttonView) {
        // The three buttons are kept mutually exclusive by hand, because each case unchecks the
        // other two. Ids other than these three do nothing.
        switch (buttonView.getId()) {
            case R.id.rb_home:
                showContentFragment(homeFragment, R.id.fragment_container);
                cb_activity_home.setChecked(false);
                rb_user.setChecked(false);
                tv_common_title.setVisibility(View.GONE);
                iv_common_title.setVisibility(View.VISIBLE);
                iv_common_back.setVisibility(View.GONE);
                iv_select.setVisibility(View.GONE);
                // The home case can only reveal the login button. If the user is logged in, it
                // stays hidden, because the other pages already set it to GONE.
                if (!SharedPreferenceUtil.getSharedBooleanData(this, "isLogin", false)) {
                    ll_common_login_button.setVisibility(View.VISIBLE);
                }
                ll_common_scanf_button.setVisibility(View.VISIBLE);
                break;

            case R.id.rb_user:
                // The user and task pages both hide the login and scan buttons and show the back
                // arrow with the same icon.
                showContentFragment(userCenterFragment, R.id.fragment_container);
                cb_activity_home.setChecked(false);
                rb_home.setChecked(false);
                tv_common_title.setVisibility(View.VISIBLE);
                iv_common_title.setVisibility(View.GONE);
                iv_common_back.setVisibility(View.VISIBLE);
                iv_common_back.setImageResource(R.drawable.icon_task_back);
                iv_select.setVisibility(View.GONE);
                tv_common_title.setText(getString(R.string.user_center_fragment));
                ll_common_login_button.setVisibility(View.GONE);
                ll_common_scanf_button.setVisibility(View.GONE);
                break;

            case R.id.cb_activity_home:
                showContentFragment(activityFragment, R.id.fragment_container);
                rb_home.setChecked(false);
                rb_user.setChecked(false);
                iv_select.setVisibility(View.VISIBLE);
                iv_common_title.setVisibility(View.GONE);
                iv_common_back.setVisibility(View.VISIBLE);
                iv_common_back.setImageResource(R.drawable.icon_task_back);
                tv_common_title.setVisibility(View.VISIBLE);
                tv_common_title.setText(getString(R.string.task_center));
                ll_common_login_button.setVisibility(View.GONE);
                ll_common_scanf_button.setVisibility(View.GONE);
                break;
        }

    }


    @Override
    protected void onResume() {
        super.onResume();
        // This can only hide the button, so logging out while the activity is paused does not
        // bring it back here.
        if (SharedPreferenceUtil.getSharedBooleanData(this, "isLogin", false)) {
            ll_common_login_button.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 100 matches the startActivityForResult call in onClick. Even with the right
        // codes, the button is hidden only if the preference now says the user is logged in.
        if (requestCode == 100 && resultCode == ACTIVITY_RESULT_LOGIN_ALREADY) {
            if (SharedPreferenceUtil.getSharedBooleanData(this, "isLogin", false)) {
                ll_common_login_button.setVisibility(View.GONE);
            }
        }
    }

    /***
     * 对标题栏页面的点击进行控制
     **/
    @Override
    public void onClick(View v) {
        // A new Intent is built on each click, but only the scan and login cases use it.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.ll_common_scanf_button:// 扫描按钮点击事件
                intent.setClass(this, CaptureActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_common_login_button:// 登录按钮点击事件
                // UserActivity is told which fragment to host through the "fragmentName" extra,
                // which carries the login fragment's class name.
                intent.putExtra("fragmentName", UserLoginFragment.class.getName());
                intent.setClass(this, UserActivity.class);
                startActivityForResult(intent, 100);
                break;
            case R.id.img_comment_back:// 返回按钮点击事件
                // Goes through onCheckedChanged, so the home page and title bar are restored by
                // the same code as a tap on rb_home.
                rb_home.setChecked(true);
                break;
        }
    }

    /**
     * app更新管理
     */
    public void checkUpdateVersion() {
        // Checks run only on Wi-Fi, and the automatic prompt is off, so the update listener below
        // decides whether a dialog appears.
        UmengUpdateAgent.setUpdateOnlyWifi(true);
        UmengUpdateAgent.setUpdateAutoPopup(false);// 不自动弹出更新提示框
        UmengUpdateAgent.setDialogListener(new UmengDialogButtonListener() {
            @Override
            public void onClick(int status) {
                // Every button status falls to the default branch, so no press triggers any extra
                // action.
                switch (status) {
                    default:
                        break;
                }
            }
        });
        UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
            @Override
            public void onUpdateReturned(int updateStatus, UpdateResponse updateResponse) {
                // Only UpdateStatus.Yes opens the dialog, and every other status is silently
                // dropped.
                switch (updateStatus) {
                    case UpdateStatus.Yes: // has update
                        UmengUpdateAgent.showUpdateDialog(MainActivity.this, updateResponse);
                        break;
                    default:
                        break;
                }
            }
        });
        // Both listeners are registered before the check starts, so its result reaches them.
        UmengUpdateAgent.update(this);
    }

}
