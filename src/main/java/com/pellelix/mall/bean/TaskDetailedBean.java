/*
 * Carries one task record, not a list. The outer bean holds TaskListContent, whose content is a
 * single tasksDetailedBean with 27 fields, each with a getter and setter and no logic between
 * them. Callers read getData().getContent() and check both levels for null. The nested classes are
 * inner (non-static), so each object is tied to an enclosing TaskDetailedBean. TaskListContent
 * shares its simple name with MyTaskBean.TaskListContent, which holds a list instead.
 */
package com.pellelix.mall.bean;

import com.pellelix.mall.base.BaseBean;
import com.pellelix.mall.base.BaseDataBean;

import java.io.Serializable;

public class TaskDetailedBean extends BaseBean implements Serializable {
    /**
     * Typed as this file's own TaskListContent, so MyTaskBean.TaskListContent cannot be stored
     * here even though the simple names match.
     */
    private TaskListContent data;

    public TaskListContent getData() {
        return data;
    }

    public void setData(TaskListContent data) {
        this.data = data;
    }

    public class TaskListContent extends BaseDataBean {
        private tasksDetailedBean content;

        public tasksDetailedBean getContent() {
            return content;
        }

        public void setContent(tasksDetailedBean content) {
            this.content = content;
        }
    }

    /**
     * The lowercase class name is kept as is; Java names are case-sensitive, so every reference
     * must spell it tasksDetailedBean.
     */
    public class tasksDetailedBean implements Serializable {
        /**
         * task_margin and margin_price are separate String fields with no link in this code;
         * setting one leaves the other unchanged.
         */
        private String task_margin;
        /**
         * Five fields are int: this one, divided_into_red_campbell, red_campbell, day_num and
         * gonghuo_goods_number. They read 0 when unset, while the String fields read null.
         */
        private int ream_share_bonus_number;
        private int divided_into_red_campbell;
        private String user_regulations;
        private String task_desc;
        /**
         * limit_receive_count is text, so using it as a number needs Integer.parseInt, which
         * throws NumberFormatException on null or non-numeric text.
         */
        private String limit_receive_count;
        private int red_campbell;
        private String task_type_name;
        private int day_num;
        private String is_best;
        /**
         * sell_share_bonus_number is a String while ream_share_bonus_number is an int, so
         * arithmetic across the two needs a parse; for example, Integer.parseInt("3") + 2 gives 5.
         */
        private String sell_share_bonus_number;
        private String failure_money;
        /**
         * goods_number is a String while gonghuo_goods_number is an int, so convert one before
         * comparing them.
         */
        private String goods_number;
        /**
         * Amount strings such as shop_price, gonghuo_goods_price, margin_price and failure_money
         * are text. A value like "19.90" needs a decimal parse, and Integer.parseInt on it throws
         * NumberFormatException.
         */
        private String shop_price;
        /**
         * The field keeps the spelling share_bouns_number, and its getter and setter repeat it, as
         * do those of share_bouns_rules_value. Code must use those exact names, which are separate
         * from share_bonus_rules and sell_share_bonus_number.
         */
        private String share_bouns_number;
        private String goods_name;
        private String purchasing_amount;
        private int gonghuo_goods_number;
        private String gonghuo_goods_price;
        private String goods_id;
        /**
         * is_experience_goods and is_best are Strings, not booleans, so a check must compare text
         * and handle null, since calling equals on a null field throws NullPointerException.
         */
        private String is_experience_goods;
        private String goods_img;
        private String task_type;
        /**
         * share_url is null until set and is not built from goods_id or any other field here.
         */
        private String share_url;
        private String share_bonus_rules;
        private String share_bouns_rules_value;
        private String margin_price;

        public void setDivided_into_red_campbell(int divided_into_red_campbell) {
            this.divided_into_red_campbell = divided_into_red_campbell;
        }

        public int getDivided_into_red_campbell() {
            return divided_into_red_campbell;
        }

        public void setTask_margin(String task_margin) {
            this.task_margin = task_margin;
        }

        public String getTask_margin() {
            return task_margin;
        }

        public void setGoods_number(String goods_number) {
            this.goods_number = goods_number;
        }

        public String getGoods_number() {
            return goods_number;
        }

