/*
 * Robolectric tests of the More tab, its floor plans, and the settings menu with its password,
 * language, card and log-out screens. setUp resets the server replacement, starts MainActivity and
 * writes a logged-in member straight into UserData. The helpers more() and settings() chain the
 * navigation from the tab bar. touch() sends a touch-down, because the settings rows react to that
 * rather than to clicks. logOut, answer and button drive the dialogs. Assertions on stored values
 * read a new UserData, so they check what was persisted, not the field held in the test.
 */
package com.velnoren.futurepark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/** More, floor plans and the settings screens, reached from the More tab. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	private MainActivity activity;
	/**
	 * Kept so that tests can change login flags midway; reads always use a new UserData.
	 */
	private UserData user;

	@Before
	public void setUp() throws Exception {
		Screens.server();
		activity = Screens.start();
		// Logging in is AccountTest's job; here the login it stores.
		user = new UserData(activity);
		user.setUser_id("1");
		// The password test later logs in again with this email.
		user.setEmail("member@example.com");
		user.setLogin(true);
	}

	@Test
	public void moreShowsTheMallInThaiAndOpensFloorPlans() throws Exception {
		More more = more();
		assertEquals("เคาน์เตอร์ Contact Center Point ชั้น G", Screens.textOf(more, R.id.text_listview_item_unit));
		assertEquals("10.30 - 21.30 น.", Screens.textOf(more, R.id.textView3));
		// Exit is hidden on More, which is reached straight from the tab bar.
		assertEquals(View.INVISIBLE, more.getView().findViewById(R.id.exit_section).getVisibility());
		assertTrue(HomeTabsTest.hit("More"));

		Screens.click(more, R.id.set1);
		FloorPlan floors = Screens.waitFor(activity, FloorPlan.class);
		ListView list = (ListView) floors.getView().findViewById(R.id.evetListView);
		assertEquals(5, list.getAdapter().getCount());
		assertTrue(HomeTabsTest.hit("Floor Plan List"));
		String[] names = { "Floor-B", "Floor-3" };
		String[] pages = { "floor_b", "floor_3" };
		for (int i = 0; i < 2; i++) {
			// i*4 taps rows 0 and 4, the first and last of the five; for i=1 this is row 4,
			// "Floor-3" and floor_3.php.
			Screens.tapRow(floors, R.id.evetListView, i * 4);
			FloorPlanWebView floor = Screens.waitFor(activity, FloorPlanWebView.class);
			assertEquals(names[i], Screens.textOf(floor, R.id.txt_section));
			assertEquals("https://www.shoppingmall.example/floorplan/" + pages[i] + ".php",
					shadowOf((WebView) floor.getView().findViewById(R.id.webview_floor)).getLastLoadedUrl());
			assertTrue(HomeTabsTest.hit("Floor Plan | " + names[i]));
			// Returning to FloorPlan first is needed, because the next tapRow looks up the list on
			// that screen.
			Screens.click(floor, R.id.exit_section);
			Screens.waitFor(activity, FloorPlan.class);
		}
	}

	@Test
	public void settingsRowsOpenTheirScreensAndExitReturnsToMore() throws Exception {
		SettingMenu menu = settings();
		assertTrue(HomeTabsTest.hit("Setting Menu"));
		int[] rows = { R.id.menu1, R.id.menu2, R.id.menu3 };
		// The three arrays are parallel: index i pairs a menu row with its screen class and its
		// hit name.
		Class<?>[] screens = { SettingChangePass.class, SettingLanguage.class, SettingCard.class };
		String[] hits = { "Setting-Change Password", "Setting-Setting Language", "Setting-Card" };
		for (int i = 0; i < rows.length; i++) {
			touch(menu, rows[i]);
			Fragment screen = Screens.waitFor(activity, screens[i].asSubclass(Fragment.class));
			assertTrue(HomeTabsTest.hit(hits[i]));
			Screens.click(screen, R.id.exit_section);
			Screens.waitFor(activity, SettingMenu.class);
		}
		Screens.click(menu, R.id.exit_section);
		Screens.waitFor(activity, More.class);

		user.setFacebookLogin(true);
		// With the social login flag set, the change-password row is GONE on a newly opened menu.
		assertEquals(View.GONE, settings().getView().findViewById(R.id.menu1).getVisibility());
	}

	@Test
	public void changePasswordChecksThenTheServerKeepsTheNewOne() throws Exception {
		touch(settings(), R.id.menu1);
		SettingChangePass screen = Screens.waitFor(activity, SettingChangePass.class);
		assertEquals("ยืนยัน", Screens.textOf(screen, R.id.btn_submit));
		// Each case is old, new and confirm passwords, then the one expected message. The cases
		// run in order on the same screen: the invalid inputs first, then server down, then a
		// wrong old password, and the successful change last, because it changes the stored
		// password.
		String[][] cases = { { "secret1", "", "", "Please use the characters a-z, 0-9." },
				{ "secret1", "new pass", "new pass", "Please use the characters a-z, 0-9." },
				{ "secret1", "newpass1", "newpass2", "Your password and confirmation password do not match." },
				{ "secret1", "newpass1", "newpass1", "Please check your internet connection and try again." },
				{ "secret2", "newpass1", "newpass1", "Fail!, Please try again" },
				{ "secret1", "newpass1", "newpass1", "Complete!" } };
		for (String[] c : cases) {
			// Only the case expecting the connection message runs with the server stopped;
			// server() afterwards starts it again.
			boolean down = c[3].startsWith("Please check");
			if (down) Screens.serverDown();
			Screens.text(screen, R.id.edt_email, c[0]);
			Screens.text(screen, R.id.edt_password, c[1]);
			Screens.text(screen, R.id.edt_conpassword, c[2]);
			assertEquals(Arrays.asList(c[3]), AccountTest.submit(screen, R.id.btn_submit));
			if (down) Screens.server();
		}
		Screens.click(screen, R.id.exit_section);
		// Logging out and back in shows that the server itself kept the new password.
		logOut(Screens.waitFor(activity, SettingMenu.class));
		Login login = Screens.waitFor(activity, Login.class);
		Screens.text(login, R.id.edt_email, "member@example.com");
		Screens.text(login, R.id.edt_password, "secret1");
		// The old password "secret1" is now rejected.
		assertEquals(Arrays.asList("Your email or password is incorrect."), AccountTest.submit(login, R.id.btn_login));
		Screens.text(login, R.id.edt_password, "newpass1");
		Screens.click(login, R.id.btn_login);
		Screens.waitFor(activity, News.class);
	}

	@Test
	public void languageIsStoredOnYesRestoredOnNoAndUsedByLaterScreens() throws Exception {
		touch(settings(), R.id.menu2);
		SettingLanguage screen = Screens.waitFor(activity, SettingLanguage.class);
		RadioButton thai = (RadioButton) screen.getView().findViewById(R.id.radioButton1);
		RadioButton eng = (RadioButton) screen.getView().findViewById(R.id.radioButton2);
		// Thai is the starting choice while no other language is stored.
		assertTrue(thai.isChecked() && !eng.isChecked());

		eng.performClick();
		// Yes stores "eng" at once, and the submit button is relabelled in English.
		answer(screen, AlertDialog.BUTTON_POSITIVE);
		assertEquals("eng", new UserData(activity).getLanguage());
		assertEquals("Submit", Screens.textOf(screen, R.id.btn_submit));

		thai.performClick();
		assertTrue(thai.isChecked() && !eng.isChecked());
		// No puts the radio buttons back to the stored English choice and leaves the stored
		// language unchanged.
		answer(screen, AlertDialog.BUTTON_NEGATIVE);
		assertTrue(eng.isChecked() && !thai.isChecked());
		assertEquals("eng", new UserData(activity).getLanguage());

		Screens.click(screen, R.id.exit_section);
		Screens.click(Screens.waitFor(activity, SettingMenu.class), R.id.exit_section);
		More more = Screens.waitFor(activity, More.class);
		assertEquals("Contact Center Point Floor G", Screens.textOf(more, R.id.text_listview_item_unit));
		// Screens opened later read the stored language, including these hours and the home slides
		// below.
		assertEquals("10.30 AM. - 9.30 PM.", Screens.textOf(more, R.id.textView3));
		activity.findViewById(R.id.imgbtnHome).performClick();
		assertEquals(Arrays.asList("Mid-year sale on every floor", "Join today and earn double points",
				"New food court on level 3"), HomeTabsTest.slides(HomeTabsTest.slidesShown(activity)));
	}

	@Test
	public void cardLogoutClearsOnlyThatCardOnSubmit() throws Exception {
		linkCards();
		touch(settings(), R.id.menu3);
		SettingCard screen = Screens.waitFor(activity, SettingCard.class);
		Screens.click(screen, R.id.menu1);
		assertEquals("Logout Platinum Card ?", Screens.alertMessage());
		button(AlertDialog.BUTTON_NEGATIVE);
		// No on the platinum card prompt keeps the link and its person id.
		assertTrue(new UserData(activity).isPlatinumLogin());
		assertEquals("10001", new UserData(activity).getPers_personid_P());

		Screens.click(screen, R.id.menu1);
		button(AlertDialog.BUTTON_POSITIVE);
		UserData after = new UserData(activity);
		assertFalse(after.isPlatinumLogin());
		// The concatenation equals "" only when all three values are empty strings; a null would
		// add "null".
		assertEquals("", after.getPers_personid_P() + after.getPers_firstname_P() + after.getPers_point_now_P());
		assertTrue(after.isTeenLogin());
		assertEquals("20001", after.getPers_personid_T());

		Screens.click(screen, R.id.menu2);
		assertEquals("Logout Teen Card ?", Screens.alertMessage());
		button(AlertDialog.BUTTON_POSITIVE);
		after = new UserData(activity);
		assertFalse(after.isTeenLogin());
		assertEquals("", after.getPers_personid_T() + after.getPers_firstname_T() + after.getPers_point_history_T());
		// Logging out cards leaves the card screen on top.
		assertTrue(Screens.top(activity) instanceof SettingCard);
	}

	@Test
	public void logOutNoKeepsEverythingYesClearsTheUserAndCards() throws Exception {
		linkCards();
		SettingMenu menu = settings();
		touch(menu, R.id.menu4);
		Dialog dialog = Screens.latestDialog();
		assertEquals("ใช่", ((TextView) dialog.findViewById(R.id.button1)).getText().toString());
		// This dialog button closes the dialog and changes nothing stored, as the checks below
		// show.
		dialog.findViewById(R.id.btn_login_facebook).performClick();
		Screens.idle();
		assertFalse(dialog.isShowing());
		UserData kept = new UserData(activity);
		assertTrue(kept.isLogin() && kept.isPlatinumLogin() && kept.isTeenLogin());
		assertEquals("1", kept.getUser_id());
		assertTrue(Screens.top(activity) instanceof SettingMenu);

		user.setFacebookLogin(true);
		user.setLanguage("eng");
		// With English stored, the Yes label reads "Yes".
		assertEquals("Yes", logOut(settings()));
		assertEquals("login", Screens.waitFor(activity, Login.class).getTag());
		UserData gone = new UserData(activity);
		assertFalse(gone.isLogin() || gone.isFacebookLogin() || gone.isPlatinumLogin() || gone.isTeenLogin());
		assertEquals("", gone.getUser_id() + gone.getEmail() + gone.getPers_personid_P() + gone.getPers_personid_T());
		// The first log entry under that tag starts with "logOut", which shows the social logout
		// ran because its flag was set.
		assertTrue(ShadowLog.getLogsForTag("Facebook-standin").get(0).msg.startsWith("logOut"));
	}

	private More more() throws Exception {
		activity.findViewById(R.id.imgbtnMore).performClick();
		Screens.idle();
		return Screens.waitFor(activity, More.class);
	}

	private SettingMenu settings() throws Exception {
		Screens.click(more(), R.id.set2);
		return Screens.waitFor(activity, SettingMenu.class);
	}

	/** The settings rows act on the touch going down. */
	private static void touch(Fragment screen, int row) {
		// Only a down event is sent, at (0,0) with zero times, since the rows act on touch-down.
		screen.getView().findViewById(row).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		Screens.idle();
	}

	/** Taps Log out, then Yes; returns Yes's label. */
	private static String logOut(SettingMenu menu) {
		touch(menu, R.id.menu4);
		// The newest dialog is the one the touch opened; button1 is its Yes.
		TextView yes = (TextView) Screens.latestDialog().findViewById(R.id.button1);
		yes.performClick();
		Screens.idle();
		return yes.getText().toString();
	}

	private static void answer(SettingLanguage screen, int which) throws Exception {
		Screens.click(screen, R.id.btn_submit);
		assertEquals("Confirm", Screens.alertMessage());
		button(which);
	}

	private static void button(int which) {
		// The newest alert is the one that alertMessage waited for; idle runs the work that the
		// click handler posts.
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		Screens.idle();
	}

	/** Linking cards is MemberCardTest's job; here the two links it stores. */
	private void linkCards() {
		// The values match what the card screens clear, so the tests can check each one is
		// emptied.
		user.setPlatinumLogin(true);
		user.setPers_personid_P("10001");
		user.setPers_firstname_P("Kanya");
		user.setPers_point_now_P("1500");
		user.setTeenLogin(true);
		user.setPers_personid_T("20001");
		user.setPers_firstname_T("Tawan");
		user.setPers_point_history_T("0");
	}
}
