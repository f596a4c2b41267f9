/*
 * Shows the detail of one event or hot deal fetched from the server, and lets the user redeem a
 * code for it and share it. onCreate takes the analytics tracker from the application.
 * onCreateView reads the fragment arguments, binds and sizes the views, starts LoadData and wires
 * the listeners. LoadData posts to a mode-specific endpoint, parses the JSON array into MyArrList,
 * and fills the views from element 0. The GET IT button leads through AlertConfirm to
 * GetCodeGetIt, whose answer is shown by DialogCode. The flags hitbtn_getit and out_of_stock, plus
 * the code field, carry state between these steps, and the share buttons read the same element 0.
 */
package com.velnoren.futurepark;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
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

public class EventDetail extends Fragment {
	Context context;

	View layout_header, layout_txt_section;
	ImageView imgContent, imvShareFacebook, imvShareTw, imbtnexit_section;
	ImageButton imbtnCard, imbtnHome, imbtnHotdeal, imbtnMore, imbtnNews;
	Button btnGetit, btnCode;
	TextView txt_section, txtTopic, txtDate, txtPlace, txtDes, textDialogheader;
	/**
	 * Zero selects event mode, and any other value selects hot deal mode. The mode changes the
	 * endpoints, the section title, the hidden place and date rows and the analytics suffix. It is
	 * set only from the arguments and defaults to 0.
	 */
	int event_or_hot;
	int menu, imageSize_width;
	UserData userData;
	View rootView;

	LinearLayout linearLayout_event_getit_content, linearLayout_place, linearLayout_date;

	String language = "";

	/**
	 * topic_id comes from the "id" argument and is sent as "id" to both endpoints, so it stays
	 * null when there are no arguments. code holds the raw body of a successful redeem request.
	 */
	String topic_id, code, MY_URL = "";

	/**
	 * Holds one map per JSON item under the keys image, topic, place, date, detail, get_it and
	 * url. Only element 0 is displayed or shared.
	 */
	ArrayList<HashMap<String, String>> MyArrList = new ArrayList<HashMap<String, String>>();

