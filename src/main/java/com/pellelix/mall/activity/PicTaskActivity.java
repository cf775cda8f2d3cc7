/*
 * Shows a timed picture task: it fetches a list of task images from the server, pages through them
 * in a ViewPager under a 30-second countdown, and reports the task complete when the countdown
 * reaches zero. onCreate builds the views and two ad banners, then posts the list request; a
 * successful response fills the pager and starts a one-second ScheduledExecutorService tick. Each
 * tick runs ChangeDisplayTime off the main thread, which only posts the current count to handler;
 * handler updates the countdown button, turns pages, and at zero calls completePicTask and stops
 * the timer. onPause and onResume stop and restart the executor but keep the same runnable, so the
 * count resumes rather than restarting.
 */
package com.pellelix.mall.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.lerdian.advertisement.AdBannerView;
import com.lerdian.startmanager.AdSizeManager;
import com.lerdian.view.AdViewListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.pellelix.mall.R;
import com.pellelix.mall.adapters.ViewPagerAdapter;
import com.pellelix.mall.base.BaseActivity;
import com.pellelix.mall.base.BaseErrorListener;
import com.pellelix.mall.base.BaseResponseListener;
import com.pellelix.mall.base.BaseStringRequest;
import com.pellelix.mall.bean.ContentTextBean;
import com.pellelix.mall.bean.PicTaskBean;
import com.pellelix.mall.library.viewpagerindicator.CirclePageIndicator;
import com.pellelix.mall.util.LogUtils;
import com.pellelix.mall.util.ToastUtil;
import com.pellelix.mall.util.UtilFunction;
import com.pellelix.mall.util.VolleyUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import pl.droidsonroids.gif.GifImageView;

public class PicTaskActivity extends BaseActivity {

