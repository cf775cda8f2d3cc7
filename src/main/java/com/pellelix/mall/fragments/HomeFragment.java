/*
 * Builds the home screen: a pull-to-refresh grid of hot tasks whose header holds an auto-scrolling
 * ad banner with a page indicator, three centre image ads, a rotating text notice and shortcut
 * buttons. On creation, and again on pull-down refresh, it posts three form requests (banner and
 * centre ads, first task page, text notices), and their listeners parse the JSON with Gson and
 * fill the views. Pulling up fetches the next task page through the shared page counter, which
 * failed requests roll back. A single-thread scheduler, started in onResume or when shown and shut
 * down in onPause or when hidden, makes the handler advance the banner every two seconds.
 */
package com.pellelix.mall.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.pellelix.mall.R;
import com.pellelix.mall.activity.ChargeActivity;
import com.pellelix.mall.activity.MySpreadActivity;
import com.pellelix.mall.activity.TaskActivity;
import com.pellelix.mall.activity.TaskDetailActivity;
import com.pellelix.mall.activity.UserActivity;
import com.pellelix.mall.activity.WebViewActivity;
import com.pellelix.mall.activity.WithdrawMoneyActivity;
import com.pellelix.mall.adapters.HomeHotTaskAdapter;
import com.pellelix.mall.adapters.ViewPagerAdapter;
import com.pellelix.mall.base.BaseErrorListener;
import com.pellelix.mall.base.BaseFragment;
import com.pellelix.mall.base.BaseResponseListener;
import com.pellelix.mall.base.BaseStringRequest;
import com.pellelix.mall.bean.HomeADBean;
import com.pellelix.mall.bean.HomeTextADBean;
import com.pellelix.mall.bean.TaskListBean;
import com.pellelix.mall.library.pulltorefresh.library.PullToRefreshBase;
import com.pellelix.mall.library.pulltorefresh.library.PullToRefreshHeaderGridView;
import com.pellelix.mall.library.viewpagerindicator.CirclePageIndicator;
import com.pellelix.mall.util.LogUtils;
import com.pellelix.mall.util.SharedPreferenceUtil;
import com.pellelix.mall.util.ToastUtil;
import com.pellelix.mall.util.UtilFunction;
import com.pellelix.mall.util.VolleyUtil;
import com.pellelix.mall.view.HeaderGridView;
import com.pellelix.mall.view.LoadingDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import pl.droidsonroids.gif.GifImageView;

/**
 *
 * 首页页面
 *
 */
public class HomeFragment extends BaseFragment implements View.OnClickListener,AdapterView.OnItemClickListener {

    /**
     * Backing list for the grid: a page 0 response replaces it with the list parsed from the
     * server, and later pages append to whatever list it then holds.
     */
    private List<TaskListBean.TasksBean> taskList = new ArrayList<>();

    private HeaderGridView headerGridView;
    private LoadingDialog loadingDialog;
    private View view,headerView;
    private PullToRefreshHeaderGridView gv_home_hot_task;
    private HomeHotTaskAdapter gridViewAdapter;
    /**
     * Created in onResume and onHiddenChanged, then shut down and set to null in onPause and
     * onHiddenChanged, so the null check there tells whether a ticker is running.
     */
    private ScheduledExecutorService scheduledExecutorService;
    private ViewPagerAdapter viewPagerAdapter;
    //viewpager的页面集合
    private List<View> viewList = new ArrayList<>();
    private List<HomeTextADBean.HomeTextAD> textADs = new ArrayList<>();
    private ImageView img_task;
    private LinearLayout ll_home_sign,ll_home_spread,ll_home_prize,ll_home_charge,ll_home_task,ll_home_mall,ll_home_community,ll_home_check;
    //首页banner广告页所有信息
    private HomeADBean.HomeADDataContent mBannerADContents;
    /**
     * Sent as the ad_type parameter to choose the banner ad set; the next constant is sent as
     * a_type to choose the notice list.
     */
    private final String AD_TYPE_BANNER = "index";
    private final String AD_TYPE_HOME_TEXT = "index_notice";

    //首页滚动快讯，和居中左侧图片
    private TextView tv_home_text_ad;
    private ImageView iv_home_ad_center_left,iv_home_ad_center_righttop,iv_home_ad_center_rightbottom;
    private ViewPager vp_home_fragment;
    private CirclePageIndicator vpi_home_fragment;

