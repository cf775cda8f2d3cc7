package com.pellelix.mall.bean;

import com.pellelix.mall.base.BaseBean;
import com.pellelix.mall.base.BaseDataBean;

import java.util.List;

/**
 * Task.TaskList: one page of the task catalogue.
 */
public class TaskListBean extends BaseBean {

    private TaskListData data;

    public TaskListData getData() {
        return data;
    }

    public static class TaskListData extends BaseDataBean {
        private List<TasksBean> content;

        public List<TasksBean> getContent() {
            return content;
        }
    }

    /**
     * One task of the list. Note the numeric Strings (reward, day count), unlike TaskDetailedBean.
     */
    public static class TasksBean {
        /** A String: it is passed on as the "good_id" String extra. */
        private String goods_id;
        private String goods_img;
        /** Reward, numeric. */
        private String red_campbell;
        /** Deposit. */
        private String margin_price;
        /** Total number of times. */
        private int gonghuo_goods_number;
        /** Times per day, numeric and non-zero. */
        private String day_num;
        private String sell_share_bonus_number;
        private String task_comment_count;
        /** 0 share, 1 invite, 2 watch goods, 3 watch pictures, 4 share. */
        private int task_type;

        public String getGoods_id() {
            return goods_id;
        }

        public String getGoods_img() {
            return goods_img;
        }

        public String getRed_campbell() {
            return red_campbell;
        }

        public String getMargin_price() {
            return margin_price;
        }

        public int getGonghuo_goods_number() {
            return gonghuo_goods_number;
        }

        public String getDay_num() {
            return day_num;
        }

        public String getSell_share_bonus_number() {
            return sell_share_bonus_number;
        }

        public String getTask_comment_count() {
            return task_comment_count;
        }

        public int getTask_type() {
            return task_type;
        }
    }
}
