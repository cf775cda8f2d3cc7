package com.pellelix.mall.base;

/**
 * Base class of the {@code data} wrappers inside response beans; subclasses declare {@code content}.
 */
public class BaseDataBean {
}
