package com.google.android.gms.ads.reward;

/**
 * Stand-in for com.google.android.gms.ads.reward.RewardedVideoAdListener: only the members this
 * project implements. q0 = onRewardedVideoAdClosed; E, E0, t0, v0, H are the other video events
 * (loaded, opened, started, completed, left application).
 */
public interface RewardedVideoAdListener {
    void E();

    void E0();

    void q0();

    void t0();

    void v0();

    void H();

    void onRewarded(RewardItem reward);

    void onRewardedVideoAdFailedToLoad(int errorCode);
}
