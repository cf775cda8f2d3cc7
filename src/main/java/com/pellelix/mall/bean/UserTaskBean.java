package com.pellelix.mall.bean;

import com.pellelix.mall.base.BaseBean;
import com.pellelix.mall.base.BaseDataBean;

/**
 * Usertask.Detail: one task the user has claimed.
 */
public class UserTaskBean extends BaseBean {

    private UserTaskData data;

    public UserTaskData getData() {
        return data;
    }

    public static class UserTaskData extends BaseDataBean {
        private UserTaskDetailedBean content;

        public UserTaskDetailedBean getContent() {
            return content;
        }
    }

    public static class UserTaskDetailedBean {
        /** 0 share, 1 invite, 2 watch goods, 3 watch pictures, 4 share. */
        private int task_type;
        /** 0 in progress, 1 completed, 2 failed. */
        private int task_status;
        private String status;
        private String share_bonus_red_campbell;
        private String goods_sn;
        private String remain_sign;
        /** "0" when the deposit is in money (then share_bonus_margin holds it), else points. */
        private String share_bonus_pay_points;
        private double share_bonus_margin;
        /** Epoch seconds. */
        private long add_time;
        private String goods_img;
        /** A String: it is passed on as the "good_id" String extra. */
        private String goods_id;

        public int getTask_type() {
            return task_type;
        }

        public int getTask_status() {
            return task_status;
        }

        public String getStatus() {
            return status;
        }

        public String getShare_bonus_red_campbell() {
            return share_bonus_red_campbell;
        }

        public String getGoods_sn() {
            return goods_sn;
        }

        public String getRemain_sign() {
            return remain_sign;
        }

        public String getShare_bonus_pay_points() {
            return share_bonus_pay_points;
        }

        public double getShare_bonus_margin() {
            return share_bonus_margin;
        }

        public long getAdd_time() {
            return add_time;
        }

        public String getGoods_img() {
            return goods_img;
        }

        public String getGoods_id() {
            return goods_id;
        }
    }
}
