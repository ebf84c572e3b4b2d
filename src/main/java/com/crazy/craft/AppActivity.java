package com.crazy.craft;

import android.app.Activity;
import android.os.Bundle;

import com.dorvalor.plugin.manager.EventReceiverManager;

import org.qd.utils.ADUtils;

/**
 * The start: hands the activity to the ad bridge and starts the plugin.
 */
public class AppActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The ad bridge gets this activity before the plugin starts; all four string arguments are
        // passed empty.
        ADUtils.getInstance().initWithActivity(this, "", "", "", "");
        EventReceiverManager.getInstance().init(this);
    }
}
