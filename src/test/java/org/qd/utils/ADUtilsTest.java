/*
 * Checks which ad requests each ADUtils call writes to the "Ads" log through the stub ad service,
 * and that the reward video's script reaches the Cocos2d-x bridge only after a delay. Each test
 * first starts AppActivity so ADUtils has its activity.
 */
package org.qd.utils;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.assertEquals;

import com.crazy.craft.AppActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ADUtilsTest {

    @Before
    public void startApp() {
        Robolectric.buildActivity(AppActivity.class).setup();
    }

    /**
     * Returns only the messages, in the order they were logged; a tag with no entries gives an
     * empty list.
     */
    public static List<String> logged(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    @Test
    public void bannerShowsTheMenuInterstitialAndFalseAsksForNothing() {
        ADUtils.showBannerAD(false);
        ADUtils.showBannerAD(true);
        assertEquals(Arrays.asList("banner", "interstitial interMenu"), logged("Ads"));
    }

    @Test
    public void interstitialHasTheEmptyPlacement() {
        ADUtils.showInterstitialAD();
        assertEquals(Arrays.asList("interstitial "), logged("Ads"));
    }

    @Test
    public void localAndNoCooldownInterstitialsShowBannerAndGamePlacement() {
        ADUtils.showLocalInterstitialAD("url");
        ADUtils.showNoCooldownInterstitialAD();
        assertEquals(Arrays.asList("banner", "interstitial interGame", "banner", "interstitial interGame"), logged("Ads"));
    }

    @Test
    public void videoCallbackIsEvaluatedOnly1000msLater() {
        ADUtils.showVideoAD();
        assertEquals(Arrays.asList("reward video"), logged("Ads"));
        // At 999 ms the callback has not run; the next millisecond runs it, and the stub bridge
        // logs the script instead of evaluating it.
        ShadowLooper.idleMainLooper(999, MILLISECONDS);
        assertEquals(0, logged("Cocos2dxJavascriptJavaBridge").size());
        ShadowLooper.idleMainLooper(1, MILLISECONDS);
        assertEquals(Arrays.asList("cc.qd.adUtils.showVideoCallBack()"), logged("Cocos2dxJavascriptJavaBridge"));
    }
}
