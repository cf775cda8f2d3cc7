/*
 * Shows a paged, pull-to-refresh list of tasks fetched from a server, split into three tabs
 * (underway, completed, failed), with a drop-down filter on the underway tab. Every reload goes
 * through getDataByWeb. It POSTs the current type, today_success and page values as form
 * parameters. On reply it replaces or extends mtb and hands that list to the adapter. Tab clicks,
 * filter picks, pulls, onRestart and a result of 200 from the task detail screen each reset or
 * move page and then call getDataByWeb. The shared loading dialog is dismissed by both the success
 * and the error listener, and type and today_success are read when the request builds its
 * parameters.
 */
package com.pellelix.mall.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.pellelix.mall.R;
import com.pellelix.mall.adapters.MyTaskListAdapter;
import com.pellelix.mall.base.BaseActivity;
import com.pellelix.mall.base.BaseErrorListener;
import com.pellelix.mall.base.BaseResponseListener;
import com.pellelix.mall.base.BaseStringRequest;
import com.pellelix.mall.bean.MyTaskBean;
import com.pellelix.mall.bean.MyTaskBean.MyTaskDetailedBean;
import com.pellelix.mall.library.pulltorefresh.library.PullToRefreshBase;
import com.pellelix.mall.library.pulltorefresh.library.PullToRefreshBase.Mode;
import com.pellelix.mall.library.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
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
 * 我的任务界面
 */
