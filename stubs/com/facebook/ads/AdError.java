// Stand-in for the ad network's SDK, which is not rebuilt here: why no ad was loaded.
package com.facebook.ads;

public class AdError {
    public static final AdError NO_FILL = new AdError();
}
