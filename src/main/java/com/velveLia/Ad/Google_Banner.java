/*
 * Creates a banner-size AdView, adds it to the given RelativeLayout and requests an ad with the
 * banner unit ID from AdUtils. The view is stored in a static field, so each call replaces the
 * reference kept from the previous call.
 */
package com.velveLia.Ad;

import android.app.Activity;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class Google_Banner extends AppCompatActivity {

    public static AdView adview_google;

    public static void Load_Google_Banner(final Activity mContext, RelativeLayout rl_banner_views) {
               adview_google = new AdView(mContext);
        adview_google.setAdSize(AdSize.BANNER);
        adview_google.setAdUnitId(AdUtils.Google_Banner);
        rl_banner_views.addView(adview_google);
        adview_google.setAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int i) {
                        super.onAdFailedToLoad(i);
                    }
                });
        // The request is sent last, after the listener is attached, so a failed load reaches that
        // listener.
        adview_google.loadAd(new AdRequest.Builder().build());
    }
}
