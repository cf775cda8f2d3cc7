/*
 * Hosts one fragment chosen by the launching intent. The "fragmentName" extra gives the fragment's
 * class name, and the optional "bundle" extra supplies its arguments. When no name is given, it
 * falls back to the login fragment. init runs from onCreate and puts the new fragment into the
 * user content container.
 */
package com.pellelix.mall.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.pellelix.mall.R;
import com.pellelix.mall.base.BaseActivity;
import com.pellelix.mall.fragments.TestUserReisterActivity;
import com.pellelix.mall.fragments.UserLoginFragment;

/**
 * 用户登录、注册入口
 */
@SuppressLint("NewApi")
public class UserActivity extends BaseActivity {
	/**
	 * Obtained in init; the transaction that shows the chosen fragment goes through it.
	 */
	private FragmentManager fragmentManager;
	/**
	 * Container view in activity_user that receives the chosen fragment.
	 */
	private int fragmentId = R.id.user_content_parent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user);
		init();
	}

	private void init() {
		String fragmentName = getIntent().getStringExtra("fragmentName");
		Bundle bundle = getIntent().getBundleExtra("bundle");
		fragmentManager = getSupportFragmentManager();
		Fragment mFragment = null;
		// Both branches apply the same login default. They differ only in whether the fragment
		// receives the extra bundle as its arguments.
		if (bundle != null) {
			if (fragmentName == null) {
				fragmentName = UserLoginFragment.class.getName();
			}
			// Fragment.instantiate builds the class by reflection, so the name must be a Fragment
			// subclass with a public no-argument constructor, or the call throws.
			mFragment = Fragment.instantiate(this, fragmentName, bundle);
		} else {
			if (fragmentName == null) {
				fragmentName = UserLoginFragment.class.getName();
			}
			mFragment = Fragment.instantiate(this, fragmentName);
		}
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		// replace rather than add, so whatever fragment already sits in the container is swapped
		// out.
		fragmentTransaction.replace(fragmentId, mFragment);

		fragmentTransaction.commit();
	}

	public void skipToRegister() {

	}

	public void skipToLogin() {
		openActivity(TestUserReisterActivity.class);
	}
}
