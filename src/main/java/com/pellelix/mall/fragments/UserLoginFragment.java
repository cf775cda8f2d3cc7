/*
 * Runs the login screen. The login button trims the typed user name, hashes the trimmed password,
 * checks that neither is empty and posts both with a "User.Login" service name and an MD5 token. A
 * reply with ret 200 stores the login flag, user id, session key, name and mobile in shared
 * preferences, broadcasts a login intent and ends the host activity with result code 10. Any other
 * ret shows the server message. The register and forgot-password links swap in another fragment
 * and put the change on the back stack. The one loading dialog is shown before the request and
 * dismissed by both listeners.
 */
package com.pellelix.mall.fragments;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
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
import com.pellelix.mall.bean.UserLoginBean;
import com.pellelix.mall.util.DialogFactory;
import com.pellelix.mall.util.LogUtils;
import com.pellelix.mall.util.SharedPreferenceUtil;
import com.pellelix.mall.util.ToastUtil;
import com.pellelix.mall.util.UtilFunction;
import com.pellelix.mall.util.VolleyUtil;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UserLoginFragment extends BaseFragment implements View.OnClickListener {
	private View mContentView;
	private TextView registerInfo;
	private TextView forgetPassWord;
	private Button login;
	/**
	 * Container that the register and forgot-password fragments replace their content into.
	 */
	private int fragmentId = R.id.user_content_parent;
	private FragmentManager fragmentManager;
	private EditText userName;
	private EditText userPassWord;
	/**
	 * user_Name and passWord are set by onClick before getDataByWeb runs, because getParams reads
	 * these fields when Volley builds the request body.
	 */
	private String user_Name;
	/**
	 * Holds the MD5 string of the trimmed password, not the typed text.
	 */
	private String passWord;
	/**
	 * Built once in initViews from getActivity(), so it needs the fragment attached at that point;
	 * every click reuses it.
	 */
	private Dialog waiterDailog;
	/**
	 * Result code passed to setResult so the launching activity can tell that a login completed.
	 */
	private final int ACTIVITY_RESULT_LOGIN_ALREADY = 10;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with no parent, so the layout root gets no layout params from the container.
		mContentView = inflater
				.inflate(R.layout.fragement_user_login_main, null);
		// initViews must run before returning the view, since onClick and the request code use the
		// fields it fills.
		initViews();
		initData();
		return mContentView;

	}

	/**
	 * Sends the login request; the reply is parsed in the response listener, and the dialog is
	 * dismissed after success, server error, parse failure or network error.
	 */
	private void getDataByWeb() {
		BaseStringRequest stringRequest = new BaseStringRequest(Method.POST,
				"http://203.0.113.10:8880/Public/task/", new BaseResponseListener() {
					@Override
					public void onResponse(String response) {
						super.onResponse(response);
						try {
							UserLoginBean bean = new Gson().fromJson(response,
									UserLoginBean.class);
							// 200 is the server's success code; any other ret toasts the message,
							// or an empty string when it is null.
							if (bean.getRet() == 200) {
								String User_id = bean.getData().getContent().getUser_id();
								String Sessionkey = bean.getData().getContent()
										.getSessionkey();
								String User_name = bean.getData().getContent().getUser_name();
								String userMobile = bean.getData().getContent().getMobile();
								SharedPreferenceUtil.setSharedBooleanData(
										UtilFunction.getInstance().getContext(),
										"isLogin", true);
								SharedPreferenceUtil.setSharedStringData(
										UtilFunction.getInstance().getContext(),
										"User_id", User_id);
								SharedPreferenceUtil.setSharedStringData(
										UtilFunction.getInstance().getContext(),
										"Sessionkey", Sessionkey);
								SharedPreferenceUtil.setSharedStringData(UtilFunction.getInstance().getContext(), "User_name", User_name);
								SharedPreferenceUtil.setSharedStringData(UtilFunction.getInstance().getContext(), "userMobile", userMobile);
								// Sent after the preferences are written, so a receiver that reads
								// them sees the new session.
								UtilFunction.getInstance().getContext()
										.sendBroadcast(new Intent("com.pellelix.UserLogin"));
								// The reply can arrive after the fragment is detached, when
								// getActivity() is null; the finish step is then skipped.
								if (getActivity() != null) {
									getActivity().setResult(ACTIVITY_RESULT_LOGIN_ALREADY);
									getActivity().finish();
								}

							} else {
								ToastUtil.showToast(UtilFunction.getInstance()
										.getContext(), bean.getMsg() == null ? "" : bean.getMsg());
							}
						} catch (Exception e) {
							e.printStackTrace();
							ToastUtil.showToast(UtilFunction.getInstance().getContext(), UtilFunction.getInstance().getContext().getString(R.string.data_error));
						}
						// Placed after the try/catch so the dialog closes on every outcome of a
						// received reply.
						waiterDailog.dismiss();
					}
				}, new BaseErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						super.onErrorResponse(error);
						waiterDailog.dismiss();
					}
				},getActivity()) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = super.getParams();
				map.put("service", "User.Login");
				map.put("username", user_Name);
				map.put("passwd", passWord);
				// The token is added last so the hash covers service, username and passwd; a key
				// put after this line would not be covered.
				map.put("token",
						UtilFunction.getInstance().calParamsMD5(
								map));
				return map;
			}
		};
		VolleyUtil.getQueue(getActivity()).add(stringRequest);
	}
	
	/**
	 * From KitKat on, gives the view with the given id a top padding of the status bar height. It
	 * starts with the app's actionbar_padding dimension and replaces it with the system
	 * status_bar_height when the reflection lookup works.
	 */
	protected void setActionBarPadding(int topViewId) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

			View actionbar = mContentView.findViewById(topViewId);

			int height = 0;
			if (actionbar != null) {

				height = getResources().getDimensionPixelOffset(
						R.dimen.actionbar_padding);

				try {

					// The resource id is read by reflection from the internal R class; if any
					// lookup step throws, the catch blocks print it and the actionbar_padding
					// value stays.
					Class<?> c = Class.forName("com.android.internal.R$dimen");
					Object obj = c.newInstance();
					Field field = c.getField("status_bar_height");
					int statusBarHeightId = Integer.parseInt(field.get(obj).toString());
					// An id of 0 or less is not a usable resource, so the fallback height is kept.
					if (statusBarHeightId > 0) {
						height = getResources().getDimensionPixelSize(statusBarHeightId);
						LogUtils.i("get status bar height from android.internal.R.dimen-----------"
										+ getResources().getDimensionPixelSize(
												statusBarHeightId));
					}

				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				} catch (NoSuchFieldException e) {
					e.printStackTrace();
				} catch (java.lang.InstantiationException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}

				Log.i("WJD", "height is  -----" + height);
				// Left, right and bottom padding are set to 0, overwriting any the layout gave.
				actionbar.setPadding(0, height, 0, 0);
				Log.i("WJD", "actionbar height is  -----"
						+ actionbar.getPaddingTop());
			}

		}
	}
	
	public void initViews() {
		userName = (EditText) mContentView
				.findViewById(R.id.user_login_username);
		userPassWord = (EditText) mContentView
				.findViewById(R.id.user_login_password);
		registerInfo = (TextView) mContentView.findViewById(R.id.pellelix_reg_tv);
		forgetPassWord = (TextView) mContentView
				.findViewById(R.id.pellelix_forget_tv);
		login = (Button) mContentView.findViewById(R.id.pellelix_login_button);
		
		setActionBarPadding(R.id.view_login_top);
		registerInfo.setOnClickListener(this);
		forgetPassWord.setOnClickListener(this);
		login.setOnClickListener(this);
		// The message text is passed to the dialog as given.
		waiterDailog = DialogFactory.createLoadingDialog(getActivity(), "请稍等.....");

	}

	private void initData() {
	}

	/**
	 * 验证手机格式
	 */
	public static boolean isMobileNum(String mobiles) {
		// Accepts 11-digit strings: 13 plus any digit, 15 plus any digit but 4, or 18 plus 0 or
		// 5–9, then eight digits. "13812345678" matches; "15412345678" does not.
		String telRegex = "^((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$";
		Pattern p = Pattern.compile(telRegex);
		Matcher m = p.matcher(mobiles);
		System.out.println(m.matches() + "---");
		return m.matches();
	}

	private boolean judgeNull(String sputin) {
		if (sputin == null || sputin == "") {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void onClick(View v) {
		// The view id decides the action; ids not listed fall to default and do nothing.
		switch (v.getId()) {
		case R.id.pellelix_login_button:
			UtilFunction uf = UtilFunction.getInstance();
			// The name and password are trimmed, so leading and trailing spaces are never sent or
			// hashed.
			user_Name = userName.getText().toString().trim();
			passWord = uf.getMD5String(userPassWord.getText().toString()
					.trim());
			LogUtils.e(user_Name);
			if (!user_Name.equals("")) {

				if (!(passWord.equals(""))) {
						// The dialog is shown before the request is queued, and the listeners in
						// getDataByWeb dismiss it.
						waiterDailog.show();
						getDataByWeb();
				}else {
					DialogFactory.ToastBottom(getActivity(),
							getString(R.string.please_input_login_pw));
				}
			}else {
				DialogFactory.ToastBottom(getActivity(),
						getString(R.string.please_input_user_name));
			}
			break;

		case R.id.pellelix_reg_tv:
			UserRegisterFragment newFragment = new UserRegisterFragment();
			FragmentTransaction transaction = getFragmentManager()
					.beginTransaction();

			// The four animations are enter, exit, pop-enter and pop-exit, the last two used when
			// back returns to this screen.
			transaction.setCustomAnimations(R.anim.fragment_slide_left_in,
					R.anim.fragment_slide_right_out,
					R.anim.fragment_slide_left_in,
					R.anim.fragment_slide_left_in);
			transaction.replace(fragmentId, newFragment);
			// Being on the back stack lets the back key bring the login screen back instead of
			// leaving the activity.
			transaction.addToBackStack(null);
			transaction.commit();
			break;
		case R.id.pellelix_forget_tv:
			ForgetPassworFragment fpFragment = new ForgetPassworFragment();
			FragmentTransaction transaction2 = getFragmentManager()
					.beginTransaction();
			transaction2.setCustomAnimations(R.anim.fragment_slide_left_in,
					R.anim.fragment_slide_right_out,
					R.anim.fragment_slide_left_in,
					R.anim.fragment_slide_left_in);
			// Same replace-and-back-stack pattern as registration, with the forgot-password
			// fragment.
			transaction2.replace(fragmentId, fpFragment);
			transaction2.addToBackStack(null);
			transaction2.commit();
			break;

		default:
			break;
		}

	}
}
