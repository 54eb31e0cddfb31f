/* Stand-in for the Facebook Audience Network banner sizes: see AdView. */
package com.facebook.ads;

public class AdSize {

    public static final AdSize BANNER_320_50 = new AdSize(50);

    /** The banner's height in dp; it spans the container's width. */
    final int height;

    private AdSize(int height) {
        this.height = height;
    }
}
