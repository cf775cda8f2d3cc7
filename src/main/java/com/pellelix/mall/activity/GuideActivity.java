/*
 * Shows four guide images in a ViewPager with a circle indicator, and a start button that appears
 * only on the last page. The isIntroduction extra decides what the button does: when true the
 * screen just closes back to its caller, otherwise MainActivity is started first.
 */
package com.pellelix.mall.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pellelix.mall.R;
import com.pellelix.mall.adapters.ViewPagerAdapter;
import com.pellelix.mall.base.BaseActivity;
import com.pellelix.mall.library.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends BaseActivity {
	
	private ViewPager viewPager;

	private ViewPagerAdapter adapter;
	private CirclePageIndicator indicator;

	private ImageView startButton;

	/**
	 * Read from the isIntroduction extra, and false when that extra is absent.
	 */
	private boolean isIntroduction = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		initViews();
	}

	private void initViews() {
		viewPager = (ViewPager) findViewById(R.id.vp_guide);
		startButton = (ImageView) findViewById(R.id.iv_guide_start);
		indicator = (CirclePageIndicator) findViewById(R.id.cpi_guide);
		isIntroduction = getIntent().getBooleanExtra("isIntroduction", false);
		adapter = new ViewPagerAdapter();
		
		startButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			    // Both branches finish the guide, so Back from MainActivity does not return to it.
			    if (isIntroduction) {
			        finish();
                } else {
                    Intent intent = new Intent(GuideActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                }
			}
		});

		final List<View> viewList = new ArrayList<View>();
		viewList.add(createImageView(R.drawable.guide1));
		viewList.add(createImageView(R.drawable.guide2));
		viewList.add(createImageView(R.drawable.guide3));
		viewList.add(createImageView(R.drawable.guide4));
		// List order is page order, and the last entry is the page that reveals the start button.
		adapter.setViewList(viewList);

		viewPager.setAdapter(adapter);
		indicator.setViewPager(viewPager);
		indicator.notifyDataSetChanged();
		// Page changes are observed through the indicator attached to the pager. With 4 pages only
		// position 3 shows the button, and leaving it hides the button with INVISIBLE, which keeps
		// its layout space.
		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				if (position == viewList.size() - 1) {
					startButton.setVisibility(View.VISIBLE);
				} else {
					startButton.setVisibility(View.INVISIBLE);
				}

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	/**
	 * Builds one page: a wrap-content image with centered gravity in its layout params, scaled
	 * with FIT_CENTER so the whole image fits while keeping its aspect ratio.
	 */
	private ImageView createImageView(int resId) {
		ImageView image = new ImageView(this);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		image.setScaleType(ImageView.ScaleType.FIT_CENTER);
		params.gravity = Gravity.CENTER;
		image.setLayoutParams(params);
		image.setImageResource(resId);
		return image;
	}

}
