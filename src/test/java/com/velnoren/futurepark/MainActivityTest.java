/*
 * Checks the state MainActivity reaches on launch: HomeSlider on top, the Home label white with
 * icon home_r, and screen metrics stored in UserData.
 */
package com.velnoren.futurepark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Before
	public void setUp() throws Exception {
		Screens.server();
	}

	@Test
	public void startShowsTabBarWithHomeAndTheSlider() throws Exception {
		MainActivity activity = Screens.start();

		assertTrue(Screens.top(activity) instanceof HomeSlider);
		TextView home = (TextView) activity.findViewById(R.id.text_listview_item_unit);
		assertEquals(Color.WHITE, home.getCurrentTextColor());
		UserData userData = new UserData(activity);
		// Only loose bounds are checked, a width above 50 dp and a positive density, since the
		// exact values depend on the emulated screen.
		assertTrue(userData.getDpWidth() > 50);
		assertTrue(userData.getDeviceDensity() > 0);
		assertEquals(R.drawable.home_r, shadowOf(((android.widget.ImageButton) activity
				.findViewById(R.id.imgbtnHome)).getDrawable()).getCreatedFromResId());
	}
}
