/*
 * Holds four string values inside a content object reached through getData().getContent(), using
 * the same outer bean, data and content nesting as the other beans here. Any level, and each of
 * the four strings, may be null when not set.
 */
package com.pellelix.mall.bean;

import com.pellelix.mall.base.BaseBean;
import com.pellelix.mall.base.BaseDataBean;

public class GoodTaskBean extends BaseBean {

    private GoodTaskData data;

    public GoodTaskData getData() {
        return data;
    }

    public void setData(GoodTaskData data) {
        this.data = data;
    }

    public static class GoodTaskData extends BaseDataBean {
        private GoodTaskContent content;

        public GoodTaskContent getContent() {
            return content;
        }

        public void setContent(GoodTaskContent content) {
            this.content = content;
        }
    }

    /**
     * Static nested, so instances can be built without an enclosing GoodTaskBean. The four fields
     * are independent, and no getter derives one from another.
     */
    public static class GoodTaskContent {

        private String tuangou;
        private String nanzhuang;
        private String tongzhuang;
        private String nvzhuang;

        public String getTuangou() {
            return tuangou;
        }

        public void setTuangou(String tuangou) {
            this.tuangou = tuangou;
        }

        public String getNanzhuang() {
            return nanzhuang;
        }

        public void setNanzhuang(String nanzhuang) {
            this.nanzhuang = nanzhuang;
        }

        public String getTongzhuang() {
            return tongzhuang;
        }

        public void setTongzhuang(String tongzhuang) {
            this.tongzhuang = tongzhuang;
        }

        public String getNvzhuang() {
            return nvzhuang;
        }

        public void setNvzhuang(String nvzhuang) {
            this.nvzhuang = nvzhuang;
        }
    }
}
