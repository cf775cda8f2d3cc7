package com.pellelix.mall.bean;

import com.pellelix.mall.base.BaseBean;
import com.pellelix.mall.base.BaseDataBean;
import com.pellelix.mall.bean.Exchange2MoneyBean.ConfigEntity;

/**
 * Config.Index (takecash, points): the limits and fee for withdrawing points.
 */
public class WithdrawPointBean extends BaseBean {

    private WithdrawPointData data;

    public WithdrawPointData getData() {
        return data;
    }

    public static class WithdrawPointData extends BaseDataBean {
        private WithdrawPointContent content;

        public WithdrawPointContent getContent() {
            return content;
        }
    }

    public static class WithdrawPointContent {
        /** A percent string such as "1%". */
        private ConfigEntity integ_fee;
        /** Minimum, and also the step of an amount. */
        private ConfigEntity withdrawal_red_campbell;
        private ConfigEntity max_withdrawal_red_campbell;

        public ConfigEntity getInteg_fee() {
            return integ_fee;
        }

        public ConfigEntity getWithdrawal_red_campbell() {
            return withdrawal_red_campbell;
        }

        public ConfigEntity getMax_withdrawal_red_campbell() {
            return max_withdrawal_red_campbell;
        }
    }
}
