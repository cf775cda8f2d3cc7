/*
 * Shows the comments for one goods item, whose id comes from the GOODID argument, together with
 * the total comment count. On view creation it starts two independent requests: getDataByWeb(0)
 * for the first page of comments, and getCM_DataByNetWork for the count, which decides whether the
 * load-more button appears. Each load-more click increments the page field and requests that page,
 * appending to mcd and rebuilding the adapter. The write-comment icon opens a comment screen or
 * UserActivity, depending on a stored login flag.
 */
package com.pellelix.mall.fragments;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pellelix.mall.R;
import com.pellelix.mall.activity.TaskCommentActivity;
import com.pellelix.mall.activity.UserActivity;
import com.pellelix.mall.adapters.TaskCommentAdapter;
import com.pellelix.mall.base.BaseErrorListener;
import com.pellelix.mall.base.BaseFragment;
import com.pellelix.mall.base.BaseResponseListener;
import com.pellelix.mall.base.BaseStringRequest;
import com.pellelix.mall.bean.TaskCommentBean;
import com.pellelix.mall.bean.TaskCommentNumberBean;
import com.pellelix.mall.util.LogUtils;
import com.pellelix.mall.util.SharedPreferenceUtil;
import com.pellelix.mall.util.ToastUtil;
import com.pellelix.mall.util.UtilFunction;
import com.pellelix.mall.util.VolleyUtil;
import com.pellelix.mall.view.MaxHListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TaskCommentFragment extends BaseFragment implements View.OnClickListener {

	private TextView getMore_Btn;

	/**
	 * Goods id taken from the arguments. It is sent with every request and passed on to the
	 * activities this fragment starts.
	 */
	private String pBudle_goodid;

	/**
	 * Zero-based index of the last requested comment page. It starts at 0 and only the load-more
	 * button advances it.
	 */
	private int page;
	private int perpage_number = 10;

	private TaskCommentAdapter adapter = null;
	private List<TaskCommentBean.MyCommentDetailedBean> mcd = null;
	/**
	 * Total reported by the server. It stays 0 if the count request returns 420 or fails, which
	 * keeps the load-more button hidden.
	 */
	private int CommentNumber = 0;
	
	private TextView tv_ts_commentnumber;
	private ImageView img_ts_commentwrite;
	private ImageLoader mImageLoader;
	private MaxHListView maxHListView;
	private View mContentView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContentView = inflater.inflate(R.layout.fragment_task_comment, container, false);
		initData();
		// initView reads the arguments and starts both requests, so mContentView must already hold
		// the inflated layout.
		initView();
		return mContentView;
	}
	
	private void initData(){
		mImageLoader = ImageLoader.getInstance();
	}
	
	private void initView(){
		this.pBudle_goodid = getArguments().getString("GOODID");
		LogUtils.e("pBudle_goodid is " + pBudle_goodid);
		getMore_Btn = (TextView) mContentView.findViewById(R.id.btn_tc_getmore);
		tv_ts_commentnumber = (TextView)mContentView.findViewById(R.id.tv_ts_commentnumber);
		img_ts_commentwrite = (ImageView) mContentView.findViewById(R.id.img_ts_commentwrite);
		img_ts_commentwrite.setOnClickListener(this);
		getMore_Btn.setOnClickListener(this);
		mcd = new ArrayList<TaskCommentBean.MyCommentDetailedBean>();
		maxHListView = (MaxHListView) mContentView.findViewById(R.id.lv_max);
		// The first page is 0, which matches the page == 0 checks in the response handler.
		getDataByWeb(0);
		getCM_DataByNetWork();
	}
	
	private void getDataByWeb(final int page){
		BaseStringRequest stringRequest = new BaseStringRequest(Request.Method.POST, "http://203.0.113.10:8880/Public/task/", new BaseResponseListener() {
			@Override
			public void onResponse(String response) {
				super.onResponse(response);
				TaskCommentBean bean = new Gson().fromJson(response, TaskCommentBean.class);
				if(bean.getRet() == 200){
					// Page 0 replaces the list and later pages append to it. Every success builds
					// and sets a new adapter instead of notifying the old one.
					if(page == 0){
						mcd.clear();
						mcd = bean.getData().getContent();
						LogUtils.e(String.valueOf(mcd));
					}else{
						if(mcd == null){
							mcd = new ArrayList<TaskCommentBean.MyCommentDetailedBean>();
							LogUtils.e(String.valueOf(mcd));
						}
						mcd.addAll(bean.getData().getContent());
					}
					adapter = new TaskCommentAdapter(UtilFunction.getInstance().getContext(),mcd, maxHListView,mImageLoader);
					maxHListView.setAdapter(adapter);
				}else if(bean.getRet() == 420){
					if(page != 0){
						ToastUtil.showToast(UtilFunction.getInstance().getContext(), "亲，数据已经加载完毕~");
					}
				}else{
					if(page != 0){
						ToastUtil.showToast(UtilFunction.getInstance().getContext(), bean.getMsg()==null?"":bean.getMsg());
					}
				}
			}
		}, new BaseErrorListener(){
			@Override
			public void onErrorResponse(VolleyError error) {
				super.onErrorResponse(error);
			}
		}, getActivity()){
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = super.getParams();
				map.put("service", "TaskComment.Index");
				map.put("goods_id", pBudle_goodid);
				map.put("page_num", ""+page);
				map.put("page_size", ""+perpage_number);
				// The token is computed from the map once the other parameters are in, so it is
				// put last.
				map.put("token", UtilFunction.getInstance().calParamsMD5(map));
				return map;
			}
		};
		VolleyUtil.getQueue(getActivity()).add(stringRequest);
	}
	private void getCM_DataByNetWork(){
		BaseStringRequest stringRequest = new BaseStringRequest(Request.Method.POST, "http://203.0.113.10:8880/Public/task/", new BaseResponseListener() {
			@Override
			public void onResponse(String response) {
				super.onResponse(response);
				LogUtils.e("response -> " + response);
				TaskCommentNumberBean bean = new Gson().fromJson(response, TaskCommentNumberBean.class);
				if (bean.getRet() == 200) {
					CommentNumber = bean.getData().getContent();
					tv_ts_commentnumber.setText("共 "+CommentNumber+" 条评论");
				}else if (bean.getRet() == 420) {
					tv_ts_commentnumber.setText("共 "+0+" 条评论");
				} else {
					ToastUtil.showToast(UtilFunction.getInstance().getContext(), bean.getMsg() == null ? "" : bean.getMsg());
				}
				// The button appears only when the count exceeds one page of 10. For example, 25
				// comments shows it and exactly 10 does not. Nothing here hides it again.
				if(CommentNumber > 10){
					getMore_Btn.setVisibility(View.VISIBLE);
				}
			}
		}, new BaseErrorListener(){
			@Override
			public void onErrorResponse(VolleyError error) {
				super.onErrorResponse(error);
			}
		}, getActivity()){
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = super.getParams();
				map.put("service", "TaskComment.CountNum");
				map.put("goods_id", pBudle_goodid);
				map.put("token", UtilFunction.getInstance().calParamsMD5(map));
				return map;
			}
		};
		VolleyUtil.getQueue(getActivity()).add(stringRequest);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_ts_commentwrite:
			// Login state comes from the isLogin shared preference, which defaults to false. Both
			// targets receive the goods id under intent_goodid.
			boolean Loginronot = SharedPreferenceUtil.getSharedBooleanData(UtilFunction.getInstance().getContext(),
					"isLogin", false);
			Intent intent;
			if (Loginronot) {
				// 已登录
				intent = new Intent(getActivity(), TaskCommentActivity.class);
				intent.putExtra("intent_goodid", pBudle_goodid);
				getActivity().startActivity(intent);
			} else {
				// 未登录
				intent = new Intent(getActivity(), UserActivity.class);
				intent.putExtra("intent_goodid", pBudle_goodid);
				getActivity().startActivity(intent);
			}
			break;

		case R.id.btn_tc_getmore:
			// The pre-increment means the first click requests page 1, the next page 2, and so on.
			// A failed request does not roll page back.
			getDataByWeb(++page);
			break;
		default:
			break;
		}

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	public interface OnFragmentInteractionListener {
		public void onFragmentInteraction(Uri uri);
	}

}
