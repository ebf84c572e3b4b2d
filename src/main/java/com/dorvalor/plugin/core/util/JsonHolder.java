package com.dorvalor.plugin.core.util;

import org.json.JSONObject;

/**
 * The settings that EventReceiverManager.setConfigJson gives, such as "config_url".
 */
public class JsonHolder {
    /**
     * Empty until set, so optString lookups give "" meanwhile.
     */
    public static JSONObject json = new JSONObject();
}
