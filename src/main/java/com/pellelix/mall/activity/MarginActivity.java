/*
 * Fills a ListView with five generated Bang entries through TaskAdapter and sets a title with a
 * back action. The list is built in initViews before the title is set, and nothing reloads it
 * afterwards.
 */
package com.pellelix.mall.activity;

import android.os.Bundle;
import android.widget.ListView;

import com.pellelix.mall.R;
import com.pellelix.mall.adapters.TaskAdapter;
import com.pellelix.mall.base.BaseActivity;
import com.pellelix.mall.bean.Bang;

import java.util.ArrayList;

/***
 * 赚赏金
 */
public class MarginActivity extends BaseActivity {
	private ListView listView;
	private TaskAdapter taskAdapter;
	private ArrayList<Bang> bangs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_margin);
		initViews();
		setTitleWithBackTask((String) getBaseContext().getResources().getText(
				R.string.task_money), "MarginActivity");
	}
	
	private void initViews(){
		listView = (ListView) findViewById(R.id.lv_show);
		bangs = new ArrayList<Bang>();
		// Builds five entries with the same task name, and enmoney grows by 101 each step: 20000,
		// 20101, 20202, 20303 and 20404.
		for (int i = 0; i < 5; i++) {
			Bang bang = new Bang();
			bang.setTaskname("看图片");
			bang.setTime("2015/07/21");
			bang.setEnmoney(20000 + i * 101);
			bangs.add(bang);
		}
		taskAdapter = new TaskAdapter(this, bangs);
		listView.setAdapter(taskAdapter);
	}

}
