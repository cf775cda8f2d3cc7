/*
 * Carries a list of ad entries three levels deep. PicTaskBean holds PicTaskData, whose
 * PicTaskContent keeps an index list of ADEntity items, each with an ad_link and an ad_code
 * string. Every nested class is static, so each can be built without an outer instance.
 */
package com.pellelix.mall.bean;

import com.pellelix.mall.base.BaseBean;
import com.pellelix.mall.base.BaseDataBean;

import java.util.List;

public class PicTaskBean extends BaseBean {

    private PicTaskData data;

    public void setData(PicTaskData data) {
        this.data = data;
    }

    public PicTaskData getData() {
        return data;
    }

    public static class PicTaskData extends BaseDataBean {
        private PicTaskContent content;

        public void setContent(PicTaskContent content) {
            this.content = content;
        }

        public PicTaskContent getContent() {
            return content;
        }

        public static class PicTaskContent{
            /**
             * index is null until set, so check it before iterating; an empty list and a missing
             * list are different states.
             */
            private List<ADEntity> index;

            public void setIndex(List<ADEntity> index) {
                this.index = index;
            }

            public List<ADEntity> getIndex() {
                return index;
            }

            public static class ADEntity
            {
                /**
                 * Both strings are independent and null until set; no method here checks or
                 * combines them.
                 */
                private String ad_link;
                private String ad_code;

                public void setAd_link(String ad_link) {
                    this.ad_link = ad_link;
                }

                public void setAd_code(String ad_code) {
                    this.ad_code = ad_code;
                }

                public String getAd_link() {
                    return ad_link;
                }

                public String getAd_code() {
                    return ad_code;
                }
            }
        }

    }


}
