/*
 * Exercises the event screens reached from the News grid while logged in: the Event list with its
 * history list, EventDetail with GET IT, and EventHistoryDetail. HotdealTest and MemberCardTest
 * reuse the static helpers openRow, getIt, codeDialog and showEmptyDetail. getIt confirms the
 * redeem prompt and waits out the progress dialog; codeDialog then reads the header and code of
 * whatever dialog is newest. Tests change the stored user id with UserData.setUser_id to act as a
 * second member, and use Screens.serverDown and Screens.server to make requests fail and then
 * succeed again.
 */
package com.velnoren.futurepark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Events from the News hub: the list, my history, the detail with GET IT and the history detail. */
@RunWith(RobolectricTestRunner.class)
public class EventTest {
	private MainActivity activity;

	@Before
	public void setUp() throws Exception {
		Screens.server();
		activity = Screens.start();
		Screens.logIn(activity);
	}

	/** Taps a row and waits until the detail (EventDetail or EventHistoryDetail) shows its item. */
	static <T extends Fragment> T openRow(MainActivity activity, Fragment list, int listId, int row,
			Class<T> type) throws Exception {
		// linearlayout_eventgetit_content is passed as the view whose appearance shows that the
		// detail has loaded its item.
		return Screens.openRow(activity, list, listId, row, type, R.id.linearlayout_eventgetit_content);
	}

