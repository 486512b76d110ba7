// Stand-in for Google Mobile Ads' RewardItem: the reward for watching the stand-in's rewarded ad;
// the app grants its own reward and reads nothing from it.
package com.google.android.gms.ads.rewarded;

public class RewardItem {
    RewardItem() {
    }
}
