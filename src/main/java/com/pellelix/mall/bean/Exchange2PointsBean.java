/*
 * Gson target for a reply whose data.content holds one ConfigEntity under
 * min_money_turn_red_campbell. Field names must match the JSON keys, since Gson maps them by name.
 */
package com.pellelix.mall.bean;

import com.pellelix.mall.base.BaseBean;
import com.pellelix.mall.base.BaseDataBean;
import com.pellelix.mall.bean.Exchange2MoneyBean.ConfigEntity;

/**
 * Config.Index (transfer, money): the rules for turning money into points.
 */
public class Exchange2PointsBean extends BaseBean {

    private Exchange2PointsData data;

    public Exchange2PointsData getData() {
        return data;
    }

    public static class Exchange2PointsData extends BaseDataBean {
        private Exchange2PointsContent content;

        public Exchange2PointsContent getContent() {
            return content;
        }
    }

    public static class Exchange2PointsContent {
        /**
         * ConfigEntity comes from Exchange2MoneyBean, so both beans read a config entry in the
         * same shape.
         */
        private ConfigEntity min_money_turn_red_campbell;

        public ConfigEntity getMin_money_turn_red_campbell() {
            return min_money_turn_red_campbell;
        }
    }
}
