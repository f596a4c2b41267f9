/*
 * Runs the member card flows for user 1: choosing Platinum (menu1, type P) or Teen (menu2, type T)
 * on the Card tab, linking a 7-digit card number in CardRegister, the CardMenu rows and the
 * per-type fields UserData keeps, then redemption in Redem and RedemDetail and the Privilege
 * category screens. The helpers build on each other. link goes through cardTab and enter and waits
 * for CardMenu's adapter. redem and privilege then tap CardMenu row 0 or 1. product, confirm and
 * getItDialog act on one RedemDetail. Screen text is polled with Screens.waitUntil, and tearDown
 * clears Redem.active for every Redem still held by the fragment manager.
 */
package com.velnoren.futurepark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * The member card screens: the Card tab, linking a card (CardRegister), the card menu and its points,
 * redemption (Redem, RedemDetail) and privileges (Privilege, PrivilegeListView, PrivilegeDetail).
 */
@RunWith(RobolectricTestRunner.class)
public class MemberCardTest {
	private MainActivity a;

	@Before
	public void setUp() throws Exception {
		Screens.server();
		a = Screens.start();
	}

	/** Redem polls the stored points on a thread of its own while active: stop it. */
	@After
	public void tearDown() {
		// Every Redem in the fragment manager is stopped, not only the one on top.
		for (Fragment f : a.getSupportFragmentManager().getFragments()) {
			if (f instanceof Redem) {
				((Redem) f).active = false;
			}
		}
	}

	/** Logged in as uid 1 (Login is tested elsewhere), on the Card tab. */
	private Card cardTab() throws Exception {
		Screens.logIn(a);
		a.findViewById(R.id.imgbtnCard).performClick();
		return Screens.waitFor(a, Card.class);
	}

	/** Taps the Platinum (menu1) or Teen (menu2) row, types the number and taps OK. */
	private CardRegister enter(int row, String number) throws Exception {
		// row is the view id of a card row on the screen now on top, normally Card.
		Screens.click(Screens.top(a), row);
		CardRegister reg = Screens.waitFor(a, CardRegister.class);
		Screens.text(reg, R.id.edt_card_id, number);
		Screens.click(reg, R.id.btn_ok);
		return reg;
	}

	/** Links a card through the app and waits for its CardMenu rows. */
	private CardMenu link(int row, String number) throws Exception {
		cardTab();
		enter(row, number);
		final CardMenu menu = Screens.waitFor(a, CardMenu.class);
		// The wait ends once cardMenuListView has an adapter, which rows() and tapRow need before
		// reading or tapping rows.
		Screens.waitUntil(() -> ((ListView) menu.getView().findViewById(R.id.cardMenuListView)).getAdapter() != null);
		return menu;
	}

	private static String rowText(Fragment screen, int list, int position, int id) {
		ListView l = (ListView) screen.getView().findViewById(list);
		// getView(position, null, l) builds a fresh row view from the adapter, so a row can be
		// read whether or not it is laid out on screen.
		return ((TextView) l.getAdapter().getView(position, null, l).findViewById(id)).getText().toString();
	}

