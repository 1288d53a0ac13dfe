// Stand-in for the ad service's SDK (see README): it never fills, so every screen takes its no-ad path.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

/**
 * An empty banner view.
 */
public class AdView extends View {
    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    /**
     * No banner is ever shown, so it takes no room.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(0, 0);
    }

    /**
     * Asks for a banner; none ever comes.
     */
    public void a() {
    }
}
