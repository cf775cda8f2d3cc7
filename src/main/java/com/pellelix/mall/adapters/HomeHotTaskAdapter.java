/*
 * Feeds a grid of hot tasks. Each cell loads the goods image with loading and error drawables and
 * shows the reward with its leading characters coloured red. It also shows the guarantee amount, a
 * times line built from total and per-day counts, and the obtained and comment counts. Null fields
 * fall back to "0", or to "1" for the day count. Position parity decides which side of a cell gets
 * horizontal padding. The task list is empty until setTaskList replaces it, and
 * notifyDataSetChanged logs the size after refreshing.
 */
package com.pellelix.mall.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.pellelix.mall.R;
import com.pellelix.mall.bean.TaskListBean.TasksBean;
import com.pellelix.mall.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页 -> hot task gridview adapter
 */
public class HomeHotTaskAdapter extends BaseAdapter {

	/**
	 * Null until setTaskList runs or getTaskList first creates an empty list.
	 */
	private List<TasksBean>	taskList;

	private Context				context;

	public HomeHotTaskAdapter(Context context) {
		this.context = context;
	}

	public List<TasksBean> getTaskList() {
		if (taskList == null) {
			taskList = new ArrayList<TasksBean>();
		}
		return taskList;
	}

	/**
	 * Keeps the caller's reference without notifying, so call notifyDataSetChanged afterwards.
	 */
	public void setTaskList(List<TasksBean> taskList) {
		this.taskList = taskList;
	}

	@Override
	public int getCount() {
		return getTaskList().size();
	}

	@Override
	public Object getItem(int position) {
		return getTaskList().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Overridden only to log the item count after the base class has notified its observers.
	 */
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		LogUtils.i("adapter data size is " + getCount());
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		TasksBean task = getTaskList().get(position);
		// The exception is built, thrown and caught right here only to print a stack trace naming
		// the position, and getView then carries on.
		if (task == null) {
			Exception e = new Exception("hot task gridview getview exception", new Throwable("adapter data at" + position + "is null"));
			try {
				throw e;
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_home_hottask_gridview, null, false);
			viewHolder.iv_task_pic = (ImageView) convertView.findViewById(R.id.iv_task_pic);
			viewHolder.tv_home_task_value = (TextView) convertView.findViewById(R.id.tv_home_task_value);
			viewHolder.tv_home_task_guarantee = (TextView) convertView.findViewById(R.id.tv_home_task_guarantee);
			viewHolder.tv_home_task_times = (TextView) convertView.findViewById(R.id.tv_home_task_times);
			viewHolder.tv_home_task_used_times = (TextView) convertView.findViewById(R.id.tv_home_task_used_times);
			viewHolder.tv_home_task_evaluate = (TextView) convertView.findViewById(R.id.tv_home_task_evaluate);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// resetViewBeforeLoading clears a recycled cell's old picture before the new one arrives,
		// and the loading drawable shows in the meantime.
		DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnFail(R.drawable.square_default_loaderror_image)
				.showImageOnLoading(R.drawable.square_default_loadding_image).resetViewBeforeLoading(true).cacheOnDisk(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true).build();

		ImageLoader.getInstance().displayImage(task.getGoods_img(), viewHolder.iv_task_pic, options);

		Resources res = context.getResources();
		SpannableString spanString;
		// value is reused below as the length of the red span, so it must be the exact text placed
		// into the format.
		String value = task.getRed_campbell() == null ? "0" : task.getRed_campbell();
		spanString = new SpannableString(String.format(res.getString(R.string.title_task_rewards), value));
		ForegroundColorSpan fs = new ForegroundColorSpan(Color.RED);
		// The span covers characters 0 to value.length() of the formatted string. For example,
		// value "12" colours the first two characters, which is the reward number only if the
		// format puts it first.
		spanString.setSpan(fs, 0, value.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		viewHolder.tv_home_task_value.setText(spanString);

		viewHolder.tv_home_task_guarantee.setText(String.format(res.getString(R.string.title_guarantee_money), task.getMargin_price() == null ? "0" : task.getMargin_price()));

		// total is an int, so the per-day figure below uses integer division.
		int total = task.getGonghuo_goods_number();
		// Defaults to "1" when null, so the per-day figure then equals total.
		String day_num = task.getDay_num() == null ? "1" : task.getDay_num();

		// The third figure uses integer division, e.g. total 10 with day_num "3" gives 3. A
		// non-numeric day_num or "0" throws and is caught here, which empties this text.
		try {
			int every_day_task_num = Integer.parseInt(day_num);
			viewHolder.tv_home_task_times.setText(String.format(res.getString(R.string.title_task_times), total, day_num, total / every_day_task_num));
		} catch (Exception e) {
			e.printStackTrace();
			viewHolder.tv_home_task_times.setText("");
		}
		// Both counts are the label text followed directly by the raw value, with "0" substituted
		// for null.
		viewHolder.tv_home_task_used_times.setText(res.getString(R.string.text_obtained) + (task.getSell_share_bonus_number() == null ? "0" : task.getSell_share_bonus_number()));
		viewHolder.tv_home_task_evaluate.setText(res.getString(R.string.text_comment) + (task.getTask_comment_count() == null ? "0" : task.getTask_comment_count()));
		// Even positions get the normal margin on the left and odd ones on the right. Both
		// branches set all four sides, so a recycled cell at the other parity does not keep its
		// old padding.
		if (position % 2 == 0) {
			convertView.setPadding((int) context.getResources().getDimension(R.dimen.view_normal_margin), 0, 0, 0);
		} else {
			convertView.setPadding(0, 0, (int) context.getResources().getDimension(R.dimen.view_normal_margin), 0);
		}
		return convertView;
	}

	private class ViewHolder {
		public ImageView	iv_task_pic;
		public TextView	tv_home_task_value;
		public TextView	tv_home_task_guarantee;
		public TextView	tv_home_task_times;
		public TextView	tv_home_task_used_times;
		public TextView	tv_home_task_evaluate;

	}

}
