// Stand-in for the ad service's banner size; only the field that the app reads.
package com.google.android.gms.ads;

public final class AdSize {

    /**
     * This stub holds no width or height, unlike the real BANNER size of 320 by 50 dp.
     */
    public static final AdSize BANNER = new AdSize();
}
