/* Stand-in for ShareSDK (see cn.sharesdk.framework.ShareSDK): the 微信朋友圈 platform. */
package cn.sharesdk.wechat.moments;

import cn.sharesdk.framework.Platform;

public class WechatMoments {
    public static final String NAME = "WechatMoments";

    public static class ShareParams extends Platform.ShareParams {
    }
}
