/*
 * Returns one log_id string through getData().getContent(); either level may be null when unset.
 */
package com.pellelix.mall.bean;

import com.pellelix.mall.base.BaseBean;
import com.pellelix.mall.base.BaseDataBean;

public class TakeCashRechargeBean extends BaseBean {

    private TakeCashRechargeData data;

    public TakeCashRechargeData getData() {
        return data;
    }

    public void setData(TakeCashRechargeData data) {
        this.data = data;
    }

    /**
     * Inner class, so instances need an enclosing TakeCashRechargeBean, as in bean.new
     * TakeCashRechargeData(), and each keeps a reference to it.
     */
    public class TakeCashRechargeData extends BaseDataBean {
        private TakeCashRechargeContent content;

        public TakeCashRechargeContent getContent() {
            return content;
        }

        public void setContent(TakeCashRechargeContent content) {
            this.content = content;
        }
    }

    public class TakeCashRechargeContent {

        private String log_id;

        public String getLog_id() {
            return log_id;
        }

        public void setLog_id(String log_id) {
            this.log_id = log_id;
        }
    }


}
