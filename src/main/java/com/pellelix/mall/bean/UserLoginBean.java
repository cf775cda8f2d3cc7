/*
 * Holds one parsed login response in three nested levels: outer object, data wrapper, then a
 * content object with the session fields. Callers reach them through getData().getContent(). A
 * level that was never filled stays null, so check each step before reading the session key.
 */
package com.pellelix.mall.bean;

import com.pellelix.mall.base.BaseBean;
import com.pellelix.mall.base.BaseDataBean;

/**
 * User.Login (also used for User.Register): the new session.
 */
public class UserLoginBean extends BaseBean {

    private UserLoginData data;

    public UserLoginData getData() {
        return data;
    }

    public static class UserLoginData extends BaseDataBean {
        private UserLoginContent content;

        public UserLoginContent getContent() {
            return content;
        }
    }

    public static class UserLoginContent {
        private String user_id;
        private String sessionkey;
        private String user_name;
        private String mobile;

        /**
         * The id is a String here, so numeric use needs parsing.
         */
        public String getUser_id() {
            return user_id;
        }

        public String getSessionkey() {
            return sessionkey;
        }

        public String getUser_name() {
            return user_name;
        }

        public String getMobile() {
            return mobile;
        }
    }
}
