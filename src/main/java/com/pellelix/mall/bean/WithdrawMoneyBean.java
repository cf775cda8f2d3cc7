package com.pellelix.mall.bean;

import com.pellelix.mall.base.BaseBean;
import com.pellelix.mall.base.BaseDataBean;
import com.pellelix.mall.bean.Exchange2MoneyBean.ConfigEntity;

/**
 * Config.Index (takecash, money): the limits and fee for withdrawing money.
 */
public class WithdrawMoneyBean extends BaseBean {

    private WithdrawMoneyData data;

    public WithdrawMoneyData getData() {
        return data;
    }

    public static class WithdrawMoneyData extends BaseDataBean {
        private ConfigIndexContent content;

        public ConfigIndexContent getContent() {
            return content;
        }
    }

    public static class ConfigIndexContent {
        /** A percent string such as "1%". */
        private ConfigEntity money_fee;
        /** Minimum, and also the step of an amount. */
        private ConfigEntity min_withdrawal_amount;
        private ConfigEntity max_withdrawal_amount;

        public ConfigEntity getMoney_fee() {
            return money_fee;
        }

        public ConfigEntity getMin_withdrawal_amount() {
            return min_withdrawal_amount;
        }

        public ConfigEntity getMax_withdrawal_amount() {
            return max_withdrawal_amount;
        }
    }
}
