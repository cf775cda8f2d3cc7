/*
 * Settings screen that leads to password, pay-password and user-name changes, sizes and clears the
 * image cache, checks for app updates, opens server-hosted info pages, and logs the user out.
 * Every row's click goes through onClick; some rows start other activities directly, others call a
 * helper that queues a Volley request or starts a background thread. Background threads never
 * touch views: they post messages to handler, which updates the cache size text (what 1) or closes
 * the progress dialog after clearing (what 2). The "isLogin" flag in SharedPreferenceUtil decides
 * which rows are visible, and userLogOut resets it.
 */
package com.pellelix.mall.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.umeng.update.UpdateStatus;
import com.pellelix.mall.R;
import com.pellelix.mall.base.BaseActivity;
import com.pellelix.mall.base.BaseErrorListener;
import com.pellelix.mall.base.BaseResponseListener;
import com.pellelix.mall.base.BaseStringRequest;
import com.pellelix.mall.bean.ContentTextBean;
import com.pellelix.mall.fragments.ForgetPassworFragment;
import com.pellelix.mall.util.SharedPreferenceUtil;
import com.pellelix.mall.util.ToastUtil;
import com.pellelix.mall.util.UtilFunction;
import com.pellelix.mall.util.VolleyUtil;
import com.pellelix.mall.view.IAlertDialog;

import java.io.File;
import java.util.Map;

