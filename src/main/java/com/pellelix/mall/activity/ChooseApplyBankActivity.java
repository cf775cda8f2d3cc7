/*
 * Lets the user pick a bank from the server's "Bank.SupportBank" list and returns it to the
 * caller. On start the list is fetched and handed to an inner adapter that shows one line per bank
 * name. Tapping a row returns that entry under "cardType" with result code 200 and closes the
 * screen. The contents field and the adapter's datas hold the same list, so a tapped position
 * indexes the row that was shown.
 */
package com.pellelix.mall.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.pellelix.mall.R;
import com.pellelix.mall.base.BaseActivity;
import com.pellelix.mall.base.BaseErrorListener;
import com.pellelix.mall.base.BaseResponseListener;
import com.pellelix.mall.base.BaseStringRequest;
import com.pellelix.mall.bean.SupportBankBean;
import com.pellelix.mall.util.LogUtils;
import com.pellelix.mall.util.ToastUtil;
import com.pellelix.mall.util.UtilFunction;
import com.pellelix.mall.util.VolleyUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ChooseApplyBankActivity extends BaseActivity{

	/**
	 * Extra key under which the chosen bank entry is returned.
	 */
	private final String INTENT_DATA_CARD_TYPE = "cardType";
	
	private ListView lv_card_list;
	private SupportBankListAdapter adapter;
	private EditText et_search_bank_text;
	private LinearLayout ll_search_layout;
	/**
	 * Server list, null until a ret 200 reply arrives; taps are ignored while it is null.
	 */
	private List<SupportBankBean.SupportBankContent> contents;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_card_list);
		initViews();
	}
	
	private void initViews(){
		setTitleWithBack(R.string.choose_bank_type);
		et_search_bank_text = (EditText) findViewById(R.id.et_search_bank_text);
		lv_card_list = (ListView) findViewById(R.id.lv_card_list);
		adapter = new SupportBankListAdapter(this);
		lv_card_list.setAdapter(adapter);
		lv_card_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if(contents != null){
					Intent intent = new Intent();
					intent.putExtra(INTENT_DATA_CARD_TYPE, contents.get(position));
					// Result code 200 tells the caller that a bank entry is attached.
					setResult(200, intent);
					ChooseApplyBankActivity.this.finish();
				}
				
			}
		});		
		getAvailableBank();
	} 
	
	/**
	 * Posts Bank.SupportBank with an MD5 token over its params. No progress dialog is shown, and
	 * replies other than ret 200 leave the list empty without a message; only a parse failure
	 * shows a toast.
	 */
	private void getAvailableBank(){
		BaseStringRequest baseStringRequest = new BaseStringRequest(Request.Method.POST, "http://203.0.113.10:8880/Public/task/", new BaseResponseListener(){
			@Override
			public void onResponse(String result) {
				super.onResponse(result);
				try {
					SupportBankBean bean = new Gson().fromJson(result, SupportBankBean.class);
					if(bean.getRet() == 200){
						contents = bean.getData().getContent();
						adapter.setDatas(contents);
						adapter.notifyDataSetChanged();
					}
				} catch (Exception e) {
					e.printStackTrace();
					ToastUtil.showToast(ChooseApplyBankActivity.this, getString(R.string.data_error));
				}
			}
		}, new BaseErrorListener(){
			@Override
			public void onErrorResponse(VolleyError error) {
				super.onErrorResponse(error);
			}
		}, this){
			protected Map<String,String> getParams() throws AuthFailureError {
				Map<String, String> params = super.getParams();
				params.put("service", "Bank.SupportBank");
				String token=UtilFunction.getInstance().calParamsMD5(params);
				params.put("token", token);
				return params;
			};
		};
		
		VolleyUtil.getQueue(this).add(baseStringRequest);
	}
	
	/**
	 * Adapter over the supported-bank list. Reads go through getDatas, so an unset list counts as
	 * empty rather than null.
	 */
	private class SupportBankListAdapter extends BaseAdapter{

		private List<SupportBankBean.SupportBankContent> datas;
		private Context context;
		
		
		public SupportBankListAdapter(Context context) {
			super();
			this.context = context;
		}

		
		/**
		 * Creates an empty list on first use, so getCount returns 0 before any data arrives.
		 */
		public List<SupportBankBean.SupportBankContent> getDatas() {
			if(datas == null){
				datas = new ArrayList<SupportBankBean.SupportBankContent>();
			}
			return datas;
		}


		public void setDatas(List<SupportBankBean.SupportBankContent> datas) {
			this.datas = datas;
		}


		@Override
		public int getCount() {
			return getDatas().size();
		}

		@Override
		public Object getItem(int position) {
			return getDatas().get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position serves as the id; there are no stable ids.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LogUtils.i("position is " + position + "  and count is " + getCount());
			ViewHolder holder;
			// A new view comes from the platform's single-text row only when none is recycled; the
			// ViewHolder in its tag keeps the TextView, so reused rows skip findViewById.
			if(convertView == null){
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
				holder.bankName = (TextView) convertView.findViewById(android.R.id.text1);	
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			holder.bankName.setText(getDatas().get(position).getName());
			return convertView;
		}
		
		private class ViewHolder{
			public TextView bankName;
		}
		
	}

}
