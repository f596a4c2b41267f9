/*
 * Fragment for the member card tab that sizes its header from stored screen metrics and wires two
 * rows to openCard with the card type "P" or "T". openCard reads the current link state from
 * UserData and pushes either CardMenu or CardRegister into R.id.Container with the type as an
 * argument. It adds that screen on the back stack so Back returns here. onCreate fetches the
 * shared analytics Tracker and onResume reports the screen name through stampGa, so stampGa must
 * not run before onCreate.
 */
package com.velnoren.futurepark;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * The Card tab: a Platinum row and a Teen row. A tap opens that card's CardMenu when the card is
 * linked, or CardRegister to link it, on top of this screen.
 */
public class Card extends Fragment {

	View rootView;
	Context context;
	View layout_header, layout_txt_section;
	TextView txt_section;
	View menu1, menu2;

	Fragment frag;
	Bundle bundle;
	FragmentManager fragmentManager;
	FragmentTransaction fragmentTransaction;

	Tracker mTracker;
	String ga_stamp_pagename = "xxxx";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.layout_card, container, false);
		context = getActivity();
		bindWidget();
		eventListener();
		return rootView;
	}

	private void eventListener() {
		menu1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openCard("P");
			}
		});

		menu2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openCard("T");
			}
		});
	}

	/**
	 * The link state is read again on each tap, since CardRegister and SettingCard change it.
	 */
	private void openCard(String type_card) {
		UserData userData = new UserData(context);
		// Any type other than "P" is checked as the Teen card.
		boolean linked = "P".equals(type_card) ? userData.isPlatinumLogin() : userData.isTeenLogin();
		Log.e("card", "type_card..." + type_card + " linked..." + linked);

		bundle = new Bundle();
		bundle.putString("type_card", type_card);
		fragmentManager = getFragmentManager();
		// A new transaction is made on each tap and committed once at the end, whichever branch
		// runs.
		fragmentTransaction = fragmentManager.beginTransaction();
		if (linked) {
			frag = new CardMenu();
			frag.setArguments(bundle);
			// add rather than replace keeps this fragment under the new one, and the tag and
			// back-stack name let the menu or register screen be found and popped later.
			fragmentTransaction.add(R.id.Container, frag, "card_menu");
			fragmentTransaction.addToBackStack("card_menu");
		} else {
			frag = new CardRegister();
			frag.setArguments(bundle);
			fragmentTransaction.add(R.id.Container, frag, "card_register");
			fragmentTransaction.addToBackStack("card_register");
		}
		fragmentTransaction.commit();
	}

	private void bindWidget() {
		Typeface BOLD = Typeface.createFromAsset(getActivity().getAssets(), "fonts/PSL242pro.ttf");

		txt_section = (TextView) rootView.findViewById(R.id.txt_section);
		txt_section.setTypeface(BOLD);

		layout_header = rootView.findViewById(R.id.layout_news_header);
		UserData userData = new UserData(context);
		// Same header sizing as the other screens: 12% of the dp height in px, title margin 20%.
		int headerSize_height = (int) (userData.getDpHeight() * 0.12);
		// Example: a dp height of 640 gives 76 after the cast, and at density 2.0 a header of 152
		// px; the title margin below then becomes 30 px.
		headerSize_height = (int) (headerSize_height * userData.getDeviceDensity());
		layout_header.getLayoutParams().height = headerSize_height;
		Log.e("999", "layout_header_H.." + headerSize_height * 0.4);

		layout_txt_section = rootView.findViewById(R.id.layout_txt_section);
		headerSize_height = (int) (headerSize_height * 0.2);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layout_txt_section.getLayoutParams();
		params.setMargins(0, headerSize_height, 0, 0);
		layout_txt_section.setLayoutParams(params);

		menu1 = rootView.findViewById(R.id.menu1);
		menu2 = rootView.findViewById(R.id.menu2);
	}

	/**
	 * mTracker is null until onCreate has run, so this only works from onResume or later.
	 */
	public void stampGa() {
		mTracker.setScreenName(ga_stamp_pagename);
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
		Log.i("ga_stamp", mTracker.toString());
		Log.i("ga_stamp", "name: " + ga_stamp_pagename);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("Card", "onCreate");
		MyApplication application = (MyApplication) getActivity().getApplication();
		mTracker = application.getDefaultTracker();
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.i("Card", "Setting screen name: " + ga_stamp_pagename);
		// The log above runs first and so prints the previous value; stampGa sends the name set
		// here.
		ga_stamp_pagename = "Member Card";
		stampGa();
	}
}
