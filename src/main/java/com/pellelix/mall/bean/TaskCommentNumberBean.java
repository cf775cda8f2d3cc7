/*
 * Gson target whose data.content is a plain number, the comment count of a task.
 */
package com.pellelix.mall.bean;

import com.pellelix.mall.base.BaseBean;
import com.pellelix.mall.base.BaseDataBean;

/**
 * TaskComment.CountNum: the number of comments of a task.
 */
public class TaskCommentNumberBean extends BaseBean {

    private TaskCommentNumberData data;

    public TaskCommentNumberData getData() {
        return data;
    }

    public static class TaskCommentNumberData extends BaseDataBean {
        /**
         * An int, so Gson leaves 0 when the key is absent and a missing count reads the same as no
         * comments.
         */
        private int content;

        public int getContent() {
            return content;
        }
    }
}
