/*
 * Binds comment beans to rows with three text fields and an avatar loaded through the image loader
 * passed in. Rows are recycled, and every text and the image are set again on each getView call,
 * so a reused row shows only the current comment.
 */
package com.pellelix.mall.adapters;

import android.content.Context;
import android.graphics.Bitmap;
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
import com.pellelix.mall.bean.TaskCommentBean;
import com.pellelix.mall.view.MaxHListView;

import java.util.List;

/**
 * Comment rows: avatar, user name, time and text.
 */
public class TaskCommentAdapter extends BaseAdapter {

    private Context context;
    private List<TaskCommentBean.MyCommentDetailedBean> comments;
    private ImageLoader imageLoader;
    /**
     * One set of options serves all rows. Images are cached in memory and on disk and decoded as
     * RGB_565 with integer subsampling to save memory. The default head picture shows while
     * loading, on failure and for an empty address.
     */
    private final DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .showImageForEmptyUri(R.drawable.user_head_default)
            .showImageOnFail(R.drawable.user_head_default)
            .showImageOnLoading(R.drawable.user_head_default)
            .build();

    /** The list view argument is the list showing these rows; it needs nothing from the adapter. */
    public TaskCommentAdapter(Context context, List<TaskCommentBean.MyCommentDetailedBean> comments,
                              MaxHListView listView, ImageLoader imageLoader) {
        this.context = context;
        this.comments = comments;
        // ImageLoader must be configured with init before displayImage is called, so the caller
        // has to pass an initialised instance.
        this.imageLoader = imageLoader;
    }

    @Override
    public int getCount() {
        return comments.size();
    }

    @Override
    public Object getItem(int position) {
        return comments.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_task_comment, parent, false);
        }
        TaskCommentBean.MyCommentDetailedBean comment = comments.get(position);
        ((TextView) convertView.findViewById(R.id.tv_task_comment_user_name)).setText(comment.getUser_name());
        ((TextView) convertView.findViewById(R.id.tv_task_comment_content)).setText(comment.getTask_content());
        ((TextView) convertView.findViewById(R.id.tv_task_comment_time)).setText(comment.getAdd_time());
        // The request is tied to this row's ImageView and runs in the background, with the default
        // head shown until the avatar arrives.
        imageLoader.displayImage(comment.getImageUrl(), (ImageView) convertView.findViewById(R.id.iv_task_comment_avatar), options);
        return convertView;
    }
}
