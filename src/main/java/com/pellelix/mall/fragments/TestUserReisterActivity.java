/*
 * Registers a new account by phone number in three steps: it fetches the agreement URL on
 * creation, requests a security code, then submits the registration. Both the code request and the
 * registration go through getDataByWeb, which reads getwebkind (0 for the code, 1 for
 * registration) to choose both the request parameters and how the JSON reply is parsed. onClick
 * copies the phone, hashed password and code into fields before calling getDataByWeb, because
 * getParams reads those fields only when Volley builds the request body. After a code is sent, a
 * one-second countdown on the code link runs on a Timer that is cancelled in onDestroy.
 */
package com.pellelix.mall.fragments;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.pellelix.mall.R;
import com.pellelix.mall.activity.WebViewActivity;
import com.pellelix.mall.base.BaseErrorListener;
import com.pellelix.mall.base.BaseResponseListener;
import com.pellelix.mall.base.BaseStringRequest;
import com.pellelix.mall.bean.ContentTextBean;
import com.pellelix.mall.bean.UserLoginBean;
import com.pellelix.mall.bean.UserValidationCodeBean;
import com.pellelix.mall.util.DialogFactory;
import com.pellelix.mall.util.LogUtils;
import com.pellelix.mall.util.ToastUtil;
import com.pellelix.mall.util.UtilFunction;
import com.pellelix.mall.util.VolleyUtil;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Holds the form views plus the state that onClick writes and the network callbacks and countdown
 * read later.
 */
