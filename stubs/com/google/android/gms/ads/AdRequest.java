package com.google.android.gms.ads;

/**
 * Stand-in for com.google.android.gms.ads.AdRequest: only the members this project calls.
 */
public class AdRequest {
    /** The error code for a request that found no ad. */
    public static final int ERROR_CODE_NO_FILL = 3;

    AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
