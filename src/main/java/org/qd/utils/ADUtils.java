/*
 * Bridges Cocos2d-x script calls to the Ads class: static methods show banners, interstitials
 * under named placements, or reward videos. The video path reports back to script by evaluating a
 * JavaScript string on the GL thread. initWithActivity stores the Activity in a static field.
 */
package org.qd.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.crazy.craft.Ads;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class ADUtils {

    /**
     * 广告接口js回调函数
     *
     * @param runStr 要执行的js语句
     */
    private static void callNativeFunction(final String runStr) {
        // Script evaluation must happen on the Cocos2d-x GL thread, so the string is queued there
        // rather than run on the caller's thread.
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString(runStr);
            }
        });
    }

    private static Activity activity;

    private static ADUtils mADUtils;

    /**
     * 获取实体类
     */
    public static ADUtils getInstance() {
        // Created on the first call and reused afterwards.
        if (mADUtils == null) {
            mADUtils = new ADUtils();
        }
        return mADUtils;
    }

    /**
     * 保存当前Activity
     */
    private void init(Activity activity, String appKey, String interstitialKey,
                      String videoKey, String bannerKey) {
        ADUtils.activity = activity;
    }

    public void initWithActivity(Activity activity, String appKey,
                                 String interstitialKey, String videoKey, String bannerKey) {
        init(activity, appKey, interstitialKey, videoKey, bannerKey);
    }

    /**
     * 显示Banner及插屏广告
     */
    public static void showBannerAD(boolean show) {
        // Passing false does nothing; true shows the banner and the "interMenu" interstitial
        // together.
        if (show) {
            Ads.displayBanner();
            Ads.showInterstitial("interMenu");
        }
    }

    /**
     * 显示全屏广告
     */
    public static void showInterstitialAD() {

        Ads.showInterstitial("");
    }

    /**
     * 显示局部插屏广告
     */
    public static void showLocalInterstitialAD(String url) {
        Ads.displayBanner();
        Ads.showInterstitial("interGame");
    }

    /**
     * 显示无冷却全屏广告
     */
    public static void showNoCooldownInterstitialAD() {
        Ads.displayBanner();
        Ads.showInterstitial("interGame");

    }

    /**
     * 观看广告调用
     */
    public static void showVideoAD() {

        // The callback is posted to the main thread 1000 ms later, before the video is requested,
        // and fires whether or not the video was watched.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {//延时回调
            @Override
            public void run() {
                videoHasPlayed();
            }
        }, 1000);

        Ads.showRewardVideo();
    }

    /**
     * 是否成功播放激励视频回调
     */
    private static void videoHasPlayed() {
        // Calls the script-side showVideoCallBack through callNativeFunction, so it runs on the GL
        // thread.
        callNativeFunction("cc.qd.adUtils.showVideoCallBack()");
    }

}
