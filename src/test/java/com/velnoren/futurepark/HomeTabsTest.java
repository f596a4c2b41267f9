/*
 * Checks MainActivity's home screen and bottom tab bar: the HomeSlider banners that appear once
 * loaded, what a banner tap opens, the static fallback image when there is no network or the load
 * fails, and which fragment each tab shows depending on login. Tab state is read back from the
 * views. label reads the text colour of a label inside main_menu: white for the selected tab,
 * 0xFF808080 for the others. icon reads which drawable resource an ImageButton was created from.
 * hit searches the log for a screen name and is also used by AccountTest.
 */
package com.velnoren.futurepark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** Home banners, a banner tap and the tab bar's gate. */
@RunWith(RobolectricTestRunner.class)
public class HomeTabsTest {
	/**
	 * TABS and LABELS run in parallel: LABELS[i] is the label that turns white when TABS[i] is
	 * tapped, so the loops check a tab and its label by the same index.
	 */
	private static final int[] TABS = { R.id.imgbtnNews, R.id.imgbtnCard, R.id.imgbtnHotdeal, R.id.imgbtnMore };
	private static final int[] LABELS = { R.id.profile_point, R.id.textView3, R.id.tv_topic, R.id.textView5 };

	@Before
	public void setUp() throws Exception {
		Screens.server();
	}

	@Test
	public void bannersShowAfterTheDelayAndATapOpensLoginOrNews() throws Exception {
		MainActivity activity = Screens.start();
		HomeSlider home = slidesShown(activity);
		// slides moves the slider to each position itself, so auto-advance cannot change the order
		// it reports.
		assertEquals(Arrays.asList("มหกรรมลดกลางปี ทุกชั้น", "สมัครสมาชิกวันนี้ รับคะแนนสองเท่า", "ศูนย์อาหารใหม่ ชั้น 3"), slides(home));
		// imageView1 is the static fallback image and must be GONE once the banners have loaded.
		assertEquals(View.GONE, home.imageView1.getVisibility());
		assertTrue(hit("HomeSlide"));

		// While logged out, a banner tap leads to Login, and the Home label stays highlighted.
		home.homeSlider.getCurrentSlider().getView().performClick();
		Screens.waitFor(activity, Login.class);
		assertEquals(Color.WHITE, label(activity, R.id.text_listview_item_unit));

		Screens.logIn(activity);
		tap(activity, R.id.imgbtnHome);
		// Once logged in, the same tap opens News and moves the highlight: the News label turns
		// white, the News icon becomes news_r, and the Home icon returns to plain home.
		slidesShown(activity).homeSlider.getCurrentSlider().getView().performClick();
		Screens.waitFor(activity, News.class);
		assertEquals(Color.WHITE, label(activity, R.id.profile_point));
		assertEquals(R.drawable.news_r, icon(activity, R.id.imgbtnNews));
		assertEquals(R.drawable.home, icon(activity, R.id.imgbtnHome));
	}

	@Test
	public void recreatingTheActivityKeepsOneHomeScreen() throws Exception {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		Screens.idle();
		// recreate() rebuilds the activity from its saved fragment state; exactly one HomeSlider
		// may exist afterwards, not a restored one plus a new one.
		controller.recreate();
		Screens.idle();
		int homes = 0;
		for (Fragment f : controller.get().getSupportFragmentManager().getFragments()) {
			if (f instanceof HomeSlider) homes++;
		}
		assertEquals(1, homes);
	}

	@Test
	public void noConnectionShowsTheStaticImageAndOnlyTheAlert() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the connection check fail from launch.
		shadowOf(cm).setActiveNetworkInfo(null);
		MainActivity activity = Screens.start();
		HomeSlider home = Screens.waitFor(activity, HomeSlider.class);
		assertStaticImage(home);
		assertEquals("Please check your internet connection and try again.", Screens.alertMessage());

