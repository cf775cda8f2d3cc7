/*
 * Lets the user enter a new password twice and sends it by POST, serving two flows chosen by the
 * isLogin preference: a forgotten-password reset that uses the mobile number and SMS code passed
 * in the fragment arguments, and a password change for a logged-in user. The same preference is
 * read when building the request and when handling the reply, so each flow gets its own success
 * step: the reset pops back out of the fragment stack, and the change finishes the host activity.
 * The title bar's back arrow pops the stack and hides this fragment.
 */
package com.pellelix.mall.fragments;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.pellelix.mall.R;
import com.pellelix.mall.base.BaseErrorListener;
import com.pellelix.mall.base.BaseFragment;
import com.pellelix.mall.base.BaseResponseListener;
import com.pellelix.mall.base.BaseStringRequest;
import com.pellelix.mall.util.SharedPreferenceUtil;
import com.pellelix.mall.util.ToastUtil;
import com.pellelix.mall.util.UtilFunction;
import com.pellelix.mall.util.VolleyUtil;
import com.pellelix.mall.view.LoadingDialog;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePassWordFragment extends BaseFragment implements View.OnClickListener {
    private View mContentView;
    private Button settingbtn;
    private EditText newPassword, confirmPassword;
    private RelativeLayout actionbar;
    private LoadingDialog loadingDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContentView = inflater.inflate(R.layout.fragment_change_pass_word, null);
        intn();
        setTitleWithBackTask(getString(R.string.changepassword));
        return mContentView;
    }

    /**
     * Sets the title and shows the back arrow; a tap pops one back-stack entry and also hides this
     * fragment in a separate transaction, begun before the pop.
     */
    public void setTitleWithBackTask(String title) {
        TextView titleTv = (TextView) mContentView.findViewById(R.id.tv_comment_title);
        titleTv.setText(title);

        ImageView backIv = (ImageView) mContentView.findViewById(R.id.img_comment_back);
        backIv.setVisibility(View.VISIBLE);
        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentManager manager = getFragmentManager();
                FragmentTransaction t = manager.beginTransaction();
                manager.popBackStack();
                t.hide(ChangePassWordFragment.this).commit();
            }
        });
    }

    private int fragmentId = R.id.user_content_parent;

    private void intn() {
        settingbtn = (Button) mContentView.findViewById(R.id.cpw_setting);
        newPassword = (EditText) mContentView.findViewById(R.id.cpw_new_phonenumbre);
        confirmPassword = (EditText) mContentView.findViewById(R.id.cpw_ensure_telephonenuber);
        actionbar = (RelativeLayout) mContentView.findViewById(R.id.rl_common_title);
        setActionBarPaddingForTransParentStatusBar(actionbar);
        settingbtn.setOnClickListener(this);
    }

    /**
     * 修改登录密码
     */
    private void changLoginPw(final String pw1, String pw2) {
        // Only pw1 goes through the length check; pw2 needs no check of its own because it must
        // equal pw1. For example, pw1 abc123 with pw2 abc124 stops at the mismatch toast before
        // any request is sent.
        if (!UtilFunction.getInstance().isPwdLengthSatisfied(pw1, getString(R.string.please_input_pw))) {
            return;
        }
        if (!pw1.equals(pw2)) {
            ToastUtil.showToast(getActivity(), getString(R.string.passwd_is_different));
            return;
        }
        // A new dialog is made for each attempt and kept in the field so both listeners below can
        // dismiss it.
        loadingDialog = new LoadingDialog(getActivity());
        loadingDialog.show();
        BaseStringRequest request = new BaseStringRequest
                (Request.Method.POST, "http://203.0.113.1:8880/Public/task/",
                        new BaseResponseListener() {
                            @Override
                            public void onResponse(String response) {
                                super.onResponse(response);
                                // The dialog is dismissed before parsing, so it closes even when
                                // the JSON is malformed.
                                loadingDialog.dismiss();
                                try {
                                    JSONObject json = new JSONObject(response);
                                    if (json.getInt("ret") == 200) {
                                        // Not logged in means this was the forgotten-password
                                        // flow; the server's data.content message is shown, and
                                        // two back-stack entries are popped before this fragment
                                        // is hidden.
                                        if (!SharedPreferenceUtil.getSharedBooleanData(
                                                UtilFunction.getInstance().getContext(),
                                                "isLogin", false)) {
                                            //未登录，找回密码成功，返回
                                            ToastUtil.showToast
                                                    (UtilFunction.getInstance().getContext(),
                                                            json.getJSONObject("data").getString("content"));

                                            FragmentManager manager = getFragmentManager();
                                            manager.popBackStack();
                                            manager.popBackStack();
                                            FragmentTransaction t = manager.beginTransaction();
                                            t.hide(ChangePassWordFragment.this).commit();
                                        } else {
                                            //修改密码成功,退出当前页面
                                            if (getActivity() != null) {
                                                // The activity check covers a reply that arrives
                                                // after the fragment has been detached; the toast
                                                // uses UtilFunction's context rather than the
                                                // finishing activity.
                                                getActivity().finish();
                                                ToastUtil.showToast(UtilFunction.getInstance().getContext(), json.getJSONObject("data").getString("content"));
                                            }
                                        }
                                    } else {
                                        // org.json getString throws when msg is absent, so a reply
                                        // without msg reaches the catch below and shows the
                                        // data-error text instead.
                                        ToastUtil.showToast(UtilFunction.
                                                        getInstance().getContext(),
                                                json.getString("msg") == null ? "" : json.getString("msg"));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    ToastUtil.showToast(UtilFunction.getInstance().getContext(),
                                            getString(R.string.data_error));
                                }
                            }
                        },
                        new BaseErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError volleyError) {
                                super.onErrorResponse(volleyError);
                                loadingDialog.dismiss();
                            }
                        }, getActivity()) {
                    @Override
                    protected Map<String, String> getParams()
                            throws AuthFailureError {
                        Map<String, String> map = super.getParams();
                        // The same isLogin flag as in onResponse picks the service. User.Forget
                        // reads mobile and smsCode from the arguments bundle, so whoever creates
                        // this fragment for that flow must supply them; Setting.SetPasswd sends
                        // only the password.
                        if (!SharedPreferenceUtil.getSharedBooleanData(UtilFunction.getInstance().getContext(), "isLogin", false)) {
                            //忘记密码
                            map.put("service", "User.Forget");
                            map.put("mobile", getArguments().getString("mobile"));
                            map.put("sms_code", getArguments().getString("smsCode"));
                        } else {
                            //设置密码
                            map.put("service", "Setting.SetPasswd");
                        }
                        // The password is sent as the MD5 string of pw1, and token is put last
                        // because it is computed from the map holding every field above.
                        map.put("passwd", UtilFunction.getInstance().getMD5String(pw1));
                        map.put("token", UtilFunction.getInstance().calParamsMD5(map));
                        return map;
                    }

                };
        VolleyUtil.getQueue(getActivity()).add(request);
    }

    @Override
    public void onClick(View v) {
        // Only the confirm button is registered, and it passes the raw, untrimmed text of the two
        // fields.
        switch (v.getId()) {
            case R.id.cpw_setting:
                //确定
                changLoginPw(newPassword.getText().toString(), confirmPassword.getText().toString());
                break;
        }
    }
}
