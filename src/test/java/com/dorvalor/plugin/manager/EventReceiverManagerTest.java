/*
 * Tests EventReceiverManager's flow under Robolectric: the daily count in P_IL_O, the area code
 * switch, the whitelist, the settings JSON, and fetching and storing the config along with the ad
 * units and actions it dispatches. The manager is a static singleton that outlives each test. For
 * that reason, tests use await to let background work settle, and they read log lines through
 * ADUtilsTest.logged.
 */
package com.dorvalor.plugin.manager;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.dorvalor.plugin.config.ConfigData;
import com.dorvalor.plugin.config.ConfigLoader;
import com.dorvalor.plugin.core.StatsDispatcher;
import com.dorvalor.plugin.core.util.JsonHolder;
import com.dorvalor.plugin.core.util.PrefsHelper;
import com.dorvalor.plugin.core.util.task.TaskExecutor;
import com.dorvalor.server.ConfigServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.CountDownLatch;

import static org.qd.utils.ADUtilsTest.logged;

@RunWith(RobolectricTestRunner.class)
public class EventReceiverManagerTest {
    // the MD5 of "com.crazy.craft" + "com.crazy.craft"
    private static final String SESSION_ACTION = "caa9817fd05f6435c46e95ddd978035c";
    private static final String TODAY = new SimpleDateFormat("yyyyMMdd").format(new Date());

    private final Context context = RuntimeEnvironment.getApplication();
    private final EventReceiverManager manager = EventReceiverManager.getInstance();
    private ConfigServer server;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    /** Waits for TaskExecutor's work due within the delay, then runs what it posted to the main thread. */
    public static void await(long delay) throws InterruptedException {
        CountDownLatch latch = new CountDownLatch(1);
        // The latch is scheduled on the manager's own single thread. With delay 0 it waits only
        // for work already queued, so initManager uses 1000 to also cover init's daily check,
        // which runs later.
        TaskExecutor.getInstance().executeDelayed(latch::countDown, delay);
        latch.await();
        ShadowLooper.idleMainLooper();
    }

    private void initManager() throws InterruptedException {
        manager.init(context);
        await(1000);
    }

