/*
 * Carries a list of income entries. The outer bean holds MySpreadIncomeContent, whose content is a
 * List of MySpreadIncomeDetailedBean records. A caller iterates getData().getContent(), which is
 * null when the list was never set, so guard it before looping.
 */
package com.pellelix.mall.bean;

import com.pellelix.mall.base.BaseBean;
import com.pellelix.mall.base.BaseDataBean;

import java.io.Serializable;
import java.util.List;

public class MySpreadIncomeBean extends BaseBean implements Serializable{

    private MySpreadIncomeContent data;

    public MySpreadIncomeContent getData() {
        return data;
    }

    public void setData(MySpreadIncomeContent data) {
        this.data = data;
    }

    public  class MySpreadIncomeContent extends BaseDataBean {
        private List<MySpreadIncomeDetailedBean> content;

        public List<MySpreadIncomeDetailedBean> getContent() {
            return content;
        }

        public void setContent(List<MySpreadIncomeDetailedBean> content) {
            this.content = content;
        }
    }

    /**
     * Inner class, so each record keeps a reference to the MySpreadIncomeBean it was created from,
     * and creating one by hand needs that outer instance.
     */
    public class MySpreadIncomeDetailedBean implements Serializable {

        /**
         * change_time is a String while reg_time is a long, so the two times need different
         * handling; reg_time reads 0 when not set.
         */
        private String change_desc;
        private String change_time;
        private String user_name;
        /**
         * total is an int that stays 0 when unset, so a missing total cannot be told apart from a
         * zero one.
         */
        private int total;
        private long reg_time;

        public void setChange_time(String change_time) {
            this.change_time = change_time;
        }

        public String getChange_time() {
            return change_time;
        }

        public void setUser_name(String user_name) {
            this.user_name = user_name;
        }

        public String getUser_name() {
            return user_name;
        }

        public void setTotal(int total) {
            this.total = total;
        }

        public int getTotal() {
            return total;
        }

        public long getReg_time() {
            return reg_time;
        }

        public void setReg_time(long reg_time) {
            this.reg_time = reg_time;
        }

        public String getChange_desc() {
            return change_desc;
        }

        public void setChange_desc(String change_desc) {
            this.change_desc = change_desc;
        }
    }
}
