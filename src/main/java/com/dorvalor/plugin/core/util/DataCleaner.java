package com.dorvalor.plugin.core.util;

import android.content.Context;

import com.dorvalor.plugin.manager.EventReceiverManager;

public class DataCleaner {

    /**
     * Removes what "dorvalor" holds under the key, in the manager's context.
     */
    public static void clean(String key) {
        // apply updates memory at once and writes the file in the background.
        EventReceiverManager.getInstance().getContext().getSharedPreferences("dorvalor", Context.MODE_PRIVATE).edit().remove(key).apply();
    }
}