public class MyTaskActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * 0--进行中未完成,1--进行中已完成,2--进行中全部
	 */
	private int today_success = 2;

	/**
	 * 进行中未完成
	 */
	private final int MY_TASK_UNDERWAY_UNCOMPLETED = 0;
	/**
	 * 进行中已完成
	 */
	private final int MY_TASK_UNDERWAY_COMPLETED = 1;
	/**
	 * 进行中全部
	 */
	private final int MY_TASK_UNDERWAY_ALL = 2;
	/**
	 * 0--进行中,1--已完成,2--失败
	 */
	private int type = 0;
	/**
	 * 0--进行中,1--已完成,2--失败
	 */
	private final int MY_TASK_UNDER_WAY = 0;
	/**
	 * MY_TASK_COMPLETED and MY_TASK_FAILED are set by their tab clicks, which also force
	 * today_success back to MY_TASK_UNDERWAY_ALL, so the today filter only narrows the underway
	 * tab.
	 */
	private final int MY_TASK_COMPLETED = 1;
	private final int MY_TASK_FAILED = 2;
    
	/**
	 * Holds whatever list was last passed to setDataArray; item clicks index into that list, not
	 * into mtb.
	 */
	private MyTaskListAdapter adapter;
	private ListView lv_my_task;
	/**
	 * 进行中布局
	 */
	private LinearLayout ll_my_task_underway;
	/**
	 * 已完成
	 */
	private TextView tv_my_task_completed;
	/**
	 * 已失败
	 */
	private TextView tv_my_task_failed;

	/**
	 * 选择状态线
	 */
	private View v_mennu_underline;
	/**
	 * 弹出框
	 */
	private PopupWindow popupWindow;
	/**
	 * Label of the underway tab; its text mirrors the chosen filter, and its right-hand arrow
	 * points up while the popup is open and down after it is dismissed.
	 */
	private TextView tv_my_task_underway;

	/**
	 * One loading dialog shared by all requests: callers show it before getDataByWeb, and both
	 * response listeners dismiss it.
	 */
	private Dialog waiterDailog;

	/**
	 * Wraps the real ListView; the adapter is set on the wrapper, while the item click listener
	 * goes on the inner view returned by getRefreshableView.
	 */
	private PullToRefreshListView mPullRefreshListView;

	/** 下拉刷新的listview **/
	private ListView actualListView;
	private int code_bean;
	private int pos;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_task);
		initViews();

	}

	private void initViews() {
		setTitleWithBack(R.string.user_center_my_task);
		mPullRefreshListView = (PullToRefreshListView)findViewById(R.id.lv_my_task);  
		ll_my_task_underway = (LinearLayout) findViewById(R.id.ll_my_task_underway);
		tv_my_task_completed = (TextView) findViewById(R.id.tv_my_task_completed);
		tv_my_task_failed = (TextView) findViewById(R.id.tv_my_task_failed);
		v_mennu_underline = findViewById(R.id.v_mennu_underline);
		tv_my_task_underway = (TextView) findViewById(R.id.tv_my_task_underway);

		ll_my_task_underway.setOnClickListener(this);
		tv_my_task_completed.setOnClickListener(this);
		tv_my_task_failed.setOnClickListener(this);
		adapter = new MyTaskListAdapter(this);
		mPullRefreshListView.setAdapter(adapter);
		// mtb must exist before the first response, since a page-0 success or a 420 reply calls
		// clear() on it.
		mtb = new ArrayList<MyTaskBean.MyTaskDetailedBean>();
		

		waiterDailog = DialogFactory.createLoadingDialog(this, "请稍等.....");
		// The popup is built once here and reused by each later click on the underway tab.
		initPopupWindow();
		getDataByWeb(0);

		// Pull down restarts at page 0, which the response treats as a replace; pull up advances
		// page before requesting, so that page is appended. A failed request steps page back by
		// one.
		mPullRefreshListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {  
	        @Override  
	        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {  
	        	waiterDailog.show();
	        	page = 0;
				getDataByWeb(page);
				if(mtb.size()>0){
					adapter.notifyDataSetChanged();
				}
	        }  
	  
	        @Override  
	        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {  
	        	waiterDailog.show();
	        	page++;
				getDataByWeb(page);
				if(mtb.size() > 0){
					adapter.notifyDataSetChanged();
				}
	        }  
	  
	    });  
		
		// BOTH enables pulling from the top and from the bottom, so both callbacks above can fire.
		mPullRefreshListView.setMode(Mode.BOTH);  
		actualListView = mPullRefreshListView.getRefreshableView();  
		init();
		waiterDailog.show();
		// The page field is still 0 here, so this asks for the first page with type 0 and
		// today_success 2.
		getDataByWeb(page);
		actualListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions in the refreshable view run one ahead of the adapter data, so position
				// 1 maps to index 0. The row's bean goes to the detail screen as an extra, so it
				// must be Serializable or Parcelable for putExtra to accept it.
				MyTaskDetailedBean xmtb = adapter.getDataArray().get(position-1);
				LogUtils.e(String.valueOf(mtb.size())+"position"+position);
				Intent intent = new Intent(MyTaskActivity.this,
						TaskScheduleActivity.class);
				intent.putExtra("TaskSchedule", xmtb);
				// Request code 100 is matched in onActivityResult to reload the list.
				startActivityForResult(intent, 100);

			}
		});

	}
	
	
	private void init(){
		mPullRefreshListView.getLoadingLayoutProxy(true, false);  
		mPullRefreshListView.getLoadingLayoutProxy(false, true);

	}

	/**
	 * 初始化pop
	 */
	private void initPopupWindow() {
		// The popup content is a vertical column: three filter rows split by dividers, then a
		// translucent filler that takes the remaining height.
		LinearLayout layout = new LinearLayout(this);
		final Resources res = getResources();
		// One params object is shared by the three rows: full width, with height wrapping the
		// text.
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		final TextView textView1 = new TextView(this);
		textView1.setText(R.string.all_mytask);
		textView1.setLayoutParams(params);
		textView1.setGravity(Gravity.CENTER);
		textView1.setBackgroundColor(Color.WHITE);
		textView1.setPadding(0, (int) res.getDimension(R.dimen.view_normal_margin), 0, (int) res.getDimension(R.dimen.view_normal_margin));
		// The first row starts red because today_success starts at MY_TASK_UNDERWAY_ALL; a pick
		// turns the chosen row red and the others normal.
		textView1.setTextColor(getResources().getColor(R.color.text_red));
		textView1.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimension(R.dimen.normal_text_size));
		layout.addView(textView1);

		View divider = new View(this);
		divider.setBackgroundColor(res.getColor(R.color.text_shallowest));
		divider.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				(int) res.getDimension(R.dimen.divider_height)));
		layout.addView(divider);
		layout.setOrientation(LinearLayout.VERTICAL);

		final TextView textView2 = new TextView(this);
		textView2.setText(R.string.todayhavecompled_mytask);
		textView2.setLayoutParams(params);
		textView2.setGravity(Gravity.CENTER);
		textView2.setBackgroundColor(Color.WHITE);
		textView2.setPadding(0, (int) res.getDimension(R.dimen.view_normal_margin), 0, (int) res.getDimension(R.dimen.view_normal_margin));
		textView2.setTextColor(getResources().getColor(R.color.text_normal));
		textView2.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimension(R.dimen.normal_text_size));
		layout.addView(textView2);

		
		View divider1 = new View(this);
		divider1.setBackgroundColor(res.getColor(R.color.text_shallowest));
		divider1.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				(int) res.getDimension(R.dimen.divider_height)));
		layout.addView(divider1);
		
		
		final TextView textView3 = new TextView(this);
		textView3.setText(R.string.todayiscompling_mytask);
		textView3.setLayoutParams(params);
		textView3.setGravity(Gravity.CENTER);
		textView3.setBackgroundColor(Color.WHITE);
		textView3.setPadding(0, (int) res.getDimension(R.dimen.view_normal_margin), 0, (int) res.getDimension(R.dimen.view_normal_margin));
		textView3.setTextColor(getResources().getColor(R.color.text_normal));
		textView3.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimension(R.dimen.normal_text_size));
		layout.addView(textView3);
		
		
		LinearLayout transparentLayout = new LinearLayout(this);
		transparentLayout.setBackgroundColor(res.getColor(R.color.black));
		transparentLayout.setAlpha(0.5f);
		// Height 0 with weight 1 makes this layer fill whatever the full-screen popup leaves below
		// the rows, dimming the list beneath; tapping it closes the popup.
		transparentLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		//透明布局点击事件
		transparentLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		layout.addView(transparentLayout);
		
		//全部菜单点击事件
		textView1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each filter pick discards the current list and resets to page 0. It refetches
				// with the new today_success, then recolours the rows, copies the row text onto
				// the tab label and closes the popup.
				mtb = new ArrayList<MyTaskBean.MyTaskDetailedBean>();
				today_success = MY_TASK_UNDERWAY_ALL;
				page = 0;
				waiterDailog.show();
				getDataByWeb(page);
				textView1.setTextColor(res.getColor(R.color.text_red));
				textView2.setTextColor(res.getColor(R.color.text_normal));
				textView3.setTextColor(res.getColor(R.color.text_normal));
				tv_my_task_underway.setText(R.string.all_mytask);
				popupWindow.dismiss();
			}
		});
		
		//已完成菜单点击事件
		textView2.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Same steps as the All row, with today_success set to MY_TASK_UNDERWAY_COMPLETED.
				mtb = new ArrayList<MyTaskBean.MyTaskDetailedBean>();
				today_success = MY_TASK_UNDERWAY_COMPLETED;
				page = 0;
				waiterDailog.show();
				getDataByWeb(page);
				textView1.setTextColor(res.getColor(R.color.text_normal));
				textView2.setTextColor(res.getColor(R.color.text_red));
				textView3.setTextColor(res.getColor(R.color.text_normal));
				tv_my_task_underway.setText(R.string.todayhavecompled_mytask);
				popupWindow.dismiss();
			}
		});
		//未完成菜单点击事件 
		textView3.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Same steps again, with today_success set to MY_TASK_UNDERWAY_UNCOMPLETED.
				mtb = new ArrayList<MyTaskBean.MyTaskDetailedBean>();
				today_success = MY_TASK_UNDERWAY_UNCOMPLETED;
				page = 0;
				waiterDailog.show();
				getDataByWeb(page);
				textView1.setTextColor(res.getColor(R.color.text_normal));
				textView2.setTextColor(res.getColor(R.color.text_normal));
				textView3.setTextColor(res.getColor(R.color.text_red));
				tv_my_task_underway.setText(R.string.todayiscompling_mytask);
				popupWindow.dismiss();
			}
		});

		// The full-screen size lets the translucent filler cover the list under the anchor.
		popupWindow = new PopupWindow(layout, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			//箭头
			@Override
			public void onDismiss() {
				// Restores the down arrow however the popup closes: row pick, filler tap, outside
				// touch or back key.
				tv_my_task_underway.setCompoundDrawablesWithIntrinsicBounds(null,null,res.getDrawable(R.drawable.icon_red_arrow_bottom),null);
							}
		});
		// A non-null background, together with outside-touchable and focusable, lets outside
		// touches and the back key dismiss the popup.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
	}

	/**
	 * Index of the last requested page; it starts at 0 and is advanced only by pull-up.
	 */
	private int page = 0;
	/**
	 * Accumulated rows for the current tab and filter: replaced on page 0 and appended on later
	 * pages.
	 */
	private List<MyTaskDetailedBean> mtb = null;
	/**
	 * 我的任务列表接口
	 */
	private void getDataByWeb(final int page) {
		// The page parameter shadows the field, so the listeners and getParams see the page this
		// request asked for even if the field changes before the reply. That is why the error
		// listener writes through MyTaskActivity.this.page.
		RequestQueue requestQueue = VolleyUtil.getQueue(this);
		BaseStringRequest stringRequest = new BaseStringRequest(
				Request.Method.POST, "http://203.0.113.10:8880/Public/task/", new BaseResponseListener() {

					/**
					 * (non-Javadoc)
					 * 
					 * @see com.android.volley.Response.Listener#onResponse(java.lang.Object)
					 */
					public void onResponse(String response) {
						super.onResponse(response);
						// Stops the pull indicator before parsing, so it stops even when parsing
						// throws.
						mPullRefreshListView.onRefreshComplete();
						try {
							MyTaskBean bean = new Gson().fromJson(response,
									MyTaskBean.class);
							// Example: page 0 returns 10 rows, so mtb becomes that list; page 1
							// then returns 10 more, so mtb grows to 20 and the adapter is handed
							// the same list again.
							if (bean.getRet() == 200) {
								if(page == 0){
									mtb.clear();
									// From here on mtb is the list taken from the parsed bean, not
									// the one the tab click created.
									mtb = bean.getData().getContent();
								}else{
									if(mtb == null){
										mtb = new ArrayList<MyTaskBean.MyTaskDetailedBean>();
									}
									mtb.addAll(bean.getData().getContent());
								}
								
								LogUtils.i("tb list is "+mtb.size());
								adapter.setDataArray(mtb);
							}else if(bean.getRet() == 420 &&page == 0){
								mtb.clear();
								adapter.setDataArray(mtb);
								ToastUtil.showToast(MyTaskActivity.this, getString(R.string.no_result_found));
							} else {
								ToastUtil.showToast(
										UtilFunction.getInstance().getContext(),
										bean.getMsg() == null ? "" : bean.getMsg());
							}

						} catch (Exception e) {

							e.printStackTrace();
						}
						// This sits outside the try, so the dialog closes even when parsing fails.
						waiterDailog.dismiss();
					}
				}, new BaseErrorListener(){

					@Override
					public void onErrorResponse(VolleyError error) {
						super.onErrorResponse(error);
						// Steps page back, clamped at 0, so the failed page is asked for again on
						// the next pull-up: page 3 failing leaves 2, and page 0 stays 0.
						MyTaskActivity.this.page = MyTaskActivity.this.page-1 < 0 ? 0:MyTaskActivity.this.page-1;
						mPullRefreshListView.onRefreshComplete();
						waiterDailog.dismiss();
					}}, this) {

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// getParams runs when Volley builds the body, so type and today_success carry
				// their values at send time, while page carries the value passed in.
				Map<String, String> map = super.getParams();
				map.put("service", "Usertask.Index");
				map.put("type", String.valueOf(type));
				map.put("today_success",String.valueOf(today_success));
				map.put("page_num", String.valueOf(page));
				// The page size is fixed at 10 rows.
				map.put("page_size", String.valueOf(10));
				  LogUtils.e("today_success--"+String.valueOf(today_success));
				  LogUtils.e("type--"+String.valueOf(type));
				  LogUtils.e("page_num--"+String.valueOf(page));
				// The token is computed from the map after every other field is in and before
				// token itself is added, so a field put after this line would not be part of that
				// computation.
				map.put("token", UtilFunction.getInstance().calParamsMD5(map));
				return map;
			}

		};
		requestQueue.add(stringRequest);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Code 100 comes from the item click. A result of 200 reloads page 0 without showing the
		// loading dialog, though the listeners still call dismiss.
		if(requestCode == 100){
			if(resultCode==200){
				page = 0;
				getDataByWeb(page);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_my_task_underway: // 切换

			// On the underway tab, a click opens the filter popup below the underline and flips
			// the arrow up. From another tab, it switches back to underway with the All filter and
			// reloads.
			if (type == MY_TASK_UNDER_WAY) {
				popupWindow.showAsDropDown(v_mennu_underline);
				tv_my_task_underway
				.setCompoundDrawablesWithIntrinsicBounds(
						null,
						null,
						getResources()
								.getDrawable(
										R.drawable.icon_red_arrow_top),
						null);
			} else {
				tv_my_task_underway.setTextColor(getResources().getColor(
						R.color.text_red));
				tv_my_task_completed.setTextColor(getResources().getColor(
						R.color.text_normal));
				tv_my_task_failed.setTextColor(getResources().getColor(
						R.color.text_normal));
				tv_my_task_underway.setText(R.string.all_mytask);
				mtb = new ArrayList<MyTaskBean.MyTaskDetailedBean>();
				today_success = MY_TASK_UNDERWAY_ALL;
				type = MY_TASK_UNDER_WAY;
				page = 0;
				waiterDailog.show();
				getDataByWeb(page);
			}

			break;
		case R.id.tv_my_task_completed: // 已完成
			// The completed and failed tabs ignore the today filter, so today_success goes back to
			// All before the request reads it.
			type = MY_TASK_COMPLETED;
			today_success = MY_TASK_UNDERWAY_ALL;
			mtb = new ArrayList<MyTaskBean.MyTaskDetailedBean>();
			page = 0;
			waiterDailog.show();
			getDataByWeb(page);
			tv_my_task_underway.setTextColor(getResources().getColor(
					R.color.text_normal));
			tv_my_task_completed.setTextColor(getResources().getColor(
					R.color.text_red));
			tv_my_task_failed.setTextColor(getResources().getColor(
					R.color.text_normal));

			break;
		case R.id.tv_my_task_failed: // 已失败
			type = MY_TASK_FAILED;
			today_success = MY_TASK_UNDERWAY_ALL;
			mtb = new ArrayList<MyTaskBean.MyTaskDetailedBean>();
			page = 0;
			waiterDailog.show();
			getDataByWeb(page);
			tv_my_task_underway.setTextColor(getResources().getColor(
					R.color.text_normal));
			tv_my_task_completed.setTextColor(getResources().getColor(
					R.color.text_normal));
			tv_my_task_failed.setTextColor(getResources().getColor(
					R.color.text_red));
			break;
		}

	}
	@Override
	protected void onRestart() {
		super.onRestart();
		// Returning to this screen reloads page 0 of the current tab and filter, which replaces
		// any pages already appended.
		waiterDailog.show();
		page = 0;
		getDataByWeb(page);
	}
}
