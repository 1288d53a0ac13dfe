// Stand-in for the ad service's SDK (see README): it never fills, so every screen takes its no-ad path.
package com.facebook.ads;

import android.content.Context;

public class NativeAdsManager {
    private Listener listener;

    public NativeAdsManager(Context context, String placementId, int count) {
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * No ads are ever loaded: a listener that is set hears the error.
     */
    public void loadAds(NativeAd.MediaCacheFlag flag) {
        if (listener != null) {
            listener.onAdError(new AdError());
        }
    }

    public interface Listener {
        void onAdsLoaded();

        void onAdError(AdError adError);
    }
}
