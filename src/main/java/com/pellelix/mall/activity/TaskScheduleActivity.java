/*
 * Shows one user task's progress and drives the steps to start, perform, complete or end it, all
 * through POST requests to one endpoint. onCreate takes the task passed in the launching intent,
 * then getDataByWeb loads its detail, fills the views and only then enables the action button. The
 * button calls startTask, and on success the task type picks a path: share types fetch share
 * content through TaskByNetWork and open the share dialogs, while goods and picture types open
 * chooser sheets that start child screens for a result. A successful share reaches
 * completeGoodTask through paListener and uiHandler, and a completed task, an ended task or a
 * finished child screen each set RESULT_TASK_LIST and close this screen. Every request signs its
 * parameters by putting a token computed over the map after the other entries.
 */
package com.pellelix.mall.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.LruCache;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import com.pellelix.mall.bean.ContentTextBean;
import com.pellelix.mall.bean.MyTaskBean;
import com.pellelix.mall.bean.TaskBean;
import com.pellelix.mall.bean.TaskShareBean;
import com.pellelix.mall.bean.UserTaskBean;
import com.pellelix.mall.util.DialogFactory;
import com.pellelix.mall.util.LogUtils;
import com.pellelix.mall.util.ToastUtil;
import com.pellelix.mall.util.UtilFunction;
import com.pellelix.mall.util.VolleyUtil;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class TaskScheduleActivity extends BaseActivity implements OnClickListener{
     private static final String TASK_URL = "http://203.0.113.10:8880/Public/task/";
     /**
      * Request code for every child task screen; onActivityResult only reacts when this code comes
      * back paired with RESULT_TASK_LIST.
      */
     private static final int REQUEST_TASK_LIST = 100;
     /**
      * Result code this screen sets before finishing after a completed or ended task, and the code
      * it expects from child screens before passing it up.
      */
     private static final int RESULT_TASK_LIST = 200;

     @Override
     protected void onCreate(Bundle savedInstanceState) {
          super.onCreate(savedInstanceState);
          setContentView(R.layout.activity_task_schedule);
          // The launching intent must carry a serialized task under "TaskSchedule"; without it
          // myTsak is null and reading its id throws. The id read here is reused by every request
          // and child intent.
          myTsak = (MyTaskBean.MyTaskDetailedBean) getIntent().getSerializableExtra("TaskSchedule");
          task_id = myTsak.getTask_id();
          LogUtils.i("response--taskid is "+task_id);
          setTitleWithBackTask(getString(R.string.task_schedule),"TaskScheduleActivity");
          setActionBarPaddingForTransParentStatusBar(R.id.common_title);
          initViews();
     }
     private void initViews() {
          // The loading dialog stays up until the detail request answers; the success, non-200,
          // exception and network error paths in getDataByWeb each dismiss it.
          waiterDailog=DialogFactory.createLoadingDialog(this, "请稍等.....");
          waiterDailog.show();
          btn_godotask = (Button) findViewById(R.id.btn_godotask);
          tv_td_title = (TextView) findViewById(R.id.tv_td_title);
          tv_td_award = (TextView) findViewById(R.id.tv_td_award);
          tv_td_status = (TextView) findViewById(R.id.tv_td_status);
          tv_ts_tasknumber = (TextView) findViewById(R.id.tv_ts_tasknumber);
          tv_ts_schedule = (TextView) findViewById(R.id.tv_ts_schedule);
          tv_ts_uint = (TextView)findViewById(R.id.tv_ts_uint);
          tv_ts_ensuremoney_jb = (TextView) findViewById(R.id.tv_ts_ensuremoney_jb);
          tv_ts_gettime = (TextView) findViewById(R.id.tv_ts_gettime);
          img_taskschedule = (ImageView) findViewById(R.id.img_taskschedule);
          tv_td_finishactivity = (ImageView) findViewById(R.id.tv_td_finishactivity);
          ll_gotask_details = (LinearLayout)findViewById(R.id.ll_gotask_details);
          btn_godotask.setOnClickListener(this);
          // Kept disabled until a detail response with ret 200 enables it, because onClick reads
          // tasktype and bn, which only that response sets.
          btn_godotask.setEnabled(false);
          // Opens the confirmation dialog built by hintDialog, whose confirm button ends the task
          // on the server.
          task_do.setOnClickListener(new OnClickListener() {
               @Override
               public void onClick(View v) {
                    dialog = hintDialog(TaskScheduleActivity.this);
                    dialog.show();
               }
          });         
          getDataByWeb();
          ll_gotask_details.setOnClickListener(new OnClickListener() {
               @Override
               public void onClick(View v) {
                    // bn stays null until the detail response arrives, so taps before then do
                    // nothing instead of throwing.
                    if (bn == null) {
                         return;
                    }
                    Intent intent = new Intent(TaskScheduleActivity.this, TaskDetailActivity.class);
                    LogUtils.e("aaaaaaaa"+bn.getGoods_id());
                    intent.putExtra("good_id", bn.getGoods_id());
                    startActivity(intent);
               }
          });
     }
     /**
      * Posts Usertask.Detail for task_id and renders the answer: type title, status text and
      * colour, reward, goods number, remaining count, margin or points, start date and goods
      * image. Any exception while parsing or rendering is caught, reported as a data error toast,
      * and the loading dialog is still dismissed.
      */
     private void getDataByWeb(){
          RequestQueue requestQueue = VolleyUtil.getQueue(this);
          BaseStringRequest stringRequest=new BaseStringRequest(Request.Method.POST, TASK_URL,
                  new BaseResponseListener() {
                      @Override
                      public void onResponse(String response) {
                          super.onResponse(response);
                          try {
                              UserTaskBean bean=new Gson().fromJson(response, UserTaskBean.class);
                              // Only ret 200 fills the screen and enables the button; any other
                              // ret toasts the server message, or an empty text when the message
                              // is null.
                              if(bean.getRet()==200) {
                                   btn_godotask.setEnabled(true);
                                   bn = bean.getData().getContent();
                                   tasktype = bn.getTask_type();
                                   String tps = null;
                                   // Maps task_type 0 to 4 to a title and colour, with 0 and 4
                                   // sharing the same title. Any other value leaves tps null and
                                   // the title empty. The colour set here survives only if the
                                   // status switch below matches none of its cases, since that
                                   // switch runs later and sets its own colour.
                                   switch (tasktype) {
                                        case 0: tps = "分享任务";tv_td_status.setTextColor(getResources().getColor(R.color.green));break;
                                        case 1: tps = "邀请任务";tv_td_status.setTextColor(getResources().getColor(R.color.bule));break;
                                        case 2: tps = "看商品任务";tv_td_status.setTextColor(getResources().getColor(R.color.text_shallowest));break;
                                        case 3: tps = "看图片任务";tv_td_status.setTextColor(getResources().getColor(R.color.bule));break;
                                        case 4: tps = "分享任务";tv_td_status.setTextColor(getResources().getColor(R.color.text_shallowest));break;
                                   }
                                   tv_td_title.setText(tps);
                                   int task_statu = bn.getTask_status();//0:进行中 1：完成 2：失败
                                   LogUtils.e(""+task_statu);
                                   String task_statuString = null;
                                   switch (task_statu) {
                                        case 0: {
                                             task_statuString = "任务进行中";
                                             tv_td_status.setTextColor(getResources().getColor(R.color.green));
                                             LogUtils.e("tv_td_statustv_td_statustv_td_status"+bn.getStatus());
                                             // When the task passed in reports status 1, the part
                                             // for today is already done, so the button is greyed,
                                             // relabelled and disabled again even though the
                                             // detail response just enabled it.
                                             if (myTsak.getStatus() == 1) {
                                                  task_do.setVisibility(View.VISIBLE);
                                                  btn_godotask.setBackgroundColor(getResources().getColor(R.color.text_shallowest));
                                                  btn_godotask.setText("今日任务已完成");
                                                  btn_godotask.setEnabled(false);
                                             }else{
                                                  task_do.setVisibility(View.VISIBLE);
                                             }
                                             break;
                                        }
                                        case 1: {
                                             task_statuString = "任务进已完成";
                                             tv_td_status.setTextColor(getResources().getColor(R.color.bule));
                                             btn_godotask.setText("继续领取任务");
                                             // 10 is not a server task type; onClick treats it as
                                             // opening the detail page instead of calling
                                             // startTask, for both completed and failed tasks.
                                             tasktype = 10;
                                             break;
                                        }
                                        case 2: {
                                             task_statuString = "任务失败";
                                             tv_td_status.setTextColor(getResources().getColor(R.color.text_f));
                                             btn_godotask.setText("继续领取任务");
                                             tasktype = 10;
                                             break;
                                        }
                                   }
                                   tv_td_status.setText(task_statuString);
                                   tv_td_award.setText(bn.getShare_bonus_red_campbell() + "");
                                   tv_ts_tasknumber.setText(bn.getGoods_sn() + "");
                                   // Both the count and the day figure come from remain_sign, so a
                                   // value of 3 renders as 剩余3次（3天).
                                   tv_ts_schedule.setText("剩余" + bn.getRemain_sign() + "次（" + bn.getRemain_sign() + "天)");
                                   // Always two decimals and at least one integer digit: 12.5
                                   // becomes 12.50 and 0.5 becomes 0.50.
                                   DecimalFormat df = new DecimalFormat("#0.00");
                                   // A pay_points value equal to the string "0" shows the margin
                                   // with the yuan unit; any other value shows the points value
                                   // itself with the other unit. equals is called on the value, so
                                   // a null pay_points ends in the catch block.
                                   if (bn.getShare_bonus_pay_points().equals("0")) {
                                        tv_ts_uint.setText("(元)");
                                        if (bn.getShare_bonus_margin()<1){
                                             tv_ts_ensuremoney_jb.setText(""+bn.getShare_bonus_margin());
                                        }else {
                                             tv_ts_ensuremoney_jb.setText(df.format(bn.getShare_bonus_margin()) + "");
                                        }
                                        tv_ts_ensuremoney_jb.setText(df.format(bn.getShare_bonus_margin()) + "");
                                        LogUtils.e(""+bn.getShare_bonus_margin());
                                   } else {
                                        tv_ts_uint.setText("(红金宝)");
                                        tv_ts_ensuremoney_jb.setText(bn.getShare_bonus_pay_points() + "");
                                   }

                                   // add_time is in seconds while Date takes milliseconds;
                                   // multiplying by 1000L keeps the product in long range even if
                                   // the getter returns an int. The date is formatted in the
                                   // device's default time zone.
                                   Long timestamp = bn.getAdd_time() * 1000L;
                                   String date = new SimpleDateFormat("yyyy-MM-dd").format(new Date(timestamp));
                                   tv_ts_gettime.setText(date + "");
                                   //加载商品图片
                                   ImageLoader imageLoader = new ImageLoader(requestQueue, new BitmapCache());
                                   ImageLoader.ImageListener listener = ImageLoader.getImageListener(
                                           img_taskschedule, R.drawable.square_default_loadding_image,
                                           R.drawable.square_default_loaderror_image);
                                   LogUtils.e(bn.getGoods_img());
                                   // trim strips surrounding whitespace from the URL before the
                                   // request; a null image URL throws here and lands in the catch
                                   // block.
                                   imageLoader.get(bn.getGoods_img().trim(), listener);
                              }else {
                                   ToastUtil.showToast(UtilFunction.getInstance().getContext(), bean.getMsg() == null ? "" : bean.getMsg());
                              }
                              // Dismissed on both the 200 and non-200 paths; the catch block
                              // repeats it for exceptions.
                              waiterDailog.dismiss();
                          } catch (Exception e) {
                              e.printStackTrace();
                              ToastUtil.showToast(TaskScheduleActivity.this,getString(R.string.data_error));
                              waiterDailog.dismiss();
                         }
                      }
                  },
                  new BaseErrorListener() {
                      @Override
                      public void onErrorResponse(VolleyError error) {
                          super.onErrorResponse(error);
                          waiterDailog.dismiss();
                      }
                  },
                  this) {
              // Starts from the base parameters, adds service and task_id, and only then computes
              // the token over the whole map, so the signature covers both entries; a parameter
              // put after the token line would not be signed. The other requests in this screen
              // follow the same order.
              @Override
              protected Map<String, String> getParams() throws AuthFailureError {
                  Map<String, String> map = super.getParams();
                  map.put("service", "Usertask.Detail");
                  map.put("task_id", task_id);
                  map.put("token", UtilFunction.getInstance().calParamsMD5(map));
                  return map;
              }
         };
          requestQueue.add(stringRequest);
     }

     /**
      * Shows a non-cancelable tip so the share sheet can only appear after the user confirms; the
      * tip text comes from a string resource, and the five arguments are only carried through to
      * popShareDialog.
      */
     private void popShareTypeTipsDialog(final String dialogTitle, final String shareTitle, final String shareContent,
                                         final String titleUrl , final String imageUrl){
          View v = LayoutInflater.from(this).inflate(R.layout.common_tip_dialog2,null);
          final Dialog tipsDialog = new Dialog(this,R.style.myDialogTheme);
          tipsDialog.setCancelable(false);
          tipsDialog.show();
          tipsDialog.setContentView(v);
          TextView tv_tips_dialog_confirm = (TextView) v.findViewById(R.id.tv_tips_dialog_confirm);
          TextView tv_tips_dialog_tips = (TextView) v.findViewById(R.id.tv_tips_dialog_tips);
          tv_tips_dialog_tips.setText(getString(R.string.share_task_tips));
          tv_tips_dialog_confirm.setOnClickListener(new OnClickListener() {
               @Override
               public void onClick(View v) {
                    tipsDialog.dismiss();
                    popShareDialog(dialogTitle,shareTitle,shareContent,titleUrl,imageUrl);
               }
          });
     }


     /**
      * Builds a full-width share sheet at the bottom of the screen with four targets and shares
      * the given content to the tapped one; the outcome arrives through paListener.
      */
     private void popShareDialog(String dialogTitle, final String shareTitle, final String shareContent,
                                 final String titleUrl , final String imageUrl){
          LogUtils.i("sharetitle "+shareTitle +" title url "+titleUrl+" imagurl "+imageUrl+" shareContent "+shareContent);
          shareDialog = new Dialog(this,R.style.myDialogTheme);
          //填充对话框的布局
          View view = LayoutInflater.from(this).inflate(R.layout.umeng_share_dialog,null);
          shareDialog.setCanceledOnTouchOutside(true);
          Window window = shareDialog.getWindow();
          shareDialog.show();
          // MATCH_PARENT width plus zero decor padding make the sheet span the screen edge to edge
          // along the bottom.
          WindowManager.LayoutParams params = window.getAttributes();
          params.width = WindowManager.LayoutParams.MATCH_PARENT;
          params.height = WindowManager.LayoutParams.WRAP_CONTENT;
          window.setGravity(Gravity.LEFT|Gravity.BOTTOM);
          window.setAttributes(params);
          window.getDecorView().setPadding(0,0,0,0);
          TextView tv_title_share = (TextView) view.findViewById(R.id.tv_title_share);
          tv_title_share.setText(dialogTitle);
          //取消选择
          TextView share_cancel = (TextView) view.findViewById(R.id.share_cancel);
          share_cancel.setOnClickListener(new OnClickListener() {
               @Override
               public void onClick(View v) {
                    shareDialog.dismiss();
               }
          });
          shareDialog.show();
          shareDialog.setContentView(view);

          GridView gridView = (GridView) view.findViewById(R.id.gridView);
          // The icon and name arrays are index-aligned, and their order fixes the grid positions
          // handled below: 0 WeChat Moments, 1 QZone, 2 WeChat, 3 QQ.
          int[] shareIcon= {R.drawable.share_weixinfirend,R.drawable.share_qzone,R.drawable.share_weiixn,
                  R.drawable.share_qq};
          String[] sharename = {"微信朋友圈","QQ空间","微信","QQ"};
          ShareButtonAdapter shareButtonAdapter = new ShareButtonAdapter(this,shareIcon,sharename);
          gridView.setAdapter(shareButtonAdapter);
          gridView.setOnItemClickListener(new OnItemClickListener() {
               @Override
               public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    shareDialog.dismiss();
                    // The sharing SDK is initialised on every tap, before getPlatform is called in
                    // the chosen case.
                    ShareSDK.initSDK(TaskScheduleActivity.this,"YOUR_SHARESDK_APP_KEY");
                    switch (position){
                         case 0:{
                              ToastUtil.showToast(TaskScheduleActivity.this, "开始分享，请稍候");
                              WechatMoments.ShareParams wmsp = new WechatMoments.ShareParams();
                              wmsp.setShareType(Platform.SHARE_WEBPAGE);
                              // Each field falls back when null, to a default shop URL, an empty
                              // image URL, a default title or empty text, so the share params
                              // never receive null; the other three cases apply the same
                              // fallbacks.
                              wmsp.setUrl(titleUrl==null ? "http://www.demo-shop.example" : titleUrl);
                              wmsp.setImageUrl(imageUrl==null ? "" : imageUrl);
                              wmsp.setTitle(shareTitle==null ? "示例商店" : shareTitle);
                              wmsp.setText(shareContent==null ? "" : shareContent);
                              Platform platform = ShareSDK.getPlatform(WechatMoments.NAME);
                              platform.setPlatformActionListener(paListener);
                              platform.share(wmsp);
                              break;
                         }
                         case 1:{
                              ToastUtil.showToast(TaskScheduleActivity.this, "开始分享，请稍候");
                              QZone.ShareParams qzSp = new QZone.ShareParams();
                              qzSp.setTitle(shareTitle == null ? "示例商店" : shareTitle);
                              qzSp.setText(shareContent == null ? "" : shareContent);
                              qzSp.setTitleUrl(titleUrl == null ? "http://www.demo-shop.example" : titleUrl);
                              qzSp.setImageUrl(imageUrl == null ? "" : imageUrl);
                              Platform platform2 = ShareSDK.getPlatform(QZone.NAME);
                              platform2.setPlatformActionListener(paListener);
                              platform2.share(qzSp);
                              // Only the QZone share starts this counter, ticking once per second
                              // with the first tick at once; uiHandler and onResume read it to
                              // decide when the task counts as done.
                              timer = new Timer();
                              timer.scheduleAtFixedRate(new TimerTask() {
                                   @Override
                                   public void run() {
                                        addTimerCounter();
                                        LogUtils.i("share_qzone_timer " + share_qzone_timer);
                                   }
                              }, 0, 1000);
                              break;
                         }
                         case 2:{
                              ToastUtil.showToast(TaskScheduleActivity.this, "开始分享，请稍候");
                              Wechat.ShareParams wsp = new Wechat.ShareParams();
                              wsp.setTitle(shareTitle == null ? "示例商店" : shareTitle);
                              wsp.setUrl(titleUrl == null ? "http://www.demo-shop.example" : titleUrl);
                              wsp.setText(shareContent == null ? "" : shareContent);
                              wsp.setImageUrl(imageUrl == null ? "" : imageUrl);
                              wsp.setShareType(Platform.SHARE_WEBPAGE);
                              Platform platform2 = ShareSDK.getPlatform(Wechat.NAME);
                              platform2.setPlatformActionListener(paListener);
                              platform2.share(wsp);
                              break;
                         }
                         case 3:{
                              ToastUtil.showToast(TaskScheduleActivity.this, "开始分享，请稍候");
                              QQ.ShareParams qqsp = new QQ.ShareParams();
                              qqsp.setTitle(shareTitle == null ? "示例商店" : shareTitle);
                              qqsp.setText(shareContent==null ? "" : shareContent);
                              qqsp.setTitleUrl(titleUrl==null ? "http://www.demo-shop.example" : titleUrl);
                              qqsp.setImageUrl(imageUrl == null ? "" : imageUrl);
                              Platform platform2 = ShareSDK.getPlatform(QQ.NAME);
                              platform2.setPlatformActionListener(paListener);
                              platform2.share(qqsp);
                              break;
                         }
                    }
               }
          });
     }

     //QQ空间分享后每秒计数，回到页面时超过5秒即完成任务
     private int share_qzone_timer = 0;
     /**
      * Timer whose thread drives the QZone counter; cancelled and cleared in onResume and
      * onDestroy.
      */
     private Timer timer = null;
     /**
      * Called on the Timer thread; the lock guards the increment.
      */
     private synchronized void addTimerCounter(){
          share_qzone_timer++;
     }

     /**
      * Created without a Looper argument while the activity is built on the main thread, so
      * handleMessage runs there; paListener posts 1 for success, 2 for error and 3 for cancel.
      */
     Handler uiHandler = new Handler(){
          @Override
          public void handleMessage(Message msg) {
               super.handleMessage(msg);
               switch (msg.what) {
                    case 1:
                         LogUtils.i("handler share_qzone_timer "+share_qzone_timer);
                         // A success callback completes the task only while the counter is at most
                         // 5. Shares other than QZone never start the timer, so the counter stays
                         // 0 and they complete at once; a QZone success seen after more ticks is
                         // left to onResume.
                         if (share_qzone_timer<=5) {
                              LogUtils.i("分享成功的回调函数");
                              completeGoodTask(task_id);
                         }
                         ToastUtil.showToast(TaskScheduleActivity.this, "分享成功");
                         break;
                    case 2:
                         ToastUtil.showToast(TaskScheduleActivity.this, "分享失败");
                         break;
                    case 3:
                         ToastUtil.showToast(TaskScheduleActivity.this, "分享取消");
                         break;
               }
          }
     };

     @Override
     protected void onResume() {
          super.onResume();
          LogUtils.i("onResume share_qzone_timer "+share_qzone_timer);
          // Worked example: a QZone share left open for 7 seconds gives about 8 ticks, since the
          // first runs at once, so returning here resets the counter and completes the task;
          // returning after 4 seconds gives about 5 ticks and leaves completion to the success
          // callback.
          if (share_qzone_timer>5) {
               share_qzone_timer = 0;
               completeGoodTask(task_id);
          }
          // Cancelled on every resume, so the counter only grows while the user is away after
          // starting a QZone share.
          if (timer != null) {
               timer.cancel();
               timer = null;
          }
     }

     @Override
     protected void onDestroy() {
          super.onDestroy();
          // Stops the Timer thread if the screen is destroyed while a QZone share is still
          // counting.
          if (timer != null) {
               timer.cancel();
               timer = null;
          }
     }

     /**
      * Forwards each share outcome to uiHandler instead of acting here, so the toast and the
      * completion request run on the main thread whatever thread the SDK calls back on.
      */
     private PlatformActionListener paListener = new PlatformActionListener() {
          @Override
          public void onComplete(Platform platform, int i, HashMap<String, Object> stringObjectHashMap) {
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
      * Posts Usertask.Complete; on ret 200 it toasts the server's content text, sets
      * RESULT_TASK_LIST and finishes, otherwise it toasts the server message. The progress dialog
      * is dismissed on every response and error before any parsing.
      */
     private void completeGoodTask(final String taskId){
          LogUtils.i("completeGoodTask");
          if (taskId == null){
               ToastUtil.showToast(TaskScheduleActivity.this,"任务数据异常，请联系客服");
          }
          BaseStringRequest request = new BaseStringRequest(Request.Method.POST, TASK_URL, new BaseResponseListener() {
               @Override
               public void onResponse(String response) {
                    super.onResponse(response);
                    dismissProgressDialog();
                    try {
                         ContentTextBean bean = new Gson().fromJson(response,ContentTextBean.class);
                         if (bean.getRet() == 200){
                              ToastUtil.showToast(TaskScheduleActivity.this,bean.getData().getContent());
                              setResult(RESULT_TASK_LIST);
                              finish();
                         }else {
                              ToastUtil.showToast(TaskScheduleActivity.this,bean.getMsg());
                         }
                    }catch (Exception e){
                         e.printStackTrace();
                         ToastUtil.showToast(TaskScheduleActivity.this,getString(R.string.data_error));
                    }
               }
          }, new BaseErrorListener(){
               @Override
               public void onErrorResponse(VolleyError volleyError) {
                    super.onErrorResponse(volleyError);
                    dismissProgressDialog();
               }
          }, this){
               @Override
               protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String,String> map = super.getParams();
                    map.put("service","Usertask.Complete");
                    map.put("task_id",taskId);
                    map.put("token", UtilFunction.getInstance().calParamsMD5(map));
                    return map;
               }
          };
          LogUtils.i("activity is finishing "+isFinishing());
          // This can run from onResume or a handler message while the screen may be closing; the
          // progress dialog is shown only if the activity is not finishing, while the request is
          // queued either way.
          if (!isFinishing()){
               showProgressDialog(null);
          }
          VolleyUtil.getQueue(this).add(request);
     }

     private TaskShareBean.TaskShareConnentBean bs;
     /**
      * Posts Share.Index for the given task to fetch the share title, content, link and image,
      * then opens the share tip dialog for task types 0, 1 and 4; other types get nothing after
      * the response. The loading dialog is cancelled after every response and on network errors.
      */
     public void TaskByNetWork(final String task_id) {
          BaseStringRequest stringRequest = new BaseStringRequest(Request.Method.POST, TASK_URL, new BaseResponseListener() {
               @Override
               public void onResponse(String response) {
                    super.onResponse(response);
                    try {
                         TaskShareBean been_share = new Gson().fromJson(response, TaskShareBean.class);
                         if (been_share.getRet() == 200) {
                              bs = been_share.getData().getContent();
                              // Switches on the type in bn rather than the tasktype field, so it
                              // reads the server's type even if tasktype was overwritten with 10.
                              switch (bn.getTask_type()) {
                                   case 0: {
                                        // The loading dialog shown here is cancelled at the end of
                                        // this same callback, so it closes as soon as the tip
                                        // dialog is up.
                                        waiterDailog.show();
                                        popShareTypeTipsDialog("分享完成以后还可以获取50红金宝的奖励",bs.getTitle(), bs.getContent(),bs.getShare_url(), bs.getImage());
                                        break;
                                   }
                                   case 1: {
                                        waiterDailog.show();
                                        popShareTypeTipsDialog("分享完成以后还可以获取50红金宝的奖励",bs.getTitle(), bs.getContent(), bs.getShare_url(), bs.getImage());
                                        break;
                                   }
                                   case 4: {
                                        waiterDailog.show();
                                        popShareTypeTipsDialog("分享完成以后还可以获取50红金宝的奖励",bs.getTitle(), bs.getContent(),bs.getShare_url(), bs.getImage());
                                        break;
                                   }
                              }
                         }else {
                              ToastUtil.showToast(UtilFunction.getInstance().getContext(), been_share.getMsg() == null ? "" : been_share.getMsg());
                         }
                    } catch (Exception e) {
                         e.printStackTrace();
                         ToastUtil.showToast(TaskScheduleActivity.this,getString(R.string.data_error));
                    }
                    waiterDailog.cancel();
               }

          }, new BaseErrorListener() {
               @Override
               public void onErrorResponse(VolleyError error) {
                    super.onErrorResponse(error);
                    waiterDailog.cancel();
               }

          }, null) {
               @Override
               protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> map = super.getParams();
                    map.put("service", "Share.Index");
                    map.put("task_id", task_id);
                    map.put("token", UtilFunction.getInstance().calParamsMD5(map));
                    return map;
               }
          };
          VolleyUtil.getQueue(this).add(stringRequest);
     }

     /**
      * Posts Usertask.Start and on ret 200 continues by taskType: 0, 1 and 4 fetch share content
      * through TaskByNetWork, 2 opens the goods chooser and 3 the picture chooser. The progress
      * dialog is dismissed on every response and error.
      */
     private void startTask(final String taskId,final int taskType){
          BaseStringRequest request = new BaseStringRequest(Request.Method.POST, TASK_URL, new BaseResponseListener() {
               @Override
               public void onResponse(String response) {
                    super.onResponse(response);
                    dismissProgressDialog();
                    try {
                         ContentTextBean bean = new Gson().fromJson(response,ContentTextBean.class);
                         if (bean.getRet() == 200){
                              switch (taskType) {
                                   case 0:{
                                        waiterDailog.show();
                                        // Passes the task_id field rather than the taskId
                                        // argument; onClick always supplies that same field, so
                                        // both hold the same id.
                                        TaskByNetWork(task_id);
                                        break;
                                   }
                                   case 1: {
                                        waiterDailog.show();
                                        TaskByNetWork(task_id);
                                        break;
                                   }
                                   case 2: {
                                        popGoodTaskWindow();
                                        break;
                                   }
                                   case 3: {
                                        popPicTaskWindow();
                                        break;
                                   }
                                   case 4:{
                                        waiterDailog.show();
                                        TaskByNetWork(task_id);
                                        break;
                                   }
                              }
                         }else {
                              ToastUtil.showToast(TaskScheduleActivity.this,bean.getMsg()==null ? "" : bean.getMsg());
                         }
                    }catch (Exception e){
                         e.printStackTrace();
                         ToastUtil.showToast(TaskScheduleActivity.this,getString(R.string.data_error));
                    }
               }
          }, new BaseErrorListener(){
               @Override
               public void onErrorResponse(VolleyError volleyError) {
                    super.onErrorResponse(volleyError);
                    dismissProgressDialog();
               }
          }, this){
               @Override
               protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String,String> map = super.getParams();
                    map.put("service","Usertask.Start");
                    map.put("task_id",taskId);
                    map.put("token", UtilFunction.getInstance().calParamsMD5(map));
                    return map;
               }
          };
          showProgressDialog(null);
          VolleyUtil.getQueue(this).add(request);
     }
     /**
      * Posts Usertask.End for task_id after the user confirms in hintDialog; on ret 200 it sets
      * RESULT_TASK_LIST and finishes, otherwise it toasts the server message. The progress dialog
      * is shown before queueing and dismissed on each response or error.
      */
     public void endTaskByNetWork() {
          RequestQueue requestQueue = VolleyUtil.getQueue(this);
          BaseStringRequest stringRequest = new BaseStringRequest(Request.Method.POST, TASK_URL, new BaseResponseListener() {

               @Override
               public void onResponse(String response) {
                    super.onResponse(response);
                    dismissProgressDialog();
                    try {
                         TaskBean bean = new Gson().fromJson(response,TaskBean.class);
                         if (bean.getRet() == 200){
                              setResult(RESULT_TASK_LIST);
                              finish();
                         }else {
                              ToastUtil.showToast(UtilFunction.getInstance().getContext(), bean.getMsg() == null ? "" : bean.getMsg());
                         }
                    } catch (Exception e) {
                         e.printStackTrace();
                         ToastUtil.showToast(TaskScheduleActivity.this,getString(R.string.data_error));
                    }
               }

          }, new BaseErrorListener() {

               @Override
               public void onErrorResponse(VolleyError error) {
                    super.onErrorResponse(error);
                    dismissProgressDialog();
               }

          }, this) {
               @Override
               protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> map = super.getParams();
                    map.put("service", "Usertask.End");
                    map.put("task_id", task_id);
                    map.put("token", UtilFunction.getInstance().calParamsMD5(map));
                    return map;
               }
          };
          showProgressDialog(null);
          requestQueue.add(stringRequest);
     }
     /**
      * In-memory image cache for Volley with a budget of 8 MiB counted in bytes; least recently
      * used bitmaps are evicted once the total goes over it.
      */
     public class BitmapCache implements ImageLoader.ImageCache {
          private LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
               @Override
               protected int sizeOf(String key, Bitmap bitmap) {
                    // Each entry weighs its pixel bytes: a 200 by 100 ARGB_8888 bitmap has 800
                    // bytes per row, so 80,000 bytes, and about 104 such bitmaps fit in the
                    // budget.
                    return bitmap.getRowBytes() * bitmap.getHeight();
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

     /**
      * Builds but does not show a non-cancelable confirmation dialog: confirm sends
      * endTaskByNetWork and closes it, cancel only closes it. It also stores the inflated layout
      * and the confirm view in fields.
      */
     public Dialog hintDialog(Activity activity) {
          View v = LayoutInflater.from(activity).inflate(R.layout.task_hint_dialog, null);
          layout = (LinearLayout) v.findViewById(R.id.dialog_view);
          final Dialog endTaskDialog = new Dialog(activity, R.style.loading_dialog);
          endTaskDialog.setCancelable(false);
          finish_task = (TextView) v.findViewById(R.id.tv_ok);
          finish_task.setOnClickListener(new OnClickListener() {
               @Override
               public void onClick(View v) {
                    endTaskByNetWork();
                    endTaskDialog.dismiss();
               }
          });
          TextView cancel = (TextView) v.findViewById(R.id.tv_cancel);
          cancel.setOnClickListener(new OnClickListener() {
               @Override
               public void onClick(View v) {
                    endTaskDialog.dismiss();
               }
          });
          Window dialogWindow = endTaskDialog.getWindow();
          dialogWindow.getAttributes();
          dialogWindow.setGravity(Gravity.CENTER);
          WindowManager m = activity.getWindowManager();
          Display d = m.getDefaultDisplay();
          dialogWindow.getAttributes();
          // The content is sized from the display, truncated to int: on a 1080 by 1920 screen it
          // gets 788 by 384 pixels, 73 percent of the width and 20 percent of the height.
          endTaskDialog.setContentView(layout, new LinearLayout.LayoutParams((int) (d.getWidth() * 0.73), (int) (d.getHeight() * 0.2)));
          return endTaskDialog;
     }
     /**
      * Bottom sheet for the picture task offering a picture screen or a video screen; either
      * choice starts the child for REQUEST_TASK_LIST with task_id and closes the sheet, and the
      * child's result comes back through onActivityResult.
      */
     public void popPicTaskWindow(){
          AlertDialog dialog = new AlertDialog.Builder(this,R.style.WidthFullScreenDialog).create();
          View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_todo_task_pic,null,false);
          Window window = dialog.getWindow();
          dialog.show();
          WindowManager.LayoutParams params = window.getAttributes();
          params.width = WindowManager.LayoutParams.MATCH_PARENT;
          params.height = WindowManager.LayoutParams.WRAP_CONTENT;
          window.setGravity(Gravity.LEFT|Gravity.BOTTOM);
          window.setContentView(dialogView);
          window.setAttributes(params);
          window.getDecorView().setPadding(0,0,0,0);

          TextView cancelBtn = (TextView) dialogView.findViewById(R.id.tv_pic_dialog_cancel);
          ImageView picTask = (ImageView) dialogView.findViewById(R.id.iv_pictask_dialog_pic);
          ImageView videoTask = (ImageView) dialogView.findViewById(R.id.iv_pictask_dialog_video);

          View.OnClickListener clickListener = new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                    Intent intent = new Intent();
                    switch (v.getId()){
                         case R.id.tv_pic_dialog_cancel:
                              dialog.dismiss();
                              break;
                         case R.id.iv_pictask_dialog_pic:
                              intent.putExtra("task_id",task_id);
                              intent.setClass(TaskScheduleActivity.this,PicTaskActivity.class);
                              startActivityForResult(intent,REQUEST_TASK_LIST);
                              dialog.dismiss();
                              break;
                         case R.id.iv_pictask_dialog_video:
                              intent.putExtra("task_id",task_id);
                              intent.setClass(TaskScheduleActivity.this,VideoTaskActivity.class);
                              startActivityForResult(intent,REQUEST_TASK_LIST);
                              dialog.dismiss();
                              break;
                    }
               }
          };
          cancelBtn.setOnClickListener(clickListener);
          picTask.setOnClickListener(clickListener);
          videoTask.setOnClickListener(clickListener);
     }
     /**
      * Values sent as the taskType extra to GoodTaskActivity; they only name goods categories and
      * are separate from the server task_type codes 0 to 4 used elsewhere, even where the numbers
      * coincide.
      */
     private final int GOOD_TASK_TUANGOU = 0;
     private final int GOOD_TASK_NANZHUANG = 1;
     private final int GOOD_TASK_TONGZHUANG = 2;
     private final int GOOD_TASK_NVZHUANG = 3;
     /**
      * Bottom sheet for the goods task with four categories; each one starts GoodTaskActivity for
      * REQUEST_TASK_LIST with task_id and its category constant, then closes the sheet.
      */
     public void popGoodTaskWindow(){
          AlertDialog dialog = new AlertDialog.Builder(this,R.style.WidthFullScreenDialog).create();
          View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_do_task_good,null,false);
          Window window = dialog.getWindow();
          dialog.show();
          WindowManager.LayoutParams params = window.getAttributes();
          params.width = WindowManager.LayoutParams.MATCH_PARENT;
          params.height = WindowManager.LayoutParams.WRAP_CONTENT;
          window.setGravity(Gravity.LEFT|Gravity.BOTTOM);
          window.setContentView(dialogView);
          window.setAttributes(params);
          window.getDecorView().setPadding(0,0,0,0);

          TextView cancelBtn = (TextView) dialogView.findViewById(R.id.tv_good_task_cancel);
          ImageView groupOn = (ImageView) dialogView.findViewById(R.id.iv_good_task_tuangou);
          ImageView menClothes = (ImageView) dialogView.findViewById(R.id.iv_good_task_nanzhuang);
          ImageView childrenClothes = (ImageView) dialogView.findViewById(R.id.iv_good_task_tongzhuang);
          ImageView womenClothes = (ImageView) dialogView.findViewById(R.id.iv_good_task_nvzhuang);

          View.OnClickListener clickListener = new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                    Intent intent = new Intent();
                    switch (v.getId()){
                         case R.id.tv_good_task_cancel:
                              dialog.dismiss();
                              break;
                         case R.id.iv_good_task_tuangou:
                              intent.putExtra("task_id",task_id);
                              intent.putExtra("taskType",GOOD_TASK_TUANGOU);
                              intent.setClass(TaskScheduleActivity.this,GoodTaskActivity.class);
                              startActivityForResult(intent,REQUEST_TASK_LIST);
                              dialog.dismiss();
                              break;
                         case R.id.iv_good_task_nanzhuang:
                              intent.putExtra("task_id",task_id);
                              intent.putExtra("taskType",GOOD_TASK_NANZHUANG);
                              intent.setClass(TaskScheduleActivity.this,GoodTaskActivity.class);
                              startActivityForResult(intent,REQUEST_TASK_LIST);
                              dialog.dismiss();
                              break;
                         case R.id.iv_good_task_tongzhuang:
                              intent.putExtra("task_id",task_id);
                              intent.putExtra("taskType",GOOD_TASK_TONGZHUANG);
                              intent.setClass(TaskScheduleActivity.this,GoodTaskActivity.class);
                              startActivityForResult(intent,REQUEST_TASK_LIST);
                              dialog.dismiss();
                              break;
                         case R.id.iv_good_task_nvzhuang:
                              intent.putExtra("task_id",task_id);
                              intent.putExtra("taskType",GOOD_TASK_NVZHUANG);
                              intent.setClass(TaskScheduleActivity.this,GoodTaskActivity.class);
                              startActivityForResult(intent,REQUEST_TASK_LIST);
                              dialog.dismiss();
                              break;

                    }
               }
          };
          cancelBtn.setOnClickListener(clickListener);
          groupOn.setOnClickListener(clickListener);
          menClothes.setOnClickListener(clickListener);
          childrenClothes.setOnClickListener(clickListener);
          womenClothes.setOnClickListener(clickListener);
     }
     @Override
     protected void onActivityResult(int requestCode, int resultCode, Intent data) {
          super.onActivityResult(requestCode, resultCode, data);
          // Only a child started with REQUEST_TASK_LIST that returns RESULT_TASK_LIST closes this
          // screen and passes the same result up; any other result keeps it open.
          if (requestCode == REQUEST_TASK_LIST && resultCode == RESULT_TASK_LIST){
               setResult(RESULT_TASK_LIST);
               finish();
          }
     }
     @Override
     public void onClick(View v) {
          // Only btn_godotask is registered with this listener. Types 0 to 4 start the task on the
          // server first; 10, set when the task is completed or failed, opens the detail page
          // instead; any other value does nothing.
          switch (v.getId()) {
               case R.id.btn_godotask: {
                    switch (tasktype) {
                         case 0:
                              startTask(task_id,0);
                              break;
                         case 1:
                              startTask(task_id,1);
                              break;
                         case 2:
                              startTask(task_id,2);
                              break;
                         case 3:
                              startTask(task_id,3);
                              break;
                         case 4:
                              startTask(task_id,4);
                              break;
                         case 10: {//任务已完成或失败时为10，打开任务详情页面
                              Intent intent = new Intent(this, TaskDetailActivity.class);
                              LogUtils.e(""+bn.getGoods_id());
                              // Appending an empty string sends the extra as a String whatever
                              // type the getter returns.
                              intent.putExtra("good_id", bn.getGoods_id() + "");
                              startActivity(intent);
                              break;
                         }
                    }
               }
               // The inner case has no break, so it falls through to this default, which only
               // breaks.
               default:
                    break;
          }
     }
     private LinearLayout layout;
     private TextView tv_ts_ensuremoney_jb,tv_ts_schedule,
             tv_ts_tasknumber, tv_ts_gettime, tv_td_title, tv_td_award, tv_td_status,
             tv_ts_uint;
     private ImageView tv_td_finishactivity;
     private ImageView img_taskschedule;
     private Button btn_godotask;
     private TextView finish_task;
     /**
      * waiterDailog is the loading dialog shared by the detail and share content requests;
      * shareDialog lives in a field so the grid and cancel listeners can dismiss it.
      */
     private Dialog dialog,waiterDailog,shareDialog;
     /**
      * Server task type from the detail response, or 10 once the task is completed or failed; read
      * by onClick.
      */
     private int tasktype;
     private UserTaskBean.UserTaskDetailedBean bn;
     private LinearLayout ll_gotask_details;
     /**
      * Set once in onCreate from the passed task and used by every request and child intent.
      */
     private String task_id;
     /**
      * Task passed in the launching intent; besides its id, only its status is read, to detect a
      * task already done for the day.
      */
     private MyTaskBean.MyTaskDetailedBean myTsak;
}
