/*
 * Runs the registration screen. When the view is made it fetches the registration agreement URL.
 * It can request an SMS code for the typed phone number, then count down before another request is
 * allowed. It also submits phone, code, hashed password and an optional parent id. All three
 * requests post to one endpoint, differ by the service parameter and add an MD5 token computed
 * over the entries put before it. A Timer owned by the fragment drives the countdown and is
 * cancelled in onDestroy.
 */
package com.pellelix.mall.fragments;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.pellelix.mall.R;
import com.pellelix.mall.activity.WebViewActivity;
import com.pellelix.mall.base.BaseErrorListener;
import com.pellelix.mall.base.BaseFragment;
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

public class UserRegisterFragment extends BaseFragment implements
		View.OnClickListener {

	private View mContentView;
	private TextView tv_getyanzhangma;
	private Button pellelix_register_button;
	/**
	 * Current countdown task; its own tick cancels it when time reaches zero.
	 */
	private TimerTask task;
	private EditText user_login_username;
	private EditText user_login_password;
	private EditText user_login_yanzhangma;
	private String mobile_phone;
	private String validationCode;
	private String passWord;
	/**
	 * Chooses what getDataByWeb sends and how it parses the reply: 0 is the SMS-code request, 1
	 * the register request. Both getParams and onResponse read it when they run, not when the
	 * request was created.
	 */
	private int getwebkind = 0;
	/**
	 * Seconds left in the countdown; reset to 60 when a code request succeeds and lowered by one
	 * on each tick on the UI thread.
	 */
	private int time = 120;
	private Dialog waiterDailog;
	/**
	 * Optional "uId" argument, sent as parent_id only when it is non-empty.
	 */
	private String parentId = null;
	/**
	 * One Timer for the fragment's lifetime; after onDestroy cancels it, java.util.Timer rejects
	 * new schedule calls with IllegalStateException.
	 */
	private Timer timer = new Timer();
	private CheckBox cb_agreement;
	private TextView viewAgreement;
	/**
	 * Stays null until getUserAgreementUrl succeeds; until then the agreement link does nothing.
	 */
	private String agreementUrl;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContentView = inflater.inflate(R.layout.fragemnt_user_register_main,
				null);
		initViews();
		// Fetched as the view is created, so the URL may already be there when the user taps the
		// link.
		getUserAgreementUrl();
		return mContentView;

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// the countdown calls getActivity(), which is null once the fragment is gone
		timer.cancel();
	}

	private void initViews() {
		tv_getyanzhangma = (TextView) mContentView
				.findViewById(R.id.tv_getyanzhangma);
		pellelix_register_button = (Button) mContentView
				.findViewById(R.id.pellelix_register_button);
		user_login_username = (EditText) mContentView
				.findViewById(R.id.user_login_username);
		user_login_password = (EditText) mContentView
				.findViewById(R.id.user_login_password);
		user_login_yanzhangma = (EditText) mContentView
				.findViewById(R.id.user_login_yanzhangma);
		cb_agreement = (CheckBox) mContentView.findViewById(R.id.cb_agreement);
		viewAgreement = (TextView) mContentView.findViewById(R.id.tv_to_view_agreement);
		View topView = mContentView.findViewById(R.id.view_regist_top);

		// Arguments are optional; with none, parentId stays null and no parent_id is sent.
		if (getArguments() != null) {
			parentId = getArguments().getString("uId");
		}
		setActionBarPaddingForTransParentStatusBar(topView);

		waiterDailog = DialogFactory.createLoadingDialog(getActivity(), null);
		tv_getyanzhangma.setOnClickListener(this);
		pellelix_register_button.setOnClickListener(this);
		viewAgreement.setOnClickListener(this);

	}

	/**
	 * Checks length only, not content: any non-empty string of 11 or more characters passes, so
	 * "abcdefghijk" is accepted and "1381234567" (10 characters) is not.
	 */
	private boolean isValidPhone(String phone) {
		LogUtils.e(phone);
		if (TextUtils.isEmpty(phone) || phone.length() < 11) {
			return false;
		} else {
			return true;
		}
	}

	private void getDataByWeb() {
		BaseStringRequest stringRequest = new BaseStringRequest(Method.POST,
				"http://203.0.113.10:8880/Public/task/", new BaseResponseListener() {
					@Override
					public void onResponse(String response) {
						super.onResponse(response);
						try {
							LogUtils.e(getwebkind + "");
							switch (getwebkind) {
							case 0:
								UserValidationCodeBean uvcbean = new Gson()
										.fromJson(response,
												UserValidationCodeBean.class);
								// On success the dialog is shown, and the first tick, scheduled
								// with no delay, dismisses it again.
								if (uvcbean.getRet() == 200) {
									waiterDailog.show();
									task = new TimerTask() {

										@Override
										public void run() {
											// TimerTask.run executes on the Timer's own thread, so
											// every view change is posted to the UI thread.
											getActivity().runOnUiThread(
													new Runnable() {

														@Override
														public void run() {
															if (!isAdded()) // a tick queued before onDestroy
																return;
															waiterDailog
																	.dismiss();
															// Trace from time = 60: the ticks show 60, 59, … 1,
															// and the 61st tick sees 0, re-enables the button,
															// restores the label and cancels the task, about
															// sixty seconds in all.
															if (time <= 0) {
																tv_getyanzhangma
																		.setEnabled(true);
																tv_getyanzhangma
																		.setText(getString(R.string.get_security_code));
																task.cancel();
															} else {
																tv_getyanzhangma.setText(
																		getString(R.string.reget_security_code_after,
																				time));
															}
															// Runs on the final tick too, so time ends at -1
															// after the countdown stops.
															time--;
														}
													});
										}
									};
									// Set before scheduling because the first tick runs
									// immediately and reads it.
									time = 60;
									// Disabled so no new code request can start while the
									// countdown runs.
									tv_getyanzhangma.setEnabled(false);
									timer.schedule(task, 0, 1000);
								} else {
									ToastUtil
											.showToast(
													UtilFunction.getInstance()
															.getContext(),
													uvcbean.getMsg() == null ? ""
															: uvcbean.getMsg());
								}
								break;
							// In this case a successful reply has no action here; only a non-200
							// ret shows a message.
							case 1:
								LogUtils.e(getwebkind + "");
								UserLoginBean bean = new Gson().fromJson(
										response, UserLoginBean.class);
								if (bean.getRet() != 200) {
									ToastUtil
											.showToast(
													UtilFunction.getInstance()
															.getContext(),
													bean.getMsg() == null ? ""
															: bean.getMsg());
								}
								break;
							default:
								break;
							}

						} catch (Exception e) {
							e.printStackTrace();
							ToastUtil.showToast(UtilFunction.getInstance().getContext(), UtilFunction.getInstance().getContext().getString(R.string.data_error));
						}
					}
				}, new BaseErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						super.onErrorResponse(error);
					}
				},getActivity()) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = super.getParams();
				switch (getwebkind) {
				case 0: // 获取验证码
					map.put("service", "User.MCode");
					map.put("mobile_phone", mobile_phone);
					map.put("is_register", "1");
					break;
				case 1: // 注册
					map.put("service", "User.Register");
					map.put("mobile_phone", mobile_phone);
					map.put("m_code", validationCode);
					map.put("passwd", passWord);
					if (!TextUtils.isEmpty(parentId)) {
						map.put("parent_id", parentId);
					}
					break;
				default:
					break;
				}
				// Added after the switch, so the token covers whichever entries the case put, or
				// only the base map for an unknown kind.
				map.put("token",
						UtilFunction.getInstance().calParamsMD5(
								map));
				LogUtils.i("regist params is " + map.keySet());
				return map;
			}
		};
		VolleyUtil.getQueue(getActivity()).add(stringRequest);
	}
	
	/**
	 * Checks in order that the phone is non-empty with at least 11 characters, that the SMS code
	 * is non-empty, and that isPwdLengthSatisfied accepts the password. The first failure returns
	 * before any dialog is shown or request is sent.
	 */
	private void commitRegist(final String mobile_phone, final String smsCode,final String passWord, final String parentId){
		if (TextUtils.isEmpty(mobile_phone) || mobile_phone.length() < 11) {
			ToastUtil.showToast(getActivity(), getString(R.string.phone_is_empty));
			return;
		}
		
		if (TextUtils.isEmpty(smsCode)) {
			ToastUtil.showToast(getActivity(), getString(R.string.please_input_security_code));
			return;
		}
		if(!UtilFunction.getInstance().isPwdLengthSatisfied(passWord, getString(R.string.please_input_passwd))){
			return;
		}
		
		BaseStringRequest request = new BaseStringRequest(Method.POST, "http://203.0.113.10:8880/Public/task/",
				new BaseResponseListener() {

					@Override
					public void onResponse(String response) {
						super.onResponse(response);
						// Dismissed before parsing, so the dialog closes even when the body cannot
						// be parsed.
						waiterDailog.dismiss();
						try {
							UserLoginBean bean = new Gson().fromJson(response, UserLoginBean.class);
							if (bean.getRet() == 200) {
								ToastUtil.showToast(UtilFunction.getInstance().getContext(), getString(R.string.regist_success));
								FragmentManager fm = getFragmentManager();
								FragmentTransaction t = fm.beginTransaction();
								// popBackStack reverses the transaction that opened this screen,
								// and a separate transaction hides this fragment.
								fm.popBackStack();
								t.hide(UserRegisterFragment.this).commit();
							}else{
								ToastUtil.showToast(UtilFunction.getInstance().getContext(), bean.getMsg()== null ? "" : bean.getMsg());
							}
						} catch (Exception e) {
							e.printStackTrace();
							ToastUtil.showToast(getActivity(), getString(R.string.data_error));
						}
					}}, new BaseErrorListener(){

						@Override
						public void onErrorResponse(VolleyError volleyError) {
							super.onErrorResponse(volleyError);
							waiterDailog.dismiss();
						}}, getActivity()) {
			@Override
			protected Map<String, String> getParams()
					throws AuthFailureError {
				Map<String, String> map = super.getParams();
				map.put("service", "User.Register");
				map.put("mobile_phone", mobile_phone);
				// The plain password from onClick is hashed here, so the server receives the MD5
				// string, the same form the login screen sends.
				map.put("passwd", UtilFunction.getInstance().getMD5String(passWord));
				map.put("m_code", smsCode);
				if (!TextUtils.isEmpty(parentId)) {
					map.put("parent_id", parentId);
				}
				map.put("token",
						UtilFunction.getInstance().calParamsMD5(map));
				LogUtils.i("map is " + map.keySet());
				LogUtils.i("user regist  " + map.keySet());
				return map;
			}
		};
		// Shown just before queuing; the success and error listeners both dismiss it.
		waiterDailog.show();
		VolleyUtil.getQueue(getActivity()).add(request);
	}
	
	private void getUserAgreementUrl(){
		BaseStringRequest request = new BaseStringRequest(Method.POST, "http://203.0.113.10:8880/Public/task/",
				new BaseResponseListener(){

					@Override
					public void onResponse(String response) {
						super.onResponse(response);
						try {
							ContentTextBean bean = new Gson().fromJson(response, ContentTextBean.class);
							if (bean.getRet() == 200) {
								// The content string is kept as the agreement URL for the
								// WebViewActivity launch in onClick.
								agreementUrl = bean.getData().getContent();
							}else{
								ToastUtil.showToast(UtilFunction.getInstance().getContext(), bean.getMsg());
							}
						} catch (Exception e) {
							e.printStackTrace();
							ToastUtil.showToast(UtilFunction.getInstance().getContext(), getString(R.string.data_error));
						}
					}}, new BaseErrorListener(){
						@Override
						public void onErrorResponse(VolleyError volleyError) {
							super.onErrorResponse(volleyError);
						}}, getActivity()){
				@Override
				protected Map<String, String> getParams()
						throws AuthFailureError {
					Map<String, String> map = super.getParams();
					map.put("service", "Agreement.Detail");
					map.put("name", "register");
					// Token computed over service and name, the last entries added before it.
					map.put("token",
							UtilFunction.getInstance().calParamsMD5(map));
					return map;
				}};
				VolleyUtil.getQueue(getActivity()).add(request);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_getyanzhangma:
			String s = user_login_username.getText().toString();
			if (!isValidPhone(s)) {
				Toast.makeText(getActivity(), getString(R.string.phone_is_empty),
						Toast.LENGTH_SHORT).show();
				break;
			} else {
				// getwebkind and mobile_phone are set before getDataByWeb because getParams and
				// onResponse read these fields later; the number is sent untrimmed.
				getwebkind = 0;
				mobile_phone = s;
				getDataByWeb();
			}
			break;
		case R.id.pellelix_register_button:

			// Registration is submitted only when the agreement box is ticked; otherwise a bottom
			// toast asks the user to accept it.
			if (cb_agreement.isChecked()) {
				commitRegist(user_login_username.getText().toString(), user_login_yanzhangma.getText().toString(), user_login_password.getText().toString(), parentId);
			}else {
				DialogFactory.ToastBottom(getActivity(), "请阅读并接受用户协议");
			}

			break;
		case R.id.tv_to_view_agreement:
			// With no URL yet loaded, the tap does nothing.
			if (!TextUtils.isEmpty(agreementUrl)) {
				Intent in = new Intent(getActivity(), WebViewActivity.class);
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
