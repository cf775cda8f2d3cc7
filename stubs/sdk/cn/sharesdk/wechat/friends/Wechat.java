/* Stand-in for ShareSDK (see cn.sharesdk.framework.ShareSDK): the 微信好友 platform. */
package cn.sharesdk.wechat.friends;

import cn.sharesdk.framework.Platform;

public class Wechat {
    public static final String NAME = "Wechat";

    public static class ShareParams extends Platform.ShareParams {
    }
}
