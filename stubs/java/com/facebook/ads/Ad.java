// Stand-in for Facebook Audience Network's Ad (the ad SDK needs Facebook's ad servers): an ad request.
package com.facebook.ads;

public interface Ad {
}
