// Stand-in for the Google Mobile Ads library (not served from a registry for a JVM; ads are not rebuilt): a banner size.
package com.google.android.gms.ads;

public class AdSize {
    public static final AdSize BANNER = new AdSize();
}
