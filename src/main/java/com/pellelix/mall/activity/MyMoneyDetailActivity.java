/*
 * Shows a paged list of balance records for one of two currencies, chosen by the "Mode" intent
 * extra and fetched by POST through Volley. initViews picks the currency and its category labels,
 * requests the first page and builds a category popup. Every load goes through getDataFromServer:
 * page 1 replaces the list and later pages append to it. The shared page counter is
 * post-incremented at each call, so it holds the next page to fetch. Scrolling to the bottom while
 * idle calls onLoadMore, and canScroll stays false until the response or error arrives; the two
 * tabs either clear the filter or open the popup, whose picks set log_type and reload from page 1.
 */
package com.pellelix.mall.activity;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.pellelix.mall.R;
import com.pellelix.mall.adapters.MyMoneyDetailListAdapter;
import com.pellelix.mall.base.BaseActivity;
import com.pellelix.mall.base.BaseErrorListener;
import com.pellelix.mall.base.BaseResponseListener;
import com.pellelix.mall.base.BaseStringRequest;
import com.pellelix.mall.bean.MoneyDetailBean;
import com.pellelix.mall.util.LogUtils;
import com.pellelix.mall.util.ToastUtil;
import com.pellelix.mall.util.UtilFunction;
import com.pellelix.mall.util.VolleyUtil;
import com.pellelix.mall.view.PinnedSectionListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * @类名 MyMoneyDetailActivity
 * @注释 我的源点/虚拟货币明细
 */
public class MyMoneyDetailActivity extends BaseActivity implements View.OnClickListener, AbsListView.OnScrollListener {
    // 模式：0-我的金钱；1-我的源点
    private int mode;
    private Resources res;
    /**
     * Category labels for the popup grid: five for mode 0 and six for mode 1. A cell's grid
     * position picks the log_type code in initPopWindow.
     */
    private String[] sorts1;
    private String[] sorts2;
    private PopupWindow popupWindow;
    private RadioButton rb_my_money_detail_all;
    private RadioButton rb_my_money_detail_sorts;
    private RadioGroup rg_my_money_detail_navigation;
    private PinnedSectionListView pslv_money_detail;
    /**
     * currentType holds one of these two values; it is used only so that tapping "all" while
     * already on "all" does not reload.
     */
    private final int MONEY_DETAIL_TYPE_ALL = 0;
    private final int MONEY_DETAIL_TYPE_SORTS = 1;
    private int currentType;
    /**
     * Next page number to request. Starts at 1, goes up by one after each request is issued, and
     * drops back by one (never below 1) on a network error.
     */
    private int page = 1;
    /**
     * A null or empty value means no category filter, and the log_type parameter is then left out
     * of the request.
     */
    private String log_type = null;
    /**
     * Either "money" or "points", sent as money_type on every request.
     */
    private String moneyType;
    private MyMoneyDetailListAdapter adapter;
    private List<MoneyDetailBean.MoneyDetailContent> contentList = new ArrayList<MoneyDetailBean.MoneyDetailContent>();
    private View footer;
    /**
     * Set by onScroll to first visible position plus visible count; it equals the list count,
     * footer included, once the last row is on screen.
     */
    private int lastItem;
    /**
     * False while a load-more request is in flight, so that further scroll stops cannot start
     * another one.
     */
    private boolean canScroll;

    /**
     * Backs the three-column category grid in the popup, padding the labels so the last row is
     * always full.
     */
    public class SortGridAdapter extends BaseAdapter {
        private String[]
                datas;
        private Context context;

        public SortGridAdapter(Context context) {
            this.context = context;
        }

        /**
         * Returns a new padded copy on each call, rounding the length up to a multiple of 3. For 5
         * labels, (5+2)/3*3 = 6, so slot 5 is ""; 6 labels stay 6; null or empty gives 0.
         */
        public String[] getDatas() {
            if (datas == null) {
                datas = new String[]{};
            }
            int len = (datas.length + 2) / 3 * 3;
            String[] newData = new String[len];
            for (int i = 0; i < newData.length; i++) {
                if (i < datas.length) {
                    newData[i] = datas[i];
                } else {
                    newData[i] = "";
                }
            }
            return newData;
        }

        public void setDatas(String[] datas) {
            this.datas = datas;
        }

        /**
         * The count includes the empty padding cells, so the grid draws complete rows.
         */
        @Override
        public int getCount() {
            LogUtils.i("getDatas.length" + getDatas().length);
            return getDatas().length;
        }

