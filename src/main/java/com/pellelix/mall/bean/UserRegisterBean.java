package com.pellelix.mall.bean;

import com.pellelix.mall.base.BaseBean;
import com.pellelix.mall.base.BaseDataBean;

/**
 * User.MCode on the forgot-password and pay-password screens. content is an object (or null)
 * whose fields are never read.
 */
public class UserRegisterBean extends BaseBean {

    private UserRegisterData data;

    public UserRegisterData getData() {
        return data;
    }

    public static class UserRegisterData extends BaseDataBean {
        private UserRegisterBeanContent content;

        public UserRegisterBeanContent getContent() {
            return content;
        }
    }

    public static class UserRegisterBeanContent {
    }
}
