/*
 * Holds one parsed share-task response in three nested levels: the outer object keeps a data
 * wrapper, and that wrapper's content object carries the four strings a share needs. Callers reach
 * them through getData().getContent(). A level that was never filled stays null, so the chain can
 * fail unless each step is checked.
 */
package com.pellelix.mall.bean;

import com.pellelix.mall.base.BaseBean;
import com.pellelix.mall.base.BaseDataBean;

/**
 * Share.Index: what a share task posts (title, text, link, image).
 */
public class TaskShareBean extends BaseBean {

    private TaskShareData data;

    public TaskShareData getData() {
        return data;
    }

    public static class TaskShareData extends BaseDataBean {
        private TaskShareConnentBean content;

        public TaskShareConnentBean getContent() {
            return content;
        }
    }

    public static class TaskShareConnentBean {
        private String title;
        private String content;
        /**
         * Stored as text, and returned exactly as stored.
         */
        private String share_url;
        private String image;

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }

        public String getShare_url() {
            return share_url;
        }

        public String getImage() {
            return image;
        }
    }
}
