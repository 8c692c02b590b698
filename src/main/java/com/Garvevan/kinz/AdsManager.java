/*
 * Wraps the Google Mobile Ads SDK for banner, interstitial and rewarded ads, with each entry point
 * gated by RewardManager.ShowAds. The constructor starts the SDK, builds one banner AdView from a
 * string resource, and calls RewardManager.setEndTimer5min on first run only, remembered through a
 * flag in "MyPrefs". The interstitial and rewarded ads are cached in fields: loadFullScreenAd
 * shows the cached interstitial or loads one and shows it on arrival, while showRewardedAd can
 * only show an ad that an earlier loadRewardedAd call has finished loading. The show calls cast
 * their Context to Activity, so they need an Activity.
 */
package com.Garvevan.kinz;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

public class AdsManager {
    /**
     * Preferences file and key holding the one-time flag read and written by setTimerIfNotSet.
     */
    private static final String PREFS_NAME = "MyPrefs";
    private static final String TIMER_SET_KEY = "timerSet";

    /**
     * Created once in the constructor and reused; it only receives an ad request through
     * loadBannerAd.
     */
    private AdView adView;

    /**
     * Constructor context, used for the ShowAds checks in loadBannerAd, getAdView,
     * loadFullScreenAd and showRewardedAd, even when a different context is passed in.
     */
    Context context1;

    /**
     * Null until a rewarded load succeeds; set back to null after a show or a failed load, which
     * lets loadRewardedAd request again.
     */
    private RewardedAd rewardedAd;

    private RewardManager rewardManager;

    /**
     * Set when an interstitial finishes loading and cleared when it is dismissed, so the next
     * loadFullScreenAd call loads a fresh one.
     */
    private InterstitialAd interstitialAd;

    private final String TAG = "1tag";

    public AdsManager(Context context){
        // The completion listener is empty, so the constructor returns without waiting for the SDK
        // to finish starting.
        MobileAds.initialize(context, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        adView = new AdView(context);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(context.getString(R.string.banner_ad_id_offical));
        rewardManager = new RewardManager(context);
        context1 = context;

        // Set the initial timer only if it hasn't been set before
        setTimerIfNotSet(context);
    }

    /**
     * The flag is written only after the timer call, so the timer is set once per install: the
     * first launch reads false, calls the timer and stores true, and later launches take the else
     * branch; apply() writes the flag asynchronously.
     */
    private void setTimerIfNotSet(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        boolean isTimerSet = prefs.getBoolean(TIMER_SET_KEY, false);

        if (!isTimerSet) {
            RewardManager.setEndTimer5min(context);

            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(TIMER_SET_KEY, true);
            editor.apply();

            Log.d(TAG, "setEndTimer2min called for the first time");
        } else {
            Log.d(TAG, "setEndTimer2min has already been called before");
        }
    }
    /**
     * Unlike setTimerIfNotSet this has no flag, so each call invokes
     * RewardManager.setEndTimer1Week again.
     */
    public void setTimerShareTimer(Context context){
        RewardManager.setEndTimer1Week(context);
        Log.d(TAG,"1 week of no add");
    }

    /**
     * When ShowAds returns false, no request is made and the banner stays empty.
     */
    public void loadBannerAd() {
        if (RewardManager.ShowAds(context1)){
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }

    }

    /**
     * Returns null while ShowAds is false, so callers must check for null before placing the view.
     */
    public AdView getAdView() {
        if (RewardManager.ShowAds(context1)) {
            return adView;
        }
        else{
            return null;
        }
    }

    /**
     * Two paths: a cached interstitial is shown at once; otherwise one is loaded and shown inside
     * onAdLoaded. A load that fails leaves the field null, so the next call starts another load.
     */
    public void loadFullScreenAd(Context context) {
        if (RewardManager.ShowAds(context1)){
            AdRequest adRequest = new AdRequest.Builder().build();
            if (interstitialAd != null) {
                interstitialAd.show((Activity) context);
            } else {
                Log.d("TAG", "The interstitial ad wasn't ready yet. Loading...");
                InterstitialAd.load(context, context.getString(R.string.full_screen_ad_id_offical), adRequest, new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd ad) {
                        interstitialAd = ad;
                        Log.i(TAG, "Interstitial ad loaded");
                        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                interstitialAd = null;
                                Log.d("TAG", "The interstitial ad was dismissed.");
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                Log.d("TAG", "Failed to show interstitial ad: " + adError.getMessage());
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                Log.d("TAG", "Interstitial ad shown.");
                            }
                        });
                        // Shown with the context captured from the call that started the load,
                        // which must still be an Activity.
                        interstitialAd.show((Activity) context);
                    }
                });
            }
        }
    }

    /**
     * Skips the request when an ad is already cached or ShowAds returns false for the given
     * context.
     */
    public void loadRewardedAd(final Context context) {
        AdRequest adRequest = new AdRequest.Builder().build();
        // Preload the rewarded ad so it is ready when the user asks for it
        if(rewardedAd == null && RewardManager.ShowAds(context)){
            RewardedAd.load(context, context.getString(R.string.reward_ad_id_offical),
                    adRequest, new RewardedAdLoadCallback() {
                        @Override
                        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                            Log.d(TAG, "Failed to load rewarded ad: " + loadAdError.getMessage());
                            rewardedAd = null;
                        }
                        @Override
                        public void onAdLoaded(@NonNull RewardedAd ad) {
                            rewardedAd = ad;
                            Log.d(TAG, "Rewarded ad was loaded.");
                        }
                    });
        }
    }

    /**
     * The reward listener runs only if the user earns the reward, so closing the ad early leaves
     * RewardManager.setEndTimer uncalled.
     */
    public void showRewardedAd(final Context context) {
        if (rewardedAd != null && RewardManager.ShowAds(context1)) {
            rewardedAd.show((Activity) context, rewardItem -> {
                Log.d(TAG, "The user earned the reward.");
                RewardManager.setEndTimer(context);

                    });
            // A shown ad is spent, so the cache is cleared and the next ad is requested.
            rewardedAd = null;
            loadRewardedAd(context);
        } else {
            Log.d(TAG, "The rewarded ad wasn't ready yet.");
        }
    }

}
