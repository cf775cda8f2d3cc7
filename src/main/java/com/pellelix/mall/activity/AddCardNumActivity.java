/*
 * Collects a bank card number for the user and hands it on to the card detail screen. On creation
 * it sends two independent POST requests. One loads the supported banks into the tips line. The
 * other checks whether the user is real-name verified: if so it fills the locked owner field, and
 * if not it offers CertificationActivity under request code 10. The next button checks the owner
 * name and number, asks the server about the card, then opens AddCardDetailInfoActivity under
 * request code 100. When that screen returns 200, this activity also returns 200 and closes, so
 * its caller sees one finished flow.
 */
package com.pellelix.mall.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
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
import com.pellelix.mall.bean.BankCardInfoBean;
import com.pellelix.mall.bean.CheckRealNameBean;
import com.pellelix.mall.bean.SupportBankBean;
import com.pellelix.mall.util.ToastUtil;
import com.pellelix.mall.util.UtilFunction;
import com.pellelix.mall.util.VolleyUtil;

import java.util.List;
import java.util.Map;

public class AddCardNumActivity extends BaseActivity implements View.OnClickListener {
    private TextView tv_certification_name_title, tv_certification_num_title, tv_certification_complete_btn, tv_addcard_tips;
    private EditText et_certification_name, et_certification_num;
    /**
     * Supported banks from Bank.SupportBank. It stays null until that response returns ret 200,
     * and it is only read to build the tips text.
     */
    private List<SupportBankBean.SupportBankContent> contents;

    /**
     * Extra keys used when starting AddCardDetailInfoActivity: cardType carries a
     * SupportBankContent built from the lookup, and cardNo carries the number string as typed.
     */
    private final String INTENT_DATA_CARD_TYPE = "cardType";
    private final String INTENT_DATA_CARD_NO = "cardNo";

