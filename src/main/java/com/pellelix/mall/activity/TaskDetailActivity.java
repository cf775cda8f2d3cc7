/*
 * Shows one task's details. onCreate finds the views, shows a loading dialog and posts a signed
 * request for the task named by the "good_id" extra. The parsed response fills the header texts,
 * loads the goods image and stores the description and rules text that the tab fragments get as
 * arguments. Tab clicks swap fragments in one container and flip paired normal and chosen labels,
 * tracked in record_tool. The scroll callback moves the tab bar between two holders so it sticks
 * once scrolled past the header, the share button opens a bottom dialog that hands params to
 * ShareSDK, and a "finish" broadcast closes the activity.
 */
package com.pellelix.mall.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.LruCache;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.google.gson.Gson;
import com.pellelix.mall.R;
import com.pellelix.mall.adapters.ShareButtonAdapter;
import com.pellelix.mall.base.BaseActivity;
import com.pellelix.mall.base.BaseErrorListener;
import com.pellelix.mall.base.BaseResponseListener;
import com.pellelix.mall.base.BaseStringRequest;
import com.pellelix.mall.bean.TaskDetailedBean;
import com.pellelix.mall.bean.TaskShareBean;
import com.pellelix.mall.fragments.TaskCommentFragment;
import com.pellelix.mall.fragments.TaskInstructionFragment;
import com.pellelix.mall.fragments.TaskUserRulesFragment;
import com.pellelix.mall.util.DialogFactory;
import com.pellelix.mall.util.LogUtils;
import com.pellelix.mall.util.ToastUtil;
import com.pellelix.mall.util.UtilFunction;
import com.pellelix.mall.util.VolleyUtil;
import com.pellelix.mall.view.MyScrollView;

import java.util.HashMap;
import java.util.Map;

/**
 * 任务详情
 */
