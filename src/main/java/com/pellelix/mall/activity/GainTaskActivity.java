/*
 * Shows one task passed in the Intent as the serializable extra "bn", lets the user step how many
 * times to claim it, and on confirm posts a claim request. initViews fills the text views and
 * loads the goods image through Volley with an in-memory bitmap cache. onClick handles the count
 * stepper, closing and confirming, and TaskByNetWork sends the POST and shows the server's message
 * in a toast. The count starts at 1 and is kept by the stepper between 1 and the task's
 * limit_receive_count.
 */
package com.pellelix.mall.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.LruCache;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.google.gson.Gson;
import com.pellelix.mall.R;
import com.pellelix.mall.base.BaseActivity;
import com.pellelix.mall.base.BaseErrorListener;
import com.pellelix.mall.base.BaseResponseListener;
import com.pellelix.mall.base.BaseStringRequest;
import com.pellelix.mall.bean.TaskDetailedBean;
import com.pellelix.mall.bean.TaskGainBean;
import com.pellelix.mall.util.DialogFactory;
import com.pellelix.mall.util.LogUtils;
import com.pellelix.mall.util.ToastUtil;
import com.pellelix.mall.util.UtilFunction;
import com.pellelix.mall.util.VolleyUtil;

import java.util.Map;

/**
 * @purpose 添加任务
 */
