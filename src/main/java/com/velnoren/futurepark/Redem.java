/*
 * Shows a redemption screen with two tabs: products that can be redeemed for points, and the
 * member's past redemptions, plus the member's name and point balance. onCreateView reads the card
 * type ("P" or other) from the arguments, picks that card's stored profile values, builds the
 * views and starts loading the product tab. Each tab's AsyncTask posts to a server script, parses
 * the JSON array into the shared MyArrList, copies it into that tab's parallel lists and sets an
 * AdapterRedem on the tab's ListView. A background thread restarts MyScorers every 500 ms while
 * the active flag is true; it rereads the stored points so the balance label follows later
 * changes. Tapping a row opens RedemDetail on top of this fragment with the row's id.
 */
package com.velnoren.futurepark;

import android.app.Activity;
import android.app.ProgressDialog;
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Redem extends Fragment {
	Context context;
	UserData userData;
	View rootView;
	Button btn_event, btn_history;
	/**
	 * Rows from the last parsed JSON reply, one map per array element. Both load tasks clear and
	 * refill this one list, so it holds whichever tab loaded last.
	 */
	private ArrayList<HashMap<String, String>> MyArrList = new ArrayList<HashMap<String, String>>();
	ViewFlipper viewFlipper;
	ListView listView, listView2;
	/**
	 * Each group of five lists (no suffix for products, suffix 2 for history) is parallel: index i
	 * in every list describes the same row, and the lists are replaced, not appended to, on each
	 * load.
	 */
	private ArrayList<String> id_topic, id_topic2;
	private ArrayList<String> txt_topic, txt_topic2;
	private ArrayList<String> txt_date, txt_date2;
	private ArrayList<String> txt_point, txt_point2;
	private ArrayList<String> url_images, url_images2;

	Bundle bundle;
	Fragment frag;
	FragmentManager fragmentManager;
	FragmentTransaction fragmentTransaction;

	ImageView exit_section;
	TextView txt_section;
	int imageSize_width;
	View layout_header;
	View layout_txt_section;

	TextView tv_name, tv_point;
	String point_now;
	String point_history;
	String profile_name;
	String type_card;

	/**
	 * Parsed point values; the label shows p_now minus p_his. They stay 0, or at their last parsed
	 * value, when a stored string is not a number.
	 */
	int p_now;
	int p_his;

	String card_id;
	String uid;
	String crm;
	String total_crm;
	String total_web;

	/**
	 * getIntentParam must run before setWidget, which shows the name and points it sets.
	 * bindWidget must run before setWidget and eventListener, which use the views it finds.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.e(TAG, "onCreateView()");
		rootView = inflater.inflate(R.layout.layout_redem, container, false);
		this.context = getActivity();
		userData = new UserData(context);
		getIntentParam();
		bindWidget();
		setWidget();
		new LoadRedemEvent().execute();
		eventListener();
		// The loop in refreshPoint runs only while this flag is true, so it is set before the
		// thread starts. onPause and onDestroyView clear it.
		active = true;
		refreshPoint();
		return rootView;
	}

	/**
	 * Wires the back icon, the two tab buttons and the row clicks of both lists. Each tab click
	 * swaps the button styles, flips to that tab's page and reloads its data from the server.
	 */
	private void eventListener() {
		Log.e("redem", "eventListener");
		// event for back press button
		exit_section.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				getFragmentManager().popBackStack();
			}
		});

		// event for change to event view page
		btn_event.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				btn_event.setBackgroundResource(R.drawable.border_btn_event);
				btn_event.setTextColor(Color.parseColor("#BEC03B"));
				btn_history.setBackgroundResource(R.drawable.border_btn_event_2);
				btn_history.setTextColor(Color.parseColor("#ffffff"));
				// The flipper is switched by finding the page's index among its children, so the
				// order of pages in the layout does not matter.
				viewFlipper.setDisplayedChild(viewFlipper.indexOfChild(rootView.findViewById(R.id.lay1)));
				new LoadRedemEvent().execute();
			}
		});

		// event for change to history view page
		btn_history.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				btn_history.setBackgroundResource(R.drawable.border_btn_event);
				btn_history.setTextColor(Color.parseColor("#BEC03B"));
				btn_event.setBackgroundResource(R.drawable.border_btn_event_2);
				btn_event.setTextColor(Color.parseColor("#ffffff"));
				viewFlipper.setDisplayedChild(viewFlipper.indexOfChild(rootView.findViewById(R.id.lay2)));
				new LoadRedemHistory().execute();
			}
		});

		// listener onItemclick event
		listView.setOnItemClickListener(new ListView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Log.e("redem", ((AdapterRedem) parent.getAdapter()).id_topic.get(position));
				// The id comes from the adapter's own list, so it matches the row tapped even
				// after a reload. event_or_history 0 marks a product row for RedemDetail.
				bundle = new Bundle();
				bundle.putString("type_card", type_card);
				bundle.putString("id_topic", ((AdapterRedem) parent.getAdapter()).id_topic.get(position));
				bundle.putInt("event_or_history", 0);
				frag = new RedemDetail();
				frag.setArguments(bundle);
				fragmentManager = getFragmentManager();
				fragmentTransaction = fragmentManager.beginTransaction();
				// add, not replace, keeps this fragment under the detail; addToBackStack lets the
				// back key or popBackStack return here.
				fragmentTransaction.add(R.id.Container, frag, "redem_detail");
				fragmentTransaction.addToBackStack("redem_detail");
				fragmentTransaction.commit();
			}
		});

		listView2.setOnItemClickListener(new ListView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Same as the product list, but event_or_history is 1, and the id is the
				// redemption id taken from the history reply.
				bundle = new Bundle();
				bundle.putString("type_card", type_card);
				bundle.putString("id_topic", ((AdapterRedem) parent.getAdapter()).id_topic.get(position));
				bundle.putInt("event_or_history", 1);
				frag = new RedemDetail();
				frag.setArguments(bundle);
				fragmentManager = getFragmentManager();
				fragmentTransaction = fragmentManager.beginTransaction();
				fragmentTransaction.add(R.id.Container, frag, "redem_detail");
				fragmentTransaction.addToBackStack("redem_detail");
				fragmentTransaction.commit();
			}
		});
	}

	/**
	 * Shows the current balance as p_now minus p_his, with a Thai or English unit chosen by the
	 * stored language. For example, stored values "1200" and "200" show "1000 Point".
	 */
	private void setWidget() {
		tv_name.setText(profile_name);
		if ("thai".equals(userData.getLanguage())) {
			tv_point.setText((p_now - p_his) + " คะแนน");
		} else {
			tv_point.setText((p_now - p_his) + " Point");
		}

		txt_section.setText("Redemption");

	}

	/**
	 * Finds the views, sets the fonts and sizes the header from the screen height. The point tab
	 * button starts highlighted and the history button white, matching the first page shown.
	 */
	private void bindWidget() {
		// font type
		Typeface FONT_MAIN = Typeface.createFromAsset(getActivity().getAssets(), "fonts/PSL240pro.ttf");
		Typeface FONT_MAIN_BOLD = Typeface.createFromAsset(getActivity().getAssets(), "fonts/PSL242pro.ttf");

		txt_section = (TextView) rootView.findViewById(R.id.txt_section);
		txt_section.setTypeface(FONT_MAIN_BOLD);

		exit_section = (ImageView) rootView.findViewById(R.id.exit_section);
		exit_section.setVisibility(View.VISIBLE);

		layout_header = rootView.findViewById(R.id.layout_news_header);
		UserData userData = new UserData(context);
		// The header gets 12% of the screen height in dp, then is converted to pixels. For
		// example, 640 dp gives (int) 76.8 = 76, and at density 2.0 that is 152 px.
		int headerSize_height = (int) (userData.getDpHeight() * 0.12);
		headerSize_height = (int) (headerSize_height * userData.getDeviceDensity());
		layout_header.getLayoutParams().height = headerSize_height;

		Log.e("999", "layout_header_H.." + (headerSize_height * 0.40));

		layout_txt_section = rootView.findViewById(R.id.layout_txt_section);
		// The section title's top margin is 20% of the header's pixel height, so 152 px gives
		// (int) 30.4 = 30 px.
		headerSize_height = (int) (headerSize_height * 0.20);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layout_txt_section.getLayoutParams();
		params.setMargins(0, headerSize_height, 0, 0);
		layout_txt_section.setLayoutParams(params);

		tv_name = (TextView) rootView.findViewById(R.id.profile_name);
		tv_point = (TextView) rootView.findViewById(R.id.profile_point);

		btn_event = (Button) rootView.findViewById(R.id.button1);
		btn_event.setTextColor(Color.parseColor("#BEC03B"));

		btn_history = (Button) rootView.findViewById(R.id.btn_login_facebook);
		btn_history.setTextColor(Color.parseColor("#ffffff"));

		viewFlipper = (ViewFlipper) rootView.findViewById(R.id.viewFlipper1);
		listView = (ListView) rootView.findViewById(R.id.listView1);
		listView2 = (ListView) rootView.findViewById(R.id.listViewHistory);
	}

	/**
	 * With no arguments nothing is set, so type_card, the name and crm stay null and both points
	 * stay 0. Any card type other than "P" reads the "T" values.
	 */
	private void getIntentParam() {
		Bundle bundle = getArguments();
		if (bundle != null) {
			type_card = bundle.getString("type_card");
			if ("P".equals(type_card)) {
				point_now = userData.getPers_point_now_P();
				point_history = userData.getPers_point_history_P();
				profile_name = userData.getPers_firstname_P();
				crm = userData.getPers_personid_P();
				Log.e("redemP", "now " + point_now);
				Log.e("redemP", "his " + point_history);
			} else {
				point_now = userData.getPers_point_now_T();
				point_history = userData.getPers_point_history_T();
				profile_name = userData.getPers_firstname_T();
				crm = userData.getPers_personid_T();
			}

			// Both parses share one try, so if the history value fails, p_now is already updated
			// while p_his keeps its old value.
			try {
				p_now = Integer.parseInt(point_now);
				p_his = Integer.parseInt(point_history);
			} catch (NumberFormatException nfe) {
				Log.e("Redem", "Could not parse " + nfe);
			}
		}
	}

	/**
	 * Posts the parameters as a UTF-8 form and returns the response body with its line breaks
	 * removed. It returns "" on any status other than 200 and on protocol or I/O errors. It
	 * blocks, so it is called only from doInBackground.
	 */
	public String getHttpPost(String url, List<NameValuePair> params) {
		StringBuilder str = new StringBuilder();
		HttpClient client = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(url);
		try {
			httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpResponse response = client.execute(httpPost);
			StatusLine statusLine = response.getStatusLine();
			int statusCode = statusLine.getStatusCode();
			if (statusCode == HttpStatus.SC_OK) { // Download OK
				HttpEntity entity = response.getEntity();
				InputStream inputStream = entity.getContent();
				BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
				String line = null;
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
			// Runs on every path, closing the client's connections whether the request succeeded
			// or threw.
			client.getConnectionManager().shutdown();
		}
		return str.toString();
	}

	/**
	 * Called from onPostExecute on the UI thread, after doInBackground has built the lists it
	 * passes in.
	 */
	public void setItemListview() {
		listView.setDivider(null);
		listView.setAdapter(new AdapterRedem(context, id_topic, txt_topic, txt_date, url_images, txt_point));
	}

	public void setItemListviewHistory() {
		listView2.setDivider(null);
		listView2.setAdapter(new AdapterRedem(context, id_topic2, txt_topic2, txt_date2, url_images2, txt_point2));
	}

	/* ----------------- class LoadRedemEvent ------------------ */
	class LoadRedemEvent extends AsyncTask<Void, Void, Void> {
		ProgressDialog loadingDialog;
		String resultHttp = "";

		/**
		 * Runs on a worker thread: fetch, parse into MyArrList, then build the product lists that
		 * onPostExecute hands to the adapter.
		 */
		@Override
		protected Void doInBackground(Void... params) {
			// The server base address comes from a string resource, with the script path appended.
			String MY_URL = getResources().getString(R.string.MY_URL) + "crm/get_product.php";
			Log.e("url", "Redem..." + MY_URL);
			List<NameValuePair> dataParams = new ArrayList<NameValuePair>();
			dataParams.add(new BasicNameValuePair("card_type", type_card));
			dataParams.add(new BasicNameValuePair("language", userData.getLanguage()));
			Log.e("Redem", "card_type..." + type_card);
			Log.e("Redem", "LoadRedemEvent..." + dataParams.toString());
			resultHttp = getHttpPost(MY_URL, dataParams);
			detectData(resultHttp);
			makeDataListVew(MyArrList.size());

			Log.e("Redem", "resultHttp..." + resultHttp);

			return null;
		}

		/**
		 * Copies size rows of MyArrList into the product lists, using prod_productid as each row's
		 * id.
		 */
		private void makeDataListVew(int size) {
			id_topic = new ArrayList<String>();
			txt_topic = new ArrayList<String>();
			txt_date = new ArrayList<String>();
			txt_point = new ArrayList<String>();
			url_images = new ArrayList<String>();
			for (int i = 0; i < size; i++) {
				id_topic.add(MyArrList.get(i).get("prod_productid"));
				txt_topic.add(MyArrList.get(i).get("topic"));
				txt_date.add(MyArrList.get(i).get("date"));
				txt_point.add(MyArrList.get(i).get("point"));
				url_images.add(MyArrList.get(i).get("image"));
				Log.e("redem99", "LoadRedemEvent..." + MyArrList.get(i).get("prod_productid"));
			}
		}

		/**
		 * An empty reply leaves MyArrList as the last load left it, so the lists are rebuilt from
		 * those rows. A JSONException partway through the array keeps the rows read before it.
		 */
		private void detectData(String resultHttp) {
			if (!resultHttp.equals("")) {
				MyArrList.clear();
				try {
					JSONArray data = new JSONArray(resultHttp);
					for (int i = 0; i < data.length(); i++) {
						JSONObject c = data.getJSONObject(i);
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("image", c.getString("image"));
						map.put("topic", c.getString("topic"));
						map.put("date", c.getString("date"));
						map.put("point", c.getString("point"));
						map.put("prod_productid", c.getString("prod_productid"));

						MyArrList.add(map);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
				Log.e("redem98", MyArrList.toString());
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog opens before the request and closes in onPostExecute; cancelling it from
			// the screen only hides it and does not stop the task.
			loadingDialog = new ProgressDialog(getActivity());
			loadingDialog.setTitle("");
			loadingDialog.setMessage("loading...");
			loadingDialog.setIndeterminate(true);
			loadingDialog.setCancelable(true);
			loadingDialog.show();
		}

		@Override
		protected void onPostExecute(Void result) {
			// The list and dialog are touched only when the task was not cancelled; a cancelled
			// task leaves the dialog as it was.
			if (!isCancelled()) {
				setItemListview();
				if (loadingDialog != null) {
					if (loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}
				}
			} else {
				Log.e("998", "isCancelled()..." + isCancelled());
			}
		}
	}

	/* ----------------- class LoadRedemHistory ------------------ */
	class LoadRedemHistory extends AsyncTask<Void, Void, Void> {
		ProgressDialog loadingDialog;
		String resultHttp = "";

		@Override
		protected Void doInBackground(Void... params) {
			String MY_URL = getResources().getString(R.string.MY_URL) + "crm/get_product_history.php";
			Log.e("url", "Redem..." + MY_URL);
			List<NameValuePair> dataParams = new ArrayList<NameValuePair>();
			dataParams.add(new BasicNameValuePair("card_type", type_card));
			dataParams.add(new BasicNameValuePair("language", userData.getLanguage()));
			dataParams.add(new BasicNameValuePair("crm", crm));
			Log.e("Redem2", dataParams.toString());
			resultHttp = getHttpPost(MY_URL, dataParams);
			detectData(resultHttp);
			makeDataListVew(MyArrList.size());

			Log.e("Redem2", "resultHttp..." + resultHttp);

			return null;
		}

		/**
		 * Same copy as the product task, but each row's id is mere_MemberRedeemID, which
		 * RedemDetail receives with event_or_history 1.
		 */
		private void makeDataListVew(int size) {
			id_topic2 = new ArrayList<String>();
			txt_topic2 = new ArrayList<String>();
			txt_date2 = new ArrayList<String>();
			txt_point2 = new ArrayList<String>();
			url_images2 = new ArrayList<String>();
			for (int i = 0; i < size; i++) {
				id_topic2.add(MyArrList.get(i).get("mere_MemberRedeemID"));
				txt_topic2.add(MyArrList.get(i).get("topic"));
				txt_date2.add(MyArrList.get(i).get("date"));
				txt_point2.add(MyArrList.get(i).get("point"));
				url_images2.add(MyArrList.get(i).get("image"));
				Log.e("redem99", "LoadRedemHistory..." + MyArrList.get(i).get("mere_MemberRedeemID"));
			}
		}

		/**
		 * Same rules as the product parser: an empty reply keeps the old rows, and a bad element
		 * ends the loop with the rows read so far.
		 */
		private void detectData(String resultHttp) {
			if (!resultHttp.equals("")) {
				MyArrList.clear();
				try {
					JSONArray data = new JSONArray(resultHttp);
					for (int i = 0; i < data.length(); i++) {
						JSONObject c = data.getJSONObject(i);
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("image", c.getString("image"));
						map.put("topic", c.getString("topic"));
						map.put("date", c.getString("date"));
						map.put("point", c.getString("point"));
						map.put("mere_MemberRedeemID", c.getString("mere_MemberRedeemID"));

						MyArrList.add(map);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
				Log.e("redem298", MyArrList.toString());
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loadingDialog = new ProgressDialog(getActivity());
			loadingDialog.setTitle("");
			loadingDialog.setMessage("loading...");
			loadingDialog.setIndeterminate(true);
			loadingDialog.setCancelable(true);
			loadingDialog.show();
		}

		@Override
		protected void onPostExecute(Void result) {
			if (!isCancelled()) {
				setItemListviewHistory();
				if (loadingDialog != null) {
					if (loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}
				}
			} else {
				Log.e("998", "isCancelled()..." + isCancelled());
			}
		}
	}

	/* ----------------- refreshPoint ------------------ */
	volatile boolean active = false;

	// reloads the stored points every 500 ms while the fragment is active
	private void refreshPoint() {
		// The thread checks the volatile flag once per pass, so after onPause or onDestroyView it
		// starts at most one more MyScorers and ends within about 500 ms.
		new Thread(new Runnable() {
			public void run() {
				while (active) {
					// A new task each pass, since an AsyncTask can be executed only once.
					new MyScorers().execute();
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}

	/**
	 * Rereads the stored profile values for the current card type into the fragment's fields off
	 * the UI thread, then refreshes the name and point labels.
	 */
	class MyScorers extends AsyncTask<Void, Void, Void> {
		UserData userData2;

		@Override
		protected Void doInBackground(Void... params) {
			// A fresh UserData each run, so values saved elsewhere since the last run are read.
			userData2 = new UserData(getActivity());
			if ("P".equals(type_card)) {
				point_now = userData2.getPers_point_now_P();
				point_history = userData2.getPers_point_history_P();
				profile_name = userData2.getPers_firstname_P();
				crm = userData2.getPers_personid_P();
			} else {
				point_now = userData2.getPers_point_now_T();
				point_history = userData2.getPers_point_history_T();
				profile_name = userData2.getPers_firstname_T();
				crm = userData2.getPers_personid_T();
			}

			try {
				p_now = Integer.parseInt(point_now);
				p_his = Integer.parseInt(point_history);
			} catch (NumberFormatException nfe) {
				Log.e("Redem", "Could not parse " + nfe);
			}
			Log.e("redem", "now " + point_now);
			Log.e("redem", "his " + point_history);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Skips the refresh once the fragment has paused or lost its view, since the task may
			// finish after that.
			if (active) {
				setWidget();
			}
		}
	}

	/* ---------------------- LifeCycle -------------------- */
	private final static String TAG = "myFragment";

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Log.e(TAG, "onAttach()");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e(TAG, "onCreate()");
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.e(TAG, "onActivityCreated()");
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.e(TAG, "onStart()");
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.e(TAG, "onResume()onResume()onResume()onResume()onResume()");
		// onPause ends the refresh thread, so it is started again here; after onCreateView it
		// is already running.
		if (!active) {
			active = true;
			refreshPoint();
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		Log.e(TAG, "onPause()");
		// Stops the refresh loop; onResume starts a new thread if the flag is still false.
		active = false;
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.e(TAG, "onStop()");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Log.e(TAG, "onDestroyView()");
		// Also cleared here, because after onDestroyView the view fields belong to a view that is
		// gone.
		active = false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.e(TAG, "onDestroy()");
	}

	@Override
	public void onDetach() {
		super.onDetach();
		Log.e(TAG, "onDetach()");
	}

}
