/*
 * Drives the Login and Register fragments of MainActivity under Robolectric and checks two things:
 * the alert text each submission produces, and what UserData holds afterwards. Each test starts
 * logged out on the News tab, which puts Login on top. logIn and register fill the form through
 * Screens.text and pass the tap to submit. submit returns only the alerts shown after its own tap,
 * so one form can be submitted many times in a row and each list holds just that attempt's
 * messages.
 */
package com.velnoren.futurepark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Log in and Register, reached from the News tab while logged out. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	private MainActivity activity;

	@Before
	public void setUp() throws Exception {
		// Screens.server() runs before the activity starts, so the first screens load with the
		// server available.
		Screens.server();
		activity = Screens.start();
		// While logged out, the News tab leads to Login; idle lets that transaction settle before
		// a test looks for the screen.
		activity.findViewById(R.id.imgbtnNews).performClick();
		Screens.idle();
	}

	@Test
	public void logInChecksTheFieldsAndStoresTheUser() throws Exception {
		Login login = Screens.waitFor(activity, Login.class);
		assertTrue(HomeTabsTest.hit("Login"));
		assertEquals(Arrays.asList("Please enter your Email"), logIn(login, "", "secret1"));
		assertEquals(Arrays.asList("Please enter your Password"), logIn(login, "member@example.com", ""));
		assertEquals(Arrays.asList("Your email or password is incorrect."), logIn(login, "member@example.com", "secret2"));
		// None of the three failed attempts may mark the user as logged in; only the secret1
		// submission below does, after which News comes up.
		assertFalse(new UserData(activity).isLogin());

		logIn(login, "member@example.com", "secret1");
		Screens.waitFor(activity, News.class);
		UserData user = new UserData(activity);
		assertTrue(user.isLogin());
		assertFalse(user.isFacebookLogin());
		// UserData must now hold id 1 for this account, alongside the email that was typed.
		assertEquals("1", user.getUser_id());
		assertEquals("member@example.com", user.getEmail());
	}

	@Test
	public void registerChecksEachFieldThenCreatesTheAccount() throws Exception {
		Screens.click(Screens.waitFor(activity, Login.class), R.id.btn_register);
		Register form = Screens.waitFor(activity, Register.class);
		// Every check runs, so an empty form stacks four alerts (the empty confirmation matches).
		assertEquals(Arrays.asList("Please enter your Last Name", "Please enter your First Name",
				"Please use the characters a-z, 0-9.", "Please re-enter your Email."),
				register(form, "", "", "", "", ""));
		// With every other field valid, each missing or wrong field gives exactly one alert.
		assertEquals(Arrays.asList("Please enter your Last Name"), register(form, "new_1@mail.example.com", "pass-1", "pass-1", "Mali", ""));
		assertEquals(Arrays.asList("Please enter your First Name"), register(form, "new_1@mail.example.com", "pass-1", "pass-1", "", "Dee"));
		assertEquals(Arrays.asList("Your password and confirmation password do not match."),
				register(form, "new_1@mail.example.com", "pass-1", "pass-2", "Mali", "Dee"));
		assertEquals(Arrays.asList("Please use the characters a-z, 0-9."), register(form, "new_1@mail.example.com", "pass 1", "pass 1", "Mali", "Dee"));
		// Three malformed emails: one with no dot after the @ part, one with no @ at all, and one
		// with nothing between @ and the dot.
		for (String email : new String[] { "new_1@mail", "new_1mail.example.com", "new_1@.com" }) {
			assertEquals(email, Arrays.asList("Please re-enter your Email."), register(form, email, "pass-1", "pass-1", "Mali", "Dee"));
		}
		// An address that is already registered passes the local checks, fails on submission, and
		// leaves Register on top so it can be edited.
		assertEquals(Arrays.asList("Register...Fail"), register(form, "member@example.com", "pass-1", "pass-1", "Mali", "Dee"));
		assertTrue(Screens.top(activity) instanceof Register);

		// A new address containing a dot and a plus passes; success shows the verification alert
		// and moves to Login, where the new account, id 3, can log in at once.
		assertEquals(Arrays.asList("Please verification your Email."), register(form, "new.1+a@mail.example.com", "pass-1", "pass-1", "Mali", "Dee"));
		Login login = Screens.waitFor(activity, Login.class);
		logIn(login, "new.1+a@mail.example.com", "pass-1");
		Screens.waitFor(activity, News.class);
		assertEquals("3", new UserData(activity).getUser_id());
	}

	@Test
	public void registerReplyAfterTheFormIsLeftOnlyShowsTheAlert() throws Exception {
		Screens.click(Screens.waitFor(activity, Login.class), R.id.btn_register);
		Register form = Screens.waitFor(activity, Register.class);
		Screens.text(form, R.id.edt_email, "new_2@mail.example.com");
		Screens.text(form, R.id.edt_password, "pass-2");
		Screens.text(form, R.id.edt_conpassword, "pass-2");
		Screens.text(form, R.id.edt_firstname, "Mali");
		Screens.text(form, R.id.edt_lastname, "Dee");
		List<Runnable> requests = new ArrayList<Runnable>();
		// The executor stores the AsyncTask's runnable instead of running it, so the test controls
		// timing: it runs the request, then pops Register before the result is handled on the main
		// thread.
		ShadowPausedAsyncTask.overrideExecutor(requests::add);
		form.getView().findViewById(R.id.btn_submit).performClick();
		requests.get(0).run();
		activity.getSupportFragmentManager().popBackStackImmediate();
		// The late reply still shows its alert, and Login stays on top.
		assertEquals("Please verification your Email.", Screens.alertMessage());
		assertTrue(Screens.top(activity) instanceof Login);
	}

	private List<String> logIn(Login login, String email, String password) throws Exception {
		// Both fields are rewritten before every tap, so text left over from an earlier attempt on
		// the same form never carries over.
		Screens.text(login, R.id.edt_email, email);
		Screens.text(login, R.id.edt_password, password);
		return submit(login, R.id.btn_login);
	}

	private List<String> register(Register form, String email, String password, String confirm, String first, String last) throws Exception {
		// All five fields are written each time. Note that the parameters take first name before
		// last name, while the empty-form alerts list Last Name first.
		Screens.text(form, R.id.edt_email, email);
		Screens.text(form, R.id.edt_password, password);
		Screens.text(form, R.id.edt_conpassword, confirm);
		Screens.text(form, R.id.edt_firstname, first);
		Screens.text(form, R.id.edt_lastname, last);
		return submit(form, R.id.btn_submit);
	}

	/** Taps the button and returns the messages of the alerts it shows, once any loading ends. */
	static List<String> submit(android.support.v4.app.Fragment screen, int button) throws Exception {
		// The dialog count before the tap lets the loop below pick out only the dialogs this tap
		// added.
		final int before = ShadowDialog.getShownDialogs().size();
		Screens.click(screen, button);
		// A ProgressDialog is also an AlertDialog, hence the extra check. The wait ends when there
		// is no dialog, the newest is a real alert, or the newest is no longer showing.
		Screens.waitUntil(() -> {
			Dialog last = ShadowDialog.getLatestDialog();
			return last == null || last instanceof AlertDialog && !(last instanceof android.app.ProgressDialog) || !last.isShowing();
		});
		List<String> messages = new ArrayList<String>();
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (Dialog d : shown.subList(before, shown.size())) {
			// Progress dialogs are left out, so only message alerts are returned, in the order
			// they were shown.
			if (!(d instanceof android.app.ProgressDialog)) {
				messages.add(String.valueOf(shadowOf((AlertDialog) d).getMessage()));
			}
		}
		return messages;
	}
}
