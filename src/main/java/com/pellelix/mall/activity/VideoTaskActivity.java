/*
 * Plays a video ad task and asks the server to credit it after a 30-second countdown. onCreate
 * fetches the video address with a POST. On success it starts playback and a single-thread
 * scheduled executor that runs ChangeDisplayTime once a second. That runnable posts the remaining
 * seconds to the main-thread handler, which updates the button text. When the count reaches zero,
 * the handler sends the completion request and stops the timer. onPause stops the executor, and
 * onResume starts a new one with the same runnable, so the count carries on from where it stopped.
 */
package com.pellelix.mall.activity;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.lerdian.advertisement.AdBannerView;
import com.lerdian.startmanager.AdSizeManager;
import com.lerdian.view.AdViewListener;
import com.pellelix.mall.R;
import com.pellelix.mall.base.BaseActivity;
import com.pellelix.mall.base.BaseErrorListener;
import com.pellelix.mall.base.BaseResponseListener;
import com.pellelix.mall.base.BaseStringRequest;
import com.pellelix.mall.bean.ContentTextBean;
import com.pellelix.mall.util.LogUtils;
import com.pellelix.mall.util.ToastUtil;
import com.pellelix.mall.util.UtilFunction;
import com.pellelix.mall.util.VolleyUtil;

