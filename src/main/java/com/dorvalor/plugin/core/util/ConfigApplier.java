/*
 * Passes every ad unit of a config to the shared StatsDispatcher, which logs only the units it has
 * not dispatched since its last reset.
 */
package com.dorvalor.plugin.core.util;

import com.dorvalor.plugin.config.ConfigData;
import com.dorvalor.plugin.core.StatsDispatcher;
import com.dorvalor.plugin.manager.EventReceiverManager;

public class ConfigApplier {
    private static ConfigApplier instance;

    public static synchronized ConfigApplier getInstance() {
        if (instance == null) {
            instance = new ConfigApplier();
        }
        return instance;
    }

    public void apply(ConfigData config) {
        StatsDispatcher.getInstance(EventReceiverManager.getInstance().getContext()).apply(config, config.getAdUnits());
    }
}
