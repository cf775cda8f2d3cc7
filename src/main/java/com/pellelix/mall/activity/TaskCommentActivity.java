/*
 * Collects a text comment for a goods id passed in the launching intent and submits it by POST as
 * service TaskComment.Add. The submit button checks the text, shows the loading dialog and queues
 * the request. A ret of 200 shows a thank-you toast and closes the screen, 420 shows nothing, and
 * other codes show a failure toast; both listeners cancel the dialog.
 */
package com.pellelix.mall.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.pellelix.mall.bean.TaskCommentResultBean;
import com.pellelix.mall.util.DialogFactory;
import com.pellelix.mall.util.LogUtils;
import com.pellelix.mall.util.ToastUtil;
import com.pellelix.mall.util.UtilFunction;
import com.pellelix.mall.util.VolleyUtil;

import java.util.Map;

public class TaskCommentActivity extends BaseActivity {

	private ImageView img_ts_comment_back;

	private EditText et_ts_connent;

	private TextView tv_ts_comment_title;

	private TextView iv_ts_comment_submit;

	/**
	 * Text captured at submit time; getParams reads it, so it is set before the request is queued.
	 */
	private String commentConnent;

	private String pIntent_goodid;

	private Dialog waiterDailog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_task_comment);
		initView();
	}

	private void initView() {
		// Goods id from the "intent_goodid" extra, which getParams sends as goods_id.
		pIntent_goodid = getIntent().getStringExtra("intent_goodid");

		LogUtils.e(pIntent_goodid+"");

		img_ts_comment_back = (ImageView) findViewById(R.id.img_ts_comment_back);
		et_ts_connent = (EditText) findViewById(R.id.et_ts_connent);
		tv_ts_comment_title = (TextView) findViewById(R.id.tv_ts_comment_title);
		iv_ts_comment_submit = (TextView) findViewById(R.id.iv_ts_comment_submit);

		/*为透明状态栏设置actionbar内边距*/
		setActionBarPaddingForTransParentStatusBar(R.id.rl_task_comment_actionbar);

		img_ts_comment_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		iv_ts_comment_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				commentConnent = et_ts_connent.getText().toString();
				// Only an exactly empty string is rejected; text made of spaces alone is
				// submitted.
				if (commentConnent.equals("")) {
					ToastUtil.showToast(TaskCommentActivity.this, "请填写内容");
				} else {
					waiterDailog.show();
					getCM_DataByNetWork();
				}
			}
		});

		// Created after the listeners are set, which works because the submit listener only reads
		// it on a later click.
		waiterDailog = DialogFactory.createLoadingDialog(this, "请稍等.....");

	}

	private void getCM_DataByNetWork() {
		BaseStringRequest stringRequest = new BaseStringRequest(Request.Method.POST, "http://203.0.113.10:8880/Public/task/",
				new BaseResponseListener() {
					@Override
					public void onResponse(String response) {
						LogUtils.e("response----"+response);
						super.onResponse(response);
						try {
							TaskCommentResultBean bean = new Gson().fromJson(response, TaskCommentResultBean.class);

							if (bean.getRet() == 200) {
								ToastUtil.showToast(TaskCommentActivity.this,"感谢您提交，我们会尽快审核~");
								// Only success closes the screen; every other outcome keeps it
								// open with the typed text in place.
								finish();
							}else if (bean.getRet()==420){

							}else {
								ToastUtil.showToast(TaskCommentActivity.this, "评论提交失败");
							}
						} catch (Exception e) {
							e.printStackTrace();
							ToastUtil.showToast(TaskCommentActivity.this, getString(R.string.data_error));
						}
						waiterDailog.cancel();
					}
				},
				new BaseErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						super.onErrorResponse(error);
						waiterDailog.cancel();
					}
				}, this
		) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = super.getParams();
				map.put("service", "TaskComment.Add");
				map.put("goods_id", pIntent_goodid);
				map.put("content", commentConnent);
				// The token is added last, so calParamsMD5 receives the map already holding
				// service, goods_id and content.
				map.put("token", UtilFunction.getInstance().calParamsMD5(map));
				return map;
			}
		};

		VolleyUtil.getQueue(this).add(stringRequest);

	}
}
