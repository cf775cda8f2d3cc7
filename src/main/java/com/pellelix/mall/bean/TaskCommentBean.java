/*
 * Carries a list of comment entries. The outer bean holds TaskCommentContent, whose content is a
 * List of MyCommentDetailedBean items, each holding four strings. Both nested classes are inner
 * (non-static), tying each object to the enclosing TaskCommentBean.
 */
package com.pellelix.mall.bean;

import com.pellelix.mall.base.BaseBean;
import com.pellelix.mall.base.BaseDataBean;

import java.io.Serializable;
import java.util.List;

public class TaskCommentBean extends BaseBean implements Serializable {
    private TaskCommentContent data;

    public TaskCommentContent getData() {
        return data;
    }

    public void setData(TaskCommentContent data) {
        this.data = data;
    }

    public class TaskCommentContent extends BaseDataBean {
        /**
         * The list is null until set, so guard it before looping over the entries.
         */
        private List<MyCommentDetailedBean> content;

        public List<MyCommentDetailedBean> getContent() {
            return content;
        }

        public void setContent(List<MyCommentDetailedBean> content) {
            this.content = content;
        }
    }

    public class MyCommentDetailedBean implements Serializable {

        /**
         * Four String fields share one line and are all null until set. imageUrl is camelCase
         * while the others use underscores, and its getter and setter follow that spelling.
         */
        private String add_time, task_content, user_name, imageUrl;

        public void setAdd_time(String add_time) {
            this.add_time = add_time;
        }

        public String getAdd_time() {
            return add_time;
        }

        public void setTask_content(String task_content) {
            this.task_content = task_content;
        }

        public String getTask_content() {
            return task_content;
        }

        public void setUser_name(String user_name) {
            this.user_name = user_name;
        }

        public String getUser_name() {
            return user_name;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

    }
}
