/*
 * Shows instruction text passed in the DATAF argument in a single TextView.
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
import com.pellelix.mall.util.LogUtils;

public class TaskInstructionFragment extends BaseFragment {

	private View view;

	private String dataBudle;
	private TextView lv_show;

	public TaskInstructionFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With a null root, the layout params of the XML root are not applied.
		view = inflater.inflate(R.layout.fragment_task_instruction, null,
				false);
		initViews();
		return view;
	}

	private void initViews() {
		Bundle arguments = getArguments();
		LogUtils.e("dataFragmenttaskInstruction*****"
				+ arguments.getString("DATAF") + "*****");
		dataBudle = arguments.getString("DATAF");

		// Text that is empty or only whitespace is not applied, so the TextView keeps whatever its
		// layout sets.
		if (dataBudle.trim().length() > 0) {
			lv_show = (TextView) view.findViewById(R.id.lv_show);
			lv_show.setText(dataBudle);
		}
	}

	public interface OnFragmentInteractionListener {
		public void onFragmentInteraction(Uri uri);
	}

}
