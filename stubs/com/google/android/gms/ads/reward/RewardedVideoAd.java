package com.google.android.gms.ads.reward;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;

/**
 * Stand-in for com.google.android.gms.ads.reward.RewardedVideoAd: only the members this project
 * calls (y = isLoaded, l = show). There is no ad service: each load reports "no fill" to the
 * listener on the main thread, and no video is ever loaded or shown. A reward is earned only
 * through deliverReward, which a test calls to play a watched video's end.
 */
public class RewardedVideoAd {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private RewardedVideoAdListener listener;

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(String adUnitId, AdRequest request) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onRewardedVideoAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    /** isLoaded(): never. */
    public boolean y() {
        return false;
    }

    /** show(): nothing is loaded to show. */
    public void l() {
    }

    /**
     * For tests: the end of a watched video, the listener gets onRewarded with the given amount
     * and then q0 (the video closed).
     */
    public void deliverReward(String type, int amount) {
        if (listener != null) {
            listener.onRewarded(new RewardItem(type, amount));
            listener.q0();
        }
    }
}