import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class VideoTaskActivity extends BaseActivity {
	/**
	 * Null whenever no countdown is scheduled; startTimer only creates an executor when this is
	 * null, so two executors never tick at once.
	 */
	private ScheduledExecutorService timer;
	/**
	 * Holds the remaining seconds across pauses; only shutDownTimer clears it, so a new countdown
	 * then starts again at 30.
	 */
	private ChangeDisplayTime changeDisplayRunnable;
	private String task_id;
	private String videoUrl;
	/**
	 * True from the first startTimer until shutDownTimer. onResume uses it to tell a paused
	 * countdown apart from one that never began or has finished.
	 */
	private boolean isTimerStarted = false;
	private Button timeDisplayer;
	private VideoView videoView;
	private ImageView closeButton;
	private LinearLayout adContainer1;
	private LinearLayout adContainer2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_task);
		initViews();
		getVideoPath();
	}

	private void initViews() {
		this.task_id = getIntent().getStringExtra("task_id");
		closeButton = (ImageView) findViewById(R.id.iv_close_videotask);
		adContainer1 = (LinearLayout) findViewById(R.id.ll_video_task_adbanner1);
		adContainer2 = (LinearLayout) findViewById(R.id.ll_video_task_adbanner2);
		timeDisplayer = (Button) findViewById(R.id.btn_video_task_time_display);
		videoView = (VideoView) findViewById(R.id.vv_video_task);
		MediaController mc = new MediaController(this);
		videoView.setMediaController(mc);

		addADView(adContainer1);
		addADView(adContainer2);
		closeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		setActionBarPaddingForTransParentStatusBar(R.id.iv_close_videotask);
	}
	
	
	/**
	 * 添加广告条
	 */
	private void addADView(ViewGroup mAdContainer) {
		AdBannerView mAdbannerView = new AdBannerView(this, AdSizeManager.WRAP_CONTENT,true);
		// 为广告条添加监听器
		mAdbannerView.setAdListener(new AdViewListener() {
			@Override
			public void onSwitchAd(AdBannerView adBannerView) {
			}

			@Override
			public void onReceivedAdFinished(AdBannerView adBannerView) {
			}

			@Override
			public void onFailedReceivedAd(AdBannerView adBannerView) {
			}
		});
		mAdContainer.addView(mAdbannerView);
	}

	/**
	 * Created on the main thread with the activity, so handleMessage runs on the UI thread and may
	 * touch views, while the executor thread only sends messages. Message what 1 carries the
	 * remaining seconds in arg1. Starting from 30, ticks show 30 down to 1, and the tick carrying
	 * 0 completes the task about 30 seconds after start.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				if (msg.arg1 > 0) {
					timeDisplayer.setText(getString(R.string.task_timer_text, msg.arg1));
				} else {
					// 完成任务
					completeVideoTask(task_id);
					// Stops the executor and drops the runnable so ticks stop arriving after
					// completion has been requested.
					shutDownTimer();
				}
			}
		}
	};

	@Override
	protected void onPause() {
		super.onPause();
		// Pausing keeps the runnable and isTimerStarted, so the countdown can resume with its
		// remaining count.
		pauseTimer();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Restarts only a countdown that began and has not finished. Playback restarts whenever
		// the view is not playing.
		if (isTimerStarted) {
			startTimer();
		}
		if (!videoView.isPlaying()) {
			videoView.start();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		shutDownTimer();
	}

	/**
	 * 开启计时
	 */
	private void startTimer() {
		if (timer == null) {
			timer = Executors.newSingleThreadScheduledExecutor();
			if (changeDisplayRunnable == null) {
				// 30 is the countdown length in seconds.
				changeDisplayRunnable = new ChangeDisplayTime(30, handler);
			}
			// An initial delay of 0 makes the first tick show the full count at once, then one
			// tick per second.
			timer.scheduleAtFixedRate(changeDisplayRunnable, 0, 1, TimeUnit.SECONDS);
			isTimerStarted = true;
		}
	}

	/**
	 * 暂停计时
	 */
	private void pauseTimer() {
		// shutdown lets a running tick finish but schedules no new ones. The count survives in
		// changeDisplayRunnable.
		if (timer != null && !timer.isTerminated()) {
			timer.shutdown();
			timer = null;
		}
	}

	/**
	 * 完成计时
	 */
	private void shutDownTimer() {
		// Unlike pauseTimer, this also resets the flag and runnable, so onResume will not restart
		// the countdown.
		if (timer != null && !timer.isTerminated()) {
			timer.shutdown();
			timer = null;
			isTimerStarted = false;
			changeDisplayRunnable = null;
		}
	}

	/** 请求视频地址并开始播放 */
	private void getVideoPath() {

		// The response is parsed as ContentTextBean: ret 200 means success, and data.content holds
		// the video URL. A parse failure or missing data throws into the catch, which shows a
		// data-error toast. Any other ret leaves the screen without video or timer.
		BaseStringRequest taskRequest = new BaseStringRequest(Request.Method.POST, "http://203.0.113.10:8880/Public/task/", new BaseResponseListener() {

			@Override
			public void onResponse(String result) {
				super.onResponse(result);
				// The progress dialog shown before enqueueing is dismissed by both the success and
				// error listeners.
				dismissProgressDialog();
				try {
					Gson gson = new Gson();
					ContentTextBean videoResponse = gson.fromJson(result, ContentTextBean.class);
					if (videoResponse.getRet() == 200) {
						videoUrl = videoResponse.getData().getContent();
						LogUtils.i("url is " + videoResponse.getData().getContent());
						videoView.setVideoURI(Uri.parse(videoUrl));
						videoView.start();
						startTimer();
					}
				} catch (Exception e) {
					e.printStackTrace();
					ToastUtil.showToast(VideoTaskActivity.this, getString(R.string.data_error));
				}
			}
		}, new BaseErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				super.onErrorResponse(error);
				dismissProgressDialog();
			}
		}, VideoTaskActivity.this) {

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// The base map comes first, then service is added, then token is computed by
				// calParamsMD5 over the map. Any parameter added after the token line would be
				// left out of that computation.
				Map<String, String> params = super.getParams();

				params.put("service", "Ad.VideoAd");

				params.put("token", UtilFunction.getInstance().calParamsMD5(params));
				return params;
			}

		};
		// The dialog is shown before the request is queued, so a fast response cannot dismiss it
		// before it appears.
		showProgressDialog(null);
		VolleyUtil.getQueue(VideoTaskActivity.this).add(taskRequest);

	}

	/**
	 * 完成所选择的Video Task 并且request积分
	 */
	private void completeVideoTask(final String taskId) {
		// On ret 200 it shows data.content as a toast, returns result 200 and finishes. Any other
		// ret shows the server's msg, and a parse failure shows the data-error toast.
		BaseStringRequest taskRequest = new BaseStringRequest(Request.Method.POST, "http://203.0.113.10:8880/Public/task/", new BaseResponseListener() {

			@Override
			public void onResponse(String result) {
				super.onResponse(result);
				dismissProgressDialog();
				try {
					Gson gson = new Gson();
					ContentTextBean completeResponse = gson.fromJson(result, ContentTextBean.class);
					if (completeResponse.getRet() == 200) {
						ToastUtil.showToast(VideoTaskActivity.this, completeResponse.getData().getContent());
						setResult(200);
						finish();
					} else {
						ToastUtil.showToast(VideoTaskActivity.this, completeResponse.getMsg());
					}
				} catch (Exception e) {
					e.printStackTrace();
					ToastUtil.showToast(VideoTaskActivity.this, getString(R.string.data_error));
				}
			}
		}, new BaseErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				super.onErrorResponse(error);
				dismissProgressDialog();
			}
		}, VideoTaskActivity.this) {

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = super.getParams();

				params.put("service", "Usertask.Complete");
				// taskId is final so the anonymous subclass can read it; it comes from the
				// "task_id" intent extra.
				params.put("task_id", taskId);

				// The token is computed after service and task_id are in the map, so both are
				// included in its input.
				params.put("token", UtilFunction.getInstance().calParamsMD5(params));
				return params;
			}

		};
		showProgressDialog(null);
		VolleyUtil.getQueue(VideoTaskActivity.this).add(taskRequest);
	}

	/**
	 * Runs on the executor thread. Each run sends the current count and then decrements it, so
	 * counts go 30, 29, … 0, −1 for as long as the runnable stays scheduled.
	 */
	private class ChangeDisplayTime implements Runnable {
		private int timeCount;
		private Handler handler;

		public ChangeDisplayTime(int timeCount, Handler handler) {
			this.timeCount = timeCount;
			this.handler = handler;
		}

		public int getTimeCount() {
			return timeCount;
		}

		public void setTimeCount(int timeCount) {
			this.timeCount = timeCount;
		}

		@Override
		public void run() {
			// obtainMessage takes a message from the pool already targeted at this handler.
			Message msg = handler.obtainMessage();
			msg.what = 1;
			msg.arg1 = timeCount;
			handler.sendMessage(msg);
			LogUtils.i("Pic Task timer schedualed " + " && timeCount is " + timeCount);
			timeCount--;
		}
	}

}
