package com.velnoren.futurepark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** What nothing in the app opens, started as their code has them, and UserData's store. */
@RunWith(RobolectricTestRunner.class)
public class UnopenedScreensTest {

	@Before
	public void setUp() throws Exception {
		Screens.server();
	}

	@Test
	public void newMenuListViewListsItsMenusItemsInThai() throws Exception {
		String[][] menus = { { "0", "Shop Promotion", "รองเท้าผ้าใบ ลด 30%", "3" },
				{ "2", "Magnet", "นิตยสารของห้าง ฉบับเดือนนี้", "2" } };
		for (String[] m : menus) {
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewMenuListView.class)
					.putExtra("menu", Integer.parseInt(m[0]));
			NewMenuListView screen = Robolectric.buildActivity(NewMenuListView.class, intent).setup().get();
			assertEquals(m[1], ((TextView) screen.findViewById(R.id.txt_section)).getText().toString());
			final ListView list = (ListView) screen.findViewById(R.id.evetListView);
			Screens.waitUntil(() -> list.getAdapter() != null);
			assertEquals(Integer.parseInt(m[3]), list.getAdapter().getCount());
			View row = list.getAdapter().getView(0, null, list);
			assertEquals(m[2], ((TextView) row.findViewById(R.id.text_listview_item_title)).getText().toString());
			assertEquals("2".equals(m[0]) ? View.INVISIBLE : View.VISIBLE, row.findViewById(R.id.image_place_icon).getVisibility());

			list.performItemClick(row, 0, 0);
			Intent started = shadowOf(screen).getNextStartedActivity();
			assertEquals(NewsDetail.class.getName(), started.getComponent().getClassName());
			assertEquals("1", started.getStringExtra("id"));
		}
	}

	@Test
	public void newMenuListViewShowsItsRowsWhenTheirImagesFail() throws Exception {
		NewsTest.serveDataWithout("#"); // every image answers 404
		try {
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewMenuListView.class).putExtra("menu", 1);
			NewMenuListView screen = Robolectric.buildActivity(NewMenuListView.class, intent).setup().get();
			final ListView list = (ListView) screen.findViewById(R.id.evetListView);
			Screens.waitUntil(() -> list.getAdapter() != null);
			View row = list.getAdapter().getView(1, null, list);
			assertEquals("เครื่องใช้ไฟฟ้าลดราคาสุดสัปดาห์",
					((TextView) row.findViewById(R.id.text_listview_item_title)).getText().toString());
		} finally {
			System.clearProperty("futurepark.data");
		}
	}

	@Test
	public void testScreenShowsItsLayout() {
		TestScreen screen = Robolectric.buildActivity(TestScreen.class).setup().get();
		ViewGroup content = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("Test screen", ((TextView) content.getChildAt(0)).getText().toString());
	}

	@Test
	public void tt2StoresTheNumberAndTtShowsIt() throws Exception {
		MainActivity activity = Screens.start();
		activity.getSupportFragmentManager().beginTransaction().add(R.id.Container, new TT()).commit();
		final TT tt = Screens.waitFor(activity, TT.class);
		assertEquals("100", Screens.textOf(tt, R.id.editText1));
		Screens.click(tt, R.id.button1);
		TT2 tt2 = Screens.waitFor(activity, TT2.class);
		Screens.text(tt2, R.id.editText1, "42");
		Screens.click(tt2, R.id.button2);
		Screens.text(tt2, R.id.editText1, "4x");
		Screens.click(tt2, R.id.button2);
		assertEquals(42, new UserData(activity).getTestnum());
		Screens.click(tt2, R.id.button1);
		Screens.waitFor(activity, TT.class);
		Screens.waitUntil(() -> "42".equals(Screens.textOf(tt, R.id.editText1)));

		activity.getSupportFragmentManager().beginTransaction().remove(tt).commitNow();
		Screens.waitUntil(() -> !polling());
	}

	@Test
	public void myReceiverStartsTheService() {
		Application app = RuntimeEnvironment.getApplication();
		new MyReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertEquals(FutureParkService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void userDataKeepsWhatOneInstanceStoresForTheNext() {
		Application app = RuntimeEnvironment.getApplication();
		UserData first = new UserData(app);
		assertEquals("thai", first.getLanguage());
		assertEquals("0", first.getPers_point_now_P());
		assertEquals(100, first.getTestnum());
		assertFalse(first.isLogin());
		first.setUser_id("7");
		first.setLogin(true);
		first.setLanguage("eng");
		first.setPers_personid_T("20001");
		first.setPers_point_history_T("250");
		first.setPassword("secret1");

		UserData next = new UserData(app);
		assertEquals("7", next.getUser_id());
		assertTrue(next.isLogin());
		assertEquals("eng", next.getLanguage());
		assertEquals("20001", next.getPers_personid_T());
		assertEquals("250", next.getPers_point_history_T());
		assertEquals("", next.getPers_personid_P());
		assertEquals("", next.getPassword());
	}

	/** Whether a thread still runs TT's poller. */
	private static boolean polling() {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			for (StackTraceElement e : t.getStackTrace()) {
				if (e.getClassName().startsWith(TT.class.getName() + "$") && e.getMethodName().equals("run")) {
					return true;
				}
			}
		}
		return false;
	}
}
