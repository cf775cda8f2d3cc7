/*
 * Shows the signed-in user's wallet screen with two balances: cash (mode 0) and points (mode 1). A
 * radio group switches between them by swapping a fragment and rewriting the header figures.
 * onCreate binds the views and then calls getData, whose Money.Index response is cached in content
 * and pushed into both fragments and the header. Withdraw and charge first check real-name and
 * pay-password status, fetched once and cached in realNameContent. The exchange button loads
 * transfer config, shows an amount dialog and posts a transfer; a successful transfer, and every
 * onActivityResult, reloads the balances.
 */
package com.pellelix.mall.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.pellelix.mall.R;
import com.pellelix.mall.base.BaseActivity;
import com.pellelix.mall.base.BaseErrorListener;
import com.pellelix.mall.base.BaseResponseListener;
import com.pellelix.mall.base.BaseStringRequest;
import com.pellelix.mall.bean.CheckRealNameBean;
import com.pellelix.mall.bean.ContentTextBean;
import com.pellelix.mall.bean.Exchange2MoneyBean;
import com.pellelix.mall.bean.Exchange2PointsBean;
import com.pellelix.mall.bean.MoneyIndexBean;
import com.pellelix.mall.fragments.MoneyRemainsFragment;
import com.pellelix.mall.fragments.MoneyVirtualFragment;
import com.pellelix.mall.util.LogUtils;
import com.pellelix.mall.util.SharedPreferenceUtil;
import com.pellelix.mall.util.ToastUtil;
import com.pellelix.mall.util.UtilFunction;
import com.pellelix.mall.util.VolleyUtil;

import java.util.Map;

