package com.pellelix.mall.bean;

import com.pellelix.mall.base.BaseBean;
import com.pellelix.mall.base.BaseDataBean;

import java.io.Serializable;
import java.util.List;

/**
 * Bank.SupportBank: the banks a card can be added for.
 */
public class SupportBankBean extends BaseBean {

    private SupportBankData data;

    public SupportBankData getData() {
        return data;
    }

    public static class SupportBankData extends BaseDataBean {
        private List<SupportBankContent> content;

        public List<SupportBankContent> getContent() {
            return content;
        }
    }

    /**
     * One bank. Serializable (not Parcelable) because it travels as the "cardType" extra; also
     * built by hand from a recognised card.
     */
    public static class SupportBankContent implements Serializable {
        /** Sent back as bank_type. */
        private String id;
        private String name;

        public SupportBankContent() {
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
