// Stand-in for Google Mobile Ads' RewardedAdLoadCallback: told when RewardedAd.load has an ad.
package com.google.android.gms.ads.rewarded;

public abstract class RewardedAdLoadCallback {
    public abstract void onAdLoaded(RewardedAd rewardedAd);
}
