/*
 * Wraps a user-name result in the same outer bean, data and content levels, so callers walk
 * getData().getContent() and guard each level against null. The content pairs the returned
 * user_name with a msg string and an is_success int.
 */
package com.pellelix.mall.bean;

import com.pellelix.mall.base.BaseBean;
import com.pellelix.mall.base.BaseDataBean;

public class EditUserNameBean extends BaseBean {

    private EditUserNameData data;

    public EditUserNameData getData() {
        return data;
    }

    public void setData(EditUserNameData data) {
        this.data = data;
    }

    /**
     * Static nested, so instances can be built without an enclosing EditUserNameBean.
     */
    public static class EditUserNameData extends BaseDataBean {
        private EditUserNameContent content;

        public EditUserNameContent getContent() {
            return content;
        }

        public void setContent(EditUserNameContent content) {
            this.content = content;
        }
    }

    public static class EditUserNameContent {

        private String user_name;
        private String msg;
        /**
         * is_success stays 0 when not set, so an absent value looks the same as a zero.
         */
        private int is_success;

        public String getUser_name() {
            return user_name;
        }

        public void setUser_name(String user_name) {
            this.user_name = user_name;
        }

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        public int getIs_success() {
            return is_success;
        }

        public void setIs_success(int is_success) {
            this.is_success = is_success;
        }
    }
}
