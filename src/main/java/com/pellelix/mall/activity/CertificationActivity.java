/*
 * Submits the user's name and ID number for real-name verification through the Bank.Realnameauth
 * service. Input is checked locally first, and the request is only sent when the name is non-empty
 * and isIDCardNum accepts the number. On ret 200 the activity toasts the server's content text and
 * finishes with result 200. It returns the name and an isrealName flag, and AddCardNumActivity
 * reads that name into its owner field.
 */
package com.pellelix.mall.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.pellelix.mall.R;
import com.pellelix.mall.base.BaseActivity;
import com.pellelix.mall.base.BaseErrorListener;
import com.pellelix.mall.base.BaseResponseListener;
import com.pellelix.mall.base.BaseStringRequest;
import com.pellelix.mall.util.ToastUtil;
import com.pellelix.mall.util.UtilFunction;
import com.pellelix.mall.util.VolleyUtil;

import java.text.ParseException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CertificationActivity extends BaseActivity {
    private TextView tv_certification_name_title, tv_certification_num_title, tv_certification_complete_btn;
    /**
     * The layout is the same activity_certification used by AddCardNumActivity; here the num field
     * holds the ID number rather than a card number.
     */
    private EditText et_certification_name, et_certification_num;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_certification);
        initViews();
    }

    private void initViews() {
        setTitleWithBack(R.string.certification);
        tv_certification_name_title = (TextView) findViewById(R.id.tv_certification_name_title);
        tv_certification_num_title = (TextView) findViewById(R.id.tv_certification_num_title);
        tv_certification_complete_btn = (TextView) findViewById(R.id.tv_certification_complete_btn);
        et_certification_name = (EditText) findViewById(R.id.et_certification_name);
        et_certification_num = (EditText) findViewById(R.id.et_certification_num);
        tv_certification_complete_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                commitResult(et_certification_name.getText().toString(), et_certification_num.getText().toString());
            }
        });
    }

    /**
     * name and idCard are final because getParams and onResponse read them later, from the
     * request's callbacks.
     */
    private void commitResult(final String name, final String idCard) {
        //判断姓名不为空
        if (TextUtils.isEmpty(name)) {
            ToastUtil.showToast(this, getString(R.string.please_input_your_name));
        } else {
            try {
                //判断身份证号不为空并符合规则
                if (TextUtils.isEmpty(idCard) || !UtilFunction.getInstance().isIDCardNum(idCard)) {
                    ToastUtil.showToast(this, getString(R.string.please_input_correct_id_card_num));
                } else {
                    BaseStringRequest request = new BaseStringRequest(Request.Method.POST, "http://203.0.113.10:8880/Public/task/", new BaseResponseListener() {
                        @Override
                        public void onResponse(String s) {
                            super.onResponse(s);
                            dismissProgressDialog();
                            try {
                                JSONObject json = new JSONObject(s);
                                // getInt and getString throw JSONException when a key is missing,
                                // so a malformed reply ends in the data error toast instead of a
                                // crash.
                                if (json.getInt("ret") == 200) {
                                    ToastUtil.showToast(CertificationActivity.this, json.getJSONObject("data").getString("content") == null ? "" : json.getJSONObject("data").getString("content"));
                                    Intent data = new Intent();
                                    // The name is returned as typed; AddCardNumActivity reads it
                                    // back only when the result code is 200.
                                    data.putExtra("name", name);
                                    data.putExtra("isrealName", true);
                                    setResult(200, data);
                                    finish();
                                } else {
                                    ToastUtil.showToast(CertificationActivity.this, json.getString("msg") == null ? "" : json.getString("msg"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                ToastUtil.showToast(UtilFunction.getInstance().getContext(), getString(R.string.data_error));
                            }
                        }
                    }, new BaseErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            super.onErrorResponse(volleyError);
                            dismissProgressDialog();
                        }
                    }, this) {
                        @Override
                        protected Map<String, String> getParams() throws AuthFailureError {
                            Map<String, String> map = super.getParams();
                            map.put("service", "Bank.Realnameauth");
                            map.put("name", name);
                            // The ID number is sent under card_number, the same key the card
                            // lookup uses for a bank card number.
                            map.put("card_number", idCard);
                            // The token goes in last, so calParamsMD5 is computed over the
                            // service, name and number together with the base parameters.
                            map.put("token", UtilFunction.getInstance().calParamsMD5(map));
                            return map;
                        }
                    };
                    // The progress dialog is shown just before enqueueing, and both the response
                    // and error listeners dismiss it.
                    showProgressDialog(null);
                    VolleyUtil.getQueue(this).add(request);
                }
            } catch (ParseException e) {
                e.printStackTrace();
                ToastUtil.showToast(CertificationActivity.this, getString(R.string.please_input_correct_id_card_num));
            }
        }
    }
}
