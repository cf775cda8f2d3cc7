/*
 * Shows the counties of one city in a single wheel and returns the chosen county to the caller.
 * initData reads the parent city id from the launching Intent, queries the shared region database
 * for that city's children and binds them to the wheel. The confirm handler maps the wheel
 * position back into the same countyList field. The province and city layout is reused, with the
 * province wheel acting as the county wheel and the city wheel hidden.
 */
package com.pellelix.mall.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.pellelix.mall.R;
import com.pellelix.mall.base.BaseActivity;
import com.pellelix.mall.bean.RegionDbBean;
import com.pellelix.mall.widget.OnWheelChangedListener;
import com.pellelix.mall.widget.WheelView;
import com.pellelix.mall.widget.adapters.ListWheelAdapter;

import java.util.List;

public class ChooseCountyActivity extends BaseActivity {
	
	private final String INTENT_KEY_COUNTY_NAME = "countyName";
	private final String INTENT_KEY_COUNTY_ID = "countyId";

	private final String INTENT_KEY_CITY_ID = "cityId";

	
	private ImageView closeButton;
	private View transparentTop;
	
	/**
	 * 区县滚轮视图（城市滚轮隐藏）
	 */
	private WheelView mViewCounty;
	private WheelView mViewCity;
	private ListWheelAdapter<RegionDbBean> countyAdapter;
	private TextView mBtnConfirm;
	
	private DbUtils dbUtils;
	private List<RegionDbBean> countyList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_opt);
		initViews();
		initData();
	}

	private void initViews() {
		// The layout's province wheel serves as the county wheel here.
		mViewCounty = (WheelView) findViewById(R.id.id_province);
		mViewCity = (WheelView) findViewById(R.id.id_city);
		mBtnConfirm = (TextView) findViewById(R.id.btn_confirm);
		closeButton = (ImageView) findViewById(R.id.iv_opt_close);
		transparentTop = findViewById(R.id.v_opt_transparent);

		mViewCounty.addChangingListener(changedListener);
		mBtnConfirm.setOnClickListener(clickListener);
		closeButton.setOnClickListener(clickListener);
		transparentTop.setOnClickListener(clickListener);

		mViewCity.setVisibility(View.GONE);
	}
	
	private void initData() {
		String path = StorageUtils.getOwnCacheDirectory(this, "/pellelix/mall/db/", true).getAbsolutePath();
		dbUtils = DbUtils.create(this, path,"pellelix.db");
		
		Intent intent = getIntent();
		// -1 marks a missing cityId extra; then no list or adapter is set, and confirming does
		// nothing because countyList stays null.
		int cityId = intent.getIntExtra(INTENT_KEY_CITY_ID, -1);
		if (cityId != -1) {
			countyList = findRegionListByParentId(cityId);
			
			countyAdapter = new ListWheelAdapter<RegionDbBean>(this, countyList);
			
			mViewCounty.setViewAdapter(countyAdapter);
			
			mViewCounty.setVisibleItems(7);
			
			// Unlike the city wheel in ChooseCityActivity, exactly 7 entries stays non-cyclic
			// here; only more than 7 wraps.
			if (countyList != null && countyList.size() > 7){
				mViewCounty.setCyclic(true);
			} else {
				mViewCounty.setCyclic(false);
			}
		}
	}
	
	/**
	 * Queries the children of parentId with no ordering, so wheel order follows what the query
	 * returns. A DbException is logged and yields null, which the cyclic check and onResultSelect
	 * guard against.
	 */
	private List<RegionDbBean> findRegionListByParentId(int parentId) {
		List<RegionDbBean> dataList = null;
		try {
			dataList = dbUtils.findAll(Selector.from(RegionDbBean.class).where("parent_id","=", parentId));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return dataList;
	}
	
	private View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.v_opt_transparent:
				finish();
				break;
			case R.id.iv_opt_close:
				finish();
				break;
			case R.id.btn_confirm:
				onResultSelect();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Registered on the county wheel but does nothing; the selection is read only on confirm.
	 */
	private OnWheelChangedListener changedListener = new OnWheelChangedListener() {
		
		@Override
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			
		}
	};
	

	private void onResultSelect() {
		int index = mViewCounty.getCurrentItem();
		// With no list, or a position past its end, nothing is returned and the screen stays open.
		if (countyList != null && countyList.size() > index) {
			RegionDbBean county = countyList.get(index);
			
			Intent data = new Intent();
			data.putExtra(INTENT_KEY_COUNTY_NAME, county.getRegion_name());
			data.putExtra(INTENT_KEY_COUNTY_ID, county.getRegion_id());
			// Result code 200 carries the county name and id.
			setResult(200, data);
			finish();
		}
	}
}