    /**
     * Next task page to request. Callers pass page++, so the request uses the current value and
     * the counter moves on: the first load sends 0 and leaves 1, and the first pull-up sends 1 and
     * leaves 2.
     */
    private int page = 0;
    /**
     * The banner height is the screen width divided by this, so a 1080 px wide screen gives a 240
     * px tall pager.
     */
    private final float VIEW_PAGER_SCALE = 4.5F;

    /**
     * Receives the ticks that ScrollViewPager sends from the scheduler thread, so the page change
     * runs on this handler's looper thread rather than on the background thread.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what==1){
                // The empty-adapter check must come first, because the modulo below would divide
                // by zero before the banner response has arrived.
                if (viewPagerAdapter.getCount()==0){
                    return;
                }
                // Steps one page forward and wraps to the start, so with 3 pages, current item 2
                // gives (2+1)%3 = 0.
                vp_home_fragment.setCurrentItem((vp_home_fragment.getCurrentItem()+1)%viewPagerAdapter.getCount());
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_home,null,false);
        initViews();
        return view;
    }

    private void initViews(){
        gridViewAdapter = new HomeHotTaskAdapter(getActivity());
        viewPagerAdapter = new ViewPagerAdapter();
        loadingDialog = new LoadingDialog(getActivity());
        // The header is inflated separately and attached to the grid, so the banner and shortcuts
        // scroll together with the tasks.
        headerView = LayoutInflater.from(getActivity()).inflate(R.layout.header_home,null,false);
        vp_home_fragment = (ViewPager) headerView.findViewById(R.id.vp_home_fragment);
        vpi_home_fragment = (CirclePageIndicator) headerView.findViewById(R.id.vpi_home_fragment);
        gv_home_hot_task = (PullToRefreshHeaderGridView) view.findViewById(R.id.gv_home_hot_task);
        // The pull-to-refresh wrapper only hosts the grid; headers and spacing have to be set on
        // the inner view it returns.
        headerGridView = gv_home_hot_task.getRefreshableView();
        headerGridView.addHeaderView(headerView);
        headerGridView.setVerticalSpacing((int)getResources().getDimension(R.dimen.view_normal_margin));
        gv_home_hot_task.setAdapter(gridViewAdapter);
        ll_home_sign = (LinearLayout) headerView.findViewById(R.id.ll_home_sign);
        ll_home_spread = (LinearLayout) headerView.findViewById(R.id.ll_home_spread);
        ll_home_prize = (LinearLayout) headerView.findViewById(R.id.ll_home_prize);
        ll_home_task = (LinearLayout) headerView.findViewById(R.id.ll_home_task);
        ll_home_mall = (LinearLayout) headerView.findViewById(R.id.ll_home_mall);
        ll_home_community = (LinearLayout) headerView.findViewById(R.id.ll_home_community);
        ll_home_check = (LinearLayout) headerView.findViewById(R.id.ll_home_check);
        ll_home_charge = (LinearLayout) headerView.findViewById(R.id.ll_home_charge);
        tv_home_text_ad = (TextView) headerView.findViewById(R.id.tv_home_text_ad);
        img_task = (ImageView) headerView.findViewById(R.id.img_task);
        iv_home_ad_center_left = (ImageView) headerView.findViewById(R.id.iv_home_ad_center_left);
        iv_home_ad_center_righttop = (ImageView) headerView.findViewById(R.id.iv_home_ad_center_righttop);
        iv_home_ad_center_rightbottom = (ImageView) headerView.findViewById(R.id.iv_home_ad_center_rightbottom);
        DisplayMetrics out = UtilFunction.getInstance().getContext().getResources().getDisplayMetrics();
        // Uses the application context's display metrics, so the height follows the full screen
        // width and not the header's measured width.
        int height = (int) (out.widthPixels/VIEW_PAGER_SCALE);
        RelativeLayout.LayoutParams vp_params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        vp_home_fragment.setLayoutParams(vp_params);

        img_task.setOnClickListener(this);
        gv_home_hot_task.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), TaskDetailActivity.class);
                // Adapter positions include the slots taken before the first task, and subtracting
                // 2 maps position 2 to task index 0 in the adapter's list.
                intent.putExtra("good_id",gridViewAdapter.getTaskList().get(position-2).getGoods_id());
                startActivity(intent);
            }
        });
        ll_home_sign.setOnClickListener(this);
        ll_home_spread.setOnClickListener(this);
        ll_home_prize.setOnClickListener(this);
        ll_home_task.setOnClickListener(this);
        ll_home_mall.setOnClickListener(this);
        ll_home_community.setOnClickListener(this);
        ll_home_check.setOnClickListener(this);
        ll_home_charge.setOnClickListener(this);
        // BOTH enables pull-down for a full refresh and pull-up for the next page; the listener
        // below tells the two apart.
        gv_home_hot_task.setMode(PullToRefreshBase.Mode.BOTH);
        gv_home_hot_task.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<HeaderGridView>() {
            @Override
            public void onRefresh(PullToRefreshBase<HeaderGridView> refreshView) {
                // A visible footer means the user pulled up, so only the next task page is
                // fetched; otherwise every section reloads from page 0.
                if (gv_home_hot_task.isFooterShown()){
                    getHotTaskList(page++);
                }else {
                    refreshPageData();
                }
            }
        });
        // Without a network nothing is requested here, and the screen stays empty until a
        // pull-down refresh finds a connection.
        if (UtilFunction.getInstance().isNetWorkAvailable()){
            getAdIndexFromServer(AD_TYPE_BANNER);
            getHotTaskList(page++);
            getHomeTextAD();
        }
    }

    /**
     * Grid taps are handled by the anonymous listener set in initViews, so this interface method
     * does nothing.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    /**
     * Starts a self-restarting animation on the notice view, whose listener swaps in the next
     * notice's title and link each time the animation starts.
     */
    public void startTextAnimation(View text,List<HomeTextADBean.HomeTextAD> textADs){
        // nothing to rotate through without any notices
        if (textADs == null || textADs.isEmpty()){
            return;
        }
        Animation set = AnimationUtils.loadAnimation(UtilFunction.getInstance().getContext(), R.anim.home_text_ad);
        set.setAnimationListener(new TextAnimListener(text,textADs));
        text.startAnimation(set);
    }

