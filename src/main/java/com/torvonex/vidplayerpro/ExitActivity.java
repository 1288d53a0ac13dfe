/*
 * Shows a full-screen exit prompt with two text buttons: one closes the screen, and the other goes
 * back to HomeActivity. If an interstitial ad has finished loading, that button shows the ad
 * first. While the prompt is open, a native ads manager loads ads and, once they arrive, puts them
 * in a horizontal scroller. The interstitial is requested during creation. When it is dismissed,
 * its listener opens HomeActivity, finishes this screen and requests another ad.
 */
package com.torvonex.vidplayerpro;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdScrollView;
import com.facebook.ads.NativeAdView;
import com.facebook.ads.NativeAdsManager;

public class ExitActivity extends Activity {
    TextView noButton, yesButton;
    private NativeAdsManager nativeAdsManager;
    private NativeAdScrollView adView;

    private InterstitialAd interstitialAd;

    /**
     * Left empty, so the back key does nothing here and the user has to answer through one of the
     * two buttons.
     */
    @Override
    public void onBackPressed() {


    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_exit);
        yesButton = (TextView) findViewById(R.id.yes);
        noButton = (TextView) findViewById(R.id.no);

        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only finishes this activity. No other screen is started, so control returns to
                // whatever lies beneath it in the task.
                finish();


            }
        });

        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When an interstitial is loaded, this click only shows it; HomeActivity is opened
                // later by onInterstitialDismissed. In every other case the screen goes straight
                // to HomeActivity.
                if (interstitialAd != null) {
                    if (interstitialAd.isAdLoaded())
                        interstitialAd.show();
                    else {
                        Intent intent = new Intent(ExitActivity.this, HomeActivity.class);
                        startActivity(intent);
                        finish();
                    }
                } else {
                    Intent intent = new Intent(ExitActivity.this, HomeActivity.class);
                    startActivity(intent);
                    finish();
                }

            }
        });

        // The third argument is the number of native ads requested from the manager; the scroller
        // built in onAdsLoaded draws its ads from this same manager.
        nativeAdsManager = new NativeAdsManager(this, "YOUR_NATIVE_PLACEMENT_ID", 5);
        nativeAdsManager.setListener(new NativeAdsManager.Listener() {

            @Override
            public void onAdsLoaded() {
                adView = new NativeAdScrollView(ExitActivity.this, nativeAdsManager, NativeAdView.Type.HEIGHT_400);
                // The scroller is added only after ads arrive. On an error nothing is added and
                // hscrollContainer stays as the layout defines it.
                LinearLayout adContainer = (LinearLayout) findViewById(R.id.hscrollContainer);
                adContainer.addView(adView);
            }

            @Override
            public void onAdError(AdError adError) {

            }
        });
        nativeAdsManager.loadAds(NativeAd.MediaCacheFlag.ALL);

        // Facebook Ad for Exit Screen
        this.interstitialAd = new InterstitialAd(this, "YOUR_INTERSTITIAL_PLACEMENT_ID");
        // Any exception while setting the listener or starting the load is swallowed.
        // interstitialAd is then non-null but never loaded, so the second button takes its
        // fallback path and opens HomeActivity directly.
        try {
            // Set listener so you can know when the ad is either dismissed.
            // You want to preload a new ad here.
            this.interstitialAd.setAdListener(new InterstitialAdListener() {

                @Override
                public void onAdClicked(Ad ad) {
                }

                @Override
                public void onAdLoaded(Ad ad) {
                }

                @Override
                public void onError(Ad ad, AdError error) {
                }

                @Override
                public void onInterstitialDisplayed(Ad ad) {

                }

                @Override
                public void onInterstitialDismissed(Ad ad) {

                    // This is the only route from a shown interstitial to HomeActivity. Without
                    // it, the user would be left on the exit screen after closing the ad.
                    Intent intent = new Intent(ExitActivity.this, HomeActivity.class);
                    startActivity(intent);
                    finish();
                    interstitialAd.loadAd();

                }

                @Override
                public void onLoggingImpression(Ad ad) {
                }
            });
            // Load a new interstitial.
            this.interstitialAd.loadAd();
        } catch (Exception e) {
            // Do nothing
        }
    }
}
