package com.crazy.craft;

import android.util.Log;

/**
 * Stand-in for the ad service, which is not rebuilt: each call writes to the Android log what it
 * was asked to show.
 */
public class Ads {

    private static final String TAG = "Ads";

    public static void displayBanner() {
        Log.i(TAG, "banner");
    }

    public static void showInterstitial(String placement) {
        Log.i(TAG, "interstitial " + placement);
    }

    public static void showRewardVideo() {
        Log.i(TAG, "reward video");
    }
}