public class SettingActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout setting_checknew;
    private LinearLayout setting_functionintroduction;
    private LinearLayout setting_aboutus;
    private LinearLayout setting_changepassword;
    private LinearLayout setting_clearcash;
    private TextView setting_quit;
    private LinearLayout setting_chang_paypwd;
    private LinearLayout setting_change_userName;
    private String agreementUrl;
    private TextView tv_cache_size;
    private LinearLayout setting_passwd_layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        setTitleWithBack((String) this.getBaseContext().getResources().getText(R.string.setting));
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume rather than once in initView, so returning from another screen
        // after a login or logout updates the password rows.
        if (SharedPreferenceUtil.getSharedBooleanData(this, "isLogin", false)) {
            setting_passwd_layout.setVisibility(View.VISIBLE);
        } else {
            setting_passwd_layout.setVisibility(View.GONE);
        }
    }

    private void initView() {
        setting_changepassword = (LinearLayout) findViewById(R.id.setting_changepassword);
        setting_clearcash = (LinearLayout) findViewById(R.id.setting_clearcash);
        setting_checknew = (LinearLayout) findViewById(R.id.setting_checknew);
        setting_aboutus = (LinearLayout) findViewById(R.id.setting_aboutus);
        setting_functionintroduction = (LinearLayout) findViewById(R.id.setting_functionintroduction);
        setting_quit = (TextView) findViewById(R.id.setting_quit);
        setting_chang_paypwd = (LinearLayout) findViewById(R.id.setting_change_pay_password);
        setting_change_userName = (LinearLayout) findViewById(R.id.setting_change_username);
        tv_cache_size = (TextView) findViewById(R.id.tv_cache_size);
        setting_passwd_layout = (LinearLayout) findViewById(R.id.ll_pwd_layout);

        setting_changepassword.setOnClickListener(this);
        setting_clearcash.setOnClickListener(this);
        setting_checknew.setOnClickListener(this);
        setting_aboutus.setOnClickListener(this);
        setting_change_userName.setOnClickListener(this);
        setting_functionintroduction.setOnClickListener(this);
        setting_quit.setOnClickListener(this);
        setting_chang_paypwd.setOnClickListener(this);

        String userName = SharedPreferenceUtil
                .getSharedStringData(this, "User_name");
        String userPhone = SharedPreferenceUtil.getSharedStringData(
                this, "userMobile");
        // The user-name row appears only when the stored name is "m" followed by the stored
        // mobile, e.g. mobile 12345 and name m12345; if either value is empty its visibility is
        // left untouched.
        if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(userPhone) && userName.equals("m" + userPhone)) {
            setting_change_userName.setVisibility(View.VISIBLE);
        }
        // The quit row is made visible here only, once per creation; onResume doesn't revisit it.
        if (SharedPreferenceUtil.getSharedBooleanData(this,
                "isLogin", false))
            setting_quit.setVisibility(View.VISIBLE);
        // Started after the views are looked up, because its result is written to tv_cache_size
        // through handler.
        calculateCacheSize();
    }

    /**
     * Sizes the app's own cache folder on a new thread so the folder walk stays off the UI thread;
     * calFolderSize's result is passed to convertKBToDisplay and the resulting text is posted as a
     * what=1 message.
     */
    private void calculateCacheSize() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                File appCacheDir = StorageUtils.getOwnCacheDirectory(SettingActivity.this, "/pellelix/mall/");
                float cacheSize = UtilFunction.getInstance().calFolderSize(appCacheDir.getAbsolutePath());
                Message mMessage = handler.obtainMessage();
                mMessage.what = 1;
                mMessage.obj = UtilFunction.getInstance().convertKBToDisplay(cacheSize);
                handler.sendMessage(mMessage);
            }
        }).start();
    }

    /**
     * Registers the result listener before forceUpdate so this check's answer reaches it; the
     * listener dismisses the progress dialog for every status, but only Yes, No and Timeout
     * produce further feedback.
     */
    private void checkUpdate() {
        UmengUpdateAgent.setDefault();
        UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
            @Override
            public void onUpdateReturned(int updateStatus,
                                         UpdateResponse updateInfo) {
                dismissProgressDialog();
                switch (updateStatus) {
                    case UpdateStatus.Yes: // has update
                        UmengUpdateAgent.showUpdateDialog(
                                SettingActivity.this, updateInfo);
                        break;
                    case UpdateStatus.No: // has no update
                        ToastUtil.showToast(SettingActivity.this,
                                getString(R.string.no_update_version_exist));
                        break;
                    case UpdateStatus.Timeout: // time out
                        ToastUtil.showToast(SettingActivity.this,
                                getString(R.string.connect_time_out));
                        break;
                }
            }
        });
        showProgressDialog(null);
        UmengUpdateAgent.forceUpdate(this);
    }

    /**
     * Sends the logout request, then on success and failure alike finishes with result code 20 and
     * clears the stored user id, session key, mobile, name and login flag, so the local logout
     * happens even if the server can't be reached. Only a ret 200 reply adds a toast with the
     * server's text.
     */
    private void userLogOut() {
        BaseStringRequest mRequest = new BaseStringRequest(Request.Method.POST, "http://203.0.113.10:8880/Public/task/", new BaseResponseListener() {
            @Override
            public void onResponse(String response) {
                super.onResponse(response);
                dismissProgressDialog();
                // finish() only schedules the close, so the preference writes and toast below
                // still run.
                setResult(20);
                finish();
                SharedPreferenceUtil.setSharedStringData(SettingActivity.this, "User_id", null);
                SharedPreferenceUtil.setSharedStringData(SettingActivity.this, "Sessionkey", null);
                SharedPreferenceUtil.setSharedStringData(SettingActivity.this, "userMobile", null);
                SharedPreferenceUtil.setSharedStringData(SettingActivity.this, "User_name", null);
                SharedPreferenceUtil.setSharedBooleanData(SettingActivity.this, "isLogin", false);
                try {
                    ContentTextBean mResponseResult = (new Gson()).fromJson(response, ContentTextBean.class);
                    if (mResponseResult.getRet() == 200) {
                        ToastUtil.showToast(SettingActivity.this, mResponseResult.getData().getContent());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.showToast(SettingActivity.this, SettingActivity.this.getString(R.string.data_error));
                }
            }
        }, new BaseErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                super.onErrorResponse(volleyError);
                dismissProgressDialog();
                setResult(20);
                finish();
                SharedPreferenceUtil.setSharedStringData(SettingActivity.this, "User_id", null);
                SharedPreferenceUtil.setSharedStringData(SettingActivity.this, "Sessionkey", null);
                SharedPreferenceUtil.setSharedStringData(SettingActivity.this, "userMobile", null);
                SharedPreferenceUtil.setSharedStringData(SettingActivity.this, "User_name", null);
                SharedPreferenceUtil.setSharedBooleanData(SettingActivity.this, "isLogin", false);
            }
        }, this) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // No user fields are added here; the service name and token go on top of whatever
                // the base request supplies.
                Map<String, String> mHashMap = super.getParams();
                mHashMap.put("service", "User.Logout");
                mHashMap.put("token", UtilFunction.getInstance().calParamsMD5(mHashMap));
                return mHashMap;
            }
        };
        showProgressDialog(null);
        VolleyUtil.getQueue(this).add(mRequest);
    }

    /**
     * Fetches the address of a server-side document selected by name ("function" or "about" from
     * onClick) and opens it in WebViewActivity under the given title. Nothing opens if the
     * returned content is empty; no progress dialog is shown for this request, and the error
     * listener only calls super.
     */
    private void getUserAgreementUrl(final String name, final String title) {
        BaseStringRequest mRequest = new BaseStringRequest(Request.Method.POST, "http://203.0.113.10:8880/Public/task/", new BaseResponseListener() {
            @Override
            public void onResponse(String response) {
                super.onResponse(response);
                try {
                    ContentTextBean mResponseResult = (new Gson()).fromJson(response, ContentTextBean.class);
                    if (mResponseResult.getRet() == 200) {
                        agreementUrl = mResponseResult.getData().getContent();
                        if (!TextUtils.isEmpty(agreementUrl)) {
                            Intent intent = new Intent();
                            intent.setClass(SettingActivity.this, WebViewActivity.class);
                            intent.putExtra("url", agreementUrl);
                            intent.putExtra("title", title);
                            startActivity(intent);
                        }
                    } else {
                        ToastUtil.showToast(SettingActivity.this, mResponseResult.getMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.showToast(SettingActivity.this, SettingActivity.this.getString(R.string.data_error));
                }
            }
        }, new BaseErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                super.onErrorResponse(volleyError);
            }
        }, this) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> mHashMap = super.getParams();
                mHashMap.put("service", "Agreement.Detail");
                mHashMap.put("name", name);
                mHashMap.put("token", UtilFunction.getInstance().calParamsMD5(mHashMap));
                return mHashMap;
            }
        };
        VolleyUtil.getQueue(this).add(mRequest);
    }

    /**
     * Shows the progress dialog, then deletes the cache folder contents on a background thread and
     * starts a fresh size computation before posting what=2.
     */
    private void clearCache() {
        showProgressDialog(null);
        new Thread(new Runnable() {
            @Override
            public void run() {
                File appCacheDir = StorageUtils.getOwnCacheDirectory(SettingActivity.this, "/pellelix/mall/");
                UtilFunction.getInstance().clearAppCache(appCacheDir.getAbsolutePath());
                // Runs on yet another thread, so the new size (what 1) may arrive before or after
                // the what=2 message that closes the dialog.
                calculateCacheSize();
                Message message = handler.obtainMessage();
                message.what = 2;
                handler.sendMessage(message);
            }
        }).start();
    }

    /**
     * Created on the main thread along with the activity, so handleMessage runs on the UI thread
     * and may update the text view and dialog.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                tv_cache_size.setText(msg.obj.toString() == null ? "" : msg.obj.toString());
            }
            if (msg.what == 2) {
                dismissProgressDialog();
            }
        }
    };

    @Override
    public void onClick(View v) {
        // A fresh intent and dialog are built for every click, though only some branches use them;
        // each branch that shows the dialog sets its message and positive listener first.
        Intent intent = new Intent();
        final IAlertDialog mAlertDialog = new IAlertDialog(this);
        switch (v.getId()) {
            case R.id.setting_changepassword:
                intent.setClass(SettingActivity.this, UserActivity.class);
                // The fragment's class name travels in the fragmentName extra to UserActivity.
                intent.putExtra("fragmentName", ForgetPassworFragment.class.getName());
                startActivity(intent);
                break;
            case R.id.setting_change_pay_password:
                openActivity(ChangePayPasswdActivity.class);
                break;
            case R.id.setting_change_username:
                intent.setClass(SettingActivity.this, ChangeUserNameActivity.class);
                startActivity(intent);
                break;
            case R.id.setting_clearcash:

                mAlertDialog.setMessage(getString(R.string.confirm_to_clear_cache));
                mAlertDialog.setPositiveOnClickListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // clearCache manages its own progress dialog, so the confirmation is
                        // dismissed right after starting it.
                        clearCache();

                        dialog.dismiss();
                    }
                });
                mAlertDialog.show();

                break;
            case R.id.setting_checknew:

                checkUpdate();
                break;
            case R.id.setting_functionintroduction:
                // The first argument selects the document on the server; the second is passed as
                // the title extra.
                getUserAgreementUrl("function", getString(R.string.function_introduction));

                break;
            case R.id.setting_aboutus:
                getUserAgreementUrl("about", getString(R.string.about_us));
                break;
            case R.id.setting_quit:
                mAlertDialog.setMessage(getString(R.string.exit_login_tips));
                mAlertDialog.setPositiveOnClickListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Logout runs only after confirmation; userLogOut finishes this activity
                        // whatever the server answers.
                        userLogOut();
                    }
                });
                mAlertDialog.show();
                break;
            default:
                break;
        }

    }
}
