/*
 * Runs a recharge screen on top of the withdraw layout: it loads the user's default bank card with
 * a "Bank.Index" request, then lets the user change the card, enter an amount and pay. Paying
 * takes two requests in order. getChargeSecurityCode checks the input and sends
 * "Takecash.Recharge", keeps the returned log_id and opens a security-code dialog. From that
 * dialog, commitChargeRequest sends "Takecash.payment" with the code, the card id and that log_id.
 * The selected card in content and log_id are shared between these steps, and content must be set
 * before either payment request.
 */
package com.pellelix.mall.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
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
import com.pellelix.mall.bean.TakeCashRechargeBean;
import com.pellelix.mall.util.ToastUtil;
import com.pellelix.mall.util.UtilFunction;
import com.pellelix.mall.util.VolleyUtil;
import com.pellelix.mall.view.IAlertDialog;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChargeActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Request code for BankCardListActivity; onActivityResult only accepts a card when this code
	 * comes back.
	 */
	private final int ACTIVITY_REQUEST_CODE = 100;
	/**
	 * Result code the card list must return for its card to be taken; the screen also sets it as
	 * its own result after a successful payment.
	 */
	private final int ACTIVITY_RESULT_CODE = 200;
	
	private LinearLayout ll_withdraw_pw;
	private LinearLayout ll_withdraw_change_card;
	private TextView tv_withdraw_count_title;
	private TextView tv_withdraw_rules;
	private EditText et_withdraw_money_count;
	private TextView tv_withdraw_commit;
	
	private ImageView iv_bank_logo;
	private TextView tv_withdraw_bank_name;
	private TextView tv_bank_end_num;
	
	/**
	 * Selected card, null until Bank.Index returns 200 or the card list returns one; both payment
	 * requests read its bank id.
	 */
	private BankIndexBean.BankIndexContent content;
	/**
	 * Security-code dialog, kept so its cancel button and a successful payment can dismiss it.
	 */
	private AlertDialog dialog;

	/**
	 * Recharge record id from Takecash.Recharge; Takecash.payment sends it back, so a recharge
	 * must succeed before the payment step.
	 */
	private String log_id = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_withdraw);
		initViews();
	}

	private void initViews() {
		setTitleWithBack(R.string.text_charge);
		
		ll_withdraw_pw = (LinearLayout) findViewById(R.id.ll_withdraw_pw);
		ll_withdraw_change_card = (LinearLayout) findViewById(R.id.ll_withdraw_change_card);
		tv_withdraw_count_title = (TextView) findViewById(R.id.tv_withdraw_count_title);
		tv_withdraw_rules = (TextView) findViewById(R.id.tv_withdraw_rules);
		et_withdraw_money_count = (EditText) findViewById(R.id.et_withdraw_money_count);
		tv_withdraw_commit = (TextView) findViewById(R.id.tv_withdraw_commit);
		
		iv_bank_logo = (ImageView) findViewById(R.id.iv_bank_logo);
		tv_withdraw_bank_name = (TextView) findViewById(R.id.tv_withdraw_bank_name);
		tv_bank_end_num = (TextView) findViewById(R.id.tv_bank_end_num);
		
		// The withdraw layout is reused, so the password row and rules text are hidden and the
		// labels are set to recharge wording.
		ll_withdraw_pw.setVisibility(View.GONE);
		tv_withdraw_rules.setVisibility(View.GONE);
		tv_withdraw_count_title.setText(getString(R.string.money_amount));
		et_withdraw_money_count.setHint(getString(R.string.input_charge_amount));
		tv_withdraw_commit.setText(getString(R.string.text_charge));
		// Digits with a decimal point, such as "12.50"; there is no sign flag, so negative input
		// can't be typed.
		et_withdraw_money_count.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		
		tv_withdraw_commit.setOnClickListener(this);
		ll_withdraw_change_card.setOnClickListener(this);
		
		getBankList();
		
	}
	
	/**
	 * Shows a progress dialog and posts Bank.Index with is_default=1 to fetch the default card;
	 * both listeners dismiss the progress dialog.
	 */
	private void getBankList(){
		showProgressDialog(null);
		BaseStringRequest baseStringRequest = new BaseStringRequest(Request.Method.POST, "http://203.0.113.10:8880/Public/task/", new BaseResponseListener(){
			@Override
			public void onResponse(String result) {
				super.onResponse(result);
				dismissProgressDialog();
				try {
					BankIndexBean bean = new Gson().fromJson(result, BankIndexBean.class);
					// On ret 200 the first entry of the content list is taken as the default card;
					// an empty list throws, and the catch shows the data-error toast.
					if(bean.getRet() == 200){
						content = bean.getData().getContent().get(0);
						setDataToContent(content);
					}else if(bean.getRet() == 420){
						IAlertDialog iAlertDialog = new IAlertDialog(ChargeActivity.this);
						iAlertDialog.setMessage(getString(R.string.tips_no_default_bank_card));
						iAlertDialog.setPositiveOnClickListener(new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								Intent intent = new Intent();
								intent.putExtra("chooseCard",true);
								intent.putExtra("isCharge",true);
								intent.setClass(ChargeActivity.this, BankCardListActivity.class);
								startActivityForResult(intent, ACTIVITY_REQUEST_CODE);
							}
						});
						iAlertDialog.setNegativeOnClickListener(new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								finish();
							}
						});
						iAlertDialog.show();
					}else{
						// Any other ret code shows the server message, or an empty toast when msg
						// is null.
						ToastUtil.showToast(ChargeActivity.this, bean.getMsg() == null ? "" :  bean.getMsg());
					}
				} catch (Exception e) {
					e.printStackTrace();
					ToastUtil.showToast(ChargeActivity.this, getResources().getString(R.string.data_error));
				}
			}
		}, new BaseErrorListener(){
			@Override
			public void onErrorResponse(VolleyError error) {
				super.onErrorResponse(error);
				dismissProgressDialog();
			}
		}, this){
			// The token is an MD5 over the params map after service and is_default are added, so
			// any parameter added after the token line would not be covered by it.
			protected Map<String,String> getParams() throws AuthFailureError {
				Map<String, String> params = super.getParams();
				params.put("service", "Bank.Index");
				params.put("is_default", "1");
				String token=UtilFunction.getInstance().calParamsMD5(params);
				params.put("token", token);
				return params;
			};
		};
		
		VolleyUtil.getQueue(this).add(baseStringRequest);
	}
	
	/**
	 * A null card is ignored. Otherwise the logo loads through ImageLoader, and the tail line is
	 * the bank_card_end_num string filled with getEnd() with the card type appended directly after
	 * it.
	 */
	private void setDataToContent(BankIndexBean.BankIndexContent bankContent){
        if(bankContent != null){
	            DisplayImageOptions options = new DisplayImageOptions.Builder()
													.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
													.bitmapConfig(Bitmap.Config.RGB_565)
													.cacheOnDisk(true)
													.cacheInMemory(true)
												    .build();
				ImageLoader.getInstance().displayImage(bankContent.getLogo(), iv_bank_logo);
				tv_withdraw_bank_name.setText(bankContent.getBank_name());
				String temp = String.format(getString(R.string.bank_card_end_num, bankContent.getEnd())) + bankContent.getCard_type();
				tv_bank_end_num.setText(temp);
        }
	}
	
	/**
	 * Builds the security-code prompt. A bare EditText is set as the dialog view before show(),
	 * and the window content is then replaced by the inflated layout, so that EditText never
	 * appears on screen.
	 */
	private void popExchangeDialog(){
		dialog = new AlertDialog.Builder(this).create();
		Window win = dialog.getWindow();
		EditText temp = new EditText(this); 
		dialog.setView(temp);
		
		// show() must come before setContentView on the window, because the dialog installs its
		// own content when it is shown. Back and outside touches are disabled, so only cancel or a
		// successful payment closes it.
		dialog.show();
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		// Three quarters of the screen width, divided first: 1080 px gives 1080/4=270, then
		// 270*3=810.
		int with = displayMetrics.widthPixels / 4 * 3;
		
		View layout = LayoutInflater.from(this).inflate(R.layout.dialog_exchange_money, null, false);
		win.setContentView(layout); 
		win.setLayout(with, ViewGroup.LayoutParams.WRAP_CONTENT);
		TextView tv_exchange_dialog_title = (TextView) layout.findViewById(R.id.tv_exchange_dialog_title);
		TextView tv_exchange_dialog_tips = (TextView) layout.findViewById(R.id.tv_exchange_dialog_tips);
		TextView tv_exchange_dialog_money_type = (TextView) layout.findViewById(R.id.tv_exchange_dialog_money_type);
		final EditText et_exchange_dialog_money_count = (EditText) layout.findViewById(R.id.et_exchange_dialog_money_count);
		TextView tv_exchange_dialog_real_value = (TextView) layout.findViewById(R.id.tv_exchange_dialog_real_value);
		TextView tv_exchange_dialog_cancel = (TextView) layout.findViewById(R.id.tv_exchange_dialog_cancel);
		TextView tv_exchange_dialog_confirm = (TextView) layout.findViewById(R.id.tv_exchange_dialog_confirm);
		
		tv_exchange_dialog_title.setText(getString(R.string.promot));
		// The exchange-money layout is reused: the tips and real-value rows are hidden and the
		// input is relabelled for the bank security code.
		tv_exchange_dialog_tips.setVisibility(View.GONE);
		et_exchange_dialog_money_count.setHint(getString(R.string.securitycode_from_bank));
		tv_exchange_dialog_real_value.setVisibility(View.GONE);
		tv_exchange_dialog_money_type.setText(getString(R.string.securityCode));
		et_exchange_dialog_money_count.requestFocus();
		
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
					case R.id.tv_exchange_dialog_confirm:
						// An empty code shows a toast and keeps the dialog open; confirm never
						// dismisses the dialog itself, only the success path does.
						if (TextUtils.isEmpty(et_exchange_dialog_money_count.getText())){
							ToastUtil.showToast(ChargeActivity.this, getString(R.string.please_input_security_code));
							return;
						}
						commitChargeRequest(et_exchange_dialog_money_count.getText().toString());
						break;
					case R.id.tv_exchange_dialog_cancel:
						dialog.dismiss();
						break;
					default:
						break;
				}
			}
		};
		
		tv_exchange_dialog_confirm.setOnClickListener(listener);
		tv_exchange_dialog_cancel.setOnClickListener(listener);
	}

	/**
	 * Only a matching request and result code replaces the card, read from the serialized "bank"
	 * extra; a cancelled pick keeps the previous card.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == ACTIVITY_REQUEST_CODE && resultCode == ACTIVITY_RESULT_CODE){
			content = (BankIndexBean.BankIndexContent) data.getSerializableExtra("bank");
			setDataToContent(content);
		}
	}
	
	/**
	 * Validates in order: a card is selected, the amount isn't empty, and the trimmed amount
	 * parses to more than zero. For example, "0" is rejected, and "abc" or "." throw while parsing
	 * and get the same amount-error toast.
	 */
	private void getChargeSecurityCode(){
		if(content == null){
			ToastUtil.showToast(this, getString(R.string.no_bank_card_selected));
			return;
		}
		if(TextUtils.isEmpty(et_withdraw_money_count.getText())){
			ToastUtil.showToast(this, getString(R.string.please_input_charge_count));
			return;
		}
		try{
			double money = Double.parseDouble(et_withdraw_money_count.getText().toString().trim());
			if(money <= 0 ){
				ToastUtil.showToast(this, getString(R.string.charge_amount_error));
				return;
			}
		}catch(Exception e){
			e.printStackTrace();
			ToastUtil.showToast(this, getString(R.string.charge_amount_error));
			return;
		}
		BaseStringRequest baseStringRequest = new  BaseStringRequest(Request.Method.POST, "http://203.0.113.10:8880/Public/task/", new BaseResponseListener(){
			@Override
			public void onResponse(String result) {
				super.onResponse(result);
				dismissProgressDialog();
				try {
					TakeCashRechargeBean takeCashRechargeBean = new Gson().fromJson(result, TakeCashRechargeBean.class);
					if(takeCashRechargeBean.getRet() == 200){
						// Each successful recharge overwrites log_id before the dialog opens, so
						// the payment always refers to the latest recharge.
						log_id = takeCashRechargeBean.getData().getContent().getLog_id();
						popExchangeDialog();
					}else{
						ToastUtil.showToast(ChargeActivity.this, takeCashRechargeBean.getMsg() == null ? "" : takeCashRechargeBean.getMsg());
					}
				} catch (Exception e) {
					e.printStackTrace();
					ToastUtil.showToast(ChargeActivity.this, getResources().getString(R.string.data_error));
				}
			}
		}, new BaseErrorListener(){
			@Override
			public void onErrorResponse(VolleyError error) {
				super.onErrorResponse(error);
				dismissProgressDialog();
			}
		}, this){
			protected Map<String,String> getParams() throws AuthFailureError {
				Map<String, String> params = super.getParams();
				params.put("service", "Takecash.Recharge");
				params.put("number", et_withdraw_money_count.getText().toString());
				params.put("card_id", content.getBank_id());
				String token=UtilFunction.getInstance().calParamsMD5(params);
				params.put("token", token);
				return params;
			};
		};
	
		// The progress dialog is shown only after validation, so the early returns above never
		// leave a spinner on screen.
		showProgressDialog(null);
		VolleyUtil.getQueue(this).add(baseStringRequest);
	}
	
	/**
	 * Sends the security code with the card id and log_id. The reply is read with org.json, so a
	 * missing ret, data, content or msg key throws a JSONException, which shows the data-error
	 * toast.
	 */
	private void commitChargeRequest(final String mmsCode){
		if(content == null){
			ToastUtil.showToast(this, getString(R.string.no_bank_card_selected));
			return;
		}
		BaseStringRequest baseStringRequest = new  BaseStringRequest(Request.Method.POST, "http://203.0.113.10:8880/Public/task/", new BaseResponseListener(){
			@Override
			public void onResponse(String result) {
				super.onResponse(result);
				dismissProgressDialog();
				String message = null;
				try {
					JSONObject json = new JSONObject(result);
					if(json.getInt("ret") == 200){
						message = json.getJSONObject("data").getString("content") == null ? "" :  json.getJSONObject("data").getString("content");
						ToastUtil.showToast(ChargeActivity.this, message);
						// Success sets the result code for the caller, finishes this screen and
						// dismisses the dialog.
						setResult(ACTIVITY_RESULT_CODE);
						ChargeActivity.this.finish();
						dialog.dismiss();
					}else{
						message = json.getString("msg") == null ? "" : json.getString("msg");
						ToastUtil.showToast(ChargeActivity.this, message);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtil.showToast(ChargeActivity.this, getResources().getString(R.string.data_error));
				}

			}
		}, new BaseErrorListener(){
			@Override
			public void onErrorResponse(VolleyError error) {
				super.onErrorResponse(error);
				dismissProgressDialog();
			}
		}, this){
			protected Map<String,String> getParams() throws AuthFailureError {
				Map<String, String> params = super.getParams();
				params.put("service", "Takecash.payment");
				params.put("sms_code", mmsCode);
				params.put("card_id", content.getBank_id());
				params.put("log_id", log_id);
				String token=UtilFunction.getInstance().calParamsMD5(params);
				params.put("token", token);
				return params;
			};
		};
	
		showProgressDialog(null);
		VolleyUtil.getQueue(this).add(baseStringRequest);
	}
	
	/**
	 * Change-card opens the chooser with the same extras as the no-default-card dialog; commit
	 * starts the two-step payment through getChargeSecurityCode.
	 */
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.ll_withdraw_change_card:
			intent.putExtra("chooseCard",true);
			intent.putExtra("isCharge",true);
			intent.setClass(ChargeActivity.this, BankCardListActivity.class);
			startActivityForResult(intent, ACTIVITY_REQUEST_CODE);
			break;
		case R.id.tv_withdraw_commit:
			getChargeSecurityCode();
			break;
		default:
			break;
		}
		
	}

}
