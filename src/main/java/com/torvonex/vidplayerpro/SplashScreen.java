/*
 * Shows a full-screen splash and schedules the move to the home screen after 3000 ms. Meanwhile it
 * loads an interstitial ad that shows itself as soon as it loads. Opening the home screen does not
 * wait for the ad.
 */
package com.torvonex.vidplayerpro;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

public class SplashScreen extends Activity {
    InterstitialAd interstitialAd;
    Handler handler = new Handler();

    
    private void showSplash() {
        setContentView(R.layout.activity_splash);
        // The timer is posted before the ad request, so the home screen opens after 3000 ms
        // whether or not an ad has loaded or is showing.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                SplashScreen.this.openHome();
            }
        }, 3000L);
        loadAd();
    }

    private void loadAd() {
        this.interstitialAd = new InterstitialAd(getApplicationContext(), "YOUR_PLACEMENT_ID");
        this.interstitialAd.loadAd();
        try {
            this.interstitialAd.setAdListener(new InterstitialAdListener() {
                @Override
                public void onAdLoaded(Ad ad) {
                    SplashScreen.this.interstitialAd.show();
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                }

                @Override
                public void onAdClicked(Ad ad) {
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                }

                @Override
                public void onInterstitialDisplayed(Ad ad) {
                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    // The reference is cleared once the ad is dismissed; nothing else in this
                    // class reads it afterwards.
                    SplashScreen.this.interstitialAd = null;
                }
            });
        } catch (Exception e) {
        }
    }

    private void openHome() {
        // Finishing takes the splash off the task, so back from the home screen never returns
        // here.
        startActivity(new Intent(this, HomeActivity.class));
        finish();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        // The title must be removed before showSplash sets the content view, and both window calls
        // here run before super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(bundle);
        showSplash();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A splash left before its 3000 ms opens no home screen.
        handler.removeCallbacksAndMessages(null);
    }


}
