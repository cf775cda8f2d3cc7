/*
 * Binds a bank card: the user picks a bank type, a province and city, then a county, enters a
 * phone number and a branch name, accepts the agreement, and the data is posted to the server.
 * onCreate builds the views in initViews and starts the agreement-link request. Each picker
 * activity reports back through onActivityResult, which stores the choice in shared fields
 * (content, selectedCityId, selectedCityName). The next button runs commitBankData, which
 * validates in a fixed order and posts; on success a dialog sets result 200 and finishes.
 * hasAnimation links onClick to onResume, so the page shrinks before a picker opens and scales
 * back when it returns.
 */
package com.pellelix.mall.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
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
import com.pellelix.mall.bean.ContentTextBean;
import com.pellelix.mall.bean.SupportBankBean;
import com.pellelix.mall.util.LogUtils;
import com.pellelix.mall.util.ToastUtil;
import com.pellelix.mall.util.UtilFunction;
import com.pellelix.mall.util.VolleyUtil;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 银行卡添加，保存流程是 首先选择要绑定的银行 ，然后获取用户协议信息，再获取用户输入的信息是否符合标准，符合标准，提交数据
 */
public class AddCardDetailInfoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Shows the chosen bank type; tapping it opens ChooseApplyBankActivity.
     */
    private TextView tv_addcard_type;
    private EditText et_addcard_phone;
    private TextView tv_addcard_province_city, tv_addcard_county;
    /**
     * An EditText despite its prefix; its text is sent as the branch name (bank_name) and is also
     * the last part of bank_address.
     */
    private EditText tv_addcard_applybank;
    /**
     * Must be checked before submitting; its label carries the clickable agreement link built in
     * initViews.
     */
    private CheckBox tv_addcard_agreement;
    private TextView tv_addcard_next;

    /**
     * The same extra key is read from the launching intent and from the bank-type picker's result.
     */
    private final String INTENT_DATA_CARD_TYPE = "cardType";
    private final String INTENT_DATA_CARD_NO = "cardNo";
    /**
     * Request codes that onActivityResult matches to decide which picker answered.
     */
    private final int ACTIVITY_REQUEST_INT_CARDTYPE = 10;
    private final int ACTIVITY_REQUEST_INT_ADDRESS_PROVINCE = 20;
    private final int ACTIVITY_REQUEST_INT_ADDRESS_CITY = 30;
    private final int ACTIVITY_REQUEST_INT_ADDRESS_COUNTY = 40;
    private final int ANIMATION_DURATION = 500;

    /**
     * The root view is kept so picker clicks and onResume can animate the whole page.
     */
    private View contentView;

    private final String INTENT_KEY_PROVINCE_NAME = "provinceName";
    private final String INTENT_KEY_CITY_NAME = "cityName";
    private final String INTENT_KEY_CITY_ID = "cityId";
    private final String INTENT_KEY_COUNTY_NAME = "countyName";
    private final String INTENT_KEY_COUNTY_ID = "countyId";
    /**
     * Set to true just before a picker is launched with the shrink animation; onResume plays the
     * restore animation only while it is true.
     */
    private boolean hasAnimation = false;
    /**
     * -1 means no city yet; the county picker refuses to open until selectedCityId is set.
     */
    private int selectedCityId = -1, selectedCountId = -1;
    /**
     * Holds "province-city" for the request; stays null until a city is returned, and submission
     * is blocked while it is empty.
     */
    private String selectedCityName = null;
    /**
     * Null until a bank type arrives by intent or picker; submission is refused while null, and
     * its id is sent as bank_type.
     */
    private SupportBankBean.SupportBankContent content = null;
    /**
     * Comes only from the launching intent; no field on this page edits it.
     */
    private String cardNo;
    /**
     * Null until the agreement request succeeds, so the link does nothing before then.
     */
    private String agreementUrl;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated by hand so the root reference is available for the scale animations.
        contentView = LayoutInflater.from(this).inflate(R.layout.activity_add_card_detail_info, null, false);
        setContentView(contentView);
        initViews();
        // Fetched at creation so the agreement link usually works by the time the user taps it.
        getUserAgreementUrl();
    }

    private void initViews() {
        setTitleWithBack(R.string.add_card);
        tv_addcard_type = (TextView) findViewById(R.id.tv_addcard_type);
        et_addcard_phone = (EditText) findViewById(R.id.et_addcard_phone);
        tv_addcard_province_city = (TextView) findViewById(R.id.tv_addcard_province_city);
        tv_addcard_county = (TextView) findViewById(R.id.tv_addcard_county);
        tv_addcard_applybank = (EditText) findViewById(R.id.tv_addcard_applybank);
        tv_addcard_agreement = (CheckBox) findViewById(R.id.tv_addcard_agreement);
        tv_addcard_next = (TextView) findViewById(R.id.tv_addcard_next);

        tv_addcard_province_city.setOnClickListener(this);
        tv_addcard_county.setOnClickListener(this);
        tv_addcard_next.setOnClickListener(this);
        tv_addcard_type.setOnClickListener(this);

        // Either extra may be absent; content then stays null and the type label keeps its layout
        // text.
        content = (SupportBankBean.SupportBankContent) getIntent().getSerializableExtra(INTENT_DATA_CARD_TYPE);
        cardNo = getIntent().getStringExtra(INTENT_DATA_CARD_NO);
        if (content != null) {
            tv_addcard_type.setText(content.getName() + " " + getString(R.string.deposit_card));
        }

        SpannableStringBuilder agreeMent = new SpannableStringBuilder(getString(R.string.accept_agreement));
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Drops the default link underline, so only the blue colour span marks the link.
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View widget) {
                // A tap before the URL has loaded is ignored.
                if (!TextUtils.isEmpty(agreementUrl)) {
                    Intent intent = new Intent(AddCardDetailInfoActivity.this, WebViewActivity.class);
                    intent.putExtra("url", agreementUrl);
                    intent.putExtra("title", getString(R.string.service_agreement));
                    startActivity(intent);
                }
            }
        };
        // The clickable and colour spans cover the same range, index 2 up to but not including 8,
        // so the resource string must be at least 8 characters long.
        agreeMent.setSpan(clickableSpan, 2, 8, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources().getColor(R.color.text_blue));
        agreeMent.setSpan(colorSpan, 2, 8, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        // Without LinkMovementMethod the ClickableSpan would never receive taps.
        tv_addcard_agreement.setMovementMethod(LinkMovementMethod.getInstance());
        tv_addcard_agreement.setText(agreeMent);
    }

    /**
     * 从选择页面返回时恢复页面缩放动画
     */
    @Override
    protected void onResume() {
        super.onResume();

        // Only a return from a picker launched by onClick plays this; other resumes skip it.
        if (hasAnimation) {
            Animation animation = AnimationUtils.loadAnimation(
                    this, R.anim.anim_activity_scale_origin);
            animation.setDuration(ANIMATION_DURATION);
            // fillAfter keeps the final frame until clearAnimation runs in onAnimationEnd.
            animation.setFillAfter(true);
            animation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    contentView.clearAnimation();
                    // Reset so that later resumes, such as returning from the background, do not
                    // replay the animation.
                    hasAnimation = false;
                }
            });
            contentView.startAnimation(animation);
        }
    }

    /**
     * Shows the success dialog; its single button calls positiveListener and then dismisses the
     * dialog.
     */
    private void createTipsDialog(DialogInterface.OnClickListener positiveListener) {
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_bank_add_success, null, false);

        // The custom layout is set after show() so it replaces the content the AlertDialog
        // installs when it is first shown.
        dialog.show();
        dialog.setContentView(contentView);

        TextView view = (TextView) contentView.findViewById(R.id.tv_tips_content);
        TextView tv_tips_btn = (TextView) contentView.findViewById(R.id.tv_tips_btn);

        tv_tips_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The view id is passed as the "which" argument, not a DialogInterface button
                // constant.
                positiveListener.onClick(dialog, v.getId());
                dialog.dismiss();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Picker results are handled only when resultCode is 200; any other code, including a
        // cancel, leaves the page unchanged.
        if (resultCode == 200) {
            switch (requestCode) {
                case ACTIVITY_REQUEST_INT_ADDRESS_CITY:
                    getDataAfterSelectProvinceAndCity(data);
                    break;
                case ACTIVITY_REQUEST_INT_ADDRESS_COUNTY:
                    getDataAfterSelectCounty(data);
                    break;
                case ACTIVITY_REQUEST_INT_CARDTYPE:
                    // If the extra is missing, content becomes null while the label keeps the old
                    // bank name, so submission asks for a bank type again.
                    content = (SupportBankBean.SupportBankContent) data.getSerializableExtra(INTENT_DATA_CARD_TYPE);
                    if (content != null) {
                        tv_addcard_type.setText(content.getName() + " " + getString(R.string.deposit_card));
                    }
                    break;
            }
        }
    }

    // 得到用户协议的URL
    private void getUserAgreementUrl() {
        // Asks the server for the agreement link and stores it in agreementUrl on success.
        BaseStringRequest request = new BaseStringRequest(Request.Method.POST, "http://203.0.113.10:8880/Public/task/",
                new BaseResponseListener() {
                    @Override
                    public void onResponse(String response) {
                        super.onResponse(response);
                        try {
                            Gson gson = new Gson();
                            ContentTextBean bean = gson.fromJson(response, ContentTextBean.class);
                            // A ret of 200 means success; any other value shows the server's
                            // message.
                            if (bean.getRet() == 200) {
                                agreementUrl = bean.getData().getContent();
                            } else {
                                ToastUtil.showToast(AddCardDetailInfoActivity.this, bean.getMsg());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtil.showToast(AddCardDetailInfoActivity.this, getString(R.string.data_error));
                        }
                    }

                }, new BaseErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Network errors get only the base handling; agreementUrl stays null.
                super.onErrorResponse(volleyError);
            }
        }, this) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = super.getParams();
                map.put("service", "Agreement.Detail");
                map.put("name", "bank");
                // The token is computed over every entry already in the map, so it must stay the
                // last put.
                map.put("token", UtilFunction.getInstance().calParamsMD5(map));
                return map;
            }
        };
        VolleyUtil.getQueue(this).add(request);
    }

    private void getDataAfterSelectCounty(Intent data) {
        if (data != null) {
            String countyName = data.getStringExtra(INTENT_KEY_COUNTY_NAME);
            if (!TextUtils.isEmpty(countyName)) {
                tv_addcard_county.setText(countyName);
            }
            // A missing extra resets the id to -1.
            selectedCountId = data.getIntExtra(INTENT_KEY_COUNTY_ID, -1);
        }
    }

    /**
     * 得到省市之后更新显示并保存选取的城市
     */
    private void getDataAfterSelectProvinceAndCity(Intent data) {
        if (data != null) {
            String provinceName = data.getStringExtra(INTENT_KEY_PROVINCE_NAME);
            String cityName = data.getStringExtra(INTENT_KEY_CITY_NAME);

            // A different city id clears the county label. For example, switching from city 5 to
            // city 7 empties the county, so the old county fails validation; picking 5 again keeps
            // it.
            if (selectedCityId != data.getIntExtra(INTENT_KEY_CITY_ID, -1)) {
                selectedCityId = data.getIntExtra(INTENT_KEY_CITY_ID, -1);
                tv_addcard_county.setText("");
            }

            // When both names are equal, for example "A" and "A", selectedCityName becomes "A-A"
            // and the label shows "A" followed only by the city suffix.
            if (provinceName != null && cityName != null
                    && provinceName.equals(cityName)) {
                selectedCityName = provinceName.trim() + "-" + cityName.trim();
                cityName = cityName + getString(R.string.city);
                tv_addcard_province_city.setText(cityName);
            } else {
                // Otherwise the label reads the province, its suffix, a space, then the city and
                // its suffix; with a null province the label becomes empty and selectedCityName
                // keeps its previous value.
                StringBuffer name = new StringBuffer();
                if (provinceName != null) {
                    name.append(provinceName)
                            .append(getString(R.string.province)).append(" ");
                    selectedCityName = provinceName.trim();

                    if (cityName != null) {
                        if (selectedCityName != null) {
                            selectedCityName += "-" + cityName.trim();
                        }
                        name.append(cityName).append(getString(R.string.city));
                    }
                }
                tv_addcard_province_city.setText(name);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // A single intent is reused for every case; only the county case adds an extra.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.tv_addcard_type:
                intent.setClass(this, ChooseApplyBankActivity.class);
                startActivityForResult(intent, ACTIVITY_REQUEST_INT_CARDTYPE);
                break;
            case R.id.tv_addcard_province_city:
                Animation animation = AnimationUtils.loadAnimation(
                        this, R.anim.anim_activity_scale_small);
                animation.setDuration(ANIMATION_DURATION);
                animation.setFillAfter(true);
                // Set before launching so the resume that follows the picker restores the scale.
                hasAnimation = true;
                contentView.startAnimation(animation);
                intent.setClass(this, ChooseCityActivity.class);
                startActivityForResult(intent, ACTIVITY_REQUEST_INT_ADDRESS_CITY);
                break;
            case R.id.tv_addcard_county:
                // The county list depends on a chosen city, so the county picker will not open
                // without one.
                if (selectedCityId == -1) {
                    ToastUtil.showToast(this, getString(R.string.please_select_province_first));
                    return;
                }
                Animation animation2 = AnimationUtils.loadAnimation(
                        this, R.anim.anim_activity_scale_small);
                animation2.setDuration(ANIMATION_DURATION);
                animation2.setFillAfter(true);
                hasAnimation = true;
                contentView.startAnimation(animation2);
                intent.setClass(this, ChooseCountyActivity.class);
                intent.putExtra(INTENT_KEY_CITY_ID, selectedCityId);
                startActivityForResult(intent, ACTIVITY_REQUEST_INT_ADDRESS_COUNTY);
                break;
            case R.id.tv_addcard_next:
                // The county is taken from the label text, while the city comes from
                // selectedCityName rather than from its label.
                commitBankData(cardNo, et_addcard_phone.getText().toString(),
                        selectedCityName, tv_addcard_county.getText().toString(),
                        tv_addcard_applybank.getText().toString());
                break;

        }
    }

    // 绑定银行卡，请求服务器接口
    private void commitBankData(final String bankNo, final String mobile, final String addressCity,
                                final String addressCounty, final String bankName) {
        // Checks run in order, and the first failure shows a toast and sends nothing.
        if (!tv_addcard_agreement.isChecked()) {
            ToastUtil.showToast(this, getString(R.string.please_accept_bankcard_add_rules));
        } else if (content == null) {
            ToastUtil.showToast(this, getString(R.string.please_choose_bank_type));
        } else if (TextUtils.isEmpty(bankNo)) {
            ToastUtil.showToast(this, getString(R.string.please_input_bank_card_no));
        } else if (TextUtils.isEmpty(mobile) || mobile.length() < 11) {
            ToastUtil.showToast(this, getString(R.string.please_input_phone_in_bank));
        } else if (TextUtils.isEmpty(addressCity)) {
            ToastUtil.showToast(this, getString(R.string.please_select_province_first));
        } else if (TextUtils.isEmpty(addressCounty)) {
            ToastUtil.showToast(this, getString(R.string.please_select_county));
        } else if (TextUtils.isEmpty(bankName)) {
            ToastUtil.showToast(this, getString(R.string.please_input_your_card_bank));
        } else {
            BaseStringRequest request = new BaseStringRequest(Request.Method.POST, "http://203.0.113.10:8880/Public/task/",
                    new BaseResponseListener() {
                        @Override
                        public void onResponse(String response) {
                            super.onResponse(response);
                            // Both listeners close the progress dialog opened just before the
                            // request was queued.
                            dismissProgressDialog();
                            try {
                                JSONObject json = new JSONObject(response);
                                if (json.getInt("ret") == 200) {

                                    // The activity finishes only when the user taps the dialog
                                    // button, returning result 200 to its caller.
                                    createTipsDialog(new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            setResult(200);
                                            finish();
                                        }
                                    });

                                } else {
                                    // getString throws a JSONException if "msg" is absent, which
                                    // falls through to the data-error toast.
                                    ToastUtil.showToast(AddCardDetailInfoActivity.this,
                                            json.getString("msg") == null ? "" : json.getString("msg"));
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                ToastUtil.showToast(AddCardDetailInfoActivity.this, getString(R.string.data_error));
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
                    map.put("service", "Bank.Add");
                    map.put("bank_type", content.getId());
                    map.put("card_code", bankNo);
                    map.put("mobile", mobile);
                    // The address is city-county-branch, for example "P-C" + "-" + "County" + "-"
                    // + "Branch"; only the county is trimmed.
                    map.put("bank_address", addressCity + "-" + addressCounty.trim() + "-" + bankName);
                    map.put("bank_name", bankName);
                    // Computed last so the token covers all of the fields above.
                    map.put("token", UtilFunction.getInstance().calParamsMD5(map));
                    LogUtils.i(" map keys are " + map.keySet().toString());
                    return map;
                }
            };
            // The progress dialog is shown before queueing so it is up before either listener can
            // dismiss it.
            showProgressDialog(null);
            VolleyUtil.getQueue(this).add(request);
        }
    }
}
