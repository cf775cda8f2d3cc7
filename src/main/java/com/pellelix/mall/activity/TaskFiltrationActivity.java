/*
 * Lets the user pick one option in each of three choice rows (guarantee, task type, task
 * duration), filled from string array resources, and returns the chosen indexes to TaskActivity.
 * Each SpecRadioGroup reports taps to onSpecSelect, which stores the index for the row that sent
 * it. Commit puts the three indexes into the result as strings under the keys TaskActivity reads,
 * with result code 200. The close icon and the transparent top area finish without setting a
 * result.
 */
package com.pellelix.mall.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.pellelix.mall.R;
import com.pellelix.mall.base.BaseActivity;
import com.pellelix.mall.util.LogUtils;
import com.pellelix.mall.view.SpecRadioGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TaskFiltrationActivity extends BaseActivity implements SpecRadioGroup.OnSpecSelectListener, View.OnClickListener {

	private SpecRadioGroup srg_guarantee_spec;
	private SpecRadioGroup srg_task_duration;
	private SpecRadioGroup srg_task_type;

	private View v_transparent_top;
	private ImageView iv_task_filtration_close;
	private Button btn_task_filtration_commit;

	List<String> guaranteeData = new ArrayList<String>();
	List<String> taskDurationData = new ArrayList<String>();
	List<String> taskTypeData = new ArrayList<String>();
	/**
	 * Each index starts at 0, so a row the user never touches is returned as "0".
	 */
	private int guaranteePosition = 0;
	private int taskDurationPosition = 0;
	private int taskTypePosition = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_task_filtration);
		initViews();
	}

	private void initViews() {
		srg_guarantee_spec = (SpecRadioGroup) findViewById(R.id.srg_guarantee_spec);
		srg_task_type = (SpecRadioGroup) findViewById(R.id.srg_task_type);
		srg_task_duration = (SpecRadioGroup) findViewById(R.id.srg_task_duration);

		v_transparent_top = findViewById(R.id.v_transparent_top);
		iv_task_filtration_close = (ImageView) findViewById(R.id.iv_task_filtration_close);
		btn_task_filtration_commit = (Button) findViewById(R.id.btn_task_filtration_commit);

		v_transparent_top.setOnClickListener(this);
		iv_task_filtration_close.setOnClickListener(this);
		btn_task_filtration_commit.setOnClickListener(this);

		// Arrays.asList wraps each resource array in a fixed-size list, replacing the empty lists
		// created at the field declarations.
		guaranteeData = Arrays.asList(getResources().getStringArray(R.array.guarantee_filter));
		taskDurationData = Arrays.asList(getResources().getStringArray(R.array.task_duration_filter));
		taskTypeData = Arrays.asList(getResources().getStringArray(R.array.task_type_filter));

		srg_task_type.setData(taskTypeData);
		srg_guarantee_spec.setData(guaranteeData);
		srg_task_duration.setData(taskDurationData);


		srg_task_type.setOnSpecSelectListener(this);
		srg_guarantee_spec.setOnSpecSelectListener(this);
		srg_task_duration.setOnSpecSelectListener(this);
	}

	@Override
	public void onSpecSelect(View view, int positon, boolean isSelected) {
		switch (view.getId()) {
			case R.id.srg_guarantee_spec:
				guaranteePosition = positon;
				LogUtils.i("guaranteePosition is " + guaranteePosition);
				break;
			case R.id.srg_task_type:
				taskTypePosition = positon;
				LogUtils.i("taskTypePosition is " + taskTypePosition);
				break;
			case R.id.srg_task_duration:
				taskDurationPosition = positon;
				LogUtils.i("taskDurationPosition is " + taskDurationPosition);
				break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Tapping the see-through area above the panel closes the screen just as the close
			// icon does.
			case R.id.v_transparent_top:
				finish();
				break;
			case R.id.iv_task_filtration_close:
				finish();
				break;
			case R.id.btn_task_filtration_commit:
				Intent intent = new Intent();
				LogUtils.i("TaskFiltration guaranteePosition " + String.valueOf(guaranteePosition) + " taskTypePosition " + String.valueOf(taskTypePosition) + " taskDurationPosition " + String.valueOf(taskDurationPosition));
				// Positions are sent as strings because TaskActivity reads them with
				// getStringExtra and passes them straight into its request parameters.
				intent.putExtra("guaranteePosition", String.valueOf(guaranteePosition));
				intent.putExtra("taskTypePosition", String.valueOf(taskTypePosition));
				intent.putExtra("taskDurationPosition", String.valueOf(taskDurationPosition));

				// 200 is the code TaskActivity's onActivityResult checks before it refetches with
				// these filters.
				setResult(200, intent);
				finish();
				break;
			default:
				break;
		}
	}
}
