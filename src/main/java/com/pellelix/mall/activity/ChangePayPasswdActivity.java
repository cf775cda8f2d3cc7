/*
 * Lets a user set a new payment password in two steps. First it requests an SMS security code for
 * the phone number prefilled from shared preferences; then it submits that code with the new
 * password typed twice. Both steps post to the same endpoint through the shared Volley queue,
 * differ only in their service and payload parameters, and show a progress dialog that the
 * response and error listeners dismiss. After a code is sent, a single-thread scheduled executor
 * runs SendTimer once a second and posts the remaining seconds to the handler, which shows a
 * countdown on the get-code button and keeps the button disabled until the count reaches zero.
 */
package com.pellelix.mall.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.pellelix.mall.bean.UserRegisterBean;
import com.pellelix.mall.util.LogUtils;
import com.pellelix.mall.util.SharedPreferenceUtil;
import com.pellelix.mall.util.ToastUtil;
import com.pellelix.mall.util.UtilFunction;
import com.pellelix.mall.util.VolleyUtil;

import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * 修改支付密码
 * 
 */
public class ChangePayPasswdActivity extends BaseActivity {

	private EditText et_paypw_phone, et_paypw_scode, et_paypw_pw, et_paypw_repw;
	private TextView tv_paypw_get_code, et_paypw_commit;
	/**
	 * Non-null only while a countdown runs: startTimer creates it, and stopTimer shuts it down and
	 * clears it.
	 */
	private ScheduledExecutorService timer = null;
	/**
	 * Bound to the looper of the thread that constructs the activity, so ticks sent from the
	 * executor thread update the button on that thread.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			LogUtils.i("handle message msg.what =  " + msg.what + "  && msg.arg1  = " + msg.arg1);
			super.handleMessage(msg);

			if (msg.what == 1) {
				// Example: ticks carry 60, 59, down to 1, and each is shown in the button text.
				// The tick carrying 0 restores the label, re-enables the button and stops the
				// executor, about 60 seconds after the code was sent.
				if (msg.arg1 > 0) {
					tv_paypw_get_code.setText(String.format(getString(R.string.reget_security_code_after), msg.arg1));
					tv_paypw_get_code.setEnabled(false);
				} else {
					tv_paypw_get_code.setText(getString(R.string.get_security_code));
					tv_paypw_get_code.setEnabled(true);
					stopTimer();
				}

			}
		}
	};

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.tv_paypw_get_code:
					// Disabled at once so repeated taps cannot queue several code requests. Every
					// failure path in getSecurityCode enables it again, while success leaves it to
					// the countdown.
					tv_paypw_get_code.setEnabled(false);
					getSecurityCode(et_paypw_phone.getText().toString());
					break;

				case R.id.et_paypw_commit:
					changePayPassWd(et_paypw_scode.getText().toString(), et_paypw_pw.getText().toString(), et_paypw_repw.getText().toString());
					break;

				default:
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_pay_pw);
		initViews();
	}

	private void initViews() {
		setTitleWithBack(R.string.set_pay_passwd);
		et_paypw_phone = (EditText) findViewById(R.id.et_paypw_phone);
		et_paypw_scode = (EditText) findViewById(R.id.et_paypw_scode);
		tv_paypw_get_code = (TextView) findViewById(R.id.tv_paypw_get_code);
		et_paypw_pw = (EditText) findViewById(R.id.et_paypw_pw);
		et_paypw_repw = (EditText) findViewById(R.id.et_paypw_repw);
		et_paypw_commit = (TextView) findViewById(R.id.et_paypw_commit);

		// Prefills the stored mobile number, but the field stays editable, and whatever it holds
		// at click time is what gets sent.
		et_paypw_phone.setText(SharedPreferenceUtil.getSharedStringData(this, "userMobile"));

		et_paypw_commit.setOnClickListener(onClickListener);
		tv_paypw_get_code.setOnClickListener(onClickListener);

	}

	/**
	 * 修改支付密码
	 * 
	 * @param smsCode
	 * @param passwd1
	 * @param passwd2
	 */
	private void changePayPassWd(final String smsCode, final String passwd1, final String passwd2) {
		// Checks run in order and stop at the first failure: code present, password length, then
		// both entries equal. The length check receives the prompt text, and this method returns
		// without a toast of its own when that check fails.
		if (TextUtils.isEmpty(smsCode)) {
			ToastUtil.showToast(this, getString(R.string.please_input_security_code));
			return;
		}
		if (!UtilFunction.getInstance().isPwdLengthSatisfied(passwd1, getString(R.string.please_input_pay_pw))) {
			return;
		}
		if (!passwd1.equals(passwd2)) {
			ToastUtil.showToast(this, getString(R.string.passwd_is_different));
			return;
		}
		BaseStringRequest request = new BaseStringRequest(Request.Method.POST, "http://203.0.113.10:8880/Public/task/", new BaseResponseListener() {
			@Override
			public void onResponse(String response) {
				super.onResponse(response);
				dismissProgressDialog();
				try {
					JSONObject result = new JSONObject(response);
					if (result.getInt("ret") == 200) {
						JSONObject content = result.getJSONObject("data");

						// The result is set before finish, so the caller receives 200 once the
						// activity closes.
						setResult(200);
						if (content != null) {
							ToastUtil.showToast(ChangePayPasswdActivity.this, content.getString("content") == null ? getString(R.string.applied_success) : content.getString("content"));
							finish();
						} else {
							ToastUtil.showToast(ChangePayPasswdActivity.this, getString(R.string.applied_success));
						}

					} else {
						ToastUtil.showToast(ChangePayPasswdActivity.this, result.getString("msg") == null ? "" : result.getString("msg"));
					}
				} catch (Exception e) {
					// Any parse failure ends here with the generic data error toast, including a
					// missing ret, data, content or msg key, since org.json getters throw on
					// absent keys.
					e.printStackTrace();
					ToastUtil.showToast(ChangePayPasswdActivity.this, getString(R.string.data_error));
				}
			}
		}, new BaseErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				super.onErrorResponse(volleyError);
				// Only closes the dialog; the form keeps its input so the user can submit again.
				dismissProgressDialog();
			}
		}, this) {

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// Builds on the base params. The token is put last so calParamsMD5 receives every
				// other entry.
				Map<String, String> map = super.getParams();
				map.put("service", "Setting.SetPaypasswd");
				// Only passwd1 is sent, passed through getMD5String; passwd2 served only the local
				// match check.
				map.put("passwd", UtilFunction.getInstance().getMD5String(passwd1));
				map.put("sms_code", smsCode);
				map.put("token", UtilFunction.getInstance().calParamsMD5(map));

				return map;
			}
		};
		showProgressDialog(null);
		VolleyUtil.getQueue(this).add(request);
	}

	private void getSecurityCode(final String phone) {
		if (TextUtils.isEmpty(phone)) {
			ToastUtil.showToast(this, getString(R.string.phone_is_empty));
			// the button was disabled on click; allow another attempt
			tv_paypw_get_code.setEnabled(true);
			return;
		}
		BaseStringRequest request = new BaseStringRequest(Request.Method.POST, "http://203.0.113.10:8880/Public/task/", new BaseResponseListener() {
			@Override
			public void onResponse(String response) {
				super.onResponse(response);
				dismissProgressDialog();
				try {
					Gson gson = new Gson();
					UserRegisterBean userRegisterBean = gson.fromJson(response, UserRegisterBean.class);
					// On ret 200 the button stays disabled and the countdown starts. Any other
					// ret, a parse failure or a network error re-enables it at once.
					if (userRegisterBean.getRet() == 200) {
						ToastUtil.showToast(ChangePayPasswdActivity.this, getString(R.string.get_security_code_success));
						startTimer();
					} else {
						tv_paypw_get_code.setEnabled(true);
						ToastUtil.showToast(ChangePayPasswdActivity.this, userRegisterBean.getMsg() == null ? "" : userRegisterBean.getMsg());
					}
				} catch (Exception e) {
					e.printStackTrace();
					tv_paypw_get_code.setEnabled(true);
					ToastUtil.showToast(ChangePayPasswdActivity.this, getString(R.string.data_error));
				}
			}
		}, new BaseErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				super.onErrorResponse(volleyError);
				dismissProgressDialog();
				tv_paypw_get_code.setEnabled(true);
			}
		}, this) {

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = super.getParams();
				map.put("service", "User.MCode");
				map.put("mobile_phone", phone);
				map.put("token", UtilFunction.getInstance().calParamsMD5(map));
				return map;
			}
		};
		showProgressDialog(null);
		VolleyUtil.getQueue(this).add(request);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the executor so no further ticks are posted after the activity is destroyed.
		stopTimer();
	}

	private void startTimer() {
		// A fresh executor and a fresh SendTimer are made for each successful request, so each
		// countdown restarts at 60. The zero initial delay shows 60 right away.
		timer = Executors.newSingleThreadScheduledExecutor();
		timer.scheduleAtFixedRate(new SendTimer(handler), 0, 1, TimeUnit.SECONDS);
	}

	private void stopTimer() {
		if (timer != null) {
			// shutdown ends the periodic runs, and clearing the field makes a second call do
			// nothing.
			timer.shutdown();
			timer = null;
		}
	}

	/**
	 * Each run sends the current value and then decrements it, so the handler sees 60 on the first
	 * run and 0 on the sixty-first, when it stops the executor.
	 */
	private class SendTimer implements Runnable {

		private Handler rHandler;
		private int time = 60;

		public SendTimer(Handler handler) {
			super();
			this.rHandler = handler;
		}

		@Override
		public void run() {
			Message msg = rHandler.obtainMessage();
			msg.what = 1;
			msg.arg1 = time;
			LogUtils.i("time is ----" + time);
			time--;
			rHandler.sendMessage(msg);
		}

	}

}
