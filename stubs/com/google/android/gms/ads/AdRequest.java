/*
 * Stand-in for the Google Mobile Ads SDK (pre-v20 API), which is not rebuilt here: it keeps the
 * app's ad code running and never serves an ad.
 */
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
