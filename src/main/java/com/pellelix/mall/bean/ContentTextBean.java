package com.pellelix.mall.bean;

import com.pellelix.mall.base.BaseBean;
import com.pellelix.mall.base.BaseDataBean;

/**
 * Any response whose content is a single String (a message, or a URL for agreements and videos).
 */
public class ContentTextBean extends BaseBean {

    private ContentTextData data;

    public ContentTextData getData() {
        return data;
    }

    public static class ContentTextData extends BaseDataBean {
        private String content;

        public String getContent() {
            return content;
        }
    }
}
