/*
 * Launch screen that requests an interstitial ad and moves on to MainActivity either after the ad
 * is closed or after a 2.5 second timer. The adShown field links the two paths: once an ad is
 * shown, the timer no longer navigates and closing the ad does it instead.
 */
package com.zb.kiddoodle.view.common;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.zb.kiddoodle.R;
import com.zb.kiddoodle.base.ActivityCallbacks;
import com.zb.kiddoodle.base.BaseActivity;

public class SplashActivity extends BaseActivity {

    /**
     * Set when the ad is displayed; stops the timer from leaving while the ad is on screen.
     */
    private boolean adShown = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTranslucentStatusBar();
        setContentView(R.layout.activity_splash);

        final InterstitialAd interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/NNNNNNNNNN");
        interstitialAd.loadAd(new AdRequest.Builder().build());
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // only show the ad while this activity is still in the foreground
                if (SplashActivity.this.isInForeground()) {
                    SplashActivity.this.adShown = true;
                    interstitialAd.show();
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                SplashActivity.this.goToMain();
            }
        });

        // Fallback exit if no ad has been shown within 2500 ms, for example when loading fails or
        // is slow.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!SplashActivity.this.adShown) {
                    SplashActivity.this.goToMain();
                }
            }
        }, 2500L);
    }

    /**
     * Finishing removes the splash from the back stack, so Back from the home screen does not
     * return here.
     */
    private void goToMain() {
        startActivity(new Intent(asBaseActivity(), MainActivity.class));
        finish();
    }

    @Override
    public void onBackPressed() {
        // consume
    }

    @Override
    public ActivityCallbacks createDelegate() {
        return null;
    }

}
