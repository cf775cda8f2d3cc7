package com.pellelix.mall.bean;

import com.pellelix.mall.base.BaseBean;
import com.pellelix.mall.base.BaseDataBean;

/**
 * Bank.CardInfo: the bank recognised from a card number. is_query is 1 when type/name are known.
 */
public class BankCardInfoBean extends BaseBean {

    private BankCardInfoData data;

    public BankCardInfoData getData() {
        return data;
    }

    public static class BankCardInfoData extends BaseDataBean {
        private BankCardInfoContent content;

        public BankCardInfoContent getContent() {
            return content;
        }
    }

    public static class BankCardInfoContent {
        private int is_query;
        /** SupportBank id of the recognised bank. */
        private String type;
        private String name;

        public int getIs_query() {
            return is_query;
        }

        public String getType() {
            return type;
        }

        public String getName() {
            return name;
        }
    }
}
