/*
 * Holds a three-level response. The outer bean carries a CheckRealNameData, and that carries a
 * CheckRealNameContent with two int flags and a name string. Callers reach the values through
 * getData().getContent(), and either step returns null when it was never set, so check each level
 * before reading.
 */
package com.pellelix.mall.bean;

import com.pellelix.mall.base.BaseBean;
import com.pellelix.mall.base.BaseDataBean;

public class CheckRealNameBean extends BaseBean {

    private CheckRealNameData data;

    public CheckRealNameData getData() {
        return data;
    }

    public void setData(CheckRealNameData data) {
        this.data = data;
    }

    /**
     * Static nested, so it can be created without an outer CheckRealNameBean instance.
     */
    public static class CheckRealNameData extends BaseDataBean {
        private CheckRealNameContent content;

        public CheckRealNameContent getContent() {
            return content;
        }

        public void setContent(CheckRealNameContent content) {
            this.content = content;
        }
    }

    public static class CheckRealNameContent {

        /**
         * Both int flags read 0 until set, so a missing value cannot be told apart from an
         * explicit 0.
         */
        private int is_realname;
        private int is_paypasswd;
        private String real_name;

        public int getIs_realname() {
            return is_realname;
        }

        public void setIs_realname(int is_realname) {
            this.is_realname = is_realname;
        }

        public int getIs_paypasswd() {
            return is_paypasswd;
        }

        public void setIs_paypasswd(int is_paypasswd) {
            this.is_paypasswd = is_paypasswd;
        }

        public String getReal_name() {
            return real_name;
        }

        public void setReal_name(String real_name) {
            this.real_name = real_name;
        }
    }
}
