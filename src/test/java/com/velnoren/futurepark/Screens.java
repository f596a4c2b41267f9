package com.velnoren.futurepark;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * What the tests share: the server replacement on MY_URL's port, MainActivity started as the
 * launcher starts it, and waits for the screens' AsyncTasks (their background work runs on real
 * threads; onPostExecute runs when the main looper is idled).
 */
final class Screens {
	private static boolean serverStarted;

	private Screens() {
	}

	/**
	 * Starts the server replacement once, on the port MY_URL names, then puts its data back as
	 * loaded for each test.
	 */
	static void server() throws Exception {
		Class<?> server = Class.forName("FutureParkServer");
		if (serverStarted) {
			server.getMethod("reset").invoke(null);
		} else {
			String port = String.valueOf(Uri.parse(RuntimeEnvironment.getApplication()
					.getString(R.string.MY_URL)).getPort());
			server.getMethod("main", String[].class).invoke(null, (Object) new String[] { port });
			serverStarted = true;
		}
	}

	/** Stops the server replacement, so that requests fail; the next server() starts it again. */
	static void serverDown() throws Exception {
		Class.forName("FutureParkServer").getMethod("stopServer").invoke(null);
		serverStarted = false;
	}

	static MainActivity start() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		return activity;
	}

	/** The login that Login stores (AccountTest covers Login itself): the seeded user, uid 1. */
	static void logIn(Context context) {
		UserData user = new UserData(context);
		user.setUser_id("1");
		user.setLogin(true);
	}

	/**
	 * Adds the screen with these arguments on top, as a list row opens it, and returns it once its
	 * loading dialog has closed.
	 */
	static <T extends Fragment> T openLoaded(FragmentActivity activity, T screen, Bundle args) throws Exception {
		screen.setArguments(args);
		activity.getSupportFragmentManager().beginTransaction().add(R.id.Container, screen).addToBackStack(null).commit();
		idle();
		final Dialog loading = latestDialog();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return !loading.isShowing();
			}
		});
		return screen;
	}

	/** Taps a row of the list listId and returns the detail it opens once contentId is shown. */
	static <T extends Fragment> T openRow(FragmentActivity activity, Fragment list, int listId, int row,
			Class<T> type, final int contentId) throws Exception {
		tapRow(list, listId, row);
		final T detail = waitFor(activity, type);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return detail.getView().findViewById(contentId).getVisibility() == View.VISIBLE;
			}
		});
		return detail;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper until the condition holds, for at most 15 seconds. */
	static void waitUntil(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			idle();
			Boolean ok;
			try {
				ok = condition.call();
			} catch (RuntimeException e) {
				ok = false;
			}
			if (Boolean.TRUE.equals(ok)) {
				return;
			}
			assertTrue("timed out waiting", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/** The screen on top of R.id.Container. */
	static Fragment top(FragmentActivity activity) {
		return activity.getSupportFragmentManager().findFragmentById(R.id.Container);
	}

	/** Waits until a screen of that class is on top, and returns it. */
	@SuppressWarnings("unchecked")
	static <T extends Fragment> T waitFor(final FragmentActivity activity, final Class<T> type) throws Exception {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				Fragment f = top(activity);
				return type.isInstance(f) && f.isResumed();
			}
		});
		return (T) top(activity);
	}

	static void click(Fragment screen, int id) {
		screen.getView().findViewById(id).performClick();
		idle();
	}

	static void text(Fragment screen, int id, String text) {
		((TextView) screen.getView().findViewById(id)).setText(text);
	}

	static String textOf(Fragment screen, int id) {
		return ((TextView) screen.getView().findViewById(id)).getText().toString();
	}

	/** Taps row `position` of the list or grid with that id, once its adapter holds the row. */
	static void tapRow(final Fragment screen, int id, final int position) throws Exception {
		final AdapterView<?> list = (AdapterView<?>) screen.getView().findViewById(id);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() > position;
			}
		});
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		idle();
	}

	/** The message of the newest alert dialog, once one is showing. */
	static String alertMessage() throws Exception {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
				return d != null && d.isShowing();
			}
		});
		CharSequence message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage();
		return message == null ? "" : message.toString();
	}

	static Dialog latestDialog() {
		return ShadowDialog.getLatestDialog();
	}
}
