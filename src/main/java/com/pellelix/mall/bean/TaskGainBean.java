/*
 * Gson target for the reply to claiming a task; it nests data and content down to a single msg
 * string.
 */
package com.pellelix.mall.bean;

import com.pellelix.mall.base.BaseBean;
import com.pellelix.mall.base.BaseDataBean;

/**
 * Task.ReceiveTask: claiming a task; content.msg is the message shown on success.
 */
public class TaskGainBean extends BaseBean {

    private TaskGainData data;

    public TaskGainData getData() {
        return data;
    }

    public static class TaskGainData extends BaseDataBean {
        private TaskGainContent content;

        public TaskGainContent getContent() {
            return content;
        }
    }

    public static class TaskGainContent {
        /**
         * Separate from the msg field of BaseBean: this one sits inside content, and Gson fills
         * each from its own level of the reply.
         */
        private String msg;

        public String getMsg() {
            return msg;
        }
    }
}
