/*
 * Runs a screen that recovers or changes a password by SMS code. The user requests a code for a
 * phone number, then submits it, and on success this screen is replaced by ChangePassWordFragment
 * carrying the number and code. Login state, read from shared preferences under "isLogin", decides
 * the title, whether the number is prefilled and locked, what back does, and whether the code
 * request sends is_forget. After a code request succeeds, a scheduled executor posts one tick per
 * second to handler, which updates the code button. stopTimer ends the countdown at zero and on
 * detach or destroy.
 */
package com.pellelix.mall.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.pellelix.mall.R;
import com.pellelix.mall.base.BaseErrorListener;
import com.pellelix.mall.base.BaseFragment;
import com.pellelix.mall.base.BaseResponseListener;
import com.pellelix.mall.base.BaseStringRequest;
import com.pellelix.mall.bean.UserRegisterBean;
import com.pellelix.mall.util.LogUtils;
import com.pellelix.mall.util.SharedPreferenceUtil;
import com.pellelix.mall.util.ToastUtil;
import com.pellelix.mall.util.UtilFunction;
import com.pellelix.mall.util.VolleyUtil;
import com.pellelix.mall.view.LoadingDialog;

import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for both the code button and the next button; onClick tells them
 * apart by view id.
 */
public class ForgetPassworFragment extends BaseFragment implements View.OnClickListener
{
    private View mContentView;

    private RelativeLayout actionbar;

    private Button nextbtn;

    private EditText telephonenumber;

    private EditText ensure_code;

    private TextView getensure_code;

    private LoadingDialog loadingDialog;

    /**
     * Set from the data of a successful code request; each later successful request overwrites it.
     */
    private UserRegisterBean.UserRegisterBeanContent content;

    /**
     * Container whose content is replaced by ChangePassWordFragment once the code is confirmed.
     */
    private int fragmentId = R.id.user_content_parent;

    /**
     * Non-null only while a countdown runs; stopTimer shuts it down and nulls it, so calling
     * stopTimer more than once does nothing extra.
     */
    private ScheduledExecutorService timer = null;

