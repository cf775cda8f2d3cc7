/*
 * Lets the user pick a province and then a city from two wheel views backed by the local SQLite
 * region table, and returns the pick to the caller. onCreate builds the views and opens the
 * database, then setUpData loads the provinces and the first province's cities. Turning the
 * province wheel calls updateCities, which swaps the city wheel's data. All region lists are kept
 * in one map shared by these methods, and the confirm handler reads both selections back from it,
 * so the current province's city list must already be loaded there.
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
import com.pellelix.mall.util.LogUtils;
import com.pellelix.mall.util.ToastUtil;
import com.pellelix.mall.util.UtilFunction;
import com.pellelix.mall.widget.OnWheelChangedListener;
import com.pellelix.mall.widget.WheelView;
import com.pellelix.mall.widget.adapters.ListWheelAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChooseCityActivity extends BaseActivity implements View.OnClickListener, OnWheelChangedListener {

	/**
	 * 省份列表缓存的 Key 与返回结果中参数使用的 Key
	 */
	private final String PROVINCE_KEY = "province";
	private final String INTENT_KEY_PROVINCE_NAME = "provinceName";
	private final String INTENT_KEY_CITY_NAME = "cityName";
	private final String INTENT_KEY_CITY_ID = "cityId";

	private ImageView closeButton;
	private View transparentTop;
	
	/**
	 * 省市滚轮视图
	 */
	private WheelView mViewProvince;
	private WheelView mViewCity;
	
	private ListWheelAdapter<RegionDbBean> provinceAdapter;
	private ListWheelAdapter<RegionDbBean> cityAdapter;
	
	private TextView mBtnConfirm;
	
	private DbUtils dbUtils;
	/**
	 * Holds the province list under the String key PROVINCE_KEY and each city list under its
	 * parent region id boxed as an Integer, which is why the key type is Object. A parent id whose
	 * list was stored is not queried again while this screen lives.
	 */
	private Map<Object,List<RegionDbBean>> regionList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_opt);
		initViews();
		setUpData();
	}

	private void initViews() {
		mViewProvince = (WheelView) findViewById(R.id.id_province);
		mViewCity = (WheelView) findViewById(R.id.id_city);
		mBtnConfirm = (TextView) findViewById(R.id.btn_confirm);
		closeButton = (ImageView) findViewById(R.id.iv_opt_close);
		transparentTop = findViewById(R.id.v_opt_transparent);

		mViewProvince.addChangingListener(this);
		mViewCity.addChangingListener(this);
		
		mBtnConfirm.setOnClickListener(this);
		closeButton.setOnClickListener(this);
		transparentTop.setOnClickListener(this);

		// Only the province wheel is fixed as cyclic here; the city wheel's cyclic mode is chosen
		// per list in setUpData and updateCities.
		mViewProvince.setCyclic(true);
		mViewProvince.setVisibleItems(7);
		mViewCity.setVisibleItems(7);

		// The database file pellelix.db sits under this subpath of the app's own cache directory,
		// the same place ChooseCountyActivity opens.
		String path = StorageUtils.getOwnCacheDirectory(ChooseCityActivity.this, "/pellelix/mall/db/", true).getAbsolutePath();
		dbUtils = DbUtils.create(ChooseCityActivity.this, path,"pellelix.db");
		
		regionList = new HashMap<Object, List<RegionDbBean>>();
		
		
	}

	private void setUpData() {
		
		List<RegionDbBean> provinceList = null;
		
		try {
			// Provinces are rows with region_type 1, ordered by region_id, so a province wheel
			// position is also an index into this cached list, which updateCities and
			// onResultSelect depend on.
			provinceList = dbUtils.findAll(Selector.from(RegionDbBean.class).where("region_type","=",1).orderBy("region_id"));
			
			if (provinceList != null && regionList != null) {
				regionList.put(PROVINCE_KEY, provinceList);
			}
		} catch (DbException e) {
			e.printStackTrace();
			ToastUtil.showToast(this, getString(R.string.data_error));
			// On a query failure the screen closes, and the return keeps the rest of setup from
			// running with a null list.
			finish();
			return;
		}
		
		provinceAdapter = new ListWheelAdapter<RegionDbBean>(this,provinceList);
		
		LogUtils.i("province list size is " + provinceList.size());

		// The city wheel starts out with the cities of the first province in the list.
		List<RegionDbBean> cityList = findSubListByParentId(provinceList.get(0).getRegion_id());
		
		// The wheel shows 7 rows, so shorter lists are not wrapped: 5 cities give a non-cyclic
		// wheel, 12 give a cyclic one.
		if (cityList.size() < 7) {
			mViewCity.setCyclic(false);
		} else {
			mViewCity.setCyclic(true);
		}
		
		cityAdapter = new ListWheelAdapter<RegionDbBean>(this,cityList);
		
		cityAdapter.setTextSize(UtilFunction.getInstance().px2dip(ChooseCityActivity.this, getResources().getDimension(R.dimen.text_maxer_size)));
		provinceAdapter.setTextSize(UtilFunction.getInstance().px2dip(ChooseCityActivity.this, getResources().getDimension(R.dimen.text_maxer_size)));

		mViewProvince.setViewAdapter(provinceAdapter);
		mViewCity.setViewAdapter(cityAdapter);
		
	}
	
	/**
	 * Returns the child regions of parentId from the cache if present, else from a parent_id query
	 * ordered by region_id, storing any non-null result. On a database error it closes the screen
	 * and returns an empty list so callers can still call size() on it.
	 */
	private List<RegionDbBean> findSubListByParentId(int parentId) {
		List<RegionDbBean> dataList = null;
		if (regionList != null && regionList.containsKey(parentId)) {
			dataList = regionList.get(parentId);
		} else {
			try {
				dataList = dbUtils.findAll(Selector.from(RegionDbBean.class).where("parent_id","=", parentId).orderBy("region_id"));
				if (dataList != null) {
					regionList.put(parentId, dataList);
				}
			} catch (DbException e) {
				e.printStackTrace();
				ToastUtil.showToast(this, getString(R.string.data_error));
				finish();
				dataList = new ArrayList<RegionDbBean>();
			}
			
		}
		return dataList;
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		// Only province changes need handling; the city position is read when the user confirms.
		if (wheel == mViewProvince) {
			updateCities();
		}
	}

	private void updateCities() {
		int pCurrent = mViewProvince.getCurrentItem();
		
		// Maps the wheel position back to a province through the list cached in setUpData.
		RegionDbBean province = regionList.get(PROVINCE_KEY).get(pCurrent);
		
		List<RegionDbBean> cityList = findSubListByParentId(province.getRegion_id()); 
		
		if (cityList.size() < 7) {
			mViewCity.setCyclic(false);
		} else {
			mViewCity.setCyclic(true);
		}
		
		cityAdapter.setDataList(cityList);
		
		// Resetting to the first city keeps the position inside the new list, for example an old
		// position 10 against a province with 4 cities.
		mViewCity.setCurrentItem(0);
	}

	private void onResultSelect() {
		RegionDbBean province = regionList.get(PROVINCE_KEY).get(mViewProvince.getCurrentItem());
		// The city list comes from the cache under the province's region id, stored there by
		// findSubListByParentId when that province's cities were shown.
		RegionDbBean city = regionList.get(province.getRegion_id()).get(mViewCity.getCurrentItem());
		Intent data = new Intent();
		data.putExtra(INTENT_KEY_PROVINCE_NAME, province.getRegion_name());
		data.putExtra(INTENT_KEY_CITY_NAME, city.getRegion_name());
		data.putExtra(INTENT_KEY_CITY_ID, city.getRegion_id());
		// Result code 200 carries the province name, city name and city id; ChooseCountyActivity
		// reads a city id under the same cityId key from its own Intent.
		setResult(200, data);
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The transparent area above the wheels and the close button both leave without setting a
		// result.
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

}
