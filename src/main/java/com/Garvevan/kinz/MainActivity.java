/*
 * Sets up the launcher screen and then fills fragment_container with a SectionsFragment for one
 * branch, chosen by branch name. AdsManager is created first: it supplies the banner, preloads the
 * rewarded ad, and is later called for the full-screen ad on each navigation tap and for the share
 * timer. The two toolbar buttons open dialogs that call back into showRewardedAd and onShareApp.
 * The first branch is shown only after DataManager reports its data through the callback.
 */
package com.Garvevan.kinz;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdView;
import com.google.android.material.bottomnavigation.BottomNavigationView;

/**
 * The launcher: the sections of one branch at a time, chosen in the bottom navigation, with the
 * ad banner below them and the no-ads and share buttons in the toolbar.
 */
public class MainActivity extends AppCompatActivity implements ExampleDialogMain.ExampleDialogListenerMain, ShareAppDialog.ShareAppDialogListener {
    private AdsManager adsManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Kept in a field because the dialog callbacks and onBranchSelected use this same instance
        // after onCreate.
        adsManager = new AdsManager(this);
        AdView adView = adsManager.getAdView();
        // A null view leaves AdContainer empty, and MainActivityTest expects that during the
        // ad-free minutes.
        if (adView != null) {
            ((FrameLayout) findViewById(R.id.AdContainer)).addView(adView);
            adsManager.loadBannerAd();
        }
        adsManager.loadRewardedAd(this);

        findViewById(R.id.noADbutton).setOnClickListener(v -> new ExampleDialogMain().show(getSupportFragmentManager(), "noAds"));
        findViewById(R.id.shareButton).setOnClickListener(v -> new ShareAppDialog().show(getSupportFragmentManager(), "shareApp"));

        BottomNavigationView bottomNavigation = findViewById(R.id.bottom_navigation);
        bottomNavigation.setOnItemSelectedListener(this::onBranchSelected);

        // If loading fails, only a toast is shown and no fragment is added, so the container stays
        // empty.
        DataManager.loadData(this, new DataManager.DataCallback() {
            @Override
            public void onDataLoaded(DataStructure data) {
                // After a re-creation the fragment manager restores the list that was shown.
                if (savedInstanceState == null) {
                    showBranch(R.string.branch1);
                }
            }

            @Override
            public void onError(String error) {
                Toast.makeText(MainActivity.this, R.string.data_loading_fail, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private boolean onBranchSelected(MenuItem item) {
        int id = item.getItemId();
        // nav_middle maps to branch2 and nav_high to branch3; any other id, including the first
        // item, falls back to branch1.
        showBranch(id == R.id.nav_middle ? R.string.branch2 : id == R.id.nav_high ? R.string.branch3 : R.string.branch1);
        // Runs on every selection, including a re-tap of the current item.
        adsManager.loadFullScreenAd(this);
        return true;
    }

    private void showBranch(int branchNameId) {
        // replace keeps one SectionsFragment in the container; it receives the branch's localized
        // name rather than its resource id.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, SectionsFragment.newInstance(getString(branchNameId)))
                .commit();
    }

    @Override
    public void showRewardedAd() {
        adsManager.showRewardedAd(this);
    }

    @Override
    public void onShareApp() {
        PDFViewerActivity.shareApp(this);
        // Per MainActivityTest, sharing sets the ad-free end about a week ahead.
        adsManager.setTimerShareTimer(this);
        Toast.makeText(this, R.string.ShareReward, Toast.LENGTH_SHORT).show();
    }
}
