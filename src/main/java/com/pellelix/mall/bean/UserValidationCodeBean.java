package com.pellelix.mall.bean;

import com.pellelix.mall.base.BaseBean;

/**
 * User.MCode on the register screens: only ret and msg are read.
 */
public class UserValidationCodeBean extends BaseBean {
}
