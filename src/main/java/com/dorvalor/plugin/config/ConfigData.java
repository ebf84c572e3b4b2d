/*
 * Parses a config JSON into its ordered list of action names and its set of ad units. parse either
 * returns a fully filled instance or null, never a partial one.
 */
package com.dorvalor.plugin.config;

import com.dorvalor.plugin.core.model.AdUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * A config of the form {"actions": ["..."], "ad_units": ["id", ...]}.
 */
public class ConfigData {
    private final List<String> actions = new ArrayList<>();
    /**
     * A LinkedHashSet keeps the JSON order and drops a repeated id, because AdUnit equality goes
     * by id alone.
     */
    private final Set<AdUnit> adUnits = new LinkedHashSet<>();

    /**
     * Returns null for invalid JSON.
     */
    public static ConfigData parse(String json) {
        try {
            JSONObject object = new JSONObject(json);
            ConfigData config = new ConfigData();
            // getJSONArray throws when the key is missing or is not an array, so both keys are
            // required.
            JSONArray actions = object.getJSONArray("actions");
            for (int index = 0; index < actions.length(); ++index) {
                config.actions.add(actions.getString(index));
            }
            JSONArray adUnits = object.getJSONArray("ad_units");
            for (int index = 0; index < adUnits.length(); ++index) {
                config.adUnits.add(new AdUnit(adUnits.getString(index)));
            }
            return config;
        } catch (JSONException e) {
            return null;
        }
    }

    public List<String> getActions() {
        return actions;
    }

    public Set<AdUnit> getAdUnits() {
        return adUnits;
    }
}
