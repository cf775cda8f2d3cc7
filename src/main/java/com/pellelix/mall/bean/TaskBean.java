package com.pellelix.mall.bean;

import com.pellelix.mall.base.BaseBean;

/**
 * Usertask.End: only ret and msg are read.
 */
public class TaskBean extends BaseBean {
}