	/** The message of the dialog that follows the "loading..." one. */
	private static String reply() throws Exception {
		Screens.waitUntil(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			// A ProgressDialog is an AlertDialog too, so the wait skips the "loading..." dialog
			// and ends at the first showing alert that is not one.
			return !(d instanceof ProgressDialog) && d.isShowing();
		});
		return Screens.alertMessage();
	}

	/** Links the card through the app, then opens Redemption from its CardMenu. */
	private Redem redem(int row, String number) throws Exception {
		Screens.tapRow(link(row, number), R.id.cardMenuListView, 0);
		return Screens.waitFor(a, Redem.class);
	}

	private static void waitText(final Fragment screen, final int id, final String text) throws Exception {
		Screens.waitUntil(() -> text.equals(Screens.textOf(screen, id)));
	}

	/** Opens product row `row` of Redem and waits for its detail. */
	private RedemDetail product(Redem redem, int row) throws Exception {
		return EventTest.openRow(a, redem, R.id.listView1, row, RedemDetail.class);
	}

	/** Taps GET IT and Yes on the confirmation. */
	private static void confirm(RedemDetail d) throws Exception {
		Screens.click(d, R.id.button1);
		assertEquals("Do you want to Redeem ?", Screens.alertMessage());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// A showing progress dialog is also an AlertDialog, so a progress dialog that is up keeps
		// this waiting as well.
		Screens.waitUntil(() -> !ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	/** Header and code of the customdialog_getit dialog a GET IT tap shows. */
	private static String getItDialog(RedemDetail d) {
		// The newest dialog is read straight after the tap, so this only works where GET IT shows
		// the code or refusal dialog itself, without a request.
		Screens.click(d, R.id.button1);
		Dialog dialog = Screens.latestDialog();
		assertTrue(dialog.isShowing());
		return ((TextView) dialog.findViewById(R.id.textdialogheader)).getText() + " / "
				+ ((TextView) dialog.findViewById(R.id.btnCode)).getText();
	}

	/** The rows of a list once loaded, as "a: b; " for the views a, b... of each row. */
	private static String rows(final Fragment screen, int list, int... ids) throws Exception {
		final ListView l = (ListView) screen.getView().findViewById(list);
		Screens.waitUntil(() -> l.getAdapter() != null);
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < l.getAdapter().getCount(); i++) {
			for (int id : ids) {
				// Separator example: with ids (title, unit), a row reads "Redemption: 3 item; ".
				// ": " goes between a row's views, and "; " follows the value of the last id.
				s.append(rowText(screen, list, i, id)).append(id == ids[ids.length - 1] ? "; " : ": ");
			}
		}
		return s.toString();
	}

	/** Links the card through the app, then opens Privilege from its CardMenu. */
	private Privilege privilege(int row, String number) throws Exception {
		Screens.tapRow(link(row, number), R.id.cardMenuListView, 1);
		return Screens.waitFor(a, Privilege.class);
	}

	/** Taps a category and returns "title: topic; topic; " once its list has loaded. */
	private String category(Privilege p, int position) throws Exception {
		Screens.tapRow(p, R.id.gridView1, position);
		PrivilegeListView list = Screens.waitFor(a, PrivilegeListView.class);
		// The result is the section title followed by the topics of every row, e.g. "Gourmet Park:
		// 5% off at restaurants; ".
		return Screens.textOf(list, R.id.txt_section) + ": " + rows(list, R.id.listView1, R.id.text_listview_item_title);
	}

	private void back() throws Exception {
		Fragment top = Screens.top(a);
		Screens.click(top, R.id.exit_section);
		// The wait compares fragment identity, so back works whatever screen lies underneath.
		Screens.waitUntil(() -> Screens.top(a) != top);
	}

	@Test
	public void cardTabOpensRegisterForAnUnlinkedCardAndTheMenuForALinkedOne() throws Exception {
		Card card = cardTab();
		// With Teen marked as linked, menu2 goes straight to CardMenu, while Platinum, still
		// unlinked, opens CardRegister.
		new UserData(a).setTeenLogin(true); // linking is tested below

		Screens.click(card, R.id.menu1);
		CardRegister reg = Screens.waitFor(a, CardRegister.class);
		// The register screen carries type P and shows the Platinum card back as its example
		// image.
		assertEquals("P", reg.getArguments().getString("type_card"));
		assertEquals(R.drawable.platinum_back,
				shadowOf(((ImageView) reg.getView().findViewById(R.id.img_card_ex)).getDrawable()).getCreatedFromResId());
		Screens.click(reg, R.id.exit_section);
		Screens.waitFor(a, Card.class);

		Screens.click(card, R.id.menu2);
		CardMenu menu = Screens.waitFor(a, CardMenu.class);
		assertEquals("T", menu.getArguments().getString("type_card"));
		assertEquals("Teen Club", Screens.textOf(menu, R.id.txt_section));
	}

	@Test
	public void linkingACardStoresItUnderItsTypeAndOpensTheCardMenu() throws Exception {
		// 1234567 links as Platinum for person 10001, Kanya Meesuk. Only the P fields are filled;
		// Teen stays unlinked with an empty person id.
		CardMenu menu = link(R.id.menu1, "1234567");
		UserData u = new UserData(a);
		assertTrue(u.isPlatinumLogin());
		assertEquals("10001", u.getPers_personid_P());
		assertEquals("Kanya", u.getPers_firstname_P());
		assertEquals("Meesuk", u.getPers_lastname_P());
		assertFalse(u.isTeenLogin());
		assertEquals("", u.getPers_personid_T());
		assertEquals("P", menu.getArguments().getString("type_card"));
		assertEquals("Platinum", Screens.textOf(menu, R.id.txt_section));
		Screens.click(menu, R.id.exit_section); // Platinum leaves CardRegister underneath
		Screens.waitFor(a, CardRegister.class);
		Screens.click(Screens.top(a), R.id.exit_section);

		Screens.waitFor(a, Card.class);
		// Linking Teen afterwards fills the T fields and keeps the Platinum person id 10001.
		enter(R.id.menu2, "7654321");
		menu = Screens.waitFor(a, CardMenu.class);
		u = new UserData(a);
		assertTrue(u.isTeenLogin());
		assertEquals("20001", u.getPers_personid_T());
		assertEquals("Tawan", u.getPers_firstname_T());
		assertEquals("10001", u.getPers_personid_P());
		assertEquals("T", menu.getArguments().getString("type_card"));
		Screens.click(menu, R.id.exit_section); // Teen popped CardRegister first
		Screens.waitFor(a, Card.class);
	}

	@Test
	public void cardNumberCheckAndEachVerifyReply() throws Exception {
		cardTab();
		CardRegister reg = enter(R.id.menu1, "123456");
		// Six digits fail the length check on the device: the alert shows with no ProgressDialog
		// in front, so no request was sent.
		assertEquals("Input Member ID Last 7 character", Screens.alertMessage());
		assertFalse(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);

		String[][] replies = { { "9999999", "No card, Please re-enter your card number." },
				{ "2222222", "Your card is already exists, Please re-enter your card number." },
				{ "1111111", "Your card has expired" } };
		// The same form is reused for each reply, with the number retyped before every OK.
		for (String[] r : replies) {
			Screens.text(reg, R.id.edt_card_id, r[0]);
			Screens.click(reg, R.id.btn_ok);
			assertEquals(r[0], r[1], reply());
		}
		Screens.click(reg, R.id.exit_section);
		Screens.waitFor(a, Card.class);
		enter(R.id.menu2, "1234567"); // a Platinum number is no Teen card
		assertEquals("No card, Please re-enter your card number.", reply());
		UserData u = new UserData(a);
		// Failed checks store nothing: both link flags stay false, and both person ids are empty,
		// so their concatenation is "".
		assertFalse(u.isPlatinumLogin() || u.isTeenLogin());
		assertEquals("", u.getPers_personid_P() + u.getPers_personid_T());
	}

	@Test
	public void cardMenuStoresThePointsAndOpensRedemptionAndPrivilege() throws Exception {
		CardMenu menu = link(R.id.menu2, "7654321");
		// Linking Teen stores the points reported for the card: 300 now and 0 in history.
		assertEquals("300", new UserData(a).getPers_point_now_T());
		assertEquals("0", new UserData(a).getPers_point_history_T());
		assertEquals("Redemption: 3 item; Privilege: 6 item; ",
				rows(menu, R.id.cardMenuListView, R.id.text_listview_item_title, R.id.text_listview_item_unit));

		Screens.tapRow(menu, R.id.cardMenuListView, 0);
		Redem redem = Screens.waitFor(a, Redem.class);
		assertEquals("T", redem.getArguments().getString("type_card"));
		Screens.click(redem, R.id.exit_section);
		Screens.waitFor(a, CardMenu.class);
		Screens.tapRow(menu, R.id.cardMenuListView, 1);
		assertEquals("T", Screens.waitFor(a, Privilege.class).getArguments().getString("type_card"));
	}

	@Test
	public void redemptionListShowsNameBalanceAndTheCardsProducts() throws Exception {
		// Language "eng" makes the point unit read "Point"; tests that leave it unset read คะแนน.
		new UserData(a).setLanguage("eng");
		Redem redem = redem(R.id.menu1, "1234567");
		// The balance is polled because it is set after Redem is already on top.
		waitText(redem, R.id.profile_point, "1500 Point");
		assertEquals("Kanya", Screens.textOf(redem, R.id.profile_name));
		// Row 2 costs 5000 against a balance of 1500, so GET IT answers with the not-enough dialog
		// at once.
		Screens.tapRow(redem, R.id.listView1, 2);
		assertEquals("Cinema ticket for one: 300 Point; Spa voucher: 500 Point; Commemorative gold coin: 5000 Point; ",
				rows(redem, R.id.listView1, R.id.text_listview_item_title, R.id.txt_point));

		RedemDetail d = Screens.waitFor(a, RedemDetail.class);
		waitText(d, R.id.tv_topic, "Commemorative gold coin");
		assertEquals("5000 Point", Screens.textOf(d, R.id.tv_item_point));
		assertEquals("1500 Point", Screens.textOf(d, R.id.profile_point));
		assertEquals("Sorry! / Not enough point", getItDialog(d));
	}

	@Test
	public void redeemingGivesACodeAndLowersTheBalanceHereAndOnRedemption() throws Exception {
		Redem redem = redem(R.id.menu2, "7654321");
		waitText(redem, R.id.profile_point, "300 คะแนน");
		RedemDetail d = product(redem, 1);
		assertEquals("ชุดสมุดโน้ต", Screens.textOf(d, R.id.tv_topic));
		confirm(d);
		// Redeeming row 1 turns GET IT into the code RD202-5001, and the balance drops from 300 to
		// 180, a 120-point item.
		waitText(d, R.id.button1, "RD202-5001");
		assertEquals("180 คะแนน", Screens.textOf(d, R.id.profile_point));
		assertEquals("Congratulations! / RD202-5001", getItDialog(d));

		Screens.click(d, R.id.exit_section);
		Screens.waitFor(a, Redem.class);
		// Redem, underneath, picks up the lower balance through its own polling.
		waitText(redem, R.id.profile_point, "180 คะแนน");

		d = product(redem, 1); // its one item is gone now
		confirm(d);
		// The out-of-stock reply leaves GET IT unchanged and the balance at 180.
		assertEquals("GET IT", Screens.textOf(d, R.id.button1));
		assertEquals("ขออภัยค่ะ / สินค้าหมดค่ะ", getItDialog(d));
		assertEquals("180 คะแนน", Screens.textOf(d, R.id.profile_point));
	}

	@Test
	public void aFailedGetItIsToldAndATapBeforeTheReplyShowsNoCode() throws Exception {
		RedemDetail d = product(redem(R.id.menu2, "7654321"), 1);
		Screens.serverDown();
		Screens.click(d, R.id.button1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// With the server down, the confirmation leads to the connection alert, and GET IT keeps
		// its label.
		assertEquals("Please check your internet connection and try again.", reply());
		assertEquals("GET IT", Screens.textOf(d, R.id.button1));

		Screens.server();
		// LOCK is a static field, reached with setAccessible and get(null).
		Field lock = Class.forName("FutureParkServer").getDeclaredField("LOCK");
		lock.setAccessible(true);
		synchronized (lock.get(null)) { // the server replacement answers once this is let go
			Screens.click(d, R.id.button1); // asks again: the failed request may be tried again
			assertEquals("Do you want to Redeem ?", Screens.alertMessage());
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			Screens.idle();
			int shown = ShadowDialog.getShownDialogs().size();
			Screens.click(d, R.id.button1);
			// While the request is pending, another GET IT tap shows no dialog at all: no code and
			// no second confirmation.
			assertEquals(shown, ShadowDialog.getShownDialogs().size());
		}
		// Once the synchronized block lets LOCK go, the reply arrives and GET IT shows the code.
		waitText(d, R.id.button1, "RD202-5001");
	}

	/** RedemDetail of a product (0) or redemption (1) the server doesn't hold: nothing shows. */
	private void assertEmptyDetail(int eventOrHistory) throws Exception {
		Bundle args = new Bundle();
		args.putString("type_card", "P");
		args.putString("id_topic", "999");
		args.putInt("event_or_history", eventOrHistory);
		RedemDetail d = Screens.openLoaded(a, new RedemDetail(), args);
		// isShown is false when the view or any parent is not visible, so the check holds however
		// the content is hidden.
		assertFalse(d.getView().findViewById(R.id.linearlayout_eventgetit_content).isShown());
	}

	@Test
	public void redemptionDetailsThatGetNothingShowNothing() throws Exception {
		Screens.logIn(a);
		assertEmptyDetail(0);
		assertEmptyDetail(1);
		Screens.serverDown(); // the request fails: ""
		assertEmptyDetail(1);
	}

	@Test
	public void historyDetailShowsTheProductAndItsCode() throws Exception {
		Redem redem = redem(R.id.menu1, "1234567");
		// Redeeming product 0, worth 300 points, gives the history list a row for it.
		confirm(product(redem, 0));
		Screens.click(Screens.top(a), R.id.exit_section);
		Screens.waitFor(a, Redem.class);

		// This tap makes Redem show its history list.
		Screens.click(redem, R.id.btn_login_facebook);
		Screens.tapRow(redem, R.id.listViewHistory, 0);
		assertEquals("บัตรชมภาพยนตร์ 1 ที่นั่ง: 300 Point; ", rows(redem, R.id.listViewHistory, R.id.text_listview_item_title, R.id.txt_point));
		RedemDetail d = Screens.waitFor(a, RedemDetail.class);
		waitText(d, R.id.button1, "RD101-5001");
		assertEquals("Redemption History Detail", Screens.textOf(d, R.id.txt_section));
		assertEquals("บัตรชมภาพยนตร์ 1 ที่นั่ง", Screens.textOf(d, R.id.tv_topic));
		assertEquals("300 คะแนน", Screens.textOf(d, R.id.tv_item_point));
	}

	@Test
	public void balanceIsPointsLessSpentAndADearerProductIsRefused() throws Exception {
		link(R.id.menu1, "1234567");
		new UserData(a).setPers_point_history_P("1200"); // as if 1200 of the 1500 were spent
		Screens.tapRow(Screens.top(a), R.id.cardMenuListView, 0);
		Redem redem = Screens.waitFor(a, Redem.class);
		// The balance is points minus spent: 1500 - 1200 = 300.
		waitText(redem, R.id.profile_point, "300 คะแนน");

		RedemDetail d = product(redem, 1); // 500 > 300
		assertEquals("300 คะแนน", Screens.textOf(d, R.id.profile_point));
		assertEquals("ขออภัยค่ะ! / คะแนนไม่พอสำหรับการแลก", getItDialog(d));
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing()); // no confirmation, no request
		Screens.click(d, R.id.exit_section);

		Screens.waitFor(a, Redem.class);
		d = product(redem, 0); // 300 = 300 is enough
		Screens.click(d, R.id.button1);
		assertEquals("Do you want to Redeem ?", Screens.alertMessage());
	}

	@Test
	public void privilegeCategoriesListAndDetail() throws Exception {
		new UserData(a).setLanguage("eng");
		Privilege p = privilege(R.id.menu1, "1234567");
		assertEquals("Kanya", Screens.textOf(p, R.id.profile_name));
		assertEquals("1500 Point", Screens.textOf(p, R.id.profile_point));
		// Nine cells: eight named categories plus All.
		assertEquals(9, ((GridView) p.getView().findViewById(R.id.gridView1)).getAdapter().getCount());

		assertEquals("Gourmet Park: 5% off at restaurants; ", category(p, 1));
		PrivilegeListView list = (PrivilegeListView) Screens.top(a);
		assertEquals("1500 Point", Screens.textOf(list, R.id.profile_point));
		Screens.tapRow(list, R.id.listView1, 0);
		final PrivilegeDetail d = Screens.waitFor(a, PrivilegeDetail.class);
		// linearlayout_news_detail showing is taken as the sign that the detail has loaded.
		Screens.waitUntil(() -> d.getView().findViewById(R.id.linearlayout_news_detail).isShown());
		assertEquals("Privilage Detail", Screens.textOf(d, R.id.txt_section));
		assertEquals("5% off at restaurants", Screens.textOf(d, R.id.text_listview_item_title));
		assertEquals("Every day", Screens.textOf(d, R.id.txt_place));
		assertEquals("Cannot be combined with other offers.", Screens.textOf(d, R.id.txt_des));
		assertEquals("1500 Point", Screens.textOf(d, R.id.profile_point));
	}

	@Test
	public void eachCategoryHasItsImageTitleAndTypeForTheCard() throws Exception {
		new UserData(a).setLanguage("eng");
		// images[i] and platinum[i] hold the expected drawable suffix and list text for grid cell
		// i. For Platinum, Campus and Other list nothing, and All gathers the six offers of the
		// others in grid order.
		String[] images = { "fashion", "gourmet", "campus", "digital", "health", "service", "gold", "other", "all" };
		String[] platinum = { "Fashion Park: 10% off at fashion shops; ", "Gourmet Park: 5% off at restaurants; ",
				"Campus Park: ", "Digital Park: Free screen protector with a new phone; ",
				"Health&Beauty: 20% off hair treatment; ", "Service: Free gift wrapping; ",
				"Gold&Jewelry: Half-price gold workmanship fee; ", "Other: ",
				"All: 10% off at fashion shops; 5% off at restaurants; Free screen protector with a new phone;"
						+ " 20% off hair treatment; Free gift wrapping; Half-price gold workmanship fee; " };
		Privilege p = privilege(R.id.menu1, "1234567");
		Privilege.GridviewPrivilegeAdapter grid = (Privilege.GridviewPrivilegeAdapter)
				((GridView) p.getView().findViewById(R.id.gridView1)).getAdapter();
		for (int i = 0; i < 9; i++) {
			int id = Integer.parseInt(grid.imgUri.get(i).substring("drawable://".length()));
			assertEquals("privilege_" + images[i], a.getResources().getResourceEntryName(id));
			assertTrue(a.getResources().getDrawable(id) != null);
			assertEquals(platinum[i], category(p, i));
			// back() returns to Privilege, so the next cell can be tapped.
			back();
		}
		// privilege links again, this time as Teen, whose Gourmet list has one more offer than
		// Platinum's.
		p = privilege(R.id.menu2, "7654321");
		assertEquals("300 Point", Screens.textOf(p, R.id.profile_point));
		assertEquals("Gourmet Park: 5% off at restaurants; Second scoop of ice cream free; ", category(p, 1));
	}
}
