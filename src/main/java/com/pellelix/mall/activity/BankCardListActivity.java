/*
 * Shows the user's bank cards loaded from the Bank.Index service, with an add-card footer below
 * the list. The footer opens AddCardNumActivity under request code 100, and a 200 result from it
 * reloads the list. When the activity is started with the chooseCard extra, tapping a card returns
 * that card to the caller under the bank key with result 200. If isCharge is also set, a card
 * whose is_recharge is present and not "1" is refused with a toast instead.
 */
package com.pellelix.mall.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.pellelix.mall.R;
import com.pellelix.mall.adapters.CardListAdapter;
import com.pellelix.mall.base.BaseActivity;
import com.pellelix.mall.base.BaseErrorListener;
import com.pellelix.mall.base.BaseResponseListener;
import com.pellelix.mall.base.BaseStringRequest;
import com.pellelix.mall.bean.BankIndexBean;
import com.pellelix.mall.util.ToastUtil;
import com.pellelix.mall.util.UtilFunction;
import com.pellelix.mall.util.VolleyUtil;

import java.util.List;
import java.util.Map;

public class BankCardListActivity extends BaseActivity {
    private CardListAdapter adapter;
    private ListView lv_card_list;
    private Resources res;
    /**
     * Both flags come from the launching intent and default to false; with chooseCard false, taps
     * on cards do nothing.
     */
    private boolean chooseCard = false;
    private final int ACTIVITY_RESULT_CODE = 200;
    /**
     * Server cards in list order, so item positions index straight into this list. It is null
     * until the first successful load.
     */
    private List<BankIndexBean.BankIndexContent> contents;
    private boolean isCharge = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_list);
        initViews();
    }

    private void initViews() {
        setTitleWithBack(R.string.bank_card_list);
        // res must be set before initListFooter, which reads drawables, dimensions and colours
        // through it.
        res = getResources();
        lv_card_list = (ListView) findViewById(R.id.lv_card_list);
        // The footer is added before setAdapter, which older Android versions require for list
        // header and footer views.
        lv_card_list.addFooterView(initListFooter());
        adapter = new CardListAdapter(this);
        lv_card_list.setAdapter(adapter);
        chooseCard = getIntent().getBooleanExtra("chooseCard", false);

        isCharge = getIntent().getBooleanExtra("isCharge", false);
        lv_card_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (chooseCard) {
                    // A null is_recharge counts as allowed; only a present value other than "1"
                    // blocks the choice while charging.
                    if (isCharge && contents.get(position).getIs_recharge() != null && !contents.get(position).getIs_recharge().equals("1")){
                        ToastUtil.showToast(BankCardListActivity.this,"您所选择的银行卡不支持手机端充值，请到PC网站操作");
                    }else {
                        Intent data = new Intent();
                        data.putExtra("bank", contents.get(position));
                        setResult(ACTIVITY_RESULT_CODE, data);
                        finish();
                    }
                }
            }
        });
        getBankList();
    }

    private void getBankList() {
        showProgressDialog(null);
        BaseStringRequest request = new BaseStringRequest(Request.Method.POST, "http://203.0.113.10:8880/Public/task/", new BaseResponseListener() {
            @Override
            public void onResponse(String s) {
                super.onResponse(s);
                dismissProgressDialog();
                try {
                    BankIndexBean bean = new Gson().fromJson(s, BankIndexBean.class);
                    if (bean.getRet() == 200) {
                        contents = bean.getData().getContent();
                        // The adapter's data is replaced as a whole, so a reload after adding a
                        // card shows the fresh list rather than appending to the old one.
                        adapter.setCardData(contents);
                        adapter.notifyDataSetChanged();
                    } else if(bean.getRet() != 420){
                        ToastUtil.showToast(BankCardListActivity.this, bean.getMsg() == null ? "" : bean.getMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.showToast(BankCardListActivity.this, res.getString(R.string.data_error));
                }
            }
        }, new BaseErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                super.onErrorResponse(volleyError);
                dismissProgressDialog();
            }
        }, this) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = super.getParams();
                map.put("service", "Bank.Index");
                map.put("token", UtilFunction.getInstance().calParamsMD5(map));
                return map;
            }
        };
        VolleyUtil.getQueue(this).add(request);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 100 with result 200, meaning AddCardNumActivity reported success, triggers
        // a reload.
        if (requestCode == 100 && resultCode == ACTIVITY_RESULT_CODE) {
            getBankList();
        }
    }

    private View initListFooter() {
        TextView footer = new TextView(this);
        footer.setBackgroundResource(R.drawable.bg_add_card_text);
        footer.setCompoundDrawablesWithIntrinsicBounds(res.getDrawable(R.drawable.icon_plus_gray_bold), null, res.getDrawable(R.drawable.icon_user_center_next), null);
        // getDimension already returns pixels, so the size is set in px units to avoid scaling it
        // a second time.
        footer.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimension(R.dimen.normal_text_size));
        footer.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
        footer.setText(getString(R.string.add_card));
        footer.setTextColor(res.getColor(R.color.text_normal));
        // The dimension is truncated to whole pixels and applied to all four sides.
        int paddings = (int) res.getDimension(R.dimen.view_max_margin);
        footer.setPadding(paddings, paddings, paddings, paddings);
        footer.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        footer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent addCard = new Intent(BankCardListActivity.this, AddCardNumActivity.class);
                startActivityForResult(addCard, 100);
            }
        });
        return footer;
    }
}
