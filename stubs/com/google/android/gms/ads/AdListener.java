// Stand-in for the Google Mobile Ads SDK, an ad service that can't be had here: no ad ever calls it.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }
}
