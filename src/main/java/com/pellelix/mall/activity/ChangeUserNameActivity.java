/*
 * Lets the user submit a new user name. A tap on the button reads the text field, and commitEdit
 * rejects an empty value, then posts a UserCenter.EditInfo request through the shared Volley queue
 * while a progress dialog shows. When the reply arrives it dismisses the dialog and toasts the
 * server's message.
 */
package com.pellelix.mall.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.pellelix.mall.R;
import com.pellelix.mall.base.BaseActivity;
import com.pellelix.mall.base.BaseErrorListener;
import com.pellelix.mall.base.BaseResponseListener;
import com.pellelix.mall.base.BaseStringRequest;
import com.pellelix.mall.bean.EditUserNameBean;
import com.pellelix.mall.util.ToastUtil;
import com.pellelix.mall.util.UtilFunction;
import com.pellelix.mall.util.VolleyUtil;

import java.util.Map;

/**
 * 修改用户名界面
 *
 */
public class ChangeUserNameActivity extends BaseActivity {

    private EditText editUserName;
    private TextView setUserName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_user_name);
        initViews();
    }

    private void initViews() {
        editUserName = (EditText) findViewById(R.id.et_username_edit);
        setUserName = (TextView) findViewById(R.id.tv_change_user_name);

        setUserName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commitEdit(editUserName.getText().toString());
            }
        });
    }

    private void commitEdit(final String userName) {
        // Only an empty field is rejected. Otherwise the name is sent exactly as read, with no
        // trimming or length check.
        if (TextUtils.isEmpty(userName)) {
            ToastUtil.showToast(this, getString(R.string.please_input_new_user_name));
            return;
        }
        BaseStringRequest request = new BaseStringRequest(Request.Method.POST, "http://203.0.113.10:8880/Public/task/", new BaseResponseListener() {
            @Override
            public void onResponse(String response) {
                super.onResponse(response);
                dismissProgressDialog();
                try {
                    Gson gson = new Gson();
                    EditUserNameBean editUserNameBean = gson.fromJson(response, EditUserNameBean.class);
                    // With ret 200 the nested content message is shown whether is_success is 1 or
                    // not, so the user learns the outcome only from the server text. A missing
                    // data or content object throws and falls to the catch. The activity stays
                    // open either way, and nothing here sets a result.
                    if (editUserNameBean.getRet() == 200) {
                        if (editUserNameBean.getData().getContent().getIs_success() == 1) {
                            ToastUtil.showToast(ChangeUserNameActivity.this, editUserNameBean.getData().getContent().getMsg());
                        } else {
                            ToastUtil.showToast(ChangeUserNameActivity.this, editUserNameBean.getData().getContent().getMsg());
                        }
                    } else {
                        // Any other ret shows the top-level msg instead.
                        ToastUtil.showToast(ChangeUserNameActivity.this, editUserNameBean.getMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.showToast(ChangeUserNameActivity.this, getString(R.string.data_error));
                }
            }
        }, new BaseErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                super.onErrorResponse(volleyError);
                // A network error only closes the dialog, leaving the typed name for another
                // attempt.
                dismissProgressDialog();
            }
        }, this) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // The token is put last so calParamsMD5 receives the service and new_username
                // entries along with the base params.
                Map<String, String> map = super.getParams();
                map.put("service", "UserCenter.EditInfo");
                map.put("new_username", userName);
                map.put("token", UtilFunction.getInstance().calParamsMD5(map));

                return map;
            }
        };
        showProgressDialog(null);
        VolleyUtil.getQueue(this).add(request);
    }

}
