/*
 * Drives the whole app under Robolectric. It first makes the game-side ADUtils and NativeUtils
 * calls against the logging stubs. It then takes the plugin path: it sets the config URL, fetches
 * from a local ConfigServer, and sends the session and action broadcasts. Results go to standard
 * output instead of assertions, so the run fails only on an exception.
 */
package com.crazy.craft;

import static com.dorvalor.plugin.manager.EventReceiverManagerTest.await;
import static java.util.concurrent.TimeUnit.MILLISECONDS;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.dorvalor.plugin.core.util.KeyHasher;
import com.dorvalor.plugin.manager.EventReceiverManager;
import com.dorvalor.server.ConfigServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.qd.utils.ADUtils;
import org.qd.utils.NativeUtils;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

/**
 * The README's example, no test: starts AppActivity, then does what the host does, the game's
 * scripts and the plugin's host, with the log on standard output.
 * Run with: mvn -B test -Dtest=AppExample
 */
@RunWith(RobolectricTestRunner.class)
public class AppExample {

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        Context context = Robolectric.buildActivity(AppActivity.class).setup().get();

        // the game's scripts
        ADUtils.showBannerAD(true);
        ADUtils.showBannerAD(false);
        ADUtils.showInterstitialAD();
        ADUtils.showLocalInterstitialAD("");
        ADUtils.showNoCooldownInterstitialAD();
        ADUtils.showVideoAD();
        // Advances the main looper one second, so the reward video's callback, which is posted
        // 1000 ms later, is evaluated.
        ShadowLooper.idleMainLooper(1000, MILLISECONDS);
        NativeUtils.lg_event("level", "1");
        System.out.println("channel " + NativeUtils.getAppStoreChannelID() + ", ab group " + NativeUtils.getAbConfig());

        // the plugin's host
        ConfigServer server = new ConfigServer(new File("stubs/config.json"));
        EventReceiverManager manager = EventReceiverManager.getInstance();
        manager.setConfigJson("{\"config_url\": \"" + server.getUrl() + "\"}");
        manager.fetchConfig(context);
        // Blocks until the background thread has worked through one second of queued tasks, so the
        // fetch has finished before the broadcasts.
        await(1000);
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(context);
        // The action is the MD5 of the package name written twice, which the manager's tests treat
        // as the session broadcast that raises the daily count.
        broadcasts.sendBroadcast(new Intent(KeyHasher.hash(context.getPackageName() + context.getPackageName())));
        broadcasts.sendBroadcast(new Intent("com.crazy.craft.LEVEL_END"));
        ShadowLooper.idleMainLooper();
        System.out.println("daily count " + manager.getDailyCount() + ", config requests " + server.getRequestCount());
        server.stop();
    }
}
