/*
 * Shows rules text passed in the DATA argument in a single TextView.
 */
package com.pellelix.mall.fragments;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pellelix.mall.R;
import com.pellelix.mall.base.BaseFragment;

public class TaskUserRulesFragment extends BaseFragment {

	private View view;
	private TextView tv_us;

	private String dataBudle;

	public TaskUserRulesFragment() {
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// With a null root, the layout params of the XML root are ignored.
		view = inflater.inflate(R.layout.fragment_task_user_rules, null, false);
		initViews();
		return view;
	}

	private void initViews() {
		dataBudle = getArguments().getString("DATA");
		tv_us = (TextView) view.findViewById(R.id.tv_us);
		// Unlike the instruction fragment, this sets the text even when it is empty, replacing any
		// text from the layout.
		tv_us.setText(dataBudle);
	}

	public interface OnFragmentInteractionListener {
		public void onFragmentInteraction(Uri uri);
	}

}
