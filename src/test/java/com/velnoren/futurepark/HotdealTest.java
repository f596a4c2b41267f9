/*
 * Covers the Hot deal tab for a logged-in user: the device checks before the list, the list
 * itself, a deal's EventDetail with GET IT, its history detail, and a deal that runs out. Before
 * each openHotdeal, device() sets the Bluetooth LE feature and whether the adapter is on, and that
 * pair decides which alert appears. The detail and code dialog steps reuse EventTest's helpers;
 * for hot deals, event_or_hot is 1.
 */
package com.velnoren.futurepark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothManager;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The Hot deal tab: the device checks, the list, my history, GET IT and the history detail. */
@RunWith(RobolectricTestRunner.class)
public class HotdealTest {
	private MainActivity activity;

	@Before
	public void setUp() throws Exception {
		Screens.server();
		activity = Screens.start();
		Screens.logIn(activity);
	}

	private void device(boolean ble, boolean bluetoothOn) {
		// Sets what the checks read through Robolectric's shadows: whether the package manager
		// reports BLE, and whether the Bluetooth adapter is enabled.
		shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, ble);
		shadowOf(((BluetoothManager) activity.getSystemService(android.content.Context.BLUETOOTH_SERVICE))
				.getAdapter()).setEnabled(bluetoothOn);
	}

	private Hotdeal openHotdeal() throws Exception {
		activity.findViewById(R.id.imgbtnHotdeal).performClick();
		return Screens.waitFor(activity, Hotdeal.class);
	}

	@Test
	public void bluetoothChecksThroughTheBeaconLibrary() throws Exception {
		device(false, false);
		NewsTest.rowCount(openHotdeal(), R.id.listView1);
		// Without BLE, the alert states the version requirement. With BLE but Bluetooth off, it
		// becomes the enable prompt checked next.
		assertEquals("Request bluetooth version 4.0 or or later.", Screens.alertMessage());

		device(true, false);
		NewsTest.rowCount(openHotdeal(), R.id.listView1);
		assertEquals("Please enable bluetooth in settings", Screens.alertMessage());
		AlertDialog off = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Bluetooth not enabled", shadowOf(off).getTitle().toString());
		// Clearing earlier intents makes sure the next one read is the one the positive button
		// launched: the Bluetooth settings screen.
		shadowOf(activity).clearNextStartedActivities();
		off.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.idle();
		assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

		device(true, true);
		openHotdeal();
		// With both on, no device alert appears; the newest dialog is a ProgressDialog instead.
		assertTrue("no device alert", ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog);
	}

	@Test
	public void hotDealGetItHistoryAndOutOfStock() throws Exception {
		device(true, true);
		Hotdeal hotdeal = openHotdeal();
		assertEquals("Hot Deal", Screens.textOf(hotdeal, R.id.txt_section));
		// On Hot Deal the exit button is hidden, while the detail screens below use theirs to go
		// back.
		assertEquals(View.INVISIBLE, hotdeal.getView().findViewById(R.id.exit_section).getVisibility());
		assertEquals("ชานมไข่มุก ซื้อ 1 แถม 1", NewsTest.rowTopic(hotdeal, R.id.listView1, 0));
		assertEquals("จอดรถฟรีทั้งวัน", NewsTest.rowTopic(hotdeal, R.id.listView1, 1));

		EventDetail detail = EventTest.openRow(activity, hotdeal, R.id.listView1, 1, EventDetail.class);
		assertEquals("Hot Deal Detail", Screens.textOf(detail, R.id.txt_section));
		assertEquals("จอดรถฟรีทั้งวัน", Screens.textOf(detail, R.id.text_listview_item_title));
		assertEquals("มีสิทธิ์เดียวสำหรับวันนี้", Screens.textOf(detail, R.id.txt_des));
		// This deal has no place or date, so both rows are GONE, here and in the history detail.
		assertEquals(View.GONE, detail.getView().findViewById(R.id.linearlayout_place).getVisibility());
		assertEquals(View.GONE, detail.getView().findViewById(R.id.linearlayout_date).getVisibility());
		EventTest.getIt(detail);
		assertEquals("Congratulations! / HD12-0001", EventTest.codeDialog());
		Screens.latestDialog().dismiss();
		Screens.click(detail, R.id.exit_section);

		// The history list's first row is the code just received, HD12-0001.
		Screens.click(Screens.waitFor(activity, Hotdeal.class), R.id.btn_login_facebook);
		EventHistoryDetail history = EventTest.openRow(activity, hotdeal, R.id.listViewHistory, 0,
				EventHistoryDetail.class);
		assertEquals("Hot Deal History Detail", Screens.textOf(history, R.id.txt_section));
		assertEquals("จอดรถฟรีทั้งวัน", Screens.textOf(history, R.id.text_listview_item_title));
		assertEquals(View.GONE, history.getView().findViewById(R.id.linearlayout_place).getVisibility());
		assertEquals("HD12-0001", Screens.textOf(history, R.id.button1));
		Screens.click(history, R.id.exit_section);

		// As user 2, row 1 now has nothing left: GET IT shows no code dialog, and the next tap
		// shows out of stock.
		new UserData(activity).setUser_id("2");
		Screens.click(Screens.waitFor(activity, Hotdeal.class), R.id.button1);
		detail = EventTest.openRow(activity, hotdeal, R.id.listView1, 1, EventDetail.class);
		EventTest.getIt(detail);
		assertEquals(null, EventTest.codeDialog());
		Screens.click(detail, R.id.button1);
		assertEquals("ขออภัยค่ะ / สินค้าหมดค่ะ", EventTest.codeDialog());
	}

	@Test
	public void unknownHotDealDetailsShowNothing() throws Exception {
		// Both detail types stay blank for unknown id 999 when event_or_hot is 1.
		EventTest.showEmptyDetail(activity, EventDetail.class, 1, "999");
		EventTest.showEmptyDetail(activity, EventHistoryDetail.class, 1, "999");
	}
}
