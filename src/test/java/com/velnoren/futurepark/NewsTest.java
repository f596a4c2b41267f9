/*
 * Robolectric tests of the News tab: its hub of four tiles, the shop promotion, weekly shopping
 * and magnet lists, and their detail screens. Each test gets a fresh MainActivity with a stored
 * login and the server replacement's data reset. Navigation always goes through Screens helpers
 * that idle the main looper until the wanted fragment or adapter appears, so AsyncTask results are
 * in place before any assertion. serveDataWithout points the server at a filtered copy of its
 * data, and a test that calls it must clear the property afterwards so later tests get the full
 * data again.
 */
package com.velnoren.futurepark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** News tab: the hub tiles, the three news lists and their detail screens. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {
	/**
	 * A new activity is built in setUp for every test, so no screen state carries over between
	 * tests.
	 */
	private MainActivity activity;

	@Before
	public void setUp() throws Exception {
		// The server has to be up before start(), because the first screen's requests would
		// otherwise fail; server() resets its data when it is already running.
		Screens.server();
		activity = Screens.start();
		// Stores user id "1" and the login flag, so each test starts as a logged-in user.
		Screens.logIn(activity);
	}

	/** Taps the News tab and waits for the hub's four tiles. */
	static News openNews(final MainActivity activity) throws Exception {
		// The click only queues the fragment change; waitFor idles the looper until a resumed News
		// is on top.
		activity.findViewById(R.id.imgbtnNews).performClick();
		final News news = Screens.waitFor(activity, News.class);
		// The grid gets its adapter only after the hub's request has answered, so callers can read
		// tiles straight away.
		Screens.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return ((AdapterView<?>) news.getView().findViewById(R.id.gridView1)).getAdapter() != null;
			}
		});
		return news;
	}

	/** Waits until the detail's block is shown (its load is done). */
	private static NewsDetail openDetail(MainActivity activity, Fragment list, int row) throws Exception {
		// All three lists share R.id.evetListView; the detail counts as loaded once
		// linearlayout_news_detail becomes VISIBLE.
		return Screens.openRow(activity, list, R.id.evetListView, row, NewsDetail.class, R.id.linearlayout_news_detail);
	}

	/** The number of rows, once the list has its adapter. */
	static int rowCount(Fragment list, int id) throws Exception {
		final AdapterView<?> v = (AdapterView<?>) list.getView().findViewById(id);
		Screens.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return v.getAdapter() != null;
			}
		});
		return v.getAdapter().getCount();
	}

	/** The topic of a row, once the list holds it. */
	static String rowTopic(Fragment list, int id, final int row) throws Exception {
		final AdapterView<?> v = (AdapterView<?>) list.getView().findViewById(id);
		Screens.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// The row index is zero-based, so row 2 needs a count of at least 3 before it can
				// be read.
				return v.getAdapter() != null && v.getAdapter().getCount() > row;
			}
		});
		// With a null convertView the adapter builds a fresh row view, so the title is read
		// without laying out the list.
		View item = v.getAdapter().getView(row, null, v);
		return ((TextView) item.findViewById(R.id.text_listview_item_title)).getText().toString();
	}

	/**
	 * Has the server replacement answer from a copy of its data without the lines that start with
	 * drop ("#" keeps every row). No images folder lies beside the copy, so every image answers
	 * 404. Clear the property "futurepark.data" when done; the next Screens.server() reloads.
	 */
	static void serveDataWithout(String drop) throws Exception {
		// Only the data files are copied into the temp "data" folder, and nothing is copied beside
		// it.
		File dir = new File(Files.createTempDirectory("futurepark").toFile(), "data");
		dir.mkdir();
		for (File f : new File("stubs/server/data").listFiles()) {
			// Drops each line that starts with the prefix; for example "hilight|" removes every
			// line with that prefix from every file.
			Files.write(new File(dir, f.getName()).toPath(), Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)
					.stream().filter(line -> !line.startsWith(drop)).collect(Collectors.toList()), StandardCharsets.UTF_8);
		}
		// The property must be set before server(), whose reset loads data from the copy.
		System.setProperty("futurepark.data", dir.getPath());
		Screens.server();
	}

	/** Adds a shop promotion detail of that id; once its loading dialog is gone, it shows no item. */
	private void assertDetailStaysHidden(String id) throws Exception {
		Bundle args = new Bundle();
		args.putInt("menu", 0);
		args.putString("id", id);
		// openLoaded waits for the loading dialog to close, so the visibility check sees the
		// result of the finished load.
		NewsDetail detail = Screens.openLoaded(activity, new NewsDetail(), args);
		assertEquals(View.INVISIBLE, detail.getView().findViewById(R.id.linearlayout_news_detail).getVisibility());
	}

	@Test
	public void hubWhoseReplyHoldsNoImagesStillShowsItsFourTiles() throws Exception {
		serveDataWithout("hilight|"); // the reply is [{}]
		try {
			GridViewAdapter tiles = (GridViewAdapter) ((AdapterView<?>) openNews(activity).getView()
					.findViewById(R.id.gridView1)).getAdapter();
			// There is one url entry per tile, so four nulls show that all four tiles were built
			// with no image.
			assertEquals("[null, null, null, null]", tiles.url.toString());
		} finally {
			// Cleared in finally, even when the assertion fails, so that later resets load the
			// full data.
			System.clearProperty("futurepark.data");
		}
	}

	@Test
	public void detailThatGetsNoItemStaysHiddenAndClosesItsLoadingDialog() throws Exception {
		assertDetailStaysHidden("99"); // an id the server doesn't hold: []
		// serverDown also marks the server as stopped, so the next setUp starts it again.
		Screens.serverDown(); // the request fails: ""
		assertDetailStaysHidden("2");
	}

	@Test
	public void hubTilesOpenShopPromotionListAndDetailThatSharesAndExits() throws Exception {
		News news = openNews(activity);
		AdapterView<?> grid = (AdapterView<?>) news.getView().findViewById(R.id.gridView1);
		GridViewAdapter tiles = (GridViewAdapter) grid.getAdapter();
		assertEquals(4, tiles.getCount());
		// Tile order is promotion, weekly, magnet, events; the indexes that tapRow uses below (0,
		// 1, 2) rely on this order.
		assertEquals("[SHOP PROMOTION, WEEKLY SHOPPING, MAGNET, EVENTS]", tiles.text.toString());
		assertTrue(tiles.url.get(0).endsWith("/images/tile_promotion.png"));
		assertTrue(tiles.url.get(3).endsWith("/images/tile_event.png"));

		Screens.tapRow(news, R.id.gridView1, 0);
		NewsListView list = Screens.waitFor(activity, NewsListView.class);
		assertEquals("Shop Promotion", Screens.textOf(list, R.id.txt_section));
		assertEquals("ร้านหนังสือ ลด 15% ทุกเล่ม", rowTopic(list, R.id.evetListView, 2));

		NewsDetail detail = openDetail(activity, list, 1);
		assertEquals("Shop Promotion Detail", Screens.textOf(detail, R.id.txt_section));
		final ImageView image = (ImageView) detail.getView().findViewById(R.id.img_news_topic);
		// The text assertions can run only after the detail's image has loaded, seen as a bitmap
		// not created from blank_img.
		Screens.waitUntil(new Callable<Boolean>() {
			public Boolean call() { // the server's picture replaces the blank one
				return image.getDrawable() instanceof BitmapDrawable
						&& shadowOf(image.getDrawable()).getCreatedFromResId() != R.drawable.blank_img;
			}
		});
		assertEquals("แว่นตา ซื้อ 1 แถม 1", Screens.textOf(detail, R.id.text_listview_item_title));
		assertEquals("ชั้น 2", Screens.textOf(detail, R.id.txt_place));
		assertEquals("เฉพาะสุดสัปดาห์", Screens.textOf(detail, R.id.txt_date));
		assertEquals("เลือกกรอบที่สองได้ในราคาเท่ากันหรือต่ำกว่า", Screens.textOf(detail, R.id.txt_des));

		Screens.click(detail, R.id.imvshare_facebook);
		// The first share button starts a chooser that wraps an ACTION_SEND whose text is the
		// item's page link.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		String link = send.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(link, link.endsWith("/page/shop/2"));

		Screens.click(detail, R.id.imvshare_tw);
		Intent tweet = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, tweet.getAction());
		// The expected URL is built with the same NewsDetail.urlEncode, from the title and the
		// shared link.
		assertEquals("https://twitter.com/intent/tweet?text=" + NewsDetail.urlEncode("แว่นตา ซื้อ 1 แถม 1")
				+ "&url=" + NewsDetail.urlEncode(link), tweet.getDataString());

		Screens.click(detail, R.id.exit_section);
		// Exit pops the detail, and the same list instance comes back, not a new one.
		assertEquals(list, Screens.waitFor(activity, NewsListView.class));
	}

	@Test
	public void weeklyAndMagnetInEnglishMagnetWithoutPlaceAndDate() throws Exception {
		// Set before the tab is opened, so lists and details load in English.
		new UserData(activity).setLanguage("eng");
		News news = openNews(activity);
		Screens.tapRow(news, R.id.gridView1, 1);
		NewsListView weekly = Screens.waitFor(activity, NewsListView.class);
		assertEquals("Weekly Shopping", Screens.textOf(weekly, R.id.txt_section));
		assertEquals("Weekend deals on home appliances", rowTopic(weekly, R.id.evetListView, 1));
		NewsDetail detail = openDetail(activity, weekly, 0);
		assertEquals("Weekly Shopping Detail", Screens.textOf(detail, R.id.txt_section));
		assertEquals("Seasonal fruit at special prices", Screens.textOf(detail, R.id.text_listview_item_title));
		assertEquals("Supermarket, level B", Screens.textOf(detail, R.id.txt_place));
		assertEquals("Mangoes and mangosteens at special prices.\nWhile stocks last.",
				Screens.textOf(detail, R.id.txt_des));
		Screens.click(detail, R.id.exit_section);
		// Two exits are needed to get back to the hub: detail to list, then list to hub.
		Screens.click(Screens.waitFor(activity, NewsListView.class), R.id.exit_section);

		Screens.tapRow(Screens.waitFor(activity, News.class), R.id.gridView1, 2);
		NewsListView magnet = Screens.waitFor(activity, NewsListView.class);
		assertEquals("Magnet", Screens.textOf(magnet, R.id.txt_section));
		detail = openDetail(activity, magnet, 0);
		assertEquals("Magnet Detail", Screens.textOf(detail, R.id.txt_section));
		assertEquals("This month's mall magazine", Screens.textOf(detail, R.id.text_listview_item_title));
		// The magnet item has no place or date, so the icons are INVISIBLE, which keeps their
		// space, rather than GONE.
		assertEquals(View.INVISIBLE, detail.getView().findViewById(R.id.image_place_icon).getVisibility());
		assertEquals(View.INVISIBLE, detail.getView().findViewById(R.id.image_date_icon).getVisibility());
	}
}
