// Stand-in for Google Mobile Ads' RewardedAd: a blank ad that loads at once; showing it grants
// the reward straight away. As with a real ad, it shows once; a later show grants nothing.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public class RewardedAd {
    private boolean shown;

    private RewardedAd() {
    }

    public static void load(Context context, String adUnitId, AdRequest adRequest, RewardedAdLoadCallback loadCallback) {
        loadCallback.onAdLoaded(new RewardedAd());
    }

    public void show(Activity activity, OnUserEarnedRewardListener onUserEarnedRewardListener) {
        if (shown) return;
        shown = true;
        onUserEarnedRewardListener.onUserEarnedReward(new RewardItem());
    }
}
