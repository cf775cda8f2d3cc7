/*
 * Handles string responses for requests: each response is logged and parsed as JSON, and a ret
 * code of 401 marks the user logged out and opens the login screen. checkUpdateVersion separately
 * sets up the update agent for Wi-Fi-only checks with no automatic popup. It installs its
 * listeners and then starts the check against the current activity held by UtilFunction. When an
 * update is found, the listener shows the dialog itself and installs a button listener that exits
 * the app on the decline buttons.
 */
package com.pellelix.mall.base;

import android.content.Intent;

import com.android.volley.Response;
import com.umeng.update.UmengDialogButtonListener;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.umeng.update.UpdateStatus;
import com.pellelix.mall.activity.UserActivity;
import com.pellelix.mall.fragments.UserLoginFragment;
import com.pellelix.mall.util.LogUtils;
import com.pellelix.mall.util.SharedPreferenceUtil;
import com.pellelix.mall.util.UtilFunction;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseResponseListener implements Response.Listener<String> {


    @Override
    public void onResponse(String response) {

        LogUtils.i("response--" + response);
        try {
            // Text that is not a JSON object, or that lacks an integer ret, throws JSONException
            // and is only logged.
            JSONObject jsonObject = new JSONObject(response);

            int code = jsonObject.getInt("ret");
            switch (code) {
                case 401:
                    SharedPreferenceUtil.setSharedBooleanData(UtilFunction.getInstance().getContext(), "isLogin", false);
                    Intent intent = new Intent(UtilFunction.getInstance().getContext(), UserActivity.class);
                    intent.putExtra("fragmentName", UserLoginFragment.class.getName());
                    // NEW_TASK is needed because the shared context may be the application context
                    // rather than an activity. CLEAR_TOP with SINGLE_TOP reuses a UserActivity
                    // already on the stack instead of stacking another one.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    UtilFunction.getInstance().getContext().startActivity(intent);
                    break;
                default:
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 检查更新
     */
    public void checkUpdateVersion() {
        // 选择只在wifi下更新
        UmengUpdateAgent.setUpdateOnlyWifi(true);

        // 关闭自动弹出更新提示
        UmengUpdateAgent.setUpdateAutoPopup(false);

        // dialog监听器 更新提示窗口监听器, 监听用户点击行为
        UmengUpdateAgent.setDialogListener(new UmengDialogButtonListener() {

            @Override
            public void onClick(int status) {
                // Every status falls to default, so this first listener ignores all button taps
                // until the Yes case replaces it.
                switch (status) {
                    default:
                        break;
                }
            }
        });

        // 更新监听器, 通过监听接口通知接入方更新状态以及更多信息
        UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {

            @Override
            public void onUpdateReturned(int updateStatus, UpdateResponse updateResponse) {
                switch (updateStatus) {
                    case UpdateStatus.Yes: // has update
                        // Skipped when no current activity is held, since the dialog needs one.
                        if (UtilFunction.getInstance().getActivity() != null)
                            UmengUpdateAgent.showUpdateDialog(UtilFunction.getInstance().getActivity(), updateResponse);

                        // The "not now" and "ignore" buttons end the whole process; any other status
                        // leaves the app running.
                        UmengUpdateAgent.setDialogListener(new UmengDialogButtonListener() {

                            @Override
                            public void onClick(int status) {
                                switch (status) {
                                    case UpdateStatus.NotNow:
                                        BaseApplication.exitApplication();
                                        break;
                                    case UpdateStatus.Ignore:
                                        BaseApplication.exitApplication();
                                        break;
                                    default:
                                        break;
                                }
                            }
                        });
                        break;
                    default:
                        break;
                }

            }
        });

        // The listeners are set above, before this call, so they are in place when the result
        // comes back.
        if (UtilFunction.getInstance().getActivity() != null)
            UmengUpdateAgent.update(UtilFunction.getInstance().getActivity());
    }
}