	/**
	 * out_of_stock becomes true only on a "0" redeem answer. After that, DialogCode shows the
	 * out-of-stock text in place of a code.
	 */
	boolean hitbtn_getit = false, out_of_stock = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The calls run in this order for a reason. getIntentParam must set event_or_hot before
		// setWidget and LoadData read it, and bindWidget must find the views before setWidget
		// changes them.
		rootView = inflater.inflate(R.layout.frag_event_getit, container, false);
		context = getActivity();
		// Both LoadData (for the user id) and bindWidget (for screen sizes) use this instance.
		userData = new UserData(context);
		language = userData.getLanguage();
		getIntentParam();
		bindWidget();
		setWidget();
		new LoadData().execute();
		eventListener();
		return rootView;
	}

	private void setWidget() {
		// This runs after bindWidget, so its title replaces "Event Detail". Hot deals have no
		// place or date, which matches the empty strings that LoadData stores for them.
		if (event_or_hot != 0) {
			txt_section.setText("Hot Deal Detail");
			linearLayout_place.setVisibility(View.GONE);
			linearLayout_date.setVisibility(View.GONE);
		}
	}

	/**
	 * Builds an untitled dialog with a transparent background from customdialog_getit, with the
	 * code as the button text. It is called after a successful redeem and on any later tap once
	 * hitbtn_getit is true.
	 */
	private void DialogCode() {

		Typeface.createFromAsset(getActivity().getAssets(), "fonts/PSL240pro.ttf");
		Typeface BOLD = Typeface.createFromAsset(getActivity().getAssets(), "fonts/PSL242pro.ttf");

		final Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setContentView(R.layout.customdialog_getit);
		dialog.setCancelable(true);

		btnCode = (Button) dialog.findViewById(R.id.btnCode);
		textDialogheader = (TextView) dialog.findViewById(R.id.textdialogheader);
		textDialogheader.setTypeface(BOLD);
		if ("thai".equals(language)) {
			textDialogheader.setText("Congratulations!");
		}

		btnCode.setText(code);
		// This check comes after the header and code text are set, so in the out-of-stock case
		// both are overwritten.
		if (out_of_stock) {
			textDialogheader.setText("ขออภัยค่ะ");
			btnCode.setText("สินค้าหมดค่ะ");
		}

		dialog.show();

	}

	private void eventListener() {

		btnGetit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.e("999", "hello");
				// hitbtn_getit turns true as soon as the user confirms, before the code request
				// returns, and false again if that request fails. Later taps skip the confirmation
				// and reopen the dialog with the stored code or the out-of-stock text.
				if (hitbtn_getit) {
					Log.e("999", "hitbtn_getit...two");
					DialogCode();
				} else {
					Log.e("999", "hitbtn_getit...one");
					AlertConfirm();
				}
			}
		});

		imbtnexit_section.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getFragmentManager().popBackStack();
			}
		});

		imvShareFacebook.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The link and description come from element 0's url and topic.
				ShareLinkContent content = new ShareLinkContent.Builder().setContentUrl(Uri.parse(MyArrList.get(0).get("url").toString()))
						.setContentDescription(MyArrList.get(0).get("topic").toString()).build();

				ShareDialog shareDialog = new ShareDialog(getActivity());
				shareDialog.show(content, ShareDialog.Mode.AUTOMATIC);

			}
		});

		imvShareTw.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The topic and url are form-encoded through urlEncode, so spaces, "&" and "=" in
				// them cannot break the query string.
				String tweetUrl = String.format("https://twitter.com/intent/tweet?text=%s&url=%s", urlEncode(MyArrList.get(0).get("topic").toString()), urlEncode(MyArrList.get(0).get("url").toString()));
				Uri uri = Uri.parse(tweetUrl);

				// Narrow down to official Twitter app, if available:

				final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				// Each activity that can view the URI is checked. A package starting with
				// "com.twitter" pins the intent to it, and if several match, the last one wins.
				// With no match the intent stays unpinned and the system picks a handler.
				List<ResolveInfo> matches = getActivity().getPackageManager().queryIntentActivities(intent, 0);
				for (ResolveInfo info : matches) {
					if (info.activityInfo.packageName.toLowerCase().startsWith("com.twitter")) {
						intent.setPackage(info.activityInfo.packageName);
					}
				}
				startActivity(intent);

			}
		});

	}

	/**
	 * Finds the views, applies the two asset fonts and sizes the button and header from the screen
	 * dimensions that UserData reports.
	 */
	private void bindWidget() {

		Typeface NORMAL = Typeface.createFromAsset(getActivity().getAssets(), "fonts/PSL240pro.ttf");
		Typeface BOLD = Typeface.createFromAsset(getActivity().getAssets(), "fonts/PSL242pro.ttf");

		txt_section = (TextView) rootView.findViewById(R.id.txt_section);
		txt_section.setText("Event Detail");
		txt_section.setTypeface(BOLD);
		imbtnexit_section = (ImageView) rootView.findViewById(R.id.exit_section);
		linearLayout_event_getit_content = (LinearLayout) rootView.findViewById(R.id.linearlayout_eventgetit_content);
		// INVISIBLE keeps the content's space in the layout while hiding it until LoadData has an
		// item to show.
		linearLayout_event_getit_content.setVisibility(View.INVISIBLE);

		imageSize_width = userData.getDpWidth() * 1;
		// Dp width times density gives pixels, for example 360 dp × 2.0 = 720 px.
		imageSize_width = (int) (imageSize_width * userData.getDeviceDensity());

		imgContent = (ImageView) rootView.findViewById(R.id.img_news_topic);
		imgContent.setImageResource(R.drawable.blank_img);

		txtTopic = (TextView) rootView.findViewById(R.id.text_listview_item_title);
		txtTopic.setTypeface(BOLD);

		txtPlace = (TextView) rootView.findViewById(R.id.txt_place);
		txtPlace.setTypeface(BOLD);

		txtDate = (TextView) rootView.findViewById(R.id.txt_date);
		txtDate.setTypeface(BOLD);

		txtDes = (TextView) rootView.findViewById(R.id.txt_des);
		txtDes.setTypeface(NORMAL);

		btnGetit = (Button) rootView.findViewById(R.id.button1);
		btnGetit.setTypeface(BOLD);

		// The button is a square a quarter of the screen width. For example, 360 dp gives 90, and
		// 90 × 2.0 gives 180 px.
		int btn_width = (int) (userData.getDpWidth() * 0.25);
		btn_width = (int) (btn_width * userData.getDeviceDensity());
		btnGetit.getLayoutParams().width = btn_width;
		btnGetit.getLayoutParams().height = btn_width;

		// Negative top margin of half the button size
		LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) btnGetit.getLayoutParams();
		int margin = btn_width / 2;
		// m - 2m equals -m, so 180 px gives a margin of 90 and then -90, which pulls the button up
		// over the content above.
		margin = margin - (2 * margin);
		params2.setMargins(0, margin, 0, 0);

		imvShareFacebook = (ImageView) rootView.findViewById(R.id.imvshare_facebook);
		imvShareTw = (ImageView) rootView.findViewById(R.id.imvshare_tw);

		layout_header = rootView.findViewById(R.id.layout_header);
		// This local shadows the field for the rest of the method and is built from the same
		// context.
		UserData userData = new UserData(context);
		// The header is 12% of the screen height. For example, 640 dp gives 76 after the int cast,
		// and 76 × 2.0 gives 152 px.
		int headerSize_height = (int) (userData.getDpHeight() * 0.12);
		headerSize_height = (int) (headerSize_height * userData.getDeviceDensity());

		layout_header.getLayoutParams().height = headerSize_height;
		Log.e("999", "layout_header_H.." + (headerSize_height * 0.4));

		layout_txt_section = rootView.findViewById(R.id.layout_txt_section);

		// The section title's top margin is 20% of the header height, so 152 px gives 30.
		headerSize_height = (int) (headerSize_height * 0.2);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layout_txt_section.getLayoutParams();
		params.setMargins(0, headerSize_height, 0, 0);
		layout_txt_section.setLayoutParams(params);

		linearLayout_place = (LinearLayout) rootView.findViewById(R.id.linearlayout_place);
		linearLayout_date = (LinearLayout) rootView.findViewById(R.id.linearlayout_date);

	}

	/**
	 * When there are no arguments, event_or_hot stays 0 and topic_id stays null.
	 */
	private void getIntentParam() {
		Bundle bundle;
		bundle = getArguments();
		if (bundle != null) {
			event_or_hot = bundle.getInt("event_or_hot", 0);
			topic_id = bundle.getString("id");
			Log.e("99901", "e_detail..." + topic_id);
			Log.e("99901", "event_or_hot..." + event_or_hot);
		}
	}

	/**
	 * onPreExecute shows a progress dialog on the UI thread. doInBackground posts and parses off
	 * it, and onPostExecute fills the views back on the UI thread.
	 */
	class LoadData extends AsyncTask<Void, Void, Void> {
		ProgressDialog loadingDialog;

		String resultHttp = "";

		protected Void doInBackground(Void... result) {

			if (event_or_hot == 0) {
				MY_URL = getResources().getString(R.string.MY_URL) + "event_data.php";
			} else {
				MY_URL = getResources().getString(R.string.MY_URL) + "hotdeal_data_2.php";
			}
			Log.e("99901", "MY_URL..." + MY_URL);

			List<NameValuePair> dataParams = new ArrayList<NameValuePair>();
			// The form fields are language, id and uid. The same language value also set up the
			// fragment.
			dataParams.add(new BasicNameValuePair("language", language));
			dataParams.add(new BasicNameValuePair("id", topic_id));
			dataParams.add(new BasicNameValuePair("uid", userData.getUser_id()));
			Log.e("99901", "uid..." + userData.getUser_id());
			Log.e("99901", "language..." + language);
			Log.e("99901", "topic_id..." + topic_id);

			resultHttp = getHttpPost(MY_URL, dataParams);

			Log.e("99901", "resultHttp..." + resultHttp);
			// An empty result leaves MyArrList as it was. onPostExecute and the share listeners
			// read element 0; with no entry onPostExecute only closes the dialog.
			if (!"".equals(resultHttp)) {
				MyArrList.clear();
				try {

					// getString throws JSONException when a key is missing. Because the list was
					// already cleared, items parsed before the failing one stay in it.
					if (event_or_hot == 0) {
						JSONArray data = new JSONArray(resultHttp);

						for (int i = 0; i < data.length(); i++) {
							JSONObject c = data.getJSONObject(i);
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("image", c.getString("image"));
							map.put("topic", c.getString("topic"));
							map.put("place", c.getString("place"));
							map.put("date", c.getString("date"));
							map.put("detail", c.getString("detail"));
							map.put("get_it", c.getString("get_it"));
							map.put("url", c.getString("url"));
							MyArrList.add(map);
						}
						if (!MyArrList.isEmpty()) {
							stampGa(MyArrList.get(0).get("topic"));
						}
					} else {
						JSONArray data = new JSONArray(resultHttp);

						for (int i = 0; i < data.length(); i++) {
							JSONObject c = data.getJSONObject(i);
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("image", c.getString("image"));
							map.put("topic", c.getString("topic"));
							// The hot deal items carry no place, date or get_it. Empty strings
							// keep the same keys readable in onPostExecute, and get_it "" is not
							// "0", so the GET IT button is shown.
							map.put("place", "");
							map.put("date", "");
							map.put("detail", c.getString("detail"));
							map.put("get_it", "");
							map.put("url", c.getString("url"));
							MyArrList.add(map);
						}
						if (!MyArrList.isEmpty()) {
							stampGa(MyArrList.get(0).get("topic"));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loadingDialog = new ProgressDialog(context);
			loadingDialog.setTitle("");
			loadingDialog.setMessage("loading...");
			loadingDialog.setIndeterminate(true);
			loadingDialog.setCancelable(true);
			loadingDialog.show();
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			// The image loader is configured here, before displayImage uses it below.
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).build();
			ImageLoader.getInstance().init(config);

			if (MyArrList.isEmpty()) {
				loadingDialog.dismiss();
				return;
			}
			imgContent.setImageResource(R.drawable.blank_img);
			// The blank placeholder is shown first, while the image URL of element 0 loads into
			// the same view.
			ImageLoader.getInstance().displayImage(MyArrList.get(0).get("image"), imgContent);

			txtTopic.setText(MyArrList.get(0).get("topic"));
			txtPlace.setText(MyArrList.get(0).get("place"));
			txtDate.setText(MyArrList.get(0).get("date"));
			txtDes.setText(MyArrList.get(0).get("detail"));
			linearLayout_event_getit_content.setVisibility(View.VISIBLE);

			// The button is shown for any get_it value other than exactly "0".
			if (!"0".equals(MyArrList.get(0).get("get_it"))) {
				btnGetit.setText("GET IT");
				btnGetit.setVisibility(View.VISIBLE);
			}

			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}

		}

	}

	/**
	 * Posts the params as a UTF-8 form and joins the response lines without separators, so line
	 * breaks are dropped. A non-200 status or a protocol or IO error yields "", or whatever text
	 * was read before the error. The connection manager is shut down in every case.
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
			if (statusCode == HttpStatus.SC_OK) { // Status OK
				HttpEntity entity = response.getEntity();
				InputStream content = entity.getContent();
				// No charset is given here, so the body is decoded with the platform default.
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
			client.getConnectionManager().shutdown();
		}
		return str.toString();
	}

	/**
	 * Yes starts the redeem request, and No only closes the dialog, leaving hitbtn_getit false so
	 * the next tap asks again.
	 */
	private void AlertConfirm() {

		AlertDialog.Builder adb = new AlertDialog.Builder(context);

		adb.setTitle("Confirm");
		adb.setMessage("Do you want to Redeem ?");
		adb.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Log.e("999", "OK");
				new GetCodeGetIt().execute();
				// This is set right after the request starts. Because of that, a second tap sends
				// no other redeem request unless this one fails.
				hitbtn_getit = true;
			}
		});

		adb.setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Log.e("999", "NO");
			}
		});

		AlertDialog alertDialog = adb.create();
		alertDialog.show();

	}

	/**
	 * Posts uid and id to the mode-specific redeem endpoint and keeps the raw body for
	 * onPostExecute.
	 */
	class GetCodeGetIt extends AsyncTask<Void, Void, Void> {
		ProgressDialog loadingDialog;
		/**
		 * This field shadows the fragment's MY_URL, so the detail URL stored by LoadData is left
		 * unchanged.
		 */
		String MY_URL;
		String resultHttp = "";

		protected Void doInBackground(Void... result) {

			if (event_or_hot == 0) {
				MY_URL = getResources().getString(R.string.MY_URL) + "get_it_event.php";
			} else {
				MY_URL = getResources().getString(R.string.MY_URL) + "get_it_2.php";
			}

			List<NameValuePair> dataParams = new ArrayList<NameValuePair>();
			dataParams.add(new BasicNameValuePair("uid", userData.getUser_id()));
			dataParams.add(new BasicNameValuePair("id", topic_id));
			Log.e("99901", "submit_getit..." + topic_id);

			resultHttp = getHttpPost(MY_URL, dataParams);

			Log.e("99901", "resultHttp..." + resultHttp);
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loadingDialog = new ProgressDialog(context);
			loadingDialog.setTitle("");
			loadingDialog.setMessage("loading...");
			loadingDialog.setIndeterminate(true);
			loadingDialog.setCancelable(true);
			loadingDialog.show();

		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}

			// The server answers "0" when stock is gone. The empty string that getHttpPost returns
			// when the request fails is told to the user. Any other body is taken as the code.
			if ("0".equals(resultHttp)) {
				Log.e("999", "out of stock");
				out_of_stock = true;
			} else if ("".equals(resultHttp)) {
				hitbtn_getit = false;
				new MyAlertdialogNetwork(context).AlertExit();
			} else {
				Log.e("999", "code..." + resultHttp);
				code = resultHttp;
				DialogCode();
			}
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	}

	/**
	 * The tracker comes from the application in onCreate. ga_stamp_pagename is the suffix appended
	 * to the topic for screen names, and onResume replaces it by mode.
	 */
	Tracker mTracker;
	String ga_stamp_pagename = "xxxx";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("EventsDetail", "onCreate");

		MyApplication application = (MyApplication) getActivity().getApplication();
		mTracker = application.getDefaultTracker();
	}

	/**
	 * Called from LoadData's doInBackground with element 0's topic. For example, "Summer Fair"
	 * with " | Event" sends the screen name "Summer Fair | Event".
	 */
	public void stampGa(String content_name){
			mTracker.setScreenName( content_name + ga_stamp_pagename );
		    mTracker.send(new HitBuilders.ScreenViewBuilder().build());
		    Log.i("ga_stamp",mTracker.toString());
		    Log.i("ga_stamp","name: "+content_name + ga_stamp_pagename);
	}
	@Override
	public void onResume()
	{
	    super.onResume();
	    Log.i("EventsDetail", "Setting screen name: " + ga_stamp_pagename);
	    // Event mode gets " | Event", and any other mode gets " | Hot Deal".
	    if (event_or_hot == 0 ) {
	    	ga_stamp_pagename = " | Event";
	    } else {
	    	ga_stamp_pagename = " | Hot Deal";
	    }
	}

	
	@Override
	public void onSaveInstanceState(Bundle outState){
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onPause(){
		super.onPause();
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
	}
	
	/**
	 * Applies form encoding, where spaces become "+" and reserved characters are percent-escaped,
	 * so "Fun Run & Fair" becomes "Fun+Run+%26+Fair". Java requires every platform to support
	 * UTF-8, so the catch is turned into an unchecked exception rather than declared.
	 */
	public static String urlEncode(String s) {
	    try {
	      return URLEncoder.encode(s, "UTF-8");
	    } catch (UnsupportedEncodingException e) {
	      Log.e("999", "UTF-8 should always be supported", e);
	      throw new RuntimeException("URLEncoder.encode() failed for " + s);
	    }
	}
	
}
