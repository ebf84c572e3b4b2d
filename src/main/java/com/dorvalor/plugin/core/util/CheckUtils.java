package com.dorvalor.plugin.core.util;

import android.content.Context;

import com.dorvalor.plugin.manager.AreaConfig;

public class CheckUtils {

    /**
     * True where the stored area code equals AreaCode.expectedValue.
     */
    public static boolean isDisabled(Context context) {
        // With no stored area code the default 0 applies, so the plugin is not disabled.
        return PrefsHelper.getInt(context, "dorvalor", "area_code", AreaConfig.AreaCode.defaultValue) == AreaConfig.AreaCode.expectedValue;
    }
}
