/*
 * Callback that lets a class receive broadcast-style context and intent data.
 */
package com.pellelix.mall.base;

import android.content.Context;
import android.content.Intent;

/**
 * 自定义监听器接口。实现预留广播接收数据接口
 * 
 */
public interface OnCustomReceive {
	public void onReceive(Context context, Intent intent);
}
