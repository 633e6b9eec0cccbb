// Stand-in for Facebook Audience Network's NativeAd (the ad SDK needs Facebook's ad servers): serves no ad, loadAd() reports an error.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

/**
 * No ad ever loads, so the ad's contents (titles, icon, ...) are never asked for; those members
 * exist for the app's onAdLoaded code and give nothing.
 */
public class NativeAd implements Ad {

    private AdListener listener;

    public NativeAd(Context context, String placementId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * Tells the listener, on the main thread, that there is no ad.
     */
    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onError(NativeAd.this, new AdError());
                }
            }
        });
    }

    public String getAdSocialContext() {
        return null;
    }

    public String getAdCallToAction() {
        return null;
    }

    public String getAdTitle() {
        return null;
    }

    public String getAdBody() {
        return null;
    }

    public Image getAdIcon() {
        return null;
    }

    public static void downloadAndDisplayImage(Image image, ImageView imageView) {
    }

    /**
     * Does nothing; Audience Network wires the view's clicks and impression logging.
     */
    public void registerViewForInteraction(View view) {
    }

    public static class Image {
        private Image() {
        }
    }
}
