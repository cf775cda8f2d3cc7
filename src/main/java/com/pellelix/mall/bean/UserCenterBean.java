/*
 * Holds one parsed user-info response in three nested levels: outer object, data wrapper, then a
 * content object with the user's name, balances and avatar. Callers reach them through
 * getData().getContent(). A level that was never filled stays null.
 */
package com.pellelix.mall.bean;

import com.pellelix.mall.base.BaseBean;
import com.pellelix.mall.base.BaseDataBean;

/**
 * UserCenter.UserInfo: name, balances and avatar of the logged-in user.
 */
public class UserCenterBean extends BaseBean {

    private UserCenterData data;

    public UserCenterData getData() {
        return data;
    }

    public static class UserCenterData extends BaseDataBean {
        private UserCenterContent content;

        public UserCenterContent getContent() {
            return content;
        }
    }

    public static class UserCenterContent {
        private String user_name;
        /**
         * Both balances are kept as strings, so any arithmetic or comparison on them needs parsing
         * first.
         */
        private String user_money;
        private String pay_points;
        private String head_img;

        public String getUser_name() {
            return user_name;
        }

        public String getUser_money() {
            return user_money;
        }

        public String getPay_points() {
            return pay_points;
        }

        public String getHead_img() {
            return head_img;
        }
    }
}
