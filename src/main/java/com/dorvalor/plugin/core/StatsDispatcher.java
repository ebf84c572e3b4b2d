package com.dorvalor.plugin.core;

import android.content.Context;
import android.util.Log;

import com.dorvalor.plugin.config.ConfigData;
import com.dorvalor.plugin.core.model.AdUnit;

import java.util.HashSet;
import java.util.Set;

/**
 * The plugin's stats: each is one line in the Android log under the tag "dorvalor", which stands
 * in for the ad service's stats server.
 */
public class StatsDispatcher {
    private static final String TAG = "dorvalor";
    private static StatsDispatcher instance;

    /**
     * Ad units logged since the last reset; equality is by id, so each id is logged at most once
     * per day.
     */
    private final Set<AdUnit> dispatched = new HashSet<>();

    /**
     * The context is ignored; one instance serves all callers.
     */
    public static synchronized StatsDispatcher getInstance(Context context) {
        if (instance == null) {
            instance = new StatsDispatcher();
        }
        return instance;
    }

    /**
     * Dispatches each unit not dispatched since the last reset or new day.
     */
    public synchronized void apply(ConfigData config, Set<AdUnit> adUnits) {
        for (AdUnit adUnit : adUnits) {
            // add returns false for a unit already dispatched, which skips its log line.
            if (dispatched.add(adUnit)) {
                Log.i(TAG, "ad unit " + adUnit.getId());
            }
        }
    }

    public synchronized void reset() {
        dispatched.clear();
    }

    /**
     * A new day clears the set, so every unit is logged once more.
     */
    public void onDayChecked(boolean newDay) {
        if (newDay) {
            reset();
        }
    }

    public void dispatchAction(String action) {
        Log.i(TAG, "action " + action);
    }
}
