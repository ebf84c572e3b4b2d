/*
 * Passes the action of every broadcast it receives to StatsDispatcher, which writes it to the log.
 */
package com.dorvalor.plugin.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ActionReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        StatsDispatcher.getInstance(context).dispatchAction(intent.getAction());
    }
}
