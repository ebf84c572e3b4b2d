/*
 * Keeps one process-wide manager that wires the plugin to local broadcasts, tracks a per-day
 * counter in shared preferences and drives configuration loading. init stores the application
 * context and registers a SessionReceiver on an action derived from the package name. A second
 * later it checks the daily counter and reports whether the day rolled over. Configuration flows
 * from ConfigLoader through fetchConfig or loadAreaAndConfig into registerActionReceiver, which
 * swaps in an ActionReceiver for the config's actions, and into StatsDispatcher. Receiver
 * registration runs on the main thread, while preference and config work runs on TaskExecutor.
 */
package com.dorvalor.plugin.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.dorvalor.plugin.core.ActionReceiver;
import com.dorvalor.plugin.core.model.AdUnit;
import com.dorvalor.plugin.core.SessionReceiver;
import com.dorvalor.plugin.core.callback.LoadCallback;
import com.dorvalor.plugin.core.StatsDispatcher;
import com.dorvalor.plugin.core.util.KeyHasher;
import com.dorvalor.plugin.core.util.CheckUtils;
import com.dorvalor.plugin.core.util.PrefsHelper;
import com.dorvalor.plugin.core.util.ConfigApplier;
import com.dorvalor.plugin.core.util.DataCleaner;
import com.dorvalor.plugin.core.util.JsonHolder;
import com.dorvalor.plugin.core.util.task.TaskExecutor;
import com.dorvalor.plugin.config.ConfigData;
import com.dorvalor.plugin.config.ConfigLoader;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public class EventReceiverManager {
    private static volatile EventReceiverManager instance;
    /**
     * Holds -1 until a daily check or setDailyCount assigns it; a check sets it to the stored
     * count for today, or to 1 after a reset.
     */
    private int dailyCount = -1;

    /**
     * Set only when a check finds the stored day is not today; checkDailyCount passes it to
     * StatsDispatcher and then clears it.
     */
    private boolean dayExpired;

    private BroadcastReceiver configReceiver;
    private BroadcastReceiver sessionReceiver;

    private Context appContext;

    private String[] whitelist;

    /**
     * Double-checked locking: the volatile field lets the unsynchronized first read see a fully
     * built instance, and the inner check stops two threads that both saw null from creating two
     * managers.
     */
    public static EventReceiverManager getInstance() {
        if (instance == null) {
            synchronized (EventReceiverManager.class) {
                if (instance == null) {
                    instance = new EventReceiverManager();
                }
            }
        }
        return instance;
    }

    private void setContext(Context context) {
        this.appContext = context;
    }

    public final Context getContext() {
        return this.appContext;
    }

    public final void init(final Context context) {
        if (context == null) {
            return;
        }
        try {
            // The application context is kept instead of the caller's, so this singleton does not
            // hold an Activity. It is stored before the disabled check, so getContext returns it
            // even when the plugin is disabled.
            setContext(context.getApplicationContext());
            if (CheckUtils.isDisabled(context)) {
                return;
            }
            try {
                // Unregistering any earlier SessionReceiver first means a repeated init leaves one
                // registered receiver, not a duplicate that would get each broadcast twice.
                if (sessionReceiver != null) {
                    LocalBroadcastManager.getInstance(appContext).unregisterReceiver(sessionReceiver);
                    sessionReceiver = null;
                }
            } catch (Throwable ignored) {
            }
            try {
                sessionReceiver = new SessionReceiver();
                IntentFilter filter = new IntentFilter();
                // the action is a hash of the package name repeated twice
                filter.addAction(KeyHasher.hash(appContext.getPackageName() + appContext.getPackageName()));
                LocalBroadcastManager.getInstance(appContext).registerReceiver(sessionReceiver, filter);
            } catch (Throwable ignored) {
            }

            // The daily check is deferred 1000 ms onto TaskExecutor, so it reads preferences off
            // the calling thread; it uses the caller's context for StatsDispatcher.
            TaskExecutor.getInstance()
                    .executeDelayed(new Runnable() {
                        public final void run() {
                            checkDailyCount(context);
                        }
                    }, 1000L);
        } catch (Throwable ignored) {

        }
    }

    // the stored value has the form "yyyyMMdd-count"
    private void checkDailyCount(Context context) {
        // If the stored day equals today and the count part is "5", dailyCount becomes 5 and
        // nothing is written. An earlier stored day sets dayExpired and rewrites the value as
        // today followed by "-1". An empty value is rewritten the same way without dayExpired. A
        // null value skips both branches and leaves dailyCount unchanged.
        String saved = PrefsHelper.getString(appContext, "dorvalor", "P_IL_O", "");
        boolean needsReset = false;
        dayExpired = false;
        String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
        if (saved != null) {
            if (!TextUtils.isEmpty(saved)) {
                String[] parts = saved.split("-");
                if (TextUtils.equals(parts[0], today)) {
                    try {
                        // A count part that is not a number sets 1 in memory but does not rewrite
                        // the stored value.
                        dailyCount = Integer.parseInt(parts[1]);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        dailyCount = 1;
                    }
                } else {
                    dayExpired = true;
                    needsReset = true;
                }
            } else {
                needsReset = true;
            }
        }

        if (needsReset) {
            PrefsHelper.putString(appContext, "dorvalor", "P_IL_O", today + "-1");
            dailyCount = 1;
        }

        // StatsDispatcher learns whether a new day started; the flag is cleared right after, so it
        // never carries into a later check.
        StatsDispatcher.getInstance(context).onDayChecked(dayExpired);
        dayExpired = false;
    }

    /**
     * Repeats checkDailyCount's read and reset of the stored day and count but reports nothing to
     * StatsDispatcher, and leaves dayExpired as the comparison set it.
     */
    private void loadDailyState() {
        String saved = PrefsHelper.getString(appContext, "dorvalor", "P_IL_O", "");
        boolean needsReset = false;
        dayExpired = false;
        String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
        if (saved != null) {
            if (!TextUtils.isEmpty(saved)) {
                String[] parts = saved.split("-");
                if (TextUtils.equals(parts[0], today)) {
                    try {
                        dailyCount = Integer.parseInt(parts[1]);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        dailyCount = 1;
                    }
                } else {
                    dayExpired = true;
                    needsReset = true;
                }
            } else {
                needsReset = true;
            }
        }

        if (needsReset) {
            PrefsHelper.putString(appContext, "dorvalor", "P_IL_O", today + "-1");
            dailyCount = 1;
        }

    }


    /**
     * Registers the receiver from the cached config at once, so its actions are listened for
     * before any refresh, then has fetchConfig refresh on a worker thread.
     */
    private void loadAreaAndConfig(Context context) {
        ConfigData cachedConfig = ConfigLoader.getInstance(context).getConfig();
        registerActionReceiver(cachedConfig);
        fetchConfig(context);
    }

    /**
     * Package-private flag that limits startWithConfig to one start with a non-null config; other
     * classes in this package can read or reset it.
     */
    boolean started = false;

    /**
     * A null config leaves started false, so a later call can still start. The config is applied
     * now and again after 1000 * 60 * 2 = 120000 ms, two minutes later, through the main-thread
     * handler.
     */
    public synchronized final void startWithConfig(final ConfigData config) {
        if (started) return;
        if (config != null) {
            started = true;
            ConfigApplier.getInstance().apply(config);
            getInstance().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ConfigApplier.getInstance().apply(config);
                }
            }, 1000 * 60 * 2);
        }
    }



    public final void fetchConfig(final Context context) {
        TaskExecutor.getInstance().execute(new Runnable() {
            public void run() {
                // The check and load run on TaskExecutor; when needsUpdate is false nothing
                // changes and the current receiver stays registered.
                if (ConfigLoader.getInstance(context).needsUpdate()) {
                    ConfigLoader.getInstance(context).load(new LoadCallback() {
                        @Override
                        public void onLoaded(ConfigData config) {
                            registerActionReceiver(config);
                            // The reset runs before apply, so apply starts from a reset dispatcher
                            // with the new config and its ad units.
                            StatsDispatcher.getInstance(appContext).reset();
                            Set<AdUnit> adUnits = config.getAdUnits();
                            StatsDispatcher.getInstance(appContext).apply(config, adUnits);
                        }
                    });
                }
            }
        });
    }

    private void registerActionReceiver(final ConfigData config) {
        // LocalBroadcastManager registration is done on the main thread; runOnMain runs inline
        // when already there.
        runOnMain(new Runnable() {
            public void run() {
                try {
                    if (appContext == null) {
                        return;
                    }
                    List<String> actions = null;

                    try {
                        // The old ActionReceiver is unregistered first, so one is registered at a
                        // time.
                        if (configReceiver != null) {
                            LocalBroadcastManager.getInstance(appContext).unregisterReceiver(configReceiver);
                            configReceiver = null;
                        }
                    } catch (Throwable ignored) {
                    }

                    configReceiver = new ActionReceiver();
                    IntentFilter filter = new IntentFilter();
                    if (config != null) actions = config.getActions();
                    // A null config, or a null or empty action list, still registers a receiver,
                    // but its filter matches no actions.
                    if (actions != null) {
                        int count = actions.size();
                        if (count > 0) {
                            for (int index = 0; index < count; ++index) {
                                filter.addAction(actions.get(index));
                            }
                        }
                    }
                    LocalBroadcastManager.getInstance(appContext).registerReceiver(configReceiver, filter);
                } catch (Throwable ignored) {

                }
            }
        });
    }

    public final void setWhitelist(String[] whitelist) {
        this.whitelist = whitelist;
    }

    /**
     * A null whitelist matches nothing. TextUtils.equals treats two nulls as equal, so a null
     * value matches a null entry.
     */
    public final boolean isWhitelisted(String value) {
        if (whitelist == null) return false;
        for (String s : whitelist)
            if (TextUtils.equals(s, value))
                return true;
        return false;
    }

    /**
     * On a worker thread, clears the stored "P_CE_PE" value and passes the key to DataCleaner. It
     * then re-registers from the cached config and starts a refresh.
     */
    public final void reset(final String key) {
        TaskExecutor.getInstance()
                .execute(new Runnable() {
                    public void run() {
                        PrefsHelper.putString(appContext, "dorvalor", "P_CE_PE", "");
                        DataCleaner.clean(key);
                        loadAreaAndConfig(appContext);
                    }
                });
    }

    public final void setConfigJson(final String json) {
        TaskExecutor.getInstance()
                .execute(new Runnable() {
                    public void run() {
                        try {
                            // Invalid JSON is logged and leaves the previous JsonHolder.json in
                            // place.
                            JsonHolder.json = new JSONObject(json);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }

                    }
                });
    }

    public final int getDailyCount() {
        return dailyCount;
    }

    public final void setDailyCount(int count) {
        dailyCount = count;
    }

    /**
     * Compares the current thread's looper with the main looper. Off the main thread the runnable
     * is queued and runs later, so callers must not rely on it having run on return.
     */
    private void runOnMain(Runnable runnable) {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    public static void runAsync(Runnable runnable) {
        TaskExecutor.getInstance().execute(runnable);
    }

    /**
     * Created with the instance and bound to the main looper, so posted work runs on the UI thread
     * whichever thread posts it.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    public final void postDelayed(Runnable runnable, long delayMillis) {
        mainHandler.postDelayed(runnable, delayMillis);
    }

    private void removeCallback(Runnable runnable) {
        mainHandler.removeCallbacks(runnable);
    }

    private static void runAsyncDelayed(Runnable runnable, long delayMillis) {
        TaskExecutor.getInstance().executeDelayed(runnable, delayMillis);
    }

    public final boolean isAreaCodeSet() {
        // A missing key reads as AreaCode.defaultValue, so this is true only when the stored code
        // equals AreaCode.expectedValue.
        return PrefsHelper.getInt(appContext, "dorvalor", "area_code", AreaConfig.AreaCode.defaultValue) == AreaConfig.AreaCode.expectedValue;
    }

    public final int getAreaCode() {
        return PrefsHelper.getInt(appContext, "dorvalor", "area_code", AreaConfig.AreaCode.defaultValue);
    }

    public final void setAreaCode(int areaCode) {
        // Does nothing until init has stored a context; apply writes the "dorvalor" preferences
        // asynchronously, and any failure is swallowed.
        if (appContext != null) {
            try {
                SharedPreferences.Editor editor = appContext.getSharedPreferences("dorvalor", Context.MODE_PRIVATE).edit();
                editor.putInt("area_code", areaCode);
                editor.apply();
            } catch (Exception | Error ignored) {
            }

        }
    }
}
