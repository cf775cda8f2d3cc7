package com.pellelix.mall.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

import com.pellelix.mall.R;

public class WatchGoodOrPictureActivity extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_watch_good_or_picture);
	}

}