    /**
     * Holds the notice list and a cursor into it. The cursor moves one step on each animation
     * start, so consecutive runs show consecutive notices.
     */
    private class TextAnimListener implements Animation.AnimationListener{
        private List<HomeTextADBean.HomeTextAD> textADs;
        private View text;
        private int position=0;
        public TextAnimListener(View text,List<HomeTextADBean.HomeTextAD> textADs){
            this.textADs = textADs;
            this.text = text;
            position=0;
        }

        public void setPosition(int position){
            this.position = position;
        }
        @Override
        public void onAnimationStart(Animation animation) {
            // Wraps the cursor once it passes the end, so with 3 notices, position 3 becomes 0 and
            // the rotation starts over.
            if (position>=textADs.size()){
                position = position%textADs.size();
            }
            ((TextView)text).setText(textADs.get(position).getTitle()==null?"":textADs.get(position).getTitle());
            // The click target is replaced along with the text, so a tap always opens the link of
            // the notice currently shown.
            text.setOnClickListener(new HomeBannerADClickListener(textADs.get(position).getLink()));
            position++;
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            ((TextView)text).setText("");
            // Clearing the text and restarting the same animation object makes the rotation loop
            // indefinitely, with onAnimationStart firing again to load the next notice.
            text.startAnimation(animation);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    }

    /**
     * Requests the ad set of the given type. The response listener fills both the banner pager and
     * the centre ads from the same reply.
     */
    private void getAdIndexFromServer(final String adType){
        BaseStringRequest  request = new BaseStringRequest(Request.Method.POST,"http://203.0.113.1:8880/Public/task/",new HomeADVolleyResponseListener(),
                new HomeVolleyErrorListener(), getActivity(),getClass().getSimpleName() + ":Ad.AdList"){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> map = super.getParams();
                map.put("service","Ad.AdList");
                map.put("ad_type",adType);
                // The token is computed from the entries already in the map, so it has to be added
                // last; a parameter put in afterwards would not be included in it.
                map.put("token", UtilFunction.getInstance().calParamsMD5(map));
                return map;
            }
        };
        // Tagging with the fragment lets every request it started be cancelled together through
        // the queue's cancelAll with this tag.
        request.setTag(this);
        VolleyUtil.getQueue(getActivity()).add(request);
    }

    /**
     * Resets paging to 0 so the task response replaces the list instead of appending, then reloads
     * ads, tasks and notices.
     */
    private void refreshPageData(){
        page = 0;
        if (UtilFunction.getInstance().isNetWorkAvailable()){
            getAdIndexFromServer(AD_TYPE_BANNER);
            getHotTaskList(page++);
            getHomeTextAD();
        }else {
            // With no request sent, the refresh indicator is closed here, because no response
            // listener would close it.
            gv_home_hot_task.onRefreshComplete();
        }
    }

