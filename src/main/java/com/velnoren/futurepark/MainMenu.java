/*
 * Hosts a bottom bar of five image buttons with labels, and swaps the screen shown in
 * R.id.Container when one is tapped. onCreateView inflates the bar, calls bindWidget to fill the
 * widget fields, adds the first screen and then calls eventListener, which dereferences those
 * fields, so that order must hold. Home always shows HomeSlider. The other four tabs first check
 * connectivity and then CheckLogin, showing their own screen, Login or a network dialog.
 * upDateButton and changeMenuIconbyHome restyle the bar, and hideMenubar removes it from the
 * layout.
 */
package com.velnoren.futurepark;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MainMenu extends Fragment {

	/**
	 * Captured in onCreateView for the first transaction; the click handlers call
	 * getFragmentManager() again rather than reading this field.
	 */
	FragmentManager fragmentManager;
	/**
	 * Shared by every handler; each click begins and commits its own transaction here, so the
	 * field only holds the most recent one.
	 */
	FragmentTransaction fragmentTransaction;
	/**
	 * The screen most recently created for the container; each tab click overwrites it.
	 */
	Fragment frag;
	ImageButton imgbtnHome, imgbtnNews, imgbtnCard, imgbtnHotdeal, imgbtnMore;
	Context context;
	ConnectionDetector cd;
	/**
	 * Boxed result of the latest connectivity check, set just before each if that unboxes it.
	 */
	Boolean isInternetPresent;
	View rootView;
	/**
	 * Replaced by CheckLogin on every call, so later reads such as the Home handler's log lines
	 * use whichever instance was made last.
	 */
	UserData userData;
	TextView textView1, textView2, textView3, textView4, textView5;
	/**
	 * Set in bindWidget and changed only by HideMenubarAsync.
	 */
	LinearLayout hideMenubar;

	/**
	 * Inflates the bar, binds its widgets and wires the clicks. It adds HomeSlider with tag "home"
	 * as the first screen, unless the screens are being restored from saved state. This uses add,
	 * not replace, so it does not remove what the container already holds.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.main_menu, container, false);
		context = getActivity();
		userData = new UserData(context);
		bindWidget();
		frag = new HomeSlider();
		fragmentManager = getFragmentManager();

		// On recreation the fragment manager restores the container's fragments from saved state,
		// and adding here again would put a second HomeSlider on top.
		if (savedInstanceState == null) {
			fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.add(R.id.Container, frag, "home");
			fragmentTransaction.commit();
		}
		// Must run after bindWidget, because every listener is attached to a button field that
		// bindWidget fills.
		eventListener();
		return rootView;
	}

	private void bindWidget() {
		// One asset typeface is applied to all five labels below.
		Typeface NORMAL = Typeface.createFromAsset(getActivity().getAssets(),
				"fonts/PSL240pro.ttf");
		Typeface.createFromAsset(getActivity().getAssets(),
				"fonts/PSL242pro.ttf");
		imgbtnHome = (ImageButton) rootView.findViewById(R.id.imgbtnHome);
		imgbtnNews = (ImageButton) rootView.findViewById(R.id.imgbtnNews);
		imgbtnCard = (ImageButton) rootView.findViewById(R.id.imgbtnCard);
		imgbtnHotdeal = (ImageButton) rootView.findViewById(R.id.imgbtnHotdeal);
		imgbtnMore = (ImageButton) rootView.findViewById(R.id.imgbtnMore);

		textView1 = (TextView) rootView
				.findViewById(R.id.text_listview_item_unit);
		textView1.setTypeface(NORMAL);
		textView2 = (TextView) rootView.findViewById(R.id.profile_point);
		textView2.setTypeface(NORMAL);
		textView3 = (TextView) rootView.findViewById(R.id.textView3);
		textView3.setTypeface(NORMAL);
		textView4 = (TextView) rootView.findViewById(R.id.tv_topic);
		textView4.setTypeface(NORMAL);
		textView5 = (TextView) rootView.findViewById(R.id.textView5);
		textView5.setTypeface(NORMAL);

		// These starting colors match upDateButton(0): white marks the active Home label and gray
		// the rest.
		textView1.setTextColor(Color.parseColor("#ffffff"));
		textView2.setTextColor(Color.parseColor("#808080"));
		textView3.setTextColor(Color.parseColor("#808080"));
		textView4.setTextColor(Color.parseColor("#808080"));
		textView5.setTextColor(Color.parseColor("#808080"));
		hideMenubar = (LinearLayout) rootView.findViewById(R.id.hideMenuvar);
	}

	private void eventListener() {
		imgbtnHome.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.e("user", "login status..." + userData.isLogin());
				Log.e("user", "login id..." + userData.getUser_id());
				Log.e("user", "loginby..." + userData.getEmail());
				FragmentManager fm = getActivity().getSupportFragmentManager();
				// popBackStack only queues a pop, so the count does not fall inside the loop. With
				// three entries the loop runs for i = 0, 1 and 2 and queues three pops ahead of
				// the replace below.
				for (int i = 0; i < fm.getBackStackEntryCount(); i++) {
					Log.e("999",
							"getBackStack..." + fm.getBackStackEntryCount());
					fm.popBackStack();
				}
				Log.e("999", "getBackStack___" + fm.getBackStackEntryCount());
				// Unlike the other tabs, Home skips both the network check and the login check.
				upDateButton(0);
				frag = new HomeSlider();
				fragmentTransaction = getFragmentManager().beginTransaction()
						.replace(R.id.Container, frag, "home");
				fragmentTransaction.commit();
			}
		});
		imgbtnNews.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				cd = new ConnectionDetector(context);
				isInternetPresent = cd.isConnectingToInternet();
				// When offline, only the dialog appears and the highlight stays where it was. When
				// online, the tab is highlighted even if Login is shown instead of its screen.
				if (isInternetPresent) {
					upDateButton(1);
					if (CheckLogin()) {
						frag = new News();
						// None of the tab replacements in this method is added to the back stack,
						// so Back does not return to the previous tab.
						fragmentTransaction = getFragmentManager()
								.beginTransaction().replace(R.id.Container,
										frag, "news");
						fragmentTransaction.commit();
					} else {
						frag = new Login();
						fragmentTransaction = getFragmentManager()
								.beginTransaction().replace(R.id.Container,
										frag, "login");
						fragmentTransaction.commit();
					}

				} else {
					MyAlertdialogNetwork myAlertdialogNetwork = new MyAlertdialogNetwork(
							context);
					myAlertdialogNetwork.AlertExit();
				}
			}
		});
		imgbtnCard.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				cd = new ConnectionDetector(context);
				isInternetPresent = cd.isConnectingToInternet();
				// Same connectivity, then login, flow as News, with bar index 2.
				if (isInternetPresent) {
					upDateButton(2);
					if (CheckLogin()) {
						frag = new Card();
						// Card is the only tab screen committed without a tag, so
						// findFragmentByTag cannot locate it.
						fragmentTransaction = getFragmentManager()
								.beginTransaction().replace(R.id.Container,
										frag);
						fragmentTransaction.commit();
					} else {
						frag = new Login();
						fragmentTransaction = getFragmentManager()
								.beginTransaction().replace(R.id.Container,
										frag, "login");
						fragmentTransaction.commit();
					}
				} else {
					MyAlertdialogNetwork myAlertdialogNetwork = new MyAlertdialogNetwork(
							context);
					myAlertdialogNetwork.AlertExit();
				}
			}
		});
		imgbtnHotdeal.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				cd = new ConnectionDetector(context);
				isInternetPresent = cd.isConnectingToInternet();
				// Same flow as News, with bar index 3 and tag "hotdeal".
				if (isInternetPresent) {
					upDateButton(3);
					if (CheckLogin()) {
						frag = new Hotdeal();
						fragmentTransaction = getFragmentManager()
								.beginTransaction().replace(R.id.Container,
										frag, "hotdeal");
						fragmentTransaction.commit();
					} else {
						frag = new Login();
						fragmentTransaction = getFragmentManager()
								.beginTransaction().replace(R.id.Container,
										frag, "login");
						fragmentTransaction.commit();
					}

				} else {
					MyAlertdialogNetwork myAlertdialogNetwork = new MyAlertdialogNetwork(
							context);
					myAlertdialogNetwork.AlertExit();
				}
			}
		});
		imgbtnMore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.e("99999", "login..." + userData.isLogin());
				cd = new ConnectionDetector(context);
				isInternetPresent = cd.isConnectingToInternet();
				// Same flow as News, with bar index 4 and tag "more".
				if (isInternetPresent) {
					upDateButton(4);
					if (CheckLogin()) {
						frag = new More();
						fragmentTransaction = getFragmentManager()
								.beginTransaction().replace(R.id.Container,
										frag, "more");
						fragmentTransaction.commit();
					} else {
						frag = new Login();
						fragmentTransaction = getFragmentManager()
								.beginTransaction().replace(R.id.Container,
										frag, "login");
						fragmentTransaction.commit();
					}
				} else {
					MyAlertdialogNetwork myAlertdialogNetwork = new MyAlertdialogNetwork(
							context);
					myAlertdialogNetwork.AlertExit();
				}
			}
		});
	}

	/**
	 * Maps index 0 to 4 onto Home, News, Card, Hotdeal and More. The chosen button gets its _r
	 * drawable and its label turns white, while the other four revert to their plain drawable and
	 * gray. For example, 2 sets card_r and makes textView3 white. Any other value falls to default
	 * and changes nothing.
	 */
	public void upDateButton(int c) {
		switch (c) {
		case 0:
			imgbtnHome.setImageResource(R.drawable.home_r);
			imgbtnNews.setImageResource(R.drawable.news);
			imgbtnCard.setImageResource(R.drawable.card);
			imgbtnHotdeal.setImageResource(R.drawable.hotdeal);
			imgbtnMore.setImageResource(R.drawable.more);

			textView1.setTextColor(Color.parseColor("#ffffff"));
			textView2.setTextColor(Color.parseColor("#808080"));
			textView3.setTextColor(Color.parseColor("#808080"));
			textView4.setTextColor(Color.parseColor("#808080"));
			textView5.setTextColor(Color.parseColor("#808080"));
			break;
		case 1:
			imgbtnHome.setImageResource(R.drawable.home);
			imgbtnNews.setImageResource(R.drawable.news_r);
			imgbtnCard.setImageResource(R.drawable.card);
			imgbtnHotdeal.setImageResource(R.drawable.hotdeal);
			imgbtnMore.setImageResource(R.drawable.more);

			textView1.setTextColor(Color.parseColor("#808080"));
			textView2.setTextColor(Color.parseColor("#ffffff"));
			textView3.setTextColor(Color.parseColor("#808080"));
			textView4.setTextColor(Color.parseColor("#808080"));
			textView5.setTextColor(Color.parseColor("#808080"));
			break;
		case 2:
			imgbtnHome.setImageResource(R.drawable.home);
			imgbtnNews.setImageResource(R.drawable.news);
			imgbtnCard.setImageResource(R.drawable.card_r);
			imgbtnHotdeal.setImageResource(R.drawable.hotdeal);
			imgbtnMore.setImageResource(R.drawable.more);

			textView1.setTextColor(Color.parseColor("#808080"));
			textView2.setTextColor(Color.parseColor("#808080"));
			textView3.setTextColor(Color.parseColor("#ffffff"));
			textView4.setTextColor(Color.parseColor("#808080"));
			textView5.setTextColor(Color.parseColor("#808080"));
			break;
		case 3:
			imgbtnHome.setImageResource(R.drawable.home);
			imgbtnNews.setImageResource(R.drawable.news);
			imgbtnCard.setImageResource(R.drawable.card);
			imgbtnHotdeal.setImageResource(R.drawable.hotdeal_r);
			imgbtnMore.setImageResource(R.drawable.more);

			textView1.setTextColor(Color.parseColor("#808080"));
			textView2.setTextColor(Color.parseColor("#808080"));
			textView3.setTextColor(Color.parseColor("#808080"));
			textView4.setTextColor(Color.parseColor("#ffffff"));
			textView5.setTextColor(Color.parseColor("#808080"));
			break;
		case 4:
			imgbtnHome.setImageResource(R.drawable.home);
			imgbtnNews.setImageResource(R.drawable.news);
			imgbtnCard.setImageResource(R.drawable.card);
			imgbtnHotdeal.setImageResource(R.drawable.hotdeal);
			imgbtnMore.setImageResource(R.drawable.more_r);

			textView1.setTextColor(Color.parseColor("#808080"));
			textView2.setTextColor(Color.parseColor("#808080"));
			textView3.setTextColor(Color.parseColor("#808080"));
			textView4.setTextColor(Color.parseColor("#808080"));
			textView5.setTextColor(Color.parseColor("#ffffff"));
			break;

		default:
			break;
		}
	}

	/**
	 * Builds a fresh UserData on each call, stores it in the shared field and returns its login
	 * flag, so each tab click reads the flag anew instead of relying on the instance made in
	 * onCreateView.
	 */
	public boolean CheckLogin() {
		userData = new UserData(context);
		Log.i("999", "CheckLogin999..." + userData.isLogin());
		return userData.isLogin();
	}

	// Hide MenuBar Async
	public void hideMenubar() {
		// The bar is hidden in onPostExecute, which runs on the main thread once the empty
		// background step finishes.
		new HideMenubarAsync().execute();
	}

	/**
	 * Does no background work; it exists so that the visibility change happens in onPostExecute on
	 * the main thread.
	 */
	class HideMenubarAsync extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// GONE also gives up the bar's layout space, which INVISIBLE would keep.
			hideMenubar.setVisibility(View.GONE);
		}
	}

	/**
	 * Leaves the bar in the same state as upDateButton(1): the News button and textView2 are
	 * highlighted, and the Home button is set to its plain drawable.
	 */
	public void changeMenuIconbyHome() {
		Log.e("3333", "changeMenuIconbyHome()");
		imgbtnHome.setImageResource(R.drawable.home);
		imgbtnNews.setImageResource(R.drawable.news_r);
		imgbtnCard.setImageResource(R.drawable.card);
		imgbtnHotdeal.setImageResource(R.drawable.hotdeal);
		imgbtnMore.setImageResource(R.drawable.more);

		textView1.setTextColor(Color.parseColor("#808080"));
		textView2.setTextColor(Color.parseColor("#ffffff"));
		textView3.setTextColor(Color.parseColor("#808080"));
		textView4.setTextColor(Color.parseColor("#808080"));
		textView5.setTextColor(Color.parseColor("#808080"));
	}
}
