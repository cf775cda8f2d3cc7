/*
 * Shows the user's name, avatar and two balances when a stored isLogin flag is true, and otherwise
 * shows a login prompt with the balances hidden. The flag is read from shared preferences when the
 * view is created and again in each onResume. When it is true, getUserData posts
 * UserCenter.UserInfo and setUserData fills the views; when it is false, reset2Unlogin restores
 * the defaults and turns off pull-to-refresh. A 401 reply clears the flag and opens the login
 * screen for a result, and onActivityResult then reloads or resets according to result codes 10
 * and 20. The menu entries that need an account go through checkIsLogin, which opens UserActivity
 * instead of the target when the flag is false.
 */
package com.pellelix.mall.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.pellelix.mall.R;
import com.pellelix.mall.activity.MySpreadActivity;
import com.pellelix.mall.activity.MyTaskActivity;
import com.pellelix.mall.activity.SettingActivity;
import com.pellelix.mall.activity.UserActivity;
import com.pellelix.mall.activity.VideoTaskActivity;
import com.pellelix.mall.base.BaseErrorListener;
import com.pellelix.mall.base.BaseFragment;
import com.pellelix.mall.base.BaseResponseListener;
import com.pellelix.mall.base.BaseStringRequest;
import com.pellelix.mall.bean.UserCenterBean;
import com.pellelix.mall.library.pulltorefresh.library.PullToRefreshBase;
import com.pellelix.mall.library.pulltorefresh.library.PullToRefreshScrollView;
import com.pellelix.mall.util.LogUtils;
import com.pellelix.mall.util.SharedPreferenceUtil;
import com.pellelix.mall.util.ToastUtil;
import com.pellelix.mall.util.UtilFunction;
import com.pellelix.mall.util.VolleyUtil;
import com.pellelix.mall.view.BottomScrollView;
import com.pellelix.mall.view.CircleImageView;
import com.pellelix.mall.view.LoadingDialog;

import java.util.Map;

/**
 * Keeps the login state in shared preferences under "isLogin"; the click handlers read that stored
 * value directly rather than the isLogin field.
 */
public class UserCenterFragment extends BaseFragment implements View.OnClickListener {
    private View view;
    private TextView tv_user_center_my_money;
    private TextView tv_user_center_my_task;
    private TextView tv_user_center_my_order;
    private TextView tv_user_center_my_spread;
    private TextView tv_user_center_settings;
    private CircleImageView civ_user_head_pic;
    private TextView tv_user_to_login;
    private TextView tv_user_actual_money;
    private TextView tv_user_virtual_money;
    private LinearLayout ll_user_money_data;
    private LinearLayout ll_money_remains;
    private LinearLayout ll_virtual_remains;

    private LoadingDialog dialog;
    private PullToRefreshScrollView prsv_user_center;

    /**
     * Mirrors the stored flag; it is refreshed in initViews, onResume and onActivityResult.
     */
    private boolean isLogin = false;

