/*
 * Backs a list of task rows: a caller hands in a list of task beans through setDataArray, and the
 * list view then asks for the count, items and rows. getView inflates or reuses a row, sets the
 * kind icon from the task type, and fills the money, frequency, claimed-count and comment texts
 * from the bean. It then starts an asynchronous image load and wires a tap on the info area to
 * open the detail activity with the item's goods id. The data list is the one shared state, and it
 * is read through a null-safe accessor.
 */
package com.pellelix.mall.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.pellelix.mall.R;
import com.pellelix.mall.activity.TaskDetailActivity;
import com.pellelix.mall.bean.TaskListBean;
import com.pellelix.mall.util.LogUtils;
import com.pellelix.mall.util.UtilFunction;

import java.util.ArrayList;
import java.util.List;

public class TaskListAdapter extends BaseAdapter {

    private Context          context;

    /**
     * Starts empty; setDataArray can replace it with null, which getDataArray turns back into a
     * new empty list.
     */
    private List<TaskListBean.TasksBean> dataArray = new ArrayList<>();

    public TaskListAdapter(Context context) {
        this.context = context;
    }

    public List<TaskListBean.TasksBean> getDataArray() {
        if (dataArray == null)
            dataArray = new ArrayList<>();
        return dataArray;
    }

    /**
     * Keeps the caller's list reference as is rather than copying it, then redraws the list; later
     * edits to that list show only after another notifyDataSetChanged.
     */
    public void setDataArray(List<TaskListBean.TasksBean> dataArray) {
        this.dataArray = dataArray;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        LogUtils.i("taskList count is " + getDataArray().size());
        return getDataArray().size();
    }

    @Override
    public Object getItem(int position) {
        return getDataArray().get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as its id, so an item's id shifts when items before it are
        // added or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Only a fresh row is inflated; a recycled convertView is refilled below. Passing a
            // null parent means the layout root's layout parameters are not applied.
            convertView = LayoutInflater.from(context).inflate(R.layout.task_item, null);
        }
        convertView.setTag(position);

        final TaskListBean.TasksBean tasksBean = (TaskListBean.TasksBean) getItem(position);
        String imageUrl = tasksBean.getGoods_img();

        ImageView iv = (ImageView) convertView.findViewById(R.id.img_task_pic);
        ImageView img_task_kind = (ImageView) convertView.findViewById(R.id.img_task_kind);
        TextView task_money = (TextView) convertView.findViewById(R.id.tv_task_money);
        TextView task_enmoney = (TextView) convertView.findViewById(R.id.tv_task_enmoney);
        TextView task_frequency = (TextView) convertView.findViewById(R.id.tv_task_frequency);
        TextView task_number = (TextView) convertView.findViewById(R.id.tv_task_number);
        TextView task_comment = (TextView) convertView.findViewById(R.id.tv_task_comment);
        LinearLayout lv_taskinfo = (LinearLayout) convertView.findViewById(R.id.lv_taskinfo);

        // Types 0 and 4 share the share icon; any other value sets no image.
        int tasktype = tasksBean.getTask_type();
        try {
            switch (tasktype) {
                case 0:
                    img_task_kind.setImageResource(R.drawable.task_share_pic);
                    break;
                case 1:
                    img_task_kind.setImageResource(R.drawable.task_yaoqing);
                    break;
                case 2:
                    img_task_kind.setImageResource(R.drawable.task_watchgood);
                    break;
                case 3:
                    img_task_kind.setImageResource(R.drawable.task_watchpic);
                    break;
                case 4:
                    img_task_kind.setImageResource(R.drawable.task_share_pic);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // The red amount arrives as text and is parsed to a float before formatting; text that
            // does not parse throws into the catch below.
            task_money.setText(UtilFunction.getInstance().formatTosepara(Float.parseFloat(tasksBean.getRed_campbell())));
            task_enmoney.setText("保证金：" + tasksBean.getMargin_price());
            // The day count uses integer division: 30 goods with day_num "3" give 10 days, and 10
            // with "4" give 2. A day_num of "0" or non-numeric text throws, and the catch below
            // skips the rest of this block.
            task_frequency.setText("共" + tasksBean.getGonghuo_goods_number() + "次" + "每天" + tasksBean.getDay_num() + "(共" + tasksBean.getGonghuo_goods_number() / Integer.parseInt(tasksBean.getDay_num()) + "天" + ")");
            task_number.setText("已领  " + tasksBean.getSell_share_bonus_number());
            task_comment.setText("评论(" + tasksBean.getTask_comment_count() + ")");
            task_comment.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    LogUtils.e(String.valueOf(position));
                }
            });

            // 显示图片的配置
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageOnFail(R.drawable.square_default_loaderror_image)
                    .showImageOnLoading(R.drawable.square_default_loadding_image).resetViewBeforeLoading(true).cacheOnDisk(true)
                    .imageScaleType(ImageScaleType.IN_SAMPLE_INT).bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true).build();
            ImageLoader.getInstance().displayImage(imageUrl, iv, options);

            // convertView is reassigned above, so a final copy is needed for the anonymous
            // listener to capture it.
            final View finalConvertView = convertView;
            lv_taskinfo.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    LogUtils.e(String.valueOf(position));
                    Intent intent = new Intent(finalConvertView.getContext(), TaskDetailActivity.class);
                    // The goods id travels under the extra key good_id.
                    intent.putExtra("good_id", tasksBean.getGoods_id());
                    finalConvertView.getContext().startActivity(intent);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }

}
