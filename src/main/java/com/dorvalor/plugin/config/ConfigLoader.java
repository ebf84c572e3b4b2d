/*
 * Downloads the config from the URL in the shared settings. Once that config parses, it stores the
 * raw JSON and a fetch time in the preferences file "dorvalor" and hands the parsed config to the
 * callback. getConfig parses the stored copy again, and needsUpdate is true while either stored
 * value is empty. load blocks the calling thread for the whole request.
 */
package com.dorvalor.plugin.config;

import android.content.Context;
import android.text.TextUtils;

import com.dorvalor.plugin.core.callback.LoadCallback;
import com.dorvalor.plugin.core.util.JsonHolder;
import com.dorvalor.plugin.core.util.PrefsHelper;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Fetches the config from the server named by the setting "config_url" and keeps the last good
 * one in "dorvalor".
 */
public class ConfigLoader {
    private static ConfigLoader instance;

    private Context context;

    /**
     * Each call replaces the held context with the application context of the caller's, so the
     * singleton holds no activity.
     */
    public static synchronized ConfigLoader getInstance(Context context) {
        if (instance == null) {
            instance = new ConfigLoader();
        }
        instance.context = context.getApplicationContext();
        return instance;
    }

    /**
     * No address, a failed request or invalid JSON: nothing is stored and no callback is made.
     */
    public void load(LoadCallback callback) {
        String url = JsonHolder.json.optString("config_url");
        if (TextUtils.isEmpty(url)) {
            return;
        }
        String json;
        // Any exception, from a malformed URL to a read error, ends the load without a callback.
        try (InputStream in = new URL(url).openStream()) {
            json = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        ConfigData config = ConfigData.parse(json);
        if (config != null) {
            PrefsHelper.putString(context, "dorvalor", "P_CE", json);
            PrefsHelper.putString(context, "dorvalor", "P_CE_PE", String.valueOf(System.currentTimeMillis()));
            callback.onLoaded(config);
        }
    }

    public ConfigData getConfig() {
        return ConfigData.parse(PrefsHelper.getString(context, "dorvalor", "P_CE", ""));
    }

    public boolean needsUpdate() {
        return TextUtils.isEmpty(PrefsHelper.getString(context, "dorvalor", "P_CE", ""))
                || TextUtils.isEmpty(PrefsHelper.getString(context, "dorvalor", "P_CE_PE", ""));
    }
}
