/*
 * Shows the user's spread link, a QR code for it, a referral count and an income figure, and links
 * to a two-page detail screen. initViews sizes the QR image to two fifths of the screen width and
 * sizes the square container around it so the code and its margin fit inside a circle. It then
 * posts the data request. A success response (ret 200) fills the text views and starts
 * createQRCode. createQRCode renders the bitmap on a worker thread and passes it to the handler
 * with what = 1, which sets it on the image view. Clicks copy the link or open
 * MySpreadIncomeActivity on page 0 or 1.
 */
package com.pellelix.mall.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.pellelix.mall.R;
import com.pellelix.mall.base.BaseActivity;
import com.pellelix.mall.base.BaseErrorListener;
import com.pellelix.mall.base.BaseResponseListener;
import com.pellelix.mall.base.BaseStringRequest;
import com.pellelix.mall.bean.MySpreadBean;
import com.pellelix.mall.util.LogUtils;
import com.pellelix.mall.util.ToastUtil;
import com.pellelix.mall.util.UtilFunction;
import com.pellelix.mall.util.VolleyUtil;
import com.pellelix.mall.util.ZXingUtil;

import java.util.Map;

public class MySpreadActivity extends BaseActivity implements View.OnClickListener{
    
    /**
     * Margin in pixels added on each side of the QR square before calLinearWidth works out the
     * circle diameter.
     */
    private final int SQUARE_QRCODE_MARGIN = 15;
    /**
     * Added on both sides of the diameter in calLinearWidth to leave room for the circle's edge
     * stroke.
     */
    private final int CIRCLE_EDGE_STROKE = 4;
    
    private LinearLayout ll_qrcode_surronder;
    private FrameLayout fl_my_spread_top;
    private LinearLayout ll_my_spread_user;
    private LinearLayout ll_my_spread_income;
    private TextView tv_copy_to_clipboard;
    /** 二维码 */
    private ImageView iv_qrcode;
    /** 二维码的宽度 */
    private int qrCodeWidth;
    private TextView tv_my_spread_url;
    private TextView tv_my_spread_usernumber;
    private TextView tv_my_spread_income;

