/*
 * Shows the outcome of a withdrawal from the intent extras "mode", "amount", "fee" and a
 * serialized bank entry, and returns result 200 when the finish button is tapped. The bank line
 * combines the bank name with the formatted card tail number. Any mode other than "money" is
 * treated as points mode: the amount divided by 100 is shown as money, and an extra row shows the
 * raw points and fee. Money mode hides that row and shows the amount with its fee.
 */
package com.pellelix.mall.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pellelix.mall.R;
import com.pellelix.mall.base.BaseActivity;
import com.pellelix.mall.bean.BankIndexBean;
import com.pellelix.mall.util.UtilFunction;

/**
 * 提现详情
 */
public class WithdrawDetailActivity extends BaseActivity {
	/** 完成 */
	private TextView tv_withdraw_finish;
	/** 银行卡 */
	private TextView bankInfo;
	/** 提现金额 */
	private TextView amountView;
	/** 虚拟金额 */
	private TextView virtualAmount;
	private LinearLayout virtualLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_withdraw_commit);

		initViews();
	}

	private void initViews() {
		setTitleWithBack(R.string.withdraw_detail);

		tv_withdraw_finish = (TextView) findViewById(R.id.tv_withdraw_finish);
		bankInfo = (TextView) findViewById(R.id.tv_bank_info);
		amountView = (TextView) findViewById(R.id.tv_withdraw_money);
		virtualAmount = (TextView) findViewById(R.id.tv_withdraw_virtual);
		virtualLayout = (LinearLayout) findViewById(R.id.ll_virtual_layout);
		String modeType = getIntent().getStringExtra("mode");
		String amount = getIntent().getStringExtra("amount");
		String fee = getIntent().getStringExtra("fee");
		
		// A missing extra yields null, which leaves the bank line empty.
		BankIndexBean.BankIndexContent userBank = (BankIndexBean.BankIndexContent) getIntent().getSerializableExtra("bank");

		StringBuffer cardInfo = new StringBuffer();
		if (userBank != null) {
			cardInfo.append(userBank.getBank_name() + " ");
			cardInfo.append(getString(R.string.bank_card_end_num, userBank.getEnd()));
		}
		bankInfo.setText(cardInfo);
		// A missing or empty mode counts as points mode.
		if (TextUtils.isEmpty(modeType) || !"money".equals(modeType)) {
			// 提现模式为积分模式
			virtualLayout.setVisibility(View.VISIBLE);
			try {
				// For example, an amount of "1500" becomes 15.0 before formatting. A null or
				// non-numeric amount throws, the empty catch swallows it, and amountView keeps its
				// layout text.
				float moneyNums = Float.parseFloat(amount) / 100;
				String moneyFormat = UtilFunction.getInstance().formatMoneyAccount(moneyNums);
				amountView.setText(moneyFormat);
			} catch (Exception e) {

			}
			virtualAmount.setText(amount);
			// The fee, or "N/A" when absent, joined with the virtual-money unit, fills the
			// include_fee format string appended after the points amount.
			virtualAmount.append(getString(R.string.include_fee, (fee == null ? "N/A" : fee) + getString(R.string.my_virtual_money)));
		} else {
			// 提现模式为现金模式
			virtualLayout.setVisibility(View.GONE);
			amountView.setText(amount);
			// Same fee suffix as in points mode, but with the money unit, appended directly after
			// the cash amount.
			amountView.append(getString(R.string.include_fee, (fee == null ? "N/A" : fee) + getString(R.string.money_yin)));
		}
		tv_withdraw_finish.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Result code 200 tells the caller the user acknowledged the withdrawal screen.
				setResult(200);
				finish();
			}
		});
	}

}
