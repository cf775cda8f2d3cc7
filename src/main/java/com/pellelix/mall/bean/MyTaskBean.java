/*
 * Carries a list of task records. The outer bean holds TaskListContent, whose content is a List of
 * MyTaskDetailedBean entries reached by getData().getContent(). Each entry keeps ten fields with
 * their own getter and setter and no logic linking them. Both nested classes are inner
 * (non-static), so building them by hand needs an enclosing MyTaskBean, as in bean.new
 * TaskListContent().
 */
package com.pellelix.mall.bean;

import com.pellelix.mall.base.BaseBean;
import com.pellelix.mall.base.BaseDataBean;

import java.io.Serializable;
import java.util.List;

public class MyTaskBean extends BaseBean implements Serializable {
    private TaskListContent data;

    public TaskListContent getData() {
        return data;
    }

    public void setData(TaskListContent data) {
        this.data = data;
    }

    /**
     * Shares its simple name with TaskDetailedBean.TaskListContent, which holds a single record
     * instead of a list. Code that uses both must qualify them as MyTaskBean.TaskListContent and
     * TaskDetailedBean.TaskListContent.
     */
    public class TaskListContent extends BaseDataBean {
        private List<MyTaskDetailedBean> content;

        public List<MyTaskDetailedBean> getContent() {
            return content;
        }

        public void setContent(List<MyTaskDetailedBean> content) {
            this.content = content;
        }
    }

    public class MyTaskDetailedBean implements Serializable {

        private String task_id;
        private String share_bonus_red_campbell;
        /**
         * task_status is a String and status is an int. They are set separately, and nothing here
         * keeps them in step.
         */
        private String task_status;
        private String add_time;
        /**
         * The two sign counts are Strings, and as text "10" sorts before "9", so parse both before
         * comparing them. A null count makes Integer.parseInt throw NumberFormatException.
         */
        private String has_sign_number;
        private String sign_total_number;
        private String update_time;
        private String name;
        /**
         * status and complete_scale share one declaration and read 0 until set. complete_scale is
         * not computed from the sign counts here; it holds whatever is set.
         */
        private int status, complete_scale;

        public void setTask_id(String task_id) {
            this.task_id = task_id;
        }

        public String getTask_id() {
            return task_id;
        }

        public void setAdd_time(String add_time) {
            this.add_time = add_time;
        }

        public String getAdd_time() {
            return add_time;
        }

        public void setUpdate_time(String update_time) {
            this.update_time = update_time;
        }

        public String getUpdate_time() {
            return update_time;
        }

        public void setHas_sign_number(String has_sign_number) {
            this.has_sign_number = has_sign_number;
        }

        public String getHas_sign_number() {
            return has_sign_number;
        }

        public void setSign_total_number(String sign_total_number) {
            this.sign_total_number = sign_total_number;
        }

        public String getSign_total_number() {
            return sign_total_number;
        }

        public void setTask_status(String task_status) {
            this.task_status = task_status;
        }

        public String getTask_status() {
            return task_status;
        }

        public void setShare_bonus_red_campbell(String share_bonus_red_campbell) {
            this.share_bonus_red_campbell = share_bonus_red_campbell;
        }

        public String getShare_bonus_red_campbell() {
            return share_bonus_red_campbell;
        }

        public void setComplete_scale(int complete_scale) {
            this.complete_scale = complete_scale;
        }

        public int getComplete_scale() {
            return complete_scale;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public int getStatus() {
            return status;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

}
