/*
 * Displays a paged task list fetched by POST, with pull-to-refresh at both ends, four sort tabs, a
 * keyword search box and a filter screen. Every trigger writes the shared fields page, getwebkind
 * and typeString (or the task_* filter values) and then calls getDataByWeb, whose getParams reads
 * those fields to build sort, keyword or filter parameters. The response handler replaces the list
 * on page 0 and appends to it on later pages, then hands it to the adapter. A failed request steps
 * page back by one, never below 0, and both listeners dismiss the loading dialog shown before each
 * request.
 */
package com.pellelix.mall.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.pellelix.mall.R;
import com.pellelix.mall.adapters.TaskListAdapter;
import com.pellelix.mall.base.BaseActivity;
import com.pellelix.mall.base.BaseErrorListener;
import com.pellelix.mall.base.BaseResponseListener;
import com.pellelix.mall.base.BaseStringRequest;
import com.pellelix.mall.bean.TaskListBean;
import com.pellelix.mall.library.pulltorefresh.library.PullToRefreshBase;
import com.pellelix.mall.library.pulltorefresh.library.PullToRefreshListView;
import com.pellelix.mall.util.DialogFactory;
import com.pellelix.mall.util.LogUtils;
import com.pellelix.mall.util.ToastUtil;
import com.pellelix.mall.util.UtilFunction;
import com.pellelix.mall.util.VolleyUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TaskActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Id of the currently selected sort tab, always one of ll_zonghe, ll_renqi, ll_time or
	 * ll_jiangli; onClick passes it to changeto before overwriting it, so the previously selected
	 * tab goes back to its unselected layout.
	 */
	private int record_tool = R.id.ll_zonghe;
	private TaskListAdapter adapter = null;

	private LinearLayout ll_zonghe;
	private LinearLayout ll_renqi;
	private LinearLayout ll_time;
	private LinearLayout ll_jiangli;
	private LinearLayout ll_zongh; // 总合
	private LinearLayout ll_renq;// 人气
	private LinearLayout ll_tim; // 时间
	private LinearLayout ll_jiangl;// 奖励
	private LinearLayout ll_searc;
	private LinearLayout ll_search;// 搜索
	private PullToRefreshListView mPullRefreshListView;
	private Dialog waiterDailog;
	private ImageView iv_common_back;
	private TextView iv_select;

	private View contentView;
	/**
	 * Set when the filter screen is opened with the shrink animation; onResume uses it to play the
	 * restore animation once, and the flag is cleared when that animation ends.
	 */
	private boolean hasAnimation = false;
	private final int ANIMATION_DURATION = 500;

	private int pos;
	private String task_margin;
	private String task_type;
	private String task_days;
	private String re_type;

	/**
	 * Zero-based page number sent as page_num; pulls move it and failed requests roll it back.
	 */
	private int page = 0;
	private List<TaskListBean.TasksBean> tb = null;
	/**
	 * Holds a sort field name in getwebkind 0 and the typed search keyword in getwebkind 1, so
	 * every switch of mode must overwrite it.
	 */
	private String typeString = "goods_id";
	private EditText mEtSearch = null;

	private TextView mBtnClearSearchText = null;

	private boolean header = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		contentView = LayoutInflater.from(this).inflate(R.layout.activity_task, null, false);
		setContentView(contentView);
		initView();
		setTitleWithBack("任务大厅");
	}

	protected void initView() {
		iv_common_back = (ImageView) findViewById(R.id.img_comment_back);
		ll_zonghe = (LinearLayout) findViewById(R.id.ll_zonghe);
		ll_renqi = (LinearLayout) findViewById(R.id.ll_renqi);
		ll_time = (LinearLayout) findViewById(R.id.ll_time);
		ll_jiangli = (LinearLayout) findViewById(R.id.ll_jiangli);
		ll_zongh = (LinearLayout) findViewById(R.id.ll_zongh);
		ll_renq = (LinearLayout) findViewById(R.id.ll_renq);
		ll_tim = (LinearLayout) findViewById(R.id.ll_tim);
		ll_jiangl = (LinearLayout) findViewById(R.id.ll_jiangl);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		waiterDailog = DialogFactory.createLoadingDialog(this, "请稍等.....");
		/* 搜索布局 */
		mBtnClearSearchText = (TextView) findViewById(R.id.btn_clear_search_text);
		ll_search = (LinearLayout) findViewById(R.id.search);
		ll_search.setVisibility(View.GONE);
		/* 搜索框输入的内容 */
		mEtSearch = (EditText) findViewById(R.id.et_search);// 搜索输入框
		mEtSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			// Shows the clear button only while the box holds text, e.g. typing one character
			// shows it and deleting it hides it again.
			@Override
			public void afterTextChanged(Editable s) {
				int textLength = mEtSearch.getText().length();
				if (textLength > 0) {
					mBtnClearSearchText.setVisibility(View.VISIBLE);
				}else {
					mBtnClearSearchText.setVisibility(View.GONE);
				}

			}
		});
		//清除EditText的内容
		mBtnClearSearchText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mEtSearch.setText("");
				mBtnClearSearchText.setVisibility(View.GONE);
			}
		});


		mEtSearch.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View arg0, int keyCode, KeyEvent event) {
				// Only the key-down half of Enter starts a search, so one press sends one request
				// rather than one for down and one for up.
				if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
					Toast.makeText(TaskActivity.this, mEtSearch.getText().toString().trim(), Toast.LENGTH_LONG).show();
					typeString = mEtSearch.getText().toString().trim();
					LogUtils.e("onKey" + typeString);
					// A search starts over from page 0 in keyword mode; the page-0 response
					// replaces tb in any case.
					tb = new ArrayList<TaskListBean.TasksBean>();
					page = 0;
					getwebkind = 1;
					waiterDailog.show();
					getDataByWeb(page, getwebkind);
				}
				// Returning false leaves the key event unconsumed, so the EditText still gets its
				// default handling of it.
				return false;
			}
		});
		iv_select = (TextView) findViewById(R.id.iv_select);
		iv_common_back.setVisibility(View.VISIBLE);
		iv_select.setVisibility(View.VISIBLE);

		iv_select.setOnClickListener(this);
		ll_zonghe.setOnClickListener(this);
		ll_renqi.setOnClickListener(this);
		ll_renq.setOnClickListener(this);
		ll_time.setOnClickListener(this);
		ll_jiangli.setOnClickListener(this);
		ll_zongh.setOnClickListener(this);
		ll_renq.setOnClickListener(this);
		ll_tim.setOnClickListener(this);
		ll_jiangl.setOnClickListener(this);


		adapter = new TaskListAdapter(this);
		mPullRefreshListView.setAdapter(adapter);
		/*
		 * 获取PullToRefreshListView刷新的数据
		 * **/
		tb = new ArrayList<TaskListBean.TasksBean>();
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-down reloads page 0 in whatever mode getwebkind currently holds; the notify
				// below runs before the asynchronous reply arrives, so it only redraws data
				// already present.
				waiterDailog.show();
				page = 0;
				getDataByWeb(page, getwebkind);
				// 在ListView中填充数据
				if (tb.size() > 0) {
					adapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				waiterDailog.show();
				// Pull-up asks for the next page; if that request fails the listeners decrement
				// page again, e.g. 2 becomes 3 and then returns to 2.
				page++;
				getDataByWeb(page, getwebkind);
				if (tb.size() > 0) {
					adapter.notifyDataSetChanged();
				}
			}
		});
		// BOTH enables the pull-down and pull-up callbacks registered above.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		// First load: page 0 in getwebkind 0 with the sort field "goods_id".
		waiterDailog.show();
		getDataByWeb(page, getwebkind);
	}

	/**
	 * Request mode read by getParams: 0 sorts by typeString, 1 searches with typeString as
	 * keywords, 2 applies the filter values returned by TaskFiltrationActivity.
	 */
	private int getwebkind = 0;

	// 发送请求
	private void getDataByWeb(final int page, final int getwebkind) {
		// The page and getwebkind parameters shadow the fields; the response handler compares the
		// captured page to choose between replace and append, while rollbacks change the field
		// through TaskActivity.this.
		BaseStringRequest stringRequest = new BaseStringRequest(Request.Method.POST, "http://203.0.113.10:8880/Public/task/",
				new BaseResponseListener() {
					@Override
					public void onResponse(String response) {
						super.onResponse(response);
						LogUtils.e("page:" + page + "---keywords:" + typeString + "---response" + response);
						// Ends the pull-to-refresh spinner before parsing, so it stops even when
						// parsing throws.
						mPullRefreshListView.onRefreshComplete();
						try {
							TaskListBean bean = new Gson().fromJson(response, TaskListBean.class);
							if (bean.getRet() == 200) {
								// Page 0 replaces tb with the server's content list; every later
								// page is appended to it.
								if (page == 0) {//刷新
									tb.clear();
									//第一次加载,获取全部数据
									tb = bean.getData().getContent();
								} else {//加载更多
									if (tb == null) {
										//请求错误，数据置空后直接添加
										tb = new ArrayList<TaskListBean.TasksBean>();
									}
									//将数据添加到集合中
									pos = tb.size();
									tb.addAll(bean.getData().getContent());
								}
								LogUtils.i("tb list is " + tb.size());

								adapter.setDataArray(tb);
							} else if (bean.getRet() == 420 && page == 0) { //第一页请求如果无内容,说明数据为空
								tb.clear();
								adapter.setDataArray(tb);//清空集合
								ToastUtil.showToast(TaskActivity.this, getString(R.string.no_result_found));
							} else {
								// Undoes the page step of this failed request, floored at 0, so
								// the next pull-up asks for the same page again.
								TaskActivity.this.page = TaskActivity.this.page - 1 < 0 ? 0 : TaskActivity.this.page - 1;
								ToastUtil.showToast(UtilFunction.getInstance().getContext(), bean.getMsg() == null ? "" : bean.getMsg());
							}
						} catch (Exception e) {
							e.printStackTrace();
							TaskActivity.this.page = TaskActivity.this.page - 1 < 0 ? 0 : TaskActivity.this.page - 1;
							ToastUtil.showToast(TaskActivity.this, getString(R.string.data_error));
						}
						waiterDailog.dismiss();
					}
				},
				new BaseErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						super.onErrorResponse(error);

						TaskActivity.this.page = TaskActivity.this.page - 1 < 0 ? 0 : TaskActivity.this.page - 1;

						mPullRefreshListView.onRefreshComplete();
						waiterDailog.dismiss();
					}
				}, this) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = super.getParams();
				// Every branch sends service, page_num and a page_size of 10, and differs only in
				// its criteria: sort, keywords, or the three filter values.
				switch (getwebkind) {

					case 0:
						map.put("service", "Task.TaskList");
						map.put("sort", typeString);
						map.put("page_num", "" + page);
						map.put("page_size", "10");
						// The token is put last, so calParamsMD5 receives the map with every other
						// parameter already in it.
						map.put("token", UtilFunction.getInstance().calParamsMD5(map));
						break;
					case 1:
						map.put("service", "Task.TaskList");
						map.put("keywords", typeString);
						map.put("page_num", "" + page);
						map.put("page_size", "10");
						map.put("token", UtilFunction.getInstance().calParamsMD5(map));
						break;
					case 2:
						map.put("service", "Task.TaskList");
						map.put("task_margin", task_margin);
						map.put("task_days", task_days);
						map.put("task_type", task_type);
						map.put("page_num", "" + page);
						map.put("page_size", "10");
						map.put("token", UtilFunction.getInstance().calParamsMD5(map));
						break;
				}

				LogUtils.i("taskList - params " + map.toString());

				return map;
			}
		};
		VolleyUtil.getQueue(this).add(stringRequest);
	}

	@Override
	public void onClick(View v) {
		// Tapping an unselected tab layout (ll_zongh, ll_renq, ll_tim, ll_jiangl) swaps it for its
		// selected counterpart, reverts the previous tab through changeto, sets the sort field and
		// reloads from page 0; taps on the selected layouts fall to default and do nothing.
		switch (v.getId()) {
			case R.id.ll_zongh:
				ll_zongh.setVisibility(View.GONE);
				ll_zonghe.setVisibility(View.VISIBLE);
				changeto(record_tool);
				record_tool = R.id.ll_zonghe;
				typeString = "goods_id";
				tb = new ArrayList<TaskListBean.TasksBean>();
				page = 0;
				getwebkind = 0;
				waiterDailog.show();
				getDataByWeb(page, getwebkind);
				break;
			case R.id.ll_renq:
				ll_renq.setVisibility(View.GONE);
				ll_renqi.setVisibility(View.VISIBLE);
				changeto(record_tool);
				record_tool = R.id.ll_renqi;
				typeString = "click_count";
				tb = new ArrayList<TaskListBean.TasksBean>();
				page = 0;
				getwebkind = 0;
				waiterDailog.show();
				getDataByWeb(page, getwebkind);
				break;
			case R.id.ll_tim:
				ll_tim.setVisibility(View.GONE);
				ll_time.setVisibility(View.VISIBLE);
				changeto(record_tool);
				record_tool = R.id.ll_time;
				typeString = "last_update";
				tb = new ArrayList<TaskListBean.TasksBean>();
				page = 0;
				getwebkind = 0;
				waiterDailog.show();
				getDataByWeb(page, getwebkind);
				break;
			case R.id.ll_jiangl:
				ll_jiangl.setVisibility(View.GONE);
				ll_jiangli.setVisibility(View.VISIBLE);
				changeto(record_tool);
				record_tool = R.id.ll_jiangli;
				typeString = "red_campbell";
				tb = new ArrayList<TaskListBean.TasksBean>();
				page = 0;
				getwebkind = 0;
				waiterDailog.show();
				getDataByWeb(page, getwebkind);
				break;
			case R.id.iv_select:
				Animation animation = AnimationUtils.loadAnimation(this, R.anim.anim_activity_scale_small);
				animation.setDuration(ANIMATION_DURATION);
				animation.setFillAfter(true);

				// Shrinks the whole content view with fillAfter so it stays small while the filter
				// screen is on top; onResume restores it.
				hasAnimation = true;
				contentView.startAnimation(animation);
				final Intent intent = new Intent(this, TaskFiltrationActivity.class);
				// Request code 100 is the one matched in onActivityResult.
				startActivityForResult(intent, 100);
				break;
			default:
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 200 is the result code TaskFiltrationActivity sets on commit, so closing that screen any
		// other way leaves the list untouched; the extras hold the chosen option indexes as
		// strings.
		if (requestCode == 100 && resultCode == 200) {
			task_margin = data.getStringExtra("guaranteePosition");
			task_type = data.getStringExtra("taskTypePosition");
			task_days = data.getStringExtra("taskDurationPosition");

			page = 0;
			getwebkind = 2;
			waiterDailog.show();
			getDataByWeb(0, getwebkind);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// hasAnimation is set only when the filter screen is opened, so a normal start or resume
		// plays nothing.
		if (hasAnimation) {
			Animation animation = AnimationUtils.loadAnimation(this, R.anim.anim_activity_scale_origin);
			animation.setDuration(ANIMATION_DURATION);
			animation.setFillAfter(true);
			animation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// Clearing the animation at its end removes the fillAfter transform, and
					// resetting the flag stops the next resume from replaying it.
					contentView.clearAnimation();
					hasAnimation = false;
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}
			});
			contentView.startAnimation(animation);
		}
	}

	/**
	 * Reverts the tab whose selected-layout id is given by showing its unselected layout and
	 * hiding the selected one; any other id changes nothing.
	 */
	public void changeto(int id) {
		if (id == R.id.ll_zonghe) {
			ll_zongh.setVisibility(View.VISIBLE);
			ll_zonghe.setVisibility(View.GONE);
		}
		if (id == R.id.ll_renqi) {
			ll_renq.setVisibility(View.VISIBLE);
			ll_renqi.setVisibility(View.GONE);
		}
		if (id == R.id.ll_time) {
			ll_tim.setVisibility(View.VISIBLE);
			ll_time.setVisibility(View.GONE);
		}
		if (id == R.id.ll_jiangli) {
			ll_jiangl.setVisibility(View.VISIBLE);
			ll_jiangli.setVisibility(View.GONE);
		}
	}

}
