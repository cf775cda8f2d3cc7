/*
 * Shows a comment entry screen with a titled header and a text box. The header's menu view becomes
 * a visible submit button, and tapping it shows a short toast.
 */
package com.pellelix.mall.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pellelix.mall.R;
import com.pellelix.mall.base.BaseActivity;
import com.pellelix.mall.util.ToastUtil;

/**
 * 需要提交评论的界面
 */
public class ToCommentActivity extends BaseActivity {
	/** 提交按钮 */
	private TextView iv_common_menu;
	/** 输入框 */
	private EditText et_comment_content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initViews, because findViewById searches this content view
		// and would return null without it.
		setContentView(R.layout.activity_to_comment);
		initViews();
	}

	/**
	 * 初始化UI
	 */
	private void initViews() {
		setTitleWithBack(R.string.text_comment);
		iv_common_menu = (TextView) findViewById(R.id.iv_common_menu);
		et_comment_content = (EditText) findViewById(R.id.et_comment_content);

		// Showing and relabelling the header's menu slot here turns it into this screen's submit
		// control.
		iv_common_menu.setVisibility(View.VISIBLE);
		iv_common_menu.setText(getString(R.string.commit));
		iv_common_menu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ToastUtil.showToast(ToCommentActivity.this, "To commit Comment");
			}
		});
	}
}