public class TaskDetailActivity extends BaseActivity implements MyScrollView.OnScrollListener, TaskCommentFragment.OnFragmentInteractionListener, TaskUserRulesFragment.OnFragmentInteractionListener, TaskInstructionFragment.OnFragmentInteractionListener, View.OnClickListener {
    /**
     * Custom scroll view whose onScroll callback drives the moving of the tab bar ll_task between
     * lltv_task1 and lltv_task2.
     */
    private MyScrollView myScrollView;
    private LinearLayout ll_task;
    private LinearLayout lltv_task1;
    private LinearLayout lltv_task2;
    private LinearLayout rlayout;
    /**
     * Scroll offset at which the tab bar is pinned, taken from rlayout's bottom edge once the
     * window has focus; until then it stays 0, so any scroll event counts as past it.
     */
    private int searchLayoutTop;
    //任务说明内容窗口
    private int fragmentId = R.id.user_content_showinfo;
    private FragmentManager fragmentManager;
    private LinearLayout ll_taskinfo;
    private LinearLayout ll_taskcomment;
    private LinearLayout ll_taskuserinfo;
    private Button btn_gaintask;
    //任务详情数据bean
    private TaskDetailedBean.tasksDetailedBean bn;
    /**
     * Goods id read from the launching Intent, sent as "goods_id" in the request and passed on to
     * the comment fragment.
     */
    private String good_id;
    //按钮控件、
    private TextView tv_taskcomment_normal;
    private TextView tv_taskinfo_normal;
    private TextView tv_userinfo_normal;
    private TextView tv_taskinfo_chosen;
    private TextView tv_taskcomment_chosen;
    private TextView tv_userinfo_chosen;
    //控制选择器
    private int record_tool = R.id.ll_taskinfo;
    //任务代表控件
    private TextView tv_td_title;
    private TextView tv_td_instruction;
    private TextView tv_td_money;
    private TextView tv_td_frequency;
    private TextView tv_td_enmoney;
    private TextView tv_td_numoeny;
    private TextView tv_td_remainnumoeny;
    private TextView tv_td_totalnumoeny;
    private ImageView img_tp;
    //传递给Fragment的数据
    private String dataFragmentUserRules;
    private String dataFragmenttaskInstruction;
    /**
     * Loading dialog shown in initData and cancelled after every response or network error.
     */
    private Dialog waiterDailog;
    private TaskShareBean.TaskShareConnentBean bs;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_detail);
        initData();
        setTitleWithBackTask((String) getBaseContext().getResources().getText(R.string.taskdetail_title), "TaskDetailActivity");//页面标题
        //分享按钮点击事件监听
        task_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != bn) {
                    String tasktype = bn.getTask_type();
                    String desc = "";
                    String title = "示例店铺" + bn.getTask_type_name();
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
                        case "":
                            desc = "示例店铺，做任务，领奖励";
                            break;
                    }
                    popShareDialog("分享到", title, desc,
                            bn.getShare_url(), bn.getGoods_img());
                }
            }
        });

        filter = new IntentFilter();
        filter.addAction("finish");
        // Paired with unregisterReceiver in onDestroy; the receiver must stay registered for the
        // whole life of the activity so a "finish" broadcast can close it.
        registerReceiver(mFinishReceiver, filter);
    }

    /**
     * 显示分享对话框
     */
    private void popShareDialog(String dialogTitle, final String shareTitle, final String shareContent, final String titleUrl, final String imageUrl) {
        LogUtils.i("sharetitle " + shareTitle + " title url " + titleUrl + " imagurl " + imageUrl + " shareContent " + shareContent);
        final Dialog shareDialog = new Dialog(this, R.style.myDialogTheme);
        View view = LayoutInflater.from(this).inflate(R.layout.umeng_share_dialog, null);
        shareDialog.setCanceledOnTouchOutside(true);
        Window window = shareDialog.getWindow();
        shareDialog.show();
        WindowManager.LayoutParams params = window.getAttributes();
        // Full width, height set by content; together with the zero decor padding below, the panel
        // spans edge to edge.
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setGravity(Gravity.BOTTOM | Gravity.LEFT);
        window.setAttributes(params);
        window.getDecorView().setPadding(0, 0, 0, 0);
        TextView tv_title_share;
        TextView share_cancel;
        /*********************布局********************/
        tv_title_share = ((TextView) (view.findViewById(R.id.tv_title_share)));
        share_cancel = ((TextView) (view.findViewById(R.id.share_cancel)));
        share_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareDialog.dismiss();
            }
        });
        /***************赋值******************/
        tv_title_share.setText(dialogTitle);
        shareDialog.show();
        shareDialog.setContentView(view);
        GridView gridView = (GridView) view.findViewById(R.id.gridView);
        // The icon and name arrays are indexed by grid position and must stay in the same order as
        // the cases in onItemClick: 0 moments, 1 QZone, 2 WeChat, 3 QQ.
        int[] shareIcon = {R.drawable.share_weixinfirend, R.drawable.share_qzone, R.drawable.share_weiixn, R.drawable.share_qq};
        String[] sharename = {"微信朋友圈", "QQ空间", "微信", "QQ"};
        ShareButtonAdapter shareButtonAdapter = new ShareButtonAdapter(this, shareIcon, sharename);
        gridView.setAdapter(shareButtonAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Init is repeated on every tap so the SDK is set up before getPlatform is called;
                // the dialog is dismissed before sharing starts.
                ShareSDK.initSDK(TaskDetailActivity.this, "YOUR_SHARESDK_APP_KEY");
                shareDialog.dismiss();
                Platform p;
                switch (position) {
                    case 0://微信朋友圈
                        ToastUtil.showToast(TaskDetailActivity.this, "开始分享，请稍候");
                        WechatMoments.ShareParams wmsp = new WechatMoments.ShareParams();
                        wmsp.setShareType(Platform.SHARE_WEBPAGE);
                        // Each null argument is replaced by a store default, and a null image URL
                        // becomes an empty string, so the SDK never gets null params.
                        wmsp.setUrl(titleUrl == null ? "http://www.shop.example" : titleUrl);
                        wmsp.setImageUrl(imageUrl == null ? "" : imageUrl);
                        wmsp.setTitle(shareTitle == null ? "示例店铺" : shareTitle);
                        wmsp.setText(shareContent == null ? "示例店铺" : shareContent);
                        p = ShareSDK.getPlatform(WechatMoments.NAME);
                        p.setPlatformActionListener(paListener);
                        p.share(wmsp);
                        break;
                    // QZone and QQ take the link through setTitleUrl, whereas the WeChat targets
                    // use setUrl with the web page share type.
                    case 1://QQ空间
                        ToastUtil.showToast(TaskDetailActivity.this, "开始分享，请稍候");
                        QZone.ShareParams qzSp = new QZone.ShareParams();
                        qzSp.setTitle(shareTitle == null ? "示例店铺" : shareTitle);
                        qzSp.setText(shareContent == null ? "示例店铺" : shareContent);
                        qzSp.setTitleUrl(titleUrl == null ? "http://www.shop.example" : titleUrl);
                        qzSp.setImageUrl(imageUrl == null ? "" : imageUrl);
                        p = ShareSDK.getPlatform(QZone.NAME);
                        p.setPlatformActionListener(paListener);
                        p.share(qzSp);
                        break;
                    case 2://微信
                        ToastUtil.showToast(TaskDetailActivity.this, "开始分享，请稍候");
                        Wechat.ShareParams wsp = new Wechat.ShareParams();
                        wsp.setTitle(shareTitle == null ? "示例店铺" : shareTitle);
                        wsp.setUrl(titleUrl == null ? "http://www.shop.example" : titleUrl);
                        wsp.setText(shareContent == null ? "示例店铺" : shareContent);
                        wsp.setImageUrl(imageUrl == null ? "" : imageUrl);
                        wsp.setShareType(Platform.SHARE_WEBPAGE);
                        p = ShareSDK.getPlatform(Wechat.NAME);
                        p.setPlatformActionListener(paListener);
                        p.share(wsp);
                        break;
                    case 3://qq
                        ToastUtil.showToast(TaskDetailActivity.this, "开始分享，请稍候");
                        QQ.ShareParams qqsp = new QQ.ShareParams();
                        qqsp.setTitle(shareTitle == null ? "示例店铺" : shareTitle);
                        qqsp.setText(shareContent == null ? "示例店铺" : shareContent);
                        qqsp.setTitleUrl(titleUrl == null ? "http://www.shop.example" : titleUrl);
                        qqsp.setImageUrl(imageUrl == null ? "" : imageUrl);
                        p = ShareSDK.getPlatform(QQ.NAME);
                        p.setPlatformActionListener(paListener);
                        p.share(qqsp);
                        break;
                }
            }
        });
    }

    /**
     * Turns share results into toasts: 1 is success, 2 failure, 3 cancel. The Handler is created
     * with the activity, so messages are handled on the main thread whichever thread the SDK calls
     * back on.
     */
    Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 1:
                    ToastUtil.showToast(TaskDetailActivity.this, "分享成功");
                    break;
                case 2:
                    ToastUtil.showToast(TaskDetailActivity.this, "分享失败");
                    break;
                case 3:
                    ToastUtil.showToast(TaskDetailActivity.this, "分享取消");
                    break;
            }
        }
    };
    /**
     * Shared by all four platforms; each callback only posts its result code to uiHandler and does
     * no UI work itself.
     */
    private PlatformActionListener paListener = new PlatformActionListener() {
        @Override
        public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
            Message msg = uiHandler.obtainMessage();
            msg.what = 1;
            uiHandler.sendMessage(msg);
        }

        @Override
        public void onError(Platform platform, int i, Throwable throwable) {
            Message msg = uiHandler.obtainMessage();
            msg.what = 2;
            uiHandler.sendMessage(msg);
        }

        @Override
        public void onCancel(Platform platform, int i) {
            Message msg = uiHandler.obtainMessage();
            msg.what = 3;
            uiHandler.sendMessage(msg);
        }
    };


    /**
     * Binds every view, hides the pinned holder so the tab bar starts inside the scroll content,
     * wires the click and scroll listeners, reads good_id, shows the loading dialog and starts the
     * network load. good_id must be read before getDataByWeb, because getParams uses it.
     */
    private void initData() {
        ll_task = (LinearLayout) findViewById(R.id.ll_task);
        lltv_task1 = (LinearLayout) findViewById(R.id.lltv_task1);
        lltv_task2 = (LinearLayout) findViewById(R.id.lltv_task2);
        rlayout = (LinearLayout) findViewById(R.id.rlayout);
        myScrollView = (MyScrollView) findViewById(R.id.myScrollView);
        ll_taskinfo = (LinearLayout) findViewById(R.id.ll_taskinfo);
        ll_taskcomment = (LinearLayout) findViewById(R.id.ll_taskcomment);
        ll_taskuserinfo = (LinearLayout) findViewById(R.id.ll_taskuserinfo);
        tv_taskinfo_normal = (TextView) findViewById(R.id.tv_taskinfo_normal);
        tv_taskcomment_normal = (TextView) findViewById(R.id.tv_taskcomment_normal);
        tv_userinfo_normal = (TextView) findViewById(R.id.tv_userinfo_normal);
        tv_taskinfo_chosen = (TextView) findViewById(R.id.tv_taskinfo_chosen);
        tv_taskcomment_chosen = (TextView) findViewById(R.id.tv_taskcomment_chosen);
        tv_userinfo_chosen = (TextView) findViewById(R.id.tv_userinfo_chosen);
        btn_gaintask = (Button) findViewById(R.id.btn_gaintask);
        tv_td_title = (TextView) findViewById(R.id.tv_td_title);
        tv_td_instruction = (TextView) findViewById(R.id.tv_td_instruction);
        tv_td_money = (TextView) findViewById(R.id.tv_td_money);
        tv_td_frequency = (TextView) findViewById(R.id.tv_td_finishActivity);
        tv_td_enmoney = (TextView) findViewById(R.id.tv_td_enmoney);
        tv_td_numoeny = (TextView) findViewById(R.id.tv_td_numoeny);
        tv_td_remainnumoeny = (TextView) findViewById(R.id.tv_td_remainnumoeny);
        tv_td_totalnumoeny = (TextView) findViewById(R.id.tv_td_totalnumoeny);
        img_tp = (ImageView) findViewById(R.id.img_tp);

        lltv_task1.setVisibility(View.GONE);
        myScrollView.setOnScrollListener(this);
        ll_taskinfo.setOnClickListener(this);
        ll_taskcomment.setOnClickListener(this);
        ll_taskuserinfo.setOnClickListener(this);
        btn_gaintask.setOnClickListener(this);

        good_id = getIntent().getStringExtra("good_id");

        waiterDailog = DialogFactory.createLoadingDialog(TaskDetailActivity.this, "请稍等.....");
        waiterDailog.show();
        setActionBarPaddingForTransParentStatusBar(R.id.common_title);
        fragmentManager = getSupportFragmentManager();
        getDataByWeb();
    }

    /**
     * 从服务器获取数据
     */
    private void getDataByWeb() {

        final RequestQueue requestQueue = VolleyUtil.getQueue(this);
        BaseStringRequest stringRequest = new BaseStringRequest(Request.Method.POST, "http://203.0.113.1:8880/Public/task/", new BaseResponseListener() {
            @Override
            public void onResponse(String response) {
                super.onResponse(response);
                try {
                    Gson gson = new Gson();
                    TaskDetailedBean bean = gson.fromJson(response, TaskDetailedBean.class);
                    if (bean.getRet() == 200) {
                        bn = bean.getData().getContent();
                        String Task_type_name = bn.getTask_type_name();
                        tv_td_title.setText(bn.getTask_type_name());
                        // Stored before initViews because taskInstruction reads this field to
                        // build the first fragment's arguments.
                        dataFragmenttaskInstruction = bn.getTask_desc();
                        initViews();
                        // Builds the instruction line from the type name: a 5-character name keeps
                        // its first 3 characters after a fixed prefix, and any other name of 2 or
                        // more characters keeps its first 2. For example "ABCDE" gives
                        // prefix+"ABC", "ABCD" gives prefix+"AB". A null or 1-character name
                        // leaves the text unchanged.
                        if (null != Task_type_name && Task_type_name.length() == 5) {
                            tv_td_instruction.setText("通过观" + Task_type_name.substring(0, 3) + "来获取任务奖励");
                        } else if (null != Task_type_name && Task_type_name.length() >= 2) {
                            tv_td_instruction.setText("通过" + Task_type_name.substring(0, 2) + "来获取任务奖励");
                        }
                        tv_td_money.setText(String.valueOf(bn.getRed_campbell()));
                        // Shows the total count, the count per day and the number of days as total
                        // divided by daily; for example 30 total and 3 per day shows 30, 3 and 10
                        // days.
                        tv_td_frequency.setText("共" + String.valueOf(bn.getGonghuo_goods_number()) + "次 每天" + String.valueOf(bn.getDay_num()) + "次" + " （共" + String.valueOf(bn.getGonghuo_goods_number() / bn.getDay_num()) + "天）");
                        tv_td_enmoney.setText(bn.getMargin_price());
                        tv_td_numoeny.setText(bn.getFailure_money());
                        tv_td_remainnumoeny.setText("剩余领取数量" + String.valueOf(bn.getReam_share_bonus_number()));
                        tv_td_totalnumoeny.setText("累计领取上限" + bn.getShare_bouns_number());

                        // A new ImageLoader with its own BitmapCache is made for each response, so
                        // the cache holds only this activity's goods image.
                        ImageLoader imageLoader = new ImageLoader(requestQueue, new BitmapCache());
                        ImageLoader.ImageListener listener = ImageLoader.getImageListener(img_tp, R.drawable.square_default_loadding_image, R.drawable.square_default_loaderror_image);
                        dataFragmentUserRules = bn.getUser_regulations();
                        imageLoader.get(bn.getGoods_img(), listener);

                    } else {
                        ToastUtil.showToast(UtilFunction.getInstance().getContext(), bean.getMsg() == null ? "" : bean.getMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.showToast(TaskDetailActivity.this, getString(R.string.data_error));
                }
                waiterDailog.cancel();
            }
        }, new BaseErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                waiterDailog.cancel();
            }
        }, this) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Starts from the base request's params, then adds the service name and goods id.
                // The token is put last so that calParamsMD5 covers every other entry in the map.
                Map<String, String> map = super.getParams();
                map.put("service", "Task.TaskDetail");
                map.put("goods_id", good_id);
                map.put("token",
                        UtilFunction.getInstance().calParamsMD5(map));
                return map;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * Runs only after a successful response, so the first fragment is built once its description
     * text exists.
     */
    private void initViews() {
        fragmentManager = getSupportFragmentManager();
        taskInstruction();
    }

    /**
     * rlayout's bottom is only known after layout; taking it when the window gains focus gives
     * onScroll its threshold.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            searchLayoutTop = rlayout.getBottom();
        }
    }


    @Override
    public void onScroll(int scrollY) {
        if (scrollY >= searchLayoutTop) {
            if (ll_task.getParent() != lltv_task1) {
                lltv_task2.removeView(ll_task);
                lltv_task1.addView(ll_task);
                lltv_task1.setVisibility(View.VISIBLE);
                lltv_task2.setVisibility(View.GONE);
            }
        } else {
            if (ll_task.getParent() != lltv_task2) {
                lltv_task1.removeView(ll_task);
                lltv_task2.addView(ll_task);
                lltv_task1.setVisibility(View.GONE);
                lltv_task2.setVisibility(View.VISIBLE);
            }
        }

    }
    /**
     * 二级目录下的内容窗口
     */
    void taskInstruction() {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        TaskInstructionFragment fragment = new TaskInstructionFragment();
        Bundle data = new Bundle();
        data.putString("DATAF", dataFragmenttaskInstruction);
        LogUtils.e("dataFragmenttaskInstruction" + dataFragmenttaskInstruction);
        fragment.setArguments(data);
        transaction.replace(fragmentId, fragment);
        transaction.commitAllowingStateLoss();
    }

    /**
     * 任务评论内容窗口
     */
    void taskCommentFragment() {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        TaskCommentFragment fragment = new TaskCommentFragment();
        Bundle data = new Bundle();
        data.putString("GOODID", good_id);
        LogUtils.e("good_id" + good_id);
        fragment.setArguments(data);
        transaction.replace(fragmentId, fragment);
        transaction.show(fragment);
        transaction.commitAllowingStateLoss();
    }

    /**
     * 任务领奖规制
     */
    void taskUserRulesFragment() {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        TaskUserRulesFragment fragment = new TaskUserRulesFragment();
        Bundle data = new Bundle();
        data.putString("DATA", dataFragmentUserRules);
        LogUtils.e("taskUserRulesFragment" + dataFragmentUserRules);
        fragment.setArguments(data);
        transaction.replace(fragmentId, fragment);
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_taskinfo:


                if (record_tool == R.id.ll_taskcomment) {
                    tv_taskcomment_chosen.setVisibility(View.GONE);
                    tv_taskcomment_normal.setVisibility(View.VISIBLE);
                }
                if (record_tool == R.id.ll_taskuserinfo) {
                    tv_userinfo_chosen.setVisibility(View.GONE);
                    tv_userinfo_normal.setVisibility(View.VISIBLE);
                }

                tv_taskinfo_chosen.setVisibility(View.VISIBLE);
                tv_taskinfo_normal.setVisibility(View.GONE);
                record_tool = R.id.ll_taskinfo;
                taskInstruction();
                break;
            case R.id.ll_taskcomment:
                if (record_tool == R.id.ll_taskinfo) {
                    tv_taskinfo_chosen.setVisibility(View.GONE);
                    tv_taskinfo_normal.setVisibility(View.VISIBLE);
                }
                if (record_tool == R.id.ll_taskuserinfo) {
                    tv_userinfo_chosen.setVisibility(View.GONE);
                    tv_userinfo_normal.setVisibility(View.VISIBLE);
                }
                tv_taskcomment_chosen.setVisibility(View.VISIBLE);
                tv_taskcomment_normal.setVisibility(View.GONE);
                record_tool = R.id.ll_taskcomment;
                taskCommentFragment();
                break;
            case R.id.ll_taskuserinfo:
                if (record_tool == R.id.ll_taskinfo) {
                    tv_taskinfo_chosen.setVisibility(View.GONE);
                    tv_taskinfo_normal.setVisibility(View.VISIBLE);
                }
                if (record_tool == R.id.ll_taskcomment) {
                    tv_taskcomment_chosen.setVisibility(View.GONE);
                    tv_taskcomment_normal.setVisibility(View.VISIBLE);
                }
                tv_userinfo_chosen.setVisibility(View.VISIBLE);
                tv_userinfo_normal.setVisibility(View.GONE);
                record_tool = R.id.ll_taskuserinfo;
                taskUserRulesFragment();
                break;
            case R.id.btn_gaintask:
                Bundle bundle = new Bundle();
                // bn is whatever getDataByWeb stored; before a successful response it is still
                // null.
                bundle.putSerializable("bn", bn);
                openActivity(GainTaskActivity.class, bundle);
                break;
        }
    }

    //图片缓存
    public class BitmapCache implements ImageLoader.ImageCache {
        /**
         * The limit is 8 * 1024 * 1024 = 8388608 and sizeOf counts bytes, so the budget is 8 MiB;
         * a 500x500 bitmap with 2000-byte rows counts as 1,000,000, so about eight of them fit.
         */
        private LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {//计算图片占用的字节数
                return bitmap.getRowBytes() * bitmap.getHeight();
            }
        };

        @Override
        public Bitmap getBitmap(String url) {//用于获取缓存
            return this.cache.get(url);
        }

        @Override
        public void putBitmap(String url, Bitmap bitmap) {//用于存入或更新缓存
            this.cache.put(url, bitmap);
        }
    }

    private IntentFilter filter;
    /**
     * Closes this activity when any "finish" broadcast arrives. The action is checked again here
     * even though the filter only has "finish".
     */
    private BroadcastReceiver mFinishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("finish".equals(action)) {
                LogUtils.e("I am " + getLocalClassName() + ",now finishing myself...");
                TaskDetailActivity.this.finish();
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver registered in onCreate, so it does not outlive the activity.
        unregisterReceiver(mFinishReceiver);
    }
}
