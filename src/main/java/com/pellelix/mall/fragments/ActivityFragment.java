/*
 * Shows a paged, pull-to-refresh list of tasks fetched by POST from a task service, with four sort
 * options and a filter screen. Every fetch goes through getDataByWeb, whose getParams builds the
 * request from getwebkind and the shared fields typeString, page and the task_* filter values, so
 * these must be set before the call. A response either replaces the list (page 0) or appends to
 * it, and the adapter is handed the result. Sort clicks, pull gestures and the filter result each
 * reset or advance page, show the loading dialog and then fetch.
 */
package com.pellelix.mall.fragments;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.pellelix.mall.R;
import com.pellelix.mall.activity.TaskFiltrationActivity;
import com.pellelix.mall.adapters.TaskListAdapter;
import com.pellelix.mall.base.BaseErrorListener;
import com.pellelix.mall.base.BaseFragment;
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

/**
 * 活动Fragment
 */
public class ActivityFragment extends BaseFragment implements View.OnClickListener {

	private View view;
	private LinearLayout ll_zonghe, ll_renqi, ll_time, ll_jiangli;
	private LinearLayout ll_zongh, ll_renq, ll_tim, ll_jiangl;
	/**
	 * Id of the currently highlighted sort layout; it starts on ll_zonghe to match the initial
	 * typeString of goods_id, and changeto uses it to restore the previous option's unselected
	 * look.
	 */
	private int record_tool = R.id.ll_zonghe;
	private TextView iv_select;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_activity, null, false);

		initView();
		return view;
	}

	private Dialog waiterDailog;

	protected void initView() {
		ll_zonghe = (LinearLayout) view.findViewById(R.id.ll_zonghe);
		ll_renqi = (LinearLayout) view.findViewById(R.id.ll_renqi);
		ll_time = (LinearLayout) view.findViewById(R.id.ll_time);
		ll_jiangli = (LinearLayout) view.findViewById(R.id.ll_jiangli);

		ll_zongh = (LinearLayout) view.findViewById(R.id.ll_zongh);
		ll_renq = (LinearLayout) view.findViewById(R.id.ll_renq);
		ll_tim = (LinearLayout) view.findViewById(R.id.ll_tim);
		ll_jiangl = (LinearLayout) view.findViewById(R.id.ll_jiangl);
		mPullRefreshListView = (PullToRefreshListView) view.findViewById(R.id.pull_refresh_list);
		waiterDailog = DialogFactory.createLoadingDialog(getActivity(), null);
		// iv_select is looked up in the host activity's layout, not in this fragment's view, so
		// the activity must contain that id.
		iv_select = (TextView) getActivity().findViewById(R.id.iv_select);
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

		adapter = new TaskListAdapter(getActivity());
		mPullRefreshListView.setAdapter(adapter);
		tb = new ArrayList<TaskListBean.TasksBean>();

		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				waiterDailog.show();
				// Pulling down restarts at page 0, so the response handler replaces the list
				// instead of appending.
				page = 0;
				getDataByWeb(0, getwebkind);
				if (tb.size() > 0) {
					adapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				waiterDailog.show();
				// The counter is advanced before the request; if the request fails, the error
				// listener steps it back, e.g. a failed page 2 returns page to 1.
				getDataByWeb(++page, getwebkind);
				if (tb.size() > 0) {
					adapter.notifyDataSetChanged();
				}
			}
		});
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		waiterDailog.show();
		getDataByWeb(page, getwebkind);
	}

	private TaskListAdapter adapter = null;
	private int page = 0;
	private List<TaskListBean.TasksBean> tb = null;
	private String typeString = "goods_id";
	private PullToRefreshListView mPullRefreshListView;
	private int getwebkind = 0;//0普通查询，1关键字查询，2筛选查询

	/**
	 * Sends one POST for the given page; pageNum only decides replace versus append and the log
	 * text, while the page number actually sent is read from the page field inside getParams, so
	 * callers keep the two equal. Both listeners end by stopping the refresh animation and
	 * dismissing the loading dialog.
	 */
	private void getDataByWeb(final int pageNum, final int getwebkind) {
		BaseStringRequest stringRequest = new BaseStringRequest
				(Request.Method.POST, "http://203.0.113.1:8880/Public/task/",
						new BaseResponseListener() {
							@Override
							public void onResponse(String response) {
								super.onResponse(response);
								LogUtils.e("pageNum:" + pageNum + "---keywords:" + typeString + "---response" + response);
								mPullRefreshListView.onRefreshComplete();
								try {
									TaskListBean bean = new Gson().fromJson(response, TaskListBean.class);
									// A ret of 200 is success: page 0 swaps in the returned
									// content list, and later pages add it to the end, creating
									// the list first if it is null.
									if (bean.getRet() == 200) {
										if (pageNum == 0) {
											tb.clear();
											tb = bean.getData().getContent();
										} else {
											if (tb == null) {
												tb = new ArrayList<TaskListBean.TasksBean>();
											}
											tb.addAll(bean.getData().getContent());
										}
										LogUtils.i("tb list is " + tb.size());
										adapter.setDataArray(tb);
									} else if (bean.getRet() == 420 && pageNum == 0) {
										tb.clear();
										adapter.setDataArray(tb);
										ToastUtil.showToast(UtilFunction.getInstance().
												getContext(), UtilFunction.getInstance().getContext().getString(R.string.no_result_found));
									} else {
										ToastUtil.showToast(UtilFunction.getInstance().
												getContext(), bean.getMsg() == null ? "" : bean.getMsg());
									}
								} catch (Exception e) {
									// Any exception while parsing or reading the bean, such as a
									// missing data object, ends here with a data-error toast, and
									// the dialog below is still dismissed.
									e.printStackTrace();
									ToastUtil.showToast(UtilFunction.getInstance().
											getContext(), UtilFunction.getInstance().getContext().getString(R.string.data_error));
								}
								waiterDailog.dismiss();
							}
						},
						new BaseErrorListener() {
							@Override
							public void onErrorResponse(VolleyError volleyError) {
								super.onErrorResponse(volleyError);
								// Steps page back after a failure so the next pull-up asks for the
								// same page again; the floor at 0 keeps a failed first page from
								// going negative.
								page = page - 1 < 0 ? 0 : page - 1;
								mPullRefreshListView.onRefreshComplete();
								waiterDailog.dismiss();
							}
						}, getActivity()) {
					@Override
					protected Map<String, String> getParams()
							throws AuthFailureError {

						Map<String, String> map = super.getParams();
						switch (getwebkind) {
							case 0:
								//普通查询，0
								map.put("service", "Task.TaskList");
								map.put("sort", typeString);
								map.put("page_num", "" + page);
								map.put("page_size", "10");
								// token is added last because it is computed from the map as
								// filled so far; any field put after it would be left out of that
								// value.
								map.put("token", UtilFunction.getInstance().
										calParamsMD5(map));
								break;
							case 1:
								//关键字查询，1
								map.put("service", "Task.TaskList");
								map.put("keywords", typeString);
								map.put("page_num", "" + page);
								map.put("page_size", "10");
								map.put("token", UtilFunction.getInstance().
										calParamsMD5(map));
								break;
							case 2:
								//筛选查询，2
								map.put("service", "Task.TaskList");
								// Filter mode sends the three values stored by onActivityResult,
								// the only place getwebkind becomes 2, so they are set whenever
								// this case runs.
								map.put("task_margin", task_margin);
								map.put("task_days", task_days);
								map.put("task_type", task_type);
								map.put("page_num", "" + page);
								map.put("page_size", "10");
								map.put("token", UtilFunction.getInstance().
										calParamsMD5(map));
								break;
						}

						LogUtils.i("taskList - params " + map.toString());
						return map;
					}

				};
		VolleyUtil.getQueue(getActivity()).add(stringRequest);
	}


	@Override
	public void onClick(View v) {
		// Each sort option is a pair of layouts. Clicking the short-named one hides it and shows
		// its long-named partner as selected, changeto reverts the previous selection, and then a
		// fresh page-0 normal query runs with that sort key.
		switch (v.getId()) {
			case R.id.ll_zongh:
				ll_zongh.setVisibility(View.GONE);
				ll_zonghe.setVisibility(View.VISIBLE);
				changeto(record_tool);
				record_tool = R.id.ll_zonghe;
				typeString = "goods_id";
				// A new empty list replaces tb before the page-0 fetch, and getwebkind is reset to
				// 0, which drops any active filter.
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
				Intent intent;
				intent = new Intent(getActivity(), TaskFiltrationActivity.class);
				startActivityForResult(intent, 100);
				break;
		}
	}

	private String task_margin;
	private String task_type;
	private String task_days;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request 100 with the result code 200 applies a filter; any other result, such as a
		// cancelled filter screen, leaves the list as it is.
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


	/**
	 * Restores the unselected look of the option whose selected-layout id is given, e.g.
	 * changeto(R.id.ll_time) shows ll_tim and hides ll_time; an id that matches none of the four
	 * does nothing.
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
