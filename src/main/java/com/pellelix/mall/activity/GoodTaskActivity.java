/*
 * Loads a goods page for one task, counts down on screen and then reports the task complete.
 * onCreate reads the task id and type and requests the page addresses. A good reply loads one of
 * four addresses into the WebView and starts the shared tick runnable. The runnable re-posts
 * itself each second until timeCount reaches zero, then sends the completion request. onPause and
 * onDestroy remove pending ticks, and onResume re-posts one only once the addresses have been
 * received.
 */
package com.pellelix.mall.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.google.gson.Gson;
import com.pellelix.mall.R;
import com.pellelix.mall.base.BaseErrorListener;
import com.pellelix.mall.base.BaseResponseListener;
import com.pellelix.mall.base.BaseStringRequest;
import com.pellelix.mall.bean.ContentTextBean;
import com.pellelix.mall.bean.GoodTaskBean;
import com.pellelix.mall.util.ToastUtil;
import com.pellelix.mall.util.UtilFunction;
import com.pellelix.mall.util.VolleyUtil;

import java.util.Map;

/**
 * 看商品任务: shows the goods page of the chosen category ("taskType" 0 团购, 1 男装, 2 童装, 3 女装)
 * for a countdown, then completes the task and returns 200 to the task schedule.
 */
public class GoodTaskActivity extends ActionBarActivity {

	private static final String TASK_URL = "http://203.0.113.10:8880/Public/task/";

	private String taskId;
	/**
	 * Must be 0 to 3: it indexes both the good_task_types title array and the four-entry urls
	 * array, so any other value throws ArrayIndexOutOfBoundsException.
	 */
	private int taskType;
	private WebView goodsPage;
	private TextView timeDisplay;
	/**
	 * Seconds left. Because tick decrements after reading, it shows 30 down to 1, and the tick
	 * that finds 0, about 30 seconds after the first, sends the completion.
	 */
	private int timeCount = 30;
	/**
	 * Set only after the page addresses arrive, so onResume restarts the countdown only for a
	 * loaded task, and a pause before then schedules nothing.
	 */
	private boolean isTimerStarted = false;
	private final Handler handler = new Handler();
	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			if (timeCount > 0) {
				timeDisplay.setText(getString(R.string.task_timer_text, timeCount--));
				handler.postDelayed(this, 1000);
			} else {
				// Nothing is posted again here, so the countdown stops. If completion fails, the
				// screen stays open at zero, and a later onResume runs this branch again.
				completeGoodTask();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_watch_good_or_picture);
		taskId = getIntent().getStringExtra("task_id");
		taskType = getIntent().getIntExtra("taskType", 0);
		goodsPage = (WebView) findViewById(R.id.wv_good_task);
		goodsPage.setWebViewClient(new WebViewClient());
		timeDisplay = (TextView) findViewById(R.id.tv_good_task_time);
		((TextView) findViewById(R.id.tv_comment_title)).setText(getResources().getStringArray(R.array.good_task_types)[taskType]);
		View back = findViewById(R.id.img_comment_back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		getGoodsPage();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pending ticks are removed while the screen is hidden; timeCount keeps its value, so
		// onResume continues from where it stopped.
		handler.removeCallbacks(tick);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (isTimerStarted)
			handler.post(tick);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		handler.removeCallbacks(tick);
	}

	private void getGoodsPage() {
		VolleyUtil.getQueue(this).add(new BaseStringRequest(Request.Method.POST, TASK_URL, new BaseResponseListener() {
			@Override
			public void onResponse(String response) {
				super.onResponse(response);
				GoodTaskBean bean = new Gson().fromJson(response, GoodTaskBean.class);
				// Missing content, a ret other than 200 and missing data all give null, so every
				// failure takes the same toast and the timer never starts.
				GoodTaskBean.GoodTaskContent content = bean.getRet() == 200 && bean.getData() != null ? bean.getData().getContent() : null;
				if (content == null) {
					ToastUtil.showToast(GoodTaskActivity.this, bean.getMsg() != null ? bean.getMsg() : getString(R.string.good_task_data_error));
					return;
				}
				// Positions 0 to 3 follow the taskType codes, so reordering this array changes
				// which page each task type shows.
				String[] urls = {content.getTuangou(), content.getNanzhuang(), content.getTongzhuang(), content.getNvzhuang()};
				goodsPage.loadUrl(urls[taskType]);
				isTimerStarted = true;
				handler.post(tick);
			}
		}, new BaseErrorListener(), this) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> mHashMap = super.getParams();
				mHashMap.put("service", "Task.GoodTask");
				mHashMap.put("task_id", taskId);
				// The token is computed over the map after service and task_id are in it, so it
				// must stay the last entry; anything put afterwards is not covered by it.
				mHashMap.put("token", UtilFunction.getInstance().calParamsMD5(mHashMap));
				return mHashMap;
			}
		});
	}

	private void completeGoodTask() {
		VolleyUtil.getQueue(this).add(new BaseStringRequest(Request.Method.POST, TASK_URL, new BaseResponseListener() {
			@Override
			public void onResponse(String response) {
				super.onResponse(response);
				ContentTextBean result = new Gson().fromJson(response, ContentTextBean.class);
				if (result.getRet() == 200) {
					ToastUtil.showToast(GoodTaskActivity.this, result.getData().getContent());
					// Result code 200 tells the calling screen that the task was completed.
					setResult(200);
					finish();
				} else {
					// The countdown is not restarted, so the screen stays open at zero showing the
					// server message.
					ToastUtil.showToast(GoodTaskActivity.this, result.getMsg());
				}
			}
		}, new BaseErrorListener(), this) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> mHashMap = super.getParams();
				mHashMap.put("service", "Usertask.Complete");
				mHashMap.put("task_id", taskId);
				mHashMap.put("token", UtilFunction.getInstance().calParamsMD5(mHashMap));
				return mHashMap;
			}
		});
	}
}
