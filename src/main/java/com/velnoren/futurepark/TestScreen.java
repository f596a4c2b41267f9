/*
 * Shows the test_screen layout; its private helper creates an analytics tracker for the given
 * property id, sets the screen name and sends one click event with a custom parameter.
 */
package com.velnoren.futurepark;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class TestScreen extends Activity {
	
	View rootView;
	
	public static GoogleAnalytics analytics;
	public static Tracker tracker;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.test_screen);
		
	}
	
	private void addGoogleAnalytics(){
		
		analytics = GoogleAnalytics.getInstance(this);
		// Each call creates a new tracker and stores it in the static field, replacing any earlier
		// one.
		tracker = analytics.newTracker("UA-00000000-0");
		tracker.setScreenName("page01"); // page name that you'd like to see
		
		tracker.send(new HitBuilders.EventBuilder()
			.setCategory("UX")
			.setAction("click")
			.setLabel("help popup").set("aaaaa", "help popup dialog") //myDimension , my value
			.build());
		
	}
	
	
	
}