    /**
     * Fetches one page of tasks of the type re_type sends. The page number is captured as final
     * for both getParams and the listener, which uses it to choose between replacing and
     * appending.
     */
    private void getHotTaskList(final int pageNum){
        LogUtils.i("page is -------------" + pageNum);
        BaseStringRequest request = new BaseStringRequest(Request.Method.POST, "http://203.0.113.1:8880/Public/task/", new BaseResponseListener() {
            @Override
            public void onResponse(String response) {
                super.onResponse(response);
                loadingDialog.dismiss();
                // Runs before parsing, so the pull indicator closes even if the JSON cannot be
                // parsed.
                stopLoaddingMore();
                try {
                    TaskListBean bean = new Gson().fromJson(response,TaskListBean.class);
                    if (bean.getRet()==200){
                        // A later page is appended and the adapter told to redraw, while page 0
                        // replaces the list so a refresh shows no stale tasks.
                        if (pageNum > 0){
                            taskList.addAll(bean.getData().getContent());
                            gridViewAdapter.setTaskList(taskList);
                            gridViewAdapter.notifyDataSetChanged();
                        }else{
                            taskList.clear();
                            taskList = bean.getData().getContent();
                            gridViewAdapter.setTaskList(taskList);
                            gridViewAdapter.notifyDataSetChanged();
                        }
                    }else {
                        // A rejected page is undone by stepping the counter back, floored at 0, so
                        // the next pull-up asks for the same page again; for example, page 2 falls
                        // back to 1 after a failed request for page 1.
                        page  = page - 1 < 0?0:page-1;
                        ToastUtil.showToast(UtilFunction.getInstance().getContext(),bean.getMsg()==null?"":bean.getMsg());
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    // A response that cannot be parsed rolls the counter back the same way as a
                    // rejected one.
                    page  = page - 1 < 0?0:page-1;
                }
            }
        }, new BaseErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                stopLoaddingMore();
                loadingDialog.dismiss();
                super.onErrorResponse(volleyError);
                // Network errors also roll the counter back, and the dialog and pull indicator are
                // closed first so the screen is not left blocked.
                page  = page - 1 < 0?0:page-1;
            }
        }, null){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> map = super.getParams();
                map.put("page_num",pageNum + "");
                map.put("service","Task.TaskList");
                map.put("re_type","best");
                map.put("token", UtilFunction.getInstance().calParamsMD5(map));
                LogUtils.i("params is " + map.toString());
                return map;
            }
        };
        // The dialog is shown only while the host activity exists and is not finishing, since
        // showing a dialog on a finishing activity can throw.
        if (getActivity() != null && !getActivity().isFinishing()){
            loadingDialog.show();
        }
        request.setTag(this);
        VolleyUtil.getQueue(getActivity()).add(request);
    }

    /**
     * Fetches the notice list whose a_type is the home-notice value and hands it to
     * startTextAnimation.
     */
    private void getHomeTextAD(){
        BaseStringRequest request = new BaseStringRequest(Request.Method.POST, "http://203.0.113.1:8880/Public/task/", new BaseResponseListener() {
            @Override
            public void onResponse(String response) {
                super.onResponse(response);
                try {
                    HomeTextADBean bean = new Gson().fromJson(response,HomeTextADBean.class);
                    // Code 200 starts the rotation, code 420 is ignored silently, and any other
                    // code shows the server's message, or an empty toast when the message is null.
                    if (bean.getRet()==200){

                        List<HomeTextADBean.HomeTextAD> textADs = bean.getData().getContent();
                        startTextAnimation(tv_home_text_ad,textADs);
                    }else if (bean.getRet()==420){
                    }else {
                        ToastUtil.showToast(UtilFunction.getInstance().getContext(),bean.getMsg()==null?"":bean.getMsg());
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }, new BaseErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                super.onErrorResponse(volleyError);
            }
        }, getActivity()){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> map = super.getParams();
                map.put("service","Article.AList");
                map.put("a_type",AD_TYPE_HOME_TEXT);
                map.put("token",UtilFunction.getInstance().calParamsMD5(map));
                return map;
            }
        };
        request.setTag(this);
        VolleyUtil.getQueue(getActivity()).add(request);
    }

    /**
     * Closes the pull indicator only when a refresh is in progress; both task listeners call it on
     * success and on error.
     */
    private void stopLoaddingMore(){
        if (gv_home_hot_task.isRefreshing())
            gv_home_hot_task.onRefreshComplete();
    }

    /**
     * Routes header shortcut taps. Spread, withdraw and charge need the stored isLogin flag, which
     * defaults to false; the task image opens without it, and ids with no case here start nothing.
     */
    @Override
    public void onClick(View v) {
        Intent in = new Intent();
        switch (v.getId()){
            case R.id.img_task:
                in.setClass(view.getContext(), TaskActivity.class);
                startActivity(in);
                break;
            case R.id.ll_home_spread:
                // When not logged in, the same intent is pointed at UserActivity with the login
                // fragment's class name as an extra.
                if (!SharedPreferenceUtil.getSharedBooleanData(getActivity(),"isLogin",false)){
                    in.putExtra("fragmentName",UserLoginFragment.class.getName());
                    in.setClass(view.getContext(),UserActivity.class);
                }else{
                    in.setClass(view.getContext(),MySpreadActivity.class);
                }
                startActivity(in);
                break;
            case R.id.ll_home_check:
                if (!SharedPreferenceUtil.getSharedBooleanData(getActivity(),"isLogin",false)){
                    in.putExtra("fragmentName",UserLoginFragment.class.getName());
                    in.setClass(view.getContext(),UserActivity.class);
                }else{
                    in.setClass(view.getContext(),WithdrawMoneyActivity.class);
                }
                startActivity(in);
                break;
            case R.id.ll_home_charge:
                if (!SharedPreferenceUtil.getSharedBooleanData(getActivity(),"isLogin",false)){
                    in.putExtra("fragmentName",UserLoginFragment.class.getName());
                    in.setClass(view.getContext(),UserActivity.class);
                }else{
                    in.setClass(view.getContext(),ChargeActivity.class);
                }
                startActivity(in);
                break;
        }
    }

    /**
     * Adds nothing to the base error handling; the ad request uses it as its error callback.
     */
    private class HomeVolleyErrorListener extends BaseErrorListener{
        @Override
        public void onErrorResponse(VolleyError volleyError) {
            super.onErrorResponse(volleyError);
        }
    }

    /**
     * Parses the ad reply. On code 200 it stores the content and builds both the banner and the
     * centre ads from it; it ignores 420 and shows the message for any other code.
     */
    private class HomeADVolleyResponseListener extends BaseResponseListener{
        @Override
        public void onResponse(String s) {
            super.onResponse(s);
            try {
                HomeADBean bean = new Gson().fromJson(s,HomeADBean.class);
                if (bean.getRet() == 200){
                    mBannerADContents = bean.getData().getContent();
                    initViewPager(mBannerADContents);
                    setCenterAd(mBannerADContents);
                }else if (bean.getRet() == 420){
                }else {
                    ToastUtil.showToast(UtilFunction.getInstance().getContext(),bean.getMsg()==null?"":bean.getMsg());
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Shared by banner pages, centre ads and text notices: it keeps one link per view and opens it
     * in WebViewActivity on tap.
     */
    private class HomeBannerADClickListener implements View.OnClickListener{
        private String url;

        public HomeBannerADClickListener(String url){
            this.url = url;
        }
        @Override
        public void onClick(View v) {
            // Only absolute http or https links are opened; anything else, including null or
            // empty, is just logged.
            if (url!= null && !url.equals("") && (url.startsWith("http://") || url.startsWith("https://"))){
                    Intent intent = new Intent(getActivity(),WebViewActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("url",url);
                    intent.putExtras(bundle);
                    startActivity(intent);
            }else {
                LogUtils.i("advertisement url is :" + url + ",whose format is error");
            }
        }
    }

    /**
     * 居中显示区域
     * @param content
     */
    private void setCenterAd(HomeADBean.HomeADDataContent content){
        // Square placeholders go with the left tile and rectangular ones with the right tiles;
        // RGB_565 stores 2 bytes per pixel instead of 4, and IN_SAMPLE_INT downsamples by
        // whole-number factors, keeping memory use down.
        DisplayImageOptions squareOption = new DisplayImageOptions.Builder()
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageOnLoading(R.drawable.square_default_loadding_image)
                .showImageOnFail(R.drawable.square_default_loaderror_image).build();
        DisplayImageOptions rectangleOption = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .showImageOnLoading(R.drawable.rectangle_default_loadding_image)
                .showImageOnFail(R.drawable.rectangle_default_loaderror_image).build();
        // Each tile is filled only when the list holds its index, so a missing ad leaves that view
        // showing its layout default and without a click listener.
        if (content.getIndex_center_left().size()>0){
            ImageLoader.getInstance().displayImage(content.getIndex_center_left().get(0).getAd_code(),iv_home_ad_center_left,squareOption);
            iv_home_ad_center_left.setOnClickListener(new HomeBannerADClickListener(content.getIndex_center_left().get(0).getAd_link()));
        }
        // The right column takes item 0 for its top view and item 1 for its bottom view, so a
        // single right ad fills only the top.
        if (content.getIndex_center_right().size()>1){
            ImageLoader.getInstance().displayImage(content.getIndex_center_right().get(1).getAd_code(),iv_home_ad_center_rightbottom,rectangleOption);
            iv_home_ad_center_rightbottom.setOnClickListener(new HomeBannerADClickListener(content.getIndex_center_right().get(1).getAd_link()));
        }
        if (content.getIndex_center_right().size()>0){
            ImageLoader.getInstance().displayImage(content.getIndex_center_right().get(0).getAd_code(),iv_home_ad_center_righttop,rectangleOption);
            iv_home_ad_center_righttop.setOnClickListener(new HomeBannerADClickListener(content.getIndex_center_right().get(0).getAd_link()));
        }
    }

    /**
     * Rebuilds the banner pages from scratch on every ad response, one GifImageView per banner
     * entry, each with its own click link and image load.
     */
    private void initViewPager(HomeADBean.HomeADDataContent mADContents){
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        if (viewList == null){
            viewList = new ArrayList<>();
        }
        // Clearing first means a refresh replaces the pages instead of adding the same banners a
        // second time.
        viewList.clear();
        DisplayImageOptions rectangleOption = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .showImageOnLoading(R.drawable.rectangle_default_loadding_image)
                .showImageOnFail(R.drawable.rectangle_default_loaderror_image).build();
        for (int i=0; i<mADContents.getIndex_banner().size();i++){
            GifImageView imageView = new GifImageView(UtilFunction.getInstance().getContext());
            imageView.setAdjustViewBounds(true);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setLayoutParams(params);
            imageView.setOnClickListener(new HomeBannerADClickListener(mADContents.getIndex_banner().get(i).getAd_link()));
            ImageLoader.getInstance().displayImage(mADContents.getIndex_banner().get(i).getAd_code(),imageView,rectangleOption);
            viewList.add(imageView);
        }
        if (viewPagerAdapter == null){
            viewPagerAdapter = new ViewPagerAdapter();
        }
        // The adapter is set on the pager before the indicator is bound to it, and the indicator
        // is then told to redraw for the new page count.
        viewPagerAdapter.setViewList(viewList);
        vp_home_fragment.setAdapter(viewPagerAdapter);
        vpi_home_fragment.setViewPager(vp_home_fragment);
        vpi_home_fragment.notifyDataSetChanged();

        // Measuring with UNSPECIFIED gives the indicator's natural size, which is then kept as its
        // minimum so it does not collapse inside the header.
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        vpi_home_fragment.measure(spec, spec);
        vpi_home_fragment.setMinimumHeight(vpi_home_fragment.getMeasuredHeight());
        vpi_home_fragment.setMinimumWidth(vpi_home_fragment.getMeasuredWidth());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts the banner ticker: first tick after 2 seconds, then one every 2 seconds while the
        // fragment is resumed.
        scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        scheduledExecutorService.scheduleAtFixedRate(new ScrollViewPager(),2,2, TimeUnit.SECONDS);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (scheduledExecutorService!= null){
            scheduledExecutorService.shutdown();
            scheduledExecutorService=null;
        }
    }

    /**
     * Always stops any running ticker first, then starts a new one only if the fragment became
     * visible, so hiding stops auto-scrolling and showing resumes it.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (scheduledExecutorService!= null){
            scheduledExecutorService.shutdown();
            scheduledExecutorService=null;
        }
        if (!hidden){
            scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
            scheduledExecutorService.scheduleAtFixedRate(new ScrollViewPager(),2,2,TimeUnit.SECONDS);
        }
    }

    /**
     * Scheduled task that does no UI work itself; it only posts a what=1 message for the handler
     * to turn into a page change.
     */
    private class ScrollViewPager implements Runnable{

        @Override
        public void run() {
            Message msg = handler.obtainMessage();
            msg.what = 1;
            handler.sendMessage(msg);
        }
    }
}
