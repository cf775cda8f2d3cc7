/* Stand-in for the Lerdian banner-ad SDK (see AdBannerView): banner size types. */
package com.lerdian.startmanager;

public class AdSizeManager {
    public static final int WRAP_CONTENT = 0;
}
