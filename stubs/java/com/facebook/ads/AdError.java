// Stand-in for Facebook Audience Network's AdError (the ad SDK needs Facebook's ad servers): why no ad came.
package com.facebook.ads;

public class AdError {

    /**
     * Carries no error code or message here.
     */
    AdError() {
    }
}