public class GainTaskActivity extends BaseActivity implements View.OnClickListener {
	private ImageView img_task_add;
	private ImageView img_task_reduce;
	private TextView tv_task_shownumber;
	private TextView tv_td_title;
	private TextView tv_td_instruction;
	private TextView tv_task_getmoney;
	private TextView tv_task_suremoney;
	private TextView tv_task_getonly;
	private Button btn_sure;
	/**
	 * The chosen claim count is only displayed; TaskByNetWork does not send it.
	 */
	private int number = 1;
	private ImageView img_taskensure;
	private ImageView tv_td_finishActivity;
	private Dialog waiterDailog;
	private TaskDetailedBean.tasksDetailedBean bn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// bn must be set before initViews, since the field fills read from it; a null extra makes
		// those fills throw inside the try block, where the catch absorbs it.
		bn = (TaskDetailedBean.tasksDetailedBean) getIntent().getSerializableExtra("bn");
		setContentView(R.layout.activity_task_gain);
		initViews();
	}

	private void initViews() {
		/**
		 * volley网络图片缓存
		 *
		 */
		final RequestQueue requestQueue;
		final ImageLoader imageLoader;
		requestQueue = VolleyUtil.getQueue(this);
		tv_td_title = (TextView) findViewById(R.id.tv_td_title);
		tv_td_instruction = (TextView) findViewById(R.id.tv_td_instruction);
		tv_task_shownumber = (TextView) findViewById(R.id.tv_task_shownumber);
		tv_task_getmoney = (TextView) findViewById(R.id.tv_task_getmoney);
		tv_task_suremoney = (TextView) findViewById(R.id.tv_task_suremoney);
		tv_task_getonly = (TextView) findViewById(R.id.tv_task_getonly);
		img_taskensure = (ImageView) findViewById(R.id.img_taskensure);
		tv_td_finishActivity = (ImageView) findViewById(R.id.tv_td_finishActivity);
		img_task_reduce = (ImageView) findViewById(R.id.img_task_reduce);
		img_task_add = (ImageView) findViewById(R.id.img_task_add);
		btn_sure = (Button) findViewById(R.id.btn_sure);
		tv_td_finishActivity.setOnClickListener(this);
		img_task_reduce.setOnClickListener(this);
		img_task_add.setOnClickListener(this);
		btn_sure.setOnClickListener(this);
		/**
		 * 填充任务信息
		 */
		try {
			// The loading dialog is created here, and TaskByNetWork's response handler cancels it.
			waiterDailog = DialogFactory.createLoadingDialog(this, "请稍等.....");
			tv_task_shownumber.setText(String.valueOf(number));
			tv_td_title.setText(bn.getTask_type_name());
			tv_task_getmoney.setText(String.valueOf(bn.getRed_campbell()));
			tv_task_suremoney.setText(bn.getMargin_price());
			tv_task_getonly.setText("单个任务每天限领" + bn.getDay_num() + "次");
			String desc = "";
			String tasktype = bn.getTask_type();
			// A String switch throws NullPointerException on a null task_type, and the catch
			// above absorbs it. Values other than "0" to "4" leave the description empty.
			switch (tasktype) {
			case "0":
				desc = "通过完成分享获取任务奖励";
				break;
			case "1":
				desc = "通过完成邀请好友获取任务奖励";
				break;
			case "2":
				desc = "通过完成观看商品获取任务奖励";
				break;
			case "3":
				desc = "通过完成观看图片获取任务奖励";
				break;
			case "4":
				desc = "通过完成分享任务获取任务奖励";
				break;
			default:
				break;
			}
			tv_td_instruction.setText(desc);

			/**
			 * volley网络图片缓存
			 *
			 */

			imageLoader = new ImageLoader(requestQueue, new BitmapCache());
			ImageLoader.ImageListener listener = ImageLoader.getImageListener(img_taskensure, R.drawable.square_default_loadding_image, R.drawable.square_default_loaderror_image);
			imageLoader.get(bn.getGoods_img(), listener);

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * 添加任务
	 */
	public void TaskByNetWork() {
		// POSTs a claim for bn's goods and reports the outcome in a toast; the error listener only
		// passes on to BaseErrorListener.
		BaseStringRequest stringRequest = new BaseStringRequest(Request.Method.POST, "http://203.0.113.10:8880/Public/task/", new BaseResponseListener() {

			@Override
			public void onResponse(String response) {
				super.onResponse(response);
				LogUtils.e("response>>>>>" + response);
				try {
					TaskGainBean gainBean = new Gson().fromJson(response, TaskGainBean.class);

					// A ret of 200 shows the message nested in data.content; any other ret shows
					// the top-level msg, or empty text when it is null. A parse failure or a null
					// along the way goes to the catch, which shows the generic data error.
					if (gainBean.getRet() == 200) {
						String msg = gainBean.getData().getContent().getMsg();
						ToastUtil.showToast(getApplicationContext(), msg);
					} else {
						if (gainBean.getMsg() == null) {
							ToastUtil.showToast(UtilFunction.getInstance().getContext(),"");
						} else {
							ToastUtil.showToast(UtilFunction.getInstance().getContext(), gainBean.getMsg());
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					ToastUtil.showToast(getApplicationContext(), getString(R.string.data_error));
				}
				// Runs after both the success path and the catch.
				waiterDailog.cancel();
			}

		}, new BaseErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				super.onErrorResponse(error);
			}
		}, null) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// Starts from the base request's parameters. The token is computed over the map
				// after service and goods_id are added but before token itself is put, so it
				// covers those entries and not itself.
				Map<String, String> map = super.getParams(); 
				map.put("service", "Task.ReceiveTask");
				map.put("goods_id", bn.getGoods_id());
				map.put("token", UtilFunction.getInstance().calParamsMD5(map));
				return map;
			}
		};
		VolleyUtil.getQueue(this).add(stringRequest);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_td_finishActivity:
			finish();
			break;
		case R.id.img_task_reduce:
			// Decrements only above 1, so from 2 a tap gives 1, and at 1 a tap shows the minimum
			// warning. A decrement re-enables the add button, which may have been disabled at the
			// limit.
			if (number > 1) {
				number--;
				img_task_add.setClickable(true);
				tv_task_shownumber.setText(String.valueOf(number));
			} else if (number == 0) {
				img_task_add.setClickable(false);
				tv_task_shownumber.setText(String.valueOf(number));
			} else {
				img_task_add.setClickable(true);
				DialogFactory.ToastCenter(this, "领取次数不能小于1");
			}
			break;

		case R.id.img_task_add:
			// limit_receive_count is a string parsed on each tap; with a limit of 3, taps raise 1
			// to 2 to 3, and the next tap disables the add button and shows the limit message.
			if (Integer.parseInt(bn.getLimit_receive_count()) > number) {
				number++;
				tv_task_shownumber.setText(String.valueOf(number));
			} else {
				img_task_add.setClickable(false);
				/**
				 * 提示
				 */
				DialogFactory.ToastCenter(this, "此任务仅限量领取" + bn.getLimit_receive_count() + "次");
			}
			break;

		case R.id.btn_sure:
			// A gonghuo_goods_number of 0 blocks the claim with a message.
			if (bn.getGonghuo_goods_number() == 0) {
				DialogFactory.ToastCenter(this, "此任务已经领完，谢谢关注");
			} else {
				// finish only schedules the teardown, so the request and the "finish" broadcast
				// below still run, the broadcast being sent from the application context.
				finish();// 关闭当前activity
				TaskByNetWork();// 任务领取认证
				/**
				 * 发送广播，进行更新
				 */
				getApplicationContext().sendBroadcast(new Intent("finish"));
			}

			break;
		default:
			break;
		}
	}

	public class BitmapCache implements ImageLoader.ImageCache {

		/**
		 * The capacity is 8 MiB in bytes because sizeOf returns bytes per row times height: a 100
		 * by 100 ARGB_8888 bitmap counts 400 × 100 = 40,000 bytes, and least recently used entries
		 * are evicted once the total passes the limit.
		 */
		private LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
			@Override
			protected int sizeOf(String key, Bitmap value) {

				return value.getRowBytes() * value.getHeight();
			}
		};

		@Override
		public Bitmap getBitmap(String url) {

			return cache.get(url);
		}

		@Override
		public void putBitmap(String url, Bitmap bitmap) {

			cache.put(url, bitmap);
		}

	}
}