public class TestUserReisterActivity extends ActionBarActivity implements View.OnClickListener {
    private View mContentView;
    private TextView tv_getyanzhangma;
    private Button pellelix_register_button;
    private EditText user_login_username;
    private EditText user_login_password;
    private EditText user_login_yanzhangma;
    private CheckBox cb_agreement;
    private Dialog waiterDailog;
    /**
     * Kept in a field so the task's own run body can cancel it once the countdown reaches zero.
     */
    private TimerTask task;
    /**
     * These three are filled from the form at click time and read later by getParams; passWord
     * holds the MD5 string of the typed password, not the typed text.
     */
    private String mobile_phone;
    private String passWord;
    private String validationCode;
    /**
     * Selects the request built by getDataByWeb: 0 sends User.MCode, 1 sends User.Register. Other
     * values send only the base parameters and token, and the reply is ignored.
     */
    private int getwebkind = 0;
    /**
     * Seconds left in the countdown; it is reset to 60 whenever a code is accepted and drops by
     * one on each tick.
     */
    private int time = 120;
    /**
     * One Timer serves the whole activity; cancelling it in onDestroy stops further ticks from
     * posting work to a finished activity.
     */
    private Timer timer = new Timer();
    /**
     * Added to the registration as parent_id only when it is neither null nor empty.
     */
    private String parentId = null;
    private TextView viewAgreement;
    /**
     * Set by the agreement reply; until it arrives, tapping the agreement link does nothing.
     */
    private String agreementUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_user_reister);
        initViews();

        // The request is asynchronous, so the views from initViews are ready before any reply is
        // handled.
        getUserAgreementUrl();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        timer.cancel();
    }
    private void initViews() {
        mContentView = findViewById(android.R.id.content);
        tv_getyanzhangma = (TextView) mContentView.findViewById(R.id.tv_getyanzhangma);
        pellelix_register_button = (Button) mContentView.findViewById(R.id.pellelix_register_button);
        user_login_username = (EditText) mContentView.findViewById(R.id.user_login_username);
        user_login_password = (EditText) mContentView.findViewById(R.id.user_login_password);
        user_login_yanzhangma = (EditText) mContentView.findViewById(R.id.user_login_yanzhangma);
        cb_agreement = (CheckBox) mContentView.findViewById(R.id.cb_agreement);
        viewAgreement = (TextView) mContentView.findViewById(R.id.tv_to_view_agreement);

        // Created once and reused: shown when the server accepts a code request, and dismissed by
        // the first countdown tick.
        waiterDailog = DialogFactory.createLoadingDialog(this, null);
        tv_getyanzhangma.setOnClickListener(this);
        pellelix_register_button.setOnClickListener(this);
        viewAgreement.setOnClickListener(this);
    }
    private boolean isValidPhone(String phone) {
        LogUtils.e(phone);
        // Checks only presence and length: a 10-character entry is rejected and any entry of 11 or
        // more characters passes.
        if (!TextUtils.isEmpty(phone) && phone.length() >= 11) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Sends one POST to the task endpoint; the same captured kind drives both the parameters and
     * the parsing of the reply.
     */
    private void getDataByWeb() {
        final int getwebkind = this.getwebkind; // the answer is read as what this request asked, not the latest tap
        // 创建字符串请求
        BaseStringRequest stringRequest = new BaseStringRequest(Request.Method.POST, "http://203.0.113.10:8880/Public/task/", new BaseResponseListener() {

            @Override
            public void onResponse(String response) {
                super.onResponse(response);
                try {
                    LogUtils.e(getwebkind + "");
                    UserValidationCodeBean uvcbean = null;
                    UserLoginBean bean = null;
                    switch (getwebkind) {
                        // 用于获取验证码的操作
                        case 0:
                            // A body that Gson cannot parse, or one that yields a null bean,
                            // throws into the catch below, which shows the data_error toast.
                            uvcbean = new Gson().fromJson(response, UserValidationCodeBean.class);
                            // 对获取到的验证码做操作
                            // 验证码获取成功
                            if (uvcbean.getRet() == 200) {
                                // The dialog stays up only briefly, because the timer's first tick
                                // runs at once and dismisses it.
                                waiterDailog.show();
                                task = new TimerTask() {
                                    @Override
                                    public void run() {
                                        // TimerTask.run executes on the Timer's background thread,
                                        // so every view change is posted to the UI thread.
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                waiterDailog.dismiss();
                                                // Trace from 60: ticks show 60, 59 … 1, then the
                                                // 61st tick sees 0, re-enables the link, restores
                                                // its text and cancels the task; the decrement after
                                                // that leaves time at -1.
                                                if (time <= 0) {
                                                    tv_getyanzhangma.setEnabled(true);
                                                    tv_getyanzhangma.setText(getString(R.string.get_security_code));
                                                    task.cancel();
                                                } else {
                                                    tv_getyanzhangma.setText(getString(R.string.reget_security_code_after, time));
                                                }
                                                time--;
                                            }
                                        });

                                    }
                                };
                                // Resetting before scheduling makes every accepted request count
                                // down from 60, whatever value an earlier countdown left behind.
                                time = 60;
                                // Disabling the link blocks a second code request until the
                                // countdown ends.
                                tv_getyanzhangma.setEnabled(false);
                                // Delay 0 and period 1000 ms: the first tick fires immediately,
                                // then one tick follows each second.
                                timer.schedule(task, 0, 1000);

                                // 验证码获取失败
                            } else {
                                // Any ret other than 200 shows the server's message, or an empty
                                // toast when msg is null; no countdown starts.
                                ToastUtil.showToast(UtilFunction.getInstance()
                                                .getContext(),
                                        uvcbean.getMsg() == null ? ""
                                                : uvcbean.getMsg());
                            }
                            break;

                        // 用于用户注册
                        case 1:
                            LogUtils.e(getwebkind+"");
                            bean = new Gson().fromJson(response, UserLoginBean.class);
                            // 根据返回的信息进行操作
                            // 用户注册失败
                            if (bean.getRet() != 200) {
                                ToastUtil.showToast(UtilFunction.getInstance()
                                                .getContext(),
                                        bean.getMsg() == null ? ""
                                                : bean.getMsg());
                            } else {
                                ToastUtil.showToast(UtilFunction.getInstance().getContext(), getString(R.string.regist_success));
                                finish();
                            }
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.showToast(UtilFunction.getInstance().getContext(), getString(R.string.data_error));
                }
            }
        }, new BaseErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);

            }
        }, TestUserReisterActivity.this) {
            // Volley calls this when it builds the POST body; the base class supplies the starting
            // map.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = super.getParams();
                // Reads the captured local kind, not the field, so the parameters match the branch
                // the reply will be parsed with. The token is computed from the map after all
                // other entries are in, so any new parameter must be put before that line.
                switch (getwebkind) {
                    case 0:
                        map.put("service", "User.MCode");
                        map.put("mobile_phone", mobile_phone);
                        break;
                    case 1:
                        map.put("service", "User.Register");
                        map.put("mobile_phone", mobile_phone);
                        map.put("m_code", validationCode);
                        map.put("passwd", passWord);
                        if (!TextUtils.isEmpty(parentId))
                            map.put("parent_id", parentId);
                        break;
                }
                // 验证token正确正的MD5的值
                map.put("token", UtilFunction.getInstance().calParamsMD5(map));

                return map;
            }

        };
        // Volley delivers the reply to the listeners on the main thread, so they can touch views
        // directly.
        VolleyUtil.getQueue(this).add(stringRequest);
    }

    /**
     * 获取用户协议的URL
     */
    private void getUserAgreementUrl() {
        // Asks the Agreement.Detail service for the "register" agreement; on ret 200, data.content
        // is stored as the URL the agreement link opens.
        BaseStringRequest request = new BaseStringRequest(Request.Method.POST, "http://203.0.113.10:8880/Public/task/", new BaseResponseListener() {
            @Override
            public void onResponse(String response) {
                super.onResponse(response);
                try {
                    ContentTextBean bean = new Gson().fromJson(response, ContentTextBean.class);
                    if (bean.getRet() == 200) {
                        agreementUrl = bean.getData().getContent();
                    } else {
                        // Non-200 replies show the server message, and agreementUrl keeps its
                        // previous value.
                        ToastUtil.showToast(UtilFunction.getInstance().getContext(), bean.getMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.showToast(UtilFunction.getInstance().getContext(), getString(R.string.data_error));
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
                Map<String, String> map = super.getParams();
                map.put("service", "Agreement.Detail");
                map.put("name", "register");
                // The token is added last so it is computed over the service and name entries
                // already in the map.
                map.put("token", UtilFunction.getInstance().calParamsMD5(map));
                return map;
            }
        };
        VolleyUtil.getQueue(this).add(request);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_getyanzhangma:
                // The phone is validated and stored exactly as typed, without trimming.
                String s = user_login_username.getText().toString();
                if (!isValidPhone(s)) {
                    Toast.makeText(this, getString(R.string.phone_is_empty), Toast.LENGTH_SHORT).show();
                    return;
                }
                // 获取验证码是，点击之后开始显示计时器效果
                // 并且网络请求的来源是验证码
                getwebkind = 0;
                // Stored before the call because getParams reads mobile_phone only when the
                // request is built.
                mobile_phone = s;
                getDataByWeb();
                break;
            case R.id.pellelix_register_button:
                UtilFunction uf = UtilFunction.getInstance();

                // Fields are checked in a fixed order (phone, code, password), and the first empty
                // one stops the submit with a centered toast.
                mobile_phone = user_login_username.getText().toString().trim();
                if (mobile_phone.equals("")) {
                    DialogFactory.ToastCenter(this, getString(R.string.phone_is_empty));
                    return;
                }
                validationCode = user_login_yanzhangma.getText().toString().trim();
                if (validationCode.equals("")) {
                    DialogFactory.ToastCenter(this, getString(R.string.please_input_security_code));
                    return;
                }
                passWord = uf.getMD5String(user_login_password.getText().toString().trim());
                if (passWord.equals("")) {
                    DialogFactory.ToastCenter(this, getString(R.string.please_input_pw));
                    return;
                }
                // The agreement box must be ticked; only then is the kind set to registration and
                // the request sent.
                if (cb_agreement.isChecked()) {
                    // 注册时获取的数据是需要账号和密码的。
                    getwebkind = 1;
                    getDataByWeb();
                } else {
                    DialogFactory.ToastCenter(this, "请阅读并接受用户协议");
                }
                break;
            case R.id.tv_to_view_agreement:
                // Opens WebViewActivity with the localized title and the fetched URL as the
                // "title" and "url" extras.
                if (!TextUtils.isEmpty(agreementUrl)) {
                    Intent in = new Intent(this, WebViewActivity.class);
                    in.putExtra("title", getString(R.string.user_agreement));
                    in.putExtra("url", agreementUrl);
                    startActivity(in);
                }
                break;
            default:
                break;
        }
    }
}
