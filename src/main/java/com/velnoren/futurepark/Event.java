/*
 * Shows two server-fed lists of events, current and history, inside a ViewFlipper toggled by two
 * buttons, and opens a detail fragment when a row is tapped. Each list is loaded by its own
 * AsyncTask. Its background step posts the stored language (and, for history, the user id) through
 * getHttpPost, parses the JSON array into maps of five strings and rebuilds five parallel lists.
 * onPostExecute then wraps those lists in a new AdapterNewsListView. The language comes from
 * UserData, and the analytics tracker fetched in onCreate reports a screen name chosen from menu
 * in onResume.
 */
package com.velnoren.futurepark;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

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

public class Event extends Fragment{

	View rootView, layout_header, layout_txt_section;
	Button btn_event, btn_history;
	ImageView exit_section;
	Context context;
	ViewFlipper viewFlipper;

	/**
	 * Filled from UserData in getDataSharedPreferences and sent as the language form field by both
	 * loaders.
	 */
	String language = "";
	/**
	 * Fixed at 3 here: onResume maps it to the screen name "Event List", and it is passed to every
	 * AdapterNewsListView this fragment builds.
	 */
	int menu = 3;
	/**
	 * Set by LoadcontentAsyncTask to the base URL string resource plus "event.php" before each
	 * request.
	 */
	String MY_URL = "";

	/**
	 * Parsed rows of the current-event response, each a map with the keys image, topic, place,
	 * date and id. It belongs to the fragment, not to a task, and is cleared only when a non-empty
	 * response arrives, so an empty response leaves the previous rows to be rebuilt.
	 */
	private ArrayList<HashMap<String, String>> MyArrList = new ArrayList<HashMap<String, String>>();

	/**
	 * Parallel lists for the current-event ListView: index i in each list describes the same row,
	 * copied from MyArrList. Each load replaces them with new lists rather than clearing them.
	 */
	private ArrayList<String> txt_topic, txt_place, txt_date, url_images, id_topic;

	/**
	 * Same parallel layout for the history ListView, filled from the history task's own row list.
	 */
	private ArrayList<String> txt_topic2, txt_place2, txt_date2, url_images2, id_topic2;

	UserData userData;
	TextView txt_section;
	ListView listView, listView2;
	FragmentManager fragmentManager; 
	FragmentTransaction fragmentTransaction;
	Bundle bundle, bundle_history;
	Fragment frag;

	Tracker mTracker;
	/**
	 * Overwritten in onResume from menu before it is sent to the tracker.
	 */
	String ga_stamp_pagename="New List";

	ArrayList<String> data_topic;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Preferences are read before the loaders start, because both tasks send the language read
		// here.
		rootView = inflater.inflate(R.layout.frag_event, container, false); 

		context = getActivity();

		//get language from sharePreferences
		this.getDataSharedPreferences();

		bindWidget();
		eventListener();

		// Both loads start together, so the hidden history page is filled while the current list
		// is shown.
		new LoadcontentAsyncTask().execute();
		new LoadEventHistory().execute();