    private Button timerDisplayer;
    private ViewPager picTaskViewPager;
    private ImageView closeButton;
    private CirclePageIndicator picTaskIndicator;
    private List<View> viewList = new ArrayList<View>();
    private ViewPagerAdapter viewPagerAdapter;
    /**
     * Set once the task list has loaded successfully, and again by startTimer; onResume uses it to
     * decide whether to restart the countdown, and only shutDownTimer clears it.
     */
    private boolean isTimerStarted = false;
    /**
     * True between onPause and onResume, so a response that arrives while the screen is hidden
     * marks the timer as wanted without starting it.
     */
    private boolean paused;
    /**
     * Non-null only while a countdown is scheduled; pauseTimer and shutDownTimer null it so
     * startTimer builds a new executor, since a shut-down executor can't take new tasks.
     */
    private ScheduledExecutorService timer;
    /**
     * Outlives pauseTimer so its remaining count carries over a pause; shutDownTimer drops it so a
     * later start would begin again at 30.
     */
    private ChangeDisplayTime changeDisplayRunnable;
    private LinearLayout adBanner1;
    private LinearLayout adBanner2;
    /**
     * Task id from the launching intent's "task_id" extra, sent back to the server by
     * completePicTask.
     */
    private String task_id;
    private String taskId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pic_task);
        initViews();
        // Requested after initViews because the response handler fills picTaskViewPager and
        // picTaskIndicator, which must already be looked up.
        getTaskDataFromServer();
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
        // Stops the ticks while hidden; the runnable keeps its count, so onResume continues from
        // where it stopped.
        pauseTimer();
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        // Only restarts if the task data already loaded; before that, the response handler starts
        // the timer itself.
        if (isTimerStarted) {
            startTimer();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Final stop; also drops the runnable so no countdown state is left behind.
        shutDownTimer();
    }

    private void initViews() {
        task_id = getIntent().getStringExtra("task_id");
        timerDisplayer = (Button) findViewById(R.id.btn_time_display);
        closeButton = (ImageView) findViewById(R.id.iv_close_pictask);
        picTaskViewPager = (ViewPager) findViewById(R.id.vp_pic_task);
        picTaskIndicator = (CirclePageIndicator) findViewById(R.id.vpi_pic_task);
        adBanner1 = (LinearLayout) findViewById(R.id.ll_pic_task_adbanner1);
        adBanner2 = (LinearLayout) findViewById(R.id.ll_pic_task_adbanner2);

        setActionBarPaddingForTransParentStatusBar(R.id.iv_close_pictask);
        addADView(adBanner1);
        addADView(adBanner2);
        closeButton.setOnClickListener(onClickListener);
    }

    /**
     * Creates one ad banner view and adds it to the given container; all three listener callbacks
     * are empty, so ad switches and load failures trigger nothing on this screen.
     */
    private void addADView(final ViewGroup mAdContainer) {
        AdBannerView adBannerView = new AdBannerView(this, AdSizeManager.WRAP_CONTENT, true);
        adBannerView.setAdListener(new AdViewListener() {
            @Override
            public void onSwitchAd(AdBannerView adBannerView) {//轮播到下一条广告时的回调
            }

            @Override
            public void onReceivedAdFinished(AdBannerView view) {
            }

            @Override
            public void onFailedReceivedAd(AdBannerView view) {//广告条加载失败的回调

            }
        });
        mAdContainer.addView(adBannerView);
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_close_pictask:
                    // Result code 200 is the same one completePicTask sets, so the caller gets 200
                    // whether the user closes early or finishes the task.
                    PicTaskActivity.this.setResult(200);
                    PicTaskActivity.this.finish();
                    break;
                default:
                    break;

            }
        }
    };

    /**
     * Rebuilds the pager pages from the server content: one GifImageView per entry of getIndex(),
     * each handing the entry's getAd_code() value to ImageLoader as the image to display.
     */
    private void initViewPager(PicTaskBean.PicTaskData.PicTaskContent mADContents) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        if (viewList == null) {
            viewList = new ArrayList<View>();
        }
        // Cleared before filling so a repeated call replaces the pages instead of appending
        // duplicates.
        viewList.clear();
        // IN_SAMPLE_INT downsampling and RGB_565 (2 bytes per pixel instead of 4 for ARGB_8888)
        // keep decoded images small; the two drawables cover the loading and failure states.
        DisplayImageOptions mOption = new DisplayImageOptions.Builder()
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(true)
                .showImageOnLoading(R.drawable.rectangle_default_loadding_image)
                .showImageOnFail(R.drawable.rectangle_default_loaderror_image)
                .build();
        for (int i = 0; i < mADContents.getIndex().size(); i++) {
            GifImageView imageView = new GifImageView(UtilFunction.getInstance().getContext());
            imageView.setLayoutParams(params);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setAdjustViewBounds(true);
            ImageLoader.getInstance().displayImage(mADContents.getIndex().get(i).getAd_code(), imageView, mOption);
            viewList.add(imageView);
        }

        // The adapter is created once and handed the refreshed list; setting it again on the pager
        // and indicator makes both pick up the new page count.
        if (viewPagerAdapter == null) {
            viewPagerAdapter = new ViewPagerAdapter();
        }
        viewPagerAdapter.setViewList(viewList);
        picTaskViewPager.setAdapter(viewPagerAdapter);
        picTaskIndicator.setViewPager(picTaskViewPager);
        picTaskIndicator.notifyDataSetChanged();
        // Measuring with UNSPECIFIED specs yields the indicator's natural size for the current
        // page count, which is then set as its minimum width and height.
        int wl = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int hl = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        picTaskIndicator.measure(wl, hl);
        int h = picTaskIndicator.getMeasuredHeight();
        int w = picTaskIndicator.getMeasuredWidth();
        picTaskIndicator.setMinimumHeight(h);
        picTaskIndicator.setMinimumWidth(w);
    }

    /**
     * Asks the server for the task's ad list; on ret 200 it fills the pager and starts the
     * countdown, otherwise it toasts the server message. A parse failure or a reply without data
     * lands in the catch and shows the generic data error; a network error only dismisses the
     * progress dialog, so the timer never starts.
     */
    private void getTaskDataFromServer() {
        BaseStringRequest mRequest = new BaseStringRequest(Request.Method.POST, "http://203.0.113.10:8880/Public/task/", new BaseResponseListener() {
            @Override
            public void onResponse(String response) {
                super.onResponse(response);
                dismissProgressDialog();
                try {
                    PicTaskBean mResponseResult = (new Gson()).fromJson(response, PicTaskBean.class);
                    if (mResponseResult.getRet() == 200) {
                        initViewPager(mResponseResult.getData().getContent());
                        // Marked before the paused check so that, if the screen is hidden right
                        // now, onResume starts the timer later.
                        isTimerStarted = true;
                        if (!paused) {
                            startTimer();
                        }
                    } else {
                        ToastUtil.showToast(PicTaskActivity.this, mResponseResult.getMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.showToast(PicTaskActivity.this, PicTaskActivity.this.getString(R.string.data_error));
                }
            }
        }, new BaseErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                super.onErrorResponse(volleyError);
                dismissProgressDialog();
            }
        }, this) {
            // Adds the service name and ad type to the base parameters, then the token last,
            // computed from the map once those entries are in place.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> mHashMap = super.getParams();
                mHashMap.put("service", "Ad.AdList");
                mHashMap.put("ad_type", "task");
                mHashMap.put("token", UtilFunction.getInstance().calParamsMD5(mHashMap));
                return mHashMap;
            }
        };
        showProgressDialog(null);
        VolleyUtil.getQueue(this).add(mRequest);
    }

    /**
     * Does nothing while a timer exists, so calls from both onResume and the response can't
     * schedule two tickers; initial delay 0 posts the current count at once, then once per second.
     */
    private void startTimer() {
        if (timer == null) {
            timer = Executors.newSingleThreadScheduledExecutor();
            // Reused across pauses; a new one starting at 30 is made only on the first start or
            // after shutDownTimer cleared it.
            if (changeDisplayRunnable == null) {
                changeDisplayRunnable = new ChangeDisplayTime(30, handler);
            }
            timer.scheduleAtFixedRate(changeDisplayRunnable, 0, 1, TimeUnit.SECONDS);
            isTimerStarted = true;
        }
    }

    /**
     * Unlike shutDownTimer, leaves isTimerStarted and changeDisplayRunnable set so the countdown
     * can resume.
     */
    private void pauseTimer() {
        if (timer != null && !timer.isTerminated()) {
            timer.shutdown();
            timer = null;
        }
    }

    /**
     * Stops the ticks and forgets the countdown; if no timer exists, for example while paused,
     * nothing is reset.
     */
    private void shutDownTimer() {
        if (timer != null && !timer.isTerminated()) {
            timer.shutdown();
            timer = null;
            isTimerStarted = false;
            changeDisplayRunnable = null;
        }
    }

    /**
     * Runs on the executor thread and touches no views: each run posts its current count as a
     * what=1 message and then decrements, so handler sees 30, 29, ... down to 0, one per second.
     */
    private class ChangeDisplayTime implements Runnable {
        private int timeCount;
        private Handler handler;

        public ChangeDisplayTime(int timeCount, Handler mHandler) {
            this.timeCount = timeCount;
            this.handler = mHandler;
        }

        public int getTimeCount() {
            return timeCount;
        }

        public void setTimeCount(int timeCount) {
            this.timeCount = timeCount;
        }

        @Override
        public void run() {
            Message message = handler.obtainMessage();
            message.what = 1;
            message.arg1 = timeCount;
            handler.sendMessage(message);
            LogUtils.i("Pic Task timer schedualed  && timeCount is " + timeCount);
            // Decremented after posting, so the first message carries the starting value of 30.
            timeCount--;

        }
    }

    /**
     * Created on the main thread along with the activity, so handleMessage runs on the UI thread
     * and may update views; it receives the countdown messages from ChangeDisplayTime.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                if (msg.arg1 > 0) {
                    // Turns the page on every count divisible by 3 except the first value 30: 27,
                    // 24, ..., 3, which is nine page turns per countdown. The adapter is set
                    // before the timer ever starts, so getAdapter() is available here.
                    if ((msg.arg1 != 30) && (msg.arg1 % 3) == 0) {
                        int currentIndex = picTaskViewPager.getCurrentItem();
                        int itemCount = picTaskViewPager.getAdapter().getCount();
                        LogUtils.i("View pager currtent is " + currentIndex);
                        // advance one page, wrapping back to the start after the last one
                        if ((currentIndex + 1) < itemCount) {
                            currentIndex++;
                        } else {
                            // With 4 pages and the last one (index 3) showing, 3 - 4 + 1 gives 0,
                            // the first page.
                            currentIndex = currentIndex - itemCount + 1;
                        }
                        picTaskViewPager.setCurrentItem(currentIndex);
                    }
                    // Shows the remaining seconds through the task_timer_text format string.
                    timerDisplayer.setText(getString(R.string.task_timer_text, msg.arg1));
                } else {
                    // At 0 the task is reported done and the executor stopped; the message for 0
                    // doesn't update the button text, which keeps showing 1.
                    completePicTask(task_id);
                    shutDownTimer();
                }

            }
        }
    };

    /**
     * Reports the finished task to the server; on ret 200 it toasts the server's content text and
     * finishes with result 200, otherwise it toasts the message and stays open with the countdown
     * already stopped.
     */
    private void completePicTask(final String taskId) {
        BaseStringRequest mRequest = new BaseStringRequest(Request.Method.POST, "http://203.0.113.10:8880/Public/task/", new BaseResponseListener() {
            @Override
            public void onResponse(String response) {
                super.onResponse(response);
                dismissProgressDialog();
                try {
                    ContentTextBean mResponseResult = (new Gson()).fromJson(response, ContentTextBean.class);
                    if (mResponseResult.getRet() == 200) {
                        ToastUtil.showToast(PicTaskActivity.this, mResponseResult.getData().getContent());

                        PicTaskActivity.this.setResult(200);
                        PicTaskActivity.this.finish();
                    } else {
                        ToastUtil.showToast(PicTaskActivity.this, mResponseResult.getMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.showToast(PicTaskActivity.this, PicTaskActivity.this.getString(R.string.data_error));
                }
            }
        }, new BaseErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                super.onErrorResponse(volleyError);
                dismissProgressDialog();
            }
        }, this) {
            // The task id joins the service name before the token is added, so it is part of the
            // map the token is computed from.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> mHashMap = super.getParams();
                mHashMap.put("service", "Usertask.Complete");
                mHashMap.put("task_id", taskId);
                mHashMap.put("token", UtilFunction.getInstance().calParamsMD5(mHashMap));
                return mHashMap;
            }
        };
        showProgressDialog(null);
        VolleyUtil.getQueue(this).add(mRequest);
    }
}