    int i = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        mContentView = inflater.inflate(R.layout.fragment_forget_passwor, null);
        // Must run after the inflate, because every view lookup in init goes through mContentView.
        init();
        return mContentView;
    }

    private void init()
    {
        nextbtn = (Button)mContentView.findViewById(R.id.fpf_next_button);
        telephonenumber = (EditText)mContentView.findViewById(R.id.fpf_telphone_number);
        ensure_code = (EditText)mContentView.findViewById(R.id.fpf_ensure_code);
        getensure_code = (TextView)mContentView.findViewById(R.id.fpf_getensure_code);
        actionbar = (RelativeLayout)mContentView.findViewById(R.id.rl_common_title);
        // When logged in, the stored mobile number is shown and the field is disabled, so both
        // requests use that number; otherwise the user types it.
        if (SharedPreferenceUtil.getSharedBooleanData(getActivity(), "isLogin", false))
        {
            setTitleWithBackTask(getString(R.string.changepassword));
            telephonenumber.setText(SharedPreferenceUtil.getSharedStringData(getActivity(), "userMobile")
                .trim());
            telephonenumber.setEnabled(false);
        }
        else
        {
            setTitleWithBackTask(getString(R.string.findpassword));
        }
        setActionBarPaddingForTransParentStatusBar(actionbar);
        nextbtn.setOnClickListener(this);
        getensure_code.setOnClickListener(this);
    }

    /**
     * Sets the title text and shows the back arrow, whose action depends on login state at the
     * moment it is tapped, not when the title was set.
     */
    public void setTitleWithBackTask(String title)
    {
        TextView titleTv = (TextView)mContentView.findViewById(R.id.tv_comment_title);
        titleTv.setText(title);
        ImageView backIv = (ImageView)mContentView.findViewById(R.id.img_comment_back);
        backIv.setVisibility(View.VISIBLE);
        backIv.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // Logged out, this screen was pushed inside the current activity, so back pops the
                // stack and also hides this fragment in its own transaction; logged in, the whole
                // activity is closed.
                if (!SharedPreferenceUtil.getSharedBooleanData(getActivity(), "isLogin", false))
                {
                    FragmentManager manager = getFragmentManager();
                    manager.popBackStack();
                    FragmentTransaction t = manager.beginTransaction();
                    t.hide(ForgetPassworFragment.this).commit();
                }
                else
                {
                    getActivity().finish();
                }
            }
        });
    }

    /**
     * 
     * @Title: getSecurityCode
     * @Description: 发送短息以获取验证码
     * @Param @param phone 电话号
     * @Return void 返回类型
     */
    private void getSecurityCode(final String phone)
    {
        // Rejects empty input and anything shorter than 11 characters, e.g. a 10-character entry;
        // longer input passes unchanged to the server.
        if (TextUtils.isEmpty(phone) || phone.length() < 11)
        {
            ToastUtil.showToast(getActivity(), getString(R.string.phone_is_empty));
            return;
        }
        // A new dialog is created for each request, and both the response and the error listener
        // dismiss it.
        loadingDialog = new LoadingDialog(getActivity());
        loadingDialog.show();

        BaseStringRequest request = new BaseStringRequest(Method.POST, "http://203.0.113.10:8880/Public/task/",
            new BaseResponseListener()
            {
                @Override
                public void onResponse(String response)
                {
                    super.onResponse(response);

                    // Dismissed before parsing, so the dialog also closes when the response cannot
                    // be parsed.
                    loadingDialog.dismiss();

                    try
                    {
                        UserRegisterBean bean = new Gson().fromJson(response, UserRegisterBean.class);

                        // Only ret 200 counts as sent, and only this branch starts the countdown;
                        // any other result leaves the button usable for another try.
                        if (bean.getRet() == 200)
                        {
                            ToastUtil.showToast(UtilFunction.getInstance().getContext(),
                                getString(R.string.get_security_code_success));
                            content = bean.getData().getContent();
                            startTimer();
                        }
                        else
                        {
                            getensure_code.setEnabled(true);
                            ToastUtil
                                .showToast(UtilFunction.getInstance().getContext(), bean.getMsg() == null ? "" : bean
                                    .getMsg());
                        }

                    }
                    catch (Exception e)
                    {
                        // Any exception, including a response whose data object is missing, ends
                        // here and re-enables the button.
                        e.printStackTrace();
                        getensure_code.setEnabled(true);
                        /* 数据解析异常 */
                        ToastUtil.showToast(UtilFunction.getInstance().getContext(), getString(R.string.data_error));

                    }
                }
            }, new BaseErrorListener()
            {

                @Override
                public void onErrorResponse(VolleyError volleyError)
                {

                    super.onErrorResponse(volleyError);

                    // On a network or server error the button is re-enabled so the user can ask
                    // again.
                    getensure_code.setEnabled(true);
                    loadingDialog.dismiss();
                }
            }, getActivity())
        {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError
            {

                // Parameters from the base request are extended with the service name and phone;
                // is_forget is added only when logged out.
                Map<String, String> map = super.getParams();
                map.put("service", "User.MCode");
                map.put("mobile_phone", phone);
                if (!SharedPreferenceUtil.getSharedBooleanData(UtilFunction.getInstance().getContext(),
                    "isLogin", false))
                {
                    // 如果是登陆了，则不需要前缀为is_forget的参数
                    map.put("is_forget", "1");
                }
                // The token is computed from the map as filled so far, so it must be the last
                // entry added; any parameter put after it would not be part of its input.
                map.put("token", UtilFunction.getInstance().calParamsMD5(map));

                return map;
            }

        };

        VolleyUtil.getQueue(getActivity()).add(request);
    }

    @Override
    public void onDetach()
    {
        // Stopping here as well as in onDestroy ensures the executor does not keep ticking once
        // the fragment leaves its activity.
        super.onDetach();
        stopTimer();
    }

    /**
     * Receives the countdown ticks from the executor thread and changes the button on the thread
     * that owns this handler; only messages with what 1 are acted on.
     */
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            LogUtils.i("handle message msg.what =  " + msg.what + "  && msg.arg1  = " + msg.arg1);
            super.handleMessage(msg);
            if (msg.what == 1)
            {
                // A positive arg1 shows the remaining seconds, e.g. 45 gives the reget text
                // formatted with 45, and keeps the button disabled.
                if (msg.arg1 > 0)
                {
                    getensure_code.setText(String.format(getString(R.string.reget_security_code_after), msg.arg1));
                    getensure_code.setEnabled(false);
                }
                else
                {
                    getensure_code.setText(getString(R.string.get_security_code));
                    getensure_code.setEnabled(true);
                    // arg1 of 0 means the countdown has ended: the button text is restored and the
                    // executor is stopped from within its own tick.
                    stopTimer();
                }
            }
        }
    };

    private void startTimer()
    {
        // A fresh executor and SendTimer are created on each successful request; the first tick
        // runs at once and then every second.
        timer = Executors.newSingleThreadScheduledExecutor();
        timer.scheduleAtFixedRate(new SendTimer(handler), 0, 1, TimeUnit.SECONDS);

    }

    private void stopTimer()
    {
        if (null != timer)
        {
            timer.shutdown();
            timer = null;
            // countdown ticks already queued would reach a detached fragment
            handler.removeMessages(1);
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        stopTimer();
    }

    private class SendTimer implements Runnable
    {

        /**
         * Counts down by one per run: the first tick sends 60 at once, and the tick about 60
         * seconds later carries 0, which ends the countdown.
         */
        private int time = 60;

        private Handler rHandler;

        public SendTimer(Handler handler)
        {
            this.rHandler = handler;

        }

        @Override
        public void run()
        {
            // arg1 takes the current value before the decrement, so the sequence sent is 60, 59,
            // down to 0.
            Message msg = rHandler.obtainMessage();
            msg.what = 1;
            msg.arg1 = time;
            LogUtils.i("time is ----" + time);
            time--;
            rHandler.sendMessage(msg);
        }
    }

    /**
     * 
     * @Title: confirmSercurityCode
     * @Description: 确认验证码
     * @Param @param phone
     * @Param @param sercurityCode
     * @Return void
     */
    private void confirmSercurityCode(final String phone, final String sercurityCode)
    {
        // Only an empty code is rejected here; the phone number is not checked again.
        if (TextUtils.isEmpty(sercurityCode))
        {
            ToastUtil.showToast(getActivity(), getString(R.string.please_input_security_code));
            return;
        }

        BaseStringRequest request = new BaseStringRequest(Method.POST, "http://203.0.113.10:8880/Public/task/",
            new BaseResponseListener()
            {
                @Override
                public void onResponse(String response)
                {
                    super.onResponse(response);

                    try
                    {
                        JSONObject json = new JSONObject(response);

                        // On ret 200 the server's data.content text is shown and the flow moves
                        // on; otherwise its msg is shown and the user stays here.
                        if (json.getInt("ret") == 200)
                        {
                            ToastUtil.showToast(UtilFunction.getInstance().getContext(), json.getJSONObject("data")
                                .getString("content"));

                            if (!isAdded()) // left before the answer came: no screen to move on from
                                return;
                            FragmentTransaction t = getFragmentManager().beginTransaction();

                            Bundle bundle = new Bundle();
                            bundle.putString("mobile", phone);
                            bundle.putString("smsCode", sercurityCode);

                            // Replaces the container with fade animations and adds the step to the
                            // back stack, so back returns to this screen.
                            t.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out).replace(
                                fragmentId,
                                Fragment.instantiate(UtilFunction.getInstance().getContext(),
                                    ChangePassWordFragment.class.getName(), bundle))
                                .addToBackStack(null).commit();

                        }
                        else
                            ToastUtil.showToast(UtilFunction.getInstance().getContext(), json.getString("msg"));

                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                        /* 数据解析异常 */
                        ToastUtil.showToast(UtilFunction.getInstance().getContext(), getString(R.string.data_error));

                    }
                }
            }, new BaseErrorListener()
            {

                @Override
                public void onErrorResponse(VolleyError volleyError)
                {

                    // No loading dialog is shown for this request, so nothing has to be dismissed
                    // on error.
                    super.onErrorResponse(volleyError);

                }
            }, getActivity())
        {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError
            {

                Map<String, String> map = super.getParams();
                map.put("service", "User.Forget");
                // The mobile sent is read from the field when the parameters are built, while the
                // bundle uses the phone value captured at click time.
                map.put("mobile", telephonenumber.getText().toString());
                map.put("sms_code", sercurityCode);
                map.put("token", UtilFunction.getInstance().calParamsMD5(map));

                return map;
            }

        };

        VolleyUtil.getQueue(getActivity()).add(request);
    }

    @Override
    public void onClick(View v)
    {
        // Both buttons read the current field text at the moment of the click, so edits made after
        // an earlier request are used.
        switch (v.getId())
        {
            case R.id.fpf_getensure_code:
                getSecurityCode(telephonenumber.getText().toString());
                break;
            case R.id.fpf_next_button:
                confirmSercurityCode(telephonenumber.getText().toString(), ensure_code.getText().toString());
                break;

            default:
                break;
        }

    }
}