    /**
     * Last real-name result from the server; null until getIsRealNameData receives a ret 200
     * response.
     */
    private CheckRealNameBean.CheckRealNameContent realNameContent = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_certification);
        initViews();
    }

    /**
     * 获取是否实名信息
     */
    private void getIsRealNameData() {
        // All three requests in this file post to the same endpoint and differ only in the service
        // parameter and their extra fields. Volley delivers the listener on the main thread, so it
        // may touch views directly.
        BaseStringRequest request = new BaseStringRequest(Request.Method.POST, "http://203.0.113.10:8880/Public/task/", new BaseResponseListener() {
            @Override
            public void onResponse(String s) {
                super.onResponse(s);
                // Closes the progress dialog opened just before enqueueing; the error listener
                // does the same, so the dialog never stays up after either outcome.
                dismissProgressDialog();
                try {
                    CheckRealNameBean bean = new Gson().fromJson(s, CheckRealNameBean.class);
                    // Only ret 200 carries content; any other code shows the server's message
                    // instead.
                    if (bean.getRet() == 200) {
                        realNameContent = bean.getData().getContent();
                        // isRealName also fills and locks the name field when the user is
                        // verified, so this check has a side effect. A null content counts as not
                        // verified and brings up the dialog.
                        if (!isRealName(realNameContent)) {
                            createTipsDialog(getString(R.string.promot), getString(R.string.is_not_real_name), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    Intent in = new Intent(AddCardNumActivity.this, CertificationActivity.class);
                                    // Request code 10 is matched in onActivityResult to copy the
                                    // verified name back into the owner field.
                                    startActivityForResult(in, 10);
                                    dialogInterface.dismiss();
                                }
                            }, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            });
                        }
                    } else {
                        ToastUtil.showToast(AddCardNumActivity.this, bean.getMsg());
                    }
                } catch (Exception e) {
                    // Any parse failure, including a null data or content in the chain, ends here
                    // as a generic data error toast.
                    e.printStackTrace();
                    ToastUtil.showToast(AddCardNumActivity.this, getString(R.string.data_error));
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
                map.put("service", "UserCenter.CheckRealname");
                // The token is added last, so calParamsMD5 sees the base parameters plus service
                // but not the token itself; a parameter added after this line would not be covered
                // by it.
                map.put("token", UtilFunction.getInstance().calParamsMD5(map));
                return map;
            }
        };
        showProgressDialog(null);
        VolleyUtil.getQueue(this).add(request);
    }

    /**
     * 判断是否实名
     */
    private boolean isRealName(CheckRealNameBean.CheckRealNameContent content) {
        // Returns true only when is_realname equals 1. A null real_name is shown as an empty
        // string rather than the text null.
        boolean isRealName = false;
        if (content != null) {
            if (content.getIs_realname() == 1) {
                isRealName = true;
                // The field is already disabled by initViews; it is disabled again here alongside
                // the server-supplied name.
                et_certification_name.setEnabled(false);
                et_certification_name.setText(content.getReal_name() == null ? "" : content.getReal_name());
            }
        }
        return isRealName;
    }

    /**
     * 创建提示确认的Dialog
     */
    private void createTipsDialog(String title, String tips, DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener) {
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        final View contentView = LayoutInflater.from(this).inflate(R.layout.common_tip_dialog, null, false);
        // show() must run before setContentView: AlertDialog installs its default layout when
        // first shown, and the custom view set afterwards replaces that layout.
        dialog.show();
        dialog.setContentView(contentView);

        TextView tv_tips_dialog_title = (TextView) contentView.findViewById(R.id.tv_tips_dialog_title);
        TextView tv_tips_dialog_tips = (TextView) contentView.findViewById(R.id.tv_tips_dialog_tips);
        TextView tv_tips_dialog_cancel = (TextView) contentView.findViewById(R.id.tv_tips_dialog_cancel);
        TextView tv_tips_dialog_confirm = (TextView) contentView.findViewById(R.id.tv_tips_dialog_confirm);

        // Neither button closes the dialog itself. Each listener receives the dialog and the
        // clicked view's id as its which argument, and must dismiss the dialog. Both listeners
        // must be non-null, because they are called without a check.
        tv_tips_dialog_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                negativeListener.onClick(dialog, view.getId());
            }
        });
        tv_tips_dialog_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                positiveListener.onClick(dialog, view.getId());
            }
        });

        tv_tips_dialog_tips.setText(tips);
        tv_tips_dialog_title.setText(title);
    }

    /**
     * Views are bound before the two requests are fired, because their callbacks write into
     * tv_addcard_tips and et_certification_name.
     */
    private void initViews() {
        setTitleWithBack(R.string.add_card);
        tv_certification_name_title = (TextView) findViewById(R.id.tv_certification_name_title);
        tv_certification_num_title = (TextView) findViewById(R.id.tv_certification_num_title);
        tv_certification_complete_btn = (TextView) findViewById(R.id.tv_certification_complete_btn);
        et_certification_name = (EditText) findViewById(R.id.et_certification_name);
        et_certification_num = (EditText) findViewById(R.id.et_certification_num);
        tv_addcard_tips = (TextView) findViewById(R.id.tv_addcard_tips);
        tv_addcard_tips.setVisibility(View.VISIBLE);

        // The owner name is never typed here. It comes only from the real-name check or from
        // CertificationActivity's result.
        et_certification_name.setEnabled(false);
        tv_certification_name_title.setText(getString(R.string.card_owner));
        tv_certification_num_title.setText(getString(R.string.card_num));
        tv_certification_complete_btn.setText(getString(R.string.next));
        et_certification_num.setHint(getString(R.string.please_input_bank_card_no));
        // setRawInputType only changes which keyboard is shown, not how input is filtered; the
        // length check in getCardInformation is the only validation.
        et_certification_num.setRawInputType(InputType.TYPE_CLASS_NUMBER);
        tv_certification_complete_btn.setOnClickListener(this);

        // The two requests run in parallel, with no ordering between their responses; only the
        // real-name request shows a progress dialog.
        getAvailableBank();
        getIsRealNameData();
    }

    /**
     * 获取可支持的银行卡列表
     */
    private void getAvailableBank() {
        BaseStringRequest request = new BaseStringRequest(Request.Method.POST, "http://203.0.113.10:8880/Public/task/", new BaseResponseListener() {
            @Override
            public void onResponse(String s) {
                super.onResponse(s);
                try {
                    SupportBankBean bean = new Gson().fromJson(s, SupportBankBean.class);
                    if (bean.getRet() == 200) {
                        contents = bean.getData().getContent();
                        // A non-200 ret or a network error is silent here and leaves the tips text
                        // unchanged; only parse errors show a toast.
                        setTipsText(contents);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.showToast(AddCardNumActivity.this, getString(R.string.data_error));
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
                map.put("service", "Bank.SupportBank");
                map.put("token", UtilFunction.getInstance().calParamsMD5(map));
                return map;
            }
        };
        VolleyUtil.getQueue(this).add(request);
    }

    private void setTipsText(List<SupportBankBean.SupportBankContent> contents) {
        // Joins the bank names with the ideographic comma 、 after every name but the last. For
        // names A, B, C the result is A、B、C, and an empty list gives an empty string.
        StringBuffer banks = new StringBuffer();
        for (int i = 0; i < contents.size(); i++) {
            if (i == contents.size() - 1) {
                banks.append(contents.get(i).getName());
            } else {
                banks.append(contents.get(i).getName() + "、");
            }
        }
        // The joined names are passed as the format argument of add_bank_card_tips.
        String tips = getString(R.string.add_bank_card_tips, banks);
        tv_addcard_tips.setText(tips);
    }

    /**
     * 获取卡的具体信息
     */
    private void getCardInformation(final String cardNo, String name) {
        // Checks run in order: an empty name first, then a number that is empty or shorter than 15
        // characters. Only the first failing check is reported, and no request is sent. For
        // example, a 14-digit number is rejected and a 15-digit one goes through.
        if (TextUtils.isEmpty(name)) {
            ToastUtil.showToast(this, getString(R.string.please_input_your_name));
        } else if (TextUtils.isEmpty(cardNo) || cardNo.length() < 15) {
            ToastUtil.showToast(this, getString(R.string.please_input_bank_card_no));
        } else {
            BaseStringRequest request = new BaseStringRequest(Request.Method.POST, "http://203.0.113.10:8880/Public/task/", new BaseResponseListener() {
                @Override
                public void onResponse(String s) {
                    super.onResponse(s);
                    try {
                        BankCardInfoBean bean = new Gson().fromJson(s, BankCardInfoBean.class);
                        // The intent carries the card number from the start, but it is only
                        // launched on ret 200.
                        Intent in = new Intent(AddCardNumActivity.this, AddCardDetailInfoActivity.class);
                        in.putExtra(INTENT_DATA_CARD_NO, cardNo);
                        if (bean.getRet() == 200) {
                            SupportBankBean.SupportBankContent content = new SupportBankBean.SupportBankContent();
                            // A bank is attached only when is_query equals 1, using the response's
                            // type as its id and the response's name. Otherwise the detail screen
                            // gets only the number.
                            if (bean.getData().getContent().getIs_query() == 1) {
                                content.setId(bean.getData().getContent().getType());
                                content.setName(bean.getData().getContent().getName());
                                in.putExtra(INTENT_DATA_CARD_TYPE, content);
                            }
                            // Request code 100 ties this launch to the result check in
                            // onActivityResult.
                            startActivityForResult(in, 100);
                        } else {
                            ToastUtil.showToast(AddCardNumActivity.this, bean.getMsg());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtil.showToast(AddCardNumActivity.this, getString(R.string.data_error));
                    }
                }
            }, new BaseErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    super.onErrorResponse(volleyError);
                    // A network failure still opens the detail screen with only the card number,
                    // so the user can continue without the lookup.
                    Intent in = new Intent(AddCardNumActivity.this, AddCardDetailInfoActivity.class);
                    in.putExtra(INTENT_DATA_CARD_NO, cardNo);
                    startActivityForResult(in, 100);
                }
            }, this) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> map = super.getParams();
                    map.put("service", "Bank.CardInfo");
                    map.put("card_number", cardNo);
                    map.put("token", UtilFunction.getInstance().calParamsMD5(map));
                    return map;
                }
            };
            VolleyUtil.getQueue(this).add(request);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A 200 result from the detail screen is passed straight up, so a caller such as
        // BankCardListActivity, which starts this screen with request code 100, can reload its
        // list.
        if (requestCode == 100 && resultCode == 200) {
            setResult(200);
            finish();
        }
        // The two checks are independent. The returned name is only applied when
        // CertificationActivity returned 200 with a non-null name extra.
        if (requestCode == 10 && resultCode == 200
                && data != null && data.getStringExtra("name") != null) {
            et_certification_name.setText(data.getStringExtra("name"));
        }
    }

    @Override
    public void onClick(View view) {
        Intent in = new Intent();
        switch (view.getId()) {
            case R.id.tv_certification_complete_btn:
                // Both fields are read at click time; the name field only holds text set by code,
                // since it is disabled.
                getCardInformation(et_certification_num.getText().toString(), et_certification_name.getText().toString());
                break;
        }
    }
}