    /**
     * Content of the last successful response; it stays null until getDataByWeb receives ret 200.
     */
    private MySpreadBean.MySpreadDetailedBean bn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_spread);
        initViews();
    }

    /** 使用Handler */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if(msg.what == 1){
                iv_qrcode.setImageBitmap((Bitmap) msg.obj);
            }
        }
    };
    /**
     * @param s
     *            要生成二维码的字符串
     */
    private void createQRCode(final String s) {
        /** 为了防止二维码生成时间过长出现阻塞，将二维码生成放到子线程里 */
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Uses qrCodeWidth for both sides, so initViews must have computed it before this
                // runs; the result is posted rather than set directly because views may only be
                // touched on the UI thread.
                Bitmap bitmap = ZXingUtil.getInstance().createQRCode(s,
                        qrCodeWidth, qrCodeWidth);
                Message msg = handler.obtainMessage();
                msg.what = 1;
                msg.obj = bitmap;
                handler.sendMessage(msg);
            }
        }).start();
    }
    private void initViews() {
        setTitleWithBack(getString(R.string.user_cneter_my_spread));
        iv_qrcode = (ImageView) findViewById(R.id.iv_qrcode);
        ll_qrcode_surronder = (LinearLayout) findViewById(R.id.ll_qrcode_surronder);
        fl_my_spread_top = (FrameLayout) findViewById(R.id.fl_my_spread_top);
        ll_my_spread_user = (LinearLayout) findViewById(R.id.ll_my_spread_user);
        ll_my_spread_income = (LinearLayout) findViewById(R.id.ll_my_spread_income);
        tv_copy_to_clipboard = (TextView) findViewById(R.id.tv_copy_to_clipboard);
        tv_my_spread_url = (TextView) findViewById(R.id.tv_my_spread_url);
        tv_my_spread_usernumber = (TextView) findViewById(R.id.tv_my_spread_usernumber);
        tv_my_spread_income = (TextView) findViewById(R.id.tv_my_spread_income);

        // Worked example: a 1080-pixel-wide screen gives a qrCodeWidth of 432, and calLinearWidth
        // gives 661, so the container is 661 square with a top margin of 66.
        qrCodeWidth = calQRCodeWidth();
        int linearWidth = calLinearWidth(qrCodeWidth);
        iv_qrcode.setLayoutParams(new LinearLayout.LayoutParams(qrCodeWidth,qrCodeWidth));
        RelativeLayout.LayoutParams qrLinearParams = new RelativeLayout.LayoutParams(linearWidth, linearWidth);
        qrLinearParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        qrLinearParams.topMargin = linearWidth/10; //圆形二维码整体的marin值
        ll_qrcode_surronder.setLayoutParams(qrLinearParams);
        // The top frame is made exactly as tall as the circular container is wide.
        RelativeLayout.LayoutParams topRLParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,linearWidth);
        fl_my_spread_top.setLayoutParams(topRLParams);
        ll_my_spread_user.setOnClickListener(this);
        ll_my_spread_income.setOnClickListener(this);
        tv_copy_to_clipboard.setOnClickListener(this);
        // Sent only after qrCodeWidth is set, because a successful response goes on to call
        // createQRCode.
        getDataByWeb();
    }

    /** 获取数据 */
    private void getDataByWeb() {
        RequestQueue requestQueue = VolleyUtil.getQueue(this);
        BaseStringRequest stringRequest = new BaseStringRequest(Request.Method.POST, "http://203.0.113.1:8880/Public/task/", new BaseResponseListener() {

            @Override
            public void onResponse(String response) {
                LogUtils.e("response -> " + response);
                // Dismissed before parsing, so the dialog is already closed even if Gson throws on
                // a malformed body.
                dismissProgressDialog();
                super.onResponse(response);
                MySpreadBean bean = new Gson().fromJson(response, MySpreadBean.class);
                // Only ret 200 counts as success; any other value shows the server message, or an
                // empty toast when the message is null.
                if(bean.getRet() == 200){
                    bn = bean.getData().getContent();
                    createQRCode(bn.getShare_url());
                    tv_my_spread_url.setText(bn.getShare_url());
                    // Appending an empty string turns the value into text, so setText receives a
                    // CharSequence.
                    tv_my_spread_usernumber.setText(bn.getRecom_count()+"");
                    tv_my_spread_income.setText(bn.getRecom_income()+"红金宝");
                    
                }else{
                    ToastUtil.showToast(UtilFunction.getInstance().getContext(), bean.getMsg() == null ? "" : bean.getMsg());
                }
            }
        }, new BaseErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                // On a network failure the dialog is closed and the error is logged; the text
                // views and QR image are left as they were.
                dismissProgressDialog();
                LogUtils.e(error.getMessage(), error);
            }

        }, this) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // The service name is added before the signature is computed, so the token covers
                // it along with the base parameters.
                Map<String, String> map = super.getParams();
                map.put("service", "Team.Spread");
                map.put("token", UtilFunction.getInstance().calParamsMD5(map));
                return map;
            }

        };
        // Shown before the request is queued, so dismissProgressDialog in either listener always
        // has a dialog to close.
        showProgressDialog(null);
        requestQueue.add(stringRequest);
    }
    
    /**
     * 获取二维码宽度
     */
    private int calQRCodeWidth() {
        // Integer arithmetic truncates: 1080 * 2 / 5 = 432.
        int qrCodeWidth = getResources().getDisplayMetrics().widthPixels * 2 / 5;
        LogUtils.i("qrcode width is " + qrCodeWidth);
        return qrCodeWidth;
    }

    
    private int calLinearWidth(int codeWidth) {
        // Square of the diagonal of the QR square once the margin is added on both sides: (432 +
        // 30)² × 2 = 426888.
        int diagonalSquared = (codeWidth + 2*SQUARE_QRCODE_MARGIN)*(codeWidth + 2*SQUARE_QRCODE_MARGIN)*2;
        // The diagonal is the diameter of the smallest circle that holds the square, and the
        // stroke is added for both edges: sqrt(426888) ≈ 653.4, plus 8, truncates to 661.
        int width = (int) (Math.sqrt(diagonalSquared)+2*CIRCLE_EDGE_STROKE);
        LogUtils.i("LinearLayout width is " + width);
        return width;
    }
    
    @Override
    public void onClick(View v) {
        // Shared by the two navigation cases; the copy case never uses it.
        Intent intent = new Intent();
        switch (v.getId()){
            case R.id.tv_copy_to_clipboard:
                // Copies only when the link view has text, which is the case only after a
                // successful response has filled it.
                if(!TextUtils.isEmpty(tv_my_spread_url.getText())){
                    ClipboardManager clipBoardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    clipBoardManager.setText(tv_my_spread_url.getText());
                    ToastUtil.showToast(this, getString(R.string.already_copy));
                }
                break;
            case R.id.ll_my_spread_user:
                intent.setClass(this, MySpreadIncomeActivity.class);
                // Tells MySpreadIncomeActivity which page to open on: 0 here and 1 for the income
                // row.
                intent.putExtra("checkedItem", 0);
                startActivity(intent);
                break;
            case R.id.ll_my_spread_income:
                intent.setClass(this, MySpreadIncomeActivity.class);
                intent.putExtra("checkedItem", 1);
                startActivity(intent);
                break;
            default:
                break;
        }
    }


}
