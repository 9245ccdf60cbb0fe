package com.google.android.gms.ads;

import android.app.Activity;

import com.google.android.gms.ads.reward.RewardedVideoAd;

/**
 * Stand-in for com.google.android.gms.ads.MobileAds: only the members this project calls
 * (b = initialize, a = getRewardedVideoAdInstance). There is no ad service here: no ad ever loads.
 */
public class MobileAds {
    private static RewardedVideoAd rewardedVideoAd;

    /** initialize(Context, String appId): nothing to set up without an ad service. */
    public static void b(Activity activity, String applicationId) {
    }

    /** getRewardedVideoAdInstance(Context): one instance for the app. */
    public static synchronized RewardedVideoAd a(Activity activity) {
        if (rewardedVideoAd == null) {
            rewardedVideoAd = new RewardedVideoAd();
        }
        return rewardedVideoAd;
    }
}
