/*
 * Carries two configuration entries through outer bean, data and content levels. Each entry is a
 * ConfigEntity that pairs a value string with a name string, and both content fields use that same
 * type. A caller reads getData().getContent() and then the entry, checking for null at each step.
 */
package com.pellelix.mall.bean;

import com.pellelix.mall.base.BaseBean;
import com.pellelix.mall.base.BaseDataBean;

public class Exchange2MoneyBean extends BaseBean {

    private Exchange2MoneyData data;

    public Exchange2MoneyData getData() {
        return data;
    }

    public void setData(Exchange2MoneyData data) {
        this.data = data;
    }

    public static class Exchange2MoneyData extends BaseDataBean {
        private Exchange2MoneyContent content;

        public Exchange2MoneyContent getContent() {
            return content;
        }

        public void setContent(Exchange2MoneyContent content) {
            this.content = content;
        }
    }


    public static class Exchange2MoneyContent {

        /**
         * The min_ entry and the plain entry are independent objects, each null until set.
         */
        private ConfigEntity min_red_campbell_turn_money;

        private ConfigEntity red_campbell_turn_money;

        public ConfigEntity getMin_red_campbell_turn_money() {
            return min_red_campbell_turn_money;
        }

        public void setMin_red_campbell_turn_money(ConfigEntity min_red_campbell_turn_money) {
            this.min_red_campbell_turn_money = min_red_campbell_turn_money;
        }

        public ConfigEntity getRed_campbell_turn_money() {
            return red_campbell_turn_money;
        }

        public void setRed_campbell_turn_money(ConfigEntity red_campbell_turn_money) {
            this.red_campbell_turn_money = red_campbell_turn_money;
        }

    }

    /**
     * value is text, so comparing two values as strings puts "100" before "20"; parse both into
     * numbers before comparing them or doing arithmetic.
     */
    public static class ConfigEntity {
        private String value;
        private String name;

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

    }


}