    /**
     * Result codes 10 and 20 are the only values onActivityResult acts on; every
     * startActivityForResult here uses request code 30.
     */
    private final int ACTIVITY_RESULT_LOGIN_ALREADY = 10;
    private final int ACTIVITY_RESULT_UNLOGIN = 20;
    private final int ACTIVITY_REQUEST_CODE = 30;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_user_center, null, false);
        // initViews calls findViewById on the view field, so it must run after the inflate.
        initViews();
        return view;
    }

    private void initViews() {
        // 我的账户
        tv_user_center_my_money = (TextView) view
                .findViewById(R.id.tv_user_center_my_money);
        // 我的任务
        tv_user_center_my_task = (TextView) view
                .findViewById(R.id.tv_user_center_my_task);
        // 我的订单
        tv_user_center_my_order = (TextView) view
                .findViewById(R.id.tv_user_center_my_order);
        tv_user_center_my_spread = (TextView) view
                .findViewById(R.id.tv_user_center_my_spread);
        // 设置
        tv_user_center_settings = (TextView) view
                .findViewById(R.id.tv_user_center_settings);

        // 圆形图片
        civ_user_head_pic = (CircleImageView) view.findViewById(R.id.civ_user_head_pic);

        // 登录注册按钮
        tv_user_to_login = (TextView) view.findViewById(R.id.tv_user_to_login);

        // 用户实际资金
        tv_user_actual_money = (TextView) view.findViewById(R.id.tv_user_actual_money);
        tv_user_virtual_money = (TextView) view.findViewById(R.id.tv_user_virtual_money);

        // 用户总的资金的布局
        ll_user_money_data = (LinearLayout) view.findViewById(R.id.ll_user_money_data);

        // PullScrollView
        prsv_user_center = (PullToRefreshScrollView) view.findViewById(R.id.prsv_user_center);

        ll_money_remains = (LinearLayout) view.findViewById(R.id.ll_money_remains);
        ll_virtual_remains = (LinearLayout) view.findViewById(R.id.ll_virtual_remains);

        tv_user_center_my_money
                .setOnClickListener(this);
        tv_user_center_my_task.setOnClickListener(this);
        tv_user_center_my_order
                .setOnClickListener(this);
        tv_user_center_my_spread
                .setOnClickListener(this);
        tv_user_center_settings.setOnClickListener(this);

        // 设置button 的点击事件
        tv_user_to_login.setOnClickListener(this);
        ll_money_remains.setOnClickListener(this);
        ll_virtual_remains.setOnClickListener(this);

        // 设置下拉刷新的事件
        prsv_user_center.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<BottomScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<BottomScrollView> refreshView) {
                // Reloads only for a pull from the top. getUserData sets the mode to
                // PULL_FROM_START, and reset2Unlogin disables pulling, so a logged-out view cannot
                // refresh.
                if (prsv_user_center.isHeaderShown()) {
                    // 网络获取数据
                    getUserData();
                }
            }
        });
        // 首次进入登录fragment界面时，需要判断是否已经登录过
        isLogin = SharedPreferenceUtil.getSharedBooleanData(getActivity(), "isLogin", false);
        if (isLogin) {
            // 为真，则证明已经登录过，此时获取数据，但是需要显示的是登录的界面
            getUserData();
        } else {
            // 为假则证明未登录过，一切恢复为缺省值
            reset2Unlogin();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // 当由设置界面返回到用户中心时，验证用户是否继续保持登录状态
        isLogin = SharedPreferenceUtil.getSharedBooleanData(getActivity(), "isLogin", false);
        // Re-reading the flag on resume makes a change made in another screen, such as logging out
        // in settings, show up on return.
        if (isLogin) {
            // 为真，则证明已经登录过，此时获取数据，但是需要显示的是登录的界面
            getUserData();
        } else {
            // 为假则证明未登录过，一切恢复为缺省值
            reset2Unlogin();
        }
    }

    private void getUserData() {
        // Kept in a field so both the success and error listeners can dismiss it if it is showing.
        dialog = new LoadingDialog(getActivity());

        // Pulling is enabled only on this path, which runs only when the user is treated as logged
        // in.
        prsv_user_center.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        BaseStringRequest request = new BaseStringRequest(Request.Method.POST, "http://203.0.113.10:8880/Public/task/", new BaseResponseListener() {
            @Override
            public void onResponse(String response) {
                // 关闭两个刷新的动作
                if (prsv_user_center.isRefreshing()) {
                    // Both indicators are closed before parsing, so they stop even when parsing
                    // throws.
                    prsv_user_center.onRefreshComplete();
                }
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                try {
                    UserCenterBean bean = new Gson().fromJson(response, UserCenterBean.class);
                    // ret 200 fills the views from data.content; 401 is treated as logged out; any
                    // other value shows a message.
                    if (bean.getRet() == 200) {
                        UserCenterBean.UserCenterContent content = bean.getData().getContent();
                        setUserData(content);
                    } else {
                        if (bean.getRet() == 401) {
                            // The flag is cleared before opening the login screen, so onResume and
                            // the click handlers see the user as logged out.
                            SharedPreferenceUtil.setSharedBooleanData(UtilFunction.getInstance().getContext(), "isLogin", false);
                            // 跳转到登录界面
                            Intent intent = new Intent(getActivity(), UserActivity.class);
                            intent.putExtra("fragmentName", UserLoginFragment.class.getName());
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                            // 使用startActivityForResult 则还可以接受回传过来的参数。
                            startActivityForResult(intent, ACTIVITY_REQUEST_CODE);
                            // This return skips super.onResponse below; every other path,
                            // including the catch, reaches it.
                            return;
                        } else {
                            // Falls back to the data_error text when the server sends no message.
                            ToastUtil.showToast(UtilFunction.getInstance()
                                            .getContext(),
                                    bean.getMsg() == null ? getResources().getString(R.string.data_error)
                                            : bean.getMsg());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.showToast(UtilFunction.getInstance()
                            .getContext(), getString(R.string.data_error));
                }
                // The base listener is called after this handling, so its work comes after the
                // views are updated.
                super.onResponse(response);
            }
        }, new BaseErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // 关闭两个刷新的动作
                if (prsv_user_center.isRefreshing()) {
                    // The error path closes the same two indicators, then hands the error to the
                    // base listener.
                    prsv_user_center.onRefreshComplete();
                }
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                super.onErrorResponse(volleyError);
            }
        }, getActivity()) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = super.getParams();
                map.put("service", "UserCenter.UserInfo");
                // The token is computed after the service entry, so it covers the map as the
                // request sends it.
                map.put("token", UtilFunction.getInstance().calParamsMD5(map));
                return map;
            }
        };
        // Tagging with this fragment lets these requests be cancelled together through the queue
        // by that tag.
        request.setTag(this);
        VolleyUtil.getQueue(getActivity()).add(request);
    }

    private void setUserData(UserCenterBean.UserCenterContent content) {
        ll_user_money_data.setVisibility(View.VISIBLE);
        // Each text falls back to "N/A" when its field is null; both money values pass through
        // formatMoneyAccount before display.
        tv_user_to_login.setText(content.getUser_name() == null ? "N/A" : content.getUser_name());
        tv_user_actual_money.setText(content.getUser_money() == null ? "N/A" : UtilFunction.getInstance().formatMoneyAccount(content.getUser_money()));
        tv_user_virtual_money.setText(content.getPay_points() == null ? "N/A" : UtilFunction.getInstance().formatMoneyAccount(content.getPay_points()));
        // Images are cached in memory and on disk and decoded as RGB_565, which uses 2 bytes per
        // pixel instead of 4 for ARGB_8888; the default head picture is shown while loading, on
        // failure and for an empty URI.
        DisplayImageOptions options = new DisplayImageOptions
                .Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .showImageForEmptyUri(R.drawable.user_head_default)
                .showImageOnFail(R.drawable.user_head_default)
                .showImageOnLoading(R.drawable.user_head_default)
                .build();
        // A null or empty head_img URL leaves the default head picture in place.
        ImageLoader.getInstance().displayImage(content.getHead_img(), civ_user_head_pic, options);
    }

    private void reset2Unlogin() {
        // Turns off pulling, hides the balance panel, and puts back the login prompt and "N/A"
        // balances without clearing the avatar.
        prsv_user_center.setMode(PullToRefreshBase.Mode.DISABLED);
        ll_user_money_data.setVisibility(View.GONE);
        tv_user_to_login.setText(getString(R.string.user_center_login));
        tv_user_actual_money.setText("N/A");
        tv_user_virtual_money.setText("N/A");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results with any other request or result code change nothing here.
        if (requestCode == ACTIVITY_REQUEST_CODE) {
            if (resultCode == ACTIVITY_RESULT_LOGIN_ALREADY) {
                // 登录成功了
                isLogin = true;
                // 登陆成功时自动获取到用户的相关信息
                getUserData();
            } else if (resultCode == ACTIVITY_RESULT_UNLOGIN) {
                // 用户登出，则将一些数据清空。
                isLogin = false;
                reset2Unlogin();
            }
        }
    }

    /**
     * 判断用户是否登录过
     *
     * @param intent
     * @return 登录过， true. 未登录 flase
     */
    private boolean checkIsLogin(Intent intent) {
        // When the flag is false, the caller's intent is retargeted to UserActivity and started
        // for a result, and false tells the caller not to open its own target; unlike the login
        // prompt, no fragmentName extra is added.
        boolean result = false;
        // 判断用户是否登录过
        if (!SharedPreferenceUtil.getSharedBooleanData(getActivity(), "isLogin", false)) {
            intent.setClass(getActivity(), UserActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivityForResult(intent, ACTIVITY_REQUEST_CODE);
        } else {
            result = true;
        }
        return result;
    }

    @Override
    public void onClick(View v) {
        // One Intent per tap; each case sets its target class, and checkIsLogin may retarget it
        // first.
        Intent intent = new Intent();
        LogUtils.i("Button is Clicked");
        switch (v.getId()) {
            case R.id.tv_user_to_login:
                // 用于登录和注册
                if (!SharedPreferenceUtil.getSharedBooleanData(getActivity(), "isLogin", false)) {
                    intent.setClass(getActivity(), UserActivity.class);
                    intent.putExtra("fragmentName", UserLoginFragment.class.getName());
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivityForResult(intent, ACTIVITY_REQUEST_CODE);
                }
                break;
            case R.id.ll_money_remains:
                intent.setClass(getActivity(), com.pellelix.mall.activity.MyMoneyActivity.class);
                // The two balance panels open MyMoneyActivity without a login check: moneyType 0
                // for the actual-money panel and 1 for the virtual one.
                intent.putExtra("moneyType", 0 );
                startActivity(intent);
                break;
            case R.id.ll_virtual_remains:
                intent.setClass(getActivity(), com.pellelix.mall.activity.MyMoneyActivity.class);
                intent.putExtra("moneyType", 1 );
                startActivity(intent);
                break;
                // 我的账户按钮
            case R.id.tv_user_center_my_money:
                // Each of these entries opens its screen only when checkIsLogin returns true.
                if (checkIsLogin(intent)) {
                    // 已经登录过了，跳转到MyMoneyActivity
                    intent.setClass(getActivity(), com.pellelix.mall.activity.MyMoneyActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.tv_user_center_my_task:
                if (checkIsLogin(intent)) {
                    intent.setClass(getActivity(), MyTaskActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.tv_user_center_my_order:
                if (checkIsLogin(intent)) {
                    // The order entry opens VideoTaskActivity.
                    intent.setClass(getActivity(), VideoTaskActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.tv_user_center_my_spread:
                if (checkIsLogin(intent)) {
                    intent.setClass(getActivity(), MySpreadActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.tv_user_center_settings:
                // Settings is opened for a result with the shared request code, so a result of 20
                // from it resets the view to logged out.
                intent.setClass(getActivity(), SettingActivity.class);
                startActivityForResult(intent, ACTIVITY_REQUEST_CODE);
                break;
            default:
                break;
        }
    }
}
