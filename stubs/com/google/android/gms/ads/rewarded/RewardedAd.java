/*
 * Stand-in for the Google Mobile Ads SDK, an ad service that is not rebuilt here: only the
 * members that AdsManager calls. Loads answer at once with an ad; each ad shows only once.
 */
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public class RewardedAd {
    private boolean shown;

    public static void load(Context context, String adUnitId, AdRequest adRequest, RewardedAdLoadCallback loadCallback) {
        loadCallback.onAdLoaded(new RewardedAd());
    }

    /**
     * The reward is earned while the ad is on screen, after show returns. A spent ad shows nothing.
     */
    public void show(Activity activity, OnUserEarnedRewardListener rewardListener) {
        if (shown) return;
        shown = true;
        new Handler(Looper.getMainLooper()).post(() -> rewardListener.onUserEarnedReward(new RewardItem() {
        }));
    }
}
