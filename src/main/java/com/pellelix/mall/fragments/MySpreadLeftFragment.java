/*
 * Shows a paged, pull-to-refresh list of referral income entries loaded from a server with Volley.
 * The view is inflated once in onCreate and reused by every onCreateView call. Loading starts at
 * page 1 when the fragment becomes visible or the list is pulled down; pulling up requests the
 * next page. getDataByWeb posts the request and parses the reply with Gson into
 * MySpreadIncomeBean. A ret of 200 replaces or extends the rows, and a ret of 420 on page 1
 * empties them. Any other ret shows the server message. The page counter, the row list and the
 * loading dialog are shared by all these paths.
 */
package com.pellelix.mall.fragments;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.pellelix.mall.R;
import com.pellelix.mall.base.BaseErrorListener;
import com.pellelix.mall.base.BaseResponseListener;
import com.pellelix.mall.base.BaseStringRequest;
import com.pellelix.mall.bean.MySpreadIncomeBean;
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

public class MySpreadLeftFragment extends Fragment {

    private View mMainView;
    private PullToRefreshListView mPullRefreshListView;
    private TempAdapter tempAdapter;
    /**
     * Rows shown by the adapter: replaced by the server list for page 1 and appended to for later
     * pages. The adapter holds this same list reference.
     */
    private List<MySpreadIncomeBean.MySpreadIncomeDetailedBean> mstd = null;
    /**
     * Next page to request: reset to 1 on a visible or pull-down refresh, incremented on pull-up,
     * and stepped back by one on a network error.
     */
    private int page = 1;
    /**
     * Loading dialog, shown before each request, dismissed after a response and cancelled on a
     * network error.
     */
    private Dialog waiterDailog;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.v("MySpreadLeftFragment-->onCreate()");
        // Inflating here rather than in onCreateView builds the view once per fragment instance;
        // attachToRoot is false, so the pager container is used only for layout parameters.
        LayoutInflater inflater = getActivity().getLayoutInflater();
        mMainView = inflater.inflate(R.layout.fragment_myspread, (ViewGroup) getActivity().findViewById(R.id.vp_my_spread_income), false);
        initView();

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Reloads the first page each time the fragment becomes visible, such as when it is swiped
        // to in the pager.
        if (isVisibleToUser) {
            page = 1;
            getDataByWeb(page);
        }
    }

    @Override
    public boolean getUserVisibleHint() {
        return super.getUserVisibleHint();
    }

    private void initView() {
        waiterDailog = DialogFactory.createLoadingDialog(getActivity(), "请稍等.....");
        mPullRefreshListView = (PullToRefreshListView) mMainView.findViewById(R.id.mytask_pull_refresh_list);
        // BOTH enables pulling at either end: the header refreshes from page 1 and the footer
        // loads more.
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        tempAdapter = new TempAdapter(getActivity());
        mPullRefreshListView.setAdapter(tempAdapter);
        mstd = new ArrayList<MySpreadIncomeBean.MySpreadIncomeDetailedBean>();

        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {

                if (refreshView.isHeaderShown()) {
                    page = 1;
                    getDataByWeb(page);
                } else if (refreshView.isFooterShown()) {
                    waiterDailog.show();
                    // Pre-increment stores the new page number before requesting it, so an error
                    // can roll it back.
                    getDataByWeb(++page);
                }
            }
        });

    }
    /**
     * 请求网络数据
     */
    private void getDataByWeb(final int pageNum) {
        LogUtils.i("pageNum is " + pageNum);
        BaseStringRequest stringRequest = new BaseStringRequest(
                Request.Method.POST, "http://203.0.113.10:8880/Public/task/",
                new BaseResponseListener() {
                    @Override
                    public void onResponse(String response) {
                        super.onResponse(response);
                        LogUtils.e("response -> " + response);
                        // Ends the refresh animation before parsing, so it stops even when parsing
                        // throws.
                        mPullRefreshListView.onRefreshComplete();
                        try {
                            final MySpreadIncomeBean bean = new Gson().fromJson(response,
                                    MySpreadIncomeBean.class);
                            if(bean.getRet()==200){
                                // pageNum is the page this request was made for; it decides
                                // between replacing and appending the rows.
                                if (pageNum == 1) {
                                    mstd.clear();
                                    mstd = bean.getData().getContent();
                                } else {
                                    if (mstd == null) {

                                        mstd = new ArrayList<MySpreadIncomeBean.MySpreadIncomeDetailedBean>();
                                    }
                                    // Later pages extend the existing rows, e.g. two pages of 10
                                    // give 20 rows.
                                    mstd.addAll(bean.getData().getContent());
                                }
                                // Passes the list reference to the adapter and triggers a redraw.
                                tempAdapter.setDataList(mstd );
                            } else if (bean.getRet() == 420 && pageNum == 1) {
                                if (mstd != null) {
                                    mstd.clear();
                                    tempAdapter.setDataList(mstd );
                                    ToastUtil.showToast(UtilFunction.getInstance()
                                            .getContext(), UtilFunction.getInstance().getContext().getString(R.string.no_result_found));
                                }
                            } else {
                                ToastUtil
                                        .showToast(
                                                UtilFunction.getInstance().getContext(),
                                                bean.getMsg() == null ? "" : bean
                                                        .getMsg());
                            }
                        } catch (Exception e) {
                            // Malformed JSON or a null data field lands here and shows a generic
                            // data error toast.
                            e.printStackTrace();
                            ToastUtil.showToast(UtilFunction.getInstance()
                                    .getContext(), UtilFunction.getInstance().getContext().getString(R.string.data_error));
                        }
                        // Runs after success and after a handled failure alike, so the dialog
                        // closes in both cases.
                        waiterDailog.dismiss();
                    }
                }, new BaseErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                waiterDailog.cancel();
                // Steps the page back but never below 1: a failed page 3 leaves page at 2, and a
                // failed page 1 leaves it at 1.
                page = (page - 1) >= 1 ? page - 1 : 1;
            }

        }, getActivity()) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = super.getParams();
                map.put("service", "Team.Affiliate");
                map.put("page_num", String.valueOf(page));
                map.put("type", "0");
                map.put("page_size", "10");
                // The token is computed from the map once the other entries are in, so it must
                // stay the last entry added.
                map.put("token", UtilFunction.getInstance().calParamsMD5(map));
                return map;
            }
        };
        // The dialog is shown before the request is queued, so the response or error handler that
        // closes it runs after it is shown.
        waiterDailog.show();
        VolleyUtil.getQueue(getActivity()).add(stringRequest);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        LogUtils.v("MySpreadLeftFragment-->onCreateView()");
        // The same view is returned on each call and may still be attached to an earlier
        // container; clearing that parent's children lets it be attached again.
        ViewGroup parent = (ViewGroup) mMainView.getParent();
        if (parent != null) {
            parent.removeAllViewsInLayout();
        }
        return mMainView;
    }
    /**
     * Static, so it holds no reference to the fragment; it gets its context through the
     * constructor.
     */
    private static class TempAdapter extends BaseAdapter {
        private Context context;
        private List<MySpreadIncomeBean.MySpreadIncomeDetailedBean> dataList;

        public TempAdapter(Context context) {
            this.context = context;
        }

        /**
         * Creates an empty list on first use, so getCount returns 0 before any data is set.
         */
        public List<MySpreadIncomeBean.MySpreadIncomeDetailedBean> getDataList() {
            if (dataList == null) {
                dataList = new ArrayList<MySpreadIncomeBean.MySpreadIncomeDetailedBean>();
            }
            return dataList;
        }

        /**
         * Keeps the given reference rather than a copy, so later changes to that list appear at
         * the next redraw.
         */
        public void setDataList(List<MySpreadIncomeBean.MySpreadIncomeDetailedBean> dataList) {
            this.dataList = dataList;
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return getDataList().size();
        }

        @Override
        public Object getItem(int position) {
            return getDataList().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when the list offers one and inflates a new row only when none
            // is available.
            if (null == convertView) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_spread_income_user, null, false);
            }
            TextView tv_spread_income_title = (TextView) convertView.findViewById(R.id.tv_spread_income_title);
            TextView tv_spread_income_time = (TextView) convertView.findViewById(R.id.tv_spread_income_time);
            TextView tv_spread_income_value = (TextView) convertView.findViewById(R.id.tv_spread_income_value);
            TextView tv_spread_income_content = (TextView) convertView.findViewById(R.id.tv_spread_income_content);
            // The content line is hidden for every row; only name, time and amount are shown.
            tv_spread_income_content.setVisibility(View.GONE);
            tv_spread_income_title.setText(getDataList().get(position).getUser_name());
            // The amount is shown with a leading plus and a fixed unit suffix, e.g. a total of "5"
            // shows as "+5" followed by the unit text.
            tv_spread_income_value.setText("+"+getDataList().get(position).getTotal()+"红金宝");
            tv_spread_income_time.setText(getDataList().get(position).getChange_time());
            return convertView;
        }
    }
}