public class MyMoneyActivity extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

	private ImageView iv_my_money_back;

	private RadioGroup rg_my_money_title;
	private TextView tv_money_main_data_title;
	private TextView tv_money_main_data;
	private TextView tv_money_can_check_data;
	private TextView tv_money_guarantee_data;
	private TextView tv_money_main_data_detial;

	private TextView tv_to_check_money;
	private TextView tv_to_charge_money;
	private TextView tv_to_exchange;

	private RadioButton rb_my_money_virtual;
	private RadioButton rb_my_money_remains;

	private RelativeLayout rl_my_money_action_bar;

	private MoneyVirtualFragment moneyVirtualFragment;
	private MoneyRemainsFragment moneyRemainsFragment;

	private LinearLayout ll_title_bg;

	// default is money
	private int MONEY_MODE = 0;

	/**
	 * Last successful Money.Index content. It is null until the first response arrives, which is
	 * why the click and tab-change handlers check it before reading balances.
	 */
	private MoneyIndexBean.MoneyIndexContent content;

	/**
	 * Cached CheckRealname result. Null means it has not been fetched yet, so withdraw and charge
	 * clicks go to the network first; onActivityResult patches its flags in place after the user
	 * completes a prompted step.
	 */
	private CheckRealNameBean.CheckRealNameContent realNameContent = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_money);
		// initViews must run before getData, because the response handler writes into the views
		// and fragments that initViews creates.
		initViews();
		getData();

	}

	private void initViews() {

		ll_title_bg = (LinearLayout) findViewById(R.id.ll_title_bg);
		iv_my_money_back = (ImageView) findViewById(R.id.iv_my_money_back);
		rg_my_money_title = (RadioGroup) findViewById(R.id.rg_my_money_title);
		tv_money_main_data_title = (TextView) findViewById(R.id.tv_money_main_data_title);
		tv_money_main_data = (TextView) findViewById(R.id.tv_money_main_data);
		tv_money_can_check_data = (TextView) findViewById(R.id.tv_money_can_check_data);
		tv_money_guarantee_data = (TextView) findViewById(R.id.tv_money_guarantee_data);
		tv_money_main_data_detial = (TextView) findViewById(R.id.tv_money_main_data_detial);
		tv_to_check_money = (TextView) findViewById(R.id.tv_to_check_money);
		tv_to_charge_money = (TextView) findViewById(R.id.tv_to_charge_money);
		tv_to_exchange = (TextView) findViewById(R.id.tv_to_exchange);
		rb_my_money_virtual = (RadioButton) findViewById(R.id.rb_my_money_virtual);
		rb_my_money_remains = (RadioButton) findViewById(R.id.rb_my_money_remains);

		rl_my_money_action_bar = (RelativeLayout) findViewById(R.id.rl_my_money_action_bar);

		moneyRemainsFragment = new MoneyRemainsFragment();
		moneyVirtualFragment = new MoneyVirtualFragment();

		tv_money_main_data_detial.setOnClickListener(this);
		tv_to_check_money.setOnClickListener(this);
		tv_to_charge_money.setOnClickListener(this);
		tv_to_exchange.setOnClickListener(this);
		rg_my_money_title.setOnCheckedChangeListener(this);
		iv_my_money_back.setOnClickListener(this);

		// Gives the virtual tab the measured width of the remains tab so both tabs are the same
		// size.
		int width = UtilFunction.getInstance().measureViewSize(rb_my_money_remains)[0];

		rb_my_money_virtual.setWidth(width);

		// The content is padded by the status bar height plus the action bar height so it starts
		// below the overlaid bar; for example, a 24 px status bar and a 48 px bar give 72 px of
		// top padding.
		int statusBarHeight = UtilFunction.getInstance().calStatusBarheigt(this);

		int height = (int) (statusBarHeight + getResources().getDimension(R.dimen.actionbar_height));

		ll_title_bg.setPadding(0, height, 0, 0);

		android.widget.FrameLayout.LayoutParams params = new android.widget.FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.actionbar_height));

		// The action bar keeps its dimension height but is pushed down by the status bar height so
		// it sits just under the status bar.
		params.topMargin = statusBarHeight;

		rl_my_money_action_bar.setLayoutParams(params);

		// The "moneyType" extra picks the starting tab. For 1, checking the virtual button fires
		// onCheckedChanged, which shows the virtual fragment and calls onTypeChanged(1). content
		// is still null at that point, so only the mode is recorded and setData fills the header
		// later. Any other value shows the remains fragment directly.
		int moneyType = getIntent().getIntExtra("moneyType", 0);

		if (moneyType == 1) {
			rb_my_money_virtual.setChecked(true);
			MONEY_MODE = 1;
		} else {
			showContentFragment(moneyRemainsFragment, R.id.fl_my_money_fragment_container);
			MONEY_MODE = 0;
		}

	}

	/**
	 * Posts Money.Index using the user id and session key from shared preferences. On ret 200 it
	 * caches content and renders it in the current mode. Another ret shows the server message, or
	 * an empty toast if there is none. Any parse or render exception shows data_error. The error
	 * listener only runs the base handling.
	 */
	private void getData() {
		BaseStringRequest request = new BaseStringRequest(Method.POST, "http://203.0.113.10:8880/Public/task/", new BaseResponseListener() {
			@Override
			public void onResponse(String response) {
				super.onResponse(response);
				try {
					MoneyIndexBean bean = new Gson().fromJson(response, MoneyIndexBean.class);
					if(bean.getRet()==200){
						content = bean.getData().getContent();
						setData(content, MONEY_MODE);
					}else{
						ToastUtil.showToast(MyMoneyActivity.this, bean.getMsg()==null?"":bean.getMsg());
					}
				} catch (Exception e) {
					e.printStackTrace();
					ToastUtil.showToast(MyMoneyActivity.this, getString(R.string.data_error));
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

				map.put("service", "Money.Index");
				map.put("user_id", SharedPreferenceUtil.getSharedStringData(MyMoneyActivity.this, "User_id"));
				map.put("sessionkey", SharedPreferenceUtil.getSharedStringData(MyMoneyActivity.this, "Sessionkey"));
				// The token is computed from the map as it stands at this point, so it covers only
				// the entries put before it; any new parameter has to be added above this line.
				map.put("token", UtilFunction.getInstance().calParamsMD5(map));
				return map;
			}
		};
		VolleyUtil.getQueue(this).add(request);
	}

	/**
	 * Both fragments receive the content whatever the mode, so switching tabs later needs no new
	 * request. The header total is frozen plus available; for example, frozen "10.5" and available
	 * "89.5" give 100.0. The parse calls sit outside the try, so a non-numeric value throws to
	 * getData's handler, which shows data_error. Only the formatting of the total falls back to
	 * "N/A".
	 */
	private void setData(MoneyIndexBean.MoneyIndexContent content, int moeyType) {

		moneyVirtualFragment.setDataContent(content);

		moneyRemainsFragment.setContent(content);
		double totalMoney;
		if (moeyType == 1) {
			totalMoney = Double.parseDouble(content.getFrozen_pay_points()) + Double.parseDouble(content.getPay_points());
			tv_money_can_check_data.setText(UtilFunction.getInstance().formatMoneyAccount(content.getPay_points()));
			tv_money_guarantee_data.setText(UtilFunction.getInstance().formatMoneyAccount(content.getFrozen_pay_points()));
			tv_to_exchange.setText(getString(R.string.virtual_to_money));
		} else {
			totalMoney = Double.parseDouble(content.getFrozen_money()) + Double.parseDouble(content.getUser_money());
			tv_money_can_check_data.setText(UtilFunction.getInstance().formatMoneyAccount(content.getUser_money()));
			tv_money_guarantee_data.setText(UtilFunction.getInstance().formatMoneyAccount(content.getFrozen_money()));
		}

		try {
			tv_money_main_data.setText(UtilFunction.getInstance().formatMoneyAccount(totalMoney));
		} catch (Exception e) {
			e.printStackTrace();
			tv_money_main_data.setText("N/A");
		}

	}

	/**
	 * Returns true only when content is non-null and both is_realname and is_paypasswd equal 1.
	 * Real-name is checked first, so a user missing both sees only the certification prompt
	 * (request 10); once certified, they see the pay-password prompt (request 20). For null
	 * content it returns false and shows no dialog.
	 */
	private boolean checkPayConditions(CheckRealNameBean.CheckRealNameContent content) {
		boolean flag = false;

		if (content != null) {
			if (content.getIs_realname() != 1) {
				createTipsDialog(getString(R.string.promot), getString(R.string.is_not_real_name),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
								Intent in = new Intent(MyMoneyActivity.this, CertificationActivity.class);
								startActivityForResult(in, 10);
								dialogInterface.dismiss();
							}
						}, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
								dialogInterface.dismiss();
							}
						});
			} else {
				if (content.getIs_paypasswd() != 1) {
					createTipsDialog(getString(R.string.promot), getString(R.string.dont_has_a_pay_pw),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialogInterface, int i) {
									Intent in = new Intent(MyMoneyActivity.this, ChangePayPasswdActivity.class);
									startActivityForResult(in, 20);
									dialogInterface.dismiss();
								}
							}, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialogInterface, int i) {
									dialogInterface.dismiss();
								}
							});
				} else {
					flag = true;
				}
			}
		}
		return flag;
	}

	/**
	 * The dialog is shown before its content view is set, so the inflated layout replaces the
	 * default AlertDialog body. Each button forwards the dialog and the tapped view id to its
	 * listener. Both listeners must be non-null, and each one dismisses the dialog itself.
	 */
	private void createTipsDialog(final String title, final String tips, final DialogInterface.OnClickListener positiveListener,
			final DialogInterface.OnClickListener negativeListener) {
		final AlertDialog dialog = new AlertDialog.Builder(MyMoneyActivity.this).create();

		View contentView = LayoutInflater.from(MyMoneyActivity.this).inflate(R.layout.common_tip_dialog,
				null, false);

		dialog.show();

		dialog.setContentView(contentView);

		TextView tv_tips_dialog_title = (TextView) contentView.findViewById(R.id.tv_tips_dialog_title);
		TextView tv_tips_dialog_tips = (TextView) contentView.findViewById(R.id.tv_tips_dialog_tips);
		TextView tv_tips_dialog_cancel = (TextView) contentView.findViewById(R.id.tv_tips_dialog_cancel);
		TextView tv_tips_dialog_confirm = (TextView) contentView.findViewById(R.id.tv_tips_dialog_confirm);

		tv_tips_dialog_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				negativeListener.onClick(dialog, v.getId());
			}
		});

		tv_tips_dialog_confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				positiveListener.onClick(dialog, v.getId());
			}
		});

		tv_tips_dialog_tips.setText(tips);
		tv_tips_dialog_title.setText(title);

	}

	/**
	 * Shows a progress dialog, posts UserCenter.CheckRealname and dismisses the progress on both
	 * success and error. On ret 200 it caches the content, and if checkPayConditions passes it
	 * starts the prepared intent with request code 30. Otherwise checkPayConditions has already
	 * shown the matching prompt.
	 */
	private void getIsRealNameData(final Intent intent) {
		BaseStringRequest request = new BaseStringRequest(Method.POST, "http://203.0.113.10:8880/Public/task/", new BaseResponseListener() {
			@Override
			public void onResponse(String response) {
				super.onResponse(response);
				dismissProgressDialog();
				try {
					CheckRealNameBean bean = new Gson().fromJson(response, CheckRealNameBean.class);
					if(bean.getRet()== 200){
						realNameContent = bean.getData().getContent();
						if (realNameContent != null) {
							if (checkPayConditions(realNameContent)) {
								startActivityForResult(intent, 30);
							}
						}
					}else{
						ToastUtil.showToast(MyMoneyActivity.this, bean.getMsg()==null?"":bean.getMsg());
					}
		
				} catch (Exception e) {
					e.printStackTrace();
					ToastUtil.showToast(MyMoneyActivity.this, getString(R.string.data_error));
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

				map.put("token", UtilFunction.getInstance().calParamsMD5(map));

				return map;
			}
		};
		showProgressDialog(null);
		VolleyUtil.getQueue(this).add(request);
	}

	@Override
	public void onClick(View view) {
		// A single Intent is created up front and each case configures it with its own target.
		Intent intent = new Intent();
		switch (view.getId()) {
			case R.id.tv_money_main_data_detial: {
				intent.setClass(this, MyMoneyDetailActivity.class);
				// The detail screen receives the current mode so it can show the matching balance
				// history.
				intent.putExtra("Mode", MONEY_MODE);
				startActivity(intent);
			}
			break;
			case R.id.tv_to_check_money:
				intent.setClass(this, WithdrawMoneyActivity.class);
				intent.putExtra("Mode", MONEY_MODE);
				// "available" carries the cash balance in mode 0 or the points balance in mode 1.
				// It is left out when the balances have not loaded yet.
				if (MONEY_MODE == 0) {
					if (content != null) {
						intent.putExtra("available", content.getUser_money());
					}
				} else if (MONEY_MODE == 1) {
					if (content != null) {
						intent.putExtra("available", content.getPay_points());
					}
				}
				// If the status is cached, the check runs locally; otherwise getIsRealNameData
				// fetches it and launches the intent when the checks pass.
				if (realNameContent != null) {
					if (checkPayConditions(realNameContent)) {
						startActivityForResult(intent, 30);
					}
				} else {
					getIsRealNameData(intent);
				}
				break;
			case R.id.tv_to_charge_money:
				intent.setClass(this, ChargeActivity.class);
				if (realNameContent != null) {
					if (checkPayConditions(realNameContent)) {
						startActivityForResult(intent, 30);
					}
				} else {
					getIsRealNameData(intent);
				}
				break;
			case R.id.tv_to_exchange:
			// The exchange config is requested for the current mode; the dialog opens only after
			// it arrives.
			getExchangeConfig(MONEY_MODE);
			break;
			case R.id.iv_my_money_back:
				finish();
				break;
			default:
				break;
		}
	}

	
	/**
	 * MONEY_MODE is updated even while content is null, so a later setData renders the selected
	 * tab. The header is computed as in setData, but here the parsing is inside the try, so a bad
	 * value shows "N/A" instead of a toast. Unlike setData, both branches also relabel the
	 * exchange button.
	 */
	private void onTypeChanged(int type) {
		MONEY_MODE = type;
		if (content != null) {
			switch (type) {
			case 0://MONEY
				try {
					double totalMoney = Double.parseDouble(content.getFrozen_money()) + Double.parseDouble(content.getUser_money());
					tv_money_main_data.setText(UtilFunction.getInstance().formatMoneyAccount(totalMoney));
				} catch (Exception e) {
					e.printStackTrace();
					tv_money_main_data.setText("N/A");

				}

				tv_money_can_check_data.setText(UtilFunction.getInstance().formatMoneyAccount(content.getUser_money()));
				tv_money_guarantee_data.setText(UtilFunction.getInstance().formatMoneyAccount(content.getFrozen_money()));
				tv_to_exchange.setText(getString(R.string.money_to_virtual));
				break;
			case 1://POINTS

				try {
					double totalMoney = Double.parseDouble(content.getFrozen_pay_points()) + Double.parseDouble(content.getPay_points());
					tv_money_main_data.setText(UtilFunction.getInstance().formatMoneyAccount(totalMoney));
				} catch (Exception e) {
					e.printStackTrace();
					tv_money_main_data.setText("N/A");
				}

				tv_money_can_check_data.setText(UtilFunction.getInstance().formatMoneyAccount(content.getPay_points()));
				tv_money_guarantee_data.setText(UtilFunction.getInstance().formatMoneyAccount(content.getFrozen_pay_points()));
				tv_to_exchange.setText(getString(R.string.virtual_to_money));
				break;
			}
		}
	}

	/**
	 * The response is parsed as Exchange2PointsBean for mode 0 and Exchange2MoneyBean for mode 1;
	 * any other mode leaves the response unhandled. Progress is dismissed on both paths before
	 * parsing, so a parse failure still clears it.
	 */
	private void getExchangeConfig(final int mode) {

		BaseStringRequest request = new BaseStringRequest(Method.POST, "http://203.0.113.10:8880/Public/task/", new BaseResponseListener() {
			@Override
			public void onResponse(String response) {
				super.onResponse(response);
				dismissProgressDialog();
				try {
					if (mode == 0) {
						Exchange2PointsBean exchange2PointsBean = new Gson().fromJson(response, Exchange2PointsBean.class);
						if(exchange2PointsBean.getRet()== 200){
							popExchangeDialog(mode, exchange2PointsBean.getData().getContent());
						}else{
							ToastUtil.showToast(MyMoneyActivity.this, exchange2PointsBean.getMsg()==null?"":exchange2PointsBean.getMsg());
						}
					} else if(mode == 1){
						Exchange2MoneyBean exchange2MoneyBean = new Gson().fromJson(response,Exchange2MoneyBean.class);
						if(exchange2MoneyBean.getRet()== 200){
							popExchangeDialog(mode, exchange2MoneyBean.getData().getContent());
						}else{
							ToastUtil.showToast(MyMoneyActivity.this, exchange2MoneyBean.getMsg()==null?"":exchange2MoneyBean.getMsg());
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					ToastUtil.showToast(MyMoneyActivity.this, getResources().getString(R.string.data_error));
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
				// Mode 0 sends "money"; every other mode sends "points".
				String moneyType;
				if (mode == 0) {
					moneyType = "money";
				} else {
					moneyType = "points";
				}

				Map<String, String> map = super.getParams();
				map.put("service", "Config.Index");
				map.put("module_name", "transfer");
				LogUtils.i("getConfig " + " moneyType " + moneyType);

				map.put("money_type", moneyType);

				map.put("token", UtilFunction.getInstance().calParamsMD5(map));

				return map;
			}
		};

		showProgressDialog(null);
		VolleyUtil.getQueue(this).add(request);
	}

	/**
	 * Builds the exchange dialog for the given mode. content must be the config object that
	 * getExchangeConfig parsed for the same mode, because the switch at the end casts it to that
	 * mode's type.
	 */
	private void popExchangeDialog(final int mode, Object content) {

		final AlertDialog dialog = new AlertDialog.Builder(MyMoneyActivity.this).create();

		Window window = dialog.getWindow();

		// An AlertDialog whose view cannot take text input sets FLAG_ALT_FOCUSABLE_IM, which
		// blocks the soft keyboard. Setting a throwaway EditText before show avoids that, so the
		// keyboard works for the custom field.
		dialog.setView(new EditText(MyMoneyActivity.this));

		dialog.show();

		View view = LayoutInflater.from(MyMoneyActivity.this).inflate(R.layout.dialog_exchange_money, null, false);

		// Replaces the whole window content after show, so the placeholder EditText is never
		// visible.
		window.setContentView(view);

		TextView tv_exchange_dialog_title = (TextView) view.findViewById(R.id.tv_exchange_dialog_title);
		TextView tv_exchange_dialog_tips = (TextView) view.findViewById(R.id.tv_exchange_dialog_tips);
		TextView tv_exchange_dialog_money_type = (TextView) view.findViewById(R.id.tv_exchange_dialog_money_type);
		final EditText et_exchange_dialog_money_count = (EditText) view.findViewById(R.id.et_exchange_dialog_money_count);
		final TextView tv_exchange_dialog_real_value = (TextView) view.findViewById(R.id.tv_exchange_dialog_real_value);
		TextView tv_exchange_dialog_cancel = (TextView) view.findViewById(R.id.tv_exchange_dialog_cancel);
		TextView tv_exchange_dialog_confirm = (TextView) view.findViewById(R.id.tv_exchange_dialog_confirm);

		et_exchange_dialog_money_count.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {


			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
				// Truncates any decimal input to its integer part; for example, "12.5" becomes
				// "12". The setText call re-enters this watcher with text that has no dot, so it
				// recurses only once. Input ".5" becomes an empty field.
				if (!TextUtils.isEmpty(charSequence)) {
					if (charSequence.toString().contains(".")) {
						// keep only the integer part
						charSequence = charSequence.toString().split("\\.", -1)[0];

						et_exchange_dialog_money_count.setText(charSequence);
						et_exchange_dialog_money_count.setSelection(charSequence.length());
					}

				}

				// An empty field is previewed as 0 so that parseDouble has a value to read.
				if(TextUtils.isEmpty(charSequence)){
					charSequence = "0";
				}
				// Points convert to cash at 100 to 1, so 250 points preview as 2.5. Cash converts
				// to points at 1 to 100, so 3 previews as 300.
				if (mode == 1) {
					tv_exchange_dialog_real_value.setText(getString(R.string.can_exchange_money, UtilFunction.getInstance().formatMoneyAccount
							(Double.parseDouble(charSequence.toString()) / 100)));
					tv_exchange_dialog_real_value.append(getString(R.string.money_count));
				} else if (mode == 0) {
					tv_exchange_dialog_real_value.setText(getString(R.string.can_exchange_money, UtilFunction.getInstance().formatMoneyAccount
							(Double.parseDouble(charSequence.toString()) * 100)));
					tv_exchange_dialog_real_value.append(getString(R.string.my_virtual_money));
				}
			}

			@Override
			public void afterTextChanged(Editable editable) {


			}
		});

		et_exchange_dialog_money_count.requestFocus();

		// Confirm sends the raw field text and leaves the dialog open; exchangeVirtualAndRemains
		// dismisses it only after the server confirms.
		View.OnClickListener dialogListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				switch (view.getId()) {
					case R.id.tv_exchange_dialog_cancel:
						dialog.dismiss();
						break;
					case R.id.tv_exchange_dialog_confirm:
						exchangeVirtualAndRemains(mode, et_exchange_dialog_money_count.getText().toString(), dialog);
						break;
				}
			}
		};

		tv_exchange_dialog_confirm.setOnClickListener(dialogListener);
		tv_exchange_dialog_cancel.setOnClickListener(dialogListener);

		// Sets mode-specific labels, a zero preview and the transfer rule. Mode 0 shows the
		// minimum cash for converting to points. Mode 1 shows the minimum points and also appends
		// the transfer fee.
		switch (mode) {
			case 0:
				Exchange2PointsBean.Exchange2PointsContent exchange2PointsContent = 
						(Exchange2PointsBean.Exchange2PointsContent) content;
				tv_exchange_dialog_money_type.setText(getString(R.string.money_count));
				et_exchange_dialog_money_count.setHint(getString(R.string.money_count));
				tv_exchange_dialog_real_value.setText(getString(R.string.can_exchange_money, 0));
				tv_exchange_dialog_real_value.append(getString(R.string.my_virtual_money));
				tv_exchange_dialog_title.setText(getString(R.string.money_to_virtual));
				tv_exchange_dialog_tips.setText(getString(R.string.transfer_rules, exchange2PointsContent.getMin_money_turn_red_campbell().getValue()));
				break;
			case 1:
				Exchange2MoneyBean.Exchange2MoneyContent exchange2MoneyContent 
				= (Exchange2MoneyBean.Exchange2MoneyContent) content;
				tv_exchange_dialog_money_type.setText(getString(R.string.my_virtual_money));
				et_exchange_dialog_money_count.setHint(getString(R.string.my_virtual_money));
				tv_exchange_dialog_real_value.setText(getString(R.string.can_exchange_money, 0));
				tv_exchange_dialog_real_value.append(getString(R.string.money_count));
				tv_exchange_dialog_title.setText(getString(R.string.virtual_to_money));
				tv_exchange_dialog_tips.setText(getString(R.string.transfer_rules, exchange2MoneyContent.getMin_red_campbell_turn_money().getValue()));
				tv_exchange_dialog_tips.append(getString(R.string.transfer_fei, exchange2MoneyContent.getRed_campbell_turn_money().getValue()));
				break;
			}

	}

	/**
	 * Empty input is rejected with a toast and no request is made. On ret 200 the server's text is
	 * toasted, the dialog is dismissed and getData reloads both balances. Other rets toast the
	 * server message, and the dialog stays open for a retry.
	 */
	private void exchangeVirtualAndRemains(final int mode, final String count, final Dialog dialog) {

		if(TextUtils.isEmpty(count)){
			ToastUtil.showToast(MyMoneyActivity.this, getString(R.string.please_input_exchange_account));
			return;
		}

		BaseStringRequest request = new BaseStringRequest(Method.POST, "http://203.0.113.10:8880/Public/task/", new BaseResponseListener() {
			@Override
			public void onResponse(String response) {
				super.onResponse(response);
				dismissProgressDialog();
				try {
					ContentTextBean bean = new Gson().fromJson(response, ContentTextBean.class);
					if(bean.getRet()== 200){
						ToastUtil.showToast(MyMoneyActivity.this, bean.getData().getContent());
						dialog.dismiss();
						getData();
					}else{
						ToastUtil.showToast(MyMoneyActivity.this, bean.getMsg());
					}
				} catch (Exception e) {
					e.printStackTrace();
					ToastUtil.showToast(MyMoneyActivity.this, getString(R.string.data_error));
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
				Map<String, String> exchangeMap = super.getParams();
				exchangeMap.put("service", "Takecash.Transfer");
				exchangeMap.put("number", count);

				LogUtils.i("mode is ------" + (mode == 1 ? "points" : "money"));

				// Mode 1 sends "points"; any other mode sends "money".
				exchangeMap.put("money_type", mode == 1 ? "points" : "money");

				exchangeMap.put("token", UtilFunction.getInstance().calParamsMD5(exchangeMap));
				return exchangeMap;
			}
		};

		showProgressDialog(null);

		VolleyUtil.getQueue(this).add(request);
	}

	/**
	 * A result code of 200 from certification (10) or pay-password setup (20) sets the matching
	 * cached flag, so the next withdraw or charge passes without a new status request. When
	 * nothing is cached there is nothing to patch. getData runs after every request code and
	 * result, including cancellations and returns from request 30.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == 200) {
			switch (requestCode) {
				case 10:
					if (realNameContent != null) {
						realNameContent.setIs_realname(1);
					}
					break;
				case 20:
					if (realNameContent != null) {
						realNameContent.setIs_paypasswd(1);
					}
					break;
			}

		}
		getData();

	}

	/**
	 * Each tab swaps the fragment in the shared container, retitles the header and then calls
	 * onTypeChanged so that the figures and MONEY_MODE follow the selection.
	 */
	@Override
	public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
		switch (checkedId) {
			case R.id.rb_my_money_remains:
				showContentFragment(moneyRemainsFragment, R.id.fl_my_money_fragment_container);
				tv_money_main_data_title.setText(getString(R.string.my_money_remains));
				onTypeChanged(0);
				break;
			case R.id.rb_my_money_virtual:
				showContentFragment(moneyVirtualFragment, R.id.fl_my_money_fragment_container);
				tv_money_main_data_title.setText(getString(R.string.my_virtual_money_data));
				onTypeChanged(1);
				break;
		}
	}
}
