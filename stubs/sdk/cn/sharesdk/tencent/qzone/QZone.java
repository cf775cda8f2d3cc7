/* Stand-in for ShareSDK (see cn.sharesdk.framework.ShareSDK): the QQ空间 platform. */
package cn.sharesdk.tencent.qzone;

import cn.sharesdk.framework.Platform;

public class QZone {
    public static final String NAME = "QZone";

    public static class ShareParams extends Platform.ShareParams {
    }
}
