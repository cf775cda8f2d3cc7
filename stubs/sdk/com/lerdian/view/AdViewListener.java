/* Stand-in for the Lerdian banner-ad SDK (see AdBannerView): banner events. */
package com.lerdian.view;

import com.lerdian.advertisement.AdBannerView;

public interface AdViewListener {
    void onSwitchAd(AdBannerView view);

    void onReceivedAdFinished(AdBannerView view);

    void onFailedReceivedAd(AdBannerView view);
}