	/** Taps GET IT, says Yes to "Do you want to Redeem ?" and waits until the request is done. */
	static void getIt(Fragment detail) throws Exception {
		// button1 is GET IT. When the detail holds no code yet, a tap asks for confirmation first.
		Screens.click(detail, R.id.button1);
		assertEquals("Do you want to Redeem ?", Screens.alertMessage());
		// Yes starts the request; idle runs the queued main-thread work, so the wait below can see
		// a progress dialog if one was posted.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Screens.idle();
		Screens.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// The wait ends once the newest dialog is no longer a showing ProgressDialog,
				// whether the reply was a code, nothing, or an error alert.
				return !(Screens.latestDialog() instanceof ProgressDialog && Screens.latestDialog().isShowing());
			}
		});
	}

	/** "header / code" of the code dialog, or null when the newest dialog is not one. */
	static String codeDialog() {
		Dialog d = Screens.latestDialog();
		// An absent or dismissed dialog gives null, and so does one without a btnCode view, such
		// as a plain alert.
		TextView code = d == null || !d.isShowing() ? null : (TextView) d.findViewById(R.id.btnCode);
		return code == null ? null
				: ((TextView) d.findViewById(R.id.textdialogheader)).getText() + " / " + code.getText();
	}

	/**
	 * Shows a detail screen for id as a list row does, waits until its loading dialog is gone and
	 * checks that no content is shown.
	 */
	static void showEmptyDetail(MainActivity activity, Class<? extends Fragment> type, int eventOrHot,
			String id) throws Exception {
		Bundle args = new Bundle();
		args.putInt("event_or_hot", eventOrHot);
		args.putString("id", id);
		// Class.newInstance needs the detail fragment to have an accessible no-argument
		// constructor.
		Fragment detail = Screens.openLoaded(activity, type.newInstance(), args);
		// The content is INVISIBLE, not GONE: when no item arrives it keeps its place but stays
		// hidden.
		assertEquals(View.INVISIBLE, detail.getView().findViewById(R.id.linearlayout_eventgetit_content)
				.getVisibility());
	}

	private Event openEvents() throws Exception {
		// Events is cell 3 of the News grid.
		Screens.tapRow(NewsTest.openNews(activity), R.id.gridView1, 3);
		return Screens.waitFor(activity, Event.class);
	}

	@Test
	public void eventListGetItShowsCodeOnceAndHistoryShowsIt() throws Exception {
		Event event = openEvents();
		assertEquals("เทศกาลสงกรานต์ สาดความสุข", NewsTest.rowTopic(event, R.id.listView1, 0));
		assertEquals("ชิงโชคของรางวัลใหญ่", NewsTest.rowTopic(event, R.id.listView1, 2));
		// Before any GET IT, the history list has no rows.
		assertEquals(0, NewsTest.rowCount(event, R.id.listViewHistory));
		assertSame("the Events screen stays open", event, Screens.top(activity));

		EventDetail detail = openRow(activity, event, R.id.listView1, 0, EventDetail.class);
		assertEquals("Event Detail", Screens.textOf(detail, R.id.txt_section));
		assertEquals("เทศกาลสงกรานต์ สาดความสุข", Screens.textOf(detail, R.id.text_listview_item_title));
		assertEquals("ลานกิจกรรม ชั้น G", Screens.textOf(detail, R.id.txt_place));
		assertEquals("13-15 เม.ย.", Screens.textOf(detail, R.id.txt_date));
		assertEquals("กด GET IT เพื่อรับคูปองเครื่องดื่มฟรี", Screens.textOf(detail, R.id.txt_des));
		assertEquals(View.VISIBLE, detail.getView().findViewById(R.id.button1).getVisibility());

		// The first GET IT for row 0 gives user 1 the code EV1-0001.
		getIt(detail);
		assertEquals("Congratulations! / EV1-0001", codeDialog());
		Screens.latestDialog().dismiss();
		// A second tap on a detail that already holds its code shows the code dialog again from
		// what the detail kept: exactly one more dialog, and no progress dialog from a new
		// request.
		int shown = ShadowDialog.getShownDialogs().size();
		Screens.click(detail, R.id.button1);
		assertEquals("Congratulations! / EV1-0001", codeDialog());
		assertEquals("only the code dialog, no new request", shown + 1, ShadowDialog.getShownDialogs().size());

		Screens.click(detail, R.id.exit_section);
		assertSame(event, Screens.waitFor(activity, Event.class));
		// This tap brings up the history list, whose first row is the code just received.
		Screens.click(event, R.id.btn_login_facebook);
		EventHistoryDetail history = openRow(activity, event, R.id.listViewHistory, 0, EventHistoryDetail.class);
		assertEquals("Event History Detail", Screens.textOf(history, R.id.txt_section));
		assertEquals("เทศกาลสงกรานต์ สาดความสุข", Screens.textOf(history, R.id.text_listview_item_title));
		assertEquals("ลานกิจกรรม ชั้น G", Screens.textOf(history, R.id.txt_place));
		assertEquals("EV1-0001", Screens.textOf(history, R.id.button1));
	}

	@Test
	public void getItHiddenWithoutCodesAndOutOfStockShownOnNextTap() throws Exception {
		Event event = openEvents();
		EventDetail detail = openRow(activity, event, R.id.listView1, 1, EventDetail.class);
		// Row 1 has no codes to give, so GET IT is removed from the layout entirely.
		assertEquals(View.GONE, detail.getView().findViewById(R.id.button1).getVisibility());
		Screens.click(detail, R.id.exit_section);

		// Acting as user 2 first lets someone else take row 2's code, EV3-0001, before user 1
		// tries.
		new UserData(activity).setUser_id("2");
		detail = openRow(activity, event, R.id.listView1, 2, EventDetail.class);
		getIt(detail);
		assertEquals("Congratulations! / EV3-0001", codeDialog());
		Screens.latestDialog().dismiss();
		Screens.click(detail, R.id.exit_section);

		new UserData(activity).setUser_id("1");
		detail = openRow(activity, event, R.id.listView1, 2, EventDetail.class);
		getIt(detail);
		// With the stock gone, the request itself shows no code dialog; the out-of-stock dialog
		// appears only on the next GET IT tap.
		assertEquals(null, codeDialog());
		Screens.click(detail, R.id.button1);
		assertEquals("ขออภัยค่ะ / สินค้าหมดค่ะ", codeDialog());
	}

	@Test
	public void unknownOrUnloadedEventDetailsShowNothing() throws Exception {
		// An unknown id, 999, must leave both detail types blank.
		showEmptyDetail(activity, EventDetail.class, 0, "999");
		showEmptyDetail(activity, EventHistoryDetail.class, 0, "999");
		// With the server down, even a known id, 1, loads nothing.
		Screens.serverDown();
		showEmptyDetail(activity, EventDetail.class, 0, "1");
	}

	@Test
	public void failedGetItIsToldAndCanBeTriedAgain() throws Exception {
		EventDetail detail = openRow(activity, openEvents(), R.id.listView1, 0, EventDetail.class);
		Screens.serverDown();
		getIt(detail);
		// The failed request ends in the connection alert instead of a code. After the server is
		// back, the same detail asks again and redeems normally.
		assertEquals("Please check your internet connection and try again.", Screens.alertMessage());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		Screens.server();
		getIt(detail);
		assertEquals("Congratulations! / EV1-0001", codeDialog());
	}
}
