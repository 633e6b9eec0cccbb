// Stand-in for Facebook Audience Network's AdChoicesView (the ad SDK needs Facebook's ad servers): an empty frame, as no ad is served.
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdChoicesView extends FrameLayout {

    public AdChoicesView(Context context, NativeAd nativeAd, boolean expandable) {
        super(context);
    }
}
