package com.pellelix.mall.bean;

import com.pellelix.mall.base.BaseBean;
import com.pellelix.mall.base.BaseDataBean;

import java.io.Serializable;
import java.util.List;

/**
 * Bank.Index: the user's bank cards (only the default one when asked with is_default=1).
 */
public class BankIndexBean extends BaseBean {

    private BankIndexData data;

    public BankIndexData getData() {
        return data;
    }

    public static class BankIndexData extends BaseDataBean {
        private List<BankIndexContent> content;

        public List<BankIndexContent> getContent() {
            return content;
        }
    }

    /**
     * One card. Serializable (not Parcelable) because it travels as the "bank" extra.
     */
    public static class BankIndexContent implements Serializable {
        private String bank_id;
        private String bank_name;
        private String logo;
        /** Last digits of the card number. */
        private String end;
        private String card_type;
        private int is_default;
        /** "1" when the card can be used for recharge on the phone. */
        private String is_recharge;

        public String getBank_id() {
            return bank_id;
        }

        public String getBank_name() {
            return bank_name;
        }

        public String getLogo() {
            return logo;
        }

        public String getEnd() {
            return end;
        }

        public String getCard_type() {
            return card_type;
        }

        public int getIs_default() {
            return is_default;
        }

        public String getIs_recharge() {
            return is_recharge;
        }
    }
}
