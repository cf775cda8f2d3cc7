package com.pellelix.mall.bean;

import com.pellelix.mall.base.BaseBean;
import com.pellelix.mall.base.BaseDataBean;

import java.util.List;

/**
 * Money.Detail: one page of the money or points log.
 */
public class MoneyDetailBean extends BaseBean {

    private MoneyDetailData data;

    public MoneyDetailData getData() {
        return data;
    }

    public static class MoneyDetailData extends BaseDataBean {
        private List<MoneyDetailContent> content;

        public List<MoneyDetailContent> getContent() {
            return content;
        }
    }

    /**
     * One log row. The adapter also creates month header rows itself (listType 1, with the month
     * label in change_time).
     */
    public static class MoneyDetailContent {
        /** Epoch seconds as a String. */
        private String change_time;
        /** 0 recharge, 1 withdraw, 3 task, 4 spread, 5 shopping, others. */
        private int change_type;
        private String change_desc;
        private String user_money;
        private String pay_points;
        /** Client side only: 0 log row, 1 month header. */
        private int listType;

        public String getChange_time() {
            return change_time;
        }

        public void setChange_time(String change_time) {
            this.change_time = change_time;
        }

        public int getChange_type() {
            return change_type;
        }

        public String getChange_desc() {
            return change_desc;
        }

        public String getUser_money() {
            return user_money;
        }

        public String getPay_points() {
            return pay_points;
        }

        public int getListType() {
            return listType;
        }

        public void setListType(int listType) {
            this.listType = listType;
        }
    }
}
