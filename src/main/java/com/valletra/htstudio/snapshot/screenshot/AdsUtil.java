/*
 * Helpers over Google Mobile Ads. loadBanner builds a banner AdView, makes it the only child of
 * the container and starts a load, then hides the container on failure or shows it on success.
 * setupInterFB only creates an interstitial and sets its unit id and listener, and leaves loading
 * and showing to the caller.
 */
package com.valletra.htstudio.snapshot.screenshot;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class AdsUtil {
    public static void loadBanner(Context context, ViewGroup container, String adUnitId, AdSize size) {
        AdView adView = new AdView(context);
        adView.setAdUnitId(adUnitId);
        adView.setAdSize(size);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                Log.e("Load Banner Fail", "error code: " + errorCode);
                // Hiding the container on failure leaves no empty space where the banner would be.
                container.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                container.setVisibility(View.VISIBLE);
            }
        });

        // Clearing old views first makes repeated calls replace the banner instead of stacking
        // banners.
        container.removeAllViewsInLayout();
        container.addView(adView);
        // The load starts only after the listener is set, so neither outcome callback is missed.
        adView.loadAd(new AdRequest.Builder().build());
    }

    public static InterstitialAd setupInterFB(Context context, String id, AdListener listener) {
        InterstitialAd result  = new InterstitialAd(context);
        result.setAdUnitId(id);
        result.setAdListener(listener);
        return result;
    }
}