		return rootView;

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.i("Events", "onCreate");
		// The tracker is fetched here because onCreate runs before onResume, which sends the
		// screen view through it.
		MyApplication application = (MyApplication) getActivity().getApplication();
		mTracker = application.getDefaultTracker();
	}

	@Override
	public void onResume()
	{
		super.onResume();

		Log.i("Events", "Setting screen name: " + ga_stamp_pagename);

		// With menu left at 3 this chain picks "Event List"; a value outside 0 to 3 keeps the
		// previous name.
		if(menu == 0){
			ga_stamp_pagename = "Shop Promotion List";
		}else if(menu == 1){
			ga_stamp_pagename = "Weekly Shopping List";
		}else if(menu == 2){
			ga_stamp_pagename = "Magnet List";
		}else if(menu == 3){
			ga_stamp_pagename = "Event List";
		}
		
		mTracker.setScreenName(ga_stamp_pagename);
	    mTracker.send(new HitBuilders.ScreenViewBuilder().build());
		Log.i("ga_stamp", mTracker.toString());
	}

	/**
	 * popBackStack() is asynchronous, so the entry count does not drop during the loop and one pop
	 * is queued per entry that existed on entry. Event is added on top of News, so it does not call
	 * this: its own back-stack entry would be popped too.
	 */
	private void clearBackStack(){

		FragmentManager fm = getActivity().getSupportFragmentManager();
		for(int i = 0; i < fm.getBackStackEntryCount(); ++i) {
			Log.e("999","getBackStack..."+fm.getBackStackEntryCount());
			fm.popBackStack();
		}

		Log.e("999","getBackStack___"+fm.getBackStackEntryCount());

	}

	private void getDataSharedPreferences() {
		//ini UserData object
		userData = new UserData(context);
		// Kept in a field because LoadEventHistory also reads the user id from it in the
		// background.
		this.language = userData.getLanguage();
	}

	private void eventListener() {

		// Shows the current-event page and gives the pressed button the highlight colour; each
		// press starts a new LoadcontentAsyncTask with its own loading dialog.
		btn_event.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				btn_event.setBackgroundResource(R.drawable.border_btn_event);
				btn_event.setTextColor(Color.parseColor("#BEC03B"));

				btn_history.setBackgroundResource(R.drawable.border_btn_event_2);
				btn_history.setTextColor(Color.parseColor("#ffffff"));

				viewFlipper.setDisplayedChild(viewFlipper.indexOfChild(rootView.findViewById(R.id.lay1)));
				new LoadcontentAsyncTask().execute();
			}
		});

		// Mirror of the event button for the history page; the history task shows no dialog.
		btn_history.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				btn_history.setBackgroundResource(R.drawable.border_btn_event);
				btn_history.setTextColor(Color.parseColor("#BEC03B"));

				btn_event.setBackgroundResource(R.drawable.border_btn_event_2);
				btn_event.setTextColor(Color.parseColor("#ffffff"));

				viewFlipper.setDisplayedChild(viewFlipper.indexOfChild(rootView.findViewById(R.id.lay2)));
				new LoadEventHistory().execute();
			}
		});

		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// position indexes the id_topic list of the clicked adapter, which holds the ids of
				// its rows in the same order, even while a reload builds new lists.
				bundle = new Bundle();
				bundle.putInt("menu", 0);
				bundle.putString("id", ((AdapterNewsListView) parent.getAdapter()).id_topic.get(position));

				Log.e("99901", "event_page..."+((AdapterNewsListView) parent.getAdapter()).id_topic.get(position));

				// The detail is added over this fragment rather than replacing it, so Back pops
				// only the detail and leaves this fragment and its lists underneath.
				frag = new EventDetail();
				frag.setArguments(bundle);
				fragmentManager = getFragmentManager();

				fragmentTransaction = fragmentManager.beginTransaction();
				fragmentTransaction.add(R.id.Container, frag, "EventDetail");
				fragmentTransaction.addToBackStack("EventDetail");
				fragmentTransaction.commit();
			}
		});

		listView2.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				bundle_history = new Bundle();
				bundle_history.putInt("menu", 0);
				// Same lookup as the current list: the row position indexes id_topic of the
				// history adapter.
				bundle_history.putString("id", ((AdapterNewsListView) parent.getAdapter()).id_topic.get(position));

				frag = new EventHistoryDetail();
				frag.setArguments(bundle_history);
				fragmentManager = getFragmentManager();

				fragmentTransaction = fragmentManager.beginTransaction();
				fragmentTransaction.add(R.id.Container, frag, "EventDetail");
				fragmentTransaction.addToBackStack("EventHistoryDetail");
				fragmentTransaction.commit();
			}
		});

		exit_section.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Pops the latest back-stack entry; with no detail open, that is the transaction
				// that showed this fragment.
				FragmentManager fm = getFragmentManager();
				fm.popBackStack();
			}
		});

	}

	/**
	 * setBackground below needs API 16, which this annotation declares.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void bindWidget() {

		Typeface ITALIC = Typeface.createFromAsset(getActivity().getAssets(),  "fonts/PSL240pro.ttf"); 
		Typeface BOLD = Typeface.createFromAsset(getActivity().getAssets(),  "fonts/PSL242pro.ttf");

		btn_event = (Button) rootView.findViewById(R.id.button1);
		btn_event.setTextColor(Color.parseColor("#BEC03B"));

		btn_history = (Button) rootView.findViewById(R.id.btn_login_facebook);
		btn_history.setTextColor(Color.parseColor("#ffffff"));

		viewFlipper = (ViewFlipper)rootView.findViewById(R.id.viewFlipper1);

		exit_section = (ImageView)rootView.findViewById(R.id.exit_section);
		txt_section = (TextView) rootView.findViewById(R.id.txt_section);
		txt_section.setTypeface(BOLD);

		listView = (ListView) rootView.findViewById(R.id.listView1);
		listView2 = (ListView) rootView.findViewById(R.id.listViewHistory);


		layout_header = rootView.findViewById(R.id.layout_header);
		layout_header.setBackground(getResources().getDrawable(R.drawable.header2));
		UserData userData = new UserData(context);
		// Header height is 12% of the screen height in dp, then converted to pixels; for example
		// 640 dp gives 76 after truncation, and a density of 2.0 gives 152 px.
		int headerSize_height = (int) (userData.getDpHeight()*0.12);
		headerSize_height = (int) (headerSize_height * userData.getDeviceDensity());
		layout_header.getLayoutParams().height = headerSize_height;
		Log.e("999", "layout_header_H.."+(headerSize_height * 0.4));

		layout_txt_section = rootView.findViewById(R.id.layout_txt_section);
		// The section title gets a top margin of one fifth of the header height, for example 30 px
		// for a 152 px header.
		headerSize_height = (int)(headerSize_height*0.2);
		LinearLayout.LayoutParams params =
	             (LinearLayout.LayoutParams)layout_txt_section.getLayoutParams();
	             params.setMargins(0, headerSize_height, 0, 0); //substitute parameters for left, top, right, bottom
	             layout_txt_section.setLayoutParams(params);
	}

	/**
	 * Posts params as a UTF-8 form and returns the body with its line breaks removed, because
	 * readLine drops them and the lines are appended directly. It returns an empty string for any
	 * status other than 200 and on a protocol or I/O error, which both callers treat as no data.
	 * It does network I/O, so it has to run off the main thread, as both tasks do.
	 */
	public String getHttpPost(String url, List<NameValuePair> params) {
		StringBuilder str = new StringBuilder();
		HttpClient client = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(url);

		try {
			httpPost.setEntity(new UrlEncodedFormEntity(params,HTTP.UTF_8));
			HttpResponse response = client.execute(httpPost);
			StatusLine statusLine = response.getStatusLine();
			int statusCode = statusLine.getStatusCode();
			if (statusCode == HttpStatus.SC_OK) { // Download OK
				HttpEntity entity = response.getEntity();
				InputStream content = entity.getContent();
				BufferedReader reader = new BufferedReader(new InputStreamReader(content));
				String line;
				while ((line = reader.readLine()) != null) {
					str.append(line);
				}
			} else {
				Log.e("Log", "Failed to download result..");
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Shutting down in finally releases the connection on every path, including errors and
			// non-200 replies.
			client.getConnectionManager().shutdown();
		}
		return str.toString();
	}

	public void setItemListview() {

		listView.setDivider(null);
		// A new adapter is built from the lists the last load created, so the rows shown and their
		// id_topic match click positions.
		AdapterNewsListView adapter = new AdapterNewsListView(context, menu, id_topic, txt_topic, txt_place, txt_date, url_images);
		listView.setAdapter( adapter );
	}

	public void setItemListviewHistory() {

		listView2.setDivider(null);
		AdapterNewsListView adapter2 = new AdapterNewsListView(context, menu, id_topic2, txt_topic2, txt_place2, txt_date2, url_images2);
		listView2.setAdapter( adapter2 );
	}

	//---------------------- asyncTask Class Load content Event History -------------------//
	class LoadEventHistory extends AsyncTask<Void, Void, Void> {  

		/**
		 * Per-task row list, so each history load starts empty.
		 */
		ArrayList<HashMap<String, String>> MyArrList2 = new ArrayList<HashMap<String, String>>();
		String resultHttp2 ="";

		@Override
		protected Void doInBackground(Void... params) {

			String MyUrl = getResources().getString(R.string.MY_URL)+"event_history.php";

			List<NameValuePair> dataParams = new ArrayList<NameValuePair>();      
			dataParams.add(new BasicNameValuePair("language", language));
			dataParams.add(new BasicNameValuePair("uid", userData.getUser_id()));

			Log.e("9991",MyUrl);
			Log.e("9991","uid=> "+ userData.getUser_id()+" language=> " + language);

			resultHttp2 = getHttpPost(MyUrl, dataParams);
			Log.e("9991","history..."+resultHttp2);

			// An empty body from getHttpPost skips parsing and leaves zero rows, so the history
			// list is shown empty.
			if(!resultHttp2.equals("")){
				MyArrList2.clear();
				JSONArray data;
				try {
					data = new JSONArray(resultHttp2);

					// getString throws if any of the five keys is missing, which ends the loop but
					// keeps the rows already added. The server field m_event_id becomes the id key
					// that the click handlers read.
					for(int i = 0; i < data.length(); i++ ){
						JSONObject c = data.getJSONObject(i);
						HashMap<String, String> map = new HashMap<String, String>();

						map.put("image", c.getString("image"));
						map.put("topic", c.getString("topic"));
						map.put("place", c.getString("place"));
						map.put("date", c.getString("date"));
						map.put("id", c.getString("m_event_id"));

						MyArrList2.add(map);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// The lists are rebuilt here in the background and bound to the adapter in
			// onPostExecute on the main thread.
			makeDataListVew(MyArrList2.size());

			return null;
		}

		/**
		 * Copies each row map into the five history lists, one index per row. Size comes from
		 * MyArrList2, so every index is in range.
		 */
		private void makeDataListVew(int size) {
			txt_topic2 = new ArrayList<String>();
			txt_place2 = new ArrayList<String>();
			txt_date2 = new ArrayList<String>();
			id_topic2 = new ArrayList<String>();
			url_images2 = new ArrayList<String>();

			for(int i=0; i<size; i++){
				txt_topic2.add(MyArrList2.get(i).get("topic"));
				txt_place2.add(MyArrList2.get(i).get("place"));
				txt_date2.add(MyArrList2.get(i).get("date"));
				id_topic2.add(MyArrList2.get(i).get("id"));			
				url_images2.add(MyArrList2.get(i).get("image"));
			}
		}

		@Override  
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Runs on the main thread, where the adapter can be set.
			setItemListviewHistory();
		}

	}//-- End Class Load content asyncTask 

	//---------------------- asyncTask Class Load content Event -------------------//
	class LoadcontentAsyncTask extends AsyncTask<Void, Void, Void> {  

		ProgressDialog loadingDialog;
		String resultHttp ="";

		@Override
		protected Void doInBackground(Void... params) {

			// The base URL comes from a string resource; only the endpoint name differs from the
			// history task.
			MY_URL = getResources().getString(R.string.MY_URL)+"event.php";

			List<NameValuePair> dataParams = new ArrayList<NameValuePair>();      
			dataParams.add(new BasicNameValuePair("language", language));

			Log.e("9990",MY_URL);
			resultHttp = getHttpPost(MY_URL, dataParams);
			Log.e("9990","resultHttp..."+resultHttp);
			//JSON detected data event list
			detectDataMenu(resultHttp);

			// Because MyArrList survives between loads, a failed request rebuilds the previous
			// rows instead of emptying the list.
			makeDataListVew(MyArrList.size());

			return null;
		}

		private void makeDataListVew(int size) {
			txt_topic = new ArrayList<String>();
			txt_place = new ArrayList<String>();
			txt_date = new ArrayList<String>();
			id_topic = new ArrayList<String>();
			url_images = new ArrayList<String>();

			for(int i=0; i<size; i++){
				txt_topic.add(MyArrList.get(i).get("topic"));
				txt_place.add(MyArrList.get(i).get("place"));
				txt_date.add(MyArrList.get(i).get("date"));
				id_topic.add(MyArrList.get(i).get("id"));			
				url_images.add(MyArrList.get(i).get("image"));
				Log.e("99988","id_topic..."+MyArrList.get(i).get("id"));
			}
		}

		/**
		 * Parses the response as a JSON array of event objects into MyArrList. A JSONException
		 * stops at the bad element and keeps the rows before it.
		 */
		private void detectDataMenu(String resultHttp2) {

			if(!resultHttp.equals("")){
				MyArrList.clear();
				JSONArray data;
				try {
					data = new JSONArray(resultHttp);

					for(int i = 0; i < data.length(); i++ ){
						JSONObject c = data.getJSONObject(i);
						HashMap<String, String> map = new HashMap<String, String>();

						map.put("image", c.getString("image"));
						map.put("topic", c.getString("topic"));
						map.put("place", c.getString("place"));
						map.put("date", c.getString("date"));
						map.put("id", c.getString("m_event_id"));

						MyArrList.add(map);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		@Override  
		protected void onPreExecute() {
			super.onPreExecute();
			// Created on the main thread before the request starts; it is cancelable, so the user
			// can dismiss it with Back.
			loadingDialog = new ProgressDialog(getActivity());
			loadingDialog.setTitle("");
			loadingDialog.setMessage("loading...");
			loadingDialog.setIndeterminate(true);
			loadingDialog.setCancelable(true);
			loadingDialog.show();
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			// The list is bound and the dialog dismissed only when the task was not cancelled; the
			// isShowing check skips the dismiss if the user already closed the dialog.
			if(!isCancelled()){
				setItemListview();

				if (loadingDialog!=null && loadingDialog.isShowing())    
				{
					loadingDialog.dismiss();
				}
			}else{
				Log.e("998","isCancelled()..."+isCancelled());
			}
		}

	}//-- End Class Load content asyncTask 

}
