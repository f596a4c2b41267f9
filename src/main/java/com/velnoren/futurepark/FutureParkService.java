package com.velnoren.futurepark;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

/**
 * A started service (MyReceiver starts it) that asks the system to keep it running.
 */
public class FutureParkService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i("FutureParkService", "onStartCommand");
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
