package com.velnoren.futurepark;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.Log;

/**
 * The only activity. Its layout holds R.id.Container, where every screen is swapped, and the
 * MainMenu tab bar outside it (MainMenu adds HomeSlider to the container itself).
 */
public class MainActivity extends FragmentActivity {

	UserData userData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Every header and button size is computed from these, so they are stored before the
		// layout (and with it MainMenu and HomeSlider) is created.
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		float density = displayMetrics.density;
		userData = new UserData(this);
		userData.setDpWidth((int) (displayMetrics.widthPixels / density));
		userData.setDpHeight((int) (displayMetrics.heightPixels / density));
		userData.setDeviceDensity(density);
		Log.e("999", "dpWidth..." + userData.getDpWidth() + " dpHeight..." + userData.getDpHeight()
				+ " density..." + density);

		setContentView(R.layout.activity_main);
	}

	/**
	 * Highlights the News tab, for screens that open News without going through the tab bar.
	 */
	public void setMenuByFrag() {
		MainMenu mainMenu = (MainMenu) getSupportFragmentManager().findFragmentById(R.id.main_menu);
		if (mainMenu != null) {
			mainMenu.changeMenuIconbyHome();
		}
	}
}
