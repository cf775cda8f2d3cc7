/*
 * Stand-in for the Lerdian banner-ad SDK, which no registry serves: written from the app's calls.
 * An empty banner that takes no space and tells its listener that no ad was received.
 */
package com.lerdian.advertisement;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.lerdian.view.AdViewListener;

public class AdBannerView extends View {

    public AdBannerView(Context context, int sizeType, boolean autoSwitch) {
        super(context);
    }

    /** Reports, on the main thread, that no ad was received. */
    public void setAdListener(final AdViewListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onFailedReceivedAd(AdBannerView.this);
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize(0, widthMeasureSpec), resolveSize(0, heightMeasureSpec));
    }
}
