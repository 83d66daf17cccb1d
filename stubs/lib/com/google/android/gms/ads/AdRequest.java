// Stand-in for the Google Mobile Ads library (not served from a registry for a JVM; ads are not rebuilt): an empty ad request.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
