package com.google.android.gms.ads;

/**
 * Stand-in for com.google.android.gms.ads.AdListener: only the members this project overrides.
 * f = onAdClosed, j = onAdLoaded, i and l are the other ad events (left application, opened).
 */
public abstract class AdListener {
    /** onAdClosed(). */
    public void f() {
    }

    /** Another ad event (left application / opened). */
    public void i() {
    }

    /** onAdLoaded(). */
    public void j() {
    }

    /** Another ad event (left application / opened). */
    public void l() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
