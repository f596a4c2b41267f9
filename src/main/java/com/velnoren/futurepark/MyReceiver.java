/*
 * Starts FutureParkService whenever this receiver gets a broadcast, passing along nothing from the
 * incoming intent.
 */
package com.velnoren.futurepark;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MyReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent service1 = new Intent(context, FutureParkService.class);
        context.startService(service1);
    }
}
