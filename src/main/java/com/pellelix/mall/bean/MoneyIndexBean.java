/*
 * Carries an account summary through outer bean, data and content levels. The content holds money
 * and points figures per day, week and month, a points total, current and frozen balances, and two
 * int flags. Every amount is stored as a string, so callers parse it before any arithmetic. The
 * nested classes are inner (non-static), so each instance is tied to an enclosing MoneyIndexBean.
 */
package com.pellelix.mall.bean;

import com.pellelix.mall.base.BaseBean;
import com.pellelix.mall.base.BaseDataBean;

public class MoneyIndexBean extends BaseBean {

    private MoneyIndexData data;

    public MoneyIndexData getData() {
        return data;
    }

    public void setData(MoneyIndexData data) {
        this.data = data;
    }

    /**
     * Not static, so creating one directly needs an outer instance, as in bean.new
     * MoneyIndexData(), and each object keeps a reference to that outer bean.
     */
    public class MoneyIndexData extends BaseDataBean {
        private MoneyIndexContent content;

        public MoneyIndexContent getContent() {
            return content;
        }

        public void setContent(MoneyIndexContent content) {
            this.content = content;
        }

    }

    public class MoneyIndexContent {
        /**
         * Each period has its own money string and points string. Nothing here checks that week
         * includes today or that month includes week, so no relation between the figures can be
         * assumed.
         */
        private String money_today;
        private String points_today;
        private String money_week;
        private String points_week;
        private String money_month;
        private String points_month;
        private String points_total;
        /**
         * A balance string such as "12.50" needs a decimal parse, because Integer.parseInt throws
         * NumberFormatException on that text. Parsing a null field fails too.
         */
        private String user_money;
        private String frozen_money;
        private String pay_points;
        private String frozen_pay_points;
        /**
         * The two flags are int and default to 0 when not set, unlike the string fields here,
         * which default to null.
         */
        private int is_realname;
        private int is_set_paypasswd;

        public String getMoney_today() {
            return money_today;
        }

        public void setMoney_today(String money_today) {
            this.money_today = money_today;
        }

        public String getPoints_today() {
            return points_today;
        }

        public void setPoints_today(String points_today) {
            this.points_today = points_today;
        }

        public String getMoney_week() {
            return money_week;
        }

        public void setMoney_week(String money_week) {
            this.money_week = money_week;
        }

        public String getPoints_week() {
            return points_week;
        }

        public void setPoints_week(String points_week) {
            this.points_week = points_week;
        }

        public String getMoney_month() {
            return money_month;
        }

        public void setMoney_month(String money_month) {
            this.money_month = money_month;
        }

        public String getPoints_month() {
            return points_month;
        }

        public void setPoints_month(String points_month) {
            this.points_month = points_month;
        }

        public String getPoints_total() {
            return points_total;
        }

        public void setPoints_total(String points_total) {
            this.points_total = points_total;
        }

        public String getUser_money() {
            return user_money;
        }

        public void setUser_money(String user_money) {
            this.user_money = user_money;
        }

        public String getFrozen_money() {
            return frozen_money;
        }

        public void setFrozen_money(String frozen_money) {
            this.frozen_money = frozen_money;
        }

        public String getPay_points() {
            return pay_points;
        }

        public void setPay_points(String pay_points) {
            this.pay_points = pay_points;
        }

        public String getFrozen_pay_points() {
            return frozen_pay_points;
        }

        public void setFrozen_pay_points(String frozen_pay_points) {
            this.frozen_pay_points = frozen_pay_points;
        }

        public int getIs_realname() {
            return is_realname;
        }

        public void setIs_realname(int is_realname) {
            this.is_realname = is_realname;
        }

        public int getIs_set_paypasswd() {
            return is_set_paypasswd;
        }

        public void setIs_set_paypasswd(int is_set_paypasswd) {
            this.is_set_paypasswd = is_set_paypasswd;
        }
    }
}
