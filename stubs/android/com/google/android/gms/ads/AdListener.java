// Stand-in for the Google Mobile Ads SDK, which is not served here: it never fills an ad.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }
}
