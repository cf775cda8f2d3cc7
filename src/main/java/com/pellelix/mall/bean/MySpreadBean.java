/*
 * Carries a spread summary reached by getData().getContent(): a recom count and recom income as
 * ints, plus share_qrcode and share_url strings. The outer bean and the detailed bean implement
 * Serializable. Both nested classes are inner (non-static), so each instance holds a reference to
 * its enclosing MySpreadBean.
 */
package com.pellelix.mall.bean;

import com.pellelix.mall.base.BaseBean;
import com.pellelix.mall.base.BaseDataBean;

import java.io.Serializable;

public class MySpreadBean extends BaseBean implements Serializable {

    private MySpreadContent data;

    public MySpreadContent getData() {
        return data;
    }

    public void setData(MySpreadContent data) {
        this.data = data;
    }

    /**
     * Inner class, so building one by hand needs an outer instance, as in bean.new
     * MySpreadContent().
     */
    public class MySpreadContent extends BaseDataBean {
        private MySpreadDetailedBean content;

        public MySpreadDetailedBean getContent() {
            return content;
        }

        public void setContent(MySpreadDetailedBean content) {
            this.content = content;
        }
    }

    public class MySpreadDetailedBean implements Serializable {

        /**
         * Both counters are int, read 0 until set, and recom_income carries no fractional part.
         */
        private int recom_count;
        private int recom_income;
        /**
         * Two String fields share one declaration. Each has its own getter and setter, and both
         * stay null until set.
         */
        private String share_qrcode,share_url;

        public void setRecom_count(int recom_count) {
            this.recom_count = recom_count;
        }

        public int getRecom_count() {
            return recom_count;
        }

        public void setRecom_income(int recom_income) {
            this.recom_income = recom_income;
        }

        public int getRecom_income() {
            return recom_income;
        }

        public void setShare_qrcode(String share_qrcode) {
            this.share_qrcode = share_qrcode;
        }

        public String getShare_qrcode() {
            return share_qrcode;
        }

        public void setShare_url(String share_url){
            this.share_url=share_url;
        }
        public String getShare_url(){
            return share_url;
        }

    }
}
