/*
 * Gson target whose data.content is a list of notices, each holding a title and a link.
 */
package com.pellelix.mall.bean;

import com.pellelix.mall.base.BaseBean;
import com.pellelix.mall.base.BaseDataBean;

import java.util.List;

/**
 * Article.AList (a_type=index_notice): the notices rotated in the home news ticker.
 */
public class HomeTextADBean extends BaseBean {

    private HomeTextADData data;

    public HomeTextADData getData() {
        return data;
    }

    public static class HomeTextADData extends BaseDataBean {
        private List<HomeTextAD> content;

        public List<HomeTextAD> getContent() {
            return content;
        }
    }

    public static class HomeTextAD {
        private String title;
        /**
         * Kept as received: this bean does no parsing or checking of the link.
         */
        private String link;

        public String getTitle() {
            return title;
        }

        public String getLink() {
            return link;
        }
    }
}