        public void setShop_price(String shop_price) {
            this.shop_price = shop_price;
        }

        public String getShop_price() {
            return shop_price;
        }

        public void setGoods_name(String goods_name) {
            this.goods_name = goods_name;
        }

        public String getGoods_name() {
            return goods_name;
        }

        public void setTask_type(String task_type) {
            this.task_type = task_type;
        }

        public String getTask_type() {
            return task_type;
        }

        public void setIs_best(String is_best) {
            this.is_best = is_best;
        }

        public String getIs_best() {
            return is_best;
        }

        public void setPurchasing_amount(String purchasing_amount) {
            this.purchasing_amount = purchasing_amount;
        }

        public String getPurchasing_amount() {
            return purchasing_amount;
        }

        public void setShare_bonus_rules(String share_bonus_rules) {
            this.share_bonus_rules = share_bonus_rules;
        }

        public String getShare_bonus_rules() {
            return share_bonus_rules;
        }

        public void setShare_bouns_rules_value(String share_bouns_rules_value) {
            this.share_bouns_rules_value = share_bouns_rules_value;
        }

        public String getShare_bouns_rules_value() {
            return share_bouns_rules_value;
        }

        public void setGonghuo_goods_price(String gonghuo_goods_price) {
            this.gonghuo_goods_price = gonghuo_goods_price;
        }

        public String getGonghuo_goods_price() {
            return gonghuo_goods_price;
        }

        public void setGonghuo_goods_number(int gonghuo_goods_number) {
            this.gonghuo_goods_number = gonghuo_goods_number;
        }

        public int getGonghuo_goods_number() {
            return gonghuo_goods_number;
        }

        public void setGoods_id(String goods_id) {
            this.goods_id = goods_id;
        }

        public String getGoods_id() {
            return goods_id;
        }

        public void setIs_experience_goods(String is_experience_goods) {
            this.is_experience_goods = is_experience_goods;
        }

        public String getIs_experience_goods() {
            return is_experience_goods;
        }

        public void setGoods_img(String goods_img) {
            this.goods_img = goods_img;
        }

        public String getGoods_img() {
            return goods_img;
        }

        public void setTask_type_name(String task_type_name) {
            this.task_type_name = task_type_name;
        }

        public String getTask_type_name() {
            return task_type_name;
        }

        public void setSell_share_bonus_number(String sell_share_bonus_number) {
            this.sell_share_bonus_number = sell_share_bonus_number;
        }

        public String getSell_share_bonus_number() {
            return sell_share_bonus_number;
        }

        public void setMargin_price(String margin_price) {
            this.margin_price = margin_price;
        }

        public String getMargin_price() {
            return margin_price;
        }

        public void setFailure_money(String failure_money) {
            this.failure_money = failure_money;
        }

        public String getFailure_money() {
            return failure_money;
        }

        public void setReam_share_bonus_number(int ream_share_bonus_number) {
            this.ream_share_bonus_number = ream_share_bonus_number;
        }

        public int getReam_share_bonus_number() {
            return ream_share_bonus_number;
        }

        public void setShare_bouns_number(String share_bouns_number) {
            this.share_bouns_number = share_bouns_number;
        }

        public String getShare_bouns_number() {
            return share_bouns_number;
        }

        public void setDay_num(int day_num) {
            this.day_num = day_num;
        }

        public int getDay_num() {
            return day_num;
        }

        public void setRed_campbell(int red_campbell) {
            this.red_campbell = red_campbell;
        }

        public int getRed_campbell() {
            return red_campbell;
        }

        public void setLimit_receive_count(String limit_receive_count) {
            this.limit_receive_count = limit_receive_count;
        }

        public String getLimit_receive_count() {
            return limit_receive_count;
        }

        public void setUser_regulations(String user_regulations) {
            this.user_regulations = user_regulations;
        }

        public String getUser_regulations() {
            return user_regulations;
        }

        public void setTask_desc(String task_desc) {
            this.task_desc = task_desc;
        }

        public String getTask_desc() {
            return task_desc;
        }

        public void setShare_url(String share_url) {
            this.share_url = share_url;
        }

        public String getShare_url() {
            return share_url;
        }
    }

}
