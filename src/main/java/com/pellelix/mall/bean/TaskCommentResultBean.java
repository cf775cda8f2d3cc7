package com.pellelix.mall.bean;

import com.pellelix.mall.base.BaseBean;

/**
 * TaskComment.Add: only ret is read.
 */
public class TaskCommentResultBean extends BaseBean {
}
