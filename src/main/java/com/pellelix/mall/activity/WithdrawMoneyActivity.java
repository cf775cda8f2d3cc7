/*
 * Lets the user withdraw account money (mode 0) or points (mode 1) to a bank card. On creation it
 * reads the mode and available balance from the launching intent. It then posts two requests to
 * the same endpoint, one for the default bank card and one for the withdrawal rules of that mode,
 * and their answers fill cardInfoContent and moneyRuleContent or pointRuleContent. The card can be
 * replaced through BankCardListActivity, whose pick comes back in onActivityResult. Submitting
 * checks card, amount, rules, balance and password in that order before posting the withdrawal. On
 * success it passes card, amount, type and computed fee to WithdrawDetailActivity and closes this
 * screen.
 */
package com.pellelix.mall.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.pellelix.mall.R;
import com.pellelix.mall.base.BaseActivity;
import com.pellelix.mall.base.BaseErrorListener;
import com.pellelix.mall.base.BaseResponseListener;
import com.pellelix.mall.base.BaseStringRequest;
import com.pellelix.mall.bean.BankIndexBean;
import com.pellelix.mall.bean.WithdrawMoneyBean;
import com.pellelix.mall.bean.WithdrawPointBean;
import com.pellelix.mall.util.ToastUtil;
import com.pellelix.mall.util.UtilFunction;
import com.pellelix.mall.util.VolleyUtil;
import com.pellelix.mall.view.IAlertDialog;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Map;

import org.json.JSONObject;

/**
 * Handles its own clicks through onClick, for the submit button and the change-card row.
 */
