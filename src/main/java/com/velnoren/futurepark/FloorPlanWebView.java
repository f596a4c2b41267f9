/*
 * Fragment that reads a floor URL and name from its arguments, puts the name in the header and
 * loads the URL into a WebView with JavaScript and zoom controls on. onCreateView must call
 * getIntentParam before setWidget, because setWidget uses both values. bindWidget must also run
 * before setWidget, because setWidget needs the views it finds. The exit icon pops the back stack,
 * and onResume reports the floor name to the shared analytics Tracker fetched in onCreate.
 */
package com.velnoren.futurepark;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * Shows one floor's plan page ("floor_url") in a WebView under the floor's name ("floor_name").
 * Exit pops back to the floor list.
 */
public class FloorPlanWebView extends Fragment {
	Context context;
	View rootView, layout_header, layout_txt_section;
	ImageView exit_section;
	TextView txt_section;
	WebView webView;
	/**
	 * Both stay empty when the fragment has no arguments.
	 */
	String floor_url = "";
	String floor_name = "";

	//for GA
	Tracker mTracker;
	String ga_stamp_pagename = "xxxx";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.layout_floorplan_webview, container, false);
		context = getActivity();

		getIntentParam();
		bindWidget();
		setWidget();
		eventListener();
		return rootView;
	}

	private void getIntentParam() {
		Bundle bundle = getArguments();
		if (bundle != null) {
			// A bundle that lacks a key yields null here, which replaces the empty default.
			floor_url = bundle.getString("floor_url");
			floor_name = bundle.getString("floor_name");
		}
	}

	private void eventListener() {
		exit_section.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Undoes the most recent back-stack transaction rather than finishing the
				// activity.
				getFragmentManager().popBackStack();
			}
		});
	}

	private void setWidget() {
		txt_section.setText(floor_name);
		// Links open inside this WebView instead of the browser.
		webView.setWebViewClient(new WebViewClient());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.loadUrl(floor_url);
	}

	private void bindWidget() {
		Typeface BOLD = Typeface.createFromAsset(getActivity().getAssets(), "fonts/PSL242pro.ttf");

		exit_section = (ImageView) rootView.findViewById(R.id.exit_section);
		txt_section = (TextView) rootView.findViewById(R.id.txt_section);
		txt_section.setTypeface(BOLD);
		webView = (WebView) rootView.findViewById(R.id.webview_floor);

		layout_header = rootView.findViewById(R.id.layout_event_header);
		UserData userData = new UserData(context);
		// Same header sizing as FloorPlan: 12% of the dp height in px, title margin 20% of that.
		int headerSize_height = (int) (userData.getDpHeight() * 0.12);
		// Example: 640 dp high at density 3.0 gives 76, then 228 px; the margin below is 45 px.
		headerSize_height = (int) (headerSize_height * userData.getDeviceDensity());
		layout_header.getLayoutParams().height = headerSize_height;
		Log.e("999", "layout_header_H.." + headerSize_height * 0.4);

		layout_txt_section = rootView.findViewById(R.id.layout_txt_section);
		headerSize_height = (int) (headerSize_height * 0.2);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layout_txt_section.getLayoutParams();
		params.setMargins(0, headerSize_height, 0, 0);
		layout_txt_section.setLayoutParams(params);
	}

	public void stampGa() {
		mTracker.setScreenName(ga_stamp_pagename);
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
		Log.i("ga_stamp", mTracker.toString());
		Log.i("ga_stamp", "name: " + ga_stamp_pagename);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("FloorWeb", "onCreate");
		//for GA
		MyApplication application = (MyApplication) getActivity().getApplication();
		mTracker = application.getDefaultTracker();
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.i("FloorWeb", "Setting screen name: " + ga_stamp_pagename);
		//for ga
		ga_stamp_pagename = "Floor Plan | " + floor_name;
		stampGa();
	}
}
