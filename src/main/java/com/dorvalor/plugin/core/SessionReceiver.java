/*
 * Adds one to the manager's daily count on each broadcast it receives, and stores today's date
 * with the new count.
 */
package com.dorvalor.plugin.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dorvalor.plugin.core.util.PrefsHelper;
import com.dorvalor.plugin.manager.EventReceiverManager;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Counts a session of the day, stored as "yyyyMMdd-count".
 */
public class SessionReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        EventReceiverManager manager = EventReceiverManager.getInstance();
        int count = manager.getDailyCount() + 1;
        manager.setDailyCount(count);
        // The date uses the device clock and default time zone, so a new count of 2 is stored as
        // today's yyyyMMdd followed by -2.
        String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
        PrefsHelper.putString(manager.getContext(), "dorvalor", "P_IL_O", today + "-" + count);
    }
}