public class WithdrawMoneyActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_withdraw_commit;
    private LinearLayout ll_withdraw_change_card, ll_withdraw_pw;
    private ImageView iv_bank_logo;
    private TextView tv_withdraw_bank_name, tv_bank_end_num;

    private EditText et_withdraw_money_count;
    private TextView tv_withdraw_rules;
    private EditText et_withdraw_paypasswd;
    /**
     * Sent as money_type with both the rules request and the withdrawal; "money" for mode 0,
     * "points" for mode 1, and left at "money" for any other mode.
     */
    private String MONEY_TYPE = "money";


    /**
     * Rules for the current mode, filled by getConfigIndex. Until the response arrives they stay
     * null, so isSatisfiedRules rejects every amount and setConfigIndex yields the data_error
     * text.
     */
    private WithdrawMoneyBean.ConfigIndexContent moneyRuleContent;
    private WithdrawPointBean.WithdrawPointContent pointRuleContent;

    /**
     * Card the withdrawal goes to, set from the default-card response or from the card list
     * result; while null, submission stops at the first check.
     */
    private BankIndexBean.BankIndexContent cardInfoContent;

    /**
     * Available balance as text from the intent; null means the balance check uses
     * Float.MAX_VALUE, so no amount is refused for lack of funds.
     */
    String available = null;
    /**
     * 0 selects money and 1 selects points; it decides the hint, which rules bean is parsed, which
     * fee field is used and which validation branch runs.
     */
    private int mode = 0;

    /**
     * Request code for the card list, paired with result code 200, which marks a card actually
     * chosen.
     */
    private final int ACTIVITY_REQUEST_CODE = 100;
    private final int ACTIVITY_RESULT_CODE = 200;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw);
        initViews();
    }


    private void initViews() {
        setTitleWithBack(R.string.text_check);
        tv_withdraw_commit = (TextView) findViewById(R.id.tv_withdraw_commit);

        ll_withdraw_change_card = (LinearLayout) findViewById(R.id.ll_withdraw_change_card);
        iv_bank_logo = (ImageView) findViewById(R.id.iv_bank_logo);
        tv_withdraw_bank_name = (TextView) findViewById(R.id.tv_withdraw_bank_name);
        tv_bank_end_num = (TextView) findViewById(R.id.tv_bank_end_num);

        et_withdraw_money_count = (EditText) findViewById(R.id.et_withdraw_money_count);
        tv_withdraw_rules = (TextView) findViewById(R.id.tv_withdraw_rules);

        ll_withdraw_pw = (LinearLayout) findViewById(R.id.ll_withdraw_pw);
        et_withdraw_paypasswd = (EditText) findViewById(R.id.et_withdraw_paypasswd);

        tv_withdraw_commit.setOnClickListener(this);
        ll_withdraw_change_card.setOnClickListener(this);

        // Read before the requests are sent, because the rules response is parsed by switching on
        // this field.
        mode = getIntent().getIntExtra("Mode", 0);
        ll_withdraw_pw.setVisibility(View.VISIBLE);


        available = getIntent().getStringExtra("available");
        // Shows the progress dialog; the rules request below runs alongside it without a dialog of
        // its own.
        getBankList();
        String hint = null;
        switch (mode) {
            case 0:
                if (available == null) {
                    hint = getString(R.string.please_input_check_count);
                } else {
                    // With a balance, the hint joins the two label strings and the raw balance
                    // text, e.g. the balance "500" is shown as given.
                    hint = getString(R.string.my_money_can_check) + getString(R.string.my_money_remains) + available;
                }
                et_withdraw_money_count.setHint(hint);
                MONEY_TYPE = "money";
                getConfigIndex(MONEY_TYPE);
                break;
            case 1:
                if (available == null) {
                    // Points mode with no balance shows just "0" as the hint.
                    hint = "0";
                } else {
                    hint = getString(R.string.my_money_can_check) + getString(R.string.my_virtual_money) + available;
                }
                et_withdraw_money_count.setHint(hint);
                MONEY_TYPE = "points";
                getConfigIndex(MONEY_TYPE);
                break;
        }


    }

    /**
     * Fetches only the user's default card and shows it; if there is none, the user must pick a
     * card or leave the screen.
     */
    private void getBankList() {
        showProgressDialog(null);
        BaseStringRequest request = new BaseStringRequest(Request.Method.POST,
                "http://203.0.113.10:8880/Public/task/", new BaseResponseListener() {
            @Override
            public void onResponse(String response) {
                super.onResponse(response);
                dismissProgressDialog();
                try {
                    Gson gson = new Gson();
                    BankIndexBean bankIndexBean = gson
                            .fromJson(response, BankIndexBean.class);
                    // 200 takes the first card of the content list; an empty list throws inside
                    // the try and ends in the data_error toast.
                    if (bankIndexBean.getRet() == 200) {
                        cardInfoContent = bankIndexBean.getData().getContent().get(0);
                        setDataToContent(cardInfoContent);
                    } else if (bankIndexBean.getRet() == 420) {
                        final IAlertDialog iAlertDialog = new IAlertDialog(WithdrawMoneyActivity
                                .this);
                        iAlertDialog.setMessage(getString(R.string.tips_no_default_bank_card));
                        iAlertDialog.setPositiveOnClickListener(new DialogInterface
                                .OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent();
                                intent.putExtra("chooseCard", true);
                                intent.setClass(WithdrawMoneyActivity.this, BankCardListActivity.class);
                                startActivityForResult(intent, ACTIVITY_REQUEST_CODE);
                            }
                        });
                        iAlertDialog.setNegativeOnClickListener(new DialogInterface
                                .OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        });
                        iAlertDialog.show();
                    } else {
                        ToastUtil.showToast(WithdrawMoneyActivity.this, bankIndexBean.getMsg() == null ? "" : (bankIndexBean.getMsg()));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.showToast(WithdrawMoneyActivity.this, getResources().getString(R.string.data_error));
                }
            }
        }, new BaseErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                super.onErrorResponse(volleyError);
                // Dismissed here as well, so a network failure does not leave the dialog showing.
                dismissProgressDialog();
            }
        }, this) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = super.getParams();
                params.put("service", "Bank.Index");
                //只获取默认的卡
                params.put("is_default", "1");
                // The token is computed from the params map as it stands, so it is put after every
                // other entry.
                params.put("token", UtilFunction.getInstance().calParamsMD5(params));
                return params;
            }
        };
        VolleyUtil.getQueue(this).add(request);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both codes must match; any other result, such as backing out of the list, keeps the card
        // already shown. A matching result is expected to carry the "bank" extra.
        if (requestCode == ACTIVITY_REQUEST_CODE && resultCode == ACTIVITY_RESULT_CODE) {
            cardInfoContent = (BankIndexBean.BankIndexContent) data.getSerializableExtra("bank");
            setDataToContent(cardInfoContent);
        }
    }

    /**
     * A null card is ignored, so the previous bank logo, name and number stay on screen. The
     * number line is the formatted end-digits string with the card type appended.
     */
    private void setDataToContent(BankIndexBean.BankIndexContent bankIndexContent) {
        if (bankIndexContent != null) {
            DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder()
                    .imageScaleType
                            (ImageScaleType.IN_SAMPLE_INT)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .cacheOnDisk(true)
                    .cacheInMemory(true)
                    .build();
            ImageLoader.getInstance().displayImage(bankIndexContent.getLogo(), iv_bank_logo);
            tv_withdraw_bank_name.setText(bankIndexContent.getBank_name());
            String cardIt = String.format(getString(R.string.bank_card_end_num, bankIndexContent.getEnd()))
                    + bankIndexContent.getCard_type();
            tv_bank_end_num.setText(cardIt);
        }
    }

    /**
     * The response is parsed by switching on mode rather than money_type; the two agree because
     * initViews sets MONEY_TYPE and mode together.
     */
    private void getConfigIndex(final String money_type) {
        BaseStringRequest request = new BaseStringRequest(Request.Method.POST, "http://203.0.113.10:8880/Public/task/", new BaseResponseListener() {
            @Override
            public void onResponse(String response) {
                super.onResponse(response);
                try {
                    Gson gson = null;
                    switch (mode) {
                        case 0:
                            gson = new Gson();
                            WithdrawMoneyBean configIndexBean = gson.fromJson(response, WithdrawMoneyBean.class);
                            if (configIndexBean.getRet() == 200) {
                                moneyRuleContent = configIndexBean.getData().getContent();
                                // Shows the rules text as soon as they load, so the user sees the
                                // limits before typing.
                                setConfigIndex(mode);
                            } else if (configIndexBean.getRet() != 420) {
                                ToastUtil.showToast(WithdrawMoneyActivity.this, configIndexBean.getMsg() == null ? "" : (configIndexBean.getMsg()));
                            }
                            break;
                        case 1:
                            gson = new Gson();
                            WithdrawPointBean withdrawPointBean = gson.fromJson(response, WithdrawPointBean.class);
                            if (withdrawPointBean.getRet() == 200) {
                                pointRuleContent = withdrawPointBean.getData().getContent();
                                setConfigIndex(mode);
                            } else if (withdrawPointBean.getRet() != 420) {
                                ToastUtil.showToast(WithdrawMoneyActivity.this, withdrawPointBean.getMsg() == null ? "" : (withdrawPointBean.getMsg()));
                            }
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.showToast(WithdrawMoneyActivity.this, getResources().getString(R.string.data_error));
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
                Map<String, String> params = super.getParams();
                params.put("service", "Config.Index");
                params.put("module_name", "takecash");
                params.put("money_type", money_type);
                params.put("token", UtilFunction.getInstance().calParamsMD5(params));
                return params;
            }
        };
        VolleyUtil.getQueue(this).add(request);
    }

    /**
     * Checks run in a fixed order and the first failure shows its toast and returns, so the
     * request is only built when the card, amount, rules, balance and password all pass.
     */
    private void commitWithdrawRequest(final BankIndexBean.BankIndexContent cardInfoContent, final String amount, final String passwd) {

        if (cardInfoContent == null) {
            ToastUtil.showToast(WithdrawMoneyActivity.this, getString(R.string.no_bank_card_selected));
            return;
        }
        // parseFloat returns 0 for unparsable text, so input like "abc" lands here too; the toast
        // shows the rules text from setConfigIndex, which also refreshes the rules label.
        if (TextUtils.isEmpty(amount) || (parseFloat(amount) == 0) || (!isSatisfiedRules(amount, mode))) {
            ToastUtil.showToast(WithdrawMoneyActivity.this, setConfigIndex(mode));
            return;
        }
        // Float.parseFloat cannot throw here because unparsable amounts already returned above.
        // Example: available "500" and amount "600" give 600 > 500, so the user is told there is
        // not enough money.
        if((Float.parseFloat(amount) > (available == null ?Float.MAX_VALUE:parseFloat(available)))){
            ToastUtil.showToast(WithdrawMoneyActivity.this, getString(R.string.dont_have_enough_money));
            return;
        }

        if (TextUtils.isEmpty(passwd)) {
            ToastUtil.showToast(WithdrawMoneyActivity.this, getString(R.string.please_input_pay_pw));
            return;
        }
        BaseStringRequest request = new BaseStringRequest(Request.Method.POST,
                "http://203.0.113.10:8880/Public/task/", new BaseResponseListener() {
            @Override
            public void onResponse(String response) {
                super.onResponse(response);
                dismissProgressDialog();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // On 200 the server's data.content text is shown, then the detail screen is
                    // opened; any other code shows msg instead.
                    if (jsonObject.getInt("ret") == 200) {
                        ToastUtil.showToast(WithdrawMoneyActivity.this, (jsonObject.getJSONObject("data").getString("content")) == null ? "" : (jsonObject.getJSONObject("data").getString("content")));
                        // The fee value is parsed as a percentage and multiplied by the amount,
                        // e.g. "0.5%" parses to 0.005, and an amount of 1000 gives a fee of 5
                        // before formatting. An empty value throws ParseException and the fee
                        // becomes "N/A".
                        NumberFormat format= NumberFormat.getPercentInstance();
                        Intent intent = new Intent();
                        if (mode == 0 && moneyRuleContent != null) {
                            try {
                                Number number = format.parse(moneyRuleContent.getMoney_fee().getValue() == null ? "" : (moneyRuleContent.getMoney_fee().getValue()));
                                float amountFloat = Float.parseFloat(amount);
                                float feeValue = amountFloat * number.floatValue();
                                intent.putExtra("fee", UtilFunction.getInstance().formatMoneyAccount(feeValue));
                            } catch (ParseException e) {
                                e.printStackTrace();
                                intent.putExtra("fee","N/A");
                            }
                        } else if (mode == 1 && pointRuleContent != null) {
                            try {
                                Number number = format.parse(pointRuleContent.getInteg_fee().getValue() == null ? "" : (pointRuleContent.getInteg_fee().getValue()));
                                float amountFloat = Float.parseFloat(amount);
                                float feeValue = amountFloat * number.floatValue();
                                intent.putExtra("fee", UtilFunction.getInstance().formatMoneyAccount(feeValue));
                            } catch (ParseException e) {
                                e.printStackTrace();
                                intent.putExtra("fee","N/A");
                            }
                        }
                        // The card object, the amount text as typed and the type string are handed
                        // on; this activity finishes so going back does not return to the filled
                        // form.
                        intent.putExtra("bank", cardInfoContent);
                        intent.putExtra("amount", amount);
                        intent.putExtra("mode", MONEY_TYPE);
                        intent.setClass(WithdrawMoneyActivity.this,WithdrawDetailActivity.class);
                        finish();
                        startActivity(intent);
                    } else {
                        ToastUtil.showToast(WithdrawMoneyActivity.this, jsonObject.getString("msg") == null ? "" : (jsonObject.getString("msg")));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.showToast(WithdrawMoneyActivity.this, getResources().getString(R.string.data_error));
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
                Map<String, String> params = super.getParams();
                params.put("service", "Takecash.Take");
                params.put("number", amount);
                params.put("money_type", MONEY_TYPE);
                // The password is passed through getMD5String rather than sent as typed, and
                // card_id comes from the card chosen when submitting.
                params.put("pay_passwd", UtilFunction.getInstance().getMD5String(passwd));
                params.put("card_id", cardInfoContent.getBank_id());
                params.put("token", UtilFunction.getInstance().calParamsMD5(params));

                return params;
            }
        };
        // Shown just before queueing; both listeners dismiss it. The request also uses a 9000 ms
        // timeout.
        showProgressDialog(null);
        // no retries, so a withdrawal is never submitted twice
        request.setRetryPolicy(new DefaultRetryPolicy(9000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleyUtil.getQueue(this).add(request);

    }

    /**
     * Returns 0f for null, empty or unparsable text instead of throwing; callers treat 0 as an
     * invalid amount or missing rule.
     */
    private float parseFloat(String amount) {
        float value = 0f;
        if (!TextUtils.isEmpty(amount)) {
            try {
                value = Float.parseFloat(amount);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return value;
    }

    /**
     * The amount must be nonzero and an exact multiple of the minimum, and must not exceed the
     * maximum. Example with minimum 100: 300 passes, 250 fails with remainder 50. A minimum that
     * is missing or 0 rejects everything, and a missing maximum parses as 0, so every amount is
     * above it. A mode other than 0 or 1 matches no case and returns true.
     */
    private boolean isSatisfiedRules(String amount, int mode) {
        float amountValue = parseFloat(amount);
        float min_value = 0f, max_value = 0f;
        switch (mode) {
            case 0:
                if (moneyRuleContent == null) {
                    return false;
                }
                min_value = parseFloat(moneyRuleContent.getMin_withdrawal_amount().getValue());
                if (amountValue == 0 || min_value == 0 || (amountValue % min_value != 0)) {
                    return false;
                }
                if (amountValue > parseFloat(moneyRuleContent.getMax_withdrawal_amount().getValue())) {
                    return false;
                }
                break;
            case 1:
                if (pointRuleContent == null) {
                    return false;
                }
                // Points mode uses the same checks, with the points minimum and maximum fields in
                // place of the money ones.
                min_value = parseFloat(pointRuleContent.getWithdrawal_red_campbell().getValue());
                if (amountValue == 0 || min_value == 0 || (amountValue % min_value != 0)) {
                    return false;
                }
                if (amountValue > parseFloat(pointRuleContent.getMax_withdrawal_red_campbell().getValue())) {
                    return false;
                }
                break;
        }

        return true;
    }

    /**
     * Builds the rules text from the withdraw_rules format with minimum, maximum and fee, using
     * "N/A" for each null value, sets it on the rules label and returns it. It serves both to
     * display the rules and as the validation toast. Without loaded rules it only returns
     * data_error and leaves the label alone; for other modes it returns "".
     */
    private String setConfigIndex(int mode) {
        String rules = "";
        switch (mode) {
            case 0:
                if (moneyRuleContent == null) {
                    rules = getString(R.string.data_error);
                } else {
                    rules = String.format(getString(R.string.withdraw_rules), moneyRuleContent.getMin_withdrawal_amount().getValue() == null ? ("N/A") : (moneyRuleContent.getMin_withdrawal_amount().getValue()),
                            moneyRuleContent.getMax_withdrawal_amount().getValue() == null ? ("N/A") : (moneyRuleContent.getMax_withdrawal_amount().getValue()), moneyRuleContent.getMoney_fee().getValue() == null ? ("N/A") : (moneyRuleContent.getMoney_fee().getValue()));
                    tv_withdraw_rules.setText(rules);
                }
                break;
            case 1:
                if (pointRuleContent == null) {
                    rules = getString(R.string.data_error);
                } else {
                    rules = (String.format(getString(R.string.withdraw_rules), pointRuleContent.getWithdrawal_red_campbell().getValue() == null ? ("N/A") : (pointRuleContent.getWithdrawal_red_campbell().getValue()),
                            pointRuleContent.getMax_withdrawal_red_campbell().getValue() == null ? ("N/A") : (pointRuleContent.getMax_withdrawal_red_campbell().getValue()),
                            pointRuleContent.getInteg_fee().getValue() == null ? ("N/A") : (pointRuleContent.getInteg_fee().getValue())));
                    tv_withdraw_rules.setText(rules);
                }
                break;
        }
        return rules;
    }

    /**
     * Submit reads the amount and password fields at click time; the change-card row opens the
     * card list in choose mode, and its pick comes back through onActivityResult.
     */
    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.tv_withdraw_commit:
                commitWithdrawRequest(cardInfoContent, et_withdraw_money_count.getText().toString(), et_withdraw_paypasswd.getText().toString());
                break;
            case R.id.ll_withdraw_change_card:
                intent.putExtra("chooseCard", true);
                intent.setClass(WithdrawMoneyActivity.this, BankCardListActivity.class);
                startActivityForResult(intent, ACTIVITY_REQUEST_CODE);
                break;
        }
    }
}