    private void broadcast(String action) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(action));
        // Local broadcasts are delivered through the main looper, so idling it runs the receivers
        // before the test checks their effects.
        ShadowLooper.idleMainLooper();
    }

    private String stored(String key) {
        return PrefsHelper.getString(context, "dorvalor", key, "");
    }

    private void serve(File json) throws Exception {
        server = new ConfigServer(json);
        manager.setConfigJson("{\"config_url\": \"" + server.getUrl() + "\"}");
    }

    @Test
    public void initChecksTheDayLaterAndEachSessionBroadcastCountsOne() throws Exception {
        await(1000); // an earlier test class's daily check
        manager.init(context);
        assertEquals("", stored("P_IL_O"));
        await(1000);
        // The first daily check stores a count of 1, and the session broadcast then raises it to 2
        // both in memory and in P_IL_O.
        assertEquals(TODAY + "-1", stored("P_IL_O"));
        broadcast(SESSION_ACTION);
        assertEquals(2, manager.getDailyCount());
        assertEquals(TODAY + "-2", stored("P_IL_O"));
    }

    @Test
    public void firstCallsFromTwoThreadsGetOneManager() throws Exception {
        Field instance = EventReceiverManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        EventReceiverManager[] got = new EventReceiverManager[2];
        Thread[] threads = {new Thread(() -> got[0] = EventReceiverManager.getInstance()),
                new Thread(() -> got[1] = EventReceiverManager.getInstance())};
        // Each thread starts while the test holds the class lock and the instance field is null,
        // and the test waits until that thread is BLOCKED. Both calls therefore race for the lock
        // together once it is released.
        synchronized (EventReceiverManager.class) {
            instance.set(null, null);
            for (Thread thread : threads) {
                thread.start();
                while (thread.getState() != Thread.State.BLOCKED) Thread.sleep(1);
            }
        }
        for (Thread thread : threads) thread.join();
        // Puts the shared manager back, so later tests do not get the instance this test created.
        instance.set(null, manager);
        assertSame(got[0], got[1]);
    }

    @Test
    public void dailyCheckKeepsTodaysCountAndRestartsAnOlderDay() throws Exception {
        PrefsHelper.putString(context, "dorvalor", "P_IL_O", TODAY + "-5");
        initManager();
        assertEquals(5, manager.getDailyCount());

        ConfigData config = ConfigData.parse("{\"actions\": [], \"ad_units\": [\"day_unit\"]}");
        StatsDispatcher.getInstance(context).apply(config, config.getAdUnits());
        // An older date makes the next daily check restart the count at 1. The test then expects
        // day_unit to be logged a second time, so that check must also clear StatsDispatcher's
        // dispatched units.
        PrefsHelper.putString(context, "dorvalor", "P_IL_O", "20000101-5");
        initManager();
        assertEquals(TODAY + "-1", stored("P_IL_O"));
        assertEquals(1, manager.getDailyCount());
        StatsDispatcher.getInstance(context).apply(config, config.getAdUnits());
        assertEquals(Arrays.asList("ad unit day_unit", "ad unit day_unit"), logged("dorvalor"));
    }

    @Test
    public void areaCodeSwitchesThePluginOffAtTheNextInit() throws Exception {
        initManager();
        assertEquals(AreaConfig.AreaCode.defaultValue, manager.getAreaCode());
        assertFalse(manager.isAreaCodeSet());
        // The expected code switches the plugin off, and the next init then leaves the old P_IL_O
        // value untouched.
        manager.setAreaCode(AreaConfig.AreaCode.expectedValue);
        assertTrue(manager.isAreaCodeSet());

        PrefsHelper.putString(context, "dorvalor", "P_IL_O", "20000101-3");
        initManager();
        assertEquals("20000101-3", stored("P_IL_O"));
    }

    @Test
    public void whitelistMatchesItsEntries() {
        assertFalse(manager.isWhitelisted("a"));
        // The list may hold null, and then isWhitelisted(null) is true, while a name that is not
        // listed stays false.
        manager.setWhitelist(new String[]{"a", null});
        assertTrue(manager.isWhitelisted("a"));
        assertTrue(manager.isWhitelisted(null));
        assertFalse(manager.isWhitelisted("b"));
    }

    @Test
    public void setConfigJsonKeepsTheLastValidJson() throws Exception {
        manager.setConfigJson("{\"config_url\": \"valid\"}");
        manager.setConfigJson("not json");
        await(0);
        assertEquals("valid", JsonHolder.json.getString("config_url"));
    }

    @Test
    public void fetchConfigLoadsOnceDispatchesAdUnitsAndListedActions() throws Exception {
        initManager();
        serve(new File("stubs/config.json"));
        manager.fetchConfig(context);
        // The second fetch finds a config already stored and, as the request count of 1 shows,
        // does not ask the server again.
        await(0);
        manager.fetchConfig(context);
        await(0);
        assertEquals(1, server.getRequestCount());

        broadcast("com.crazy.craft.LEVEL_END");
        // UNLISTED leaves no log line because only listed actions are dispatched, and the three ad
        // units were logged when the config was applied.
        broadcast("com.crazy.craft.UNLISTED");
        assertEquals(Arrays.asList("ad unit banner_main", "ad unit inter_menu", "ad unit reward_video",
                "action com.crazy.craft.LEVEL_END"), logged("dorvalor"));
    }

    @Test
    public void fetchConfigWithoutAddressOrWithInvalidJsonLoadsNothing() throws Exception {
        initManager();
        manager.setConfigJson("{}");
        manager.fetchConfig(context);
        await(0);
        File invalid = Files.write(Files.createTempFile("config", ".json"), "not json".getBytes()).toFile();
        serve(invalid);
        manager.fetchConfig(context);
        await(0);
        // Only the invalid file was requested; because it did not parse, nothing was stored and no
        // ad unit was logged.
        assertEquals(1, server.getRequestCount());
        assertTrue(ConfigLoader.getInstance(context).needsUpdate());
        assertEquals(0, logged("dorvalor").size());
    }

    @Test
    public void resetCleansTheKeyRegistersTheStoredActionsAndLoadsAgain() throws Exception {
        initManager();
        manager.setConfigJson("{}");
        PrefsHelper.putString(context, "dorvalor", "P_CE", "{\"actions\": [\"stored.ACTION\"], \"ad_units\": []}");
        PrefsHelper.putString(context, "dorvalor", "P_CE_PE", "1");
        PrefsHelper.putString(context, "dorvalor", "key", "data");
        manager.reset("key");
        // Waiting twice lets a task that reset's background work queues in turn also finish.
        await(0);
        await(0);
        assertEquals("", stored("P_CE_PE"));
        assertEquals("", stored("key"));
        broadcast("stored.ACTION");
        assertEquals(Arrays.asList("action stored.ACTION"), logged("dorvalor"));

        serve(new File("stubs/config.json"));
        // With a server set and P_CE_PE cleared, the second reset fetches the config again.
        manager.reset("key");
        await(0);
        await(0);
        assertEquals(1, server.getRequestCount());
    }

    @Test
    public void startWithConfigAppliesNowAndTwoMinutesLaterOnlyOnce() throws Exception {
        initManager();
        // A null config is ignored. The first real config is applied at once, and later calls
        // neither apply their units nor replace the one already scheduled.
        manager.startWithConfig(null);
        manager.startWithConfig(ConfigData.parse("{\"actions\": [], \"ad_units\": [\"start_unit\"]}"));
        manager.startWithConfig(ConfigData.parse("{\"actions\": [], \"ad_units\": [\"later_unit\"]}"));
        assertEquals(Arrays.asList("ad unit start_unit"), logged("dorvalor"));

        StatsDispatcher.getInstance(context).reset();
        // Nothing more is logged at 119999 ms; one more millisecond reaches 120000 ms, when the
        // first config is applied again.
        ShadowLooper.idleMainLooper(119999, MILLISECONDS);
        assertEquals(1, logged("dorvalor").size());
        ShadowLooper.idleMainLooper(1, MILLISECONDS);
        assertEquals(Arrays.asList("ad unit start_unit", "ad unit start_unit"), logged("dorvalor"));
    }
}
