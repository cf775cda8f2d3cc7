/*
 * Gson target that nests data, content and three lists of ADEntity, one list per ad slot. ADEntity
 * is borrowed from the picture-task bean, so its fields serve both screens.
 */
package com.pellelix.mall.bean;

import com.pellelix.mall.base.BaseBean;
import com.pellelix.mall.base.BaseDataBean;
import com.pellelix.mall.bean.PicTaskBean.PicTaskData.PicTaskContent.ADEntity;

import java.util.List;

/**
 * Ad.AdList (ad_type=index): the home banner and the three centre ads.
 */
public class HomeADBean extends BaseBean {

    private HomeADData data;

    public HomeADData getData() {
        return data;
    }

    public static class HomeADData extends BaseDataBean {
        private HomeADDataContent content;

        public HomeADDataContent getContent() {
            return content;
        }
    }

    public static class HomeADDataContent {
        /**
         * Gson leaves a list null when its key is absent from the reply, and empty when the array
         * is empty.
         */
        private List<ADEntity> index_banner;
        private List<ADEntity> index_center_left;
        private List<ADEntity> index_center_right;

        public List<ADEntity> getIndex_banner() {
            return index_banner;
        }

        public List<ADEntity> getIndex_center_left() {
            return index_center_left;
        }

        public List<ADEntity> getIndex_center_right() {
            return index_center_right;
        }
    }
}
