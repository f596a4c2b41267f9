/*
 * Shows a home-screen banner slider whose slides come from a server. On view creation it reads the
 * saved language, pops the back stack and binds widgets with the slider hidden behind a progress
 * bar. If a connection is found it starts LoadcontentAsyncTask; otherwise it shows a fixed image
 * and a network alert. The task posts the language through getHttpPost, parses the JSON reply into
 * MyArrList, and on the main thread builds one slide per entry. DelayToShowSlide then waits three
 * seconds before swapping the progress bar and image for the auto-cycling slider, and tapping a
 * slide opens News for logged-in users or Login otherwise.
 */
package com.velnoren.futurepark;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.daimajia.slider.library.Indicators.PagerIndicator;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeSlider extends Fragment {
	private final static String TAG = "HomeSlider";

	/**
	 * Replaced with a fresh UserData each time getDataSharedPreferences or CheckLogin runs, so it
	 * reflects the stored values at that moment.
	 */
	UserData userData;
	Tracker mTracker;
	String ga_stamp_pagename = "HomeSlide";
	/**
	 * Set by getDataSharedPreferences before the task starts, then read on the task's background
	 * thread and sent as the "language" form field.
	 */
	String language = "";
	/**
	 * Kept so onDestroyView can cancel it; stays null when no connection was found.
	 */
	LoadcontentAsyncTask mLoadcontentAsyncTask;
	ConnectionDetector cd;
	Boolean isInternetPresent;

	RelativeLayout relativeLayout;
	SliderLayout homeSlider;
	PagerIndicator pagerIndicator;
	HashMap<String, String> url_maps;
	/**
	 * Filled on the task's background thread and read in onPostExecute on the main thread; each
	 * map holds the keys "title" and "image".
	 */
	ArrayList<HashMap<String, String>> MyArrList = new ArrayList<HashMap<String, String>>();
	ImageView imageView1;
	ProgressBar progressBar1;
	View rootView;
	Context context;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Order matters: language must be set before the task starts, and bindWidget must run
		// before either branch touches progressBar1 or imageView1.
		rootView = inflater.inflate(R.layout.frag_home_slider, container, false);
		context = getActivity();
		Log.e(TAG, "HomeSlider");

		getDataSharedPreferences();
		clearBackStack();
		bindWidget();

		cd = new ConnectionDetector(context);
		isInternetPresent = cd.isConnectingToInternet();
		if (isInternetPresent) {
			mLoadcontentAsyncTask = new LoadcontentAsyncTask();
			mLoadcontentAsyncTask.execute();
		} else {
			// Offline state matches what onPostExecute shows when no slides arrive: spinner
			// hidden, fallback drawable visible, slider still hidden.
			progressBar1.setVisibility(View.INVISIBLE);
			imageView1.setVisibility(View.VISIBLE);
			imageView1.setImageResource(R.drawable.main);

			MyAlertdialogNetwork myAlertdialogNetwork = new MyAlertdialogNetwork(
					context);
			myAlertdialogNetwork.AlertExit();
		}

		eventListener();
		return rootView;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAG, "onCreate");

		// onCreate runs before onCreateView and onResume, so mTracker is set by the time onResume
		// sends the screen view.
		MyApplication application = (MyApplication) getActivity()
				.getApplication();
		mTracker = application.getDefaultTracker();
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.i(TAG, "Setting screen name: " + ga_stamp_pagename);
		mTracker.setScreenName(ga_stamp_pagename);
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
		Log.i("ga_stamp", mTracker.toString());
	}

	private void addGoogleAnalytics() {
	}

	private void eventListener() {
		homeSlider.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				// Returning true only for ACTION_UP consumes that event; down and move return
				// false, so they still reach the slider's own touch handling.
				boolean boo = false;
				if (event.getAction() == MotionEvent.ACTION_UP) {
					Log.e("home", "Click");
					boo = true;
				}
				return boo;
			}
		});
	}

	public boolean CheckLogin() {
		// Also overwrites the userData field, and the login flag is read fresh on each call.
		userData = new UserData(context);

		Log.i("user", "CheckLogin..." + userData.isLogin());
		Log.i("userData", "CheckLogin..." + userData.getUser_id());
		return userData.isLogin();
	}

	private void bindWidget() {
		relativeLayout = (RelativeLayout) rootView
				.findViewById(R.id.homebackgound);
		// Background starts white; onPostExecute switches it to black once there are slides.
		relativeLayout.setBackgroundColor(Color.WHITE);
		imageView1 = (ImageView) rootView.findViewById(R.id.imageView1);
		progressBar1 = (ProgressBar) rootView.findViewById(R.id.progressBar1);
		homeSlider = (SliderLayout) rootView.findViewById(R.id.slider);
		// Stays hidden until DelayToShowSlide makes it visible.
		homeSlider.setVisibility(View.INVISIBLE);
	}

	private void clearBackStack() {
		FragmentManager fm = getActivity().getSupportFragmentManager();
		// Requests one pop per pass, and the loop bound getBackStackEntryCount() is read again on
		// each pass.
		for (int i = 0; i < fm.getBackStackEntryCount(); ++i) {
			Log.e("999", "getBackStack..." + fm.getBackStackEntryCount());
			fm.popBackStack();
		}
		Log.e("999", "getBackStack___" + fm.getBackStackEntryCount());
	}

	private void getDataSharedPreferences() {
		userData = new UserData(context);
		language = userData.getLanguage();
		Log.e("999", language);
		Log.e("997", "user..id" + userData.getUser_id());
		Log.e("999", "user..email" + userData.getEmail());
	}

	/**
	 * Sends params as a UTF-8 form-encoded POST and returns the body with its line breaks dropped,
	 * so "[{...}]\n" comes back as "[{...}]". A non-200 status, a protocol error or an I/O error
	 * all return "", which callers treat as failure.
	 */
	public String getHttpPost(String url, List<NameValuePair> params) {
		StringBuilder str = new StringBuilder();
		HttpClient client = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(url);
		try {
			httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			HttpResponse response = client.execute(httpPost);
			StatusLine statusLine = response.getStatusLine();
			int statusCode = statusLine.getStatusCode();
			if (statusCode == HttpStatus.SC_OK) { // Download OK
				HttpEntity entity = response.getEntity();
				InputStream content = entity.getContent();
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(content));
				String line;
				while ((line = reader.readLine()) != null) {
					str.append(line);
				}
			} else {
				Log.e("log", "Failed to download result..");
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Runs on both success and failure; a new client is made for every call, and its
			// connections are released here.
			client.getConnectionManager().shutdown();
		}
		return str.toString();
	}

	// ## Inner class ##//
	class LoadcontentAsyncTask extends AsyncTask<Void, Void, Void> {
		/**
		 * Starts as "", the same value getHttpPost returns on failure, so onPostExecute takes the
		 * fallback branch if nothing is read.
		 */
		String resultHttp = "";
		String m_image_status;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			Log.i("999", "homeload_image isCancelled()_1= " + isCancelled());
			// Endpoint is the MY_URL string resource with "home_slide_banner.php" appended.
			String MY_URL = getResources().getString(R.string.MY_URL)
					+ "home_slide_banner.php";
			Log.e("url", MY_URL);
			List<NameValuePair> dataParams = new ArrayList<NameValuePair>();
			dataParams.add(new BasicNameValuePair("language", language));
			resultHttp = getHttpPost(MY_URL, dataParams);
			Log.e("home", "dataParams..." + dataParams);
			Log.e("home", "resultHttp..." + resultHttp);

			if (!"".equals(resultHttp)) {
				try {
					// Cleared first because the list belongs to the fragment, so entries from an
					// earlier load on the same fragment are not kept.
					MyArrList.clear();
					// Expects a JSON array of objects with m_image_title and m_image_name. A
					// malformed item throws and stops the loop with earlier entries kept: if item
					// 2 of 3 lacks m_image_name, only item 1 stays.
					JSONArray data = new JSONArray(resultHttp);
					for (int i = 0; i < data.length(); i++) {
						JSONObject jsonObject = data.getJSONObject(i);
						HashMap<String, String> hMap = new HashMap<String, String>();
						hMap.put("title",
								jsonObject.getString("m_image_title"));
						hMap.put("image", jsonObject.getString("m_image_name"));
						MyArrList.add(hMap);

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			for (int i = 0; i < MyArrList.size(); i++) {
				Log.e("home", MyArrList.get(i).get("title"));
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);
			Log.i("999", "homeload_image isCancelled()_2= " + isCancelled());
			// Leaves the views untouched once onDestroyView has cancelled the task.
			if (!isCancelled()) {
				// An empty reply, or a body that yields no entries (for example "[]" or invalid
				// JSON), falls back to the static image and leaves the slider hidden.
				if ("".equals(resultHttp) || MyArrList.isEmpty()) {
					progressBar1.setVisibility(View.INVISIBLE);
					imageView1.setImageResource(R.drawable.main);
					imageView1.setVisibility(View.VISIBLE);
				} else {
					if (imageView1 != null) {
						relativeLayout.setBackgroundColor(Color.BLACK);
						for (int i = 0; i < MyArrList.size(); i++) {
							Log.e("HomeSlider__name", MyArrList.get(i).get(
									"title"));
							Log.e("HomeSlider__url", MyArrList.get(i).get(
									"image"));
							// One slide per entry: the title becomes the description and the
							// bundle's "extra" value, and the image field is the picture source.
							MyTextSliderView myTextSliderView = new MyTextSliderView(
									getActivity());
							myTextSliderView
									.description(MyArrList.get(i).get("title"))
									.image(MyArrList.get(i).get("image"))
									.setScaleType(BaseSliderView.ScaleType.Fit)
									.setOnSliderClickListener(new BaseSliderView.OnSliderClickListener() {
										@Override
										public void onSliderClick(
												BaseSliderView baseSliderView) {
											Log.e("home", "hahaaa");
											// Connectivity is checked again at tap time rather
											// than reusing the result from onCreateView.
											cd = new ConnectionDetector(context);
											isInternetPresent = cd
													.isConnectingToInternet();
											if (isInternetPresent) {
												// Logged-in users get News (tag "news") after
												// setMenuByFrag on the host, which must be a
												// MainActivity. Others get Login (tag "login"). Both
												// replace the contents of R.id.Container.
												if (CheckLogin()) {
													Log.e("home", "GOGOGOGO()");
													((MainActivity) getActivity())
															.setMenuByFrag();
													Fragment frag = new News();
													FragmentTransaction fragmentTransaction = getFragmentManager()
															.beginTransaction()
															.replace(
																	R.id.Container,
																	frag, "news");
													fragmentTransaction
															.commit();
												} else {
													Fragment frag = new Login();
													FragmentTransaction fragmentTransaction = getFragmentManager()
															.beginTransaction()
															.replace(
																	R.id.Container,
																	frag,
																	"login");
													fragmentTransaction
															.commit();
												}

											} else {
												MyAlertdialogNetwork myAlertdialogNetwork = new MyAlertdialogNetwork(
														context);
												myAlertdialogNetwork
														.AlertExit();
											}

										}
									});
							myTextSliderView.bundle(new Bundle());
							myTextSliderView.getBundle().putString("extra",
									MyArrList.get(i).get("title"));

							homeSlider.addSlider(myTextSliderView);
						}
						homeSlider.setPresetTransformer(SliderLayout.Transformer.Default);
						homeSlider
								.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
						homeSlider.setCustomAnimation(new MyDescriptionAnimation());
						// Each slide shows for 4000 ms once cycling starts; cycling is stopped
						// here and started only by DelayToShowSlide after its wait.
						homeSlider.setDuration(4000);
						homeSlider.stopAutoCycle();
						new DelayToShowSlide().execute();
					}
				}
			}
		}
	}

	/**
	 * Sleeps 3000 ms off the main thread, then reveals the slider on the main thread; an interrupt
	 * only ends the wait early.
	 */
	class DelayToShowSlide extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			try {
				Thread.sleep(3000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);
			// The screen may have been left during the wait.
			if (getView() == null) return;
			progressBar1.setVisibility(View.GONE);
			imageView1.setVisibility(View.GONE);
			homeSlider.setVisibility(View.VISIBLE);
			homeSlider.startAutoCycle();
		}
	}

	@Override
	public void onDestroyView() {
		Log.e(TAG, "onDestroyView: ");
		// Cancelling the load task keeps its onPostExecute from touching views of a destroyed
		// layout; DelayToShowSlide has no field here, so it checks getView() itself.
		if (mLoadcontentAsyncTask != null) {
			mLoadcontentAsyncTask.cancel(true);
		}
		
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		Log.e(TAG, "onDestroy: ");
		super.onDestroy();

	}

	@Override
	public void onDetach() {
		Log.e(TAG, "onDetach: ");
		super.onDetach();
	}

}
