package com.google.android.gms.ads.reward;

/**
 * Stand-in for com.google.android.gms.ads.reward.RewardItem: only the members this project calls
 * (S = getAmount).
 */
public class RewardItem {
    private final String type;
    private final int amount;

    public RewardItem(String type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public String getType() {
        return type;
    }

    /** getAmount(). */
    public int S() {
        return amount;
    }
}
