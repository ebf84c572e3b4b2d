/*
 * Receives a config that load has fetched and parsed.
 */
package com.dorvalor.plugin.core.callback;

import com.dorvalor.plugin.config.ConfigData;

public interface LoadCallback {
    void onLoaded(ConfigData config);
}