		Screens.logIn(activity);
		for (int i = 0; i < TABS.length; i++) {
			int shown = ShadowDialog.getShownDialogs().size();
			tap(activity, TABS[i]);
			// Each tab tap adds exactly one dialog, the connection alert. HomeSlider stays on top,
			// Home stays white, and the tapped tab's label stays grey.
			assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
			assertEquals("Please check your internet connection and try again.", Screens.alertMessage());
			assertTrue(Screens.top(activity) instanceof HomeSlider);
			assertEquals(Color.WHITE, label(activity, R.id.text_listview_item_unit));
			assertEquals(0xFF808080, label(activity, LABELS[i]));
		}
	}

	@Test
	public void aFailedLoadShowsTheStaticImageOnly() throws Exception {
		// Class.forName finds the server class at run time; stopServer and main are static, hence
		// invoke(null).
		Class<?> server = Class.forName("FutureParkServer");
		server.getMethod("stopServer").invoke(null);
		try {
			final HomeSlider home = Screens.waitFor(Screens.start(), HomeSlider.class);
			// The hidden progress bar shows that the load attempt is over.
			Screens.waitUntil(() -> home.progressBar1.getVisibility() == View.INVISIBLE);
			assertStaticImage(home);
			assertEquals(View.INVISIBLE, home.homeSlider.getVisibility());
			// Unlike a missing connection, a failed load shows no dialog at all.
			assertTrue(ShadowDialog.getShownDialogs().isEmpty());
		} finally {
			// The finally block restarts the server on the port taken from R.string.MY_URL, so
			// later tests find it running even when an assertion here fails.
			String port = String.valueOf(Uri.parse(RuntimeEnvironment.getApplication()
					.getString(R.string.MY_URL)).getPort());
			server.getMethod("main", String[].class).invoke(null, (Object) new String[] { port });
		}
	}

	@Test
	public void tabsShowLoginLoggedOutTheirScreenLoggedInAndHomeClearsTheBackStack() throws Exception {
		MainActivity activity = Screens.start();
		Class<?>[] screens = { News.class, Card.class, Hotdeal.class, More.class };
		String[] hits = { "News Menu", "Member Card", "Hot Deal List", "More" };
		for (int i = 0; i < TABS.length; i++) {
			tap(activity, TABS[i]);
			// While logged out, every tab opens Login, tagged "login", highlights the tapped tab's
			// label, and greys Home.
			assertEquals("login", Screens.waitFor(activity, Login.class).getTag());
			assertEquals(Color.WHITE, label(activity, LABELS[i]));
			assertEquals(0xFF808080, label(activity, R.id.text_listview_item_unit));
		}
		Screens.logIn(activity);
		for (int i = 0; i < TABS.length; i++) {
			tap(activity, TABS[i]);
			// asSubclass turns the Class<?> into the Fragment type that waitFor expects, and
			// throws ClassCastException if it is not one.
			Screens.waitFor(activity, screens[i].asSubclass(android.support.v4.app.Fragment.class));
			assertEquals(Color.WHITE, label(activity, LABELS[i]));
			assertTrue(hits[i], hit(hits[i]));
		}
		// set1 on More opens FloorPlan as a single back stack entry; Home must then empty the back
		// stack and restore the home icons.
		Screens.click(Screens.top(activity), R.id.set1);
		Screens.waitFor(activity, FloorPlan.class);
		assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());

		tap(activity, R.id.imgbtnHome);
		Screens.waitFor(activity, HomeSlider.class);
		assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
		assertEquals(R.drawable.home_r, icon(activity, R.id.imgbtnHome));
		assertEquals(R.drawable.more, icon(activity, R.id.imgbtnMore));
		assertEquals(0xFF808080, label(activity, R.id.textView5));
	}

	/** The slides' titles in order (the slider may have moved on by the time it shows). */
	static List<String> slides(HomeSlider home) {
		List<String> titles = new ArrayList<String>();
		// Three positions, matching the three titles asserted above; passing false jumps to each
		// slide without animating.
		for (int i = 0; i < 3; i++) {
			home.homeSlider.setCurrentPosition(i, false);
			titles.add(home.homeSlider.getCurrentSlider().getDescription());
		}
		return titles;
	}

	static HomeSlider slidesShown(MainActivity activity) throws Exception {
		final HomeSlider home = Screens.waitFor(activity, HomeSlider.class);
		Screens.waitUntil(() -> home.homeSlider.getVisibility() == View.VISIBLE);
		return home;
	}

	private static void assertStaticImage(HomeSlider home) {
		assertEquals(View.VISIBLE, home.imageView1.getVisibility());
		assertEquals(R.drawable.main, shadowOf(home.imageView1.getDrawable()).getCreatedFromResId());
	}

	private static void tap(MainActivity activity, int id) {
		activity.findViewById(id).performClick();
		Screens.idle();
	}

	private static int label(MainActivity activity, int id) {
		return ((TextView) activity.findViewById(R.id.main_menu).findViewById(id)).getCurrentTextColor();
	}

	private static int icon(MainActivity activity, int id) {
		return shadowOf(((ImageButton) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	static boolean hit(String screen) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GA-standin")) {
			// The pattern matches a message containing &cd= followed by the name and then a comma
			// or closing brace. Pattern.quote keeps a name such as "News Menu" literal, and the
			// final character class stops "More" from matching inside a longer name.
			if (item.msg.matches(".*&cd=" + java.util.regex.Pattern.quote(screen) + "[,}].*")) {
				return true;
			}
		}
		return false;
	}
}