        @Override
        public Object getItem(int position) {
            return getDatas()[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled cell through its ViewHolder tag, so the divider and text lookups
            // happen only when a cell is first inflated.
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_money_detail_sort_grid, null, false);
                holder.v_money_sort_grid_bottom_divider = convertView.findViewById(R.id.v_money_sort_grid_bottom_divider);
                holder.v_money_sort_grid_left_divider = convertView.findViewById(R.id.v_money_sort_grid_left_divider);
                holder.v_money_sort_grid_right_divider = convertView.findViewById(R.id.v_money_sort_grid_right_divider);
                holder.v_money_sort_grid_top_divider = convertView.findViewById(R.id.v_money_sort_grid_top_divider);
                holder.tv_money_sort_grid = (TextView) convertView.findViewById(R.id.tv_money_sort_grid);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.tv_money_sort_grid.setText(getDatas()[position]);

            // 最后一列，或者是空值时，隐藏右边分隔符
            if (position % 3 == 2 || getDatas()[position] == null || getDatas()[position].equals("")) {
                holder.v_money_sort_grid_right_divider.setVisibility(View.GONE);
            }
            return convertView;
        }

        private class ViewHolder {
            View v_money_sort_grid_top_divider;
            View v_money_sort_grid_bottom_divider;
            View v_money_sort_grid_left_divider;
            View v_money_sort_grid_right_divider;
            TextView tv_money_sort_grid;
        }
    }

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_money_detail);
        initViews();
    }

    /**
     * Loads the label arrays, binds the views, starts the first request for the chosen mode, then
     * wires the footer, scroll listener and tab clicks.
     */
    private void initViews() {
        res = getResources();
        sorts1 = new String[]{res.getString(R.string.text_charge), res.getString(R.string.shopping),
                res.getString(R.string.text_check), res.getString(R.string.text_task), res.getString(R.string.others)};
        sorts2 = new String[]{res.getString(R.string.text_charge), res.getString(R.string.shopping),
                res.getString(R.string.text_check), res.getString(R.string.text_task),
                res.getString(R.string.recommend), res.getString(R.string.others)};

        pslv_money_detail = (PinnedSectionListView) this.findViewById(R.id.pslv_money_detail);
        rb_my_money_detail_sorts = (RadioButton) this.findViewById(R.id.rb_my_money_detail_sorts);
        rb_my_money_detail_all = (RadioButton) this.findViewById(R.id.rb_my_money_detail_all);
        rg_my_money_detail_navigation = (RadioGroup) this.findViewById(R.id.rg_my_money_detail_navigation);

        // Defaults to 0. Any value other than 0 or 1 leaves moneyType, the adapter and the popup
        // unset.
        mode = getIntent().getIntExtra("Mode", 0);
        if (mode == 0) {
            setTitleWithBack(R.string.my_money_detail);
            moneyType = "money";
            // page++ sends page 1 and leaves page at 2. The adapter is created after this call,
            // but Volley delivers the response on the main thread after initViews has returned.
            getDataFromServer(moneyType, log_type, page++, null);
            adapter = new MyMoneyDetailListAdapter(this, 0);
            initPopWindow(0);
        } else if (mode == 1) {
            setTitleWithBack(R.string.my_virtual_money_detail);
            moneyType = "points";
            adapter = new MyMoneyDetailListAdapter(this, 1);
            getDataFromServer(moneyType, log_type, page++, null);
            initPopWindow(1);
        }

        pslv_money_detail.setAdapter(adapter);
        // Because a root is passed, inflate attaches the layout to the new LinearLayout and
        // returns that wrapper. footer is therefore the wrapper, and its child views are still
        // reachable through findViewById.
        footer = LayoutInflater.from(this).inflate(R.layout.pull_to_refresh_header_vertical, new LinearLayout(this));
        footer.setVisibility(View.GONE);
        currentType = MONEY_DETAIL_TYPE_ALL;
        canScroll = true;
        pslv_money_detail.setOnScrollListener(this);
        pslv_money_detail.addFooterView(footer);
        // The adapter is set again after addFooterView, so the footer is shown on platform
        // versions where ListView only accepts footers added before setAdapter.
        pslv_money_detail.setAdapter(adapter);

        rb_my_money_detail_all.setOnClickListener(this);
        rb_my_money_detail_sorts.setOnClickListener(this);
    }


    /**
     * The moneyType and log_type parameters shadow the fields, so each request keeps the values it
     * was called with. A null or empty pageSize sends "10". Both listeners hide the progress
     * dialog and reset the footer and canScroll.
     */
    private void getDataFromServer(String moneyType, String log_type, final int pageNum, String pageSize) {
        LogUtils.i("page is " + pageNum);
        BaseStringRequest request = new BaseStringRequest(Request.Method.POST, "http://203.0.113.10:8880/Public/task/", new BaseResponseListener() {
            @Override
            public void onResponse(String response) {
                super.onResponse(response);
                dismissProgressDialog();
                onLoadMoreComplete();
                try {
                    MoneyDetailBean bean = new Gson().fromJson(response, MoneyDetailBean.class);
                    // ret 200 is success. ret 420 on page 1 is shown as an empty result with a "no
                    // result" toast. Any other ret shows the server's msg, or an empty toast if
                    // msg is null.
                    if (bean.getRet() == 200) {
                        LogUtils.i("pageNum is " + pageNum);
                        // Page 1 clears the old list and adopts the server's list object, which is
                        // how a category change or a tab switch replaces what is shown.
                        if (pageNum == 1) {
                            if (contentList != null) {
                                contentList.clear();
                            }
                            contentList = bean.getData().getContent();
                        } else {
                            // A later page with null content appends nothing, so the list stays as
                            // it was.
                            contentList.addAll(bean.getData().getContent() == null ? new ArrayList<MoneyDetailBean.MoneyDetailContent>() : bean.getData().getContent());
                        }
                        adapter.setDataList(contentList);
                    } else if (bean.getRet() == 420 && pageNum == 1) {
                        if (contentList != null) {
                            contentList.clear();
                        }
                        contentList = bean.getData().getContent();
                        adapter.setDataList(contentList);
                        ToastUtil.showToast(MyMoneyDetailActivity.this, getString(R.string.no_result_found));
                    } else {
                        ToastUtil.showToast(MyMoneyDetailActivity.this, bean.getMsg() == null ? "" : bean.getMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.showToast(MyMoneyDetailActivity.this, getString(R.string.data_error));
                }
            }
        }, new BaseErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                super.onErrorResponse(volleyError);
                // Rolls page back by one so the next scroll to the bottom retries the same page.
                // For example, a failed fetch of page 3 leaves page at 3 again.
                page = page - 1 >= 1 ? page - 1 : 1;
                dismissProgressDialog();
                onLoadMoreComplete();
            }
        }, this) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley calls this when it builds the request body. token must be put last,
                // because it is the MD5 computed over all the other entries already in the map.
                Map<String, String> map = super.getParams();
                map.put("service", "Money.Detail");
                map.put("money_type", moneyType);
                if (!TextUtils.isEmpty(log_type)) {
                    map.put("log_type", log_type);
                }
                map.put("page_num", "" + pageNum);
                map.put("page_size", TextUtils.isEmpty(pageSize) ? "10" : pageSize);
                map.put("token", UtilFunction.getInstance().calParamsMD5(map));
                LogUtils.i("params is " + map.toString());
                return map;
            }
        };
        // A progress dialog is shown for every request, including load-more, and both listeners
        // dismiss it.
        showProgressDialog(null);
        VolleyUtil.getQueue(this).add(request);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        LogUtils.i("ListView 's getCount" + view.getCount());
        // Loads more only when scrolling has stopped, the last row including the footer is
        // visible, and no load is in flight.
        if (canScroll && lastItem == view.getCount() && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            // When the whole list fits on screen, the first visible position is 0, so no extra
            // page is requested.
            if (view.getFirstVisiblePosition() != 0) {
                onLoadMore();
            }
        }
    }

    /**
     * Shows the footer spinner with a loading text and blocks further loads until
     * onLoadMoreComplete runs.
     */
    private void onLoadMore() {
        footer.setVisibility(View.VISIBLE);
        footer.findViewById(R.id.pull_to_refresh_progress).setVisibility(View.VISIBLE);
        ((TextView) footer.findViewById(R.id.pull_to_refresh_text)).setText(getString(R.string.loading));
        canScroll = false;
        getDataFromServer(moneyType, log_type, page++, null);
    }

    /**
     * Called from both the success and error paths of every request, not only load-more ones.
     */
    private void onLoadMoreComplete() {
        footer.setVisibility(View.GONE);
        canScroll = true;
    }


    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        lastItem = firstVisibleItem + visibleItemCount;
    }


    /**
     * 初始化 下拉列表
     *
     * @param mode
     */
    private void initPopWindow(final int mode) {

        // The popup has two parts: the category grid on top, and a half-transparent black filler
        // below it that closes the popup when tapped.
        LinearLayout layout = new LinearLayout(this);
        layout.setAlpha(1);
        layout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams gridParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        GridView gridView = new GridView(this);
        gridView.setBackgroundColor(res.getColor(R.color.white));
        // Each of the 3 columns gets one third of the screen width; the stretch mode spreads any
        // leftover pixels across the columns.
        int columWidth = getResources().getDisplayMetrics().widthPixels / 3;
        gridView.setNumColumns(3);
        gridView.setColumnWidth(columWidth);
        gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        gridView.setLayoutParams(gridParams);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mode == 0) {
                    // Positions past the label count are padding cells. They start no request, but
                    // they still close the popup.
                    if (position < sorts1.length) {
                        // The page is reset to 1 so the response replaces the list instead of
                        // appending to it. The following page++ sends 1 and leaves page at 2.
                        page = 1;
                        switch (position) {
                            case 0:
                                log_type = "0";
                                break;
                            case 1:
                                log_type = "5";
                                break;
                            case 2:
                                log_type = "1";
                                break;
                            case 3:
                                log_type = "3";
                                break;
                            case 4:
                                log_type = "99";
                                break;
                            default:
                                break;
                        }
                        getDataFromServer(moneyType, log_type, page++, null);
                    }

                } else if (mode == 1) {
                    // Mode 1 has one more category than mode 0, so its last two positions map to
                    // different codes than mode 0's last one.
                    if (position < sorts2.length) {
                        page = 1;
                        switch (position) {
                            case 0:
                                log_type = "0";
                                break;
                            case 1:
                                log_type = "5";
                                break;
                            case 2:
                                log_type = "1";
                                break;
                            case 3:
                                log_type = "3";
                                break;
                            case 4:
                                log_type = "4";
                                break;
                            case 5:
                                log_type = "99";
                                break;
                            default:
                                break;
                        }
                        getDataFromServer(moneyType, log_type, page++, null);
                    }
                }
                popupWindow.dismiss();
            }
        });
        SortGridAdapter adapter = new SortGridAdapter(this);
        if (mode == 0) {
            adapter.setDatas(sorts1);
        } else if (mode == 1) {
            adapter.setDatas(sorts2);
        }
        gridView.setAdapter(adapter);

        layout.addView(gridView);

        LinearLayout transparentLayout = new LinearLayout(this);
        transparentLayout.setBackgroundColor(res.getColor(R.color.black));
        transparentLayout.setAlpha((float) 0.5);
        // A height of 0 with weight 1 makes the filler take all the height left under the grid.
        transparentLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        transparentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        layout.addView(transparentLayout);

        //创建PopuWindow
        popupWindow = new PopupWindow(
                layout, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        // Any dismissal, whether from a cell, the filler, the back key or an outside touch, sets
        // the sorts tab's arrow back to the white down icon.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                rb_my_money_detail_sorts.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.icon_white_arrow_bottom), null);
            }
        });
        // A non-null background is needed for outside-touch dismissal to work on older platform
        // versions.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        // Focusable lets the back key close the popup.
        popupWindow.setFocusable(true);

    }

    /**
     * The "all" tab clears the filter and reloads page 1, but only when switching from the sorts
     * tab. The sorts tab opens the popup on every tap and marks sorts as current even before a
     * category is chosen.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rb_my_money_detail_all:
                if (currentType != MONEY_DETAIL_TYPE_ALL) {
                    rb_my_money_detail_sorts.setChecked(false);
                    // The sorts tab gets the red down arrow, the unselected look set when
                    // switching back to "all".
                    rb_my_money_detail_sorts.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.icon_red_arrow_bottom), null);
                    currentType = MONEY_DETAIL_TYPE_ALL;
                    page = 1;
                    log_type = null;
                    getDataFromServer(moneyType, log_type, page++, null);
                }
                break;
            case R.id.rb_my_money_detail_sorts:
                popupWindow.showAsDropDown(rg_my_money_detail_navigation);
                // The white up arrow shows the popup as open. onDismiss turns it back to the white
                // down arrow.
                rb_my_money_detail_sorts.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.icon_white_arrow_top), null);
                rb_my_money_detail_all.setChecked(false);
                currentType = MONEY_DETAIL_TYPE_SORTS;
                break;
        }
    }
}
