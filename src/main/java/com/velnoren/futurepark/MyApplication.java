package com.velnoren.futurepark;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

/**
 * The application class named in the manifest. It keeps the one analytics Tracker of the app.
 */
public class MyApplication extends ConfigUniversal {

	private Tracker mTracker;

	/**
	 * Made on the first call, then the same Tracker is returned to every screen.
	 */
	synchronized public Tracker getDefaultTracker() {
		if (mTracker == null) {
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
			mTracker = analytics.newTracker("UA-00000000-0");
		}
		return mTracker;
	}
}
